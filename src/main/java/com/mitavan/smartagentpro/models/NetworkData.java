/*
 * Holds one flat record of readings as text: serving-cell identifiers, signal values grouped by
 * gsm, wcdma, lte and nr prefixes, location, speed, operator and connection fields, plus an id,
 * tag and timestamp. Each field has a plain getter and setter that store or return the reference
 * as given, with no conversion, validation or cross-field checks. No constructor is declared, so a
 * new instance comes from the implicit no-argument constructor with every field null, and callers
 * fill it field by field.
 */
package com.mitavan.smartagentpro.models;

public class NetworkData {
    /**
     * Every field is a String, numeric readings included, so a value such as a signal level is
     * kept exactly as the caller formatted it and any arithmetic needs parsing by the reader;
     * fields never set stay null.
     */
    private String band,cid,idEventData,lac_tac,lanMobile,netType,operator,technology,wcdmaPsc,wcdmaRnc,wifiConnected;
    private String accuracy,altitude,frequency,gsmRssi,gsmRxLev,gsmRxQual,gsmSignalStrength,id,latitude,longitude,lteCqi;
    private String lteEnb,ltePci,lteRsrp,lteRsrq,lteRssi,lteSnr,mcc,mnc,neighboringCellInfo,nrAvailability,nrPci,nrSsRsrp;
    /**
     * longCid and cid are separate fields; setting one never changes the other, so a caller that
     * needs both must set both.
     */
    private String nrSsRsrq,nrSsSnr,nrState,speed,tag,timestamp,wcdmaEcno,wcdmaRscp,longCid;


    public String getAccuracy() {
        return accuracy;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getBand() {
        return band;
    }

    public String getCid() {
        return cid;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getGsmRssi() {
        return gsmRssi;
    }

    public String getGsmRxLev() {
        return gsmRxLev;
    }

    public String getGsmRxQual() {
        return gsmRxQual;
    }

    public String getGsmSignalStrength() {
        return gsmSignalStrength;
    }

    public String getId() {
        return id;
    }

    public String getIdEventData() {
        return idEventData;
    }

    public String getLac_tac() {
        return lac_tac;
    }

    public String getLanMobile() {
        return lanMobile;
    }

    /**
     * Coordinates are returned as the stored text; nothing here checks range or parses them, so an
     * empty or malformed string comes back unchanged.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongCid() {
        return longCid;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLteCqi() {
        return lteCqi;
    }

    public String getLteEnb() {
        return lteEnb;
    }

    public String getLtePci() {
        return ltePci;
    }

    public String getLteRsrp() {
        return lteRsrp;
    }

    public String getLteRsrq() {
        return lteRsrq;
    }

    public String getLteRssi() {
        return lteRssi;
    }

    public String getLteSnr() {
        return lteSnr;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    /**
     * Neighbouring-cell data is a single string in this class; whatever list it encodes is not
     * split or parsed here.
     */
    public String getNeighboringCellInfo() {
        return neighboringCellInfo;
    }

    public String getNetType() {
        return netType;
    }

    /**
     * nrAvailability and nrState are independent fields; this class does not keep them consistent
     * with each other or with technology or netType.
     */
    public String getNrAvailability() {
        return nrAvailability;
    }

    public String getNrPci() {
        return nrPci;
    }

    public String getNrSsRsrp() {
        return nrSsRsrp;
    }

    public String getNrSsRsrq() {
        return nrSsRsrq;
    }

    public String getNrSsSnr() {
        return nrSsSnr;
    }

    public String getNrState() {
        return nrState;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Speed, like accuracy and altitude, is stored as text with no unit attached in this class.
     */
    public String getSpeed() {
        return speed;
    }

    public String getTag() {
        return tag;
    }

    public String getTechnology() {
        return technology;
    }

    /**
     * The timestamp is text with no format enforced, so ordering records by it depends on how
     * callers wrote it.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public String getWcdmaEcno() {
        return wcdmaEcno;
    }

    public String getWcdmaPsc() {
        return wcdmaPsc;
    }

    public String getWcdmaRnc() {
        return wcdmaRnc;
    }

    public String getWcdmaRscp() {
        return wcdmaRscp;
    }

    public String getWifiConnected() {
        return wifiConnected;
    }

    /**
     * Setters replace the field with the argument as given, null included, so calling one with
     * null clears a previously set value.
     */
    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setGsmRssi(String gsmRssi) {
        this.gsmRssi = gsmRssi;
    }

    public void setGsmRxLev(String gsmRxLev) {
        this.gsmRxLev = gsmRxLev;
    }

    public void setGsmRxQual(String gsmRxQual) {
        this.gsmRxQual = gsmRxQual;
    }

    public void setGsmSignalStrength(String gsmSignalStrength) {
        this.gsmSignalStrength = gsmSignalStrength;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdEventData(String idEventData) {
        this.idEventData = idEventData;
    }

    public void setLac_tac(String lac_tac) {
        this.lac_tac = lac_tac;
    }

    public void setLanMobile(String lanMobile) {
        this.lanMobile = lanMobile;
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

    public void setLteCqi(String lteCqi) {
        this.lteCqi = lteCqi;
    }

    public void setLteEnb(String lteEnb) {
        this.lteEnb = lteEnb;
    }

    public void setLtePci(String ltePci) {
        this.ltePci = ltePci;
    }

    public void setLteRsrp(String lteRsrp) {
        this.lteRsrp = lteRsrp;
    }

    public void setLteRsrq(String lteRsrq) {
        this.lteRsrq = lteRsrq;
    }

    public void setLteRssi(String lteRssi) {
        this.lteRssi = lteRssi;
    }

    public void setLteSnr(String lteSnr) {
        this.lteSnr = lteSnr;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setNeighboringCellInfo(String neighboringCellInfo) {
        this.neighboringCellInfo = neighboringCellInfo;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setNrAvailability(String nrAvailability) {
        this.nrAvailability = nrAvailability;
    }

    public void setNrPci(String nrPci) {
        this.nrPci = nrPci;
    }

    public void setNrSsRsrp(String nrSsRsrp) {
        this.nrSsRsrp = nrSsRsrp;
    }

    public void setNrSsRsrq(String nrSsRsrq) {
        this.nrSsRsrq = nrSsRsrq;
    }

    public void setNrSsSnr(String nrSsSnr) {
        this.nrSsSnr = nrSsSnr;
    }

    public void setNrState(String nrState) {
        this.nrState = nrState;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setWcdmaEcno(String wcdmaEcno) {
        this.wcdmaEcno = wcdmaEcno;
    }

    public void setWcdmaPsc(String wcdmaPsc) {
        this.wcdmaPsc = wcdmaPsc;
    }

    public void setWcdmaRnc(String wcdmaRnc) {
        this.wcdmaRnc = wcdmaRnc;
    }

    public void setWcdmaRscp(String wcdmaRscp) {
        this.wcdmaRscp = wcdmaRscp;
    }

    /**
     * Connection state is text rather than a boolean, so any string is accepted and readers must
     * compare against the exact value the writer used.
     */
    public void setWifiConnected(String wifiConnected) {
        this.wifiConnected = wifiConnected;
    }
}
