/*
 * Mutable holder with the same five figures as Sum_received plus a map of extra named values; the
 * two classes share no supertype beyond Object, so code that handles both must treat them
 * separately or copy field by field.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.Map;

public class Sum_sent {

    /**
     * The boxed Long and Double fields start as null; a caller summing getBytes() across objects
     * must skip or default unset entries, since auto-unboxing null throws NullPointerException.
     */
    private Long start;
    private Double end;
    private Double seconds;
    private Long bytes;
    private Double bits_per_second;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Sum_sent() {
    }

    /**
     * Assigns the five arguments directly and leaves the extra-property map empty.
     */
    public Sum_sent(Long start, Double end, Double seconds, Long bytes, Double bits_per_second) {
        this.start = start;
        this.end = end;
        this.seconds = seconds;
        this.bytes = bytes;
        this.bits_per_second = bits_per_second;
    }

    /**
     * @return The start
     */
    public Long getStart() {
        return start;
    }

    /**
     * @param start The start
     */
    public void setStart(Long start) {
        this.start = start;
    }

    /**
     * Returns this, not a copy, so new Sum_sent().withStart(0L).withBytes(1024L) builds and fills
     * one object in a single expression.
     */
    public Sum_sent withStart(Long start) {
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

    public Sum_sent withEnd(Double end) {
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

    public Sum_sent withSeconds(Double seconds) {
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

    public Sum_sent withBytes(Long bytes) {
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

    public Sum_sent withBits_per_second(Double bits_per_second) {
        this.bits_per_second = bits_per_second;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        // The returned map is the object's own, so callers can read or change extra entries in
        // place.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // Putting a name that already exists overwrites its value, leaving one entry per name.
        this.additionalProperties.put(name, value);
    }

    public Sum_sent withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
