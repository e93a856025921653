/*
 * Stand-in for the Spotify App Remote SDK's PlayerState (com.spotify.android:app-remote), which no
 * registry this build reaches serves: the player's track (null before anything played), whether it
 * is paused and its position in ms, as the SpotifyAppRemote stand-in's player reports them.
 */
package com.spotify.protocol.types;

public class PlayerState {

    public final Track track;
    public final boolean isPaused;
    public final long playbackPosition;

    public PlayerState(Track track, boolean isPaused, long playbackPosition) {
        this.track = track;
        this.isPaused = isPaused;
        this.playbackPosition = playbackPosition;
    }
}
