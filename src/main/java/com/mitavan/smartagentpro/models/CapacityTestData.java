/*
 * Carries capacity test results: five numbered groups of url, speed and percent strings, plus
 * overall throughput, an int duration and the total data downloaded. It moves between Android
 * components as a Parcelable. writeToParcel emits eighteen values in a fixed order, and the
 * protected Parcel constructor, reached through CREATOR, reads them back in that exact order. The
 * numbered fields are independent: nothing in the class keeps url3, speed3 and percent3 in step,
 * so callers must set them together.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CapacityTestData implements Parcelable {
    /**
     * With the no-arg constructor, all fifteen numbered strings start null and duration starts at
     * 0.
     */
    private String url1, url2, url3, url4, url5;
    private String speed1, speed2, speed3, speed4, speed5;
    private String percent1, percent2, percent3, percent4, percent5;
    private String throughput;
    private int duration;
    private String totalDataDownload;

    public CapacityTestData() {
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the five urls first, then the speeds, then the percents. The Parcel constructor
        // must read them in exactly this grouping.
        dest.writeString(url1);
        dest.writeString(url2);
        dest.writeString(url3);
        dest.writeString(url4);
        dest.writeString(url5);

        dest.writeString(speed1);
        dest.writeString(speed2);
        dest.writeString(speed3);
        dest.writeString(speed4);
        dest.writeString(speed5);

        dest.writeString(percent1);
        dest.writeString(percent2);
        dest.writeString(percent3);
        dest.writeString(percent4);
        dest.writeString(percent5);

        dest.writeString(throughput);
        // This is the only int in the stream, and it sits between two strings. Reading it with
        // readString, or moving it on one side only, would misalign totalDataDownload and anything
        // added after it.
        dest.writeInt(duration);
        dest.writeString(totalDataDownload);
    }

    protected CapacityTestData(Parcel in) {
        // Order mirrors writeToParcel, so a value added there must be read here at the same
        // position. For example, a new field written after totalDataDownload must also be read
        // after it.
        url1 = in.readString();
        url2 = in.readString();
        url3 = in.readString();
        url4 = in.readString();
        url5 = in.readString();

        speed1 = in.readString();
        speed2 = in.readString();
        speed3 = in.readString();
        speed4 = in.readString();
        speed5 = in.readString();

        percent1 = in.readString();
        percent2 = in.readString();
        percent3 = in.readString();
        percent4 = in.readString();
        percent5 = in.readString();

        throughput = in.readString();
        // readInt matches the writeInt on the write side. If duration was never set, it
        // round-trips as 0.
        duration = in.readInt();
        totalDataDownload = in.readString();
    }

    /**
     * Android requires this static field under the name CREATOR. createFromParcel delegates to the
     * protected constructor, and newArray returns a null-filled array of the given size.
     */
    public static final Creator<CapacityTestData> CREATOR = new Creator<CapacityTestData>() {
        @Override
        public CapacityTestData createFromParcel(Parcel in) {
            return new CapacityTestData(in);
        }

        @Override
        public CapacityTestData[] newArray(int size) {
            return new CapacityTestData[size];
        }
    };

    public int getDuration() {
        return duration;
    }

    public String getPercent1() {
        return percent1;
    }

    public String getPercent2() {
        return percent2;
    }

    public String getPercent3() {
        return percent3;
    }

    public String getPercent4() {
        return percent4;
    }

    public String getPercent5() {
        return percent5;
    }

    public String getSpeed1() {
        return speed1;
    }

    public String getSpeed2() {
        return speed2;
    }

    public String getSpeed3() {
        return speed3;
    }

    public String getSpeed4() {
        return speed4;
    }

    public String getSpeed5() {
        return speed5;
    }

    public String getThroughput() {
        return throughput;
    }

    public String getTotalDataDownload() {
        return totalDataDownload;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    public String getUrl3() {
        return url3;
    }

    public String getUrl4() {
        return url4;
    }

    public String getUrl5() {
        return url5;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPercent1(String percent1) {
        this.percent1 = percent1;
    }

    public void setPercent2(String percent2) {
        this.percent2 = percent2;
    }

    public void setPercent3(String percent3) {
        this.percent3 = percent3;
    }

    public void setPercent4(String percent4) {
        this.percent4 = percent4;
    }

    public void setPercent5(String percent5) {
        this.percent5 = percent5;
    }

    public void setSpeed1(String speed1) {
        this.speed1 = speed1;
    }

    public void setSpeed2(String speed2) {
        this.speed2 = speed2;
    }

    public void setSpeed3(String speed3) {
        this.speed3 = speed3;
    }

    public void setSpeed4(String speed4) {
        this.speed4 = speed4;
    }

    public void setSpeed5(String speed5) {
        this.speed5 = speed5;
    }

    public void setThroughput(String throughput) {
        this.throughput = throughput;
    }

    public void setTotalDataDownload(String totalDataDownload) {
        this.totalDataDownload = totalDataDownload;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public void setUrl3(String url3) {
        this.url3 = url3;
    }

    public void setUrl4(String url4) {
        this.url4 = url4;
    }

    public void setUrl5(String url5) {
        this.url5 = url5;
    }
}
