/*
 * Wraps a single Udp object together with a map of extra named values; the Udp is held by
 * reference, so changes made to it after setUdp or withUdp show through getUdp.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.Map;

public class Stream_ {

    private Udp udp;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Stream_() {
    }

    public Stream_(Udp udp) {
        this.udp = udp;
    }

    /**
     *
     * @return
     * The udp
     */
    public Udp getUdp() {
        return udp;
    }

    /**
     *
     * @param udp
     * The udp
     */
    public void setUdp(Udp udp) {
        this.udp = udp;
    }

    public Stream_ withUdp(Udp udp) {
        this.udp = udp;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Returns this same instance after the put, so it can be chained with withUdp.
     */
    public Stream_ withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
