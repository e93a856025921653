/*
 * Mutable bean for one feedback topic record: an id, a license id, an active flag, a last-update
 * value and the two fields EN and IT. All six are plain Strings with a getter and a setter each.
 */
package com.mitavan.smartagentpro.models;

public class FeedbackTopic
{
    private String EN;
    private String IT;
    private String id;
    private String idLicense;
    /**
     * A String, not a boolean, so any comparison against it is a text comparison.
     */
    private String isActive;
    private String lastUpdate;

    public String getEN() {
        return EN;
    }

    public String getIT() {
        return IT;
    }

    public String getId() {
        return id;
    }

    public String getIdLicense() {
        return idLicense;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setEN(String EN) {
        this.EN = EN;
    }

    public void setIT(String IT) {
        this.IT = IT;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
