/*
 * Stand-in for the Spotify App Remote SDK's PlayerApi (com.spotify.android:app-remote), which no
 * registry this build reaches serves: the player commands the app sends to a connected Spotify app,
 * carried out by the player that the SpotifyAppRemote stand-in keeps.
 */
package com.spotify.android.appremote.api;

import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.PlayerState;

public interface PlayerApi {

    void play(String uri);

    void queue(String uri);

    void pause();

    void skipNext();

    void seekTo(long positionMs);

    CallResult<PlayerState> getPlayerState();

    Subscription<PlayerState> subscribeToPlayerState();
}
