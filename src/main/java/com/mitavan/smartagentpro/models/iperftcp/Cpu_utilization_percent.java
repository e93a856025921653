/*
 * Holds six Double figures (host_total, host_user, host_system, remote_total, remote_user and
 * remote_system) plus a map for extra named values. Values are stored exactly as passed. Nothing
 * checks that a total equals user plus system or that a figure lies between 0 and 100, and any of
 * them may be null. Every field has a getter, a setter and a with-method that returns this same
 * instance.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.Map;

public class Cpu_utilization_percent {

    /**
     * Null until set. A caller that unboxes it to a double without a null check gets a
     * NullPointerException.
     */
    private Double host_total;
    private Double host_user;
    private Double host_system;
    private Double remote_total;
    private Double remote_user;
    private Double remote_system;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Cpu_utilization_percent() {
    }

    /**
     * Arguments go in the order host total, user, system, then remote total, user, system. All six
     * are Doubles, so swapping two still compiles, and callers must keep the order right
     * themselves.
     */
    public Cpu_utilization_percent(Double host_total, Double host_user, Double host_system, Double remote_total, Double remote_user, Double remote_system) {
        super();
        this.host_total = host_total;
        this.host_user = host_user;
        this.host_system = host_system;
        this.remote_total = remote_total;
        this.remote_user = remote_user;
        this.remote_system = remote_system;
    }

    /**
     * Returns the map itself, not a copy. Entries added through it are visible to later calls of
     * this method.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Double getHost_system() {
        return host_system;
    }

    public Double getHost_total() {
        return host_total;
    }

    public Double getHost_user() {
        return host_user;
    }

    public Double getRemote_system() {
        return remote_system;
    }

    public Double getRemote_total() {
        return remote_total;
    }

    public Double getRemote_user() {
        return remote_user;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setHost_system(Double host_system) {
        this.host_system = host_system;
    }

    public void setHost_total(Double host_total) {
        this.host_total = host_total;
    }

    public void setHost_user(Double host_user) {
        this.host_user = host_user;
    }

    public void setRemote_system(Double remote_system) {
        this.remote_system = remote_system;
    }

    public void setRemote_total(Double remote_total) {
        this.remote_total = remote_total;
    }

    public void setRemote_user(Double remote_user) {
        this.remote_user = remote_user;
    }

    /**
     * Puts the pair and returns this. A second call with the same name overwrites the first value.
     */
    public Cpu_utilization_percent withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public Cpu_utilization_percent withHost_system(Double host_system) {
        this.host_system = host_system;
        return this;
    }

    public Cpu_utilization_percent withHost_total(Double host_total) {
        this.host_total = host_total;
        return this;
    }

    public Cpu_utilization_percent withHost_user(Double host_user) {
        this.host_user = host_user;
        return this;
    }

    public Cpu_utilization_percent withRemote_system(Double remote_system) {
        this.remote_system = remote_system;
        return this;
    }

    public Cpu_utilization_percent withRemote_total(Double remote_total) {
        this.remote_total = remote_total;
        return this;
    }

    public Cpu_utilization_percent withRemote_user(Double remote_user) {
        this.remote_user = remote_user;
        return this;
    }
}
