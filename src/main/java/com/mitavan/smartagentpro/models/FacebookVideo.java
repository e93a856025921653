/*
 * Holds the results of one video playback test (start delay, buffering and freezing events, frame
 * counters, codec types and network activity times) and lets them move between Android components
 * as a Parcelable. The no-argument constructor starts both event lists empty, and callers fill the
 * rest through setters. A parcel round trip runs writeToParcel and then CREATOR, which calls the
 * Parcel constructor, and those two must handle the same fields in the same order. Only the scalar
 * fields cross the parcel; the two event lists do not.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FacebookVideo implements Parcelable {

    private String videoUrl;
    private String videoLength;
    private String timeToStart;
    /**
     * Per-event buffering details. Nothing here derives bufferingNumber from this list's size, so
     * the count and the list are set separately and can differ.
     */
    private List<BufferingInfo> bufferingInfoList;
    private int bufferingNumber;
    private String avgBufferingSpeed;
    private String avgInterBufferingTime;
    /**
     * Per-event freezing details, kept apart from freezingNumber in the same way as the buffering
     * list and its count.
     */
    private List<FreezingInfo> freezingInfoList;
    private int freezingNumber;
    private String resolution;
    private int fps;
    private String videoMIME;
    private String audioMIME;
    private int framesRendered;
    private int framesSkipped;
    private int framesDropped;
    private double networkActivityTime;
    private double networkActivityTimeDownload;
    private double networkActivityTimeUpload;

    public FacebookVideo() {
        // Gives callers non-null lists they can add to right after construction. The Parcel
        // constructor does not run this code, so objects rebuilt from a parcel have both lists
        // null.
        this.bufferingInfoList = new ArrayList<>();
        this.freezingInfoList = new ArrayList<>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these calls is the parcel layout. The Parcel constructor reads each value
        // back by position, so adding, removing or reordering a field here needs the same change
        // there. For example, swapping the videoMIME and audioMIME writes alone would swap those
        // two values after unparceling.
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoLength);
        dest.writeString(this.timeToStart);
        dest.writeInt(this.bufferingNumber);
        dest.writeString(this.avgBufferingSpeed);
        dest.writeString(this.avgInterBufferingTime);
        dest.writeInt(this.freezingNumber);
        dest.writeString(this.resolution);
        dest.writeInt(this.fps);
        dest.writeString(this.videoMIME);
        dest.writeString(this.audioMIME);
        dest.writeInt(this.framesRendered);
        dest.writeInt(this.framesSkipped);
        dest.writeInt(this.framesDropped);
        // The three network times are parceled, but toString does not print them.
        dest.writeDouble(networkActivityTime);
        dest.writeDouble(networkActivityTimeDownload);
        dest.writeDouble(networkActivityTimeUpload);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. bufferingInfoList and
     * freezingInfoList are not in the parcel, so they stay null here instead of empty.
     */
    protected FacebookVideo(Parcel in) {
        this.videoUrl = in.readString();
        this.videoLength = in.readString();
        this.timeToStart = in.readString();
        this.bufferingNumber = in.readInt();
        this.avgBufferingSpeed = in.readString();
        this.avgInterBufferingTime = in.readString();
        this.freezingNumber = in.readInt();
        this.resolution = in.readString();
        this.fps = in.readInt();
        this.videoMIME = in.readString();
        this.audioMIME = in.readString();
        this.framesRendered = in.readInt();
        this.framesSkipped = in.readInt();
        this.framesDropped = in.readInt();
        this.networkActivityTime = in.readDouble();
        this.networkActivityTimeDownload = in.readDouble();
        this.networkActivityTimeUpload = in.readDouble();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild FacebookVideo objects.
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<FacebookVideo> CREATOR = new Parcelable.Creator<FacebookVideo>() {
        @Override
        public FacebookVideo createFromParcel(Parcel source) {
            return new FacebookVideo(source);
        }

        @Override
        public FacebookVideo[] newArray(int size) {
            // Used when arrays are unparceled; every slot starts null.
            return new FacebookVideo[size];
        }
    };

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public String getTimeToStart() {
        return timeToStart;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object. It is null on an
     * instance rebuilt from a parcel.
     */
    public List<BufferingInfo> getBufferingInfoList() {
        return bufferingInfoList;
    }

    public int getBufferingNumber() {
        return bufferingNumber;
    }

    public String getAvgBufferingSpeed() {
        return avgBufferingSpeed;
    }

    public String getAvgInterBufferingTime() {
        return avgInterBufferingTime;
    }

    /**
     * Returns the live freezing list. As with the buffering list, it is null after unparceling.
     */
    public List<FreezingInfo> getFreezingInfoList() {
        return freezingInfoList;
    }

    public int getFreezingNumber() {
        return freezingNumber;
    }

    public String getResolution() {
        return resolution;
    }

    public int getFps() {
        return fps;
    }

    public String getVideoMIME() {
        return videoMIME;
    }

    public String getAudioMIME() {
        return audioMIME;
    }

    public int getFramesRendered() {
        return framesRendered;
    }

    public int getFramesSkipped() {
        return framesSkipped;
    }

    public int getFramesDropped() {
        return framesDropped;
    }

    public double getNetworkActivityTime() {
        return networkActivityTime;
    }

    public double getNetworkActivityTimeDownload() {
        return networkActivityTimeDownload;
    }

    public double getNetworkActivityTimeUpload() {
        return networkActivityTimeUpload;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public void setTimeToStart(String timeToStart) {
        this.timeToStart = timeToStart;
    }

    /**
     * Stores the given reference as it is, replacing the list the constructor created. Passing
     * null makes the getter return null.
     */
    public void setBufferingInfoList(List<BufferingInfo> bufferingInfoList) {
        this.bufferingInfoList = bufferingInfoList;
    }

    public void setBufferingNumber(int bufferingNumber) {
        this.bufferingNumber = bufferingNumber;
    }

    public void setAvgBufferingSpeed(String avgBufferingSpeed) {
        this.avgBufferingSpeed = avgBufferingSpeed;
    }

    public void setAvgInterBufferingTime(String avgInterBufferingTime) {
        this.avgInterBufferingTime = avgInterBufferingTime;
    }

    public void setFreezingInfoList(List<FreezingInfo> freezingInfoList) {
        this.freezingInfoList = freezingInfoList;
    }

    public void setFreezingNumber(int freezingNumber) {
        this.freezingNumber = freezingNumber;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setVideoMIME(String videoMIME) {
        this.videoMIME = videoMIME;
    }

    public void setAudioMIME(String audioMIME) {
        this.audioMIME = audioMIME;
    }

    public void setFramesRendered(int framesRendered) {
        this.framesRendered = framesRendered;
    }

    public void setFramesSkipped(int framesSkipped) {
        this.framesSkipped = framesSkipped;
    }

    public void setFramesDropped(int framesDropped) {
        this.framesDropped = framesDropped;
    }

    public void setNetworkActivityTime(double networkActivityTime) {
        this.networkActivityTime = networkActivityTime;
    }

    public void setNetworkActivityTimeDownload(double networkActivityTimeDownload) {
        this.networkActivityTimeDownload = networkActivityTimeDownload;
    }

    public void setNetworkActivityTimeUpload(double networkActivityTimeUpload) {
        this.networkActivityTimeUpload = networkActivityTimeUpload;
    }

    @Override
    public String toString() {
        // Debug text. The lists print through their elements' own toString. The three network
        // activity times are left out.
        return "FacebookTestData_old{" +
                "videoUrl='" + videoUrl + '\'' +
                ", videoLength='" + videoLength + '\'' +
                ", timeToStart='" + timeToStart + '\'' +
                ", bufferingInfoList=" + bufferingInfoList +
                ", bufferingNumber=" + bufferingNumber +
                ", avgBufferingSpeed='" + avgBufferingSpeed + '\'' +
                ", avgInterBufferingTime='" + avgInterBufferingTime + '\'' +
                ", freezingInfoList=" + freezingInfoList +
                ", freezingNumber=" + freezingNumber +
                ", resolution='" + resolution + '\'' +
                ", fps='" + fps + '\'' +
                ", videoMIME='" + videoMIME + '\'' +
                ", audioMIME='" + audioMIME + '\'' +
                ", framesRendered=" + framesRendered +
                ", framesSkipped=" + framesSkipped +
                ", framesDropped=" + framesDropped +
                '}';
    }
}
