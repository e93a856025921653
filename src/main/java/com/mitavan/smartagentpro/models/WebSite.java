/*
 * Records one page-load measurement as strings: the URL plus speed, time, size and round-trip
 * figures, with cause, DNS and mobile details filled in later by setters. Each constructor fills a
 * longer leading run of those fields than the one before. Fields a constructor does not set stay
 * null, apart from mobile and status, which start with defaults.
 */
package com.mitavan.smartagentpro.models;

public class WebSite {
    private String cause;
    private String dnsResponse;
    private String loadingSpeed;
    private String loadingTime;
    /**
     * Starts as "No" until setMobile replaces it, so getMobile on a freshly built object returns
     * that text rather than null.
     */
    private String mobile = "No";
    private String rtt;
    private String size;
    /**
     * Starts as "LOADING", so every new object reports that status until setStatus is called.
     */
    private String status = "LOADING";
    private String url;

    public WebSite() {
    }

    public WebSite(String url) {
        this.url = url;
    }

    public WebSite(String url, String loadingSpeed, String loadingTime, String size) {
        this.url = url;
        this.loadingSpeed = loadingSpeed;
        this.loadingTime = loadingTime;
        this.size = size;
    }

    /**
     * Same as the four-argument constructor with rtt added; cause and dnsResponse still stay null.
     */
    public WebSite(String url, String loadingSpeed, String loadingTime, String size, String rtt) {
        this.url = url;
        this.loadingSpeed = loadingSpeed;
        this.loadingTime = loadingTime;
        this.size = size;
        this.rtt = rtt;
    }

    public String getCause() {
        return this.cause;
    }

    public String getDnsResponse() {
        return this.dnsResponse;
    }

    public String getLoadingSpeed() {
        return this.loadingSpeed;
    }

    public String getLoadingTime() {
        return this.loadingTime;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getRtt() {
        return this.rtt;
    }

    public String getSize() {
        return this.size;
    }

    public String getStatus() {
        return this.status;
    }

    public String getUrl() {
        return this.url;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setDnsResponse(String dnsResponse) {
        this.dnsResponse = dnsResponse;
    }

    public void setLoadingSpeed(String loadingSpeed) {
        this.loadingSpeed = loadingSpeed;
    }

    public void setLoadingTime(String loadingTime) {
        this.loadingTime = loadingTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRtt(String rtt) {
        this.rtt = rtt;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Only url, loadingSpeed, loadingTime, size and rtt appear in the text, so status, mobile,
        // cause and dnsResponse do not show in logs built from it.
        return "WebSite{" +
                "url='" + url + '\'' +
                ", loadingSpeed='" + loadingSpeed + '\'' +
                ", loadingTime='" + loadingTime + '\'' +
                ", size='" + size + '\'' +
                ", rtt='" + rtt + '\'' +
                '}';
    }
}
