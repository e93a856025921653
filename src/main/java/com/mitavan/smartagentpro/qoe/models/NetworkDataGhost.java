/*
 * Holds one snapshot of radio and location readings: SIM and serving-operator identity, cell
 * identifiers, signal values grouped by technology, position, a neighbour list, a client id and a
 * tag. Every reading, including numeric ones such as coordinates and signal levels, is stored as a
 * String, so no parsing, unit or range check happens here. Three constructors give an empty
 * snapshot, one seeded with only longCid, and a field-by-field copy of another snapshot; after
 * that, values change only through the setters. toString prints most fields for logging but leaves
 * several out.
 */
package com.mitavan.smartagentpro.qoe.models;

import java.util.List;

public class NetworkDataGhost {
    private String timestamp;
    /**
     * The SIM fields and the operator fields below are set independently; nothing compares simMcc
     * and simMnc with mcc and mnc or fills one pair from the other.
     */
    private String simOperatorName;
    private String simCountry;
    private String simMcc;
    private String simMnc;
    private String operator;
    private String operatorCountry;
    private String mcc;
    private String mnc;
    /**
     * Free text, as is band; no setter checks that the radio fields filled in match the technology
     * named here.
     */
    private String technology;
    private String band;
    /**
     * longCid and cid are separate fields with no derivation between them; setting one leaves the
     * other unchanged.
     */
    private String longCid;
    private String cid;
    private String lac;
    private String tac;

    /**
     * Radio readings follow in groups by prefix (gsm, wcdma, lte); each stays null until its
     * setter runs, so a snapshot may carry any mix of the three groups.
     */
    private String gsmRxLev;

    private String wcdmaRnc;
    private String wcdmaPsc;
    private String wcdmaEcno;
    private String wcdmaRscp;

    private String lteEnb;
    private String lteSnr;
    private String lteRsrp;
    private String lteRsrq;
    private String ltePci;


    /**
     * Position fields are text, so a consumer must parse latitude, longitude, speed, accuracy and
     * altitude itself; null means never set.
     */
    private String latitude;
    private String longitude;
    private String speed;
    private String accuracy;
    private String altitude;
    private String roaming;
    /**
     * Held by reference: setNeighbours does not copy the list and getNeighbours hands out the same
     * object, so changes made through either side are seen by every holder, including snapshots
     * made with the copy constructor.
     */
    private List<Neighbours> neighbours;
    /**
     * Carried by the copy constructor, as is tag, but neither is printed by toString.
     */
    private String idClient;
    private String tag;

    /**
     * Leaves every field null, including neighbours, so callers must check getNeighbours for null
     * before iterating.
     */
    public NetworkDataGhost() {

    }

    /**
     * Sets only longCid; every other field starts null.
     */
    public NetworkDataGhost(String longCid) {
        this.longCid = longCid;
    }

    /**
     * Copies all 34 fields one by one. The Strings are immutable, so sharing them between the two
     * snapshots is harmless. Passing null throws NullPointerException on the first field read. A
     * field added to the class must also be added here, or copies will leave it null.
     */
    public NetworkDataGhost(NetworkDataGhost networkData) {
        this.timestamp = networkData.timestamp;
        this.simOperatorName = networkData.simOperatorName;
        this.simCountry = networkData.simCountry;
        this.simMcc = networkData.simMcc;
        this.simMnc = networkData.simMnc;
        this.operator = networkData.operator;
        this.operatorCountry = networkData.operatorCountry;
        this.mcc = networkData.mcc;
        this.mnc = networkData.mnc;
        this.technology = networkData.technology;
        this.band = networkData.band;
        this.longCid = networkData.longCid;
        this.cid = networkData.cid;
        this.lac = networkData.lac;
        this.tac = networkData.tac;
        this.gsmRxLev = networkData.gsmRxLev;
        this.wcdmaRnc = networkData.wcdmaRnc;
        this.wcdmaPsc = networkData.wcdmaPsc;
        this.wcdmaRscp = networkData.wcdmaRscp;
        this.wcdmaEcno = networkData.wcdmaEcno;
        this.lteEnb = networkData.lteEnb;
        this.lteRsrp = networkData.lteRsrp;
        this.lteRsrq = networkData.lteRsrq;
        this.lteSnr = networkData.lteSnr;
        this.ltePci = networkData.ltePci;
        this.latitude = networkData.latitude;
        this.longitude = networkData.longitude;
        this.speed = networkData.speed;
        this.accuracy = networkData.accuracy;
        this.altitude = networkData.altitude;
        this.roaming = networkData.roaming;
        // Reference copy: adding to or removing from this list also changes the source snapshot's
        // list.
        this.neighbours = networkData.neighbours;
        this.idClient = networkData.idClient;
        this.tag = networkData.tag;
    }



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

    public String getGsmRxLev() {
        return gsmRxLev;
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
     * Returns the stored list itself, which may be null.
     */
    public List<Neighbours> getNeighbours() {
        return neighbours;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorCountry() {
        return operatorCountry;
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

    public String getSimMnc() {
        return simMnc;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public String getSpeed() {
        return speed;
    }

    public String getTac() {
        return tac;
    }

    public String getTag() {
        return tag;
    }

    public String getTechnology() {
        return technology;
    }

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

    public void setGsmRxLev(String gsmRxLev) {
        this.gsmRxLev = gsmRxLev;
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

    /**
     * Replaces the value given to the one-argument constructor.
     */
    public void setLongCid(String longCid) {
        this.longCid = longCid;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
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

    public void setLteSnr(String lteSnr) {
        this.lteSnr = lteSnr;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    /**
     * Stores the caller's list without a defensive copy, so later edits by the caller show up
     * here.
     */
    public void setNeighbours(List<Neighbours> neighbours) {
        this.neighbours = neighbours;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorCountry(String operatorCountry) {
        this.operatorCountry = operatorCountry;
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

    public void setSimMnc(String simMnc) {
        this.simMnc = simMnc;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setTac(String tac) {
        this.tac = tac;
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
     * Prints 27 fields as name='value' pairs, with unset fields shown as 'null'. It leaves out
     * simCountry, simMcc, simMnc, operatorCountry, neighbours, idClient and tag, so two snapshots
     * that differ only in those print the same text.
     */
    @Override
    public String toString() {
        return "NetworkDataGhost{" +
                "timestamp='" + timestamp + '\'' +
                ", simOperatorName='" + simOperatorName + '\'' +
                ", operator='" + operator + '\'' +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", technology='" + technology + '\'' +
                ", band='" + band + '\'' +
                ", longCid='" + longCid + '\'' +
                ", cid='" + cid + '\'' +
                ", lac='" + lac + '\'' +
                ", tac='" + tac + '\'' +
                ", gsmRxLev='" + gsmRxLev + '\'' +
                ", wcdmaRnc='" + wcdmaRnc + '\'' +
                ", wcdmaPsc='" + wcdmaPsc + '\'' +
                ", wcdmaRscp='" + wcdmaRscp + '\'' +
                ", wcdmaEcno='" + wcdmaEcno + '\'' +
                ", lteEnb='" + lteEnb + '\'' +
                ", lteRsrp='" + lteRsrp + '\'' +
                ", lteRsrq='" + lteRsrq + '\'' +
                ", lteSnr='" + lteSnr + '\'' +
                ", ltePci='" + ltePci + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", speed='" + speed + '\'' +
                ", accuracy='" + accuracy + '\'' +
                ", altitude='" + altitude + '\'' +
                ", roaming='" + roaming + '\'' +
                '}';
    }
}
