/*
 * Stand-in for the Spotify App Remote SDK's CallResult (com.spotify.android:app-remote), which no
 * registry this build reaches serves: the answer to one call to the Spotify app, handed to the
 * result callback when it arrives. No call reaches an app here, so none arrives.
 */
package com.spotify.protocol.client;

public class CallResult<T> {

    public interface ResultCallback<T> {
        void onResult(T data);
    }

    private ResultCallback<T> callback;

    public CallResult<T> setResultCallback(ResultCallback<T> callback) {
        this.callback = callback;
        return this;
    }
}
