/*
 * Pairs an application name with an image string. The constructor requires both up front, though
 * setters can replace either later and neither is checked for null.
 */
package com.mitavan.smartagentpro.models;

public class AppIcon {
    String applicationName;
    String image;

    public AppIcon(String applicationName, String image) {
        this.applicationName = applicationName;
        this.image = image;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getImage() {
        return image;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
