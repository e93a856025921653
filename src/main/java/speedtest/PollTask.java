/*
 * Timer task that, on each tick, posts a StatePoster to the handler, so the player-state request
 * runs on the handler's thread.
 */
package speedtest;

import android.os.Handler;

import java.util.TimerTask;

class PollTask extends TimerTask {
    final SpotifyTestFragment fragment;
    private final Handler handler;
    PollTask(SpotifyTestFragment fragment, Handler handler) {
                this.fragment=fragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.post(new StatePoster(this));
    }
}
