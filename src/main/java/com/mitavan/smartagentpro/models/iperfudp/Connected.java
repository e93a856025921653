/*
 * Mutable holder for a socket value, a local host and port and a remote host and port, plus a map
 * of extra named values; the constructor, the setters and the with* methods all write the same
 * fields.
 */
package com.mitavan.smartagentpro.models.iperfudp;

import java.util.HashMap;
import java.util.Map;

public class Connected {

    private Long socket;
    private String local_host;
    /**
     * Ports are stored as Long with no range check, so any value, including a negative one or one
     * above 65535, is kept as given.
     */
    private Long local_port;
    private String remote_host;
    private Long remote_port;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Connected() {
    }

    /**
     * Parameters give host then port for the local end, then for the remote end; passing the
     * remote pair first compiles because the types match, but it swaps the two ends.
     */
    public Connected(Long socket, String local_host, Long local_port, String remote_host, Long remote_port) {
        this.socket = socket;
        this.local_host = local_host;
        this.local_port = local_port;
        this.remote_host = remote_host;
        this.remote_port = remote_port;
    }

    /**
     * @return The socket
     */
    public Long getSocket() {
        return socket;
    }

    /**
     * @param socket The socket
     */
    public void setSocket(Long socket) {
        this.socket = socket;
    }

    /**
     * Sets the field and returns this same object, so several with* calls can configure one
     * instance in one expression.
     */
    public Connected withSocket(Long socket) {
        this.socket = socket;
        return this;
    }

    /**
     * @return The local_host
     */
    public String getLocal_host() {
        return local_host;
    }

    /**
     * @param local_host The local_host
     */
    public void setLocal_host(String local_host) {
        this.local_host = local_host;
    }

    public Connected withLocal_host(String local_host) {
        this.local_host = local_host;
        return this;
    }

    /**
     * @return The local_port
     */
    public Long getLocal_port() {
        return local_port;
    }

    /**
     * @param local_port The local_port
     */
    public void setLocal_port(Long local_port) {
        this.local_port = local_port;
    }

    public Connected withLocal_port(Long local_port) {
        this.local_port = local_port;
        return this;
    }

    /**
     * @return The remote_host
     */
    public String getRemote_host() {
        return remote_host;
    }

    /**
     * @param remote_host The remote_host
     */
    public void setRemote_host(String remote_host) {
        this.remote_host = remote_host;
    }

    public Connected withRemote_host(String remote_host) {
        this.remote_host = remote_host;
        return this;
    }

    /**
     * @return The remote_port
     */
    public Long getRemote_port() {
        return remote_port;
    }

    /**
     * @param remote_port The remote_port
     */
    public void setRemote_port(Long remote_port) {
        this.remote_port = remote_port;
    }

    public Connected withRemote_port(Long remote_port) {
        this.remote_port = remote_port;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        // Returns the map itself, so changes made through it are changes to this object.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // A name already present is replaced, as HashMap keeps one value per key; null names and
        // values are accepted.
        this.additionalProperties.put(name, value);
    }

    public Connected withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
