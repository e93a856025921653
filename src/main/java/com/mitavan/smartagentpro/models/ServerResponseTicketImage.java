/*
 * Holds three strings, data, response and cause, each stored and returned unchanged by its getter
 * and setter, with null for any that was never set.
 */
package com.mitavan.smartagentpro.models;

public class ServerResponseTicketImage {

    private String data;
    private String response;
    private String cause;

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
