/*
 * Stand-in for the Spotify App Remote SDK's Subscription (com.spotify.android:app-remote), which no
 * registry this build reaches serves: a stream of events from the Spotify app, each handed to the
 * event callback. No app is connected here, so no event arrives.
 */
package com.spotify.protocol.client;

public class Subscription<T> {

    public interface EventCallback<T> {
        void onEvent(T data);
    }

    private EventCallback<T> callback;

    public Subscription<T> setEventCallback(EventCallback<T> callback) {
        this.callback = callback;
        return this;
    }
}
