package com.mitavan.smartagentpro.qoe.models;

/**
 * A trigger area: centre and radius, the radius in kilometres. All values are Strings.
 */
public class Position3GSO {
    private String latitude;
    private String longitude;
    private String radius;
    private String type;
    private String idTrigger;
    private String tag;
    private String idProject;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getRadius() {
        return radius;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIdTrigger(String idTrigger) {
        this.idTrigger = idTrigger;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIdProject(String idProject) {
        this.idProject = idProject;
    }
}
