/*
 * Holds a set of totals that add jitter and loss figures to the byte and rate fields: start as
 * Long, end and seconds as doubles, bytes as Long, a rate and jitter as doubles, lost and total
 * packet counts as Long, and a loss percentage as a double, plus a map of extra named values. Its
 * fields match those of Udp without the socket. Values come in through the nine-argument
 * constructor, setters or chaining with* methods and are returned unchanged.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.Map;

public class Sum_ {

    /**
     * start is a Long while end is a Double, so a fractional start such as 0.5 cannot be stored;
     * it must be converted first, and longValue() would give 0.
     */
    private Long start;
    private Double end;
    private Double seconds;
    private Long bytes;
    private Double bits_per_second;
    private Double jitter_ms;
    /**
     * lost_packets, packets and lost_percent are independent fields, and the class never computes
     * one from the others, so a caller that sets 5 lost out of 1000 packets must also set 0.5
     * itself if the three are to agree.
     */
    private Long lost_packets;
    private Long packets;
    private Double lost_percent;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Sum_() {
    }

    /**
     * Arguments are assigned in order with no checks; swapping lost_packets and packets, which are
     * both Long, compiles but stores each count in the wrong field.
     */
    public Sum_(Long start, Double end, Double seconds, Long bytes, Double bits_per_second, Double jitter_ms, Long lost_packets, Long packets, Double lost_percent) {
        this.start = start;
        this.end = end;
        this.seconds = seconds;
        this.bytes = bytes;
        this.bits_per_second = bits_per_second;
        this.jitter_ms = jitter_ms;
        this.lost_packets = lost_packets;
        this.packets = packets;
        this.lost_percent = lost_percent;
    }

    /**
     *
     * @return
     * The start
     */
    public Long getStart() {
        return start;
    }

    /**
     *
     * @param start
     * The start
     */
    public void setStart(Long start) {
        this.start = start;
    }

    public Sum_ withStart(Long start) {
        this.start = start;
        return this;
    }

    /**
     *
     * @return
     * The end
     */
    public Double getEnd() {
        return end;
    }

    /**
     *
     * @param end
     * The end
     */
    public void setEnd(Double end) {
        this.end = end;
    }

    public Sum_ withEnd(Double end) {
        this.end = end;
        return this;
    }

    /**
     *
     * @return
     * The seconds
     */
    public Double getSeconds() {
        return seconds;
    }

    /**
     *
     * @param seconds
     * The seconds
     */
    public void setSeconds(Double seconds) {
        this.seconds = seconds;
    }

    public Sum_ withSeconds(Double seconds) {
        this.seconds = seconds;
        return this;
    }

    /**
     *
     * @return
     * The bytes
     */
    public Long getBytes() {
        return bytes;
    }

    /**
     *
     * @param bytes
     * The bytes
     */
    public void setBytes(Long bytes) {
        this.bytes = bytes;
    }

    public Sum_ withBytes(Long bytes) {
        this.bytes = bytes;
        return this;
    }

    /**
     *
     * @return
     * The bits_per_second
     */
    public Double getBits_per_second() {
        return bits_per_second;
    }

    /**
     *
     * @param bits_per_second
     * The bits_per_second
     */
    public void setBits_per_second(Double bits_per_second) {
        this.bits_per_second = bits_per_second;
    }

    public Sum_ withBits_per_second(Double bits_per_second) {
        this.bits_per_second = bits_per_second;
        return this;
    }

    /**
     *
     * @return
     * The jitter_ms
     */
    public Double getJitter_ms() {
        return jitter_ms;
    }

    /**
     *
     * @param jitter_ms
     * The jitter_ms
     */
    public void setJitter_ms(Double jitter_ms) {
        this.jitter_ms = jitter_ms;
    }

    /**
     * Like the other with* methods, sets the field on this instance and returns it rather than a
     * new object.
     */
    public Sum_ withJitter_ms(Double jitter_ms) {
        this.jitter_ms = jitter_ms;
        return this;
    }

    /**
     *
     * @return
     * The lost_packets
     */
    public Long getLost_packets() {
        return lost_packets;
    }

    /**
     *
     * @param lost_packets
     * The lost_packets
     */
    public void setLost_packets(Long lost_packets) {
        this.lost_packets = lost_packets;
    }

    public Sum_ withLost_packets(Long lost_packets) {
        this.lost_packets = lost_packets;
        return this;
    }

    /**
     *
     * @return
     * The packets
     */
    public Long getPackets() {
        return packets;
    }

    /**
     *
     * @param packets
     * The packets
     */
    public void setPackets(Long packets) {
        this.packets = packets;
    }

    public Sum_ withPackets(Long packets) {
        this.packets = packets;
        return this;
    }

    /**
     *
     * @return
     * The lost_percent
     */
    public Double getLost_percent() {
        return lost_percent;
    }

    /**
     *
     * @param lost_percent
     * The lost_percent
     */
    public void setLost_percent(Double lost_percent) {
        this.lost_percent = lost_percent;
    }

    public Sum_ withLost_percent(Double lost_percent) {
        this.lost_percent = lost_percent;
        return this;
    }

    /**
     * Returns the live map, so removing an entry through it removes that entry from this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Sum_ withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
