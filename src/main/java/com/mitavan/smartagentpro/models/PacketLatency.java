/*
 * Holds one result entry with a source address, latency, sequence number, size, status and ttl,
 * all as Strings with plain accessors; numeric values stay as text and any field not set is null.
 */
package com.mitavan.smartagentpro.models;

public class PacketLatency {
    private String fromIp;
    /**
     * Latency carries no unit in this class, so readers rely on the unit the writer used.
     */
    private String latency;
    private String sequence;
    private String size;
    private String status;
    private String ttl;

    public String getFromIp() {
        return fromIp;
    }

    public String getLatency() {
        return latency;
    }

    public String getSequence() {
        return sequence;
    }

    public String getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public String getTtl() {
        return ttl;
    }

    public void setFromIp(String fromIp) {
        this.fromIp = fromIp;
    }

    public void setLatency(String latency) {
        this.latency = latency;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }
}
