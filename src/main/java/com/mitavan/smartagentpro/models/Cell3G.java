/*
 * Holds a cell record as ten string fields, one more than the 2G record because it adds sc, and
 * lets Android pass it between components as a Parcel. The full constructor sets eight fields and
 * leaves orientation and amplitude null until their setters run. The write method and the Parcel
 * constructor must keep the same field order, since the parcel carries values by position alone.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Cell3G implements Parcelable {
    private String cell;
    private String site;
    private String nameSite;
    private String system;
    private String sc;
    private String lac;
    private String latitude;
    private String longitude;
    private String orientation;
    private String amplitude;

    /**
     * Orientation and amplitude are not arguments here and stay null after this constructor.
     */
    public Cell3G(String cell, String site, String nameSite, String system, String sc, String lac, String latitude, String longitude) {
        this.cell = cell;
        this.site = site;
        this.nameSite = nameSite;
        this.system = system;
        this.sc = sc;
        this.lac = lac;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Leaves every field null; callers fill them through the setters.
     */
    public Cell3G() {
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

    public String getSc() {
        return sc;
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

    public void setSc(String sc) {
        this.sc = sc;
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
        // Order: cell, site, nameSite, system, sc, lac, latitude, longitude, orientation,
        // amplitude. The Parcel constructor reads in this order, so changing one list means
        // changing the other.
        dest.writeString(this.cell);
        dest.writeString(this.site);
        dest.writeString(this.nameSite);
        dest.writeString(this.system);
        dest.writeString(this.sc);
        dest.writeString(this.lac);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.orientation);
        dest.writeString(this.amplitude);
    }

    /**
     * Reads by position, so sc is taken as the fifth string and lac as the sixth, matching the
     * write order.
     */
    protected Cell3G(Parcel in) {
        this.cell = in.readString();
        this.site = in.readString();
        this.nameSite = in.readString();
        this.system = in.readString();
        this.sc = in.readString();
        this.lac = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.orientation = in.readString();
        this.amplitude = in.readString();
    }

    /**
     * Android rebuilds instances by looking up this static field by name; newArray only allocates
     * a null-filled array of the requested size.
     */
    public static final Creator<Cell3G> CREATOR = new Creator<Cell3G>() {
        @Override
        public Cell3G createFromParcel(Parcel source) {
            return new Cell3G(source);
        }

        @Override
        public Cell3G[] newArray(int size) {
            return new Cell3G[size];
        }
    };
}
