/*
 * Carries the record produced for one trigger: the account, client, license, project, survey and
 * trigger identifiers, the ISP, public IP and coordinates, and per-technology and total durations,
 * all as Strings. A nested class lists individual entries, each with its own start and end
 * timestamps, technology, app package and a long duration. The entries live in a list that starts
 * empty and is owned by the record until replaced. No field is computed from another, and nothing
 * is validated.
 */
package com.mitavan.smartagentpro.qoe.models;

import java.util.ArrayList;
import java.util.List;

public class TriggeredData {
    /**
     * The time slot date and array are both held as single Strings, and this class does not split
     * or parse them.
     */
    private String appPackage,timeSlotDate,timeSlotArray;
    /**
     * Durations are Strings here, unlike the int durations on Trigger, and cover 5G, Ethernet and
     * WiFi as well. Coordinates are text too.
     */
    private String duration2G, duration3G, duration4G, duration5G, durationEthernet, durationTotal, durationWiFi
            ,ISP, idAccount, idClient, idLicense, idProject, idSurvey, idTrigger, launchCount, publicIP
            ,latitude, longitude;
    /**
     * Starts as an empty ArrayList, so getDetails returns a usable list on a new object, and
     * entries added through it are stored in this record.
     */
    private List<TriggeredDataDetails> details = new ArrayList<>();

    /**
     * Static, so an entry can be built without a parent record, as new
     * TriggeredData.TriggeredDataDetails(), and then placed in the details list.
     */
    public static class TriggeredDataDetails{
        private String endTimestamp, startTimestamp, technology, appPackage;
        /**
         * A long that defaults to 0. It is not derived from the two timestamps, so it may disagree
         * with them.
         */
        private long duration;

        /**
         * Each entry carries its own app package, separate from the parent record's appPackage,
         * and the two are not synchronised.
         */
        public String getAppPackage() {
            return appPackage;
        }
        public long getDuration() {
            return duration;
        }
        public String getEndTimestamp() {
            return endTimestamp;
        }
        public String getStartTimestamp() {
            return startTimestamp;
        }
        public String getTechnology() {
            return technology;
        }
        public void setAppPackage(String appPackage) {
            this.appPackage = appPackage;
        }
        public void setDuration(long duration) {
            this.duration = duration;
        }
        public void setEndTimestamp(String endTimestamp) {
            this.endTimestamp = endTimestamp;
        }
        public void setStartTimestamp(String startTimestamp) {
            this.startTimestamp = startTimestamp;
        }
        public void setTechnology(String technology) {
            this.technology = technology;
        }
    }

    public String getAppPackage() {
        return appPackage;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<TriggeredDataDetails> getDetails() {
        return details;
    }

    public String getDuration2G() {
        return duration2G;
    }

    public String getDuration3G() {
        return duration3G;
    }

    public String getDuration4G() {
        return duration4G;
    }

    public String getDuration5G() {
        return duration5G;
    }

    public String getDurationEthernet() {
        return durationEthernet;
    }

    /**
     * The total is stored on its own, not summed from the per-technology durations. Setting
     * duration2G to "10" and duration4G to "20" still leaves getDurationTotal returning null.
     */
    public String getDurationTotal() {
        return durationTotal;
    }

    public String getDurationWiFi() {
        return durationWiFi;
    }

    public String getISP() {
        return ISP;
    }

    public String getIdAccount() {
        return idAccount;
    }

    public String getIdClient() {
        return idClient;
    }

    public String getIdLicense() {
        return idLicense;
    }

    public String getIdProject() {
        return idProject;
    }

    public String getIdSurvey() {
        return idSurvey;
    }

    public String getIdTrigger() {
        return idTrigger;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLaunchCount() {
        return launchCount;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPublicIP() {
        return publicIP;
    }

    public String getTimeSlotArray() {
        return timeSlotArray;
    }

    public String getTimeSlotDate() {
        return timeSlotDate;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * Replaces the whole list. Passing null makes getDetails return null from then on, instead of
     * the empty list the object started with.
     */
    public void setDetails(List<TriggeredDataDetails> details) {
        this.details = details;
    }

    public void setDuration2G(String duration2G) {
        this.duration2G = duration2G;
    }

    public void setDuration3G(String duration3G) {
        this.duration3G = duration3G;
    }

    public void setDuration4G(String duration4G) {
        this.duration4G = duration4G;
    }

    public void setDuration5G(String duration5G) {
        this.duration5G = duration5G;
    }

    public void setDurationEthernet(String durationEthernet) {
        this.durationEthernet = durationEthernet;
    }

    public void setDurationTotal(String durationTotal) {
        this.durationTotal = durationTotal;
    }

    public void setDurationWiFi(String durationWiFi) {
        this.durationWiFi = durationWiFi;
    }

    public void setISP(String ISP) {
        this.ISP = ISP;
    }

    public void setIdAccount(String idAccount) {
        this.idAccount = idAccount;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }

    public void setIdProject(String idProject) {
        this.idProject = idProject;
    }

    public void setIdSurvey(String idSurvey) {
        this.idSurvey = idSurvey;
    }

    public void setIdTrigger(String idTrigger) {
        this.idTrigger = idTrigger;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLaunchCount(String launchCount) {
        this.launchCount = launchCount;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPublicIP(String publicIP) {
        this.publicIP = publicIP;
    }

    public void setTimeSlotArray(String timeSlotArray) {
        this.timeSlotArray = timeSlotArray;
    }

    public void setTimeSlotDate(String timeSlotDate) {
        this.timeSlotDate = timeSlotDate;
    }
}
