/*
 * Holds a server reply of a response string and a list of SurveyTrigger entries; the list is null
 * until set and is stored and returned by reference.
 */
package com.mitavan.smartagentpro.qoe.models;

import java.util.ArrayList;

public class ServerResponseSurveyTrigger {
    private ArrayList<SurveyTrigger> triggerInfo;
    private String response;

    public String getResponse() {
        return response;
    }

    public ArrayList<SurveyTrigger> getTriggerInfo() {
        return triggerInfo;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setTriggerInfo(ArrayList<SurveyTrigger> triggerInfo) {
        this.triggerInfo = triggerInfo;
    }
}
