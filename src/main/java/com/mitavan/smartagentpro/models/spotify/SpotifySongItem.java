/*
 * Holds one song's display data (its position in a list, title, artist, duration text, start-time
 * text and URI) plus its length in milliseconds, as a mutable bean whose setters store values as
 * given.
 */
package com.mitavan.smartagentpro.models.spotify;

public class SpotifySongItem {
    
    /**
     * A primitive int, so an item whose index was never set reads as 0, the same as an item that
     * really sits at index 0.
     */
    private int trackIndex;
    private String title;
    private String artist;
    private String duration;
    private String timeToStart;
    private String uri;
    private Integer durationMillis;

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Widens the boxed value to long; reading it before a non-null value has been set throws
     * NullPointerException on unboxing.
     */
    public long getDurationMillis() {
        return durationMillis;
    }

    public String getTimeToStart() {
        return timeToStart;
    }

    public String getTitle() {
        return title;
    }

    public int getTrackIndex() {
        return trackIndex;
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

    public void setTimeToStart(String timeToStart) {
        this.timeToStart = timeToStart;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * trackIndex and timeToStart are left out of this text, so two items that differ only in those
     * fields print the same.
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
