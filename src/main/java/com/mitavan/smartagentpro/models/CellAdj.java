/*
 * Holds a pair of site positions, one under 4G fields and one under 5G fields, plus a fwa value,
 * all as strings, and lets Android pass them as a Parcel. Its only constructor takes a Parcel, so
 * new instances come from CREATOR rather than from plain construction. Fields are read there and
 * written by the write method in the same seven-field order, which both sides must keep.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CellAdj implements Parcelable {
    private String site4G;
    private String latitude4G;
    private String longitude4G;
    private String site5G;
    private String latitude5G;
    private String longitude5G;
    private String fwa;

    /**
     * Reads the 4G site and its coordinates, then the 5G site and its coordinates, then fwa, in
     * the same order the write method uses.
     */
    protected CellAdj(Parcel in) {
        this.site4G = in.readString();
        this.latitude4G = in.readString();
        this.longitude4G = in.readString();
        this.site5G = in.readString();
        this.latitude5G = in.readString();
        this.longitude5G = in.readString();
        this.fwa = in.readString();
    }

    /**
     * createFromParcel is the usual way to get an instance, because the class declares no public
     * constructor.
     */
    public static final Creator<CellAdj> CREATOR = new Creator<CellAdj>() {
        @Override
        public CellAdj createFromParcel(Parcel in) {
            return new CellAdj(in);
        }

        @Override
        public CellAdj[] newArray(int size) {
            return new CellAdj[size];
        }
    };

    public String getSite4G() {
        return site4G;
    }

    public String getLatitude4G() {
        return latitude4G;
    }

    public String getLongitude4G() {
        return longitude4G;
    }

    public String getSite5G() {
        return site5G;
    }

    public String getLatitude5G() {
        return latitude5G;
    }

    public String getLongitude5G() {
        return longitude5G;
    }

    public String getFwa() {
        return fwa;
    }

    public void setSite4G(String site4G) {
        this.site4G = site4G;
    }

    public void setLatitude4G(String latitude4G) {
        this.latitude4G = latitude4G;
    }

    public void setLongitude4G(String longitude4G) {
        this.longitude4G = longitude4G;
    }

    public void setSite5G(String site5G) {
        this.site5G = site5G;
    }

    public void setLatitude5G(String latitude5G) {
        this.latitude5G = latitude5G;
    }

    public void setLongitude5G(String longitude5G) {
        this.longitude5G = longitude5G;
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
        // Seven strings in the order the Parcel constructor reads them; a change here needs the
        // same change there.
        dest.writeString(this.site4G);
        dest.writeString(this.latitude4G);
        dest.writeString(this.longitude4G);
        dest.writeString(this.site5G);
        dest.writeString(this.latitude5G);
        dest.writeString(this.longitude5G);
        dest.writeString(this.fwa);
    }
}
