/*
 * Holds one record of how long an app package stayed in the foreground, tagged with server,
 * license, account, client and device identifiers, network and SIM operator codes, and date,
 * timestamp and time-slot strings. Each field is private and is read or written only through its
 * own getter and setter. There is no constructor logic, validation or derived value, so setters
 * can be called in any order and accept null.
 */
package com.mitavan.smartagentpro.qoe.models;

public class AppForegroundTime {
    /**
     * All identifier and operator fields stay null until their setters run, because nothing in
     * this class fills them in.
     */
    private String id, idServer, idLicense, idAccount, idClient, idDevice, appPackage, technology, networkOperator, networkMccMnc, simMccMnc;
    /**
     * The time fields are plain strings, so no format or ordering between timestamp, date and
     * timeSlot is checked here.
     */
    private String timestamp, date, timeSlot;
    /**
     * Defaults to 0 for a new object, and is stored as an int, unlike the long that AppTimeUsage
     * keeps for its foreground time.
     */
    private int timeInForeground;

    public String getAppPackage(){
        return appPackage;
    }
    public int getTimeInForeground(){
        return timeInForeground;
    }

    public String getId() {
        return id;
    }

    public String getIdServer() {
        return idServer;
    }

    public String getIdLicense() {
        return idLicense;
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

    public String getTechnology() {
        return technology;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getNetworkMccMnc() {
        return networkMccMnc;
    }

    public String getSimMccMnc() {
        return simMccMnc;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getDate() {
        return date;
    }

    public String getTimeSlot() {
        return timeSlot;
    }



    public void setId(String id) {
        this.id = id;
    }

    public void setIdServer(String idServer) {
        this.idServer = idServer;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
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

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setNetworkMccMnc(String networkMccMnc) {
        this.networkMccMnc = networkMccMnc;
    }

    public void setSimMccMnc(String simMccMnc) {
        this.simMccMnc = simMccMnc;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    /**
     * Stores the value as given, including zero or negative numbers.
     */
    public void setTimeInForeground(int timeInForeground) {
        this.timeInForeground = timeInForeground;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }
}
