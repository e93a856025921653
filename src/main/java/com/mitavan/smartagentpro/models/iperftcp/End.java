/*
 * Groups a list of Stream_ entries, a Sum_sent, a Sum_received and a Cpu_utilization_percent, plus
 * a map of extra named values. It holds references only, so the caller's list and objects are
 * shared, not copied. Each member has a getter, a setter and a with-method that returns this same
 * instance.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class End {

    /**
     * Stays null, not an empty list, until a list is set, so callers iterating it must check for
     * null first.
     */
    private List<Stream_> streams = null;
    private Sum_sent sum_sent;
    private Sum_received sum_received;
    private Cpu_utilization_percent cpu_utilization_percent;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public End() {
    }

    /**
     * Stores the given list reference. Later changes made to that list through the caller's handle
     * also change what getStreams returns.
     */
    public End(List<Stream_> streams, Sum_sent sum_sent, Sum_received sum_received, Cpu_utilization_percent cpu_utilization_percent) {
        super();
        this.streams = streams;
        this.sum_sent = sum_sent;
        this.sum_received = sum_received;
        this.cpu_utilization_percent = cpu_utilization_percent;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Cpu_utilization_percent getCpu_utilization_percent() {
        return cpu_utilization_percent;
    }

    public List<Stream_> getStreams() {
        return streams;
    }

    public Sum_received getSum_received() {
        return sum_received;
    }

    public Sum_sent getSum_sent() {
        return sum_sent;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setCpu_utilization_percent(Cpu_utilization_percent cpu_utilization_percent) {
        this.cpu_utilization_percent = cpu_utilization_percent;
    }

    public void setStreams(List<Stream_> streams) {
        this.streams = streams;
    }

    public void setSum_received(Sum_received sum_received) {
        this.sum_received = sum_received;
    }

    public void setSum_sent(Sum_sent sum_sent) {
        this.sum_sent = sum_sent;
    }

    /**
     * Mutates and returns this instance, so a chain of with-calls builds up one object.
     */
    public End withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public End withCpu_utilization_percent(Cpu_utilization_percent cpu_utilization_percent) {
        this.cpu_utilization_percent = cpu_utilization_percent;
        return this;
    }

    public End withStreams(List<Stream_> streams) {
        this.streams = streams;
        return this;
    }

    public End withSum_received(Sum_received sum_received) {
        this.sum_received = sum_received;
        return this;
    }

    public End withSum_sent(Sum_sent sum_sent) {
        this.sum_sent = sum_sent;
        return this;
    }
}
