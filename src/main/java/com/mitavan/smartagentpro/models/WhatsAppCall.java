/*
 * Carries the results of one call test (latency, setup time, codec, drop flags, reconnection count
 * and a list of call events) as a Parcelable. writeToParcel and the Parcel constructor handle the
 * same eight values in the same fixed order. That matching order is what lets CREATOR rebuild the
 * object on the receiving side.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WhatsAppCall implements Parcelable {

    /**
     * Android looks up this static field by name to rebuild objects from a Parcel;
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<WhatsAppCall> CREATOR = new Creator<WhatsAppCall>() {
        @Override
        public WhatsAppCall createFromParcel(Parcel source) {
            return new WhatsAppCall(source);
        }

        @Override
        public WhatsAppCall[] newArray(int size) {
            return new WhatsAppCall[size];
        }
    };
    /**
     * Measurements are kept as strings, so no unit or numeric range is enforced here.
     */
    private String avgLatency, codec, callEndedBeforeTimeOut, callDropped, minLatency, callSetupTime;
    private int reconnectionNumber;
    private List<VideoCallEvent> eventList;

    public WhatsAppCall() {
    }

    /**
     * Writes minLatency, avgLatency, callSetupTime, reconnectionNumber, codec, eventList,
     * callDropped and callEndedBeforeTimeOut in that order. Adding or moving a value requires the
     * same change in the Parcel constructor, or later reads pick up the wrong data.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(minLatency);
        dest.writeString(avgLatency);
        dest.writeString(callSetupTime);
        dest.writeInt(reconnectionNumber);
        dest.writeString(codec);
        // writeTypedList writes the size and then each element through its own writeToParcel, so
        // VideoCallEvent has to be Parcelable.
        dest.writeTypedList(eventList);
        dest.writeString(callDropped);
        dest.writeString(callEndedBeforeTimeOut);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote. The event list is rebuilt as a new
     * ArrayList through VideoCallEvent.CREATOR.
     */
    protected WhatsAppCall(Parcel in) {
        this.minLatency = in.readString();
        this.avgLatency = in.readString();
        this.callSetupTime = in.readString();
        this.reconnectionNumber = in.readInt();
        this.codec = in.readString();
        this.eventList = in.createTypedArrayList(VideoCallEvent.CREATOR);
        this.callDropped = in.readString();
        this.callEndedBeforeTimeOut = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    public String getAvgLatency() {
        return this.avgLatency;
    }

    public String getCallDropped() {
        return this.callDropped;
    }

    public String getCallEndedBeforeTimeOut() {
        return this.callEndedBeforeTimeOut;
    }

    public String getCallSetupTime() {
        return this.callSetupTime;
    }

    public String getCodec() {
        return this.codec;
    }

    public List<VideoCallEvent> getEventList() {
        return this.eventList;
    }

    public String getMinLatency() {
        return this.minLatency;
    }

    public int getReconnectionNumber() {
        return this.reconnectionNumber;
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

    public void setEventList(List<VideoCallEvent> eventList) {
        this.eventList = eventList;
    }

    public void setMinLatency(String minLatency) {
        this.minLatency = minLatency;
    }

    public void setReconnectionNumber(int reconnectionNumber) {
        this.reconnectionNumber = reconnectionNumber;
    }
}
