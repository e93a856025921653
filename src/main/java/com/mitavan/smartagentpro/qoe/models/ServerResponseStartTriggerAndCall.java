/*
 * Holds a server reply of two Strings, a response and an idTriggered value, each null until its
 * setter is called.
 */
package com.mitavan.smartagentpro.qoe.models;

public class ServerResponseStartTriggerAndCall {

    private String idTriggered;
    private String response;

    public String getIdTriggered() {
        return idTriggered;
    }

    public String getResponse() {
        return response;
    }

    public void setIdTriggered(String idTriggered) {
        this.idTriggered = idTriggered;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
