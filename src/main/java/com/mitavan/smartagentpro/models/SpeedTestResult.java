/*
 * Holds one speed test outcome as a plain mutable bean: measured values and result texts as
 * strings, integer group ids, the selected threshold records and two lists of ErrorLog entries.
 * Three inner threshold classes carry limits and values, and each must be created through an
 * existing SpeedTestResult instance because they are not static. Nothing is validated or derived
 * here, and every getter returns exactly what its setter last stored. toString flattens the whole
 * object, thresholds and error lists included, into one debug string.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

/**
 * No constructor is declared, so the default one leaves every String, threshold and list null and
 * every int 0 until setters run; callers reading a field must cope with null.
 */
public class SpeedTestResult {
    /**
     * Plain ints, so an unset id or uidEventData reads as 0 rather than null, and an unset value
     * cannot be told apart from a stored zero.
     */
    private int id;
    private int uidEventData;
    /**
     * Speeds, ping and jitter are kept as strings, so any unit or number format is whatever the
     * caller supplied; no arithmetic is done on them here.
     */
    private String downloadSpeed;
    private String uploadSpeed;
    private String ping;
    private String jitter;
    private String protocol;
    private String location;
    /**
     * selectedThDownload and selectedThCaDownload share the ThresholdDownload type but are set and
     * read independently of each other.
     */
    private ThresholdDownload selectedThDownload;
    private ThresholdDownload selectedThCaDownload;
    private ThresholdUpload selectedThUpload;
    /**
     * The pollution threshold keeps a single val where the other two threshold classes keep val1
     * and val2.
     */
    private ThresholdPollutionDownload selectedThPoll;
    /**
     * Six group ids, one for each of download, upload and poll paired with 3G and 4G; each
     * defaults to 0 when never set.
     */
    private int thGroupIdDownload3G;
    private int thGroupIdDownload4G;
    private int thGroupIdUpload3G;
    private int thGroupIdUpload4G;
    private int thGroupIdPoll3G;
    private int thGroupIdPoll4G;
    /**
     * Result strings are stored apart from the thresholds above; nothing in this class links a
     * result to the threshold record or group id it relates to.
     */
    private String resultDownload;
    private String resultCaDownload;
    private String resultPoll3GDownload;
    private String resultPoll4GDownload;
    /**
     * Error lists start as null, not empty; the setter stores the caller's list reference without
     * copying, so later changes to that list show up here and in toString.
     */
    private List<ErrorLog> errorDownload;
    private String resultUpload;
    private String resultCaUpload;
    private String resultPoll3GUpload;
    private String resultPoll4GUpload;
    private List<ErrorLog> errorUpload;

    /**
     * Non-static inner class: each instance keeps a hidden reference to the SpeedTestResult that
     * created it and must be built as outer.new ThresholdDownload(), so it cannot be instantiated
     * without an enclosing result.
     */
    public class ThresholdDownload{
        /**
         * Package-private fields, so code in this package can read or write them without the
         * accessors; all six start null.
         */
        String th1;
        String th2;
        String val1;
        String val2;
        String technology;
        String tgTypeDownload;

        public String getTh1() {
            return th1;
        }
        public String getTh2() {
            return th2;
        }
        public String getVal1() {
            return val1;
        }
        public String getVal2() {
            return val2;
        }
        public String getTechnology() { return technology; }
        public String getTgTypeDownload() { return tgTypeDownload; }

        public void setTh1(String t1) {
            th1 = t1;
        }
        public void setTh2(String t2) {
            th2 = t2;
        }
        public void setVal1(String v1) {
            val1 = v1;
        }
        public void setVal2(String v2) {
            val2 = v2;
        }
        public void setTechnology(String techn) {
            technology = techn;
        }
        public void setTgTypeDownload(String tg) {
            tgTypeDownload = tg;
        }
        /**
         * Prints technology and tgTypeDownload before the values and limits, so the printed order
         * differs from the field order; unset fields appear as the text null.
         */
        @Override
        public String toString() {
            return "ThresholdDownload{" +
                    "technology='" + technology + '\'' +
                    ", tgTypeDownload='" + tgTypeDownload + '\'' +
                    ", val1='" + val1 + '\'' +
                    ", val2='" + val2 + '\'' +
                    ", th1='" + th1 + '\'' +
                    ", th2='" + th2 + '\'' +
                    '}';
        }
    }
    /**
     * Same shape as ThresholdDownload, with tgTypeUpload in place of tgTypeDownload; it is also a
     * non-static inner class that needs an enclosing SpeedTestResult to be created.
     */
    public class ThresholdUpload{

        String th1;
        String th2;
        String val1;
        String val2;
        String technology;
        String tgTypeUpload;

        public String getTh1() {
            return th1;
        }
        public String getTh2() {
            return th2;
        }
        public String getVal1() {
            return val1;
        }
        public String getVal2() {
            return val2;
        }
        public String getTechnology() { return technology; }
        public String getTgTypeUpload() { return tgTypeUpload; }

        public void setTh1(String t1) {
            th1 = t1;
        }
        public void setTh2(String t2) {
            th2 = t2;
        }
        public void setVal1(String v1) {
            val1 = v1;
        }
        public void setVal2(String v2) {
            val2 = v2;
        }
        public void setTechnology(String tech) {
            technology = tech;
        }
        public void setTgTypeUpload(String tgUp) {
            tgTypeUpload = tgUp;
        }
        @Override
        public String toString() {
            return "ThresholdUpload{" +
                    "technology='" + technology + '\'' +
                    ", tgTypeUpload='" + tgTypeUpload + '\'' +
                    ", val1='" + val1 + '\'' +
                    ", val2='" + val2 + '\'' +
                    ", th1='" + th1 + '\'' +
                    ", th2='" + th2 + '\'' +
                    '}';
        }
    }
    /**
     * Inner class like the other two, but it keeps one val instead of val1 and val2, and its
     * toString prints val between tgTypePoll and th1.
     */
    public class ThresholdPollutionDownload{
        String th1;
        String th2;
        String val;
        String technology;
        String tgTypePoll;

        public String getTh1() {
            return th1;
        }
        public String getTh2() {
            return th2;
        }
        public String getVal() {
            return val;
        }
        public String getTechnology() { return technology; }
        public String getTgTypePoll() { return tgTypePoll; }

        public void setTh1(String t1) {
            th1 = t1;
        }
        public void setTh2(String t2) {
            th2 = t2;
        }
        public void setVal(String v) {
            val = v;
        }
        public void setTechnology(String tech) { technology = tech;}
        public void setTgTypePoll(String tgPoll) { tgTypePoll = tgPoll; }

        @Override
        public String toString() {
            return "ThresholdPollutionDownload{" +
                    "technology='" + technology + '\'' +
                    ", tgTypePoll='" + tgTypePoll + '\'' +
                    ", val='" + val + '\'' +
                    ", th1='" + th1 + '\'' +
                    ", th2='" + th2 + '\'' +
                    '}';
        }
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the returned list changes this
     * object; null if setErrorDownload was never called.
     */
    public List<ErrorLog> getErrorDownload() {
        return errorDownload;
    }

    public List<ErrorLog> getErrorUpload() {
        return errorUpload;
    }

    public int getId() {
        return id;
    }

    public String getJitter() {
        return jitter;
    }

    public String getLocation() {
        return location;
    }

    public String getPing() {
        return ping;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getResultCaDownload() {
        return resultCaDownload;
    }

    public String getResultCaUpload() {
        return resultCaUpload;
    }

    public String getResultDownload() {
        return resultDownload;
    }

    public String getResultPoll3GDownload() {
        return resultPoll3GDownload;
    }

    public String getResultPoll3GUpload() {
        return resultPoll3GUpload;
    }

    public String getResultPoll4GDownload() {
        return resultPoll4GDownload;
    }

    public String getResultPoll4GUpload() {
        return resultPoll4GUpload;
    }

    public String getResultUpload() {
        return resultUpload;
    }

    /**
     * Returns the same ThresholdDownload object that was stored; edits made through its setters
     * change what this result holds and prints.
     */
    public ThresholdDownload getSelectedThCaDownload() {
        return selectedThCaDownload;
    }

    public ThresholdDownload getSelectedThDownload() {
        return selectedThDownload;
    }

    public ThresholdPollutionDownload getSelectedThPoll() {
        return selectedThPoll;
    }

    public ThresholdUpload getSelectedThUpload() {
        return selectedThUpload;
    }

    public int getThGroupIdDownload3G() {
        return thGroupIdDownload3G;
    }

    public int getThGroupIdDownload4G() {
        return thGroupIdDownload4G;
    }

    public int getThGroupIdPoll3G() {
        return thGroupIdPoll3G;
    }

    public int getThGroupIdPoll4G() {
        return thGroupIdPoll4G;
    }

    public int getThGroupIdUpload3G() {
        return thGroupIdUpload3G;
    }

    public int getThGroupIdUpload4G() {
        return thGroupIdUpload4G;
    }

    public int getUidEventData() {
        return uidEventData;
    }

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setErrorDownload(List<ErrorLog> errorDownload) {
        this.errorDownload = errorDownload;
    }

    public void setErrorUpload(List<ErrorLog> errorUpload) {
        this.errorUpload = errorUpload;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJitter(String jitter) {
        this.jitter = jitter;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setResultCaDownload(String resultCaDownload) {
        this.resultCaDownload = resultCaDownload;
    }

    public void setResultCaUpload(String resultCaUpload) {
        this.resultCaUpload = resultCaUpload;
    }

    public void setResultDownload(String resultDownload) {
        this.resultDownload = resultDownload;
    }

    public void setResultPoll3GDownload(String resultPoll3GDownload) {
        this.resultPoll3GDownload = resultPoll3GDownload;
    }

    public void setResultPoll3GUpload(String resultPoll3GUpload) {
        this.resultPoll3GUpload = resultPoll3GUpload;
    }

    public void setResultPoll4GDownload(String resultPoll4GDownload) {
        this.resultPoll4GDownload = resultPoll4GDownload;
    }

    public void setResultPoll4GUpload(String resultPoll4GUpload) {
        this.resultPoll4GUpload = resultPoll4GUpload;
    }

    public void setResultUpload(String resultUpload) {
        this.resultUpload = resultUpload;
    }

    public void setSelectedThCaDownload(ThresholdDownload selectedThCaDownload) {
        this.selectedThCaDownload = selectedThCaDownload;
    }

    public void setSelectedThDownload(ThresholdDownload selectedThDownload) {
        this.selectedThDownload = selectedThDownload;
    }

    public void setSelectedThPoll(ThresholdPollutionDownload selectedThPoll) {
        this.selectedThPoll = selectedThPoll;
    }

    public void setSelectedThUpload(ThresholdUpload selectedThUpload) {
        this.selectedThUpload = selectedThUpload;
    }

    public void setThGroupIdDownload3G(int thGroupIdDownload3G) {
        this.thGroupIdDownload3G = thGroupIdDownload3G;
    }

    public void setThGroupIdDownload4G(int thGroupIdDownload4G) {
        this.thGroupIdDownload4G = thGroupIdDownload4G;
    }

    public void setThGroupIdPoll3G(int thGroupIdPoll3G) {
        this.thGroupIdPoll3G = thGroupIdPoll3G;
    }

    public void setThGroupIdPoll4G(int thGroupIdPoll4G) {
        this.thGroupIdPoll4G = thGroupIdPoll4G;
    }

    public void setThGroupIdUpload3G(int thGroupIdUpload3G) {
        this.thGroupIdUpload3G = thGroupIdUpload3G;
    }

    public void setThGroupIdUpload4G(int thGroupIdUpload4G) {
        this.thGroupIdUpload4G = thGroupIdUpload4G;
    }

    public void setUidEventData(int uidEventData) {
        this.uidEventData = uidEventData;
    }

    public void setUploadSpeed(String uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }


    /**
     * Builds a debug string by concatenation: ids and group ids first, then the four thresholds
     * through their own toString, location, speeds, ping, and the download and upload results each
     * followed by its error list printed through the list's own toString. Every value, objects and
     * lists included, is wrapped in single quotes, and a null prints as null. jitter and protocol
     * are not written into this string.
     */
    @Override
    public String toString() {
        return "SpeedTestResult{" +
                "id=" + id +
                ", uidEventData=" + uidEventData +
                ", thGroupIdDownload3G=" + thGroupIdDownload3G +
                ", thGroupIdUpload3G=" + thGroupIdUpload3G +
                ", thGroupIdDownload4G=" + thGroupIdDownload4G +
                ", thGroupIdUpload4G=" + thGroupIdUpload4G +
                ", thGroupIdPoll3G=" + thGroupIdPoll3G +
                ", thGroupIdPoll4G=" + thGroupIdPoll4G +
                ", selectedThDownload='" + selectedThDownload + '\'' +
                ", selectedThCaDownload='" + selectedThCaDownload + '\'' +
                ", selectedThUpload='" + selectedThUpload + '\'' +
                ", selectedThPoll='" + selectedThPoll + '\'' +
                ", location='" + location + '\'' +
                ", downloadSpeed='" + downloadSpeed + '\'' +
                ", uploadSpeed='" + uploadSpeed + '\'' +
                ", ping='" + ping + '\'' +
                ", resultDownload='" + resultDownload + '\'' +
                ", resultCaDownload='" + resultCaDownload + '\'' +
                ", resultPoll3GDownload='" + resultPoll3GDownload + '\'' +
                ", resultPoll4GDownload='" + resultPoll4GDownload + '\'' +
                ", errorDownload='" + errorDownload + '\'' +
                ", resultUpload='" + resultUpload + '\'' +
                ", resultCaUpload='" + resultCaUpload + '\'' +
                ", resultPoll3GUpload='" + resultPoll3GUpload + '\'' +
                ", resultPoll4GUpload='" + resultPoll4GUpload + '\'' +
                ", errorUpload='" + errorUpload + '\'' +
                '}';
    }
}
