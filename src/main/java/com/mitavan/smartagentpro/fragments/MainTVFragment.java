package com.mitavan.smartagentpro.fragments;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.settings.PingClient;
import app.settings.SwipeableViewPager;
import app.tasks.CancelAlarmsTask;
import app.tasks.FetchConfigTask;
import app.tasks.FetchSurveyTriggerTask;
import app.tasks.FetchTriggerTask;
import app.tasks.QoeStatusTask;
import app.tasks.SetAlarmTask;
import app.sync.ClearSessionTask;
import app.sync.LoginStatusTask;
import app.db.QoeDatabaseUtils;
import app.presenters.CardPresenter;
import json.JsonMapper;

import com.chaquo.python.PyObject;
import com.chaquo.python.Python;
import com.chaquo.python.android.AndroidPlatform;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.ActivityTV;
import com.mitavan.smartagentpro.activities.FeedbackActivityTV;
import com.mitavan.smartagentpro.activities.InfoActivityTV;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.Card;
import com.mitavan.smartagentpro.models.OoklaResult.OoklaResult;
import com.mitavan.smartagentpro.models.OoklaResult.Server;
import com.mitavan.smartagentpro.models.SpeedInfo;
import com.mitavan.smartagentpro.models.SpeedTestData;
import com.mitavan.smartagentpro.models.SpeedTestOoklaData;
import com.mitavan.smartagentpro.qoe.models.IpInfo;
import com.mitavan.smartagentpro.qoe.models.esayapi.EasyApiResponse;
import com.mitavan.smartagentpro.qoe.services.ThroughputServiceTV;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetSpeedService;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The fields below serve whichever dialog was opened last, so only one speed test can use them at
 * a time; testRunning is what keeps a second start from overlapping the first.
 */
public class MainTVFragment extends androidx.leanback.app.VerticalGridSupportFragment {

    /**
     * Static results of the last public IP and NAS lookup, written on background threads by
     * PublicIpTask and lookupNasInfo and copied into resultData when a test assembles its result.
     * Being static, they outlive this fragment, and lookupNasInfo compares the IP with
     * lastCheckedIp to decide whether to query again.
     */
    public static String publicIp;
    public static String isp;
    public static String nasName;
    public static String nasIp;
    public static String nasStatus;
    public static String tguNumber;
    public static String serviceTypeName;
    public static String lastCheckedIp;

    /**
     * Backs the card grid; it stays empty until buildCards runs one second after
     * setupRowsAndCards, so anything touching the cards before then finds them null.
     */
    private ArrayObjectAdapter cardsAdapter;
    /**
     * Each card is kept in its own field so the refresh in onResume can change its icon and
     * description in place before notifying the adapter.
     */
    private Card moduleCard;
    private Card throughputCard;
    private Card speedTestOoklaCard;
    private Card speedTestAgcomCard;
    private Card speedTestSmartsCard;
    private Card overlayCard;
    private Card accessibilityCard;
    private Card infoCard;
    private Card feedbackCard;
    private Card logoutCard;
    private Card quitCard;
    private Card appUsageCard;
    /**
     * Created in onResume and cancelled in onPause, so the icon refresh runs only while the
     * fragment is in the foreground.
     */
    private TimerTask refreshTask;
    private Timer refreshTimer;
    /**
     * Holds the cards in display order, and that order sets their positions in cardsAdapter.
     */
    private List<Card> cards = new ArrayList<>();
    private String logTag = "MAIN TV";

    /**
     * Bound to the views of whichever speed test dialog was inflated last; resetNeedle and the
     * update methods act on them from the main thread.
     */
    ImageView needleView;
    ImageView speedometerBackground;
    /**
     * Baselines for the live dial: TrafficStats totals and wall-clock times taken when a phase
     * starts. The update methods show the average rate since these values, not an instantaneous
     * rate.
     */
    long rxBytesBefore;
    long txBytesBefore;
    /**
     * The current dial's full scale in Mbps, starting at 50; scaleFactor makes a switch wait until
     * the speed is 5% past a step, e.g. the 100 dial is chosen only above 52.5 Mbps.
     */
    int needleMaxScale = 50;
    double scaleFactor = 1.05;

    /**
     * Paired with rxBytesBefore and txBytesBefore; a zero gap to the current time makes the
     * division in the update methods throw, which their catch absorbs.
     */
    long rxTimeBefore;
    long txTimeBefore;
    private TextView downloadText;
    private TextView uploadText;
    private TextView pingText;
    private TextView jitterText;
    private String downloadLabel;
    private String uploadLabel;
    private String pingLabel;
    private String jitterLabel;
    /**
     * Final phase results in Mbps, set by the download and upload tasks and read by their
     * onPostExecute methods and by the Python-module test.
     */
    private Double downloadMbps;
    private Double uploadMbps;
    private int pingMs;
    private TextView serverText;
    private Button testButton;
    private String cancelReason;
    /**
     * Formats results with at most two decimals, e.g. 93.456 becomes 93.46, using the default
     * locale's decimal separator.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
    /**
     * Set while a test runs; the start buttons refuse a new test while it is true, and cancelTest,
     * resetTestButton and endTest clear it.
     */
    private boolean testRunning = false;
    private boolean testCancelled = false;
    /**
     * Kept so abortTest can cancel whichever task is still active; each start assigns a new
     * instance.
     */
    private DownloadTestTask downloadTask=null;
    private UploadTestTask
            uploadTask = null;
    private OoklaSpeedTestTask ooklaTask = null;
    private SpeedTestData speedTestData;
    /**
     * One flag per stream, at index streamIndex - 1; a stream sets its flag when it starts and
     * clears it when it finishes or fails, and allDownloadsDone or allUploadsDone poll these flags
     * to wait for the streams to close.
     */
    private boolean[] downloadActive = new boolean[8];
    private boolean[] uploadActive = new boolean[8];

    /**
     * Open connections are stored so another thread can call disconnect on them, which makes a
     * read or write that is blocked in a stream fail and ends that stream.
     */
    private HttpURLConnection[] downloadConnections = new HttpURLConnection[8];
    private HttpURLConnection[] uploadConnections = new HttpURLConnection[4];

    /**
     * Thread handles for the streams started in the onPreExecute methods of the download and
     * upload tasks.
     */
    private Thread
            downloadThread1,
            downloadThread2,
            downloadThread3,
            downloadThread4,
            downloadThread5,
            downloadThread6,
            downloadThread7,
            downloadThread8,
            uploadThread1,
            uploadThread2,
            uploadThread3,
            uploadThread4;

    /**
     * Length of the download phase; the stop timer in DownloadTestTask fires after downloadSeconds
     * * 1000 ms, i.e. 10,000 ms for the value 10.
     */
    private int downloadSeconds = 10;
    /**
     * Periodic tasks that post a dial update every 300 ms; each overrides cancel to cancel its own
     * Timer as well, so one cancel call stops the timer thread too.
     */
    private TimerTask downloadSampler = null, uploadSampler = null;
    private String serverHost = null;
    /**
     * Written into speedTestData by startDownloadTest; it stays "n/a" in the code shown.
     */
    private String location = "n/a";


    /**
     * Set by disconnectDownloads and disconnectUploads and checked by each stream after every
     * buffer written; the download and upload tasks also wait for these flags before measuring.
     * Each stream clears the flag when it starts.
     */
    boolean downloadStopped;
    boolean uploadStopped;
    /**
     * Shared budget, in milliseconds, for the two wait loops that follow each phase; the loops
     * count in steps of 100 ms, so together they run at most about 30 times.
     */
    int waitTimeoutMs = 3000;
    /**
     * Records the current phase of the HTTP test: "DL" for download, "UL" for upload.
     */
    private String phase = "DL";

    /**
     * Measures latency and jitter on a background thread and then either starts DownloadTestTask
     * or aborts the test; startDownloadTest runs it. ICMP ping is tried first and HTTP round trips
     * are the fallback.
     */
    private final Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            // Sentinel larger than any real round trip, so the first measurement always replaces
            // it.
            Double minPing = 9999D;
            try {
                String pingUrl = "http://" + AppUtils.getPrefString(getActivity(), "speed_test_server_http_default").replaceAll("http://", "").replaceAll("https://", "");
                String pingArgument;
                // AppUtils.isValidIpAddress decides whether pingUrl is passed on unchanged;
                // otherwise only the host part of the URL goes to the ping client.
                if (AppUtils.isValidIpAddress(pingUrl)) {
                    pingArgument = pingUrl;
                } else {
                    pingArgument = new URL(pingUrl).getHost();
                }
                Log.e(logTag, "run: PING HOST = " + pingArgument);

                    try {
                        // Five ICMP samples; a reply that does not parse as a number throws here
                        // and moves the whole measurement to the HTTP fallback in the catch.
                        double[] pingArray = new double[5];
                        for (int i = 0; i < 5; i += 1) {
                            // PingClient.ping returns the round trip in milliseconds as text,
                            // which is parsed below.
                            String pingMeasure = PingClient.ping(pingArgument);
                            Log.i("PING", "= " + pingMeasure);
                            pingArray[i] = Double.parseDouble(pingMeasure);

                            if (Double.parseDouble(pingMeasure) < minPing) {
                                minPing = Double.parseDouble(pingMeasure);
                            }
                        }
                        Log.e(logTag, "run: PING ARRAY = " +new JsonMapper().toJson(pingArray));
                        // Jitter: mean absolute difference between consecutive pings
                        Double jitter = (Math.abs(pingArray[1] - pingArray[0]) + Math.abs(pingArray[2] - pingArray[1]) + Math.abs(pingArray[3] - pingArray[2]) + Math.abs(pingArray[4] - pingArray[3])) / 4;
                        // The jitter is stored with two decimals, rounded half up, while the
                        // labels show it truncated to whole milliseconds. For pings of 10, 12, 11,
                        // 15 and 14 ms the gaps are 2, 1, 4 and 1, so jitter = 8 / 4 = 2.0 ms and
                        // the ping reported is the minimum, 10 ms.
                        resultData.setJitter("" + new BigDecimal(jitter).setScale(2, RoundingMode.HALF_UP).doubleValue());
                        // The label strings are kept alongside the views so the values outlive the
                        // dialog's text views.
                        jitterLabel = String.format("%s ms", jitter.intValue());

                        AppUtils.setTextOnUiThread(jitterText, String.format("%s ms", jitter.intValue()));

                        // The reported ping is the best of the five samples, not their mean.
                        pingMs = minPing.intValue();
                        pingLabel = String.format("%s ms", minPing.intValue());
                        AppUtils.setTextOnUiThread(pingText, String.format("%s ms", minPing.intValue()));
                        resultData.setPing("" + pingMs);
                        speedTestData.setPingProtocol("ICMP");
                    } catch (Exception e) {
                        // Any failure in the ICMP block lands here; exceptions thrown inside this
                        // block go to the outer catch and end the test.
                        e.printStackTrace();

                        // ICMP failed: fall back to measuring HTTP round trips
                        int pingMilli = HttpUtil.measureRoundTripMillis(pingUrl);
                        // One probe decides whether the HTTP fallback is usable: a negative result
                        // or one above 2000 ms, e.g. 2500 ms, throws and ends the test as
                        // unreachable.
                        if (pingMilli < 0 || pingMilli > 2000) {
                            throw new Exception();
                        }

                        // Five HTTP round trips processed like the ICMP samples: the minimum
                        // becomes the ping, and jitter is the mean gap between consecutive
                        // samples.
                        double[] pingArray = new double[5];
                        for (int i = 0; i < 5; i += 1) {
                            int pingMeasure = HttpUtil.measureRoundTripMillis(pingUrl);
                            Log.i("PING", "= " + pingMeasure);
                            pingArray[i] = pingMeasure;

                            if (pingMeasure < minPing) {
                                minPing = Double.valueOf(pingMeasure);
                            }
                        }
                        Log.e(logTag, "run: PING ARRAY = " +new JsonMapper().toJson(pingArray));
                        Double jitter = (Math.abs(pingArray[1] - pingArray[0]) + Math.abs(pingArray[2] - pingArray[1]) + Math.abs(pingArray[3] - pingArray[2]) + Math.abs(pingArray[4] - pingArray[3])) / 4;
                        resultData.setJitter("" + new BigDecimal(jitter).setScale(2, RoundingMode.HALF_UP).doubleValue());
                        jitterLabel = String.format("%s ms", jitter.intValue());
                        AppUtils.setTextOnUiThread(jitterText, String.format("%s ms", jitter.intValue()));
                        pingLabel = String.format("%s ms", minPing.intValue());
                        AppUtils.setTextOnUiThread(pingText, String.format("%s ms", minPing.intValue()));
                        resultData.setPing("" + minPing.intValue());
                        // Tags the result so the server can tell which method produced the ping.
                        speedTestData.setPingProtocol("HTTP Legacy Fallback");
                    }

                // Server address and protocol are recorded in both result objects before the
                // download phase, so even an aborted test carries them.
                speedTestData.setProtocol(AppUtils.getPrefString(getActivity(), "iperf_speed_test_protocol"));
                String defaultHttpSpeedTestServerUrl = AppUtils.getPrefString(getActivity(), "speed_test_server_http_default")
                        .replaceAll("http://", "")
                        .replaceAll("https://", "");

                resultData.setServer("http://" + defaultHttpSpeedTestServerUrl);
                speedTestData.setUrl("http://" + defaultHttpSpeedTestServerUrl);

                // Checks only the first stream's file; if it answers, all eight streams are
                // started against the same server.
                boolean fileReachable = AppUtils.isUrlReachable("http://" + defaultHttpSpeedTestServerUrl + "/speedTest/download/file300Mbitx10_1");
                if (fileReachable) {

                    // executeOnExecutor is called from this background thread, so
                    // DownloadTestTask.onPreExecute, which acquires the wake lock and starts the
                    // streams, runs here and not on the main thread.
                    downloadTask=new DownloadTestTask(getActivity());
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.getPrefString(getActivity(), "speed_test_server_http_default") + "/speedTest/download/file300Mbitx10");

                } else {

                    // Missing file: every figure is set to the text NULL and the test is reported
                    // as ended before the UI is reset.
                    speedTestData.setDownloadSpeed("NULL");
                    speedTestData.setUploadSpeed("NULL");
                    speedTestData.setTotalDataDownload("NULL");
                    speedTestData.setTotalDataUpload("NULL");
                    EventManager.testEnded(speedTestData);

                    // abortTest and the toast touch views, so they are posted to the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.e(logTag, "run: FLE NON TROVATO");
                            abortTest("File not found on server: " + AppUtils.getPrefString(getActivity(), "speed_test_server_http_default"));

                            Toast.makeText(getActivity(), "Download error", Toast.LENGTH_LONG).show();

                            resetTestButton();

                        }
                    });

                }

            } catch (Exception e) {
                // Reached when the server cannot be resolved or reached, including an out-of-range
                // HTTP probe; only the flags change via cancelTest.
                e.printStackTrace();
                AppUtils.showToast(getActivity(), "Server unreachable, please try later");
                cancelTest("HTTP - Server unreachable");

            }

        }


    };

    String[][] unusedServerGrid =  {null};
    boolean unusedFlag=false;

    // CLI
    Button selectServerButton;
    JSONObject[] jsonResults = new JSONObject[10];
    /**
     * Created on the thread that builds the fragment, the main thread, and used to poll the
     * web-page test every second.
     */
    Handler uiHandler = new Handler();
    Button beginButton;
    AlertDialog serverDialog;


    // AGCOM
    SpeedTestOoklaData resultData = new SpeedTestOoklaData();
    /**
     * Makes sure the web-page test result is posted only once per dialog, since polling continues
     * after the page shows the final figures.
     */
    boolean resultSent = false;


    /**
     * The Python-module test's server selection; null means no server has been chosen yet, and the
     * start button refuses to run until BestServerTask or a list click sets it.
     */
    int[] serverIds = null;

    /**
     * Cancels the periodic card refresh started by onResume. The catch covers refreshTask being null
     * when onResume has not run.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            refreshTask.cancel();
            refreshTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the icon refresh that picks up permission changes made in system settings, such as
     * granting overlay access.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refresh the card icons according to the current permissions and services
        refreshTask = new TimerTask() {

            @Override
            public void run() {
                // The timer runs on its own thread, so every card change and the adapter
                // notification are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (hasUsageAccess()) {
                            appUsageCard.setLocalImageResource("card_app_usage_on");
                            appUsageCard.setDescription("");

                        } else {
                            appUsageCard.setLocalImageResource("card_app_usage_off");
                            appUsageCard.setDescription(getString(R.string.main_tv_presstoenable));
                        }

                        if (AppUtils.getPrefBoolean(getActivity(), "qoe_module")) {
                            moduleCard.setLocalImageResource("card_module_on");
                            moduleCard.setDescription("");
                        } else {
                            moduleCard.setLocalImageResource("card_module_off");
                            moduleCard.setDescription(getString(R.string.main_tv_presstoenable));
                        }
                        // The status string is compared literally; getServiceStatus returns only
                        // "Running" or "Not Running".
                        if (getServiceStatus(getActivity(), ThroughputServiceTV.class.getSimpleName()).equals("Running")) {
                            throughputCard.setLocalImageResource("card_throughput_on");
                        } else {
                            throughputCard.setLocalImageResource("card_throughput_off");
                        }
                        // Below API 23 the overlay permission needs no runtime check, so the card
                        // is left as buildCards set it.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (Settings.canDrawOverlays(getActivity())) {
                                overlayCard.setLocalImageResource("card_overlay_on");
                                overlayCard.setDescription("");
                            } else {
                                overlayCard.setLocalImageResource("card_overlay_off");
                                overlayCard.setDescription(getString(R.string.main_tv_presstoenable));
                            }
                        }
                        if (isAccessibilityEnabled()) {
                            accessibilityCard.setLocalImageResource("card_accessibility_on");
                            accessibilityCard.setDescription("");
                        } else {
                            accessibilityCard.setLocalImageResource("card_accessibility_off");
                            accessibilityCard.setDescription(getString(R.string.main_tv_presstoenable));
                        }

                        // Notifies the grid that the first eight positions changed so the cards
                        // redraw with their new icons.
                        try {
                            // Failures are caught so one refresh error does not crash the screen.
                            cardsAdapter.notifyArrayItemRangeChanged(0, 8);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        // A new Timer each time, since onPause cancels the previous one and a cancelled Timer
        // cannot be scheduled again.
        refreshTimer = new Timer();
        // First run after 2 s and then every 2 s; on first display setupRowsAndCards builds the
        // cards after 1 s, so in the usual order they exist by the first run.
        refreshTimer.schedule(refreshTask, 2000, 2000);

    }

    /**
     * Full stop of a running test: set the flags, close every open stream connection so blocked
     * reads and writes fail, cancel the AsyncTasks, then restore the button. It also runs when no
     * test has started, since connections and tasks are null-checked.
     */
    private void abortTest(String cancelReason) {
        cancelTest(cancelReason);
        disconnectDownloads();
        disconnectUploads();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        if (uploadTask != null) {
            uploadTask.cancel(true);

        }
        if (ooklaTask != null) {
            ooklaTask.cancel(true);
        }

        resetTestButton();

    }

    /**
     * Network access is not allowed on the main thread, so the latency measurement and everything
     * it chains to start on a new thread.
     */
    private void startDownloadTest() {
        EventManager.broadcastStatus(getActivity(), "SPEED_TEST_CONNECTING");
        phase = "DL";
        speedTestData.setLocation(location);

        // A plain Thread rather than an AsyncTask; pingRunnable hands control to DownloadTestTask
        // itself.
        Thread thread=new Thread(pingRunnable);
        thread.start();

    }

    /**
     * Only records state: it stops no stream or task. abortTest calls it first and then
     * disconnects and cancels.
     */
    private void cancelTest(String reason) {
        Log.d(logTag, "cancelTest: " + reason);
        testCancelled = true;
        testRunning = false;
        cancelReason = reason;
    }

    /**
     * Returning true consumes every touch, so the embedded web page cannot be operated by hand.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Must run before startDownloadTest: it replaces speedTestData, which pingRunnable writes
     * into, and resets the peak and total counters of NetSpeedService.
     */
    private void resetTestViews(){
        downloadText.setText("- Mbps");
        uploadText.setText("- Mbps");
        pingText.setText("- ms");
        // jitterText is bound only by the HTTP test dialog, so the try covers it still being null
        // when only the other test dialog has been opened.
        try{
            jitterText.setText("- ms");
        }catch (Exception e){}

        NetSpeedService.resetPeaks();
        NetSpeedService.resetTotals();
        speedTestData = new SpeedTestData();
    }

    /**
     * Builds the twelve cards in display order, choosing on/off icons from the current permissions
     * and service state. Clicks are dispatched by title, so any title changed here must also be
     * changed in the switch in setupRowsAndCards.
     */
    private void buildCards() {
        appUsageCard = new Card();
        appUsageCard.setType(Card.Type.GRID_SQUARE);
        appUsageCard.setTitle(getString(R.string.start_tv_appusage_title));
        if (hasUsageAccess()) {
            appUsageCard.setLocalImageResource("card_app_usage_on");
            appUsageCard.setDescription("");

        } else {
            appUsageCard.setLocalImageResource("card_app_usage_off");
            appUsageCard.setDescription(getString(R.string.main_tv_presstoenable));
        }
        cards.add(appUsageCard);


        moduleCard = new Card();
        moduleCard.setType(Card.Type.GRID_SQUARE);
        moduleCard.setTitle(getString(R.string.passive_module));
        if (AppUtils.getPrefBoolean(getActivity(), "qoe_module")) {
            moduleCard.setLocalImageResource("card_module_on");
            moduleCard.setDescription("");
        } else {
            moduleCard.setLocalImageResource("card_module_off");
            moduleCard.setDescription(getString(R.string.main_tv_presstoenable));
        }
        cards.add(moduleCard);

        throughputCard = new Card();
        throughputCard.setType(Card.Type.GRID_SQUARE);
        throughputCard.setTitle("Throughput Service");
        if (getServiceStatus(getActivity(), ThroughputServiceTV.class.getSimpleName()).equals("Running")) {
            throughputCard.setLocalImageResource("card_throughput_on");
        } else {
            throughputCard.setLocalImageResource("card_throughput_off");
        }
        cards.add(throughputCard);

        speedTestOoklaCard = new Card();
        speedTestOoklaCard.setType(Card.Type.GRID_SQUARE);
        speedTestOoklaCard.setTitle("Speed Test Ookla");
        speedTestOoklaCard.setLocalImageResource("card_speedtest_ookla_");
        cards.add(speedTestOoklaCard);

        speedTestAgcomCard = new Card();
        speedTestAgcomCard.setType(Card.Type.GRID_SQUARE);
        speedTestAgcomCard.setTitle("Speed Test Agcom");
        speedTestAgcomCard.setLocalImageResource("card_speedtest_agcom");
        cards.add(speedTestAgcomCard);

        speedTestSmartsCard = new Card();
        speedTestSmartsCard.setType(Card.Type.GRID_SQUARE);
        speedTestSmartsCard.setTitle("Speed Test Smarts");
        speedTestSmartsCard.setLocalImageResource("card_speedtest");
        cards.add(speedTestSmartsCard);

        overlayCard = new Card();
        overlayCard.setType(Card.Type.GRID_SQUARE);
        overlayCard.setTitle(getString(R.string.main_tv_overlay_title));
        // Before API 23 the overlay permission is granted at install, so the card is shown as on
        // without a check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(getActivity())) {
                overlayCard.setLocalImageResource("card_overlay_on");
                overlayCard.setDescription("");
            } else {
                overlayCard.setLocalImageResource("card_overlay_off");
                overlayCard.setDescription(getString(R.string.main_tv_presstoenable));
            }
        } else {
            overlayCard.setLocalImageResource("card_overlay_on");
        }
        cards.add(overlayCard);

        accessibilityCard = new Card();
        accessibilityCard.setType(Card.Type.GRID_SQUARE);
        accessibilityCard.setTitle(getString(R.string.main_tv_accessibility_title));
        if (isAccessibilityEnabled()) {
            accessibilityCard.setLocalImageResource("card_accessibility_on");
            accessibilityCard.setDescription("");
        } else {
            accessibilityCard.setLocalImageResource("card_accessibility_off");
            accessibilityCard.setDescription(getString(R.string.main_tv_presstoenable));
        }
        cards.add(accessibilityCard);

        infoCard = new Card();
        infoCard.setType(Card.Type.GRID_SQUARE);
        infoCard.setTitle("Info");

        infoCard.setLocalImageResource("card_info");
        cards.add(infoCard);

        feedbackCard = new Card();
        feedbackCard.setType(Card.Type.GRID_SQUARE);
        feedbackCard.setTitle("Feedback");

        feedbackCard.setLocalImageResource("card_feedback");
        cards.add(feedbackCard);

        logoutCard = new Card();
        logoutCard.setType(Card.Type.GRID_SQUARE);
        logoutCard.setTitle("Logout");

        logoutCard.setLocalImageResource("card_logout");
        cards.add(logoutCard);

        quitCard = new Card();
        quitCard.setType(Card.Type.GRID_SQUARE);
        quitCard.setTitle(getString(R.string.main_tv_quit));

        quitCard.setLocalImageResource("card_quit");
        cards.add(quitCard);

        // Inserts the whole list at position 0 of the still-empty adapter.
        cardsAdapter.addAll(0, cards);

    }

    /**
     * setupRowsAndCards must run first, as it installs the adapter and click listener that the
     * grid needs before it is shown.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(getString(R.string.app_name));
        // Also starts the throughput service if the module preference is already on.
        setupRowsAndCards();
        new FetchTriggerTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new FetchSurveyTriggerTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Long click is enabled only while testing, which is how the hold-to-stop handler becomes
     * reachable; swiping the pager is disabled for the duration.
     */
    private void setTestingState() {
        testRunning = true;
        SwipeableViewPager.setSwipeable(false);
        testButton.setLongClickable(true);
        testButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(),R.drawable.button_background_disabled));
        testButton.setText("Testing...\nHold button to stop");
        testButton.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.white));

    }
    /**
     * Same state as setTestingState but without the hold-to-stop hint; the Python-module task
     * applies it in its onPreExecute.
     */
    private void setTestingStateShort() {
        testRunning = true;
        SwipeableViewPager.setSwipeable(false);
        testButton.setLongClickable(true);
        testButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(),R.drawable.button_background_disabled));
        testButton.setText("Testing...");
        testButton.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.white));

    }

    /**
     * Restores the idle button after a stop or error; it differs from resetTestButtonAfterTest
     * only in the two-line label.
     */
    private void resetTestButton() {
        testRunning = false;
        SwipeableViewPager.setSwipeable(true);
        testButton.setEnabled(true);
        testButton.setLongClickable(false);
        testButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(),R.drawable.button_background));
        testButton.setText("Begin\nSpeed Test");
        testButton.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }


    /**
     * Used when the Python-module test completes; same state as resetTestButton with a one-line
     * label.
     */
    private void resetTestButtonAfterTest() {
        testRunning = false;
        SwipeableViewPager.setSwipeable(true);
        testButton.setEnabled(true);
        testButton.setLongClickable(false);
        testButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(),R.drawable.button_background));
        testButton.setText("Begin Speed Test");
        testButton.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    /**
     * Called from UploadTestTask.onPostExecute on success; it submits resultData and restores the
     * button.
     */
    private void endTest() {
        Log.d(logTag, "endTest: ");

        testRunning = false;

        // SendResultTask serialises resultData in doInBackground, so it sends the object as it
        // stands when that runs.
        new SendResultTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        resetTestButton();
    }

    /**
     * Reports only "WIFI" or "ETHERNET"; any other transport, or none, yields "NO CONNECTION".
     */
    private String getConnectionType() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // From API 23 the capabilities of the active network are read; older versions ask for
        // Wi-Fi first and then Ethernet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return "NO CONNECTION";
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ETHERNET";
            }
        } else {
            // Wi-Fi is checked first, so a device connected on both reports "WIFI".
            NetworkInfo n = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (n != null && n.isConnected()) {
                return "WIFI";
            }
            n = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (n != null && n.isConnected()) {
                return "ETHERNET";
            }
        }

        // Reached by cellular or other transports as well as by no network at all.
        return "NO CONNECTION";
    }

    /**
     * Replaces resultData with a fresh object holding the stored account and device IDs, the test
     * type, a UTC timestamp and the connection type. Each test calls it before writing figures;
     * the web-page test calls it only when the page shows its final result.
     */
    private void initResultData(String type) {
        resultData = new SpeedTestOoklaData();
        resultData.setIdLicense(AppUtils.getPrefString(getActivity(), "ID_LICENSE"));
        resultData.setIdClient(AppUtils.getPrefString(getActivity(), "idClient"));
        resultData.setIdAccount(AppUtils.getPrefString(getActivity(), "ID_ACCOUNT"));
        resultData.setIdDevice(AppUtils.getPrefString(getActivity(), "ID_DEVICE"));

        resultData.setType(type);
        resultData.setTimestamp(AppUtils.getUtcTimestamp());
        resultData.setTechnology(getConnectionType());

    }

    /**
     * Asks AppOpsManager for this app's usage-stats permission; only MODE_ALLOWED counts, so
     * MODE_DEFAULT is treated as not granted.
     */
    private boolean hasUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getActivity().getPackageName());
        // Both buildCards and the refresh task use this to pick the icon of the app-usage card.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Matches only services whose class is in com.mitavan.smartagentpro.qoe.services; serviceName
     * must be the simple class name. Returns "Running" or "Not Running", which callers compare
     * literally.
     */
    public static String getServiceStatus(Context context, String serviceName) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE means no limit on the list; on API 26 and later the system returns
        // only the caller's own services, which covers this app's services.
        List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

            // The full class name is rebuilt from the fixed package, so passing a qualified name
            // or a service from another package never matches.
            if (runningServiceInfo.service.getClassName().equals("com.mitavan.smartagentpro.qoe.services." + serviceName)) {
                serviceRunning = true;

                break;
            }
        }
        if (serviceRunning) {
            return "Running";
        }
        return "Not Running";
    }
    /**
     * Same lookup as getServiceStatus returning a boolean; startThroughputService uses it.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

            if (runningServiceInfo.service.getClassName().equals("com.mitavan.smartagentpro.qoe.services." + serviceName)) {
                serviceRunning = true;

                break;
            }
        }
        return serviceRunning;
    }


    /**
     * Schedules the alarms every time, but starts the service only if it is not already running
     * and usage access has been granted.
     */
    private void startThroughputService() {
        new SetAlarmTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // Without usage access the service is not started, though the alarms from SetAlarmTask are
        // still set.
        if (!isServiceRunning(getActivity(), ThroughputServiceTV.class.getSimpleName())) {
            if (hasUsageAccess()) {
                if (Build.VERSION.SDK_INT >= 26) {
                    getActivity().startForegroundService(new Intent(getActivity(), ThroughputServiceTV.class));
                } else {
                    getActivity().startService(new Intent(getActivity(), ThroughputServiceTV.class));
                }

            }
        }

    }


    /**
     * Shows the average download rate since the baseline on the dial, switching to a larger dial
     * face when needed. For 25,000,000 bytes in 2,000 ms: 12,500,000 B/s × 8 / 1,000,000 = 100
     * Mbps.
     */
    private void updateDownloadSpeedometer() {
        try {
            long bytesSinceBaseline = TrafficStats.getTotalRxBytes() - rxBytesBefore;
            // Long arithmetic: bytes times 1000 divided by elapsed milliseconds gives bytes per
            // second.
            long bytesPerSecond = bytesSinceBaseline * 1000 / (System.currentTimeMillis() - rxTimeBefore);
            float mbps = ((float) bytesPerSecond * 8) /
                    1000000;

            // Switch to a larger dial when the speed exceeds the current scale
            if (mbps > 500) {
                // The dial only grows within a test; each step checks needleMaxScale so a smaller
                // face never replaces a larger one. Tracing 100 Mbps from 50: it is over 52.5 and
                // the scale is under 100, so the 100 dial is chosen; a later 110 Mbps passes 105
                // and moves to 200.
                needleMaxScale = 1000;
                speedometerBackground.setImageResource(R.mipmap.speedometer_new_1000);


            } else if (mbps > (300 * scaleFactor) && needleMaxScale < 1000) {
                needleMaxScale = 500;
                speedometerBackground.setImageResource(R.mipmap.speedometer_new_500);


            } else if (mbps > (200 * scaleFactor) && needleMaxScale < 300) {
                needleMaxScale = 300;
                speedometerBackground.setImageResource(R.mipmap.speedometer_new_300);


            } else if (mbps > (100 * scaleFactor) && needleMaxScale < 200) {
                needleMaxScale = 200;
                speedometerBackground.setImageResource(R.mipmap.speedometer_new_200);

            } else if (mbps > (50 * scaleFactor) && needleMaxScale < 100) {
                needleMaxScale = 100;
                speedometerBackground.setImageResource(R.mipmap.speedometer_new_100);
            }
            // The needle sweeps from -113 to +113 degrees over the dial's full scale
            float rotation = (mbps * 226 / needleMaxScale) - 113;
            // The needle is clamped to the dial's ends; e.g. 250 Mbps on the 300 dial gives 250 ×
            // 226 / 300 − 113 ≈ 75.3 degrees, and anything above the scale stops at 113.
            if (rotation < -113) {
                rotation = -113;
            }
            if (rotation > 113) {
                rotation = 113;
            }
            needleView.animate().rotation(rotation).setDuration(300).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the 50 Mbps face and the left stop; called between phases so the upload starts
     * from zero on the smallest dial.
     */
    private void resetNeedle() {
        needleMaxScale = 50;
        needleView.animate().rotation(-113).setDuration(1000).start();
        speedometerBackground.setImageResource(R.mipmap.speedometer_new_50);
    }

    /**
     * Upload twin of updateDownloadSpeedometer, using transmitted bytes and the tx baselines.
     */
    private void updateUploadSpeedometer() {
        try {
            long bytesSinceBaseline = TrafficStats.getTotalTxBytes() - txBytesBefore;
            long bytesPerSecond = bytesSinceBaseline * 1000 / (System.currentTimeMillis() - txTimeBefore);
            float mbps = ((float) bytesPerSecond * 8) /
                    1000000;

            if (mbps > 500) {
                needleMaxScale = 1000;
                speedometerBackground.setImageResource(R.mipmap.speedometer_new_1000);


            } else if (mbps > (300 * scaleFactor) && needleMaxScale < 1000) {
                needleMaxScale = 500;
                speedometerBackground.setImageResource(R.mipmap.speedometer_new_500);


            } else if (mbps > (200 * scaleFactor) && needleMaxScale < 300) {
                needleMaxScale = 300;
                speedometerBackground.setImageResource(R.mipmap.speedometer_new_300);


            } else if (mbps > (100 * scaleFactor) && needleMaxScale < 200) {
                needleMaxScale = 200;
                speedometerBackground.setImageResource(R.mipmap.speedometer_new_200);

            } else if (mbps > (50 * scaleFactor) && needleMaxScale < 100) {
                needleMaxScale = 100;
                speedometerBackground.setImageResource(R.mipmap.speedometer_new_100);
            }
            // Same mapping as the download dial: 0 Mbps at −113 degrees and full scale at +113.
            float rotation = (mbps * 226 / needleMaxScale) - 113;
            if (rotation < -113) {
                rotation = -113;
            }
            if (rotation > 113) {
                rotation = 113;
            }
            needleView.animate().rotation(rotation).setDuration(300).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs a blocking HTTP post, so it must run off the main thread; PublicIpTask calls it
     * from doInBackground. It does anything only when isp contains the fixed substring tested
     * below, and it writes the static NAS fields.
     */
    public static void lookupNasInfo(Context context, String ip, String isp) {
        // For any other ISP the NAS fields keep their earlier values.
        if (isp.contains("Telecom")) {
            // has IP changed or nas info null?
            if (!ip.equals(lastCheckedIp) || nasName == null) {
                // Posts the getNas action with the public IP to the client server configured in
                // preferences and maps the JSON reply.
                try {
                    Map<String, String> reqParams = new HashMap<>();
                    reqParams.put("action", "getNas");
                    reqParams.put("publicIP", ip);
                    Map<String, String> stringMap = HttpUtil.postFormParams(
                            AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php",
                            reqParams
                    );
                    String bodyResponse = stringMap.get("bodyResponse");
                    EasyApiResponse easyApiResponse = new JsonMapper().fromJson(bodyResponse, EasyApiResponse.class);
                    // No fault: the first presence entry and the first service profile fill the
                    // fields. With a fault, the NAS fields are cleared and its status text is kept
                    // instead.
                    if (easyApiResponse.getFault() == null) {
                        nasName = easyApiResponse.getPresenceInfo().get(0).getNasName();
                        nasIp = easyApiResponse.getPresenceInfo().get(0).getNasIp();
                        nasStatus = "OK";
                        tguNumber = easyApiResponse.getTechnicalInfo().getTgu();
                        serviceTypeName = easyApiResponse.getTechnicalInfo().getTkProfile().get(0).getServiceType().getName();

                    } else {
                        nasName = null;
                        nasIp = null;
                        nasStatus = easyApiResponse.getFault().getStatus();
                        tguNumber = null;
                        serviceTypeName = null;
                    }

                } catch (Exception e) {
                    // On an exception nasStatus becomes "API Unreachable"; tguNumber and
                    // serviceTypeName keep their previous values.
                    e.printStackTrace();
                    nasName = null;
                    nasIp = null;
                    nasStatus = "API Unreachable";
                }
            }
        }
    }



    /**
     * Looks up the public IP and ISP through a public IP information service, rotates the IP pair
     * kept by ThroughputServiceTV and then runs the NAS lookup. Each test dialog starts it, and it
     * finishes asynchronously, so a test that completes first uses whatever the static fields held
     * before.
     */
    private class PublicIpTask extends AsyncTask<String, Integer, String> {
        private Context context;

        PublicIpTask(Context context) {
            this.context = context;
        }

        /**
         * Returns null in every case; results are published only through the static fields.
         */
        @Override
        protected String doInBackground(String... s) {
            try {
                if (AppUtils.isNetworkConnected(context)) {
                    URL url = new URL("https://ipinfo.io/json");
                    String response = HttpUtil.fetchUrlBody(url);
                    IpInfo ipInfo = new JsonMapper().fromJson(response, IpInfo.class);
                    // The org field starts with an AS number, which is dropped: "AS64500 Example
                    // Net" gives isp "Example Net".
                    String[] ispArray = ipInfo.getOrg().split(" ");
                    isp = TextUtils.join(" ", Arrays.copyOfRange(ispArray, 1, ispArray.length));
                    publicIp = ipInfo.getIp();
                    // The service's previous IP becomes its last-checked IP before the new one is
                    // stored, so it can tell when the address changes.
                    ThroughputServiceTV.lastCheckedIp = ThroughputServiceTV.publicIp;
                    ThroughputServiceTV.publicIp = publicIp;
                    if (publicIp != null && isp != null) {
                        lookupNasInfo(context, publicIp, isp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * Tries the usage-access settings screen, falls back to the general settings screen, and shows
     * a toast that fits whichever opened, or a third one if neither could.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestUsageAccess() {
        Log.e(logTag, "requestReadNetworkHistoryAccess: ");

        try {
            // startActivity throws when no activity handles the intent, which sends control to the
            // fallback.
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            Toast.makeText(getActivity(), getString(R.string.start_tv_appusage_toast_1), Toast.LENGTH_LONG).show();

        } catch (Exception ex) {
            try {

                startActivity(new Intent(Settings.ACTION_SETTINGS));
                Toast.makeText(getActivity(), getString(R.string.start_tv_appusage_toast_2), Toast.LENGTH_LONG).show();

            } catch (Exception eb) {
                eb.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.start_tv_appusage_toast_3), Toast.LENGTH_LONG).show();

            }
            ex.printStackTrace();
        }


    }

    /**
     * Sets up the grid, the click dispatcher and the delayed card build, and starts the throughput
     * service when the module preference is on but the service is not running.
     */
    private void setupRowsAndCards() {
        // A single row presenter changed to three columns, so twelve cards form four rows.
        VerticalGridPresenter rowsPresenter = new VerticalGridPresenter(1);
        rowsPresenter.setNumberOfColumns(3);
        setGridPresenter(rowsPresenter);
        CardPresenter cardsPresenter = new CardPresenter(getActivity());
        cardsAdapter = new ArrayObjectAdapter(cardsPresenter);
        setAdapter(cardsAdapter);
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder viewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Card) {

                    try {
                        Log.e("CLICCATO", "onItemClicked: " + ((Card) item).getTitle());

                        // Titles are matched in English and Italian, since some card titles come
                        // from localized resources; a card whose title matches no case does
                        // nothing.
                        switch (((Card) item).getTitle()) {

                            case "Throughput Service": {
                                Toast.makeText(getActivity(), "Throughput Service is " + getServiceStatus(getActivity(), ThroughputServiceTV.class.getSimpleName()), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case "Quit":
                            case "Esci": {
                                getActivity().finishAfterTransition();
                                break;
                            }
                            case "Info": {
                                startActivity(new Intent(getActivity(), InfoActivityTV.class));
                                break;
                            }

                            case "Feedback": {
                                startActivity(new Intent(getActivity(), FeedbackActivityTV.class));

                                break;
                            }

                            case "App Usage Statistics":
                            case "Accesso ai dati di utilizzo": {
                                if (hasUsageAccess()) {
                                    Toast.makeText(getActivity(), getString(R.string.main_tv_toast_appusageallowed),Toast.LENGTH_SHORT).show();
                                } else {
                                    requestUsageAccess();
                                }
                                break;
                            }

                            case "Passive Module":
                            case "Modulo Passivo": {
                                // Toggles the module: turning it on stores the flag, fetches
                                // configuration and starts the service; turning it off stops the
                                // service and cancels its alarms. Either way the new state is
                                // reported by QoeStatusTask.
                                if (!AppUtils.getPrefBoolean(getActivity(), "qoe_module")) {
                                    Toast.makeText(getActivity(), getString(R.string.main_tv_toast_moduleenable),Toast.LENGTH_SHORT).show();
                                    AppUtils.putPrefBoolean(getActivity(), "qoe_module", true);
                                    new FetchConfigTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    startThroughputService();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.main_tv_toast_moduledisable),Toast.LENGTH_SHORT).show();
                                    AppUtils.putPrefBoolean(getActivity(), "qoe_module", false);
                                    getActivity().stopService(new Intent(getActivity(), ThroughputServiceTV.class));
                                    new CancelAlarmsTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                // Runs after both branches, so the server learns of every toggle
                                // made by the user.
                                new QoeStatusTask(getActivity(), "toggledByUser", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                                break;

                            }

                            case "Display over other apps":
                            case "Mostra sulle altre app": {
                                // One manufacturer and model pair gets a not-supported toast
                                // instead of the permission screen.
                                if (Build.MANUFACTURER.equals("Technicolor") && Build.MODEL.equals("TIM_BOX")) {
                                    Toast.makeText(getActivity(), getString(R.string.main_tv_toast_accessibility_not_supported), Toast.LENGTH_LONG).show();

                                } else {
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        if (!Settings.canDrawOverlays(getActivity())) {
                                            try {
                                                // Opens the system overlay-permission screen; the
                                                // card's new state is picked up by the 2 s refresh
                                                // when the fragment resumes.
                                                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 355);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Toast.makeText(getActivity(), getString(R.string.main_tv_toast_overlay),Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                break;
                            }
                            case "Accessibility":
                            case "Accessibilit\u00e0": {
                                if (Build.MANUFACTURER.equals("Technicolor") && Build.MODEL.equals("TIM_BOX")) {
                                    Toast.makeText(getActivity(), getString(R.string.main_tv_toast_accessibility_not_supported),Toast.LENGTH_LONG).show();

                                } else {
                                    // Explains the accessibility setting first; only the positive
                                    // button opens settings, and the dialog cannot be dismissed by
                                    // pressing outside it.
                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                    alert.setTitle(getString(R.string.main_tv_accessibility_popup_title));
                                    alert.setMessage(getString(R.string.main_tv_accessibility_popup_message));
                                    alert.setCancelable(false);
                                    alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                                    alert.setPositiveButton(getString(R.string.main_tv_accessibility_popup_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            try {
                                                // Opens general settings, from which the user must
                                                // enable the service by hand; the card reflects the
                                                // result after the next refresh.
                                                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 701);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Toast.makeText(getActivity(), getString(R.string.main_tv_toast_accessibility),Toast.LENGTH_LONG).show();

                                        }
                                    });
                                    AlertDialog alertDialog = alert.create();
                                    try {
                                        alertDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;

                                }
                                break;

                            }
                            // Each speed test card opens its own dialog; none starts measuring
                            // until the dialog's button is pressed, except the web-page test,
                            // which starts as soon as the page loads.
                            case "Speed Test Ookla": {
                                startOoklaCliTest();
                                break;
                            }
                            case "Speed Test Agcom": {
                                startAgcomTest();
                                break;
                            }
                            case "Speed Test Smarts": {
                                startSmartsTest();
                                break;
                            }

                            // Logout clears the stored credentials and module state, stops the
                            // service and its alarms, tells the server, clears the session and
                            // local database, then opens the login activity and closes this one.
                            case "Logout": {


                                // The credential keys are cleared and access_saved is false, so
                                // the next start does not reuse the stored login.
                                AppUtils.putPrefString(getActivity(), "access_userid", null);
                                AppUtils.putPrefString(getActivity(), "access_ed", null);
                                AppUtils.putPrefBoolean(getActivity(), "access_saved", false);
                                AppUtils.putPrefBoolean(getActivity(), "qoe_module", false);
                                AppUtils.putPrefInt(getActivity(), "version", 0);
                                getActivity().stopService(new Intent(getActivity(), ThroughputServiceTV.class));
                                new CancelAlarmsTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                new LoginStatusTask(getActivity(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                new ClearSessionTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                // The login activity is started before this activity finishes, so
                                // the app never ends up with no screen.
                                startActivity(new Intent(getActivity(), ActivityTV.class));

                                // Clears the local database on this thread; the status report that
                                // follows runs on the executor.
                                QoeDatabaseUtils.clearAll(getActivity());
                                new QoeStatusTask(getActivity(), "Logged out", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                getActivity().finishAfterTransition();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The entrance transition waits until the cards are added one second later, so the grid
        // appears filled and not empty.
        prepareEntranceTransition();
        Handler handler = new Handler();
        // Posted to the main-thread handler, so buildCards touches the adapter on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buildCards();
                startEntranceTransition();
            }
        }, 1000);
        // Restarts the throughput service on every screen creation if the module was left on.
        if (AppUtils.getPrefBoolean(getActivity(), "qoe_module")) {
            if (getServiceStatus(getActivity(), ThroughputServiceTV.class.getSimpleName()).equals("Not Running")) {
                if (Build.VERSION.SDK_INT >= 26) {
                    getActivity().startForegroundService(new Intent(getActivity(), ThroughputServiceTV.class));
                } else {
                    getActivity().startService(new Intent(getActivity(), ThroughputServiceTV.class));
                }

            }
        }
    }

    /**
     * True only when accessibility is enabled globally and this app's own service appears in the
     * enabled-services list.
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        try {
            // A missing setting leaves the value at 0, which counts as disabled.
            accessibilityEnabled = Settings.Secure.getInt(
                    getActivity().getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("AccessibilityEnabled", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter =
                new TextUtils.SimpleStringSplitter(':');

        // The list is colon-separated:
        // "a/a.X:com.mitavan.smartagentpro/com.mitavan.smartagentpro.services.MouseEventService"
        // is split into two entries, and the second matches ignoring case.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    getActivity().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();
                    if (accessabilityService.equalsIgnoreCase("com.mitavan.smartagentpro/com.mitavan.smartagentpro.services.MouseEventService")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Runs the web-page test in a non-interactive WebView inside a dialog, reads the page's
     * figures through a JavaScript bridge polled every second, and posts them once.
     */
    public void startAgcomTest() {
        // Starts the IP lookup now so that its results are likely in the static fields when the
        // page finishes measuring.
        new PublicIpTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setCancelable(true);


        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_speedtest_agcom, null);

        beginButton = view.findViewById(R.id.button_begin);
        selectServerButton = view.findViewById(R.id.button_select_server);


        ProgressBar progressBar = view.findViewById(R.id.progressBarCircular);
        final WebView webView = view.findViewById(R.id.webView);


        // Reset for each dialog, so every opening may submit one result.
        resultSent = false;
        // Touch input is consumed and the view is not focusable, so the page cannot be operated by
        // hand.
        webView.setOnTouchListener((v, event) -> consumeTouch(v, event));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);


        webView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setClickable(false);

        webView.setInitialScale(100);
        webView.setFocusable(false);
        // Receives the page HTML and extracts ping, download and upload once the measurement has finished
        class MyJavaScriptInterface {

            private Context ctx;

            MyJavaScriptInterface(Context ctx) {
                this.ctx = ctx;
            }

            /**
             * Called from JavaScript, on a WebView thread rather than the main thread, with the
             * page body as text at every poll. Nothing happens until the completion phrase
             * appears; then ping, download and upload are parsed and submitted.
             */
            @JavascriptInterface
            public void showHTML(String html) {

                // The page's fixed completion phrase; before it appears the figures are
                // incomplete, so earlier polls are ignored.
                if (html.contains("La misura \u00e8 terminata")) {
                    try {

                        // The body is split on the marker misura">: pieces 1, 2 and 3 hold ping,
                        // download and upload, each cut before its unit. For "misura">23 ms …
                        // misura">95.4 Mbps … misura">20.1 Mbps" this yields 23, 95.4 and 20.1.
                        String ping = html.split("misura\">")[1].split(" ms")[0];
                        String download = html.split("misura\">")[2].split(" Mbps")[0];
                        String upload = html.split("misura\">")[3].split(" Mbps")[0];
                        // The poll keeps running after completion, so this guard is what limits
                        // the result to one submission; a parse exception skips it and the next
                        // poll tries again.
                        if (!resultSent) {
                            initResultData("Agcom");

                            resultData.setPing(ping);
                            resultData.setDownloadSpeed(download);
                            resultData.setUploadSpeed(upload);
                            resultData.setPublicIP(publicIp);
                            resultData.setISP(isp);
                            resultData.setNasName(nasName);
                            resultData.setNasIp(nasIp);
                            resultData.setNasStatusResponseCode(nasStatus);
                            resultData.setTguNumber(tguNumber);
                            resultData.setServiceTypeName(serviceTypeName);
                            resultSent = true;
                            Log.e(logTag, "processContent: FINAL RESULT = " + new JsonMapper().toJson(resultData));
                            new SendResultTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    } catch (Exception e) {

                    }

                }
            }


        }

        // Exposes the interface to the page as window.HtmlViewer, the name the polling script
        // calls.
        webView.addJavascriptInterface(new MyJavaScriptInterface(
                getActivity()), "HtmlViewer");

        // Once the page has loaded, it hides the spinner, shows the page, injects the style below
        // and starts the poll loop.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Injects a style rule that hides elements of class speedTestAlert.
                view.loadUrl(
                        "javascript:(function(){"
                                + "document.head.insertAdjacentHTML(\"beforeend\", '<style>.speedTestAlert{display:none!important}</style>')"
                                + "})()");
                // Poll the page content every second
                final Runnable agcomTask = new Runnable() {
                    public void run() {
                        // Stops the poll once the WebView is detached, i.e. after the dialog has
                        // gone, since the runnable reschedules itself.
                        if (!androidx.core.view.ViewCompat.isAttachedToWindow(webView)) {
                            return;
                        }
                        webView.loadUrl("javascript:window.HtmlViewer.showHTML"
                                + "(document.getElementsByTagName('body')[0].innerHTML);");
                        // Reposts itself, so the page body is sent every second for as long as the
                        // WebView stays attached.
                        uiHandler.postDelayed(this, 1000);
                    }

                };
                // onPageFinished can run more than once; clearing the handler first leaves one
                // poll loop instead of several.
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.postDelayed(agcomTask, 1000);

            }
        });

        // Loading starts before the dialog is shown; the spinner covers the gap until
        // onPageFinished.
        webView.loadUrl("https://misurainternet.it/misura-speedtest/?speedtest=inizia");
        AlertDialog alert = alertBuilder.create();

        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setView(view);


        alert.show();
        // Loading about:blank ends the page and its measurement when the dialog closes.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                webView.loadUrl("about:blank");
            }
        });

    }

    /**
     * Asks the embedded Python speedtest module for the best server, stores its ID in serverIds
     * and shows a label for it; on failure it starts another search.
     */
    private class BestServerTask extends AsyncTask<String, Integer, String> {

        Python python;
        PyObject pyModule;
        Context context;
        PyObject pyServerObject;

        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                // The runtime is started only once per process, so every task checks before
                // starting it.
                if (!Python.isStarted()) {
                    Python.start(new AndroidPlatform(context));
                }
                python = Python.getInstance();
                pyModule = python.getModule("speedtest");
                pyServerObject = pyModule.callAttr("Speedtest");
                PyObject serversJson = pyServerObject.callAttr("get_best_server");

                // The module's answer is JSON for one server; serverIds holds just that server's
                // ID.
                Server server = new JsonMapper().fromJson(serversJson.toString(), Server.class);
                serverIds = new int[]{Integer.parseInt(server.getId())};

                Log.w(logTag, "doInBackground get_best_server: " + serversJson.toString());
                // Label format: "Sponsor (Name) - 12 km", with the distance truncated, so 12.8 km
                // shows as 12 km.
                return server.getSponsor() + " (" + server.getName() + ") - " + String.format("%s km", server.getD().intValue());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * onPostExecute runs on the main thread, so serverText can be set directly.
         */
        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                serverText.setText(s);

            } else {
                // A null result starts a fresh search, so a failing lookup repeats until one
                // succeeds.
                new BestServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

        }

        /**
         * Captures the activity on the main thread for use in doInBackground and shows the
         * searching label.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = getActivity();
            serverText.setText("Searching best server...");

        }
    }

    /**
     * Opens the Python-module test dialog: it binds the shared views, wires start, hold-to-stop
     * and server-choice buttons, and starts the best-server search.
     */
    public void startOoklaCliTest() {
        new PublicIpTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Cleared so an old choice is not reused; the button waits until a new search or choice
        // fills it.
        serverIds = null;


        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setCancelable(true);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_speedtest_cli, null);

        needleView = (ImageView) view.findViewById(R.id.needle);
        speedometerBackground = (ImageView) view.findViewById(R.id.speedometer_background);
        downloadText = (TextView) view.findViewById(R.id.txtDownload);
        uploadText = (TextView) view.findViewById(R.id.txtUpload);
        pingText = (TextView) view.findViewById(R.id.txtPing);
        serverText = (TextView) view.findViewById(R.id.server_textView);

        testButton = view.findViewById(R.id.button_begin);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts only when no test runs, MainActivity.canStartTest allows it and a server
                // is known; the views and resultData are reset before the task starts.
                if (!testRunning && MainActivity.canStartTest(getActivity(), "SPEED_TEST")) {


                    // Checked inside the guard so pressing early starts nothing; the toast below
                    // tells the user to wait.
                    if (serverIds != null) {
                        setTestingState();
                        resetNeedle();

                        resetTestViews();
                        initResultData("Ookla CLI");
                        ooklaTask = new OoklaSpeedTestTask(getActivity());
                        ooklaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

                // Shown whenever no server is set, whether or not a test was allowed.
                if (serverIds == null) {
                    Toast.makeText(getActivity(), "Searching for server...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Long press is honoured only while long-click is enabled, which setTestingState turns on
        // and the reset methods turn off.
        testButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                abortTest("Manually Stopped");
                return true;
            }
        });
        selectServerButton = view.findViewById(R.id.button_select_server);

        // Each press fetches the full server list again in the background.
        selectServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ServerListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setView(view);

        // Sets the rotation pivot at the horizontal centre and at 0.71428573 of the height once
        // the needle has its size; before layout, the width and height are zero.
        needleView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        needleView.setPivotX(needleView.getWidth() / 2);
                        needleView.setPivotY(needleView.getHeight() * 0.71428573f);

                    }
                });
        alert.show();
        // Runs after show, so the result has a visible serverText to write into.
        new BestServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Adapter for the server choice list: one row per server showing distance, sponsor, country
     * and name.
     */
    private class ServerListAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private List<Server> servers;

        private ServerListAdapter(List<Server> servers) {
            this.servers = servers;

            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return servers.size();
        }

        @Override
        public Object getItem(int position) {
            return servers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView when the list passes one, so rows are inflated only once.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_server, null);

            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            TextView sequenceLabel = (TextView) convertView.findViewById(R.id.sequence_label);
            TextView sequenceTextView = (TextView) convertView.findViewById(R.id.sequence_textView);
            TextView sizeLabel = (TextView) convertView.findViewById(R.id.size_label);
            TextView sizeTextView = (TextView) convertView.findViewById(R.id.size_textView);
            TextView latencyTextView = (TextView) convertView.findViewById(R.id.latencyValue_textView);

            // Distance is truncated to whole kilometres, like the best-server label.
            latencyTextView.setText(String.format("%s km", servers.get(position).getD().intValue()));
            text.setText(servers.get(position).getSponsor());
            sequenceTextView.setText(servers.get(position).getCountry());
            sizeTextView.setText(servers.get(position).getName());


            return convertView;
        }
    }

    /**
     * Gets the server list from the Python module, keeps one server per distance value, sorts by
     * distance and shows the result in a picker dialog whose choice sets serverIds.
     */
    private class ServerListTask extends AsyncTask<String, Integer, String> {
        Python python;
        PyObject pyModule;
        Context context;
        ArrayList<Server> servers;
        PyObject pyServerObject;
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                if (!Python.isStarted()) {
                    Python.start(new AndroidPlatform(context));
                }
                python = Python.getInstance();
                pyModule = python.getModule("speedtest");

                pyServerObject = pyModule.callAttr("Speedtest");
                PyObject serversJson = pyServerObject.callAttr("get_servers");
                Log.w(logTag, "doInBackground: " + serversJson.toString());
                // The JSON is a map from distance to the servers at that distance, read here with
                // Double keys.
                HashMap<Double, ArrayList<Server>> serverMap = new JsonMapper().fromJson(serversJson.toString(), new com.google.gson.reflect.TypeToken<HashMap<Double, ArrayList<Server>>>() {
                }.getType());
                servers = new ArrayList<>();

                // Keep the first server of each distance group
                for (Map.Entry<Double, ArrayList<Server>> temp : serverMap.entrySet()) {
                    // Only the first server of each distance is kept. For {12.3: [A, B], 4.1: [C]}
                    // the list is [A, C] before sorting.
                    servers.add(temp.getValue().get(0));

                }

                Log.e(logTag, "doInBackground: " + new JsonMapper().toJson(servers));

                // Ascending distance, so [A, C] from the example becomes [C, A] and the nearest
                // server is listed first.
                Collections.sort(servers, new Comparator<Server>() {
                    @Override
                    public int compare(Server lhs, Server rhs) {
                        return lhs.getD().compareTo(rhs.getD());
                    }
                });
                Log.i(logTag, "doInBackground ORDER: " + new JsonMapper().toJson(servers));


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Dismisses the progress dialog and shows the list; both dialog calls are wrapped because
         * the activity may be gone by now.
         */
        @Override
        protected void onPostExecute(String s) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If doInBackground failed, servers is still null when it is handed to the adapter.
            ServerListAdapter adapter = new ServerListAdapter(servers);

            try {
                ListView mListView = new ListView(getActivity());

                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The chosen server replaces serverIds and the label, in the same format
                        // BestServerTask uses.
                        serverIds = new int[]{Integer.parseInt(servers.get(i).getId())};
                        serverText.setText(servers.get(i).getSponsor() + " (" + servers.get(i).getName() + ") - " + String.format("%s km", servers.get(i).getD().intValue()));

                        try {
                            serverDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // A plain dialog that holds the list; serverDialog is kept so the click handler
                // can dismiss it.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity()).setView(mListView);
                serverDialog = dialogBuilder.create();

                serverDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);

                serverDialog.show();

            } catch (Exception e) {
                e.printStackTrace();

            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = getActivity();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Getting server list");
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts resultData as JSON to the client server with the insertSpeedTestOokla action; the
     * reply is only logged, so a failed post is not retried.
     */
    private class SendResultTask extends AsyncTask<String, String, String> {
        String serverUrl;

        @Override
        protected String doInBackground(String... strings) {


            Map<String, String> reqParams = new HashMap<>();

            // The base URL is read in onPreExecute, on the thread that starts the task.
            String postURL = serverUrl + "mobile/interface.php";
            reqParams.put("action", "insertSpeedTestOokla");
            reqParams.put("speedTestOoklaData", new JsonMapper().toJson(resultData));
            try {
                Map<String, String> resultMap = HttpUtil.postFormParams(postURL, reqParams);

                // Any code but "200" yields "error"; so do exceptions.
                if (resultMap.get("codeResponse").equals("200")) {
                    return resultMap.get("bodyResponse");
                } else {
                    return "error";
                }


            } catch (Exception e) {
                e.printStackTrace();
                return "error";

            }

        }

        /**
         * Runs on the calling thread; the web-page test starts this task from the JavaScript
         * bridge thread, so that is where this runs in that case.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            serverUrl = AppUtils.getPrefString(getActivity(), "url_server_client");
        }

        /**
         * Logs the server reply only.
         */
        @Override
        protected void onPostExecute(String s) {
            Log.e(logTag, "onPostExecute: SERVER RESPONSE = " + s);
        }
    }

    /**
     * Opens the HTTP test dialog, the only layout with a jitter view, and wires start and
     * hold-to-stop.
     */
    public void startSmartsTest() {
        new PublicIpTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setCancelable(true);


        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_speedtest, null);

        needleView = (ImageView) view.findViewById(R.id.needle);
        speedometerBackground = (ImageView) view.findViewById(R.id.speedometer_background);
        downloadText = (TextView) view.findViewById(R.id.txtDownload);
        uploadText = (TextView) view.findViewById(R.id.txtUpload);
        pingText = (TextView) view.findViewById(R.id.txtPing);
        // jitterText is bound only here, which resetTestViews allows for.
        jitterText = (TextView) view.findViewById(R.id.txtJitter);


        testButton = view.findViewById(R.id.btnBegin);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order matters: testing state, needle and views are reset, resultData is
                // replaced, then pingRunnable starts writing into the fresh objects.
                if (!testRunning && MainActivity.canStartTest(getActivity(), "SPEED_TEST")) {

                    setTestingState();
                    resetNeedle();

                    resetTestViews();
                    // The type recorded in the result is "Smarts".
                    initResultData("Smarts");
                    startDownloadTest();
                }
            }
        });
        // Long press aborts: the flags change, every stream is disconnected, the tasks are
        // cancelled and the button is restored.
        testButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                abortTest("Manually Stopped");
                return true;
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setView(view);

        needleView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        needleView.setPivotX(needleView.getWidth() / 2);
                        needleView.setPivotY(needleView.getHeight() * 0.71428573f);

                    }
                });
        alert.show();
    }

    /**
     * True when all eight flags are clear, which also holds before any stream has started.
     */
    public boolean allDownloadsDone() {
        return !downloadActive[0] && !downloadActive[1] && !downloadActive[2] && !downloadActive[3] && !downloadActive[4] && !downloadActive[5] && !downloadActive[6] && !downloadActive[7];

    }

    /**
     * Same check for the four upload streams. Entries 4 to 7 of uploadActive are never set.
     */
    public boolean allUploadsDone() {
        return !uploadActive[0] && !uploadActive[1] && !uploadActive[2] && !uploadActive[3];

    }

    /**
     * Sets the stop flag and disconnects each stored connection; a stream blocked in a read then
     * fails and clears its flag in its catch. Empty slots are skipped.
     */
    public void disconnectDownloads() {
        downloadStopped=true;
        try {
            if (downloadConnections[0] != null) {
                downloadConnections[0].disconnect();
            }
            if (downloadConnections[1] != null) {
                downloadConnections[1].disconnect();
            }
            if (downloadConnections[2] != null) {
                downloadConnections[2].disconnect();
            }
            if (downloadConnections[3] != null) {
                downloadConnections[3].disconnect();
            }
            if (downloadConnections[4] != null) {
                downloadConnections[4].disconnect();
            }
            if (downloadConnections[5] != null) {
                downloadConnections[5].disconnect();
            }
            if (downloadConnections[6] != null) {
                downloadConnections[6].disconnect();
            }
            if (downloadConnections[7] != null) {
                downloadConnections[7].disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same for the four upload connections; a write in progress fails once its connection is
     * disconnected.
     */
    public void disconnectUploads() {
        uploadStopped=true;
        if (uploadConnections[0] != null) {
            uploadConnections[0].disconnect();
        }
        if (uploadConnections[1] != null) {
            uploadConnections[1].disconnect();
        }
        if (uploadConnections[2] != null) {
            uploadConnections[2].disconnect();
        }
        if (uploadConnections[3] != null) {
            uploadConnections[3].disconnect();
        }

    }

    /**
     * Runs the Python module's download and upload in sequence with the live dial, shows each
     * result, fills resultData and fetches a share image; onPostExecute then posts the result and
     * restores the button.
     */
    private class OoklaSpeedTestTask extends AsyncTask<String, Integer, String> {

        Python python;
        PyObject pyModule;
        Context context;
        PyObject pyTestObject;
        String shareUrl;
        long startTimeMs;
        long rxStartBytes;


        OoklaSpeedTestTask(Context context) {
            this.context = context;
        }

        /**
         * The whole measurement happens here; views are updated through AppUtils.setTextOnUiThread
         * or posts to the main looper.
         */
        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                Timer timer = new Timer();
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                startTimeMs = System.currentTimeMillis();
                rxStartBytes = TrafficStats.getTotalRxBytes();

                rxBytesBefore = TrafficStats.getTotalRxBytes();
                rxTimeBefore = System.currentTimeMillis();

                // Dial samples every 300 ms during the download call; mainHandler moves each
                // update to the UI thread.
                downloadSampler = new TimerTask() {
                    @Override
                    public boolean cancel() {
                        timer.cancel();
                        return super.cancel();
                    }
                    @Override
                    public void run() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateDownloadSpeedometer();


                            }
                        });
                    }
                };


                // The first sample runs at once, which is why the baselines are set just above.
                timer.schedule(downloadSampler, 0, 300);

                // Restricts the module to the chosen server; without it the module uses its own
                // choice.
                if (serverIds != null) {
                    pyTestObject.callAttr("get_servers", serverIds);
                }

                // Blocks until the module's download test ends; its results object also carries
                // the ping.
                pyTestObject.callAttr("download");
                PyObject pyDownloadResults = pyTestObject.get("results");

                OoklaResult results = new JsonMapper().fromJson(pyDownloadResults.callAttr("dict").toString(), OoklaResult.class);
                pingMs = results.getPing().intValue();

                AppUtils.setTextOnUiThread(pingText, String.format("%s ms", pingMs));

                // Bits per second to Mbps: 94,500,000 / 1E06 = 94.5.
                downloadMbps = (results.getDownload()) / 1E06;

                // The comma that some locales give %.2f is replaced by a dot, and NaN becomes -1,
                // so "94,50" shows as "94.50 Mbps".
                AppUtils. setTextOnUiThread(downloadText, (String.format("%.2f", downloadMbps).replaceAll(",", ".")).replaceAll("NaN","-1") + " Mbps");

                if (downloadSampler != null) {
                    downloadSampler.cancel();
                }

                // resetNeedle touches views, so it is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        resetNeedle();

                    }
                });


                // Upload baselines are taken just before the upload so the dial reflects only that
                // phase.
                txBytesBefore = TrafficStats.getTotalTxBytes();
                txTimeBefore = System.currentTimeMillis();

                Timer uploadTimer = new Timer();
                final Handler uploadHandler = new Handler(Looper.getMainLooper());
                uploadSampler = new TimerTask() {
                    @Override
                    public boolean cancel() {
                        uploadTimer.cancel();
                        return super.cancel();
                    }
                    @Override
                    public void run() {
                        uploadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateUploadSpeedometer();
                            }
                        });
                    }
                };
                // First upload sample after 1 s, then every 300 ms.
                uploadTimer.schedule(uploadSampler, 1000, 300);

                // Blocks until the module's upload ends; its results object now holds the server
                // details as well.
                pyTestObject.callAttr("upload");
                PyObject pyUploadResults = pyTestObject.get("results");

                OoklaResult uploadResults = new JsonMapper().fromJson(pyUploadResults.callAttr("dict").toString(), OoklaResult.class);
                uploadMbps = (uploadResults.getUpload()) / 1E06;
                AppUtils.setTextOnUiThread(uploadText, (String.format("%.2f", uploadMbps).replaceAll(",", ".")).replaceAll("NaN","-1") + " Mbps");

                Log.i("TAG", "onCreate: RESULTS = " + new JsonMapper().toJson(uploadResults));

                // Same number format as the labels: two decimals, dot separator, NaN as -1.
                resultData.setPing("" + pingMs);
                resultData.setDownloadSpeed((String.format("%.2f", downloadMbps).replaceAll(",", ".")).replaceAll("NaN","-1"));
                resultData.setUploadSpeed((String.format("%.2f", uploadMbps).replaceAll(",", ".")).replaceAll("NaN","-1"));
                resultData.setServer(uploadResults.getServer().getSponsor());
                resultData.setLocation(uploadResults.getServer().getName());
                resultData.setCountry(uploadResults.getServer().getCountry());
                resultData.setHost(uploadResults.getServer().getHost());
                resultData.setDistance("" + uploadResults.getServer().getD().intValue());
                resultData.setPublicIP(publicIp);
                resultData.setISP(isp);
                resultData.setNasName(nasName);
                resultData.setNasIp(nasIp);
                resultData.setNasStatusResponseCode(nasStatus);
                resultData.setTguNumber(tguNumber);
                resultData.setServiceTypeName(serviceTypeName);
                // The share image is optional; a failure leaves shareUrl null and the result is
                // still posted.
                try {
                    PyObject item = pyUploadResults.callAttr("share");
                    shareUrl = item.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // After a failure the download sampler is stopped; onPostExecute still runs and
                // posts resultData as it stands.
                e.printStackTrace();
                if (downloadSampler != null) {
                    downloadSampler.cancel();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after a normal end, whether or not doInBackground succeeded.
         */
        @Override
        protected void onPostExecute(String s) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            if (uploadSampler != null) {
                uploadSampler.cancel();
            }

            resetNeedle();
            // Shows the share image in a dialog only when one was produced; the library loads it
            // into the view.
            if (shareUrl != null) {
                ImageView imageView = new ImageView(getActivity());
                com.squareup.picasso.Picasso.get().load(shareUrl).into(imageView);
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()).setView(imageView);
                AlertDialog alertDialog = alert.create();

                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                alertDialog.show();
            }
                // The result is posted after every normal end of the task, including after a
                // failure in doInBackground.
                new SendResultTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            resetTestButtonAfterTest();

        }

        /**
         * Runs instead of onPostExecute after abortTest, so a cancelled test posts no result.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (downloadSampler != null) {
                downloadSampler.cancel();
            }
            if (uploadSampler != null) {
                uploadSampler.cancel();
            }
            resetNeedle();
        }

        /**
         * Creates the module's Speedtest object on the calling main thread before doInBackground
         * uses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Python.isStarted()) {
                Python.start(new AndroidPlatform(getActivity()));
            }
            python = Python.getInstance();
            pyModule = python.getModule("speedtest");
            pyTestObject = pyModule.callAttr("Speedtest");
            // Replaces the label set by setTestingState in the click handler with the shorter one.
            setTestingStateShort();
        }
    }


    /**
     * One download stream. streamIndex is 1-based, from 1 to 8, and selects the slot in
     * downloadConnections and downloadActive.
     */
    public class DownloadFileRunnable implements Runnable {
        String url;
        int streamIndex;

        public DownloadFileRunnable(String url,
                                    int streamIndex) {
            this.url = url;
            this.streamIndex = streamIndex;

        }
        /**
         * All eight streams write the same cache file, which DownloadTestTask deletes afterwards;
         * speed is measured with TrafficStats, not from the file.
         */
        @Override
        public void run() {
            downloadStopped=false;
            downloadActive[streamIndex-1] = true;
        Log.d(logTag, "run: DownloadFileRunnable INIZIO DOWNLOAD: " + url);
        FileOutputStream outputStream = null;
        try {
            Log.w(logTag, "run: DownloadFileRunnable LANCIO NEL TRY DOWNLOAD: " + url);
            URL uri = new URL(url);
            // The connection is stored before connect so disconnectDownloads can reach it while
            // connecting or reading.
            downloadConnections[streamIndex - 1] = (HttpURLConnection) uri.openConnection();
            downloadConnections[streamIndex - 1].setDefaultUseCaches(false);
            downloadConnections[streamIndex - 1].setUseCaches(false);
            downloadConnections[streamIndex - 1].connect();
            // getActivity is read on this stream thread, while the fragment is attached during a
            // test.
            File cacheDir = getActivity().getCacheDir();
            File outputFile = new File(cacheDir, "speed_test_download_temp.bin");

            outputStream = new FileOutputStream(outputFile);

            InputStream inputStream = downloadConnections[streamIndex - 1].getInputStream();
            byte[] buffer = new byte[1024];

            int bytesRead;
            // Stops at end of stream or when the stop flag is seen after a write; a disconnect
            // from another thread makes read throw, which is handled below.
            while (((bytesRead = inputStream.read(buffer)) > 0)) {
                outputStream.write(buffer, 0, bytesRead);
                if (downloadStopped) {
                    break;
                }
            }

            outputStream.close();
            Log.e(logTag, "run: DownloadFileRunnable FUORI DAL WHILE MALEDETTO CHIUDI: " + uri.toString());

            downloadConnections[streamIndex - 1].disconnect();

            // Clearing the flag is what lets allDownloadsDone report that this stream has closed.
            downloadActive[streamIndex - 1] = false;
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared on failure too, so an aborted or broken stream does not hold up the wait
            // loop.
            downloadActive[streamIndex - 1] = false;
        } finally {
            // Repeats the close and disconnect for the failure path; doing them twice on the
            // success path is harmless.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (downloadConnections[streamIndex - 1] != null) {
                    downloadConnections[streamIndex - 1].disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}

/**
 * One upload stream: it posts the shared temp file as a hand-built multipart/form-data body with
 * fixed-length streaming, so the size declared up front has to include every byte written.
 */
public class UploadFileRunnable implements Runnable {
    int streamIndex;
    File file;

    public UploadFileRunnable(File file,
                              int streamIndex) {
        this.streamIndex = streamIndex;
        this.file = file;

    }
    @Override
    public void run() {
        // Clears the shared stop flag and marks this stream active, at index streamIndex - 1.
        uploadStopped=false;
        uploadActive[streamIndex-1] = true;
        Log.d(logTag, "run: UploadFileRunnable INIZIO UPLOAD: " + streamIndex);
        BufferedInputStream inputStream = null;

        try {

            Log.w(logTag, "run: UploadFileRunnable LANCIO NEL TRY UPLOAD: " + streamIndex);

            String serverUrl = AppUtils.getPrefString(getActivity(), "speed_test_server_http_default").replaceAll("http://", "").replaceAll("https://", "");
            String uploadUrl = "http://" + serverUrl + "/speedTest/upload.php";
            uploadConnections[streamIndex-1] = (HttpURLConnection) new URL(uploadUrl).openConnection();

            uploadConnections[streamIndex-1].setRequestMethod("POST");

            // The closing delimiter is "\r\n--" + boundary + "--\r\n", written after the file
            // bytes.
            String boundary = "---------------------------boundary";
            String delimiter = "\r\n--" + boundary + "--\r\n";
            uploadConnections[streamIndex-1].setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            uploadConnections[streamIndex-1].setDoOutput(true);

            int buffer_size = 1024;

            // Multipart header of the metadata part
            String metaDataHead = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"metadata\"\r\n\r\n\r\n";

            // Multipart header of the file part
            String fileHead = "-----------------------------boundary\r\n" +
                    "Content-Disposition: form-data; name=\"uploadfile\"; filename=\"" + file.getName() + "\"\r\n" +
                    "Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n";
            // The per-part Content-length covers the file plus the closing delimiter.
            long fileLength = file.length() + delimiter.length();
            String fileSize = "Content-length: " + fileLength + "\r\n";
            String fileHeader2 = "\r\n";
            String head = metaDataHead + fileHead + fileSize + fileHeader2;
            // Total body = header text + file + delimiter. For the 37,499,999-byte file this is
            // that size plus a few hundred header bytes, which fits in the int cast below.
            long totalSize = fileLength + head.length();

            uploadConnections[streamIndex-1].setRequestProperty("ENCTYPE", "multipart/form-data");
            // Fixed-length streaming sends the body without buffering it in memory.
            uploadConnections[streamIndex-1].setFixedLengthStreamingMode((int) totalSize);
            uploadConnections[streamIndex-1].connect();
            DataOutputStream outputStream = new DataOutputStream(uploadConnections[streamIndex-1].getOutputStream());
            // writeBytes writes the low byte of each char, which is correct for this ASCII header
            // text.
            outputStream.writeBytes(head);

            outputStream.flush();

            inputStream = new BufferedInputStream(new FileInputStream(file));

            byte[] buffer = new byte[buffer_size];
            int bytesRead = -1;
            // Writes in 1 KiB chunks and checks the stop flag after each one.
            while ((bytesRead = inputStream.read(buffer)) != -1) {

                outputStream.write(buffer, 0, bytesRead);
                if (uploadStopped) {
                    break;
                }

            }

            // The closing delimiter is written even after an early stop.
            outputStream.writeBytes(delimiter);
            inputStream.close();

            uploadConnections[streamIndex-1].disconnect();
            Log.e(logTag, "run: UploadFileRunnable FUORI DAL WHILE MALEDETTO CHIUDI UPLOAD " + streamIndex);
            // Clearing the flag is what lets allUploadsDone report that this stream has closed.
            uploadActive[streamIndex-1]=false;

        } catch (Exception e) {
            e.printStackTrace();
            uploadActive[streamIndex-1]=false;
        } finally {
            // Disconnects on every path, so a failed stream releases its connection as well.
            if (uploadConnections[streamIndex-1] != null) {
                uploadConnections[streamIndex-1].disconnect();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


}
    /**
     * Download phase of the HTTP test: onPreExecute starts eight streams; doInBackground samples
     * the dial, stops the streams after downloadSeconds, computes the average rate and waits for
     * traffic to settle; onPostExecute shows the result and starts UploadTestTask.
     */
    private class DownloadTestTask extends AsyncTask<String, Integer, String> {



                    /**
                     * Held from onPreExecute until onPostExecute or onCancelled, so the CPU keeps
                     * running through the phase.
                     */
                    private PowerManager.WakeLock wakeLock;
                    File tempFile;

                    long startTimeMs;
                    long rxStartBytes;
                    private Context context;

    DownloadTestTask(Context context) {
                this.context = context;
            }

    /**
     * Runs after onPreExecute has started the streams; its parameters are not read.
     */
    @Override
    protected String doInBackground(String... strings) {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                try {
                Timer timer = new Timer();
                final Handler mainHandler = new Handler(Looper.getMainLooper());
        startTimeMs = System.currentTimeMillis();
        rxStartBytes = TrafficStats.getTotalRxBytes();

        // Same sampler pattern as the Python-module test: every 300 ms an update is posted to the
        // main looper.
        downloadSampler = new TimerTask() {
@Override
public boolean cancel() {
        timer.cancel();
        return super.cancel();
        }
@Override
public void run() {
        mainHandler.post(new Runnable() {
@Override
public void run() {
        updateDownloadSpeedometer();


        }
        });
        }
        };

        // First sample at once; the baselines were set in onPreExecute before the streams started.
        timer.schedule(downloadSampler, 0, 300);

        EventManager.broadcastStatus(getActivity(), "SPEED_TEST_DOWNLOAD");
        phase = "DL";

        // Stop all downloads after the configured test duration
        Timer stopTimer = new Timer();
        final Handler stopHandler = new Handler(Looper.getMainLooper());
            // Fires once after downloadSeconds; disconnectDownloads runs on the main thread, sets
            // downloadStopped and breaks the blocked reads.
            stopTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    stopHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(logTag, "run: DISCONNETTI ORA DOPO 10 SEC");
                            disconnectDownloads();

                        }
                    });
                    stopTimer.cancel();
                }
            }, downloadSeconds * 1000);

            // Polls every 100 ms until the stop timer or abortTest sets downloadStopped, or the
            // task is cancelled.
            while (true) {
                if (downloadStopped || isCancelled()) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


        // TrafficStats counts all received bytes on the device, so other traffic during the phase
        // adds to the result.
        long rxCurrentBytes = TrafficStats.getTotalRxBytes();
        long timeElapsedMs = System.currentTimeMillis() - startTimeMs;
        long differenceInRxBytes = rxCurrentBytes - rxStartBytes;

        // 125,000,000 bytes in 10,000 ms gives 12,500 bytes per ms, then 12,500,000 B/s, then × 8
        // / 1E06 = 100 Mbps.
        float rxBps = differenceInRxBytes / timeElapsedMs * 1000L;
        downloadMbps = rxBps * 8.0 / 1E06;

        // NetSpeedService reports the total as text with a " MB" suffix, which is stripped; NaN
        // becomes -1.
        speedTestData.setTotalDataDownload((NetSpeedService.getTotalRx().replaceAll(" MB", "")).replaceAll("NaN","-1"));

        // count is shared by both wait loops, so together they spend at most waitTimeoutMs:
        // streams closing after 1,200 ms leave 1,800 ms for the next loop.
        int count = 0;
        while (true) {

            if (allDownloadsDone() || count >= waitTimeoutMs || isCancelled()) {
                break;
            }
            try {
                Log.w(logTag, "doInBackground: CHECK ALL DOWNLOAD  count = " + count);

                Thread.sleep(100);
                count = count + 100;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.e(logTag, "doInBackground: TUTTI I DOWNLOAD CHIUSI");
        // The same wait budget is shared with the previous loop
        while (true) {

            // Waits until the receive rate drops to 200,000 B/s (1.6 Mbps) or less, so the upload
            // phase does not start while download traffic is still arriving.
            if (NetSpeedService.getRxSpeedBps() <= 200000L || count >= waitTimeoutMs || isCancelled()) {
                break;
            }
            try {
                Log.w(logTag, "doInBackground: CHECK 0 BYTES  count = " + count);

                Thread.sleep(100);
                count = count + 100;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Only logs that the budget ran out; the phase ends either way.
        if (count >= waitTimeoutMs) {
            Log.e(logTag, "doInBackground: MALEETTTTTOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");

        }
        Log.e(logTag, "doInBackground: HA SMESSO DI SCARICARE");



        } catch (Exception e) {
        e.printStackTrace();
        }
        return null;
        }

    /**
     * Runs on the main thread once doInBackground returns, or is skipped if the task was
     * cancelled.
     */
    @Override
    protected void onPostExecute(String s) {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        // Releases the lock taken in onPreExecute.
        wakeLock.release();

        if (downloadSampler != null) {
            downloadSampler.cancel();
        }
        EventManager.broadcastStatus(getActivity(), "SPEED_TEST_CONNECTING");


        try {
            // Removes the file the streams wrote into.
            tempFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The label uses decimalFormat, so it may carry the locale's separator, while resultData
        // below always uses a dot.
        downloadText.setText(String.format("%s Mbps", decimalFormat.format(downloadMbps)));
        downloadLabel = (String.format("%s Mbps", decimalFormat.format(downloadMbps)));


        resetNeedle();


        // A nonzero rate chains the upload phase from here; UploadTestTask is never started while
        // downloads are still running.
        if (downloadMbps != 0) {
            resultData.setDownloadSpeed((String.format("%.2f", downloadMbps).replaceAll(",", ".")).replaceAll("NaN","-1"));
            Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();

            // Stored so abortTest can cancel it.
            uploadTask=new UploadTestTask(getActivity());
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        } else if (downloadMbps == 0) {
            // A zero rate ends the test as a download error without starting the upload.
            Toast.makeText(context, "Download error", Toast.LENGTH_LONG).show();
            cancelTest("Download error");

        } else {
            Toast.makeText(context, "Download failed, please check connection", Toast.LENGTH_LONG).show();
            testRunning = false;
            cancelTest("No Connection during download phase");
        }
    }

    /**
     * After abortTest: stops the sampler, disconnects the streams, resets the dial, releases the
     * lock and deletes the file; each step is guarded.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (downloadSampler != null) {
            downloadSampler.cancel();
        }
        disconnectDownloads();
        resetNeedle();
        try {
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tempFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread that called executeOnExecutor, which is the pingRunnable thread.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();


        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may be off; it has no
        // timeout, so only the release calls end it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();

        // Same name as the file the streams write, so onPostExecute can delete it.
        tempFile = new File(context.getCacheDir() + "/speed_test_download_temp.bin");


        // Baselines are taken before the streams start, so the dial's averages cover the whole
        // phase.
        rxBytesBefore = TrafficStats.getTotalRxBytes();
        rxTimeBefore = System.currentTimeMillis();
        downloadStopped = false;
        String serverUrl = AppUtils.getPrefString(getActivity(), "speed_test_server_http_default").replaceAll("http://", "").replaceAll("https://", "");

        // Each stream fetches its own file, suffixes _1 to _8, and its index matches the suffix
        // and its slot in the arrays.
        downloadThread1 = new Thread(new MainTVFragment.DownloadFileRunnable("http://" + serverUrl + "/speedTest/download/file300Mbitx10_1", 1));
        downloadThread1.setPriority(Thread.MAX_PRIORITY);
        downloadThread1.start();

        downloadThread2 = new Thread(new MainTVFragment.DownloadFileRunnable("http://" + serverUrl + "/speedTest/download/file300Mbitx10_2", 2));
        downloadThread2.setPriority(Thread.MAX_PRIORITY);
        downloadThread2.start();

        downloadThread3 = new Thread(new MainTVFragment.DownloadFileRunnable("http://" + serverUrl + "/speedTest/download/file300Mbitx10_3", 3));
        downloadThread3.setPriority(Thread.MAX_PRIORITY);
        downloadThread3.start();

        downloadThread4 = new Thread(new MainTVFragment.DownloadFileRunnable("http://" + serverUrl + "/speedTest/download/file300Mbitx10_4", 4));
        downloadThread4.setPriority(Thread.MAX_PRIORITY);
        downloadThread4.start();

        downloadThread5 = new Thread(new MainTVFragment.DownloadFileRunnable("http://" + serverUrl + "/speedTest/download/file300Mbitx10_5", 5));
        downloadThread5.setPriority(Thread.MAX_PRIORITY);
        downloadThread5.start();

        downloadThread6 = new Thread(new MainTVFragment.DownloadFileRunnable("http://" + serverUrl + "/speedTest/download/file300Mbitx10_6", 6));
        downloadThread6.setPriority(Thread.MAX_PRIORITY);
        downloadThread6.start();

        downloadThread7 = new Thread(new MainTVFragment.DownloadFileRunnable("http://" + serverUrl + "/speedTest/download/file300Mbitx10_7", 7));
        downloadThread7.setPriority(Thread.MAX_PRIORITY);
        downloadThread7.start();

        downloadThread8 = new Thread(new MainTVFragment.DownloadFileRunnable("http://" + serverUrl + "/speedTest/download/file300Mbitx10_8", 8));
        downloadThread8.setPriority(Thread.MAX_PRIORITY);
        downloadThread8.start();


    }

}
    /**
     * Upload phase of the HTTP test: onPreExecute creates the temp file and starts four streams;
     * doInBackground samples the dial, stops the streams after 10 s, computes the rate, fills
     * resultData and waits for traffic to settle; onPostExecute ends the test.
     */
    private class UploadTestTask extends AsyncTask<Void, Integer, String> {

        private File tempFile;
        private int tempFileLength;
        private Context context;
        private PowerManager.WakeLock wakeLock;

        public UploadTestTask(Context context) {
            this.context = context;
        }

        /**
         * Returns the literal success text or an error message, and onPostExecute compares it with
         * the success text.
         */
        @Override
        protected String doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // A missing file skips the phase and returns a message, which onPostExecute treats as
            // an error.
            if (!tempFile.isFile()) {
                Log.e("uploadFile", "Source File not exist :");
                return "Source File not exist";
            } else {
                try {
                    Timer timer = new Timer();
                    final Handler mainHandler = new Handler(Looper.getMainLooper());

                    uploadSampler = new TimerTask() {
                        @Override
                        public boolean cancel() {
                            timer.cancel();
                            return super.cancel();
                        }
                        @Override
                        public void run() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateUploadSpeedometer();
                                }
                            });
                        }
                    };


                    // First sample after 1 s, then every 300 ms.
                    timer.schedule(uploadSampler, 1000, 300);

                    EventManager.broadcastStatus(getActivity(), "SPEED_TEST_UPLOAD");
                    phase = "UL";

                    // Baselines for both the dial and the final rate are taken after the streams
                    // have already started in onPreExecute.
                    txBytesBefore = TrafficStats.getTotalTxBytes();
                    txTimeBefore = System.currentTimeMillis();

                    long startTimeMs = System.currentTimeMillis();
                    long txStartBytes = TrafficStats.getTotalTxBytes();

                    // Stop all uploads after 10 seconds
                    Timer stopTimer = new Timer();
                    final Handler stopHandler = new Handler(Looper.getMainLooper());
                    // Fires once after 10,000 ms; disconnectUploads runs on the main thread, sets
                    // uploadStopped and breaks the blocked writes.
                    stopTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            stopHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    disconnectUploads();
                                    Log.e(logTag, "FERMA UPLOAD DOPO 10 SECONDI stopUpload= " + uploadStopped);

                                }
                            });
                            stopTimer.cancel();
                        }
                    }, 10000);

                    // Waits until the stop timer or abortTest has set uploadStopped, or the task
                    // is cancelled.
                    while (true) {
                        if (uploadStopped || isCancelled()) {
                            break;
                        }
                    }

                    long txCurrentBytes = TrafficStats.getTotalTxBytes();
                    long timeElapsedMs = System.currentTimeMillis() - startTimeMs;
                    long differenceInTxBytes = txCurrentBytes - txStartBytes;

                    // SpeedInfo.calculate receives the elapsed milliseconds and the bytes sent;
                    // only its megabits field is used.
                    SpeedInfo speedInfo = SpeedInfo.calculate(timeElapsedMs, differenceInTxBytes);
                    uploadMbps = speedInfo.megabits;
                    speedTestData.setTotalDataUpload((NetSpeedService.getTotalTx().replaceAll(" MB", "")).replaceAll("NaN","-1"));
                    // Upload speed and the static IP and NAS fields go into resultData here, so
                    // endTest posts a complete record.
                    resultData.setUploadSpeed((String.format("%.2f", uploadMbps).replaceAll(",", ".")).replaceAll("NaN","-1"));
                    resultData.setPublicIP(publicIp);
                    resultData.setISP(isp);
                    resultData.setNasName(nasName);
                    resultData.setNasIp(nasIp);
                    resultData.setNasStatusResponseCode(nasStatus);
                    resultData.setTguNumber(tguNumber);
                    resultData.setServiceTypeName(serviceTypeName);

                    uploadLabel = (decimalFormat.format(uploadMbps) + " Mbps");

                    // The dial stops before the wait loops so it does not show the falling rate.
                    if (uploadSampler != null) {
                        uploadSampler.cancel();
                    }

                    // Same shared budget as the download phase: both loops together take at most
                    // waitTimeoutMs.
                    int count = 0;
                    while (true) {

                        if (allUploadsDone() || count >= waitTimeoutMs || isCancelled()) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                            count = count + 100;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.e(logTag, "doInBackground: TUTTI GLI UPLOAD CHIUSI");

                    // The same wait budget is shared with the previous loop
                    while (true) {

                        // Waits for the send rate to drop to 200,000 B/s or less before the test
                        // is declared finished.
                        if (NetSpeedService.getTxSpeedBps() <= 200000L || count >= waitTimeoutMs || isCancelled()) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                            count = count + 100;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.e(logTag, "doInBackground: HA SMESSO DI CARICARE");


                } catch (Exception e) {
                    e.printStackTrace();
                    return "Upload error";
                }
            }
            // The success marker that onPostExecute compares against; it is fixed and not taken
            // from any server reply.
            return "Http Status Code: " + 200;
        }

        /**
         * On success shows the upload and calls endTest; on any other text it cancels the test and
         * restores the button without posting a result.
         */
        @Override
        protected void onPostExecute(String s) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();

            }
            resetNeedle();

            try {
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The comparison is an exact string match with the value returned in doInBackground.
            if (s.equals("Http Status Code: " + 200)) {
                Toast.makeText(context, "Upload completed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "ERROR: " + s, Toast.LENGTH_LONG).show();
                cancelTest("HTTP - Error Upload");
                if (uploadSampler != null) {
                    uploadSampler.cancel();
                }
                resetTestButton();
                return;
            }
            if (uploadSampler != null) {
                uploadSampler.cancel();
            }

            AppUtils.setTextOnUiThread(uploadText, decimalFormat.format(uploadMbps) + " Mbps");

            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_ENDING");

            // Posts resultData and restores the button; this is the last step of a complete HTTP
            // test.
            endTest();
            super.onPostExecute(s);
        }

        /**
         * After abortTest: stops the sampler and streams, resets the dial, releases the lock and
         * deletes the file.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (uploadSampler != null) {
                uploadSampler.cancel();
            }
            disconnectUploads();
            resetNeedle();
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the main thread, since it is started from DownloadTestTask.onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                wakeLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {


                // Creates a file of 37,499,999 bytes, just under 37.5 MB; all four streams send
                // this same file.
                preallocateFile(context.getCacheDir() + "", "/speed_test_upload_temp.bin", 37499999);
                tempFile = new File(context.getCacheDir() + "/speed_test_upload_temp.bin");
                // The length is read back after preallocation.
                tempFileLength = (int) tempFile.length();
                uploadStopped = false;

                // Four streams, indices 1 to 4, matching the four slots in uploadConnections.
                uploadThread1 = new Thread(new MainTVFragment.UploadFileRunnable(tempFile, 1));
                uploadThread1.setPriority(Thread.MAX_PRIORITY);
                uploadThread1.start();

                uploadThread2 = new Thread(new MainTVFragment.UploadFileRunnable(tempFile, 2));
                uploadThread2.setPriority(Thread.MAX_PRIORITY);
                uploadThread2.start();

                uploadThread3 = new Thread(new MainTVFragment.UploadFileRunnable(tempFile, 3));
                uploadThread3.setPriority(Thread.MAX_PRIORITY);
                uploadThread3.start();

                uploadThread4 = new Thread(new MainTVFragment.UploadFileRunnable(tempFile, 4));
                uploadThread4.setPriority(Thread.MAX_PRIORITY);
                uploadThread4.start();


            } catch (Exception e) {
                e.printStackTrace();
                // uploadTask is this task, as assigned before execute, so a setup failure cancels
                // it and onCancelled cleans up.
                uploadTask.cancel(true);
            }
        }

    }


    /**
     * Sets the file to the requested length; the extended part's content is not defined by
     * setLength, which is enough here because only the byte count matters.
     */
    public boolean preallocateFile(String directory, String name, long size) {

        boolean res = true;

        File file = new File(directory, name);

        RandomAccessFile aFile = null;
        try {
            // Mode "rwd" writes content changes to storage synchronously; the file is created if
            // it does not exist.
            aFile = new RandomAccessFile(file, "rwd");
            aFile.setLength(size);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (aFile != null) {
                try {
                    aFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        // Returns true unless closing the file fails; an IOException while opening or resizing is
        // only printed.
        return res;
    }

}
