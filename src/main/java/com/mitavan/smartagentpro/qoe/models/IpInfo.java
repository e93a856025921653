package com.mitavan.smartagentpro.qoe.models;

/**
 * Public address details as returned by ipinfo.io. org starts with the AS number, for example
 * "AS1 Example Net".
 */
public class IpInfo {
    private String ip;
    private String org;
    private String country;

    public String getIp() {
        return ip;
    }

    public String getOrg() {
        return org;
    }

    public String getCountry() {
        return country;
    }
}
