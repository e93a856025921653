/*
 * Top-level model for a result JSON document, which Gson parses into nested Client and Server
 * objects plus the measured values. Numeric fields use boxed types, so a key missing from the JSON
 * leaves null, and unboxing such a getter's value then throws NullPointerException.
 */
package com.mitavan.smartagentpro.models.OoklaResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OoklaResult {

    @Expose
    @SerializedName("client")
    private Client client;
    @Expose
    @SerializedName("server")
    private Server server;
    /**
     * ping, download and upload keep whatever units the JSON uses; no conversion happens here.
     */
    @Expose
    @SerializedName("ping")
    private Double ping;
    @Expose
    @SerializedName("download")
    private Double download;
    @Expose
    @SerializedName("upload")
    private Double upload;
    @Expose
    @SerializedName("share")
    private String share;
    /**
     * Gson reads this as a 32-bit int, so a value above 2147483647, such as 3000000000, or a
     * fractional one like 12.5 makes parsing fail.
     */
    @Expose
    @SerializedName("bytes_sent")
    private Integer bytesSent;
    @Expose
    @SerializedName("bytes_received")
    private Integer bytesReceived;
    /**
     * Kept as the raw JSON text; nothing here parses it into a date or time type.
     */
    @Expose
    @SerializedName("timestamp")
    private String timestamp;

    public Integer getBytesReceived() {
        return bytesReceived;
    }

    public Integer getBytesSent() {
        return bytesSent;
    }

    public Client getClient() {
        return client;
    }

    public Double getDownload() {
        return download;
    }

    public Double getPing() {
        return ping;
    }

    public Server getServer() {
        return server;
    }

    public String getShare() {
        return share;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Double getUpload() {
        return upload;
    }

    public void setBytesReceived(Integer bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public void setBytesSent(Integer bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setDownload(Double download) {
        this.download = download;
    }

    public void setPing(Double ping) {
        this.ping = ping;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUpload(Double upload) {
        this.upload = upload;
    }
}
