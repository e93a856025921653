package com.mitavan.smartagentpro.qoe.models.esayapi;

import r9.a_2;
import r9.c_2;

/**
 * Three String values. Both dates are unparsed text and sid is kept as given, with no checks in
 * the setters.
 */
public class SmartCard {
    @a_2
    @c_2("lastConnectionDate")
    private String lastConnectionDate;
    @a_2
    @c_2("activationDate")
    private String activationDate;
    @a_2
    @c_2("sid")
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
