/*
 * Carries a server reply with a response and cause string plus two lists, one of AppTopic and one
 * of FeedbackTopic entries. Each getter returns the stored list itself, so changing it changes
 * this object, and every field stays null until its setter runs.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class ServerResponseFeedbackTopic {

    private String response;
    private String cause;
    private List<AppTopic> appList;
    private List<FeedbackTopic> feedbackTopic;

    public List<AppTopic> getAppList() {
        return appList;
    }

    public String getCause() {
        return cause;
    }

    public List<FeedbackTopic> getFeedbackTopic() {
        return feedbackTopic;
    }

    public String getResponse() {
        return response;
    }

    public void setAppList(List<AppTopic> appList) {
        this.appList = appList;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setFeedbackTopic(List<FeedbackTopic> feedbackTopic) {
        this.feedbackTopic = feedbackTopic;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
