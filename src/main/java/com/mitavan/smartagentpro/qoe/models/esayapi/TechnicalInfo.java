package com.mitavan.smartagentpro.qoe.models.esayapi;

import java.util.List;

import r9.a_2;
import r9.c_2;

/**
 * blacklistCli and account are typed Object and need a runtime type check. smartCard and tkProfile
 * may be null.
 */
public class TechnicalInfo {
    @a_2
    @c_2("cli")
    private String cli;
    @a_2
    @c_2("blacklistCli")
    private Object blacklistCli;
    @a_2
    @c_2("smartCard")
    private SmartCard smartCard;
    @a_2
    @c_2("customerType")
    private String customerType;
    /**
     * tkProfile starts null rather than empty, so test for null before iterating.
     */
    @a_2
    @c_2("tkProfile")
    private List<TkProfile> tkProfile = null;
    @a_2
    @c_2("account")
    private Object account;
    @a_2
    @c_2("tgu")
    private String tgu;

    public String getCli() {
        return this.cli;
    }

    public Object getBlacklistCli() {
        return this.blacklistCli;
    }

    public SmartCard getSmartCard() {
        return this.smartCard;
    }

    public String getCustomerType() {
        return this.customerType;
    }

    public List<TkProfile> getTkProfile() {
        return this.tkProfile;
    }

    public Object getAccount() {
        return this.account;
    }

    public String getTgu() {
        return this.tgu;
    }

    public void setCli(String cli) {
        this.cli = cli;
    }

    public void setBlacklistCli(Object blacklistCli) {
        this.blacklistCli = blacklistCli;
    }

    public void setSmartCard(SmartCard smartCard) {
        this.smartCard = smartCard;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    /**
     * The setter keeps the given list reference and makes no copy.
     */
    public void setTkProfile(List<TkProfile> tkProfile) {
        this.tkProfile = tkProfile;
    }

    public void setAccount(Object account) {
        this.account = account;
    }

    public void setTgu(String tgu) {
        this.tgu = tgu;
    }
}
