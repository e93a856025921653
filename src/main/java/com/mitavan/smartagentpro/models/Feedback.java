/*
 * Mutable bean for one feedback entry: the feedback text, the app and foreground package, client,
 * license and topic ids, timestamp, public IP, ISP, location, technology and language, plus five
 * NAS and service fields. Every value, coordinates and timestamp included, is a String that is
 * stored and returned with no checks or conversion. The class has only the default constructor, so
 * each field stays null until its setter runs.
 */
package com.mitavan.smartagentpro.models;

public class Feedback {
    private String appPackage;
    private String feedback;
    private String foregroundAppPackage;
    private String idClient;
    private String idLicense;
    private String idTopic;
    private String timestamp;
    private String publicIP;
    /**
     * Accessed through getISP and setISP, which keep this uppercase spelling.
     */
    private String ISP;
    private String longitude;
    private String latitude;
    private String technology;
    private String language;

    /**
     * These five start as null, the same as the other fields' default. A caller that never sets
     * them reads null back.
     */
    private String nasName = null;
    private String nasIp = null;
    private String nasStatusResponseCode = null;
    private String tguNumber = null;
    private String serviceTypeName = null;

    public String getAppPackage() {
        return appPackage;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getForegroundAppPackage() {
        return foregroundAppPackage;
    }

    public String getISP() {
        return ISP;
    }

    public String getIdClient() {
        return idClient;
    }

    public String getIdLicense() {
        return idLicense;
    }

    public String getIdTopic() {
        return idTopic;
    }

    public String getLanguage() {
        return language;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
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

    public String getPublicIP() {
        return publicIP;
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

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setForegroundAppPackage(String foregroundAppPackage) {
        this.foregroundAppPackage = foregroundAppPackage;
    }

    public void setISP(String ISP) {
        this.ISP = ISP;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }

    public void setIdTopic(String idTopic) {
        this.idTopic = idTopic;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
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

    public void setPublicIP(String publicIP) {
        this.publicIP = publicIP;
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
}
