/*
 * Mutable holder pairing a list of Stream entries with a Sum value, plus a map of extra named
 * values.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Interval {

    /**
     * Starts as null, not an empty list, so getStreams() can return null and callers must check
     * before iterating.
     */
    private List<Stream> streams = null;
    private Sum sum;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Interval() {
    }

    /**
     * Keeps the given list by reference; no copy is made, so the caller and this object share it.
     */
    public Interval(List<Stream> streams, Sum sum) {
        this.streams = streams;
        this.sum = sum;
    }

    /**
     * @return The streams
     */
    public List<Stream> getStreams() {
        return streams;
    }

    /**
     * @param streams The streams
     */
    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    public Interval withStreams(List<Stream> streams) {
        this.streams = streams;
        return this;
    }

    /**
     * @return The sum
     */
    public Sum getSum() {
        return sum;
    }

    /**
     * @param sum The sum
     */
    public void setSum(Sum sum) {
        this.sum = sum;
    }

    /**
     * Sets sum and returns this for chaining.
     */
    public Interval withSum(Sum sum) {
        this.sum = sum;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        // Returns the live internal map.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Interval withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
