/*
 * Holds per-app usage for one device: the foreground time and launch count for one app package,
 * plus identifier, SIM and network-operator fields and date, timestamp, start and time-slot
 * strings. Besides the empty constructor, a copy constructor clones the descriptive fields from
 * another instance. It leaves id, idServer, simName, millisStart, timeInForeground and launchCount
 * at their defaults, so a copy starts with null ids and zero counters for the caller to fill in.
 * The two counters are public fields and can be changed directly as well as through their
 * accessors.
 */
package com.mitavan.smartagentpro.qoe.models;

public class AppTimeUsage {
    private String id, idServer, idLicense, idAccount, idClient, idDevice;
    private String simName, simCountry, simMcc, simMnc, simMccMnc;
    private String networkOperator, networkOperatorCountry, networkOperatorMcc, networkOperatorMnc;
    private String appPackage;
    /**
     * This field is public and getTimeInForeground returns it as a long. Because
     * setTimeInForeground takes an int, values above Integer.MAX_VALUE can only be stored by
     * assigning this field directly.
     */
    public long timeInForeground;
    /**
     * Public like timeInForeground, it starts at 0 and is not carried over by the copy
     * constructor.
     */
    public int launchCount;
    /**
     * millisStart is a String, not a number, so any arithmetic on it needs the caller to parse it
     * first.
     */
    private String timestamp, date,millisStart, timeSlot;

    public AppTimeUsage() {
    }

    /**
     * Example: copying an instance with launchCount 3 and id "x" gives a new instance with
     * launchCount 0 and id null, while appPackage, date and timeSlot match the source. Passing
     * null throws NullPointerException at the first field read.
     */
    public AppTimeUsage(AppTimeUsage appTimeUsage){
        idLicense = appTimeUsage.idLicense;
        idAccount = appTimeUsage.idAccount;
        idClient = appTimeUsage.idClient;
        idDevice = appTimeUsage.idDevice;
        simCountry = appTimeUsage.simCountry;
        simMccMnc = appTimeUsage.simMccMnc;
        simMcc = appTimeUsage.simMcc;
        simMnc = appTimeUsage.simMnc;
        networkOperator = appTimeUsage.networkOperator;
        networkOperatorCountry = appTimeUsage.networkOperatorCountry;
        networkOperatorMcc = appTimeUsage.networkOperatorMcc;
        networkOperatorMnc = appTimeUsage.networkOperatorMnc;
        appPackage = appTimeUsage.appPackage;
        timestamp = appTimeUsage.timestamp;
        date = appTimeUsage.date;
        timeSlot = appTimeUsage.timeSlot;
    }

    public String getAppPackage(){
        return appPackage;
    }
    public long getTimeInForeground(){
        return timeInForeground;
    }
    public int getLaunchCount(){
        return launchCount;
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

    public String getSimName() {
        return simName;
    }

    public String getSimCountry() {
        return simCountry;
    }

    public String getSimMcc() {
        return simMcc;
    }

    public String getSimMnc() {
        return simMnc;
    }

    public String getSimMccMnc() {
        return simMccMnc;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getNetworkOperatorCountry() {
        return networkOperatorCountry;
    }

    public String getNetworkOperatorMcc() {
        return networkOperatorMcc;
    }

    public String getNetworkOperatorMnc() {
        return networkOperatorMnc;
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

    public void setSimName(String simName) {
        this.simName = simName;
    }

    public void setSimCountry(String simCountry) {
        this.simCountry = simCountry;
    }

    public void setSimMcc(String simMcc) {
        this.simMcc = simMcc;
    }

    public void setSimMnc(String simMnc) {
        this.simMnc = simMnc;
    }

    public void setSimMccMnc(String simMccMnc) {
        this.simMccMnc = simMccMnc;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setNetworkOperatorCountry(String networkOperatorCountry) {
        this.networkOperatorCountry = networkOperatorCountry;
    }

    public void setNetworkOperatorMcc(String networkOperatorMcc) {
        this.networkOperatorMcc = networkOperatorMcc;
    }

    public void setNetworkOperatorMnc(String networkOperatorMnc) {
        this.networkOperatorMnc = networkOperatorMnc;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMillisStart() {
        return millisStart;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    /**
     * The int argument widens to long on assignment, so a value set through this setter cannot go
     * beyond the int range.
     */
    public void setTimeInForeground(int timeInForeground) {
        this.timeInForeground = timeInForeground;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }
    /**
     * Stored unparsed, with no check that the text is numeric.
     */
    public void setMillisStart(String millisStart) {
        this.millisStart = millisStart;
    }
}
