/*
 * Runnable posted on each tick: it records the send time, asks the player API for the current
 * state, and delivers the result to a new StateCallback.
 */
package speedtest;

import android.util.Log;

class StatePoster implements Runnable {
    final PollTask pollTask;
    @Override
    public void run() {
        Log.w("SpotifyTestFragment", "run: RESULT START = "+System.currentTimeMillis());
        final long sendTime= System.currentTimeMillis();
        pollTask.fragment.spotifyAppRemote.getPlayerApi().getPlayerState().setResultCallback(new StateCallback(this,sendTime));
        }

    StatePoster(PollTask pollTask) {
        this.pollTask=pollTask;
    }
    }
