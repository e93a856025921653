/*
 * Models one element of the tkProfile list in TechnicalInfo, joining access-line values such as
 * localAreaCode, nlc, vpi and vci with a nested StaticIp, a ServiceType and a list of Policy
 * entries. Gson builds the whole subtree from the JSON by @SerializedName key, and missing nested
 * objects stay null, so chained calls like getServiceType().getDownlink() need a null check at
 * each step.
 */
package com.mitavan.smartagentpro.qoe.models.esayapi;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TkProfile {
    @Expose
    @SerializedName("localAreaCode")
    private String localAreaCode;
    /**
     * Boxed Integer, so a missing key gives null, and vpi and vci are separate fields with no
     * range checks here.
     */
    @Expose
    @SerializedName("vpi")
    private Integer vpi;
    @Expose
    @SerializedName("nlc")
    private String nlc;
    @Expose
    @SerializedName("vci")
    private Integer vci;
    /**
     * Typed as Object like blacklistCli in TechnicalInfo, so its runtime class depends on the JSON
     * value Gson read.
     */
    @Expose
    @SerializedName("blacklistTk")
    private Object blacklistTk;
    @Expose
    @SerializedName("staticIp")
    private StaticIp staticIp;
    @Expose
    @SerializedName("accessApparatus")
    private String accessApparatus;
    @Expose
    @SerializedName("serviceType")
    private ServiceType serviceType;
    /**
     * Stays null when the key is absent, and the list may hold several Policy entries with the
     * same name because nothing here removes duplicates.
     */
    @Expose
    @SerializedName("policy")
    private List<Policy> policy = null;

    public String getLocalAreaCode() {
        return this.localAreaCode;
    }

    public Integer getVpi() {
        return this.vpi;
    }

    public String getNlc() {
        return this.nlc;
    }

    public Integer getVci() {
        return this.vci;
    }

    public Object getBlacklistTk() {
        return this.blacklistTk;
    }

    public StaticIp getStaticIp() {
        return this.staticIp;
    }

    public String getAccessApparatus() {
        return this.accessApparatus;
    }

    public ServiceType getServiceType() {
        return this.serviceType;
    }

    public List<Policy> getPolicy() {
        return this.policy;
    }

    public void setLocalAreaCode(String localAreaCode) {
        this.localAreaCode = localAreaCode;
    }

    public void setVpi(Integer vpi) {
        this.vpi = vpi;
    }

    public void setNlc(String nlc) {
        this.nlc = nlc;
    }

    public void setVci(Integer vci) {
        this.vci = vci;
    }

    public void setBlacklistTk(Object blacklistTk) {
        this.blacklistTk = blacklistTk;
    }

    public void setStaticIp(StaticIp staticIp) {
        this.staticIp = staticIp;
    }

    public void setAccessApparatus(String accessApparatus) {
        this.accessApparatus = accessApparatus;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public void setPolicy(List<Policy> policy) {
        this.policy = policy;
    }
}
