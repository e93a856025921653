/*
 * Records one video call event as a timestamp, an event text and an optional duration, and
 * implements Parcelable so it can be passed between Android components. The Parcel constructor
 * reads the three strings in the order writeToParcel writes them.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoCallEvent implements Parcelable {

    private String timestamp;
    private String event;
    private String duration;

    /**
     * Leaves duration null; it is still written to the Parcel and read back as null.
     */
    public VideoCallEvent(String timestamp, String event) {
        this.timestamp = timestamp;
        this.event = event;
    }

    public VideoCallEvent(String timestamp, String event, String duration) {
        this.timestamp = timestamp;
        this.event = event;
        this.duration = duration;
    }

    protected VideoCallEvent(Parcel in) {

        timestamp = in.readString();
        event = in.readString();
        duration = in.readString();
    }

    public String getDuration() {
        return duration;
    }

    public String getEvent() {
        return event;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The order timestamp, event, duration must match the Parcel constructor exactly, or the
     * fields come back swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(timestamp);
        dest.writeString(event);
        dest.writeString(duration);
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoCallEvent> CREATOR = new Creator<VideoCallEvent>() {
        @Override
        public VideoCallEvent createFromParcel(Parcel in) {
            return new VideoCallEvent(in);
        }

        @Override
        public VideoCallEvent[] newArray(int size) {
            return new VideoCallEvent[size];
        }
    };
}
