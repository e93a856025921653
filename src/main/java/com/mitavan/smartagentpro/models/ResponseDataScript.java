/*
 * Holds the description of a script run: name, scheduler and history ids, repetition counters,
 * test index, background flag and end time as Strings, a list of TestScriptObject entries, and a
 * map from String keys to Integer values. Plain accessors store and return references without
 * copying.
 */
package com.mitavan.smartagentpro.models;

import java.util.ArrayList;
import java.util.Map;

public class ResponseDataScript {

    /**
     * Counters and the background flag are text, so comparing or incrementing them needs parsing
     * by the caller.
     */
    private String currentRepetition,currentTestIndex,idScriptHistory,idScriptScheduler,isBackground,name,repetition, scheduledEndDateTime;
    /**
     * The getter returns this same list, so a caller that adds or removes entries changes this
     * object's contents; it is null until set.
     */
    private ArrayList<TestScriptObject> scriptData;
    /**
     * Map values are Integer objects: get on an absent key returns null, and unboxing that into an
     * int throws NullPointerException.
     */
    private Map<String, Integer> versionList;

    public String getCurrentRepetition() {
        return currentRepetition;
    }

    public String getCurrentTestIndex() {
        return currentTestIndex;
    }

    public String getIdScriptHistory() {
        return idScriptHistory;
    }

    public String getIdScriptScheduler() {
        return idScriptScheduler;
    }

    public String getIsBackground() {
        return isBackground;
    }

    public String getName() {
        return name;
    }

    public String getRepetition() {
        return repetition;
    }

    public String getScheduledEndDateTime() {
        return scheduledEndDateTime;
    }

    public ArrayList<TestScriptObject> getScriptData() {
        return scriptData;
    }

    public Map<String, Integer> getVersionList() {
        return versionList;
    }

    public void setCurrentRepetition(String currentRepetition) {
        this.currentRepetition = currentRepetition;
    }

    public void setCurrentTestIndex(String currentTestIndex) {
        this.currentTestIndex = currentTestIndex;
    }

    public void setIdScriptHistory(String idScriptHistory) {
        this.idScriptHistory = idScriptHistory;
    }

    public void setIdScriptScheduler(String idScriptScheduler) {
        this.idScriptScheduler = idScriptScheduler;
    }

    public void setIsBackground(String isBackground) {
        this.isBackground = isBackground;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepetition(String repetition) {
        this.repetition = repetition;
    }

    public void setScheduledEndDateTime(String scheduledEndDateTime) {
        this.scheduledEndDateTime = scheduledEndDateTime;
    }

    public void setScriptData(ArrayList<TestScriptObject> scriptData) {
        this.scriptData = scriptData;
    }

    public void setVersionList(Map<String, Integer> versionList) {
        this.versionList = versionList;
    }
}
