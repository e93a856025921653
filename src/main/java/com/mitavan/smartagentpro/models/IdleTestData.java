/*
 * Carries the results of an idle-mode sample run and passes them between Android components as a
 * Parcelable. Values arrive only through the setters and leave through the getters, and the class
 * computes nothing itself. writeToParcel and the Parcel constructor must write and read the same
 * fields in the same order, and CREATOR is how Android reaches that constructor. Per-technology
 * sample counts are held twice, as eight int fields and as a keyed map, and nothing here keeps the
 * two in step.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdleTestData implements Parcelable {

    private String duration;
    private int numSample = 0;
    private List<String> technologiesArray;
    private int numberOfCellChange = 0;
    private int numberOfTechnologyChange = 0;
    private String technologies;
    private String samplesForTechnology;
    private int samples2G = 0;
    private int samples3G = 0;
    private int samples4G = 0;
    private int samples5G = 0;
    private int samplesWiFi = 0;
    private int samplesOutOfService = 0;
    private int samplesEmergencyOnly = 0;
    private int samplesAirplaneMode = 0;
    /**
     * Keyed by the labels that the no-argument constructor seeds with zero; a map passed to the
     * setter or rebuilt from a parcel holds whatever keys it was given.
     */
    private Map<String, Integer> samplesForTechnologyMap;

    /**
     * Starts with an empty technology list and each of the eight labels at zero, so a label can be
     * read before any sample is counted. The Parcel constructor skips this setup and takes the
     * list and map contents only from the parcel.
     */
    public IdleTestData() {
        technologiesArray = new ArrayList<>();
        samplesForTechnologyMap = new HashMap<>();
        samplesForTechnologyMap.put("2G", 0);
        samplesForTechnologyMap.put("3G", 0);
        samplesForTechnologyMap.put("4G", 0);
        samplesForTechnologyMap.put("5G", 0);
        samplesForTechnologyMap.put("WiFi", 0);
        samplesForTechnologyMap.put("Out of Service", 0);
        samplesForTechnologyMap.put("Emergency Only", 0);
        samplesForTechnologyMap.put("Airplane Mode", 0);
    }

    public String getDuration() {
        return duration;
    }

    public int getNumSample() {
        return numSample;
    }

    public List<String> getTechnologiesArray() {
        return technologiesArray;
    }

    public int getNumberOfCellChange() {
        return numberOfCellChange;
    }

    public int getNumberOfTechnologyChange() {
        return numberOfTechnologyChange;
    }

    public String getTechnologies() {
        return technologies;
    }

    public String getSamplesForTechnology() {
        return samplesForTechnology;
    }

    public int getSamples2G() {
        return samples2G;
    }

    public int getSamples3G() {
        return samples3G;
    }

    public int getSamples4G() {
        return samples4G;
    }

    public int getSamples5G() {
        return samples5G;
    }

    public int getSamplesWiFi() {
        return samplesWiFi;
    }

    public int getSamplesOutOfService() {
        return samplesOutOfService;
    }

    public int getSamplesEmergencyOnly() {
        return samplesEmergencyOnly;
    }

    public int getSamplesAirplaneMode() {
        return samplesAirplaneMode;
    }

    public Map<String, Integer> getSamplesForTechnologyMap() {
        return samplesForTechnologyMap;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setNumSample(int numSample) {
        this.numSample = numSample;
    }

    public void setTechnologiesArray(List<String> technologiesArray) {
        this.technologiesArray = technologiesArray;
    }

    public void setNumberOfCellChange(int numberOfCellChange) {
        this.numberOfCellChange = numberOfCellChange;
    }

    public void setNumberOfTechnologyChange(int numberOfTechnologyChange) {
        this.numberOfTechnologyChange = numberOfTechnologyChange;
    }

    public void setTechnologies(String technologies) {
        this.technologies = technologies;
    }

    public void setSamplesForTechnology(String samplesForTechnology) {
        this.samplesForTechnology = samplesForTechnology;
    }

    public void setSamples2G(int samples2G) {
        this.samples2G = samples2G;
    }

    public void setSamples3G(int samples3G) {
        this.samples3G = samples3G;
    }

    public void setSamples4G(int samples4G) {
        this.samples4G = samples4G;
    }

    public void setSamples5G(int samples5G) {
        this.samples5G = samples5G;
    }

    public void setSamplesWiFi(int samplesWiFi) {
        this.samplesWiFi = samplesWiFi;
    }

    public void setSamplesOutOfService(int samplesOutOfService) {
        this.samplesOutOfService = samplesOutOfService;
    }

    public void setSamplesEmergencyOnly(int samplesEmergencyOnly) {
        this.samplesEmergencyOnly = samplesEmergencyOnly;
    }

    public void setSamplesAirplaneMode(int samplesAirplaneMode) {
        this.samplesAirplaneMode = samplesAirplaneMode;
    }

    public void setSamplesForTechnologyMap(Map<String, Integer> samplesForTechnologyMap) {
        this.samplesForTechnologyMap = samplesForTechnologyMap;
    }

    /**
     * Writes sixteen values in a fixed order that the Parcel constructor reads back one for one.
     * Adding, removing or moving a line here without the same change there shifts every later read
     * onto the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.duration);
        dest.writeInt(this.numSample);
        // A null list is written as a length of -1, which createStringArrayList turns back into
        // null rather than an empty list.
        dest.writeStringList(this.technologiesArray);
        dest.writeInt(this.numberOfCellChange);
        dest.writeInt(this.numberOfTechnologyChange);
        dest.writeString(this.technologies);
        dest.writeString(this.samplesForTechnology);
        dest.writeInt(this.samples2G);
        dest.writeInt(this.samples3G);
        dest.writeInt(this.samples4G);
        dest.writeInt(this.samples5G);
        dest.writeInt(this.samplesWiFi);
        dest.writeInt(this.samplesOutOfService);
        dest.writeInt(this.samplesEmergencyOnly);
        dest.writeInt(this.samplesAirplaneMode);
        // writeMap stores the entry count and then each key and value with a type tag, so keys and
        // values must be types Parcel can write as values; String and Integer are.
        dest.writeMap(this.samplesForTechnologyMap);
    }

    protected IdleTestData(Parcel in) {
        this.duration = in.readString();
        this.numSample = in.readInt();
        this.technologiesArray = in.createStringArrayList();
        this.numberOfCellChange = in.readInt();
        this.numberOfTechnologyChange = in.readInt();
        this.technologies = in.readString();
        this.samplesForTechnology = in.readString();
        this.samples2G = in.readInt();
        this.samples3G = in.readInt();
        this.samples4G = in.readInt();
        this.samples5G = in.readInt();
        this.samplesWiFi = in.readInt();
        this.samplesOutOfService = in.readInt();
        this.samplesEmergencyOnly = in.readInt();
        this.samplesAirplaneMode = in.readInt();
        // readMap fills a map it is given instead of returning one, so a fresh HashMap comes
        // first. If the written map was null its count is -1, no entries are read, and the copy
        // holds an empty map rather than null.
        this.samplesForTechnologyMap = new HashMap<>();
        in.readMap(this.samplesForTechnologyMap, Integer.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel with a parcel positioned at this object's data, and newArray
     * when it needs a typed array of them.
     */
    public static final Creator<IdleTestData> CREATOR = new Creator<IdleTestData>() {
        @Override
        public IdleTestData createFromParcel(Parcel source) {
            return new IdleTestData(source);
        }

        @Override
        public IdleTestData[] newArray(int size) {
            return new IdleTestData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
