/*
 * Represents one entry of the connection-history list in the JSON reply, with a session type and
 * first and last connection times kept as unparsed strings that Gson fills by their
 * @SerializedName keys.
 */
package com.mitavan.smartagentpro.qoe.models.esayapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConnectionHistory {
    @Expose
    @SerializedName("sessionType")
    private String sessionType;
    /**
     * Nothing here checks that the first connection comes before the last.
     */
    @Expose
    @SerializedName("lastConnection")
    private String lastConnection;
    @Expose
    @SerializedName("firstConnection")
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
