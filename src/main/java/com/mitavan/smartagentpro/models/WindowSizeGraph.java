package com.mitavan.smartagentpro.models;

import java.util.List;

/**
 * One window size series, named by key. The list is kept by reference, not copied.
 */
public class WindowSizeGraph {

    private String key;
    private List<WindowSizeGraphXY> values;

    public WindowSizeGraph(String key, List<WindowSizeGraphXY> values) {
        this.key = key;
        this.values = values;
    }

    public String getKey() {
        return key;
    }

    public List<WindowSizeGraphXY> getValues() {
        return values;
    }
}
