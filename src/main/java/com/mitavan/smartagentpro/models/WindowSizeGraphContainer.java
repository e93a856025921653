/*
 * Pairs the download and upload series of WindowSizeGraph entries so both directions travel as one
 * object.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class WindowSizeGraphContainer {


    private List<WindowSizeGraph> download;
    private List<WindowSizeGraph> upload;

    /**
     * Stores the given list references as they are, with no copy or null check, so later changes
     * to those lists show through the getters.
     */
    public WindowSizeGraphContainer(List<WindowSizeGraph> download, List<WindowSizeGraph> upload) {
        this.download = download;
        this.upload = upload;
    }

    public List<WindowSizeGraph> getDownload() {
        return download;
    }

    public List<WindowSizeGraph> getUpload() {
        return upload;
    }

    public void setDownload(List<WindowSizeGraph> download) {
        this.download = download;
    }

    public void setUpload(List<WindowSizeGraph> upload) {
        this.upload = upload;
    }
}
