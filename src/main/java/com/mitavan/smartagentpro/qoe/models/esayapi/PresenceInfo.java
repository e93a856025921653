/*
 * Describes one presence record of the reply and serves as the element type of the presenceInfo
 * list in EasyApiResponse, carrying session, user, network-access and addressing details. Gson
 * binds each field to its @SerializedName key. Every field, including the addresses, the port
 * range and the date, is a plain String, so nothing here validates or parses an IP, a range or a
 * date. The getters and setters only read and write the fields, and a key absent from the JSON
 * leaves its field null.
 */
package com.mitavan.smartagentpro.qoe.models.esayapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PresenceInfo {
    @Expose
    @SerializedName("rslId")
    private String rslId;
    @Expose
    @SerializedName("sessionType")
    private String sessionType;
    /**
     * Kept beside validUsername and domain as separate values, and the class neither compares nor
     * combines them.
     */
    @Expose
    @SerializedName("username")
    private String username;
    /**
     * Left as text in whatever format the service sends, so sorting these strings orders them by
     * time only if that format allows it.
     */
    @Expose
    @SerializedName("connectionDate")
    private String connectionDate;
    @Expose
    @SerializedName("domain")
    private String domain;
    @Expose
    @SerializedName("nasName")
    private String nasName;
    @Expose
    @SerializedName("accessDevice")
    private String accessDevice;
    @Expose
    @SerializedName("proxyIp")
    private String proxyIp;
    @Expose
    @SerializedName("nasIp")
    private String nasIp;
    /**
     * Held as one string, so the caller must split out any start and end of the range.
     */
    @Expose
    @SerializedName("portRange")
    private String portRange;
    /**
     * Typed as String, so Gson accepts a JSON string here and also turns a bare JSON number or
     * boolean into its text form, and comparisons must be done on that text.
     */
    @Expose
    @SerializedName("ipPresence")
    private String ipPresence;
    @Expose
    @SerializedName("ip")
    private String ip;
    @Expose
    @SerializedName("acctSessionId")
    private String acctSessionId;
    @Expose
    @SerializedName("userDevice")
    private String userDevice;
    @Expose
    @SerializedName("validUsername")
    private String validUsername;

    public String getRslId() {
        return this.rslId;
    }

    public String getSessionType() {
        return this.sessionType;
    }

    public String getUsername() {
        return this.username;
    }

    public String getConnectionDate() {
        return this.connectionDate;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getNasName() {
        return this.nasName;
    }

    public String getAccessDevice() {
        return this.accessDevice;
    }

    public String getProxyIp() {
        return this.proxyIp;
    }

    public String getNasIp() {
        return this.nasIp;
    }

    public String getPortRange() {
        return this.portRange;
    }

    public String getIpPresence() {
        return this.ipPresence;
    }

    public String getIp() {
        return this.ip;
    }

    public String getAcctSessionId() {
        return this.acctSessionId;
    }

    public String getUserDevice() {
        return this.userDevice;
    }

    public String getValidUsername() {
        return this.validUsername;
    }

    public void setRslId(String rslId) {
        this.rslId = rslId;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setConnectionDate(String connectionDate) {
        this.connectionDate = connectionDate;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setNasName(String nasName) {
        this.nasName = nasName;
    }

    public void setAccessDevice(String accessDevice) {
        this.accessDevice = accessDevice;
    }

    public void setProxyIp(String proxyIp) {
        this.proxyIp = proxyIp;
    }

    public void setNasIp(String nasIp) {
        this.nasIp = nasIp;
    }

    public void setPortRange(String portRange) {
        this.portRange = portRange;
    }

    public void setIpPresence(String ipPresence) {
        this.ipPresence = ipPresence;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setAcctSessionId(String acctSessionId) {
        this.acctSessionId = acctSessionId;
    }

    public void setUserDevice(String userDevice) {
        this.userDevice = userDevice;
    }

    public void setValidUsername(String validUsername) {
        this.validUsername = validUsername;
    }
}
