/*
 * Holds an id and a video length, both set through setters.
 */
package com.mitavan.smartagentpro.models;

public class GetFacebookVideoResponse {

    private String id;
    /**
     * A boxed Double, so it can be null and must be checked before unboxing.
     */
    private Double length;


    public String getId() {
        return id;
    }

    public Double getLength() {
        return length;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLength(Double length) {
        this.length = length;
    }
}
