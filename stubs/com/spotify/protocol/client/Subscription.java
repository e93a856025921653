/*
 * Stand-in for the Spotify App Remote SDK's Subscription (com.spotify.android:app-remote), which no
 * registry this build reaches serves: a stream of events from the Spotify app, each handed to the
 * event callback on the main thread; the latest event sent before the callback is set reaches it
 * when it is set, until the subscription is cancelled. The SpotifyAppRemote stand-in's player sends
 * the events through deliverEvent.
 */
package com.spotify.protocol.client;

import android.os.Handler;
import android.os.Looper;

public class Subscription<T> {

    public interface EventCallback<T> {
        void onEvent(T data);
    }

    private EventCallback<T> callback;
    private T latest;
    private boolean waiting;
    private boolean canceled;

    public synchronized Subscription<T> setEventCallback(EventCallback<T> callback) {
        this.callback = callback;
        if (waiting) {
            waiting = false;
            deliverEvent(latest);
        }
        return this;
    }

    /** Stops the events: none reaches the callback after this, and it is let go. */
    public synchronized void cancel() {
        callback = null;
        canceled = true;
    }

    public synchronized void deliverEvent(T data) {
        if (canceled) {
            return;
        }
        if (callback == null) {
            latest = data;
            waiting = true;
            return;
        }
        final EventCallback<T> to = callback;
        new Handler(Looper.getMainLooper()).post(() -> to.onEvent(data));
    }
}
