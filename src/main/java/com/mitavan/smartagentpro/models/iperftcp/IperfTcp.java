/*
 * Ties the other types together: a Start, a list of Interval entries, an End and an error string,
 * plus a map of extra named values. Callers reach Interval data through getIntervals and the End
 * through getEnd. The objects are shared by reference, and every field may be null.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IperfTcp {

    private Start start;
    /**
     * Null rather than empty until set, so an object built with the no-argument constructor
     * returns null from getIntervals.
     */
    private List<Interval> intervals = null;
    private End end;
    /**
     * The three-argument constructor does not take this field, so it stays null unless setError is
     * called.
     */
    private String error;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public IperfTcp() {
    }

    public IperfTcp(Start start, List<Interval> intervals, End end) {
        super();
        this.start = start;
        this.intervals = intervals;
        this.end = end;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public End getEnd() {
        return end;
    }

    public String getError() {
        return error;
    }

    public List<Interval> getIntervals() {
        return intervals;
    }

    public Start getStart() {
        return start;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setEnd(End end) {
        this.end = end;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setIntervals(List<Interval> intervals) {
        this.intervals = intervals;
    }

    public void setStart(Start start) {
        this.start = start;
    }

    public IperfTcp withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public IperfTcp withEnd(End end) {
        this.end = end;
        return this;
    }

    public IperfTcp withIntervals(List<Interval> intervals) {
        this.intervals = intervals;
        return this;
    }

    public IperfTcp withStart(Start start) {
        this.start = start;
        return this;
    }
}
