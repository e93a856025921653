package com.mitavan.smartagentpro.qoe.models.esayapi;

import java.util.List;

import r9.a_2;
import r9.c_2;

/**
 * One profile entry. vpi and vci are Integer and may be null, blacklistTk is Object, and staticIp,
 * serviceType and policy are nested and may be null.
 */
public class TkProfile {
    @a_2
    @c_2("localAreaCode")
    private String localAreaCode;
    /**
     * Unboxing a null vpi or vci to int throws NullPointerException.
     */
    @a_2
    @c_2("vpi")
    private Integer vpi;
    @a_2
    @c_2("nlc")
    private String nlc;
    @a_2
    @c_2("vci")
    private Integer vci;
    @a_2
    @c_2("blacklistTk")
    private Object blacklistTk;
    @a_2
    @c_2("staticIp")
    private StaticIp staticIp;
    @a_2
    @c_2("accessApparatus")
    private String accessApparatus;
    @a_2
    @c_2("serviceType")
    private ServiceType serviceType;
    /**
     * policy starts null rather than empty, so check for null before iterating.
     */
    @a_2
    @c_2("policy")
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
