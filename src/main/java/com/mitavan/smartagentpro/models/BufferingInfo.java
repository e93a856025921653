/*
 * Records one buffering sample of a playback test. Every field except the int buffer index is
 * stored as a preformatted string. The three constructors fill different subsets of fields. None
 * of them sets timeFromStart, so it is null until setTimeFromStart runs.
 */
package com.mitavan.smartagentpro.models;

public class BufferingInfo {
    private int bufferIndex;
    private String bufferSize;
    private String bufferingSpeed;
    private String loadingTime;

    private String timeFromStart;
    private String timestamp;

    /**
     * Only the timestamp is set. bufferIndex reads 0 and the other strings stay null until filled
     * by setters.
     */
    public BufferingInfo(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Fills every field except timeFromStart.
     */
    public BufferingInfo(String timestamp, int bufferIndex, String bufferingSpeed, String loadingTime, String bufferSize) {
        this.timestamp = timestamp;
        this.bufferIndex = bufferIndex;
        this.bufferingSpeed = bufferingSpeed;
        this.loadingTime = loadingTime;
        this.bufferSize = bufferSize;
    }

    /**
     * Leaves timestamp, bufferSize and timeFromStart null, so toString shows them as, for example,
     * timestamp='null'.
     */
    public BufferingInfo(int bufferIndex, String bufferingSpeed, String loadingTime) {
        this.bufferIndex = bufferIndex;
        this.bufferingSpeed = bufferingSpeed;
        this.loadingTime = loadingTime;
    }

    public int getBufferIndex() {
        return bufferIndex;
    }

    public String getBufferSize() {
        return bufferSize;
    }

    public String getBufferingSpeed() {
        return bufferingSpeed;
    }

    public String getLoadingTime() {
        return loadingTime;
    }

    public String getTimeFromStart() {
        return timeFromStart;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setBufferIndex(int bufferIndex) {
        this.bufferIndex = bufferIndex;
    }

    public void setBufferSize(String bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setBufferingSpeed(String bufferingSpeed) {
        this.bufferingSpeed = bufferingSpeed;
    }

    public void setLoadingTime(String loadingTime) {
        this.loadingTime = loadingTime;
    }

    public void setTimeFromStart(String timeFromStart) {
        this.timeFromStart = timeFromStart;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Lists all six fields and quotes the strings, so a null value prints as the text null
        // inside quotes.
        return "BufferingInfo{" +
                "timestamp='" + timestamp + '\'' +
                ", bufferIndex=" + bufferIndex +
                ", bufferingSpeed='" + bufferingSpeed + '\'' +
                ", loadingTime='" + loadingTime + '\'' +
                ", bufferSize='" + bufferSize + '\'' +
                ", timeFromStart='" + timeFromStart + '\'' +
                '}';
    }
}
