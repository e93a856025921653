/*
 * Holds one sample in a call's trace: a timestamp, radio technology and status, cell identity
 * codes (mcc, mnc, tac, lac, cid, longCid, lteEnb, wcdmaRnc, wcdmaPsc), band, SINR, signal
 * strength and a location. CallData keeps a list of these samples. Every field is a String with
 * its own getter and setter. Each starts as null and is never checked or derived from another
 * field.
 */
package com.mitavan.smartagentpro.qoe.models;

public class CallTrace {
    private String timestamp, technology, status;
    /**
     * The area and cell codes are all separate strings. A sample can leave any of them null,
     * because nothing here requires a value for any of them.
     */
    private String mcc, mnc,tac, lac, cid, longCid, lteEnb;
    private String wcdmaRnc, wcdmaPsc;
    /**
     * Radio measurements are kept as text, so comparing signalDbm or lteSinr as numbers needs the
     * caller to parse them first.
     */
    private String band, lteSinr, signalDbm;
    private String latitude, longitude;


    public String getBand() {
        return band;
    }
    public String getCid() {
        return cid;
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
    public String getLteSinr() {
        return lteSinr;
    }
    public String getMcc() {
        return mcc;
    }
    public String getMnc() {
        return mnc;
    }
    public String getSignalDbm() {
        return signalDbm;
    }
    public String getStatus() {
        return status;
    }
    public String getTac() {
        return tac;
    }
    public String getTechnology() {
        return technology;
    }
    public String getTimestamp() {
        return timestamp;
    }
    public String getWcdmaPsc() {
        return wcdmaPsc;
    }
    public String getWcdmaRnc() {
        return wcdmaRnc;
    }

    public void setBand(String band) {
        this.band = band;
    }
    public void setCid(String cid) {
        this.cid = cid;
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
    public void setLteSinr(String lteSinr) {
        this.lteSinr = lteSinr;
    }
    public void setMcc(String mcc) {
        this.mcc = mcc;
    }
    public void setMnc(String mnc) {
        this.mnc = mnc;
    }
    public void setSignalDbm(String signalDbm) {
        this.signalDbm = signalDbm;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setTac(String tac) {
        this.tac = tac;
    }
    public void setTechnology(String technology) {
        this.technology = technology;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    /**
     * Setters store values unchanged, and no order of calls is required.
     */
    public void setWcdmaPsc(String wcdmaPsc) {
        this.wcdmaPsc = wcdmaPsc;
    }
    public void setWcdmaRnc(String wcdmaRnc) {
        this.wcdmaRnc = wcdmaRnc;
    }

}
