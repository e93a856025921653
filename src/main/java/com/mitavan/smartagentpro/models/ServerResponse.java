/*
 * Holds a generic server reply: a response string, an optional cause and an untyped data payload
 * that callers must cast or convert to the type they expect.
 */
package com.mitavan.smartagentpro.models;

public class ServerResponse {
    private String response;
    private Object data;
    private String cause;


    public String getCause() {
        return cause;
    }

    public Object getData() {
        return data;
    }

    public String getResponse() {
        return response;
    }


    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
