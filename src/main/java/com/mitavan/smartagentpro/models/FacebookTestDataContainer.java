/*
 * Wraps a list of test records so the whole list can travel as one Parcelable. writeTypedList
 * writes a count followed by each element's own writeToParcel output. createTypedArrayList
 * rebuilds the elements through FacebookTestData.CREATOR, and a null list is written and read back
 * as null.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FacebookTestDataContainer implements Parcelable {

  private List<FacebookTestData> facebookTestDataList;

  /**
   * Keeps a reference to the caller's list, so later changes to it show up here.
   */
  public FacebookTestDataContainer(List<FacebookTestData> facebookTestDataList) {
    this.facebookTestDataList = facebookTestDataList;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  protected FacebookTestDataContainer(Parcel in) {
    // The list read back is a new ArrayList, separate from the one that was written.
    this.facebookTestDataList = in.createTypedArrayList(FacebookTestData.CREATOR);
  }

  public static final Creator<FacebookTestDataContainer> CREATOR = new Creator<FacebookTestDataContainer>() {
    @Override
    public FacebookTestDataContainer createFromParcel(Parcel source) {
      return new FacebookTestDataContainer(source);
    }

    @Override
    public FacebookTestDataContainer[] newArray(int size) {
      return new FacebookTestDataContainer[size];
    }
  };

  public List<FacebookTestData> getFacebookTestDataList() {
    return facebookTestDataList;
  }

  public void setFacebookTestDataList(List<FacebookTestData> facebookTestDataList) {
    this.facebookTestDataList = facebookTestDataList;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(this.facebookTestDataList);
  }
}
