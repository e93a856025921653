package com.mitavan.smartagentpro.qoe.models;

/**
 * One neighbour cell. Only the fields of its own technology are set; the others stay null.
 */
public class Neighbours {
    private String cid;
    private String lac;
    private String gsmRxLev;
    private String band;
    private String wcdmaPsc;
    private String wcdmaRscp;
    private String ltePci;
    private String lteRsrp;
    private String lteRsrq;

    public String getWcdmaPsc() {
        return wcdmaPsc;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public void setGsmRxLev(String gsmRxLev) {
        this.gsmRxLev = gsmRxLev;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public void setWcdmaPsc(String wcdmaPsc) {
        this.wcdmaPsc = wcdmaPsc;
    }

    public void setWcdmaRscp(String wcdmaRscp) {
        this.wcdmaRscp = wcdmaRscp;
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
}
