/*
 * Holds one cell record as eighteen string fields, filled through setters and read through
 * getters, and lets Android carry it between components as a Parcel. The write method puts the
 * fields into the parcel in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order. A parcel stores no field names, so the two lists must stay
 * aligned: adding, removing or reordering a field on one side alone shifts every later value into
 * the wrong field. No value is parsed or checked here.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Cell implements Parcelable {
    private String type;
    private String cell;
    private String site;
    private String nameSite;
    private String system;
    private String sc;          //# 3G
    private String lac;         //# 2G 3G
    private String pci;         //# 4G
    private String eNodebId;    //# 4G
    private String lnCelId;     //# 4G
    private String freqLte;     //# 4G
    private String dlBandWidth; //# 4G
    /**
     * Coordinates are kept as text like every other field, so any caller that needs numbers must
     * parse them itself and deal with null or malformed values.
     */
    private String latitude;
    private String longitude;
    private String orientation;
    private String amplitude;
    private String distance;
    private String videoOpt;

    /**
     * Every field starts null and is filled by the setters. Parcel.writeString accepts null and
     * readString returns it, so unset fields come back null after a round trip.
     */
    public Cell() {
    }

    public String getSc() {
        return sc;
    }

    public String getPci() {
        return pci;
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

    public String getVideoOpt() {
        return videoOpt;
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

    public String getDistance() {
        return distance;
    }

    public String getAmplitude() {
        return amplitude;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getType() {
        return type;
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

    public void setPci(String pci) {
        this.pci = pci;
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

    public void setVideoOpt(String videoOpt) {
        this.videoOpt = videoOpt;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setAmplitude(String amplitude) {
        this.amplitude = amplitude;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the class holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eighteen strings, written in this exact order; the Parcel constructor below must read
        // them in the same order.
        dest.writeString(this.type);
        dest.writeString(this.cell);
        dest.writeString(this.site);
        dest.writeString(this.nameSite);
        dest.writeString(this.system);
        dest.writeString(this.sc);
        dest.writeString(this.lac);
        dest.writeString(this.pci);
        dest.writeString(this.eNodebId);
        dest.writeString(this.lnCelId);
        dest.writeString(this.freqLte);
        dest.writeString(this.dlBandWidth);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.orientation);
        dest.writeString(this.amplitude);
        dest.writeString(this.distance);
        dest.writeString(this.videoOpt);
    }

    /**
     * Reads the fields in the order they are written above. If, for example, pci were written
     * before sc here but read after it, the value of pci would land in sc and the other way round.
     */
    protected Cell(Parcel in) {
        this.type = in.readString();
        this.cell = in.readString();
        this.site = in.readString();
        this.nameSite = in.readString();
        this.system = in.readString();
        this.sc = in.readString();
        this.lac = in.readString();
        this.pci = in.readString();
        this.eNodebId = in.readString();
        this.lnCelId = in.readString();
        this.freqLte = in.readString();
        this.dlBandWidth = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.orientation = in.readString();
        this.amplitude = in.readString();
        this.distance = in.readString();
        this.videoOpt = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a parcel.
     * newArray returns an array of the given size holding only nulls.
     */
    public static final Creator<Cell> CREATOR = new Creator<Cell>() {
        @Override
        public Cell createFromParcel(Parcel source) {
            return new Cell(source);
        }

        @Override
        public Cell[] newArray(int size) {
            return new Cell[size];
        }
    };
}
