/*
 * Bundles a response string with separate download and upload network and wifi records plus a
 * speed test result. The constructor sets all of them at once, and each can then be read or
 * replaced field by field. No method validates or copies what it is given, so null arguments are
 * stored and later returned as they are. toString joins every field into one readable line.
 */
package com.mitavan.smartagentpro.models;

public class ServerResponseExtra {

    private String response;
    private CompactNetworkDataTest compactNetworkDataDownload;
    private CompactNetworkDataTest compactNetworkDataUpload;
    private SpeedTestResult speedTestData;
    private CompactWifiData compactWifiDataDownload;
    private CompactWifiData compactWifiDataUpload;

    /**
     * Takes all six values in the fixed order response, network download, network upload, speed
     * test, wifi download, wifi upload. The two network arguments share a type, as do the two wifi
     * arguments, so swapping either pair still compiles without error.
     */
    public ServerResponseExtra(String response, CompactNetworkDataTest compactNetworkDataDownload,
                               CompactNetworkDataTest compactNetworkDataUpload, SpeedTestResult speedTestData, CompactWifiData compactWifiDataDownload,
                               CompactWifiData compactWifiDataUpload) {
        this.response = response;
        this.compactNetworkDataDownload = compactNetworkDataDownload;
        this.compactNetworkDataUpload = compactNetworkDataUpload;
        this.speedTestData = speedTestData;
        this.compactWifiDataDownload = compactWifiDataDownload;
        this.compactWifiDataUpload = compactWifiDataUpload;
    }

    public CompactNetworkDataTest getCompactNetworkDataDownload() {
        return compactNetworkDataDownload;
    }

    public CompactNetworkDataTest getCompactNetworkDataUpload() {
        return compactNetworkDataUpload;
    }

    public CompactWifiData getCompactWifiDataDownload() {
        return compactWifiDataDownload;
    }

    public CompactWifiData getCompactWifiDataUpload() {
        return compactWifiDataUpload;
    }

    public String getResponse() {
        return response;
    }

    public SpeedTestResult getSpeedTestData() {
        return speedTestData;
    }

    public void setCompactNetworkDataDownload(CompactNetworkDataTest compactNetworkDataDownload) {
        this.compactNetworkDataDownload = compactNetworkDataDownload;
    }

    public void setCompactNetworkDataUpload(CompactNetworkDataTest compactNetworkDataUpload) {
        this.compactNetworkDataUpload = compactNetworkDataUpload;
    }

    public void setCompactWifiDataDownload(CompactWifiData compactWifiDataDownload) {
        this.compactWifiDataDownload = compactWifiDataDownload;
    }

    public void setCompactWifiDataUpload(CompactWifiData compactWifiDataUpload) {
        this.compactWifiDataUpload = compactWifiDataUpload;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setSpeedTestData(SpeedTestResult speedTestData) {
        this.speedTestData = speedTestData;
    }

    /**
     * Builds the text by concatenating each field after its name, so a null field appears as the
     * word null and nested objects appear through their own toString. Only response is wrapped in
     * single quotes.
     */
    @Override
    public String toString() {
        return "ServerResponseExtra{" +
                "response='" + response + '\'' +
                ", compactNetworkDataDownload=" + compactNetworkDataDownload +
                ", compactNetworkDataUpload=" + compactNetworkDataUpload +
                ", speedTestData=" + speedTestData +
                ", compactWifiDataDownload=" + compactWifiDataDownload +
                ", compactWifiDataUpload=" + compactWifiDataUpload +
                '}';
    }
}
