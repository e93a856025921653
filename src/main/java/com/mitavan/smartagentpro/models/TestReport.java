package com.mitavan.smartagentpro.models;

import android.os.Parcelable;

/**
 * One row of the script run report. testResults stays null until the test sends its result.
 */
public class TestReport {
    private String testName;
    private String details;
    private String startTime;
    private String endTime;
    private String status;
    private Parcelable testResults;

    public TestReport(String testName, String details, String startTime, String endTime, String status) {
        this.testName = testName;
        this.details = details;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
    }

    public String getTestName() {
        return testName;
    }

    public String getDetails() {
        return details;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStatus() {
        return status;
    }

    public Parcelable getTestResults() {
        return testResults;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTestResults(Parcelable testResults) {
        this.testResults = testResults;
    }
}
