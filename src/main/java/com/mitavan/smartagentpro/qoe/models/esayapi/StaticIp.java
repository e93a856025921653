package com.mitavan.smartagentpro.qoe.models.esayapi;

import r9.a_2;
import r9.c_2;

public class StaticIp {
    @a_2
    @c_2("subnetmask")
    private String subnetmask;
    @a_2
    @c_2("ipPpAddress")
    private String ipPpAddress;
    /**
     * ipLanAddress is Object while the other two are String, so its runtime type must be checked
     * before use.
     */
    @a_2
    @c_2("ipLanAddress")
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
