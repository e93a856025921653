/*
 * Holds the measured figures of one video call and lets them cross Android component boundaries as
 * a Parcelable. These figures are latency, frame rate, upload and download resolutions at the
 * start, the most frequent and at the end, setup time, reconnection and resolution-change counts,
 * codec, a list of call events and two end-of-call flags. An instance is either filled through the
 * no-argument constructor and the setters, or rebuilt from a Parcel by CREATOR, which calls the
 * Parcel constructor. writeToParcel and that constructor must handle the fields in the same order
 * with matching read and write types.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WhatsAppVideoCall implements Parcelable {

    /**
     * Most metrics, even numeric-looking ones such as latency and frame rate, are kept as text
     * exactly as set; nothing here parses or range-checks them, so callers do any conversion.
     */
    private String minLatency;
    private String avgLatency;
    private String avgFps;
    private String startResolutionUpload;
    private String mostRecurringResolutionUpload;
    private String endResolutionUpload;
    private String startResolutionDownload;
    private String mostRecurringResolutionDownload;
    private String endResolutionDownload;
    private String lowBitrate;
    private String callSetupTime;
    /**
     * The two counters are the only primitive fields, so an object built with the no-argument
     * constructor reports 0 for them while every other field is null.
     */
    private int reconnectionNumber;
    private int resolutionChangesNumber;
    private String codec;
    /**
     * Carried through a Parcel as a typed list of VideoCallEvent, so its elements must be
     * parcelable through VideoCallEvent.CREATOR; a null list stays null after the round trip.
     */
    private List<VideoCallEvent> eventList;
    private String callDropped;
    private String callEndedBeforeTimeOut;

    /**
     * Leaves every field at its default so the object can be filled step by step through the
     * setters.
     */
    public WhatsAppVideoCall(){}

    /**
     * Reads fields back in the order writeToParcel wrote them; the Parcel has no field names, so
     * adding, removing or reordering a field on one side only shifts every later value into the
     * wrong field or breaks a read, e.g. moving codec ahead of the two ints would make readInt
     * consume string data.
     */
    protected WhatsAppVideoCall(Parcel in) {
        minLatency = in.readString();
        avgLatency = in.readString();
        avgFps = in.readString();
        startResolutionUpload = in.readString();
        mostRecurringResolutionUpload = in.readString();
        endResolutionUpload = in.readString();
        startResolutionDownload = in.readString();
        mostRecurringResolutionDownload = in.readString();
        endResolutionDownload = in.readString();
        lowBitrate = in.readString();
        callSetupTime = in.readString();
        reconnectionNumber = in.readInt();
        resolutionChangesNumber = in.readInt();
        codec = in.readString();
        // createTypedArrayList builds a new ArrayList through VideoCallEvent.CREATOR, or returns
        // null when the writer stored a null list.
        eventList = in.createTypedArrayList(VideoCallEvent.CREATOR);
        callDropped = in.readString();
        callEndedBeforeTimeOut = in.readString();
    }

    /**
     * Android looks up this static field to rebuild instances when unparcelling, so it must stay
     * public, static, final and named CREATOR.
     */
    public static final Creator<WhatsAppVideoCall> CREATOR = new Creator<WhatsAppVideoCall>() {
        @Override
        public WhatsAppVideoCall createFromParcel(Parcel in) {
            return new WhatsAppVideoCall(in);
        }

        @Override
        public WhatsAppVideoCall[] newArray(int size) {
            return new WhatsAppVideoCall[size];
        }
    };

    public String getAvgFps() {
        return avgFps;
    }

    public String getAvgLatency() {
        return avgLatency;
    }

    public String getCallDropped() {
        return callDropped;
    }

    public String getCallEndedBeforeTimeOut() {
        return callEndedBeforeTimeOut;
    }

    public String getCallSetupTime() {
        return callSetupTime;
    }

    public String getCodec() {
        return codec;
    }

    public String getEndResolutionDownload() {
        return endResolutionDownload;
    }

    public String getEndResolutionUpload() {
        return endResolutionUpload;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * object and in anything later written to a Parcel.
     */
    public List<VideoCallEvent> getEventList() {
        return eventList;
    }

    public String getLowBitrate() {
        return lowBitrate;
    }

    public String getMinLatency() {
        return minLatency;
    }

    public String getMostRecurringResolutionDownload() {
        return mostRecurringResolutionDownload;
    }

    public String getMostRecurringResolutionUpload() {
        return mostRecurringResolutionUpload;
    }

    public int getReconnectionNumber() {
        return reconnectionNumber;
    }

    public int getResolutionChangesNumber() {
        return resolutionChangesNumber;
    }

    public String getStartResolutionDownload() {
        return startResolutionDownload;
    }

    public String getStartResolutionUpload() {
        return startResolutionUpload;
    }

    public void setAvgFps(String avgFps) {
        this.avgFps = avgFps;
    }

    public void setAvgLatency(String avgLatency) {
        this.avgLatency = avgLatency;
    }

    public void setCallDropped(String callDropped) {
        this.callDropped = callDropped;
    }

    public void setCallEndedBeforeTimeOut(String callEndedBeforeTimeOut) {
        this.callEndedBeforeTimeOut = callEndedBeforeTimeOut;
    }

    public void setCallSetupTime(String callSetupTime) {
        this.callSetupTime = callSetupTime;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setEndResolutionDownload(String endResolutionDownload) {
        this.endResolutionDownload = endResolutionDownload;
    }

    public void setEndResolutionUpload(String endResolutionUpload) {
        this.endResolutionUpload = endResolutionUpload;
    }

    public void setEventList(List<VideoCallEvent> eventList) {
        this.eventList = eventList;
    }

    public void setLowBitrate(String lowBitrate) {
        this.lowBitrate = lowBitrate;
    }

    public void setMinLatency(String minLatency) {
        this.minLatency = minLatency;
    }

    public void setMostRecurringResolutionDownload(String mostRecurringResolutionDownload) {
        this.mostRecurringResolutionDownload = mostRecurringResolutionDownload;
    }

    public void setMostRecurringResolutionUpload(String mostRecurringResolutionUpload) {
        this.mostRecurringResolutionUpload = mostRecurringResolutionUpload;
    }

    public void setReconnectionNumber(int reconnectionNumber) {
        this.reconnectionNumber = reconnectionNumber;
    }

    public void setResolutionChangesNumber(int resolutionChangesNumber) {
        this.resolutionChangesNumber = resolutionChangesNumber;
    }

    public void setStartResolutionDownload(String startResolutionDownload) {
        this.startResolutionDownload = startResolutionDownload;
    }

    public void setStartResolutionUpload(String startResolutionUpload) {
        this.startResolutionUpload = startResolutionUpload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(minLatency);
        dest.writeString(avgLatency);
        dest.writeString(avgFps);
        dest.writeString(startResolutionUpload);
        dest.writeString(mostRecurringResolutionUpload);
        dest.writeString(endResolutionUpload);
        dest.writeString(startResolutionDownload);
        dest.writeString(mostRecurringResolutionDownload);
        dest.writeString(endResolutionDownload);
        dest.writeString(lowBitrate);
        dest.writeString(callSetupTime);
        dest.writeInt(reconnectionNumber);
        dest.writeInt(resolutionChangesNumber);
        dest.writeString(codec);
        dest.writeTypedList(eventList);
        dest.writeString(callDropped);
        dest.writeString(callEndedBeforeTimeOut);
    }
}
