/*
 * Describes one track by title, URI, link and a duration split into minutes and seconds strings;
 * equality is decided by trackUri alone.
 */
package com.mitavan.smartagentpro.models;

public class TrackInfo
{

    private String title;
    private String trackUri;
    private String trackLink;
    /**
     * seconds and minutes are separate strings; a 3:05 track needs both set, and nothing here
     * combines them.
     */
    private String seconds;
    private String minutes;

    /**
     * Two tracks with the same trackUri are equal even if title, link or duration differ, so a
     * list's contains or remove matches on the URI; any argument that is not a TrackInfo gives
     * false.
     */
    @Override
    public boolean equals(Object obj) {

        if(obj instanceof  TrackInfo){
            return ((TrackInfo) obj).getTrackUri().equals(this.trackUri);
        }
        else {
            return false;
        }
    }

    /**
     * Leaves trackLink out of the printed form.
     */
    @Override
    public String toString() {
        return "TrackInfo{" +
                "title='" + title + '\'' +
                ", trackUri='" + trackUri + '\'' +
                ", seconds='" + seconds + '\'' +
                ", minutes='" + minutes + '\'' +
                '}';
    }

    public String getMinutes() {
        return minutes;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getTitle() {
        return title;
    }

    public String getTrackLink() {
        return trackLink;
    }

    public String getTrackUri() {
        return trackUri;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackLink(String trackLink) {
        this.trackLink = trackLink;
    }

    public void setTrackUri(String trackUri) {
        this.trackUri = trackUri;
    }

}
