package com.mitavan.smartagentpro.models.spotify;

import java.util.List;

/**
 * Primitive fields (numbers and flags) read as 0 or false when never set, so an absent value and a
 * real zero or false look the same. Reference fields stay null until set.
 */
public class Track {

    private Album album;
    /**
     * Starts as null, not as an empty list. Callers must check for null before iterating.
     */
    private List<Artist_> artists = null;
    /**
     * Also null until set, so a missing list and an empty list differ.
     */
    private List<String> available_markets = null;
    private int disc_number;
    /**
     * An int of milliseconds. Its maximum, 2,147,483,647 ms, is about 24.8 days.
     */
    private int duration_ms;
    /**
     * episode and track are independent flags. Nothing here stops both, or neither, from being
     * true.
     */
    private boolean episode;
    private boolean explicit;
    private External_ids external_ids;
    private External_urls______ external_urls;
    private String href;
    private String id;
    private boolean is_local;
    private String name;
    /**
     * Stored as given, with no range check.
     */
    private int popularity;
    private String preview_url;
    private boolean track;
    private int track_number;
    private String type;
    private String uri;

    /**
     * @return The album
     */
    public Album getAlbum() {
        return album;
    }

    /**
     * @return The artists
     */
    public List<Artist_> getArtists() {
        // Returns the stored list itself, so changes made by the caller show up in this Track.
        return artists;
    }

    /**
     * @return The available_markets
     */
    public List<String> getAvailable_markets() {
        // Returns the stored list itself, and may return null.
        return available_markets;
    }

    /**
     * @return The disc_number
     */
    public int getDisc_number() {
        return disc_number;
    }

    /**
     * @return The duration_ms
     */
    public int getDuration_ms() {
        return duration_ms;
    }

    /**
     * @return The external_ids
     */
    public External_ids getExternal_ids() {
        return external_ids;
    }

    /**
     * @return The external_urls
     */
    public External_urls______ getExternal_urls() {
        return external_urls;
    }

    /**
     * @return The href
     */
    public String getHref() {
        return href;
    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The popularity
     */
    public int getPopularity() {
        return popularity;
    }

    /**
     * @return The preview_url
     */
    public String getPreview_url() {
        return preview_url;
    }

    /**
     * @return The track_number
     */
    public int getTrack_number() {
        return track_number;
    }

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @return The uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * @return The episode
     */
    public boolean isEpisode() {
        return episode;
    }

    /**
     * @return The explicit
     */
    public boolean isExplicit() {
        return explicit;
    }

    /**
     * @return The is_local
     */
    public boolean isIs_local() {
        return is_local;
    }

    /**
     * @return The track
     */
    public boolean isTrack() {
        return track;
    }

    /**
     * @param album The album
     */
    public void setAlbum(Album album) {
        this.album = album;
    }

    /**
     * @param artists The artists
     */
    public void setArtists(List<Artist_> artists) {
        // Keeps the caller's list reference, so later changes to that list are seen here.
        this.artists = artists;
    }

    /**
     * @param available_markets The available_markets
     */
    public void setAvailable_markets(List<String> available_markets) {
        // Keeps the caller's list reference. Passing null makes it null again.
        this.available_markets = available_markets;
    }

    /**
     * @param disc_number The disc_number
     */
    public void setDisc_number(int disc_number) {
        this.disc_number = disc_number;
    }

    /**
     * @param duration_ms The duration_ms
     */
    public void setDuration_ms(int duration_ms) {
        // No check for negative values.
        this.duration_ms = duration_ms;
    }

    /**
     * @param episode The episode
     */
    public void setEpisode(boolean episode) {
        this.episode = episode;
    }

    /**
     * @param explicit The explicit
     */
    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    /**
     * @param external_ids The external_ids
     */
    public void setExternal_ids(External_ids external_ids) {
        this.external_ids = external_ids;
    }

    /**
     * @param external_urls The external_urls
     */
    public void setExternal_urls(External_urls______ external_urls) {
        this.external_urls = external_urls;
    }

    /**
     * @param href The href
     */
    public void setHref(String href) {
        this.href = href;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param is_local The is_local
     */
    public void setIs_local(boolean is_local) {
        this.is_local = is_local;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param popularity The popularity
     */
    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    /**
     * @param preview_url The preview_url
     */
    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    /**
     * @param track The track
     */
    public void setTrack(boolean track) {
        this.track = track;
    }

    /**
     * @param track_number The track_number
     */
    public void setTrack_number(int track_number) {
        this.track_number = track_number;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param uri The uri
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

}
