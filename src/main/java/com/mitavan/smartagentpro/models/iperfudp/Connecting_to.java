/*
 * Mutable host and port pair plus a map of extra named values.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.Map;

public class Connecting_to {

    private String host;
    /**
     * port is a Long and null until set; neither host nor port is validated.
     */
    private Long port;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Connecting_to() {
    }

    public Connecting_to(String host, Long port) {
        this.host = host;
        this.port = port;
    }

    /**
     * @return The host
     */
    public String getHost() {
        return host;
    }

    /**
     * @param host The host
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Returns this after assigning, so new Connecting_to().withHost(h).withPort(p) builds one
     * object in a single expression.
     */
    public Connecting_to withHost(String host) {
        this.host = host;
        return this;
    }

    /**
     * @return The port
     */
    public Long getPort() {
        return port;
    }

    /**
     * @param port The port
     */
    public void setPort(Long port) {
        this.port = port;
    }

    public Connecting_to withPort(Long port) {
        this.port = port;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        // The internal map is returned as is, so callers' edits change this object's extra
        // properties.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // Reusing a name overwrites the previous value.
        this.additionalProperties.put(name, value);
    }

    public Connecting_to withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
