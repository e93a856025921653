/*
 * Holds a server acknowledgement: a response string, an integer event id, incoming and outgoing
 * timestamps kept as strings, a cause and a ServerResponseExtra carrying further data.
 */
package com.mitavan.smartagentpro.models;

public class ServerResponseBody {
    private String response;
    private int idEvent;
    /**
     * Both timestamps stay as text with no parsing, so their format is whatever was supplied.
     */
    private String timestampIn;
    private String timestampOut;
    private String cause;
    private ServerResponseExtra extra;

    /**
     * As the only constructor, it needs all six values at once, in declaration order; the
     * reference arguments may be null, and idEvent, being an int, has no null form.
     */
    public ServerResponseBody(String response, int idEvent, String timestampIn, String timestampOut, String cause, ServerResponseExtra extra) {
        this.response = response;
        this.idEvent = idEvent;
        this.timestampIn = timestampIn;
        this.timestampOut = timestampOut;
        this.cause = cause;
        this.extra = extra;
    }

    public String getCause() {
        return cause;
    }

    public ServerResponseExtra getExtra() {
        return extra;
    }

    public int getIdEvent() {
        return idEvent;
    }

    public String getResponse() {
        return response;
    }

    public String getTimestampIn() {
        return timestampIn;
    }

    public String getTimestampOut() {
        return timestampOut;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setExtra(ServerResponseExtra extra) {
        this.extra = extra;
    }

    public void setIdEvent(int idEvent) {
        this.idEvent = idEvent;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setTimestampIn(String timestampIn) {
        this.timestampIn = timestampIn;
    }

    public void setTimestampOut(String timestampOut) {
        this.timestampOut = timestampOut;
    }

    @Override
    public String toString() {
        // The label reads ServerResponse and cause is left out, so a logged instance shows neither
        // this class name nor its cause; extra is printed through its own toString.
        return "ServerResponse{" +
                "response='" + response + '\'' +
                ", idEvent=" + idEvent +
                ", timestampIn='" + timestampIn + '\'' +
                ", timestampOut='" + timestampOut + '\'' +
                ", extra=" + extra +
                '}';
    }
}
