/*
 * Carries the summary results of a browsing test as display-ready strings, together with a list of
 * WebSite entries. Parcel support writes six strings in a fixed order and reads them back in that
 * same order in the protected constructor, which CREATOR calls. The two sequences must stay
 * aligned: a Parcel has no field names, so a swapped pair would silently land in the wrong fields.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Browsing test summary with values kept as preformatted strings. Only the six strings handled in
 * writeToParcel cross a Parcel.
 */
public class BrowsingTestData implements Parcelable {
    private String avgDnsResponse;
    private String avgDownloadSpeed;
    private String avgLoadingTime;
    private String avgRtt;
    private String totalDataDownload;
    private String totalDataUpload;

    /**
     * Only the no-arg constructor starts this as an empty list. The Parcel constructor leaves it
     * null, and the three-argument one keeps whatever list the caller passed, so readers should
     * expect null.
     */
    private List<WebSite> webSiteList;

    public BrowsingTestData() {
        webSiteList = new ArrayList<>();
    }

    /**
     * Sets only loading time, download speed and the site list. RTT, DNS response and the data
     * totals stay null until their setters run.
     */
    public BrowsingTestData(String avgLoadingTime, String avgDownloadSpeed, List<WebSite> webSiteList) {
        this.avgLoadingTime = avgLoadingTime;
        this.avgDownloadSpeed = avgDownloadSpeed;
        this.webSiteList = webSiteList;
    }

    /**
     * Field order here mirrors writeToParcel line for line, starting with download speed and
     * ending with DNS response.
     */
    protected BrowsingTestData(Parcel in) {
        avgDownloadSpeed = in.readString();
        avgLoadingTime = in.readString();
        avgRtt = in.readString();
        totalDataDownload = in.readString();
        totalDataUpload = in.readString();
        avgDnsResponse = in.readString();
    }

    public String getAvgDnsResponse() {
        return avgDnsResponse;
    }

    public String getAvgDownloadSpeed() {
        return avgDownloadSpeed;
    }

    public String getAvgLoadingTime() {
        return avgLoadingTime;
    }

    public String getAvgRtt() {
        return avgRtt;
    }

    public String getTotalDataDownload() {
        return totalDataDownload;
    }

    public String getTotalDataUpload() {
        return totalDataUpload;
    }

    public List<WebSite> getWebSiteList() {
        return webSiteList;
    }

    public void setAvgDnsResponse(String avgDnsResponse) {
        this.avgDnsResponse = avgDnsResponse;
    }

    public void setAvgDownloadSpeed(String avgDownloadSpeed) {
        this.avgDownloadSpeed = avgDownloadSpeed;
    }

    public void setAvgLoadingTime(String avgLoadingTime) {
        this.avgLoadingTime = avgLoadingTime;
    }

    public void setAvgRtt(String avgRtt) {
        this.avgRtt = avgRtt;
    }

    public void setTotalDataDownload(String totalDataDownload) {
        this.totalDataDownload = totalDataDownload;
    }

    public void setTotalDataUpload(String totalDataUpload) {
        this.totalDataUpload = totalDataUpload;
    }

    public void setWebSiteList(List<WebSite> webSiteList) {
        this.webSiteList = webSiteList;
    }

    @Override
    public String toString() {
        // Prints every field except avgDnsResponse. avgRtt is appended without quotes, and
        // webSiteList is shown through each element's own toString.
        return "BrowsingTestData{" +
                "avgDownloadSpeed='" + avgDownloadSpeed + '\'' +
                ", avgLoadingTime='" + avgLoadingTime + '\'' +
                ", avgRtt=" + avgRtt +
                ", webSiteList=" + webSiteList +
                ", totalDataDownload='" + totalDataDownload + '\'' +
                ", totalDataUpload='" + totalDataUpload + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avgDownloadSpeed);
        dest.writeString(avgLoadingTime);
        dest.writeString(avgRtt);
        dest.writeString(totalDataDownload);
        dest.writeString(totalDataUpload);
        dest.writeString(avgDnsResponse);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances. newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<BrowsingTestData> CREATOR = new Creator<BrowsingTestData>() {
        @Override
        public BrowsingTestData createFromParcel(Parcel in) {
            return new BrowsingTestData(in);
        }

        @Override
        public BrowsingTestData[] newArray(int size) {
            return new BrowsingTestData[size];
        }
    };
}
