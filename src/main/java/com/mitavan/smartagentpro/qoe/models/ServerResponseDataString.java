/*
 * Holds a server reply of three Strings, response, cause and data, each null until set; data is
 * kept as raw text and not parsed here.
 */
package com.mitavan.smartagentpro.qoe.models;

public class ServerResponseDataString {
    private String response;
    private String cause;
    private String data;

    public String getCause() {
        return cause;
    }

    public String getData() {
        return data;
    }

    public String getResponse() {
        return response;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
