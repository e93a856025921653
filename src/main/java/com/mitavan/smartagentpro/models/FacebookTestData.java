/*
 * Records one test run's name, round-trip time, duration, throughput and data size, together with
 * optional nested media objects, and makes the whole record Parcelable. Nested objects go through
 * writeParcelable, which stores each object's class name, so the reader can rebuild the matching
 * type, and a null nested object is read back as null. The write and read sides must visit fields
 * in the same order with the same types. FacebookTestDataContainer carries lists of these records.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FacebookTestData implements Parcelable {

  private String name;
  /**
   * The only numeric field, written with writeInt; the other measurements are strings.
   */
  private int rtt;
  private String duration;
  private String throughput;
  private String dataSize;

  private FacebookVideo facebookVideo;
  private FacebookPicture facebookPicture;
  private FacebookPostStatus facebookPostStatus;
  private FacebookPostPicture facebookPostPicture;
  private FacebookPostVideo facebookPostVideo;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The field order here is the wire format. The Parcel constructor must read the same types in
    // the same sequence, or every later value is misread.
    dest.writeString(this.name);
    dest.writeInt(this.rtt);
    dest.writeString(this.duration);
    dest.writeString(this.throughput);
    dest.writeString(this.dataSize);
    // Nested objects follow in this order, and the Parcel constructor mirrors it: video, post
    // status, post picture, post video.
    dest.writeParcelable(this.facebookVideo, flags);
    dest.writeParcelable(this.facebookPostStatus, flags);
    dest.writeParcelable(this.facebookPostPicture, flags);
    dest.writeParcelable(this.facebookPostVideo, flags);
  }

  /**
   * Leaves all references null and rtt at 0, for setter-based filling.
   */
  public FacebookTestData() {
  }

  /**
   * Stores the given references as they are, so the nested objects are shared with the caller.
   */
  public FacebookTestData(String name, int rtt, String duration, String throughput, String dataSize, FacebookVideo facebookVideo,
                          FacebookPicture facebookPicture, FacebookPostStatus facebookPostStatus, FacebookPostPicture facebookPostPicture,
                          FacebookPostVideo facebookPostVideo) {
    this.name = name;
    this.rtt = rtt;
    this.duration = duration;
    this.throughput = throughput;
    this.dataSize = dataSize;
    this.facebookVideo = facebookVideo;
    this.facebookPicture = facebookPicture;
    this.facebookPostStatus = facebookPostStatus;
    this.facebookPostPicture = facebookPostPicture;
    this.facebookPostVideo = facebookPostVideo;
  }

  protected FacebookTestData(Parcel in) {
    this.name = in.readString();
    this.rtt = in.readInt();
    this.duration = in.readString();
    this.throughput = in.readString();
    this.dataSize = in.readString();
    // Each nested read passes that type's own class loader so the stored class can be resolved.
    // Each read matches the writeToParcel call in the same position.
    this.facebookVideo = in.readParcelable(FacebookVideo.class.getClassLoader());
    this.facebookPostStatus = in.readParcelable(FacebookPostStatus.class.getClassLoader());
    this.facebookPostPicture = in.readParcelable(FacebookPostPicture.class.getClassLoader());
    this.facebookPostVideo = in.readParcelable(FacebookPostVideo.class.getClassLoader());
  }

  public static final Parcelable.Creator<FacebookTestData> CREATOR = new Parcelable.Creator<FacebookTestData>() {
    @Override
    public FacebookTestData createFromParcel(Parcel source) {
      return new FacebookTestData(source);
    }

    @Override
    public FacebookTestData[] newArray(int size) {
      return new FacebookTestData[size];
    }
  };

  public String getDataSize() {
    return dataSize;
  }

  public String getDuration() {
    return duration;
  }

  public FacebookPicture getFacebookPicture() {
    return facebookPicture;
  }

  public FacebookPostPicture getFacebookPostPicture() {
    return facebookPostPicture;
  }

  public FacebookPostStatus getFacebookPostStatus() {
    return facebookPostStatus;
  }

  public FacebookPostVideo getFacebookPostVideo() {
    return facebookPostVideo;
  }

  public FacebookVideo getFacebookVideo() {
    return facebookVideo;
  }

  public String getName() {
    return name;
  }

  public int getRtt() {
    return rtt;
  }

  public String getThroughput() {
    return throughput;
  }

  public void setDataSize(String dataSize) {
    this.dataSize = dataSize;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public void setFacebookPicture(FacebookPicture facebookPicture) {
    this.facebookPicture = facebookPicture;
  }

  public void setFacebookPostPicture(FacebookPostPicture facebookPostPicture) {
    this.facebookPostPicture = facebookPostPicture;
  }

  public void setFacebookPostStatus(FacebookPostStatus facebookPostStatus) {
    this.facebookPostStatus = facebookPostStatus;
  }

  public void setFacebookPostVideo(FacebookPostVideo facebookPostVideo) {
    this.facebookPostVideo = facebookPostVideo;
  }

  public void setFacebookVideo(FacebookVideo facebookVideo) {
    this.facebookVideo = facebookVideo;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRtt(int rtt) {
    this.rtt = rtt;
  }

  public void setThroughput(String throughput) {
    this.throughput = throughput;
  }
}
