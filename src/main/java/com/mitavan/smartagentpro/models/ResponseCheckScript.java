/*
 * Holds a script check result: two statuses, a script id, a raw response and script JSON as
 * Strings, plus current and total cycle counts as ints, each with plain accessors.
 */
package com.mitavan.smartagentpro.models;

public class ResponseCheckScript {
    /**
     * scriptJson is kept as unparsed text; nothing here validates it.
     */
    private String applicationStatus,idScript,response,scriptJson,serverStatus;
    /**
     * Cycle counts default to 0, and no check keeps currentCycle within totalCycle.
     */
    private int currentCycle,totalCycle;

    public String getApplicationStatus() {
        return applicationStatus;
    }

    public int getCurrentCycle() {
        return currentCycle;
    }

    public String getIdScript() {
        return idScript;
    }

    public String getResponse() {
        return response;
    }

    public String getScriptJson() {
        return scriptJson;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public int getTotalCycle() {
        return totalCycle;
    }

    public void setApplicationStatus(String applicationStatus) {
        this.applicationStatus = applicationStatus;
    }

    public void setCurrentCycle(int currentCycle) {
        this.currentCycle = currentCycle;
    }

    public void setIdScript(String idScript) {
        this.idScript = idScript;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setScriptJson(String scriptJson) {
        this.scriptJson = scriptJson;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }

    public void setTotalCycle(int totalCycle) {
        this.totalCycle = totalCycle;
    }
}
