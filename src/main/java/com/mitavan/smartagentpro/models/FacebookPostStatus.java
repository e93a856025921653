/*
 * Wraps a single character-count string in a Parcelable. The one field is written and read back
 * with writeString and readString, so a null value round-trips as null.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FacebookPostStatus implements Parcelable {
  private String charNumber;

  public FacebookPostStatus(String charNumber) {
    this.charNumber = charNumber;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.charNumber);
  }

  protected FacebookPostStatus(Parcel in) {
    this.charNumber = in.readString();
  }

  /**
   * Rebuilds instances from a Parcel by calling the protected constructor; newArray only allocates
   * an empty typed array.
   */
  public static final Creator<FacebookPostStatus> CREATOR = new Creator<FacebookPostStatus>() {
    @Override
    public FacebookPostStatus createFromParcel(Parcel source) {
      return new FacebookPostStatus(source);
    }

    @Override
    public FacebookPostStatus[] newArray(int size) {
      return new FacebookPostStatus[size];
    }
  };

  public String getCharNumber() {
    return charNumber;
  }

  public void setCharNumber(String charNumber) {
    this.charNumber = charNumber;
  }
}
