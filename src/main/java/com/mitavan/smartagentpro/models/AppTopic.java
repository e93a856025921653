/*
 * Pairs a package identifier with an application name. Both start null and are filled only through
 * setters, with no validation or link between them.
 */
package com.mitavan.smartagentpro.models;

public class AppTopic {
    private String appPackage;
    private String applicationName;

    public String getAppPackage() {
        return appPackage;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }
}
