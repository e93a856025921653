/*
 * Holds the same access-point values as NeighbourWifi, but under capitalised field names, and with
 * the signal stored as a double named AvgRSSI. The constructor and setters store values as given,
 * with no checks.
 */
package com.mitavan.smartagentpro.models;

public class NeighbourWifiCompact {

    private String BSSID;
    private String SSID;
    /**
     * A double, but it is assigned only from int values, in the constructor and in setRssi.
     * Through this class alone it therefore always holds a whole number.
     */
    private double AvgRSSI;
    private int Frequency;
    private String Channel;
    private String Bandwidth;



    public NeighbourWifiCompact(String bssid, String ssid, int rssi, int frequency, String channel, String bandwidth) {
        this.BSSID = bssid;
        this.SSID = ssid;
        this.AvgRSSI = rssi;
        this.Frequency = frequency;
        this.Channel = channel;
        this.Bandwidth = bandwidth;
    }

    public String getBandwidth() {
        return Bandwidth;
    }

    public String getBssid() {
        return BSSID;
    }

    public String getChannel() {
        return Channel;
    }

    public int getFrequency() {
        return Frequency;
    }

    /**
     * Returns the double AvgRSSI, while setRssi accepts only an int. A value read here cannot be
     * passed back to setRssi without a cast.
     */
    public double getRssi() {
        return AvgRSSI;
    }

    public String getSsid() {
        return SSID;
    }

    public void setBandwidth(String bandwidth) {
        this.Bandwidth = bandwidth;
    }

    public void setBssid(String bssid) {
        this.BSSID = bssid;
    }

    public void setChannel(String channel) {
        this.Channel = channel;
    }

    public void setFrequency(int frequency) {
        this.Frequency = frequency;
    }

    public void setRssi(int rssi) {
        this.AvgRSSI = rssi;
    }

    public void setSsid(String ssid) {
        this.SSID = ssid;
    }



}
