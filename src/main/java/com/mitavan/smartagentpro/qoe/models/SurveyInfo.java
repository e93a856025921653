/*
 * Holds one survey's descriptive record as nine strings and lets it pass between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle the fields in
 * the same order. CREATOR is the hook the platform uses to rebuild instances from that stream.
 */
package com.mitavan.smartagentpro.qoe.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyInfo implements Parcelable {
    private String id, idAccount, idLicense, timestamp, name, info, language;
    /**
     * isAnswered and deleted are stored as text, not booleans, so any flag value is compared as a
     * string, and both start out null.
     */
    private String isAnswered, deleted;

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    /**
     * Required by Parcelable: createFromParcel delegates to the protected constructor, and
     * newArray returns an array of the requested size filled with nulls.
     */
    public static final Creator<SurveyInfo> CREATOR = new Creator<SurveyInfo>() {
        @Override
        public SurveyInfo createFromParcel(Parcel in) {
            return new SurveyInfo(in);
        }

        @Override
        public SurveyInfo[] newArray(int size) {
            return new SurveyInfo[size];
        }
    };

    public String getIsAnswered() {
        return isAnswered;
    }

    public void setIsAnswered(String isAnswered) {
        this.isAnswered = isAnswered;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getLanguage() {
        return language;
    }

    public String getId() {
        return id;
    }

    public String getIdAccount() {
        return idAccount;
    }

    public String getIdLicense() {
        return idLicense;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdAccount(String idAccount) {
        this.idAccount = idAccount;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * This is the class's only constructor, so code outside this package, other than subclasses,
     * can obtain instances only through CREATOR. The reads must match writeToParcel's order
     * exactly, because every field is a string: swapping two reads would silently put, say, name
     * into timestamp.
     */
    protected SurveyInfo(Parcel in) {
        id = in.readString();
        idAccount = in.readString();
        idLicense = in.readString();
        timestamp = in.readString();
        name = in.readString();
        info = in.readString();
        language = in.readString();
        isAnswered = in.readString();
        deleted = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(idAccount);
        dest.writeString(idLicense);
        dest.writeString(timestamp);
        dest.writeString(name);
        dest.writeString(info);
        dest.writeString(language);
        dest.writeString(isAnswered);
        dest.writeString(deleted);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
