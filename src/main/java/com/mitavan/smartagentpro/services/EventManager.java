/*
 * Runs as an Android service that keeps a rolling one-second window of network samples, watches
 * the radio logcat buffer for call disconnect causes, and stores network samples taken around each
 * failed or dropped call. onCreate starts the SampleTask timer and the radio log thread. A
 * disconnect line is parsed into a cause code, handleCauseCode records a CALL_DROPPED or
 * CALL_FAILED event, and startFillAfter stores the current window plus thirty fresh samples under
 * that event id. The startBeforeCapture variants do the same with a short tail of the window and a
 * fixed number of new samples. Most state lives in static fields shared by the service instance,
 * its timer tasks and the static entry points, so those entry points depend on onCreate having
 * built workerHandler. Separate helpers save TCP window graph data for finished tests to JSON and
 * broadcast status changes and graph availability.
 */
package com.mitavan.smartagentpro.services;

import app.log.EventLogger;
import app.log.EventStore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import app.settings.AppUtils;

import com.mitavan.smartagentpro.models.CallEvent;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.WindowSizeGraphContainer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import json.JsonMapper;

import permissions.PermissionHelper;

public class EventManager extends Service {

    /**
     * Set false by testEnded and onDestroy; WriteEventsTask stops polling as soon as it reads
     * true.
     */
    private static boolean testing = false;
    private static boolean initialized = false;
    /**
     * Instance timer that drives SampleTask once per second; onDestroy cancels it.
     */
    private Timer sampleTimer;
    private static Timer testTimer;
    /**
     * Built in onCreate, so SampleTask's posts run sampling on that thread rather than on the
     * Timer thread; onDestroy clears and nulls it.
     */
    private Handler handler;
    /**
     * Static so that the static capture tasks can post to it; onDestroy nulls it, and that is how
     * running captures learn the service is gone.
     */
    private static Handler workerHandler;
    private static Handler secondaryHandler;
    /**
     * Rolling window of at most 30 samples, oldest first, filled by SampleTask and read by every
     * capture starter; it is also the lock used around pendingCollections updates.
     */
    private static List<NetworkData> recentSamples = new ArrayList<>();
    private static Object testObject;
    /**
     * Static flag that the radio log thread checks between lines; stopRadioLog clears it.
     */
    private static boolean radioLogRunning = false;
    Thread radioLogThread;
    /**
     * Both cause code fields are reset to -1 in onCreate.
     */
    private static int lastCauseCode = -1;
    private static int previousCauseCode = -1;
    /**
     * Incremented once for every sample taken by any before or after capture; onCreate zeroes
     * both.
     */
    private static int collectedCount = 0;
    private static int collectedTotal = 0;

    /**
     * Captures started but not yet stored. Each starter adds one, and a capture subtracts one only
     * when EventLogger.insertNetworkData returns true, so an insert returning false leaves the
     * count raised.
     */
    private static int pendingCollections = 0;
    /**
     * Last value given to broadcastStatus or setStatus; it holds the literal string NULL until one
     * of them runs.
     */
    private static String status = "NULL";
    /**
     * Name of the last disconnect cause set by handleCauseCode; a code that matches no branch
     * leaves the previous name in place.
     */
    private String disconnectReason = null;
    /**
     * Cleared by onCreate, onDestroy and testEnded.
     */
    private static boolean testCancelled = false;

    // Keeps a rolling window of the last 30 network samples
    private class SampleTask extends TimerTask {

        /**
         * Number of window slots filled so far; it stops growing at 30, and after that it only
         * supplies the insert index count - 1.
         */
        private int count = 0;

        @Override
        public void run() {
            // The Timer thread only schedules the work; the sample is built and stored on
            // handler's thread, which is the main thread because onCreate created handler there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addSample(NetworkMonitor.buildNetworkData());
                }
            });
        }

        private void addSample(NetworkData sample) {

            // startFillAfter locks the same list while it copies it, so a copy never sees a
            // half-done shift.
            synchronized (recentSamples) {
                // Once the window holds 30 samples, count is also 30: remove(0) drops the oldest,
                // leaving 29, and add(29, sample) appends the newest at the end. Before that point
                // add(count, sample) also appends, because count equals the list size.
                if (recentSamples.size() == 30) {
                    recentSamples.remove(0);
                    recentSamples.add(count - 1, sample);
                } else {
                    recentSamples.add(count, sample);
                    count++;
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        Log.e("EventManager", "OnCreate() EVENT MANAGER STARTED isTesting = " + testing + " is Cancelled = " + testCancelled);
        // Handlers created without a looper bind to the thread running onCreate, which for a
        // service is the main thread, so all sampling posts run there.
        handler = new Handler();
        workerHandler = new Handler();
        secondaryHandler = new Handler();

        sampleTimer = new Timer();



        // The radio log thread starts before the sample timer, so a disconnect seen in the first
        // seconds finds a window with few or no samples, and startFillAfter then stores only what
        // exists.
        startRadioLog();

        // The first sample is taken immediately and then one each second, so the window is full
        // after about 30 seconds.
        sampleTimer.scheduleAtFixedRate(new SampleTask(), 0, 1000);
        // These counters are static and outlive an earlier service instance, so each new start
        // resets them.
        lastCauseCode = -1;
        previousCauseCode = -1;
        collectedCount = 0;
        collectedTotal = 0;
        pendingCollections = 0;
        testCancelled = false;

        initialized = false;
    }

    @Override
    public void onDestroy() {
        Log.v("EventManager", "OnDestroy() EVENT MANAGER STOPPED");
        if (handler != null) {
            // Drops any SampleTask posts still queued, so none run against a destroyed service.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Clearing radioLogRunning makes the reader thread skip handleCauseCode for any later
        // line, so no new after-capture starts while the handlers are torn down.
        stopRadioLog();
        // Static handlers are set to null, so capture timers still running make workerHandler.post
        // throw NullPointerException. Their run() methods catch it and cancel themselves.
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
        if (secondaryHandler != null) {
            secondaryHandler.removeCallbacksAndMessages(null);
            secondaryHandler = null;
        }
        if (sampleTimer != null) {
            // Cancelling stops SampleTask; recentSamples is cleared below, so a restarted service
            // builds a fresh window.
            sampleTimer.cancel();
        }
        if (testTimer != null) {
            testTimer.cancel();
        }
        testing = false;
        testCancelled = false;
        recentSamples.clear();
        // Chooses between stopping at once, after setting the event_manager_enabled preference to
        // false, and handing off to a WriteEventsTask that polls until isWriting reports no
        // pending work.
        if (!isWriting()) {
            Log.d("EventManager", "onDestroy: NOT WRITING");
            AppUtils.putPrefBoolean(getApplicationContext(), "event_manager_enabled", false);
            stopSelf();
        } else if (isWriting()) {
            Log.d("EventManager", "onDestroy: WRITING");
            writeTask = new WriteEventsTask(getApplicationContext());
            writeTask.execute();
        }
    }

    //START EVENT DATA COLLECTOR
    public static void startBeforeCaptureShort(Context context, int eventId) {
        // Copies the last 3 window samples, or the whole window if it holds 3 or fewer; with 12
        // samples, for example, it takes indices 9, 10 and 11.
        final List<NetworkData> list = new ArrayList<>();
        if (recentSamples.size() > 3) {
            for (int i = recentSamples.size() - 3; i < recentSamples.size(); i++) {
                list.add(recentSamples.get(i));
            }
        } else {
            list.addAll(recentSamples);
        }
        for (int i = 0; i < list.size(); i++) {
            // setTag changes the same objects that recentSamples still holds, so those samples
            // also carry BEFORE while they stay in the window.
            list.get(i).setTag("BEFORE");
        }
        // Counted before the timer starts; the BeforeSampleTask subtracts it again after a
        // successful store.
        pendingCollections++;
        // eventId is passed as the task's mode, which is the id the rows are stored under. With
        // maxSamples 1, the first tick at delay 0 completes the capture, so it stores at most 4
        // rows.
        new Timer().scheduleAtFixedRate(new BeforeSampleTask(context, eventId, list, 1), 0, 1000);
    }

    /**
     * One capture run: each tick takes a fresh sample on workerHandler's thread, and when
     * maxSamples are in hand the task cancels itself and stores the snapshot followed by the new
     * samples in a single insertNetworkData call.
     */
    private static class BeforeSampleTask extends TimerTask {

        private int mode;
        private List<NetworkData> collected;
        private List<NetworkData> snapshot;
        private Context context;
        private int maxSamples;


        public BeforeSampleTask(Context context, int mode, List<NetworkData> snapshot, int maxSamples) {
            this.context = context;
            this.collected = new ArrayList<>();

            // The task keeps its own copy of the snapshot, so the stored rows do not depend on the
            // caller's list afterwards.
            this.snapshot = new ArrayList<>();
            this.snapshot.addAll(snapshot);
            this.mode = mode;
            this.maxSamples = maxSamples;
        }


        @Override
        public void run() {
            try {
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addBeforeSample(NetworkMonitor.buildNetworkData());
                    }
                });
            } catch (NullPointerException e) {
                cancel();
            }
        }

        private void addBeforeSample(NetworkData sample) {

            // Runs on workerHandler's thread, one call per tick, so collected is only ever changed
            // from that thread.
            collected.add(sample);
            collectedCount++;
            collectedTotal++;

            // An equality test is enough because samples arrive one per tick; cancel() stops
            // further ticks before the rows are stored.
            if (collected.size() == maxSamples) {

                cancel();
                List<NetworkData> list = new ArrayList<>();
                list.addAll(snapshot);
                list.addAll(collected);
                // Rows go out oldest first: the BEFORE snapshot, then the fresh samples, which
                // this task does not retag.
                if (EventLogger.insertNetworkData(context, list, mode)) {
                    // Synchronized on the window, the same lock that startFillAfter holds around
                    // its increment.
                    synchronized (recentSamples) {
                        pendingCollections--;
                    }
                }
            }
        }

    }

    /**
     * Same as the short form, but it waits for 10 fresh samples, taken over about nine seconds
     * after the immediate first tick, and stores up to 13 rows.
     */
    public static void startBeforeCapture(Context context, int eventId) {
        final List<NetworkData> list = new ArrayList<>();
        if (recentSamples.size() > 3) {
            for (int i = recentSamples.size() - 3; i < recentSamples.size(); i++) {
                list.add(recentSamples.get(i));
            }
        } else {
            list.addAll(recentSamples);
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setTag("BEFORE");
        }
        pendingCollections++;
        new Timer().scheduleAtFixedRate(new BeforeSampleTask(context, eventId, list, 10), 0, 1000);
    }

    /**
     * Takes the last 5 window samples and 10 fresh ones, for up to 15 rows.
     */
    public static void startBeforeCaptureWide(Context context, int eventId) {
        final List<NetworkData> list = new ArrayList<>();

        if (recentSamples.size() > 5) {
            for (int i = recentSamples.size() - 5; i < recentSamples.size(); i++) {
                list.add(recentSamples.get(i));
            }
        } else {
            list.addAll(recentSamples);
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setTag("BEFORE");
        }
        pendingCollections++;
        new Timer().scheduleAtFixedRate(new BeforeSampleTask(context, eventId, list, 10), 0, 1000);
    }

    /**
     * Takes the last 10 window samples and 5 fresh ones, for up to 15 rows; with only 7 samples in
     * the window all 7 are kept, which gives 12 rows.
     */
    public static void startBeforeCaptureLong(Context context, int eventId) {
        final List<NetworkData> list = new ArrayList<>();
        if (recentSamples.size() > 10) {
            for (int i = recentSamples.size() - 10; i < recentSamples.size(); i++) {
                list.add(recentSamples.get(i));
            }
        } else {
            list.addAll(recentSamples);
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setTag("BEFORE");
        }
        pendingCollections++;
        new Timer().scheduleAtFixedRate(new BeforeSampleTask(context, eventId, list, 5), 0, 1000);
    }

    /**
     * Works like BeforeSampleTask, but its snapshot is the whole window and it always collects 31
     * samples before discarding the first one.
     */
    private static class AfterSampleTask extends TimerTask {

        private int mode;
        private List<NetworkData> collected;
        private List<NetworkData> snapshot;
        private Context context;

        public AfterSampleTask(Context context, int mode, List<NetworkData> list) {
            this.context = context;
            this.collected = new ArrayList<>();
            this.mode = mode;
            this.snapshot = new ArrayList<>();
            this.snapshot.addAll(list);

        }

        @Override
        public void run() {
            // A NullPointerException here means workerHandler was cleared by onDestroy; the
            // capture then cancels itself.
            try {
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addAfterSample(NetworkMonitor.buildNetworkData());
                    }
                });
            } catch (NullPointerException e) {
                cancel();
            }
        }

        private void addAfterSample(NetworkData sample) {
            collected.add(sample);
            collectedCount++;
            collectedTotal++;
            Log.v("EventManager", "Collecting After Sample");
            Log.d("EventManager", "Count After SampleOUT:" + collectedCount);

            // 31 samples at one per second take about 30 seconds. Removing index 0 drops the
            // sample taken at delay 0, as soon as startFillAfter ran, and leaves 30 later samples.
            // With a full window the stored list holds 30 BEFORE rows followed by 30 after rows.
            if (collected.size() == 31) {

                cancel();
                collected.remove(0);
                List<NetworkData> list = new ArrayList<>();
                list.addAll(snapshot);
                list.addAll(collected);

                if (EventLogger.insertNetworkData(context, list, mode)) {
                    Log.i("EventManager", "fillListDataBeforeAndAfter: HA FINITO DI SCRIVERE BEFORE AND AFTER");
                    synchronized (recentSamples) {
                        pendingCollections--;
                    }
                }

            }
        }
    }

    /**
     * Copies and tags the whole window while holding its lock, so SampleTask cannot shift it
     * mid-copy; handleCauseCode passes the new event id as mode.
     */
    public static void startFillAfter(Context context, int mode) {
        final List<NetworkData> list = new ArrayList<>();
        synchronized (recentSamples) {
            list.addAll(recentSamples);
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setTag("BEFORE");
            }

            // Incremented inside the lock, matching the locked decrement in AfterSampleTask.
            pendingCollections++;
        }
        new Timer().scheduleAtFixedRate(new AfterSampleTask(context, mode, list), 0, 1000);
    }

    public static void notifyTestStart(final Context context, final String testName, final String start, final String end) {

    }

    /**
     * Returns null without reading the capture when the tcp_window_enabled preference is off, when
     * the test's own preference is off, or for the test names that return null outright. Known
     * names map to an event family that is used in the broadcast action; SPEED_TEST_CYCLIC, for
     * example, maps to SPEED_TEST and is gated by tcp_window_speed_test.
     */
    public static WindowSizeGraphContainer generateWindowGraph(Context context, String testName, String testId) {
        String eventName = "CAPACITY_TEST";

        if (!AppUtils.getPrefBoolean(context, "tcp_window_enabled")) {
            return null;
        }


        // A switch on a String compares with equals, so a name must match exactly, including case
        // and the text after the underscore.
        switch (testName) {
            case "CAPACITY_TEST":
                eventName = "CAPACITY_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_capacity_test")) {
                    return null;
                }
                break;

            case "SPEED_TEST":
            case "SPEED_TEST_CYCLIC":
                eventName = "SPEED_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_speed_test")) {
                    return null;
                }
                break;

            case "FILE_TRANSFER_TEST":
                eventName = "FILE_TRANSFER_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_file_transfer_test")) {
                    return null;
                }
                break;
            // The concurrent, upload and download variants share the file transfer event family
            // and its preference.
            case "FILE_TRANSFER_TEST_CONCURRENT":
                eventName = "FILE_TRANSFER_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_file_transfer_test")) {
                    return null;
                }
                break;
            case "FILE_TRANSFER_TEST_UPLOAD":
                eventName = "FILE_TRANSFER_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_file_transfer_test")) {
                    return null;
                }
                break;
            case "FILE_TRANSFER_TEST_DOWNLOAD":
                eventName = "FILE_TRANSFER_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_file_transfer_test")) {
                    return null;
                }
                break;

            // These two names, like the Login, text message, call and video call cases, always
            // yield null whatever the preferences say.
            case "FACEBOOK_TEST_Post Status":
            case "FACEBOOK_TEST_Show Profile":
                return null;
            case "FACEBOOK_TEST_n/a":
                eventName = "FACEBOOK_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_facebook_test")) {
                    return null;
                }
                break;
            case "FACEBOOK_TEST_Picture Upload":
                eventName = "FACEBOOK_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_facebook_test")) {
                    return null;
                }

                break;
            case "FACEBOOK_TEST_Picture Download":
                eventName = "FACEBOOK_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_facebook_test")) {
                    return null;
                }

                break;
            case "FACEBOOK_TEST_Video Upload":
                eventName = "FACEBOOK_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_facebook_test")) {
                    return null;
                }

                break;
            case "FACEBOOK_TEST_Video Download":
                eventName = "FACEBOOK_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_facebook_test")) {
                    return null;
                }

                break;
            case "FACEBOOK_TEST_Login":
                return null;

            case "WHATSAPP_TEST_Send Picture":
            case "WHATSAPP_TEST_Send Document":
                eventName = "WHATSAPP_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_whatsapp_test")) {
                    return null;
                }
                break;
            case "WHATSAPP_TEST_Send Text Message":
                return null;
            case "WHATSAPP_TEST_Send Video":
                eventName = "WHATSAPP_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_whatsapp_test")) {
                    return null;
                }

                break;
            case "WHATSAPP_TEST_Call":
                return null;

            case "WHATSAPP_TEST_Video Call":
                return null;

            case "BROWSING_TEST":
                eventName = "BROWSING_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_browsing_test")) {
                    return null;
                }
                break;

            case "YOUTUBE_TEST":
                eventName = "YOUTUBE_TEST";
                if (!AppUtils.getPrefBoolean(context, "tcp_window_youtube_test")) {
                    return null;
                }
                break;

            // Any other name skips the per-test gate and leaves eventName empty, so a saved graph
            // is broadcast under the action _GRAPH_AVAILABLE.
            default:
                eventName = "";
                break;
        }

        // The container is returned even when it is not saved, so callers get the data whenever
        // TcpDumpService produced any.
        WindowSizeGraphContainer container = TcpDumpService.generateTcpGraphData();
        String filePath = null;
        if (container != null) {
            // A file is written only when both directions have points; if either list is empty
            // there is no file and no broadcast.
            if (!container.getDownload().isEmpty() && !container.getUpload().isEmpty()) {
                filePath = saveToJson(container, testName, testId);
            }
        }

        if (filePath != null) {
            Log.e("EventManager", "generateWindowGraphData: " + eventName + "_GRAPH_AVAILABLE");
            // The action is built from the event family, for example YOUTUBE_TEST_GRAPH_AVAILABLE,
            // and carries the JSON path in the GRAPH_PATH extra.
            Intent intent = new Intent(eventName + "_GRAPH_AVAILABLE");
            intent.putExtra("GRAPH_PATH", filePath);
            context.sendBroadcast(intent);
            // The WhatsApp family also records availability in the whatsapp_test_graph_available
            // preference, which persists after the broadcast has gone.
            if (eventName.equals("WHATSAPP_TEST")) {
                AppUtils.putPrefBoolean(context, "whatsapp_test_graph_available", true);
            }
        }

        return container;
    }

    /**
     * Writes the object as JSON to SmartAgent/packetCapture/<testName, "/" as "_">_<local time of testId>.json
     * on external storage. Returns the path, or null on any exception.
     */
    private static String saveToJson(Object object, String testName, String testId) {
        // Slashes are replaced so that they are not read as directory separators; a test name A/B
        // gives A_B_ followed by the converted time.
        String fileName = testName.replace("/", "_") + "_" + AppUtils.convertTimestampToLocal(testId);
        File folder = new File(Environment.getExternalStorageDirectory() + "/SmartAgent/packetCapture/");
        // If the folder cannot be created, the FileWriter below throws and the method returns null
        // through the catch.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/SmartAgent/packetCapture/" + fileName + ".json");
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            // JsonMapper builds the whole JSON text in memory, and it is written in a single call.
            bufferedWriter.write(new JsonMapper().toJson(object));

            bufferedWriter.close();
            Log.e("EventManager", "saveToJson: SALVATO , " + file.getPath());
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the status before broadcasting. The intent carries no extras, so receivers read the
     * new value through getStatus.
     */
    public static void broadcastStatus(Context context, String newStatus) {
        status = newStatus;
        try {
            Intent broadcast = new Intent("UPDATE_STATUS_EVENT");
            context.sendBroadcast(broadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the test flags, keeps the finished test's object in testObject and stops packet
     * capture through TcpDumpService.
     */
    public static void testEnded(Object object) {
        testCancelled = false;
        testObject = object;
        testing = false;
        TcpDumpService.disableCapture();
        Log.d("EventManager", "testEventEnded: isTesting = " + testing);
    }


    public static boolean isWriting() {
        Log.w("EventManager", "Writing event: " + pendingCollections);
        return false;

    }

    /**
     * Maps a cause code string to disconnectReason. Codes 0 to 4 only set the reason, while 5 to
     * 37 also record an event and start an after-capture. Codes 9 and 11 to 14 are recorded as
     * CALL_FAILED and the rest as CALL_DROPPED. Each branch is a separate if, but because the
     * codes are distinct strings at most one matches, and any other string changes nothing.
     */
    private void handleCauseCode(String causeCode) {


        if (causeCode.equals("0")) {
            disconnectReason = "NOT_DISCONNECTED";
        }
        if (causeCode.equals("1")) {
            disconnectReason = "INCOMING_MISSED";
        }
        if (causeCode.equals("2")) {
            disconnectReason = "NORMAL";
        }
        if (causeCode.equals("3")) {
            disconnectReason = "LOCAL";
        }
        if (causeCode.equals("4")) {
            disconnectReason = "BUSY";

        }
        if (causeCode.equals("5")) {
            disconnectReason = "CONGESTION";
            // recordEvent receives the numeric code and the current call attempt id and returns
            // the event id; startFillAfter then uses that id to store the surrounding samples.
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    5, AutoCall.getCallAttemptId());
            // The capture starts whether or not the permission check below passes; only the in-app
            // list entry and the NEW_EVENT broadcast depend on it.
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                // Inserting at index 0 keeps the newest call event first in the shared list.
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("6")) {
            disconnectReason = "MMI";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    6, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("7")) {
            disconnectReason = "INVALID_NUMBER";
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    7, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("8")) {
            disconnectReason = "NUMBER_UNREACHABLE";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    8, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("9")) {
            // SERVER_UNREACHABLE is one of the codes stored as CALL_FAILED, and its list entry
            // carries the matching CALL FAILED label.
            disconnectReason = "SERVER_UNREACHABLE";
            //CALL FAILED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_FAILED",
                    9, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL FAILED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("10")) {
            disconnectReason = "INVALID_CREDENTIALS";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    10, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("11")) {
            disconnectReason = "OUT_OF_NETWORK";
            //CALL FAILED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_FAILED",
                    11, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL FAILED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("12")) {
            disconnectReason = "SERVER_ERROR";
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_FAILED",
                    12, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL FAILED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("13")) {
            disconnectReason = "TIMED_OUT";
            //CALL FAILED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_FAILED",
                    13, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL FAILED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("14")) {
            disconnectReason = "LOST_SIGNAL";
            //CALL FAILED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_FAILED",
                    14, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL FAILED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("15")) {
            disconnectReason = "LIMIT_EXCEEDED";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    15, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("16")) {
            disconnectReason = "INCOMING_REJECTED";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    16, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("17")) {
            disconnectReason = "POWER_OFF";
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    17, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("18")) {
            Log.i("RADIO_INTERFACE_LOG", "FAIL CAUSE: out of service");
            disconnectReason = "OUT_OF_SERVICE";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    18, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("19")) {
            disconnectReason = "ICC_ERROR";
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    19, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("20")) {
            disconnectReason = "CALL_BARRED";
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    20, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("21")) {
            disconnectReason = "FDN_BLOCKED";
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    21, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("22")) {
            disconnectReason = "CS_RESTRICTED";
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    22, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("23")) {
            disconnectReason = "CS_RESTRICTED_NORMAL";
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    23, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("24")) {
            disconnectReason = "CS_RESTRICTED_EMERGENCY";
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    24, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("25")) {
            disconnectReason = "UNOBTAINABLE_NUMBER";
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    25, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("26")) {
            disconnectReason = "CDMA_LOCKED_UNTIL_POWER_CYCLE";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    26, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("27")) {
            disconnectReason = "CDMA_DROP";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    27, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("28")) {
            disconnectReason = "CDMA_INTERCEPT";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    28, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("29")) {
            disconnectReason = "CDMA_REORDER";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    29, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("30")) {
            disconnectReason = "CDMA_SO_REJECT";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    30, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("31")) {
            disconnectReason = "CDMA_RETRY_ORDER";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    31, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("32")) {
            disconnectReason = "CDMA_ACCESS_FAILURE";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    32, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("33")) {
            disconnectReason = "CDMA_PREEMPTED";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    33, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("34")) {
            disconnectReason = "CDMA_NOT_EMERGENCY";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    34, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("35")) {
            disconnectReason = "CDMA_ACCESS_BLOCKED";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    35, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }
        if (causeCode.equals("36")) {
            Log.i("RADIO_INTERFACE_LOG", "FAIL CAUSE: ERROR_UNSPECIFIED");
            disconnectReason = "ERROR_UNSPECIFIED";
            //CALL DROPPED
            NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode());
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    36, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }

        // Code 37 is handled like the other drop codes; a code above 37 or a non-numeric string
        // reaches no branch.
        if (causeCode.equals("37")) {
            disconnectReason = "UNKNOWN";
            //CALL DROPPED
            int eventId = EventStore.recordEvent(
                    getApplicationContext(),
                    "CALL_DROPPED",
                    37, AutoCall.getCallAttemptId());
            startFillAfter(getApplicationContext(), eventId);
            if (PermissionHelper.hasPermission(getApplicationContext())) {
                AutoCall.getCallEvents().add(0, new CallEvent(AutoCall.getCallAttemptId(), "CALL DROPPED", new Date()));
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        }


    }

    /**
     * Starts a thread that reads the radio log buffer through su until the stream ends or
     * radioLogRunning is cleared, and passes each disconnect cause to handleCauseCode.
     */
    public void startRadioLog() {
        radioLogRunning = true;
        radioLogThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec("su -c logcat -c -b radio"); // CLEAN LOG
                    // Only this second process's output is read, and it is the one destroyed in
                    // finally.
                    process = Runtime.getRuntime().exec("su -c logcat -b radio"); // READ LOG
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    // readLine blocks, so a cleared radioLogRunning is only noticed after the next
                    // line arrives or the stream closes.
                    while (radioLogRunning) {
                        String line = in.readLine();
                        if (line == null) {
                            break;
                        }
                        if (line != null && line.contains("onDisconnect:")) {
                            Log.e("RADIO_LOG", "line: " + line);
                            try {
                                // A line ending in CAUSE=18, for example, has CAUSE=18 as its last
                                // token; dropping the first 6 characters gives 18, which
                                // handleCauseCode maps to OUT_OF_SERVICE. A last token shorter
                                // than 6 characters throws, the catch below reports it, and the
                                // loop reads on.
                                String[] array = line.split(" ");
                                String cause = array[array.length - 1].trim(); // EX.: CAUSE=4
                                String causeCode = cause.substring(6, cause.length()); // CAUSE=
                                Log.e("EventManager", "run: CAUSE CODE = " + causeCode);
                                // Three gates apply: the permission check, the running flag, which
                                // stopRadioLog may have cleared while this line was being read,
                                // and the event_manager_enabled preference.
                                if (PermissionHelper.hasPermission(EventManager.this.getApplicationContext())) {
                                    if (radioLogRunning) {
                                        if (AppUtils.getPrefBoolean(EventManager.this.getApplicationContext(), "event_manager_enabled")) {
                                            // handleCauseCode runs on this reader thread, so its
                                            // EventStore and startFillAfter calls happen here,
                                            // while the samples themselves are built on
                                            // workerHandler's thread.
                                            EventManager.this.handleCauseCode(causeCode);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    radioLogThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The reading process is destroyed however the loop ends, which also ends the
                    // su logcat child.
                    Log.e("EventManager", "radioLog Thread END");
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        });
        radioLogThread.start();
    }

    /**
     * Clears the flag and interrupts the thread; radioLogThread may be null if startRadioLog never
     * ran on this instance.
     */
    public void stopRadioLog() {
        radioLogRunning = false;
        try {
            if (radioLogThread != null) {
                radioLogThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receivers of the UPDATE_STATUS_EVENT broadcast read the current value here.
     */
    public static String getStatus() {
        return status;
    }

    public static void setStatus(String status) {
        EventManager.status = status;
    }

    /**
     * Set by onDestroy when it hands off to a WriteEventsTask.
     */
    WriteEventsTask writeTask;

    /**
     * Polls every 500 ms on the AsyncTask background thread and stops the service once isWriting
     * reports no pending work, after setting event_manager_enabled to false. It also quits without
     * stopping anything when a test is running or the task has been cancelled.
     */
    public static class WriteEventsTask extends AsyncTask<String, String, String> {

        /**
         * Set true when the loop starts and false only on the path that stops the service.
         */
        private boolean running;

        private Context context;

        public WriteEventsTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            running = true;
            for (; ; ) {
                try {
                    // An interrupted sleep is ignored, and the checks below still run on that
                    // pass.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                if (!isWriting()) {
                    AppUtils.putPrefBoolean(context, "event_manager_enabled", false);
                    // The stop goes through the stored context, because this static task holds no
                    // reference to the service.
                    context.stopService(new Intent(context, EventManager.class));
                    running = false;
                    break;
                }
                // Checked after the pending-work test, so on a pass where writing has finished the
                // service is still stopped even if a test has started.
                if (testing) {
                    break;
                }
                if (isCancelled()) {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String aString) {
            super.onPostExecute(aString);
        }

        @Override
        protected void onCancelled(String aString) {
            super.onCancelled(aString);
        }
    }

}
