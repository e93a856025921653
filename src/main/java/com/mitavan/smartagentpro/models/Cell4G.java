/*
 * Holds a cell record as twelve string fields and lets Android pass it between components as a
 * Parcel. Unlike the 2G and 3G records, it has no site, system or lac fields, but it adds
 * eNodebId, lnCelId, freqLte, dlBandWidth, fwa and videoOpt. The full constructor sets eight
 * fields; orientation, amplitude, fwa and videoOpt stay null until their setters are called. The
 * write method and the Parcel constructor share one field order, which must be kept in step
 * because the parcel holds values by position alone.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Cell4G implements Parcelable {
    private String cell;
    private String nameSite;
    private String eNodebId;
    private String lnCelId;
    private String freqLte;
    private String dlBandWidth;
    private String latitude;
    private String longitude;
    private String orientation;
    private String amplitude;
    private String fwa;
    private String videoOpt;

    /**
     * Leaves orientation, amplitude, fwa and videoOpt null; a parcel round trip keeps them null.
     */
    public Cell4G(String cell, String nameSite, String eNodebId, String lnCelId, String freqLte, String dlBandWidth, String latitude, String longitude) {
        this.cell = cell;
        this.nameSite = nameSite;
        this.eNodebId = eNodebId;
        this.lnCelId = lnCelId;
        this.freqLte = freqLte;
        this.dlBandWidth = dlBandWidth;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Leaves all twelve fields null so callers can fill them through the setters.
     */
    public Cell4G() {
    }

    public String getCell() {
        return cell;
    }

    public String getNameSite() {
        return nameSite;
    }

    public String geteNodebId() {
        return eNodebId;
    }

    public String getLnCelId() {
        return lnCelId;
    }

    public String getFreqLte() {
        return freqLte;
    }

    public String getDlBandWidth() {
        return dlBandWidth;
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

    public String getFwa() {
        return fwa;
    }

    public String getVideoOpt() {
        return videoOpt;
    }

    public void setVideoOpt(String videoOpt) {
        this.videoOpt = videoOpt;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public void setNameSite(String nameSite) {
        this.nameSite = nameSite;
    }

    public void seteNodebId(String eNodebId) {
        this.eNodebId = eNodebId;
    }

    public void setLnCelId(String lnCelId) {
        this.lnCelId = lnCelId;
    }

    public void setFreqLte(String freqLte) {
        this.freqLte = freqLte;
    }

    public void setDlBandWidth(String dlBandWidth) {
        this.dlBandWidth = dlBandWidth;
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

    public void setFwa(String fwa) {
        this.fwa = fwa;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twelve strings in this order, ending with fwa and then videoOpt; the Parcel constructor
        // must read the same sequence.
        dest.writeString(this.cell);
        dest.writeString(this.nameSite);
        dest.writeString(this.eNodebId);
        dest.writeString(this.lnCelId);
        dest.writeString(this.freqLte);
        dest.writeString(this.dlBandWidth);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.orientation);
        dest.writeString(this.amplitude);
        dest.writeString(this.fwa);
        dest.writeString(this.videoOpt);
    }

    /**
     * Mirrors the write order. Reading videoOpt before fwa, for instance, would swap their values
     * without any error.
     */
    protected Cell4G(Parcel in) {
        this.cell = in.readString();
        this.nameSite = in.readString();
        this.eNodebId = in.readString();
        this.lnCelId = in.readString();
        this.freqLte = in.readString();
        this.dlBandWidth = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.orientation = in.readString();
        this.amplitude = in.readString();
        this.fwa = in.readString();
        this.videoOpt = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances; newArray returns an array
     * of nulls of the given size.
     */
    public static final Creator<Cell4G> CREATOR = new Creator<Cell4G>() {
        @Override
        public Cell4G createFromParcel(Parcel source) {
            return new Cell4G(source);
        }

        @Override
        public Cell4G[] newArray(int size) {
            return new Cell4G[size];
        }
    };
}
