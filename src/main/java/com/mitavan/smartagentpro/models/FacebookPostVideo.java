/*
 * Carries a posted video's file size and name, both as strings, and implements Parcelable so
 * instances can be passed in a Parcel. writeToParcel writes size then name, and the protected
 * Parcel constructor reads them back in that same order, so any added field must go into both at
 * the same position.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FacebookPostVideo implements Parcelable {

  private String fileSize;
  private String fileName;

  public FacebookPostVideo(String fileSize, String fileName) {
    this.fileSize = fileSize;
    this.fileName = fileName;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.fileSize);
    dest.writeString(this.fileName);
  }

  protected FacebookPostVideo(Parcel in) {
    this.fileSize = in.readString();
    this.fileName = in.readString();
  }

  /**
   * Used by Parcel readers such as readParcelable to recreate instances through the protected
   * constructor.
   */
  public static final Creator<FacebookPostVideo> CREATOR = new Creator<FacebookPostVideo>() {
    @Override
    public FacebookPostVideo createFromParcel(Parcel source) {
      return new FacebookPostVideo(source);
    }

    @Override
    public FacebookPostVideo[] newArray(int size) {
      return new FacebookPostVideo[size];
    }
  };

  public String getFileName() {
    return fileName;
  }

  public String getFileSize() {
    return fileSize;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFileSize(String fileSize) {
    this.fileSize = fileSize;
  }

  @Override
  public String toString() {
    // Formats both fields on one line, quoting only fileName.
    return "FacebookPostPicture{" +
      "fileSize=" + fileSize +
      ", fileName='" + fileName + '\'' +
      '}';
  }
}
