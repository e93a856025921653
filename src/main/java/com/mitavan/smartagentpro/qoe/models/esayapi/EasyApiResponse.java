/*
 * Acts as the root object Gson fills from the reply JSON, nesting AnagraphicInfo, TechnicalInfo, a
 * Fault object and lists of ConnectionHistory and PresenceInfo entries, each bound by its
 * @SerializedName key. Plain getters and setters expose these parts with no checks, so any section
 * the JSON omits stays null.
 */
package com.mitavan.smartagentpro.qoe.models.esayapi;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EasyApiResponse {
    @Expose
    @SerializedName("anagraphicInfo")
    private AnagraphicInfo anagraphicInfo;
    /**
     * Starts as null rather than an empty list, and Gson replaces it only when the key is present,
     * so callers must null-check before iterating.
     */
    @Expose
    @SerializedName("connectionHistory")
    private List<ConnectionHistory> connectionHistory = null;
    @Expose
    @SerializedName("fault")
    private Fault fault;
    @Expose
    @SerializedName("presenceInfo")
    private List<PresenceInfo> presenceInfo = null;
    @Expose
    @SerializedName("technicalInfo")
    private TechnicalInfo technicalInfo;

    public AnagraphicInfo getAnagraphicInfo() {
        return this.anagraphicInfo;
    }

    public List<ConnectionHistory> getConnectionHistory() {
        return this.connectionHistory;
    }

    public Fault getFault() {
        return this.fault;
    }

    public List<PresenceInfo> getPresenceInfo() {
        return this.presenceInfo;
    }

    public TechnicalInfo getTechnicalInfo() {
        return this.technicalInfo;
    }

    public void setAnagraphicInfo(AnagraphicInfo anagraphicInfo) {
        this.anagraphicInfo = anagraphicInfo;
    }

    public void setConnectionHistory(List<ConnectionHistory> connectionHistory) {
        this.connectionHistory = connectionHistory;
    }

    public void setFault(Fault fault) {
        this.fault = fault;
    }

    public void setPresenceInfo(List<PresenceInfo> presenceInfo) {
        this.presenceInfo = presenceInfo;
    }

    public void setTechnicalInfo(TechnicalInfo technicalInfo) {
        this.technicalInfo = technicalInfo;
    }
}
