/*
 * Mutable holder for one block of timing and transfer figures (start, end, seconds, bytes, bits
 * per second, omitted) plus a map of extra named values; the constructor, the setters and the
 * with* methods all write the same fields.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.Map;

public class Sum {

    /**
     * Every field is a boxed type, so each stays null until set, and unboxing an unset value, as
     * in double d = getStart(), throws NullPointerException.
     */
    private Double start;
    private Double end;
    private Double seconds;
    private Long bytes;
    private Double bits_per_second;
    private Boolean omitted;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Sum() {
    }

    /**
     * Stores the six arguments as given, nulls included; no field is derived from another, so
     * seconds keeps whatever was passed even when it differs from end minus start.
     */
    public Sum(Double start, Double end, Double seconds, Long bytes, Double bits_per_second, Boolean omitted) {
        this.start = start;
        this.end = end;
        this.seconds = seconds;
        this.bytes = bytes;
        this.bits_per_second = bits_per_second;
        this.omitted = omitted;
    }

    /**
     * @return The start
     */
    public Double getStart() {
        return start;
    }

    /**
     * @param start The start
     */
    public void setStart(Double start) {
        this.start = start;
    }

    /**
     * Changes this instance and returns it, not a copy, so calls chain as in new
     * Sum().withStart(0.0).withEnd(1.0), and every holder of the reference sees the change.
     */
    public Sum withStart(Double start) {
        this.start = start;
        return this;
    }

    /**
     * @return The end
     */
    public Double getEnd() {
        return end;
    }

    /**
     * @param end The end
     */
    public void setEnd(Double end) {
        this.end = end;
    }

    public Sum withEnd(Double end) {
        this.end = end;
        return this;
    }

    /**
     * @return The seconds
     */
    public Double getSeconds() {
        return seconds;
    }

    /**
     * @param seconds The seconds
     */
    public void setSeconds(Double seconds) {
        this.seconds = seconds;
    }

    public Sum withSeconds(Double seconds) {
        this.seconds = seconds;
        return this;
    }

    /**
     * @return The bytes
     */
    public Long getBytes() {
        return bytes;
    }

    /**
     * @param bytes The bytes
     */
    public void setBytes(Long bytes) {
        this.bytes = bytes;
    }

    public Sum withBytes(Long bytes) {
        this.bytes = bytes;
        return this;
    }

    /**
     * @return The bits_per_second
     */
    public Double getBits_per_second() {
        return bits_per_second;
    }

    /**
     * @param bits_per_second The bits_per_second
     */
    public void setBits_per_second(Double bits_per_second) {
        this.bits_per_second = bits_per_second;
    }

    public Sum withBits_per_second(Double bits_per_second) {
        this.bits_per_second = bits_per_second;
        return this;
    }

    /**
     * @return The omitted
     */
    public Boolean getOmitted() {
        return omitted;
    }

    /**
     * @param omitted The omitted
     */
    public void setOmitted(Boolean omitted) {
        this.omitted = omitted;
    }

    public Sum withOmitted(Boolean omitted) {
        this.omitted = omitted;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so a caller's put or remove alters this object's extra properties
        // directly.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // A repeated name replaces the earlier value, since HashMap.put keeps one entry per key.
        this.additionalProperties.put(name, value);
    }

    public Sum withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
