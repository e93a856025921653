/*
 * Holds String fields named after individual readings for the serving cell (gsm, wcdma and lte
 * values) and for neighbouring cells, with the neighbour values split by technology into their own
 * identifiers and levels. Each field has a getter and setter that pass the value through
 * unchanged, and no constructor is declared, so all fields start null. The underscored field names
 * are independent of the similar fields in NetworkData, and nothing here copies values between the
 * two classes.
 */
package com.mitavan.smartagentpro.models;

public class NetworkDataCapabilities {
    /**
     * neighbours is a single field kept apart from the per-technology neighbours_ fields; setting
     * it does not set or clear any of them, and setting them does not touch it.
     */
    private String gsm_rxLev,gsm_rxQual,lte_pci,lte_rsrp,lte_rsrq,lte_snr,neighbours,neighbours_gsm_arfcn;
    /**
     * Neighbour values are grouped by technology prefix: gsm has arfcn, cellId, lac and rxLev; lte
     * has earfcn, pci, rsrp and rsrq; wcdma has ecno, psc, rscp and uarfcn, the last of these
     * declared on the next lines.
     */
    private String neighbours_gsm_cellId,neighbours_gsm_lac,neighbours_gsm_rxLev,neighbours_lte_earfcn,neighbours_lte_pci;
    private String neighbours_lte_rsrp,neighbours_lte_rsrq,neighbours_wcdma_ecno,neighbours_wcdma_psc,neighbours_wcdma_rscp;
    /**
     * Serving-cell lte has pci, rsrp, rsrq and snr, but the lte neighbour fields have no snr
     * counterpart; the gsm serving fields are rxLev and rxQual only.
     */
    private String neighbours_wcdma_uarfcn,wcdma_ecno,wcdma_psc,wcdma_rscp;

    public String getGsm_rxLev() {
        return gsm_rxLev;
    }

    public String getGsm_rxQual() {
        return gsm_rxQual;
    }

    public String getLte_pci() {
        return lte_pci;
    }

    public String getLte_rsrp() {
        return lte_rsrp;
    }

    public String getLte_rsrq() {
        return lte_rsrq;
    }

    public String getLte_snr() {
        return lte_snr;
    }

    /**
     * Returns the stored text as is; whatever structure the caller put in it is not parsed here.
     */
    public String getNeighbours() {
        return neighbours;
    }

    public String getNeighbours_gsm_arfcn() {
        return neighbours_gsm_arfcn;
    }

    public String getNeighbours_gsm_cellId() {
        return neighbours_gsm_cellId;
    }

    public String getNeighbours_gsm_lac() {
        return neighbours_gsm_lac;
    }

    public String getNeighbours_gsm_rxLev() {
        return neighbours_gsm_rxLev;
    }

    public String getNeighbours_lte_earfcn() {
        return neighbours_lte_earfcn;
    }

    public String getNeighbours_lte_pci() {
        return neighbours_lte_pci;
    }

    public String getNeighbours_lte_rsrp() {
        return neighbours_lte_rsrp;
    }

    public String getNeighbours_lte_rsrq() {
        return neighbours_lte_rsrq;
    }

    public String getNeighbours_wcdma_ecno() {
        return neighbours_wcdma_ecno;
    }

    public String getNeighbours_wcdma_psc() {
        return neighbours_wcdma_psc;
    }

    public String getNeighbours_wcdma_rscp() {
        return neighbours_wcdma_rscp;
    }

    public String getNeighbours_wcdma_uarfcn() {
        return neighbours_wcdma_uarfcn;
    }

    public String getWcdma_ecno() {
        return wcdma_ecno;
    }

    public String getWcdma_psc() {
        return wcdma_psc;
    }

    public String getWcdma_rscp() {
        return wcdma_rscp;
    }

    /**
     * Setters accept null and overwrite without checks, so a caller can clear one reading without
     * affecting the rest.
     */
    public void setGsm_rxLev(String gsm_rxLev) {
        this.gsm_rxLev = gsm_rxLev;
    }

    public void setGsm_rxQual(String gsm_rxQual) {
        this.gsm_rxQual = gsm_rxQual;
    }

    public void setLte_pci(String lte_pci) {
        this.lte_pci = lte_pci;
    }

    public void setLte_rsrp(String lte_rsrp) {
        this.lte_rsrp = lte_rsrp;
    }

    public void setLte_rsrq(String lte_rsrq) {
        this.lte_rsrq = lte_rsrq;
    }

    public void setLte_snr(String lte_snr) {
        this.lte_snr = lte_snr;
    }

    public void setNeighbours(String neighbours) {
        this.neighbours = neighbours;
    }

    public void setNeighbours_gsm_arfcn(String neighbours_gsm_arfcn) {
        this.neighbours_gsm_arfcn = neighbours_gsm_arfcn;
    }

    public void setNeighbours_gsm_cellId(String neighbours_gsm_cellId) {
        this.neighbours_gsm_cellId = neighbours_gsm_cellId;
    }

    public void setNeighbours_gsm_lac(String neighbours_gsm_lac) {
        this.neighbours_gsm_lac = neighbours_gsm_lac;
    }

    public void setNeighbours_gsm_rxLev(String neighbours_gsm_rxLev) {
        this.neighbours_gsm_rxLev = neighbours_gsm_rxLev;
    }

    public void setNeighbours_lte_earfcn(String neighbours_lte_earfcn) {
        this.neighbours_lte_earfcn = neighbours_lte_earfcn;
    }

    public void setNeighbours_lte_pci(String neighbours_lte_pci) {
        this.neighbours_lte_pci = neighbours_lte_pci;
    }

    public void setNeighbours_lte_rsrp(String neighbours_lte_rsrp) {
        this.neighbours_lte_rsrp = neighbours_lte_rsrp;
    }

    public void setNeighbours_lte_rsrq(String neighbours_lte_rsrq) {
        this.neighbours_lte_rsrq = neighbours_lte_rsrq;
    }

    public void setNeighbours_wcdma_ecno(String neighbours_wcdma_ecno) {
        this.neighbours_wcdma_ecno = neighbours_wcdma_ecno;
    }

    public void setNeighbours_wcdma_psc(String neighbours_wcdma_psc) {
        this.neighbours_wcdma_psc = neighbours_wcdma_psc;
    }

    public void setNeighbours_wcdma_rscp(String neighbours_wcdma_rscp) {
        this.neighbours_wcdma_rscp = neighbours_wcdma_rscp;
    }

    public void setNeighbours_wcdma_uarfcn(String neighbours_wcdma_uarfcn) {
        this.neighbours_wcdma_uarfcn = neighbours_wcdma_uarfcn;
    }

    public void setWcdma_ecno(String wcdma_ecno) {
        this.wcdma_ecno = wcdma_ecno;
    }

    public void setWcdma_psc(String wcdma_psc) {
        this.wcdma_psc = wcdma_psc;
    }

    public void setWcdma_rscp(String wcdma_rscp) {
        this.wcdma_rscp = wcdma_rscp;
    }
}
