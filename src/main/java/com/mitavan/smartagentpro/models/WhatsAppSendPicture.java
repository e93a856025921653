/*
 * Holds the file name plus the original and sent sizes for one sent picture and carries them
 * across Parcels. The two-argument constructor leaves sentFileSize null for setSentFileSize to
 * fill later, while the three-argument one sets all three. The Parcel order is originalFileSize,
 * fileName, sentFileSize in both directions.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WhatsAppSendPicture implements Parcelable {

    public static final Creator<WhatsAppSendPicture> CREATOR = new Creator<WhatsAppSendPicture>() {
        @Override
        public WhatsAppSendPicture createFromParcel(Parcel source) {
            return new WhatsAppSendPicture(source);
        }

        @Override
        public WhatsAppSendPicture[] newArray(int size) {
            return new WhatsAppSendPicture[size];
        }
    };
    private String originalFileSize, sentFileSize, fileName;

    /**
     * The argument order is size first, then name; sentFileSize stays null.
     */
    public WhatsAppSendPicture(String originalFileSize, String fileName) {
        this.originalFileSize = originalFileSize;
        this.fileName = fileName;
    }

    /**
     * This order differs from the field declaration order, and the Parcel constructor mirrors it.
     * A null sentFileSize is written and read back as null by Parcel's string methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalFileSize);
        dest.writeString(fileName);
        dest.writeString(sentFileSize);
    }

    /**
     * The third argument is the sent size, placed after the file name rather than next to the
     * original size.
     */
    public WhatsAppSendPicture(String originalFileSize, String fileName, String sentFileSize) {
        this.originalFileSize = originalFileSize;
        this.fileName = fileName;
        this.sentFileSize = sentFileSize;
    }

    protected WhatsAppSendPicture(Parcel in) {
        this.originalFileSize = in.readString();
        this.fileName = in.readString();
        this.sentFileSize = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getOriginalFileSize() {
        return this.originalFileSize;
    }

    public String getSentFileSize() {
        return this.sentFileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOriginalFileSize(String originalFileSize) {
        this.originalFileSize = originalFileSize;
    }

    public void setSentFileSize(String sentFileSize) {
        this.sentFileSize = sentFileSize;
    }

    @Override
    public String toString() {
        return "WhatsAppSendPicture{" +
                "originalFileSize='" + originalFileSize + '\'' +
                ", fileName='" + fileName + '\'' +
                ", sentFileSize='" + sentFileSize + '\'' +
                '}';
    }
}
