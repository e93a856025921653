package com.mitavan.smartagentpro.qoe.models;

/**
 * One change of network technology, with its time as local text and as epoch milliseconds.
 */
public class TechnologyLog {
    private String technology;
    private String timestamp;
    private long timestampEpoch;

    public String getTechnology() {
        return technology;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public long getTimestampEpoch() {
        return timestampEpoch;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimestampEpoch(long timestampEpoch) {
        this.timestampEpoch = timestampEpoch;
    }
}
