package com.mitavan.smartagentpro.models.spotify;

/**
 * A playlist as the Web API returns it. Only name, uri and the first page of tracks are read.
 */
public class SpotifyApiResponse {

    private String name;
    private String uri;
    private Tracks tracks;

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * @return The tracks
     */
    public Tracks getTracks() {
        return tracks;
    }

}
