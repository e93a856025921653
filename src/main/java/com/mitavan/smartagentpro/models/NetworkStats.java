/*
 * Holds traffic for one application over a time window: a name, start and end timestamps as text,
 * received and sent byte counts as longs, a wifi value as text, and a client id, with plain
 * accessors that store and return values unchanged.
 */
package com.mitavan.smartagentpro.models;

public class NetworkStats {
    private String applicationName;
    private String endTimeStamp;
    private String idClient;
    /**
     * Every new instance starts with this fixed value, and no method here reads or changes it.
     */
    private String idAccount="9999";
    /**
     * Byte counts are primitives, so an unset count is 0, not null.
     */
    private long rxBytes;
    private String startTimeStamp;
    private long txBytes;
    private String wifi;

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
