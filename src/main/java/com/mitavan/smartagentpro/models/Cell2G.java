/*
 * Holds a cell record as nine string fields and lets Android pass it between components as a
 * Parcel. The full constructor sets seven fields; orientation and amplitude can only be set
 * through their setters, so they stay null unless a caller sets them. The write method and the
 * Parcel constructor handle the fields in one shared order, which must stay the same on both
 * sides.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Cell2G  implements Parcelable {
    private String cell;
    private String site;
    private String nameSite;
    private String system;
    private String lac;
    private String latitude;
    private String longitude;
    private String orientation;
    private String amplitude;

    /**
     * Leaves orientation and amplitude null; set them afterwards if they are needed.
     */
    public Cell2G(String cell, String site, String nameSite, String system, String lac, String latitude, String longitude) {
        this.cell = cell;
        this.site = site;
        this.nameSite = nameSite;
        this.system = system;
        this.lac = lac;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Leaves every field null so the setters can fill them one by one.
     */
    public Cell2G() {
    }

    public String getCell() {
        return cell;
    }

    public String getSite() {
        return site;
    }

    public String getNameSite() {
        return nameSite;
    }

    public String getSystem() {
        return system;
    }

    public String getLac() {
        return lac;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAmplitude() {
        return amplitude;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setNameSite(String nameSite) {
        this.nameSite = nameSite;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAmplitude(String amplitude) {
        this.amplitude = amplitude;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order runs cell, site, nameSite, system, lac, latitude, longitude, orientation,
        // amplitude; the Parcel constructor must read in this same order.
        dest.writeString(this.cell);
        dest.writeString(this.site);
        dest.writeString(this.nameSite);
        dest.writeString(this.system);
        dest.writeString(this.lac);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.orientation);
        dest.writeString(this.amplitude);
    }

    /**
     * Mirrors the write order exactly; a mismatch would not fail but would quietly swap values
     * between fields.
     */
    protected Cell2G(Parcel in) {
        this.cell = in.readString();
        this.site = in.readString();
        this.nameSite = in.readString();
        this.system = in.readString();
        this.lac = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.orientation = in.readString();
        this.amplitude = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<Cell2G> CREATOR = new Creator<Cell2G>() {
        @Override
        public Cell2G createFromParcel(Parcel source) {
            return new Cell2G(source);
        }

        @Override
        public Cell2G[] newArray(int size) {
            return new Cell2G[size];
        }
    };
}
