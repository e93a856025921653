package com.mitavan.smartagentpro.models;

import com.mitavan.smartagentpro.services.PositionService;

/**
 * Copy of the position PositionService holds when this object is built. Later position updates do
 * not change it.
 */
public class PositionData {
    private String latitude;
    private String longitude;
    private String speed;
    private String accuracy;

    public PositionData() {
        this.latitude = PositionService.getLatitude();
        this.longitude = PositionService.getLongitude();
        this.speed = PositionService.getSpeed();
        this.accuracy = PositionService.getAccuracy();
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSpeed() {
        return speed;
    }

    public String getAccuracy() {
        return accuracy;
    }
}
