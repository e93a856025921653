/*
 * Describes one video variant: an availability flag, a quality label, separate video and audio
 * URIs, and codec and fps strings, set through the constructors or the setters.
 */
package com.mitavan.smartagentpro.models;

import android.net.Uri;

public class VideoDASH
{
    private boolean available;
    private String qualityLabel;
    private Uri uriVideo, uriAudio;
    private String codecVideo;
    /**
     * fps stays a String and is never parsed here.
     */
    private String fps;

    /**
     * Creates an entry marked unavailable with every other field null, for callers that fill it in
     * later.
     */
    public VideoDASH()
    {
        this.available = false;
    }

    /**
     * Sets the availability, the label and both URIs; codecVideo and fps stay null until their
     * setters run.
     */
    public VideoDASH(boolean available, String qualityLabel, Uri uriVideo, Uri uriAudio)
    {
        this.available = available;
        this.qualityLabel = qualityLabel;
        this.uriVideo = uriVideo;
        this.uriAudio = uriAudio;
    }

    public String getCodecVideo()
    {
        return codecVideo;
    }

    public String getFps() {
        return fps;
    }

    public String getQualityLabel() {
        return qualityLabel;
    }

    public Uri getUriAudio() {
        return uriAudio;
    }

    public Uri getUriVideo() {
        return uriVideo;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setCodecVideo(String codecVideo) {
        this.codecVideo = codecVideo;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public void setQualityLabel(String qualityLabel) {
        this.qualityLabel = qualityLabel;
    }

    public void setUriAudio(Uri uriAudio) {
        this.uriAudio = uriAudio;
    }

    public void setUriVideo(Uri uriVideo) {
        this.uriVideo = uriVideo;
    }
}
