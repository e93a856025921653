/*
 * Holds the record of one phone call: identifiers, call type and classification, start and end
 * timestamps, connection and in-call durations, SIM and network operator codes, radio technology
 * at start and end, device details, signal values, location, per-technology time counters and a
 * list of CallTrace samples. Almost every field is a String with a plain getter and setter and no
 * validation. A few fields start with non-null defaults: the CSFB, SRVCC and VoLTE flags, an empty
 * trace list, zero technology times and a processedDuration of 1. A freshly built object can
 * therefore be read without null checks on those fields.
 */
package com.mitavan.smartagentpro.qoe.models;

import java.util.ArrayList;
import java.util.List;

public class CallData {
    /**
     * These identifier and descriptor strings start as null, and only their setters assign them.
     */
    private String id, idProject,hash, idLicense, idAccount, idClient, type, classification;
    /**
     * Timestamps and durations are kept as strings, so comparing or subtracting them needs parsing
     * elsewhere. totalDuration below is a separate double and is not computed from these.
     */
    private String idTriggered, startTimestamp, endTimestamp,callConnectionTime, callConnectionTimeMT, inCallDuration;
    private String simName, simCountry, simMcc, simMnc, simMccMnc, roaming, phoneNumber;
    private String networkOperator, networkOperatorCountry, networkOperatorMcc, networkOperatorMnc;
    private String technology, technologyEnd, deviceManufacturer,deviceModel,deviceBuild,deviceName, deviceCodeName, deviceOsVersion, deviceApi;
    /**
     * The signal value for each technology is a string that stays null until set.
     */
    private String signal2G, signal3G, signal4G;
    /**
     * Location values are strings, so no numeric range is checked for latitude, longitude or
     * accuracy.
     */
    private String latitude, longitude, altitude, accuracy, speed;
    private String tag, details;
    /**
     * The three flags start as the string "No" rather than null. Their setters overwrite them with
     * whatever string is passed, including null, because no set of allowed values is enforced.
     */
    private String CSFB = "No", SRVCC = "No", VoLTE = "No";
    /**
     * Starts as an empty ArrayList, so getCallTrace returns a usable list until setCallTrace
     * replaces it. Passing null to that setter makes the getter return null.
     */
    private List<CallTrace> callTrace =  new ArrayList<>();

    /**
     * The per-technology time counters default to 0 and are independent: nothing here adds them up
     * or ties them to totalDuration. A caller that sets time2G to 5, time3G to 0 and time4G to 10
     * still reads totalDuration as 0.0 unless it sets that too.
     */
    private int time2G = 0, time3G = 0, time4G = 0;
    /**
     * A double, unlike the int time counters, and it defaults to 0.0.
     */
    private double totalDuration;
    /**
     * Defaults to 1 rather than 0, so a new object returns 1 from getProcessedDuration before any
     * setter runs.
     */
    private int processedDuration = 1;


    public String getAccuracy() {
        return accuracy;
    }
    public String getAltitude() {
        return altitude;
    }
    public String getCallConnectionTime() {
        return callConnectionTime;
    }
    public String getCallConnectionTimeMT() {
        return callConnectionTimeMT;
    }
    /**
     * Returns the stored list itself, not a copy, so adding CallTrace entries to the result
     * changes this object's trace.
     */
    public List<CallTrace> getCallTrace() {
        return callTrace;
    }
    public String getClassification() {
        return classification;
    }
    public String getDetails() {
        return details;
    }
    public String getDeviceApi() {
        return deviceApi;
    }
    public String getDeviceBuild() {
        return deviceBuild;
    }
    public String getDeviceCodeName() {
        return deviceCodeName;
    }
    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }
    public String getDeviceModel() {
        return deviceModel;
    }
    public String getDeviceName() {
        return deviceName;
    }
    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }
    public String getEndTimestamp() {
        return endTimestamp;
    }
    public String getHash() {
        return hash;
    }
    public String getId() {
        return id;
    }
    public String getIdAccount() {
        return idAccount;
    }
    public String getIdClient() {
        return idClient;
    }
    public String getIdLicense() {
        return idLicense;
    }
    public String getIdProject() {
        return idProject;
    }
    public String getIdTriggered() {
        return idTriggered;
    }
    public String getInCallDuration() {
        return inCallDuration;
    }
    public String getLatitude() {
        return latitude;
    }
    public String getLongitude() {
        return longitude;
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
    public String getPhoneNumber() {
        return phoneNumber;
    }
    public int getProcessedDuration() {
        return processedDuration;
    }
    public String getRoaming() {
        return roaming;
    }
    public String getSignal2G() {
        return signal2G;
    }
    public String getSignal3G() {
        return signal3G;
    }
    public String getSignal4G() {
        return signal4G;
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
    public String getSimName() {
        return simName;
    }
    public String getSpeed() {
        return speed;
    }
    public String getStartTimestamp() {
        return startTimestamp;
    }
    public String getTag() {
        return tag;
    }
    public int getTime2G() {
        return time2G;
    }
    public int getTime3G() {
        return time3G;
    }
    public int getTime4G() {
        return time4G;
    }
    public double getTotalDuration() {
        return totalDuration;
    }
    public String getType() {
        return type;
    }
    public String getSimMccMnc() {
        return simMccMnc;
    }
    public String getTechnology() {
        return technology;
    }
    public String getTechnologyEnd() {
        return technologyEnd;
    }
    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }
    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }
    public void setCallConnectionTime(String callConnectionTime) {
        this.callConnectionTime = callConnectionTime;
    }
    public void setCallConnectionTimeMT(String callConnectionTimeMT) {
        this.callConnectionTimeMT = callConnectionTimeMT;
    }
    /**
     * Keeps the caller's list reference without copying it, so later changes the caller makes to
     * that list show up here.
     */
    public void setCallTrace(List<CallTrace> callTrace) {
        this.callTrace = callTrace;
    }

    /**
     * The field names are all capitals, so these accessors are getCSFB, getSRVCC and getVoLTE
     * rather than the usual camel-case form.
     */
    public String getCSFB() {
        return CSFB;
    }
    public String getSRVCC() {
        return SRVCC;
    }
    public String getVoLTE() {
        return VoLTE;
    }
    public void setCSFB(String CSFB) {
        this.CSFB = CSFB;
    }
    public void setSRVCC(String SRVCC) {
        this.SRVCC = SRVCC;
    }
    public void setVoLTE(String VoLTE) {
        this.VoLTE = VoLTE;
    }


    public void setClassification(String classification) {
        this.classification = classification;
    }
    public void setDetails(String details) {
        this.details = details;
    }
    public void setDeviceApi(String deviceApi) {
        this.deviceApi = deviceApi;
    }
    public void setDeviceBuild(String deviceBuild) {
        this.deviceBuild = deviceBuild;
    }
    public void setDeviceCodeName(String deviceCodeName) {
        this.deviceCodeName = deviceCodeName;
    }
    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }
    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }
    public void setHash(String hash) {
        this.hash = hash;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setIdAccount(String idAccount) {
        this.idAccount = idAccount;
    }
    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }
    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }
    public void setIdProject(String idProject) {
        this.idProject = idProject;
    }
    public void setIdTriggered(String idTriggered) {
        this.idTriggered = idTriggered;
    }
    public void setInCallDuration(String inCallDuration) {
        this.inCallDuration = inCallDuration;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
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
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    /**
     * Accepts any int, including 0 or negative values, and replaces the default of 1.
     */
    public void setProcessedDuration(int processedDuration) {
        this.processedDuration = processedDuration;
    }
    public void setRoaming(String roaming) {
        this.roaming = roaming;
    }
    public void setSignal2G(String signal2G) {
        this.signal2G = signal2G;
    }
    public void setSignal3G(String signal3G) {
        this.signal3G = signal3G;
    }
    public void setSignal4G(String signal4G) {
        this.signal4G = signal4G;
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
    public void setSimName(String simName) {
        this.simName = simName;
    }
    public void setSpeed(String speed) {
        this.speed = speed;
    }
    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    /**
     * Overwrites the counter rather than adding to it. To build up time across samples, read
     * getTime2G first and set the sum.
     */
    public void setTime2G(int time2G) {
        this.time2G = time2G;
    }
    public void setTime3G(int time3G) {
        this.time3G = time3G;
    }
    public void setTime4G(int time4G) {
        this.time4G = time4G;
    }
    /**
     * Stored independently of the time2G, time3G and time4G counters and of the duration strings.
     */
    public void setTotalDuration(double totalDuration) {
        this.totalDuration = totalDuration;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setSimMccMnc(String simMccMnc) {
        this.simMccMnc = simMccMnc;
    }
    public void setTechnology(String technology) {
        this.technology = technology;
    }
    /**
     * Stored separately from technology, and setting one never changes the other.
     */
    public void setTechnologyEnd(String technologyEnd) {
        this.technologyEnd = technologyEnd;
    }



}
