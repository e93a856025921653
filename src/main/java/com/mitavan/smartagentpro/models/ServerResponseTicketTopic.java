/*
 * Holds a reply with a response and cause string, a list of TicketTopic entries, a list of License
 * entries, a boolean hideStaffName flag and an int fileUploadMaxSize. The lists are null until
 * set, while the two primitives start at false and zero, so an unset hideStaffName reads as false
 * and an unset fileUploadMaxSize reads as 0.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class ServerResponseTicketTopic {

    private String response;
    private String cause;
    private List<TicketTopic> data;
    private List<License> licenses;
    private boolean hideStaffName;
    private int fileUploadMaxSize;

    public String getCause() {
        return cause;
    }

    public List<TicketTopic> getData() {
        return data;
    }

    public int getFileUploadMaxSize() {
        return fileUploadMaxSize;
    }

    public List<License> getLicenses() {
        return licenses;
    }

    public String getResponse() {
        return response;
    }

    public boolean isHideStaffName() {
        return hideStaffName;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setData(List<TicketTopic> data) {
        this.data = data;
    }

    public void setFileUploadMaxSize(int fileUploadMaxSize) {
        this.fileUploadMaxSize = fileUploadMaxSize;
    }

    public void setHideStaffName(boolean hideStaffName) {
        this.hideStaffName = hideStaffName;
    }

    public void setLicenses(List<License> licenses) {
        this.licenses = licenses;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
