/*
 * Runs a browsing speed test in an Android fragment: it loads each website from a stored list into
 * a WebView in turn, measures load time, received bytes, DNS lookup time and round-trip time for
 * each page, and averages the pages that pass validation into a BrowsingTestData. A start click
 * launches two concurrent AsyncTasks. TestResultTask samples network, Wi-Fi and throughput data
 * about once a second while the shared testing flag is true, then posts everything to the server.
 * A chain of SiteLoadTask instances drives the page loads: each waits for its page, then schedules
 * the next after a two-second pause. Per-page state lives in fragment fields (currentIndex,
 * bytesAtStart, timeAtStart, rttValue, dnsValue) that loadNext sets before a load and the WebView
 * callbacks read when the page finishes, and a BroadcastReceiver lets a script start, stop or
 * inspect a run.
 */
package speedtest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import app.log.EventLogger;
import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.settings.SwipeableViewPager;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.GraphActivity;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.activities.WebsiteListActivity;
import com.mitavan.smartagentpro.models.BrowsingTestData;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.NetworkUsageData;
import com.mitavan.smartagentpro.models.PositionData;
import com.mitavan.smartagentpro.models.Score;
import com.mitavan.smartagentpro.models.ScoreFields;
import com.mitavan.smartagentpro.models.ScoreThresholds;
import com.mitavan.smartagentpro.models.ServerResponseBody;
import com.mitavan.smartagentpro.models.SpeedInfo;
import com.mitavan.smartagentpro.models.TestScriptObject;
import com.mitavan.smartagentpro.models.WebSite;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.models.WindowSizeGraphContainer;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.TcpDumpService;

import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import json.JsonFormatException;
import json.JsonMapper;
import permissions.PermissionHelper;

/**
 * Fragment whose fields hold the state of one run, read and written by the UI thread, the WebView
 * callbacks and two background tasks. The start button's handler must call resetTest before any
 * task starts so that the index, sums and result object begin clean.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BrowsingTestFragment extends Fragment {

    static final String TAG = BrowsingTestFragment.class.getSimpleName();

    private Button startButton, infoButton;
    private ImageButton settingsButton, noteButton, graphButton;
    private ProgressBar sendProgressBar;
    private ImageView wallpaperView;
    private WebView webView;

    /**
     * The first five labels show live averages and the current URL and are bound once in
     * bindViews. The views from websiteView to dnsView belong to the info popup table and are
     * rebound by inflateTableView each time the popup opens.
     */
    TextView downloadText, timeText, urlText, rttText, dnsText, websiteView, speedView, timeView, mobileView, sizeView, rttView, dnsView;

    /**
     * currentIndex points into websites at the page being loaded; resetTest sets it to -1 so the
     * first increment in loadNext lands on 0. successCount counts pages that passed validation and
     * is the divisor of every average. rttValue is the latest RTT written by DnsPingTask, and
     * rttSum adds it up over successful pages.
     */
    int currentIndex = 0, successCount, rttValue = 0, rttSum = 0;
    /**
     * dnsValue is the last DNS lookup time in milliseconds, 0 when the lookup threw; dnsSum adds
     * it up over successful pages only.
     */
    long dnsValue = 0, dnsSum = 0;

    /**
     * Set by showTestingState and cleared by endTest, cancelTest and showIdleState; both the
     * collector loop and the SiteLoadTask chain poll it to decide whether to keep going.
     */
    boolean testing = false;
    /**
     * Set only by cancelTest and cleared only in TestResultTask.onPreExecute; it makes the
     * collector return "CANCELLED" without sending, and it ends the page-wait loop early.
     */
    private boolean cancelled = false;

     private static String OK = "OK";

    /**
     * The collector-and-sender task of the current run, replaced on every start click.
     */
    private TestResultTask resultTask;

    /**
     * Collects one WebSite entry per page, in page order, plus the averages; resetTest replaces
     * it, TestResultTask sends it, and SHOW_TEST_DETAILS displays it.
     */
    BrowsingTestData testData = new BrowsingTestData();

    /**
     * websites holds the host strings from preferences. The other six lists are display columns
     * kept parallel to it, index for index: resetTable fills them with "-", and SiteLoadCallback
     * overwrites one slot per successful page.
     */
    ArrayList<String> websites, loadingTimeList, speedList, sizeList, rttList, dnsList, mobileList;
    /**
     * Built in onCreate with pattern "##.##", so display values keep at most two decimals, for
     * example 3.14159 shows as 3.14.
     */
    DecimalFormat decimalFormat;

    /**
     * Snapshots taken by loadNext just before each loadUrl; SiteLoadCallback subtracts them from
     * the byte counter and the page-finish time to get the page size and load time.
     */
    long bytesAtStart = 0 , timeAtStart;
    /**
     * Running sums over successful pages of load time in seconds and speed in Mbps, divided by
     * successCount to give the shown averages.
     */
    double totalLoadingTime, totalSpeed;
    int pageIndexAtStart;  // index assegnato alla pagina all'inizio del suo caricamento

    ProgressBar progressBar;

    /**
     * cancelReason is written by cancelTest and becomes the cause of the failed event when the run
     * ends as CANCELLED. graphPath comes from the BROWSING_TEST_GRAPH_AVAILABLE broadcast and is
     * cleared by resetTest.
     */
    private String cancelReason, graphPath;

    /**
     * Filled by the note dialog's OK button, read by TestResultTask when it builds the EventData,
     * and set back to null by showIdleState, so a note applies to one run only.
     */
    private String note = null;

    /**
     * Lets a script drive the test. It is registered in onResume and unregistered in onPause, so
     * broadcasts that arrive while the fragment is paused are not handled.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the five actions added in registerResultReceiver can reach this switch.
            switch (intent.getAction()) {
                case "START_BROWSING_TEST":
                    Log.d(TAG, "onReceive: START_BROWSING_TEST");

                    // controllo la versione richiesta dal test
                    if (intent.hasExtra("VERSION")) {
                        try {
                            // The VERSION extra is parsed from a string into an Integer. An
                            // unsupported version abandons the start entirely; a parse failure is
                            // only logged, and the start goes on.
                            if (MainActivity.isTestVersionUnsupported(getActivity(), "BROWSING_TEST", "Browsing", Integer.valueOf(intent.getStringExtra("VERSION")))) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Defaults to false, so an intent without this extra switches the browsing
                    // graph flag off in the else branch.
                    boolean hasTcpDumpSetting = intent.getBooleanExtra("TCP_WINDOW_GRAPH", false);
                    Log.e(TAG, "onReceive: TCP_WINDOW_GRAPH = " + hasTcpDumpSetting);

                    // imposto le preferenze del grafico TCP e chiedo i permessi se mancano
                    if(hasTcpDumpSetting) {
                        // The graph flags are switched on only when the root_permission preference
                        // is true; otherwise a graph request leaves them unchanged. Turning the
                        // feature off clears only the browsing-specific flag and leaves
                        // tcp_window_enabled as it was.
                        if (AppUtils.getPrefBoolean(getActivity(), "root_permission")) {
                            AppUtils.putPrefBoolean(getActivity(), "tcp_window_browsing_test", true);
                            AppUtils.putPrefBoolean(getActivity(), "tcp_window_enabled", true);
                            if (!PermissionHelper.hasRootAccess(getActivity())) {
                                PermissionHelper.requestRootAccess(getActivity());
                            }
                        }
                    } else {
                        AppUtils.putPrefBoolean(getActivity(), "tcp_window_browsing_test", false);
                    }

                    // prendo la lista dei siti da testare e la salvo
                    TestScriptObject.BrowsingTestSetting setting = intent.getParcelableExtra("SETTINGS");
                    // A null website list means the list already stored in preferences is reused
                    // as is.
                    if(setting.getWebsites() != null) {
                        ArrayList<Pair<Long, String>> items = new ArrayList<>();
                        for (String website : setting.getWebsites()) {
                            items.add(new Pair<>(Long.valueOf(items.size()+1L), website.replaceAll("https://", "").replaceAll("http://", "")));
                        }
                        AppUtils.putPrefString(getActivity(), "current_website_list", new JsonMapper().toJson(items));

                        // ricarico la lista e avvio il test dopo un ritardo
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadWebsiteList();
                                if(PermissionHelper.isScriptRunning(getActivity())) {
                                    // performClick goes through the same guard as a manual press,
                                    // so it does nothing if a test is already running or
                                    // canStartTest refuses.
                                    startButton.performClick();
                                }
                            }
                        }, 3000);
                    } else {
                        // With no list in the settings, the test starts at once with the current
                        // list.
                        if(PermissionHelper.isScriptRunning(getActivity())) {
                            startButton.performClick();
                        }
                    }
                    break;
                case "STOP_BROWSING":
                    Log.d(TAG, "onReceive: STOP_BROWSING");
                    // Records "Time out" as the cancel cause; this is ignored when no test is
                    // running.
                    if (testing)
                        cancelTest("Time out");
                    break;
                case "STOP_TEST":
                    Log.d(TAG, "onReceive: STOP_TEST");
                    if (testing)
                        cancelTest("Current Script Terminated");
                    break;
                // graphPath may stay null when the extra is missing. The button is shown anyway,
                // and its click handler then shows "No graph available".
                case "BROWSING_TEST_GRAPH_AVAILABLE":
                    Log.d(TAG, "onReceive: BROWSING_TEST_GRAPH_AVAILABLE");
                    if(intent.hasExtra("GRAPH_PATH")) {
                        graphPath = intent.getStringExtra("GRAPH_PATH");
                    }
                    graphButton.setVisibility(View.VISIBLE);
                    break;
                case "SHOW_TEST_DETAILS":
                    Log.d(TAG, "onReceive: SHOW_TEST_DETAILS");
                    try {
                        // Shows whatever testData holds right now, which may be a finished run, a
                        // partial one, or the empty object that resetTest creates.
                        showTestDetails(testData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Only sets flags and resets two labels; it does not stop the WebView. The collector sees
     * cancelled and returns CANCELLED, the current SiteLoadTask returns CANCELLED, and because
     * testing is false no further SiteLoadTask is scheduled. The button goes back to idle later,
     * in TestResultTask.onPostExecute.
     */
    private void cancelTest(String cause)
    {
        Log.d(TAG, "cancelTest: " + cause);
        cancelled = true;
        testing = false;
        cancelReason = cause;

        urlText.setText("Press button to start browsing test");
        progressBar.setProgress(0);
    }

    /**
     * Prepares a new run from the start-button handler. It clears the graph, resets the
     * NetSpeedService peaks and totals that loadNext reads at the end, reloads the list and
     * display table, zeroes the sums, and sets currentIndex to -1 so the first loadNext moves it
     * to 0.
     */
    private void resetTest() {
        graphButton.setVisibility(View.GONE);

        graphPath = null;

        NetSpeedService.resetPeaks();
        NetSpeedService.resetTotals();


        loadWebsiteList();
        resetTable();
        currentIndex = -1;
        successCount = 0;
        rttSum = 0;
        dnsSum = 0;
        totalLoadingTime = 0d;
        totalSpeed = 0d;

        urlText.setText("");
        downloadText.setText("- Mbps");
        timeText.setText("- s");
        rttText.setText("- ms");
        dnsText.setText("- ms");

        testData = new BrowsingTestData();
    }

    /**
     * Sets testing to true before TestResultTask starts; otherwise the collector loop would exit
     * at once and send an empty run. It also locks the pager swipe and enables the long click that
     * cancels the run.
     */
    private void showTestingState() {
        testing = true;
        SwipeableViewPager.setSwipeable(false);

        startButton.setLongClickable(true);
        startButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_red));
        startButton.setText("Testing...\nHold button to stop");
        startButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    /**
     * Called only from TestResultTask.onPostExecute, so the button comes back only after sending
     * has finished. Clearing note here limits a note to the run it was written for.
     */
    private void showIdleState() {
        testing = false;
        SwipeableViewPager.setSwipeable(true);

        // riabilito il bottone e modifico il suo aspetto
        startButton.setEnabled(true);
        startButton.setLongClickable(false);
        startButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background));
        startButton.setText("Begin Browsing Test");
        startButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        note = null;
    }

    /**
     * Runs when loadNext passes the last site. Clearing testing lets the collector leave its loop
     * and send the data, and ends the SiteLoadTask chain. cancelled stays false, so the data is
     * still sent.
     */
    private void endTest() {
        Log.d(TAG, "endTest: ");
        testing = false;
        urlText.setText("Press button to start browsing test");
        progressBar.setProgress(0);
    }

    /**
     * Collects measurements for the length of the run and then reports them. onPreExecute runs on
     * the UI thread and arms the capture, doInBackground samples until testing clears and then
     * posts to the server, and onPostExecute turns the returned string into a TEST_COMPLETED
     * broadcast and, for most failures, an event log entry.
     */
    private class TestResultTask extends AsyncTask<Object, Object, Object>
    {
        private String testName;
        private Context context;
        /**
         * Holds the note passed by the caller (null from the start button). The EventData is built
         * from the fragment's own note field instead.
         */
        private String note;
        private String timestamp;
        private PositionData position;
        private List<WifiData> wifiDataList;
        private List<NetworkData> netDataList;
        private List<NetworkUsageData> usageList;

        /**
         * serverResponse is set only when a 200 reply had a body; case 1 of onPostExecute reads
         * its cause. lastException keeps the exception that led to SERVER_ERROR.
         */
        ServerResponseBody serverResponse;
        Map<String, String> responseMap;
        Exception lastException;

        public TestResultTask(Context context, String testName, String note)
        {
            this.context = context;
            this.testName = testName;
            // Taken when the task is built, that is at test start. The same timestamp tags the
            // EventData, the window graph and any failed or missed event.
            this.timestamp = AppUtils.getCurrentTimestampMillis();
            this.note = note;
            this.position = new PositionData();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing cancelled here, before the background loop starts, stops a cancel from the
            // previous run from ending this run immediately.
            cancelled = false;
            wifiDataList = new ArrayList<>();
            netDataList = new ArrayList<>();
            usageList = new ArrayList<>();

            // avvio il dump se il grafico TCP è abilitato per questo test
            if (AppUtils.getPrefBoolean(context, "tcp_window_enabled") && AppUtils.getPrefBoolean(context, "tcp_window_browsing_test")) {
                TcpDumpService.enableCapture();
            }

            Log.d(TAG, "[CollectDataAndTestResultTask] - onPreExecute: " + testName + " (" + timestamp + ")");

            // mando un broadcast per fare il reset del grafo
            getActivity().sendBroadcast(new Intent("RESET_GRAPH"));
        }

        @Override
        protected Object doInBackground(Object... params) {

            // raccolgo i dati finché il test è in corso
            while (testing && !cancelled) {
                Log.v(TAG, "[CollectDataAndTestResultTask] - doInBackground: add NetworkData (" + netDataList.size() + ") & WifiData (" + wifiDataList.size()+")");
                NetworkData netData = NetworkMonitor.buildNetworkData();
                netData.setTag(EventManager.getStatus());
                netDataList.add(netData);

                WifiData wifiData = NetworkMonitor.buildWifiData();
                if (wifiData != null) {
                    wifiData.setTag(EventManager.getStatus());
                    wifiDataList.add(wifiData);
                }

                for (int i = 0; i < 2; i++) {
                    try {
                        // Bits per second are divided by 1e6 to give Mbps; for example 12,500,000
                        // bps is stored as 12.5.
                        usageList.add(new NetworkUsageData(NetSpeedService.getRxSpeedBps() / 1e6, NetSpeedService.getTxSpeedBps() / 1e6, NetworkMonitor.getConnectionType()));
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt breaks only this inner loop; the outer loop goes on as long
                        // as testing is true and cancelled is false.
                        break;
                    }
                }
            }

            // disabilito il dump
            TcpDumpService.disableCapture();

            Log.d(TAG, "[CollectDataAndTestResultTask] - doInBackground: STOP COLLECTING DATA");

            // il test è stato cancellato
            if (cancelled) {
                return "CANCELLED";
            }

            // The run counts as Wi-Fi if at least one WifiData sample was collected during it.
            boolean isWifiConnected = (wifiDataList != null && !wifiDataList.isEmpty()) ? true : false;

            // creo l'EventData finale da inviare insieme alle liste con le misurazioni raccolte
            EventData eventData = EventData.createEventDataNoID(context, testName, position, timestamp, BrowsingTestFragment.this.note, isWifiConnected);
            WindowSizeGraphContainer graph = null;
            // If graph generation fails, graph stays null and the send goes ahead without it.
            try {
                graph = EventManager.generateWindowGraph(context, testName, timestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Log.e(TAG, "[CollectDataAndTestResultTask] - doInBackground: dentro il try di invio");
                // These controls are changed from the background thread, so the changes go through
                // the on-UI-thread helpers.
                AppUtils.setVisibilityOnUiThread(noteButton, View.INVISIBLE);
                AppUtils.setVisibilityOnUiThread(sendProgressBar, View.VISIBLE);
                AppUtils.setTextOnUiThread(startButton, "Sending Result...\nHold Button to Stop");

                // Results of the POST: codeResponse null gives SERVER_ERROR_RESPONSE_CODE_NULL;
                // any code other than "200" gives SERVER_FAIL; 200 with no body gives
                // SERVER_FAIL_EMPTY_BODY; otherwise the parsed response field is returned as is
                // (for example "SUCCESS" or "ERROR"), and it may be null. A null map or a parse
                // error throws inside the try and ends as SERVER_ERROR.
                responseMap = HttpUtil.postTestDataWithUsage(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", eventData, testData, netDataList, wifiDataList, graph, AppUtils.getPrefString(context, "idClient"), usageList);

                if (responseMap.get("codeResponse") != null) {
                    if (responseMap.get("codeResponse").equals("200")) {
                        Log.e(TAG, "[CollectDataAndTestResultTask] - doInBackground: SEVER RICEVE OK 200");
                        if (responseMap.get("bodyResponse") != null) {
                            // effettuo il parsing del body
                            serverResponse = new JsonMapper().fromJson(responseMap.get("bodyResponse"), ServerResponseBody.class);
                            // ritorno il risultato
                            return serverResponse.getResponse();
                        } else {
                            return "SERVER_FAIL_EMPTY_BODY";
                        }

                    } else
                        return "SERVER_FAIL";
                } else {
                    return "SERVER_ERROR_RESPONSE_CODE_NULL";
                }
            } catch (Exception e) {
                Log.e(TAG, "SendResultTask: doInBackground: EXCEPTION");
                e.printStackTrace();
                lastException = e;
                return "SERVER_ERROR";
            }

        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread once doInBackground returns.
            super.onPostExecute(result);
            try {
                AppUtils.setVisibilityOnUiThread(noteButton, View.VISIBLE);
                AppUtils.setVisibilityOnUiThread(sendProgressBar, View.INVISIBLE);
                // A null result reaches here only when the parsed body has a null response. In
                // that case the test is reported as Failed.
                if (result == null) {
                    Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = NULL");
                    getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                    showIdleState();
                    return;
                }


                Log.d(TAG, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = " + result.toString());

                // Definisco quale operazione fare in base al risultato
                int resultCode = -1;
                // Turns the result string into a code. For example "SERVER_FAIL" becomes 2 and
                // leads to a failed event that carries the HTTP code; any string not listed
                // becomes -1.
                switch ((String) result) {
                    case "SUCCESS":
                        resultCode = 6;
                        break;
                    case "CANCELLED":
                        resultCode = 0;
                        break;
                    case "ERROR":
                        resultCode = 1;
                        break;
                    case "SERVER_FAIL_EMPTY_BODY":
                        resultCode = 5;
                        break;
                    case "SERVER_ERROR":
                        resultCode = 4;
                        break;
                    case "SERVER_FAIL":
                        resultCode = 2;
                        break;
                    case "SERVER_ERROR_RESPONSE_CODE_NULL":
                        resultCode = 3;
                        break;
                    default:
                        resultCode = -1;
                        break;
                }

                // Only SUCCESS (6) and SERVER_ERROR_RESPONSE_CODE_NULL (3) broadcast "Completed"
                // with testData; every other code broadcasts "Failed". Codes 0, 1, 2 and 5 store a
                // failed event with the collected samples. Codes 3 and 4 store a missed event from
                // the map's phpFile and missedEvent entries when the map exists.
                switch (resultCode) {
                    case 0:
                        // CANCELLATO
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: CANCELLATO");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));

                        // inserisco l'evento come saltato
                        EventLogger.insertFailedEvent(getActivity(), testName, timestamp, cancelReason, netDataList, wifiDataList);
                        break;

                    case 1:
                        // serverResponse is always set by this point, because "ERROR" can only
                        // come from a parsed 200 body.
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: STATUS FAIL - " + serverResponse.getCause());
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));

                        String cause = "ERROR: " + serverResponse.getCause();

                        // inserisco l'evento come fallito
                        EventLogger.insertFailedEvent(getActivity(), testName, timestamp, cause, netDataList, wifiDataList);
                        break;

                    case 2:
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL ");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        // inserisco l'evento come fallito
                        String serverFailCause = responseMap != null ?
                                "Server Error - Fail to receive test data (codeResponse: " + responseMap.get("codeResponse") + ")" :
                                "Server Error - Fail to receive test data";
                        EventLogger.insertFailedEvent(getActivity(), testName, timestamp, serverFailCause, netDataList, wifiDataList);
                        break;

                    case 3:
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR_RESPONSE_CODE_NULL ");
                        Intent intent = new Intent("TEST_COMPLETED");
                        intent.putExtra("STATUS", "Completed");
                        intent.putExtra("TEST_RESULT", testData);
                        getActivity().sendBroadcast(intent);

                        if (responseMap != null) {
                            long eventId = EventLogger.insertMissedEvent(context, responseMap.get("phpFile"), responseMap.get("missedEvent"));
                            Log.e(TAG, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + eventId);
                        }

                        break;

                    case 4:
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR ");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));

                        if (responseMap != null) {
                            long eventId = EventLogger.insertMissedEvent(context, responseMap.get("phpFile"), responseMap.get("missedEvent"));
                            Log.e(TAG, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + eventId);

                        }
                        break;

                    case 5:
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL_EMPTY_BODY");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));

                        // inserisco l'evento come fallito
                        EventLogger.insertFailedEvent(getActivity(), testName, timestamp, "Server Error - Empty body response", netDataList, wifiDataList);
                        break;

                    case 6:
                        // SUCCESS
                        Log.i(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SUCCESS");
                        Intent successIntent = new Intent("TEST_COMPLETED");
                        successIntent.putExtra("STATUS", "Completed");
                        successIntent.putExtra("TEST_RESULT", testData);
                        getActivity().sendBroadcast(successIntent);
                        break;
                    default:
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: ERRORE SCONOSCIUTO");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        break;
                }
            } catch (Exception e) {
                // Any exception thrown in the cases above is logged here, and execution still
                // reaches showIdleState, so the start button is enabled again.
                e.printStackTrace();
            }

            // reset UI
            showIdleState();
        }
    }

    /**
     * Handles one site per instance. onPreExecute installs the WebView clients and calls loadNext,
     * which advances currentIndex and starts the load. doInBackground polls pageLoaded every 500
     * ms for up to 60 s. onPostExecute records a timeout and, while testing, schedules the next
     * instance two seconds later. When loadNext passes the last site it calls endTest, so that
     * instance returns "TEST ENDED" and the chain stops.
     */
    class SiteLoadTask extends AsyncTask<String, Integer, String> {

        /**
         * started stays true from onPreExecute until the first non-blank onPageFinished, so
         * redirects or repeated finish events are measured only once per task. pageLoaded is set
         * by SiteLoadCallback.
         */
        boolean started = false, pageLoaded = false;
        private long timeoutMillis = 60000L, startTime;

        public SiteLoadTask()
        {

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // A new client is installed for each task. A progress of 100 is shown as 99 so that
            // 100% appears only when onPageFinished confirms the load.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress)
                {
                    Log.i(TAG, "onProgressChanged: " + progress + "%");
                    // mostro nella vista dedicata il progresso percentuale del caricamento della pagina corrente
                    try {
                        if (progress == 100) {
                            urlText.setText(websites.get(currentIndex) + " (99%)");
                            progressBar.setProgress(99);
                        } else {
                            urlText.setText(websites.get(currentIndex) + " (" + progress + "%)");
                            progressBar.setProgress(progress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The client is tied to this task so that its callbacks change this task's started and
            // pageLoaded flags, not those of an older task.
            webView.setWebViewClient(new SiteWebViewClient(this));

            started = true;
            pageLoaded = false;

            // Used only for the 60 s timeout; the load time itself is measured from timeAtStart,
            // set in loadNext.
            startTime = System.currentTimeMillis();

            // Runs on the UI thread, as WebView calls must. If the list is exhausted, this ends
            // the test, and doInBackground then sees testing as false.
            loadNext();
        }

        @Override
        protected String doInBackground(String... params) {
            if(testing)
            {
                // calcolo il tempo di timeout dal tempo trascorso dall'inizio del caricamento del sito
                while (!pageLoaded && (System.currentTimeMillis() - startTime) < timeoutMillis && !cancelled) {
                    try {
                        // attendo il caricamento della pagina
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // cancelled is checked first, so a cancel during the wait returns CANCELLED even
                // if the page also finished.
                if(cancelled)
                    return "CANCELLED";
                else if(!pageLoaded)
                {
                    return "TIMEOUT";
                }else {
                    return "FINISHED";
                }
            }
            else
            {
                return "TEST ENDED";
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result != null)
            {
                switch (result)
                {
                    case "FINISHED":
                        Log.i(TAG, "onPostExecute: SITE LOADED");
                        break;
                    case "TIMEOUT":
                        Log.w(TAG, "onPostExecute: SITE TIMEOUT");

                        // A timed-out page gets a FAILED entry so the list keeps one entry per
                        // index; the bound check guards against an index past the end.
                        if(currentIndex < websites.size())
                        {
                            WebSite site = new WebSite(websites.get(currentIndex));
                            site.setStatus("FAILED");
                            site.setCause("Error Loading Site (TIMEOUT)");
                            testData.getWebSiteList().add(site);
                        }
                        break;
                    case "CANCELLED":
                        Log.e(TAG, "onPostExecute: TEST CANCELLED");
                        break;
                    case "TEST ENDED":
                        Log.e(TAG, "onPostExecute: TEST ENDED");
                        break;
                }
            }

            // Once testing is false, no further task is created, whether the run was cancelled or
            // ended.
            if(testing) {
                // se questa non è l'ultima pagina viene mostrata una pagina bianca prima di caricare la prossima ma solo dopo 2s
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A blank page is loaded between sites but not after the last one;
                        // onPageFinished ignores about:blank, so it is never measured. The new
                        // task's loadNext then loads the next site or ends the test.
                        if(currentIndex < (websites.size()-1)) {
                            // carico una pagina vuota (about:blank)
                            webView.loadUrl("about:blank");
                        }
                        new SiteLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, 2000);
            }
        }

        class SiteWebViewClient extends WebViewClient
        {

            /**
             * The finish time of the most recent onPageFinished; SiteLoadCallback uses it as the
             * end of the load.
             */
            long pageFinishedTime;
            SiteLoadTask task;

            SiteWebViewClient(SiteLoadTask task)
            {
                this.task = task;
            }

            /**
             * Adds a FAILED entry for the current site; on API 23 and later the cause includes the
             * error code and description. That entry makes the list longer than currentIndex, so
             * SiteLoadCallback later skips measuring this page and only marks it loaded.
             */
            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
                if(currentIndex < websites.size()) {
                    WebSite site = new WebSite(websites.get(currentIndex));
                    site.setStatus("FAILED");
                    String failReason = "Error Loading Site";
                    if (Build.VERSION.SDK_INT >= 23) {
                        Log.w(TAG, "onReceivedError: ERROR: " + error.getErrorCode() + " - " + error.getDescription());
                        failReason = "ERROR: " + error.getErrorCode() + " - " + error.getDescription();
                    }
                    site.setCause(failReason);
                    testData.getWebSiteList().add(site);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.e(TAG, "onPageFinished: URL ALLA FINE = " + url);
                pageFinishedTime = System.currentTimeMillis();

                // Skips finishes after the test stopped, about:blank finishes, and any finish
                // after the first one for this task.
                if ((testing) && (!url.equals("about:blank")) && (task.started)) {
                    try {
                        urlText.setText(websites.get(currentIndex) + " (100%)");
                        progressBar.setProgress(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    task.started = false;
                    Log.e(TAG, "Finished loading URL: " + url);

                    // Measuring is deferred by 10 ms through the main-thread Handler instead of
                    // being done inside the callback.
                    new Handler().postDelayed(new SiteLoadCallback(this, url), 10);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Log.v(TAG, "Start loading URL: " + url);
                // salvo l'indice della pagina di cui inizia il caricamento
                pageIndexAtStart = currentIndex;
            }

            @Override
            public void onPageCommitVisible(WebView view, String url)
            {
                super.onPageCommitVisible(view, url);
            }

            /**
             * Turns the byte and time snapshots into one WebSite entry and updates the running
             * averages and display columns. It always sets the task's pageLoaded at the end so the
             * wait loop stops.
             */
            class SiteLoadCallback implements Runnable
            {
                final String url;
                final SiteWebViewClient owner;

                SiteLoadCallback(SiteWebViewClient owner, String url)
                {
                    this.owner = owner;
                    this.url = url;
                }

                @Override
                public void run()
                {
                    long bytesAfter = NetSpeedService.totalRxBytes;

                    // Example: 2,097,152 bytes over 1,500 ms gives 1.5 s and a page size of 2.0
                    // MB, dividing by 1,048,576 bytes per MB.
                    long bytesRead = bytesAfter - bytesAtStart;
                    double timeInMillis = (owner.pageFinishedTime - timeAtStart);
                    double timeInSeconds = timeInMillis / 1000d;
                    double pageSize = bytesRead / 1048576d;

                    // controllo che non ci sia già un'errore relativo al caricamento di questa pagina
                    if(testData.getWebSiteList().size() <= currentIndex) {
                        // A page counts as a success only with positive time, size and RTT. A DNS
                        // time of 0 does not fail the page; it only adds to the cause text when
                        // the page fails for another reason.
                        if (timeInSeconds > 0 && pageSize > 0 && rttValue > 0) {
                            successCount++;

                            double speedValue = SpeedInfo.calculate(timeInMillis, bytesRead).megabits;

                            rttSum += rttValue;
                            // Integer averages: an rttSum of 245 over 2 successes gives 122 ms.
                            // dnsSum is averaged the same way as a long.
                            int averageRtt = (rttSum / successCount);
                            testData.setAvgRtt(String.valueOf(averageRtt));

                            dnsSum += dnsValue;
                            long dnsAverage = (dnsSum / successCount);
                            testData.setAvgDnsResponse(String.valueOf(dnsAverage));

                            totalLoadingTime += timeInSeconds;
                            totalSpeed += speedValue;
                            double averageLoadingTime = (totalLoadingTime / successCount);
                            // The averages include only successful pages; failed or timed-out
                            // pages change neither the sums nor successCount.
                            double averageSpeed = (totalSpeed / successCount);

                            String avgTime = decimalFormat.format(averageLoadingTime) + " s";
                            timeText.setText(avgTime);
                            rttText.setText(averageRtt + " ms");
                            dnsText.setText(dnsAverage + " ms");
                            String avgSpeed = decimalFormat.format(averageSpeed) + " Mbps";
                            downloadText.setText(avgSpeed);

                            // tronco i numeri a due cifre dopo la virgola e uso il punto come separatore
                            testData.setAvgDownloadSpeed(String.format("%.2f", averageSpeed).replaceAll(",", ".").replaceAll("NaN", "-1"));
                            testData.setAvgLoadingTime(String.format("%.3f", averageLoadingTime).replaceAll(",", ".").replaceAll("NaN", "-1"));

                            WebSite site = new WebSite(websites.get(currentIndex));
                            site.setStatus("COMPLETED");
                            site.setLoadingSpeed(String.format("%.2f", speedValue).replaceAll(",", ".").replaceAll("NaN", "-1"));
                            site.setLoadingTime(String.format("%.3f", timeInSeconds).replaceAll(",", ".").replaceAll("NaN", "-1"));
                            site.setSize(String.format("%.2f", pageSize).replaceAll(",", ".").replaceAll("NaN", "-1"));
                            site.setRtt(String.valueOf(rttValue));
                            site.setDnsResponse(String.valueOf(dnsValue));

                            if(url.contains("https://m.") || url.contains("http://m.")) {
                                site.setMobile("Yes");
                            }

                            /*Lista di riepilogo da mostrare a schermo*/
                            loadingTimeList.set(currentIndex, decimalFormat.format(timeInSeconds));
                            sizeList.set(currentIndex, decimalFormat.format(pageSize));
                            rttList.set(currentIndex, String.valueOf(rttValue));
                            dnsList.set(currentIndex, String.valueOf(dnsValue));
                            speedList.set(currentIndex, decimalFormat.format(speedValue));
                            mobileList.set(currentIndex, site.getMobile());

                            testData.getWebSiteList().add(site);
                        }
                        else
                        {
                            WebSite site = new WebSite(websites.get(currentIndex));
                            site.setStatus("FAILED");
                            // Builds a cause from every failed check. For example time 0.8 s, size
                            // 0 and RTT 0 give "Error calculating page size, no data received;
                            // Error calculating RTT; ", plus a DNS note if dnsValue is also 0.
                            String failReason = "";
                            if (timeInSeconds <= 0) {
                                failReason += "Error calculating loading time; ";
                            }
                            if (pageSize <= 0) {
                                failReason += "Error calculating page size, no data received; ";
                            }
                            if (rttValue <= 0) {
                                failReason += "Error calculating RTT; ";
                            }
                            if (dnsValue <= 0) {
                                failReason += "Error calculating DNS response; ";
                            }
                            site.setCause(failReason);
                            testData.getWebSiteList().add(site);
                        }
                    }

                    // Set on every path, including the skipped one, so the owning task's wait loop
                    // ends without waiting for the 60 s timeout.
                    owner.task.pageLoaded = true;
                }
            }
        }
    }

    /**
     * Measures DNS time and RTT for one site and writes them into the fragment's dnsValue and
     * rttValue. It runs on the thread pool at the same time as the page load, so the values may
     * arrive after the load has started.
     */
    private class DnsPingTask extends AsyncTask<String, Integer, String>
    {
        private String url;
        public DnsPingTask(String url)
        {
            this.url = url;
        }

        private long measureDnsTime(String url)
        {
            // normalizzo
            String host = url.replaceAll("https://", "").replaceAll("http://", "");
            if (host.contains("/")) {
                String[] split = host.split("/");
                host = split[0];
            }
            final long t0 = System.currentTimeMillis();
            try {
                InetAddress inetAddress = InetAddress.getByName(host);
                final long elapsed = System.currentTimeMillis() - t0;
                Log.e(TAG, "ADDRESS = " + inetAddress + " - Elapsed time: " + elapsed);
                return elapsed;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            dnsValue = measureDnsTime(url);

            final String urlWithProtocol = "http://" + url.replaceAll("https://", "").replaceAll("http://", "");
            try {
                rttValue = HttpUtil.measureRoundTripMillis(urlWithProtocol);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is not used; onPostExecute is empty.
            return OK;
        }

        @Override
        protected void onPostExecute(String result)
        {
        }
    }

    /**
     * Clears the WebView cache and its database files so the next page is fetched fresh. While
     * testing, it advances currentIndex and either starts the next load or, past the end, scores
     * the run and calls endTest. When not testing, only the cache is cleared.
     */
    private void loadNext() {
        Log.d(TAG, "loadNext: LOAD NEXT, index: " + currentIndex);

        webView.clearCache(true);
        try {
            getActivity().deleteDatabase("webview.db");
            getActivity().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (testing) {

            currentIndex++;

            Log.d(TAG, "loadNext: IS TESTING TRUE, index: " + currentIndex);

            if (currentIndex < websites.size()) { // START TEST
                // Both snapshots are taken before the DNS task and loadUrl, so the measured load
                // time starts here.
                bytesAtStart = NetSpeedService.totalRxBytes;
                timeAtStart = System.currentTimeMillis();
                urlText.setText(websites.get(currentIndex));

                try {
                    DnsPingTask dnsTask = new DnsPingTask(websites.get(currentIndex));
                    dnsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // This checks the value left over from the previous site, since the new
                    // DnsPingTask has not necessarily run yet.
                    if (rttValue < 0) {
                        rttValue = 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    rttValue = 0;
                    dnsValue = 0;
                }

                webView.loadUrl("http://" + websites.get(currentIndex).replaceAll("https://", "").replaceAll("http://", ""));
                Log.d(TAG, "loadNext: " + websites.get(currentIndex));

            } else {
                // FINE TEST
                // avvio il popup delle informazioni solo se il test è stato avviato dalle schermate e non dall'API
                if (!PermissionHelper.isScriptRunning(getActivity())) {

                    String idLicense = AppUtils.getPrefString(getActivity(), "ID_LICENSE");
                    // con questa licenza mostro il punteggio del test
                    if ("23".equals(idLicense)) {
                        ScoreThresholds thresholdObject = new JsonMapper().fromJson(AppUtils.getPrefString(getActivity(), "score_thresholds"), ScoreThresholds.class);
                        ScoreFields fields = thresholdObject.getBROWSING_TEST();
                        List<Score> loadingTimeScores = new ArrayList<>();
                        List<Score> downloadSpeedScores = new ArrayList<>();
                        if (NetworkMonitor.isWifiConnected()) {
                            loadingTimeScores = fields.getAvgLoadingTime_wifi();
                            downloadSpeedScores = fields.getDownloadSpeed_wifi();
                        } else {
                            loadingTimeScores = fields.getAvgLoadingTime_mobile();
                            downloadSpeedScores = fields.getDownloadSpeed_mobile();
                        }
                        int loadingTimePoints = 0;
                        // The first band with min <= value < max gives the points, and no matching
                        // band gives 0. For example, with bands [0,2)=100 and [2,5)=70, an average
                        // of 2.4 s scores 70.
                        for(Score field : loadingTimeScores) {
                            if(Double.parseDouble(testData.getAvgLoadingTime()) >= field.getMin() && Double.parseDouble(testData.getAvgLoadingTime()) < field.getMax()) {
                                loadingTimePoints = field.getScore();
                                break;
                            }
                        }
                        int downloadSpeedPoints = 0;
                        for(Score field : downloadSpeedScores) {
                            if(Double.parseDouble(testData.getAvgDownloadSpeed()) >= field.getMin() && Double.parseDouble(testData.getAvgDownloadSpeed()) < field.getMax()) {
                                downloadSpeedPoints = field.getScore();
                                break;
                            }
                        }
                        // Integer mean of the two scores, so 70 and 85 give 77.
                        int total = (loadingTimePoints + downloadSpeedPoints) / 2;


                        AppUtils.showScorePopup(getActivity(), "Browsing Test Result", total,
                                "Average Loading Time", loadingTimePoints,
                                "Download Speed", downloadSpeedPoints, null, -1, Double.parseDouble(testData.getAvgDownloadSpeed()), true);


                        //PUNTI UPLOAD, DOWNLOAD e TOT
                        Log.e(TAG, "onPostExecute: PUNTEGGIO: " +
                                " DOWNOAD = " + loadingTimePoints +
                                " - UPLOAD = " + downloadSpeedPoints +
                                " - TOTALE= " + total);

                    } else {
                        // For every other license, the info table popup opens through the info
                        // button's click handler.
                        infoButton.performClick();
                    }
                }


                // registro il dato
                testData.setTotalDataDownload(NetSpeedService.getTotalRx().replaceAll(" MB", "").replaceAll("NaN", "-1"));
                testData.setTotalDataUpload(NetSpeedService.getTotalTx().replaceAll(" MB", "").replaceAll("NaN", "-1"));
                endTest();
            }
        }
    }

    /**
     * Registered as not exported, so only broadcasts from this app reach the receiver.
     */
    private void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("START_BROWSING_TEST");
        filter.addAction("STOP_BROWSING");
        filter.addAction("STOP_TEST");
        filter.addAction("BROWSING_TEST_GRAPH_AVAILABLE");
        filter.addAction("SHOW_TEST_DETAILS");
        ContextCompat.registerReceiver(getActivity(), resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Rebuilds the six display columns to the same length as websites, each slot "-". It must run
     * whenever websites changes, because SiteLoadCallback writes to them by index.
     */
    private void resetTable() {
        // Inizializzo le liste e le riempio con un trattino '-'
        loadingTimeList = new ArrayList<>();
        speedList = new ArrayList<>();
        sizeList = new ArrayList<>();
        rttList = new ArrayList<>();
        dnsList = new ArrayList<>();
        mobileList = new ArrayList<>();

        for (int i = 0; i < websites.size(); i++) {
            speedList.add(i, "-");
            loadingTimeList.add(i, "-");
            sizeList.add(i, "-");
            rttList.add(i, "-");
            dnsList.add(i, "-");
            mobileList.add(i, "-");
        }

        Log.d(TAG, "resetTable: SIZE= listSpeed: " + speedList.size() + " listTime: " + loadingTimeList.size() + " listSize: " + sizeList.size());

    }

    /**
     * Edits the note for the next run: OK stores the text, CANCEL keeps the old note, and the
     * field starts with the current note and the cursor at the end.
     */
    private void showNoteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final EditText noteInput = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout dialogLayout = new LinearLayout(getActivity());

        // conversione in dp
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding. At density 2.0, 20 dp gives (int)40.5 = 40 px and
        // 25 dp gives 50 px.
        int start = (int) (20.0f * density + 0.5f);
        int end = (int) (25.0f * density + 0.5f);

        lp.setMarginStart(start);
        lp.setMarginEnd(end);
        noteInput.setMaxHeight(MainActivity.screenHeight / 2);
        noteInput.setLayoutParams(lp);
        noteInput.setFocusable(true);
        if (note != null) noteInput.setText(note);
        noteInput.setSelection(noteInput.getText().length());
        noteInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.addView(noteInput);
        builder.setView(dialogLayout);

        builder.setTitle("Add Note");
        builder.setMessage("This note will be added only on current test");
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_note_blue);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                note = noteInput.getText().toString();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);

                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);

                dialogInterface.dismiss();
            }
        });

        builder.show();

        // Focuses the field and forces the soft keyboard open once the dialog is shown; both
        // buttons hide it again.
        noteInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Shows a result dialog for the given data. Each column is one TextView whose rows are joined
     * with newlines in entry order, so the rows line up across columns, and an empty or null entry
     * list leaves the table as the layout defines it.
     */
    private void showTestDetails(BrowsingTestData testData) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(true);
        final AlertDialog alertBlocking = alertDialogBuilder.create();
        View layout;
        layout = getActivity().getLayoutInflater().inflate(R.layout.popup_test_result_browsing, null);

        // nascondo il riferimento all'evento
        ((TextView) layout.findViewById(R.id.idEvent_textView)).setVisibility(View.GONE);
        ((TextView) layout.findViewById(R.id.label_idevent)).setVisibility(View.GONE);

        TextView speedText, timeText, rttText, dnsText;

        speedText = layout.findViewById(R.id.value_avgSpeed);
        timeText = layout.findViewById(R.id.value_avgTime);
        rttText = layout.findViewById(R.id.value_avgRtt);
        dnsText = layout.findViewById(R.id.value_avgDns);

        speedText.setText(testData.getAvgDownloadSpeed() + " Mbps");
        timeText.setText(testData.getAvgLoadingTime() + " sec");
        rttText.setText(testData.getAvgRtt() + " ms");
        dnsText.setText(testData.getAvgDnsResponse() + " ms");

        // ricompongo la tabella
        TextView website, speed, time, mobile, size, rtt, dns;
        website = layout.findViewById(R.id.website1);
        website.setMovementMethod(new ScrollingMovementMethod());
        speed = layout.findViewById(R.id.speed1);
        time = layout.findViewById(R.id.time1);
        size = layout.findViewById(R.id.size1);
        rtt = layout.findViewById(R.id.rtt1);
        dns = layout.findViewById(R.id.dns1);
        mobile = layout.findViewById(R.id.mobile1);

        if (testData.getWebSiteList() != null && testData.getWebSiteList().size() > 0) {

            String tabWebsite = "", tabSpeed = "", tabTime = "", tabSize = "", tabRtt = "", tabDns = "", tabMobile = "";
            // With two entries, the website column becomes "a.com\nb.org", and every other column
            // follows the same pattern.
            for (int i = 0; i < testData.getWebSiteList().size(); i++) {
                if (i == 0) {
                    tabWebsite = testData.getWebSiteList().get(i).getUrl();
                    tabSpeed = testData.getWebSiteList().get(i).getLoadingSpeed();
                    tabTime = testData.getWebSiteList().get(i).getLoadingTime();
                    tabSize = testData.getWebSiteList().get(i).getSize();
                    tabRtt = testData.getWebSiteList().get(i).getRtt();
                    tabDns = testData.getWebSiteList().get(i).getDnsResponse();
                    tabMobile = testData.getWebSiteList().get(i).getMobile();
                } else {
                    tabWebsite += "\n" + testData.getWebSiteList().get(i).getUrl();
                    tabSpeed += "\n" + testData.getWebSiteList().get(i).getLoadingSpeed();
                    tabTime += "\n" + testData.getWebSiteList().get(i).getLoadingTime();
                    tabSize += "\n" + testData.getWebSiteList().get(i).getSize();
                    tabRtt += "\n" + testData.getWebSiteList().get(i).getRtt();
                    tabDns += "\n" + testData.getWebSiteList().get(i).getDnsResponse();
                    tabMobile += "\n" + testData.getWebSiteList().get(i).getMobile();
                }
            }

            website.setText(tabWebsite);
            speed.setText(tabSpeed);
            time.setText(tabTime);
            size.setText(tabSize);
            rtt.setText(tabRtt);
            dns.setText(tabDns);
            mobile.setText(tabMobile);
        }

        alertBlocking.setView(layout);
        alertBlocking.setTitle("Browsing Test Result");
        alertBlocking.setIcon(R.mipmap.ic_browsing);
        alertBlocking.show();
    }

    /**
     * Shows the live table built from the parallel columns. It is 98% of the screen width (for
     * example 1058 px on a 1080 px screen), placed one eighth of the screen height below centre,
     * and not shown at all while a script is running.
     */
    private void showInfoPopup(LayoutInflater inflater) {
        final View tableView = inflateTableView(inflater);
        fillTable();

        // il popup occupa il 98% della larghezza dello schermo
        final PopupWindow popup = new PopupWindow(tableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int popupWidth = (int) (MainActivity.getScreenWidth() * 0.98);
        popup.setWidth(popupWidth);
        // setto il background in modo che un tocco fuori dal popup me lo faccia chiudere
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popup.dismiss();

            }
        });

        if (!PermissionHelper.isScriptRunning(getActivity())) {
            popup.showAtLocation(infoButton, Gravity.CENTER, 0, MainActivity.getScreenHeight() / 8);
        }

    }

    /**
     * Inflates a new table and points the *View fields at it; fillTable writes into those fields,
     * so this must be called first.
     */
    private View inflateTableView(LayoutInflater inflater) {
        final View layout = inflater.inflate(R.layout.table_http, null);
        websiteView = layout.findViewById(R.id.website1);
        websiteView.setMovementMethod(new ScrollingMovementMethod());
        speedView = layout.findViewById(R.id.speed1);
        timeView = layout.findViewById(R.id.time1);
        sizeView = layout.findViewById(R.id.size1);
        rttView = layout.findViewById(R.id.rtt1);
        dnsView = layout.findViewById(R.id.dns1);
        mobileView = layout.findViewById(R.id.mobile1);

        return layout;
    }

    /**
     * Builds each column by joining one row per website, and keeps "-" in slots that were not
     * measured. Exceptions are logged, and the table may be left partly filled.
     */
    private void fillTable() {
        try {

            if (websites != null && websites.size() > 0) {

                String tabWebsite = "", tabSpeed = "", tabTime = "", tabSize = "", tabRtt = "", tabDns = "", tabMobile = "";
                for (int i = 0; i < websites.size(); i++) {
                    if (i == 0) {
                        tabWebsite = websites.get(i);
                        tabSpeed = speedList.get(i);
                        tabTime = loadingTimeList.get(i);
                        tabSize = sizeList.get(i);
                        tabRtt = rttList.get(i);
                        tabDns = dnsList.get(i);
                        tabMobile = mobileList.get(i);
                    } else {
                        tabWebsite += "\n" + websites.get(i);
                        tabSpeed += "\n" + speedList.get(i);
                        tabTime += "\n" + loadingTimeList.get(i);
                        tabSize += "\n" + sizeList.get(i);
                        tabRtt += "\n" + rttList.get(i);
                        tabDns += "\n" + dnsList.get(i);
                        tabMobile += "\n" + mobileList.get(i);
                    }
                }


                websiteView.setText(tabWebsite);
                speedView.setText(tabSpeed);
                timeView.setText(tabTime);
                sizeView.setText(tabSize);
                rttView.setText(tabRtt);
                dnsView.setText(tabDns);
                mobileView.setText(tabMobile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads current_website_list as JSON (id, host) pairs and keeps the hosts in stored order.
     * websites is replaced before parsing, so on a JsonFormatException it stays empty and
     * resetTable is not run.
     */
    public void loadWebsiteList() {
        try {
            // riempio una lista con cui effettuare il test
            websites = new ArrayList ();
            String json = AppUtils.getPrefString(getActivity(), "current_website_list");
            java.lang.reflect.Type type = new TypeToken<ArrayList<Pair<Long, String>>>() {}.getType();
            ArrayList<Pair<Long, String>> items = new JsonMapper().fromJson(json, type);
            for (Pair<Long, String> item : items) {
                websites.add(item.second);
            }

            resetTable();

        } catch (JsonFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the main screen views; it must run before any listener or task touches these
     * fields.
     */
    private void bindViews(View root)
    {
        wallpaperView = root.findViewById(R.id.wallpaper_imageView);


        downloadText = root.findViewById(R.id.txtDownload);
        timeText = root.findViewById(R.id.txtTime);
        urlText = root.findViewById(R.id.txtUrl);
        rttText = root.findViewById(R.id.txtRtt);
        dnsText = root.findViewById(R.id.txtDns);

        webView = root.findViewById(R.id.webView);

        infoButton = root.findViewById(R.id.infoTable);
        settingsButton = root.findViewById(R.id.setting_imageButton);
        noteButton = root.findViewById(R.id.note_imageButton);
        graphButton = root.findViewById(R.id.graph_imageButton);
        startButton = root.findViewById(R.id.btnBegin);
        sendProgressBar = root.findViewById(R.id.sendResult_progressBar);

        progressBar = root.findViewById(R.id.progressBar);
    }

    /**
     * Loads the list before any view exists, so that websites and the display columns are ready
     * for the first start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        decimalFormat = new DecimalFormat("##.##");

        loadWebsiteList();
        resetTable();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_browsingtest, container, false);

        bindViews(root);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // l'utente ha cliccato sul bottone di avvio test
                if (!testing && MainActivity.canStartTest(getActivity(), "BROWSING_TEST")) {

                    // Modifico l'appearance del Button di start
                    showTestingState();

                    // resetTest does not touch testing, so calling it after showTestingState keeps
                    // testing true, which the collector needs once it starts.
                    resetTest();

                    wallpaperView.setVisibility(View.GONE);

                    EventManager.broadcastStatus(getActivity(), "BROWSING_TEST");

                    resultTask = new TestResultTask(getActivity(), "BROWSING_TEST", null);
                    resultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    try {
                        // avvio il caricamento dei siti dopo un secondo
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new SiteLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // fermo il test manualmente
        startButton.setOnLongClickListener(v -> {
            cancelTest("Manually stopped");
            return true;
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoPopup(inflater);
            }
        });

        // The website list cannot be edited during a run, because the display columns and
        // currentIndex depend on it.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!testing) {
                    startActivity(new Intent(getActivity(), WebsiteListActivity.class));
                } else {
                    Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();
                }
            }
        });

        noteButton.setOnClickListener(v -> {
            if (!testing) {
                showNoteDialog();
            } else {
                Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();
            }
        });
        
        graphButton.setOnClickListener(new View.OnClickListener(){
         
			@Override
			public void onClick(View v) {
				if (!testing) {
					if(graphPath != null) {
						Intent intent = new Intent(getActivity(), GraphActivity.class);
						intent.putExtra("EXTRA_WINDOWS_SIZE_GRAPH_JSON_PATH", graphPath);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), "No graph available", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();
				}
			}
        });

        // JavaScript is enabled and caching is off so that each page is fetched over the network;
        // zoom controls are hidden and the WebView renders in software.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        // disabilito clic
        webView.setClickable(false);
        // imposto lo zoom iniziale al 100%
        webView.setInitialScale(100);

        return root;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pairs with registerResultReceiver in onResume, so the receiver is registered only while
        // the fragment is resumed.
        getActivity().unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadWebsiteList();
        registerResultReceiver();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
