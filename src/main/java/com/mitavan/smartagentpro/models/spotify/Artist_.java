package com.mitavan.smartagentpro.models.spotify;

public class Artist_ {

    private String name;

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

}
