/*
 * Carries one connectivity record as a set of String fields, keeping every value, including
 * timestamp, duration and roaming, as text that is never parsed or checked here. An object is
 * built either empty or with six core fields through the second constructor, and the remaining
 * identifiers and the SIM and network-operator fields are filled in afterwards through setters.
 * toString reports only four of the fields.
 */
package com.mitavan.smartagentpro.qoe.models;

public class Connectivity {

    /**
     * Every field starts as null, and no setter rejects null or empty strings.
     */
    private String idClient;
    private String type;
    private String timestamp;
    private String duration;
    private String networkOperator;
    private String simName;
    private String roaming;
    private String simMccMnc;
    private String simMcc;
    private String simMnc;
    private String simCountry;
    private String networkOperatorCountry;
    private String networkOperatorMcc;
    private String networkOperatorMnc;
    private String idDevice;
    private String idAccount;
    private String idLicense;

    /**
     * Leaves every field null, so the caller must fill the object entirely through setters.
     */
    public Connectivity() {}

    /**
     * Sets only the six fields it takes; roaming, the SIM and network-operator code and country
     * fields, and idDevice, idAccount and idLicense stay null until their setters run.
     */
    public Connectivity(String idClient, String type, String timestamp, String duration, String networkOperator, String simName) {
        this.idClient = idClient;
        this.type = type;
        this.timestamp = timestamp;
        this.duration = duration;
        this.networkOperator = networkOperator;
        this.simName = simName;
    }

    /**
     * Returned as stored text; a caller that needs a number must parse it and handle a null or
     * non-numeric value itself.
     */
    public String getDuration() {
        return duration;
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

    public String getRoaming() {
        return roaming;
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

    public String getType() {
        return type;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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

    public void setRoaming(String roaming) {
        this.roaming = roaming;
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

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Joins only idClient, type, timestamp and duration, each wrapped in single quotes, so a null
     * field prints as 'null'. For example, with idClient c1, type x, timestamp t and duration 5,
     * the result is Connectivity{idClient='c1', type='x', timestamp='t', duration='5'}. The SIM,
     * operator, roaming and account fields never appear in it.
     */
    @Override
    public String toString() {
        return "Connectivity{" +
                "idClient='" + idClient + '\'' +
                ", type='" + type + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
