/*
 * Pairs a server response string with the ConnectivityTestData it carries; both are stored as
 * given and stay null until set.
 */
package com.mitavan.smartagentpro.models;

public class ServerResponseConnectivityTest {

    private String response;
    private ConnectivityTestData connectivityTestData;

    public ConnectivityTestData getConnectivityTestData() {
        return connectivityTestData;
    }

    public String getResponse() {
        return response;
    }

    public void setConnectivityTestData(ConnectivityTestData connectivityTestData) {
        this.connectivityTestData = connectivityTestData;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
