/*
 * Represents a device status as a bean of twenty-two String fields covering the schedule and
 * current test, repetition counts, script ids, reboot state, location, battery and timestamps.
 * Only deviceTimestamp is filled at construction, from AppUtils.getUtcTimestamp(); every other
 * field is null until its setter runs, and each getter returns what was last set.
 */
package com.mitavan.smartagentpro.models;

import app.settings.AppUtils;

/**
 * No constructor is declared; creating an instance runs the deviceTimestamp initializer once, and
 * nothing else is computed.
 */
public class Status {

    /**
     * Flags such as isScheduled, isRebootable, manuallyStarted and locationEnabled are strings,
     * not booleans, so callers compare or parse the text themselves; the class accepts any value,
     * including null.
     */
    private String isScheduled;
    private String status;
    private String currentTestName;
    /**
     * The test index, repetition counts and timeout are text too; turning currentRepetition and
     * maxRepetition into numbers for comparison is left to the caller.
     */
    private String currentTestIndex;
    private String isRebootable;
    private String statusReboot;
    /**
     * Evaluated once per instance when the object is created, not when it is read or sent, so an
     * object kept for a while carries the value computed at creation unless setDeviceTimestamp
     * replaces it.
     */
    private String deviceTimestamp = AppUtils.getUtcTimestamp();
    private String timestampStatus;
    private String testTimeout;
    private String currentRepetition;
    private String maxRepetition;
    private String idScript;
    private String idScriptHistory;
    private String currentTestStartTimestamp;
    private String manuallyStarted;
    private String locationEnabled;
    private String idClient;
    /**
     * Coordinates are stored as strings with no range check.
     */
    private String latitude;
    private String longitude;
    private String batteryStatus;
    /**
     * The percentage is a string, so a value such as 85 arrives as the text "85" and is not
     * bounded to 0..100 here.
     */
    private String batteryPercentage;
    private String deviceStatus;

    public String getBatteryPercentage() {
        return batteryPercentage;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public String getCurrentRepetition() {
        return currentRepetition;
    }

    public String getCurrentTestIndex() {
        return currentTestIndex;
    }

    public String getCurrentTestName() {
        return currentTestName;
    }

    public String getCurrentTestStartTimestamp() {
        return currentTestStartTimestamp;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getDeviceTimestamp() {
        return deviceTimestamp;
    }

    public String getIdClient() {
        return idClient;
    }

    public String getIdScript() {
        return idScript;
    }

    public String getIdScriptHistory() {
        return idScriptHistory;
    }

    public String getIsRebootable() {
        return isRebootable;
    }

    public String getIsScheduled() {
        return isScheduled;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocationEnabled() {
        return locationEnabled;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getManuallyStarted() {
        return manuallyStarted;
    }

    public String getMaxRepetition() {
        return maxRepetition;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusReboot() {
        return statusReboot;
    }

    public String getTestTimeout() {
        return testTimeout;
    }

    public String getTimestampStatus() {
        return timestampStatus;
    }

    public void setBatteryPercentage(String batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public void setCurrentRepetition(String currentRepetition) {
        this.currentRepetition = currentRepetition;
    }

    public void setCurrentTestIndex(String currentTestIndex) {
        this.currentTestIndex = currentTestIndex;
    }

    public void setCurrentTestName(String currentTestName) {
        this.currentTestName = currentTestName;
    }

    public void setCurrentTestStartTimestamp(String currentTestStartTimestamp) {
        this.currentTestStartTimestamp = currentTestStartTimestamp;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     * Overwrites the value computed at construction; passing null leaves the field null.
     */
    public void setDeviceTimestamp(String deviceTimestamp) {
        this.deviceTimestamp = deviceTimestamp;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public void setIdScript(String idScript) {
        this.idScript = idScript;
    }

    public void setIdScriptHistory(String idScriptHistory) {
        this.idScriptHistory = idScriptHistory;
    }

    public void setIsRebootable(String isRebootable) {
        this.isRebootable = isRebootable;
    }

    public void setIsScheduled(String isScheduled) {
        this.isScheduled = isScheduled;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocationEnabled(String locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setManuallyStarted(String manuallyStarted) {
        this.manuallyStarted = manuallyStarted;
    }

    public void setMaxRepetition(String maxRepetition) {
        this.maxRepetition = maxRepetition;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusReboot(String statusReboot) {
        this.statusReboot = statusReboot;
    }

    public void setTestTimeout(String testTimeout) {
        this.testTimeout = testTimeout;
    }

    public void setTimestampStatus(String timestampStatus) {
        this.timestampStatus = timestampStatus;
    }
}
