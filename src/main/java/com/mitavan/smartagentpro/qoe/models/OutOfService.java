/*
 * Records one event with SIM identity, cell identifiers, position and a type string, as a mutable
 * bean whose String fields all start null and change only through setters. No value is parsed or
 * checked, so coordinates, accuracy, altitude and speed are plain text. toString prints a subset
 * of the fields for logging.
 */
package com.mitavan.smartagentpro.qoe.models;

public class OutOfService {
    private String simOperatorName;
    private String simMnc;
    private String simMcc;
    private String simCountry;
    private String latitude;
    private String longitude;
    /**
     * Free text; no set of values is enforced here.
     */
    private String type;
    /**
     * longCid and cid are independent fields; setting one neither derives nor clears the other.
     */
    private String longCid;
    private String cid;
    private String lac;
    private String timestamp;
    private String accuracy;
    private String altitude;
    private String speed;
    /**
     * Set separately from the event data and not shown by toString.
     */
    private String idClient;

    public String getAccuracy() {
        return accuracy;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getCid() {
        return cid;
    }

    public String getIdClient() {
        return idClient;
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

    public String getSimCountry() {
        return simCountry;
    }

    public String getSimMcc() {
        return simMcc;
    }

    public String getSimMnc() {
        return simMnc;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public String getSpeed() {
        return speed;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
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

    public void setSimCountry(String simCountry) {
        this.simCountry = simCountry;
    }

    public void setSimMcc(String simMcc) {
        this.simMcc = simMcc;
    }

    public void setSimMnc(String simMnc) {
        this.simMnc = simMnc;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints 8 of the 15 fields: position, type, the cell ids, timestamp and accuracy. It omits
     * the four SIM fields, altitude, speed and idClient, so two records can print the same text
     * while differing in those. Unset fields print as 'null'.
     */
    @Override
    public String toString() {
        return "OutOfService{" +
                "latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", type='" + type + '\'' +
                ", longCid='" + longCid + '\'' +
                ", cid='" + cid + '\'' +
                ", lac='" + lac + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", accuracy='" + accuracy + '\'' +
                '}';
    }
}
