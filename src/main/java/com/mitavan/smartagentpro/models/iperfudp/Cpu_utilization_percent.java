/*
 * Mutable holder for six Double figures, a total, user and system value for the host side and for
 * the remote side, plus a map of extra named values.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.Map;

/**
 * equals and hashCode are inherited from Object, so two instances holding the same six values are
 * not equal.
 */
public class Cpu_utilization_percent {

    /**
     * Each figure is an independent boxed Double and null until set; no field is derived from the
     * others, so passing 10.0, 4.0 and 5.0 for host total, user and system stores exactly those
     * three values.
     */
    private Double host_total;
    private Double host_user;
    private Double host_system;
    private Double remote_total;
    private Double remote_user;
    private Double remote_system;
    /**
     * A fresh empty map for each instance; the constructors leave it empty.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Cpu_utilization_percent() {
    }

    /**
     * All six parameters are Double, so the compiler cannot catch a swapped pair; the order is
     * host total, user, system, then remote total, user, system, and nothing is clamped to any
     * range.
     */
    public Cpu_utilization_percent(Double host_total, Double host_user, Double host_system, Double remote_total, Double remote_user, Double remote_system) {
        this.host_total = host_total;
        this.host_user = host_user;
        this.host_system = host_system;
        this.remote_total = remote_total;
        this.remote_user = remote_user;
        this.remote_system = remote_system;
    }

    /**
     * @return The host_total
     */
    public Double getHost_total() {
        return host_total;
    }

    /**
     * @param host_total The host_total
     */
    public void setHost_total(Double host_total) {
        this.host_total = host_total;
    }

    /**
     * Mutates this object and returns it, so new
     * Cpu_utilization_percent().withHost_total(t).withRemote_total(r) leaves the four user and
     * system fields null.
     */
    public Cpu_utilization_percent withHost_total(Double host_total) {
        this.host_total = host_total;
        return this;
    }

    /**
     * @return The host_user
     */
    public Double getHost_user() {
        return host_user;
    }

    /**
     * @param host_user The host_user
     */
    public void setHost_user(Double host_user) {
        this.host_user = host_user;
    }

    public Cpu_utilization_percent withHost_user(Double host_user) {
        this.host_user = host_user;
        return this;
    }

    /**
     * @return The host_system
     */
    public Double getHost_system() {
        return host_system;
    }

    /**
     * @param host_system The host_system
     */
    public void setHost_system(Double host_system) {
        this.host_system = host_system;
    }

    public Cpu_utilization_percent withHost_system(Double host_system) {
        this.host_system = host_system;
        return this;
    }

    /**
     * @return The remote_total
     */
    public Double getRemote_total() {
        return remote_total;
    }

    /**
     * @param remote_total The remote_total
     */
    public void setRemote_total(Double remote_total) {
        this.remote_total = remote_total;
    }

    public Cpu_utilization_percent withRemote_total(Double remote_total) {
        this.remote_total = remote_total;
        return this;
    }

    /**
     * @return The remote_user
     */
    public Double getRemote_user() {
        return remote_user;
    }

    /**
     * @param remote_user The remote_user
     */
    public void setRemote_user(Double remote_user) {
        this.remote_user = remote_user;
    }

    public Cpu_utilization_percent withRemote_user(Double remote_user) {
        this.remote_user = remote_user;
        return this;
    }

    /**
     * @return The remote_system
     */
    public Double getRemote_system() {
        return remote_system;
    }

    /**
     * @param remote_system The remote_system
     */
    public void setRemote_system(Double remote_system) {
        this.remote_system = remote_system;
    }

    public Cpu_utilization_percent withRemote_system(Double remote_system) {
        this.remote_system = remote_system;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map rather than a copy.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // HashMap.put replaces an earlier value stored under the same name.
        this.additionalProperties.put(name, value);
    }

    public Cpu_utilization_percent withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
