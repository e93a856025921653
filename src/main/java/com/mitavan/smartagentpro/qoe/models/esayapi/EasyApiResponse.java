package com.mitavan.smartagentpro.qoe.models.esayapi;

import java.util.List;

import r9.a_2;
import r9.c_2;

/**
 * Top-level holder for the nested models. Every member starts null until its setter runs.
 */
public class EasyApiResponse {
    @a_2
    @c_2("anagraphicInfo")
    private AnagraphicInfo anagraphicInfo;
    /**
     * Lists start as null rather than empty, so callers must check for null before iterating.
     */
    @a_2
    @c_2("connectionHistory")
    private List<ConnectionHistory> connectionHistory = null;
    /**
     * fault sits beside the other parts, and nothing here ties its presence to the others being
     * null.
     */
    @a_2
    @c_2("fault")
    private Fault fault;
    @a_2
    @c_2("presenceInfo")
    private List<PresenceInfo> presenceInfo = null;
    @a_2
    @c_2("technicalInfo")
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

    /**
     * Stores the given list reference as is, so later changes to that list show through the
     * getter.
     */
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
