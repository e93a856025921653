/*
 * Holds socket, start, end, seconds, bytes, bits_per_second and an omitted flag, plus a map of
 * extra named values. Unlike in Sender and Receiver, start and bytes are Doubles here, so
 * fractional values are kept. Interval holds a list of these, and each field is set and read
 * independently, with no cross-checks between them.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.Map;

public class Stream {

    private Long socket;
    private Double start;
    private Double end;
    private Double seconds;
    /**
     * A Double, so a count such as 1048576.0 is held exactly, but integer counts above 2 to the
     * 53rd would lose precision.
     */
    private Double bytes;
    private Double bits_per_second;
    /**
     * A boxed Boolean, so it has three states: true, false, and null when never set. Unboxing null
     * in an if condition throws a NullPointerException.
     */
    private Boolean omitted;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Stream() {
    }

    /**
     * The five Doubles (start, end, seconds, bytes and bits_per_second) sit next to each other in
     * this order, so the compiler cannot catch two of them swapped.
     */
    public Stream(Long socket, Double start, Double end, Double seconds, Double bytes, Double bits_per_second, Boolean omitted) {
        super();
        this.socket = socket;
        this.start = start;
        this.end = end;
        this.seconds = seconds;
        this.bytes = bytes;
        this.bits_per_second = bits_per_second;
        this.omitted = omitted;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Double getBits_per_second() {
        return bits_per_second;
    }

    public Double getBytes() {
        return bytes;
    }

    public Double getEnd() {
        return end;
    }

    public Boolean getOmitted() {
        return omitted;
    }

    public Double getSeconds() {
        return seconds;
    }

    public Long getSocket() {
        return socket;
    }

    public Double getStart() {
        return start;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setBits_per_second(Double bits_per_second) {
        this.bits_per_second = bits_per_second;
    }

    public void setBytes(Double bytes) {
        this.bytes = bytes;
    }

    public void setEnd(Double end) {
        this.end = end;
    }

    public void setOmitted(Boolean omitted) {
        this.omitted = omitted;
    }

    public void setSeconds(Double seconds) {
        this.seconds = seconds;
    }

    public void setSocket(Long socket) {
        this.socket = socket;
    }

    public void setStart(Double start) {
        this.start = start;
    }

    /**
     * Overwrites any earlier value under the same name and returns this same Stream.
     */
    public Stream withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public Stream withBits_per_second(Double bits_per_second) {
        this.bits_per_second = bits_per_second;
        return this;
    }

    public Stream withBytes(Double bytes) {
        this.bytes = bytes;
        return this;
    }

    public Stream withEnd(Double end) {
        this.end = end;
        return this;
    }

    public Stream withOmitted(Boolean omitted) {
        this.omitted = omitted;
        return this;
    }

    public Stream withSeconds(Double seconds) {
        this.seconds = seconds;
        return this;
    }

    public Stream withSocket(Long socket) {
        this.socket = socket;
        return this;
    }

    public Stream withStart(Double start) {
        this.start = start;
        return this;
    }
}
