/*
 * Holds one playlist entry's display data (title, artist, duration text, track-count text and URI)
 * plus its length in milliseconds, as a plain mutable bean that is filled through setters and read
 * back through getters, with no checks on any value.
 */
package com.mitavan.smartagentpro.models.spotify;

public class SpotifyPlaylistItem {
    
    private String title;
    private String artist;
    private String duration;
    private String uri;
    private String tracksNumber;
    private Integer durationMillis;

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Widens the boxed Integer to long; if setDurationMillis was never called or was given null,
     * the unboxing throws NullPointerException, so the millisecond length must be set before it is
     * read.
     */
    public long getDurationMillis() {
        return durationMillis;
    }

    public String getTitle() {
        return title;
    }

    public String getTracksNumber() {
        return tracksNumber;
    }

    public String getUri() {
        return uri;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDurationMillis(Integer durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTracksNumber(String tracksNumber) {
        this.tracksNumber = tracksNumber;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Lists every field except tracksNumber, and a field that was never set prints as the text
     * null.
     */
    @Override
    public String toString() {
        return "SpotifySongItem{"
                +"title='"+title
                +"', artist='"+artist
                +"', duration='"+duration
                +"', uri='"+uri
                +"', durationMillis="+durationMillis
                +"}";
    }
}
