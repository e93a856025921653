/*
 * Holds the smartCard block of TechnicalInfo: the sid string plus activation and last-connection
 * dates, all kept as raw JSON strings that Gson fills by key with no parsing.
 */
package com.mitavan.smartagentpro.qoe.models.esayapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SmartCard {
    @Expose
    @SerializedName("lastConnectionDate")
    private String lastConnectionDate;
    /**
     * No check ties activationDate to lastConnectionDate, and either one stays null when its key
     * is absent.
     */
    @Expose
    @SerializedName("activationDate")
    private String activationDate;
    @Expose
    @SerializedName("sid")
    private String sid;

    public String getLastConnectionDate() {
        return this.lastConnectionDate;
    }

    public String getActivationDate() {
        return this.activationDate;
    }

    public String getSid() {
        return this.sid;
    }

    public void setLastConnectionDate(String lastConnectionDate) {
        this.lastConnectionDate = lastConnectionDate;
    }

    public void setActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
