/*
 * Holds a host string and a Long port, plus a map for extra named entries. Getters, setters and
 * chaining with-methods all act on this one instance. Neither field is checked, so either may be
 * null.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.Map;

public class Connecting_to {

    private String host;
    private Long port;
    /**
     * Empty until something is put into it. Both the setter and the with-method write into this
     * same map.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Connecting_to() {
    }

    public Connecting_to(String host, Long port) {
        super();
        this.host = host;
        this.port = port;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getHost() {
        return host;
    }

    public Long getPort() {
        return port;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(Long port) {
        this.port = port;
    }

    /**
     * Returns this after the put, so new Connecting_to().withHost(h).withPort(1L) yields one
     * object with both fields set.
     */
    public Connecting_to withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public Connecting_to withHost(String host) {
        this.host = host;
        return this;
    }

    public Connecting_to withPort(Long port) {
        this.port = port;
        return this;
    }
}
