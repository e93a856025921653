package com.mitavan.smartagentpro.qoe.models.esayapi;

import r9.a_2;
import r9.c_2;

/**
 * Mixes types: ratingType is Object, and downlink and uplink are Integer and may be null.
 */
public class ServiceType {
    @a_2
    @c_2("ratingType")
    private Object ratingType;
    @a_2
    @c_2("attributes")
    private String attributes;
    /**
     * Unboxing a null downlink or uplink into an int throws NullPointerException, so check for
     * null first.
     */
    @a_2
    @c_2("downlink")
    private Integer downlink;
    @a_2
    @c_2("name")
    private String name;
    @a_2
    @c_2("macrotype")
    private String macrotype;
    @a_2
    @c_2("uplink")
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
