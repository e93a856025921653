/*
 * Holds one agreement text in two HTML variants, English and Italian, with an id and a type. The
 * no-argument constructor leaves all four Strings null, and the accessors only read or overwrite
 * them.
 */
package com.mitavan.smartagentpro.models;

public class Eula {
    private String htmlEN;
    private String htmlIT;
    private String id;
    private String type;

    public Eula() {
    }

    public String getHtmlEN() {
        return this.htmlEN;
    }

    public String getHtmlIT() {
        return this.htmlIT;
    }

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public void setHtmlEN(String htmlEN) {
        this.htmlEN = htmlEN;
    }

    public void setHtmlIT(String htmlIT) {
        this.htmlIT = htmlIT;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
