package com.mitavan.smartagentpro.qoe.models;

/**
 * One stored row read back as id and data, where data is the JSON text the row was saved with.
 */
public class DataFromDB {
    private String id;
    private String data;

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
