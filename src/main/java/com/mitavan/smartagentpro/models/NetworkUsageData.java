/*
 * Records one download and upload sample with its technology, an optional tag and two
 * creation-time values, and can be passed through an Android Parcel. The value constructors round
 * both amounts to two decimals and stamp the time. The Parcel constructor and writeToParcel move
 * the six fields in one fixed order, so any added field must go into both at the same position.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.settings.AppUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NetworkUsageData implements Parcelable {

    /**
     * Android looks up this public static CREATOR to rebuild instances; createFromParcel delegates
     * to the protected Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<NetworkUsageData> CREATOR = new Creator<NetworkUsageData>() {
        @Override
        public NetworkUsageData createFromParcel(Parcel in) {
            return new NetworkUsageData(in);
        }

        @Override
        public NetworkUsageData[] newArray(int size) {
            return new NetworkUsageData[size];
        }
    };

    private long date;
    private double download;
    private double upload;
    private String technology;
    private String timestamp;
    private String tag;


    /**
     * Leaves date and both amounts at 0 and the strings null.
     */
    public NetworkUsageData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeDouble(download);
        dest.writeDouble(upload);
        dest.writeString(technology);
        dest.writeString(timestamp);
        dest.writeString(tag);
    }

    public NetworkUsageData(double download, double upload, String technology) {
        this.date = System.currentTimeMillis();
        // new BigDecimal(double) takes the double's exact binary value before HALF_UP rounding, so
        // 12.3456 becomes 12.35 and 0.125 becomes 0.13; NaN or an infinite value throws
        // NumberFormatException.
        this.download = new BigDecimal(download).setScale(2, RoundingMode.HALF_UP).doubleValue();
        this.upload = new BigDecimal(upload).setScale(2, RoundingMode.HALF_UP).doubleValue();
        this.technology = technology;
        this.timestamp = AppUtils.getCurrentTimestampMillis();
    }

    /**
     * Same as the three-argument constructor plus a tag; the other constructor leaves tag null.
     */
    public NetworkUsageData(double download, double upload, String technology, String tag) {
        this.date = System.currentTimeMillis();
        this.download = new BigDecimal(download).setScale(2, RoundingMode.HALF_UP).doubleValue();
        this.upload = new BigDecimal(upload).setScale(2, RoundingMode.HALF_UP).doubleValue();
        this.technology = technology;
        this.timestamp = AppUtils.getCurrentTimestampMillis();
        this.tag = tag;
    }

    protected NetworkUsageData(Parcel in) {
        date = in.readLong();
        download = in.readDouble();
        upload = in.readDouble();
        technology = in.readString();
        timestamp = in.readString();
        tag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDate() {
        return date;
    }

    public double getDownload() {
        return download;
    }

    public String getTag() {
        return tag;
    }

    public String getTechnology() {
        return technology;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public double getUpload() {
        return upload;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Stores the value as given, without the two-decimal rounding the constructors apply.
     */
    public void setDownload(double download) {
        this.download = download;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUpload(double upload) {
        this.upload = upload;
    }
}
