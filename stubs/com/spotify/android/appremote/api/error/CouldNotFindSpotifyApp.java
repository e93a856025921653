/*
 * Stand-in for the Spotify App Remote SDK's CouldNotFindSpotifyApp (com.spotify.android:app-remote),
 * which no registry this build reaches serves: the failure SpotifyAppRemote.connect reports when
 * the Spotify app is not installed.
 */
package com.spotify.android.appremote.api.error;

public class CouldNotFindSpotifyApp extends Exception {

    public CouldNotFindSpotifyApp() {
        super("Could not find the Spotify app, it may not be installed on this device");
    }
}
