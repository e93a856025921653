/*
 * Holds a server reply with a response string, a cause string and a list of Ticket entries, stored
 * and returned as given with no copying or null checks.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class ServerResponseTicket {

    private String response;
    private String cause;
    private List<Ticket> data;

    public String getCause() {
        return cause;
    }

    public List<Ticket> getData() {
        return data;
    }

    public String getResponse() {
        return response;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setData(List<Ticket> data) {
        this.data = data;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
