/*
 * Holds one scanned Wi-Fi access point: BSSID, SSID, signal strength and frequency as ints, and
 * channel and bandwidth as ready-made strings. The constructor and setters store values as given,
 * with no range checks or "n/a" substitution like the cell classes use.
 */
package com.mitavan.smartagentpro.models;

public class NeighbourWifi {

    private String bssid;
    private String ssid;
    /**
     * A plain int with no sentinel handling, so whatever the caller passes is what getRssi
     * returns.
     */
    private int rssi;
    private int frequency;
    private String channel;
    private String bandwidth;

    /**
     * Arguments arrive in field order. rssi and frequency are the only numeric ones, so a swap
     * between them would compile silently.
     */
    public NeighbourWifi(String bssid, String ssid, int rssi, int frequency, String channel, String bandwidth) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.rssi = rssi;
        this.frequency = frequency;
        this.channel = channel;
        this.bandwidth = bandwidth;
    }

    public String getBandwidth() {
        return bandwidth;
    }

    public String getBssid() {
        return bssid;
    }

    public String getChannel() {
        return channel;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public void setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }



}
