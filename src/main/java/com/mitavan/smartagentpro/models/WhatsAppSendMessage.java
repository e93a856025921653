/*
 * Wraps a single string count of characters for a sent message and makes it Parcelable. The Parcel
 * holds just that one string, written by writeToParcel and read back by the protected constructor
 * through CREATOR.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WhatsAppSendMessage implements Parcelable {

    public static final Creator<WhatsAppSendMessage> CREATOR = new Creator<WhatsAppSendMessage>() {
        @Override
        public WhatsAppSendMessage createFromParcel(Parcel source) {
            return new WhatsAppSendMessage(source);
        }

        @Override
        public WhatsAppSendMessage[] newArray(int size) {
            return new WhatsAppSendMessage[size];
        }
    };
    private String charNumber;

    public WhatsAppSendMessage(String charNumber) {
        this.charNumber = charNumber;
    }

    /**
     * Reads the one string that writeToParcel writes; Parcel's string methods carry a null
     * charNumber through as null.
     */
    protected WhatsAppSendMessage(Parcel in) {
        this.charNumber = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getCharNumber() {
        return this.charNumber;
    }

    public void setCharNumber(String charNumber) {
        this.charNumber = charNumber;
    }

    @Override
    public String toString() {
        return "WhatsAppSendMessage{" +
                "charNumber='" + charNumber + '\'' +
                '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.charNumber);
    }
}
