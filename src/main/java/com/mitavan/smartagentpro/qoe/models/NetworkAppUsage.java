/*
 * Holds one record of per-app network traffic together with the account, device, SIM and network
 * details it was measured under, as a mutable bean read and written only through paired getters
 * and setters. No constructor is declared, so the implicit no-argument one leaves every String
 * null and every byte counter 0 until a setter runs. No setter checks or derives anything: each
 * stores its argument as given, so the byte counts, the timestamp text and the operator codes hold
 * whatever the caller supplies.
 */
package com.mitavan.smartagentpro.qoe.models;

/**
 * Two records with equal values are not equal under equals, since the class keeps Object's
 * identity-based equals and hashCode; lookups in sets or maps therefore match only the same
 * instance.
 */
public class NetworkAppUsage {
    /**
     * The identifier fields are plain Strings with no format, length or uniqueness check in this
     * class.
     */
    private String id;
    private String idAccount;
    private String idServer;
    private String idClient;
    private String idLicense;
    private String idDevice;
    private String appPackage;
    /**
     * Byte counters are long, so one record can carry counts past the int limit of 2147483647;
     * they start at 0, which cannot be told apart from a measured zero.
     */
    private long totalBytes;
    /**
     * Nothing here keeps totalBytes equal to uploadBytes plus downloadBytes, or
     * totalForegroundBytes equal to the two foreground counters, or keeps foreground counts at or
     * below the totals; callers that rely on these relations must keep them themselves.
     */
    private long totalForegroundBytes;
    private long uploadBytes;
    private long downloadBytes;
    private long uploadForegroundBytes;
    private long downloadForegroundBytes;
    /**
     * The timestamp is kept as text, so no time zone or format is parsed or enforced here.
     */
    private String timestamp;
    private String networkOperator;
    private String networkOperatorCountry;
    /**
     * The operator codes and the SIM codes are stored separately, and simMccMnc is a field of its
     * own, so nothing joins simMcc and simMnc into it or keeps the three consistent.
     */
    private String networkOperatorMcc;
    private String networkOperatorMnc;
    private String simMccMnc;
    private String simCountry;
    private String simName;
    private String simMcc;
    private String simMnc;
    /**
     * Free text; no set of allowed values is enforced.
     */
    private String network;

    public String getAppPackage() {
        return appPackage;
    }

    public long getDownloadBytes() {
        return downloadBytes;
    }

    public long getDownloadForegroundBytes() {
        return downloadForegroundBytes;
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

    public String getIdDevice() {
        return idDevice;
    }

    public String getIdLicense() {
        return idLicense;
    }

    public String getIdServer() {
        return idServer;
    }

    public String getNetwork() {
        return network;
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

    public String getTimestamp() {
        return timestamp;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getTotalForegroundBytes() {
        return totalForegroundBytes;
    }

    public long getUploadBytes() {
        return uploadBytes;
    }

    public long getUploadForegroundBytes() {
        return uploadForegroundBytes;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * Counter setters accept negative values too; nothing clamps or rejects them.
     */
    public void setDownloadBytes(long downloadBytes) {
        this.downloadBytes = downloadBytes;
    }

    public void setDownloadForegroundBytes(long downloadForegroundBytes) {
        this.downloadForegroundBytes = downloadForegroundBytes;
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

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }

    public void setIdServer(String idServer) {
        this.idServer = idServer;
    }

    public void setNetwork(String network) {
        this.network = network;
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

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Replacing the total leaves the upload and download counters untouched, so they can drift
     * apart from it.
     */
    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setTotalForegroundBytes(long totalForegroundBytes) {
        this.totalForegroundBytes = totalForegroundBytes;
    }

    public void setUploadBytes(long uploadBytes) {
        this.uploadBytes = uploadBytes;
    }

    public void setUploadForegroundBytes(long uploadForegroundBytes) {
        this.uploadForegroundBytes = uploadForegroundBytes;
    }
}
