/*
 * Stand-in for the Spotify App Remote SDK's Track (com.spotify.android:app-remote), which no
 * registry this build reaches serves: the playing track's name, artist, URI and length in ms (the
 * SpotifyAppRemote stand-in reads them from the Web API's track object).
 */
package com.spotify.protocol.types;

public class Track {

    public final Artist artist;
    public final long duration;
    public final String name;
    public final String uri;

    public Track(Artist artist, long duration, String name, String uri) {
        this.artist = artist;
        this.duration = duration;
        this.name = name;
        this.uri = uri;
    }
}
