package com.mitavan.smartagentpro.models.spotify;

/**
 * Mixes primitive and reference fields. An unset is_local reads as false, while every other field
 * stays null until set.
 */
public class Item {

    /**
     * Kept as the raw String. Nothing here parses or validates it as a time.
     */
    private String added_at;
    private Added_by added_by;
    /**
     * Primitive, so false cannot be told apart from "never set".
     */
    private boolean is_local;
    /**
     * Typed Object, so any value may be stored and readers must cast.
     */
    private Object primary_color;
    private Track track;
    private Video_thumbnail video_thumbnail;

    /**
     * @return The added_at
     */
    public String getAdded_at() {
        return added_at;
    }

    /**
     * @return The added_by
     */
    public Added_by getAdded_by() {
        return added_by;
    }

    /**
     * @return The primary_color
     */
    public Object getPrimary_color() {
        return primary_color;
    }

    /**
     * @return The track
     */
    public Track getTrack() {
        return track;
    }

    /**
     * @return The video_thumbnail
     */
    public Video_thumbnail getVideo_thumbnail() {
        return video_thumbnail;
    }

    /**
     * @return The is_local
     */
    public boolean isIs_local() {
        return is_local;
    }

    /**
     * @param added_at The added_at
     */
    public void setAdded_at(String added_at) {
        this.added_at = added_at;
    }

    /**
     * @param added_by The added_by
     */
    public void setAdded_by(Added_by added_by) {
        this.added_by = added_by;
    }

    /**
     * @param is_local The is_local
     */
    public void setIs_local(boolean is_local) {
        this.is_local = is_local;
    }

    /**
     * @param primary_color The primary_color
     */
    public void setPrimary_color(Object primary_color) {
        this.primary_color = primary_color;
    }

    /**
     * @param track The track
     */
    public void setTrack(Track track) {
        this.track = track;
    }

    /**
     * @param video_thumbnail The video_thumbnail
     */
    public void setVideo_thumbnail(Video_thumbnail video_thumbnail) {
        this.video_thumbnail = video_thumbnail;
    }

}
