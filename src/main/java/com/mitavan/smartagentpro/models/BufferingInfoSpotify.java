/*
 * Holds the same six buffering fields as BufferingInfo plus an int trackIndex, without sharing any
 * code with that class. None of the constructors sets trackIndex or timeFromStart. trackIndex
 * stays 0 and timeFromStart stays null until their setters are called.
 */
package com.mitavan.smartagentpro.models;

public class BufferingInfoSpotify {
    private int bufferIndex;
    private String bufferSize;
    private String bufferingSpeed;
    private String loadingTime;

    private String timeFromStart;
    private String timestamp;
    /**
     * Defaults to 0, which callers cannot tell apart from an explicitly set track index of 0.
     */
    private int trackIndex;

    /**
     * Only timestamp is set. bufferIndex and trackIndex read 0.
     */
    public BufferingInfoSpotify(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets everything except timeFromStart and trackIndex.
     */
    public BufferingInfoSpotify(String timestamp, int bufferIndex, String bufferingSpeed, String loadingTime, String bufferSize) {
        this.timestamp = timestamp;
        this.bufferIndex = bufferIndex;
        this.bufferingSpeed = bufferingSpeed;
        this.loadingTime = loadingTime;
        this.bufferSize = bufferSize;
    }

    /**
     * Leaves timestamp, bufferSize and timeFromStart null, and trackIndex at 0.
     */
    public BufferingInfoSpotify(int bufferIndex, String bufferingSpeed, String loadingTime) {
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

    public int getTrackIndex() {
        return trackIndex;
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

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    @Override
    public String toString() {
        // Labels the output BufferingInfo and leaves out trackIndex. Logged lines therefore look
        // the same as BufferingInfo's, and two samples on different tracks print identically.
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
