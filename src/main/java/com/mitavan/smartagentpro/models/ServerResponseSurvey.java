/*
 * Carries a response and cause string, a list of SurveyQuestion entries and one SurveyInfo object.
 * Each getter hands back the stored reference with no copy or check, so a field never set reads as
 * null.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class ServerResponseSurvey {

    private String cause;
    private String response;
    private List<SurveyQuestion> surveyData;
    private SurveyInfo surveyInfo;

    public String getCause() {
        return cause;
    }

    public String getResponse() {
        return response;
    }

    public List<SurveyQuestion> getSurveyData() {
        return surveyData;
    }

    public SurveyInfo getSurveyInfo() {
        return surveyInfo;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setSurveyData(List<SurveyQuestion> surveyData) {
        this.surveyData = surveyData;
    }

    public void setSurveyInfo(SurveyInfo surveyInfo) {
        this.surveyInfo = surveyInfo;
    }
}
