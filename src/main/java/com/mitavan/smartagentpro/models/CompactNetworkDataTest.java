/*
 * Holds one summarized record of mobile network measurements: averaged GSM, LTE and WCDMA signal
 * values, serving cell and site identity, network share percentages, change flags, counts and an
 * error log list. The class only stores values: every getter returns its field unchanged and every
 * setter overwrites it, with no checks, conversions or links between fields. Nothing is computed
 * here, so averages and percentages are whatever the caller set, and fields never set keep the
 * Java defaults.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

/**
 * Fields carry no access modifier, so any class in the same package can read or change them
 * directly and bypass the setters; validation added to a setter would not cover those direct
 * writes.
 */
public class CompactNetworkDataTest {
    /**
     * The averaged doubles from here down to avgWcdmaRscp start at 0.0, so a value that was never
     * set cannot be told apart from a measured average of zero.
     */
    double avgGsmRssi;
    double avgGsmRxLev;
    double avgGsmRxQual;
    double avgGsmSignalStrength;
    double avgGsmTimingAdvance;
    double avgLteCqi;
    double avgLteRsrp;
    double avgLteRsrq;
    double avgLteRssi;
    double avgLteSignalStrength;
    double avgLteSnr;
    double avgLteTimingAdvance;
    double avgWcdmaEcno;
    double avgWcdmaRscp;
    /**
     * Identity and location values, including site latitude and longitude, are kept as Strings;
     * nothing here parses or checks their format, and each stays null until set.
     */
    String band;
    String bandwidth;
    String cid;
    /**
     * cidPercent is an int while percentNetwork and percentNetworkDuringTest are doubles, so a
     * fractional share stored here has to be rounded by whoever sets it.
     */
    int cidPercent;
    /**
     * cellChanged and technologyChanged both start false.
     */
    boolean cellChanged;
    /**
     * Holds the list reference passed to setErrorLog, not a copy; it is null until set, so code
     * iterating it must check for null first.
     */
    List<ErrorLog> errorLog;
    /**
     * Reached through getLacTac and setLacTac; because the accessor names differ from the field
     * name, code in this package that uses the field directly sees lac_tac while accessor callers
     * see LacTac.
     */
    String lac_tac;
    String frequency;
    String longCid;
    /**
     * id and uidEventData are plain ints defaulting to 0; nothing in this class keeps them unique
     * or ties them to any other record.
     */
    int id;
    String idCell;
    String idSite;
    String latitudeSite;
    String longitudeSite;
    String lteEnb;
    String ltePci;
    String mcc;
    String mnc;
    String nameSite;
    String netType;
    String neighboringCellInfo;
    String operator;
    double percentNetwork;
    double percentNetworkDuringTest;
    String secondaryServingCell;
    String simOperatorName;
    String siteDistance;
    String tag;
    String technology;
    int uidEventData;
    boolean technologyChanged;
    String wcdmaPsc;
    String wcdmaRnc;
    /**
     * numSample and numServingCell default to 0 and are not derived from the averages or the error
     * log; nothing here keeps the counts consistent with the other fields.
     */
    int numSample;
    int numServingCell;

    /**
     * Leaves every field at its default: 0 or 0.0 for numbers, false for the flags, null for the
     * Strings and the list.
     */
    public CompactNetworkDataTest() {
    }

    public double getAvgGsmRssi() {
        return avgGsmRssi;
    }

    public double getAvgGsmRxLev() {
        return avgGsmRxLev;
    }

    public double getAvgGsmRxQual() {
        return avgGsmRxQual;
    }

    public double getAvgGsmSignalStrength() {
        return avgGsmSignalStrength;
    }

    public double getAvgGsmTimingAdvance() {
        return avgGsmTimingAdvance;
    }

    public double getAvgLteCqi() {
        return avgLteCqi;
    }

    public double getAvgLteRsrp() {
        return avgLteRsrp;
    }

    public double getAvgLteRsrq() {
        return avgLteRsrq;
    }

    public double getAvgLteRssi() {
        return avgLteRssi;
    }

    public double getAvgLteSignalStrength() {
        return avgLteSignalStrength;
    }

    public double getAvgLteSnr() {
        return avgLteSnr;
    }

    public double getAvgLteTimingAdvance() {
        return avgLteTimingAdvance;
    }

    public double getAvgWcdmaEcno() {
        return avgWcdmaEcno;
    }

    public double getAvgWcdmaRscp() {
        return avgWcdmaRscp;
    }

    public String getBand() {
        return band;
    }

    public String getBandwidth() {
        return bandwidth;
    }

    public String getCid() {
        return cid;
    }

    public int getCidPercent() {
        return cidPercent;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * record's error log.
     */
    public List<ErrorLog> getErrorLog() {
        return errorLog;
    }

    public String getFrequency() {
        return frequency;
    }

    public int getId() {
        return id;
    }

    public String getIdCell() {
        return idCell;
    }

    public String getIdSite() {
        return idSite;
    }

    public String getLacTac() {
        return lac_tac;
    }

    public String getLatitudeSite() {
        return latitudeSite;
    }

    public String getLongCid() {
        return longCid;
    }

    public String getLongitudeSite() {
        return longitudeSite;
    }

    public String getLteEnb() {
        return lteEnb;
    }

    public String getLtePci() {
        return ltePci;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public String getNameSite() {
        return nameSite;
    }

    public String getNeighboringCellInfo() {
        return neighboringCellInfo;
    }

    public String getNetType() {
        return netType;
    }

    public int getNumSample() {
        return numSample;
    }

    public int getNumServingCell() {
        return numServingCell;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Returns the value exactly as set; no range such as 0 to 100 is enforced.
     */
    public double getPercentNetwork() {
        return percentNetwork;
    }

    public double getPercentNetworkDuringTest() {
        return percentNetworkDuringTest;
    }

    public String getSecondaryServingCell() {
        return secondaryServingCell;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public String getSiteDistance() {
        return siteDistance;
    }

    public String getTag() {
        return tag;
    }

    public String getTechnology() {
        return technology;
    }

    public int getUidEventData() {
        return uidEventData;
    }

    public String getWcdmaPsc() {
        return wcdmaPsc;
    }

    public String getWcdmaRnc() {
        return wcdmaRnc;
    }

    public boolean isCellChanged() {
        return cellChanged;
    }

    public boolean isTechnologyChanged() {
        return technologyChanged;
    }

    /**
     * This and the following setters store their argument unchanged; NaN, infinite or negative
     * averages are accepted as given.
     */
    public void setAvgGsmRssi(double avgGsmRssi) {
        this.avgGsmRssi = avgGsmRssi;
    }

    public void setAvgGsmRxLev(double avgGsmRxLev) {
        this.avgGsmRxLev = avgGsmRxLev;
    }

    public void setAvgGsmRxQual(double avgGsmRxQual) {
        this.avgGsmRxQual = avgGsmRxQual;
    }

    public void setAvgGsmSignalStrength(double avgGsmSignalStrength) {
        this.avgGsmSignalStrength = avgGsmSignalStrength;
    }

    public void setAvgGsmTimingAdvance(double avgGsmTimingAdvance) {
        this.avgGsmTimingAdvance = avgGsmTimingAdvance;
    }

    public void setAvgLteCqi(double avgLteCqi) {
        this.avgLteCqi = avgLteCqi;
    }

    public void setAvgLteRsrp(double avgLteRsrp) {
        this.avgLteRsrp = avgLteRsrp;
    }

    public void setAvgLteRsrq(double avgLteRsrq) {
        this.avgLteRsrq = avgLteRsrq;
    }

    public void setAvgLteRssi(double avgLteRssi) {
        this.avgLteRssi = avgLteRssi;
    }

    public void setAvgLteSignalStrength(double avgLteSignalStrength) {
        this.avgLteSignalStrength = avgLteSignalStrength;
    }

    public void setAvgLteSnr(double avgLteSnr) {
        this.avgLteSnr = avgLteSnr;
    }

    public void setAvgLteTimingAdvance(double avgLteTimingAdvance) {
        this.avgLteTimingAdvance = avgLteTimingAdvance;
    }

    public void setAvgWcdmaEcno(double avgWcdmaEcno) {
        this.avgWcdmaEcno = avgWcdmaEcno;
    }

    public void setAvgWcdmaRscp(double avgWcdmaRscp) {
        this.avgWcdmaRscp = avgWcdmaRscp;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public void setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void setCellChanged(boolean cellChanged) {
        this.cellChanged = cellChanged;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCidPercent(int cidPercent) {
        this.cidPercent = cidPercent;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getErrorLog; passing null clears it.
     */
    public void setErrorLog(List<ErrorLog> errorLog) {
        this.errorLog = errorLog;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdCell(String idCell) {
        this.idCell = idCell;
    }

    public void setIdSite(String idSite) {
        this.idSite = idSite;
    }

    /**
     * The parameter shares the field's name, so this.lac_tac is what targets the field rather than
     * the parameter.
     */
    public void setLacTac(String lac_tac) {
        this.lac_tac = lac_tac;
    }

    public void setLatitudeSite(String latitudeSite) {
        this.latitudeSite = latitudeSite;
    }

    public void setLongCid(String longCid) {
        this.longCid = longCid;
    }

    public void setLongitudeSite(String longitudeSite) {
        this.longitudeSite = longitudeSite;
    }

    public void setLteEnb(String lteEnb) {
        this.lteEnb = lteEnb;
    }

    public void setLtePci(String ltePci) {
        this.ltePci = ltePci;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setNameSite(String nameSite) {
        this.nameSite = nameSite;
    }

    public void setNeighboringCellInfo(String neighboringCellInfo) {
        this.neighboringCellInfo = neighboringCellInfo;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    /**
     * Accepts any int, including zero or negative counts, without relating it to how many averages
     * were set.
     */
    public void setNumSample(int numSample) {
        this.numSample = numSample;
    }

    public void setNumServingCell(int numServingCell) {
        this.numServingCell = numServingCell;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setPercentNetwork(double percentNetwork) {
        this.percentNetwork = percentNetwork;
    }

    public void setPercentNetworkDuringTest(double percentNetworkDuringTest) {
        this.percentNetworkDuringTest = percentNetworkDuringTest;
    }

    public void setSecondaryServingCell(String secondaryServingCell) {
        this.secondaryServingCell = secondaryServingCell;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    public void setSiteDistance(String siteDistance) {
        this.siteDistance = siteDistance;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setTechnologyChanged(boolean technologyChanged) {
        this.technologyChanged = technologyChanged;
    }

    public void setUidEventData(int uidEventData) {
        this.uidEventData = uidEventData;
    }

    public void setWcdmaPsc(String wcdmaPsc) {
        this.wcdmaPsc = wcdmaPsc;
    }

    public void setWcdmaRnc(String wcdmaRnc) {
        this.wcdmaRnc = wcdmaRnc;
    }
}
