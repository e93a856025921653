/*
 * Holds a reply about a 4G cell: a response string, the Cell4G details of the cell, a list of
 * Cell4G entries on the same site and a list of adjacent cells.
 */
package com.mitavan.smartagentpro.models;

import java.util.ArrayList;

public class ServerResponse4G {

    private String response;
    /**
     * Typed with the general Cell rather than Cell4G, unlike the same-site list, so adjacent cells
     * are used only through Cell's own members.
     */
    private ArrayList<Cell> cellAdjacents;
    private ArrayList<Cell4G> cellInSameSite;
    private Cell4G cellInfo;

    public ArrayList<Cell> getCellAdjacents() {
        return cellAdjacents;
    }

    public ArrayList<Cell4G> getCellInSameSite() {
        return cellInSameSite;
    }

    public Cell4G getCellInfo() {
        return cellInfo;
    }

    public String getResponse() {
        return response;
    }

    public void setCellAdjacents(ArrayList<Cell> cellAdjacents) {
        this.cellAdjacents = cellAdjacents;
    }

    public void setCellInSameSite(ArrayList<Cell4G> cellInSameSite) {
        this.cellInSameSite = cellInSameSite;
    }

    public void setCellInfo(Cell4G cellInfo) {
        this.cellInfo = cellInfo;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
