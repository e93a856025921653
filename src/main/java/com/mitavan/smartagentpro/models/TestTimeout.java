/*
 * Pairs a test index and name with a timeout value, and implements Parcelable so instances can
 * travel in Android Intents or Bundles. writeToParcel and the Parcel constructor must handle the
 * three fields in the same order.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TestTimeout implements Parcelable
{
    private int testIndex;
    private String testName;
    private int timeout;

    public TestTimeout()
    {
        //Empty Constructor
    }

    /**
     * Writes int, String, int. Any new field must go at the same position in the Parcel
     * constructor, or the reads shift and return wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(testIndex);
        dest.writeString(testName);
        dest.writeInt(timeout);
    }

    protected TestTimeout(Parcel in)
    {
        testIndex = in.readInt();
        testName = in.readString();
        timeout = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild objects; newArray only allocates the array,
     * leaving each slot null.
     */
    public static final Creator<TestTimeout> CREATOR = new Creator<TestTimeout>() {
        @Override
        public TestTimeout createFromParcel(Parcel in) {
            return new TestTimeout(in);
        }

        @Override
        public TestTimeout[] newArray(int size) {
            return new TestTimeout[size];
        }
    };

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getTestIndex() {
        return testIndex;
    }

    public String getTestName() {
        return testName;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTestIndex(int testIndex) {
        this.testIndex = testIndex;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "TestTimeout{" +
                "testIndex=" + testIndex +
                ", testName='" + testName + '\'' +
                ", timeout=" + timeout +
                '}';
    }
}
