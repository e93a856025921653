/*
 * Holds one set of measurements keyed by a socket number: start, end and seconds as doubles, bytes
 * as a Double, a rate, a packet count and an omitted flag, plus a map of extra named values.
 * Objects are filled through the eight-argument constructor, through plain setters, or through
 * with* methods that set a field and return the same object so calls can be chained. Nothing is
 * computed or checked; each getter returns what was last stored, or null if nothing was.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.Map;

public class Stream {

    /**
     * All measurement fields use boxed types, so a field that was never set holds null, and
     * unboxing it, as in long s = stream.getSocket(), throws NullPointerException.
     */
    private Long socket;
    private Double start;
    private Double end;
    private Double seconds;
    /**
     * bytes is a Double here, while Sum and Udp store bytes as Long, so moving a value between
     * them needs a conversion; for example, a Long 1000 becomes 1000.0 through doubleValue().
     */
    private Double bytes;
    private Double bits_per_second;
    private Long packets;
    private Boolean omitted;
    /**
     * Created once per object and never replaced; a later put with a name already present
     * overwrites the earlier value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Stream() {
    }

    /**
     * Arguments are stored in declaration order with no checks, so passing start and end swapped
     * is not detected.
     */
    public Stream(Long socket, Double start, Double end, Double seconds, Double bytes, Double bits_per_second, Long packets, Boolean omitted) {
        this.socket = socket;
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
     * Mutates this object rather than making a copy, so new Stream().withSocket(4L).withStart(0.0)
     * returns one instance with both fields set.
     */
    public Stream withSocket(Long socket) {
        this.socket = socket;
        return this;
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

    public Stream withStart(Double start) {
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

    public Stream withEnd(Double end) {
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

    public Stream withSeconds(Double seconds) {
        this.seconds = seconds;
        return this;
    }

    /**
     *
     * @return
     * The bytes
     */
    public Double getBytes() {
        return bytes;
    }

    /**
     *
     * @param bytes
     * The bytes
     */
    public void setBytes(Double bytes) {
        this.bytes = bytes;
    }

    public Stream withBytes(Double bytes) {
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

    public Stream withBits_per_second(Double bits_per_second) {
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

    public Stream withPackets(Long packets) {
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

    public Stream withOmitted(Boolean omitted) {
        this.omitted = omitted;
        return this;
    }

    /**
     * Returns the live map, not a copy, so entries a caller adds or removes through it change this
     * object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Stream withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
