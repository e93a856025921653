/*
 * Flat record of one traffic sample split by direction. It holds download and upload bytes and
 * throughput, mobile and Wi-Fi receive and transmit counters, timing, operator and SIM codes,
 * radio and cell identifiers, public IP and NAS details, all as Strings behind one getter and one
 * setter each. Unlike Throughput it has no code, processed or calculatedByApp defaults, so every
 * field of a new instance is null. It declares no constructor and has no validation, equals or
 * hashCode.
 */
package com.mitavan.smartagentpro.qoe.models;

public class ThroughputContinuous {

    private String idAccount;
    private String idClient;
    private String idLicense;
    private String idDevice;
    /**
     * These five fields are initialized to null explicitly, which matches Java's default; they
     * stay null until their setters run.
     */
    private String nasName = null;
    private String nasIp = null;
    private String nasStatusResponseCode = null;
    private String tguNumber = null;
    private String serviceTypeName = null;
    /**
     * Download and upload are kept apart, so a total needs both values parsed and added: for
     * example, bytesDL "3000" plus bytesUL "500" gives 3500.
     */
    private String bytesDL;
    private String bytesUL;
    private String date;
    /**
     * timestampEpoch and timestamp are independent strings; setting one does not update the other.
     */
    private String timestampEpoch;
    private String timestamp;
    private String timeSlot;
    private String networkOperator;
    /**
     * networkMccMnc and simMccMnc are separate fields set as given; nothing here compares them or
     * copies one to the other.
     */
    private String networkMccMnc;
    private String simMccMnc;
    private String technology;
    /**
     * netType and technology are set separately; neither is derived from the other or from band.
     */
    private String netType;
    /**
     * Throughput values are text and no unit or format is enforced, so readers must parse them the
     * same way writers formatted them.
     */
    private String throughputUL;
    private String throughputDL;
    private String appPackage;

    /**
     * Cell identifiers and band are strings, so leading zeros and large values pass through
     * unconverted.
     */
    private String band;
    private String cid;
    private String lac;
    private String tac;
    private String lteEnb;
    private String longCid;
    private String wcdmaRnc;
    private String publicIP;
    private String ISP;

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getNasName() {
        return nasName;
    }

    public void setNasName(String nasName) {
        this.nasName = nasName;
    }

    public String getNasIp() {
        return nasIp;
    }

    public void setNasIp(String nasIp) {
        this.nasIp = nasIp;
    }

    public String getNasStatusResponseCode() {
        return nasStatusResponseCode;
    }

    public void setNasStatusResponseCode(String nasStatusResponseCode) {
        this.nasStatusResponseCode = nasStatusResponseCode;
    }

    public String getTguNumber() {
        return tguNumber;
    }

    public void setTguNumber(String tguNumber) {
        this.tguNumber = tguNumber;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public String getBand() {
        return band;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getTac() {
        return tac;
    }

    public void setTac(String tac) {
        this.tac = tac;
    }

    public String getLteEnb() {
        return lteEnb;
    }

    public void setLteEnb(String lteEnb) {
        this.lteEnb = lteEnb;
    }

    public String getLongCid() {
        return longCid;
    }

    public void setLongCid(String longCid) {
        this.longCid = longCid;
    }

    public String getWcdmaRnc() {
        return wcdmaRnc;
    }

    public void setWcdmaRnc(String wcdmaRnc) {
        this.wcdmaRnc = wcdmaRnc;
    }

    public String getPublicIP() {
        return publicIP;
    }

    public void setPublicIP(String publicIP) {
        this.publicIP = publicIP;
    }

    public String getISP() {
        return ISP;
    }

    public void setISP(String ISP) {
        this.ISP = ISP;
    }

    /**
     * These are ordinary instance fields like the rest, although they are declared after other
     * members. The mobile and Wi-Fi receive and transmit counters are held separately from bytesDL
     * and bytesUL, and nothing here links the two sets.
     */
    private String currentRxBytesMobile, currentTxBytesMobile, currentRxBytesWifi, currentTxBytesWifi;


    /**
     * Returns null until setCurrentRxBytesMobile runs, as do the getters for the other three
     * counters.
     */
    public String getCurrentRxBytesMobile() {
        return currentRxBytesMobile;
    }

    public void setCurrentRxBytesMobile(String currentRxBytesMobile) {
        this.currentRxBytesMobile = currentRxBytesMobile;
    }

    public String getCurrentTxBytesMobile() {
        return currentTxBytesMobile;
    }

    public void setCurrentTxBytesMobile(String currentTxBytesMobile) {
        this.currentTxBytesMobile = currentTxBytesMobile;
    }

    public String getCurrentRxBytesWifi() {
        return currentRxBytesWifi;
    }

    public void setCurrentRxBytesWifi(String currentRxBytesWifi) {
        this.currentRxBytesWifi = currentRxBytesWifi;
    }

    public String getCurrentTxBytesWifi() {
        return currentTxBytesWifi;
    }

    public void setCurrentTxBytesWifi(String currentTxBytesWifi) {
        this.currentTxBytesWifi = currentTxBytesWifi;
    }

    /**
     * Returns the epoch string as stored; it is not parsed, so its unit depends on whoever set it.
     */
    public String getTimestampEpoch() {
        return timestampEpoch;
    }

    public void setTimestampEpoch(String timestampEpoch) {
        this.timestampEpoch = timestampEpoch;
    }

    /**
     * getThroughputUL and getThroughputDL return the stored reference; no rounding or conversion
     * happens here.
     */
    public String getThroughputUL() {
        return throughputUL;
    }

    public void setThroughputUL(String throughputUL) {
        this.throughputUL = throughputUL;
    }

    public String getThroughputDL() {
        return throughputDL;
    }

    public void setThroughputDL(String throughputDL) {
        this.throughputDL = throughputDL;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getIdAccount() {
        return idAccount;
    }

    public void setIdAccount(String idAccount) {
        this.idAccount = idAccount;
    }

    public String getIdClient() {
        return idClient;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public String getIdLicense() {
        return idLicense;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }

    public String getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    public String getBytesDL() {
        return bytesDL;
    }

    /**
     * Stores any string, null or empty included, with no check that it is numeric or non-negative.
     */
    public void setBytesDL(String bytesDL) {
        this.bytesDL = bytesDL;
    }

    public String getBytesUL() {
        return bytesUL;
    }

    public void setBytesUL(String bytesUL) {
        this.bytesUL = bytesUL;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    /**
     * Returns the network code as one string as set, whereas Throughput keeps separate Mcc and Mnc
     * fields for the network operator.
     */
    public String getNetworkMccMnc() {
        return networkMccMnc;
    }

    public void setNetworkMccMnc(String networkMccMnc) {
        this.networkMccMnc = networkMccMnc;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public String getSimMccMnc() {
        return simMccMnc;
    }

    /**
     * None of the setters return this, so calls on them cannot be chained.
     */
    public void setSimMccMnc(String simMccMnc) {
        this.simMccMnc = simMccMnc;
    }
}
