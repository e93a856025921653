/*
 * Holds the outcome of one ping attempt: a success flag, status, latency as text and a cause. With
 * no constructor declared, a new instance has success false and all three Strings null until they
 * are set.
 */
package com.mitavan.smartagentpro.models;

public class ConnectivityPingResult {
    private String cause;
    private String latency;
    private String status;
    private boolean success;

    public String getCause() {
        return cause;
    }

    public String getLatency() {
        return latency;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setLatency(String latency) {
        this.latency = latency;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
