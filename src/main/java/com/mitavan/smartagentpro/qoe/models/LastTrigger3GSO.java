package com.mitavan.smartagentpro.qoe.models;

/**
 * Where and when a trigger last started. timestamp is the creation time in epoch milliseconds.
 */
public class LastTrigger3GSO {
    private double latitude;
    private double longitude;
    private double radius;
    private long timestamp;

    public LastTrigger3GSO() {
        this.timestamp = System.currentTimeMillis();
    }

    public LastTrigger3GSO(double radius, double latitude, double longitude) {
        this();
        this.radius = radius;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
