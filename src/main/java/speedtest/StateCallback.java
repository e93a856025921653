/*
 * Handles each polled player state while a test runs. It updates the seek bar and time labels,
 * flags a freeze when the position stalls, and records how long the freeze lasted. It also counts
 * track changes, ends the test at the end of the single track or queue, and measures
 * time-to-start. All of this state lives in fields of the fragment reached through
 * statePoster.pollTask.fragment and is carried across ticks. Once testRunning is false, the
 * callback cancels the poll task so no further requests are made.
 */
package speedtest;

import android.util.Log;

import app.settings.AppUtils;

import com.mitavan.smartagentpro.models.FreezingInfo;
import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;

import java.util.Date;

class StateCallback implements CallResult.ResultCallback<PlayerState> {
    private final StatePoster statePoster;
    /**
     * Time the request was sent; it is used only to log the round-trip delay.
     */
    private final long startTime;

    @Override
    public void onResult(PlayerState state) {
        try
        {
            long finishTime=System.currentTimeMillis();

            // Round-trip delay in milliseconds: a request sent at 1000 and answered at 1180 gives
            // 180.
            long delay = finishTime - startTime;
            Log.e("SpotifyTestFragment", "onResult: RESULT CALLBACK DELAY = "+delay);

            if (statePoster.pollTask.fragment.testRunning)
            {
                SpotifyTestFragment fragment = statePoster.pollTask.fragment;
                // The seek bar works in milliseconds: its maximum is the track duration and its
                // progress is the playback position, both cast to int.
                fragment.seekBar.setMax((int) state.track.duration);
                statePoster.pollTask.fragment.seekBar.setProgress((int) state.playbackPosition);

                // Stored so the freeze check below can compare it with the previous tick's
                // position.
                fragment.currentPosition=state.playbackPosition;

                // Despite its name, this is the time left in the current track: a duration of
                // 200000 at position 199000 gives 1000, which is under 1500 and triggers the mark
                // below in queue mode.
                long timeToStart=state.track.duration-state.playbackPosition;
                Log.i("SpotifyTestFragment", "onResult: TIME TO START REMAINING MILLIS = "+timeToStart);
                // In queue mode, within 1.5 s of a track's end, timeToStartMs is cleared and the
                // time is marked. The next track's time-to-start is then measured from here.
                if (timeToStart<1500 && !statePoster.pollTask.fragment.inputMode.equals("SINGLE_TRACK"))
                {
                    Log.e("SpotifyTestFragment", "onResult: FINE CANZONE AZZERO TIME TO START CURRENT MILLIS = "+ System.currentTimeMillis());
                    statePoster.pollTask.fragment.timeToStartMs=0;
                    statePoster.pollTask.fragment.lastTimeMark= System.currentTimeMillis();
                }
                Date elapsedTime = new Date(state.playbackPosition);
                AppUtils.setTextOnUiThread(statePoster.pollTask.fragment.elapsedTimeView,statePoster.pollTask.fragment.timeFormat.format(elapsedTime));

                Date remainingTime = new Date(timeToStart);
                AppUtils.setTextOnUiThread(statePoster.pollTask.fragment.remainingTimeView,statePoster.pollTask.fragment.timeFormat.format(remainingTime));

                // A freeze requires the same position as on the last tick, more than 2 s left, and
                // a position above zero (remaining less than the full duration). For example, a
                // 180000 ms track stuck at 60000 on two ticks leaves 120000, so it qualifies.
                if (statePoster.pollTask.fragment.previousPosition==statePoster.pollTask.fragment.currentPosition && timeToStart>2000 && timeToStart<state.track.duration)
                {
                    Log.e("SpotifyTestFragment", "onResult: FREEZING DETECTED");

                    // The freezingDetected latch means a stall is counted only once until playback
                    // moves again, and only after at least one buffering event. The new entry's
                    // duration is "n/a" until the freeze ends.
                    if (statePoster.pollTask.fragment.testRunning && !statePoster.pollTask.fragment.freezingDetected && statePoster.pollTask.fragment.bufferingCount>0)
                    {
                        statePoster.pollTask.fragment.freezingDetected=true;
                        statePoster.pollTask.fragment.freezingCount++;
                        statePoster.pollTask.fragment.freezeStartTime= System.currentTimeMillis();
                        statePoster.pollTask.fragment.freezeTimestamp= AppUtils.getCurrentTimestampMillis();
                        SpotifyTestFragment.testData.getFreezingInfoList().add(new FreezingInfo(statePoster.pollTask.fragment.freezeTimestamp,statePoster.pollTask.fragment.freezingCount,"n/a"));
                    }
                }
                else
                {
                    // The position moved, or the stall conditions no longer hold, so any open
                    // freeze is closed here.
                    if (statePoster.pollTask.fragment.testRunning && statePoster.pollTask.fragment.freezingDetected)
                    {
                        statePoster.pollTask.fragment.freezingDetected=false;
                        // Zero means no freeze start was recorded.
                        if (statePoster.pollTask.fragment.freezingCount>0 && statePoster.pollTask.fragment.freezeStartTime!=0)
                        {
                            // Se una variabile è uguale a 0 allora significa che non ho avuto freezing
                            Log.e("SpotifyTestFragment", "onPlaying: FREEZING TIME = "+statePoster.pollTask.fragment.freezeStartTime+" CURRENT TIME = "+ System.currentTimeMillis());
                            Log.e("SpotifyTestFragment", "onPlaying: (CURRENT TIME-FREEZING TIME) = "+ (System.currentTimeMillis()- statePoster.pollTask.fragment.freezeStartTime));
                            try
                            {
                                // Only the latest entry is filled in, and only while its duration
                                // is still pending.
                                if (SpotifyTestFragment.testData.getFreezingInfoList().get(SpotifyTestFragment.testData.getFreezingInfoList().size()-1).getDuration().equals("n/a"))
                                {
                                    // Freeze length in seconds: a start 2350 ms ago gives 2.35.
                                    double tempoTrascorso= (double)(System.currentTimeMillis()- statePoster.pollTask.fragment.freezeStartTime)/1000;

                                    // Freezes of about 0.1 s or less are treated as noise and are
                                    // dropped.
                                    if (tempoTrascorso>0.099)
                                    {
                                        // Formats with three decimals (2.35 becomes "2.350"). Any
                                        // comma decimal separator from the locale is turned into a
                                        // dot, and NaN becomes -1. The on-screen count is the list
                                        // size.
                                        SpotifyTestFragment.testData.getFreezingInfoList().get(SpotifyTestFragment.testData.getFreezingInfoList().size()-1).setDuration(String.format("%.3f",tempoTrascorso).replaceAll(",",".").replaceAll("NaN","-1"));
                                        statePoster.pollTask.fragment.freezingNumberView.setText(String.valueOf(SpotifyTestFragment.testData.getFreezingInfoList().size()));
                                    }
                                    else
                                    {
                                        // Removes the short entry and undoes the count increment,
                                        // so the count and the list size stay equal.
                                        SpotifyTestFragment.testData.getFreezingInfoList().remove(SpotifyTestFragment.testData.getFreezingInfoList().size()-1);
                                        statePoster.pollTask.fragment.freezingCount--;
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Set only after the freeze check, so the next tick compares against this tick's
                // position.
                statePoster.pollTask.fragment.previousPosition=statePoster.pollTask.fragment.currentPosition;

                Track track = state.track;
                Log.d("MainActivity", track.name + " by " + track.artist.name);
                statePoster.pollTask.fragment.titleView.setText(track.name);
                statePoster.pollTask.fragment.artistView.setText(track.artist.name);

                // In single-track mode, a pause ends the test once time-to-start has been
                // measured. In queue mode, a pause ends it once the index has reached the number
                // of songs.
                if (statePoster.pollTask.fragment.timeToStartMs!=0 && state.isPaused && statePoster.pollTask.fragment.inputMode.equals("SINGLE_TRACK"))
                {
                    statePoster.pollTask.fragment.endTest();
                    return;
                }
                else if (state.isPaused && !statePoster.pollTask.fragment.inputMode.equals("SINGLE_TRACK") && statePoster.pollTask.fragment.currentTrackIndex>=statePoster.pollTask.fragment.songs.size()) {
                    statePoster.pollTask.fragment.endTest();
                    return;
                }
                else
                {
                    // A track change counts when the URI differs and either the new URI is one of
                    // the test's songs or the queue is already loaded. Setting queueLoaded means
                    // every later change counts. Going past songs.size() ends the test, but this
                    // tick still falls through to the checks below.
                    if (!statePoster.pollTask.fragment.currentTrackUri.equals(state.track.uri)
                            && (statePoster.pollTask.fragment.songUris.contains(state.track.uri) || statePoster.pollTask.fragment.queueLoaded))
                    {
                        statePoster.pollTask.fragment.currentTrackIndex++;
                        Log.e("SpotifyTestFragment", "playSpotifyTrack: TRACK FINISHED; totalTracks = "+statePoster.pollTask.fragment.currentTrackIndex);
                        statePoster.pollTask.fragment.queueLoaded=true;
                        statePoster.pollTask.fragment.currentTrackUri =state.track.uri;
                        if (statePoster.pollTask.fragment.currentTrackIndex> statePoster.pollTask.fragment.songs.size())
                        {
                            statePoster.pollTask.fragment.endTest();
                        }
                    }
                }
                // First-track time-to-start is measured from testStartTime on the first tick that
                // shows progress, only while the queue is not yet loaded and the first entry has
                // no value.
                if (statePoster.pollTask.fragment.timeToStartMs ==0       //se non ancora fatta la prima misurazione
                        && state.playbackPosition>0
                        && statePoster.pollTask.fragment.currentTrackIndex==1
                        && !statePoster.pollTask.fragment.queueLoaded    //se non è stata ancora aggiunta la coda
                        && SpotifyTestFragment.testData.getTracklist().get(statePoster.pollTask.fragment.currentTrackIndex-1).getTimeToStart()==null)
                {
                    // Stored in whole seconds by integer division: 3700 ms is saved and shown as
                    // "3".
                    statePoster.pollTask.fragment.timeToStartMs = System.currentTimeMillis()- statePoster.pollTask.fragment.testStartTime;
                    Log.e("SPOTIFY", "connected: TIME TO START "+statePoster.pollTask.fragment.timeToStartMs/1000);
                    statePoster.pollTask.fragment.timeToStartView.setText(statePoster.pollTask.fragment.timeToStartMs/1000+" s");
                    SpotifyTestFragment.testData.setTimeToStart(""+ statePoster.pollTask.fragment.timeToStartMs/1000);
                    SpotifyTestFragment.testData.getTracklist().get(statePoster.pollTask.fragment.currentTrackIndex-1).setTimeToStart(""+ statePoster.pollTask.fragment.timeToStartMs/1000);
                }
                // From the second track on, time-to-start runs from the mark set near the previous
                // track's end, and is measured once, on the first tick of the current track that
                // shows progress (the change's own tick, or a later one if playback had not yet
                // advanced). The result is stored for the entry at currentTrackIndex-1.
                if (statePoster.pollTask.fragment.timeToStartMs ==0
                        && state.playbackPosition>0
                        && statePoster.pollTask.fragment.currentTrackIndex>1
                        && statePoster.pollTask.fragment.currentTrackUri.equals(state.track.uri)
                        && SpotifyTestFragment.testData.getTracklist().get(statePoster.pollTask.fragment.currentTrackIndex-1).getTimeToStart()==null)
                {
                    // Measured from the mark set near the previous track's end: progress first
                    // seen 2400 ms after the mark stores "2".
                    statePoster.pollTask.fragment.timeToStartMs = System.currentTimeMillis()- statePoster.pollTask.fragment.lastTimeMark;
                    Log.e("SPOTIFY", "connected: TIME TO START NEXT SONG "+statePoster.pollTask.fragment.timeToStartMs/1000);
                    statePoster.pollTask.fragment.timeToStartView.setText(statePoster.pollTask.fragment.timeToStartMs/1000+" s");
                    SpotifyTestFragment.testData.setTimeToStart(""+ statePoster.pollTask.fragment.timeToStartMs/1000);
                    SpotifyTestFragment.testData.getTracklist().get(statePoster.pollTask.fragment.currentTrackIndex-1).setTimeToStart(""+ statePoster.pollTask.fragment.timeToStartMs/1000);
                }
            }
            else
            {
                // The test has stopped, so cancelling the timer task ends polling.
                statePoster.pollTask.cancel();
            }
        }
        catch (Exception e)
        {
            // Exceptions are printed and swallowed, so a failure on one tick does not leave the
            // callback and the next tick runs normally.
            e.printStackTrace();
        }
    }

    StateCallback(StatePoster statePoster, long startTime) {
        this.statePoster=statePoster;
        this.startTime=startTime;
    }
}
