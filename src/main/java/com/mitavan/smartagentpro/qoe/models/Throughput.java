/*
 * Flat record of one throughput measurement: account, device and license identifiers, timing, byte
 * and throughput figures, operator and SIM codes, location, radio technology, cell identifiers,
 * public IP and NAS details. Every value is held as a String with one getter and one setter. It
 * declares no constructor and has no logic, so a new instance starts with three non-null defaults
 * and every other field null. It is not Parcelable and has no equals or hashCode, so two records
 * compare by identity only.
 */
package com.mitavan.smartagentpro.qoe.models;

public class Throughput {
    private String idAccount;
    private String idClient;
    private String idLicense;
    private String idDevice;
    private String appPackage;
    /**
     * Starts as "-1" until setCode runs; setCode(null) replaces it with null, because the setter
     * stores whatever it receives.
     */
    private String code = "-1";
    /**
     * startTimestamp, endTimestamp, timestamp, timeSlot and date are separate strings; nothing
     * here derives one from another or checks that start precedes end.
     */
    private String startTimestamp;
    private String endTimestamp;
    private String timestamp;
    private String timeSlot;
    private String date;
    private String type;
    /**
     * Numeric-looking values such as bytes and throughput are text, so any arithmetic needs
     * parsing first. For example, "1500" must become 1500 before it can be added, and a
     * non-numeric string fails at that parse, not in this setter.
     */
    private String bytes;
    private String networkOperator;
    private String networkOperatorCountry;
    /**
     * Operator and SIM codes are held separately and as given; simMccMnc is not built from simMcc
     * and simMnc here, so the caller must set all three.
     */
    private String networkOperatorMcc;
    private String networkOperatorMnc;
    private String simCountry;
    private String simName;
    private String simMnc;
    private String simMcc;
    private String simMccMnc;
    /**
     * Coordinates are strings, so their precision is whatever the caller wrote, and no range check
     * keeps latitude within -90 to 90.
     */
    private String latitude;
    private String longitude;
    private String technology;
    /**
     * technology, technologyStart, technologyEnd and technologyChanged are set independently;
     * technologyChanged is not computed here by comparing start and end.
     */
    private String technologyStart;
    private String technologyEnd;
    private String technologyChanged;
    private String throughput;
    /**
     * Starts as "0" until setProcessed replaces it.
     */
    private String processed = "0";
    private String sessionCount;
    private String band;
    /**
     * Cell identifiers are strings, so leading zeros and large values pass through without numeric
     * conversion.
     */
    private String cid;
    private String lac;
    private String tac;
    private String lteEnb;
    private String longCid;
    private String wcdmaRnc;
    /**
     * publicIP and ISP are plain strings; no address format is checked.
     */
    private String publicIP;
    private String maxNetType;
    private String ISP;
    /**
     * Starts as "Y"; setCalculatedByApp can change it to any other string, null included.
     */
    private String calculatedByApp = "Y";
    private String roaming;

    /**
     * The explicit null initializers give the same value Java assigns by default; these five
     * fields stay null until they are set.
     */
    private String nasName = null;
    private String nasIp = null;
    private String nasStatusResponseCode = null;
    private String tguNumber = null;
    private String serviceTypeName = null;

    public String getAppPackage() {
        return appPackage;
    }

    public String getBand() {
        return band;
    }

    public String getBytes() {
        return bytes;
    }

    /**
     * Returns "Y" unless setCalculatedByApp has run.
     */
    public String getCalculatedByApp() {
        return calculatedByApp;
    }

    public String getCid() {
        return cid;
    }

    /**
     * Returns "-1" unless setCode has run.
     */
    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public String getEndTimestamp() {
        return endTimestamp;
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

    public String getLac() {
        return lac;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongCid() {
        return longCid;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLteEnb() {
        return lteEnb;
    }

    public String getMaxNetType() {
        return maxNetType;
    }

    public String getNasIp() {
        return nasIp;
    }

    /**
     * Returns null until setNasName runs, as do the getters for the other NAS, TGU and service
     * type fields.
     */
    public String getNasName() {
        return nasName;
    }

    public String getNasStatusResponseCode() {
        return nasStatusResponseCode;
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

    /**
     * Returns "0" unless setProcessed has run.
     */
    public String getProcessed() {
        return processed;
    }

    public String getPublicIP() {
        return publicIP;
    }

    public String getRoaming() {
        return roaming;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public String getSessionCount() {
        return sessionCount;
    }

    public String getSimCountry() {
        return simCountry;
    }

    public String getSimMcc() {
        return simMcc;
    }

    public String getSimMccMnc() {
        return simMccMnc;
    }

    public String getSimMnc() {
        return simMnc;
    }

    public String getSimName() {
        return simName;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public String getTac() {
        return tac;
    }

    public String getTechnology() {
        return technology;
    }

    public String getTechnologyChanged() {
        return technologyChanged;
    }

    public String getTechnologyEnd() {
        return technologyEnd;
    }

    public String getTechnologyStart() {
        return technologyStart;
    }

    public String getTguNumber() {
        return tguNumber;
    }

    /**
     * Returns the stored text, so a value set as "12.5" comes back as "12.5", not as a number.
     */
    public String getThroughput() {
        return throughput;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getWcdmaRnc() {
        return wcdmaRnc;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public void setBytes(String bytes) {
        this.bytes = bytes;
    }

    public void setCalculatedByApp(String calculatedByApp) {
        this.calculatedByApp = calculatedByApp;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * Does no check on the value: an empty string or null is stored as is and later returned by
     * getCode.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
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

    public void setLac(String lac) {
        this.lac = lac;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongCid(String longCid) {
        this.longCid = longCid;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLteEnb(String lteEnb) {
        this.lteEnb = lteEnb;
    }

    public void setMaxNetType(String maxNetType) {
        this.maxNetType = maxNetType;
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

    /**
     * Overwrites the "0" default. Like every setter here it is not synchronized, so sharing one
     * instance across threads needs coordination from outside the class.
     */
    public void setProcessed(String processed) {
        this.processed = processed;
    }

    public void setPublicIP(String publicIP) {
        this.publicIP = publicIP;
    }

    public void setRoaming(String roaming) {
        this.roaming = roaming;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public void setSessionCount(String sessionCount) {
        this.sessionCount = sessionCount;
    }

    public void setSimCountry(String simCountry) {
        this.simCountry = simCountry;
    }

    public void setSimMcc(String simMcc) {
        this.simMcc = simMcc;
    }

    public void setSimMccMnc(String simMccMnc) {
        this.simMccMnc = simMccMnc;
    }

    public void setSimMnc(String simMnc) {
        this.simMnc = simMnc;
    }

    public void setSimName(String simName) {
        this.simName = simName;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setTac(String tac) {
        this.tac = tac;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setTechnologyChanged(String technologyChanged) {
        this.technologyChanged = technologyChanged;
    }

    public void setTechnologyEnd(String technologyEnd) {
        this.technologyEnd = technologyEnd;
    }

    public void setTechnologyStart(String technologyStart) {
        this.technologyStart = technologyStart;
    }

    public void setTguNumber(String tguNumber) {
        this.tguNumber = tguNumber;
    }

    public void setThroughput(String throughput) {
        this.throughput = throughput;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * None of the setters return this, so calls on them cannot be chained.
     */
    public void setWcdmaRnc(String wcdmaRnc) {
        this.wcdmaRnc = wcdmaRnc;
    }
}
