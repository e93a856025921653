/*
 * Describes one freezing event of a video: when it happened, its index and how long it lasted.
 * Timestamp and duration are Strings stored as given by the constructor or the setters.
 */
package com.mitavan.smartagentpro.models;

public class FreezingInfo {
    private String timestamp;
    private int freezingIndex;
    private String duration;

    /**
     * All three values come straight from the caller, with no checks on order, range or format.
     */
    public FreezingInfo(String timestamp, int freezingIndex, String duration) {
        this.timestamp = timestamp;
        this.freezingIndex = freezingIndex;
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public int getFreezingIndex() {
        return freezingIndex;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFreezingIndex(int freezingIndex) {
        this.freezingIndex = freezingIndex;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Used when a FacebookVideo prints its freezingInfoList.
        return "FreezingInfo{" +
                "timestamp='" + timestamp + '\'' +
                ", freezingIndex=" + freezingIndex +
                ", duration='" + duration + '\'' +
                '}';
    }
}
