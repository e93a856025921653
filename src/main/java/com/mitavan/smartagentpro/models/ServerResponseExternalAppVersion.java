/*
 * Holds a server reply made of a response string, a cause string and an ExternalAppVersion
 * payload, each read and written through plain getters and setters with no checks.
 */
package com.mitavan.smartagentpro.models;

public class ServerResponseExternalAppVersion {

    private String response;
    private String cause;
    private ExternalAppVersion data;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public ExternalAppVersion getData() {
        return data;
    }

    public void setData(ExternalAppVersion data) {
        this.data = data;
    }
}
