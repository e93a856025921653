/*
 * Holds a server reply of a response string, a Config3GSO object and a list of Trigger entries,
 * each null until set. The setters keep the objects they are given, so later changes to the list
 * are seen through getTriggerInfo.
 */
package com.mitavan.smartagentpro.qoe.models;

import java.util.ArrayList;

public class ServerResponseTrigger {
    private String response;
    private Config3GSO config3GSO;
    private ArrayList<Trigger> triggerInfo;

    public Config3GSO getConfig3GSO() {
        return config3GSO;
    }

    public String getResponse() {
        return response;
    }

    public ArrayList<Trigger> getTriggerInfo() {
        return triggerInfo;
    }

    public void setConfig3GSO(Config3GSO config3GSO) {
        this.config3GSO = config3GSO;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setTriggerInfo(ArrayList<Trigger> triggerInfo) {
        this.triggerInfo = triggerInfo;
    }
}
