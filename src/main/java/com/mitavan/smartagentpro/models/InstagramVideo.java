/*
 * Records one video playback measurement: source and length, time to start, buffering and freezing
 * events with their counts and averages, stream format, frame counters and network activity times.
 * Values are filled through setters and read through getters, and nothing is derived here, so the
 * counts and averages need not match the event lists. The object crosses component boundaries as a
 * Parcelable. Scalar fields go through typed Parcel calls, the two event lists are turned into
 * JSON text with Gson, and the Parcel constructor undoes both steps in the same order.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class InstagramVideo implements Parcelable {

    private String videoUrl;
    private String videoLength;
    /**
     * Kept as text, like videoLength and the two averages, so any unit or formatting is whatever
     * the caller supplied.
     */
    private String timeToStart;

    private List<BufferingInfo> bufferingInfoList;
    /**
     * Stored apart from bufferingInfoList; neither setter updates the other, so this holds
     * whatever count the caller last set.
     */
    private int bufferingNumber;
    private String avgBufferingSpeed;
    private String avgInterBufferingTime;

    private List<FreezingInfo> freezingInfoList;
    /**
     * Like bufferingNumber, this is independent of the freezing list's size.
     */
    private int freezingNumber;

    private String resolution;
    private int fps;
    private String videoMIME;
    private String audioMIME;
    private int framesRendered;
    private int framesSkipped;
    private int framesDropped;

    /**
     * These three doubles travel through the parcel but are left out of toString.
     */
    private double networkActivityTime;
    private double networkActivityTimeDownload;
    private double networkActivityTimeUpload;

    /**
     * Both lists start empty rather than null, so events can be added at once and parceling writes
     * [] instead of null.
     */
    public InstagramVideo() {
        this.bufferingInfoList = new ArrayList<>();
        this.freezingInfoList = new ArrayList<>();
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public String getTimeToStart() {
        return timeToStart;
    }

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

    /**
     * Each string field is wrapped in single quotes, and so is fps even though it is an int, so an
     * fps of 30 prints as fps='30'. The lists print through their elements' own toString, and the
     * network activity times are omitted.
     */
    @Override
    public String toString() {
        return "InstagramVideo{" +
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

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The wire order is three strings, then the buffering count and two averages, the freezing
     * count, resolution, fps, two MIME strings, three frame counters, three doubles and then the
     * buffering and freezing lists. The Parcel
     * constructor reads exactly this sequence. Ints take four bytes and doubles eight, so one
     * mismatched type misaligns every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        dest.writeDouble(this.networkActivityTime);
        dest.writeDouble(this.networkActivityTimeDownload);
        dest.writeDouble(this.networkActivityTimeUpload);
        // The entries are not Parcelable, so both lists go as JSON text.
        dest.writeString(new Gson().toJson(this.bufferingInfoList));
        // A null list serializes as the text null and an empty one as [], and the reader turns
        // these back into null and an empty list.
        dest.writeString(new Gson().toJson(this.freezingInfoList));
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them, ending with the two JSON
     * strings for the lists.
     */
    protected InstagramVideo(Parcel in) {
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
        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson builds BufferingInfo objects rather than untyped maps, and it returns an
        // ArrayList for a JSON array.
        this.bufferingInfoList = new Gson().fromJson(in.readString(), new TypeToken<List<BufferingInfo>>() {}.getType());
        // The same conversion for the freezing events; this string is the last value the writer
        // put in the parcel.
        this.freezingInfoList = new Gson().fromJson(in.readString(), new TypeToken<List<FreezingInfo>>() {}.getType());
    }

    /**
     * Android calls this CREATOR directly for a parcel holding a single video, and through
     * readParcelable for the video nested in InstagramTestData.
     */
    public static final Creator<InstagramVideo> CREATOR = new Creator<InstagramVideo>() {
        @Override
        public InstagramVideo createFromParcel(Parcel source) {
            return new InstagramVideo(source);
        }

        @Override
        public InstagramVideo[] newArray(int size) {
            return new InstagramVideo[size];
        }
    };
}
