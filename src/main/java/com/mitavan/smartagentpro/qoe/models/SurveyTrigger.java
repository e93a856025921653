/*
 * Plain holder for a survey trigger's settings, all kept as strings, bundled with the SurveyInfo
 * and the list of SurveyQuestion it refers to. Unlike those two types it is not Parcelable, so it
 * cannot be written to a Parcel as a whole, although its surveyInfo and surveyData members can. It
 * declares no constructor, so every field starts null until its setter runs.
 */
package com.mitavan.smartagentpro.qoe.models;

import java.util.List;

public class SurveyTrigger {
    private String id, idSurvey, name, idLicense, idProject, type;
    private String typeCondition, typeValue;
    /**
     * Validity dates, timeslot bounds and the interval are kept unparsed as strings; nothing here
     * checks their format or that a start comes before its end.
     */
    private String startPeriodValidity, endPeriodValidity;
    private String startTimeslot, endTimeslot;
    private String appPackage, intervalBetweenSurveys;

    /**
     * Holds the questions list exactly as passed to setSurveyData; no copy is taken.
     */
    private List<SurveyQuestion> surveyData;
    /**
     * Set independently of idSurvey; no code here keeps idSurvey equal to surveyInfo.getId().
     */
    private SurveyInfo surveyInfo;

    public SurveyInfo getSurveyInfo() {
        return surveyInfo;
    }

    public void setSurveyInfo(SurveyInfo surveyInfo) {
        this.surveyInfo = surveyInfo;
    }

    public String getId() {
        return id;
    }

    public String getIdSurvey() {
        return idSurvey;
    }

    public String getName() {
        return name;
    }

    public String getIdLicense() {
        return idLicense;
    }

    public String getIdProject() {
        return idProject;
    }

    public String getType() {
        return type;
    }

    public String getTypeCondition() {
        return typeCondition;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public String getStartPeriodValidity() {
        return startPeriodValidity;
    }

    public String getEndPeriodValidity() {
        return endPeriodValidity;
    }

    public String getStartTimeslot() {
        return startTimeslot;
    }

    public String getEndTimeslot() {
        return endTimeslot;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getIntervalBetweenSurveys() {
        return intervalBetweenSurveys;
    }

    /**
     * Returns the stored list reference, which is null if setSurveyData was never called; edits
     * made through it affect this trigger.
     */
    public List<SurveyQuestion> getSurveyData() {
        return surveyData;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdSurvey(String idSurvey) {
        this.idSurvey = idSurvey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }

    public void setIdProject(String idProject) {
        this.idProject = idProject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeCondition(String typeCondition) {
        this.typeCondition = typeCondition;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public void setStartPeriodValidity(String startPeriodValidity) {
        this.startPeriodValidity = startPeriodValidity;
    }

    public void setEndPeriodValidity(String endPeriodValidity) {
        this.endPeriodValidity = endPeriodValidity;
    }

    public void setStartTimeslot(String startTimeslot) {
        this.startTimeslot = startTimeslot;
    }

    public void setEndTimeslot(String endTimeslot) {
        this.endTimeslot = endTimeslot;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setIntervalBetweenSurveys(String intervalBetweenSurveys) {
        this.intervalBetweenSurveys = intervalBetweenSurveys;
    }

    /**
     * Stores the caller's list directly, so later changes the caller makes to that list show up
     * here too.
     */
    public void setSurveyData(List<SurveyQuestion> surveyData) {
        this.surveyData = surveyData;
    }
}
