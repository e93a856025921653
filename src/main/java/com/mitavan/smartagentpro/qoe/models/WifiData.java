/*
 * Holds one WiFi reading: the access point's identity, link speed, signal, frequency, channel,
 * bandwidth and security; the device's position and movement; ISP and public IP details; a client
 * id, tag and timestamp; and a list of neighbouring networks. Every scalar is a String, so numeric
 * readings such as rssi or frequency are neither parsed nor range-checked here. A copy constructor
 * duplicates a reading field by field but shares the neighbours list with its source. toString
 * prints most fields for logging but leaves out idClient and neighbours.
 */
package com.mitavan.smartagentpro.qoe.models;

import com.mitavan.smartagentpro.models.NeighbourWifi;

import java.util.List;

public class WifiData {

    private String bssid, ssid, linkSpeed, channel, bandwidth;

    private String idClient;

    /**
     * Signal and frequency are kept as text, so comparing two readings numerically needs parsing
     * outside this class.
     */
    private String rssi, frequency;

    private String securityProtocol;

    private  String timestamp;

    private String tag;

    /**
     * Location and network metadata are all Strings, and an unset field reads as null.
     */
    private String latitude, longitude, speed, accuracy, altitude, isp, ipPublic, countryISP;

    /**
     * Stays null until setNeighbours is called or a copy is made from a reading that has one.
     */
    private List<NeighbourWifi> neighbours;


    /**
     * Leaves every field null; setters fill them in any order.
     */
    public WifiData() {

    }

    /**
     * Reads each field through the source's getters. A null argument throws NullPointerException
     * on the first getter call.
     */
    public WifiData(WifiData data) {
        this.timestamp = data.getTimestamp();
        this.bssid = data.getBssid();
        this.ssid = data.getSsid();
        this.linkSpeed = data.getLinkSpeed();
        this.rssi = data.getRssi();
        this.frequency = data.getFrequency();
        this.channel = data.getChannel();
        this.bandwidth = data.getBandwidth();
        this.securityProtocol = data.getSecurityProtocol();
        this.tag = data.getTag();
        this.latitude = data.getLatitude();
        this.longitude = data.getLongitude();
        this.speed = data.getSpeed();
        this.accuracy = data.getAccuracy();
        this.altitude = data.getAltitude();
        this.isp = data.getIsp();
        this.ipPublic = data.getIpPublic();
        this.countryISP = data.getCountryISP();
        this.idClient = data.getIdClient();
        // The neighbours list reference is shared, not copied, so adding a neighbour through the
        // copy also changes the source reading.
        this.neighbours = data.getNeighbours();
    }


    public String getAccuracy() {
        return accuracy;
    }

    public String getAltitude() {
        return altitude;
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

    public String getCountryISP() {
        return countryISP;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getIdClient() {
        return idClient;
    }

    public String getIpPublic() {
        return ipPublic;
    }

    public String getIsp() {
        return isp;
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

    /**
     * Returns the stored list reference, not a copy.
     */
    public List<NeighbourWifi> getNeighbours() {
        return neighbours;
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

    public void setAltitude(String altitude) {
        this.altitude = altitude;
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

    public void setCountryISP(String countryISP) {
        this.countryISP = countryISP;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public void setIpPublic(String ipPublic) {
        this.ipPublic = ipPublic;
    }

    public void setIsp(String isp) {
        this.isp = isp;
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

    public void setNeighbours(List<NeighbourWifi> neighbours) {
        this.neighbours = neighbours;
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

    /**
     * Fields are printed in a fixed order starting with timestamp, and unset ones appear as the
     * text null; an unset ssid prints as ssid='null'.
     */
    @Override
    public String toString() {
        // idClient and neighbours are not part of this string, so two readings that differ only in
        // those fields print identically.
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
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", speed='" + speed + '\'' +
                ", accuracy='" + accuracy + '\'' +
                ", isp='" + isp + '\'' +
                ", ipPublic='" + ipPublic + '\'' +
                ", countryISP='" + countryISP + '\'' +
                '}';
    }
}
