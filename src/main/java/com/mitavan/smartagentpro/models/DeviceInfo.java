/*
 * Records build details of the running device, filled from android.os.Build at construction, plus
 * operator and SIM operator names set later by callers. Setters can overwrite any value, and
 * toString renders all eight fields on one line.
 */
package com.mitavan.smartagentpro.models;

import android.os.Build;

public class DeviceInfo {
    private String api;
    private String buildHost;
    private String buildNumber;
    private String manufacturer;
    private String modelNumber;
    private String operator;
    private String osVersion;
    private String simOperatorName;

    /**
     * operator and simOperatorName are not filled here and stay null until their setters run.
     */
    public DeviceInfo() {
        this.manufacturer = Build.MANUFACTURER;
        this.modelNumber = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        this.api = String.valueOf(Build.VERSION.SDK_INT);
        this.buildHost = Build.HOST;
        // Joins ID and INCREMENTAL with a dot, so ID X with incremental 42 gives "X.42".
        this.buildNumber = Build.ID + "." + Build.VERSION.INCREMENTAL;
    }

    public String getApi() {
        return this.api;
    }

    public String getBuildHost() {
        return this.buildHost;
    }

    public String getBuildNumber() {
        return this.buildNumber;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public String getModelNumber() {
        return this.modelNumber;
    }

    public String getOperator() {
        return this.operator;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getSimOperatorName() {
        return this.simOperatorName;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setBuildHost(String buildHost) {
        this.buildHost = buildHost;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    @Override
    public String toString() {
        // Lists fields in a different order from their declarations, ending with simOperatorName
        // then operator; unset values print as null inside the quotes, for example
        // operator='null'.
        return "deviceInfo{manufacturer='" + this.manufacturer + '\'' + ", modelNumber='" + this.modelNumber + '\'' + ", osVersion='" + this.osVersion + '\'' + ", api='" + this.api + '\'' + ", buildHost='" + this.buildHost + '\'' + ", buildNumber='" + this.buildNumber + '\'' + ", simOperatorName='" + this.simOperatorName + '\'' + ", operator='" + this.operator + '\'' + '}';
    }
}
