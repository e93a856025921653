/*
 * Accumulates the measurements and outcome of one test call. It starts with status CALLING and
 * with No for CSFB, SRVCC and VoLTE. The copy constructor produces an independent snapshot: it
 * copies all twelve fields through their getters. Since every field is a primitive or an immutable
 * String, later changes to either object do not reach the other.
 */
package com.mitavan.smartagentpro.models;

public class CallTestData {
    private String phoneNumber;
    /**
     * The durations and setup time default to 0.0. Their unit is whatever the caller stores, since
     * nothing here converts them.
     */
    private double totalDuration;
    private double callDuration;
    private double callSetupTime;
    /**
     * The no-arg constructor keeps this initial value, so a new object reads CALLING before any
     * result is set.
     */
    private String status = "CALLING";
    /**
     * This is an int, while the measured durations are doubles.
     */
    private int scheduledDuration;
    private String cause;
    /**
     * These flags are held as text such as No rather than as booleans, so callers must write and
     * compare the same strings.
     */
    private String CSFB = "No";
    private String SRVCC = "No";
    private String VoLTE = "No";
    private String startTimestamp;
    private String endTimestamp;

    public CallTestData() {
    }

    /**
     * Throws NullPointerException if data is null, because the first getter call dereferences it.
     */
    public CallTestData(CallTestData data) {
        this.phoneNumber = data.getPhoneNumber();
        this.totalDuration = data.getTotalDuration();
        this.callDuration = data.getCallDuration();
        this.callSetupTime = data.getCallSetupTime();
        this.status = data.getStatus();
        this.scheduledDuration = data.getScheduledDuration();
        this.cause = data.getCause();
        this.CSFB = data.getCSFB();
        this.SRVCC = data.getSRVCC();
        this.startTimestamp = data.getStartTimestamp();
        this.endTimestamp = data.getEndTimestamp();
        this.VoLTE = data.getVoLTE();
    }

    public String getCSFB() {
        return CSFB;
    }

    public double getCallDuration() {
        return callDuration;
    }

    public double getCallSetupTime() {
        return callSetupTime;
    }

    public String getCause() {
        return cause;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSRVCC() {
        return SRVCC;
    }

    public int getScheduledDuration() {
        return scheduledDuration;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public String getStatus() {
        return status;
    }

    public double getTotalDuration() {
        return totalDuration;
    }

    public String getVoLTE() {
        return VoLTE;
    }

    public void setCSFB(String CSFB) {
        this.CSFB = CSFB;
    }

    public void setCallDuration(double callDuration) {
        this.callDuration = callDuration;
    }

    public void setCallSetupTime(double callSetupTime) {
        this.callSetupTime = callSetupTime;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSRVCC(String SRVCC) {
        this.SRVCC = SRVCC;
    }

    public void setScheduledDuration(int scheduledDuration) {
        this.scheduledDuration = scheduledDuration;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalDuration(double totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setVoLTE(String VoLTE) {
        this.VoLTE = VoLTE;
    }
}
