/*
 * Holds a reply about a 2G cell: a response string, the Cell2G details of the cell itself and a
 * list of Cell2G entries for cells on the same site, each stored by reference and null until set.
 */
package com.mitavan.smartagentpro.models;

import java.util.ArrayList;

public class ServerResponse2G {

    private String response;
    private ArrayList<Cell2G> cellInSameSite;
    private Cell2G cellInfo;

    public ArrayList<Cell2G> getCellInSameSite() {
        return cellInSameSite;
    }

    public Cell2G getCellInfo() {
        return cellInfo;
    }

    public String getResponse() {
        return response;
    }

    public void setCellInSameSite(ArrayList<Cell2G> cellInSameSite) {
        this.cellInSameSite = cellInSameSite;
    }

    public void setCellInfo(Cell2G cellInfo) {
        this.cellInfo = cellInfo;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
