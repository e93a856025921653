/*
 * Keeps the size and name of one posted video file as strings and makes it Parcelable, so it can
 * travel on its own or nested inside another parcelled object.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class InstagramPostVideo implements Parcelable {

    private String fileSize;
    private String fileName;

    public InstagramPostVideo(String fileSize, String fileName) {
        this.fileSize = fileSize;
        this.fileName = fileName;
    }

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
        // A size of 12 and name clip.mp4 print as fileSize=12, fileName='clip.mp4', with only the
        // name quoted.
        return "InstagramPostVideo{" +
                "fileSize=" + fileSize +
                ", fileName='" + fileName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both fields are strings, so only their order tells them apart in the parcel; it must stay
     * fileSize then fileName on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileSize);
        dest.writeString(this.fileName);
    }

    protected InstagramPostVideo(Parcel in) {
        this.fileSize = in.readString();
        this.fileName = in.readString();
    }

    public static final Creator<InstagramPostVideo> CREATOR = new Creator<InstagramPostVideo>() {
        @Override
        public InstagramPostVideo createFromParcel(Parcel source) {
            return new InstagramPostVideo(source);
        }

        @Override
        public InstagramPostVideo[] newArray(int size) {
            return new InstagramPostVideo[size];
        }
    };
}
