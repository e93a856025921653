/*
 * Turns raw integer readings for one neighbouring LTE cell into display strings, putting "n/a"
 * where a value is unavailable. Integer.MAX_VALUE marks a missing PCI or EARFCN, while RSRQ, RSRP
 * and RSSI are accepted only inside fixed ranges. The band label comes from
 * CoverageTask.lteBandFor. srxlev has no constructor argument, so it stays null unless setSrxlev
 * is called.
 */
package com.mitavan.smartagentpro.models;

import app.settings.AppUtils;
import app.tasks.CoverageTask;

public class NeighbourCell4G {

    private String pci;
    private String band;
    private String rsrp;
    private String rsrq;
    private String rssi;
    private String srxlev;
    private String earfcn;

    public NeighbourCell4G(int pci, int rsrq, int rsrp, int rssi, int earfcn) {
        if (pci != Integer.MAX_VALUE) {
            this.pci = "" + pci;
        } else this.pci = "n/a";

        // Keeps -20 to -3 inclusive. For example, -2 becomes "n/a" and -10 becomes "-10".
        if (rsrq < -20 || rsrq > -3)
            this.rsrq = "n/a";
        else this.rsrq = "" + rsrq;

        // Keeps -144 to -44 inclusive. For example, -150 becomes "n/a" and -44 is kept.
        if (rsrp < -144 || rsrp > -44)
            this.rsrp = "n/a";
        else this.rsrp = "" + rsrp;

        // Keeps -120 to -1 inclusive, so a reading of 0 becomes "n/a".
        if (rssi < -120 || rssi > -1)
            this.rssi = "n/a";
        else this.rssi = "" + rssi;

        if (earfcn != Integer.MAX_VALUE) {
            this.earfcn = "" + earfcn;
        }else this.earfcn = "n/a";
        // Gets the raw earfcn even when it is the Integer.MAX_VALUE sentinel.
        this.band = CoverageTask.lteBandFor(earfcn);
    }

    public String getBand() {
        return band;
    }

    public String getEarfcn() {
        return earfcn;
    }

    public String getPci() {
        return pci;
    }

    public String getRsrp() {
        return rsrp;
    }

    public String getRsrq() {
        return rsrq;
    }

    public String getRssi() {
        return rssi;
    }

    public String getSrxlev() {
        return srxlev;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public void setEarfcn(String earfcn) {
        this.earfcn = earfcn;
    }

    public void setPci(String pci) {
        this.pci = pci;
    }

    public void setRsrp(String rsrp) {
        this.rsrp = rsrp;
    }

    public void setRsrq(String rsrq) {
        this.rsrq = rsrq;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setSrxlev(String srxlev) {
        this.srxlev = srxlev;
    }

}
