/*
 * Mutable holder for a protocol string and seven Long settings (streams, block size, omit,
 * duration, bytes, blocks, reverse) plus a map of extra named values, filled by the constructor,
 * the setters or chaining with* methods.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.Map;

/**
 * Does not override equals or hashCode, so two instances with identical values compare unequal and
 * are kept apart in hash-based sets.
 */
public class Test_start {

    /**
     * Apart from protocol every field is a Long, and all are null until set, so reading
     * getDuration() into a long before it is assigned throws NullPointerException.
     */
    private String protocol;
    private Long num_streams;
    private Long blksize;
    private Long omit;
    private Long duration;
    private Long bytes;
    private Long blocks;
    /**
     * reverse is held as a Long like the counts above; nothing here limits it to particular
     * values.
     */
    private Long reverse;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Test_start() {
    }

    /**
     * Seven of the eight parameters are Long, so swapping two, such as duration and bytes, still
     * compiles and stores them in the wrong fields; argument order must follow the parameter list
     * exactly.
     */
    public Test_start(String protocol, Long num_streams, Long blksize, Long omit, Long duration, Long bytes, Long blocks, Long reverse) {
        this.protocol = protocol;
        this.num_streams = num_streams;
        this.blksize = blksize;
        this.omit = omit;
        this.duration = duration;
        this.bytes = bytes;
        this.blocks = blocks;
        this.reverse = reverse;
    }

    /**
     * @return The protocol
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * @param protocol The protocol
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Each with* method sets its one field and returns this, so new
     * Test_start().withNum_streams(4L).withDuration(10L) leaves the other six fields null.
     */
    public Test_start withProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    /**
     * @return The num_streams
     */
    public Long getNum_streams() {
        return num_streams;
    }

    /**
     * @param num_streams The num_streams
     */
    public void setNum_streams(Long num_streams) {
        this.num_streams = num_streams;
    }

    public Test_start withNum_streams(Long num_streams) {
        this.num_streams = num_streams;
        return this;
    }

    /**
     * @return The blksize
     */
    public Long getBlksize() {
        return blksize;
    }

    /**
     * @param blksize The blksize
     */
    public void setBlksize(Long blksize) {
        this.blksize = blksize;
    }

    public Test_start withBlksize(Long blksize) {
        this.blksize = blksize;
        return this;
    }

    /**
     * @return The omit
     */
    public Long getOmit() {
        return omit;
    }

    /**
     * @param omit The omit
     */
    public void setOmit(Long omit) {
        this.omit = omit;
    }

    public Test_start withOmit(Long omit) {
        this.omit = omit;
        return this;
    }

    /**
     * @return The duration
     */
    public Long getDuration() {
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Test_start withDuration(Long duration) {
        this.duration = duration;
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

    public Test_start withBytes(Long bytes) {
        this.bytes = bytes;
        return this;
    }

    /**
     * @return The blocks
     */
    public Long getBlocks() {
        return blocks;
    }

    /**
     * @param blocks The blocks
     */
    public void setBlocks(Long blocks) {
        this.blocks = blocks;
    }

    public Test_start withBlocks(Long blocks) {
        this.blocks = blocks;
        return this;
    }

    /**
     * @return The reverse
     */
    public Long getReverse() {
        return reverse;
    }

    /**
     * @param reverse The reverse
     */
    public void setReverse(Long reverse) {
        this.reverse = reverse;
    }

    public Test_start withReverse(Long reverse) {
        this.reverse = reverse;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        // The live map is returned, not a copy, so callers can add or remove extra entries in
        // place.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // An existing name is overwritten, since HashMap keeps one value per key.
        this.additionalProperties.put(name, value);
    }

    public Test_start withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
