/*
 * Holds the settings of one trigger as plain mutable state, with a getter and setter per field and
 * no other logic. Timing and threshold values are ints that default to 0. Identifiers, time
 * windows, flags and conditions are Strings that default to null. The survey info, survey
 * questions, position list and technology list are stored by reference, so a list passed to a
 * setter stays shared with whoever built it. Nothing here validates a value, parses a text field,
 * or ties one field to another.
 */
package com.mitavan.smartagentpro.qoe.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field can be read or written independently, and setters may be called in any order since
 * none depends on another field.
 */
public class Trigger {
    /**
     * Unset ints read back as 0, so a trigger that never had setDuration3G called returns 0 from
     * getDuration3G, exactly as if 0 had been set.
     */
    private int duration2G, duration3G, duration4G, offset, recallTime, signalStrength2G, signalStrength3G,
            signalStrength4G, timeBetweenCall, timeInSamePosition;
    /**
     * Unset Strings read back as null. The flags isActive, isTriggered and recall are kept as text
     * here, and nothing in this class turns them into booleans.
     */
    private String endPeriodValidity, endTimeslot, startPeriodValidity, startTimeslot, id, idLicense,
            idProject, idSurvey, isActive, isTriggered, name, recall, signalStrengthCondition2G,
            signalStrengthCondition3G, signalStrengthCondition4G, tag, triggerInterval, type;
    /**
     * Stays null until setSurveyInfo is called.
     */
    private SurveyInfo surveyInfo;
    /**
     * Stays null until set, so callers iterating it must handle null rather than an empty list.
     */
    private List<Position3GSO> position3GSOList;
    private List<SurveyQuestion> surveyData;
    /**
     * Declared as ArrayList rather than List, so setTechnology accepts only an ArrayList and
     * getTechnology hands back that same concrete list.
     */
    private ArrayList<String> technology;
    // DURATION
    public int getDuration2G() {
        return duration2G;
    }

    public int getDuration3G() {
        return duration3G;
    }

    public int getDuration4G() {
        return duration4G;
    }

    public String getEndPeriodValidity() {
        return endPeriodValidity;
    }

    public String getEndTimeslot() {
        return endTimeslot;
    }

    public String getId() {
        return id;
    }

    public String getIdLicense() {
        return idLicense;
    }

    public String getIdProject() {
        return idProject;
    }

    public String getIdSurvey() {
        return idSurvey;
    }

    // ACTIVE
    public String getIsActive() {
        return isActive;
    }

    public String getIsTriggered() {
        return isTriggered;
    }

    public String getName() {
        return name;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * trigger's list.
     */
    public List<Position3GSO> getPosition3GSOList() {
        return position3GSOList;
    }

    // RECALL
    public String getRecall() {
        return recall;
    }

    public int getRecallTime() {
        return recallTime;
    }

    // SIGNAL STREGTH
    public int getSignalStrength2G() {
        return signalStrength2G;
    }

    public int getSignalStrength3G() {
        return signalStrength3G;
    }

    public int getSignalStrength4G() {
        return signalStrength4G;
    }

    /**
     * The condition Strings sit beside the int strengths, but no check links them; a condition may
     * be set while its strength stays 0, or the reverse.
     */
    public String getSignalStrengthCondition2G() {
        return signalStrengthCondition2G;
    }

    public String getSignalStrengthCondition3G() {
        return signalStrengthCondition3G;
    }

    public String getSignalStrengthCondition4G() {
        return signalStrengthCondition4G;
    }

    public String getStartPeriodValidity() {
        return startPeriodValidity;
    }

    public String getStartTimeslot() {
        return startTimeslot;
    }

    /**
     * Returns the stored list reference, not a copy.
     */
    public List<SurveyQuestion> getSurveyData() {
        return surveyData;
    }

    public SurveyInfo getSurveyInfo() {
        return surveyInfo;
    }

    public String getTag() {
        return tag;
    }

    public ArrayList<String> getTechnology() {
        return technology;
    }

    public int getTimeBetweenCall() {
        return timeBetweenCall;
    }

    public int getTimeInSamePosition() {
        return timeInSamePosition;
    }

    /**
     * The interval is kept as text, unlike offset, recallTime and timeBetweenCall, which are ints,
     * and it is not parsed here.
     */
    public String getTriggerInterval() {
        return triggerInterval;
    }

    public String getType() {
        return type;
    }

    // DURATION
    public void setDuration2G(int duration2G) {
        this.duration2G = duration2G;
    }

    public void setDuration3G(int duration3G) {
        this.duration3G = duration3G;
    }

    public void setDuration4G(int duration4G) {
        this.duration4G = duration4G;
    }

    public void setEndPeriodValidity(String endPeriodValidity) {
        this.endPeriodValidity = endPeriodValidity;
    }

    public void setEndTimeslot(String endTimeslot) {
        this.endTimeslot = endTimeslot;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }

    public void setIdProject(String idProject) {
        this.idProject = idProject;
    }

    public void setIdSurvey(String idSurvey) {
        this.idSurvey = idSurvey;
    }

    // ACTIVE
    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setIsTriggered(String isTriggered) {
        this.isTriggered = isTriggered;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up in
     * this trigger.
     */
    public void setPosition3GSOList(List<Position3GSO> position3GSOList) {
        this.position3GSOList = position3GSOList;
    }

    // RECALL
    public void setRecall(String recall) {
        this.recall = recall;
    }

    public void setRecallTime(int recallTime) {
        this.recallTime = recallTime;
    }

    // SIGNAL STREGTH
    public void setSignalStrength2G(int signalStrength2G) {
        this.signalStrength2G = signalStrength2G;
    }

    public void setSignalStrength3G(int signalStrength3G) {
        this.signalStrength3G = signalStrength3G;
    }

    public void setSignalStrength4G(int signalStrength4G) {
        this.signalStrength4G = signalStrength4G;
    }

    public void setSignalStrengthCondition2G(String signalStrengthCondition2G) {
        this.signalStrengthCondition2G = signalStrengthCondition2G;
    }

    public void setSignalStrengthCondition3G(String signalStrengthCondition3G) {
        this.signalStrengthCondition3G = signalStrengthCondition3G;
    }
    public void setSignalStrengthCondition4G(String signalStrengthCondition4G) {
        this.signalStrengthCondition4G = signalStrengthCondition4G;
    }
    public void setStartPeriodValidity(String startPeriodValidity) {
        this.startPeriodValidity = startPeriodValidity;
    }

    public void setStartTimeslot(String startTimeslot) {
        this.startTimeslot = startTimeslot;
    }

    public void setSurveyData(List<SurveyQuestion> surveyData) {
        this.surveyData = surveyData;
    }

    public void setSurveyInfo(SurveyInfo surveyInfo) {
        this.surveyInfo = surveyInfo;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Only an ArrayList fits this parameter; a caller holding some other List must copy it into an
     * ArrayList first.
     */
    public void setTechnology(ArrayList<String> technology) {
        this.technology = technology;
    }

    public void setTimeBetweenCall(int timeBetweenCall) {
        this.timeBetweenCall = timeBetweenCall;
    }

    public void setTimeInSamePosition(int timeInSamePosition) {
        this.timeInSamePosition = timeInSamePosition;
    }

    public void setTriggerInterval(String triggerInterval) {
        this.triggerInterval = triggerInterval;
    }

    public void setType(String type) {
        this.type = type;
    }
}
