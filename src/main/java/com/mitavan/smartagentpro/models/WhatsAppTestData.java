/*
 * Groups one test's summary figures (name, duration, throughput, data sizes and an integer
 * round-trip time) with six nested result objects. Each nested object is a Parcelable of its own.
 * writeToParcel hands each one to writeParcelable, and the Parcel constructor reads it back with
 * readParcelable in the same order. Children that were never set stay null, and Parcel stores and
 * restores a null parcelable as null. WhatsAppTestDataContainer serialises lists of these through
 * CREATOR.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WhatsAppTestData implements Parcelable {

    public static final Creator<WhatsAppTestData> CREATOR = new Creator<WhatsAppTestData>() {
        @Override
        public WhatsAppTestData createFromParcel(Parcel source) {
            return new WhatsAppTestData(source);
        }

        @Override
        public WhatsAppTestData[] newArray(int size) {
            return new WhatsAppTestData[size];
        }
    };
    /**
     * Figures are strings except rtt, so no units or numeric checks are applied to them here.
     */
    private String name, duration, throughputDownload, throughputUpload, dataSizeDownload, dataSizeUpload;
    /**
     * As a primitive int, rtt holds 0 rather than null in a record that never calls setRtt.
     */
    private int rtt;
    private WhatsAppCall whatsAppCall;
    private WhatsAppSendDocument whatsAppSendDocument;
    private WhatsAppSendMessage whatsAppSendMessage;
    private WhatsAppSendPicture whatsAppSendPicture;
    private WhatsAppSendVideo whatsAppSendVideo;
    private WhatsAppVideoCall whatsAppVideoCall;

    public WhatsAppTestData() {
    }

    /**
     * Writes the name, then rtt, then the five remaining strings. The six children follow in this
     * order: message, picture, video, document, video call, call. The Parcel constructor reads
     * exactly this sequence, so any change must be made in both places.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.rtt);
        dest.writeString(this.duration);
        dest.writeString(this.throughputDownload);
        dest.writeString(this.throughputUpload);
        dest.writeString(this.dataSizeDownload);
        dest.writeString(this.dataSizeUpload);
        // writeParcelable records the child's class name before its data, and readParcelable uses
        // that name to find the matching CREATOR. The flags value is passed through unchanged.
        dest.writeParcelable(this.whatsAppSendMessage, flags);
        dest.writeParcelable(this.whatsAppSendPicture, flags);
        dest.writeParcelable(this.whatsAppSendVideo, flags);
        dest.writeParcelable(this.whatsAppSendDocument, flags);
        dest.writeParcelable(this.whatsAppVideoCall, flags);
        dest.writeParcelable(this.whatsAppCall, flags);
    }

    /**
     * Mirrors writeToParcel field for field. Each readParcelable is given the class loader of the
     * expected type so the recorded class name can be resolved.
     */
    protected WhatsAppTestData(Parcel in) {
        this.name = in.readString();
        this.rtt = in.readInt();
        this.duration = in.readString();
        this.throughputDownload = in.readString();
        this.throughputUpload = in.readString();
        this.dataSizeDownload = in.readString();
        this.dataSizeUpload = in.readString();
        this.whatsAppSendMessage = in.readParcelable(WhatsAppSendMessage.class.getClassLoader());
        this.whatsAppSendPicture = in.readParcelable(WhatsAppSendPicture.class.getClassLoader());
        this.whatsAppSendVideo = in.readParcelable(WhatsAppSendVideo.class.getClassLoader());
        this.whatsAppSendDocument = in.readParcelable(WhatsAppSendDocument.class.getClassLoader());
        this.whatsAppVideoCall = in.readParcelable(WhatsAppVideoCall.class.getClassLoader());
        this.whatsAppCall = in.readParcelable(WhatsAppCall.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public String getDataSizeDownload() {
        return this.dataSizeDownload;
    }

    public String getDataSizeUpload() {
        return this.dataSizeUpload;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getName() {
        return this.name;
    }

    public int getRtt() {
        return this.rtt;
    }

    public String getThroughputDownload() {
        return this.throughputDownload;
    }

    public String getThroughputUpload() {
        return this.throughputUpload;
    }

    public WhatsAppCall getWhatsAppCall() {
        return this.whatsAppCall;
    }

    public WhatsAppSendDocument getWhatsAppSendDocument() {
        return this.whatsAppSendDocument;
    }

    public WhatsAppSendMessage getWhatsAppSendMessage() {
        return this.whatsAppSendMessage;
    }

    public WhatsAppSendPicture getWhatsAppSendPicture() {
        return this.whatsAppSendPicture;
    }

    public WhatsAppSendVideo getWhatsAppSendVideo() {
        return this.whatsAppSendVideo;
    }

    public WhatsAppVideoCall getWhatsAppVideoCall() {
        return this.whatsAppVideoCall;
    }

    public void setDataSizeDownload(String dataSizeDownload) {
        this.dataSizeDownload = dataSizeDownload;
    }

    public void setDataSizeUpload(String dataSizeUpload) {
        this.dataSizeUpload = dataSizeUpload;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public void setThroughputDownload(String throughputDownload) {
        this.throughputDownload = throughputDownload;
    }

    public void setThroughputUpload(String throughputUpload) {
        this.throughputUpload = throughputUpload;
    }

    public void setWhatsAppCall(WhatsAppCall whatsAppCall) {
        this.whatsAppCall = whatsAppCall;
    }

    public void setWhatsAppSendDocument(WhatsAppSendDocument whatsAppSendDocument) {
        this.whatsAppSendDocument = whatsAppSendDocument;
    }

    public void setWhatsAppSendMessage(WhatsAppSendMessage whatsAppSendMessage) {
        this.whatsAppSendMessage = whatsAppSendMessage;
    }

    public void setWhatsAppSendPicture(WhatsAppSendPicture whatsAppSendPicture) {
        this.whatsAppSendPicture = whatsAppSendPicture;
    }

    public void setWhatsAppSendVideo(WhatsAppSendVideo whatsAppSendVideo) {
        this.whatsAppSendVideo = whatsAppSendVideo;
    }

    public void setWhatsAppVideoCall(WhatsAppVideoCall whatsAppVideoCall) {
        this.whatsAppVideoCall = whatsAppVideoCall;
    }
}
