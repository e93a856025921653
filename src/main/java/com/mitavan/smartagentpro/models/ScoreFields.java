/*
 * Groups nineteen lists of Score entries, one list per measured metric, so a complete set of
 * per-metric values travels as a single object. Most metrics come as a mobile and a wifi variant,
 * freezing is split across five video resolutions and signal across four radio types. The
 * accessors hand out and take in the list references themselves, and any list never set stays
 * null.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class ScoreFields {

    /**
     * The metrics from here to downloadSpeed_wifi, plus the two uploadSpeed fields at the end,
     * come in pairs, a _mobile list and a _wifi list, and each half is set and read on its own, so
     * one can be filled while its partner stays null.
     */
    private List<Score> avgBufferingSpeed_mobile;
    private List<Score> avgBufferingSpeed_wifi;
    private List<Score> avgLatency_mobile;
    private List<Score> avgLatency_wifi;
    private List<Score> avgLoadingTime_mobile;
    private List<Score> avgLoadingTime_wifi;
    private List<Score> downloadSpeed_mobile;
    private List<Score> downloadSpeed_wifi;
    /**
     * Freezing has one list per video resolution, declared in the text order of the suffix rather
     * than by size, so 1080P sits before 480P; nothing here depends on that order.
     */
    private List<Score> freezing_1080P;
    private List<Score> freezing_1440P;
    private List<Score> freezing_2160P;
    private List<Score> freezing_480P;
    private List<Score> freezing_720P;
    /**
     * Signal has one list per radio type, 2G, 3G, 4G and Wifi, with no mobile or wifi suffix since
     * the type is already in the name.
     */
    private List<Score> signal2G;
    private List<Score> signal3G;
    private List<Score> signal4G;
    private List<Score> signalWifi;
    private List<Score> uploadSpeed_mobile;
    private List<Score> uploadSpeed_wifi;

    /**
     * Each getter returns the stored reference, or null if it was never set; no empty list is put
     * in its place, so callers check for null before iterating.
     */
    public List<Score> getAvgBufferingSpeed_mobile() {
        return avgBufferingSpeed_mobile;
    }

    public List<Score> getAvgBufferingSpeed_wifi() {
        return avgBufferingSpeed_wifi;
    }

    public List<Score> getAvgLatency_mobile() {
        return avgLatency_mobile;
    }

    public List<Score> getAvgLatency_wifi() {
        return avgLatency_wifi;
    }

    public List<Score> getAvgLoadingTime_mobile() {
        return avgLoadingTime_mobile;
    }

    public List<Score> getAvgLoadingTime_wifi() {
        return avgLoadingTime_wifi;
    }

    public List<Score> getDownloadSpeed_mobile() {
        return downloadSpeed_mobile;
    }

    public List<Score> getDownloadSpeed_wifi() {
        return downloadSpeed_wifi;
    }

    public List<Score> getFreezing_1080P() {
        return freezing_1080P;
    }

    public List<Score> getFreezing_1440P() {
        return freezing_1440P;
    }

    public List<Score> getFreezing_2160P() {
        return freezing_2160P;
    }

    public List<Score> getFreezing_480P() {
        return freezing_480P;
    }

    public List<Score> getFreezing_720P() {
        return freezing_720P;
    }

    public List<Score> getSignal2G() {
        return signal2G;
    }

    public List<Score> getSignal3G() {
        return signal3G;
    }

    public List<Score> getSignal4G() {
        return signal4G;
    }

    public List<Score> getSignalWifi() {
        return signalWifi;
    }

    public List<Score> getUploadSpeed_mobile() {
        return uploadSpeed_mobile;
    }

    public List<Score> getUploadSpeed_wifi() {
        return uploadSpeed_wifi;
    }

    /**
     * Each setter keeps the caller's list by reference, so later changes to that list show through
     * the matching getter, and passing null clears the field.
     */
    public void setAvgBufferingSpeed_mobile(List<Score> avgBufferingSpeed_mobile) {
        this.avgBufferingSpeed_mobile = avgBufferingSpeed_mobile;
    }

    public void setAvgBufferingSpeed_wifi(List<Score> avgBufferingSpeed_wifi) {
        this.avgBufferingSpeed_wifi = avgBufferingSpeed_wifi;
    }

    public void setAvgLatency_mobile(List<Score> avgLatency_mobile) {
        this.avgLatency_mobile = avgLatency_mobile;
    }

    public void setAvgLatency_wifi(List<Score> avgLatency_wifi) {
        this.avgLatency_wifi = avgLatency_wifi;
    }

    public void setAvgLoadingTime_mobile(List<Score> avgLoadingTime_mobile) {
        this.avgLoadingTime_mobile = avgLoadingTime_mobile;
    }

    public void setAvgLoadingTime_wifi(List<Score> avgLoadingTime_wifi) {
        this.avgLoadingTime_wifi = avgLoadingTime_wifi;
    }

    public void setDownloadSpeed_mobile(List<Score> downloadSpeed_mobile) {
        this.downloadSpeed_mobile = downloadSpeed_mobile;
    }

    public void setDownloadSpeed_wifi(List<Score> downloadSpeed_wifi) {
        this.downloadSpeed_wifi = downloadSpeed_wifi;
    }

    public void setFreezing_1080P(List<Score> freezing_1080P) {
        this.freezing_1080P = freezing_1080P;
    }

    public void setFreezing_1440P(List<Score> freezing_1440P) {
        this.freezing_1440P = freezing_1440P;
    }

    public void setFreezing_2160P(List<Score> freezing_2160P) {
        this.freezing_2160P = freezing_2160P;
    }

    public void setFreezing_480P(List<Score> freezing_480P) {
        this.freezing_480P = freezing_480P;
    }

    public void setFreezing_720P(List<Score> freezing_720P) {
        this.freezing_720P = freezing_720P;
    }

    public void setSignal2G(List<Score> signal2G) {
        this.signal2G = signal2G;
    }

    public void setSignal3G(List<Score> signal3G) {
        this.signal3G = signal3G;
    }

    public void setSignal4G(List<Score> signal4G) {
        this.signal4G = signal4G;
    }

    public void setSignalWifi(List<Score> signalWifi) {
        this.signalWifi = signalWifi;
    }

    public void setUploadSpeed_mobile(List<Score> uploadSpeed_mobile) {
        this.uploadSpeed_mobile = uploadSpeed_mobile;
    }

    public void setUploadSpeed_wifi(List<Score> uploadSpeed_wifi) {
        this.uploadSpeed_wifi = uploadSpeed_wifi;
    }
}
