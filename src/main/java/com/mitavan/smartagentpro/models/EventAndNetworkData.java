/*
 * Groups one event with its test data and the network and Wi-Fi samples recorded for it. Either
 * build it empty and fill it through the setters, or pass all four values at once.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class EventAndNetworkData {
    private EventData eventData;
    /**
     * Typed as Object, so any test result type fits and readers must check its type and cast it
     * themselves.
     */
    private Object testData;
    private List<NetworkData> networkData;
    private List<WifiData> wifiData;

    public EventAndNetworkData() {
    }

    /**
     * Stores the given references without copying, so later changes to the passed lists show
     * through the getters.
     */
    public EventAndNetworkData(EventData eventData, Object testData, List<NetworkData> networkData, List<WifiData> wifiData) {
        this.eventData = eventData;
        this.testData = testData;
        this.networkData = networkData;
        this.wifiData = wifiData;
    }

    public EventData getEventData() {
        return eventData;
    }

    public List<NetworkData> getNetworkData() {
        return networkData;
    }

    public Object getTestData() {
        return testData;
    }

    public List<WifiData> getWifiData() {
        return wifiData;
    }

    public void setEventData(EventData eventData) {
        this.eventData = eventData;
    }

    public void setNetworkData(List<NetworkData> networkData) {
        this.networkData = networkData;
    }

    public void setTestData(Object testData) {
        this.testData = testData;
    }

    public void setWifiData(List<WifiData> wifiData) {
        this.wifiData = wifiData;
    }
}
