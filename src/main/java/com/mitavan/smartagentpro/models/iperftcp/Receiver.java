/*
 * Holds six boxed fields (socket, start, end, seconds, bytes and bits_per_second) plus an
 * extra-property map. Its fields and members match Sender one for one, so a Stream_ holds two
 * objects of the same shape. Values are stored without any check, and nothing derives
 * bits_per_second from bytes and seconds, so each must be set on its own.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.Map;

public class Receiver {

    private Long socket;
    /**
     * Typed Long while end and seconds are Double, so a fractional start value cannot be held
     * here.
     */
    private Long start;
    private Double end;
    private Double seconds;
    /**
     * A Long, unlike the Double bytes field in Stream, so whole byte counts up to Long.MAX_VALUE
     * fit exactly.
     */
    private Long bytes;
    private Double bits_per_second;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Receiver() {
    }

    /**
     * Argument order is socket, start, end, seconds, bytes, bits_per_second. End and seconds are
     * both Double, so swapping them compiles but stores the values under the wrong fields.
     */
    public Receiver(Long socket, Long start, Double end, Double seconds, Long bytes, Double bits_per_second) {
        super();
        this.socket = socket;
        this.start = start;
        this.end = end;
        this.seconds = seconds;
        this.bytes = bytes;
        this.bits_per_second = bits_per_second;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Double getBits_per_second() {
        return bits_per_second;
    }

    public Long getBytes() {
        return bytes;
    }

    public Double getEnd() {
        return end;
    }

    public Double getSeconds() {
        return seconds;
    }

    public Long getSocket() {
        return socket;
    }

    public Long getStart() {
        return start;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setBits_per_second(Double bits_per_second) {
        this.bits_per_second = bits_per_second;
    }

    public void setBytes(Long bytes) {
        this.bytes = bytes;
    }

    public void setEnd(Double end) {
        this.end = end;
    }

    public void setSeconds(Double seconds) {
        this.seconds = seconds;
    }

    public void setSocket(Long socket) {
        this.socket = socket;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    /**
     * Adds or replaces the named entry and returns this instance for chaining.
     */
    public Receiver withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public Receiver withBits_per_second(Double bits_per_second) {
        this.bits_per_second = bits_per_second;
        return this;
    }

    public Receiver withBytes(Long bytes) {
        this.bytes = bytes;
        return this;
    }

    public Receiver withEnd(Double end) {
        this.end = end;
        return this;
    }

    public Receiver withSeconds(Double seconds) {
        this.seconds = seconds;
        return this;
    }

    public Receiver withSocket(Long socket) {
        this.socket = socket;
        return this;
    }

    public Receiver withStart(Long start) {
        this.start = start;
        return this;
    }
}
