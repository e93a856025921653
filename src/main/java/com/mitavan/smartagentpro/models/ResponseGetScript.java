/*
 * Holds one script reply as plain fields: the script body as a JSON string, a history id, a
 * status, an expiry time kept as text, a name and two repeat settings, all stored exactly as set
 * with no parsing or checking.
 */
package com.mitavan.smartagentpro.models;

public class ResponseGetScript {

    private String scriptJson;
    private String idScriptHistory;
    private String status;
    private String expireTime;
    /**
     * Starts at 0 and is kept apart from repeat; nothing here makes one follow the other.
     */
    private int numRepeat;
    private String nameScript;
    private boolean repeat;

    public String getExpireTime() {
        return expireTime;
    }

    public String getIdScriptHistory() {
        return idScriptHistory;
    }

    public String getNameScript() {
        return nameScript;
    }

    public int getNumRepeat() {
        return numRepeat;
    }

    public String getScriptJson() {
        return scriptJson;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The boolean uses an is-prefixed accessor rather than get, in the usual bean style for
     * boolean properties.
     */
    public boolean isRepeat() {
        return repeat;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setIdScriptHistory(String idScriptHistory) {
        this.idScriptHistory = idScriptHistory;
    }

    public void setNameScript(String nameScript) {
        this.nameScript = nameScript;
    }

    public void setNumRepeat(int numRepeat) {
        this.numRepeat = numRepeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setScriptJson(String scriptJson) {
        this.scriptJson = scriptJson;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
