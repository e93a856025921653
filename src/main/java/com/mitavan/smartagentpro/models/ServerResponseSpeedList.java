/*
 * Carries a response string and a list of TestHistoryItem entries; the list is stored and returned
 * by reference and is null until setTestList is called.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class ServerResponseSpeedList {

    private String response;
    private List<TestHistoryItem> testList;

    public String getResponse() {
        return response;
    }

    public List<TestHistoryItem> getTestList() {
        return testList;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setTestList(List<TestHistoryItem> testList) {
        this.testList = testList;
    }
}
