/*
 * Holds a server reply made of a response string, a client id, a Config object, a version number,
 * an integer-to-integer map and an export log id, each stored as given by its setter.
 */
package com.mitavan.smartagentpro.qoe.models;

import java.util.Map;

public class ServerResponse {
    private String response;
    private String idClient;
    private Config config;
    /**
     * The int fields start at 0 until set, so 0 cannot be told apart from a missing value.
     */
    private int version;
    /**
     * Null until set; the setter keeps the caller's map without copying it.
     */
    private Map<Integer, Integer> assocIdAppIdDB;

    private int idExportLog;

    public Map<Integer, Integer> getAssocIdAppIdDB() {
        return assocIdAppIdDB;
    }

    public Config getConfig() {
        return config;
    }

    public String getIdClient() {
        return idClient;
    }

    public int getIdExportLog() {
        return idExportLog;
    }

    public String getResponse() {
        return response;
    }

    public int getVersion() {
        return version;
    }

    public void setAssocIdAppIdDB(Map<Integer, Integer> assocIdAppIdDB) {
        this.assocIdAppIdDB = assocIdAppIdDB;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public void setIdExportLog(int idExportLog) {
        this.idExportLog = idExportLog;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
