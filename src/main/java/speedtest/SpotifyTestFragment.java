/*
 * Runs a streaming-quality test through the Spotify app: the fragment binds the test screen, takes
 * tracks from lists stored in preferences, drives playback over the App Remote connection and
 * measures network behaviour while it plays. A tap on the begin button either runs
 * PreparePlayerTask on a connected remote or connects first, and both paths end in startTest.
 * startTest sets testRunning, starts CollectDataTask and a buffering thread, and plays the chosen
 * single track, playlist or custom queue. Both background loops poll until testRunning drops,
 * sharing the static testData and several counters with the UI. Broadcasts received while the
 * fragment is resumed can start or cancel a run, and CollectDataTask posts the gathered data,
 * broadcasts TEST_COMPLETED and resets player and UI.
 */
package speedtest;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.activities.SpotifyListActivity;
import com.mitavan.smartagentpro.models.BufferingInfoSpotify;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.FreezingInfo;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.NetworkUsageData;
import com.mitavan.smartagentpro.models.PositionData;
import com.mitavan.smartagentpro.models.ServerResponseBody;
import com.mitavan.smartagentpro.models.SpeedInfo;
import com.mitavan.smartagentpro.models.SpotifyTestData;
import com.mitavan.smartagentpro.models.TestScriptObject;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.models.WindowSizeGraphContainer;
import com.mitavan.smartagentpro.models.spotify.Artist_;
import com.mitavan.smartagentpro.models.spotify.Item;
import com.mitavan.smartagentpro.models.spotify.SpotifyApiResponse;
import com.mitavan.smartagentpro.models.spotify.SpotifyPlaylistItem;
import com.mitavan.smartagentpro.models.spotify.SpotifySongItem;
import com.mitavan.smartagentpro.models.spotify.Track;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.TcpDumpService;
import com.spotify.android.appremote.api.ConnectionParams;
import com.spotify.android.appremote.api.Connector;
import com.spotify.android.appremote.api.SpotifyAppRemote;
import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.PlayerState;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import app.log.EventLogger;
import files.FileUtil;
import permissions.PermissionHelper;
import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.settings.SwipeableViewPager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SpotifyTestFragment extends Fragment {

    /**
     * Static so that the buffering thread, CollectDataTask and the views all read and write the
     * same result object; startTest replaces it at the start of each run. Until the first
     * startTest it is null, and the view updaters' catch blocks turn that into a false return.
     */
    static SpotifyTestData testData;
    /**
     * Tracks of the current run in play order, rebuilt by loadSongList; the cleanup after a result
     * skips through songs.size() + 1 tracks.
     */
    ArrayList<SpotifySongItem> songs;
    SongAdapter songAdapter;
    Thread bufferingThread;
    /**
     * Set from the 'spotify_premium_product' preference in onResume and on ACCOUNT_PREMIUM_CHECK;
     * it gates the begin, settings and alert buttons.
     */
    boolean premiumAccount;
    ArrayList<String> songUris;
    String freezeTimestamp;
    int freezingCount;
    /**
     * Milliseconds counted in 200 ms steps by the buffering thread for each tick with any traffic;
     * the download and upload variants count ticks with received or sent bytes only, and endTest
     * stores all three in seconds.
     */
    long networkActivityTime;
    long networkActivityTimeDownload;
    long networkActivityTimeUpload;
    ProgressDialog progressDialog;
    TextView titleView, artistView, elapsedTimeView, remainingTimeView, timeToStartView;
    TextView freezingNumberView;
    SeekBar seekBar;
    SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    /**
     * Pattern used to parse buffering timestamps when averaging the gaps between buffering
     * segments.
     */
    SimpleDateFormat titleTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS");
    SpotifyAppRemote spotifyAppRemote;
    long testStartTime = 0;
    long lastTimeMark = 0;
    double timeToStartMs = 0;
    double avgBufferingSpeed;
    double avgInterBufferingTime;
    boolean spotifyInstalled;
    boolean testRunning = false;
    boolean queueLoaded = false;
    /**
     * 1-based like the trackIndex that loadSongList assigns; each buffering record is tagged with
     * its value at the moment the segment closes.
     */
    int currentTrackIndex = 0;
    /**
     * Incremented when a segment opens and decremented again if the segment turns out too small,
     * so once a segment has closed it counts recorded segments only.
     */
    int bufferingCount = 0;
    long startTime = 0;
    long startRxBytes = 0;
    long previousPosition = 0;
    long currentPosition = 0;
    long freezeStartTime = 0;
    boolean freezingDetected = false;
    String currentTrackUri = null;
    /**
     * Switch key for the SINGLE_TRACK, PLAYLIST and CUSTOM_QUEUE handling; it is reloaded from the
     * 'current_spotify_input_mode' preference in onCreateView and onResume and overwritten by
     * START_SPOTIFY_TEST broadcasts.
     */
    String inputMode = "SINGLE_TRACK";
    /**
     * Track that PreparePlayerTask waits for while skipping; its skipping loop ends only after
     * this URI has been seen as the current track three times.
     */
    String testTrackUri = "spotify:track:5XSKC4d0y0DfcGbvDOiL93";
    /**
     * Updated by the player-state subscription in PreparePlayerTask; the initial value differs
     * from testTrackUri, so no match is counted before the first state event arrives.
     */
    String lastPlayedUri = "pino";

    private Button beginButton;
    private ImageButton settingButton;
    private ProgressBar progressBar;
    private ListView listView;
    private RelativeLayout bufferingLayout;
    private RelativeLayout freezingLayout;
    /**
     * Timestamp of the currently open buffering segment, taken when it opens and used as the
     * record's timestamp when it closes.
     */
    private String bufferingMarker;
    /**
     * Set by endTest so that a buffering segment closing late does not overwrite the final average
     * speed.
     */
    private boolean testFinished = false;
    /**
     * Together with testRunning it ends CollectDataTask's loop; when true the task returns
     * CANCELLED and nothing is sent.
     */
    private boolean testCancelled = false;
    /**
     * Stored as the error text of the failed event logged for a cancelled run.
     */
    private String cancelReason;
    private CollectDataTask collectTask;
    private TimerTask refreshTask;
    private Timer refreshTimer;
    private ImageButton versionAlertButton;
    private Button infoButton;
    private ImageButton noteButton;
    private View freezingPopupView;
    private View bufferingPopupView;
    private TextView bufferingNumberView;
    private TextView downloadSpeedView;
    private TextView trackListLabelView;
    private TextView avgBufferingSpeedView;
    private TextView avgInterBufferingTimeView;
    private TextView indexColumnView;
    private TextView trackColumnView;
    private TextView speedColumnView;
    private TextView timeColumnView;
    private TextView sizeColumnView;
    private TextView timeFromStartColumnView;
    private TextView freezingIndexColumnView;
    private TextView freezingDurationColumnView;
    /**
     * Note attached to the next EventData; resetUi clears it, so a note applies to a single run.
     */
    private String noteText = null;
    /**
     * Checked by endTest before it opens the buffering popup by itself.
     */
    private boolean popupPending = false;
    /**
     * Single popup shared by the buffering and freezing tables; each opener dismisses the previous
     * one first.
     */
    private PopupWindow popupWindow;
    /**
     * True while the buffering thread is inside a segment; startTest resets it so a new run starts
     * outside one.
     */
    private boolean buffering = false;
    private Button fastForwardButton;

    /**
     * Shows a non-cancelable dialog with an EditText prefilled with the current note and the
     * cursor at its end; OK stores the text in noteText, CANCEL keeps the old note, and both hide
     * the keyboard that is forced open at the end of this method.
     */
    private void showNoteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        float dpi = getResources().getDisplayMetrics().density;
        // Density-independent margins converted to pixels with rounding: at density 2.0, 20 dp
        // gives 20 * 2.0 + 0.5 = 40.5, truncated to 40 px, and 25 dp gives 50 px.
        lp.setMarginStart((int) (20 * dpi + 0.5f));
        lp.setMarginEnd((int) (25 * dpi + 0.5f));
        // Caps the field at half the screen height so a long note cannot grow taller than that.
        input.setMaxHeight(MainActivity.screenHeight / 2);
        input.setLayoutParams(lp);
        input.setFocusable(true);
        if (noteText != null) {
            input.setText(noteText);
        }
        input.setSelection(input.getText().length());
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(input);
        builder.setView(linearLayout);
        builder.setTitle("Add Note");
        builder.setMessage("This note will be added only on current test");
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_note_blue);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                noteText = input.getText().toString();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        builder.show();
        // The keyboard is forced open only after show(), once the input is attached to the dialog
        // window and has focus.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Informational only; the OK button does nothing beyond closing the dialog.
     */
    private void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Info");
        builder.setMessage("Please disable 'Gapless Playback' and 'Autoplay' in the Spotify settings in order to ensure a correct test repeatability.");
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.logo_spotify);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Shown when the stored product is not premium; the positive button starts the authorization
     * flow again through connectSpotify.
     */
    private void showPremiumRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Premium account required");
        builder.setMessage("You need a Spotify premium account.\nPlease login with a premium account from Spotify app and retry.\nIf you're using a no premium account please logout first");
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.logo_spotify);
        builder.setPositiveButton("Connect Spotify", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                connectSpotify();
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void showMissingAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Missing App");
        builder.setMessage("Spotify is not installed on this device.\nPlease download and install the app using button below.");
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.logo_spotify);
        builder.setPositiveButton("DOWNLOAD", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tries the Play Store app URI first and falls back to the web page when no
                // activity handles the market scheme.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.spotify.music")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music")));
                }
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void startTest() {
        // Peaks and totals of NetSpeedService are reset before the baselines below are taken;
        // endTest later reads its totals for the data volumes of the run.
        NetSpeedService.resetPeaks();
        NetSpeedService.resetTotals();
        testStartTime = System.currentTimeMillis();
        timeToStartMs = 0;

        startTime = 0;
        // startTime and startRxBytes are the baseline for the overall average speed: endTest and
        // the buffering thread divide the bytes received since this point by the elapsed
        // milliseconds.
        startTime = System.currentTimeMillis();
        startRxBytes = TrafficStats.getTotalRxBytes();
        testCancelled = false;
        buffering = false;
        bufferingCount = 0;

        // setTestRunningUi sets testRunning, which must be true before CollectDataTask and the
        // buffering thread start, because both loop only while it holds and would otherwise exit
        // on their first check.
        setTestRunningUi();

        // Summary views are set to placeholders so values from the previous run do not stay
        // visible during this one.
        timeToStartView.setText("- s");
        bufferingNumberView.setText("0");
        freezingNumberView.setText("0");
        downloadSpeedView.setText("- Mbps");

        if (!PermissionHelper.isMonitorReady(getActivity())) {
            PermissionHelper.prepareMonitor(getActivity());
        }

        EventManager.broadcastStatus(getActivity(), "SPOTIFY_TEST");
        //Avvio il task per la raccolta dei dati (Rete e posizione)
        collectTask = new CollectDataTask(getActivity(), "SPOTIFY_TEST", null);
        // THREAD_POOL_EXECUTOR lets this task, which lives for the whole run, work alongside other
        // AsyncTasks instead of waiting behind them on the serial executor.
        collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // testData is replaced after the thread starts; the thread only touches it when a segment
        // closes, which takes at least six further 200 ms ticks after the segment opens.
        startBufferingThread();
        currentTrackUri = null;
        testFinished = false;
        testData = new SpotifyTestData();
        testData.setType(inputMode);
        // Each mode plays from lists stored in preferences; if a needed preference is missing
        // nothing plays, while the collection task and buffering thread are already running.
        switch (inputMode) {
            case "SINGLE_TRACK":
                String prefSpotifyTrackList = AppUtils.getPrefString(getActivity(), "spotify_recent_tracks");
                if (prefSpotifyTrackList != null) {
                    // Plays the first stored single track; the 'spotify_recent_tracks' check only
                    // decides whether this branch does anything at all.
                    ArrayList<SpotifyPlaylistItem> tracklist = new Gson().fromJson(AppUtils.getPrefString(getActivity(), "spotify_current_single_track_list"), new TypeToken<ArrayList<SpotifyPlaylistItem>>() {
                    }.getType());
                    playSingleTrack(tracklist.get(0).getUri());
                }
                break;
            case "PLAYLIST":
                String recentPlaylists = AppUtils.getPrefString(getActivity(), "spotify_recent_playlists");
                if (recentPlaylists != null) {
                    ArrayList<SpotifyPlaylistItem> recentPlaylistList = new Gson().fromJson(AppUtils.getPrefString(getActivity(), "spotify_recent_playlists"), new TypeToken<ArrayList<SpotifyPlaylistItem>>() {
                    }.getType());

                    // The most recent playlist is the one this run plays, and its URI and title
                    // are recorded in the result.
                    testData.setPlaylistUri(recentPlaylistList.get(0).getUri());
                    testData.setPlaylistTitle(recentPlaylistList.get(0).getTitle());
                    playPlaylist(recentPlaylistList.get(0).getUri());
                }
                break;
            case "CUSTOM_QUEUE":
                playCustomQueue();
                break;
        }
    }

    /**
     * Pauses the player, marks the run cancelled so CollectDataTask returns CANCELLED and logs
     * stop_reason, then stops the refresh timer and interrupts the buffering thread. A failing
     * pause, for example with no remote connection, is logged and the remaining steps still run.
     */
    private void stopTest(String stop_reason) {
        try {
            spotifyAppRemote.getPlayerApi().pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelTest(stop_reason);
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        stopBufferingThread();
    }

    /**
     * Rebuilds the list view from the stored track list of the current mode; a missing preference
     * makes Gson return null, which ends up as an empty adapter.
     */
    private void refreshTrackList() {
        ArrayList<SpotifySongItem> updatedTrackList = new ArrayList<>();
        switch (inputMode) {
            case "SINGLE_TRACK":
                String prefSingle = AppUtils.getPrefString(getActivity(), "spotify_current_single_track_list");

                updatedTrackList = new Gson().fromJson(prefSingle, new TypeToken<ArrayList<SpotifySongItem>>() {
                }.getType());
                break;
            case "PLAYLIST":
                String prefPlaylist = AppUtils.getPrefString(getActivity(), "spotify_current_playlist_list");
                updatedTrackList = new Gson().fromJson(prefPlaylist, new TypeToken<ArrayList<SpotifySongItem>>() {
                }.getType());
                break;
            case "CUSTOM_QUEUE":
                String prefCustom = AppUtils.getPrefString(getActivity(), "current_spotify_list");

                // Custom queue entries are stored as pairs whose second element is a JSON-encoded
                // SpotifySongItem; the Long first element is not read here.
                ArrayList<Pair<Long, String>> tracklistWithDelay = new Gson().fromJson(prefCustom, new TypeToken<ArrayList<Pair<Long, String>>>() {
                }.getType());

                if (tracklistWithDelay != null) {
                    for (Pair<Long, String> pair : tracklistWithDelay) {
                        updatedTrackList.add(new Gson().fromJson(pair.second, SpotifySongItem.class));
                    }
                }

                break;
        }
        if (updatedTrackList == null) {
            updatedTrackList = new ArrayList<>();
        }
        songAdapter = new SongAdapter(updatedTrackList);
        listView.setAdapter(songAdapter);
        songAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the two freezing columns with one line per entry and returns whether there is anything
     * to show; the click listener opens the popup only on true. A null testData or list, or any
     * exception, gives false.
     */
    private boolean updateFreezingViews() {
        try {
            if (testData.getFreezingInfoList() != null && testData.getFreezingInfoList().size() > 0) {
                List<FreezingInfo> freezingInfoList = testData.getFreezingInfoList();
                String freezingIndexRows = "";
                String durationRows = "";

                // For entries with indexes 1 and 2 and durations '1.2' and '0.8', the columns
                // become '1\n2' and '1.2\n0.8'.
                for (int i = 0; i < freezingInfoList.size(); i++) {
                    if (i == 0) {
                        freezingIndexRows = String.valueOf(freezingInfoList.get(i).getFreezingIndex());
                        durationRows = freezingInfoList.get(i).getDuration();
                    } else {
                        freezingIndexRows += "\n" + freezingInfoList.get(i).getFreezingIndex();
                        durationRows += "\n" + freezingInfoList.get(i).getDuration();
                    }

                }
                freezingIndexColumnView.setText(freezingIndexRows);
                freezingDurationColumnView.setText(durationRows);
                return true;
            } else {
                return false;
            }

        } catch (Exception ignore) {
            return false;
        }

    }

    /**
     * A cancelled Timer cannot schedule again, so any previous one is cancelled and replaced.
     * PollTask gets the fragment and a main-looper Handler and runs at once, then every 500 ms,
     * until endTest, stopTest or onDestroy cancels it.
     */
    private void startRefreshTimer() {
        if (refreshTimer != null)
            refreshTimer.cancel();
        Timer timer = refreshTimer = new Timer();
        final Handler handler = new Handler(Looper.getMainLooper());
        refreshTask = new PollTask(this, handler);
        timer.schedule(refreshTask, 0, 500);
    }

    /**
     * Rebuilds the six buffering columns and both averages from testData and returns true when
     * there is at least one entry. It also stores the average inter-buffering time in testData and
     * sets avgBufferingSpeed, which endTest reads after calling this method.
     */
    private boolean updateBufferingViews() {
        try {
            // A null testData, as before the first run, throws into the catch and also gives
            // false.
            if (testData.getBufferingInfoList() == null) {
                return false;
            }
            if (testData.getBufferingInfoList().size() > 0) {
                List<BufferingInfoSpotify> bufferingInfoList = testData.getBufferingInfoList();
                String index = "";
                String trackIndex = "";
                String buffSpeed = "";
                String loadingTime = "";
                String bufferSize = "";
                String timeFromStart = "";
                long totalInterBufferingTimeMillis = 0;
                double totalSpeed = 0;

                for (int i = 0; i < bufferingInfoList.size(); i++) {
                    if (i == 0) {
                        index = String.valueOf(bufferingInfoList.get(i).getBufferIndex());
                        trackIndex = String.valueOf(bufferingInfoList.get(i).getTrackIndex());
                        buffSpeed = bufferingInfoList.get(i).getBufferingSpeed();
                        loadingTime = bufferingInfoList.get(i).getLoadingTime();
                        bufferSize = bufferingInfoList.get(i).getBufferSize();
                        timeFromStart = bufferingInfoList.get(i).getTimeFromStart();
                    } else {
                        index += "\n" + bufferingInfoList.get(i).getBufferIndex();
                        trackIndex += "\n" + bufferingInfoList.get(i).getTrackIndex();
                        buffSpeed += "\n" + bufferingInfoList.get(i).getBufferingSpeed();
                        loadingTime += "\n" + bufferingInfoList.get(i).getLoadingTime();
                        bufferSize += "\n" + bufferingInfoList.get(i).getBufferSize();
                        timeFromStart += "\n" + bufferingInfoList.get(i).getTimeFromStart();
                        long interBufferingTime = titleTimeFormat.parse(bufferingInfoList.get(i).getTimestamp()).getTime() - titleTimeFormat.parse(bufferingInfoList.get(i - 1).getTimestamp()).getTime();
                        totalInterBufferingTimeMillis = totalInterBufferingTimeMillis + interBufferingTime;
                    }
                    try {
                        // A speed that fails to parse adds nothing but still counts in the divisor
                        // below, lowering the average.
                        totalSpeed += Double.valueOf(bufferingInfoList.get(i).getBufferingSpeed());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Plain mean over all entries, e.g. speeds '4.00' and '6.00' give 5.00 Mbps.
                avgBufferingSpeed = totalSpeed / bufferingInfoList.size();
                avgBufferingSpeedView.setText(String.format("%.2f", avgBufferingSpeed) + " Mbps");
                // Total gap divided by the number of gaps, then converted to seconds: 12500 ms
                // over 2 gaps gives 6.250.
                avgInterBufferingTime = (double) totalInterBufferingTimeMillis / (bufferingInfoList.size() - 1) / 1000.0;
                // Commas become dots because String.format follows the default locale, which may
                // use a comma as decimal separator.
                testData.setAvgInterBufferingTime(String.format("%.3f", avgInterBufferingTime).replaceAll(",", ".").replaceAll("NaN", "-1"));
                // With a single entry there is no gap, so the average is NaN, the view shows "---"
                // and "-1" is stored.
                if (avgInterBufferingTime > 0) {
                    avgInterBufferingTimeView.setText(String.format("%.3f", avgInterBufferingTime) + " sec");
                } else {
                    avgInterBufferingTimeView.setText("---");
                }

                indexColumnView.setText(index);
                trackColumnView.setText(trackIndex);
                speedColumnView.setText(buffSpeed);
                timeColumnView.setText(loadingTime);
                sizeColumnView.setText(bufferSize);
                timeFromStartColumnView.setText(timeFromStart);
                return true;
            }
            return false;
        } catch (Exception ignore) {
            return false;
        }

    }

    /**
     * Moves the playlist to the front of the stored recent list: an entry with the same URI is
     * removed first, then the item is inserted at index 0 and the list is written back as JSON.
     */
    private void addRecentPlaylist(SpotifyPlaylistItem item) {
        Log.e("SpotifyTestFragment", "addInRecentPlaylistList: " + new Gson().toJson(item));
        ArrayList<SpotifyPlaylistItem> prefList = new ArrayList<>();
        if (AppUtils.getPrefString(getActivity(), "spotify_recent_playlists") != null) {
            prefList = new Gson().fromJson(AppUtils.getPrefString(getActivity(), "spotify_recent_playlists"), new TypeToken<ArrayList<SpotifyPlaylistItem>>() {
            }.getType());
        }

        int deletePosition = -1;

        //controllo se la playlist è già tra le precedenti
        for (int i = 0; i < prefList.size(); i++) {
            // The loop breaks on the first match, so only that entry is removed; later matches, if
            // the stored list already held duplicates, stay in place.
            if (prefList.get(i).getUri().equals(item.getUri())) {
                Log.e("SpotifyTestFragment", "addInRecentPlaylistList: TROVATO RIPETUTO");
                deletePosition = i;
                break;
            }
        }
        if (deletePosition >= 0) {
            prefList.remove(deletePosition);
        }

        prefList.add(0, item);
        AppUtils.putPrefString(getActivity(), "spotify_recent_playlists", new Gson().toJson(prefList));
    }

    /**
     * Same move-to-front update for single tracks under 'spotify_recent_tracks'.
     */
    private void addRecentTrack(SpotifySongItem item) {
        Log.e("SpotifyTestFragment", "addInRecentTrackList: " + new Gson().toJson(item));
        ArrayList<SpotifySongItem> prefList = new ArrayList<>();
        if (AppUtils.getPrefString(getActivity(), "spotify_recent_tracks") != null) {
            prefList = new Gson().fromJson(AppUtils.getPrefString(getActivity(), "spotify_recent_tracks"), new TypeToken<ArrayList<SpotifySongItem>>() {
            }.getType());
        }

        int deletePosition = -1;

        //controllo se la traccia è già tra le precedenti
        for (int i = 0; i < prefList.size(); i++) {
            // Without a break the loop ends on the last match, so that is the one removed.
            if (prefList.get(i).getUri().equals(item.getUri())) {
                deletePosition = i;
            }
        }
        if (deletePosition >= 0) {
            prefList.remove(deletePosition);
        }

        prefList.add(0, item);
        AppUtils.putPrefString(getActivity(), "spotify_recent_tracks", new Gson().toJson(prefList));
    }

    /**
     * Opens the SDK login activity asking for an access token with the streaming and
     * user-read-private scopes; request code 1347 identifies the result to the hosting activity.
     * The START_SPOTIFY_TEST handler calls it when the stored token expiry has passed.
     */
    private void connectSpotify() {

        AuthorizationRequest.Builder builder =
                new AuthorizationRequest.Builder("YOUR_SPOTIFY_CLIENT_ID",
                        AuthorizationResponse.Type.TOKEN,
                        "com.mitavan.smartagentpro://callback");
        builder.setScopes(new String[]{"streaming", "user-read-private"});
        AuthorizationRequest request = builder.build();
        AuthorizationClient.openLoginActivity(getActivity(), 1347, request);
    }

    /**
     * Only sets flags: testRunning false ends both background loops, and testCancelled makes
     * CollectDataTask skip sending and log a failed event with this reason. It neither pauses
     * playback nor stops timers; stopTest does that around it.
     */
    private void cancelTest(String reason) {
        Log.d("SpotifyTestFragment", "cancelTest: " + reason);
        testCancelled = true;
        testRunning = false;
        cancelReason = reason;
    }

    /**
     * Drops the last freezing entry if its duration is still 'n/a', so a freeze that was never
     * closed is not counted by endTest. A null list is absorbed by the catch.
     */
    private void removeLastFreezingEntry() {
        try {
            List<FreezingInfo> freezingInfoList = testData.getFreezingInfoList();
            if (freezingInfoList.size() > 0) {
                if (freezingInfoList.get(freezingInfoList.size() - 1).getDuration().equals("n/a")) {
                    freezingInfoList.remove(freezingInfoList.size() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Connects asynchronously; with startTestAfterConnect the run starts from onConnected, and on
     * failure resetUi undoes the running state that the begin button set before calling.
     */
    private void connectAppRemote(final boolean startTestAfterConnect) {
        ConnectionParams connectionParams =
                new ConnectionParams.Builder("YOUR_SPOTIFY_CLIENT_ID")
                        .setRedirectUri("com.mitavan.smartagentpro://callback")
                        .showAuthView(true)
                        .build();

        // showAuthView lets the SDK show its own authorization screen when the user has not yet
        // approved the app.
        SpotifyAppRemote.connect(getActivity(), connectionParams,
                new Connector.ConnectionListener() {

                    @Override
                    public void onConnected(SpotifyAppRemote appRemote) {
                        spotifyAppRemote = appRemote;
                        Log.d("MainActivity", "Connected! Yay!");
                        versionAlertButton.setVisibility(View.GONE);
                        if (startTestAfterConnect) {
                            startTest();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.w("SpotifyTestFragment", throwable.getMessage(), throwable);
                        if (startTestAfterConnect) {
                            resetUi();
                        }
                        // The failure type is matched by class name: a missing app clears
                        // spotifyInstalled, so later taps show the install dialog, while a
                        // logged-out user only brings back the alert button.
                        if (throwable.getClass().getName().contains("CouldNotFindSpotifyApp")) {
                            spotifyInstalled = false;
                            versionAlertButton.setVisibility(View.VISIBLE);
                        } else if (throwable.getMessage() != null && throwable.getMessage().contains("User is not logged in")) {
                            versionAlertButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * Besides setting testRunning, it locks the pager so the screen cannot be swiped away mid-test
     * and enables long click, which is the way to stop a run by hand.
     */
    private void setTestRunningUi() {
        testRunning = true;
        SwipeableViewPager.setSwipeable(false);
        beginButton.setLongClickable(true);
        try {
            beginButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_red));
            beginButton.setText("Testing...\nHold button to stop");
            beginButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses setTestRunningUi and clears noteText; it runs after a failed connection, after a
     * result is handled and in onDestroy.
     */
    private void resetUi() {
        testRunning = false;
        SwipeableViewPager.setSwipeable(true);
        beginButton.setEnabled(true);
        beginButton.setLongClickable(false);
        beginButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background));
        beginButton.setText("Begin Spotify Test");
        beginButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        noteText = null;
    }

    /**
     * Dropping testRunning without setting testCancelled lets CollectDataTask leave its loop and
     * go on to send the results.
     */
    private void clearTestRunning() {
        Log.d("SpotifyTestFragment", "endTest: ");
        testRunning = false;
    }

    /**
     * Finishes a run normally. The timer and buffering thread stop first so no entry is added
     * while the summary is built; the open freeze is dropped and updateBufferingViews recomputes
     * avgBufferingSpeed before it is stored. Only once testData is complete does clearTestRunning
     * release CollectDataTask, which then sends it.
     */
    final void endTest() {
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        stopBufferingThread();
        removeLastFreezingEntry();
        updateBufferingViews();
        spotifyAppRemote.getPlayerApi().pause();

        testData.setBufferingNumber(bufferingCount);
        // A negative freezingCount forces zero; otherwise the count is the number of freezing
        // entries left after removeLastFreezingEntry.
        if (freezingCount < 0) {
            testData.setFreezingNumber(0);
        } else {
            testData.setFreezingNumber(testData.getFreezingInfoList().size());
        }

        testData.setAvgBufferingSpeed(String.format("%.3f", avgBufferingSpeed).replaceAll(",", ".").replaceAll("NaN", "-1"));
        // Overall speed is the bytes received by the whole device since startTest over the elapsed
        // time, so traffic of other apps is included.
        double speed = SpeedInfo.calculate(System.currentTimeMillis() - startTime, TrafficStats.getTotalRxBytes() - startRxBytes).megabits;
        testData.setAvgSpeed(String.format("%.2f", speed).replaceAll(",", ".").replaceAll("NaN", "-1"));
        //se arriva NaN scrivo -1
        Log.e("SpotifyTestFragment", "run: +++++++++++++++++++++++++++++++++ AGGIORNO DA END TEST");
        downloadSpeedView.setText(testData.getAvgSpeed() + " Mbps");
        testFinished = true;

        // The ' MB' suffix is stripped so only the number is stored, e.g. '12.34 MB' becomes
        // '12.34'.
        testData.setTotalDataDownload(NetSpeedService.getTotalRx().replaceAll(" MB", ""));
        testData.setTotalDataUpload(NetSpeedService.getTotalTx().replaceAll(" MB", ""));
        testData.setNetworkActivityTime(networkActivityTime / 1000.0);
        testData.setNetworkActivityTimeDownload(networkActivityTimeDownload / 1000.0);
        testData.setNetworkActivityTimeUpload(networkActivityTimeUpload / 1000.0);
        testData.setTotalDataDownload(testData.getTotalDataDownload().replaceAll("NaN", "-1"));
        testData.setTotalDataUpload(testData.getTotalDataUpload().replaceAll("NaN", "-1"));
        Log.i("SpotifyTestFragment", "onTrackEnded: " + testData.toString());

        clearTestRunning();
        bufferingNumberView.setText(String.valueOf(bufferingCount));
        // The buffering table opens by itself only when no script is running.
        if (!PermissionHelper.isScriptRunning(getActivity()) && !popupPending) {
            popupPending = false;
            bufferingLayout.performClick();
        }
    }

    /**
     * Inflated once without a parent because it becomes a PopupWindow's content; the column views
     * are kept so updateFreezingViews can fill them before each popup.
     */
    private View inflateFreezingTable(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.table_youtube_freezing, null);
        freezingIndexColumnView = view.findViewById(R.id.index_column_freezing);
        freezingDurationColumnView = view.findViewById(R.id.duration_column_freezing);
        return view;
    }

    /**
     * Looks up the main views and attaches the handlers of the note, settings and alert buttons.
     * The settings button checks install, then premium, then whether a test runs, before opening
     * the list picker with request code 112233.
     */
    private void bindViews(View currentView) {

        beginButton = currentView.findViewById(R.id.btnBegin);
        titleView = currentView.findViewById(R.id.title_textView);
        artistView = currentView.findViewById(R.id.artist_textView);
        elapsedTimeView = currentView.findViewById(R.id.elapsedTime_textView);
        remainingTimeView = currentView.findViewById(R.id.remainingTime_textView);
        timeToStartView = currentView.findViewById(R.id.timeToStart_textView);
        bufferingNumberView = currentView.findViewById(R.id.bufferingNumber_textView);
        freezingNumberView = currentView.findViewById(R.id.freezingNumber_textView);
        downloadSpeedView = currentView.findViewById(R.id.downloadSpeed_textView);
        seekBar = currentView.findViewById(R.id.seekBar);
        // la seekBar mostra solo l'avanzamento, non è modificabile dall'utente
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        bufferingLayout = currentView.findViewById(R.id.bufferingNumber_relativeLayout);
        freezingLayout = currentView.findViewById(R.id.freezingNumber_relativeLayout);

        noteButton = currentView.findViewById(R.id.note_imageButton);
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notes can only be edited between runs, since CollectDataTask reads noteText when
                // it builds the event.
                if (!testRunning) {
                    showNoteDialog();
                } else {
                    Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();
                }
            }
        });
        settingButton = currentView.findViewById(R.id.setting_imageButton);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!spotifyInstalled) {
                    showMissingAppDialog();
                } else if (!premiumAccount) {
                    showPremiumRequiredDialog();
                } else if (!testRunning) {
                    startActivityForResult(new Intent(getActivity(), SpotifyListActivity.class), 112233);
                } else {
                    Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();
                }
            }
        });

        progressBar = currentView.findViewById(R.id.sendResult_progressBar);

        listView = currentView.findViewById(R.id.spotifyPlaylist_listView);
        trackListLabelView = currentView.findViewById(R.id.trackListLabel_textView);
        versionAlertButton = currentView.findViewById(R.id.versionAlert_imageButton);
        versionAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!spotifyInstalled) {
                    showMissingAppDialog();
                } else if (!premiumAccount) {
                    showPremiumRequiredDialog();
                }
            }
        });

        // The single ProgressDialog is reused by PlaylistInfoTask and TrackInfoTask for their
        // loading messages.
        progressDialog = new ProgressDialog(getActivity());
    }

    /**
     * Like the freezing table, inflated once without a parent; its column views and the two
     * average labels are kept for updateBufferingViews.
     */
    private View inflateBufferingTable(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.table_spotify_buffering, null);
        avgBufferingSpeedView = view.findViewById(R.id.avgBufferingSpeed_textView);
        avgInterBufferingTimeView = view.findViewById(R.id.avgInterBufferingTime_textView);

        indexColumnView = view.findViewById(R.id.index_column);
        trackColumnView = view.findViewById(R.id.track_column);
        speedColumnView = view.findViewById(R.id.speed_column);
        timeColumnView = view.findViewById(R.id.time_column);
        sizeColumnView = view.findViewById(R.id.size_column);
        timeFromStartColumnView = view.findViewById(R.id.time_from_start_column);
        return view;
    }

    /**
     * Plays the first stored track at once and queues the others a second later in list order, so
     * they line up behind the playing track. Index 0 is played directly, which is why
     * currentTrackIndex starts at 1. Any exception, such as an empty list, also skips the refresh
     * timer.
     */
    private void playCustomQueue() {
        queueLoaded = false;
        currentTrackIndex = 1;
        try {
            loadSongList();
            currentTrackUri = songs.get(0).getUri();
            Log.e("SpotifyTestFragment", "playSpotifyCustomQueue: FINISH CURRENT TRACK URI START = " + currentTrackUri);
            spotifyAppRemote.getPlayerApi().play(songs.get(0).getUri());
            testData.setTracklist(songs);
            startRefreshTimer();
            // accoda le tracce successive dopo l'avvio della prima
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the calling thread's looper one second after play and reads songs
                    // when it runs, not when it was posted.
                    for (int i = 1; i < songs.size(); i++) {
                        spotifyAppRemote.getPlayerApi().queue(songs.get(i).getUri());
                    }
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player gets the playlist URI, while songs, loaded from the stored playlist list,
     * supplies the tracklist saved in the result and the first track URI.
     */
    private void playPlaylist(String playlistUri) {
        queueLoaded = false;
        currentTrackIndex = 1;
        try {
            loadSongList();
            currentTrackUri = songs.get(0).getUri();
            spotifyAppRemote.getPlayerApi().play(playlistUri);
            testData.setTracklist(songs);
            startRefreshTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as playPlaylist with one track; loadSongList reads the stored single-track list, whose
     * first item sets currentTrackUri.
     */
    private void playSingleTrack(String trackUri) {
        queueLoaded = false;
        currentTrackIndex = 1;
        try {
            loadSongList();
            currentTrackUri = songs.get(0).getUri();
            spotifyAppRemote.getPlayerApi().play(trackUri);
            testData.setTracklist(songs);
            startRefreshTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so these broadcasts act only while the
     * fragment is resumed; RECEIVER_NOT_EXPORTED limits senders to this app.
     */
    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("START_SPOTIFY_TEST");
        intentFilter.addAction("STOP_SPOTIFY");
        intentFilter.addAction("STOP_TEST");
        intentFilter.addAction("SPOTIFY_TEST_GRAPH_AVAILABLE");
        intentFilter.addAction("ACCOUNT_PREMIUM_CHECK");

        ContextCompat.registerReceiver(getActivity(), statusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "START_SPOTIFY_TEST":
                    Log.d("SpotifyTestFragment", "onReceive: START_SPOTIFY_TEST");

                    //check versione script
                    if (intent.hasExtra("VERSION")) {
                        try {
                            // A VERSION that MainActivity reports as unsupported ends handling
                            // with break; a non-numeric version throws inside the try, is logged,
                            // and the start goes ahead.
                            if (MainActivity.isTestVersionUnsupported(getActivity(), "SPOTIFY_TEST", "Spotify", Integer.valueOf(intent.getStringExtra("VERSION")))) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The graph flag enables TCP capture only where root permission was recorded;
                    // CollectDataTask's onPreExecute starts capture only when both
                    // 'tcp_window_enabled' and 'tcp_window_spotify_test' are true.
                    boolean tcpWindowGraphAvailable = intent.getBooleanExtra("TCP_WINDOW_GRAPH", false);
                    Log.e("SpotifyTestFragment", "onReceive: TCP_WINDOW_GRAPH = " + tcpWindowGraphAvailable);
                    if (tcpWindowGraphAvailable) {
                        if (AppUtils.getPrefBoolean(getActivity(), "root_permission")) {
                            AppUtils.putPrefBoolean(getActivity(), "tcp_window_spotify_test", true);
                            AppUtils.putPrefBoolean(getActivity(), "tcp_window_enabled", true);
                            if (!PermissionHelper.hasRootAccess(getActivity())) {
                                PermissionHelper.requestRootAccess(getActivity());
                            }
                        }
                    } else {
                        AppUtils.putPrefBoolean(getActivity(), "tcp_window_spotify_test", false);
                    }

                    // With a URI, the track or playlist is fetched from the Web API first and its
                    // task presses the begin button when done; without a URI, a running script
                    // presses it at once with the lists already stored.
                    final TestScriptObject.SpotifyTestSetting settings = intent.getParcelableExtra("SETTINGS");
                    if (settings.getSpotifyUri() != null) {
                        if (settings.getSpotifyType().equals("SINGLE_TRACK")) {
                            AppUtils.putPrefString(getActivity(), "current_spotify_input_mode", "SINGLE_TRACK");
                            inputMode = "SINGLE_TRACK";
                            // Nothing is fetched when no expiry has been stored. An expired token
                            // triggers a new login, and the lookup runs 7000 ms later with
                            // whatever token is in preferences by then.
                            if (AppUtils.getPrefString(getActivity(), "spotift_token_expiration_millis") != null) {
                                long expirationToken = Long.valueOf(AppUtils.getPrefString(getActivity(), "spotift_token_expiration_millis"));
                                Log.e("SpotifyTestFragment", "onResume: mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm = " + expirationToken);
                                if (System.currentTimeMillis() > expirationToken) {
                                    Log.e("SpotifyTestFragment", "onResume: TOKEN EXPIRED");
                                    connectSpotify();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The ID is the third colon-separated part of the URI,
                                            // for example 'spotify:track:abc' gives 'abc'.
                                            new TrackInfoTask(settings.getSpotifyUri().split(":")[2],
                                                    AppUtils.getPrefString(getActivity(), "spotify_token")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    }, 7000);

                                } else {
                                    new TrackInfoTask(settings.getSpotifyUri().split(":")[2],
                                            AppUtils.getPrefString(getActivity(), "spotify_token")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                }
                            }
                        } else if (settings.getSpotifyType().equals("PLAYLIST")) {
                            AppUtils.putPrefString(getActivity(), "current_spotify_input_mode", "PLAYLIST");
                            inputMode = "PLAYLIST";

                            if (AppUtils.getPrefString(getActivity(), "spotift_token_expiration_millis") != null) {
                                long expirationToken = Long.valueOf(AppUtils.getPrefString(getActivity(), "spotift_token_expiration_millis"));
                                Log.e("SpotifyTestFragment", "onResume: mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm = " + expirationToken);
                                if (System.currentTimeMillis() > expirationToken) {
                                    Log.e("SpotifyTestFragment", "onResume: TOKEN EXPIRED");
                                    connectSpotify();

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // true adds the fetched playlist to the front of the
                                            // recent list, which startTest reads to pick the
                                            // playlist to play.
                                            new PlaylistInfoTask(settings.getSpotifyUri().split(":")[2],
                                                    AppUtils.getPrefString(getActivity(), "spotify_token"),
                                                    true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    }, 7000);

                                } else {
                                    new PlaylistInfoTask(settings.getSpotifyUri().split(":")[2],
                                            AppUtils.getPrefString(getActivity(), "spotify_token"),
                                            true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    } else {
                        if (PermissionHelper.isScriptRunning(getActivity())) {
                            beginButton.performClick();
                        }
                    }
                    break;
                case "STOP_SPOTIFY":
                    Log.d("SpotifyTestFragment", "onReceive: STOP_SPOTIFY");
                    // Both stop broadcasts only set the cancel flags; the background loops wind
                    // down on their next check, and the given reason ends up in the failed event.
                    if (testRunning) {
                        cancelTest("Time out");
                    }
                    break;
                case "STOP_TEST":
                    Log.d("SpotifyTestFragment", "onReceive: STOP_TEST");

                    if (testRunning) {
                        cancelTest("Current Script Terminated");
                    }
                    break;

                case "ACCOUNT_PREMIUM_CHECK":
                    Log.d("SpotifyTestFragment", "onReceive: ACCOUNT_PREMIUM_CHECK");
                    // Reconnects only an existing but disconnected remote, then reads the premium
                    // state from preferences as onResume does.
                    if (spotifyInstalled) {
                        if (spotifyAppRemote != null && !spotifyAppRemote.isConnected()) {
                            connectAppRemote(false);
                        }
                        if (AppUtils.getPrefString(getActivity(), "spotify_premium_product") != null) {
                            if (AppUtils.getPrefString(getActivity(), "spotify_premium_product").equals("premium")) {
                                premiumAccount = true;
                                versionAlertButton.setVisibility(View.GONE);
                            } else {
                                premiumAccount = false;
                                versionAlertButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            premiumAccount = false;
                            versionAlertButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Starts a thread that samples the device-wide received and sent byte counters every 200 ms
     * and splits the traffic into buffering segments. The three activity-time counters are reset
     * first; the thread ends once testRunning is false or when interrupted.
     */
    public void startBufferingThread() {
        networkActivityTime = 0;
        networkActivityTimeDownload = 0;
        networkActivityTimeUpload = 0;

        bufferingThread = new Thread(new Runnable() {
            // Counts quiet ticks; a segment closes on a zero-byte tick once five have been
            // counted.
            int stallCount = 0;
            // NetSpeedService.totalRxBytes at the end of the previous segment; starting at 0, the
            // first segment is measured from that counter's start.
            private long lastBufferBytes = 0;
            private long bufferStartMillis = 0;
            private long lastRxBytes = 0;
            private long currentRxBytes = 0;
            private long lastTxBytes = 0;

            // With these thresholds a tick receiving 12,000 bytes opens a segment, a tick
            // receiving 3,000 bytes counts as quiet, and a closed segment of 80,000 bytes is
            // discarded.
            int bufferStartBytes = 10000; // byte ricevuti oltre i quali inizia il buffering
            int stallBytes = 5000; // byte ricevuti in 200 ms sotto i quali considero in stallo
            int stallTicks = 5; // loop senza bytes con cui considero finito il buffering
            int bufferEndBytes = 100000; // byte minimi perché il buffering venga registrato

            public void run() {
                lastRxBytes = TrafficStats.getTotalRxBytes();
                lastTxBytes = TrafficStats.getTotalTxBytes();
                while (true) {
                    try {
                        // The break ends the loop right away; the self-interrupt has no further
                        // effect on it.
                        if (!testRunning) {
                            bufferingThread.interrupt();
                            Log.e("SpotifyTestFragment", "run: BUFFERING LISTENER - INTERRUPT");
                            break;
                        }
                        currentRxBytes = TrafficStats.getTotalRxBytes();
                        long deltaRxBytes = currentRxBytes - lastRxBytes;
                        long deltaTxBytes = TrafficStats.getTotalTxBytes() - lastTxBytes;

                        // A segment opens on the first tick above bufferStartBytes; the timestamp
                        // and the incremented count belong to it from now on.
                        if (!buffering && deltaRxBytes > bufferStartBytes) {
                            // inizio buffering
                            buffering = true;
                            stallCount = 0;
                            bufferStartMillis = System.currentTimeMillis();
                            bufferingMarker = AppUtils.getCurrentTimestampMillis();
                            bufferingCount++;
                            Log.e("SpotifyTestFragment", "run: BUFFERING LISTENER - STARTED " + bufferingCount);
                        } else {
                            //logica per controllare se è finito
                            if (buffering && deltaRxBytes == 0) {
                                // Closing needs stallCount already at stallTicks: after a segment
                                // opens, five quiet ticks raise it to 5 and the next zero-byte
                                // tick closes it, about 1.2 s of quiet at the end.
                                if (stallCount >= stallTicks) {
                                    buffering = false;
                                    stallCount = 0;

                                    // Segment size comes from NetSpeedService's running total
                                    // since the previous segment closed, not from TrafficStats, so
                                    // traffic between segments is included.
                                    double currentBuffer = (NetSpeedService.totalRxBytes - lastBufferBytes);
                                    Log.w("SpotifyTestFragment", "run: BUFFERING LISTENER ; BUFFER SIZE BYTE = " + currentBuffer + " ; BUFFER SIZE MB = " + String.format("%.2f", (currentBuffer / 1024 / 1024)));
                                    Log.e("SpotifyTestFragment", "run: BUFFERING LISTENER ; TOTAL NUMBER = " + String.format("%.2f", (NetSpeedService.totalRxBytes / 1048576.0)) + " ; TOTAL STRING = " + NetSpeedService.getTotalRx());

                                    // Speed is size over the time since the segment opened,
                                    // including the quiet tail before it closed.
                                    double speed = SpeedInfo.calculate(System.currentTimeMillis() - bufferStartMillis, (float) (currentBuffer)).megabits;

                                    // Moved forward even for discarded segments, so the next one
                                    // counts only from here.
                                    lastBufferBytes = NetSpeedService.totalRxBytes;

                                    // Only segments above 100,000 bytes become records.
                                    if (currentBuffer > bufferEndBytes) {
                                        BufferingInfoSpotify newBufferingInfo = new BufferingInfoSpotify(bufferingMarker);
                                        newBufferingInfo.setTrackIndex(currentTrackIndex);
                                        newBufferingInfo.setBufferIndex(bufferingCount);
                                        newBufferingInfo.setBufferingSpeed(String.format("%.2f", speed).replaceAll(",", ".").replaceAll("NaN", "-1"));
                                        // For a segment of 2,621,440 bytes lasting 1800 ms, the
                                        // loading time is '1.800' s and the size below '2.50' MB.
                                        newBufferingInfo.setLoadingTime(String.format("%.3f", (System.currentTimeMillis() - bufferStartMillis) / 1000.0).replaceAll(",", ".").replaceAll("NaN", "-1"));
                                        newBufferingInfo.setBufferSize(String.format("%.2f", currentBuffer / 1024 / 1024).replaceAll(",", "."));
                                        // The first record gets time from start '0'; later ones
                                        // get whole seconds since startTime by integer division,
                                        // e.g. 45,900 ms gives '45'.
                                        if (testData.getBufferingInfoList().size() > 0) {
                                            newBufferingInfo.setTimeFromStart(String.valueOf((System.currentTimeMillis() - startTime) / 1000).replaceAll(",", ".").replaceAll("NaN", "-1"));
                                        } else {
                                            newBufferingInfo.setTimeFromStart("0");
                                        }

                                        Log.w("SpotifyTestFragment", "run: BUFFERING LISTENER - ENDED ; INFO = " + newBufferingInfo.toString());
                                        testData.getBufferingInfoList().add(newBufferingInfo);

                                        // Views are updated through the AppUtils helpers because
                                        // this code runs off the main thread.
                                        AppUtils.setTextOnUiThread(bufferingNumberView, String.valueOf(bufferingCount));

                                        // The running average speed is refreshed from the second
                                        // record on, and not after endTest has set testFinished.
                                        if (testData.getBufferingInfoList().size() > 1 && !testFinished) {
                                            double newAverageSpeed = SpeedInfo.calculate(System.currentTimeMillis() - startTime, TrafficStats.getTotalRxBytes() - startRxBytes).megabits;
                                            Log.e("SpotifyTestFragment", "run: +++++++++++++++++++++++++++++++++ AGGIORNO DA BUFFERING");
                                            testData.setAvgSpeed(String.format("%.2f", newAverageSpeed).replaceAll(",", ".").replaceAll("NaN", "-1"));
                                            AppUtils.setTextOnUiThread(downloadSpeedView, testData.getAvgSpeed() + " Mbps");
                                        }
                                    } else {
                                        // Undoes the increment taken when this too-small segment
                                        // opened.
                                        bufferingCount--;
                                    }
                                } else {
                                    stallCount++;
                                }
                            } else if (deltaRxBytes < stallBytes) {
                                // A tick below stallBytes counts as quiet and a busier tick resets
                                // the count; outside a segment the same counting happens but is
                                // cleared when the next segment opens.
                                stallCount++;
                            } else {
                                stallCount = 0;
                            }
                        }
                        // Activity times grow by the nominal 200 ms per tick with traffic; time
                        // spent outside the sleep is not added.
                        if (deltaRxBytes > 0) {
                            networkActivityTimeDownload += 200;
                        }
                        if (deltaTxBytes > 0) {
                            networkActivityTimeUpload += 200;
                        }
                        if (deltaRxBytes > 0 || deltaTxBytes > 0) {
                            networkActivityTime += 200;
                        }
                        lastRxBytes = TrafficStats.getTotalRxBytes();
                        lastTxBytes = TrafficStats.getTotalTxBytes();

                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                Log.e("SpotifyTestFragment", "buffering Thread END");
            }
        });
        bufferingThread.start();
    }

    /**
     * Interrupting wakes the thread from its 200 ms sleep, and the catch in its loop then ends it;
     * a thread that already ended is unaffected.
     */
    public void stopBufferingThread() {
        try {
            if (bufferingThread != null) {
                bufferingThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds songs and songUris from the stored list of the current mode and numbers the tracks
     * from 1 in play order. A parse error or missing preference is logged and leaves the lists as
     * far as they got, possibly empty, and the play methods then fail when reading index 0.
     */
    public void loadSongList() {
        try {
            songs = new ArrayList<>();
            songUris = new ArrayList<>();
            ArrayList<SpotifySongItem> currentList = new ArrayList<>();

            switch (inputMode) {
                case "CUSTOM_QUEUE":
                    String prefCurrentSpotifyList = AppUtils.getPrefString(getActivity(), "current_spotify_list");
                    ArrayList<Pair<Long, String>> tracksWithDelay = new Gson().fromJson(prefCurrentSpotifyList, new TypeToken<ArrayList<Pair<Long, String>>>() {
                    }.getType());

                    // Each pair's JSON is parsed twice, once for the item and once for its URI.
                    for (Pair<Long, String> pair : tracksWithDelay) {
                        songs.add(new Gson().fromJson(pair.second, SpotifySongItem.class));
                        songUris.add(new Gson().fromJson(pair.second, SpotifySongItem.class).getUri());
                    }
                    break;
                case "PLAYLIST":
                    String prefPlaylist = AppUtils.getPrefString(getActivity(), "spotify_current_playlist_list");
                    currentList = new Gson().fromJson(prefPlaylist, new TypeToken<ArrayList<SpotifySongItem>>() {
                    }.getType());
                    for (SpotifySongItem item : currentList) {
                        songs.add(item);
                        songUris.add(item.getUri());
                    }
                    break;
                case "SINGLE_TRACK":
                    String prefSingle = AppUtils.getPrefString(getActivity(), "spotify_current_single_track_list");
                    currentList = new Gson().fromJson(prefSingle, new TypeToken<ArrayList<SpotifySongItem>>() {
                    }.getType());
                    for (SpotifySongItem item : currentList) {
                        songs.add(item);
                        songUris.add(item.getUri());
                    }
                    break;
            }

            // Numbering from 1 matches currentTrackIndex, so buffering records and tracklist
            // entries refer to the same positions.
            for (int i = 0; i < songs.size(); i++) {
                songs.get(i).setTrackIndex(i + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the Storage folder under the Spotify app's cache directory on external storage; an
     * IOException is only logged. PreparePlayerTask calls it before a run and CollectDataTask
     * after a result.
     */
    public void clearSpotifyCache() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.spotify.music/files/spotifycache/Storage");
        try {
            FileUtil.deleteDirectory(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The popup views are inflated once here and refilled each time a popup opens.
        View rootView = inflater.inflate(R.layout.fragment_spotifytest, container, false);

        inputMode = AppUtils.getPrefString(getActivity(), "current_spotify_input_mode");
        bindViews(rootView);

        bufferingPopupView = inflateBufferingTable(inflater);
        updateBufferingViews();
        bufferingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every click; true from updateBufferingViews means there
                // is at least one entry to show.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (updateBufferingViews()) {
                    // Width is 95% of the screen, e.g. 1026 px on a 1080 px screen.
                    popupWindow = new PopupWindow(bufferingPopupView, (int) (MainActivity.getScreenWidth() * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A background drawable is set so that touches outside can dismiss the popup.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popupWindow.dismiss();
                        }
                    });
                    // Centred and shifted down by an eighth of the screen height.
                    popupWindow.showAtLocation(bufferingLayout, Gravity.CENTER, 0, MainActivity.getScreenHeight() / 8);
                }

            }
        });

        freezingPopupView = inflateFreezingTable(inflater);
        updateFreezingViews();
        freezingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (updateFreezingViews()) {
                    // The freezing table is narrower, half the screen width, and also shifted
                    // right by an eleventh of it.
                    popupWindow = new PopupWindow(freezingPopupView, (int) (MainActivity.getScreenWidth() * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.showAtLocation(freezingLayout, Gravity.CENTER, MainActivity.getScreenWidth() / 11, MainActivity.getScreenHeight() / 8);

                }
            }
        });
        // A start needs no running test, approval from MainActivity, the app installed and a
        // premium account. setTestRunningUi runs first, so further taps are ignored while
        // connecting. A connected remote goes through PreparePlayerTask. Otherwise startTest runs
        // straight from onConnected, without the skip-through phase.
        beginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!testRunning) {
                    if (MainActivity.canStartTest(getActivity(), "SPOTIFY_TEST")) {
                        if (!spotifyInstalled) {
                            showMissingAppDialog();
                        } else if (!premiumAccount) {
                            showPremiumRequiredDialog();
                        } else {
                            setTestRunningUi();
                            try {
                                if (spotifyAppRemote != null && spotifyAppRemote.isConnected()) {
                                    PreparePlayerTask prepareTask = new PreparePlayerTask();
                                    prepareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    connectAppRemote(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }
            }
        });
        beginButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Holding the button is the manual stop; long click is enabled only while a test
                // runs.
                stopTest("Manually Stopped");
                return true;
            }
        });

        Button connectButton = rootView.findViewById(R.id.button_connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        Button playButton = rootView.findViewById(R.id.button_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queues every track of the stored list behind whatever is playing, without
                // starting a test or any measurement.
                loadSongList();
                for (int i = 0; i < songs.size(); i++) {
                    spotifyAppRemote.getPlayerApi().queue(songs.get(i).getUri());
                }
            }
        });


        Button pauseButton = rootView.findViewById(R.id.button_pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause is issued from the player-state callback, after the state request has
                // returned.
                spotifyAppRemote.getPlayerApi().getPlayerState().setResultCallback(new CallResult.ResultCallback<PlayerState>() {
                    @Override
                    public void onResult(PlayerState playerState) {
                        try {
                            // mette in pausa la riproduzione
                            spotifyAppRemote.getPlayerApi().pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        Button clearCache = rootView.findViewById(R.id.button_deleteCache);
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike clearSpotifyCache, this removes the whole spotifycache folder, not only
                // its Storage subfolder.
                File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.spotify.music/files/spotifycache");
                try {
                    FileUtil.deleteDirectory(dir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        fastForwardButton = rootView.findViewById(R.id.fastForward_button);
        fastForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seek target comes from the returned state, e.g. at 65,000 ms it seeks to
                // 75,000 ms.
                spotifyAppRemote.getPlayerApi().getPlayerState().setResultCallback(new CallResult.ResultCallback<PlayerState>() {
                    @Override
                    public void onResult(PlayerState playerState) {
                        try {
                            // avanza la riproduzione di 10 secondi
                            spotifyAppRemote.getPlayerApi().seekTo(playerState.playbackPosition + 10000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        infoButton = rootView.findViewById(R.id.info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the refresh timer and disconnects the remote, then sets the cancel flags if a run
        // is active so the background loops end and a failed event carries the forced-stop reason.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (refreshTimer != null)
            refreshTimer.cancel();
        if (spotifyAppRemote != null)
            SpotifyAppRemote.disconnect(spotifyAppRemote);
        if (testRunning) {
            cancelTest("Forced Stop - Main Activity destroyed");
        }
        resetUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(statusReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerStatusReceiver();

        // Install and premium state are recomputed on every resume, so changes made meanwhile show
        // up on return. Only an existing, disconnected remote is reconnected here; the first
        // connection comes from the begin button.
        spotifyInstalled = SpotifyAppRemote.isSpotifyInstalled(getActivity());
        if (spotifyInstalled) {
            if (spotifyAppRemote != null && !spotifyAppRemote.isConnected()) {
                connectAppRemote(false);
            }
            if (AppUtils.getPrefString(getActivity(), "spotify_premium_product") != null) {
                if (AppUtils.getPrefString(getActivity(), "spotify_premium_product").equals("premium")) {
                    premiumAccount = true;
                    versionAlertButton.setVisibility(View.GONE);
                } else {
                    premiumAccount = false;
                    versionAlertButton.setVisibility(View.VISIBLE);
                }
            } else {
                premiumAccount = false;
                versionAlertButton.setVisibility(View.VISIBLE);
            }
        }
        // The label and the list view follow the mode stored in preferences, which the list picker
        // or a broadcast may have changed.
        inputMode = AppUtils.getPrefString(getActivity(), "current_spotify_input_mode");
        switch (inputMode) {
            case "CUSTOM_QUEUE":
                trackListLabelView.setText("Spotify Tracklist (Custom Queue)");
                break;
            case "PLAYLIST":
                trackListLabelView.setText("Spotify Tracklist (Playlist)");
                break;
            case "SINGLE_TRACK":
                trackListLabelView.setText("Spotify Tracklist (Single Track)");
                break;
        }
        refreshTrackList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fetches a playlist from the Spotify Web API with the given token, stores its tracks under
     * 'spotify_current_playlist_list' and then presses the begin button, so a START_SPOTIFY_TEST
     * broadcast runs the fetched playlist.
     */
    class PlaylistInfoTask extends AsyncTask {

        private String playlistId;
        private String accessToken;
        private boolean addToRecent;
        private SpotifyApiResponse playlistResponse;

        public PlaylistInfoTask(String playlistId, String accessToken, boolean addToRecent) {
            this.playlistId = playlistId;
            this.accessToken = accessToken;
            this.addToRecent = addToRecent;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // The token travels as an access_token query parameter; any network or parse
                // failure returns null, which onPostExecute treats as nothing to do.
                String responseBody = HttpUtil.fetchUrlBody(new URL("https://api.spotify.com/v1/playlists/" + playlistId + "?access_token=" + accessToken));

                Log.i("SpotifyTestFragment", "doInBackground: ");
                playlistResponse = new Gson().fromJson(responseBody, SpotifyApiResponse.class);
                return "OK";
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The progress dialog shown in onPreExecute is dismissed whatever the outcome.
            progressDialog.dismiss();
            if (result != null && playlistResponse != null) {
                try {
                    if (addToRecent) {
                        SpotifyPlaylistItem playlistItem = new SpotifyPlaylistItem();
                        playlistItem.setTitle(playlistResponse.getName());
                        playlistItem.setUri(playlistResponse.getUri());
                        // The track count stored with the recent entry is the number of items in
                        // this response.
                        playlistItem.setTracksNumber("" + playlistResponse.getTracks().getItems().size());
                        addRecentPlaylist(playlistItem);
                    }
                    ArrayList<SpotifySongItem> playlistList = new ArrayList<SpotifySongItem>();
                    for (Item item : playlistResponse.getTracks().getItems()) {
                        SpotifySongItem songItem = new SpotifySongItem();
                        songItem.setTitle(item.getTrack().getName());
                        // Only the first artist is kept.
                        songItem.setArtist(((Artist_) item.getTrack().getArtists().get(0)).getName());
                        songItem.setDurationMillis(item.getTrack().getDuration_ms());
                        songItem.setUri(item.getTrack().getUri());
                        // Minutes and zero-padded seconds: 215,000 ms is 215 s, giving '3:35';
                        // 62,000 ms gives '1:02'.
                        songItem.setDuration(item.getTrack().getDuration_ms() / 1000 / 60 + ":" + String.format("%02d", (item.getTrack().getDuration_ms() / 1000) % 60));
                        playlistList.add(songItem);
                    }
                    // Stored before refreshTrackList and the click, because both read the list
                    // back from preferences.
                    AppUtils.putPrefString(getActivity(), "spotify_current_playlist_list", new Gson().toJson(playlistList));

                    switch (inputMode) {
                        case "CUSTOM_QUEUE":
                            trackListLabelView.setText("Spotify Tracklist (Custom Queue)");
                            break;
                        case "PLAYLIST":
                            trackListLabelView.setText("Spotify Tracklist (Playlist)");
                            break;
                        case "SINGLE_TRACK":
                            trackListLabelView.setText("Spotify Tracklist (Single Track)");
                            break;
                    }
                    refreshTrackList();
                    // performClick runs the same gates as a tap, so a missing app, a missing
                    // premium account or a running test still blocks the start.
                    beginButton.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Getting playlist info...");
            progressDialog.show();
        }
    }

    /**
     * Same flow for one track: the result becomes a one-item list under
     * 'spotify_current_single_track_list', the begin button is pressed, and then the track is
     * added to the recent list.
     */
    class TrackInfoTask extends AsyncTask {

        private String trackId;
        private String accessToken;
        private Track trackResponse;

        public TrackInfoTask(String trackId, String accessToken) {
            this.trackId = trackId;
            this.accessToken = accessToken;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Same token-in-query request against the tracks endpoint; failures return null.
                String responseBody = HttpUtil.fetchUrlBody(new URL("https://api.spotify.com/v1/tracks/" + trackId + "?access_token=" + accessToken));

                Log.i("SpotifyTestFragment", "doInBackground: ");
                trackResponse = new Gson().fromJson(responseBody, Track.class);
                return "OK";
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            Log.e("SpotifyTestFragment", "onPostExecute: WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
            if (result != null && trackResponse != null) {
                try {
                    SpotifySongItem songItem = new SpotifySongItem();
                    songItem.setTitle(trackResponse.getName());
                    List<Artist_> artists = trackResponse.getArtists();
                    songItem.setArtist(artists.get(0).getName());
                    songItem.setDurationMillis(trackResponse.getDuration_ms());
                    songItem.setUri(trackResponse.getUri());
                    // Same minutes-and-seconds format as in PlaylistInfoTask.
                    songItem.setDuration(trackResponse.getDuration_ms() / 1000 / 60 + ":" + String.format("%02d", trackResponse.getDuration_ms() / 1000 % 60));
                    ArrayList<SpotifySongItem> singleTrackList = new ArrayList<>();
                    singleTrackList.add(songItem);
                    // Written before the click so that loadSongList in startTest finds this track.
                    AppUtils.putPrefString(getActivity(), "spotify_current_single_track_list", new Gson().toJson(singleTrackList));

                    switch (inputMode) {
                        case "CUSTOM_QUEUE":
                            trackListLabelView.setText("Spotify Tracklist (Custom Queue)");
                            break;
                        case "PLAYLIST":
                            trackListLabelView.setText("Spotify Tracklist (Playlist)");
                            break;
                        case "SINGLE_TRACK":
                            trackListLabelView.setText("Spotify Tracklist (Single Track)");
                            break;
                    }
                    refreshTrackList();
                    beginButton.performClick();
                    addRecentTrack(songItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Getting track info...");
            progressDialog.show();
        }
    }

    /**
     * Read-only adapter over the given list; each row shows title, artist and duration.
     */
    public class SongAdapter extends BaseAdapter {
        private LayoutInflater l_Inflater = null;
        private List<SpotifySongItem> songs;

        public SongAdapter(List<SpotifySongItem> songs) {
            this.songs = songs;
            l_Inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        public int getCount() {
            return songs.size();
        }

        public Object getItem(int position) {
            return songs.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        //Bindo gli elementi grafici con la voce dell'elenco
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the list view offers no view to reuse.
            if (convertView == null) {
                convertView = l_Inflater.inflate(R.layout.item_spotify_song_static, null);
            }

            try {
                TextView title = convertView.findViewById(R.id.title);
                TextView artist = convertView.findViewById(R.id.artist);
                TextView duration = convertView.findViewById(R.id.duration);
                title.setText(songs.get(position).getTitle());
                artist.setText(songs.get(position).getArtist());
                duration.setText(songs.get(position).getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Runs for the whole test: while the run is active it samples network and Wi-Fi data about
     * once a second, then builds the event and posts everything to the server, and finally
     * broadcasts TEST_COMPLETED and resets the player and the UI. The string returned by
     * doInBackground selects the outcome in onPostExecute.
     */
    private class CollectDataTask extends AsyncTask {
        private String timestamp;
        private PositionData positionData;
        private String testType;
        private Context context;
        private List<NetworkData> networkDataList;
        private List<WifiData> wifiDataList;
        private List<NetworkUsageData> usageList;
        private String extraInfo;
        /**
         * Kept as fields so onPostExecute can read the response code, the missed-event data and
         * the server's cause.
         */
        Map<String, String> responseMap;
        ServerResponseBody serverResponse;
        Exception lastException;

        /**
         * The timestamp is taken at construction, when startTest runs, and identifies the event,
         * the window graph and any failed-event entry.
         */
        public CollectDataTask(Context context, String testType, String extraInfo) {
            this.context = context;
            this.testType = testType;
            this.timestamp = AppUtils.getCurrentTimestampMillis();
            this.extraInfo = extraInfo;
            this.positionData = new PositionData();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Each pass adds one NetworkData, at most one WifiData and two usage samples taken 500
            // ms apart, so a pass lasts about a second.
            while (testRunning && !testCancelled) {
                Log.v("SpotifyTestFragment", "[CollectDataAndTestResultTask] - doInBackground: add NetworkData (" + networkDataList.size() + ") & WifiData (" + wifiDataList.size() + ")");

                NetworkData networkData = NetworkMonitor.buildNetworkData();
                networkData.setTag(EventManager.getStatus());
                networkDataList.add(networkData);

                // A null result adds no Wi-Fi sample for this pass.
                WifiData lastWifiData = NetworkMonitor.buildWifiData();
                if (lastWifiData != null) {
                    lastWifiData.setTag(EventManager.getStatus());
                    wifiDataList.add(lastWifiData);
                }

                int usageCount = 0;
                while (usageCount < 2) {
                    try {
                        // Rates from NetSpeedService divided by 1E06, e.g. 2,500,000 becomes 2.5.
                        usageList.add(new NetworkUsageData(NetSpeedService.getRxSpeedBps() / 1E06, NetSpeedService.getTxSpeedBps() / 1E06, NetworkMonitor.getConnectionType()));
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Setting 3 before the increment ends the inner loop at once; the outer
                        // loop then checks the flags again.
                        usageCount = 3;
                    }
                    usageCount++;
                }

            }

            // Capture is disabled on every exit, cancelled or not.
            TcpDumpService.disableCapture();

            Log.d("SpotifyTestFragment", "[CollectDataAndTestResultTask] - doInBackground: STOP COLLECTING DATA");

            if (testCancelled) {
                return "CANCELLED";
            }

            // An empty Wi-Fi list means no sample came back during the run.
            boolean wifiAvailable = (wifiDataList != null && !wifiDataList.isEmpty());

            // crea l'Event
            EventData event = EventData.createEventDataNoID(context, testType, positionData, timestamp, noteText, wifiAvailable);

            WindowSizeGraphContainer graphWindow = null;
            try {
                // A failing window graph is logged and null is sent instead.
                graphWindow = EventManager.generateWindowGraph(context, testType, timestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Log.e("SpotifyTestFragment", "[CollectDataAndTestResultTask] - doInBackground: dentro il try di invio");
                // These run on a background thread, so UI changes go through the AppUtils helpers.
                AppUtils.setVisibilityOnUiThread(noteButton, View.INVISIBLE);
                AppUtils.setVisibilityOnUiThread(progressBar, View.VISIBLE);
                AppUtils.setTextOnUiThread(beginButton, "Sending Result...\nHold Button to Stop");
                // The URL is the stored base URL plus a fixed path; the returned map supplies
                // codeResponse and bodyResponse here and phpFile and missedEvent in onPostExecute.
                responseMap = HttpUtil.postTestDataWithUsage(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", event, testData, networkDataList, wifiDataList, graphWindow, AppUtils.getPrefString(context, "idClient"), usageList);
                if (responseMap.get("codeResponse") != null) {
                    if (responseMap.get("codeResponse").equals("200")) {
                        Log.e("SpotifyTestFragment", "[CollectDataAndTestResultTask] - doInBackground: SEVER RICEVE OK 200");
                        if (responseMap.get("bodyResponse") != null) {
                            serverResponse = new Gson().fromJson(responseMap.get("bodyResponse"), ServerResponseBody.class);
                            // On HTTP 200 the response field of the parsed body decides the
                            // outcome, such as SUCCESS or ERROR.
                            return serverResponse.getResponse();
                        } else {
                            return "SERVER_FAIL_EMPTY_BODY";
                        }
                    } else {
                        return "SERVER_FAIL";
                    }
                } else {
                    return "SERVER_ERROR_RESPONSE_CODE_NULL";
                }
            } catch (Exception e) {
                Log.e("SpotifyTestFragment", "SendResultTask: doInBackground: EXCEPTION");
                e.printStackTrace();
                lastException = e;
                return "SERVER_ERROR";
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // doInBackground returns null only when the parsed response field is null; that path
            // only resets the UI, without any broadcast.
            if (result == null) {
                Log.e("SpotifyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: RESULT = NULL");

                resetUi();
                return;
            }
            AppUtils.setVisibilityOnUiThread(noteButton, View.VISIBLE);
            AppUtils.setVisibilityOnUiThread(progressBar, View.INVISIBLE);

            Log.d("SpotifyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: RESULT = " + result.toString());
            // The fixed playlist is started again as soon as the result arrives, before the
            // outcome is handled.
            spotifyAppRemote.getPlayerApi().play("spotify:playlist:3IwkcTPDJ7UcUrGS2ab6yM");
            switch ((String) result) {
                case "SUCCESS":
                    Log.i("SpotifyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: SUCCESS");
                    // The completion broadcast goes out 1500 ms later in every branch; only
                    // SUCCESS and SERVER_ERROR_RESPONSE_CODE_NULL report Completed and attach
                    // testData.
                    Intent testCompleted = new Intent("TEST_COMPLETED");
                    testCompleted.putExtra("STATUS", "Completed");
                    testCompleted.putExtra("TEST_RESULT", testData);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().sendBroadcast(testCompleted);
                        }
                    }, 1500);

                    break;

                case "ERROR":
                    Log.e("SpotifyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: STATUS FAIL - " + serverResponse.getCause());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        }
                    }, 1500);

                    // ERROR logs a failed event with the cause given by the server.
                    String error = "ERROR: " + serverResponse.getCause();
                    EventLogger.insertFailedEvent(getActivity(), testType, timestamp, error, networkDataList, wifiDataList);
                    break;

                case "CANCELLED":
                    Log.e("SpotifyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: CANCELLATO");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        }
                    }, 1500);

                    // The failed event carries the reason from cancelTest, such as 'Manually
                    // Stopped' or 'Time out'.
                    EventLogger.insertFailedEvent(getActivity(), testType, timestamp, cancelReason, networkDataList, wifiDataList);
                    break;

                case "SERVER_FAIL":
                    Log.e("SpotifyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL ");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        }
                    }, 1500);

                    String errorCodeResponse;
                    // The response code is included when the response map exists.
                    if (responseMap != null) {
                        errorCodeResponse = "Server Error - Fail to receive test data (codeResponse: " + responseMap.get("codeResponse") + ")";
                    } else {
                        errorCodeResponse = "Server Error - Fail to receive test data";
                    }
                    EventLogger.insertFailedEvent(getActivity(), testType, timestamp, errorCodeResponse, networkDataList, wifiDataList);
                    break;

                case "SERVER_FAIL_EMPTY_BODY":
                    Log.e("SpotifyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL_EMPTY_BODY");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        }
                    }, 1500);

                    String errorBodyResponse = "Server Error - Empty body response";
                    EventLogger.insertFailedEvent(getActivity(), testType, timestamp, errorBodyResponse, networkDataList, wifiDataList);
                    break;

                case "SERVER_ERROR":
                    Log.e("SpotifyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR ");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        }
                    }, 1500);

                    //Gestione della missed request
                    if (responseMap != null) {
                        // A missed event is stored from the map's phpFile and missedEvent entries
                        // whenever a response map was returned.
                        Log.e("SpotifyTestFragment", "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + EventLogger.insertMissedEvent(context, responseMap.get("phpFile"), responseMap.get("missedEvent")));
                    }

                    if (lastException != null) {
                        lastException.toString();
                    }
                    break;

                case "SERVER_ERROR_RESPONSE_CODE_NULL":
                    Log.e("SpotifyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR_RESPONSE_CODE_NULL ");
                    // A missing response code is still reported as Completed with testData, unlike
                    // the other server failures.
                    Intent testCompleted2 = new Intent("TEST_COMPLETED");
                    testCompleted2.putExtra("STATUS", "Completed");
                    testCompleted2.putExtra("TEST_RESULT", testData);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().sendBroadcast(testCompleted2);
                        }
                    }, 1500);

                    //Gestione della missed request
                    if (responseMap != null) {
                        Log.e("SpotifyTestFragment", "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + EventLogger.insertMissedEvent(context, responseMap.get("phpFile"), responseMap.get("missedEvent")));
                    }

                    if (lastException != null) {
                        lastException.toString();
                    }
                    break;

                // Any other response string is reported as Failed.
                default:
                    Log.e("SpotifyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: ERRORE SCONOSCIUTO");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        }
                    }, 1500);
                    break;
            }

            //attesa di mezzo secondo prima di azzerare la UI
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the outcome is handled the player is paused and skipped songs.size() +
                    // 1 times, e.g. 4 skips for a three-track run; then the cache is cleared and
                    // the UI reset.
                    spotifyAppRemote.getPlayerApi().pause();
                    for (int i = 0; i < songs.size() + 1; i++) {
                        spotifyAppRemote.getPlayerApi().skipNext();
                    }
                    clearSpotifyCache();
                    resetUi();
                }
            }, 500);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the loop; the sample lists are created here because
            // doInBackground adds to them from its first pass.
            testCancelled = false;
            networkDataList = new ArrayList<>();
            wifiDataList = new ArrayList<>();
            usageList = new ArrayList<>();

            if (AppUtils.getPrefBoolean(context, "tcp_window_enabled") && AppUtils.getPrefBoolean(context, "tcp_window_spotify_test")) {
                TcpDumpService.enableCapture();
            }

            Log.d("SpotifyTestFragment", "[CollectDataAndTestResultTask] - onPreExecute: " + testType + " (" + timestamp + ")");

            getActivity().sendBroadcast(new Intent("RESET_GRAPH"));
        }
    }

    /**
     * Brings the player to a known point before a run: it plays a fixed playlist, skips tracks
     * until the test track has been seen as current three times, then restarts the playlist,
     * clears the cache, pauses and calls startTest a second later. The player-state subscription
     * feeds lastPlayedUri, which the background loop compares.
     */
    private class PreparePlayerTask extends AsyncTask {

        private Subscription<PlayerState> playerStateSubscription;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The subscription is set up on the main thread before doInBackground starts skipping,
            // so track changes are seen from the first skip.
            spotifyAppRemote.getPlayerApi().play("spotify:playlist:3IwkcTPDJ7UcUrGS2ab6yM");
            PreparePlayerTask task = this;
            playerStateSubscription = spotifyAppRemote.getPlayerApi().subscribeToPlayerState();
            playerStateSubscription.setEventCallback((result) -> task.updateCurrentTrack(result));
        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {
                // Two seconds for playback to start before the first skip.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            spotifyAppRemote.getPlayerApi().skipNext();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // count only numbers the log lines; equivalenceCount counts the checks, one per 100 ms
            // tick, that found the test track current, so a stay of about 300 ms on it is enough
            // to reach three.
            int count = 1;
            int equivalenceCount = 0;

            // salta le tracce finché la traccia di test non viene raggiunta tre volte
            while (equivalenceCount < 3) {
                try {
                    Thread.sleep(100);
                    spotifyAppRemote.getPlayerApi().skipNext();
                    Log.d("SpotifyTestFragment", "doInBackground: SKIPPO " + count);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;
                if (lastPlayedUri.equals(testTrackUri)) {
                    equivalenceCount++;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (playerStateSubscription != null) {
                // Cancelled before the playlist restarts, so later state events no longer change
                // lastPlayedUri.
                playerStateSubscription.cancel();
            }
            spotifyAppRemote.getPlayerApi().play("spotify:playlist:3IwkcTPDJ7UcUrGS2ab6yM");

            clearSpotifyCache();
            // The pause comes 500 ms after play and startTest 1000 ms after it, so the run starts
            // from a paused player with a cleared cache.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    spotifyAppRemote.getPlayerApi().pause();
                }
            }, 500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTest();

                }
            }, 1000);

        }

        /**
         * Called for every player-state event; states without a track leave lastPlayedUri
         * unchanged.
         */
        private void updateCurrentTrack(PlayerState playerState) {
            if (playerState.track != null) {
                Log.e("SpotifyTestFragment", "onClick: CURRENT TRACK = " + playerState.track.uri);
                lastPlayedUri = playerState.track.uri;
            }
        }
    }

}
