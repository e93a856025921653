/*
 * Holds one set of speed test figures, mostly as strings plus an int ping and double jitter and
 * lost-datagram percentage, and can be passed between Android components as a Parcel. The Parcel
 * constructor and writeToParcel each handle all thirteen fields in one fixed sequence, and that
 * sequence is the whole format. A Parcel is read back in write order with no field names, so
 * adding, removing or reordering a field means changing both methods identically. The empty
 * constructor builds an instance whose strings are null and whose numbers are zero until the
 * setters fill them in.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedTestData implements Parcelable {

    private String location;
    private String downloadSpeed;
    private String uploadSpeed;
    private int ping;
    private String protocol;
    private double jitter;
    private double lostDatagramsPercentage;
    private String totalDataDownload;
    private String totalDataUpload;
    private String url;
    private String pingProtocol;
    private String errorDownload;
    private String errorUpload;

    /**
     * Leaves every String field null and ping, jitter and lostDatagramsPercentage at zero, so an
     * unset value cannot be told apart from a real zero reading.
     */
    public SpeedTestData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: location, download and upload speed, ping
     * as an int, protocol, jitter and loss as doubles, then the two totals, url, ping protocol and
     * the two error strings.
     */
    protected SpeedTestData(Parcel in) {
        location = in.readString();
        downloadSpeed = in.readString();
        uploadSpeed = in.readString();
        ping = in.readInt();
        protocol = in.readString();
        jitter = in.readDouble();
        lostDatagramsPercentage = in.readDouble();
        totalDataDownload = in.readString();
        totalDataUpload = in.readString();
        url = in.readString();
        pingProtocol = in.readString();
        errorDownload = in.readString();
        errorUpload = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays;
     * Parcelable requires it to be a public static field named CREATOR.
     */
    public static final Creator<SpeedTestData> CREATOR = new Creator<SpeedTestData>() {
        @Override
        public SpeedTestData createFromParcel(Parcel in) {
            return new SpeedTestData(in);
        }

        @Override
        public SpeedTestData[] newArray(int size) {
            return new SpeedTestData[size];
        }
    };

    public String getLocation() {
        return location;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public int getPing() {
        return ping;
    }

    public String getProtocol() {
        return protocol;
    }

    public double getJitter() {
        return jitter;
    }

    public double getLostDatagramsPercentage() {
        return lostDatagramsPercentage;
    }

    public String getTotalDataDownload() {
        return totalDataDownload;
    }

    public String getTotalDataUpload() {
        return totalDataUpload;
    }

    public String getUrl() {
        return url;
    }

    public String getPingProtocol() {
        return pingProtocol;
    }

    public String getErrorDownload() {
        return errorDownload;
    }

    public String getErrorUpload() {
        return errorUpload;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setUploadSpeed(String uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setJitter(double jitter) {
        this.jitter = jitter;
    }

    public void setLostDatagramsPercentage(double lostDatagramsPercentage) {
        this.lostDatagramsPercentage = lostDatagramsPercentage;
    }

    public void setTotalDataDownload(String totalDataDownload) {
        this.totalDataDownload = totalDataDownload;
    }

    public void setTotalDataUpload(String totalDataUpload) {
        this.totalDataUpload = totalDataUpload;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPingProtocol(String pingProtocol) {
        this.pingProtocol = pingProtocol;
    }

    public void setErrorDownload(String errorDownload) {
        this.errorDownload = errorDownload;
    }

    public void setErrorUpload(String errorUpload) {
        this.errorUpload = errorUpload;
    }

    /**
     * No file descriptors are written, so the content flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. Because strings, an int and doubles are interleaved here, any
     * type or order mismatch with the constructor shifts every field read after it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(location);
        parcel.writeString(downloadSpeed);
        parcel.writeString(uploadSpeed);
        parcel.writeInt(ping);
        parcel.writeString(protocol);
        parcel.writeDouble(jitter);
        parcel.writeDouble(lostDatagramsPercentage);
        parcel.writeString(totalDataDownload);
        parcel.writeString(totalDataUpload);
        parcel.writeString(url);
        parcel.writeString(pingProtocol);
        parcel.writeString(errorDownload);
        parcel.writeString(errorUpload);
    }
}
