/*
 * Wraps a list of test-step results so the whole list can be sent as one Parcelable.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InstagramTestDataContainer implements Parcelable {

    private List<InstagramTestData> instagramTestDataList;

    public InstagramTestDataContainer(List<InstagramTestData> instagramTestDataList) {
        this.instagramTestDataList = instagramTestDataList;
    }

    public List<InstagramTestData> getInstagramTestDataList() {
        return instagramTestDataList;
    }

    public void setInstagramTestDataList(List<InstagramTestData> instagramTestDataList) {
        this.instagramTestDataList = instagramTestDataList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the element count, then for each element a presence flag and its
        // fields without a class name; a null list is written as a count of -1.
        dest.writeTypedList(this.instagramTestDataList);
    }

    protected InstagramTestDataContainer(Parcel in) {
        // createTypedArrayList reads that count and rebuilds each element with
        // InstagramTestData.CREATOR, returning null for a -1 count and leaving a null slot for
        // each absent element.
        this.instagramTestDataList = in.createTypedArrayList(InstagramTestData.CREATOR);
    }

    public static final Creator<InstagramTestDataContainer> CREATOR = new Creator<InstagramTestDataContainer>() {
        @Override
        public InstagramTestDataContainer createFromParcel(Parcel source) {
            return new InstagramTestDataContainer(source);
        }

        @Override
        public InstagramTestDataContainer[] newArray(int size) {
            return new InstagramTestDataContainer[size];
        }
    };
}
