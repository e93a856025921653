/*
 * Top-level mutable holder that ties a Start, a list of Interval entries and an End together with
 * an error string, a server output string and a map of extra named values.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IperfUdp {

    private Start start;
    /**
     * Null until set, so getIntervals() may return null rather than an empty list.
     */
    private List<Interval> intervals = null;

    private String error;


    private End end;

    private String server_output_text;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public IperfUdp() {
    }

    /**
     * Sets only start, intervals and end; error and server_output_text stay null until their
     * setters are called.
     */
    public IperfUdp(Start start, List<Interval> intervals, End end) {
        this.start = start;
        this.intervals = intervals;
        this.end = end;
    }

    /**
     * @return The start
     */
    public Start getStart() {
        return start;
    }

    /**
     * @param start The start
     */
    public void setStart(Start start) {
        this.start = start;
    }

    public IperfUdp withStart(Start start) {
        this.start = start;
        return this;
    }

    /**
     * @return The intervals
     */
    public List<Interval> getIntervals() {
        return intervals;
    }

    /**
     * @param intervals The intervals
     */
    public void setIntervals(List<Interval> intervals) {
        this.intervals = intervals;
    }

    public IperfUdp withIntervals(List<Interval> intervals) {
        this.intervals = intervals;
        return this;
    }

    /**
     * @return The end
     */
    public End getEnd() {
        return end;
    }

    /**
     * @param end The end
     */
    public void setEnd(End end) {
        this.end = end;
    }

    public IperfUdp withEnd(End end) {
        this.end = end;
        return this;
    }

    /**
     * error and server_output_text have no with* methods, so they cannot be set inside a with*
     * chain and need separate setter calls.
     */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }


    public String getServer_output_text() {
        return server_output_text;
    }

    public void setServer_output_text(String server_output_text) {
        this.server_output_text = server_output_text;
    }

    public Map<String, Object> getAdditionalProperties() {
        // Returns the map itself, so callers' changes apply to this object.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public IperfUdp withAdditionalProperty(String name, Object value) {
        // Overwrites any value already stored under the name and returns this for chaining.
        this.additionalProperties.put(name, value);
        return this;
    }

}
