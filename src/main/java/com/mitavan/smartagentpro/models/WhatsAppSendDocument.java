/*
 * Holds the size and name of one sent document as strings and carries them across Parcels. The
 * constructor takes size first, then name, and writeToParcel and the Parcel constructor keep that
 * same order.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WhatsAppSendDocument implements Parcelable {

    public static final Creator<WhatsAppSendDocument> CREATOR = new Creator<WhatsAppSendDocument>() {
        @Override
        public WhatsAppSendDocument createFromParcel(Parcel source) {
            return new WhatsAppSendDocument(source);
        }

        @Override
        public WhatsAppSendDocument[] newArray(int size) {
            return new WhatsAppSendDocument[size];
        }
    };
    /**
     * Both values are strings, so the size carries whatever unit and format the caller supplies.
     */
    private String fileSize, fileName;

    public WhatsAppSendDocument(String fileSize, String fileName) {
        this.fileSize = fileSize;
        this.fileName = fileName;
    }

    /**
     * fileSize is written before fileName, and the Parcel constructor must read them in the same
     * sequence.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileSize);
        dest.writeString(fileName);
    }

    protected WhatsAppSendDocument(Parcel in) {
        this.fileSize = in.readString();
        this.fileName = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFileSize() {
        return this.fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        return "WhatsAppSendDocument{" +
                "fileSize=" + fileSize +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
