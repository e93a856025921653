/*
 * Pairs a time kept as text with a time kept as a Long number, plus a map of extra named values;
 * the two are stored independently, and nothing checks that they describe the same moment.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.Map;

public class Timestamp {

    private String time;
    private Long timesecs;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Timestamp() {
    }

    public Timestamp(String time, Long timesecs) {
        this.time = time;
        this.timesecs = timesecs;
    }

    /**
     *
     * @return
     * The time
     */
    public String getTime() {
        return time;
    }

    /**
     *
     * @param time
     * The time
     */
    public void setTime(String time) {
        this.time = time;
    }

    public Timestamp withTime(String time) {
        this.time = time;
        return this;
    }

    /**
     *
     * @return
     * The timesecs
     */
    public Long getTimesecs() {
        return timesecs;
    }

    /**
     *
     * @param timesecs
     * The timesecs
     */
    public void setTimesecs(Long timesecs) {
        this.timesecs = timesecs;
    }

    /**
     * Sets the Long value on this instance and returns it, so new
     * Timestamp().withTime(t).withTimesecs(s) yields one object.
     */
    public Timestamp withTimesecs(Long timesecs) {
        this.timesecs = timesecs;
        return this;
    }

    /**
     * Returns the live map, so changes made through it affect this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Timestamp withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
