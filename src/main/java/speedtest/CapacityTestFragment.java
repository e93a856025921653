/*
 * Runs a capacity test that downloads five configured URLs in parallel for a set number of
 * seconds, measures the bytes the device received in that window, and reports the average
 * throughput to a server. A start tap sets the running flag and resets state, then launches
 * CollectDataTask, whose onPreExecute starts SpeedMonitorTask; that task spawns one
 * DownloadFileRunnable thread per URL plus a timer that ends the window. The threads share
 * per-file arrays (byte counts, statuses, response codes, connections) with a 300 ms refresh timer
 * that draws progress and with SpeedMonitorTask, which judges the run and then either clears
 * testRunning or sets testCancelled. CollectDataTask samples network, Wi-Fi and usage data while
 * testRunning holds, then logs a failed event or posts everything and maps the reply to
 * broadcasts. Broadcasts received while the fragment is resumed can configure and start a test,
 * stop it, enable the graph button or show the last result.
 */
package speedtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.GraphActivity;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.CapacityTestData;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.NetworkUsageData;
import com.mitavan.smartagentpro.models.PositionData;
import com.mitavan.smartagentpro.models.Sample;
import com.mitavan.smartagentpro.models.Score;
import com.mitavan.smartagentpro.models.ScoreFields;
import com.mitavan.smartagentpro.models.ScoreThresholds;
import com.mitavan.smartagentpro.models.ServerResponseBody;
import com.mitavan.smartagentpro.models.TestScriptObject;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.models.WindowSizeGraphContainer;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.TcpDumpService;

import json.JsonMapper;
import app.log.EventLogger;
import permissions.PermissionHelper;
import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.settings.SwipeableViewPager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CapacityTestFragment extends Fragment {
    private static final String TAG = CapacityTestFragment.class.getSimpleName();

    private ImageButton settingsButton, graphButton, noteButton;
    private TextView downloadSpeedText, percentageText1, percentageText2, percentageText3, percentageText4, percentageText5,
            speedText1, speedText2, speedText3, speedText4, speedText5;
    private IconRoundCornerProgressBar downloadBar1, downloadBar2, downloadBar3, downloadBar4, downloadBar5;
    /**
     * Kept as a field so the OK handler in showSettingsDialog can show the same dialog again when
     * one of the URL fields is blank.
     */
    AlertDialog settingsDialog;

    private Thread downloadThread1;
    private Thread downloadThread2;
    private Thread downloadThread3;
    private Thread downloadThread4;
    private Thread downloadThread5;

    /**
     * Set by setTestingUi before CollectDataTask starts and cleared by endTest, cancelTest or
     * setIdleUi. CollectDataTask keeps sampling only while it is true, so clearing it is what ends
     * collection and moves that task on to reporting.
     */
    private boolean testRunning = false;
    /**
     * Set by cancelTest and cleared in CollectDataTask.onPreExecute. While true, collection
     * returns "CANCELLED" instead of posting, each download read loop closes its stream, and the
     * refresh timer leaves statusMessage alone.
     */
    private boolean testCancelled = false;
    /**
     * Text entered in the note dialog; read when EventData is built and cleared by setIdleUi, so a
     * note applies to one test only.
     */
    private String note = null;
    private String placeholderText = "n/a";
    private int placeholderCount = 0;
    private boolean stopRequested = false;
    /**
     * Shared end-of-window flag. Each download thread clears it as it starts;
     * markDownloadsFinished sets it from the duration timer, stopTest or onCancelled.
     * SpeedMonitorTask's wait loop and every download read loop stop on it.
     */
    boolean downloadsFinished;
    /**
     * Per file, true from the moment the response stream is open until the download ends; the
     * failure handler uses it to tell a file that never got a stream from one stopped mid-read.
     */
    private boolean[] downloadActive = new boolean[5];
    /**
     * One connection per file at index file number minus one; kept so the response code can be
     * read after the stream has been closed.
     */
    private HttpURLConnection[] connections = new HttpURLConnection[5];

    private TextView[] percentageTexts = new TextView[5];
    private TextView[] speedTexts = new TextView[5];
    private IconRoundCornerProgressBar[] progressBars = new IconRoundCornerProgressBar[5];
    /**
     * Each entry is "Not Started" from resetTestState, "Running" once the stream is open, or
     * "Completed" when the server sent the whole body. The final judgement gives a speed only to
     * files still "Running".
     */
    private String[] fileStatuses = new String[5];
    private long[] fileStartTimes = new long[5];
    /**
     * Cumulative bytes read per file, written by the download threads and read on the main thread
     * by the refresh task and by the per-file speed calculation.
     */
    private long[] fileBytes = new long[5];
    /**
     * Stays null until that file's thread has read its HTTP status code; allDownloadsReported
     * waits until all five are set.
     */
    private String[] responseCodes = new String[5];

    long startRxBytes;
    long startTime;
    /**
     * Upper bound in milliseconds on waiting for the five response codes after the window ends;
     * with 100 ms steps that is at most 600 polls.
     */
    int waitTimeoutMs = 60000;

    /**
     * Direction tag stored in every NetworkUsageData sample; set to "DL" again when the
     * measurement starts.
     */
    private String direction = "DL";

    private List<Double> speedSamples = new ArrayList<>();
    private List<Sample> samples = new ArrayList<>();
    private Button startButton;
    private CapacityTestData testData;
    /**
     * Average rate in Mbps computed at the end of SpeedMonitorTask.doInBackground and copied into
     * testData only when the run passes.
     */
    private Double averageThroughput;

    /**
     * Set from the CAPACITY_TEST_GRAPH_AVAILABLE broadcast and cleared by resetTestState; the
     * graph button opens GraphActivity only while it is non-null.
     */
    private String graphPath;

    /**
     * The periodic refresh task; held in a field so onCancelled and onPostExecute can cancel it.
     */
    private TimerTask speedTimerTask = null;
    private DecimalFormat decimalFormat;
    private String lastSpeedText;
    /**
     * Either the list of files counted as failed, rebuilt on each refresh, or the reason given to
     * cancelTest; it becomes the message of the failed event when collection ends cancelled.
     */
    private String statusMessage;
    /**
     * The most recently started CollectDataTask; its onPostExecute compares itself with this field
     * so only the newest task resets the UI.
     */
    private CollectDataTask downloadTask;
    /**
     * The running SpeedMonitorTask, which stopTest cancels.
     */
    private SpeedMonitorTask speedTask = null;
    private ProgressBar sendProgressBar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pattern "##.##" prints up to two decimals and drops trailing zeros, so 200.0 shows as
        // "200" and 123.456 as "123.46".
        decimalFormat = new DecimalFormat("##.##");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared each time the view is built; the STOP_TEST handler sets it.
        stopRequested = false;
        View view = inflater.inflate(R.layout.fragment_capacitytest, container, false);
        // Fills the per-file view arrays, which the listeners below and resetTestState index by
        // file number minus one, so it must run first.
        bindViews(view);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps during a run are ignored, so a second tap cannot start a parallel
                // collection task.
                if (!testRunning) {
                    if (MainActivity.canStartTest(getActivity(), "CAPACITY_TEST")) {
                        // setTestingUi must set testRunning before the task runs; if it were still
                        // false, doInBackground would skip the sampling loop and go straight to
                        // posting.
                        setTestingUi();
                        // Builds a fresh testData from the stored URLs and duration; it must come
                        // before the task because the refresh timer and the final post both write
                        // into or read that object.
                        resetTestState();
                        downloadTask = new CollectDataTask(getActivity(), "CAPACITY_TEST", null);
                        // The thread-pool executor is needed because this task starts
                        // SpeedMonitorTask on the same executor; on the serial executor that task
                        // would wait behind this one, whose loop ends only when SpeedMonitorTask
                        // clears testRunning.
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        // Long press works only during a test, because setTestingUi makes the button
        // long-clickable and setIdleUi turns that off again.
        startButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                stopTest("Manually Stopped");
                return true;
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocked during a run because the settings and the note are read by the test that
                // is in progress.
                if (!testRunning) {
                    showSettingsDialog();
                } else {
                    Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();
                }
            }
        });

        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!testRunning) {
                    showNoteDialog();
                } else {
                    Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();
                }

            }
        });

        graphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The graph is offered only when idle; graphPath comes from the
                // CAPACITY_TEST_GRAPH_AVAILABLE broadcast of the last run.
                if (testRunning) {
                    Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();
                } else {
                    if (graphPath != null) {
                        Intent i = new Intent(getActivity(), GraphActivity.class);
                        i.putExtra("EXTRA_WINDOWS_SIZE_GRAPH_JSON_PATH", graphPath);
                        startActivity(i);
                    } else {
                        Toast.makeText(getActivity(), "No graph available", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver handles broadcasts only while
        // the fragment is resumed.
        getActivity().unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume to match the unregister in onPause.
        registerStopReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Raw AsyncTask whose result is a status string such as "CANCELLED", "SUCCESS" or one of the
     * SERVER_ values, which onPostExecute switches on.
     */
    private class CollectDataTask extends AsyncTask {
        private String testType, timestamp, noteText;
        private Context context;
        private List<NetworkData> netDataList;
        private List<WifiData> wifiDataList;
        private List<NetworkUsageData> usageList;
        private PositionData position;
        /**
         * Reply map from the post; stays null when the post throws, which the SERVER_ERROR
         * branches check before reading it.
         */
        Map<String, String> responseMap;
        /**
         * Parsed reply body; kept so the "ERROR" branch can read its cause.
         */
        ServerResponseBody serverResponse;
        Exception exception;

        public CollectDataTask(Context activity, String test, String note) {
            this.context = activity;
            this.testType = test;
            // Fixed when the task is built and reused for the event, the window graph and any
            // failed-event record of this run.
            this.timestamp = AppUtils.getCurrentTimestampMillis();
            this.noteText = note;
            this.position = new PositionData();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so that a stop from an earlier run does not cancel this one before it
            // starts.
            testCancelled = false;
            netDataList = new ArrayList<>();
            wifiDataList = new ArrayList<>();
            usageList = new ArrayList<>();
            // Capture is turned on only when the preference is set, but it is turned off after the
            // loop in every case.
            if (AppUtils.getPrefBoolean(context, "tcp_window_enabled")) {
                TcpDumpService.enableCapture();
            }
            Log.d(TAG, "[CollectDataAndTestResultTask] - onPreExecute: " + testType + " (" + timestamp + ")");
            getActivity().sendBroadcast(new Intent("RESET_GRAPH"));
            // SpeedMonitorTask, and with it the five downloads, starts only after the sample lists
            // above exist.
            speedTask = new SpeedMonitorTask(getActivity());
            speedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.getPrefString(getActivity(), "speed_test_server_http") + "/speedTest/download/file300Mbitx10");
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // collect data
            while (testRunning && !testCancelled) {
                // Each pass records one network sample, one Wi-Fi sample when available and two
                // usage samples 500 ms apart, so a 10 second test gives roughly ten network
                // samples and twenty usage samples.
                Log.v(TAG, "[CollectDataAndTestResultTask] - doInBackground: add NetworkData (" + netDataList.size() + ") & WifiData (" + wifiDataList.size() + ")");
                // add NetworkData
                NetworkData data = NetworkMonitor.buildNetworkData();
                data.setTag(EventManager.getStatus());
                netDataList.add(data);
                // add WifiData
                WifiData wData = NetworkMonitor.buildWifiData();
                // A null Wi-Fi result is skipped, so wifiDataList can stay empty; hasWifiData
                // below reflects that.
                if (wData != null) {
                    wData.setTag(EventManager.getStatus());
                    wifiDataList.add(wData);
                }
                for (int i = 0; i < 2; i++) {
                    try {
                        // Bits per second divided by 1,000,000 gives Mbps; for example 25,000,000
                        // bps becomes 25.0.
                        double downSpeed = NetSpeedService.getRxSpeedBps() / 1000000d;
                        double upSpeed = NetSpeedService.getTxSpeedBps() / 1000000d;
                        NetworkUsageData dataUsage = new NetworkUsageData(downSpeed, upSpeed, NetworkMonitor.getConnectionType(), direction);
                        usageList.add(dataUsage);
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt breaks only this inner loop; the outer loop then checks
                        // testRunning and testCancelled again.
                        break;
                    }
                }
            }
            // stop capture
            TcpDumpService.disableCapture();
            // Capture is disabled here whether or not it was enabled in onPreExecute.
            Log.d(TAG, "[CollectDataAndTestResultTask] - doInBackground: STOP COLLECTING DATA");

            // check if test was cancelled before sending request
            if (testCancelled) {
                // A cancelled run is never posted; onPostExecute records it as a failed event with
                // statusMessage.
                return "CANCELLED";
            }

            // build EventData
            boolean hasWifiData = wifiDataList != null && !wifiDataList.isEmpty();
            // Built from the note field as it is now, not from the note given to the constructor.
            EventData eventData = EventData.createEventDataNoID(context, testType, position, timestamp, note, hasWifiData);
            WindowSizeGraphContainer windowSizeGraphContainer;
            try {
                // A graph that cannot be built is sent as null rather than aborting the post.
                windowSizeGraphContainer = EventManager.generateWindowGraph(context, testType, timestamp);
            } catch (Exception e) {
                e.printStackTrace();
                windowSizeGraphContainer = null;
            }

            // send results
            try {
                Log.e(TAG, "[CollectDataAndTestResultTask] - doInBackground: dentro il try di invio");
                // These views belong to the main thread, so the helpers apply the changes there
                // from this background thread.
                AppUtils.setVisibilityOnUiThread(sendProgressBar, View.VISIBLE);
                AppUtils.setTextOnUiThread(startButton, "Sending Result...\nHold Button to stop");
                // The reply map carries "codeResponse" and "bodyResponse" for the checks below and
                // "phpFile" and "missedEvent", which onPostExecute stores when the post is
                // reported as an error.
                responseMap = HttpUtil.postTestDataWithUsage(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", eventData, testData, netDataList, wifiDataList, windowSizeGraphContainer, AppUtils.getPrefString(context, "idClient"), usageList);
                // A missing code, a code other than "200", and a 200 with no body each get their
                // own status string; only a 200 with a body returns the server's own value.
                if (responseMap.get("codeResponse") != null) {
                    if (responseMap.get("codeResponse").equals("200")) {
                        Log.e(TAG, "[CollectDataAndTestResultTask] - doInBackground: SEVER RICEVE OK 200");
                        if (responseMap.get("bodyResponse") != null) {
                            JsonMapper jsonMapper = new JsonMapper();
                            serverResponse = jsonMapper.fromJson(responseMap.get("bodyResponse"), ServerResponseBody.class);
                            // The server's own status is passed through; "SUCCESS" and "ERROR"
                            // have branches in onPostExecute, any other value reaches the default
                            // branch, and a null value reaches the null branch.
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
                Log.e(TAG, "SendResultTask: doInBackground: EXCEPTION");
                e.printStackTrace();
                // Any failure while building the request, posting or parsing ends here;
                // responseMap may still be null if the post itself threw.
                exception = e;
                return "SERVER_ERROR";
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // Reached when the server's parsed response string is null.
                if (result == null) {
                    Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = NULL");
                    sendProgressBar.setVisibility(View.INVISIBLE);
                    getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                    // An older task finishing after a newer test has started leaves the newer
                    // test's UI alone.
                    if (downloadTask == this) {
                        setIdleUi();
                    }
                    return;
                } else {
                    // Every path of the current task ends in setIdleUi, including a null result and
                    // any exception thrown while handling the result.
                    sendProgressBar.setVisibility(View.INVISIBLE);
                    Log.d(TAG, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = " + result.toString());
                    // Every branch broadcasts TEST_COMPLETED with a STATUS extra; only "SUCCESS"
                    // and "SERVER_ERROR_RESPONSE_CODE_NULL" report "Completed" and attach
                    // testData.
                    switch ((String) result) {
                        case "CANCELLED":
                            Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: CANCELLATO");
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                            // statusMessage here is either the stop reason from stopTest or the
                            // list of files that failed the judgement in SpeedMonitorTask.
                            EventLogger.insertFailedEvent(getActivity(), testType, timestamp, statusMessage, netDataList, wifiDataList);
                            break;
                        case "SUCCESS":
                            Log.i(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SUCCESS");
                            Intent successIntent = new Intent("TEST_COMPLETED");
                            successIntent.putExtra("STATUS", "Completed");
                            successIntent.putExtra("TEST_RESULT", testData);
                            context.sendBroadcast(successIntent);

                            // The score popup is shown only when the stored ID_LICENSE preference
                            // equals "23" and no script is running.
                            if ("23".equals(AppUtils.getPrefString(getActivity(), "ID_LICENSE")) && !PermissionHelper.isScriptRunning(getActivity())) {
                                // show score
                                JsonMapper jsonMapper = new JsonMapper();
                                ScoreThresholds scoreThresholds = jsonMapper.fromJson(AppUtils.getPrefString(getActivity(), "score_thresholds"), ScoreThresholds.class);
                                ScoreFields thresholds = scoreThresholds.getCAPACITY_TEST();
                                List<Score> scoreList = new ArrayList<>();
                                // Wi-Fi and mobile connections are scored against separate bands
                                // of the CAPACITY_TEST thresholds.
                                if (NetworkMonitor.isWifiConnected()) {
                                    scoreList = thresholds.getDownloadSpeed_wifi();
                                } else {
                                    scoreList = thresholds.getDownloadSpeed_mobile();
                                }

                                // Stays 0 when the throughput falls in no band.
                                int scoreValue = 0;

                                // The first band with min at most the throughput and the
                                // throughput below max wins; with bands [0,10) score 1 and [10,50)
                                // score 3, a throughput of 25.5 scores 3.
                                for (Score score : scoreList) {
                                    if (Double.parseDouble(testData.getThroughput()) >= score.getMin()
                                            && Double.parseDouble(testData.getThroughput()) < score.getMax()) {
                                        scoreValue = score.getScore();
                                        break;
                                    }
                                }

                                AppUtils.showScorePopup(getActivity(), "Capacity Test Result", scoreValue, "Average Download Speed", scoreValue, null, -1, null, -1, Double.parseDouble(testData.getThroughput()), true);
                            }
                            break;
                        case "SERVER_FAIL":
                            Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL ");
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                            // The server's code is included in the message when a reply map
                            // exists.
                            String serverFailMsg = responseMap != null ? "Server Error - Fail to receive test data (codeResponse: " + responseMap.get("codeResponse") + ")" : "Server Error - Fail to receive test data";
                            EventLogger.insertFailedEvent(getActivity(), testType, timestamp, serverFailMsg, netDataList, wifiDataList);
                            break;
                        case "SERVER_ERROR":
                            Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR ");
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                            // store the missed event in the database
                            if (responseMap != null) {
                                // Stores the file name and event body from the reply map as a
                                // missed event; skipped when the post threw before any map
                                // existed.
                                long id = EventLogger.insertMissedEvent(context, responseMap.get("phpFile"), responseMap.get("missedEvent"));
                                Log.e(TAG, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + id);
                            }
                            if (exception != null) {
                                String excClass = exception.toString();
                            }
                            break;
                        case "SERVER_ERROR_RESPONSE_CODE_NULL":
                            Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR_RESPONSE_CODE_NULL ");
                            // Unlike the other failure branches this one reports "Completed" with
                            // the result, and it also stores a missed event.
                            Intent completedIntent = new Intent("TEST_COMPLETED");
                            completedIntent.putExtra("STATUS", "Completed");
                            completedIntent.putExtra("TEST_RESULT", testData);
                            getActivity().sendBroadcast(completedIntent);
                            // store the missed event in the database
                            if (responseMap != null) {
                                long id = EventLogger.insertMissedEvent(context, responseMap.get("phpFile"), responseMap.get("missedEvent"));
                                Log.e(TAG, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + id);
                            }
                            if (exception != null) {
                                String excClass = exception.toString();
                            }
                            break;
                        case "SERVER_FAIL_EMPTY_BODY":
                            Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL_EMPTY_BODY");
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                            EventLogger.insertFailedEvent(getActivity(), testType, timestamp, "Server Error - Empty body response", netDataList, wifiDataList);
                            break;
                        case "ERROR":
                            // serverResponse was set just before the "ERROR" string was returned,
                            // so its cause is available here.
                            Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: STATUS FAIL - " + serverResponse.getCause());
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                            String errorMsg = "ERROR: " + serverResponse.getCause();
                            EventLogger.insertFailedEvent(getActivity(), testType, timestamp, errorMsg, netDataList, wifiDataList);
                            break;
                        default:
                            // Any other server status is broadcast as a failure without a stored
                            // event.
                            Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: ERRORE SCONOSCIUTO");
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                    }
                }
            } catch (Exception e) {
                // Exceptions while handling the result are logged and swallowed so that the UI
                // reset below still runs.
                e.printStackTrace();
            }
            if (downloadTask == this) {
                setIdleUi();
            }
        }
    }

    /**
     * Only sets flags and the message, touching no views: collection then returns "CANCELLED", the
     * read loops close their streams, and the refresh stops rebuilding statusMessage.
     */
    private void cancelTest(String message) {
        Log.d(TAG, "cancelTest: " + message);
        testCancelled = true;
        testRunning = false;
        statusMessage = message;
    }

    /**
     * Runs on the main thread before a new run; clears the graph, the per-file rows and the speed
     * totals and builds a new testData.
     */
    private void resetTestState() {
        graphButton.setVisibility(View.GONE);
        graphPath = null;
        downloadSpeedText.setText("- Mbps");
        // Every file starts as "Not Started", so one that never opens a stream still counts as
        // failed at the end.
        for (int i = 0; i < 5; i++) {
            fileStatuses[i] = "Not Started";
            downloadActive[i] = false;
            percentageTexts[i].setText("0 %");
            speedTexts[i].setText("");
            progressBars[i].setProgress(0);
            progressBars[i].setIconImageResource(R.mipmap.ic_time);
            progressBars[i].setProgressBackgroundColor(ContextCompat.getColor(getActivity(), R.color.md_green_800));
            progressBars[i].setProgressColor(ContextCompat.getColor(getActivity(), R.color.green_download));
        }
        // Clears the peak and total figures that NetSpeedService keeps between runs.
        NetSpeedService.resetPeaks();
        NetSpeedService.resetTotals();
        speedSamples = new ArrayList<>();
        samples = new ArrayList<>();
        // URLs and duration are copied from preferences now; percentages, speeds, total data and
        // throughput are filled in during and after the run.
        testData = new CapacityTestData();
        testData.setUrl1(AppUtils.getPrefString(getActivity(), "capacity_file_1"));
        testData.setUrl2(AppUtils.getPrefString(getActivity(), "capacity_file_2"));
        testData.setUrl3(AppUtils.getPrefString(getActivity(), "capacity_file_3"));
        testData.setUrl4(AppUtils.getPrefString(getActivity(), "capacity_file_4"));
        testData.setUrl5(AppUtils.getPrefString(getActivity(), "capacity_file_5"));
        testData.setDuration(AppUtils.getPrefInt(getActivity(), "capacity_test_duration"));
    }

    /**
     * Sets testRunning first, which CollectDataTask needs to find true when its loop starts.
     */
    private void setTestingUi() {
        testRunning = true;
        // Page swiping is disabled for the length of the test and enabled again in setIdleUi.
        SwipeableViewPager.setSwipeable(false);
        startButton.setLongClickable(true);
        startButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_red));
        startButton.setText("Testing...\nHold button to stop");
        startButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    /**
     * Also clears testRunning, so calling it ends CollectDataTask's sampling loop; the note is
     * dropped here so it applies to a single test.
     */
    private void setIdleUi() {
        testRunning = false;
        SwipeableViewPager.setSwipeable(true);
        startButton.setEnabled(true);
        startButton.setLongClickable(false);
        startButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background));
        startButton.setText("Begin Capacity Test");
        startButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        note = null;
    }

    /**
     * The success path: clearing testRunning lets CollectDataTask leave its loop and post the
     * results.
     */
    private void endTest() {
        Log.d(TAG, "endTest: ");
        testRunning = false;
    }

    /**
     * cancelTest runs first so that, when setIdleUi clears testRunning, collection sees
     * testCancelled and returns "CANCELLED" instead of posting. markDownloadsFinished ends the
     * read loops, and cancel(true) interrupts SpeedMonitorTask's wait so it runs onCancelled
     * instead of onPostExecute.
     */
    private void stopTest(String message) {
        cancelTest(message);
        markDownloadsFinished();
        AsyncTask task = speedTask;
        if (task != null) {
            task.cancel(true);
        }
        setIdleUi();
    }

    private void registerStopReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("START_CAPACITY_TEST");
        filter.addAction("STOP_TEST");
        filter.addAction("CAPACITY_TEST_GRAPH_AVAILABLE");
        filter.addAction("SHOW_TEST_DETAILS");
        // Not exported, so only broadcasts sent from inside this app reach the receiver.
        ContextCompat.registerReceiver(getActivity(), downloadReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // A stop is acted on only while a test runs.
                case "STOP_TEST":
                    Log.d(TAG, "onReceive: STOP_TEST");
                    if (testRunning) {
                        stopRequested = true;
                        stopTest("Current Script Terminated");
                    }
                    break;
                case "CAPACITY_TEST_GRAPH_AVAILABLE":
                    Log.d(TAG, "onReceive: CAPACITY_TEST_GRAPH_AVAILABLE");
                    // The path is replaced only when the extra is present, but the button is shown
                    // either way; the click handler shows a toast if no path is set.
                    if(intent.hasExtra("GRAPH_PATH")){
                        graphPath = intent.getStringExtra("GRAPH_PATH");
                    }
                    graphButton.setVisibility(View.VISIBLE);
                    break;
                case "SHOW_TEST_DETAILS":
                    Log.d(TAG, "onReceive: SHOW_TEST_DETAILS");
                    // Before any test has run testData is null, and the resulting exception is
                    // caught here.
                    try {
                        showTestDetails(testData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "START_CAPACITY_TEST":
                    Log.d(TAG, "onReceive: START_CAPACITY_TEST");
                    // A VERSION extra that is not a number throws inside the try, is logged, and
                    // the test setup continues.
                    if (intent.hasExtra("VERSION")) {
                        try {
                            if (MainActivity.isTestVersionUnsupported(getActivity(), "CAPACITY_TEST", "Capacity Test", Integer.valueOf(intent.getStringExtra("VERSION")))) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    boolean tcpWindow = intent.getBooleanExtra("TCP_WINDOW_GRAPH", false);
                    Log.e(TAG, "onReceive: TCP_WINDOW_GRAPH = " + tcpWindow);
                    // The TCP window graph is switched on only when the root_permission preference
                    // is set, and root access is requested if it is not yet held.
                    if (tcpWindow) {
                        if (AppUtils.getPrefBoolean(getActivity(), "root_permission")) {
                            AppUtils.putPrefBoolean(getActivity(), "tcp_window_capacity_test", true);
                            AppUtils.putPrefBoolean(getActivity(), "tcp_window_enabled", true);
                            if (!PermissionHelper.hasRootAccess(getActivity())) {
                                PermissionHelper.requestRootAccess(getActivity());
                            }
                        }
                    } else {
                        // Only the capacity-test flag is cleared; tcp_window_enabled keeps its
                        // value.
                        AppUtils.putPrefBoolean(getActivity(), "tcp_window_capacity_test", false);
                    }
                    // The settings from the broadcast overwrite the stored duration and URLs,
                    // which resetTestState and SpeedMonitorTask read when the test starts.
                    TestScriptObject.CapacityTestSetting capacityTestSetting = intent.getParcelableExtra("SETTINGS");
                    AppUtils.putPrefInt(getActivity(), "capacity_test_duration", capacityTestSetting.getDuration());
                    AppUtils.putPrefString(getActivity(), "capacity_file_1", capacityTestSetting.getUrl1());
                    AppUtils.putPrefString(getActivity(), "capacity_file_2", capacityTestSetting.getUrl2());
                    AppUtils.putPrefString(getActivity(), "capacity_file_3", capacityTestSetting.getUrl3());
                    AppUtils.putPrefString(getActivity(), "capacity_file_4", capacityTestSetting.getUrl4());
                    AppUtils.putPrefString(getActivity(), "capacity_file_5", capacityTestSetting.getUrl5());

                    // The test starts by itself only while a script runs; performClick goes
                    // through the same checks as a tap, so it does nothing if a test is already
                    // running.
                    if (PermissionHelper.isScriptRunning(getActivity())) {
                        startButton.performClick();
                    }
                    break;
            }
        }
    };

    /**
     * Lets the user attach a note to the next test; OK stores it in note, CANCEL keeps the
     * previous one.
     */
    private void showNoteDialog() {
        // Ask for note
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        final EditText noteInput = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout container = new LinearLayout(getActivity());
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding; at density 2.0 the start margin is 20 × 2 + 0.5 =
        // 40.5, giving 40 px, and the end margin 25 dp gives 50 px.
        lp.setMarginStart((int) (20 * density + 0.5f));
        lp.setMarginEnd((int) (25 * density + 0.5f));
        // Limits the field to half the screen height so a long note scrolls.
        noteInput.setMaxHeight(MainActivity.screenHeight / 2);
        noteInput.setLayoutParams(lp);
        noteInput.setFocusable(true);
        if (note != null) {
            noteInput.setText(note);
        }
        // Puts the cursor after any existing note text.
        noteInput.setSelection(noteInput.getText().length());
        noteInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(noteInput);
        alertDialog.setView(container);
        alertDialog.setTitle("Add Note");
        alertDialog.setMessage("This note will be added only on current test");
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.mipmap.ic_note_blue);

        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The note is only replaced on OK; it is later read when EventData is
                        // built.
                        note = noteInput.getText().toString();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
        noteInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is forced open once the dialog is showing; both buttons hide it again
        // before dismissing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Shows throughput, duration and total downloaded data from the given result; the event id row
     * is hidden.
     */
    private void showTestDetails(CapacityTestData testData) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_test_result_capacity, null);
        TextView eventView = view.findViewById(R.id.idEvent_textView);
        TextView labelEventView = view.findViewById(R.id.label_idevent);
        eventView.setVisibility(View.GONE);
        labelEventView.setVisibility(View.GONE);

        LinearLayout downLinear1 = view.findViewById(R.id.download_1_linearLayout);
        LinearLayout downLinear2 = view.findViewById(R.id.download_2_linearLayout);
        final TextView textDown1 = view.findViewById(R.id.value_1);
        TextView textDown2 = view.findViewById(R.id.value_2);
        TextView textDown3 = view.findViewById(R.id.value_3);

        textDown1.setText(testData.getThroughput() + " Mbps");
        textDown2.setText(testData.getDuration() + " sec");
        textDown3.setText(testData.getTotalDataDownload() + " MB");

        alertDialog.setView(view);
        alertDialog.setTitle("Capacity Test Result");
        alertDialog.setIcon(R.mipmap.ic_capacity);
        alertDialog.show();
    }

    /**
     * Edits the five download URLs and the test duration, all stored as preferences read when a
     * test starts.
     */
    private void showSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        settingsDialog = builder.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_capacity_settings, null);
        final EditText file1Text = view.findViewById(R.id.file1_editText);
        Button file1Button = view.findViewById(R.id.file1_button);
        EditText file2Text = view.findViewById(R.id.file2_editText);
        Button file2Button = view.findViewById(R.id.file2_button);
        EditText file3Text = view.findViewById(R.id.file3_editText);
        Button file3Button = view.findViewById(R.id.file3_button);
        EditText file4Text = view.findViewById(R.id.file4_editText);
        Button file4Button = view.findViewById(R.id.file4_button);
        EditText file5Text = view.findViewById(R.id.file5_editText);
        Button file5Button = view.findViewById(R.id.file5_button);

        // Fields start with the stored URLs.
        file1Text.setText(AppUtils.getPrefString(getActivity(), "capacity_file_1"));
        file2Text.setText(AppUtils.getPrefString(getActivity(), "capacity_file_2"));
        file3Text.setText(AppUtils.getPrefString(getActivity(), "capacity_file_3"));
        file4Text.setText(AppUtils.getPrefString(getActivity(), "capacity_file_4"));
        file5Text.setText(AppUtils.getPrefString(getActivity(), "capacity_file_5"));

        // Each of the five buttons fills its field with a fixed default URL; nothing is stored
        // until OK.
        file1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                file1Text.setText("http://files.example/speedTest/capacity/capacity_1000MB_1.bin");
            }
        });

        file2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                file2Text.setText("http://files.example/speedTest/capacity/capacity_1000MB_2.bin");
            }
        });

        file3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                file3Text.setText("http://files.example/speedTest/capacity/capacity_1000MB_3.bin");
            }
        });

        file4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                file4Text.setText("http://files.example/speedTest/capacity/capacity_1000MB_4.bin");
            }
        });

        file5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                file5Text.setText("http://files.example/speedTest/capacity/capacity_1000MB_5.bin");
            }
        });

        // Duration is in seconds, 5 to 60. Each change is saved at once, so CANCEL does not undo
        // it; OK saves the value shown, which a stored value out of range is clamped to.
        final NumberPicker durationPicker = view.findViewById(R.id.duration_numberPicker);
        durationPicker.setMinValue(5);
        durationPicker.setMaxValue(60);
        durationPicker.setValue(AppUtils.getPrefInt(getActivity(), "capacity_test_duration"));
        durationPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int newVal) {
                AppUtils.putPrefInt(getActivity(), "capacity_test_duration", newVal);
            }
        });

        settingsDialog.setView(view);
        // Not cancelable, so only OK or CANCEL closes it.
        settingsDialog.setCancelable(false);
        settingsDialog.setTitle("Capacity Test Settings");
        settingsDialog.setIcon(R.mipmap.ic_capacity);
        settingsDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK
                AppUtils.putPrefInt(getActivity(), "capacity_test_duration", durationPicker.getValue());
                // Each URL is checked on its own: a non-blank value is stored, a blank one keeps
                // the old preference, shows a toast and reopens the dialog. If file 3 is blank,
                // files 1, 2, 4 and 5 are stored and the dialog comes back.
                if (!AppUtils.isNullOrBlank(file1Text.getText().toString())) {
                    AppUtils.putPrefString(getActivity(), "capacity_file_1", file1Text.getText().toString());
                } else {
                    Toast.makeText(getActivity(), "FILE 1: Invalid address, please insert valid address", Toast.LENGTH_LONG).show();
                    settingsDialog.show();
                }
                if (!AppUtils.isNullOrBlank(file2Text.getText().toString())) {
                    AppUtils.putPrefString(getActivity(), "capacity_file_2", file2Text.getText().toString());
                } else {
                    Toast.makeText(getActivity(), "FILE 2: Invalid address, please insert valid address", Toast.LENGTH_LONG).show();
                    settingsDialog.show();
                }
                if (!AppUtils.isNullOrBlank(file3Text.getText().toString())) {
                    AppUtils.putPrefString(getActivity(), "capacity_file_3", file3Text.getText().toString());
                } else {
                    Toast.makeText(getActivity(), "FILE 3: Invalid address, please insert valid address", Toast.LENGTH_LONG).show();
                    settingsDialog.show();
                }
                if (!AppUtils.isNullOrBlank(file4Text.getText().toString())) {
                    AppUtils.putPrefString(getActivity(), "capacity_file_4", file4Text.getText().toString());
                } else {
                    Toast.makeText(getActivity(), "FILE 4: Invalid address , please insert valid address", Toast.LENGTH_LONG).show();
                    settingsDialog.show();
                }
                if (!AppUtils.isNullOrBlank(file5Text.getText().toString())) {
                    AppUtils.putPrefString(getActivity(), "capacity_file_5", file5Text.getText().toString());
                } else {
                    Toast.makeText(getActivity(), "FILE 5: Invalid address , please insert valid address", Toast.LENGTH_LONG).show();
                    settingsDialog.show();
                }
            }
        });
        // CANCEL stores no URL; duration changes were already stored as the picker moved.
        settingsDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel
            }
        });
        settingsDialog.show();
    }

    /**
     * Runs the measurement window: starts the five downloads, drives the refresh timer, waits for
     * the duration timer, computes throughput, then judges each file and ends or cancels the test.
     */
    private class SpeedMonitorTask extends AsyncTask<String, Integer, String> {
        private Context context;
        long startTime;
        long startRxBytes;
        /**
         * Acquired in onPreExecute and released in onPostExecute or onCancelled.
         */
        private PowerManager.WakeLock wakeLock;

        SpeedMonitorTask(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // keep the CPU running during the test
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU on while the screen may turn off; the tag is the task's
            // class name.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();

            // These set the fragment's fields; the task's own fields of the same names are set
            // again in doInBackground and are the ones the throughput uses.
            CapacityTestFragment.this.startRxBytes = TrafficStats.getTotalRxBytes();
            CapacityTestFragment.this.startTime = System.currentTimeMillis();

            // Each thread gets its URL from preferences at this moment and a 1-based index into
            // the shared arrays; the five start in order without waiting for one another.
            downloadThread1 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getActivity(), "capacity_file_1"), 1));
            downloadThread1.setPriority(Thread.MAX_PRIORITY);
            downloadThread1.start();

            downloadThread2 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getActivity(), "capacity_file_2"), 2));
            downloadThread2.setPriority(Thread.MAX_PRIORITY);
            downloadThread2.start();

            downloadThread3 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getActivity(), "capacity_file_3"), 3));
            downloadThread3.setPriority(Thread.MAX_PRIORITY);
            downloadThread3.start();

            downloadThread4 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getActivity(), "capacity_file_4"), 4));
            downloadThread4.setPriority(Thread.MAX_PRIORITY);
            downloadThread4.start();

            downloadThread5 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getActivity(), "capacity_file_5"), 5));
            downloadThread5.setPriority(Thread.MAX_PRIORITY);
            downloadThread5.start();

        }

        @Override
        protected String doInBackground(String... params) {
            // Raises the worker's priority for the measurement.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            Timer timer = new Timer();
            Timer durationTimer = new Timer();
            try {
                // Views must be touched on the main thread, so the refresh runs its work through a
                // main-looper handler.
                final Handler handler = new Handler(Looper.getMainLooper());

                speedTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // set the values that can be shown by main thread
                                long total = fileBytes[0] + fileBytes[1] + fileBytes[2] + fileBytes[3] + fileBytes[4];

                                // Each share is bytes of that file × 100 / total; with 300, 200,
                                // 250, 150 and 100 bytes it gives 30.00, 20.00, 25.00, 15.00 and
                                // 10.00. A zero total gives NaN, printed as "0", and a comma
                                // decimal separator is replaced by a dot.
                                String[] downloadPercentages = new String[5];
                                double[] downloadPercentDouble = new double[5];
                                for (int i = 0; i < fileBytes.length; i++) {
                                    downloadPercentDouble[i] = fileBytes[i] * 100.0 / total;
                                    downloadPercentages[i] = String.format("%.2f", downloadPercentDouble[i]).replaceAll(",", ".").replaceAll("NaN", "0");
                                }
                                // Sums the rounded strings; a value that fails to parse is logged
                                // and left out.
                                double check = 0;
                                for (int i = 0; i < 5; i++) {
                                    try {
                                        check += Double.parseDouble(downloadPercentages[i]);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // rounding may not add up to 100, so the first file takes the remainder
                                if (check != 100) {
                                    // With bytes 1, 1, 1, 0, 0 the shares are 33.33 each for three
                                    // files, summing to 99.99, so file 1 becomes 100 − 66.66 =
                                    // 33.34.
                                    double reminder = 0;
                                    for (int i = 1; i < 5; i++) {
                                        try {
                                            reminder += Double.parseDouble(downloadPercentages[i]);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    downloadPercentages[0] = String.format("%.2f", 100 - reminder).replaceAll(",", ".").replaceAll("NaN", "0");
                                }

                                for (int i = 0; i < downloadPercentages.length; i++) {
                                    switch (i) {
                                        case 0:
                                            testData.setPercent1(downloadPercentages[i]);
                                            break;
                                        case 1:
                                            testData.setPercent2(downloadPercentages[i]);
                                            break;
                                        case 2:
                                            testData.setPercent3(downloadPercentages[i]);
                                            break;
                                        case 3:
                                            testData.setPercent4(downloadPercentages[i]);
                                            break;
                                        case 4:
                                            testData.setPercent5(downloadPercentages[i]);
                                            break;
                                    }
                                    // A row whose label already says "Not Started" or "Completed
                                    // before timeout" keeps that text; its bar is still updated.
                                    if (!"Not Started".equals(percentageTexts[i].getText().toString()) && !"Completed before timeout".equals(percentageTexts[i].getText().toString())) {
                                        AppUtils.setTextOnUiThread(percentageTexts[i], downloadPercentages[i] + " %");
                                    }
                                    // The bar takes the unrounded share truncated to an int, so
                                    // 33.34 shows as 33.
                                    AppUtils.setProgressOnUiThread(progressBars[i], (int) downloadPercentDouble[i]);
                                }

                                // Rebuilt on every refresh with only the files that already count
                                // as failures, those never started or already completed. A refresh
                                // that runs after cancelTest keeps the reason cancelTest set.
                                if (!testCancelled) {
                                    statusMessage = "";
                                    for (int i = 0; i < fileStatuses.length; i++) {
                                        if (fileStatuses[i].equals("Not Started") || fileStatuses[i].equals("Completed")) {
                                            statusMessage = statusMessage + "\nFile " + (i + 1) + " " + fileStatuses[i];
                                        }
                                    }
                                }
                            }
                        });
                    }
                };

                // The first refresh runs after 1.5 s, then every 300 ms until the timer is
                // cancelled.
                timer.schedule(speedTimerTask, 1500, 300);
                // The measurement baseline is taken after the downloads were started in
                // onPreExecute.
                startTime = System.currentTimeMillis();
                startRxBytes = TrafficStats.getTotalRxBytes();

                // Called once as the measurement starts and again in onPostExecute.
                EventManager.broadcastStatus(getActivity(), "CAPACITY_TEST");

                // Usage samples collected from here on are tagged as download.
                direction = "DL";

                // Monitor duration timeout
                final Handler durationHandler = new Handler(Looper.getMainLooper());
                // Fires once after the configured duration, for example 10 seconds gives 10,000
                // ms, and marks the downloads finished on the main thread.
                durationTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        durationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "run: DISCONNETTI ORA DOPO 10 SEC");
                                markDownloadsFinished();
                            }
                        });
                    }
                }, AppUtils.getPrefInt(getActivity(), "capacity_test_duration") * 1000);

                // wait until the test duration ends or the task is cancelled
                while (!downloadsFinished && !isCancelled()) {
                    // Polls every 100 ms; cancel(true) interrupts the sleep, and the loop
                    // condition then sees isCancelled.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // TrafficStats counts bytes received by the whole device, so the difference covers
                // everything received since the baseline.
                long rxBytes = TrafficStats.getTotalRxBytes() - startRxBytes;
                long endTime = System.currentTimeMillis();

                // Divided by the configured duration, not by the elapsed time; 250,000,000 bytes
                // over 10 s gives 25,000,000 B/s, which line below turns into 25,000,000 × 8 /
                // 1,000,000 = 200 Mbps.
                float totalBytesPerSecond = rxBytes / AppUtils.getPrefInt(getActivity(), "capacity_test_duration");
                averageThroughput = (totalBytesPerSecond * 8) / (1000d * 1000d);
                // Bytes over 1024 × 1024 give MB, so 250,000,000 bytes is 238.42; a NaN result is
                // stored as "-1".
                testData.setTotalDataDownload(String.format("%.2f", rxBytes / (1024d * 1024d)).replaceAll(",", ".").replaceAll("NaN", "-1"));

                int count = 0;
                // Waits for every thread to record its response code, at most waitTimeoutMs; a
                // file whose connection never opened sets no code, so then the wait runs the full
                // 60,000 ms.
                while (!allDownloadsReported() && count < waitTimeoutMs) {
                    try {
                        Log.w(TAG, "doInBackground: CHECK ALL DOWNLOAD  count = " + count);
                        Thread.sleep(100);
                        count += 100;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.e(TAG, "doInBackground: TUTTI I DOWNLOAD CHIUSI");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both timers are stopped even if the measurement threw.
                timer.cancel();
                durationTimer.cancel();
            }
            // The result value carries nothing; onPostExecute judges the run from the shared
            // per-file arrays.
            return null;
        }

        /**
         * Runs instead of onPostExecute after stopTest, so a stopped run gets no judgement,
         * throughput or per-file speeds.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (speedTimerTask != null) {
                speedTimerTask.cancel();
            }
            markDownloadsFinished();
        }

        /**
         * Runs on the main thread after the response-code wait; releases the lock, stops the
         * refresh and decides whether the test passed.
         */
        @Override
        protected void onPostExecute(String result) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            wakeLock.release();

            if (speedTimerTask != null) {
                speedTimerTask.cancel();
            }

            EventManager.broadcastStatus(getActivity(), "CAPACITY_TEST");

            // the test fails if a file never started or finished before the timeout
            boolean testOk = true;
            // Any file in "Not Started" or "Completed" is added to the message and fails the whole
            // run.
            Log.e(TAG, "onPostExecute: " + new JsonMapper().toJson(fileStatuses));
            String message = "";
            for (int i = 0; i < fileStatuses.length; i++) {
                if (fileStatuses[i].equals("Not Started") || fileStatuses[i].equals("Completed")) {
                    message = message + "\nFile " + (i + 1) + " " + fileStatuses[i];
                    testOk = false;
                }
                // Only files still reading when the window closed get a speed.
                if (fileStatuses[i].equals("Running")) {
                    long elapsed = System.currentTimeMillis() - fileStartTimes[i];
                    // Bytes over configured duration; 50,000,000 bytes in 10 s is 5,000,000 B/s,
                    // shown as 5,000,000 × 8 / 1,000,000 = 40.00 Mbps.
                    double speed = (float) (fileBytes[i] / AppUtils.getPrefInt(getActivity(), "capacity_test_duration"));
                    switch (i) {
                        case 0:
                            testData.setSpeed1(String.format("%.2f", (speed * 8) / (1000d * 1000d)).replaceAll(",", ".").replaceAll("NaN", "-1"));
                            break;
                        case 1:
                            testData.setSpeed2(String.format("%.2f", (speed * 8) / (1000d * 1000d)).replaceAll(",", ".").replaceAll("NaN", "-1"));
                            break;
                        case 2:
                            testData.setSpeed3(String.format("%.2f", (speed * 8) / (1000d * 1000d)).replaceAll(",", ".").replaceAll("NaN", "-1"));
                            break;
                        case 3:
                            testData.setSpeed4(String.format("%.2f", (speed * 8) / (1000d * 1000d)).replaceAll(",", ".").replaceAll("NaN", "-1"));
                            break;
                        case 4:
                            testData.setSpeed5(String.format("%.2f", (speed * 8) / (1000d * 1000d)).replaceAll(",", ".").replaceAll("NaN", "-1"));
                            break;
                    }
                    speedTexts[i].setText(String.format("%.2f", (speed * 8) / (1000d * 1000d)).replaceAll(",", ".").replaceAll("NaN", "-1") + " Mbps");
                }
            }

            if (testOk) {
                // Stored with two decimals, for example "200.00", while the main display uses
                // decimalFormat and shows "200".
                testData.setThroughput(String.format("%.2f", averageThroughput).replaceAll(",", ".").replaceAll("NaN", "-1"));
                downloadSpeedText.setText(String.format("%s Mbps", decimalFormat.format(averageThroughput)));
                lastSpeedText = String.format("%s Mbps", decimalFormat.format(averageThroughput));
                Toast.makeText(context, "Test completed", Toast.LENGTH_SHORT).show();
                // Ending the test lets CollectDataTask stop sampling and post testData.
                endTest();
            } else {
                // cancelTest with this list makes CollectDataTask return "CANCELLED" and store a
                // failed event with it; nothing is posted to the server.
                Toast.makeText(context, "TEST FAILED!" + message, Toast.LENGTH_SHORT).show();
                cancelTest(message);
            }
        }
    }

    /**
     * True once each of the five threads has stored a response code.
     */
    public boolean allDownloadsReported() {
        Log.e(TAG, "checkDownloadThreadResponse: " + new JsonMapper().toJson(responseCodes));
        return responseCodes[0] != null && responseCodes[1] != null && responseCodes[2] != null && responseCodes[3] != null && responseCodes[4] != null;
    }

    /**
     * Sets the flag only; each download thread notices it on its next read.
     */
    public void markDownloadsFinished() {
        downloadsFinished = true;
    }

    /**
     * Downloads one URL on its own thread, updating fileBytes as data arrives and fileStatuses,
     * responseCodes and the row's bar as the download opens, ends or fails.
     */
    public class DownloadFileRunnable implements Runnable {
        String url;
        /**
         * 1-based file number; every shared array is indexed with fileIndex − 1.
         */
        int fileIndex;

        public DownloadFileRunnable(String fileUrl, int idx) {
            this.url = fileUrl;
            this.fileIndex = idx;
        }

        @Override
        public void run() {
            // Each of the five threads clears the shared flag as it starts, opening the window for
            // the new run.
            downloadsFinished = false;
            // Cleared so the response-code wait counts only this run's code.
            responseCodes[fileIndex - 1] = null;
            Log.d(TAG, "run: DownloadFileRunnable INIZIO DOWNLOAD: " + url);
            InputStream input = null;
            FileOutputStream fos = null;
            try {
                Log.w(TAG, "run: DownloadFileRunnable LANCIO NEL TRY DOWNLOAD: " + url);
                URL fileUrl = new URL(url);
                // Stored in the shared array so the response code can be read after the loop and
                // the connection closed in finally.
                connections[fileIndex - 1] = (HttpURLConnection) fileUrl.openConnection();
                connections[fileIndex - 1].setDefaultUseCaches(false);
                connections[fileIndex - 1].setUseCaches(false);
                connections[fileIndex - 1].connect();

                String cacheDir = getActivity().getCacheDir().toString();
                int contentLength = connections[fileIndex - 1].getContentLength();
                input = connections[fileIndex - 1].getInputStream();
                // The output file in the cache directory is named after the URL's last path
                // segment.
                fos = new FileOutputStream(cacheDir + "/" + AppUtils.getLastPathSegment(url));
                byte data[] = new byte[4096];
                int count;
                Log.e(TAG, "run: INPUT " + (input == null));
                // From here a failure counts as an interrupted read rather than a download that
                // never started.
                fileStartTimes[fileIndex - 1] = System.currentTimeMillis();
                downloadActive[fileIndex - 1] = true;

                // "Running" is set through the main looper, so for a short moment after the stream
                // opens the file still reads "Not Started".
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressBars[fileIndex - 1].setIconImageResource(R.mipmap.ic_download_g);
                        fileStatuses[fileIndex - 1] = "Running";
                    }
                });
                long total = 0;
                // Reads 4096-byte chunks and stores the running total after each one for the
                // refresh and the final speed.
                while ((count = input.read(data)) != -1) {
                    // closing the stream makes the next read throw, which ends the download
                    if (testCancelled || downloadsFinished) {
                        // The response code is read right after closing, because the next read
                        // throws and skips the code read after the loop.
                        input.close();
                        fos.close();
                        try {
                            if (connections[fileIndex - 1] != null) {
                                int codeResp = connections[fileIndex - 1].getResponseCode();
                                responseCodes[fileIndex - 1] = "" + codeResp;
                                Log.e(TAG, "run: RESPONSE CODE " + fileIndex + " = " + responseCodes[fileIndex - 1]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    total += count;
                    fileBytes[fileIndex - 1] = total;

                }
                // Reached only when the server ended the body before the window closed; the file
                // is then marked "Completed" and the run fails.
                Log.e(TAG, "run: DownloadFileRunnable FUORI DAL WHILE MALEDETTO CHIUDI: " + fileUrl.toString());
                try {
                    if (connections[fileIndex - 1] != null) {
                        int codeResp = connections[fileIndex - 1].getResponseCode();
                        responseCodes[fileIndex - 1] = "" + codeResp;
                        Log.e(TAG, "run: RESPONSE CODE " + fileIndex + " = " + responseCodes[fileIndex - 1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connections[fileIndex - 1].disconnect();
                downloadActive[fileIndex - 1] = false;
                fileStatuses[fileIndex - 1] = "Completed";


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressBars[fileIndex - 1].setIconImageResource(R.mipmap.ic_warning);
                        progressBars[fileIndex - 1].setProgressBackgroundColor(ContextCompat.getColor(getActivity(), R.color.md_amber_800));
                        progressBars[fileIndex - 1].setProgressColor(ContextCompat.getColor(getActivity(), R.color.md_amber_500));
                        percentageTexts[fileIndex - 1].setText("Completed before timeout");
                    }
                });

            } catch (Exception e) {
                // The row turns red with "Not Started" only if the stream never opened; a read cut
                // off by the stop keeps "Running", which the final judgement counts as success.
                if (!downloadActive[fileIndex - 1] && !fileStatuses[fileIndex - 1].equals("Completed")) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressBars[fileIndex - 1].setIconImageResource(R.mipmap.ic_fail);
                                progressBars[fileIndex - 1].setProgressBackgroundColor(ContextCompat.getColor(getActivity(), R.color.md_red_800));
                                progressBars[fileIndex - 1].setProgressColor(ContextCompat.getColor(getActivity(), R.color.md_red_500));
                                percentageTexts[fileIndex - 1].setText("Not Started");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                }
                downloadActive[fileIndex - 1] = false;
            } finally {
                // Closes whatever is still open on every path, including after a failed connect.
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (connections[fileIndex - 1] != null) {
                        connections[fileIndex - 1].disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the views and fills the per-file arrays so that index i belongs to file i + 1,
     * matching fileIndex − 1 in the download threads.
     */
    public void bindViews(View view) {

        downloadSpeedText = view.findViewById(R.id.downloadSpeed_textView);

        percentageText1 = view.findViewById(R.id.percentage_download_textView_1);
        percentageText2 = view.findViewById(R.id.percentage_download_textView_2);
        percentageText3 = view.findViewById(R.id.percentage_download_textView_3);
        percentageText4 = view.findViewById(R.id.percentage_download_textView_4);
        percentageText5 = view.findViewById(R.id.percentage_download_textView_5);

        percentageTexts[0] = percentageText1;
        percentageTexts[1] = percentageText2;
        percentageTexts[2] = percentageText3;
        percentageTexts[3] = percentageText4;
        percentageTexts[4] = percentageText5;

        speedText1 = view.findViewById(R.id.speed_download_textView_1);
        speedText2 = view.findViewById(R.id.speed_download_textView_2);
        speedText3 = view.findViewById(R.id.speed_download_textView_3);
        speedText4 = view.findViewById(R.id.speed_download_textView_4);
        speedText5 = view.findViewById(R.id.speed_download_textView_5);

        speedTexts[0] = speedText1;
        speedTexts[1] = speedText2;
        speedTexts[2] = speedText3;
        speedTexts[3] = speedText4;
        speedTexts[4] = speedText5;

        downloadBar1 = view.findViewById(R.id.download_progressBar_1);
        downloadBar2 = view.findViewById(R.id.download_progressBar_2);
        downloadBar3 = view.findViewById(R.id.download_progressBar_3);
        downloadBar4 = view.findViewById(R.id.download_progressBar_4);
        downloadBar5 = view.findViewById(R.id.download_progressBar_5);

        progressBars[0] = downloadBar1;
        progressBars[1] = downloadBar2;
        progressBars[2] = downloadBar3;
        progressBars[3] = downloadBar4;
        progressBars[4] = downloadBar5;

        settingsButton = view.findViewById(R.id.setting_imageButton);
        graphButton = view.findViewById(R.id.graph_imageButton);
        noteButton = view.findViewById(R.id.note_imageButton);
        startButton = view.findViewById(R.id.btnBegin);
        sendProgressBar = view.findViewById(R.id.sendResult_progressBar);

    }
}
