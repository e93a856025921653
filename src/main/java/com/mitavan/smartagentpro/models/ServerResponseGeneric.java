/*
 * Holds a response string, a cause string and an untyped data value; callers reading getData must
 * cast the Object to the type they expect, and a wrong cast fails at runtime.
 */
package com.mitavan.smartagentpro.models;

public class ServerResponseGeneric {

    private String response;
    private String cause;
    private Object data;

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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
