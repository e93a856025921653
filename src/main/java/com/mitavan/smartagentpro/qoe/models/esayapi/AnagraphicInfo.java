/*
 * Holds the person-level block of a JSON reply as plain mutable strings, which Gson fills field by
 * field through the @SerializedName keys, with @Expose marking each field for inclusion when the
 * Gson instance is built to honor that annotation. Getters and setters only read and write the
 * backing fields, with no validation, trimming or formatting, so each value arrives exactly as the
 * JSON carried it and a key missing from the JSON leaves its field null.
 */
package com.mitavan.smartagentpro.qoe.models.esayapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnagraphicInfo {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("surname")
    private String surname;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("province")
    private String province;
    @Expose
    @SerializedName("secondaryPhoneNumber")
    private String secondaryPhoneNumber;
    /**
     * Kept as the raw JSON string with no date parsing here, so a caller that needs a date must
     * parse it and handle null or malformed text.
     */
    @Expose
    @SerializedName("birthDay")
    private String birthDay;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("fiscalCode")
    private String fiscalCode;
    /**
     * Stored apart from phoneNumber, and this class never joins the two, so a full number has to
     * be assembled by the caller.
     */
    @Expose
    @SerializedName("phoneDistrict")
    private String phoneDistrict;
    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @Expose
    @SerializedName("birthCity")
    private String birthCity;
    @Expose
    @SerializedName("birthProvince")
    private String birthProvince;

    public String getName() {
        return this.name;
    }

    public String getSurname() {
        return this.surname;
    }

    public String getAddress() {
        return this.address;
    }

    public String getCity() {
        return this.city;
    }

    public String getProvince() {
        return this.province;
    }

    public String getSecondaryPhoneNumber() {
        return this.secondaryPhoneNumber;
    }

    public String getBirthDay() {
        return this.birthDay;
    }

    public String getGender() {
        return this.gender;
    }

    public String getFiscalCode() {
        return this.fiscalCode;
    }

    public String getPhoneDistrict() {
        return this.phoneDistrict;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getBirthCity() {
        return this.birthCity;
    }

    public String getBirthProvince() {
        return this.birthProvince;
    }

    /**
     * Setters accept null and overwrite without checks, which lets code build the object by hand
     * in the same shape Gson produces.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSecondaryPhoneNumber(String secondaryPhoneNumber) {
        this.secondaryPhoneNumber = secondaryPhoneNumber;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFiscalCode(String fiscalCode) {
        this.fiscalCode = fiscalCode;
    }

    public void setPhoneDistrict(String phoneDistrict) {
        this.phoneDistrict = phoneDistrict;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setBirthCity(String birthCity) {
        this.birthCity = birthCity;
    }

    public void setBirthProvince(String birthProvince) {
        this.birthProvince = birthProvince;
    }
}
