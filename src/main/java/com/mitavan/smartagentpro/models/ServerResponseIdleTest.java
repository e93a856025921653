/*
 * Groups a response string, one IdleTestData object and two ArrayLists, one of WifiData and one of
 * NetworkData. Fields are plain references set by the setters, so each list stays null until set
 * and is shared with whoever passed it in.
 */
package com.mitavan.smartagentpro.models;

import java.util.ArrayList;

public class ServerResponseIdleTest {

    private String response;
    private ArrayList<WifiData> wifiDataList;
    private ArrayList<NetworkData> networkDataList;
    private IdleTestData idleTestData;

    public IdleTestData getIdleTestData() {
        return idleTestData;
    }

    public ArrayList<NetworkData> getNetworkDataList() {
        return networkDataList;
    }

    public String getResponse() {
        return response;
    }

    public ArrayList<WifiData> getWifiDataList() {
        return wifiDataList;
    }

    public void setIdleTestData(IdleTestData idleTestData) {
        this.idleTestData = idleTestData;
    }

    public void setNetworkDataList(ArrayList<NetworkData> networkDataList) {
        this.networkDataList = networkDataList;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setWifiDataList(ArrayList<WifiData> wifiDataList) {
        this.wifiDataList = wifiDataList;
    }
}
