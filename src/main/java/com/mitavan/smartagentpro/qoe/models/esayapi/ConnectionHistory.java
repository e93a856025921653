package com.mitavan.smartagentpro.qoe.models.esayapi;

import r9.a_2;
import r9.c_2;

/**
 * Each entry holds three String values. The connection times are text, so ordering or comparing
 * them needs parsing by the caller.
 */
public class ConnectionHistory {
    @a_2
    @c_2("sessionType")
    private String sessionType;
    @a_2
    @c_2("lastConnection")
    private String lastConnection;
    @a_2
    @c_2("firstConnection")
    private String firstConnection;

    public String getSessionType() {
        return this.sessionType;
    }

    public String getLastConnection() {
        return this.lastConnection;
    }

    public String getFirstConnection() {
        return this.firstConnection;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public void setLastConnection(String lastConnection) {
        this.lastConnection = lastConnection;
    }

    public void setFirstConnection(String firstConnection) {
        this.firstConnection = firstConnection;
    }
}
