/*
 * Holds one connectivity test run, with host, duration, sample counts, technologies as both a
 * String and a list, and the per-sample ConnectivityData entries, and lets the run move between
 * Android components as a Parcelable. CREATOR rebuilds an instance through the Parcel constructor,
 * which has to mirror writeToParcel field for field.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityTestData implements Parcelable {
    /**
     * Starts as an empty list, so getConnectivityDataList does not return null unless the setter
     * was given null.
     */
    private ArrayList<ConnectivityData> connectivityDataList = new ArrayList<>();
    private String duration;
    private String host;
    /**
     * numSampleNoConnection and numSampleNoInternet are stored apart from numSample; nothing here
     * checks that they stay at or below it.
     */
    private int numSample;
    private int numSampleNoConnection;
    private int numSampleNoInternet;
    private String technologies;
    /**
     * technologies and technologiesArray are independent; setting one does not update the other.
     */
    private List<String> technologiesArray;

    /**
     * Android looks up this public static final CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<ConnectivityTestData> CREATOR = new Creator<ConnectivityTestData>() {
        @Override
        public ConnectivityTestData createFromParcel(Parcel in) {
            return new ConnectivityTestData(in);
        }

        @Override
        public ConnectivityTestData[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new ConnectivityTestData[size];
        }
    };

    /**
     * technologiesArray starts empty here; the Parcel constructor reads it back as written.
     */
    public ConnectivityTestData() {
        this.technologiesArray = new ArrayList<>();
    }

    /**
     * Reads in exactly the order writeToParcel writes: host, duration, three ints, technologies,
     * technologiesArray. Changing the order on one side only shifts every later value.
     */
    protected ConnectivityTestData(Parcel in) {
        this.host = in.readString();
        this.duration = in.readString();
        this.numSample = in.readInt();
        this.numSampleNoConnection = in.readInt();
        this.numSampleNoInternet = in.readInt();
        this.technologies = in.readString();
        // Gives null, not an empty list, when a null list was written, so technologiesArray can
        // come back null.
        this.technologiesArray = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.host);
        dest.writeString(this.duration);
        dest.writeInt(this.numSample);
        dest.writeInt(this.numSampleNoConnection);
        dest.writeInt(this.numSampleNoInternet);
        // connectivityDataList is not written. After a round trip it is the empty initializer.
        dest.writeString(this.technologies);
        // Writes the list size and then each String; a null list is written as a marker that the
        // read side turns back into null.
        dest.writeStringList(this.technologiesArray);
    }

    /**
     * Returns the live list; samples added through it become part of this object directly.
     */
    public ArrayList<ConnectivityData> getConnectivityDataList() {
        return connectivityDataList;
    }

    public String getDuration() {
        return duration;
    }

    public String getHost() {
        return host;
    }

    public int getNumSample() {
        return numSample;
    }

    public int getNumSampleNoConnection() {
        return numSampleNoConnection;
    }

    public int getNumSampleNoInternet() {
        return numSampleNoInternet;
    }

    public String getTechnologies() {
        return technologies;
    }

    public List<String> getTechnologiesArray() {
        return technologiesArray;
    }

    public void setConnectivityDataList(ArrayList<ConnectivityData> connectivityDataList) {
        this.connectivityDataList = connectivityDataList;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setNumSample(int numSample) {
        this.numSample = numSample;
    }

    public void setNumSampleNoConnection(int numSampleNoConnection) {
        this.numSampleNoConnection = numSampleNoConnection;
    }

    public void setNumSampleNoInternet(int numSampleNoInternet) {
        this.numSampleNoInternet = numSampleNoInternet;
    }

    public void setTechnologies(String technologies) {
        this.technologies = technologies;
    }

    public void setTechnologiesArray(List<String> technologiesArray) {
        this.technologiesArray = technologiesArray;
    }
}
