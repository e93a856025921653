/*
 * Holds a list of Connected entries, version and system_info strings, a Timestamp, a
 * Connecting_to, a cookie string, a Long tcp_mss_default and a Test_start, plus an extra-property
 * map. Nested objects and the list are kept by reference, so a Connected added to the caller's
 * list afterwards appears in getConnected. Every field starts null and has a getter, a setter and
 * a with-method that returns this instance.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Start {

    /**
     * Null, not empty, until set, so callers that loop over getConnected must check for null.
     */
    private List<Connected> connected = null;
    private String version;
    private String system_info;
    private Timestamp timestamp;
    private Connecting_to connecting_to;
    private String cookie;
    /**
     * Boxed, so null means unset. Nothing checks that a value set here is positive.
     */
    private Long tcp_mss_default;
    private Test_start test_start;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Start() {
    }

    /**
     * Takes eight arguments, three of them Strings: version and system_info come second and third,
     * and cookie comes after connecting_to. Passing Strings in the wrong places compiles and
     * stores them under the wrong fields.
     */
    public Start(List<Connected> connected, String version, String system_info, Timestamp timestamp, Connecting_to connecting_to, String cookie, Long tcp_mss_default, Test_start test_start) {
        super();
        this.connected = connected;
        this.version = version;
        this.system_info = system_info;
        this.timestamp = timestamp;
        this.connecting_to = connecting_to;
        this.cookie = cookie;
        this.tcp_mss_default = tcp_mss_default;
        this.test_start = test_start;
    }

    /**
     * Returns the live map that setAdditionalProperty and withAdditionalProperty write into.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public List<Connected> getConnected() {
        return connected;
    }

    public Connecting_to getConnecting_to() {
        return connecting_to;
    }

    public String getCookie() {
        return cookie;
    }

    public String getSystem_info() {
        return system_info;
    }

    public Long getTcp_mss_default() {
        return tcp_mss_default;
    }

    public Test_start getTest_start() {
        return test_start;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setConnected(List<Connected> connected) {
        this.connected = connected;
    }

    public void setConnecting_to(Connecting_to connecting_to) {
        this.connecting_to = connecting_to;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setSystem_info(String system_info) {
        this.system_info = system_info;
    }

    public void setTcp_mss_default(Long tcp_mss_default) {
        this.tcp_mss_default = tcp_mss_default;
    }

    public void setTest_start(Test_start test_start) {
        this.test_start = test_start;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Puts the pair into the same map and returns this, so calls such as
     * withVersion(v).withCookie(c) can follow on the same object.
     */
    public Start withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public Start withConnected(List<Connected> connected) {
        this.connected = connected;
        return this;
    }

    public Start withConnecting_to(Connecting_to connecting_to) {
        this.connecting_to = connecting_to;
        return this;
    }

    public Start withCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    public Start withSystem_info(String system_info) {
        this.system_info = system_info;
        return this;
    }

    public Start withTcp_mss_default(Long tcp_mss_default) {
        this.tcp_mss_default = tcp_mss_default;
        return this;
    }

    public Start withTest_start(Test_start test_start) {
        this.test_start = test_start;
        return this;
    }

    public Start withTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public Start withVersion(String version) {
        this.version = version;
        return this;
    }
}
