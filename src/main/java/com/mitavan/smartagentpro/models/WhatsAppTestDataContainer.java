/*
 * Wraps a list of WhatsAppTestData so a whole run of tests can travel in one Parcel. writeToParcel
 * writes the list with writeTypedList. The public Parcel constructor rebuilds it with
 * createTypedArrayList and WhatsAppTestData.CREATOR.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WhatsAppTestDataContainer implements Parcelable {

    public static final Creator<WhatsAppTestDataContainer> CREATOR = new Creator<WhatsAppTestDataContainer>() {
        @Override
        public WhatsAppTestDataContainer createFromParcel(Parcel source) {
            return new WhatsAppTestDataContainer(source);
        }

        @Override
        public WhatsAppTestDataContainer[] newArray(int size) {
            return new WhatsAppTestDataContainer[size];
        }
    };
    private List<WhatsAppTestData> whatsAppTestDataList;

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getWhatsAppTestDataList.
     */
    public WhatsAppTestDataContainer(List<WhatsAppTestData> whatsAppTestDataList) {
        this.whatsAppTestDataList = whatsAppTestDataList;
    }

    /**
     * A list written as null comes back null, and elements are rebuilt in the order they were
     * written.
     */
    public WhatsAppTestDataContainer(Parcel in) {
        this.whatsAppTestDataList = in.createTypedArrayList(WhatsAppTestData.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public List<WhatsAppTestData> getWhatsAppTestDataList() {
        return this.whatsAppTestDataList;
    }

    public void setWhatsAppTestDataList(List<WhatsAppTestData> whatsAppTestDataList) {
        this.whatsAppTestDataList = whatsAppTestDataList;
    }

    @Override
    public String toString() {
        // The list's own toString renders each element. WhatsAppTestData has no toString override,
        // so elements appear as default object text.
        return "WhatsAppTestDataContainer{" +
                "whatsAppTestDataList=" + whatsAppTestDataList +
                '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.whatsAppTestDataList);
    }
}
