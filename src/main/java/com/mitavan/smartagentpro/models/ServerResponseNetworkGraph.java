/*
 * Holds a response, a cause and a list of NetworkUsageData, and can be passed between Android
 * components as a Parcel. writeToParcel and the Parcel constructor must handle the three fields in
 * the same order (response, data list, cause), because a Parcel is read back strictly in the order
 * it was written.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ServerResponseNetworkGraph implements Parcelable {

    private String response;
    private List<NetworkUsageData> data;
    private String cause;

    /**
     * Reads fields in the order writeToParcel wrote them; createTypedArrayList rebuilds each list
     * entry through NetworkUsageData.CREATOR.
     */
    protected ServerResponseNetworkGraph(Parcel in) {
        response = in.readString();
        data = in.createTypedArrayList(NetworkUsageData.CREATOR);
        cause = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<ServerResponseNetworkGraph> CREATOR = new Creator<ServerResponseNetworkGraph>() {
        @Override
        public ServerResponseNetworkGraph createFromParcel(Parcel in) {
            return new ServerResponseNetworkGraph(in);
        }

        @Override
        public ServerResponseNetworkGraph[] newArray(int size) {
            return new ServerResponseNetworkGraph[size];
        }
    };

    public String getCause() {
        return cause;
    }

    public List<NetworkUsageData> getData() {
        return data;
    }

    public String getResponse() {
        return response;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setData(List<NetworkUsageData> data) {
        this.data = data;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(response);
        parcel.writeTypedList(data);
        parcel.writeString(cause);
    }
}
