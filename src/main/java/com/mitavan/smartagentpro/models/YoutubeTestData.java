/*
 * Holds the values of a video playback test (start time, buffering and freezing figures, stream
 * format, frame counts and data traffic) and lets Android pass them between components as a
 * Parcelable. writeToParcel and the Parcel constructor form a pair that must write and read the
 * same fields in the same order, and CREATOR is how the framework reaches that constructor. Only
 * the String, int and double fields cross the Parcel; the three lists stay in memory, so an
 * instance rebuilt from a Parcel has them null. Getters and setters pass values and list
 * references through unchanged.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YoutubeTestData implements Parcelable {
    private String videoUrl;
    private String videoLength;
    private String timeToStart;

    /**
     * The no-arg constructor starts this as an empty ArrayList, so callers can add to the list
     * returned by the getter; it is not parceled, so the Parcel constructor leaves it null.
     */
    private List<BufferingInfo> bufferingInfoList;
    /**
     * Counts and averages here are Strings, not numbers, so they hold whatever text the setter was
     * given and are parceled with writeString.
     */
    private String bufferingNumber;
    private String avgBufferingSpeed;
    private String avgInterBufferingTime;
    private List<FreezingInfo> freezingInfoList;
    private String freezingNumber;

    private String avgSpeed;
    private String resolution;
    private String quality;
    private String fps;
    private String videoCodec;
    private String videoMIME;
    private String audioCodec;
    private String audioMIME;
    /**
     * The int and double fields are primitives: when unset they read as 0 or 0.0, never null, and
     * they cross the Parcel with writeInt and writeDouble.
     */
    private int audioBitrate;

    private int framesRendered;
    private int framesSkipped;
    private int framesDropped;

    private String totalDataDownload;
    private String totalDataUpload;
    private double networkActivityTime;
    private double networkActivityTimeDownload;
    private double networkActivityTimeUpload;

    /**
     * jsonForNerd travels through the Parcel; jsonForNerdArray does not, so it is null after
     * unparceling and also null on a new instance until it is set.
     */
    private String jsonForNerd;
    private List<JSONObject> jsonForNerdArray;

    /**
     * Defaults to "N" on a new instance; it is parceled, so an unparceled copy keeps the sender's
     * value, which may be null if the setter stored null.
     */
    private String isYoutubeForNerd = "N";

    /**
     * Only this constructor creates the two lists; an instance built from a Parcel goes through
     * the protected constructor instead, which does not create them.
     */
    public YoutubeTestData() {
        this.bufferingInfoList = new ArrayList<>();
        this.freezingInfoList = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        // 0 tells the framework the Parcel holds no file descriptors, which matches the fact that
        // only strings and numbers are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is a contract with the Parcel constructor: a Parcel stores no field names,
        // so reads are matched purely by position. Swapping two writeString calls swaps those
        // values on the other side, and inserting a writeInt among the strings shifts every later
        // read.
        dest.writeString(videoUrl);
        dest.writeString(videoLength);
        dest.writeString(timeToStart);
        dest.writeString(bufferingNumber);
        dest.writeString(avgBufferingSpeed);
        dest.writeString(avgInterBufferingTime);
        dest.writeString(freezingNumber);
        dest.writeString(avgSpeed);
        dest.writeString(resolution);
        dest.writeString(quality);
        dest.writeString(fps);
        dest.writeString(videoCodec);
        dest.writeString(videoMIME);
        dest.writeString(audioCodec);
        dest.writeString(audioMIME);
        dest.writeInt(audioBitrate);
        dest.writeInt(framesRendered);
        dest.writeInt(framesSkipped);
        dest.writeInt(framesDropped);
        dest.writeString(totalDataDownload);
        dest.writeString(totalDataUpload);
        dest.writeDouble(networkActivityTime);
        dest.writeDouble(networkActivityTimeDownload);
        dest.writeDouble(networkActivityTimeUpload);
        dest.writeString(isYoutubeForNerd);
        dest.writeString(jsonForNerd);
    }

    /**
     * Reads back exactly the sequence writeToParcel writes: 15 strings, 4 ints, 2 strings, 3
     * doubles, then 2 strings, so any field added to one method must go at the same position in
     * the other. Field initializers still run first, so isYoutubeForNerd is set to "N" before the
     * read value replaces it.
     */
    protected YoutubeTestData(Parcel in) {
        videoUrl = in.readString();
        videoLength = in.readString();
        timeToStart = in.readString();
        bufferingNumber = in.readString();
        avgBufferingSpeed = in.readString();
        avgInterBufferingTime = in.readString();
        freezingNumber = in.readString();
        avgSpeed = in.readString();
        resolution = in.readString();
        quality = in.readString();
        fps = in.readString();
        videoCodec = in.readString();
        videoMIME = in.readString();
        audioCodec = in.readString();
        audioMIME = in.readString();
        audioBitrate = in.readInt();
        framesRendered = in.readInt();
        framesSkipped = in.readInt();
        framesDropped = in.readInt();
        totalDataDownload = in.readString();
        totalDataUpload = in.readString();
        networkActivityTime = in.readDouble();
        networkActivityTimeDownload = in.readDouble();
        networkActivityTimeUpload = in.readDouble();
        isYoutubeForNerd = in.readString();
        jsonForNerd = in.readString();
    }

    /**
     * The framework looks up this public static field named CREATOR to rebuild instances;
     * createFromParcel delegates to the protected constructor, and newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<YoutubeTestData> CREATOR = new Creator<YoutubeTestData>() {
        @Override
        public YoutubeTestData createFromParcel(Parcel in) {
            return new YoutubeTestData(in);
        }

        @Override
        public YoutubeTestData[] newArray(int size) {
            return new YoutubeTestData[size];
        }
    };

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public String getAudioMIME() {
        return audioMIME;
    }

    public String getAvgBufferingSpeed() {
        return avgBufferingSpeed;
    }

    public String getAvgInterBufferingTime() {
        return avgInterBufferingTime;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object; it is null on an
     * instance rebuilt from a Parcel.
     */
    public List<BufferingInfo> getBufferingInfoList() {
        return bufferingInfoList;
    }

    public String getBufferingNumber() {
        return bufferingNumber;
    }

    public String getFps() {
        return fps;
    }

    public int getFramesDropped() {
        return framesDropped;
    }

    public int getFramesRendered() {
        return framesRendered;
    }

    public int getFramesSkipped() {
        return framesSkipped;
    }

    public List<FreezingInfo> getFreezingInfoList() {
        return freezingInfoList;
    }

    public String getFreezingNumber() {
        return freezingNumber;
    }

    public String getIsYoutubeForNerd() {
        return isYoutubeForNerd;
    }

    public String getJsonForNerd() {
        return jsonForNerd;
    }

    public List<JSONObject> getJsonForNerdArray() {
        return jsonForNerdArray;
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

    public String getQuality() {
        return quality;
    }

    public String getResolution() {
        return resolution;
    }

    public String getTimeToStart() {
        return timeToStart;
    }

    public String getTotalDataDownload() {
        return totalDataDownload;
    }

    public String getTotalDataUpload() {
        return totalDataUpload;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public String getVideoMIME() {
        return videoMIME;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setAudioMIME(String audioMIME) {
        this.audioMIME = audioMIME;
    }

    public void setAvgBufferingSpeed(String avgBufferingSpeed) {
        this.avgBufferingSpeed = avgBufferingSpeed;
    }

    public void setAvgInterBufferingTime(String avgInterBufferingTime) {
        this.avgInterBufferingTime = avgInterBufferingTime;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    /**
     * Stores the given reference as is, replacing the list the constructor created; passing null
     * makes getBufferingInfoList return null.
     */
    public void setBufferingInfoList(List<BufferingInfo> bufferingInfoList) {
        this.bufferingInfoList = bufferingInfoList;
    }

    public void setBufferingNumber(String bufferingNumber) {
        this.bufferingNumber = bufferingNumber;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public void setFramesDropped(int framesDropped) {
        this.framesDropped = framesDropped;
    }

    public void setFramesRendered(int framesRendered) {
        this.framesRendered = framesRendered;
    }

    public void setFramesSkipped(int framesSkipped) {
        this.framesSkipped = framesSkipped;
    }

    public void setFreezingInfoList(List<FreezingInfo> freezingInfoList) {
        this.freezingInfoList = freezingInfoList;
    }

    public void setFreezingNumber(String freezingNumber) {
        this.freezingNumber = freezingNumber;
    }

    public void setIsYoutubeForNerd(String isYoutubeForNerd) {
        this.isYoutubeForNerd = isYoutubeForNerd;
    }

    public void setJsonForNerd(String jsonForNerd) {
        this.jsonForNerd = jsonForNerd;
    }

    public void setJsonForNerdArray(List<JSONObject> jsonForNerdArray) {
        this.jsonForNerdArray = jsonForNerdArray;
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

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setTimeToStart(String timeToStart) {
        this.timeToStart = timeToStart;
    }

    public void setTotalDataDownload(String totalDataDownload) {
        this.totalDataDownload = totalDataDownload;
    }

    public void setTotalDataUpload(String totalDataUpload) {
        this.totalDataUpload = totalDataUpload;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public void setVideoMIME(String videoMIME) {
        this.videoMIME = videoMIME;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        // Lists are printed through their own toString. isYoutubeForNerd, jsonForNerd,
        // jsonForNerdArray and the three networkActivityTime values are left out, and audioBitrate
        // is shown in quotes even though it is an int.
        return "YoutubeTestData{" +
                "videoUrl='" + videoUrl + '\'' +
                ", videoLength='" + videoLength + '\'' +
                ", timeToStart='" + timeToStart + '\'' +
                ", bufferingInfoList=" + bufferingInfoList +
                ", bufferingNumber=" + bufferingNumber +
                ", avgBufferingSpeed='" + avgBufferingSpeed + '\'' +
                ", avgInterBufferingTime='" + avgInterBufferingTime + '\'' +
                ", freezingInfoList=" + freezingInfoList +
                ", freezingNumber=" + freezingNumber +
                ", avgSpeed='" + avgSpeed + '\'' +
                ", resolution='" + resolution + '\'' +
                ", quality='" + quality + '\'' +
                ", fps='" + fps + '\'' +
                ", videoCodec='" + videoCodec + '\'' +
                ", videoMIME='" + videoMIME + '\'' +
                ", audioCodec='" + audioCodec + '\'' +
                ", audioMIME='" + audioMIME + '\'' +
                ", audioBitrate='" + audioBitrate + '\'' +
                ", framesRendered=" + framesRendered +
                ", framesSkipped=" + framesSkipped +
                ", framesDropped=" + framesDropped +
                ", totalDataDownload='" + totalDataDownload + '\'' +
                ", totalDataUpload='" + totalDataUpload + '\'' +
                '}';
    }
}
