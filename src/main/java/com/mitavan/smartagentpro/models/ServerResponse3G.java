/*
 * Holds a reply about a 3G cell: a response string, the Cell3G details of that cell and a list of
 * Cell3G entries sharing its site; every field stays null until its setter runs.
 */
package com.mitavan.smartagentpro.models;

import java.util.ArrayList;

public class ServerResponse3G {

    private String response;
    private ArrayList<Cell3G> cellInSameSite;
    private Cell3G cellInfo;

    public ArrayList<Cell3G> getCellInSameSite() {
        return cellInSameSite;
    }

    public Cell3G getCellInfo() {
        return cellInfo;
    }

    public String getResponse() {
        return response;
    }

    public void setCellInSameSite(ArrayList<Cell3G> cellInSameSite) {
        this.cellInSameSite = cellInSameSite;
    }

    public void setCellInfo(Cell3G cellInfo) {
        this.cellInfo = cellInfo;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
