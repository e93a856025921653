/*
 * Holds a response string and a string-to-string map; the getter returns the stored map itself, so
 * any change through it changes this object, and it is null until set.
 */
package com.mitavan.smartagentpro.models;

import java.util.Map;

public class ServerResponseLanMobile {

    private String response;
    private Map<String, String> lanMobileArray;

    public Map<String, String> getLanMobileArray() {
        return lanMobileArray;
    }

    public String getResponse() {
        return response;
    }

    public void setLanMobileArray(Map<String, String> lanMobileArray) {
        this.lanMobileArray = lanMobileArray;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
