/*
 * Describes the service attached to a TkProfile, mixing text fields with boxed Integer uplink and
 * downlink values and an Object-typed ratingType that Gson fills with whatever JSON shape it
 * finds.
 */
package com.mitavan.smartagentpro.qoe.models.esayapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceType {
    @Expose
    @SerializedName("ratingType")
    private Object ratingType;
    @Expose
    @SerializedName("attributes")
    private String attributes;
    /**
     * Boxed so a missing key stays null, and unboxing it into an int, as in arithmetic, then
     * throws NullPointerException, while a fractional JSON number such as 1.5 makes Gson fail the
     * parse.
     */
    @Expose
    @SerializedName("downlink")
    private Integer downlink;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("macrotype")
    private String macrotype;
    /**
     * Follows the same boxing rule as downlink, and this class defines no unit for it.
     */
    @Expose
    @SerializedName("uplink")
    private Integer uplink;

    public Object getRatingType() {
        return this.ratingType;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public Integer getDownlink() {
        return this.downlink;
    }

    public String getName() {
        return this.name;
    }

    public String getMacrotype() {
        return this.macrotype;
    }

    public Integer getUplink() {
        return this.uplink;
    }

    public void setRatingType(Object ratingType) {
        this.ratingType = ratingType;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public void setDownlink(Integer downlink) {
        this.downlink = downlink;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMacrotype(String macrotype) {
        this.macrotype = macrotype;
    }

    public void setUplink(Integer uplink) {
        this.uplink = uplink;
    }
}
