/*
 * Mutable holder for a list of Connected entries, three strings (version, system info, cookie),
 * and Timestamp, Connecting_to and Test_start values, plus a map of extra named values; the
 * constructor, the setters and the with* methods write the same fields.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits equals and hashCode from Object, so two Start objects with the same values stay
 * distinct in comparisons and in hash-based collections.
 */
public class Start {

    /**
     * Explicitly null, so getConnected() returns null until a list is set; callers must check
     * before looping.
     */
    private List<Connected> connected = null;
    private String version;
    private String system_info;
    private Timestamp timestamp;
    private Connecting_to connecting_to;
    private String cookie;
    private Test_start test_start;
    /**
     * Created empty for every instance; the constructors do not fill it.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Start() {
    }

    /**
     * version, system_info and cookie are all String parameters, in positions two, three and six,
     * so passing them in the wrong slots compiles and stores them in the wrong fields; the list is
     * stored by reference.
     */
    public Start(List<Connected> connected, String version, String system_info, Timestamp timestamp, Connecting_to connecting_to, String cookie, Test_start test_start) {
        this.connected = connected;
        this.version = version;
        this.system_info = system_info;
        this.timestamp = timestamp;
        this.connecting_to = connecting_to;
        this.cookie = cookie;
        this.test_start = test_start;
    }

    /**
     * @return The connected
     */
    public List<Connected> getConnected() {
        return connected;
    }

    /**
     * @param connected The connected
     */
    public void setConnected(List<Connected> connected) {
        this.connected = connected;
    }

    public Start withConnected(List<Connected> connected) {
        // Keeps the caller's list itself, so later adds or removes on it show through
        // getConnected().
        this.connected = connected;
        return this;
    }

    /**
     * @return The version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version The version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Each with* method sets one field and returns this, so new
     * Start().withVersion(v).withCookie(c) leaves the other five fields null.
     */
    public Start withVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * @return The system_info
     */
    public String getSystem_info() {
        return system_info;
    }

    /**
     * @param system_info The system_info
     */
    public void setSystem_info(String system_info) {
        this.system_info = system_info;
    }

    public Start withSystem_info(String system_info) {
        this.system_info = system_info;
        return this;
    }

    /**
     * @return The timestamp
     */
    public Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp The timestamp
     */
    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public Start withTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * @return The connecting_to
     */
    public Connecting_to getConnecting_to() {
        return connecting_to;
    }

    /**
     * @param connecting_to The connecting_to
     */
    public void setConnecting_to(Connecting_to connecting_to) {
        this.connecting_to = connecting_to;
    }

    public Start withConnecting_to(Connecting_to connecting_to) {
        this.connecting_to = connecting_to;
        return this;
    }

    /**
     * @return The cookie
     */
    public String getCookie() {
        return cookie;
    }

    /**
     * @param cookie The cookie
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public Start withCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    /**
     * @return The test_start
     */
    public Test_start getTest_start() {
        return test_start;
    }

    /**
     * @param test_start The test_start
     */
    public void setTest_start(Test_start test_start) {
        this.test_start = test_start;
    }

    public Start withTest_start(Test_start test_start) {
        this.test_start = test_start;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        // The internal map is handed out directly, so edits by callers change this object.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // Putting an existing name replaces its value, since HashMap holds one value per key.
        this.additionalProperties.put(name, value);
    }

    public Start withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
