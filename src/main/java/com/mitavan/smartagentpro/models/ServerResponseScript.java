/*
 * Holds a server reply made of a response string, a cause string and a ResponseDataScript payload,
 * with an explicit empty constructor that leaves all three fields null until their setters run.
 */
package com.mitavan.smartagentpro.models;

public class ServerResponseScript {

    private String response;
    private String cause;
    private ResponseDataScript data;

    public ServerResponseScript() {
    }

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

    public ResponseDataScript getData() {
        return data;
    }

    public void setData(ResponseDataScript data) {
        this.data = data;
    }
}
