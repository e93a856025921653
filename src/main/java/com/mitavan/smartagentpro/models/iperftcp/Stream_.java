/*
 * Pairs one Sender with one Receiver, plus a map of extra named values, and End keeps a list of
 * these pairs. Both references are stored as given, may be null, and are shared with the caller
 * rather than copied.
 */
package com.mitavan.smartagentpro.models.iperftcp;

import java.util.HashMap;
import java.util.Map;

public class Stream_ {

    private Sender sender;
    private Receiver receiver;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Stream_() {
    }

    /**
     * Sender comes first, then Receiver. Because the two types differ, passing them in swapped
     * order does not compile.
     */
    public Stream_(Sender sender, Receiver receiver) {
        super();
        this.sender = sender;
        this.receiver = receiver;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Receiver getReceiver() {
        return receiver;
    }

    public Sender getSender() {
        return sender;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    /**
     * Puts the pair and returns this instance, so further with-calls act on the same object.
     */
    public Stream_ withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public Stream_ withReceiver(Receiver receiver) {
        this.receiver = receiver;
        return this;
    }

    public Stream_ withSender(Sender sender) {
        this.sender = sender;
        return this;
    }
}
