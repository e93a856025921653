package com.mitavan.smartagentpro.models.spotify;

public class Video_thumbnail {

    /**
     * Typed Object, so any value may be stored and readers must cast.
     */
    private Object url;

    /**
     * @return The url
     */
    public Object getUrl() {
        return url;
    }

    /**
     * @param url The url
     */
    public void setUrl(Object url) {
        this.url = url;
    }

}
