/*
 * Mutable holder for a list of Stream_ entries, a Sum_ value and a Cpu_utilization_percent, plus a
 * map of extra named values.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class End {

    /**
     * Explicitly null rather than an empty list, so getStreams() returns null until a list is set,
     * and a caller looping over it must check first.
     */
    private List<Stream_> streams = null;
    private Sum_ sum;
    private Cpu_utilization_percent cpu_utilization_percent;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public End() {
    }

    /**
     * Stores the list reference itself, so later changes to the caller's list are visible through
     * getStreams().
     */
    public End(List<Stream_> streams, Sum_ sum, Cpu_utilization_percent cpu_utilization_percent) {
        this.streams = streams;
        this.sum = sum;
        this.cpu_utilization_percent = cpu_utilization_percent;
    }

    /**
     * @return The streams
     */
    public List<Stream_> getStreams() {
        return streams;
    }

    /**
     * @param streams The streams
     */
    public void setStreams(List<Stream_> streams) {
        this.streams = streams;
    }

    public End withStreams(List<Stream_> streams) {
        // Like setStreams but returns this, so withStreams(list).withSum(s) chains on one
        // instance.
        this.streams = streams;
        return this;
    }

    /**
     * @return The sum
     */
    public Sum_ getSum() {
        return sum;
    }

    /**
     * @param sum The sum
     */
    public void setSum(Sum_ sum) {
        this.sum = sum;
    }

    public End withSum(Sum_ sum) {
        this.sum = sum;
        return this;
    }

    /**
     * @return The cpu_utilization_percent
     */
    public Cpu_utilization_percent getCpu_utilization_percent() {
        return cpu_utilization_percent;
    }

    /**
     * @param cpu_utilization_percent The cpu_utilization_percent
     */
    public void setCpu_utilization_percent(Cpu_utilization_percent cpu_utilization_percent) {
        this.cpu_utilization_percent = cpu_utilization_percent;
    }

    public End withCpu_utilization_percent(Cpu_utilization_percent cpu_utilization_percent) {
        this.cpu_utilization_percent = cpu_utilization_percent;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        // Returns the object's own map, so changes by callers are seen here.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // A repeated name overwrites the earlier entry.
        this.additionalProperties.put(name, value);
    }

    public End withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
