/*
 * Holds a map reply: a response string, a list of Cell entries and a list of CellAdj entries, each
 * list returned and replaced by reference and null until set.
 */
package com.mitavan.smartagentpro.models;

import java.util.ArrayList;

public class ServerResponseCellMap {

    private String response;
    private ArrayList<Cell> cells;
    private ArrayList<CellAdj> cellsAdj;

    public ArrayList<Cell> getCells() {
        return cells;
    }

    public ArrayList<CellAdj> getCellsAdj() {
        return cellsAdj;
    }

    public String getResponse() {
        return response;
    }

    public void setCells(ArrayList<Cell> cells) {
        this.cells = cells;
    }

    public void setCellsAdj(ArrayList<CellAdj> cellsAdj) {
        this.cellsAdj = cellsAdj;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
