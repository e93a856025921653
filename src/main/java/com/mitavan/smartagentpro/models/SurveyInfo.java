/*
 * Describes one survey with its id, name, info text, license and account ids, timestamp and
 * language, all held as strings.
 */
package com.mitavan.smartagentpro.models;

/**
 * No constructor or validation: every field starts null, and each getter returns the last value
 * set.
 */
public class SurveyInfo {

    private String info;
    private String id;
    private String name;
    private String idLicense;
    private String idAccount;
    private String timestamp;
    /**
     * isAnswered and deleted are strings rather than booleans, so their meaning depends on the
     * text the caller stores; both stay null until set.
     */
    private String isAnswered;
    private String language;
    private String deleted;

    public String getDeleted() {
        return deleted;
    }

    public String getId() {
        return id;
    }

    public String getIdAccount() {
        return idAccount;
    }

    public String getIdLicense() {
        return idLicense;
    }

    public String getInfo() {
        return info;
    }

    public String getIsAnswered() {
        return isAnswered;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdAccount(String idAccount) {
        this.idAccount = idAccount;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIsAnswered(String isAnswered) {
        this.isAnswered = isAnswered;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
