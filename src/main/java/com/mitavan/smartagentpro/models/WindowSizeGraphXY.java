/*
 * Holds one point of a window-size series: a timestamp and the window size at that moment, both as
 * text.
 */
package com.mitavan.smartagentpro.models;

public class WindowSizeGraphXY {


    private String timestamp;
    private String windowSize;


    /**
     * Both values are stored unparsed, so sorting or plotting by timestamp needs the caller to
     * convert them.
     */
    public WindowSizeGraphXY(String timestamp, String windowSize) {
        this.timestamp = timestamp;
        this.windowSize = windowSize;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getWindowSize() {
        return windowSize;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setWindowSize(String windowSize) {
        this.windowSize = windowSize;
    }


}
