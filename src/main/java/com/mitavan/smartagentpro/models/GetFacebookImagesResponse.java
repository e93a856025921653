/*
 * Pairs an id with a list of FacebookImagesInfo entries, both filled through setters.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class GetFacebookImagesResponse {
    /**
     * No initializer, so the list is null until setImages is called. The getter returns the stored
     * reference.
     */
    private List<FacebookImagesInfo> images;
    private String id;

    public String getId() {
        return id;
    }

    public List<FacebookImagesInfo> getImages() {
        return images;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(List<FacebookImagesInfo> images) {
        this.images = images;
    }

    @Override
    public String toString() {
        return "GetFacebookImagesResponse{" +
                "images=" + images +
                ", id='" + id + '\'' +
                '}';
    }
}
