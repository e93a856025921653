/*
 * Holds averaged signal results for one neighbour as strings, with LTE fields (PCI, EARFCN, RSRP,
 * RSRQ, RSSI) and UMTS fields (PSC, UARFCN, RSCP, Ec/No) side by side in one type, plus a band. It
 * extends Gson's TypeToken with itself as the type argument. By default Gson uses field names as
 * JSON keys, so the capitalised field names would be the keys, and renaming a field would change
 * them. Every value is stored exactly as given, with no checks.
 */
package com.mitavan.smartagentpro.models;

import com.google.gson.reflect.TypeToken;

public class NeighbourSpeedResult extends TypeToken<NeighbourSpeedResult> {


    String AvgECNO;
    String AvgRSCP;
    String Band;
    String PCI;
    String EARFCN;
    String AvgRSRP;
    String AvgRSRQ;
    /**
     * All ten arguments are strings, given in the order band, PCI, EARFCN, RSRP, RSRQ, RSSI, PSC,
     * UARFCN, RSCP, Ec/No. The compiler cannot flag a swapped pair, so call sites must follow this
     * order exactly.
     */
    public NeighbourSpeedResult(String band, String PCI, String EARFCN, String avgRSRP, String avgRSRQ, String avgRSSI, String PSC, String UARFCN, String avgRSCP, String avgECNO) {
        Band = band;
        this.PCI = PCI;
        this.EARFCN = EARFCN;
        AvgRSRP = avgRSRP;
        AvgRSRQ = avgRSRQ;
        AvgRSSI = avgRSSI;
        this.PSC = PSC;
        this.UARFCN = UARFCN;
        AvgRSCP = avgRSCP;
        AvgECNO = avgECNO;
    }

    /**
     * Declared after the constructor, but assigned by it along with the other fields.
     */
    String AvgRSSI;
    String PSC;
    String UARFCN;



    public String getAvgECNO() {
        return AvgECNO;
    }

    public String getAvgRSCP() {
        return AvgRSCP;
    }

    public String getAvgRSRP() {
        return AvgRSRP;
    }

    public String getAvgRSRQ() {
        return AvgRSRQ;
    }

    public String getAvgRSSI() {
        return AvgRSSI;
    }

    public String getBand() {
        return Band;
    }

    public String getEARFCN() {
        return EARFCN;
    }

    public String getPCI() {
        return PCI;
    }

    public String getPSC() {
        return PSC;
    }

    public String getUARFCN() {
        return UARFCN;
    }

    public void setAvgECNO(String avgECNO) {
        AvgECNO = avgECNO;
    }

    public void setAvgRSCP(String avgRSCP) {
        AvgRSCP = avgRSCP;
    }

    public void setAvgRSRP(String avgRSRP) {
        AvgRSRP = avgRSRP;
    }

    public void setAvgRSRQ(String avgRSRQ) {
        AvgRSRQ = avgRSRQ;
    }

    public void setAvgRSSI(String avgRSSI) {
        AvgRSSI = avgRSSI;
    }

    public void setBand(String band) {
        Band = band;
    }

    public void setEARFCN(String EARFCN) {
        this.EARFCN = EARFCN;
    }

    public void setPCI(String PCI) {
        this.PCI = PCI;
    }

    public void setPSC(String PSC) {
        this.PSC = PSC;
    }

    public void setUARFCN(String UARFCN) {
        this.UARFCN = UARFCN;
    }
}
