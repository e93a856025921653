/*
 * Holds one set of totals: start, end and seconds as doubles, a byte count as Long, a rate as a
 * double, a packet count and an omitted flag, plus a map of extra named values. It has the same
 * fields as Stream without the socket, but stores bytes as Long rather than Double. Values are set
 * through the seven-argument constructor, plain setters or chaining with* methods, and are stored
 * and returned unchanged.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.Map;

public class Sum {

    private Double start;
    private Double end;
    private Double seconds;
    /**
     * Long here, so a fractional value cannot be held; converting a Double such as 1234.7 with
     * longValue() truncates it to 1234.
     */
    private Long bytes;
    /**
     * Stored as given; nothing recomputes it from bytes and seconds, so it can disagree with them.
     */
    private Double bits_per_second;
    private Long packets;
    private Boolean omitted;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Sum() {
    }

    /**
     * No argument is checked, so any of them may be null, and the matching getter later returns
     * that null.
     */
    public Sum(Double start, Double end, Double seconds, Long bytes, Double bits_per_second, Long packets, Boolean omitted) {
        this.start = start;
        this.end = end;
        this.seconds = seconds;
        this.bytes = bytes;
        this.bits_per_second = bits_per_second;
        this.packets = packets;
        this.omitted = omitted;
    }

    /**
     *
     * @return
     * The start
     */
    public Double getStart() {
        return start;
    }

    /**
     *
     * @param start
     * The start
     */
    public void setStart(Double start) {
        this.start = start;
    }

    /**
     * Sets the field on this instance and returns it, so new Sum().withStart(0.0).withEnd(10.0)
     * builds one object.
     */
    public Sum withStart(Double start) {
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

    public Sum withEnd(Double end) {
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

    public Sum withSeconds(Double seconds) {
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

    public Sum withBytes(Long bytes) {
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

    public Sum withBits_per_second(Double bits_per_second) {
        this.bits_per_second = bits_per_second;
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

    public Sum withPackets(Long packets) {
        this.packets = packets;
        return this;
    }

    /**
     *
     * @return
     * The omitted
     */
    public Boolean getOmitted() {
        return omitted;
    }

    /**
     *
     * @param omitted
     * The omitted
     */
    public void setOmitted(Boolean omitted) {
        this.omitted = omitted;
    }

    public Sum withOmitted(Boolean omitted) {
        this.omitted = omitted;
        return this;
    }

    /**
     * Returns the backing map itself, so a put made through it has the same effect as calling
     * setAdditionalProperty.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Sum withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
