/*
 * Holds a response string and an ArrayList of ThresholdConfig entries; both are plain references
 * with no checks, so the list is null until set and shared with the caller who supplied it.
 */
package com.mitavan.smartagentpro.models;

import java.util.ArrayList;

public class ServerResponseThresholds {

    private ArrayList<ThresholdConfig> signalThresholdsArray;
    private String response;

    public String getResponse() {
        return response;
    }

    public ArrayList<ThresholdConfig> getSignalThresholdsArray() {
        return signalThresholdsArray;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setSignalThresholdsArray(ArrayList<ThresholdConfig> signalThresholdsArray) {
        this.signalThresholdsArray = signalThresholdsArray;
    }
}
