/*
 * Collects the summary of a file transfer test: protocol and type, download and upload URLs,
 * sizes, speeds and times, jitter, datagram loss, data totals and the repetition count, along with
 * a list of per-repetition records. It travels between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the scalar fields in the same order. The
 * repetition list is not parceled.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FileTransferTestData implements Parcelable{
    private String protocol;
    private String type;
    private String fileUrlDownload;
    private String fileSizeDownload;
    private String avgDownloadSpeed;
    private String totalDownloadTime;
    private String avgDownloadTime;
    private String fileUrlUpload;
    private String fileSizeUpload;
    private String avgUploadSpeed;
    private String totalUploadTime;
    private String avgUploadTime;
    /**
     * Unlike the other measurements, jitter and datagram loss are doubles here.
     * FileTransferTestDataRepetition holds the same two values as Strings, so moving a value
     * between the two classes needs a conversion.
     */
    private double jitter;
    private double lostDatagramsPercentage;
    private String totalDataDownload;
    private String totalDataUpload;
    /**
     * The repetition count is a String. Nothing here ties it to the size of the repetition list.
     */
    private String numRepetition;

    /**
     * One record per repetition. It starts empty in the no-argument constructor and is not carried
     * through a parcel.
     */
    private List<FileTransferTestDataRepetition> fileTransferTestDataRepetition;

    public FileTransferTestData() {
        // A non-null list so repetitions can be appended at once. Objects built from a Parcel skip
        // this and keep the list null.
        this.fileTransferTestDataRepetition = new ArrayList<>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The call order is the parcel layout. Each value must be read back in this position by
        // the Parcel constructor, so any field added here needs a matching read there. For
        // example, inserting a write before type would shift every later value by one slot.
        dest.writeString(this.protocol);
        dest.writeString(this.type);
        dest.writeString(this.fileUrlDownload);
        dest.writeString(this.fileSizeDownload);
        dest.writeString(this.avgDownloadSpeed);
        dest.writeString(this.totalDownloadTime);
        dest.writeString(this.avgDownloadTime);
        dest.writeString(this.fileUrlUpload);
        dest.writeString(this.fileSizeUpload);
        dest.writeString(this.avgUploadSpeed);
        dest.writeString(this.totalUploadTime);
        dest.writeString(this.avgUploadTime);
        // The two doubles sit between strings. The reader must call readDouble at this same point,
        // or the later readString calls consume the wrong bytes.
        dest.writeDouble(this.jitter);
        dest.writeDouble(this.lostDatagramsPercentage);
        dest.writeString(this.totalDataDownload);
        dest.writeString(this.totalDataUpload);
        dest.writeString(this.numRepetition);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Mirrors writeToParcel field by field. fileTransferTestDataRepetition is not read, so it
     * stays null on the rebuilt object.
     */
    protected FileTransferTestData(Parcel in) {
        this.protocol = in.readString();
        this.type = in.readString();
        this.fileUrlDownload = in.readString();
        this.fileSizeDownload = in.readString();
        this.avgDownloadSpeed = in.readString();
        this.totalDownloadTime = in.readString();
        this.avgDownloadTime = in.readString();
        this.fileUrlUpload = in.readString();
        this.fileSizeUpload = in.readString();
        this.avgUploadSpeed = in.readString();
        this.totalUploadTime = in.readString();
        this.avgUploadTime = in.readString();
        this.jitter = in.readDouble();
        this.lostDatagramsPercentage = in.readDouble();
        this.totalDataDownload = in.readString();
        this.totalDataUpload = in.readString();
        this.numRepetition = in.readString();
    }

    /**
     * Android finds this public static CREATOR field to rebuild instances. createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<FileTransferTestData> CREATOR = new Parcelable.Creator<FileTransferTestData>() {
        @Override
        public FileTransferTestData createFromParcel(Parcel source) {
            return new FileTransferTestData(source);
        }

        @Override
        public FileTransferTestData[] newArray(int size) {
            return new FileTransferTestData[size];
        }
    };

    public String getFileUrlDownload() {
        return fileUrlDownload;
    }

    public String getFileSizeDownload() {
        return fileSizeDownload;
    }

    public String getAvgUploadSpeed() {
        return avgUploadSpeed;
    }

    public String getFileSizeUpload() {
        return fileSizeUpload;
    }

    public String getFileUrlUpload() {
        return fileUrlUpload;
    }

    public String getNumRepetition() {
        return numRepetition;
    }

    /**
     * Returns the live list, not a copy, so appending to it changes this object. It is null after
     * unparceling.
     */
    public List<FileTransferTestDataRepetition> getFileTransferTestDataRepetition() {
        return fileTransferTestDataRepetition;
    }

    public String getTotalUploadTime() {
        return totalUploadTime;
    }

    public String getAvgUploadTime() {
        return avgUploadTime;
    }

    public String getType() {
        return type;
    }

    public String getTotalDownloadTime() {
        return totalDownloadTime;
    }

    public String getAvgDownloadTime() {
        return avgDownloadTime;
    }

    public String getAvgDownloadSpeed() {
        return avgDownloadSpeed;
    }

    public double getLostDatagramsPercentage() {
        return lostDatagramsPercentage;
    }

    public String getTotalDataDownload() {
        return totalDataDownload;
    }

    public String getProtocol() {
        return protocol;
    }

    public double getJitter() {
        return jitter;
    }

    public String getTotalDataUpload() {
        return totalDataUpload;
    }

    public void setFileUrlDownload(String fileUrlDownload) {
        this.fileUrlDownload = fileUrlDownload;
    }

    public void setFileSizeDownload(String fileSizeDownload) {
        this.fileSizeDownload = fileSizeDownload;
    }

    public void setAvgUploadSpeed(String avgUploadSpeed) {
        this.avgUploadSpeed = avgUploadSpeed;
    }

    public void setFileSizeUpload(String fileSizeUpload) {
        this.fileSizeUpload = fileSizeUpload;
    }

    public void setFileUrlUpload(String fileUrlUpload) {
        this.fileUrlUpload = fileUrlUpload;
    }

    public void setNumRepetition(String numRepetition) {
        this.numRepetition = numRepetition;
    }

    /**
     * Stores the reference as it is, replacing the constructor's empty list. A null argument makes
     * the getter return null.
     */
    public void setFileTransferTestDataRepetition(List<FileTransferTestDataRepetition> fileTransferTestDataRepetition) {
        this.fileTransferTestDataRepetition = fileTransferTestDataRepetition;
    }

    public void setTotalUploadTime(String totalUploadTime) {
        this.totalUploadTime = totalUploadTime;
    }

    public void setAvgUploadTime(String avgUploadTime) {
        this.avgUploadTime = avgUploadTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTotalDownloadTime(String totalDownloadTime) {
        this.totalDownloadTime = totalDownloadTime;
    }

    public void setAvgDownloadTime(String avgDownloadTime) {
        this.avgDownloadTime = avgDownloadTime;
    }

    public void setAvgDownloadSpeed(String avgDownloadSpeed) {
        this.avgDownloadSpeed = avgDownloadSpeed;
    }

    public void setLostDatagramsPercentage(double lostDatagramsPercentage) {
        this.lostDatagramsPercentage = lostDatagramsPercentage;
    }

    public void setTotalDataDownload(String totalDataDownload) {
        this.totalDataDownload = totalDataDownload;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setJitter(double jitter) {
        this.jitter = jitter;
    }

    public void setTotalDataUpload(String totalDataUpload) {
        this.totalDataUpload = totalDataUpload;
    }

    @Override
    public String toString() {
        // Debug text. avgDownloadTime, avgUploadTime, numRepetition and the repetition list are
        // not printed.
        return "FileTransferTestData{" +
                "protocol='" + protocol + '\'' +
                ", type='" + type + '\'' +
                ", fileUrlDownload='" + fileUrlDownload + '\'' +
                ", fileSizeDownload='" + fileSizeDownload + '\'' +
                ", avgDownloadSpeed='" + avgDownloadSpeed + '\'' +
                ", totalDownloadTime=" + totalDownloadTime +
                ", fileUrlUpload='" + fileUrlUpload + '\'' +
                ", fileSizeUpload='" + fileSizeUpload + '\'' +
                ", avgUploadSpeed='" + avgUploadSpeed + '\'' +
                ", totalUploadTime=" + totalUploadTime +
                ", jitter=" + jitter +
                ", lostDatagramsPercentage=" + lostDatagramsPercentage +
                ", totalDataDownload='" + totalDataDownload + '\'' +
                ", totalDataUpload='" + totalDataUpload + '\'' +
                '}';
    }
}
