/*
 * Stand-in for the Spotify App Remote SDK's SpotifyAppRemote (com.spotify.android:app-remote),
 * which no registry this build reaches serves. The SDK talks to the installed Spotify app
 * (package com.spotify.music); this machine has no Spotify app, and the stand-in does not speak
 * the app's protocol. So connect always fails through the listener's onFailure, on the main thread
 * as the SDK does: with CouldNotFindSpotifyApp when the app is not installed, which is the case
 * here, and with a plain error naming the stand-in otherwise. No SpotifyAppRemote is ever handed
 * out.
 */
package com.spotify.android.appremote.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.spotify.android.appremote.api.error.CouldNotFindSpotifyApp;

public class SpotifyAppRemote {

    private static final String SPOTIFY_PACKAGE = "com.spotify.music";

    private final PlayerApi playerApi;

    private SpotifyAppRemote(PlayerApi playerApi) {
        this.playerApi = playerApi;
    }

    public static boolean isSpotifyInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SPOTIFY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void connect(Context context, ConnectionParams params, final Connector.ConnectionListener listener) {
        final Throwable error = isSpotifyInstalled(context)
                ? new Exception("The Spotify app remote stand-in cannot connect to the Spotify app")
                : new CouldNotFindSpotifyApp();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(error);
            }
        });
    }

    public PlayerApi getPlayerApi() {
        return playerApi;
    }

    /** No connection is ever made here. */
    public boolean isConnected() {
        return false;
    }
}
