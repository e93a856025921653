/*
 * Carries a thread_id string, a response and cause string, and a list of TicketMessage entries.
 * All four fields are plain references assigned only through their setters, so each is null until
 * set.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class ServerResponseTicketChat {

    private String thread_id;
    private String response;
    private String cause;
    private List<TicketMessage> data;

    public String getCause() {
        return cause;
    }

    public List<TicketMessage> getData() {
        return data;
    }

    public String getResponse() {
        return response;
    }

    public String getThread_id() {
        return thread_id;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setData(List<TicketMessage> data) {
        this.data = data;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }
}
