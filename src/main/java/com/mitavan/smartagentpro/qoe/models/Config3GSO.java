/*
 * Holds a small group of settings as mutable fields with plain getters and setters and no
 * validation; each field starts at zero until its setter runs.
 */
package com.mitavan.smartagentpro.qoe.models;

public class Config3GSO {

    /**
     * Stored as a double, so the int overload of setRadiusCall widens its argument:
     * setRadiusCall(250) stores 250.0, and getRadiusCall returns a double either way.
     */
    private double radiusCall;
    private int timeBetweenCall;
    private int timeInSamePosition;
    private int durationIn3G;
    private int notificationTTL;
    private int checkTriggerDataIntervalMobile;
    private int checkTriggerDataIntervalTV;

    public int getCheckTriggerDataIntervalMobile(){ return checkTriggerDataIntervalMobile; }

    public int getCheckTriggerDataIntervalTV(){ return checkTriggerDataIntervalTV; }

    public int getDurationIn3G() {
        return durationIn3G;
    }

    public int getNotificationTTL() {
        return notificationTTL;
    }

    public double getRadiusCall() {
        return radiusCall;
    }

    /**
     * Java picks this overload whenever the argument is an int; the assignment widens it, so both
     * overloads write the same double field.
     */
    public void setRadiusCall(int radiusCall) { this.radiusCall = radiusCall; }

    public void setRadiusCall(double radiusCall) { this.radiusCall = radiusCall; }

    public void setCheckTriggerDataIntervalMobile(int checkTriggerDataIntervalMobile){
        this.checkTriggerDataIntervalMobile = checkTriggerDataIntervalMobile;
    }

    public void setCheckTriggerDataIntervalTV(int checkTriggerDataIntervalTV){
        this.checkTriggerDataIntervalTV = checkTriggerDataIntervalTV;
    }

    public void setDurationIn3G(int durationIn3G) {
        this.durationIn3G = durationIn3G;
    }

    public void setNotificationTTL(int notificationTTL) {
        this.notificationTTL = notificationTTL;
    }

    public void setTimeBetweenCall(int timeBetweenCall) {
        this.timeBetweenCall = timeBetweenCall;
    }

    public void setTimeInSamePosition(int timeInSamePosition) {
        this.timeInSamePosition = timeInSamePosition;
    }

    public int getTimeBetweenCall() {
        return timeBetweenCall;
    }

    public int getTimeInSamePosition() {
        return timeInSamePosition;
    }
}
