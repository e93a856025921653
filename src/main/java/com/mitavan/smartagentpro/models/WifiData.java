/*
 * Collects one Wi-Fi snapshot as plain text. It covers the connected network's identifiers and
 * radio figures (signal, link speed, frequency, channel, bandwidth, security), neighbouring
 * networks, the device position with speed and accuracy, and provider, public address, router and
 * phone details. It has no logic beyond storing values through setters, returning them through
 * getters and rendering them with toString. Nothing ties the fields together, so any subset may be
 * set while the rest stay null.
 */
package com.mitavan.smartagentpro.models;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until its
 * setter runs.
 */
public class WifiData {

    /**
     * Every field, including numbers such as rssi, frequency, latitude and longitude, is a String
     * taken as given; nothing parses, validates or normalises it, so unit and format depend
     * entirely on whoever calls the setters.
     */
    private String timestamp;
    private String bssid;
    private String ssid;
    private String linkSpeed;
    private String rssi;
    private String frequency;
    private String channel;
    private String bandwidth;
    private String securityProtocol;
    private String tag;
    /**
     * A single String rather than a list, so any set of neighbouring networks must already be
     * joined into one text by the caller.
     */
    private String neighboursWifi;
    private String latitude;
    private String longitude;
    private String speed;
    private String accuracy;
    private String isp;
    private String ipPublic;
    private String ispCountry;
    private String phoneNumber;
    private String routerModel;

    private String lanMobile;

    public String getAccuracy() {
        return accuracy;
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

    public String getFrequency() {
        return frequency;
    }

    public String getIpPublic() {
        return ipPublic;
    }

    public String getIsp() {
        return isp;
    }

    public String getIspCountry() {
        return ispCountry;
    }

    public String getLanMobile() {
        return lanMobile;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLinkSpeed() {
        return linkSpeed;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNeighboursWifi() {
        return neighboursWifi;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRouterModel() {
        return routerModel;
    }

    public String getRssi() {
        return rssi;
    }

    public String getSecurityProtocol() {
        return securityProtocol;
    }

    public String getSpeed() {
        return speed;
    }

    public String getSsid() {
        return ssid;
    }

    public String getTag() {
        return tag;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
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

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setIpPublic(String ipPublic) {
        this.ipPublic = ipPublic;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setIspCountry(String ispCountry) {
        this.ispCountry = ispCountry;
    }

    public void setLanMobile(String lanMobile) {
        this.lanMobile = lanMobile;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLinkSpeed(String linkSpeed) {
        this.linkSpeed = linkSpeed;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNeighboursWifi(String neighboursWifi) {
        this.neighboursWifi = neighboursWifi;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRouterModel(String routerModel) {
        this.routerModel = routerModel;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "WifiData{" +
                "timestamp='" + timestamp + '\'' +
                ", bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", linkSpeed='" + linkSpeed + '\'' +
                ", rssi='" + rssi + '\'' +
                ", frequency='" + frequency + '\'' +
                ", channel='" + channel + '\'' +
                ", bandwidth='" + bandwidth + '\'' +
                ", securityProtocol='" + securityProtocol + '\'' +
                ", tag='" + tag + '\'' +
                ", neighboursWifi='" + neighboursWifi + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", speed='" + speed + '\'' +
                ", accuracy='" + accuracy + '\'' +
                ", isp='" + isp + '\'' +
                ", ipPublic='" + ipPublic + '\'' +
                ", ispCountry='" + ispCountry + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", routerModel='" + routerModel + '\'' +
                '}';
    }
}
