/*
 * Pairs an identifier with an EventAndNetworkData payload in a mutable holder. Both values come
 * from the constructor, and either can be replaced later.
 */
package com.mitavan.smartagentpro.models;

public class FailedEvent {
    private String id;
    private EventAndNetworkData data;

    public FailedEvent(String id, EventAndNetworkData data) {
        this.id = id;
        this.data = data;
    }

    public EventAndNetworkData getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public void setData(EventAndNetworkData data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }
}
