/*
 * Turns raw integer readings for one neighbouring GSM cell into display strings, putting "n/a"
 * where a value is unavailable. Integer.MAX_VALUE marks a missing cell id, LAC or ARFCN. The
 * received level is accepted only inside a fixed range. The band label comes from
 * CoverageTask.gsmBandFor. rssi is never set by the constructor and stays null unless setRssi is
 * called.
 */
package com.mitavan.smartagentpro.models;

import app.settings.AppUtils;
import app.tasks.CoverageTask;

public class NeighbourCell2G {

    private String bsic;
    private String plmn;
    private String cellId;
    private String lac;
    private String rxLev;
    private String arfcn;
    private String band;
    private String rssi;

    public NeighbourCell2G(int cid, String plmn, int lac, int arfcn, int bsic, int rxLev) {
        this.plmn = plmn;
        // bsic is not checked against any sentinel, so an Integer.MAX_VALUE input appears as its
        // digits rather than "n/a".
        this.bsic = "" + bsic;

        if (cid != Integer.MAX_VALUE) {
            this.cellId = "" + cid;
        }else this.cellId = "n/a";

        if (lac != Integer.MAX_VALUE) {
            this.lac = "" + lac;
        } else this.lac = "n/a";

        // Keeps values from -110 to -47 inclusive. For example, -111 becomes "n/a", and -47
        // becomes "-47".
        if (rxLev < -110 || rxLev > -47)
            this.rxLev = "n/a";
        else this.rxLev = "" + rxLev;

        if (arfcn!= Integer.MAX_VALUE) {
            this.arfcn = "" + arfcn;
        }else this.arfcn = "n/a";

        // Gets the raw arfcn even when it is Integer.MAX_VALUE and the stored arfcn string is
        // "n/a".
        this.band = CoverageTask.gsmBandFor(arfcn);
    }

    public String getArfcn() {
        return arfcn;
    }

    public String getBand() {
        return band;
    }

    public String getBsic() {
        return bsic;
    }

    public String getCellId() {
        return cellId;
    }

    public String getLac() {
        return lac;
    }

    public String getPlmn() {
        return plmn;
    }

    public String getRssi() {
        return rssi;
    }

    public String getRxLev() {
        return rxLev;
    }

    public void setArfcn(String arfcn) {
        this.arfcn = arfcn;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public void setBsic(String bsic) {
        this.bsic = bsic;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public void setPlmn(String plmn) {
        this.plmn = plmn;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setRxLev(String rxLev) {
        this.rxLev = rxLev;
    }
}
