/*
 * Holds a server reply of a response string and a String-to-String map; the map is null until set,
 * and the setter keeps the caller's map object rather than a copy.
 */
package com.mitavan.smartagentpro.qoe.models;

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
