/*
 * Stand-in for the Spotify App Remote SDK's Connector (com.spotify.android:app-remote), which no
 * registry this build reaches serves: the listener told, on the main thread, whether
 * SpotifyAppRemote.connect worked (onConnected with the remote, or onFailure).
 */
package com.spotify.android.appremote.api;

public interface Connector {

    interface ConnectionListener {
        void onConnected(SpotifyAppRemote spotifyAppRemote);

        void onFailure(Throwable error);
    }
}
