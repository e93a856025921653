/*
 * Stand-in for the Spotify App Remote SDK's CallResult (com.spotify.android:app-remote), which no
 * registry this build reaches serves: the answer to one call to the Spotify app, handed to the
 * result callback on the main thread once both the answer and the callback are there. The
 * SpotifyAppRemote stand-in's player hands the answer in through deliverResult.
 */
package com.spotify.protocol.client;

import android.os.Handler;
import android.os.Looper;

public class CallResult<T> {

    public interface ResultCallback<T> {
        void onResult(T data);
    }

    private ResultCallback<T> callback;
    private T data;
    private boolean arrived;

    public synchronized CallResult<T> setResultCallback(ResultCallback<T> callback) {
        this.callback = callback;
        deliver();
        return this;
    }

    public synchronized void deliverResult(T data) {
        this.data = data;
        arrived = true;
        deliver();
    }

    private void deliver() {
        if (callback != null && arrived) {
            final ResultCallback<T> to = callback;
            final T answer = data;
            callback = null;
            new Handler(Looper.getMainLooper()).post(() -> to.onResult(answer));
        }
    }
}
