/*
 * Collects the result of one test step (name, round-trip time, duration, throughput and data size)
 * together with optional nested video, picture and post objects, and ships it through a Parcel.
 * The empty constructor leaves every field null or zero for filling by setters, while the full
 * constructor sets all nine at once. writeToParcel and the Parcel constructor must agree on field
 * order. The nested objects go out through writeParcelable and come back through readParcelable,
 * each handing off to that object's own CREATOR.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class InstagramTestData implements Parcelable {

    private String name;
    /**
     * Held as an int while duration, throughput and data size are strings, so the parcel mixes
     * writeInt and writeString and each must be read back with the matching call.
     */
    private int rtt;
    private String duration;
    private String throughput;
    private String dataSize;
    private InstagramVideo instagramVideo;
    private InstagramPicture instagramPicture;
    private InstagramPostPicture instagramPostPicture;
    private InstagramPostVideo instagramPostVideo;


    public InstagramTestData() {
    }

    public InstagramTestData(String name, int rtt, String duration, String throughput, String dataSize, InstagramVideo instagramVideo, InstagramPicture instagramPicture, InstagramPostPicture instagramPostPicture, InstagramPostVideo instagramPostVideo) {
        this.name = name;
        this.rtt = rtt;
        this.duration = duration;
        this.throughput = throughput;
        this.dataSize = dataSize;
        this.instagramVideo = instagramVideo;
        this.instagramPicture = instagramPicture;
        this.instagramPostPicture = instagramPostPicture;
        this.instagramPostVideo = instagramPostVideo;
    }

    public String getName() {
        return name;
    }

    public int getRtt() {
        return rtt;
    }

    public String getDuration() {
        return duration;
    }

    public String getThroughput() {
        return throughput;
    }

    public String getDataSize() {
        return dataSize;
    }

    public InstagramVideo getInstagramVideo() {
        return instagramVideo;
    }

    public InstagramPicture getInstagramPicture() {
        return instagramPicture;
    }

    public InstagramPostPicture getInstagramPostPicture() {
        return instagramPostPicture;
    }

    public InstagramPostVideo getInstagramPostVideo() {
        return instagramPostVideo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setThroughput(String throughput) {
        this.throughput = throughput;
    }

    public void setDataSize(String dataSize) {
        this.dataSize = dataSize;
    }

    public void setInstagramVideo(InstagramVideo instagramVideo) {
        this.instagramVideo = instagramVideo;
    }

    public void setInstagramPicture(InstagramPicture instagramPicture) {
        this.instagramPicture = instagramPicture;
    }

    public void setInstagramPostPicture(InstagramPostPicture instagramPostPicture) {
        this.instagramPostPicture = instagramPostPicture;
    }

    public void setInstagramPostVideo(InstagramPostVideo instagramPostVideo) {
        this.instagramPostVideo = instagramPostVideo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five scalars in declaration order and then the nested video, post picture and
     * post video. The Parcel constructor mirrors these lines one to one, so a new field must go at
     * the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.rtt);
        dest.writeString(this.duration);
        dest.writeString(this.throughput);
        dest.writeString(this.dataSize);
        // writeParcelable records the class name before the object's own data, and writes a null
        // reference as a null name, so any nested object may be absent.
        dest.writeParcelable(this.instagramVideo, flags);
        dest.writeParcelable(this.instagramPostPicture, flags);
        dest.writeParcelable(this.instagramPostVideo, flags);
    }

    protected InstagramTestData(Parcel in) {
        this.name = in.readString();
        this.rtt = in.readInt();
        this.duration = in.readString();
        this.throughput = in.readString();
        this.dataSize = in.readString();
        // The class loader lets readParcelable resolve the class name stored by writeParcelable; a
        // stored null name yields a null field.
        this.instagramVideo = in.readParcelable(InstagramVideo.class.getClassLoader());
        this.instagramPostPicture = in.readParcelable(InstagramPostPicture.class.getClassLoader());
        this.instagramPostVideo = in.readParcelable(InstagramPostVideo.class.getClassLoader());
    }

    /**
     * InstagramTestDataContainer also rebuilds its list elements through this CREATOR.
     */
    public static final Creator<InstagramTestData> CREATOR = new Creator<InstagramTestData>() {
        @Override
        public InstagramTestData createFromParcel(Parcel source) {
            return new InstagramTestData(source);
        }

        @Override
        public InstagramTestData[] newArray(int size) {
            return new InstagramTestData[size];
        }
    };
}
