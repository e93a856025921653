/*
 * Records one sent video's name, source and sent sizes, rendering time and transmission time as
 * strings, and makes them Parcelable. Either constructor leaves some fields null for setters to
 * fill. The Parcel carries all five strings with fileName first, and writeToParcel and the Parcel
 * constructor must keep that order matched.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WhatsAppSendVideo implements Parcelable {

    public static final Creator<WhatsAppSendVideo> CREATOR = new Creator<WhatsAppSendVideo>() {
        @Override
        public WhatsAppSendVideo createFromParcel(Parcel source) {
            return new WhatsAppSendVideo(source);
        }

        @Override
        public WhatsAppSendVideo[] newArray(int size) {
            return new WhatsAppSendVideo[size];
        }
    };
    private String sourceFileSize, sentFileSize, renderingTime, transmissionTime, fileName;

    public WhatsAppSendVideo() {
    }

    /**
     * fileName goes first even though it is declared last. The Parcel constructor reads in this
     * same order, so the two must be reordered together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeString(this.sourceFileSize);
        dest.writeString(this.sentFileSize);
        dest.writeString(this.renderingTime);
        dest.writeString(this.transmissionTime);
    }

    /**
     * Sets only the source size and the name. sentFileSize, renderingTime and transmissionTime
     * remain null until their setters run, and those nulls survive a Parcel round trip.
     */
    public WhatsAppSendVideo(String sourceFileSize, String fileName) {
        this.sourceFileSize = sourceFileSize;
        this.fileName = fileName;
    }

    /**
     * Mirrors writeToParcel string for string, starting with fileName.
     */
    protected WhatsAppSendVideo(Parcel in) {
        this.fileName = in.readString();
        this.sourceFileSize = in.readString();
        this.sentFileSize = in.readString();
        this.renderingTime = in.readString();
        this.transmissionTime = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getRenderingTime() {
        return this.renderingTime;
    }

    public String getSentFileSize() {
        return this.sentFileSize;
    }

    public String getSourceFileSize() {
        return this.sourceFileSize;
    }

    public String getTransmissionTime() {
        return this.transmissionTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRenderingTime(String renderingTime) {
        this.renderingTime = renderingTime;
    }

    public void setSentFileSize(String sentFileSize) {
        this.sentFileSize = sentFileSize;
    }

    public void setSourceFileSize(String sourceFileSize) {
        this.sourceFileSize = sourceFileSize;
    }

    public void setTransmissionTime(String transmissionTime) {
        this.transmissionTime = transmissionTime;
    }

    @Override
    public String toString() {
        return "WhatsAppSendVideo{" +
                "fileName='" + fileName + '\'' +
                ", sourceFileSize='" + sourceFileSize + '\'' +
                ", sentFileSize='" + sentFileSize + '\'' +
                ", renderingTime='" + renderingTime + '\'' +
                ", transmissionTime='" + transmissionTime + '\'' +
                '}';
    }
}
