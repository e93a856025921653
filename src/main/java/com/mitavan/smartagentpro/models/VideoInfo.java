/*
 * Holds the descriptive fields of one video as plain strings. The fields are filled one by one
 * through setters after the no-argument constructor, and two instances count as equal by resource
 * URL alone.
 */
package com.mitavan.smartagentpro.models;

public class VideoInfo {
    private String resourceUrl;
    private String title;
    private String imageUrl;
    private String videoUrl;
    /**
     * Duration is split into separate seconds and minutes strings, and no code here parses or
     * checks either of them.
     */
    private String seconds;
    private String minutes;

    public VideoInfo() {
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on resourceUrl, so two objects with different titles or durations
        // but the same resource URL are equal. The cast runs only after instanceof succeeds, and
        // the other object's URL is the receiver of equals.
        return obj instanceof VideoInfo && ((VideoInfo) obj).getResourceUrl().equals(this.resourceUrl);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "resourceUrl='" + resourceUrl + '\'' +
                ", title='" + title + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", seconds='" + seconds + '\'' +
                ", minutes='" + minutes + '\'' +
                '}';
    }
}
