package com.mitavan.smartagentpro.qoe.models.esayapi;

import r9.a_2;
import r9.c_2;

/**
 * Holds thirteen String values, each behind a plain getter and setter with no checks. Any of them
 * may be null, and dates and codes stay as text with no parsing here.
 */
public class AnagraphicInfo {
    @a_2
    @c_2("name")
    private String name;
    @a_2
    @c_2("surname")
    private String surname;
    @a_2
    @c_2("address")
    private String address;
    @a_2
    @c_2("city")
    private String city;
    @a_2
    @c_2("province")
    private String province;
    @a_2
    @c_2("secondaryPhoneNumber")
    private String secondaryPhoneNumber;
    /**
     * birthDay is kept as a String, so this class never checks or enforces a date format.
     */
    @a_2
    @c_2("birthDay")
    private String birthDay;
    @a_2
    @c_2("gender")
    private String gender;
    @a_2
    @c_2("fiscalCode")
    private String fiscalCode;
    @a_2
    @c_2("phoneDistrict")
    private String phoneDistrict;
    @a_2
    @c_2("phoneNumber")
    private String phoneNumber;
    @a_2
    @c_2("birthCity")
    private String birthCity;
    @a_2
    @c_2("birthProvince")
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
