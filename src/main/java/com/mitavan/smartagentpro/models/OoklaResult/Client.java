/*
 * Maps the JSON object held under the "client" key of a result into Java fields through Gson,
 * which matches each key named in @SerializedName and fills the field by reflection, so the
 * setters are not needed for parsing. Every field is a String, so numeric-looking values such as
 * coordinates or averages stay as text and callers must parse them.
 */
package com.mitavan.smartagentpro.models.OoklaResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Client {

    @Expose
    @SerializedName("ip")
    private String ip;
    /**
     * Kept as a String: Gson also accepts a JSON number here and stores its text, so 12.5 becomes
     * "12.5", and a key missing from the JSON leaves the field null.
     */
    @Expose
    @SerializedName("lat")
    private String lat;
    @Expose
    @SerializedName("lon")
    private String lon;
    @Expose
    @SerializedName("isp")
    private String isp;
    @Expose
    @SerializedName("isprating")
    private String isprating;
    @Expose
    @SerializedName("rating")
    private String rating;
    @Expose
    @SerializedName("ispdlavg")
    private String ispdlavg;
    @Expose
    @SerializedName("ispulavg")
    private String ispulavg;
    @Expose
    @SerializedName("loggedin")
    private String loggedin;
    @Expose
    @SerializedName("country")
    private String country;

    public String getCountry() {
        return country;
    }

    public String getIp() {
        return ip;
    }

    public String getIsp() {
        return isp;
    }

    public String getIspdlavg() {
        return ispdlavg;
    }

    public String getIsprating() {
        return isprating;
    }

    public String getIspulavg() {
        return ispulavg;
    }

    public String getLat() {
        return lat;
    }

    public String getLoggedin() {
        return loggedin;
    }

    public String getLon() {
        return lon;
    }

    public String getRating() {
        return rating;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setIspdlavg(String ispdlavg) {
        this.ispdlavg = ispdlavg;
    }

    public void setIsprating(String isprating) {
        this.isprating = isprating;
    }

    public void setIspulavg(String ispulavg) {
        this.ispulavg = ispulavg;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLoggedin(String loggedin) {
        this.loggedin = loggedin;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
