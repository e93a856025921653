/*
 * A plain holder for four license strings (contact email, id, code and name) with getters and
 * setters. It has no explicit constructor, so every field stays null until its setter is called.
 */
package com.mitavan.smartagentpro.models;

public class License{


    private String emailContact;
    private String idLicense;
    private String licenseCode;
    private String name;

    public String getEmailContact() {
        return emailContact;
    }

    public String getIdLicense() {
        return idLicense;
    }

    public String getLicenseCode() {
        return licenseCode;
    }

    public String getName() {
        return name;
    }

    public void setEmailContact(String emailContact) {
        this.emailContact = emailContact;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }

    public void setLicenseCode(String licenseCode) {
        this.licenseCode = licenseCode;
    }

    public void setName(String name) {
        this.name = name;
    }
}
