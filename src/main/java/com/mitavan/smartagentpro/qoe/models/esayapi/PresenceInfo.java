package com.mitavan.smartagentpro.qoe.models.esayapi;

import r9.a_2;
import r9.c_2;

/**
 * Fifteen String values with plain getters and setters. None are checked, so IP addresses, dates
 * and port ranges are kept as raw text and may be null.
 */
public class PresenceInfo {
    @a_2
    @c_2("rslId")
    private String rslId;
    @a_2
    @c_2("sessionType")
    private String sessionType;
    @a_2
    @c_2("username")
    private String username;
    @a_2
    @c_2("connectionDate")
    private String connectionDate;
    @a_2
    @c_2("domain")
    private String domain;
    @a_2
    @c_2("nasName")
    private String nasName;
    @a_2
    @c_2("accessDevice")
    private String accessDevice;
    /**
     * proxyIp, nasIp, ip and ipPresence are separate Strings, and nothing here relates or compares
     * them.
     */
    @a_2
    @c_2("proxyIp")
    private String proxyIp;
    @a_2
    @c_2("nasIp")
    private String nasIp;
    /**
     * portRange is a single String, and splitting it into numbers is left to callers.
     */
    @a_2
    @c_2("portRange")
    private String portRange;
    @a_2
    @c_2("ipPresence")
    private String ipPresence;
    @a_2
    @c_2("ip")
    private String ip;
    @a_2
    @c_2("acctSessionId")
    private String acctSessionId;
    @a_2
    @c_2("userDevice")
    private String userDevice;
    /**
     * validUsername is independent of username, and setting one never changes the other.
     */
    @a_2
    @c_2("validUsername")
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
