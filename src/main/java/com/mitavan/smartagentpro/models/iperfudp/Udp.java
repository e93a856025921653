/*
 * Holds one set of measurements tied to a socket number: start as Long, end and seconds as
 * doubles, bytes as Long, a rate and jitter as doubles, lost and total packet counts as Long, and
 * a loss percentage as a double, plus a map of extra named values. Stream_ holds one of these by
 * reference. Values enter through the ten-argument constructor, setters or chaining with* methods
 * and are stored and returned unchanged, with null for any field never set.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.Map;

public class Udp {

    /**
     * Each measurement field is a boxed type and can be null; unboxing a null field, as in long p
     * = udp.getPackets(), throws NullPointerException.
     */
    private Long socket;
    /**
     * start is a Long while end is a Double, so start cannot hold a fraction such as 0.5;
     * longValue() would turn it into 0.
     */
    private Long start;
    private Double end;
    private Double seconds;
    private Long bytes;
    private Double bits_per_second;
    private Double jitter_ms;
    /**
     * Loss figures are stored independently: setting 2 lost out of 400 packets does not set
     * lost_percent, which the caller must supply as 0.5 for the figures to match.
     */
    private Long lost_packets;
    private Long packets;
    private Double lost_percent;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Udp() {
    }

    /**
     * Parameters are assigned in order with no checks; since socket, start, bytes, lost_packets
     * and packets are all Long, passing them in the wrong order compiles and stores the values in
     * the wrong fields.
     */
    public Udp(Long socket, Long start, Double end, Double seconds, Long bytes, Double bits_per_second, Double jitter_ms, Long lost_packets, Long packets, Double lost_percent) {
        this.socket = socket;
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
     * The socket
     */
    public Long getSocket() {
        return socket;
    }

    /**
     *
     * @param socket
     * The socket
     */
    public void setSocket(Long socket) {
        this.socket = socket;
    }

    /**
     * Mutates and returns this instance, not a copy, so chained calls all act on the same object.
     */
    public Udp withSocket(Long socket) {
        this.socket = socket;
        return this;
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

    public Udp withStart(Long start) {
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

    public Udp withEnd(Double end) {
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

    public Udp withSeconds(Double seconds) {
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

    public Udp withBytes(Long bytes) {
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

    public Udp withBits_per_second(Double bits_per_second) {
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

    public Udp withJitter_ms(Double jitter_ms) {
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

    public Udp withLost_packets(Long lost_packets) {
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

    public Udp withPackets(Long packets) {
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

    public Udp withLost_percent(Double lost_percent) {
        this.lost_percent = lost_percent;
        return this;
    }

    /**
     * Returns the backing HashMap itself; a put with a name already present replaces the old
     * value.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Udp withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
