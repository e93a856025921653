/*
 * Drives one speed measurement per press. The location prompt's OK starts the sampling task and a
 * ping thread; the ping thread starts the download phase, a successful download starts the upload
 * phase, and the upload's end clears testRunning so the sampler posts everything it gathered. The
 * stages hand over only through fragment fields: testRunning and cancelRequested steer the
 * sampler, speedTestData gathers every figure, and direction tags each speed sample. The parsed
 * server reply stays in serverResponse for the result dialogs. Script broadcasts reach the screen
 * only between onResume and onPause, while the receiver is registered.
 */
package speedtest;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import app.log.EventLogger;
import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.settings.PingClient;
import app.settings.SwipeableViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.AddCellActivity;
import com.mitavan.smartagentpro.activities.GraphActivity;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.CompactNetworkDataTest;
import com.mitavan.smartagentpro.models.CompactWifiData;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.NeighbourSpeedResult;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.NetworkUsageData;
import com.mitavan.smartagentpro.models.PositionData;
import com.mitavan.smartagentpro.models.Sample;
import com.mitavan.smartagentpro.models.Score;
import com.mitavan.smartagentpro.models.ScoreFields;
import com.mitavan.smartagentpro.models.ScoreThresholds;
import com.mitavan.smartagentpro.models.ServerResponseBody;
import com.mitavan.smartagentpro.models.ServerResponseExtra;
import com.mitavan.smartagentpro.models.SpeedInfo;
import com.mitavan.smartagentpro.models.SpeedTestData;
import com.mitavan.smartagentpro.models.SpeedTestResult;
import com.mitavan.smartagentpro.models.TestScriptObject;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.models.WindowSizeGraphContainer;
import com.mitavan.smartagentpro.models.iperftcp.IperfTcp;
import com.mitavan.smartagentpro.models.iperfudp.IperfUdp;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.TcpDumpService;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import json.JsonMapper;
import permissions.PermissionHelper;
import screenshot.ScreenCapture;

/**
 * Speed-test screen with a live speedometer, location and note prompts before a run, result
 * colouring, sharing, and the iperf/HTTP settings dialog. It starts and stops a test from one
 * button, opens settings and the graph screen only while no test is running, and presents results
 * in a dialog and in anchored popups whose layouts follow the SIM operator name. Layout fields are
 * null until bindViews runs inside onCreateView.
 * <p>
 * A run pings the server, then runs a download phase and an upload phase, over HTTP (DownloadTask,
 * SpeedTestTask2) or iperf (DownloadSpeedTask, SpeedTestTask), while ResultSubmitTask samples the
 * network and posts the result. Both are measured from the device-wide TrafficStats counters, so
 * traffic from other apps during a phase is counted too. The tasks share the process, direction
 * and timer fields, so only one phase should run at a time.
 */
public class SpeedTestFragment extends Fragment {

    private static final String TAG = SpeedTestFragment.class.getSimpleName();

    /**
     * True from the begin press until endTest, cancelTest or showIdleUi clears it.
     * ResultSubmitTask samples only while it holds, the settings and graph buttons refuse to act
     * during it, and a second begin press is ignored. The flag is read from background threads as
     * well as the main thread.
     */
    private boolean testRunning;
    /**
     * Cleared on every new view and required to be false by the result-dialog branches in
     * ResultSubmitTask.onPostExecute.
     */
    private boolean dialogShown;
    /**
     * Upload phase of an iperf run. DownloadSpeedTask creates it only on a successful download,
     * and abortTest keeps this reference so it can cancel the phase.
     */
    private SpeedTestTask iperfUploadTask;
    /**
     * Path sent by the last SPEED_TEST_GRAPH_AVAILABLE broadcast. Confirming a new run clears it,
     * so the graph button answers that no graph is available until the new run's graph is
     * announced.
     */
    private String graphJsonPath;
    private List<Sample> samples;
    // Speedtest Fragment
    private Button beginButton;
    private ImageButton graphButton;
    private ImageButton actionButton;
    private TextView downloadText;
    private TextView uploadText;
    private TextView pingText;
    private TextView jitterText;
    private ProgressBar progressBar;

    /**
     * Created in onCreate and used for every speed and jitter text on screen; it must exist before
     * any phase finishes.
     */
    private DecimalFormat speedFormat;
    ImageView needle;
    ImageView speedometer;
    /**
     * Full-scale value in Mbps of the dial image now shown: 50, 100, 200, 300, 500 or 1000. It
     * only grows during a phase, and resetSpeedometer puts it back to 50 at every phase change.
     */
    int speedLevel = 50;
    /**
     * Margin for widening the dial. A wider scale is chosen only when the speed passes the current
     * limit times 1.05, e.g. above 52.5 Mbps on the 50 dial or above 105 Mbps on the 100 dial.
     */
    double referenceSpeed = 1.05;
    /**
     * Baseline time and transmitted-byte count that updateSpeedometer measures from. The upload
     * phases set both right after their traffic starts, so the needle shows the average rate since
     * that moment rather than an instant rate.
     */
    long startTimeMillis;
    long trafficStartBytes;
    /**
     * Settings dialog built by showSettingsDialog; its OK handler refers to it when a field is
     * left blank.
     */
    AlertDialog alertDialog;
    /**
     * Sampler of the current run, started by the location prompt's OK before the ping thread.
     */
    private ResultSubmitTask resultSubmitTask;
    /**
     * Figures of the run in progress. resetResults replaces it, the ping thread and the phase
     * tasks fill it, ResultSubmitTask posts it, and SUCCESS puts it into the TEST_COMPLETED
     * broadcast.
     */
    private SpeedTestData speedTestData;
    /**
     * Location word stored into speedTestData when the run is confirmed; a script run stores a
     * fixed undefined label instead.
     */
    private String locationLabel;
    /**
     * DL or UL. Each phase sets it as its traffic starts and ResultSubmitTask stamps it on every
     * speed sample, so samples taken during the ping or between phases carry the last value set.
     */
    private String direction;
    private Thread uploadThread2;
    private Thread downloadThread3;
    /**
     * Free-text note for the current run only. The note dialog preloads it, resetResults clears
     * it, and ResultSubmitTask passes it into the event data.
     */
    private String eventDescription;
    /**
     * Remembered position 0 to 3 in the location list. Nothing resets it, so the next run
     * preselects the location chosen last time.
     */
    private int locationIndex;
    /**
     * Location prompt. The note dialog's buttons show it again, because pressing Add Note closes
     * it.
     */
    private AlertDialog dialog;

    /**
     * Texts the result dialogs show for download and upload, set by the phase tasks and reset to
     * dashes at each start.
     */
    private String downloadSpeedText;
    private String uploadSpeedText;
    private String pingResult;
    /**
     * HTTP upload phase, created by DownloadTask when the download figure is not zero; abortTest
     * cancels it.
     */
    private SpeedTestTask2 uploadTask;

    /**
     * Set by cancelTest and cleared in ResultSubmitTask.onPreExecute. When set, the sampler stops
     * collecting and returns CANCELLED instead of posting.
     */
    private boolean cancelRequested;
    /**
     * Cause of the cancel; the sampler logs it as the failed event's message.
     */
    private String cancelReason;

    /**
     * One slot per HTTP download thread, at the thread's 1-based index minus one. stopDownloads
     * disconnects every filled slot so reads blocked on the network end.
     */
    private HttpURLConnection[] downloadConnections = new HttpURLConnection[8];
    /**
     * Same for the four HTTP upload threads; stopUploads disconnects them.
     */
    private HttpURLConnection[] uploadConnections = new HttpURLConnection[4];

    /**
     * True while the matching download thread runs. isDownloadIdle is true once all eight are
     * false, which DownloadTask waits for after the timed stop.
     */
    private boolean[] downloadActive = new boolean[8];
    /**
     * True while the matching upload thread runs; isUploadIdle checks all four.
     */
    private boolean[] uploadActive = new boolean[4];

    /**
     * Body of the last post that returned 200 and parsed. The result dialogs, the receiver's
     * SHOW_TEST_DETAILS and the SUCCESS and ERROR branches read it, so it outlives the run that
     * produced it.
     */
    ServerResponseBody serverResponse;

    int downloadBufferSize = 8192;

    /**
     * Stop flag read by each DownloadFileRunnable after every write and by DownloadTask's wait
     * loop. Each runnable clears it as it starts, and stopDownloads sets it.
     */
    boolean downloadFinished;
    /**
     * Stop flag for the upload threads and SpeedTestTask2's wait loop. Each FileUploadRunnable
     * clears it as it starts, and stopUploads sets it.
     */
    boolean stopUpload;

    /**
     * Speedometer refresh of the upload phase; the upload tasks cancel it when they finish or are
     * cancelled.
     */
    private TimerTask txTimer;

    /**
     * HTTP or iperf download figure in Mbps, computed from the device's received-byte counter.
     */
    private Double downloadMbps;
    /**
     * iperf child process of the current iperf phase. Both iperf tasks assign it, and their end
     * handlers and abortTest destroy it.
     */
    Process iperfProcess;
    /**
     * Upload figure in Mbps, set by the upload tasks and formatted into speedTestData and the
     * upload text.
     */
    private Double uploadMbps;
    long downloadStartTime;
    long downloadStartBytes;
    /**
     * Speedometer refresh of the download phase, cancelled when the download task finishes or is
     * cancelled.
     */
    private TimerTask downloadMonitorTask;

    private String infoText;

    //******************************* UPLOAD *********************************
    private Thread uploadThread1;
    private Thread uploadThread3;
    private Thread uploadThread4;

    //******************************* INFO SEDOWNLOAD *********************************
    private Thread downloadThread1;
    private Thread downloadThread2;
    private Thread downloadThread4;
    private Thread downloadThread5;
    private Thread downloadThread6;
    private Thread downloadThread7;
    private Thread downloadThread8;

    /**
     * Length of the HTTP download phase. DownloadTask schedules stopDownloads after this many
     * seconds, so the default 10 gives 10000 ms.
     */
    private int downloadDurationSeconds = 10;

    /**
     * Budget in milliseconds shared by the two waits that follow an HTTP phase: first for the
     * threads to close, then for the measured rate to fall. At 100 ms per step, 3000 allows 30
     * steps in total.
     */
    int timeoutMillis = 3000;

    // Download phase of the running test: HTTP (downloadTask) or iperf (downloadSpeedTask)
    private DownloadTask downloadTask;
    /**
     * Download phase of an iperf run, started by the ping thread; abortTest cancels it.
     */
    private DownloadSpeedTask downloadSpeedTask;

    /**
     * Handles the script and result broadcasts registered in registerSpeedTestReceiver, told apart
     * by action.
     */
    private final BroadcastReceiver speedTestReceiver = new BroadcastReceiver() {
        // Runs on the main thread. Each action reads or sets fragment state, so the views bound in
        // onCreateView must exist, which holds because the receiver is only registered from
        // onResume.
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "SPEED_TEST_RESPONSE":
                    Log.d(TAG, "onReceive: SPEED_TEST_RESPONSE");
                    try {
                        // serverResponse holds the last body ResultSubmitTask parsed.
                        showSpeedTestResultPopup(serverResponse.getExtra());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "SPEED_TEST_WIFI_RESPONSE":
                    Log.d(TAG, "onReceive: SPEED_TEST_WIFI_RESPONSE");
                    try {
                        showWifiSpeedTestResultPopup(serverResponse.getExtra());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "START_SPEED_TEST":
                    Log.d(TAG, "onReceive: START_SPEED_TEST");
                    // A script may send the version it was written for; when MainActivity reports
                    // that version unsupported the whole broadcast is ignored. A VERSION that is
                    // not an integer throws, is logged, and the test still goes on.
                    if (intent.hasExtra("VERSION")) {
                        try {
                            if (MainActivity.isTestVersionUnsupported(getActivity(), "SPEED_TEST", "Speed Test", Integer.valueOf(intent.getStringExtra("VERSION")))) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The TCP window graph is turned on only when root permission is recorded in
                    // the preferences, and root access is requested if it is missing. Without the
                    // extra, the speed-test window flag is switched off while tcp_window_enabled
                    // keeps its previous value.
                    boolean tcpWindow = intent.getBooleanExtra("TCP_WINDOW_GRAPH", false);
                    Log.e(TAG, "onReceive: TCP_WINDOW_GRAPH = " + tcpWindow);
                    if (tcpWindow) {
                        if (AppUtils.getPrefBoolean(getActivity(), "root_permission")) {
                            AppUtils.putPrefBoolean(getActivity(), "tcp_window_speed_test", true);
                            AppUtils.putPrefBoolean(getActivity(), "tcp_window_enabled", true);
                            if (!PermissionHelper.hasRootAccess(getActivity())) {
                                PermissionHelper.requestRootAccess(getActivity());
                            }
                        }
                    } else {
                        AppUtils.putPrefBoolean(getActivity(), "tcp_window_speed_test", false);
                    }
                    // The script's settings replace the stored ones the settings dialog edits, so
                    // the run reads them. A missing SETTINGS extra throws here.
                    TestScriptObject.SpeedTestSetting speedTestSetting = intent.getParcelableExtra("SETTINGS");
                    // Protocol first, then only the fields of that protocol family: HTTP and HTTPS
                    // store the server address, UDP and TCP store server and port plus the
                    // bandwidths of their own protocol, and TCP also the parallel connection
                    // count.
                    AppUtils.putPrefString(getActivity(), "iperf_speed_test_protocol", speedTestSetting.getProtocol());
                    if (speedTestSetting.getProtocol().equals("HTTP") || speedTestSetting.getProtocol().equals("HTTPS")) {
                        AppUtils.putPrefString(getActivity(), "speed_test_server_http", speedTestSetting.getServerAddress());
                    } else {
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_server", speedTestSetting.getIperfServer());
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_port", speedTestSetting.getIperfPort());
                        if (speedTestSetting.getProtocol().equals("UDP")) {
                            AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_udp_dl", speedTestSetting.getIperfTargetBandwidthDl());
                            AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_udp_ul", speedTestSetting.getIperfTargetBandwidthUl());
                        } else {
                            AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_tcp_dl", speedTestSetting.getIperfTargetBandwidthDl());
                            AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_tcp_ul", speedTestSetting.getIperfTargetBandwidthUl());
                            AppUtils.putPrefString(getActivity(), "iperf_speed_test_parallel_connections", speedTestSetting.getParallelConnectionsTcp());
                        }
                    }

                    // The click still passes through the begin button's own checks (no test
                    // running, MainActivity allows a start), and showLocationDialog confirms
                    // itself while a script runs, so a script start needs no user input at all.
                    if (PermissionHelper.isScriptRunning(getActivity())) {
                        beginButton.performClick();
                    }
                    break;
                case "STOP_TEST":
                    Log.d(TAG, "onReceive: STOP_TEST");
                    // Only a running test is aborted; a stop request between runs leaves the
                    // screen as it is.
                    if (testRunning) {
                        abortTest("Current Script Terminated");
                    }
                    break;
                case "SPEED_TEST_GRAPH_AVAILABLE":
                    Log.d(TAG, "onReceive: SPEED_TEST_GRAPH_AVAILABLE");
                    // Without GRAPH_PATH the button is still shown and the earlier path, possibly
                    // null, is kept; a press then reports that no graph is available.
                    if (intent.hasExtra("GRAPH_PATH")) {
                        graphJsonPath = intent.getStringExtra("GRAPH_PATH");
                    }
                    graphButton.setVisibility(View.VISIBLE);
                    break;
                case "SHOW_TEST_DETAILS":
                    Log.d(TAG, "onReceive: SHOW_TEST_DETAILS");
                    try {
                        // A result measured on Wi-Fi carries the Wi-Fi records and gets the Wi-Fi
                        // dialog. serverResponse is null until a result has been received; the
                        // catch covers that case.
                        if (serverResponse.getExtra().getCompactWifiDataDownload() != null) {
                            // Wi-Fi data in the download record selects the Wi-Fi dialog;
                            // otherwise the mobile result dialog is built.
                            showWifiSpeedTestResultPopup(serverResponse.getExtra());
                        } else {
                            showSpeedTestResultPopup(serverResponse.getExtra());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Started from the location dialog's OK on a plain thread. Pings the server five times (minimum
     * and jitter), falling back to an HTTP round trip, then starts the download phase of the
     * protocol in the settings; that phase starts the upload.
     */
    private final Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts at 9999 so any parsed reply below that replaces it on the first comparison.
            Double minPing = 9999d;
            int pingMs;

            try {
                String protocol = AppUtils.getPrefString(getActivity(), "iperf_speed_test_protocol");
                boolean http = protocol.equals("HTTP") || protocol.equals("HTTPS");
                String serverUrl;
                if (http) {
                    serverUrl = AppUtils.getPrefString(getActivity(), "speed_test_server_http");
                } else {
                    serverUrl = AppUtils.getPrefString(getActivity(), "iperf_speed_test_server");
                }
                // The stored address may carry a scheme, a port or a path; only the host is pinged.
                String host = serverUrl.replaceAll("http://", "").replaceAll("https://", "").split("[/:]")[0];
                Log.e(TAG, "run: PING HOST = " + host);
                try {
                    // A reply that does not parse as a number throws and sends the whole ping step
                    // to the HTTP fallback.
                    double[] pingArray = new double[5];
                    // Five sequential pings; a reply that does not parse ends this block at that
                    // ping, and the minimum found so far is discarded with it.
                    for (int i = 0; i < 5; i++) {
                        pingArray[i] = Double.parseDouble(PingClient.ping(host));
                        if (pingArray[i] < minPing) {
                            minPing = pingArray[i];
                        }
                    }
                    // Jitter is the mean absolute difference of consecutive pings.
                    double jitter = (Math.abs(pingArray[1] - pingArray[0]) + Math.abs(pingArray[2] - pingArray[1]) + Math.abs(pingArray[3] - pingArray[2]) + Math.abs(pingArray[4] - pingArray[3])) / 4.0;
                    // Stored rounded to two decimals while the screen shows the speedFormat text.
                    // E.g. pings 20, 22, 21, 25 and 23 ms give differences 2, 1, 4 and 2, so
                    // jitter is 9 / 4 = 2.25 ms and the ping is 20 ms.
                    speedTestData.setJitter(Math.round(jitter * 100) / 100.0);
                    AppUtils.setTextOnUiThread(jitterText, speedFormat.format(jitter) + " ms");
                    // intValue drops the fraction, so a minimum of 20.9 ms is stored as 20.
                    pingMs = minPing.intValue();
                    speedTestData.setPingProtocol("ICMP");
                } catch (Exception e) {
                    e.printStackTrace();
                    // The fallback uses the same host with the scheme of the protocol setting;
                    // iperf protocols fall back over plain http.
                    int fallbackPing = HttpUtil.measureRoundTripMillis((protocol.equals("HTTPS") ? "https://" : "http://") + host);
                    // The HTTP fallback is accepted only from 0 to 2000 ms; anything else cancels
                    // the test below.
                    if (fallbackPing >= 0 && fallbackPing <= 2000) {
                        // A fallback ping sets no jitter, so the jitter text keeps its dash.
                        pingMs = fallbackPing;
                        speedTestData.setPingProtocol("HTTP Legacy Fallback");
                    } else {
                        throw new Exception();
                    }
                }
                // Ping is stored in speedTestData and kept as text for the result dialogs.
                speedTestData.setPing(pingMs);
                pingResult = pingMs + " ms";
                AppUtils.setTextOnUiThread(pingText, pingResult);

                // The protocol and the stored address as saved, scheme and port included, go into
                // the result.
                speedTestData.setProtocol(protocol);
                speedTestData.setUrl(serverUrl);
                // HTTP runs start DownloadTask on the thread pool. iperf runs use execute(), the
                // serial executor, which stays free because ResultSubmitTask runs on the thread
                // pool.
                if (http) {
                    downloadTask = new DownloadTask(getActivity());
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // iperf takes the server as "-c <server> -p<port>"; the protocol options are
                    // appended by the tasks.
                    String[] iperfArgs = {"-c", serverUrl, "-p" + AppUtils.getPrefString(getActivity(), "iperf_speed_test_port")};
                    // UDP is passed as a flag; any other non-HTTP protocol runs as TCP.
                    downloadSpeedTask = new DownloadSpeedTask(getActivity(), iperfArgs, protocol.equals("UDP"));
                    downloadSpeedTask.execute();
                }
            } catch (Exception e) {
                // Any failure before a phase starts, a missing preference or a rejected fallback
                // included, ends here. cancelTest makes the sampler log Server unreachable, and
                // its onPostExecute restores the idle screen.
                e.printStackTrace();
                AppUtils.showToast(getActivity(), "Server unreachable, please try later");
                cancelTest("Server unreachable");
            }
        }
    };

    /**
     * Shows the carrier-aggregation download thresholds below anchorView. The layout is chosen by
     * the SIM network name, with some names sharing a layout and any unmatched name getting the
     * generic one. Only a 4G threshold fills the fields, so other technologies show the layout's
     * own text; a null threshold shows nothing.
     */
    private void showCaDownloadThresholdPopup(final SpeedTestResult.ThresholdDownload ThresholdDownload, View anchorView) {
        if (ThresholdDownload != null) {
            Log.i(TAG, "showThresholdPopup_speedResultDL_carrierAggregation: " + ThresholdDownload.toString());

            View v;
            String networkCarrier = NetworkMonitor.getSimNetworkName();
            switch (networkCarrier) {
                case "Vodafone":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Orange/Sonatel":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_sonatel, null);
                    break;
                case "TIGO/Sentel GSM":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Expresso/Sudatel":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_expresso, null);
                    break;
                case "Movistar":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_movistar, null);
                    break;
                case "TIM":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tim, null);
                    break;
                case "WIND":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Zain":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_zain, null);
                    break;
                case "3 ITA":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Iliad":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_iliad, null);
                    break;
                case "Vodafone-Telsim":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Turkcell":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Fastweb":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_postemobile, null);
                    break;
                case "Turk Telekom":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Vivacom":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vivacom, null);
                    break;
                default:
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw, null);
                    break;
            }


            TextView systemTextView = (TextView) v.findViewById(R.id.DwSystemBandwidth);
            TextView thresholdValueMinLabel = (TextView) v.findViewById(R.id.DwThresholdValueMinLabel);
            TextView thresholdValueMin = (TextView) v.findViewById(R.id.DwThresholdValueMin);
            TextView thresholdValueMaxLabel = (TextView) v.findViewById(R.id.DwThresholdValueMaxLabel);
            TextView thresholdValueMax = (TextView) v.findViewById(R.id.DwThresholdValueMax);
            TextView threshold1 = (TextView) v.findViewById(R.id.DwThreshold1);
            TextView threshold2 = (TextView) v.findViewById(R.id.DwThreshold2);


            // Labels read SNR while the header shows the aggregated bandwidth in MHz.
            if (ThresholdDownload.getTechnology().equals("4G")) {
                systemTextView.setText("Bandwidth: " + ThresholdDownload.getTgTypeDownload() + " MHz");
                thresholdValueMinLabel.setText("SNR Min\n(dB)");
                thresholdValueMin.setText(ThresholdDownload.getVal1());
                thresholdValueMaxLabel.setText("SNR Max\n(dB)");
                thresholdValueMax.setText(ThresholdDownload.getVal2());
                threshold1.setText(ThresholdDownload.getTh1());
                threshold2.setText(ThresholdDownload.getTh2());
            }

            // The window wraps the inflated layout, so its size follows the layout chosen above.
            final PopupWindow popUp = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Closes the popup window when touch outside.
            popUp.setBackgroundDrawable(new BitmapDrawable());
            popUp.setOutsideTouchable(true);
            popUp.setFocusable(true);
            popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    popUp.dismiss();
                }
            });
            // Dropped below the anchor, moved 200 px left and 10 px down so it stays on screen
            // next to a right-hand result cell.
            popUp.showAsDropDown(anchorView, -200, 10);
        }
    }

    /**
     * Shows the download pollution thresholds below anchorView: for 3G the measured RSCP against
     * the ECNO bounds, for 4G the RSRP against the SNR bounds; any other technology keeps the
     * layout's text. Layout choice follows the SIM network name, with some names mapped to a
     * shared layout and a generic default.
     */
    private void showPollutionDownloadPopup(SpeedTestResult.ThresholdPollutionDownload pollutionDownload, View anchorView) {
        if (pollutionDownload != null) {

            Log.i(TAG, "showThresholdPopup_speedResultDL_pollution: " + pollutionDownload.toString());
            View v = null;

            String networkCarrier = NetworkMonitor.getSimNetworkName();
            switch (networkCarrier) {
                case "Vodafone":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_vodafone, null);
                    break;
                case "Orange/Sonatel":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_sonatel, null);
                    break;
                case "TIGO/Sentel GSM":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_tigo, null);
                    break;
                case "Expresso/Sudatel":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_expresso, null);
                    break;
                case "Movistar":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_movistar, null);
                    break;
                case "TIM":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_tim, null);
                    break;
                case "WIND":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_wind, null);
                    break;
                case "Zain":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_zain, null);
                    break;
                case "3 ITA":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_wind, null);
                    break;
                case "Iliad":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_h3g, null);
                    break;
                case "Vodafone-Telsim":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_vodafone, null);
                    break;
                case "Turkcell":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_tigo, null);
                    break;
                case "Fastweb":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_postemobile, null);
                    break;
                case "Turk Telekom":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_tigo, null);
                    break;
                case "Vivacom":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_vivacom, null);
                    break;
                default:
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution, null);
                    break;

            }
            TextView systemTextView = (TextView) v.findViewById(R.id.PollutionDwValueLabel);
            TextView value = (TextView) v.findViewById(R.id.PollutionDwValue);
            TextView threshold1 = (TextView) v.findViewById(R.id.PollutionDwThreshold1Label);
            TextView Th1 = (TextView) v.findViewById(R.id.PollutionDwThreshold1);
            TextView threshold2 = (TextView) v.findViewById(R.id.PollutionDwThreshold2Label);
            TextView Th2 = (TextView) v.findViewById(R.id.PollutionDwThreshold2);

            if (pollutionDownload.getTechnology().equals("3G")) {
                systemTextView.setText("RSCP Min\n(dBm)");
                value.setText(pollutionDownload.getVal());
                threshold1.setText("ECNO Min\n(dB)");
                Th1.setText(pollutionDownload.getTh1());
                threshold2.setText("ECNO Max\n(dB)");
                Th2.setText(pollutionDownload.getTh2());
            }else if (pollutionDownload.getTechnology().equals("4G")) {
                systemTextView.setText("RSRP\n(dBm)");
                value.setText(pollutionDownload.getVal());
                threshold1.setText("SNR Min\n(dB)");
                Th1.setText(pollutionDownload.getTh1());
                threshold2.setText("SNR Max\n(dB)");
                Th2.setText(pollutionDownload.getTh2());
            }

            final PopupWindow popUp = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Closes the popup window when touch outside.
            popUp.setBackgroundDrawable(new BitmapDrawable());
            popUp.setOutsideTouchable(true);
            popUp.setFocusable(true);
            popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    popUp.dismiss();
                }
            });

            popUp.showAsDropDown(anchorView, -200, 10);
        }
    }

    /**
     * Shows the upload thresholds below anchorView using the download-threshold layouts, retitled
     * for upload. 3G fills the RSCP bounds with the system value and 4G the RSRP bounds with the
     * bandwidth; other technologies keep the layout's text. The popup sits 350 px left of the
     * anchor, further than the download one.
     */
    private void showUploadThresholdPopup(final SpeedTestResult.ThresholdUpload ThresholdUl, View anchorView) {
        if (ThresholdUl != null) {
            Log.i(TAG, "showThresholdPopup_speedResultUL: " + ThresholdUl.toString());
            View v;

            String networkCarrier = NetworkMonitor.getSimNetworkName();
            switch (networkCarrier) {
                case "Vodafone":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Orange/Sonatel":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_sonatel, null);
                    break;
                case "TIGO/Sentel GSM":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Expresso/Sudatel":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_expresso, null);
                    break;
                case "Movistar":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_movistar, null);
                    break;
                case "TIM":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tim, null);
                    break;
                case "WIND":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Zain":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_zain, null);
                    break;
                case "3 ITA":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Iliad":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_iliad, null);
                    break;
                case "Vodafone-Telsim":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Turkcell":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Fastweb":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_postemobile, null);
                    break;
                case "Turk Telekom":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Vivacom":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vivacom, null);
                    break;
                default:
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw, null);
                    break;
            }

            // The header comes from the download layout, so it is renamed here.
            TextView dwThresholdsLabel = (TextView) v.findViewById(R.id.dwThresholdsLabel);
            dwThresholdsLabel.setText("Upload Speed Thresholds");
            TextView systemTextView = (TextView) v.findViewById(R.id.DwSystemBandwidth);
            TextView thresholdValueMinLabel = (TextView) v.findViewById(R.id.DwThresholdValueMinLabel);
            TextView thresholdValueMin = (TextView) v.findViewById(R.id.DwThresholdValueMin);
            TextView thresholdValueMaxLabel = (TextView) v.findViewById(R.id.DwThresholdValueMaxLabel);
            TextView thresholdValueMax = (TextView) v.findViewById(R.id.DwThresholdValueMax);
            TextView threshold1 = (TextView) v.findViewById(R.id.DwThreshold1);
            TextView threshold2 = (TextView) v.findViewById(R.id.DwThreshold2);


            if (ThresholdUl.getTechnology().equals("3G")) {
                systemTextView.setText("System: " + ThresholdUl.getTgTypeUpload() + " MHz");
                thresholdValueMinLabel.setText("RSCP Min\n(dBm)");
                thresholdValueMin.setText(ThresholdUl.getVal1());
                thresholdValueMaxLabel.setText("RSCP Max\n(dBm)");
                thresholdValueMax.setText(ThresholdUl.getVal2());
                threshold1.setText(ThresholdUl.getTh1());
                threshold2.setText(ThresholdUl.getTh2());

            } else if (ThresholdUl.getTechnology().equals("4G")) {
                systemTextView.setText("Bandwidth: " + ThresholdUl.getTgTypeUpload() + " MHz");
                thresholdValueMinLabel.setText("RSRP Min\n(dBm)");
                thresholdValueMin.setText(ThresholdUl.getVal1());
                thresholdValueMaxLabel.setText("RSRP Max\n(dBm)");
                thresholdValueMax.setText(ThresholdUl.getVal2());
                threshold1.setText(ThresholdUl.getTh1());
                threshold2.setText(ThresholdUl.getTh2());
            }

            final PopupWindow popUp = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Closes the popup window when touch outside.
            popUp.setBackgroundDrawable(new BitmapDrawable());
            popUp.setOutsideTouchable(true);
            popUp.setFocusable(true);
            popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    popUp.dismiss();
                }
            });
            popUp.showAsDropDown(anchorView, -350, 10);
        }
    }

    /**
     * Looks up every view the fragment touches. It must run before any listener, onResume or task,
     * since all of them read these fields without null checks.
     */
    public void bindViews(View view) {
        downloadText = (TextView) view.findViewById(R.id.txtDownload);
        uploadText = (TextView) view.findViewById(R.id.txtUpload);
        pingText = (TextView) view.findViewById(R.id.txtPing);
        jitterText = (TextView) view.findViewById(R.id.txtJitter);

        needle = (ImageView) view.findViewById(R.id.needle);
        speedometer = (ImageView) view.findViewById(R.id.speedometer_background);

        actionButton = (ImageButton) view.findViewById(R.id.setting_imageButton);
        graphButton = (ImageButton) view.findViewById(R.id.graph_imageButton);
        beginButton = (Button) view.findViewById(R.id.btnBegin);
        progressBar = (ProgressBar) view.findViewById(R.id.sendResult_progressBar);
    }

    /**
     * Creates or truncates the file and sets its length to size bytes with setLength, without
     * writing any content; SpeedTestTask2 fills it afterwards. An IOException on open or setLength
     * is logged and the method still returns true, so callers read the file's length themselves.
     */
    public boolean createFileWithSize(String directory, String fileName, long size) {
        File file = new File(directory, fileName);
        RandomAccessFile raf = null;
        try {
            // "rwd" writes content updates to the device synchronously.
            raf = new RandomAccessFile(file, "rwd");
            raf.setLength(size);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // Unexpected failures are only passed on when the file cannot be closed afterwards
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw t;
                }
            }
            return true;
        }
        // The normal path closes the file here; only a failed close returns false.
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Up to two decimals without trailing zeros: 12.3456 shows as 12.35 and 40.0 as 40. The
        // separator follows the default locale, which is why the values stored in speedTestData
        // use String.format with commas replaced.
        speedFormat = new DecimalFormat("##.##");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared for every new view so a result dialog can appear again.
        dialogShown = false;
        View view = inflater.inflate(R.layout.fragment_speedtest, container, false);

        bindViews(view);

        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UI switches to testing before the location prompt opens, so testRunning is
                // already true when the prompt's OK starts the sampler, whose loop depends on it.
                if (!testRunning && MainActivity.canStartTest(getActivity(), "SPEED_TEST")) {
                    showTestingUi();
                    resetSpeedometer();
                    resetResults();
                    showLocationDialog();
                }
            }
        });
        // Only long-clickable while testing (showTestingUi), so a hold aborts just a running test.
        beginButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                abortTest("Manually Stopped");
                return true;
            }
        });

        // Settings change the preferences the tasks read, so they are locked while a test runs.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!testRunning) {
                    showSettingsDialog();
                } else{
                    Toast.makeText(getActivity(),"Please wait the end of test",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The graph screen reads the file at graphJsonPath, so it opens only between runs and only
        // after a graph was announced.
        graphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (testRunning) {
                    Toast.makeText(getActivity(),"Please wait the end of test",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (graphJsonPath != null) {
                    Intent i = new Intent(getActivity(), GraphActivity.class);
                    i.putExtra("EXTRA_WINDOWS_SIZE_GRAPH_JSON_PATH", graphJsonPath);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), "No graph available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; broadcasts sent while the screen is paused are
        // not received here.
        getActivity().unregisterReceiver(speedTestReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset the text values in case of multiple
        // tests have been performed.
        pingText.setText("- ms");
        // The dashes also replace the figures of a finished run each time the screen returns.
        downloadText.setText("- Mbps");
        uploadText.setText("- Mbps");
        jitterText.setText("- ms");

        // Registered on every resume and removed on every pause, so exactly one registration is
        // active while the screen is in front.
        registerSpeedTestReceiver();

        // Imposta il punto di rotazione dell'ago
        needle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The needle turns about its horizontal centre at 5/7 of its height from the top.
                // The listener is never removed, so the pivot follows every later layout pass.
                needle.setPivotX(needle.getWidth() / 2);
                needle.setPivotY(needle.getHeight() * 0.714285714285714f);
            }
        });

    }

    public void stopDownloads() {
        // The flag is set first so every reader leaves its loop after its next write;
        // disconnecting then ends reads blocked on the network. An exception from one disconnect
        // skips the remaining slots.
        downloadFinished = true;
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




    public void stopUploads() {
        // Flag first, then each of the four upload requests is disconnected so writes in progress
        // end.
        stopUpload = true;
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




    /* Ritorna vero quando i thread di download sono terminati. */
    public boolean isDownloadIdle() {
        // True only once every one of the eight flags has been cleared by its thread.
        return !downloadActive[0] && !downloadActive[1] && !downloadActive[2] && !downloadActive[3] && !downloadActive[4] && !downloadActive[5] && !downloadActive[6] && !downloadActive[7];
    }

    /* Ritorna vero quando i thread di upload sono terminati. */
    public boolean isUploadIdle() {
        // True only once all four upload threads have cleared their flags.
        return !uploadActive[0] && !uploadActive[1] && !uploadActive[2] && !uploadActive[3];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from onResume; the matching unregister is in onPause.
     */
    private void registerSpeedTestReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SPEED_TEST_RESPONSE");
        intentFilter.addAction("SPEED_TEST_WIFI_RESPONSE");
        intentFilter.addAction("START_SPEED_TEST");
        intentFilter.addAction("STOP_TEST");
        intentFilter.addAction("SPEED_TEST_GRAPH_AVAILABLE");
        intentFilter.addAction("SHOW_TEST_DETAILS");
        // One receiver handles all six actions, so its onReceive must tell them apart by action.
        // It stays registered on the activity until unregistered there. RECEIVER_NOT_EXPORTED
        // limits it to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getActivity(), speedTestReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Runs on the main thread every 300 ms while a phase timer is live. The speed is the average
     * since the baseline: bytes sent since trafficStartBytes over the milliseconds since
     * startTimeMillis. E.g. 6,250,000 bytes in 1000 ms give 6,250,000 B/s, which is 50 Mbps.
     */
    private void updateSpeedometer() {
        int LEVEL1 = 50;
        int LEVEL2 = 100;
        int LEVEL3 = 200;
        int LEVEL4 = 300;
        int LEVEL5 = 500;
        int LEVEL6 = 1000;
        float currentRotation;
        try {
            // The byte count is the device-wide transmit counter, read at every refresh.
            long bytesNow = TrafficStats.getTotalTxBytes();
            long timeNow = System.currentTimeMillis();
            long deltaBytes = bytesNow - trafficStartBytes;
            long deltaTime = timeNow - startTimeMillis;


            // Long arithmetic before the float conversion, so the rate is whole bytes per second.
            // A zero elapsed time throws, and the catch below skips that refresh.
            float speedBps = deltaBytes * 1000L / deltaTime;
            float speedMbps = speedBps * 8 / 1000000f;


            // switch to a wider dial scale once the speed outgrows the current one
            if (speedMbps > LEVEL5) {
                // Above 500 Mbps the 1000 dial is taken at once, whatever the current one.
                speedLevel = LEVEL6;
                speedometer.setImageResource(R.mipmap.speedometer_new_1000);
            } else if (speedMbps > LEVEL4 * referenceSpeed && speedLevel < LEVEL6) {
                // Each later step needs the speed above 105% of a limit and a narrower current
                // dial, so the scale never shrinks during a phase. Steps can be skipped: 250 Mbps
                // on the 50 dial fails the 315 test and passes the 210 test, moving straight to
                // 300.
                speedLevel = LEVEL5;
                speedometer.setImageResource(R.mipmap.speedometer_new_500);
            } else if (speedMbps > LEVEL3 * referenceSpeed && speedLevel < LEVEL4) {
                speedLevel = LEVEL4;
                speedometer.setImageResource(R.mipmap.speedometer_new_300);
            } else if (speedMbps > LEVEL2 * referenceSpeed && speedLevel < LEVEL3) {
                speedLevel = LEVEL3;
                speedometer.setImageResource(R.mipmap.speedometer_new_200);
            } else if (speedMbps > LEVEL1 * referenceSpeed && speedLevel < LEVEL2) {
                speedLevel = LEVEL2;
                speedometer.setImageResource(R.mipmap.speedometer_new_100);
            }


            // map the speed onto the needle's range of -113..113 degrees
            currentRotation = (speedMbps * 226) / speedLevel;
            // The dial spans 226 degrees: speed over full scale times 226, shifted so zero sits at
            // -113. E.g. 60 Mbps on the 100 dial gives 135.6 - 113 = 22.6 degrees.
            currentRotation -= 113;

            // Clamped to the dial ends: 52 Mbps on the 50 dial, below the 52.5 widening margin,
            // would give 122 degrees and stops at 113.
            if (currentRotation < -113) {
                currentRotation = -113;

            }
            if (currentRotation > 113) {
                currentRotation = 113;
            }


            // The 300 ms animation matches the refresh period, so each turn ends as the next one
            // begins.
            needle.animate()
                    .rotation(currentRotation)
                    .setDuration(300)
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the status word as given. GREEN, YELLOW and RED also set the colour, any other word
     * keeps the view's current colour, and null shows n/a in grey.
     */
    private void setResultText(TextView resultsTextView, String status) {
        if (status != null) {
            resultsTextView.setText(status);
            if (status.equals("GREEN")) {
                resultsTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_download));
            }
            if (status.equals("YELLOW")) {
                resultsTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow_dark));
            }
            if (status.equals("RED")) {
                resultsTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_vodafone));
            }
        } else {
            resultsTextView.setText("n/a");
            resultsTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_text));
        }


    }

    private void shareFile(File file) {
        // FileProvider builds a content URI with the app's provider authority; it throws when the
        // file lies outside the paths that provider exposes, and shareResult's catch then logs it.
        Uri URI = FileProvider.getUriForFile(getActivity(), "com.mitavan.smartagentpro.provider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, URI);
        // The chooser lets the user pick a target; with no app able to receive an image only a
        // toast appears.
        try {
            startActivity(Intent.createChooser(intent, "Share With"));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens while the location prompt is closed, since pressing its Add Note button dismissed it.
     * Both buttons show the location prompt again so the run can still be confirmed; only OK
     * stores the text. An earlier note of this run is preloaded with the cursor at its end.
     */
    private void showNoteDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        final EditText editTextDescription = new EditText(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout noteLayout = new LinearLayout(getActivity());
        // dp to px with rounding, e.g. density 2.0 gives 40 px and 50 px.
        int margin20Dp = (int) (20 * (getResources().getDisplayMetrics().density) + 0.5f);
        int margin25Dp = (int) (25 * (getResources().getDisplayMetrics().density) + 0.5f);

        params.setMarginStart(margin20Dp);
        params.setMarginEnd(margin25Dp);

        // At most half the screen height, so long notes scroll instead of pushing the buttons
        // away.
        editTextDescription.setMaxHeight(MainActivity.screenHeight / 2);
        editTextDescription.setLayoutParams(params);

        editTextDescription.setFocusable(true);
        if (eventDescription != null) {
            editTextDescription.setText(eventDescription);
        }
        editTextDescription.setSelection(editTextDescription.getText().length());
        editTextDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);
        noteLayout.setOrientation(LinearLayout.VERTICAL);
        noteLayout.addView(editTextDescription);

        dialogBuilder.setView(noteLayout);

        dialogBuilder.setTitle("Add Note");
        dialogBuilder.setMessage("This note will be added only on current test");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setIcon(R.mipmap.ic_note_blue);

        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Brings back the location prompt that Add Note closed; the note is read right
                // after, before the dialog goes.
                SpeedTestFragment.this.dialog.show();
                eventDescription = editTextDescription.getText().toString();
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(editTextDescription.getWindowToken(), 0);

                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SpeedTestFragment.this.dialog.show();
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(editTextDescription.getWindowToken(), 0);
                dialog.dismiss();
            }
        });


        dialogBuilder.show();
        // Focus and a forced keyboard right after showing; both buttons hide the keyboard again.
        editTextDescription.requestFocus();
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void showLocationDialog() {
        final CharSequence[] items = {"Indoor", "Outdoor", "Car", "Train"};
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Select location");
        alertDialog.setCancelable(false);
        // Starts the run. The sampler is started before the ping thread because its onPreExecute,
        // run here on the main thread, clears cancelRequested; started later, it could wipe a
        // cancel the ping thread had already set.
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Settings stay hidden for the whole run; showIdleUi shows them again.
                actionButton.setVisibility(View.GONE);
                // A new run drops the previous graph path until its own graph is announced.
                graphJsonPath = null;
                EventManager.broadcastStatus(getActivity(), "SPEED_TEST_CONNECTING");
                // Samples taken during the ping are tagged DL as well.
                direction = "DL";
                resultSubmitTask = new ResultSubmitTask(getActivity(), "SPEED_TEST", null);
                // The sampler's loop holds its thread until the run ends, so it goes to the thread
                // pool; on the serial executor it would hold back the iperf tasks started with
                // execute().
                resultSubmitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // speedTestData was replaced by resetResults on the begin press, so the location
                // goes into this run's record.
                speedTestData.setLocation(locationLabel);
                SpeedTestFragment.this.dialog.dismiss();
                // Ping and phase start happen off the main thread because pinging blocks.
                new Thread(pingRunnable).start();
            }
        });
        alertDialog.setNeutralButton("Add Note", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showNoteDialog();
            }
        });
        alertDialog.setNegativeButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing has started yet, so closing the prompt and restoring the idle screen is
                // enough.
                SpeedTestFragment.this.dialog.dismiss();
                showIdleUi();
            }
        });
        // Sets locationLabel from the remembered index before showing, so OK without tapping an item
        // still records the preselected location. Any other index leaves locationLabel unchanged.
        switch (locationIndex) {
            // Sets locationLabel from the remembered index before showing, so confirming without a
            // tap still records the preselected location.
            case 0:
                locationLabel = "Indoor";
                locationIndex = 0;
                break;
            case 1:
                locationLabel = "Outdoor";
                locationIndex = 1;
                break;
            case 2:
                locationLabel = "Car";
                locationIndex = 2;
                break;
            case 3:
                locationLabel = "Train";
                locationIndex = 3;
                break;
            default:
                break;
        }

        // Choosing an item updates the label and the remembered index together, so the next run
        // preselects it.
        alertDialog.setSingleChoiceItems(items, locationIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        locationLabel = "Indoor";
                        locationIndex = 0;
                        break;
                    case 1:
                        locationLabel = "Outdoor";
                        locationIndex = 1;
                        break;
                    case 2:
                        locationLabel = "Car";
                        locationIndex = 2;
                        break;
                    case 3:
                        locationLabel = "Train";
                        locationIndex = 3;
                        break;
                    default:
                        break;
                }
            }
        });

        // Kept in the dialog field so the note dialog can show it again after Add Note closed it.
        dialog = alertDialog.create();
        dialog.show();

        // when run from a script, confirm the dialog automatically
        if (PermissionHelper.isScriptRunning(getActivity())) {
            locationLabel = "Undefined (script)";
            // Confirming through the button runs the same OK handler as a tap, starting sampler
            // and ping.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    /**
     * Edits the stored test settings. The protocol radio buttons save their choice at once, before
     * OK, and switch which groups are visible; OK then saves the text fields of the selected
     * family, HTTP/HTTPS or iperf. CANCEL keeps whatever protocol was last clicked.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setCancelable(true);
        alertDialog = alertDialogBuilder.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popup_iperf_speed_settings, null);

        final EditText httpServerAddress = (EditText) dialogView.findViewById(R.id.editText_serverAddressHttp);
        final EditText speedTestServer = (EditText) dialogView.findViewById(R.id.editText_serverAddressIperf);
        final EditText iperfPort = (EditText) dialogView.findViewById(R.id.editText_port);
        final RadioButton tcp = (RadioButton) dialogView.findViewById(R.id.radioButton_tcp);
        final RadioButton udp = (RadioButton) dialogView.findViewById(R.id.radioButton_udp);
        final RadioButton http = (RadioButton) dialogView.findViewById(R.id.radioButton_http);
        final RadioButton https = (RadioButton) dialogView.findViewById(R.id.radioButton_https);
        final Button defaultSpeedTestServerHttp = (Button) dialogView.findViewById(R.id.defaultServerHttp_button);
        final Button defaultSpeedTestServer = (Button) dialogView.findViewById(R.id.defaultServer_button);
        final Button defaultIperfPort = (Button) dialogView.findViewById(R.id.defaultPort_button);
        final EditText bandUDPDL = (EditText) dialogView.findViewById(R.id.editText_band_UDP_DL);
        final Button defaultBandUDPDL = (Button) dialogView.findViewById(R.id.defaultBand_UDP_DL_button);
        final EditText bandUDPUL = (EditText) dialogView.findViewById(R.id.editText_band_UDP_UL);
        final Button defaultBandUDPUL = (Button) dialogView.findViewById(R.id.defaultBand_UDP_UL_button);
        final EditText bandTCPDL = (EditText) dialogView.findViewById(R.id.editText_band_TCP_DL);
        final Button defaultBandTCPDL = (Button) dialogView.findViewById(R.id.defaultBand_TCP_DL_button);
        final EditText bandTCPUL = (EditText) dialogView.findViewById(R.id.editText_band_TCP_UL);
        final Button defaultBandTCPUL = (Button) dialogView.findViewById(R.id.defaultBand_TCP_UL_button);
        final EditText parallelConnection = (EditText) dialogView.findViewById(R.id.editText_parallelConnection_TCP);
        final Button defaultParallelConnection = (Button) dialogView.findViewById(R.id.defaultParallelConnection_TCP_button);
        final RelativeLayout layout_http = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_http);
        final RelativeLayout layout_iperf = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_iperf);
        final RelativeLayout layout_protocol = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_protocol);
        final RelativeLayout layout_udp = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_iperf_UDP);
        final RelativeLayout layout_tcp = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_iperf_TCP);

        // MainActivity stores the protocol on a first start (a String switch throws on null). An
        // unknown value leaves every radio button unchecked and the layouts at their inflated
        // visibility.
        switch (AppUtils.getPrefString(getActivity(), "iperf_speed_test_protocol")) {
            // Setting the checked state here fires no protocol listener, since those are attached
            // further down.
            case "TCP":
                tcp.setChecked(true);
                layout_http.setVisibility(View.GONE);
                layout_iperf.setVisibility(View.VISIBLE);
                layout_tcp.setVisibility(View.VISIBLE);
                layout_udp.setVisibility(View.GONE);
                break;
            case "UDP":
                udp.setChecked(true);
                layout_http.setVisibility(View.GONE);
                layout_iperf.setVisibility(View.VISIBLE);
                layout_tcp.setVisibility(View.GONE);
                layout_udp.setVisibility(View.VISIBLE);
                break;
            case "HTTP":
                http.setChecked(true);
                layout_http.setVisibility(View.VISIBLE);
                layout_iperf.setVisibility(View.GONE);
                layout_tcp.setVisibility(View.GONE);
                layout_udp.setVisibility(View.GONE);
                break;
            case "HTTPS":
                https.setChecked(true);
                layout_http.setVisibility(View.VISIBLE);
                layout_iperf.setVisibility(View.GONE);
                layout_tcp.setVisibility(View.GONE);
                layout_udp.setVisibility(View.GONE);
                break;
        }

        // All fields are filled from preferences, including those of the hidden family.
        httpServerAddress.setText(AppUtils.getPrefString(getActivity(), "speed_test_server_http"));
        speedTestServer.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_server"));
        iperfPort.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_port"));
        bandTCPDL.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_band_tcp_dl"));
        bandTCPUL.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_band_tcp_ul"));
        bandUDPDL.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_band_udp_dl"));
        bandUDPUL.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_band_udp_ul"));
        parallelConnection.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_parallel_connections"));

        defaultSpeedTestServerHttp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With HTTP checked the stored HTTP default is offered, otherwise the stored
                // client server URL.
                if (http.isChecked())
                    httpServerAddress.setText(AppUtils.getPrefString(getActivity(), "speed_test_server_http_default"));
                else
                    httpServerAddress.setText(AppUtils.getPrefString(getActivity(), "url_server_client"));
            }
        });

        defaultSpeedTestServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedTestServer.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_server_default"));
            }
        });
        defaultIperfPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 5201 is iperf3's default port.
                iperfPort.setText("5201");
            }
        });
        defaultBandTCPDL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bandwidth fields hold Mbps; the iperf tasks append M, so 100 becomes -b100M.
                bandTCPDL.setText("100");
            }
        });
        defaultBandTCPUL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bandTCPUL.setText("100");
            }
        });
        defaultBandUDPDL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bandUDPDL.setText("100");
            }
        });
        defaultBandUDPUL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bandUDPUL.setText("100");
            }
        });
        defaultParallelConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent to iperf as -P8 in TCP runs.
                parallelConnection.setText("8");
            }
        });
        http.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppUtils.putPrefString(getActivity(), "iperf_speed_test_protocol", "HTTP");
                    layout_http.setVisibility(View.VISIBLE);
                    layout_iperf.setVisibility(View.GONE);
                    layout_tcp.setVisibility(View.GONE);
                    layout_udp.setVisibility(View.GONE);

                    // The HTTP default replaces the field only when it contains a fixed marker
                    // text; an address the user typed is left alone.
                    if (httpServerAddress.getText().toString().contains("speedtest.example"))
                        httpServerAddress.setText(AppUtils.getPrefString(getActivity(), "speed_test_server_http_default"));
                }
            }
        });
        https.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppUtils.putPrefString(getActivity(), "iperf_speed_test_protocol", "HTTPS");
                    layout_http.setVisibility(View.VISIBLE);
                    layout_iperf.setVisibility(View.GONE);
                    layout_tcp.setVisibility(View.GONE);
                    layout_udp.setVisibility(View.GONE);

                    // The HTTPS switch swaps in the client server URL only when the field contains
                    // a fixed marker text.
                    if (httpServerAddress.getText().toString().contains("203.0.113.10"))
                        httpServerAddress.setText(AppUtils.getPrefString(getActivity(), "url_server_client"));
                }
            }
        });
        tcp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppUtils.putPrefString(getActivity(), "iperf_speed_test_protocol", "TCP");
                    layout_http.setVisibility(View.GONE);
                    layout_iperf.setVisibility(View.VISIBLE);
                    layout_tcp.setVisibility(View.VISIBLE);
                    layout_udp.setVisibility(View.GONE);
                }
            }
        });
        udp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppUtils.putPrefString(getActivity(), "iperf_speed_test_protocol", "UDP");
                    layout_http.setVisibility(View.GONE);
                    layout_iperf.setVisibility(View.VISIBLE);
                    layout_tcp.setVisibility(View.GONE);
                    layout_udp.setVisibility(View.VISIBLE);
                }
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Speed Test Settings");
        alertDialog.setIcon(R.mipmap.ic_speedtest);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Only the fields of the selected family are saved; the other family keeps its
                // stored values. A blank field is skipped with a toast, while the valid fields
                // checked before and after it are still saved.
                if (http.isChecked() || https.isChecked()) {
                    if (!AppUtils.isNullOrBlank(httpServerAddress.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "speed_test_server_http", httpServerAddress.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid address, please insert valid address", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                } else {
                    if (!AppUtils.isNullOrBlank(speedTestServer.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_server", speedTestServer.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid address, please insert valid address", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }

                    if (!AppUtils.isNullOrBlank(iperfPort.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_port", iperfPort.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid port, please insert valid port", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                    if (!AppUtils.isNullOrBlank(bandTCPDL.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_tcp_dl", bandTCPDL.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid bandwidth TCP DL, please insert valid bandwidth", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                    if (!AppUtils.isNullOrBlank(bandTCPUL.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_tcp_ul", bandTCPUL.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid bandwidth TCP UL, please insert valid bandwidth", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                    if (!AppUtils.isNullOrBlank(bandUDPDL.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_udp_dl", bandUDPDL.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid bandwidth UDP DL, please insert valid bandwidth", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                    if (!AppUtils.isNullOrBlank(bandUDPUL.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_udp_ul", bandUDPUL.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid bandwidth UDP UL, please insert valid bandwidth", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                    if (!AppUtils.isNullOrBlank(parallelConnection.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_parallel_connections", parallelConnection.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid parallel connections, please insert valid number", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                }
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Marks the run as started: the pager stays on this screen and the begin button turns red and
     * stops the test on a long press.
     */
    private void showTestingUi() {
        // Set before the location prompt opens, so the sampler's loop runs as soon as it starts.
        testRunning = true;
        SwipeableViewPager.setSwipeable(false);
        beginButton.setLongClickable(true);
        beginButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_red));
        beginButton.setText("Testing...\nHold button to stop");
        beginButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    /**
     * Back to the idle screen: begin button, settings button and swiping restored, sending
     * progress hidden.
     */
    private void showIdleUi() {
        // Reached after every sampler outcome through ResultSubmitTask.onPostExecute, and directly
        // from abortTest and the location prompt's Back.
        testRunning = false;
        SwipeableViewPager.setSwipeable(true);
        progressBar.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        beginButton.setEnabled(true);
        beginButton.setLongClickable(false);
        beginButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background));
        beginButton.setText("Begin Test");
        beginButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    /**
     * Called at each start. A new SpeedTestData keeps values from an earlier run out of this one,
     * the NetSpeedService peaks and totals restart, and the shown results go back to dashes.
     */
    private void resetResults() {
        eventDescription = null;
        cancelReason = null;
        // Peaks and totals restart here, so the totals stored after the phases cover only this
        // run.
        NetSpeedService.resetPeaks();
        NetSpeedService.resetTotals();
        // Replaced with an empty list on each start.
        samples = new ArrayList<>();
        speedTestData = new SpeedTestData();
        pingResult = "- ms";
        downloadSpeedText = "- Mbps";
        uploadSpeedText = "- Mbps";
        pingText.setText("- ms");
        downloadText.setText("- Mbps");
        uploadText.setText("- Mbps");
        jitterText.setText("- ms");
    }

    /**
     * Returns to the smallest dial and rests the needle at -113, the zero mark. Each phase calls
     * it, so auto-ranging starts again from 50.
     */
    private void resetSpeedometer() {
        speedLevel = 50;
        needle.animate().rotation(-113).setDuration(1000).start();
        speedometer.setImageResource(R.mipmap.speedometer_new_50);
    }

    /**
     * Only sets flags and stops no thread, socket or process. ResultSubmitTask then stops sampling,
     * returns "CANCELLED" and logs cancelReason as the cause.
     */
    private void cancelTest(String cancelReason) {
        Log.d(TAG, "cancelTest: " + cancelReason);
        // Read by the sampler's loop on its next pass, so collecting stops within about one
        // second.
        cancelRequested = true;
        testRunning = false;
        this.cancelReason = cancelReason;
    }

    /**
     * Cancels the run and stops what it has running: the HTTP streams, the phase tasks and the
     * iperf process. Each step checks for null, so it is harmless when nothing is running.
     */
    private void abortTest(String abortReason) {
        cancelTest(abortReason);
        // Disconnecting ends reads and writes blocked on the network. cancel(true) interrupts each
        // task's worker, and each onCancelled later releases its wake lock and stops its refresh
        // timer.
        stopDownloads();
        stopUploads();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        if (downloadSpeedTask != null) {
            downloadSpeedTask.cancel(true);
        }
        if (iperfUploadTask != null) {
            iperfUploadTask.cancel(true);
        }
        // The iperf tasks block reading the process output, which ends only when the process
        // exits, so destroying it releases them.
        if (iperfProcess != null) {
            iperfProcess.destroy();
        }
        // The needle returns to zero and the idle screen comes back at once, without waiting for
        // the sampler.
        resetSpeedometer();
        showIdleUi();
    }

    /**
     * Normal end of a run. Clearing testRunning without setting cancelRequested makes
     * ResultSubmitTask leave its loop and post the collected data.
     */
    private void endTest() {
        Log.d(TAG, "endTest: ");
        // The upload tasks call this after storing their figures; the sampler's next pass sees the
        // flag and posts.
        testRunning = false;
    }

    /**
     * Saves a JPEG of the current screen to external storage and offers it through shareFile.
     */
    private void shareResult() {
        // The timestamp's toString() becomes the file name, so the name holds spaces and colons.
        Date now = new Date();
        try {
            View rootView = getActivity().getWindow().getDecorView().getRootView();
            // Drawing cache is enabled only around the capture.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = ScreenCapture.capture(getActivity());
            rootView.setDrawingCacheEnabled(false);

            // Written as JPEG at quality 100 to the external storage root; any failure is logged
            // and nothing is shared.
            File imageFile = new File(Environment.getExternalStorageDirectory().toString() + "/" + now + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            shareFile(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the result dialog for one finished test. The download result, upload result
     * and speed-test data must all be non-null, because each is dereferenced without a check.
     * downloadSpeedText, uploadSpeedText and jitterText must be set before this runs.
     */
    private void showSpeedTestResultPopup(final ServerResponseExtra response) {
        // The three parts of the server's extra: the download record, the upload record and the
        // rating data with thresholds.
        final CompactNetworkDataTest downloadResult = response.getCompactNetworkDataDownload();
        final CompactNetworkDataTest uploadResult = response.getCompactNetworkDataUpload();
        final SpeedTestResult speedTestResult = response.getSpeedTestData();

        Log.d(TAG, "showSpeedTestResultPopup: SPEED TEST DATE RESULT: " + speedTestResult.toString());

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View popupView;

        // The layout follows the SIM network name; some names share one layout and any unmatched
        // name uses the generic one. Every layout must hold all the view ids looked up below.
        String mNetworkName = NetworkMonitor.getSimNetworkName();

        // Pick the popup layout matching the current operator
        switch (mNetworkName) {
            case "WIND":
            case "WINDTRE":
            case "3 ITA":
                popupView = inflater.inflate(R.layout.popup_speed_result_wind, null);
                break;
            case "Orange/Sonatel":
                popupView = inflater.inflate(R.layout.popup_speed_result_sonatel, null);
                break;
            case "TIGO/Sentel GSM":
                popupView = inflater.inflate(R.layout.popup_speed_result_tigo, null);
                break;
            case "Expresso/Sudatel":
                popupView = inflater.inflate(R.layout.popup_speed_result_expresso, null);
                break;
            case "Zain":
                popupView = inflater.inflate(R.layout.popup_speed_result_zain, null);
                break;
            case "Movistar":
                popupView = inflater.inflate(R.layout.popup_speed_result_movistar, null);
                break;
            case "Turk Telekom":
                popupView = inflater.inflate(R.layout.popup_speed_result_turktelekom, null);
                break;
            case "Turkcell":
                popupView = inflater.inflate(R.layout.popup_speed_result_turkcell, null);
                break;
            case "Vodafone":
            case "Vodafone-Telsim":
                popupView = inflater.inflate(R.layout.popup_speed_result_vodafone, null);
                break;
            case "Vivacom":
                popupView = inflater.inflate(R.layout.popup_speed_result_vivacom, null);
                break;
            case "Iliad":
                popupView = inflater.inflate(R.layout.popup_speed_result_iliad, null);
                break;
            case "TIM":
                popupView = inflater.inflate(R.layout.popup_speed_result_tim, null);
                break;
            case "Fastweb":
                popupView = inflater.inflate(R.layout.popup_speed_result_fastweb, null);
                break;
            case "POSTE MOBILE":
                popupView = inflater.inflate(R.layout.popup_speed_result_postemobile, null);
                break;
            default:
                popupView = inflater.inflate(R.layout.popup_speed_result, null);
                break;
        }


        final TextView pingTextResult = popupView.findViewById(R.id.pingVodafone);
        final TextView downloadTextResult = popupView.findViewById(R.id.downloadVodafone);
        final TextView uploadTextResult = popupView.findViewById(R.id.uploadVodafone);
        final TextView jitterTextResult = popupView.findViewById(R.id.jitter_textView);

        TableLayout tableLayoutResult = popupView.findViewById(R.id.tableResult);
        final TextView textViewDL = popupView.findViewById(R.id.technologyDL);
        final TextView textViewUL = popupView.findViewById(R.id.technologyUL);
        final TextView textViewResultDL = popupView.findViewById(R.id.speedResultDL);
        final TextView textViewResultUL = popupView.findViewById(R.id.speedResultUL);
        final TextView pollutionDW = popupView.findViewById(R.id.pollutionDL);
        final TextView pollutionUP = popupView.findViewById(R.id.pollutionUL);
        final TableRow rowCarrierAggregation = popupView.findViewById(R.id.rowCarrierAggregation);
        final TextView carrierAggregationDownload = popupView.findViewById(R.id.carrierAggregationDL);
        final TextView carrierAggregationUpload = popupView.findViewById(R.id.carrierAggregationUL);
        final TextView sitenameDL = popupView.findViewById(R.id.nameSiteDL);
        final TextView sitenameUL = popupView.findViewById(R.id.nameSiteUL);
        final TextView noteDwTxt = popupView.findViewById(R.id.noteDw);
        final TextView noteUpTxt = popupView.findViewById(R.id.noteUp);
        final TextView distanceDL = popupView.findViewById(R.id.distanceDL);
        final TextView distanceUL = popupView.findViewById(R.id.distanceUL);
        final TextView cellDownload = popupView.findViewById(R.id.cellNumberDL);
        final TextView cellUpload = popupView.findViewById(R.id.cellNumberUL);

        final TableRow rowRSRPsnr = popupView.findViewById(R.id.rowRSRPsnr);
        final TableRow rowRSCP = popupView.findViewById(R.id.rowRSCP);
        final TextView rsrpsnrDL = popupView.findViewById(R.id.RSRPsnrDL);
        final TextView rsrpsnrUL = popupView.findViewById(R.id.RSRPsnrUL);
        final TextView rscpDL = popupView.findViewById(R.id.RSCPvodaDL);
        final TextView rscpUL = popupView.findViewById(R.id.RSCPvodaUL);

        Button shareButton = popupView.findViewById(R.id.buttonVodafoneSHARE);
        Button okButton = popupView.findViewById(R.id.buttonOK);
        // OK only closes the dialog; share buttons capture the screen with the dialog on it.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        });

        ImageButton shareImageButton = popupView.findViewById(R.id.imageButtonVodafoneShare);
        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        });


        // Ping text as measured by the ping step of this run.
        pingTextResult.setText(pingResult);
        // A download figure of exactly 0 is shown as a dash; speedFormat writes zero as 0.
        if (downloadSpeedText.equals("0 Mbps")) {
            downloadTextResult.setText("- Mbps");
        } else {
            downloadTextResult.setText(downloadSpeedText);
        }
        uploadTextResult.setText(uploadSpeedText);
        // Copied from the main screen, which the ping step filled; iperf jitter stored during UDP
        // upload does not reach this text.
        jitterTextResult.setText(jitterText.getText());

        // Four cases on whether the download and upload records are LTE or LTE-A. Both LTE drops
        // the RSCP row, neither drops the RSRP/SNR row, and a mixed pair keeps both rows with a
        // blank in the cell that does not apply to each direction.
        if (downloadResult.getNetType() != null) {
            if ((downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A"))
                    && (uploadResult.getNetType().equals("LTE") || uploadResult.getNetType().equals("LTE-A"))) {
                tableLayoutResult.removeView(rowRSCP);
                rsrpsnrDL.setText(downloadResult.getAvgLteRsrp() + "  /  " + downloadResult.getAvgLteSnr());
                rsrpsnrUL.setText(uploadResult.getAvgLteRsrp() + "  /  " + uploadResult.getAvgLteSnr());
            } else if ((downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A"))
                    && !(uploadResult.getNetType().equals("LTE") || uploadResult.getNetType().equals("LTE-A"))) {
                rsrpsnrDL.setText(downloadResult.getAvgLteRsrp() + "  /  " + downloadResult.getAvgLteSnr());
                rsrpsnrUL.setText(" ");
                rscpDL.setText(" ");
                rscpUL.setText(uploadResult.getAvgWcdmaRscp() + "  /  " + uploadResult.getAvgWcdmaEcno());
            } else if (!(downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A"))
                    && (uploadResult.getNetType().equals("LTE") || uploadResult.getNetType().equals("LTE-A"))) {
                rsrpsnrDL.setText(" ");
                rsrpsnrUL.setText(uploadResult.getAvgLteRsrp() + "  /  " + uploadResult.getAvgLteSnr());
                rscpDL.setText(downloadResult.getAvgWcdmaRscp() + "  /  " + downloadResult.getAvgWcdmaEcno());
                rscpUL.setText(" ");
            } else if (!(downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A"))
                    && !(uploadResult.getNetType().equals("LTE") || uploadResult.getNetType().equals("LTE-A"))) {
                tableLayoutResult.removeView(rowRSRPsnr);
                rscpDL.setText(downloadResult.getAvgWcdmaRscp() + "  /  " + downloadResult.getAvgWcdmaEcno());
                rscpUL.setText(uploadResult.getAvgWcdmaRscp() + "  /  " + uploadResult.getAvgWcdmaEcno());
            }
        }

        // The carrier-aggregation row exists only when the server rated aggregation for the
        // download.
        boolean showCarrierAggregation = speedTestResult.getResultCaDownload() != null;
        if (!showCarrierAggregation)
            tableLayoutResult.removeView(rowCarrierAggregation);

        // Download and upload rating words, coloured by setResultText.
        setResultText(textViewResultDL, speedTestResult.getResultDownload());
        setResultText(textViewResultUL, speedTestResult.getResultUpload());

        if (downloadResult.getNetType() != null) {
            // A network type containing plus is shown with + instead.
            textViewDL.setText(downloadResult.getTechnology() + " (" + downloadResult.getNetType().replaceAll("plus", "+") + ")");
        }
        // Grey marks a record whose technology changed during the phase.
        if (!downloadResult.isTechnologyChanged()) {
            textViewDL.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        } else {
            textViewDL.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_text));
        }

        if (uploadResult.getNetType() != null) {
            textViewUL.setText(uploadResult.getTechnology() + " (" + uploadResult.getNetType().replaceAll("plus", "+") + ")");
        }
        if (!uploadResult.isTechnologyChanged()) {
            textViewUL.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        } else {
            textViewUL.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_text));
        }

        // Each rating opens its threshold popup only when the server sent thresholds for it;
        // otherwise a tap does nothing.
        if (speedTestResult.getSelectedThDownload() != null) {
            textViewResultDL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: DOWNLOAD");
                    showDownloadThresholdPopup(speedTestResult.getSelectedThDownload(), textViewResultDL);
                }
            });
        }

        // The aggregation cell is tappable only when its row stays and thresholds exist.
        if (speedTestResult.getSelectedThCaDownload() != null && showCarrierAggregation) {
            carrierAggregationDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCaDownloadThresholdPopup(speedTestResult.getSelectedThCaDownload(), carrierAggregationDownload);
                }
            });
        }

        if (speedTestResult.getSelectedThUpload() != null) {
            textViewResultUL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: UPLOAD");
                    showUploadThresholdPopup(speedTestResult.getSelectedThUpload(), textViewResultUL);
                }
            });
        }

        // Pollution uses the 4G rating for LTE downloads and the 3G rating otherwise; a non-LTE
        // download also drops the aggregation row.
        if (downloadResult.getNetType() != null) {
            if (downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A")) {
                setResultText(pollutionDW, speedTestResult.getResultPoll4GDownload());
                if (showCarrierAggregation) {
                    setResultText(carrierAggregationDownload, speedTestResult.getResultCaDownload());
                }
            } else {
                setResultText(pollutionDW, speedTestResult.getResultPoll3GDownload());
                tableLayoutResult.removeView(rowCarrierAggregation);
            }
        }

        // Tapping the pollution rating shows its thresholds when the server sent them.
        if (speedTestResult.getSelectedThPoll() != null) {
            pollutionDW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: POLLUTION");
                    showPollutionDownloadPopup(speedTestResult.getSelectedThPoll(), pollutionDW);
                }
            });
        }

        // The upload pollution cell is reused as a neighbours link, shown only when the download
        // record lists neighbours; an empty JSON list [] counts as none. Backslashes are removed
        // before the list is parsed.
        pollutionUP.setVisibility(View.GONE);
        if (downloadResult.getNetType() != null) {
            if (downloadResult.getNeighboringCellInfo() != null) {
                if (!downloadResult.getNeighboringCellInfo().equals("[]")) {
                    pollutionUP.setVisibility(View.VISIBLE);
                    pollutionUP.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNeighboursPopup(
                                    pollutionUP,
                                    downloadResult.getNeighboringCellInfo().replaceAll("\\\\", ""),
                                    downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A")
                            );
                        }
                    });
                }
            }
        }

        // Site names lose their backslashes; a missing name shows n/a.
        if (downloadResult.getNameSite() != null) {
            sitenameDL.setText(downloadResult.getNameSite().replaceAll("\\\\", ""));
        } else {
            sitenameDL.setText("n/a");
        }
        if (uploadResult.getNameSite() != null) {
            sitenameUL.setText(uploadResult.getNameSite().replaceAll("\\\\", ""));
        } else {
            sitenameUL.setText("n/a");
        }


        if (downloadResult.getIdCell() != null) {
            cellDownload.setText(downloadResult.getIdCell());
        } else {
            cellDownload.setText("n/a");
        }
        if (uploadResult.getIdCell() != null) {
            cellUpload.setText(uploadResult.getIdCell());
        } else {
            cellUpload.setText("n/a");
        }


        // A missing distance shows n/a in grey, otherwise metres.
        if (downloadResult.getSiteDistance() == null) {
            distanceDL.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_text));
            distanceDL.setText("n/a");
        } else {
            distanceDL.setText(downloadResult.getSiteDistance() + " m");
        }

        if (uploadResult.getSiteDistance() == null) {
            distanceUL.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_text));
            distanceUL.setText("n/a");
        } else {
            distanceUL.setText(uploadResult.getSiteDistance() + " m");
        }

        // Error-log messages become a dash list, one per line: messages A and B give "- A", then
        // "- B" on the next line. With no messages the placeholder stays.
        String noteDw = "Nothing to report";
        if (downloadResult.getErrorLog() != null && !downloadResult.getErrorLog().isEmpty()) {
            for (int i = 0; i < downloadResult.getErrorLog().size(); i++) {
                if (noteDw.equals("Nothing to report")) {
                    noteDw = "- " + downloadResult.getErrorLog().get(i).getMessage();
                } else {
                    noteDw = noteDw + "\n- " + downloadResult.getErrorLog().get(i).getMessage();
                }
            }
        }
        String noteUp = "Nothing to report";
        if (uploadResult.getErrorLog() != null && !uploadResult.getErrorLog().isEmpty()) {
            for (int i = 0; i < uploadResult.getErrorLog().size(); i++) {
                if (noteUp.equals("Nothing to report")) {
                    noteUp = "- " + uploadResult.getErrorLog().get(i).getMessage();
                } else {
                    noteUp = noteUp + "\n- " + uploadResult.getErrorLog().get(i).getMessage();
                }
            }
        }

        // A note mentioning CELL gets a tap hint and opens AddCellActivity with the cell identity:
        // eNB and cell id for LTE, LAC/TAC, cell id and PSC otherwise.
        if (noteDw.contains("CELL")) {
            noteDw = noteDw + "\nTap HERE to add cell";
            noteDwTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), AddCellActivity.class);
                    if (downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A")) {
                        intent.putExtra("TYPE", "4G");
                        intent.putExtra("lteEnb", downloadResult.getLteEnb());
                        intent.putExtra("cid", downloadResult.getCid());
                    } else {
                        intent.putExtra("TYPE", "3G");
                        intent.putExtra("lac", downloadResult.getLacTac());
                        intent.putExtra("cid", downloadResult.getCid());
                        intent.putExtra("psc", downloadResult.getWcdmaPsc());
                    }
                    startActivity(intent);
                }
            });
        }
        // Same hint and add-cell action for the upload record.
        if (noteUp.contains("CELL")) {
            noteUp = noteUp + "\nTap HERE to add cell";
            noteUpTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), AddCellActivity.class);
                    if (uploadResult.getNetType().equals("LTE") || uploadResult.getNetType().equals("LTE-A")) {
                        intent.putExtra("TYPE", "4G");
                        intent.putExtra("lteEnb", uploadResult.getLteEnb());
                        intent.putExtra("cid", uploadResult.getCid());
                    } else {
                        intent.putExtra("TYPE", "3G");
                        intent.putExtra("lac", uploadResult.getLacTac());
                        intent.putExtra("cid", uploadResult.getCid());
                        intent.putExtra("psc", uploadResult.getWcdmaPsc());
                    }
                    startActivity(intent);
                }
            });
        }
        // Server-side rating errors are appended only when the note has no CELL message, so the
        // add-cell hint stays the last line.
        if (!noteDw.contains("CELL") && speedTestResult.getErrorDownload() != null && !speedTestResult.getErrorDownload().isEmpty()) {
            for (int i = 0; i < speedTestResult.getErrorDownload().size(); i++) {
                if (noteDw.equals("Nothing to report")) {
                    noteDw = "- " + speedTestResult.getErrorDownload().get(i).getMessage();
                } else {
                    noteDw = noteDw + "\n- " + speedTestResult.getErrorDownload().get(i).getMessage();
                }
            }
        }
        if (!noteUp.contains("CELL") && speedTestResult.getErrorUpload() != null && !speedTestResult.getErrorUpload().isEmpty()) {
            for (int i = 0; i < speedTestResult.getErrorUpload().size(); i++) {
                if (noteUp.equals("Nothing to report")) {
                    noteUp = "- " + speedTestResult.getErrorUpload().get(i).getMessage();
                } else {
                    noteUp = noteUp + "\n- " + speedTestResult.getErrorUpload().get(i).getMessage();
                }
            }
        }
        noteDwTxt.setText(noteDw);
        noteUpTxt.setText(noteUp);

        // The title feature must be set before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(popupView);
        dialog.show();
    }

    /**
     * Wi-Fi version of the result dialog with one fixed layout: per direction the SSID, link
     * speed, RSSI, channel, frequency and bandwidth, plus the download record's neighbouring
     * networks. Both Wi-Fi records and the rating data must be non-null, because each is
     * dereferenced without a check.
     */
    private void showWifiSpeedTestResultPopup(ServerResponseExtra serverResponseExtra) {
        CompactWifiData compactWifiDataDownload = serverResponseExtra.getCompactWifiDataDownload();
        CompactWifiData compactWifiDataUpload = serverResponseExtra.getCompactWifiDataUpload();
        SpeedTestResult speedTestResult = serverResponseExtra.getSpeedTestData();
        Log.d(TAG, "showSpeedTestResultPopup: SPEED TEST DATE RESULT: " + speedTestResult.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.popup_wifi, null);
        TextView ping = (TextView) dialogView.findViewById(R.id.pingVodafone);
        TextView download = (TextView) dialogView.findViewById(R.id.downloadVodafone);
        TextView upload = (TextView) dialogView.findViewById(R.id.uploadVodafone);
        TextView jitter = (TextView) dialogView.findViewById(R.id.jitter_textView);
        TextView ssidDL = (TextView) dialogView.findViewById(R.id.ssidDL);
        TextView ssidUL = (TextView) dialogView.findViewById(R.id.ssidUL);
        TextView linkSpeedDL = (TextView) dialogView.findViewById(R.id.linkSpeedDL);
        TextView linkSpeedUL = (TextView) dialogView.findViewById(R.id.linkSpeedUL);
        TextView rssiDL = (TextView) dialogView.findViewById(R.id.rssiDL);
        TextView rssiUL = (TextView) dialogView.findViewById(R.id.rssiUL);
        TextView channelDL = (TextView) dialogView.findViewById(R.id.channelDL);
        TextView channelUL = (TextView) dialogView.findViewById(R.id.channelUL);
        TextView frequencyDL = (TextView) dialogView.findViewById(R.id.frequencyDL);
        TextView frequencyUL = (TextView) dialogView.findViewById(R.id.frequencyUL);
        TextView bandwidthDL = (TextView) dialogView.findViewById(R.id.bandwidthDL);
        TextView bandwidthUL = (TextView) dialogView.findViewById(R.id.bandwidthUL);
        TextView ssid = (TextView) dialogView.findViewById(R.id.neigh_wifi_ssid);
        TextView rssi = (TextView) dialogView.findViewById(R.id.neigh_wifi_rssi);
        TextView channel = (TextView) dialogView.findViewById(R.id.neigh_wifi_channel);
        TextView frequency = (TextView) dialogView.findViewById(R.id.neigh_wifi_frequency);
        TextView bandwidth = (TextView) dialogView.findViewById(R.id.neigh_wifi_bandwidth);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOK);


        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        Button buttonShare = (Button) dialogView.findViewById(R.id.buttonVodafoneSHARE);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareResult();
            }
        });

        ImageButton ibShare = (ImageButton) dialogView.findViewById(R.id.imageButtonVodafoneShare);
        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareResult();
            }
        });

        // Ping, download, upload and jitter come from this run's texts, as in the mobile dialog.
        ping.setText(pingResult);


        // A download figure of exactly 0 is shown as a dash.
        if (downloadSpeedText.equals("0 Mbps")) {
            download.setText("- Mbps");
        } else
            download.setText(downloadSpeedText);

        upload.setText(uploadSpeedText);
        jitter.setText(jitterText.getText());
        ssidDL.setText(compactWifiDataDownload.getSsid());
        ssidUL.setText(compactWifiDataUpload.getSsid());
        linkSpeedDL.setText(compactWifiDataDownload.getAvgLinkSpeed());
        linkSpeedUL.setText(compactWifiDataUpload.getAvgLinkSpeed());
        rssiDL.setText(compactWifiDataDownload.getAvgRssi());
        rssiUL.setText(compactWifiDataUpload.getAvgRssi());
        channelDL.setText(compactWifiDataDownload.getChannel());
        channelUL.setText(compactWifiDataUpload.getChannel());
        frequencyDL.setText(compactWifiDataDownload.getFrequency());
        frequencyUL.setText(compactWifiDataUpload.getFrequency());
        bandwidthDL.setText(compactWifiDataDownload.getBandwidth());
        bandwidthUL.setText(compactWifiDataUpload.getBandwidth());

        // Logs the neighbour list as JSON before it is turned into columns.
        Log.e(TAG, "showSpeedTestResultPopupWifi: " + new JsonMapper().toJson(compactWifiDataDownload.getNeighboringWifiInfo()));

        // Each neighbour field becomes one column string, one network per line. Without a list
        // every column shows a dash; an empty list leaves them blank.
        String ssids = "-", rssis = "-", channels = "-", frequencies = "-", bandwidths = "-";
        if(compactWifiDataDownload.getNeighboringWifiInfo() != null) {
            ssids = "";
            rssis = "";
            channels = "";
            frequencies = "";
            bandwidths = "";
            for (int i = 0; i < compactWifiDataDownload.getNeighboringWifiInfo().size(); i++) {
                if (i == 0) {
                    ssids = compactWifiDataDownload.getNeighboringWifiInfo().get(i).getSsid();
                    rssis = compactWifiDataDownload.getNeighboringWifiInfo().get(i).getRssi() + "";
                    channels = compactWifiDataDownload.getNeighboringWifiInfo().get(i).getChannel();
                    frequencies = compactWifiDataDownload.getNeighboringWifiInfo().get(i).getFrequency() + "";
                    bandwidths = compactWifiDataDownload.getNeighboringWifiInfo().get(i).getBandwidth();
                } else {
                    ssids += "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(i).getSsid();
                    rssis += "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(i).getRssi();
                    channels += "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(i).getChannel();
                    frequencies += "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(i).getFrequency();
                    bandwidths += "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(i).getBandwidth();
                }
            }
        }
        ssid.setText(ssids);
        rssi.setText(rssis);
        channel.setText(channels);
        frequency.setText(frequencies);
        bandwidth.setText(bandwidths);

        // The title feature must be set before showing.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Parses the neighbour JSON and shows it in five columns below target, one cell per line. The
     * layout comes from the SIM network name like the threshold popups, with a generic default.
     */
    private void showNeighboursPopup(View target, String neighbours, boolean isLTE) {
        View popup = null;
        switch (NetworkMonitor.getSimNetworkName()){

            case "Vodafone":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_vodafone, null);
                break;
            case "Orange/Sonatel":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_sonatel, null);
                break;
            case "TIGO/Sentel GSM":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_tigo, null);
                break;
            case "Expresso/Sudatel":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_expresso, null);
                break;
            case "Movistar":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_movistar, null);
                break;
            case "TIM":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_tim, null);
                break;
            case "WIND":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_wind, null);
                break;
            case "Zain":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_zain, null);
                break;
            case "3 ITA":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_wind, null);
                break;
            case "Iliad":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_iliad, null);
                break;
            case "Vodafone-Telsim":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_vodafone, null);
                break;
            case "Turkcell":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_tigo, null);
                break;
            case "Fastweb":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_fastweb, null);
                break;
            case "POSTE MOBILE":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_postemobile, null);
                break;
            case "Turk Telekom":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_tigo, null);
                break;
            case "Vivacom":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_vivacom, null);
                break;
            default:
                popup = View.inflate(getActivity(), R.layout.popup_neighbours, null);
        }

        TextView labelPci = (TextView) popup.findViewById(R.id.neigh_column_label_pci_psc);
        TextView labelRsrp = (TextView) popup.findViewById(R.id.neigh_column_label_rsrp_rscp);
        TextView labelRsrq = (TextView) popup.findViewById(R.id.neigh_column_label_rsrq_ecno);
        TextView labelRssi = (TextView) popup.findViewById(R.id.neigh_column_label_rssi_frequency3g);
        TextView labelBand = (TextView) popup.findViewById(R.id.neigh_column_label_band);
        TextView pci = (TextView) popup.findViewById(R.id.neigh_column_pci_psc);
        TextView rsrp = (TextView) popup.findViewById(R.id.neigh_column_rsrp_rscp);
        TextView rsrq = (TextView) popup.findViewById(R.id.neigh_column_rsrq_ecno);
        TextView rssi = (TextView) popup.findViewById(R.id.neigh_column_rssi_frequency3g);
        TextView band = (TextView) popup.findViewById(R.id.neigh_column_band);

        // Hyphenated average keys are rewritten without the hyphen before parsing, e.g. Avg-RSCP
        // becomes AvgRSCP.
        String normalizedNeighbours = neighbours.replaceAll("Avg-RSCP", "AvgRSCP").replaceAll("Avg-ECNO", "AvgECNO").replaceAll("Avg-RSRP", "AvgRSRP").replaceAll("Avg-RSRQ", "AvgRSRQ").replaceAll("Avg-RSSI", "AvgRSSI");
        Log.d(TAG, "showThresholdPopup_neighbours: " + normalizedNeighbours);
        List<NeighbourSpeedResult> speedTestNeighbours = new JsonMapper().fromJson(normalizedNeighbours, new TypeToken<List<NeighbourSpeedResult>>() {
        }.getType());

        // 3G relabels four headers to PSC, RSCP, ECNO and UARFCN; LTE only relabels the frequency
        // column and keeps the layout's other headers.
        if(!isLTE) {
            String psc = "", avgRscp = "", avgEcno = "", uarfccn = "", bands = "";


            // At most five neighbours are listed, in the order received; a longer list is cut.
            for (int i = 0; i < 5 && i < speedTestNeighbours.size(); i++) {
                if (i == 0) {
                    psc = speedTestNeighbours.get(i).getPSC();
                    avgRscp = speedTestNeighbours.get(i).getAvgRSCP();
                    avgEcno = speedTestNeighbours.get(i).getAvgECNO();
                    uarfccn = speedTestNeighbours.get(i).getUARFCN();
                    bands = speedTestNeighbours.get(i).getBand();
                } else {
                    psc += "\n" + speedTestNeighbours.get(i).getPSC();
                    avgRscp += "\n" + speedTestNeighbours.get(i).getAvgRSCP();
                    avgEcno += "\n" + speedTestNeighbours.get(i).getAvgECNO();
                    uarfccn += "\n" + speedTestNeighbours.get(i).getUARFCN();
                    bands += "\n" + speedTestNeighbours.get(i).getBand();
                }
            }
            labelPci.setText("PSC");
            labelRsrp.setText("Avg.\nRSCP");
            labelRsrq.setText("Avg.\nECNO");
            labelRssi.setText("UARFCN");

            pci.setText(psc);
            rsrp.setText(avgRscp);
            rsrq.setText(avgEcno);
            rssi.setText(uarfccn);
            band.setText(bands);
        }
        else{

            labelRssi.setText("EARFCN");

            String pcis = "", avgRSRP = "", avgRSRQ = "", earfcn = "", bands = "";

            for (int i = 0; i < 5 && i < speedTestNeighbours.size(); i++) {
                if (i == 0) {
                    pcis = speedTestNeighbours.get(i).getPCI();
                    avgRSRP = speedTestNeighbours.get(i).getAvgRSRP();
                    avgRSRQ = speedTestNeighbours.get(i).getAvgRSRQ();
                    earfcn = speedTestNeighbours.get(i).getEARFCN();
                    bands = speedTestNeighbours.get(i).getBand();
                } else {
                    pcis += "\n" + speedTestNeighbours.get(i).getPCI();
                    avgRSRP += "\n" + speedTestNeighbours.get(i).getAvgRSRP();
                    avgRSRQ += "\n" + speedTestNeighbours.get(i).getAvgRSRQ();
                    earfcn += "\n" + speedTestNeighbours.get(i).getEARFCN();
                    bands += "\n" + speedTestNeighbours.get(i).getBand();
                }
            }

            pci.setText(pcis);
            rsrp.setText(avgRSRP);
            rsrq.setText(avgRSRQ);
            rssi.setText(earfcn);
            band.setText(bands);

        }

        // Same window setup as the threshold popups: wraps its content and closes on an outside
        // touch.
        final PopupWindow popupWindow = new PopupWindow(popup, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });


        // Moved 350 px left of the anchor, like the upload threshold popup.
        popupWindow.showAsDropDown(target, -350, 10);
    }

    /**
     * Shows the download thresholds for the reported technology below anchorView, using
     * the same operator-based layout choice as the neighbours popup.
     */
    private void showDownloadThresholdPopup(SpeedTestResult.ThresholdDownload thresholdDownload, final View anchorView) {

        // A null threshold shows nothing.
        if (thresholdDownload != null) {
            Log.i(TAG, "showThresholdPopup_speedResultDL: " + thresholdDownload.toString());
            View popup = null;
            switch (NetworkMonitor.getSimNetworkName()) {

                case "Vodafone":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Orange/Sonatel":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_sonatel, null);
                    break;
                case "TIGO/Sentel GSM":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Expresso/Sudatel":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_expresso, null);
                    break;
                case "Movistar":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_movistar, null);
                    break;
                case "TIM":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tim, null);
                    break;
                case "WIND":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Zain":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_zain, null);
                    break;
                case "3 ITA":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Iliad":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_iliad, null);
                    break;
                case "Vodafone-Telsim":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Turkcell":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Fastweb":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_postemobile, null);
                    break;
                case "Turk Telekom":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Vivacom":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vivacom, null);
                    break;
                default:
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw, null);
            }
            TextView popupLabel = (TextView) popup.findViewById(R.id.dwThresholdsLabel);
            popupLabel.setText("Download Speed Thresholds");
            TextView systemThresholds = (TextView) popup.findViewById(R.id.DwSystemBandwidth);
            TextView valMinLbl = (TextView) popup.findViewById(R.id.DwThresholdValueMinLabel);
            TextView valMinVal = (TextView) popup.findViewById(R.id.DwThresholdValueMin);
            TextView valMaxLbl = (TextView) popup.findViewById(R.id.DwThresholdValueMaxLabel);
            TextView valMaxVal = (TextView) popup.findViewById(R.id.DwThresholdValueMax);
            TextView threshold1 = (TextView) popup.findViewById(R.id.DwThreshold1);
            TextView threshold2 = (TextView) popup.findViewById(R.id.DwThreshold2);

            // 3G shows the RSCP bounds with the system value, 4G the SNR bounds with the
            // bandwidth; other technologies keep the layout's text.
            if (thresholdDownload.getTechnology().equals("3G")) {
                systemThresholds.setText("System: " + thresholdDownload.getTgTypeDownload() + " MHz");
                valMinLbl.setText("RSCP Min\n(dBm)");
                valMinVal.setText(thresholdDownload.getVal1());
                valMaxLbl.setText("RSCP Max\n(dBm)");
                valMaxVal.setText(thresholdDownload.getVal2());
                threshold1.setText(thresholdDownload.getTh1());
                threshold2.setText(thresholdDownload.getTh2());
            } else if (thresholdDownload.getTechnology().equals("4G")) {
                systemThresholds.setText("Bandwidth: " + thresholdDownload.getTgTypeDownload() + " MHz");
                valMinLbl.setText("SNR Min\n(dB)");
                valMinVal.setText(thresholdDownload.getVal1());
                valMaxLbl.setText("SNR Max\n(dB)");
                valMaxVal.setText(thresholdDownload.getVal2());
                threshold1.setText(thresholdDownload.getTh1());
                threshold2.setText(thresholdDownload.getTh2());
            }

            final PopupWindow popupWindow = new PopupWindow(popup, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow.dismiss();
                }
            });
            popupWindow.showAsDropDown(anchorView, -200, 10);
        }
    }

    /**
     * Wraps each argument in single quotes so `su -c`, which takes one string for a shell, sees
     * the same arguments; an empty command gives "".
     */
    private static String toShellCommand(List<String> command) {
        StringBuilder sb = new StringBuilder();
        for (String argument : command) {
            if (sb.length() > 0)
                sb.append(' ');
            // A quote inside an argument closes the quoting, adds an escaped quote and reopens it:
            // it's becomes 'it'\''s', and the arguments a and b become 'a' 'b'.
            sb.append('\'').append(argument.replace("'", "'\\''")).append('\'');
        }
        return sb.toString();
    }

    /**
     * Sampler and submitter of one run. While the test runs it collects network, Wi-Fi and speed
     * samples; when the run ends it posts them with speedTestData and maps the server's answer to
     * a status word, which onPostExecute turns into a TEST_COMPLETED broadcast, a result dialog or
     * a logged failure.
     */
    private class ResultSubmitTask extends AsyncTask<Void, Void, String> {

        /**
         * The activity passed in when the location prompt confirmed the run.
         */
        private Context context;

        private String label;
        // Time of test, shared with EventData
        private String timestamp;
        /**
         * Kept from the constructor; the prompt passes null.
         */
        private String supportReason;
        private PositionData position;

        private List<NetworkData> networkDataList;
        private List<WifiData> wifiDataList;
        private List<NetworkUsageData> speedSamples;

        /**
         * Exception of the post, if it threw.
         */
        Exception lastException;
        /**
         * Map returned by the post. Keys read here: codeResponse, bodyResponse, and phpFile and
         * missedEvent for storing an unsent request.
         */
        Map<String, String> serverResponseMap;

        // -----------------------------------------------------------------------------------------
        // Constructor and life-cycle
        // -----------------------------------------------------------------------------------------
        public ResultSubmitTask(Context context, String label, String supportReason) {
            this.context = context;
            this.label = label;
            // Time of creation, used for the posted event, the window graph and any logged
            // failure.
            this.timestamp = AppUtils.getCurrentTimestampMillis();
            this.supportReason = supportReason;
            this.position = new PositionData();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared here, on the main thread at start, so a cancel from an earlier run does not
            // end this one at once.
            cancelRequested = false;
            networkDataList = new ArrayList<>();
            wifiDataList = new ArrayList<>();
            speedSamples = new ArrayList<>();

            // tcpdump capture starts only when the window graph is enabled, and is turned off
            // after the loop either way.
            if ( AppUtils.getPrefBoolean(context, "tcp_window_enabled") ) {
                TcpDumpService.enableCapture();
            }
            Log.d(TAG, "[CollectDataAndTestResultTask] - onPreExecute: " + label + " (" + timestamp + ")");
            // Clear graph view at every test beginning
            getActivity().sendBroadcast(new Intent("RESET_GRAPH"));
        }

        @Override
        protected String doInBackground(Void... params) {
            final int INTERVAL_SHORT = 500;
            String serverReturnValue = null;

            // Start collecting data
            // Stop when the test ends or is cancelled
            while (testRunning && !cancelRequested) {
                // Each pass records one network snapshot, one Wi-Fi snapshot when Wi-Fi data
                // exists, then two speed samples 500 ms apart: about one snapshot and two samples
                // per second, with the flags checked about once a second.
                Log.v(TAG, "[CollectDataAndTestResultTask] - doInBackground: add NetworkData (" + networkDataList.size() + ") & WifiData (" + wifiDataList.size() + ")");
                NetworkData networkData = NetworkMonitor.buildNetworkData();
                // Each snapshot is tagged with the status the phases broadcast, such as download
                // or upload.
                networkData.setTag(EventManager.getStatus());
                networkDataList.add(networkData);
                WifiData wifiData = NetworkMonitor.buildWifiData();
                if (wifiData != null) {
                    wifiData.setTag(EventManager.getStatus());
                    wifiDataList.add(wifiData);
                }
                for (int a = 0; a < 2; a++) {
                    try {
                                // Rates are converted from bits per second to Mbps, e.g.
                                // 25,000,000 to 25.0, and tagged with the current direction.
                                NetworkUsageData speedSampleTx = new NetworkUsageData(
                                        NetSpeedService.getRxSpeedBps() / 1000000.0d,
                                        NetSpeedService.getTxSpeedBps() / 1000000.0d,
                                        NetworkMonitor.getConnectionType(),
                                        direction);
                            speedSamples.add(speedSampleTx);

                        Thread.sleep(INTERVAL_SHORT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt ends only this inner loop; the outer loop then rechecks the
                        // flags.
                        break;
                    }
                }
            }

            // Disable tcpdump capture
            TcpDumpService.disableCapture();
            Log.d(TAG, "[CollectDataAndTestResultTask] - doInBackground: STOP COLLECTING DATA");

            // A cancelled run skips the post entirely. onPostExecute then logs a failed event
            // using cancelReason.
            if (cancelRequested) {
                // A cancelled run posts nothing; the samples gathered so far go into the failed
                // event instead.
                return "CANCELLED";
            }

            // Any Wi-Fi snapshot marks the event as measured on Wi-Fi.
            boolean hasWifiData = wifiDataList != null && !wifiDataList.isEmpty();
            EventData eventData = EventData.createEventDataNoID(context, label, position, timestamp, eventDescription, hasWifiData);
            // The window graph is optional: a failure leaves it null and the post goes on.
            WindowSizeGraphContainer container = null;
            try {
                //Genera la serie dei dati dell tcp sequence number
                container = EventManager.generateWindowGraph(context, label, timestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                Log.e(TAG, "[CollectDataAndTestResultTask] - doInBackground: dentro il try di invio");

                // Progress and button text change from this background thread through the
                // UI-thread helpers.
                AppUtils.setVisibilityOnUiThread(progressBar, View.VISIBLE);
                AppUtils.setTextOnUiThread(beginButton, "Sending Result...\nHold Button to stop");

                final String urlServer = AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php";

                // Posts the event, the run's figures, all snapshots, the optional graph and the
                // speed samples to the client server's interface script; the map carries the code
                // and body back.
                serverResponseMap = HttpUtil.postTestDataWithUsage(urlServer, eventData, speedTestData,
                        networkDataList, wifiDataList, container, AppUtils.getPrefString(context, "idClient"),
                        speedSamples);



                // Status words: the server's own word on 200, SERVER_FAIL_EMPTY_BODY on 200
                // without a body, SERVER_FAIL on any other code, SERVER_ERROR_RESPONSE_CODE_NULL
                // without a code, SERVER_ERROR on an exception.
                if (serverResponseMap.get("codeResponse") != null ) {
                    if ( serverResponseMap.get("codeResponse").equals("200") ) {
                        Log.e(TAG, "[CollectDataAndTestResultTask] - doInBackground: SEVER RICEVE OK 200");
                        String bodyResponse = serverResponseMap.get("bodyResponse");
                        if (bodyResponse != null) {
                            // Stored in the fragment field, where the receiver's detail action and
                            // the result dialogs find it after this task is gone.
                            serverResponse = new JsonMapper().fromJson(bodyResponse, ServerResponseBody.class);
                            serverReturnValue = serverResponse.getResponse();
                        } else {
                            serverReturnValue = "SERVER_FAIL_EMPTY_BODY";
                        }
                    } else {
                        serverReturnValue = "SERVER_FAIL";
                    }
                } else {
                    serverReturnValue = "SERVER_ERROR_RESPONSE_CODE_NULL";
                }

            } catch (Exception e) {
                // Handle any exceptions that occur during the post.
                Log.e(TAG, "SendResultTask: doInBackground: EXCEPTION");
                // Any exception, a failed parse included, ends as SERVER_ERROR.
                e.printStackTrace();
                lastException = e;
                serverReturnValue = "SERVER_ERROR";
            }

            return serverReturnValue;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            try {
                // A null status, e.g. a parsed body without a response word, only restores the
                // idle screen, without a TEST_COMPLETED broadcast.
                if (status == null) {
                    Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = NULL");
                    showIdleUi();
                    return;
                }

                progressBar.setVisibility(View.INVISIBLE);

                Log.d(TAG, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = " + status.toString());
                switch (status) {
                    case "SUCCESS":
                        Log.i(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SUCCESS");

                        // In caso di score da mostrare
                        if (serverResponse.getExtra() != null && serverResponse.getExtra().getResponse() != null) {

                                // The license id selects the presentation: for one id the local
                                // score popup is shown, for all others the server's extra response
                                // code chooses a result dialog.
                                String idLicense = AppUtils.getPrefString(getActivity(), "ID_LICENSE");

                                int notificaTwo = 301;

                                int notificaThree = 302;

                                if (!"23".equals(idLicense)) {

                                    // Mostra il popup solo se il dialog non è già stato mostrato
                                    if (serverResponse.getExtra().getResponse().equals(String.valueOf(notificaTwo))
                                            && !PermissionHelper.isDialogSuppressed(getActivity())
                                            && !PermissionHelper.isDialogPending(getActivity())
                                            && !dialogShown){
                                        // Response 301 opens the mobile result dialog, unless
                                        // dialogs are suppressed or pending.
                                        dialogShown = false;
                                        try {
                                            showSpeedTestResultPopup(serverResponse.getExtra());

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Response 302 opens the Wi-Fi result dialog under the same
                                    // conditions.
                                    if (serverResponse.getExtra().getResponse().equals(String.valueOf(notificaThree))
                                            && !PermissionHelper.isDialogSuppressed(getActivity())
                                            && !PermissionHelper.isDialogPending(getActivity())
                                            && !dialogShown){
                                        dialogShown = false;
                                        try {
                                            showWifiSpeedTestResultPopup(serverResponse.getExtra());

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {


                                    // Mostra il popup solo se il dialog non è già stato mostrato
                                    if (!PermissionHelper.isDialogSuppressed(getActivity())
                                        && !PermissionHelper.isDialogPending(getActivity())
                                        && !dialogShown) {
                                    dialogShown = false;
                                    // Score to be shown
                                    ScoreFields score = new JsonMapper().fromJson(AppUtils.getPrefString(getActivity(), "score_thresholds"), ScoreThresholds.class).getSPEED_TEST();

                                    // Score bands come from the stored score_thresholds JSON,
                                    // using the Wi-Fi lists while Wi-Fi is connected and the
                                    // mobile lists otherwise.
                                    int scoreDownload = 0;
                                    int scoreUpload = 0;
                                    List<Score> downloadScores = new ArrayList<>();
                                    List<Score> uploadScores = new ArrayList<>();

                                    // Wifi mode: choose wifi score threshold lists
                                    if (NetworkMonitor.isWifiConnected()) {
                                        downloadScores = score.getDownloadSpeed_wifi();
                                        uploadScores = score.getUploadSpeed_wifi();

                                        // Mobile mode: choose mobile score threshold lists
                                    } else {
                                        downloadScores = score.getDownloadSpeed_mobile();
                                        uploadScores = score.getUploadSpeed_mobile();
                                    }

                                    // Find current download score
                                    for (Score scoreDownl : downloadScores) {
                                        // The first band with min <= speed < max gives the score;
                                        // a speed in no band scores 0.
                                        if (Double.parseDouble(speedTestData.getDownloadSpeed()) >= scoreDownl.getMin() && Double.parseDouble(speedTestData.getDownloadSpeed()) < scoreDownl.getMax()) {
                                            scoreDownload = scoreDownl.getScore();
                                            break;
                                        }
                                    }

                                    // Find current upload score
                                    for (Score scoreUpl : uploadScores) {
                                        if (Double.parseDouble(speedTestData.getUploadSpeed()) >= scoreUpl.getMin() && Double.parseDouble(speedTestData.getUploadSpeed()) < scoreUpl.getMax()) {
                                            scoreUpload = scoreUpl.getScore();

                                            break;
                                        }
                                    }

                                    // Integer average, e.g. scores 7 and 4 give 5.
                                    int scoreAVG = (scoreDownload + scoreUpload) / 2;

                                    AppUtils.showScorePopup(getActivity(), "Speed Test Result", scoreAVG,
                                            "Download Speed", scoreDownload, "Upload Speed", scoreUpload, null, -1,
                                            Double.parseDouble(speedTestData.getDownloadSpeed()), true);



                                }
                            }
                        }

                        // SUCCESS reports Completed with the run's data, whether or not a dialog
                        // was shown.
                        Intent intent = new Intent("TEST_COMPLETED");
                        intent.putExtra("STATUS", "Completed");
                        intent.putExtra("TEST_RESULT",speedTestData);
                        context.sendBroadcast(intent); // Notifica il completamento del test
                        break;

                    case "SERVER_FAIL":
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL ");
                        // RISULTATO TEST NON INVIATO CORRETTAMENTE AL SERVER
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        // The failure message carries the response code when the map exists.
                        String errorEvents = "Server Error - Fail to receive test data";
                        if (serverResponseMap != null) {
                            errorEvents += " (codeResponse: " + serverResponseMap.get("codeResponse") + ")";
                        }

                        // Log event FAILED
                        EventLogger.insertFailedEvent(getActivity(), label, timestamp, errorEvents, networkDataList, wifiDataList);
                        break;

                    // ---------------------------------------------------------------------------------
                    // DATA NOT RECEIVED (SERVER DOES NOT ANSWER)
                    // ---------------------------------------------------------------------------------
                    case "SERVER_ERROR_RESPONSE_CODE_NULL":
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR_RESPONSE_CODE_NULL ");
                        // A missing response code still reports Completed with the data, and the
                        // unsent request is stored through EventLogger.insertMissedEvent when the
                        // map holds it.
                        Intent intent1 = new Intent("TEST_COMPLETED");
                        intent1.putExtra("STATUS", "Completed");
                        intent1.putExtra("TEST_RESULT",speedTestData);
                        getActivity().sendBroadcast(intent1);
                        // RISULTATO TEST NON INVIATO CORRETTAMENTE AL SERVER

                        // --------------------------------------------------------------
                        // Log missed data
                        // --------------------------------------------------------------
                        if (serverResponseMap != null) {
                            long idx = EventLogger.insertMissedEvent(context, serverResponseMap.get("phpFile"), serverResponseMap.get("missedEvent"));
                            Log.e(TAG, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + idx);
                        }
                        if (lastException != null) {
                            lastException.toString();
                        }
                        break;


                    case "SERVER_FAIL_EMPTY_BODY":
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL_EMPTY_BODY");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        EventLogger.insertFailedEvent(getActivity(), label, timestamp, "Server Error - Empty body response", networkDataList, wifiDataList);
                        break;

                    case "CANCELLED":
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: CANCELLATO");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        // Log cancel event
                        EventLogger.insertFailedEvent(getActivity(), label, timestamp, cancelReason, networkDataList, wifiDataList);
                        // Samples gathered before the cancel are kept with the failed event.
                        break;

                    case "ERROR":
                        // The server's ERROR word logs its cause as a failed event.
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: STATUS FAIL - " + serverResponse.getCause());
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        // Log error event
                        String errorMessage = "ERROR: " + serverResponse.getCause();
                        EventLogger.insertFailedEvent(getActivity(), label, timestamp, errorMessage, networkDataList, wifiDataList);
                        break;

                    // ---------------------------------------------------------------------------------
                    // EXCEPTION ERROR
                    // ---------------------------------------------------------------------------------
                    case "SERVER_ERROR":
                        // An exception during the post reports Failed and stores the unsent
                        // request when the map exists.
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR ");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        // --------------------------------------------------------------
                        // Log missed data
                        // --------------------------------------------------------------
                        if (serverResponseMap != null) {
                            long idx = EventLogger.insertMissedEvent(context, serverResponseMap.get("phpFile"), serverResponseMap.get("missedEvent"));
                            Log.e(TAG, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + idx);
                        }
                        if (lastException != null) {
                            lastException.toString();
                        }
                        break;

                    // Any other word counts as failed, without logging an event.
                    default:
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: ERRORE SCONOSCIUTO");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached for every non-null status, also after an exception inside the switch, so the
            // screen returns to idle.
            showIdleUi();
        }
    }

    /**
     * Upload phase: iperf runs without -R, so this device sends. It is started only from a
     * successful download's onPostExecute, and the wake lock is held from onPreExecute until
     * onPostExecute or onCancelled.
     */
    private class SpeedTestTask extends AsyncTask<Void, Integer, String> {
        private Context context;
        private PowerManager.WakeLock wakeLock;

        /**
         * Server arguments from the ping step: -c, the server and -p with the port.
         */
        String[] serverHost;
        /**
         * True for UDP; false runs TCP with parallel streams.
         */
        boolean useUdp;


        private SpeedTestTask(final Context context, final String[] serverHost, boolean useUdp) {
            this.context = context;
            this.serverHost = serverHost;
            this.useUdp = useUdp;

        }


        @Override
        protected String doInBackground(final Void... v) {

            // The worker thread runs at top priority for the whole upload.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            StringBuilder output = new StringBuilder();


            try {

                // A new Timer per run; only the task is kept in txTimer, which the end handlers
                // cancel.
                Timer uploadTimer = new Timer();
                final Handler txHandler = new Handler(Looper.getMainLooper());

                txTimer = new TimerTask() {
                    @Override
                    public void run() {
                        txHandler.post(new Runnable() {
                            public void run() {
                                updateSpeedometer();
                            }
                        });
                    }
                };

                // First refresh after 1 s, then every 300 ms; the Timer thread only posts to the
                // main looper, so updateSpeedometer runs on the UI thread.
                uploadTimer.schedule(txTimer, 1000, 300);

                String[] protocolSpecifics;
                if (useUdp) {
                    // With band "50" this yields "-u -w65536 -l1460 -b50M"; the pref value stays
                    // inside its one argument.
                    protocolSpecifics = new String[]{"-u", "-w65536", "-l1460", "-b" + AppUtils.getPrefString(context,"iperf_speed_test_band_udp_ul") + "M"}; // UDP, pacchetti da 1460 Byte, banda dalle impostazioni
                } else {
                    // With band 100 and 8 connections this gives -b100M -P8.
                    protocolSpecifics = new String[]{"-b" + AppUtils.getPrefString(context,"iperf_speed_test_band_tcp_ul") + "M", "-P" + AppUtils.getPrefString(context,"iperf_speed_test_parallel_connections")}; // TCP, connessioni parallele dalle impostazioni
                }


                // The status broadcast tags the sampler's snapshots as upload from here.
                EventManager.broadcastStatus(getActivity(), "SPEED_TEST_UPLOAD");

                // Samples from here on are tagged UL, before iperf actually starts.
                direction = "UL";

                // One argument each, so serverHost and the pref values reach iperf as they are;
                // -J makes iperf3 print one JSON report when it ends.
                List<String> comando = new ArrayList<>();
                // The iperf binary is expected in the app's private files directory.
                comando.add(Environment.getDataDirectory() + "/data/com.example.netprobe/files/iperf3pro");
                Collections.addAll(comando, serverHost);
                Collections.addAll(comando, protocolSpecifics);
                comando.add("-J");
                try {
                    // Direct exec first; if it throws, the same command runs as one quoted string
                    // under su.
                    iperfProcess = Runtime.getRuntime().exec(comando.toArray(new String[0]));

                } catch (Exception e) {
                    iperfProcess = Runtime.getRuntime().exec(new String[]{"su","-c",toShellCommand(comando)});
                }
                // Speedometer baseline taken right after launch, so the needle measures from the
                // start of iperf's traffic.
                trafficStartBytes = TrafficStats.getTotalTxBytes();
                startTimeMillis = System.currentTimeMillis();


                BufferedReader reader = new BufferedReader(new InputStreamReader(iperfProcess.getInputStream()));
                output = new StringBuilder();

                String line;
                // Output is read to end of stream, which comes when iperf exits or is destroyed,
                // so this thread blocks for the whole upload.
                while ((line = reader.readLine()) != null) {
                    output.append(line + "\n");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return output.toString();
        }

        @Override
        protected void onPostExecute(final String result) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            // Releases the lock taken in onPreExecute.
            this.wakeLock.release();

            // The process has already ended its output; destroy also covers a read that failed.
            if (iperfProcess != null)
                iperfProcess.destroy();


            // The needle drops back before the figures are parsed.
            resetSpeedometer();


            try {

                if (useUdp) {
                    // -J makes iperf print one JSON report, which Gson maps onto IperfUdp.
                    IperfUdp iperfUdp = new Gson().fromJson(result, IperfUdp.class);


                    if (iperfUdp.getError() != null && !iperfUdp.getError().contains("OUT OF ORDER")) { // "OUT OF ORDER" errors are skipped and the measurements are still read
                        Toast.makeText(context, iperfUdp.getError(), Toast.LENGTH_LONG).show();
                        // No figure from this run: formatting it below fails, and the catch
                        // cancels the test.
                        uploadMbps = null;
                    } else {
                        // bit/s to Mbps, e.g. 25,000,000 bit/s gives 25.0.
                        uploadMbps = (iperfUdp.getEnd().getSum().getBits_per_second() / 1E06);
                        Log.w(TAG, "onPostExecute: " + iperfUdp.getEnd().getSum().getLost_percent() + "%");
                        speedTestData.setJitter(iperfUdp.getEnd().getSum().getJitter_ms()); // jitter
                        speedTestData.setLostDatagramsPercentage(iperfUdp.getEnd().getSum().getLost_percent()); // lost packets

                    }
                    // The server's text is logged as it was received.
                    Log.e(TAG, "onPostExecute: SERVER OUTPUT = " + iperfUdp.getServer_output_text());


                } else {
                    // TCP reports are mapped onto IperfTcp.
                    IperfTcp iperf = new Gson().fromJson(result, IperfTcp.class);

                    if (iperf.getError() != null) {
                        Toast.makeText(context, iperf.getError(), Toast.LENGTH_LONG).show();
                        uploadMbps = null;
                    } else {
                        // TCP uses the receiver-side sum, the rate the server got.
                        uploadMbps = (iperf.getEnd().getSum_received().getBits_per_second() / 1E06);
                    }


                }


                // %.2f follows the default locale, so a comma separator becomes a dot and NaN
                // becomes -1, e.g. 23,45 is stored as 23.45.
                speedTestData.setUploadSpeed(String.format("%.2f", uploadMbps).replaceAll(",", ".").replaceAll("NaN","-1"));
                uploadSpeedText = String.format("%s Mbps", speedFormat.format(uploadMbps));
                AppUtils.setTextOnUiThread(uploadText, speedFormat.format(uploadMbps) + " Mbps");
                resetSpeedometer();
                Toast.makeText(context, "Upload completed", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error! Please try later", Toast.LENGTH_LONG).show();
                // A failure cancels the run, so the sampler logs it instead of posting.
                cancelTest("TCP - Upload Error");
            }


            // Stops the speedometer refresh for this phase.
            if (txTimer != null)
                txTimer.cancel();


            // Totals from NetSpeedService, reset in resetResults, with the MB suffix removed, e.g.
            // 125.4 MB becomes 125.4.
            speedTestData.setTotalDataDownload(NetSpeedService.getTotalRx().replaceAll(" MB", "").replaceAll("NaN","-1"));
            speedTestData.setTotalDataUpload(NetSpeedService.getTotalTx().replaceAll(" MB", "").replaceAll("NaN","-1"));


            // Announces the end before the sampler leaves its loop.
            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_ENDING");
            // Ends the run; the sampler then posts, or returns CANCELLED if the catch above
            // cancelled.
            endTest();


            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Reached instead of onPostExecute after cancel(true). No figure is stored and endTest
            // is not called, so the run ends through cancelTest's flags.
            super.onCancelled();

            this.wakeLock.release();

            if (iperfProcess != null)
                iperfProcess.destroy();

            if (txTimer != null)
                txTimer.cancel();

            resetSpeedometer();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A partial wake lock keeps the CPU running with the screen off for the whole phase.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();

        }
    }

    /**
     * Runs the iperf download test, then starts the upload test
     */
    private class DownloadSpeedTask extends AsyncTask<String, Integer, String> {
        private Context context;


        private PowerManager.WakeLock wakeLock;

        String[] serverHost;
        boolean useUdp;

        /**
         * serverHost is kept so the upload phase can reuse the same arguments.
         */
        public DownloadSpeedTask(final Context context, final String[] serverHost, boolean useUdp) {

            this.context = context;
            this.serverHost = serverHost;
            this.useUdp = useUdp;

        }

        /**
         * Baseline of the stored download figure, taken just before iperf starts.
         */
        long startTime;
        long rxBytesBefore;

        @Override
        protected String doInBackground(final String... args) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            StringBuilder output = new StringBuilder();

            try {


                Timer downloadTimer = new Timer();
                final Handler txHandler = new Handler(Looper.getMainLooper());

                downloadMonitorTask = new TimerTask() {
                    @Override
                    public void run() {
                        txHandler.post(new Runnable() {
                            public void run() {
                                updateSpeedometer();
                            }
                        });
                    }
                };

                // First refresh at once, then every 300 ms, each posted to the main looper.
                downloadTimer.schedule(downloadMonitorTask, 0, 300);


                String[] protocolSpecifics;
                if (useUdp) {
                    protocolSpecifics = new String[]{"-u", "-w65536", "-l1460", "-b" + AppUtils.getPrefString(context,"iperf_speed_test_band_udp_dl") + "M"}; // UDP, pacchetti da 1460 Byte, banda dalle impostazioni
                } else {
                    // With band 100 and 8 connections this gives -b100M -P8.
                    protocolSpecifics = new String[]{"-b" + AppUtils.getPrefString(context,"iperf_speed_test_band_tcp_dl") + "M", "-P" + AppUtils.getPrefString(context,"iperf_speed_test_parallel_connections")}; // TCP, connessioni parallele dalle impostazioni
                }


                // The status broadcast tags the sampler's snapshots as download.
                EventManager.broadcastStatus(getActivity(), "SPEED_TEST_DOWNLOAD");
                direction = "DL";

                List<String> comando = new ArrayList<>();
                comando.add(Environment.getDataDirectory() + "/data/com.example.netprobe/files/iperf3pro");
                Collections.addAll(comando, serverHost);
                Collections.addAll(comando, protocolSpecifics);
                // -R makes the server send, so this device measures download; -J asks for the JSON
                // report parsed in onPostExecute.
                Collections.addAll(comando, "-R", "-J");
                Log.e(TAG, "doInBackground: COMMAND = "+comando);
                startTime = System.currentTimeMillis();
                rxBytesBefore = TrafficStats.getTotalRxBytes();
                Log.e(TAG, "doInBackground: IPERF COMMAND  "+ comando.subList(1, comando.size()));
                try {
                    // Direct exec first, falling back to the same command under su.
                    iperfProcess = Runtime.getRuntime().exec(comando.toArray(new String[0]));

                } catch (Exception e) {
                    e.printStackTrace();
                    iperfProcess = Runtime.getRuntime().exec(new String[]{"su","-c",toShellCommand(comando)});

                }
                downloadStartBytes = TrafficStats.getTotalRxBytes();
                downloadStartTime = System.currentTimeMillis();


                BufferedReader reader = new BufferedReader(new InputStreamReader(iperfProcess.getInputStream()));
                output = new StringBuilder();
                String line;
                // Blocks until iperf exits or is destroyed.
                while ((line = reader.readLine()) != null) {
                    output.append(line + "\n");
                }


            } catch (Exception e) {
                Log.e(TAG, "doInBackground: ERRORE 2");
                e.printStackTrace();
            }

            return output.toString();
        }

        @Override
        protected void onPostExecute(final String result) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            // Releases the lock taken in onPreExecute.
            this.wakeLock.release();


            // Stops the speedometer refresh of this phase.
            if(downloadMonitorTask!=null)
                downloadMonitorTask.cancel();


            if (iperfProcess != null)
                iperfProcess.destroy();


            double iperfMbps = 0;
            // Status goes back to connecting between the phases.
            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_CONNECTING");
            try {


                if (useUdp) {
                    IperfUdp iperfUdp = new Gson().fromJson(result, IperfUdp.class);


                    if (iperfUdp.getError() != null && !iperfUdp.getError().contains("OUT OF ORDER")) { // "OUT OF ORDER" errors are skipped and the measurements are still read
                        Toast.makeText(context, iperfUdp.getError(), Toast.LENGTH_LONG).show();
                        // A reported error cancels the run without starting the upload; the
                        // sampler logs the message as the cause.
                        cancelTest("UDP - ERROR: " + iperfUdp.getError());
                        return;
                    } else {
                        iperfMbps = iperfUdp.getEnd().getSum().getBits_per_second() / 1E06;

                        Log.e(TAG, "onPostExecute: " + iperfUdp.getEnd().getSum().getLost_percent() + "%");


                    }


                } else {
                    IperfTcp iperf = new Gson().fromJson(result, IperfTcp.class);

                    if (iperf.getError() != null) {
                        Toast.makeText(context, iperf.getError(), Toast.LENGTH_LONG).show();
                        // Same for TCP errors: cancel, no upload.
                        cancelTest("TCP - ERROR: " + iperf.getError());
                        return;
                    }


                    iperfMbps = iperf.getEnd().getSum_received().getBits_per_second() / 1E06;

                }

                // The iperf figure is shown first and then replaced below by the counter figure,
                // which is the one stored.
                if (iperfMbps != 0)
                    downloadText.setText(String.format("%s Mbps", speedFormat.format(iperfMbps)));


                Log.e(TAG, "onPostExecute: SPEED DW = "+iperfMbps);


                long rxBytesAfter = TrafficStats.getTotalRxBytes();
                long elapsedTime = System.currentTimeMillis() - startTime;

                // Received bytes since the baseline, divided by the milliseconds since it.
                long bytesReceived = rxBytesAfter - rxBytesBefore;

                // bytes per millisecond, converted to megabits per second
                double speedMbps = bytesReceived / elapsedTime * 1000L * 8.0F / 1E06F;
                // Integer division first: e.g. 50,000,000 bytes in 10,000 ms give 5000 bytes per
                // ms, times 1000 times 8 over 10^6, 40 Mbps.
                SpeedTestFragment.this.downloadMbps = speedMbps;
                downloadText.setText(String.format("%s Mbps", speedFormat.format(SpeedTestFragment.this.downloadMbps)));
                downloadSpeedText = String.format("%s Mbps", speedFormat.format(SpeedTestFragment.this.downloadMbps));


                // Stored with a dot separator and NaN as -1, like the other phases.
                speedTestData.setDownloadSpeed(String.format("%.2f", SpeedTestFragment.this.downloadMbps).replaceAll(",", ".").replaceAll("NaN","-1"));


                // The upload reuses the same server arguments and protocol; it starts only on this
                // success path.
                iperfUploadTask = new SpeedTestTask(getActivity(), serverHost, useUdp);
                iperfUploadTask.execute();

                Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();


            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error! Please try later", Toast.LENGTH_LONG).show();
                // A parse failure, e.g. output that is not a JSON report, cancels the run.
                cancelTest("TCP - Download Error");


            }
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            super.onProgressUpdate(values);
        }


        @Override
        protected void onCancelled() {
            // Reached after cancel(true): releases the lock, ends iperf and stops the refresh; no
            // upload is started.
            super.onCancelled();

            this.wakeLock.release();

            if (iperfProcess != null)
                iperfProcess.destroy();

            if(downloadMonitorTask!=null)
                downloadMonitorTask.cancel();

            resetSpeedometer();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Taken before doInBackground starts and released in onPostExecute or onCancelled.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }

    }

    /**
     * Streams one file as a multipart POST. connectionId is 1-based and indexes uploadActive and
     * uploadConnections at connectionId - 1, so both arrays need at least that many entries.
     */
    public class FileUploadRunnable implements Runnable {

        /**
         * 1 to 4, selecting the slots in uploadActive and uploadConnections.
         */
        int connectionId;

        /**
         * The cache file SpeedTestTask2 filled; every thread sends the same file.
         */
        File uploadFile;

        public FileUploadRunnable(File uploadFile, int connectionId) {
            this.connectionId = connectionId;
            this.uploadFile = uploadFile;
        }

        @Override
        public void run() {

            HttpURLConnection connection = null;

            final String lineEnd = "\r\n";
            final String twoHyphens = "--";
            final String boundary = "---------------------------boundary";
            String data;
            int bytesRead;
            int bufferSize = 1024;

            // Clears the shared stop flag as this thread starts; stopUploads sets it.
            stopUpload = false;

            // Marked busy before connecting, so isUploadIdle waits for this thread from the start.
            uploadActive[connectionId - 1] = true;
            Log.d(TAG, "run: UploadFileRunnable INIZIO UPLOAD: " + connectionId);
            try {
                Log.w(TAG, "run: UploadFileRunnable LANCIO NEL TRY UPLOAD: " + connectionId);

                String serverUrl = AppUtils.getPrefString(getActivity(), "speed_test_server_http");

                // The scheme follows the protocol setting, whatever scheme the stored address
                // carries.
                String protocol = AppUtils.getPrefString(getActivity(),"iperf_speed_test_protocol").equals("HTTPS")?"https://":"http://";

                serverUrl = protocol + serverUrl.replaceAll("http://","").replaceAll("https://","") +"/speedTest/upload.php";


                connection = (HttpURLConnection) new URL(serverUrl).openConnection();
                // Stored before connecting so stopUploads can disconnect this request
                // mid-transfer.
                uploadConnections[connectionId - 1] = connection;
                connection.setRequestMethod("POST");


                // Closing delimiter: CRLF, two hyphens, the boundary, two hyphens and CRLF.
                String closingBoundary = "\r\n" + twoHyphens + boundary + twoHyphens + lineEnd;
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setDoOutput(true);

                // GENERAZIONE MULTIPART

                String fileHeader;

                // Metadata part with an empty value, placed before the file part.
                String metadataHeader = twoHyphens + boundary + lineEnd +
                        "Content-Disposition: form-data; name=\"metadata\"" + lineEnd +
                        lineEnd +
                        lineEnd;


                fileHeader =
                        twoHyphens + boundary + lineEnd +
                                "Content-Disposition: form-data; name=\"uploadfile\"; filename=\"" + uploadFile.getName() + "\"" + lineEnd +
                                "Content-Type: application/octet-stream" + lineEnd +
                                "Content-Transfer-Encoding: binary" + lineEnd;

                // The part's own Content-length counts the file plus the closing delimiter.
                long fileLength = uploadFile.length() + closingBoundary.length();
                String fileLengthHeader = "Content-length: " + fileLength + lineEnd;
                fileHeader = fileHeader + fileLengthHeader + lineEnd;

                data = metadataHeader + fileHeader;

                // CALCOLO DELLA LUNGHEZZA DEL CONTENUTO
                long totalBytes = data.length() + fileLength;
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                // Fixed-length streaming sends the body without buffering it, and the declared
                // total must equal the bytes written. writeBytes writes one byte per char, so the
                // ASCII headers' length() is their byte count; the file size fits the int cast.
                connection.setFixedLengthStreamingMode((int) totalBytes);
                connection.connect();
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes(data);
                outputStream.flush();
                // Each thread opens its own stream on the shared file.
                BufferedInputStream bufInput = new BufferedInputStream(new FileInputStream(uploadFile));

                byte[] buffers = new byte[bufferSize];
                // The stop flag is checked after each 1 KB write.
                while ((bytesRead = bufInput.read(buffers)) != -1) {
                    outputStream.write(buffers, 0, bytesRead);
                    if (stopUpload) {
                        break;
                    }
                }

                outputStream.writeBytes(closingBoundary);
                bufInput.close();
                connection.disconnect();
                Log.e(TAG, "run: UploadFileRunnable FUORI DAL WHILE MALEDETTO CHIUDI UPLOAD "+ connectionId);
                // Cleared so isUploadIdle sees this thread as done.
                uploadActive[connectionId - 1] = false;


            } catch (Exception e) {
                e.printStackTrace();
                uploadActive[connectionId - 1] = false;
            } finally {
                // Disconnect is repeated in finally so the connection is released after an
                // exception too.
                if (uploadConnections[connectionId - 1] != null)
                    uploadConnections[connectionId - 1].disconnect();
            }
        }
    }

    /**
     * Upload phase. doInBackground writes a random-filled cache file, starts four upload threads
     * and measures the transmitted bytes until stopUpload is set or the task is cancelled.
     */
    private class SpeedTestTask2 extends AsyncTask<Void, Integer, String> {
        private Context context;
        private PowerManager.WakeLock wakeLock;
        /**
         * Cache file with the random payload; deleted in onPostExecute and onCancelled.
         */
        File cacheFile;
        /**
         * Length actually created, read back from the file.
         */
        int fileLength;

        public SpeedTestTask2(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                String fileName = "/speed_test_upload_temp.bin";
                // About 37.5 MB; each of the four threads sends the whole file unless stopped.
                int desiredFileSize = 37499999;

                // Create the file, then fill it with random data
                createFileWithSize(context.getCacheDir() + "", fileName, desiredFileSize);
                cacheFile = new File(context.getCacheDir() + fileName);
                // If creation failed the file is missing, length() gives 0 and nothing is filled.
                fileLength = (int) cacheFile.length();

                Log.e(TAG, "doInBackground: START FILL FILE ");
                long currentTimeMillis = System.currentTimeMillis();

                try {
                    int maxBufferSize = 1024;
                    DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(cacheFile));
                    int bytesWritten = 0;
                    Random random = new Random();
                    // Filled in 1 KB random chunks; ending the test stops the filling early.
                    while (bytesWritten < fileLength && testRunning) {
                        int bytesToWrite = Math.min(fileLength - bytesWritten, maxBufferSize);
                        byte[] buffer = new byte[bytesToWrite];
                        random.nextBytes(buffer);
                        outputStream.write(buffer);
                        bytesWritten += bytesToWrite;
                    }
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Logs how long filling took, in whole seconds.
                Log.e(TAG, "doInBackground: END FILL FILE in "+((System.currentTimeMillis() - currentTimeMillis)/1000)+" sec");

                // Four concurrent uploads of the same file, with indices 1 to 4.
                uploadThread1 = new Thread(new FileUploadRunnable(cacheFile, 1));
                uploadThread1.setPriority(Thread.MAX_PRIORITY);
                uploadThread1.start();

                uploadThread2 = new Thread(new FileUploadRunnable(cacheFile, 2));
                uploadThread2.setPriority(Thread.MAX_PRIORITY);
                uploadThread2.start();

                uploadThread3 = new Thread(new FileUploadRunnable(cacheFile, 3));
                uploadThread3.setPriority(Thread.MAX_PRIORITY);
                uploadThread3.start();

                uploadThread4 = new Thread(new FileUploadRunnable(cacheFile, 4));
                uploadThread4.setPriority(Thread.MAX_PRIORITY);
                uploadThread4.start();

            } catch (Exception e) {
                e.printStackTrace();
                // uploadTask is this task, so a failure while preparing cancels it.
                uploadTask.cancel(true);
            }

            // A missing file skips the measurement; the success string is still returned and
            // uploadMbps is left as it was.
            if (!cacheFile.isFile()) {
                Log.e("uploadFile", "Source File not exist :");
            } else {
                try {
                    // A new Timer per run; txTimer keeps the task so the end handlers can cancel
                    // it.
                    Timer timer = new Timer();
                    Handler handler = new Handler(Looper.getMainLooper());
                    txTimer = new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateSpeedometer();
                                }
                            });
                        }
                    };
                    // The first refresh comes after 1000 ms, then one every 300 ms. It is posted
                    // to the main looper because updateSpeedometer runs on the UI thread.
                    timer.schedule(txTimer, 1000, 300);

                    // The status broadcast tags the sampler's snapshots as upload.
                    EventManager.broadcastStatus(getActivity(), "SPEED_TEST_UPLOAD");
                    direction = "UL";

                    // Speedometer baseline from the moment the uploads are running.
                    trafficStartBytes = TrafficStats.getTotalTxBytes();
                    startTimeMillis = System.currentTimeMillis();


                    // The stored figure uses its own baseline, read a moment later.
                    long beforeTime = System.currentTimeMillis();
                    long beforeBytes = TrafficStats.getTotalTxBytes();

                    // Stop the uploads after 10 seconds
                    Timer timerStopUpload = new Timer();
                    Handler handlerStopUpload = new Handler(Looper.getMainLooper());
                    TimerTask stopUploadTask = new TimerTask() {
                        @Override
                        public void run() {
                            handlerStopUpload.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopUploads();
                                    Log.e(TAG, "FERMA UPLOAD DOPO 10 SECONDI stopUpload= "+stopUpload);
                                }
                            });
                        }
                    };
                    // 10000 ms after this point stopUploads runs on the main thread, sets
                    // stopUpload and disconnects the four requests.
                    timerStopUpload.schedule(stopUploadTask, 10000);

                    // Spins without sleeping until the stop timer fires or the task is cancelled.
                    while(!stopUpload && !isCancelled()){
                        //NULLA
                    }

                    long afterTime = System.currentTimeMillis();
                    long afterBytes = TrafficStats.getTotalTxBytes();
                    float timeDiff = (afterTime - beforeTime);
                    long bytesSent = (afterBytes - beforeBytes);
                    // SpeedInfo.calculate turns the elapsed milliseconds and bytes sent into the
                    // megabit figure stored below.
                    SpeedInfo speedInfo = SpeedInfo.calculate(timeDiff, bytesSent);

                    uploadMbps = speedInfo.megabits;
                    // Total sent in MB, without the unit and with NaN as -1.
                    speedTestData.setTotalDataUpload(NetSpeedService.getTotalTx().replaceAll(" MB", "").replaceAll("NaN", "-1"));
                    // Dot separator and NaN as -1, as in the other phases.
                    speedTestData.setUploadSpeed(String.format("%.2f",uploadMbps).replaceAll(",", ".").replaceAll("NaN", "-1"));

                    uploadSpeedText = String.format("%s Mbps", speedFormat.format(uploadMbps));

                    if(txTimer != null) {
                        txTimer.cancel();
                    }

                    // Wait until all uploads are closed and the traffic has dropped, up to the timeout
                    int count = 0;
                    // Both waits share count, so together they last at most timeoutMillis, 3000
                    // ms, in 100 ms steps.
                    while (!isUploadIdle() && count < timeoutMillis && !isCancelled()) {
                        try {
                            Thread.sleep(100);
                            count += 100;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(TAG, "doInBackground: TUTTI GLI UPLOAD CHIUSI");
                    // Then waits until the measured send rate is 200000 or less, within what
                    // remains of the budget.
                    while (NetSpeedService.getTxSpeedBps()>200000 && count < timeoutMillis && !isCancelled()) {
                        try {
                            Thread.sleep(100);
                            count += 100;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(TAG, "doInBackground: HA SMESSO DI CARICARE");


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // onPostExecute checks for this fixed success string.
            return "Http Status Code: 200";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                wakeLock.acquire();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                // Each step is guarded, so a missing wake lock or file does not stop the end of
                // the run.
                wakeLock.release();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Needle back to zero before the final text is shown.
            resetSpeedometer();
            try {
                cacheFile.delete();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Any other string cancels the run with an HTTP upload error.
            if (result.equals("Http Status Code: 200")) {
                Toast.makeText(context, "Upload completed", Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(getActivity(), "ERROR: "+result, Toast.LENGTH_LONG).show();
                cancelTest("HTTP - Error Upload");
            }
            if (txTimer != null) {
                txTimer.cancel();
            }
            // Shows the same uploadMbps value that was stored in speedTestData during
            // doInBackground.
            AppUtils.setTextOnUiThread(uploadText, String.format("%s Mbps", speedFormat.format(uploadMbps)));
            // Announces the end before the sampler leaves its loop.
            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_ENDING");
            // Ends the run; the sampler then posts the collected data.
            endTest();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Also stops the four upload requests and deletes the cache file; endTest is not
            // called.
            super.onCancelled();
            try {
                wakeLock.release();
            }catch (Exception e){
                e.printStackTrace();
            }
            if(txTimer != null) {
                txTimer.cancel();
            }
            stopUploads();
            resetSpeedometer();
            try {
                cacheFile.delete();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * One HTTP download stream. index is 1-based and selects slot index - 1 in downloadConnections
     * and downloadActive, so it must be 1 to 8. The body goes to a cache file that all streams
     * write under one name, and reading ends at end of stream, on the stop flag, or when
     * stopDownloads disconnects.
     */
    public class DownloadFileRunnable implements Runnable {
        String fileUrl;
        int index;

        public DownloadFileRunnable(String fileUrl, int index) {
            this.fileUrl = fileUrl;
            this.index = index;
        }

        @Override
        public void run() {
            // Clears the shared stop flag as the stream starts; stopDownloads sets it again.
            downloadFinished = false;
            // Marked busy before connecting, so isDownloadIdle waits for this thread from the
            // start.
            downloadActive[index - 1] = true;
            Log.d(TAG, "run: DownloadFileRunnable INIZIO DOWNLOAD: " + fileUrl);
            try {
                Log.w(TAG, "run: DownloadFileRunnable LANCIO NEL TRY DOWNLOAD: " + fileUrl);
                URL url = new URL(fileUrl);
                // Stored before connecting so stopDownloads can disconnect it mid-read.
                downloadConnections[index - 1] = (HttpURLConnection) url.openConnection();
                // Caches are off so every run fetches from the server.
                downloadConnections[index - 1].setDefaultUseCaches(false);
                downloadConnections[index - 1].setUseCaches(false);
                downloadConnections[index - 1].connect();
                File cacheDir = getActivity().getCacheDir();
                // The same path DownloadTask deletes after the phase.
                File file = new File(cacheDir, "speed_test_download_temp.bin");
                FileOutputStream outputStream = new FileOutputStream(file);
                InputStream inputStream = downloadConnections[index - 1].getInputStream();
                byte[] buffer = new byte[1024];
                // Read until the stream ends or the download phase is stopped
                int read;
                // A read returning 0 or -1 ends the loop; the flag is checked after each 1 KB
                // write.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                    if (downloadFinished) {
                        break;
                    }
                }
                outputStream.close();
                Log.e(TAG, "run: DownloadFileRunnable FUORI DAL WHILE MALEDETTO CHIUDI: " + url.toString());
                downloadConnections[index - 1].disconnect();
                // Cleared so isDownloadIdle sees this thread as done.
                downloadActive[index - 1] = false;
            } catch (Exception e) {
                e.printStackTrace();
                downloadActive[index - 1] = false;
            } finally {
                // The connection is released again in finally, after an exception too.
                try {
                    if (downloadConnections[index - 1] != null) {
                        downloadConnections[index - 1].disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * HTTP download phase. onPreExecute starts eight download threads on the main thread,
     * doInBackground measures received bytes until the timed stop and waits for the streams to
     * close, and onPostExecute stores the figure and starts SpeedTestTask2 when it is not zero.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private PowerManager.WakeLock wakeLock;
        /**
         * Baseline of the download figure, taken once the threads are started.
         */
        long startBytes;
        long startTime;
        /**
         * Shared cache file of the download threads, deleted when the phase ends.
         */
        File downloadFile;
        private Context context;

        DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                Timer timer = new Timer();
                Handler handler = new Handler(Looper.getMainLooper());
                // Read at the start of doInBackground, after onPreExecute started the threads.
                startTime = System.currentTimeMillis();
                startBytes = TrafficStats.getTotalRxBytes();
                downloadMonitorTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateSpeedometer();
                            }
                        });
                    }
                };
                // First refresh at once, then every 300 ms, posted to the main looper.
                timer.schedule(downloadMonitorTask, 0, 300);
                EventManager.broadcastStatus(getActivity(), "SPEED_TEST_DOWNLOAD");
                // Samples from here on are tagged DL.
                direction = "DL";

                // Stop the downloads after the configured duration
                Timer timerStopDownload = new Timer();
                Handler handlerStopDownload = new Handler(Looper.getMainLooper());
                // With the default downloadDurationSeconds the stop fires after 10000 ms, on the
                // main thread.
                timerStopDownload.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handlerStopDownload.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "run: DISCONNETTI ORA DOPO 10 SEC");
                                stopDownloads();
                            }
                        });
                    }
                }, downloadDurationSeconds * 1000);

                // Polls every 100 ms until stopDownloads sets the flag or the task is cancelled.
                while (!downloadFinished && !isCancelled()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Long division first gives whole bytes per ms, then bytes per second: 62,500,000
                // bytes in 10,000 ms give 6250 × 1000 = 6,250,000 B/s, and × 8 / 10^6 = 50 Mbps.
                float bytesPerSecond = (TrafficStats.getTotalRxBytes() - startBytes) / (System.currentTimeMillis() - startTime) * 1000L;
                downloadMbps = bytesPerSecond * 8.0 / 1E06;
                // Total received in MB, without the unit and with NaN as -1.
                speedTestData.setTotalDataDownload(NetSpeedService.getTotalRx().replaceAll(" MB", "").replaceAll("NaN", "-1"));

                // Wait until all downloads are closed and the traffic has dropped, up to the timeout
                int count = 0;
                // Shares count with the next wait, at most 3000 ms together.
                while (!isDownloadIdle() && count < timeoutMillis && !isCancelled()) {
                    try {
                        Log.w(TAG, "doInBackground: CHECK ALL DOWNLOAD  count = " + count);
                        Thread.sleep(100);
                        count += 100;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.e(TAG, "doInBackground: TUTTI I DOWNLOAD CHIUSI");
                // Then waits until the measured receive rate is 200000 or less, within what
                // remains of the budget.
                while (NetSpeedService.getRxSpeedBps() > 200000 && count < timeoutMillis && !isCancelled()) {
                    try {
                        Log.w(TAG, "doInBackground: CHECK 0 BYTES  count = " + count);
                        Thread.sleep(100);
                        count += 100;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reaching the limit only logs; the phase goes on.
                if (count >= timeoutMillis) {
                    Log.e(TAG, "doInBackground: MALEETTTTTOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");
                }
                Log.e(TAG, "doInBackground: HA SMESSO DI SCARICARE");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null; onPostExecute reads downloadMbps instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Releases the lock taken in onPreExecute.
            wakeLock.release();
            if (downloadMonitorTask != null) {
                downloadMonitorTask.cancel();
            }
            // Status goes back to connecting between the phases.
            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_CONNECTING");
            try {
                // Removes the file the download threads wrote.
                downloadFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadText.setText(String.format("%s Mbps", speedFormat.format(downloadMbps)));
            downloadSpeedText = String.format("%s Mbps", speedFormat.format(downloadMbps));
            resetSpeedometer();
            // A non-zero figure is stored and starts the HTTP upload on the thread pool; exactly
            // zero cancels the run with a download error.
            if (downloadMbps.doubleValue() != 0.0) {
                speedTestData.setDownloadSpeed(String.format("%.2f", downloadMbps).replaceAll(",", ".")
                        .replaceAll("NaN", "-1"));
                Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();
                uploadTask = new SpeedTestTask2(getActivity());
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else if (downloadMbps.doubleValue() == 0.0) {
                Toast.makeText(context, "Download error", Toast.LENGTH_LONG).show();
                cancelTest("Download error");
            } else {
                Toast.makeText(context, "Download failed, please check connection", Toast.LENGTH_LONG).show();
                testRunning = false;
                cancelTest("No Connection during download phase");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Reached after cancel(true): releases the lock, stops refresh and streams, deletes
            // the file; no upload is started.
            wakeLock.release();
            if (downloadMonitorTask != null) {
                downloadMonitorTask.cancel();
            }
            stopDownloads();
            resetSpeedometer();
            try {
                downloadFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A partial wake lock keeps the CPU running with the screen off for the whole phase.
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            // The same path each DownloadFileRunnable writes to.
            downloadFile = new File(context.getCacheDir() + "/speed_test_download_temp.bin");
            downloadStartBytes = TrafficStats.getTotalRxBytes();
            downloadStartTime = System.currentTimeMillis();
            String server = AppUtils.getPrefString(getActivity(), "speed_test_server_http");
            String protocol = "http://";
            // The scheme is removed from the stored address and replaced by the protocol setting.
            String host = server.replaceAll("http://", "").replaceAll("https://", "");
            if (AppUtils.getPrefString(getActivity(), "iperf_speed_test_protocol").equals("HTTPS")) {
                protocol = "https://";
            }
            // Eight streams, each fetching its own numbered file, with index 1 to 8 matching its
            // slot.
            downloadThread1 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_1", 1));
            downloadThread1.setPriority(Thread.MAX_PRIORITY);
            downloadThread1.start();
            downloadThread2 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_2", 2));
            downloadThread2.setPriority(Thread.MAX_PRIORITY);
            downloadThread2.start();
            downloadThread3 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_3", 3));
            downloadThread3.setPriority(Thread.MAX_PRIORITY);
            downloadThread3.start();
            downloadThread4 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_4", 4));
            downloadThread4.setPriority(Thread.MAX_PRIORITY);
            downloadThread4.start();
            downloadThread5 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_5", 5));
            downloadThread5.setPriority(Thread.MAX_PRIORITY);
            downloadThread5.start();
            downloadThread6 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_6", 6));
            downloadThread6.setPriority(Thread.MAX_PRIORITY);
            downloadThread6.start();
            downloadThread7 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_7", 7));
            downloadThread7.setPriority(Thread.MAX_PRIORITY);
            downloadThread7.start();
            downloadThread8 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_8", 8));
            downloadThread8.setPriority(Thread.MAX_PRIORITY);
            downloadThread8.start();
        }
    }
}
