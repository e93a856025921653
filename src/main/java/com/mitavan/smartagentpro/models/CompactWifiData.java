/*
 * Holds one summarized Wi-Fi record: serving BSSID and SSID, averaged link speed and RSSI,
 * channel, frequency, bandwidth, security protocol, neighboring networks, and counts and
 * percentages for the test. Each accessor reads or overwrites a single private field with no
 * checks, so values are exactly what the caller set.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class CompactWifiData {
    /**
     * avgLinkSpeed and avgRssi are Strings here, unlike the double averages of the network record,
     * so their number format is fixed by whoever sets them.
     */
    private String avgLinkSpeed;
    private String avgRssi;
    private String bandwidth;
    private boolean bssidChanged;
    /**
     * bssidPercent and percentWifiDuringTest are doubles while percentWifi is a String, so the
     * percentage values cannot be compared without converting.
     */
    private double bssidPercent;
    private String channel;
    /**
     * A single String here rather than a list of ErrorLog entries; null until set.
     */
    private String errorLog;
    private String frequency;
    /**
     * Holds the list reference given to the setter, not a copy; null until set.
     */
    private List<NeighbourWifiCompact> neighboringWifiInfo;
    private int numSample;
    private int numServingBssid;
    private String securityProtocol;
    private String tag;
    private String bssid;
    private String ssid;
    private String percentWifi;
    private double percentWifiDuringTest;

    /**
     * Leaves the Strings and the list null, the numbers 0 and bssidChanged false.
     */
    public CompactWifiData() {
    }

    public String getAvgLinkSpeed() {
        return avgLinkSpeed;
    }

    public String getAvgRssi() {
        return avgRssi;
    }

    public String getBandwidth() {
        return bandwidth;
    }

    public String getBssid() {
        return bssid;
    }

    public double getBssidPercent() {
        return bssidPercent;
    }

    public String getChannel() {
        return channel;
    }

    public String getErrorLog() {
        return errorLog;
    }

    public String getFrequency() {
        return frequency;
    }

    /**
     * Returns the stored list itself; changes made through it alter this record.
     */
    public List<NeighbourWifiCompact> getNeighboringWifiInfo() {
        return neighboringWifiInfo;
    }

    public int getNumSample() {
        return numSample;
    }

    public int getNumServingBssid() {
        return numServingBssid;
    }

    public String getPercentWifi() {
        return percentWifi;
    }

    public double getPercentWifiDuringTest() {
        return percentWifiDuringTest;
    }

    public String getSecurityProtocol() {
        return securityProtocol;
    }

    public String getSsid() {
        return ssid;
    }

    public String getTag() {
        return tag;
    }

    public boolean isBssidChanged() {
        return bssidChanged;
    }

    public void setAvgLinkSpeed(String avgLinkSpeed) {
        this.avgLinkSpeed = avgLinkSpeed;
    }

    public void setAvgRssi(String avgRssi) {
        this.avgRssi = avgRssi;
    }

    public void setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setBssidChanged(boolean bssidChanged) {
        this.bssidChanged = bssidChanged;
    }

    public void setBssidPercent(double bssidPercent) {
        this.bssidPercent = bssidPercent;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setErrorLog(String errorLog) {
        this.errorLog = errorLog;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * Stores the caller's reference as is; passing null clears the neighbor list.
     */
    public void setNeighboringWifiInfo(List<NeighbourWifiCompact> neighboringWifiInfo) {
        this.neighboringWifiInfo = neighboringWifiInfo;
    }

    public void setNumSample(int numSample) {
        this.numSample = numSample;
    }

    public void setNumServingBssid(int numServingBssid) {
        this.numServingBssid = numServingBssid;
    }

    public void setPercentWifi(String percentWifi) {
        this.percentWifi = percentWifi;
    }

    public void setPercentWifiDuringTest(double percentWifiDuringTest) {
        this.percentWifiDuringTest = percentWifiDuringTest;
    }

    public void setSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
