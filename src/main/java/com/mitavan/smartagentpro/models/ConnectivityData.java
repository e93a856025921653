/*
 * Holds one connectivity sample: connection and internet markers, HTTP and ICMP latency, status,
 * technology, timestamp, details, and the network or Wi-Fi snapshot taken with it. Accessors only
 * read or overwrite single fields.
 */
package com.mitavan.smartagentpro.models;

public class ConnectivityData {
    /**
     * connection and internet start as "N" rather than null, so a sample whose markers are never
     * set still reads "N"; every other field starts null.
     */
    private String connection = "N";
    private String details;
    private String internet = "N";
    private String latencyHttp;
    private String latencyIcmp;
    /**
     * networkData and wifiData keep references to the objects passed in, so later changes to those
     * objects show in this sample.
     */
    private NetworkData networkData;
    private String status;
    private String technology;
    private String timestamp;
    private WifiData wifiData;

    public String getConnection() {
        return connection;
    }

    public String getDetails() {
        return details;
    }

    public String getInternet() {
        return internet;
    }

    public String getLatencyHttp() {
        return latencyHttp;
    }

    public String getLatencyIcmp() {
        return latencyIcmp;
    }

    public NetworkData getNetworkData() {
        return networkData;
    }

    public String getStatus() {
        return status;
    }

    public String getTechnology() {
        return technology;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public WifiData getWifiData() {
        return wifiData;
    }

    /**
     * Any String is accepted, including null, which replaces the "N" default.
     */
    public void setConnection(String connection) {
        this.connection = connection;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setInternet(String internet) {
        this.internet = internet;
    }

    public void setLatencyHttp(String latencyHttp) {
        this.latencyHttp = latencyHttp;
    }

    public void setLatencyIcmp(String latencyIcmp) {
        this.latencyIcmp = latencyIcmp;
    }

    public void setNetworkData(NetworkData networkData) {
        this.networkData = networkData;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setWifiData(WifiData wifiData) {
        this.wifiData = wifiData;
    }
}
