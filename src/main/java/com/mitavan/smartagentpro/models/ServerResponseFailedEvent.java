/*
 * Holds a response string and a list of id strings, both stored and returned by reference through
 * plain getters and setters; the list is null until setIdDaEliminareArray is called.
 */
package com.mitavan.smartagentpro.models;

import java.util.ArrayList;

public class ServerResponseFailedEvent {

    private String response;
    private ArrayList<String> idDaEliminareArray;

    public ArrayList<String> getIdDaEliminareArray() {
        return idDaEliminareArray;
    }

    public String getResponse() {
        return response;
    }

    public void setIdDaEliminareArray(ArrayList<String> idDaEliminareArray) {
        this.idDaEliminareArray = idDaEliminareArray;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
