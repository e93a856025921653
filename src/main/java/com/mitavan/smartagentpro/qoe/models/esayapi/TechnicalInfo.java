/*
 * Groups the technical block of EasyApiResponse: the cli and tgu strings, a customer type, a
 * SmartCard, a list of TkProfile entries and two Object-typed fields whose JSON shape is left
 * open. Gson fills it by @SerializedName key, and the accessors neither copy nor check what they
 * hand out, so the returned list is the same instance the object holds.
 */
package com.mitavan.smartagentpro.qoe.models.esayapi;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TechnicalInfo {
    @Expose
    @SerializedName("cli")
    private String cli;
    @Expose
    @SerializedName("blacklistCli")
    private Object blacklistCli;
    @Expose
    @SerializedName("smartCard")
    private SmartCard smartCard;
    @Expose
    @SerializedName("customerType")
    private String customerType;
    /**
     * Null until Gson sees the key, while an empty JSON array gives an empty list, so null and
     * empty mean different things to callers.
     */
    @Expose
    @SerializedName("tkProfile")
    private List<TkProfile> tkProfile = null;
    @Expose
    @SerializedName("account")
    private Object account;
    @Expose
    @SerializedName("tgu")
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
