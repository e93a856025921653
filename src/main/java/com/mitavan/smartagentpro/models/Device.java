/*
 * Captures the running device's identity at construction: manufacturer, model, OS release, SDK
 * level as a String, a name from ClientHelper.getDeviceName, and two strings built from Build
 * fields.
 */
package com.mitavan.smartagentpro.models;

import android.os.Build;

import client.ClientHelper;

public class Device {
    private String manufacturer;
    private String name;
    private String model;
    private String osVersion;
    private String api;
    private String build;
    private String codeName;

    public Device() {
        this.manufacturer = Build.MANUFACTURER;
        this.name = ClientHelper.getDeviceName();
        this.model = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        this.api = String.valueOf(Build.VERSION.SDK_INT);
        this.build = Build.ID + "." + Build.VERSION.INCREMENTAL;
        // For example product p, device d and ID X give "p/d (X) ", with the trailing space.
        this.codeName = String.format("%s/%s (%s) ", Build.PRODUCT, Build.DEVICE, Build.ID);
    }

}
