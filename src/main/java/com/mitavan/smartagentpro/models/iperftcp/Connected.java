/*
 * Holds five boxed fields (socket, local_host, local_port, remote_host, remote_port) plus an open
 * map for any other named values. Each field has a plain getter, a void setter and a with-method
 * that sets the same field and returns this instance, so calls can be chained on one object.
 * Nothing is validated: any field may be null, and port values are not range-checked.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.Map;

public class Connected {

    private Long socket;
    private String local_host;
    private Long local_port;
    private String remote_host;
    private Long remote_port;
    /**
     * Starts empty, and neither constructor touches it. Putting a name that is already present
     * replaces its value, since this is a HashMap.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Connected() {
    }

    /**
     * Copies the five arguments into the fields as given, so null arguments are stored as null.
     */
    public Connected(Long socket, String local_host, Long local_port, String remote_host, Long remote_port) {
        super();
        this.socket = socket;
        this.local_host = local_host;
        this.local_port = local_port;
        this.remote_host = remote_host;
        this.remote_port = remote_port;
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes through it show up in this
     * object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getLocal_host() {
        return local_host;
    }

    public Long getLocal_port() {
        return local_port;
    }

    public String getRemote_host() {
        return remote_host;
    }

    public Long getRemote_port() {
        return remote_port;
    }

    public Long getSocket() {
        return socket;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setLocal_host(String local_host) {
        this.local_host = local_host;
    }

    public void setLocal_port(Long local_port) {
        this.local_port = local_port;
    }

    public void setRemote_host(String remote_host) {
        this.remote_host = remote_host;
    }

    public void setRemote_port(Long remote_port) {
        this.remote_port = remote_port;
    }

    public void setSocket(Long socket) {
        this.socket = socket;
    }

    /**
     * Same effect as setAdditionalProperty, but it returns this. Calling it with name "x" and
     * value 1, then "x" and 2, leaves one entry, x=2.
     */
    public Connected withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public Connected withLocal_host(String local_host) {
        this.local_host = local_host;
        return this;
    }

    public Connected withLocal_port(Long local_port) {
        this.local_port = local_port;
        return this;
    }

    public Connected withRemote_host(String remote_host) {
        this.remote_host = remote_host;
        return this;
    }

    public Connected withRemote_port(Long remote_port) {
        this.remote_port = remote_port;
        return this;
    }

    public Connected withSocket(Long socket) {
        this.socket = socket;
        return this;
    }
}
