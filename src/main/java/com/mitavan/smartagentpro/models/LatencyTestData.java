/*
 * Holds the outcome of one latency test as display strings: the protocol and host tested, the
 * repetition count, min/avg/max latency and mdev, total time, packet counts and loss percent, plus
 * a list of per-packet results. It implements Parcelable so a result can be passed through an
 * Android Parcel. writeToParcel and the Parcel constructor form a pair that must write and read
 * the same eleven strings in the same order. The other fields are filled only through setters.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LatencyTestData implements Parcelable {

    private String mode;
    private String protocol;
    private String host;
    private String repetition;
    private String minLatency;
    private String avgLatency;
    private String maxLatency;
    private String mdev;
    private String totalTime;
    private String packetTransmitted;
    private String packetReceived;
    private String packetLossPercent;
    /**
     * Per-packet results. The no-arg constructor starts it as an empty list, and setLatencyList
     * swaps in the caller's reference as given.
     */
    private ArrayList<PacketLatency> latencyList;

    private String validHop;

    /**
     * Starting with an empty list lets callers add to getLatencyList() at once, without a null
     * check.
     */
    public LatencyTestData() {
        latencyList = new ArrayList<>();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances. createFromParcel delegates
     * to the protected Parcel constructor, and newArray only sizes an array of nulls.
     */
    public static final Parcelable.Creator<LatencyTestData> CREATOR
            = new Parcelable.Creator<LatencyTestData>() {
        @Override
        public LatencyTestData createFromParcel(Parcel source) {
            return new LatencyTestData(source);
        }

        @Override
        public LatencyTestData[] newArray(int size) {
            return new LatencyTestData[size];
        }
    };

    // mode, validHop and latencyList are not parcelled
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here is the wire format. The Parcel constructor reads positionally, so a field
        // added or moved here must go in the same slot there, or every later value shifts into the
        // wrong field.
        parcel.writeString(protocol);
        parcel.writeString(host);
        parcel.writeString(repetition);
        parcel.writeString(minLatency);
        parcel.writeString(avgLatency);
        parcel.writeString(maxLatency);
        parcel.writeString(mdev);
        parcel.writeString(totalTime);
        parcel.writeString(packetTransmitted);
        parcel.writeString(packetReceived);
        parcel.writeString(packetLossPercent);
    }

    /**
     * Reads the eleven strings back in the order writeToParcel wrote them. latencyList is not
     * assigned here, so an object built this way has a null list, unlike one built by the no-arg
     * constructor.
     */
    protected LatencyTestData(Parcel source){
        protocol = source.readString();
        host = source.readString();
        repetition = source.readString();
        minLatency = source.readString();

        avgLatency = source.readString();
        maxLatency = source.readString();
        mdev = source.readString();
        totalTime = source.readString();

        packetTransmitted = source.readString();
        packetReceived = source.readString();
        packetLossPercent = source.readString();

    }

    @Override
    public int describeContents() {
        // Returns 0 because the object carries only strings and no file descriptors.
        return 0;
    }

    public String getAvgLatency() {
        return avgLatency;
    }

    public String getHost() {
        return host;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds or removes items changes this
     * object.
     */
    public ArrayList<PacketLatency> getLatencyList() {
        return latencyList;
    }

    public String getMaxLatency() {
        return maxLatency;
    }

    public String getMdev() {
        return mdev;
    }

    public String getMinLatency() {
        return minLatency;
    }

    public String getMode() {
        return mode;
    }

    public String getPacketLossPercent() {
        return packetLossPercent;
    }

    public String getPacketReceived() {
        return packetReceived;
    }

    public String getPacketTransmitted() {
        return packetTransmitted;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getRepetition() {
        return repetition;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setAvgLatency(String avgLatency) {
        this.avgLatency = avgLatency;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Keeps the reference as passed. Passing null makes getLatencyList() return null afterwards.
     */
    public void setLatencyList(ArrayList<PacketLatency> latencyList) {
        this.latencyList = latencyList;
    }

    public void setMaxLatency(String maxLatency) {
        this.maxLatency = maxLatency;
    }

    public void setMdev(String mdev) {
        this.mdev = mdev;
    }

    public void setMinLatency(String minLatency) {
        this.minLatency = minLatency;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPacketLossPercent(String packetLossPercent) {
        this.packetLossPercent = packetLossPercent;
    }

    public void setPacketReceived(String packetReceived) {
        this.packetReceived = packetReceived;
    }

    public void setPacketTransmitted(String packetTransmitted) {
        this.packetTransmitted = packetTransmitted;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setRepetition(String repetition) {
        this.repetition = repetition;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getValidHop() {
        return validHop;
    }

    public void setValidHop(String validHop) {
        this.validHop = validHop;
    }
}
