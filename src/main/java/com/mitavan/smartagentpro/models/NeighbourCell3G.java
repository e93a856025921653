/*
 * Turns raw integer readings for one neighbouring UMTS cell into display strings, putting "n/a"
 * where a value is unavailable. Integer.MAX_VALUE marks a missing PSC or UARFCN, while Ec/Io and
 * RSCP are accepted only inside fixed ranges. The band label comes from CoverageTask.umtsBandFor.
 * toString prints the stored strings, so "n/a" shows up in it as-is.
 */
package com.mitavan.smartagentpro.models;

import app.settings.AppUtils;
import app.tasks.CoverageTask;

public class NeighbourCell3G {

    private String uarfcn;
    private String band;
    private String psc;
    private String ecio;
    private String rscp;

    public NeighbourCell3G(int uarfcn, int psc, int rscp, int ecio) {
        if (psc != Integer.MAX_VALUE) {
            this.psc = "" + psc;
        }else this.psc = "n/a";

        // Keeps -20 to -1 inclusive. A reading of 0 becomes "n/a", and -20 is kept.
        if (ecio < -20 || ecio > -1)
            this.ecio = "n/a";
        else this.ecio = "" + ecio;

        // Keeps -113 to -51 inclusive. For example, -120 becomes "n/a" and -80 becomes "-80".
        if (rscp < -113 || rscp > -51)
            this.rscp = "n/a";
        else this.rscp = "" + rscp;

        if (uarfcn != Integer.MAX_VALUE) {
            this.uarfcn = "" + uarfcn;
        }else this.uarfcn = "n/a";
        // Gets the raw uarfcn even when it is the Integer.MAX_VALUE sentinel.
        this.band = CoverageTask.umtsBandFor(uarfcn);
    }

    public String getBand() {
        return band;
    }

    public String getEcio() {
        return ecio;
    }

    public String getPsc() {
        return psc;
    }

    public String getRscp() {
        return rscp;
    }

    public String getUarfcn() {
        return uarfcn;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public void setEcio(String ecio) {
        this.ecio = ecio;
    }

    public void setPsc(String psc) {
        this.psc = psc;
    }

    public void setRscp(String rscp) {
        this.rscp = rscp;
    }

    public void setUarfcn(String uarfcn) {
        this.uarfcn = uarfcn;
    }

    @Override
    public String toString() {
        return "NeighbourCell3G{" +
                "uarfcn=" + uarfcn +
                ", psc=" + psc +
                ", rscp=" + rscp +
                ", ecio=" + ecio +
                ", band='" + band + '\'' +
                '}';
    }
}
