/*
 * Records the outcome of one repetition of a file transfer test: its index, status, network
 * technology, download and upload times and speeds, jitter, datagram loss, data totals and a
 * cause. Each constructor reads the current network state from NetworkMonitor's static methods at
 * construction time, so technology is a snapshot taken then and later network changes do not
 * update it. Measurements are all Strings filled in through setters after the repetition runs.
 */
package com.mitavan.smartagentpro.models;

import com.mitavan.smartagentpro.services.NetworkMonitor;

public class FileTransferTestDataRepetition {
    /**
     * Zero when built with the no-argument constructor.
     */
    private int idx;
    private String status;
    private String technology;

    private String totalDownloadTime;
    private String avgDownloadSpeed;
    private String totalUploadTime;
    private String avgUploadSpeed;

    private String jitter;
    private String lostDatagramsPercentage;
    private String totalDataDownload;
    private String totalDataUpload;
    private String cause;

    public FileTransferTestDataRepetition() {
        // Technology comes from the generation label for the current network type code. When Wi-Fi
        // is connected, the suffix " - WIFI" is appended, so a label G becomes "G - WIFI".
        this.technology = NetworkMonitor.getNetworkGeneration(NetworkMonitor.getNetworkTypeCode());
        if (NetworkMonitor.isWifiConnected()) {
            this.technology = this.technology + " - WIFI";
        }
    }

    /**
     * Starts a numbered repetition with status "STARTED". Callers move it on later through
     * setStatus, and the failure text goes in through setCause.
     */
    public FileTransferTestDataRepetition(int idx) {
        this.idx = idx;
        this.status = "STARTED";
        // Same network snapshot as the no-argument constructor.
        this.technology = NetworkMonitor.getNetworkGeneration(NetworkMonitor.getNetworkTypeCode());
        if (NetworkMonitor.isWifiConnected()) {
            this.technology = this.technology + " - WIFI";
        }
    }

    public String getAvgDownloadSpeed() {
        return avgDownloadSpeed;
    }

    public String getAvgUploadSpeed() {
        return avgUploadSpeed;
    }

    public String getCause() {
        return cause;
    }

    public int getIdx() {
        return idx;
    }

    public String getJitter() {
        return jitter;
    }

    public String getLostDatagramsPercentage() {
        return lostDatagramsPercentage;
    }

    public String getStatus() {
        return status;
    }

    public String getTechnology() {
        return technology;
    }

    public String getTotalDataDownload() {
        return totalDataDownload;
    }

    public String getTotalDataUpload() {
        return totalDataUpload;
    }

    public String getTotalDownloadTime() {
        return totalDownloadTime;
    }

    public String getTotalUploadTime() {
        return totalUploadTime;
    }

    public void setAvgDownloadSpeed(String avgDownloadSpeed) {
        this.avgDownloadSpeed = avgDownloadSpeed;
    }

    public void setAvgUploadSpeed(String avgUploadSpeed) {
        this.avgUploadSpeed = avgUploadSpeed;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setJitter(String jitter) {
        this.jitter = jitter;
    }

    public void setLostDatagramsPercentage(String lostDatagramsPercentage) {
        this.lostDatagramsPercentage = lostDatagramsPercentage;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setTotalDataDownload(String totalDataDownload) {
        this.totalDataDownload = totalDataDownload;
    }

    public void setTotalDataUpload(String totalDataUpload) {
        this.totalDataUpload = totalDataUpload;
    }

    public void setTotalDownloadTime(String totalDownloadTime) {
        this.totalDownloadTime = totalDownloadTime;
    }

    public void setTotalUploadTime(String totalUploadTime) {
        this.totalUploadTime = totalUploadTime;
    }
}
