/*
 * Holds a list of Stream records and one Sum, plus an extra-property map. It uses Stream, not the
 * Stream_ type that End lists, so the two lists hold different element types.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Interval {

    /**
     * Null until set. The list passed in is kept by reference, not copied.
     */
    private List<Stream> streams = null;
    private Sum sum;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Interval() {
    }

    public Interval(List<Stream> streams, Sum sum) {
        super();
        this.streams = streams;
        this.sum = sum;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public Sum getSum() {
        return sum;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    public void setSum(Sum sum) {
        this.sum = sum;
    }

    public Interval withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public Interval withStreams(List<Stream> streams) {
        this.streams = streams;
        return this;
    }

    public Interval withSum(Sum sum) {
        this.sum = sum;
        return this;
    }
}
