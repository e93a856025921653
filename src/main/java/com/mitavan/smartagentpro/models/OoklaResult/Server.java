/*
 * Maps the JSON object under the "server" key of a result into Java fields through Gson, using the
 * key names given in @SerializedName. Text fields, including coordinates and id, stay Strings,
 * while latency and d are boxed Doubles that stay null when their keys are missing from the JSON.
 */
package com.mitavan.smartagentpro.models.OoklaResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Server {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Coordinates are kept as text; Gson stores a JSON number here in its string form, so callers
     * needing arithmetic must parse them.
     */
    @Expose
    @SerializedName("lat")
    private String lat;
    @Expose
    @SerializedName("lon")
    private String lon;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("cc")
    private String cc;
    @Expose
    @SerializedName("sponsor")
    private String sponsor;
    /**
     * Boxed Double: getLatency returns null when the key is absent, and assigning that to a
     * primitive double throws NullPointerException; a quoted number like "12.3" is accepted, while
     * a non-numeric string such as "abc" makes parsing fail.
     */
    @Expose
    @SerializedName("latency")
    private Double latency;
    @Expose
    @SerializedName("d")
    private Double d;
    @Expose
    @SerializedName("host")
    private String host;

    public String getCc() {
        return cc;
    }

    public String getCountry() {
        return country;
    }

    public Double getD() {
        return d;
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return id;
    }

    public String getLat() {
        return lat;
    }

    public Double getLatency() {
        return latency;
    }

    public String getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getUrl() {
        return url;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setD(Double d) {
        this.d = d;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLatency(Double latency) {
        this.latency = latency;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
