/*
 * Carries a script run's progress as five strings: client and script ids, a status, and the
 * current and total cycle counts.
 */
package com.mitavan.smartagentpro.models;

public class ScriptCurrentStatus {

    /**
     * Both cycle counts are strings, so any comparison or arithmetic needs parsing first, e.g.
     * Integer.parseInt on "3" and "10"; a non-numeric value would make that throw
     * NumberFormatException.
     */
    private String currentCycle;
    private String idClient;
    private String idScript;
    private String status;
    private String totalCycle;

    public String getCurrentCycle() {
        return currentCycle;
    }

    public String getIdClient() {
        return idClient;
    }

    public String getIdScript() {
        return idScript;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalCycle() {
        return totalCycle;
    }

    public void setCurrentCycle(String currentCycle) {
        this.currentCycle = currentCycle;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public void setIdScript(String idScript) {
        this.idScript = idScript;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalCycle(String totalCycle) {
        this.totalCycle = totalCycle;
    }
}
