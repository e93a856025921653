/*
 * Runs a repeating network speed test as a foreground service that measures ping, download and
 * upload speeds, and sends each cycle's results to a server. onCreate schedules a Timer that
 * starts a cycle every cyclicTestMinutes when no cycle is running, and a handler that stops the
 * service after cyclicTestHours. Each cycle starts CollectDataAndTestResultTask, which samples
 * network and Wi-Fi data once per second, and a thread running pingAndStartRunnable, which pings
 * the server and launches DownloadSpeedTask. DownloadSpeedTask's onPostExecute launches
 * UploadSpeedTask, whose onPostExecute calls endTest; that ends the sampling loop, and the
 * collector then posts the data and broadcasts TEST_COMPLETED. The plain fields testRunning,
 * testCancelled, stopDownloads and stopUploads are shared by the main thread, the AsyncTasks and
 * the worker threads, and the static currentTestData holds the cycle's results.
 */
package com.mitavan.smartagentpro.services;

import app.log.EventLogger;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.settings.PingClient;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.PositionData;
import com.mitavan.smartagentpro.models.ServerResponseBody;
import com.mitavan.smartagentpro.models.SpeedInfo;
import com.mitavan.smartagentpro.models.SpeedTestData;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.models.WindowSizeGraphContainer;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import androidx.core.content.ContextCompat;

import json.JsonMapper;

import permissions.PermissionHelper;

/**
 * Started-only service: onBind returns null, so its lifetime runs from startService through
 * stopSelf or an external stop to onDestroy.
 */
public class CyclicSpeedTest extends Service {

    /**
     * Collector for the current cycle; a new instance is created each time the timer starts a
     * cycle.
     */
    private CollectDataAndTestResultTask collectTask;
    /**
     * Written by DownloadSpeedTask.doInBackground and read by its onPostExecute to decide whether
     * to go on to the upload phase; null until the first measurement.
     */
    private Double downloadSpeedMbps;
    /**
     * Written by UploadSpeedTask.doInBackground from the tx byte delta of its 10-second window.
     */
    private Double uploadSpeedMbps;
    /**
     * Lowest ICMP ping of five tries, or the HTTP round-trip fallback, in milliseconds.
     */
    private int pingMs;

    /**
     * Service-wide partial wake lock, acquired in onCreate and released in onDestroy, so the CPU
     * keeps running between cycles.
     */
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    /**
     * Started in DownloadSpeedTask.onPreExecute, one thread per numbered server file 1 to 8.
     */
    private Thread downloadThread1, downloadThread2, downloadThread3, downloadThread4, downloadThread5, downloadThread6, downloadThread7, downloadThread8;
    private Thread uploadThread1, uploadThread2, uploadThread3, uploadThread4;

    private DecimalFormat decimalFormat;

    private int cyclicTestMinutes;

    final Timer timer = new Timer();
    final Handler handler = new Handler();
    Handler delayedStopHandler = new Handler();

    private NotificationManager notificationManager;

    /**
     * Replaced at the start of each cycle; filled in by the ping runnable and by the download and
     * upload tasks, then posted by the collector and attached to the TEST_COMPLETED broadcast.
     */
    private static SpeedTestData currentTestData;

    /**
     * Read from the cyclic_note preference in onCreate and passed into the EventData built for
     * each post.
     */
    private String cyclicNote = null;
    /**
     * Overwritten in onCreate by the location preference, which is null when that preference is
     * absent.
     */
    private String location = "n/a";
    private int cyclicTestHours;

    /**
     * Slot threadIndex - 1 is set true when a download worker starts and false when it exits;
     * allDownloadsFinished checks all eight slots.
     */
    private boolean[] downloadRunning = new boolean[8];
    /**
     * Only the first four slots are used: upload workers have indices 1 to 4, and
     * allUploadsFinished checks slots 0 to 3.
     */
    private boolean[] uploadRunning = new boolean[8];

    /**
     * Each worker stores its connection at its own index, so the finally block can disconnect it
     * even after an exception.
     */
    private HttpURLConnection[] downloadConnections = new HttpURLConnection[8];
    private HttpURLConnection[] uploadConnections = new HttpURLConnection[4];

    /**
     * Kept so that abortTest can cancel the running phase; a cancelled AsyncTask makes the
     * busy-wait loops in doInBackground exit.
     */
    private DownloadSpeedTask downloadTask = null;
    private UploadSpeedTask uploadTask = null;

    /**
     * Recorded in DownloadSpeedTask.onPreExecute; the speed itself is computed from the task's own
     * startTime and startRxBytes.
     */
    long downloadStartBytes;
    long downloadStartTime;
    /**
     * Length of the download window in seconds; the timer calls stopDownloads after
     * downloadSeconds * 1000 ms, so 10 gives 10000 ms.
     */
    private int downloadSeconds = 10;
    /**
     * True from the moment the timer starts a cycle until endTest or cancelTest. It blocks new
     * cycles, keeps the collector sampling and lets the upload file fill go on.
     */
    private boolean testRunning = false;
    /**
     * Recorded with the failed event when the collector returns CANCELLED.
     */
    private String cancelReason;
    /**
     * Reset in the collector's onPreExecute. It tells the collector whether the cycle ended by
     * cancellation or normally through endTest.
     */
    private boolean testCancelled = false;

    /**
     * Set just before the upload window; the upload speed is computed from the locals start and
     * startByte taken right after.
     */
    long uploadStartBytes;
    long uploadStartTime;

    /**
     * Used both to create the notification channel and to build the notification on Android O and
     * later, so the two must match.
     */
    String channelId = "com.mitavan.smartagentpro_CyclicSpeedTest";
    public final String logTag = getClass().getSimpleName();
    NotificationChannel notificationChannel;
    /**
     * Raised by stopDownloads() and stopUploads(). They are polled by the busy-wait loops in the
     * tasks and checked after each 1024-byte chunk in the worker loops.
     */
    boolean stopDownloads;
    boolean stopUploads;

    /**
     * Marks the cycle as cancelled: the collector loop exits and returns CANCELLED instead of
     * posting. It does not stop workers or AsyncTasks itself; abortTest does that as well.
     */
    private void cancelTest(String reason) {
        Log.d(logTag, "cancelTest: " + reason);
        testCancelled = true;
        testRunning = false;
        cancelReason = reason;
    }

    /**
     * Normal end of a cycle: only testRunning is cleared, so testCancelled stays false and the
     * collector goes on to post the data.
     */
    private void endTest() {
        Log.d(logTag, "endTest: ");
        testRunning = false;
    }

    /**
     * Cancels the cycle, raises both stop flags so the worker copy loops break, then cancels both
     * tasks with interruption so their isCancelled() busy-waits end.
     */
    private void abortTest(String message) {
        cancelTest(message);
        stopDownloads();
        stopUploads();
        if (downloadTask != null)
            downloadTask.cancel(true);
        if (uploadTask != null)
            uploadTask.cancel(true);
    }

    /**
     * Runs for the whole cycle on the thread pool. It samples until the cycle ends, then posts
     * everything and returns a status string; onPostExecute maps that string to a TEST_COMPLETED
     * broadcast and, for failures, a logged event.
     */
    private class CollectDataAndTestResultTask extends AsyncTask<Object, Object, Object> {
        private String eventType;
        private List<NetworkData> networkData;
        private List<WifiData> wifiData;
        private String extraInfo;
        private String timestamp;
        private Context context;
        Map<String, String> responseMap;
        private PositionData position;
        Exception lastException;
        ServerResponseBody serverResponse;

        /**
         * The timestamp is taken at construction, so the posted event carries the cycle start time
         * rather than the time the post is sent.
         */
        public CollectDataAndTestResultTask(Context context, String eventType, String extraInfo) {
            this.context = context;
            this.eventType = eventType;
            this.timestamp = AppUtils.getCurrentTimestampMillis();
            this.extraInfo = extraInfo;
            this.position = new PositionData();
        }

        /**
         * Runs synchronously inside executeOnExecutor on the calling main thread. testCancelled is
         * therefore cleared before the ping thread is started, and a cancel left over from the
         * previous cycle cannot end this one.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            testCancelled = false;
            networkData = new ArrayList<>();
            wifiData = new ArrayList<>();

            // Capture is turned on only when the tcp_window_enabled preference is set, but
            // doInBackground turns it off after every cycle.
            if (AppUtils.getPrefBoolean(context, "tcp_window_enabled")) {
                TcpDumpService.enableCapture();
            }

            Log.d(logTag, "[CollectDataAndTestResultTask] - onPreExecute: " + this.eventType + " (" + this.timestamp + ")");
        }

        @Override
        protected Object doInBackground(Object[] lists) {

            // One network sample per second while the cycle runs; a 30-second cycle yields about
            // 30 network samples. A Wi-Fi sample is added only when buildWifiData returns
            // non-null.
            while (testRunning && !testCancelled) {
                Log.v(logTag, "[CollectDataAndTestResultTask] - doInBackground: add NetworkData (" + networkData.size() + ") & WifiData (" + wifiData.size() + ")");
                NetworkData networkSample = NetworkMonitor.buildNetworkData();
                // Each sample is tagged with EventManager.getStatus() at the moment it is taken.
                networkSample.setTag(EventManager.getStatus());
                networkData.add(networkSample);

                WifiData wifiSample = NetworkMonitor.buildWifiData();
                if (wifiSample != null) {
                    wifiSample.setTag(EventManager.getStatus());
                    wifiData.add(wifiSample);
                }
                // An interrupt is only printed; the loop keeps sampling until the flags change.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reached on both the cancelled and the normal path, so capture is always switched off
            // once sampling stops.
            TcpDumpService.disableCapture();

            Log.d(logTag, "[CollectDataAndTestResultTask] - doInBackground: STOP COLLECTING DATA");

            // A cancelled cycle posts nothing; onPostExecute logs it as a failed event with
            // cancelReason.
            if (testCancelled)
                return "CANCELLED";

            // The event is marked as Wi-Fi when at least one Wi-Fi sample was collected during the
            // cycle.
            boolean isWifi = (wifiData != null && !wifiData.isEmpty());
            EventData eventData = EventData.createEventDataNoID(context, eventType, position, timestamp, cyclicNote, isWifi);

            // If building the window graph fails, container stays null and the post still goes
            // ahead without it.
            WindowSizeGraphContainer container = null;
            try {
                container = EventManager.generateWindowGraph(context, eventType, timestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Log.e(logTag, "[CollectDataAndTestResultTask] - doInBackground: dentro il try di invio");
                // Posts the event, the speed results, both sample lists and the graph to the
                // server's mobile/interface.php. The map it returns is read for codeResponse and
                // bodyResponse here, and for phpFile and missedEvent in onPostExecute.
                responseMap = HttpUtil.postTestData(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", eventData, currentTestData, networkData, wifiData, container, AppUtils.getPrefString(context, "idClient"));

                // Outcome mapping: a null code gives SERVER_ERROR_RESPONSE_CODE_NULL, and any code
                // other than "200" gives SERVER_FAIL. A 200 with no body gives
                // SERVER_FAIL_EMPTY_BODY; a 200 with a body returns the server's own response
                // string, for example SUCCESS or ERROR, which onPostExecute handles.
                if (responseMap.get("codeResponse") != null) {

                    if (!responseMap.get("codeResponse").equals("200")) {

                        return "SERVER_FAIL";

                    } else {

                        Log.e(logTag, "[CollectDataAndTestResultTask] - doInBackground: SEVER RICEVE OK 200");

                        if (responseMap.get("bodyResponse") != null) {
                            JsonMapper mapper = new JsonMapper();
                            // The parsed body is kept in serverResponse so that the ERROR branch
                            // of onPostExecute can read its cause.
                            serverResponse = mapper.fromJson(responseMap.get("bodyResponse"), ServerResponseBody.class);
                            return serverResponse.getResponse();
                        } else
                            return "SERVER_FAIL_EMPTY_BODY";
                    }
                } else {
                    return "SERVER_ERROR_RESPONSE_CODE_NULL";
                }
            } catch (Exception e) {
                Log.e(logTag, "SendResultTask: doInBackground: EXCEPTION");
                e.printStackTrace();
                lastException = e;
                return "SERVER_ERROR";
            }
        }

        /**
         * Every branch broadcasts TEST_COMPLETED with a STATUS extra; only SUCCESS and
         * SERVER_ERROR_RESPONSE_CODE_NULL send Completed together with currentTestData as
         * TEST_RESULT. The whole switch is wrapped in a try, so an exception here is only printed.
         */
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            Log.e(logTag, "onPostExecute: OOOOOOOOOOOOOOOOOOOOOOOOOO " +result.toString());
            try {
                Log.d(logTag, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = " + result.toString());

                // The cast assumes a String, which holds for the literal codes returned by
                // doInBackground.
                switch ((String) result) {
                    case ("CANCELLED"):
                        Log.e(logTag, "[CollectDataAndTestResultTask] - onPostExecute: CANCELLATO");

                        getApplicationContext().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        // The failed event keeps the samples collected up to the cancellation,
                        // together with cancelReason.
                        EventLogger.insertFailedEvent(getApplicationContext(), eventType, timestamp, cancelReason, networkData, wifiData);
                        break;
                    case ("ERROR"): {
                        // ERROR can only arrive as the server's parsed response string, so
                        // serverResponse is set on this path.
                        Log.e(logTag, "[CollectDataAndTestResultTask] - onPostExecute: STATUS FAIL - " + serverResponse.getCause());

                        getApplicationContext().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        String errorReason = "ERROR: " + serverResponse.getCause();
                        EventLogger.insertFailedEvent(getApplicationContext(), eventType, timestamp, errorReason, networkData, wifiData);
                        break;
                    }
                    case ("SERVER_FAIL"): {
                        Log.e(logTag, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL ");

                        getApplicationContext().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        // Includes the HTTP code in the reason when a response map exists, for
                        // example "(codeResponse: 500)".
                        String failReason = responseMap != null
                                ? "Server Error - Fail to receive test data (codeResponse: " + responseMap.get("codeResponse") + ")"
                                : "Server Error - Fail to receive test data";
                        EventLogger.insertFailedEvent(getApplicationContext(), eventType, timestamp, failReason, networkData, wifiData);
                        break;
                    }
                    case ("SERVER_FAIL_EMPTY_BODY"):
                        Log.e(logTag, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL_EMPTY_BODY");

                        getApplicationContext().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        EventLogger.insertFailedEvent(getApplicationContext(), eventType, timestamp, "Server Error - Empty body response", networkData, wifiData);
                        break;
                    case ("SERVER_ERROR"):
                        Log.e(logTag, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR ");

                        getApplicationContext().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));

                        // Records a missed event from the phpFile and missedEvent entries, but
                        // only when the post produced a response map before failing.
                        if(responseMap != null)
                        {
                            long missedId = EventLogger.insertMissedEvent(context, responseMap.get("phpFile"), responseMap.get("missedEvent"));
                            Log.e(logTag, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + missedId);
                        }

                        if(lastException != null)
                        {
                            lastException.toString();
                        }
                        break;
                    case ("SERVER_ERROR_RESPONSE_CODE_NULL"):
                        Log.e(logTag, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR_RESPONSE_CODE_NULL ");

                        // Reported as Completed with the test result even though the server
                        // returned no code; a missed event is still recorded when a response map
                        // exists.
                        Intent intent = new Intent("TEST_COMPLETED");
                        intent.putExtra("STATUS", "Completed");
                        intent.putExtra("TEST_RESULT", currentTestData);
                        getApplicationContext().sendBroadcast(intent);

                        if(responseMap != null)
                        {
                            long missedId = EventLogger.insertMissedEvent(context, responseMap.get("phpFile"), responseMap.get("missedEvent"));
                            Log.e(logTag, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + missedId);
                        }

                        if(lastException != null)
                        {
                            lastException.toString();
                        }
                        break;
                    case ("SUCCESS"):
                        Log.i(logTag, "[CollectDataAndTestResultTask] - onPostExecute: SUCCESS");
                        getApplicationContext().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Completed").putExtra("TEST_RESULT", currentTestData));
                        break;
                    // Any server response string other than SUCCESS or ERROR is reported as
                    // Failed, and no event is logged.
                    default:
                        Log.e(logTag, "[CollectDataAndTestResultTask] - onPostExecute: ERRORE SCONOSCIUTO");
                        getApplicationContext().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Download phase. onPreExecute acquires a wake lock and starts eight download workers.
     * doInBackground times a 10-second window and measures with TrafficStats' device-wide
     * received-byte counter, so all traffic on the device counts. onPostExecute either starts the
     * upload phase or cancels the cycle.
     */
    private class DownloadSpeedTask extends AsyncTask<String, Integer, String> {
        File tempFile;
        private Context context;
        private PowerManager.WakeLock wakeLock;
        long startTime;
        long startRxBytes;

        DownloadSpeedTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // The task's own pool thread gets top priority, so its busy-wait polling keeps running
            // alongside the eight max-priority workers.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                Timer timer = new Timer();
                // Posting to the main looper makes stopDownloads run on the main thread when the
                // Timer thread fires.
                Handler handler = new Handler(Looper.getMainLooper());
                startTime = System.currentTimeMillis();
                startRxBytes = TrafficStats.getTotalRxBytes();
                EventManager.broadcastStatus(getApplicationContext(), "SPEED_TEST_DOWNLOAD");

                // Fires once after downloadSeconds * 1000 = 10000 ms, which ends the busy-wait
                // below.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            public void run() {
                                Log.e(logTag, "run: DISCONNETTI ORA DOPO 10 SEC");
                                stopDownloads();
                            }
                        });
                    }
                }, (downloadSeconds * 1000));

                // Busy-wait until the download window has elapsed
                while (!stopDownloads && !isCancelled()) {
                }
                // Stops the Timer thread. If the task was cancelled before the 10 seconds passed,
                // the pending stop never runs.
                timer.cancel();

                // Example: 12,500,000 bytes received in 10,000 ms gives 12,500,000 / 10,000 = 1250
                // bytes per ms, times 1000 = 1,250,000 bytes/s, times 8 / 1e6 = 10.0 Mbps. The
                // division is done in long arithmetic before scaling.
                final long finalTime = System.currentTimeMillis();
                final long endRxBytes = TrafficStats.getTotalRxBytes();
                final long connectionTime = finalTime - startTime;
                final long rxByteDifference = endRxBytes - startRxBytes;
                final float bytesPerSecond = rxByteDifference / connectionTime * 1000L;
                downloadSpeedMbps = bytesPerSecond * 8.0 / 1E06;

                // NetSpeedService reports the total as text; " MB" is stripped and NaN becomes -1
                // before the value is stored.
                currentTestData.setTotalDataDownload(NetSpeedService.getTotalRx().replaceAll(" MB", "").replaceAll("NaN", "-1"));

                // First waits until every worker has left its copy loop, then until
                // NetSpeedService's rx rate drops to 200000 or less. Only then does onPostExecute
                // run and start the upload.
                while (!allDownloadsFinished() && !isCancelled()) {}

                Log.e(logTag, "doInBackground: TUTTI I DOWNLOAD CHIUSI");
                while ((NetSpeedService.getRxSpeedBps() > 200000) && !isCancelled()) {}

                Log.e(logTag, "doInBackground: HA SMESSO DI SCARICARE");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread. It releases this task's wake lock, sets the status back to
         * connecting and deletes the shared download file before branching on the measured speed.
         */
        protected void onPostExecute(String result) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            wakeLock.release();
            EventManager.broadcastStatus(getApplicationContext(), "SPEED_TEST_CONNECTING");

            try {
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (downloadSpeedMbps != 0) {
                // %.2f follows the default locale, so a comma decimal is turned into a dot, for
                // example "12,35" becomes "12.35". NaN becomes -1.
                currentTestData.setDownloadSpeed(String.format("%.2f", downloadSpeedMbps).replaceAll(",", ".").replaceAll("NaN", "-1"));
                Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();

                // The upload is started only from here, so the two phases never overlap and a zero
                // download speed skips the upload.
                uploadTask = new UploadSpeedTask(getApplicationContext());
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            } else if (downloadSpeedMbps == 0) {
                Toast.makeText(context, "Download error", Toast.LENGTH_LONG).show();
                // cancelTest makes the collector return CANCELLED and log "Download error" as the
                // failure reason.
                cancelTest("Download error");
            } else {
                Toast.makeText(context, "Download failed, please check connection", Toast.LENGTH_LONG).show();
                testRunning = false;
                cancelTest("No Connection during download phase");

            }

        }

        /**
         * Runs instead of onPostExecute after cancel(true). It raises the stop flag so the workers
         * break out of their copy loops, and deletes the file.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            stopDownloads();
            try {
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the thread that called executeOnExecutor, here the ping thread, before
         * doInBackground starts on the pool.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            // Same cache path the workers write to, so onPostExecute and onCancelled delete what
            // was downloaded.
            tempFile = new File(context.getCacheDir() + "/speed_test_download_temp.bin");

            // Cleared before the workers start, so a stop left from the previous cycle does not
            // end them at once.
            stopDownloads = false;
            downloadStartBytes = TrafficStats.getTotalRxBytes();
            downloadStartTime = System.currentTimeMillis();

            // Each worker fetches its own numbered file, _1 to _8, from the speed_test_server_http
            // server. Its index selects its slot in downloadRunning and downloadConnections.
            downloadThread1 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http") + "/speedTest/download/file300Mbitx10_1", 1));
            downloadThread1.setPriority(Thread.MAX_PRIORITY);
            downloadThread1.start();

            downloadThread2 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http") + "/speedTest/download/file300Mbitx10_2", 2));
            downloadThread2.setPriority(Thread.MAX_PRIORITY);
            downloadThread2.start();

            downloadThread3 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http") + "/speedTest/download/file300Mbitx10_3", 3));
            downloadThread3.setPriority(Thread.MAX_PRIORITY);
            downloadThread3.start();

            downloadThread4 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http") + "/speedTest/download/file300Mbitx10_4", 4));
            downloadThread4.setPriority(Thread.MAX_PRIORITY);
            downloadThread4.start();

            downloadThread5 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http") + "/speedTest/download/file300Mbitx10_5", 5));
            downloadThread5.setPriority(Thread.MAX_PRIORITY);
            downloadThread5.start();

            downloadThread6 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http") + "/speedTest/download/file300Mbitx10_6", 6));
            downloadThread6.setPriority(Thread.MAX_PRIORITY);
            downloadThread6.start();

            downloadThread7 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http") + "/speedTest/download/file300Mbitx10_7", 7));
            downloadThread7.setPriority(Thread.MAX_PRIORITY);
            downloadThread7.start();

            downloadThread8 = new Thread(new DownloadFileRunnable(AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http") + "/speedTest/download/file300Mbitx10_8", 8));
            downloadThread8.setPriority(Thread.MAX_PRIORITY);
            downloadThread8.start();
        }
    }

    /**
     * Download worker: streams one URL into the cache file in 1024-byte chunks until the end of
     * the stream or until stopDownloads is seen. Its downloadRunning slot is true while it runs.
     */
    public class DownloadFileRunnable implements Runnable {
        String url;
        int threadIndex;

        public DownloadFileRunnable(String url, int threadIndex) {
            this.url = url;
            this.threadIndex = threadIndex;
        }

        @Override
        public void run() {
            stopDownloads = false;
            downloadRunning[threadIndex - 1] = true;
            Log.d(logTag, "run: DownloadFileRunnable INIZIO DOWNLOAD: " + this.url);

            InputStream inputStream;
            File cacheFile;
            File outputFile;
            FileOutputStream outputStream = null;
            try {
                Log.w(logTag, "run: DownloadFileRunnable LANCIO NEL TRY DOWNLOAD: " + this.url);
                URL u = new URL(this.url);
                // Stored in the shared array at the worker's own index; no other worker touches
                // that slot.
                downloadConnections[threadIndex - 1] = (HttpURLConnection) u.openConnection();

                // Caching is turned off so the bytes read come from the network.
                downloadConnections[threadIndex - 1].setDefaultUseCaches(false);
                downloadConnections[threadIndex - 1].setUseCaches(false);
                downloadConnections[threadIndex - 1].connect();

                cacheFile = getApplicationContext().getCacheDir();
                // All workers use the same cache path that DownloadSpeedTask deletes. The data is
                // never read back; only the transfer itself matters to the measurement.
                outputFile = new File(cacheFile, "speed_test_download_temp.bin");
                outputStream = new FileOutputStream(outputFile);

                inputStream = downloadConnections[threadIndex - 1].getInputStream();

                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                // The flag is checked after each written chunk, so a stop takes effect after at
                // most one more read of up to 1024 bytes.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bufferLength);
                    if (stopDownloads) {
                        break;
                    }
                }
                outputStream.close();
                Log.e(logTag, "run: DownloadFileRunnable FUORI DAL WHILE MALEDETTO CHIUDI: " + u.toString());
                downloadConnections[threadIndex - 1].disconnect();
                // Clearing the slot lets allDownloadsFinished become true once every worker has
                // stopped.
                downloadRunning[threadIndex - 1] = false;

            } catch (Exception e) {
                e.printStackTrace();
                // A failed worker also clears its slot, so DownloadSpeedTask's wait for all
                // workers does not hang on it.
                downloadRunning[threadIndex - 1] = false;
            } finally {
                try {
                    if (outputStream != null) outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on every path, so the connection is closed even when connect or read threw.
                if (downloadConnections[threadIndex - 1] != null) downloadConnections[threadIndex - 1].disconnect();
            }
        }
    }

    /**
     * Upload phase. It preallocates a file, fills it with random bytes, starts four workers that
     * post it, and measures TrafficStats' device-wide transmitted bytes over a 10-second window.
     * It then waits for the workers and the tx rate before onPostExecute calls endTest.
     */
    private class UploadSpeedTask extends AsyncTask<Void, Integer, String> {
        File tempFile;
        private Context context;
        private PowerManager.WakeLock wakeLock;
        int fileSize;

        public UploadSpeedTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A failure here leaves wakeLock null; onPostExecute's release is wrapped in a try
                // to tolerate that.
                wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                wakeLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            // Preallocates 37499999 bytes with createFileWithSize, whose boolean result is
            // ignored. fileSize is then read back from the file's length, and the int cast holds
            // because the size is below Integer.MAX_VALUE.
            createFileWithSize("" + context.getCacheDir(), "/speed_test_upload_temp.bin", 37499999);

            tempFile = new File(context.getCacheDir() + "/speed_test_upload_temp.bin");
            fileSize = (int) tempFile.length();
            Log.e(logTag, "doInBackground: START FILL FILE ");

            // This fill runs before the 10-second upload window below starts, so the window does
            // not include the fill time.
            final long fillStart = System.currentTimeMillis();

            try {
                DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(tempFile));
                Random random = new Random();
                int bytesRead;
                int totalBytesWritten = 0;

                // Fill the file with random bytes while the test is still running
                while (totalBytesWritten < fileSize) {
                    // For 37499999 bytes, the fill writes 36621 full 1024-byte chunks and a final
                    // 95-byte chunk. The FileOutputStream truncates the file, so stopping early
                    // because the cycle ended leaves only the bytes written so far.
                    if (testRunning) {
                        bytesRead = Math.min(fileSize - totalBytesWritten, 1024);
                        byte[] bytes = new byte[bytesRead];
                        random.nextBytes(bytes);
                        outputStream.write(bytes);
                        totalBytesWritten += bytesRead;
                    } else {
                        break;
                    }

                }
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            long fillEnd = System.currentTimeMillis();
            Log.e(logTag, "doInBackground: END FILL FILE in " + (((fillEnd - fillStart) / 1000)) + " sec");

            // Cleared before the workers start, so a stop from an earlier phase does not end them
            // at once.
            stopUploads = false;
            // All four workers post the same file over separate connections, so the measured tx
            // covers four parallel streams.
            uploadThread1 = new Thread(new UploadFileRunnable(tempFile, 1));
            uploadThread1.setPriority(Thread.MAX_PRIORITY);
            uploadThread1.start();

            uploadThread2 = new Thread(new UploadFileRunnable(tempFile, 2));
            uploadThread2.setPriority(Thread.MAX_PRIORITY);
            uploadThread2.start();

            uploadThread3 = new Thread(new UploadFileRunnable(tempFile, 3));
            uploadThread3.setPriority(Thread.MAX_PRIORITY);
            uploadThread3.start();

            uploadThread4 = new Thread(new UploadFileRunnable(tempFile, 4));
            uploadThread4.setPriority(Thread.MAX_PRIORITY);
            uploadThread4.start();

            // When the file is absent, the timing block is skipped, no speed is stored and the
            // task still returns the success string.
            if (!tempFile.isFile()) {
                Log.e("uploadFile", "Source File not exist :");
            } else {
                try {

                    Timer timer = new Timer();
                    Handler handler = new Handler(Looper.getMainLooper());

                    EventManager.broadcastStatus(getApplicationContext(), "SPEED_TEST_UPLOAD");
                    // These fields are recorded, but the calculation below uses the locals start
                    // and startByte taken right after.
                    uploadStartBytes = TrafficStats.getTotalTxBytes();
                    uploadStartTime = System.currentTimeMillis();

                    long start = System.currentTimeMillis();
                    long startByte = TrafficStats.getTotalTxBytes();

                    // Fires once after 10000 ms on the main looper and raises stopUploads, which
                    // ends the busy-wait below.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                public void run() {
                                    stopUploads();
                                    Log.e(logTag, "FERMA UPLOAD DOPO 10 SECONDI" + " stopUpload= " + stopUploads);
                                }
                            });
                        }
                    }, 10000);

                    while(!stopUploads && !isCancelled())
                        {}
                    timer.cancel();
                    long end = System.currentTimeMillis();
                    long endByte = TrafficStats.getTotalTxBytes();

                    // Passes SpeedInfo.calculate the elapsed milliseconds as a float and the tx
                    // byte delta, and takes its megabits field as the upload speed.
                    uploadSpeedMbps = SpeedInfo.calculate((float) (end - start), endByte - startByte).megabits;
                    currentTestData.setTotalDataUpload(NetSpeedService.getTotalTx().replaceAll(" MB", "").replaceAll("NaN", "-1"));
                    // Same formatting as the download speed: two decimals, comma changed to dot,
                    // NaN changed to -1.
                    currentTestData.setUploadSpeed(String.format("%.2f", uploadSpeedMbps).replaceAll(",", ".").replaceAll("NaN", "-1"));

                    // Waits until the four workers exit, then until NetSpeedService's tx rate is
                    // 200000 or less, before the cycle can end.
                    while(!allUploadsFinished() && !isCancelled())
                        {}

                    Log.e(logTag, "doInBackground: TUTTI GLI UPLOAD CHIUSI");
                    while((NetSpeedService.getTxSpeedBps() > 200000) && !isCancelled()){}

                    Log.e(logTag, "doInBackground: HA SMESSO DI CARICARE");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The same fixed string is returned on every path through doInBackground, including
            // after an exception in the timing block.
            return "Http Status Code: 200";
        }

        /**
         * Runs on the main thread. It releases the wake lock, deletes the upload file and
         * broadcasts the ending status. endTest then clears testRunning, which ends the
         * collector's sampling loop and starts the post of the results.
         */
        protected void onPostExecute(String result) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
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

            if (result.equals("Http Status Code: 200")) {
                Toast.makeText(context, "Upload completed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "ERROR: " + result, Toast.LENGTH_LONG).show();
                cancelTest("HTTP - Error Upload");
            }
            EventManager.broadcastStatus(getApplicationContext(), "SPEED_TEST_ENDING");
            endTest();
            super.onPostExecute(result);
        }

        /**
         * Runs instead of onPostExecute after cancel(true). It raises stopUploads so the workers
         * stop writing, and deletes the file; endTest is not called from here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            stopUploads();
            try {
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upload worker: sends the file as one multipart/form-data POST to the client server's
     * /speedTest/upload.php, using fixed-length streaming, and stops copying early when
     * stopUploads is raised.
     */
    public class UploadFileRunnable implements Runnable {
        File file;
        int threadIndex;

        public UploadFileRunnable(File file, int threadIndex) {
            this.threadIndex = threadIndex;
            this.file = file;
        }

        @Override
        public void run() {

            stopUploads = false;
            uploadRunning[threadIndex - 1] = true;
            Log.d(logTag, "run: UploadFileRunnable INIZIO UPLOAD: " + this.threadIndex);

            // The same boundary string opens both parts and closes the body in the footer; every
            // multipart line ends with CRLF.
            String boundary = "---------------------------boundary";
            String twoHyphens = "--";
            String lineEnd = "\r\n";

            DataOutputStream output = null;
            BufferedInputStream progressInputStream = null;
            try {
                Log.w(logTag, "run: UploadFileRunnable LANCIO NEL TRY UPLOAD: " + this.threadIndex);
                String url = AppUtils.getPrefString(getApplicationContext(), "url_server_client") + "/speedTest/upload.php";
                URL endpoint = new URL(url);
                uploadConnections[threadIndex - 1] = (HttpURLConnection) endpoint.openConnection();
                uploadConnections[threadIndex - 1].setRequestMethod("POST");
                // Indicates the end of the multipart/form-data
                String footer = lineEnd + twoHyphens + boundary + twoHyphens + lineEnd;
                uploadConnections[threadIndex - 1].setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                uploadConnections[threadIndex - 1].setDoOutput(true);
                // The metadata part carries an empty value: one blank line after its header, then
                // the CRLF that ends it.
                String metadataPart = twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"metadata\"" +
                        lineEnd + lineEnd + lineEnd;
                String fileHeader1 = twoHyphens + boundary + lineEnd +
                        "Content-Disposition: form-data; name=\"uploadfile\"; filename=\"" + this.file.getName() + "\"" + lineEnd +
                        "Content-Type: application/octet-stream" + lineEnd + "Content-Transfer-Encoding: binary" + lineEnd;
                // The length includes the footer and is used both in the file part's
                // Content-length line and in the total request length.
                long fileLength = this.file.length() + footer.length();
                String fileHeader2 = "Content-length: " + fileLength + lineEnd;
                String fileHeader = fileHeader1 + fileHeader2 + lineEnd;
                String stringData = metadataPart + fileHeader;

                // requestLength = header text + file bytes + footer. setFixedLengthStreamingMode
                // makes the connection expect exactly that many bytes. The character count equals
                // the byte count only because every header character, including the file name, is
                // ASCII.
                long requestLength = stringData.length() + fileLength;
                uploadConnections[threadIndex - 1].setRequestProperty("ENCTYPE", "multipart/form-data");
                // The int cast holds because about 37.5 MB plus the header is far below
                // Integer.MAX_VALUE.
                uploadConnections[threadIndex - 1].setFixedLengthStreamingMode((int) requestLength);
                uploadConnections[threadIndex - 1].connect();

                output = new DataOutputStream(uploadConnections[threadIndex - 1].getOutputStream());
                // writeBytes sends only the low byte of each char, which fits the ASCII header
                // text.
                output.writeBytes(stringData);
                output.flush();
                progressInputStream = new BufferedInputStream(new FileInputStream(this.file));

                byte[] dataBuffer = new byte[1024];
                int dataRead;

                // Copies in 1024-byte chunks and checks the stop flag after each written chunk.
                while ((dataRead = progressInputStream.read(dataBuffer)) != -1) {
                    output.write(dataBuffer, 0, dataRead);
                    if(stopUploads){
                        break;
                    }
                }

                // The footer is written even after an early break, so the multipart body is always
                // closed.
                output.writeBytes(footer);

                progressInputStream.close();
                uploadConnections[threadIndex - 1].disconnect();
                Log.e(logTag, "run: UploadFileRunnable FUORI DAL WHILE MALEDETTO CHIUDI UPLOAD " + this.threadIndex);
                // Clearing the slot lets allUploadsFinished become true once all four workers have
                // stopped.
                uploadRunning[threadIndex - 1] = false;

            } catch (Exception e) {
                e.printStackTrace();
                // A failed worker also clears its slot, so UploadSpeedTask's wait for all workers
                // does not hang on it.
                uploadRunning[threadIndex - 1] = false;
            } finally {
                try {
                    if (progressInputStream != null) progressInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (output != null) output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (uploadConnections[threadIndex - 1] != null) uploadConnections[threadIndex - 1].disconnect();
            }
        }
    }

    /**
     * Sets the file's length with RandomAccessFile in rwd mode and returns true. An IOException on
     * open or setLength returns false, and a failed close in finally also returns false,
     * overriding the earlier true.
     */
    public boolean createFileWithSize(String destinationDirectory, String fileName, long fileSize) {
        File file = new File(destinationDirectory, fileName);
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(file, "rwd");
            raf.setLength(fileSize);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
    }

    /**
     * True only when all eight slots are false; if worker 3 is still copying, slot 2 is true and
     * the result is false.
     */
    public boolean allDownloadsFinished() {
        return !(downloadRunning[0] || downloadRunning[1] || downloadRunning[2] || downloadRunning[3] || downloadRunning[4] || downloadRunning[5] || downloadRunning[6] || downloadRunning[7]);
    }

    /**
     * Checks only the four slots that the upload workers set.
     */
    public boolean allUploadsFinished() {
        return !(uploadRunning[0] || uploadRunning[1] || uploadRunning[2] || uploadRunning[3]);
    }

    /**
     * Called from the main-thread timer callback, from abortTest and from onCancelled; the workers
     * and busy-waits poll the flag.
     */
    public void stopDownloads(){
        stopDownloads = true;
    }

    public void stopUploads(){
        stopUploads = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Acquires the service wake lock without a timeout, which the annotation allows; it is held
     * until onDestroy. It then reads the schedule preferences, arms the auto-stop and starts the
     * cycle timer.
     */
    @SuppressLint("WakelockTimeout")
    @Override
    public void onCreate() {
        super.onCreate();

        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();

        decimalFormat = new DecimalFormat("##.##");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Default schedule: a cycle every 5 minutes for 1 hour.
        cyclicTestMinutes = preferences.getInt("cyclic_test_minutes", 5);
        cyclicTestHours = preferences.getInt("cyclic_test_hours", 1);
        location = preferences.getString("location", null);
        cyclicNote = preferences.getString("cyclic_note", null);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Stop the cyclic test automatically after the configured number of hours
        delayedStopHandler = new Handler();
        // Fires after cyclicTestHours * 3,600,000 ms, so 1 hour gives 3,600,000 ms, computed in
        // int arithmetic. It clears the cyclic_speed_test preference before stopSelf leads to
        // onDestroy.
        delayedStopHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("cyclic_speed_test", false).apply();
                stopSelf();
            }
        }, cyclicTestHours * 1000 * 60 * 60);

        testRunning = false;

        // Runs on the Timer thread and posts its work to handler. That handler was created while
        // the service was being constructed on the main thread, so the checks and task starts run
        // on the main thread.
        final TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @SuppressLint("CheckResult")
                    public void run() {

                        // Guards in order: another background test running gives a toast only; no
                        // network gives a toast and a failed event; a cycle still running skips
                        // this tick silently. A new cycle starts only when none of these applies.
                        if (PermissionHelper.isBackgroundTestRunning(getApplicationContext())) {
                            Toast.makeText(getApplicationContext(), R.string.error_background_test_running, Toast.LENGTH_LONG).show();
                        }

                        else if(!AppUtils.isNetworkConnected(getApplicationContext()))
                        {
                            Toast.makeText(getApplicationContext(), "No connection available", Toast.LENGTH_SHORT).show();
                            EventLogger.insertFailedEvent(getApplicationContext(), "SPEED_TEST", AppUtils.getCurrentTimestampMillis(),"No connection available at the beginning of the test", null, null);
                        }

                        else if(!testRunning){

                            // Set before any task starts, so the collector's loop runs and later
                            // timer ticks skip while this cycle is in progress.
                            testRunning = true;

                            // Reset before each cycle; the totals read later through getTotalRx
                            // and getTotalTx are taken after this reset.
                            NetSpeedService.resetPeaks();
                            NetSpeedService.resetTotals();

                            currentTestData = new SpeedTestData();
                            EventManager.broadcastStatus(getApplicationContext(), "SPEED_TEST_CONNECTING");
                            // The collector is started before the ping thread, and its
                            // onPreExecute resets testCancelled synchronously here, so a cancel
                            // from the ping thread cannot be lost.
                            collectTask = new CollectDataAndTestResultTask(getApplicationContext(), "SPEED_TEST",null);
                            collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            currentTestData.setLocation(location);

                            new Thread(pingAndStartRunnable).start();
                        }
                    }
                });
            }
        };

        // First cycle after 2000 ms, then every cyclicTestMinutes * 60,000 ms with fixed delay,
        // for example 300,000 ms for 5 minutes. A tick that arrives while a cycle is running does
        // nothing.
        timer.schedule(doAsynchronousTask, 2000, cyclicTestMinutes * 1000 * 60);
    }


    /**
     * Stops the cycle timer and the pending auto-stop, and cancels the cycle so a running
     * collector returns CANCELLED. Download and upload tasks are not cancelled here, only their
     * stop flags remain untouched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(timer != null)
            timer.cancel();
        delayedStopHandler.removeCallbacksAndMessages(null);
        cancelTest("Cyclic Speed Test Stopped");
        wakeLock.release();
    }

    /**
     * Each start command recreates the channel on Android O and later and puts the service in the
     * foreground under notification id 104. The notification shows the interval read in onCreate.
     */
    @SuppressLint("CheckResult")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 104;
        String channelName = "Cyclic Speed Test";
        String title = channelName;

        Notification.Builder notification;
        //Check if notification channel exists and if not create one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Log.i(logTag, "Received Start Foreground Intent ");

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.mitavan.smartagentpro.foregroundservice.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE is given, so the pending intent cannot be altered by whoever receives it.
        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, channelId);
        } else {
            notification = new Notification.Builder(this);
        }

        notification.setContentTitle(title)
                .setContentText("Speed Test interval: " + cyclicTestMinutes + " minutes")
                .setSmallIcon(R.drawable.ic_cyclic)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setPriority(Notification.PRIORITY_MIN)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setWhen(0)
                .setGroup(String.valueOf(notificationId));

        startForeground(notificationId, notification.build());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on its own thread for each cycle. It picks the server, derives the host, records the
     * lowest ping or an HTTP fallback, then starts the download if the first test file is
     * reachable; otherwise it aborts the cycle.
     */
    private final Runnable pingAndStartRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                String serverAddress;
                // The protocol preference only chooses which server address to ping; the test
                // itself always runs over HTTP against speed_test_server_http.
                if (AppUtils.getPrefString(getApplicationContext(), "iperf_speed_test_protocol").equals("HTTP")) {
                    serverAddress = AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http");
                } else {
                    serverAddress = AppUtils.getPrefString(getApplicationContext(), "iperf_speed_test_server");
                }
                String host;
                // An IP literal is used as it is; anything else is parsed as a URL. A string that
                // is not a URL throws, reaches the outer catch and cancels the cycle as server
                // unreachable.
                boolean isIpv4 = AppUtils.isValidIpAddress(serverAddress);
                if (isIpv4) {
                    host = serverAddress;
                } else {
                    host = (new URL(serverAddress)).getHost();
                }

                Log.e(logTag, "run: PING HOST = " + host);

                try {
                    // Starts at 9999.0 so any real result replaces it. For example, results 23.1,
                    // 19.8, 21.0, 20.5 and 30.2 keep 19.8, and intValue stores 19.
                    Double ping = 9999.0;
                    // Keep the lowest of five ICMP pings
                    for (int i = 0; i < 5; i++) {
                        String simplePing = PingClient.ping(host);
                        Log.i("PING", "= " + simplePing);
                        // Any exception from PingClient or from parsing its string, on any of the
                        // five tries, drops to the HTTP fallback below.
                        if (Double.parseDouble(simplePing) < ping) {
                            ping = Double.parseDouble(simplePing);
                        }
                    }

                    pingMs = ping.intValue();
                    currentTestData.setPing(pingMs);
                    currentTestData.setPingProtocol("ICMP");

                } catch (Exception e) {

                    e.printStackTrace();
                    // The HTTP round trip is accepted only between 0 and 2000 ms. Anything else
                    // throws, and the outer catch cancels the cycle as server unreachable.
                    int roundTripMs = HttpUtil.measureRoundTripMillis(serverAddress);

                    if (roundTripMs >= 0 && roundTripMs <= 2000) {
                        pingMs = roundTripMs;
                        currentTestData.setPing(pingMs);
                        currentTestData.setPingProtocol("HTTP Legacy Fallback");

                    } else
                        throw new Exception();
                }

                currentTestData.setProtocol("HTTP");
                currentTestData.setUrl(AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http"));

                // Reachability is checked against the _1 file only, although the download workers
                // fetch _1 to _8.
                boolean serverOnline = AppUtils.isUrlReachable(AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http") + "/speedTest/download/file300Mbitx10_1");

                if (serverOnline) {
                    downloadTask = new DownloadSpeedTask(getApplicationContext());
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http") + "/speedTest/download/file300Mbitx10"});
                } else {
                    // Placeholder NULL results are handed to EventManager.testEnded before
                    // abortTest cancels the cycle, so the collector logs a failed event with the
                    // file-not-found reason.
                    currentTestData.setProtocol("HTTP");
                    currentTestData.setDownloadSpeed("NULL");
                    currentTestData.setUploadSpeed("NULL");
                    currentTestData.setTotalDataDownload("NULL");
                    currentTestData.setTotalDataUpload("NULL");

                    EventManager.testEnded(currentTestData);

                    Log.e(logTag, "run: FLE NON TROVATO");
                    abortTest("File not found on server: " +AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http"));
                }

            } catch (final Exception e) {
                // Any failure in host parsing or pinging, or an exception from the reachability or
                // task-start calls, cancels the cycle and shows a toast.
                e.printStackTrace();
                AppUtils.showToast(getApplicationContext(), "Server unreachable, please try later");
                cancelTest("HTTP - Server unreachable");

            }
        }
    };

}
