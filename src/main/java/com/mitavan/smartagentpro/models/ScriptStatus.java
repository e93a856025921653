/*
 * Describes the running state of a script: the active test and when it started, the repetition out
 * of a maximum, ids tying it to a client, script, group and history record, cyclic and
 * remote-controlled flags, an end time, the test list as JSON and per-test timeouts. It implements
 * Parcelable so the state can pass between Android components: writeToParcel flattens the fields
 * in a fixed order, the protected Parcel constructor reads them back in that same order, and
 * CREATOR is how Android reaches that constructor.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ScriptStatus implements Parcelable {

    private long timestamp;
    private String status;
    private String currentTestName;
    private long currentTestStartMillis;
    private int currentTestIndex;
    private int currentRepetition;
    private int maxRepetition;
    private String idClient;
    private String idScript;
    private String idGroup;
    private String idScriptHistory;
    private boolean cyclic;
    private boolean remoteControlled;
    private long endTimeGMTmillis;
    private String testListJson;

    /**
     * Rebuilt with TestTimeout.CREATOR, so TestTimeout must itself be Parcelable; a null list
     * comes back as null, not as an empty list.
     */
    private ArrayList<TestTimeout> testsTimeout;

    /**
     * Leaves every field at its Java default, 0 for numbers, false for both flags and null for
     * strings and the list, so callers fill it through the setters.
     */
    public ScriptStatus() {
    }



    public int getCurrentRepetition() {
        return currentRepetition;
    }

    public int getCurrentTestIndex() {
        return currentTestIndex;
    }

    public String getCurrentTestName() {
        return currentTestName;
    }

    public long getCurrentTestStartMillis() {
        return currentTestStartMillis;
    }

    public long getEndTimeGMTmillis() {
        return endTimeGMTmillis;
    }

    public String getIdClient() {
        return idClient;
    }

    public String getIdGroup() {
        return idGroup;
    }

    public String getIdScript() {
        return idScript;
    }

    public String getIdScriptHistory() {
        return idScriptHistory;
    }

    public int getMaxRepetition() {
        return maxRepetition;
    }

    public String getStatus() {
        return status;
    }

    public String getTestListJson() {
        return testListJson;
    }

    public ArrayList<TestTimeout> getTestsTimeout() {
        return testsTimeout;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public boolean isRemoteControlled() {
        return remoteControlled;
    }

    public void setCurrentRepetition(int currentRepetition) {
        this.currentRepetition = currentRepetition;
    }

    public void setCurrentTestIndex(int currentTestIndex) {
        this.currentTestIndex = currentTestIndex;
    }

    public void setCurrentTestName(String currentTestName) {
        this.currentTestName = currentTestName;
    }

    public void setCurrentTestStartMillis(long currentTestStartMillis) {
        this.currentTestStartMillis = currentTestStartMillis;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setEndTimeGMTmillis(long endTimeGMTmillis) {
        this.endTimeGMTmillis = endTimeGMTmillis;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public void setIdGroup(String idGroup) {
        this.idGroup = idGroup;
    }

    public void setIdScript(String idScript) {
        this.idScript = idScript;
    }

    public void setIdScriptHistory(String idScriptHistory) {
        this.idScriptHistory = idScriptHistory;
    }

    public void setMaxRepetition(int maxRepetition) {
        this.maxRepetition = maxRepetition;
    }

    public void setRemoteControlled(boolean remoteControlled) {
        this.remoteControlled = remoteControlled;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTestListJson(String testListJson) {
        this.testListJson = testListJson;
    }

    public void setTestsTimeout(ArrayList<TestTimeout> testsTimeout) {
        this.testsTimeout = testsTimeout;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Breaks the output over several lines with embedded newlines and leaves out idClient and
        // testsTimeout, so neither appears when this string is logged.
        return "ScriptStatus{" +
                "timestamp=" + timestamp +
                ", status = '" + status + '\'' +
                "\n" +", currentTestName = '" + currentTestName + '\'' +
                ", currentTestStartMillis = " + currentTestStartMillis +
                "\n" +", currentTestIndex = " + currentTestIndex +
                ", currentRepetition = " + currentRepetition +
                ", maxRepetition = " + maxRepetition +
                "\n" +", idScript = '" + idScript + '\'' +
                ", idGroup = '" + idGroup + '\'' +
                ", idScriptHistory = '" + idScriptHistory + '\'' +
                ", cyclic = " + cyclic +
                ", remoteControlled = " + remoteControlled +
                ", endTimeGMTmillis = " + endTimeGMTmillis +
                "\n" +", testListJson='" + testListJson + '\'' +
                '}';
    }



    //PARCELABLE METHODS

    @Override
    public int describeContents() {
        // None of the written values is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order, idClient first and testsTimeout last, differs from the field order and
        // must match the Parcel constructor step by step; changing one write without its read
        // shifts every later value, e.g. a long read where a string was written.
        parcel.writeString(idClient);
        parcel.writeLong(timestamp);
        parcel.writeString(status);
        parcel.writeString(idScript);
        parcel.writeString(idGroup);
        parcel.writeString(idScriptHistory);
        parcel.writeString(testListJson);
        // Each flag goes out as a single byte, 1 for true and 0 for false, and is read back as
        // true for any nonzero byte.
        parcel.writeByte((byte) (cyclic ? 1 : 0));
        parcel.writeByte((byte) (remoteControlled ? 1 : 0));
        parcel.writeInt(maxRepetition);
        parcel.writeInt(currentRepetition);
        parcel.writeInt(currentTestIndex);
        parcel.writeString(currentTestName);
        parcel.writeLong(currentTestStartMillis);
        parcel.writeLong(endTimeGMTmillis);
        // writeTypedList writes the element count and then each TestTimeout through its own
        // writeToParcel; a null list is written as a count of -1.
        parcel.writeTypedList(testsTimeout);
    }


    /**
     * Reads the values in exactly the order writeToParcel wrote them; being protected, it is
     * reached from outside the package and subclasses only through CREATOR.
     */
    protected ScriptStatus(Parcel parcel) {
        idClient = parcel.readString();
        timestamp =parcel.readLong();
        status = parcel.readString();
        idScript = parcel.readString();
        idGroup = parcel.readString();
        idScriptHistory = parcel.readString();
        testListJson = parcel.readString();
        cyclic = parcel.readByte() != 0;
        remoteControlled = parcel.readByte() != 0;
        maxRepetition = parcel.readInt();
        currentRepetition = parcel.readInt();
        currentTestIndex = parcel.readInt();
        currentTestName = parcel.readString();
        currentTestStartMillis = parcel.readLong();
        endTimeGMTmillis = parcel.readLong();
        // createTypedArrayList returns null when the stored count is -1, which keeps a null
        // timeout list null after the round trip.
        testsTimeout = parcel.createTypedArrayList(TestTimeout.CREATOR);
    }



    /**
     * Android finds this static field by name when unparcelling, so it has to stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<ScriptStatus> CREATOR = new Parcelable.Creator<ScriptStatus>() {
        @Override
        public ScriptStatus createFromParcel(Parcel in) {
            return new ScriptStatus(in);
        }

        @Override
        public ScriptStatus[] newArray(int size) {
            // Gives an array of the requested size filled with nulls, used when arrays of
            // ScriptStatus are unparcelled.
            return new ScriptStatus[size];
        }
    };

}
