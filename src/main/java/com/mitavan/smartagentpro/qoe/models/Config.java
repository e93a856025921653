/*
 * Holds a flat set of settings as mutable fields, each read through a getter and written through a
 * matching setter with no checks, conversion or cross-field logic, so any value, including zero or
 * a negative, is stored exactly as given. Every field except three starts at the Java default of
 * zero, false or null until its setter runs; notificationTTL, notificationTTLsmartphone and
 * keepAliveInterval start with non-zero values instead. Related settings come in separate fields,
 * such as the export intervals, the data-session minimums with their TV variants, and three
 * battery minimums, and nothing here ties one field to another.
 */
package com.mitavan.smartagentpro.qoe.models;

import java.util.List;

public class Config {

    /**
     * Reads 0 until setVersion runs; the class itself never compares or increments it.
     */
    private int version;
    private int exportInterval;
    /**
     * The TV and Pro intervals are stored apart from exportInterval, and setting one never changes
     * the others, so a caller must read the field it wants directly.
     */
    private int exportIntervalTV;
    private int exportIntervalPro;
    private int coverageUpdateInterval;
    /**
     * The same-position interval and coverageSamePositionStatus are kept apart from
     * coverageUpdateInterval and coverageEnabled; each is read and written on its own.
     */
    private int coverageUpdateIntervalSamePosition;
    private int minAccuracy;
    /**
     * minAccuracy and this flag are only stored side by side; no code here applies the threshold
     * or acts on the flag.
     */
    private boolean sendBadAccuracy;
    private int coverageDistance;
    private int outOfServiceDistance;
    private int accuracyOutOfService;
    private boolean coverageSamePositionStatus;
    private boolean coverageEnabled;
    /**
     * Starts at 10 rather than 0, so an object whose setNotificationTTL was never called still
     * reports 10; the smartphone variant below has its own default of 10 and is set separately.
     */
    private int notificationTTL = 10;
    private int notificationTTLsmartphone = 10;
    private int numSamples;
    /**
     * Initialised as 15 * 60, which is 900, and stays 900 unless setKeepAliveInterval overwrites
     * it; this class does not fix the unit.
     */
    private int keepAliveInterval = 15 * 60;
    /**
     * The data-session, battery and burst settings from here on have no initialisers, so they read
     * 0 or false until set.
     */
    private int minDataSessionDuration;
    private int minDataSessionDurationTV;
    private int minDataSessionThroughput;
    private int minDataSessionThroughputTV;
    /**
     * The three battery minimums are independent values, and nothing here checks that they lie
     * between 0 and 100.
     */
    private int minBatteryPercentageThroughput;
    private int minBatteryPercentageOutOfService;
    private int minBatteryPercentageCoverage;
    private boolean sendThroughputBurst;
    /**
     * Null until setPackages runs; the setter keeps the caller's list reference and getPackages
     * returns that same reference, so changes made to the list through either side show up in this
     * object.
     */
    private List<String> packages;

    public int getVersion() { return version; }

    public int getExportInterval() {
        return exportInterval;
    }

    public int getExportIntervalTV() {
        return exportIntervalTV;
    }

    public int getExportIntervalPro() { return exportIntervalPro; }

    public int getCoverageUpdateInterval() {
        return coverageUpdateInterval;
    }

    public int getCoverageUpdateIntervalSamePosition() {
        return coverageUpdateIntervalSamePosition;
    }

    public int getMinAccuracy() {
        return minAccuracy;
    }

    public boolean isSendBadAccuracy() {
        return sendBadAccuracy;
    }

    public int getCoverageDistance() {
        return coverageDistance;
    }

    public int getOutOfServiceDistance() {
        return outOfServiceDistance;
    }

    public int getAccuracyOutOfService() {
        return accuracyOutOfService;
    }

    public boolean isCoverageSamePositionStatus() {
        return coverageSamePositionStatus;
    }

    public boolean isCoverageEnabled() {
        return coverageEnabled;
    }

    public int getNotificationTTL() {
        return notificationTTL;
    }

    public int getNotificationTTLsmartphone() {
        return notificationTTLsmartphone;
    }

    public int getNumSamples() {
        return numSamples;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public int getMinDataSessionDuration() {
        return minDataSessionDuration;
    }

    public int getMinDataSessionDurationTV() {
        return minDataSessionDurationTV;
    }

    public int getMinDataSessionThroughput() {
        return minDataSessionThroughput;
    }

    public int getMinDataSessionThroughputTV() {
        return minDataSessionThroughputTV;
    }

    public int getMinBatteryPercentageThroughput() {
        return minBatteryPercentageThroughput;
    }

    public int getMinBatteryPercentageOutOfService() {
        return minBatteryPercentageOutOfService;
    }

    public int getMinBatteryPercentageCoverage() {
        return minBatteryPercentageCoverage;
    }

    public boolean isSendThroughputBurst() { return sendThroughputBurst; }

    public List<String> getPackages() {
        return packages;
    }

    public void setVersion(int version) { this.version = version; }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public void setNotificationTTL(int notificationTTL) {
        this.notificationTTL = notificationTTL;
    }

    public void setNotificationTTLsmartphone(int notificationTTLsmartphone) {
        this.notificationTTLsmartphone = notificationTTLsmartphone;
    }

    public void setNumSamples(int numSamples) {
        this.numSamples = numSamples;
    }

    public void setAccuracyOutOfService(int accuracyOutOfService) {
        this.accuracyOutOfService = accuracyOutOfService;
    }

    public void setCoverageDistance(int coverageDistance) {
        this.coverageDistance = coverageDistance;
    }

    public void setCoverageEnabled(boolean coverageEnabled) {
        this.coverageEnabled = coverageEnabled;
    }

    public void setCoverageSamePositionStatus(boolean coverageSamePositionStatus) {
        this.coverageSamePositionStatus = coverageSamePositionStatus;
    }

    public void setCoverageUpdateInterval(int coverageUpdateInterval) {
        this.coverageUpdateInterval = coverageUpdateInterval;
    }

    public void setCoverageUpdateIntervalSamePosition(int coverageUpdateIntervalSamePosition) {
        this.coverageUpdateIntervalSamePosition = coverageUpdateIntervalSamePosition;
    }

    public void setExportInterval(int exportInterval) {
        this.exportInterval = exportInterval;
    }

    public void setExportIntervalTV(int exportIntervalTV) { this.exportIntervalTV = exportIntervalTV; }

    public void setExportIntervalPro(int exportIntervalPro) { this.exportIntervalPro = exportIntervalPro; }

    public void setMinAccuracy(int minAccuracy) {
        this.minAccuracy = minAccuracy;
    }

    public void setSendBadAccuracy(boolean sendBadAccuracy) {
        this.sendBadAccuracy = sendBadAccuracy;
    }

    public void setOutOfServiceDistance(int outOfServiceDistance) {
        this.outOfServiceDistance = outOfServiceDistance;
    }

    public void setMinDataSessionDuration(int minDataSessionDuration) {
        this.minDataSessionDuration = minDataSessionDuration;
    }

    public void setMinDataSessionDurationTV(int minDataSessionDurationTV) {
        this.minDataSessionDurationTV = minDataSessionDurationTV;
    }

    public void setMinDataSessionThroughput(int minDataSessionThroughput) {
        this.minDataSessionThroughput = minDataSessionThroughput;
    }

    public void setMinDataSessionThroughputTV(int minDataSessionThroughputTV) {
        this.minDataSessionThroughputTV = minDataSessionThroughputTV;
    }

    public void setMinBatteryPercentageThroughput(int minBatteryPercentageThroughput) {
        this.minBatteryPercentageThroughput = minBatteryPercentageThroughput;
    }

    public void setMinBatteryPercentageOutOfService(int minBatteryPercentageOutOfService) {
        this.minBatteryPercentageOutOfService = minBatteryPercentageOutOfService;
    }

    public void setMinBatteryPercentageCoverage(int minBatteryPercentageCoverage) {
        this.minBatteryPercentageCoverage = minBatteryPercentageCoverage;
    }

    public void setSendThroughputBurst(boolean sendThroughputBurst) { this.sendThroughputBurst = sendThroughputBurst; }

    public void setPackages(List<String> packages) {
        this.packages = packages;
    }

}
