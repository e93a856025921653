/*
 * Holds one application's received and sent byte counts over a span between two timestamps for a
 * client, as a mutable bean whose setters store values unchecked.
 */
package com.mitavan.smartagentpro.qoe.models;

public class NetworkStats {
    /**
     * Every instance starts with this account value, and no method in the class changes it.
     */
    private String idAccount = "9999";
    private String idClient;
    /**
     * A String rather than a boolean, so any text may be stored.
     */
    private String wifi;
    private String applicationName;
    private String startTimeStamp;
    private String endTimeStamp;
    /**
     * Byte counts start at 0 and are longs; nothing checks that endTimeStamp comes after
     * startTimeStamp or that counts are non-negative.
     */
    private long rxBytes;
    private long txBytes;

    public String getApplicationName() {
        return applicationName;
    }

    public String getEndTimeStamp() {
        return endTimeStamp;
    }

    public String getIdClient() {
        return idClient;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public String getStartTimeStamp() {
        return startTimeStamp;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public String getWifi() {
        return wifi;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setEndTimeStamp(String endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public void setStartTimeStamp(String startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }
}
