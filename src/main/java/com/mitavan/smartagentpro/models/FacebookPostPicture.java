/*
 * Carries a posted picture's file size and name, both as strings, and implements Parcelable so
 * instances can travel inside Android Parcels. writeToParcel writes size then name, and the Parcel
 * constructor reads them back in that same order, so the two must change together.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FacebookPostPicture implements Parcelable {

  private String fileSize;
  private String fileName;

  public FacebookPostPicture(String fileSize, String fileName) {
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

  protected FacebookPostPicture(Parcel in) {
    this.fileSize = in.readString();
    this.fileName = in.readString();
  }

  /**
   * The static field Android uses to rebuild instances; it delegates to the protected Parcel
   * constructor, and newArray only allocates an empty typed array.
   */
  public static final Creator<FacebookPostPicture> CREATOR = new Creator<FacebookPostPicture>() {
    @Override
    public FacebookPostPicture createFromParcel(Parcel source) {
      return new FacebookPostPicture(source);
    }

    @Override
    public FacebookPostPicture[] newArray(int size) {
      return new FacebookPostPicture[size];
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
    // Quotes fileName but prints fileSize bare.
    return "FacebookPostPicture{" +
      "fileSize=" + fileSize +
      ", fileName='" + fileName + '\'' +
      '}';
  }
}
