/*
 * Holds the measures gathered for a playlist test (start time, buffering, freezing, speeds, data
 * volumes and network activity times) and lets Android pass them between components as a
 * Parcelable. The no-argument constructor starts the buffering, freezing and track lists empty,
 * while setters and getters hand list references through unchanged. writeToParcel and the Parcel
 * constructor move the fourteen scalar fields in one fixed order, and CREATOR is the entry point
 * the platform uses to rebuild instances.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitavan.smartagentpro.models.spotify.SpotifySongItem;

import java.util.ArrayList;
import java.util.List;

public class SpotifyTestData implements Parcelable {

    private String playlistUri;
    private String playlistTitle;
    private String type;
    /**
     * The three lists are never written to the parcel; only the no-argument constructor gives them
     * a value.
     */
    private List<BufferingInfoSpotify> bufferingInfoList;
    private List<FreezingInfo> freezingInfoList;
    private List<SpotifySongItem> tracklist;

    /**
     * Averages, times and data totals are strings, while the two counters are ints and the
     * activity times doubles; each parcel call must use the typed method matching its field.
     */
    private String timeToStart;
    private int bufferingNumber;
    private String avgBufferingSpeed;
    private String avgInterBufferingTime;
    private int freezingNumber;
    private String avgSpeed;
    private String totalDataDownload;
    private String totalDataUpload;
    private double networkActivityTime;
    private double networkActivityTimeDownload;
    private double networkActivityTimeUpload;


    /**
     * Starting the lists empty lets callers add entries straight away; a later setter can still
     * replace them, including with null.
     */
    public SpotifyTestData(){
        bufferingInfoList = new ArrayList<>();
        freezingInfoList = new ArrayList<>();
        tracklist = new ArrayList<>();
    }

    /**
     * Writes the scalar fields only, in exactly the order the Parcel constructor reads them;
     * inserting a field in one method but not at the same position in the other shifts every later
     * read, for example a string read where an int was written. writeString accepts null, and
     * readString returns it as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(playlistUri);
        dest.writeString(playlistTitle);
        dest.writeString(type);
        dest.writeString(timeToStart);
        dest.writeInt(bufferingNumber);
        dest.writeString(avgBufferingSpeed);
        dest.writeString(avgInterBufferingTime);
        dest.writeInt(freezingNumber);
        dest.writeString(avgSpeed);
        dest.writeString(totalDataDownload);
        dest.writeString(totalDataUpload);
        dest.writeDouble(networkActivityTime);
        dest.writeDouble(networkActivityTimeDownload);
        dest.writeDouble(networkActivityTimeUpload);
    }

    /**
     * Mirrors writeToParcel field for field; because it does not call the no-argument constructor,
     * bufferingInfoList, freezingInfoList and tracklist stay null on an instance rebuilt from a
     * parcel.
     */
    protected SpotifyTestData(Parcel in) {
        playlistUri = in.readString();
        playlistTitle = in.readString();
        type = in.readString();
        timeToStart = in.readString();
        bufferingNumber = in.readInt();
        avgBufferingSpeed = in.readString();
        avgInterBufferingTime = in.readString();
        freezingNumber = in.readInt();
        avgSpeed = in.readString();
        totalDataDownload = in.readString();
        totalDataUpload = in.readString();
        networkActivityTime = in.readDouble();
        networkActivityTimeDownload = in.readDouble();
        networkActivityTimeUpload = in.readDouble();
    }

    /**
     * The static CREATOR is what the platform looks up to rebuild objects; createFromParcel
     * delegates to the protected constructor, and newArray returns an array of the requested size
     * filled with nulls.
     */
    public static final Creator<SpotifyTestData> CREATOR = new Creator<SpotifyTestData>() {
        @Override
        public SpotifyTestData createFromParcel(Parcel in) {
            return new SpotifyTestData(in);
        }

        @Override
        public SpotifyTestData[] newArray(int size) {
            return new SpotifyTestData[size];
        }
    };

    /**
     * Zero tells the platform that the flattened data contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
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
     * Returns the live list, so entries added through it are kept by this object.
     */
    public List<BufferingInfoSpotify> getBufferingInfoList() {
        return bufferingInfoList;
    }

    public int getBufferingNumber() {
        return bufferingNumber;
    }

    public List<FreezingInfo> getFreezingInfoList() {
        return freezingInfoList;
    }

    public int getFreezingNumber() {
        return freezingNumber;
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

    public String getPlaylistTitle() {
        return playlistTitle;
    }

    public String getPlaylistUri() {
        return playlistUri;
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

    public List<SpotifySongItem> getTracklist() {
        return tracklist;
    }

    public String getType() {
        return type;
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

    public void setBufferingInfoList(List<BufferingInfoSpotify> bufferingInfoList) {
        this.bufferingInfoList = bufferingInfoList;
    }

    public void setBufferingNumber(int bufferingNumber) {
        this.bufferingNumber = bufferingNumber;
    }

    public void setFreezingInfoList(List<FreezingInfo> freezingInfoList) {
        this.freezingInfoList = freezingInfoList;
    }

    public void setFreezingNumber(int freezingNumber) {
        this.freezingNumber = freezingNumber;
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

    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    public void setPlaylistUri(String playlistUri) {
        this.playlistUri = playlistUri;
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

    public void setTracklist(List<SpotifySongItem> tracklist) {
        this.tracklist = tracklist;
    }

    public void setType(String type) {
        this.type = type;
    }
}
