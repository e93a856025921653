/*
 * Holds one speed test record as twenty-three String fields covering identifiers, a timestamp,
 * network addresses, ping, speeds and jitter, and server and location details. Every value,
 * including ping, the speeds, jitter and distance, is kept as text with no parsing or checking, so
 * a caller that needs a number must parse it and handle a null or malformed string itself. There
 * is no constructor beyond the default, so every field starts null and is filled one at a time
 * through its setter, in no required order.
 */
package com.mitavan.smartagentpro.models;

public class SpeedTestOoklaData {

    /**
     * The four id fields are separate strings with no shared format or check, and nothing here
     * ties them to one another.
     */
    private String idClient;
    private String idAccount;
    private String idLicense;
    private String idDevice;
    private String tguNumber;
    private String serviceTypeName;
    /**
     * Kept as free text; this class fixes no format or time zone for it.
     */
    private String timestamp;
    private String publicIP;
    private String nasIp;
    private String nasName;
    private String nasStatusResponseCode;
    /**
     * Ping, the two speeds and jitter are strings here, while SpeedTestData keeps ping as an int
     * and jitter as a double, so values cannot be copied between the two types field for field
     * without conversion.
     */
    private String ping;
    private String downloadSpeed;
    private String uploadSpeed;
    private String jitter;
    private String host;
    private String server;
    private String location;
    private String country;
    private String distance;
    private String technology;
    private String type;
    /**
     * Named in capitals, so its accessors are getISP and setISP rather than the camel case used by
     * every other field.
     */
    private String ISP;

    public String getCountry() {
        return country;
    }

    public String getDistance() {
        return distance;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public String getHost() {
        return host;
    }

    public String getISP() {
        return ISP;
    }

    public String getIdAccount() {
        return idAccount;
    }

    public String getIdClient() {
        return idClient;
    }

    public String getIdDevice() {
        return idDevice;
    }

    public String getIdLicense() {
        return idLicense;
    }

    public String getJitter() {
        return jitter;
    }

    public String getLocation() {
        return location;
    }

    public String getNasIp() {
        return nasIp;
    }

    public String getNasName() {
        return nasName;
    }

    public String getNasStatusResponseCode() {
        return nasStatusResponseCode;
    }

    public String getPing() {
        return ping;
    }

    public String getPublicIP() {
        return publicIP;
    }

    public String getServer() {
        return server;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public String getTechnology() {
        return technology;
    }

    public String getTguNumber() {
        return tguNumber;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setISP(String ISP) {
        this.ISP = ISP;
    }

    public void setIdAccount(String idAccount) {
        this.idAccount = idAccount;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }

    public void setJitter(String jitter) {
        this.jitter = jitter;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNasIp(String nasIp) {
        this.nasIp = nasIp;
    }

    public void setNasName(String nasName) {
        this.nasName = nasName;
    }

    public void setNasStatusResponseCode(String nasStatusResponseCode) {
        this.nasStatusResponseCode = nasStatusResponseCode;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    public void setPublicIP(String publicIP) {
        this.publicIP = publicIP;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setTguNumber(String tguNumber) {
        this.tguNumber = tguNumber;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUploadSpeed(String uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }
}
