/*
 * Stand-in for the Spotify App Remote SDK's Artist (com.spotify.android:app-remote), which no
 * registry this build reaches serves: a track's artist (its name and URI, from the Web API's track
 * object the SpotifyAppRemote stand-in reads).
 */
package com.spotify.protocol.types;

public class Artist {

    public final String name;
    public final String uri;

    public Artist(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }
}
