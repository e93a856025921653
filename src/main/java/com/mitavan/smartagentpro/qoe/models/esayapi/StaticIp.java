/*
 * Carries the staticIp block of a TkProfile, with subnetmask and ipPpAddress as strings and
 * ipLanAddress typed as Object.
 */
package com.mitavan.smartagentpro.qoe.models.esayapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StaticIp {
    @Expose
    @SerializedName("subnetmask")
    private String subnetmask;
    @Expose
    @SerializedName("ipPpAddress")
    private String ipPpAddress;
    /**
     * Typed as Object, so Gson may store a string, a list, a map or null here, and callers must
     * check its runtime type before casting.
     */
    @Expose
    @SerializedName("ipLanAddress")
    private Object ipLanAddress;

    public String getSubnetmask() {
        return this.subnetmask;
    }

    public String getIpPpAddress() {
        return this.ipPpAddress;
    }

    public Object getIpLanAddress() {
        return this.ipLanAddress;
    }

    public void setSubnetmask(String subnetmask) {
        this.subnetmask = subnetmask;
    }

    public void setIpPpAddress(String ipPpAddress) {
        this.ipPpAddress = ipPpAddress;
    }

    public void setIpLanAddress(Object ipLanAddress) {
        this.ipLanAddress = ipLanAddress;
    }
}
