/*
 * Holds a server reply made of a response string, a version number and a list of String ids, each
 * stored as given by its setter.
 */
package com.mitavan.smartagentpro.qoe.models;

import java.util.ArrayList;

public class ServerResponseCoverageExport {
   private String response;
   private int version;
   /**
    * Null until set; the setter keeps the caller's list, so later changes to it show here.
    */
   private ArrayList<String> idDaEliminareArray;

    public ArrayList<String> getIdDaEliminareArray() {
        return idDaEliminareArray;
    }

    public String getResponse() {
        return response;
    }

    public int getVersion() {
        return version;
    }

    public void setIdDaEliminareArray(ArrayList<String> idDaEliminareArray) {
        this.idDaEliminareArray = idDaEliminareArray;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
