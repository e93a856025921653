/*
 * Receives HMS push callbacks and turns each data message into a device action: acknowledging it,
 * logging the user out, fetching and launching test scripts, killing the process, refreshing a
 * host list, reporting measurement-service health, exporting stored measurements, driving the
 * continuous throughput collector or showing a notification. onMessageReceived parses the message
 * data into PushData, posts an acknowledgement for the script-related actions, then dispatches on
 * the action name. Most branches build a form payload and post it synchronously to the server base
 * URL stored in preferences plus MOBILE_INTERFACE. Shared state lives in app preferences (client
 * id, login flags, module switches, saved scripts) and in static start-time fields of the
 * measurement services, which this class fills in when they are zero. Any exception while handling
 * is caught inside onMessageReceived, so the trailing diagnostic log and broadcast run unless a
 * branch returns early or the process is killed.
 */
package com.mitavan.smartagentpro.push;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import app.settings.AppUtils;
import app.settings.HttpUtil;

import app.db.CallDataStore;
import app.db.ConnectivityDataStore;
import app.db.CoverageDataStore;
import app.db.ThroughputContinuousDao;
import app.db.ThroughputRepository;

import app.tasks.FetchConfigTask;
import app.tasks.NetworkStatsTask;
import app.tasks.QoeStatusTask;
import app.tasks.SendCallDataTask;
import app.tasks.SendConnectivityTask;
import app.tasks.SendCoverageDataTask;
import app.tasks.SendThroughputDataTask;
import app.tasks.ThroughputExportTask;
import app.tasks.UsageExporter;

import com.google.gson.reflect.TypeToken;
import com.huawei.hms.push.RemoteMessage;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.activities.StartActivity;
import com.mitavan.smartagentpro.models.PushData;
import com.mitavan.smartagentpro.models.ResponseDataScript;
import com.mitavan.smartagentpro.models.SavedScript;
import com.mitavan.smartagentpro.models.ServerResponseLanMobile;
import com.mitavan.smartagentpro.models.ServerResponseScript;
import com.mitavan.smartagentpro.models.Status;
import com.mitavan.smartagentpro.qoe.services.CoverageService;
import com.mitavan.smartagentpro.qoe.services.NetworkService;
import com.mitavan.smartagentpro.qoe.services.ThroughputContinuousService;
import com.mitavan.smartagentpro.qoe.services.ThroughputService;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.PositionService;
import com.mitavan.smartagentpro.services.TestScriptService;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.SendException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import permissions.PermissionHelper;

import json.JsonMapper;

public class MyHmsMessageService extends HmsMessageService {

    /**
     * Log tag for the generic callbacks and the saved-script log. Most handlers pass the same
     * literal directly, so changing this field alone leaves most log lines under the old tag.
     */
    private static final String TAG = "PushDemoLog";

    /**
     * Relative endpoint appended by plain string concatenation to the "url_server_client"
     * preference for every request here. No separator is inserted, so the stored base URL must
     * already end with one for the path to join correctly.
     */
    private static final String MOBILE_INTERFACE = "mobile/interface.php";

    /**
     * Called by the push kit when the device token is created or refreshed. An empty or null token
     * is not uploaded, but the local broadcast below is still sent in every case.
     */
    @Override
    public void onNewToken(String token) {
        Log.i("PushDemoLog",
                "received refresh token");

        // send the token to your app server.
        if (!TextUtils.isEmpty(token)) {
            // sendTokenToServer returns at once and does the upload on its own thread, so this
            // callback is not held up by the request.
            sendTokenToServer(token);
        }
        // The broadcast is limited to this app's package by setPackage, so only receivers inside
        // the app registered for this action see it. The "method" extra names the callback and
        // "msg" carries a readable text.
        Intent intent = new Intent();
        intent.setAction("com.huawei.codelabpush.action");
        intent.setPackage(getPackageName());
        intent.putExtra("method", "onNewToken");
        intent.putExtra("msg", "onNewToken called, token: " + token);
        sendBroadcast(intent);
    }



    /**
     * Handles the commands pushed by the server.
     *
     * @param message RemoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.e("PushDemoLog", "onMessageReceived is called MESSAGE RECEIVEDDDDDDDDDDDDDDDDDDDDDDD");
        // A null message is logged and dropped before any parsing, so none of the action handling,
        // logging or broadcast below runs for it.
        if (message == null) {
            Log.e("PushDemoLog", "Received message entity is null!");
            return;
        }
        // The data field holds the JSON payload that drives everything below; the notification
        // part of the message is only logged at the end and never acted on.
        String data = message.getData();
        Log.e("PushDemoLog", "onMessageReceived: DATA --------------------------------------------->  " + data);


        try {
            // If the data is not valid JSON for PushData, or parsing yields no object, the
            // exception lands in the outer catch, no action runs, and only the trailing log and
            // broadcast happen.
            PushData mPushData = new JsonMapper().fromJson(data, PushData.class);

            String action = mPushData.getAction();

            // An acknowledgement is posted only for these six actions, before the action itself is
            // handled. The rest either report back inside their own case or send nothing.
            if("sendScript".equals(action) || "resetScript".equals(action) || "resetScriptAfterReboot".equals(action) || "stopScript".equals(action) || "updateStatus".equals(action) || "forceStop".equals(action)) {

                try{
                    Map<String, String> payloadResponse = new HashMap<>();

                    payloadResponse.put("action", "pushAck");
                    payloadResponse.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
                    // The message id is URL-encoded before it is put in the form. If getMessage_id
                    // returns null, encode throws, the inner catch swallows it, no acknowledgement
                    // is sent, and dispatch still goes on.
                    payloadResponse.put("message_id", URLEncoder.encode(mPushData.getMessage_id(), "UTF-8"));
                    payloadResponse.put("timestampReceived", AppUtils.getUtcTimestamp());

                    // The server reply is stored but never read; a failed post only prints a stack
                    // trace and does not block the action that follows.
                    Map<String, String> bodyResponse = HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, payloadResponse);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Switching on a null action throws, which the outer catch absorbs. An unknown action
            // matches no case and falls through to the trailing log and broadcast.
            switch (mPushData.getAction()) {
                case "logout":
                    try {
                        // Logout clears the saved login, reports it, resets local settings and
                        // services, reopens the main screen and then ends the process.
                        Log.e("PushDemoLog", "onMessageReceived: LOGOUT");

                        // RESET LOGGED USER
                        AppUtils.putPrefString(getApplicationContext(), "access_userid", null);
                        // Clearing these three preferences is what the checkQoeStatus and
                        // forceQoeExport branches later read through "access_saved" to decide that
                        // the user is logged out.
                        AppUtils.putPrefString(getApplicationContext(), "access_ed", null);
                        AppUtils.putPrefBoolean(getApplicationContext(), "access_saved", false);

                        // The login status report has its own try so a network failure still lets
                        // the reset steps below run.
                        try{
                            Map<String, String> payload = new HashMap<>();

                            payload.put("action", "loginStatus");
                            payload.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
                            payload.put("loggedIn", "N");
                            // The "remote_control" preference is sent as Y or N. The same flag
                            // gates the forceStop branch, and it is read here before the reset
                            // calls below run.
                            payload.put("remoteControl", AppUtils.getPrefBoolean(getApplicationContext(), "remote_control") ? "Y" : "N");

                            HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, payload);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // END CALL IMMEDIATELY
                        endCallImmediately();

                        // RESET SETTINGS
                        PermissionHelper.resetRemoteSettings(getApplicationContext());
                        // The settings are reset in a fixed order after the status post. Any
                        // exception from one of them skips the rest and goes to this case's catch,
                        // which returns without stopping services or exiting.
                        PermissionHelper.resetLocationSettings(getApplicationContext());
                        PermissionHelper.resetDataSettings(getApplicationContext());
                        PermissionHelper.resetNetworkSettings(getApplicationContext());
                        PermissionHelper.resetAudioSettings(getApplicationContext());
                        PermissionHelper.resetDisplaySettings(getApplicationContext());
                        PermissionHelper.resetCallSettings(getApplicationContext());
                        PermissionHelper.resetScriptSettings(getApplicationContext());
                        // Clearing the running-script flag matters because the stopScript,
                        // updateStatus and script-start branches all decide what to do from it.
                        PermissionHelper.clearScriptRunning(getApplicationContext());
                        PermissionHelper.resetSettings(getApplicationContext());
                        PermissionHelper.resetPermissions(getApplicationContext());

                        // RESET SERVICES
                        try{
                            // Only these three measurement services are stopped here.
                            // ThroughputContinuousService, started by another branch, is not in
                            // this list.
                            stopService(new Intent(getApplicationContext(), ThroughputService.class));
                            stopService(new Intent(getApplicationContext(), NetworkService.class));
                            stopService(new Intent(getApplicationContext(), CoverageService.class));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // NEW_TASK is required because a service context has no activity task of
                        // its own to launch into.
                        startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                        // The exit is posted to the main looper 2000 ms later rather than run at
                        // once, so this callback returns and the activity start request goes out
                        // before the process ends.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // System.exit ends the process. The killProcess call after it
                                    // is wrapped in the same try so any exception there is only
                                    // printed.
                                    System.exit(0);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);

                        // Returning here, and in the catch below, skips the trailing diagnostic
                        // log, broadcast and processMessage call.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                // This case and "resetScript" have the same body: they ask the server to reset the
                // script, then save and launch what it returns. Only the incoming action name
                // differs, so a change to one should usually be mirrored in the other.
                case "resetScriptAfterReboot":
                    try {
                        Map<String, String> payload = new HashMap<>();

                        // The server action is "resetScript" even for the after-reboot push. The
                        // script id comes straight from the push payload.
                        payload.put("action", "resetScript");
                        payload.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
                        payload.put("idScript", mPushData.getIdScript());

                        Map<String, String> bodyResponse = HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, payload);

                        // The body is read from the "bodyResponse" key of the map HttpUtil
                        // returns. If it is missing or unparsable, result is null and the next
                        // dereference throws into this case's catch, so nothing is launched.
                        ServerResponseScript result = new JsonMapper().fromJson(bodyResponse.get("bodyResponse"), ServerResponseScript.class);

                        ResponseDataScript dataObject = result.getData();

                        // Only the exact string "SUCCESS" leads to a launch. Any other response
                        // ends the case silently with no status report.
                        if (result.getResponse().equals("SUCCESS")) {

                            ArrayList<?> arrayList = result.getData().getScriptData();
                            String listJson;
                            ArrayList<Pair<Long, String>> list = new ArrayList<>();

                            // Each script item is serialised to JSON and paired with a one-based
                            // index taken from the list size before the add. For example, three
                            // items give pairs (1, item0), (2, item1) and (3, item2).
                            for (int i = 0; i < arrayList.size(); i++) {
                                list.add(new Pair<Long, String>((long) (list.size() + 1), new JsonMapper().toJson(arrayList.get(i))));
                            }

                            listJson = new JsonMapper().toJson(list);

                            Log.e("PushDemoLog", "onResponseReceived: LIST" + listJson);

                            final Intent scriptIntent = new Intent(getApplicationContext(), TestScriptService.class);

                            // The whole script travels to TestScriptService as one JSON string
                            // extra. "repeat" and "closeAtEnd" are always true for pushed scripts.
                            scriptIntent.putExtra("listJson", listJson);
                            scriptIntent.putExtra("repeat", true);
                            scriptIntent.putExtra("closeAtEnd", true);

                            // Repetition count, current repetition and current test index come
                            // from the server reply, so the service starts from the server's
                            // position. Any exception in these conversions ends the case without a
                            // launch.
                            scriptIntent.putExtra("maxRepetition", Integer.valueOf(result.getData().getRepetition()));
                            scriptIntent.putExtra("currentRepetition", Integer.valueOf(result.getData().getCurrentRepetition()));
                            scriptIntent.putExtra("currentIndex", Integer.valueOf(result.getData().getCurrentTestIndex()));

                            // A scheduler id marks a scheduled run. Only then are the end time and
                            // the expiry check applied; an unscheduled script has no end time
                            // extra.
                            if (result.getData().getIdScriptScheduler() != null) {

                                scriptIntent.putExtra("scheduled", true);
                                scriptIntent.putExtra("endTime", result.getData().getScheduledEndDateTime());

                                // CONTROLLO SE NON ENTRO NEL TEMPO PREVISTO
                                String endString = scriptIntent.getStringExtra("endTime");

                                // The server time has no zone, so " GMT+00:00" is appended and the
                                // pattern's z field reads it as UTC. A value shaped "yyyy-MM-dd
                                // HH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss GMT+00:00" before
                                // parsing.
                                endString = endString + " GMT+00:00";

                                Log.d("PushDemoLog", "ENDTIME onStartCommand: GMT STRINGA = " + endString);

                                try {
                                    // Locale.ENGLISH keeps the zone text parseable whatever the
                                    // device language. If parsing fails, the exception is printed
                                    // and the script is launched as if it had not expired.
                                    Date endTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH).parse(endString);

                                    Calendar cal = Calendar.getInstance();

                                    long currentTime = cal.getTimeInMillis();

                                    // The device clock is compared with the end instant. If now is
                                    // later, the server gets an expiry status and nothing is saved
                                    // or launched.
                                    if (currentTime > endTimestamp.getTime()) {
                                        sendExpiredScriptStatus();

                                        // This return leaves onMessageReceived entirely, so the
                                        // trailing diagnostic log and broadcast do not run for an
                                        // expired script.
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // The script is stored under the name from the server reply before
                            // launch, replacing any earlier saved script with the same title.
                            saveScript(dataObject.getName(), listJson);

                            // The ids of the active script and its history record are kept in
                            // preferences, where other code can tie later reports to this run.
                            AppUtils.putPrefString(getApplicationContext(), "id_script", mPushData.getIdScript());
                            AppUtils.putPrefString(getApplicationContext(), "id_script_history", dataObject.getIdScriptHistory());

                            // If a script is already running, the current call handling is invoked
                            // and the running flag is cleared. The new script is then started
                            // after a 5000 ms delay instead of at once.
                            if (PermissionHelper.isScriptRunning(getApplicationContext())) {

                                endCallImmediately();
                                PermissionHelper.clearScriptRunning(getApplicationContext());
                                Log.e("PushDemoLog", "onPostExecute: TestScript RUNNING");
                                // The delayed check re-reads both the foreground state and the
                                // running flag. If the flag was set again within those 5 seconds,
                                // neither branch matches and the new script is not started.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // In the foreground the service can be started directly.
                                        // In the background the main activity is brought up first,
                                        // then the service is started in the same run.
                                        if (MainActivity.isInForeground() && !PermissionHelper.isScriptRunning(getApplicationContext())) {
                                            Log.e("PushDemoLog", "onPostExecute: MainActivity FOREGROUND | TestScript STOPPED");
                                            startService(scriptIntent);

                                        } else if (!MainActivity.isInForeground() && !PermissionHelper.isScriptRunning(getApplicationContext())) {
                                            Log.e("PushDemoLog", "onPostExecute: MainActivity BACKGROUND | TestScript STOPPED");
                                            // NEW_TASK is needed to start an activity from this
                                            // service context. Here the service start follows
                                            // right away, unlike the not-running path below, which
                                            // waits 10 seconds.
                                            startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                            startService(scriptIntent);
                                        }

                                    }
                                }, 5000);

                            } else {
                                // No script was running when checked, so the launch does not first
                                // clear any running state.
                                if (MainActivity.isInForeground() && !PermissionHelper.isScriptRunning(getApplicationContext())) {
                                    Log.e("PushDemoLog", "onPostExecute: MainActivity FOREGROUND | TestScript NOT RUNNING");
                                    startService(scriptIntent);
                                } else if (!MainActivity.isInForeground() && !PermissionHelper.isScriptRunning(getApplicationContext())) {
                                    Log.e("PushDemoLog", "onPostExecute: MainActivity BACKGROUND | TestScript NOT RUNNING");
                                    // From the background the main activity is opened first, and
                                    // the script service is started 10000 ms later on the main
                                    // looper. scriptIntent is final so the posted Runnable can use
                                    // it.
                                    startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startService(scriptIntent);

                                        }
                                    }, 10000);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case "stopScript":

                    // A running script is told to stop through an implicit "STOP_SCRIPT"
                    // broadcast, which leaves the status report to its receiver. With no script
                    // running, the stopped status is posted from here.
                    if (PermissionHelper.isScriptRunning(getApplicationContext())) {
                        Intent localIntent = new Intent("STOP_SCRIPT");

                        sendBroadcast(localIntent);
                    } else {
                        // sendStoppedStatus catches only IOException. Anything else it throws goes
                        // to the outer catch, which still lets the trailing log and broadcast run.
                        sendStoppedStatus();
                    }

                    break;
                case "updateStatus":

                    if (PermissionHelper.isScriptRunning(getApplicationContext())) {
                        // While a script runs, the status request is passed on as an
                        // "UPDATE_STATUS_EVENT" broadcast. Otherwise a plain online status with
                        // battery and optional position is posted from here.
                        Intent localIntent = new Intent("UPDATE_STATUS_EVENT");

                        sendBroadcast(localIntent);
                    } else {
                        sendOnlineStatus();
                    }

                    break;
                // Same flow as "resetScriptAfterReboot": server reset, save, optional expiry check
                // and delayed or direct launch of TestScriptService.
                case "resetScript":

                    try {
                        Map<String, String> payload = new HashMap<>();

                        // Sent to the server with the same "resetScript" action as the
                        // after-reboot case.
                        payload.put("action", "resetScript");
                        payload.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
                        payload.put("idScript", mPushData.getIdScript());

                        Map<String, String> bodyResponse = HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, payload);

                        ServerResponseScript result = new JsonMapper().fromJson(bodyResponse.get("bodyResponse"), ServerResponseScript.class);

                        ResponseDataScript dataObject = result.getData();

                        if (result.getResponse().equals("SUCCESS")) {

                            ArrayList<?> arrayList = result.getData().getScriptData();
                            String listJson;
                            ArrayList<Pair<Long, String>> list = new ArrayList<>();

                            for (int i = 0; i < arrayList.size(); i++) {
                                list.add(new Pair<Long, String>((long) (list.size() + 1), new JsonMapper().toJson(arrayList.get(i))));
                            }

                            listJson = new JsonMapper().toJson(list);

                            Log.e("PushDemoLog", "onResponseReceived: LIST" + listJson);

                            final Intent scriptIntent = new Intent(getApplicationContext(), TestScriptService.class);

                            scriptIntent.putExtra("listJson", listJson);
                            scriptIntent.putExtra("repeat", true);
                            scriptIntent.putExtra("closeAtEnd", true);

                            scriptIntent.putExtra("maxRepetition", Integer.valueOf(result.getData().getRepetition()));
                            scriptIntent.putExtra("currentRepetition", Integer.valueOf(result.getData().getCurrentRepetition()));
                            scriptIntent.putExtra("currentIndex", Integer.valueOf(result.getData().getCurrentTestIndex()));

                            if (result.getData().getIdScriptScheduler() != null) {

                                scriptIntent.putExtra("scheduled", true);
                                scriptIntent.putExtra("endTime", result.getData().getScheduledEndDateTime());

                                // CONTROLLO SE NON ENTRO NEL TEMPO PREVISTO
                                String endString = scriptIntent.getStringExtra("endTime");

                                endString = endString + " GMT+00:00";

                                Log.d("PushDemoLog", "ENDTIME onStartCommand: GMT STRINGA = " + endString);

                                try {
                                    Date endTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH).parse(endString);

                                    Calendar cal = Calendar.getInstance();

                                    long currentTime = cal.getTimeInMillis();

                                    if (currentTime > endTimestamp.getTime()) {
                                        sendExpiredScriptStatus();

                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            saveScript(dataObject.getName(), listJson);

                            AppUtils.putPrefString(getApplicationContext(), "id_script", mPushData.getIdScript());
                            AppUtils.putPrefString(getApplicationContext(), "id_script_history", dataObject.getIdScriptHistory());

                            if (PermissionHelper.isScriptRunning(getApplicationContext())) {

                                endCallImmediately();
                                PermissionHelper.clearScriptRunning(getApplicationContext());
                                Log.e("PushDemoLog", "onPostExecute: TestScript RUNNING");
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MainActivity.isInForeground() && !PermissionHelper.isScriptRunning(getApplicationContext())) {
                                            Log.e("PushDemoLog", "onPostExecute: MainActivity FOREGROUND | TestScript STOPPED");
                                            startService(scriptIntent);

                                        } else if (!MainActivity.isInForeground() && !PermissionHelper.isScriptRunning(getApplicationContext())) {
                                            Log.e("PushDemoLog", "onPostExecute: MainActivity BACKGROUND | TestScript STOPPED");
                                            startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                            startService(scriptIntent);
                                        }

                                    }
                                }, 5000);

                            } else {
                                if (MainActivity.isInForeground() && !PermissionHelper.isScriptRunning(getApplicationContext())) {
                                    Log.e("PushDemoLog", "onPostExecute: MainActivity FOREGROUND | TestScript NOT RUNNING");
                                    startService(scriptIntent);
                                } else if (!MainActivity.isInForeground() && !PermissionHelper.isScriptRunning(getApplicationContext())) {
                                    Log.e("PushDemoLog", "onPostExecute: MainActivity BACKGROUND | TestScript NOT RUNNING");
                                    startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startService(scriptIntent);

                                        }
                                    }, 10000);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case "sendScript":

                    try {
                        Map<String, String> payload = new HashMap<>();

                        // Unlike the reset cases, this asks the server with "startScript" to start
                        // the script named by the push.
                        payload.put("action", "startScript");
                        payload.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
                        payload.put("idScript", mPushData.getIdScript());

                        Map<String, String> bodyResponse = HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, payload);

                        ServerResponseScript result = new JsonMapper().fromJson(bodyResponse.get("bodyResponse"), ServerResponseScript.class);

                        ResponseDataScript dataObject = result.getData();

                        if (result.getResponse().equals("SUCCESS")) {

                            // The version list from the reply is stored as JSON under
                            // "script_versions_list" before the script itself is handled, so it is
                            // saved even if a later step fails.
                            AppUtils.putPrefString(getApplicationContext(), "script_versions_list", new JsonMapper().toJson(result.getData().getVersionList()));

                            Log.e("PushDemoLog", "onMessageReceived: VERSION JSON = " + AppUtils.getPrefString(getApplicationContext(), "script_versions_list"));

                            ArrayList<?> arrayList = result.getData().getScriptData();
                            String listJson;
                            ArrayList<Pair<Long, String>> list = new ArrayList<>();

                            for (int i = 0; i < arrayList.size(); i++) {
                                list.add(new Pair<Long, String>((long) (list.size() + 1), new JsonMapper().toJson(arrayList.get(i))));
                            }

                            listJson = new JsonMapper().toJson(list);

                            Log.e("PushDemoLog", "onResponseReceived: LIST" + listJson);

                            final Intent scriptIntent = new Intent(getApplicationContext(), TestScriptService.class);

                            scriptIntent.putExtra("listJson", listJson);
                            scriptIntent.putExtra("repeat", true);
                            scriptIntent.putExtra("closeAtEnd", true);

                            // Only the repetition limit is passed. There are no current repetition
                            // or index extras, so the service gets none from this push, unlike the
                            // reset cases.
                            scriptIntent.putExtra("maxRepetition", Integer.valueOf(result.getData().getRepetition()));

                            if (result.getData().getIdScriptScheduler() != null) {

                                scriptIntent.putExtra("scheduled", true);
                                scriptIntent.putExtra("endTime", result.getData().getScheduledEndDateTime());

                                // CONTROLLO SE NON ENTRO NEL TEMPO PREVISTO
                                String endString = scriptIntent.getStringExtra("endTime");

                                endString = endString + " GMT+00:00";

                                Log.d("PushDemoLog", "ENDTIME onStartCommand: GMT STRINGA = " + endString);

                                // The raw end time, without the appended zone, is saved before the
                                // expiry check, so it stays stored even when the script turns out
                                // to be expired and is not launched.
                                AppUtils.putPrefString(getApplicationContext(), "current_script_end_time", scriptIntent.getStringExtra("endTime"));

                                try {
                                    Date endTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH).parse(endString);

                                    Calendar cal = Calendar.getInstance();

                                    long currentTime = cal.getTimeInMillis();

                                    if (currentTime > endTimestamp.getTime()) {
                                        sendExpiredScriptStatus();

                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // The saved list and the active ids are updated only after the expiry
                            // check passes, in the same order as in the reset cases.
                            saveScript(dataObject.getName(), listJson);

                            AppUtils.putPrefString(getApplicationContext(), "id_script", mPushData.getIdScript());
                            AppUtils.putPrefString(getApplicationContext(), "id_script_history", dataObject.getIdScriptHistory());

                            if (PermissionHelper.isScriptRunning(getApplicationContext())) {

                                endCallImmediately();
                                PermissionHelper.clearScriptRunning(getApplicationContext());
                                Log.e("PushDemoLog", "onPostExecute: TestScript RUNNING");
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MainActivity.isInForeground() && !PermissionHelper.isScriptRunning(getApplicationContext())) {
                                            Log.e("PushDemoLog", "onPostExecute: MainActivity FOREGROUND | TestScript STOPPED");
                                            startService(scriptIntent);

                                        } else if (!MainActivity.isInForeground() && !PermissionHelper.isScriptRunning(getApplicationContext())) {
                                            Log.e("PushDemoLog", "onPostExecute: MainActivity BACKGROUND | TestScript STOPPED");
                                            startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                            startService(scriptIntent);
                                        }

                                    }
                                }, 5000);

                            } else {
                                if (MainActivity.isInForeground() && !PermissionHelper.isScriptRunning(getApplicationContext())) {
                                    Log.e("PushDemoLog", "onPostExecute: MainActivity FOREGROUND | TestScript NOT RUNNING");
                                    startService(scriptIntent);
                                } else if (!MainActivity.isInForeground() && !PermissionHelper.isScriptRunning(getApplicationContext())) {
                                    Log.e("PushDemoLog", "onPostExecute: MainActivity BACKGROUND | TestScript NOT RUNNING");
                                    startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startService(scriptIntent);

                                        }
                                    }, 10000);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case "forceStop":
                    // The kill runs only when remote control is enabled in preferences. Otherwise
                    // the push does nothing beyond the acknowledgement already sent.
                    if (AppUtils.getPrefBoolean(getApplicationContext(), "remote_control")) {

                        // END CALL IMMEDIATELY
                        endCallImmediately();

                        Log.d("PushDemoLog", "onMessageReceived: FORCE STOP");

                        // Killing the process skips every later step, including the trailing log
                        // and broadcast. No services are stopped and no preferences are cleared
                        // first.
                        android.os.Process.killProcess(android.os.Process.myPid());

                    }
                    break;
                case "updateLanMobile":
                    Log.d("PushDemoLog", "onMessageReceived restartScript: UPDATE LAN MOBILE");

                    try {
                        Map<String, String> payload = new HashMap<>();

                        // The host list is requested by license id, not client id, using the
                        // "ID_LICENSE" preference.
                        payload.put("action", "getLanMobile");
                        payload.put("idLicense", AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"));

                        // The map may lack a body. In that case the case ends without touching the
                        // current host list.
                        Map<String, String> mapResponse = HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, payload);

                        if (mapResponse.get("bodyResponse") != null) {
                            String bodyResponse = mapResponse.get("bodyResponse");

                            // A failure reply is detected by a plain substring test on the compact
                            // JSON form. On a match the method returns at once and skips the
                            // trailing log and broadcast.
                            if (bodyResponse.contains("\"response\":\"FAIL\"")) {

                                return;

                            }

                            ServerResponseLanMobile result = new JsonMapper().fromJson(bodyResponse, ServerResponseLanMobile.class);

                            // The parsed array replaces the static host list on NetworkMonitor, so
                            // every user of that field sees the new list from now on.
                            NetworkMonitor.dnsHostNames = result.getLanMobileArray();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case "checkQoeStatus":

                    // With no saved login, the server is told "Logged out" through an asynchronous
                    // task, the two measurement services are stopped, and the method returns
                    // without building the full status report.
                    if (!AppUtils.getPrefBoolean(getApplicationContext(), "access_saved")) {
                        // QoeStatusTask runs on the thread pool, so this call does not wait for
                        // its upload.
                        new QoeStatusTask(getApplicationContext(), "Logged out", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        stopService(new Intent(getApplicationContext(), ThroughputService.class));
                        stopService(new Intent(getApplicationContext(), NetworkService.class));
                        return;
                    }

                    try {
                        Map<String, String> params = new HashMap<>();

                        params.put("action", "qoeStatus");
                        params.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
                        params.put("batteryPercent", getBatteryPercentage());
                        params.put("batteryStatus", getBatteryStatus());
                        // The "type" value tells the server which push this status answers.
                        // forceQoeExport and showNotification send the same fields with different
                        // types.
                        params.put("type", "pushResponse");
                        // The message id is URL-encoded. A null id throws here and lands in this
                        // case's catch, so no status is posted.
                        params.put("message_id", URLEncoder.encode(mPushData.getMessage_id(), "UTF-8"));
                        params.put("timestampReceived", AppUtils.getUtcTimestamp());
                        params.put("timestamp", AppUtils.getUtcTimestamp());

                        // When the measurement module is switched off, stop requests are issued
                        // before the service statuses are read for the report.
                        if (!AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module")) {

                            stopService(new Intent(getApplicationContext(), ThroughputService.class));
                            stopService(new Intent(getApplicationContext(), NetworkService.class));
                        }

                        // Service state is looked up by simple name through getServiceStatus. The
                        // result is either "Running" or "Not Running", and the code below compares
                        // it with equals.
                        params.put("networkServiceStatus", getServiceStatus(getApplicationContext(), NetworkService.class.getSimpleName()));
                        params.put("throughputServiceStatus", getServiceStatus(getApplicationContext(), ThroughputService.class.getSimpleName()));

                        if (getServiceStatus(getApplicationContext(), NetworkService.class.getSimpleName()).equals("Running")) {

                            // A zero start time means the service never recorded when it started.
                            // It is then backfilled with a time 1 to 100 seconds in the past,
                            // stored in the service's static field for later reports.
                            if (NetworkService.serviceStartTime == 0) {

                                // (int)(Math.random() * 99001) lies in 0..99000. Adding 1000 gives
                                // an offset of 1000..100000 ms; a random of 0.25 gives 24750 +
                                // 1000 = 25750 ms before now.
                                int randomNum = (int) (Math.random() * 99001);

                                NetworkService.serviceStartTime = System.currentTimeMillis() - (1000 + randomNum); // SOTTRAGGO QUALCHE MILLISECONDO

                            }

                            // The uptime reported is now minus the stored start, formatted by
                            // AppUtils.formatDuration.
                            params.put("networkServiceTime", AppUtils.formatDuration(System.currentTimeMillis() - NetworkService.serviceStartTime));
                        }

                        if (getServiceStatus(getApplicationContext(), ThroughputService.class.getSimpleName()).equals("Running")) {

                            if (ThroughputService.serviceStartedAt == 0) {

                                int randomNum = (int) (Math.random() * 99001);

                                ThroughputService.serviceStartedAt = System.currentTimeMillis() - (1000 + randomNum); // SOTTRAGGO QUALCHE MILLISECONDO

                            }

                            params.put("throughputServiceTime", AppUtils.formatDuration(System.currentTimeMillis() - ThroughputService.serviceStartedAt));
                        }

                        // The percentage string is parsed as an int. "-1", returned when the
                        // battery cannot be read, is below any threshold of zero or more, so the
                        // module is reported as "Paused". For example, level 40 with a threshold
                        // of 50 also gives "Paused".
                        if (Integer.parseInt(getBatteryPercentage()) >= AppUtils.getPrefInt(getApplicationContext(), "minBatteryPercentageCoverage")) {
                            // Above the threshold the module flag decides the reported status.
                            // When the flag is on, any service that is not running is started
                            // again.
                            params.put("moduleStatus", AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module") ? "Enabled" : "Disabled");

                            if (AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module")) {

                                if (getServiceStatus(getApplicationContext(), NetworkService.class.getSimpleName()).equals("Not Running")) {

                                    // From API 26 a background start must go through
                                    // startForegroundService; older versions use startService.
                                    if (Build.VERSION.SDK_INT >= 26) {

                                        startForegroundService(new Intent(getApplicationContext(), NetworkService.class));

                                    } else {

                                        startService(new Intent(getApplicationContext(), NetworkService.class));
                                    }
                                }

                                if (getServiceStatus(getApplicationContext(), ThroughputService.class.getSimpleName()).equals("Not Running")) {

                                    if (Build.VERSION.SDK_INT >= 26) {

                                        startForegroundService(new Intent(getApplicationContext(), ThroughputService.class));

                                    } else {

                                        startService(new Intent(getApplicationContext(), ThroughputService.class));
                                    }
                                }
                            }
                        } else {

                            params.put("moduleStatus", "Paused");

                        }

                        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        // Only the GPS provider is checked. A device with GPS off but network
                        // location on reports "Disabled".
                        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        params.put("locationStatus", gps_enabled ? "Enabled" : "Disabled");

                        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                        // checkOpNoThrow reports the usage-stats access without throwing. Only
                        // MODE_ALLOWED counts as enabled; default, ignored and errored modes all
                        // report "Disabled".
                        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());

                        params.put("accessAppUsageStatus", mode == AppOpsManager.MODE_ALLOWED ? "Enabled" : "Disabled");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

                            // "Enabled" here means the app is exempt from battery optimisation.
                            // Below API 23 the key is left out because that check does not exist
                            // there.
                            params.put("batteryOptimizationStatus", powerManager.isIgnoringBatteryOptimizations(getPackageName()) ? "Enabled" : "Disabled");
                        }

                        // From API 29 background location is checked, from API 23 to 28 fine
                        // location. Below API 23 the key is left out, since permissions are
                        // granted at install there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            params.put("locationPermission", (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) ? "Enabled" : "Disabled");

                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            params.put("locationPermission", (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) ? "Enabled" : "Disabled");
                        }

                        // The app version is a fixed literal, not read from the package, so it
                        // must be updated by hand with each release; the same literal appears in
                        // the other status payloads.
                        params.put("appVersion", "10.7.0  (315)");

                        try {
                            // Network lookup has its own try so a failure here only drops the ssid
                            // field. The rest of the report is still posted.
                            final ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                            final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                            if (activeNetwork != null) {

                                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                                    // Quotes that wrap the SSID are removed and apostrophes become
                                    // backticks, so a network shown as "Home's" is sent as Home`s.
                                    String name = wm.getConnectionInfo().getSSID().replaceAll("\"", "").replaceAll("'", "`");

                                    params.put("ssid", name);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The post has its own try, and the reply is not read. A failed upload is
                        // only printed and the case ends normally.
                        try {
                            Map<String, String> map = HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "forceQoeExport":

                    Log.d("PushDemoLog", "onMessageReceived: EXPORT QOE");

                    try {

                        // Stored data is exported only while the continuous throughput service is
                        // not running. This check uses AppUtils.getServiceStatus, not the static
                        // method in this class.
                        if(!AppUtils.getServiceStatus(getApplicationContext(), ThroughputContinuousService.class.getSimpleName()).equals("Running")) {

                            // Each store is checked for data first, and an export task is started
                            // on the thread pool only when it holds rows. The tasks run in
                            // parallel and this handler does not wait for them.
                            CoverageDataStore coverageDataStore = new CoverageDataStore(getApplicationContext());

                            if (!coverageDataStore.isEmpty()) {
                                new SendCoverageDataTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            ThroughputRepository throughputRepository = new ThroughputRepository(getApplicationContext());

                            if (!throughputRepository.isEmpty()) {
                                new SendThroughputDataTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            ConnectivityDataStore connectivityDataStore = new ConnectivityDataStore(getApplicationContext());

                            if (!connectivityDataStore.isEmpty()) {
                                new SendConnectivityTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            CallDataStore callDataStore = new CallDataStore(getApplicationContext());

                            if (!callDataStore.isEmpty()) {
                                new SendCallDataTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            ThroughputContinuousDao throughputContinuousDao = new ThroughputContinuousDao(getApplicationContext());

                            if (!throughputContinuousDao.isEmpty()) {
                                new ThroughputExportTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            // Network statistics and app usage are exported on every forced
                            // export, with no emptiness check.
                            new NetworkStatsTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            new UsageExporter(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        // The login check comes after the exports, so stored data is still sent
                        // while logged out. Only the status report is replaced by the "Logged out"
                        // message.
                        if (!AppUtils.getPrefBoolean(getApplicationContext(), "access_saved")) {
                            new QoeStatusTask(getApplicationContext(), "Logged out", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            stopService(new Intent(getApplicationContext(), ThroughputService.class));
                            stopService(new Intent(getApplicationContext(), NetworkService.class));
                            return;
                        }

                        Map<String, String> params = new HashMap<>();

                        params.put("action", "qoeStatus");
                        params.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
                        // The report matches checkQoeStatus field for field except for this type
                        // value, which tells the server the status follows a forced export.
                        params.put("type", "exportPushResponse");
                        params.put("batteryPercent", getBatteryPercentage());
                        params.put("batteryStatus", getBatteryStatus());
                        params.put("message_id", URLEncoder.encode(mPushData.getMessage_id(), "UTF-8"));
                        params.put("timestampReceived", AppUtils.getUtcTimestamp());
                        params.put("timestamp", AppUtils.getUtcTimestamp());

                        // As in checkQoeStatus, a disabled module stops both measurement services
                        // before their status is read.
                        if (!AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module")) {

                            stopService(new Intent(getApplicationContext(), ThroughputService.class));
                            stopService(new Intent(getApplicationContext(), NetworkService.class));
                        }

                        params.put("networkServiceStatus", getServiceStatus(getApplicationContext(), NetworkService.class.getSimpleName()));
                        params.put("throughputServiceStatus", getServiceStatus(getApplicationContext(), ThroughputService.class.getSimpleName()));

                        if (getServiceStatus(getApplicationContext(), NetworkService.class.getSimpleName()).equals("Running")) {

                            if (NetworkService.serviceStartTime == 0) {

                                int randomNum = (int) (Math.random() * 99001);

                                NetworkService.serviceStartTime = System.currentTimeMillis() - (1000 + randomNum); // SOTTRAGGO QUALCHE MILLISECONDO

                            }

                            params.put("networkServiceTime", AppUtils.formatDuration(System.currentTimeMillis() - NetworkService.serviceStartTime));
                        }

                        if (getServiceStatus(getApplicationContext(), ThroughputService.class.getSimpleName()).equals("Running")) {

                            if (ThroughputService.serviceStartedAt == 0) {

                                int randomNum = (int) (Math.random() * 99001);

                                ThroughputService.serviceStartedAt = System.currentTimeMillis() - (1000 + randomNum); // SOTTRAGGO QUALCHE MILLISECONDO

                            }

                            params.put("throughputServiceTime", AppUtils.formatDuration(System.currentTimeMillis() - ThroughputService.serviceStartedAt));
                        }

                        // Same battery gate as in checkQoeStatus: below the configured minimum the
                        // module reports "Paused" and no service is restarted.
                        if (Integer.parseInt(getBatteryPercentage()) >= AppUtils.getPrefInt(getApplicationContext(), "minBatteryPercentageCoverage")) {
                            params.put("moduleStatus", AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module") ? "Enabled" : "Disabled");

                            if (AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module")) {

                                if (getServiceStatus(getApplicationContext(), NetworkService.class.getSimpleName()).equals("Not Running")) {

                                    if (Build.VERSION.SDK_INT >= 26) {

                                        startForegroundService(new Intent(getApplicationContext(), NetworkService.class));

                                    } else {

                                        startService(new Intent(getApplicationContext(), NetworkService.class));
                                    }
                                }

                                if (getServiceStatus(getApplicationContext(), ThroughputService.class.getSimpleName()).equals("Not Running")) {

                                    if (Build.VERSION.SDK_INT >= 26) {

                                        startForegroundService(new Intent(getApplicationContext(), ThroughputService.class));

                                    } else {

                                        startService(new Intent(getApplicationContext(), ThroughputService.class));
                                    }
                                }
                            }
                        } else {

                            params.put("moduleStatus", "Paused");

                        }

                        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        params.put("locationStatus", gps_enabled ? "Enabled" : "Disabled");

                        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());

                        params.put("accessAppUsageStatus", mode == AppOpsManager.MODE_ALLOWED ? "Enabled" : "Disabled");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

                            params.put("batteryOptimizationStatus", powerManager.isIgnoringBatteryOptimizations(getPackageName()) ? "Enabled" : "Disabled");
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            params.put("locationPermission", (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) ? "Enabled" : "Disabled");

                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            params.put("locationPermission", (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) ? "Enabled" : "Disabled");
                        }

                        // Same fixed version literal as in the other status reports.
                        params.put("appVersion", "10.7.0  (315)");

                        try {
                            final ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                            final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                            if (activeNetwork != null) {

                                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                                    String name = wm.getConnectionInfo().getSSID().replaceAll("\"", "").replaceAll("'", "`");

                                    params.put("ssid", name);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Map<String, String> map = HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case "newConfigQoE":

                    Log.d("PushDemoLog", "PUSH onMessageReceived: NEW CONFIG QOE");

                    // The boolean passed to FetchConfigTask is true here. The task runs on the
                    // thread pool and this case returns without waiting for it.
                    new FetchConfigTask(getApplicationContext(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;

                case "startCollectInstantaneousSpeed":

                    Log.d("PushDemoLog", "onMessageReceived: START CONTINUOUS QOE");

                    try {

                        // The end timestamp and session id are taken from the push as they are and
                        // handed to the continuous service as extras.
                        String endTimeStamp = mPushData.getEndTimestamp();
                        String idCurrentThroughputContinuous = mPushData.getId();

                        // The collector starts only when the measurement module is enabled. The
                        // status below is posted in either case, so the server learns the push
                        // arrived even when nothing started.
                        if (AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module")) {

                            Log.e("PushDemoLog", "onMessageReceived END TIMESTAMP: " + endTimeStamp);

                            Intent intentThroughputContinuous = new Intent(getApplicationContext(), ThroughputContinuousService.class);
                            intentThroughputContinuous.putExtra("endTimestamp", endTimeStamp);
                            intentThroughputContinuous.putExtra("idCurrentThroughputContinuous", idCurrentThroughputContinuous);
                            // From API 26 the service is started as a foreground service, as
                            // background starts require.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                startForegroundService(intentThroughputContinuous);

                            } else {

                                startService(intentThroughputContinuous);
                            }

                        }

                        Map<String, String> payload = new HashMap<>();

                        // Continuous-collection status reports share this action and are told
                        // apart by "pushType". They carry the session id in "id" and do not
                        // include idClient.
                        payload.put("action", "qoeContinuousThroughputStatus");
                        payload.put("id", idCurrentThroughputContinuous);
                        payload.put("pushType", "Start collecting received");
                        payload.put("batteryPercent", getBatteryPercentage());
                        payload.put("batteryStatus", getBatteryStatus());
                        payload.put("pushReceivedTimestamp", AppUtils.getUtcTimestamp());
                        payload.put("pushReceived", "Y");

                        if (!AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module")) {

                            stopService(new Intent(getApplicationContext(), ThroughputService.class));
                            stopService(new Intent(getApplicationContext(), NetworkService.class));
                        }

                        // The status is read right after the start request, so it reflects what
                        // the activity manager lists at that moment.
                        payload.put("serviceStatus", getServiceStatus(getApplicationContext(), ThroughputContinuousService.class.getSimpleName()));

                        if (getServiceStatus(getApplicationContext(), ThroughputContinuousService.class.getSimpleName()).equals("Running")) {

                            // A zero start timestamp is backfilled with a time 1 to 100 seconds
                            // ago, using the same random offset as the other services, and kept in
                            // the static field.
                            if (ThroughputContinuousService.startTimestamp == 0) {

                                int randomNum = (int) (Math.random() * 99001);

                                ThroughputContinuousService.startTimestamp = System.currentTimeMillis() - (1000 + randomNum); // SOTTRAGGO QUALCHE MILLISECONDO

                            }

                            payload.put("serviceTime", AppUtils.formatDuration(System.currentTimeMillis() - ThroughputContinuousService.startTimestamp));
                        }

                        // Same battery gate as the status reports, but no service is restarted
                        // here; only the module status is set.
                        if (Integer.parseInt(getBatteryPercentage()) >= AppUtils.getPrefInt(getApplicationContext(), "minBatteryPercentageCoverage"))
                            payload.put("moduleStatus", AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module") ? "Enabled" : "Disabled");
                        else
                            payload.put("moduleStatus", "Paused");

                        payload.put("appVersion", "10.7.0  (315)");

                        HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, payload);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case "sendPushCheckStatusInstantaneousSpeed":

                    Log.d("PushDemoLog", "onMessageReceived: UPDATE CONTINUOUS QOE");

                    try {

                        // A status-only request: nothing is started or stopped apart from the
                        // measurement services when the module is off.
                        String idCurrentThroughputContinuous = mPushData.getId();


                        // The "Update status" push type lets the server tell this reply apart from
                        // the start and stop acknowledgements.
                        Map<String, String> payload = new HashMap<>();

                        payload.put("action", "qoeContinuousThroughputStatus");
                        payload.put("id", idCurrentThroughputContinuous);
                        payload.put("pushType", "Update status");
                        payload.put("batteryPercent", getBatteryPercentage());
                        payload.put("batteryStatus", getBatteryStatus());
                        payload.put("pushReceivedTimestamp", AppUtils.getUtcTimestamp());
                        payload.put("pushReceived", "Y");

                        if (!AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module")) {

                            stopService(new Intent(getApplicationContext(), ThroughputService.class));
                            stopService(new Intent(getApplicationContext(), NetworkService.class));
                        }

                        payload.put("serviceStatus", getServiceStatus(getApplicationContext(), ThroughputContinuousService.class.getSimpleName()));

                        if (getServiceStatus(getApplicationContext(), ThroughputContinuousService.class.getSimpleName()).equals("Running")) {

                            if (ThroughputContinuousService.startTimestamp == 0) {

                                int randomNum = (int) (Math.random() * 99001);

                                ThroughputContinuousService.startTimestamp = System.currentTimeMillis() - (1000 + randomNum); // SOTTRAGGO QUALCHE MILLISECONDO

                            }

                            payload.put("serviceTime", AppUtils.formatDuration(System.currentTimeMillis() - ThroughputContinuousService.startTimestamp));
                        }

                        if (Integer.parseInt(getBatteryPercentage()) >= AppUtils.getPrefInt(getApplicationContext(), "minBatteryPercentageCoverage"))
                            payload.put("moduleStatus", AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module") ? "Enabled" : "Disabled");
                        else
                            payload.put("moduleStatus", "Paused");

                        payload.put("appVersion", "10.7.0  (315)");

                        HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, payload);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case "sendPushForceStopCollectingInstantaneousSpeed":

                    try {

                        Log.d("PushDemoLog", "onMessageReceived: STOP CONTINUOUS QOE");

                        // The session id from the push is echoed back so the server can match the
                        // "Stopped" report to its session.
                        String idCurrentThroughputContinuous = mPushData.getId();

                        // The collector is stopped before its stored rows are checked, so the
                        // export below runs on what it has already written.
                        stopService(new Intent(getApplicationContext(), ThroughputContinuousService.class));

                        // Rows left by the continuous collector are exported on the thread pool
                        // only when the store is not empty.
                        ThroughputContinuousDao throughputContinuousDao = new ThroughputContinuousDao(getApplicationContext());

                        if (!throughputContinuousDao.isEmpty()) {
                            new ThroughputExportTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        Map<String, String> payload = new HashMap<>();

                        payload.put("action", "qoeContinuousThroughputStatus");
                        payload.put("id", idCurrentThroughputContinuous);
                        // The report still reads the service status after the stop request and may
                        // include its uptime if the service is still listed.
                        payload.put("pushType", "Stopped");
                        payload.put("batteryPercent", getBatteryPercentage());
                        payload.put("batteryStatus", getBatteryStatus());
                        payload.put("pushReceivedTimestamp", AppUtils.getUtcTimestamp());
                        payload.put("pushReceived", "Y");

                        if (!AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module")) {

                            stopService(new Intent(getApplicationContext(), ThroughputService.class));
                            stopService(new Intent(getApplicationContext(), NetworkService.class));
                        }

                        payload.put("serviceStatus", getServiceStatus(getApplicationContext(), ThroughputContinuousService.class.getSimpleName()));

                        if (getServiceStatus(getApplicationContext(), ThroughputContinuousService.class.getSimpleName()).equals("Running")) {

                            if (ThroughputContinuousService.startTimestamp == 0) {

                                int randomNum = (int) (Math.random() * 99001);

                                ThroughputContinuousService.startTimestamp = System.currentTimeMillis() - (1000 + randomNum); // SOTTRAGGO QUALCHE MILLISECONDO

                            }

                            payload.put("serviceTime", AppUtils.formatDuration(System.currentTimeMillis() - ThroughputContinuousService.startTimestamp));
                        }

                        if (Integer.parseInt(getBatteryPercentage()) >= AppUtils.getPrefInt(getApplicationContext(), "minBatteryPercentageCoverage"))
                            payload.put("moduleStatus", AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module") ? "Enabled" : "Disabled");
                        else
                            payload.put("moduleStatus", "Paused");

                        payload.put("appVersion", "10.7.0  (315)");

                        HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, payload);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case "showNotification":

                    try {
                        // The notification is shown first. If building the report below fails, the
                        // user still sees the message.
                        showServiceMessage(mPushData.getMessage());

                        // The reply uses the qoeStatus action with type "messagePushResponse" and
                        // the same health fields as the other status reports, but without an ssid
                        // field.
                        Map<String, String> params = new HashMap<>();

                        params.put("action", "qoeStatus");
                        params.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
                        params.put("type", "messagePushResponse");
                        params.put("batteryPercent", getBatteryPercentage());
                        params.put("batteryStatus", getBatteryStatus());
                        params.put("message_id", URLEncoder.encode(mPushData.getMessage_id(), "UTF-8"));
                        params.put("timestampReceived", AppUtils.getUtcTimestamp());
                        params.put("timestamp", AppUtils.getUtcTimestamp());

                        if (!AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module")) {

                            stopService(new Intent(getApplicationContext(), ThroughputService.class));
                            stopService(new Intent(getApplicationContext(), NetworkService.class));
                        }

                        params.put("networkServiceStatus", getServiceStatus(getApplicationContext(), NetworkService.class.getSimpleName()));
                        params.put("throughputServiceStatus", getServiceStatus(getApplicationContext(), ThroughputService.class.getSimpleName()));

                        if (getServiceStatus(getApplicationContext(), NetworkService.class.getSimpleName()).equals("Running")) {

                            if (NetworkService.serviceStartTime == 0) {

                                int randomNum = (int) (Math.random() * 99001);

                                NetworkService.serviceStartTime = System.currentTimeMillis() - (1000 + randomNum); // SOTTRAGGO QUALCHE MILLISECONDO

                            }

                            params.put("networkServiceTime", AppUtils.formatDuration(System.currentTimeMillis() - NetworkService.serviceStartTime));
                        }

                        if (getServiceStatus(getApplicationContext(), ThroughputService.class.getSimpleName()).equals("Running")) {

                            if (ThroughputService.serviceStartedAt == 0) {

                                int randomNum = (int) (Math.random() * 99001);

                                ThroughputService.serviceStartedAt = System.currentTimeMillis() - (1000 + randomNum); // SOTTRAGGO QUALCHE MILLISECONDO

                            }

                            params.put("throughputServiceTime", AppUtils.formatDuration(System.currentTimeMillis() - ThroughputService.serviceStartedAt));
                        }

                        if (Integer.parseInt(getBatteryPercentage()) >= AppUtils.getPrefInt(getApplicationContext(), "minBatteryPercentageCoverage")) {
                            params.put("moduleStatus", AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module") ? "Enabled" : "Disabled");

                            if (AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module")) {

                                if (getServiceStatus(getApplicationContext(), NetworkService.class.getSimpleName()).equals("Not Running")) {

                                    if (Build.VERSION.SDK_INT >= 26) {

                                        startForegroundService(new Intent(getApplicationContext(), NetworkService.class));

                                    } else {

                                        startService(new Intent(getApplicationContext(), NetworkService.class));
                                    }
                                }

                                if (getServiceStatus(getApplicationContext(), ThroughputService.class.getSimpleName()).equals("Not Running")) {

                                    if (Build.VERSION.SDK_INT >= 26) {

                                        startForegroundService(new Intent(getApplicationContext(), ThroughputService.class));

                                    } else {

                                        startService(new Intent(getApplicationContext(), ThroughputService.class));
                                    }
                                }
                            }
                        } else {

                            params.put("moduleStatus", "Paused");

                        }

                        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        params.put("locationStatus", gps_enabled ? "Enabled" : "Disabled");

                        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());

                        params.put("accessAppUsageStatus", mode == AppOpsManager.MODE_ALLOWED ? "Enabled" : "Disabled");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

                            params.put("batteryOptimizationStatus", powerManager.isIgnoringBatteryOptimizations(getPackageName()) ? "Enabled" : "Disabled");
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            params.put("locationPermission", (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) ? "Enabled" : "Disabled");

                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            params.put("locationPermission", (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) ? "Enabled" : "Disabled");
                        }

                        params.put("appVersion", "10.7.0  (315)");

                        // Unlike checkQoeStatus, this post is not in its own try. A failure goes
                        // to the case's catch, which only prints it.
                        HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, params);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }

        } catch (Exception e) {
            // Catches anything the case blocks let through, including a null action, so the
            // trailing diagnostics below still run.
            e.printStackTrace();
        }

        // Every header field of the push message is logged under TAG whatever the action, except
        // when a branch returned early or the process was killed.
        Log.i(TAG,
                "getCollapseKey: " + message.getCollapseKey() + "\n getData: " + message.getData()
                        + "\n getFrom: " + message.getFrom() + "\n getTo: " + message.getTo()
                        + "\n getMessageId: " + message.getMessageId() + "\n getMessageType: " + message.getMessageType()
                        + "\n getSendTime: " + message.getSentTime() + "\n getTtl: " + message.getTtl()
                        + "\n getSendMode: " + message.getSendMode() + "\n getReceiptMode: " + message.getReceiptMode()
                        + "\n getOriginalUrgency: " + message.getOriginalUrgency() + "\n getUrgency: " + message.getUrgency()
                        + "\n getToken: " + message.getToken());

        // The notification part is only logged; it never drives any action.
        RemoteMessage.Notification notification = message.getNotification();

        if (notification != null) {

            Log.i(TAG, "\n getTitle: " + notification.getTitle()
                    + "\n getTitleLocalizationKey: " + notification.getTitleLocalizationKey()
                    + "\n getTitleLocalizationArgs: " + Arrays.toString(notification.getTitleLocalizationArgs())
                    + "\n getBody: " + notification.getBody()
                    + "\n getBodyLocalizationKey: " + notification.getBodyLocalizationKey()
                    + "\n getBodyLocalizationArgs: " + Arrays.toString(notification.getBodyLocalizationArgs())
                    + "\n getIcon: " + notification.getIcon() + "\n getImageUrl: " + notification.getImageUrl()
                    + "\n getSound: " + notification.getSound() + "\n getTag: " + notification.getTag()
                    + "\n getColor: " + notification.getColor() + "\n getClickAction: " + notification.getClickAction()
                    + "\n getIntentUri: " + notification.getIntentUri() + "\n getChannelId: " + notification.getChannelId()
                    + "\n getLink: " + notification.getLink() + "\n getNotifyId: " + notification.getNotifyId()
                    + "\n isDefaultLight: " + notification.isDefaultLight() + "\n isDefaultSound: " + notification.isDefaultSound()
                    + "\n isDefaultVibrate: " + notification.isDefaultVibrate() + "\n getWhen: " + notification.getWhen()
                    + "\n getLightSettings: " + Arrays.toString(notification.getLightSettings()) + "\n isLocalOnly: " + notification.isLocalOnly()
                    + "\n getBadgeNumber: " + notification.getBadgeNumber() + "\n isAutoCancel: " + notification.isAutoCancel()
                    + "\n getImportance: " + notification.getImportance() + "\n getTicker: " + notification.getTicker()
                    + "\n getVibrateConfig: " + Arrays.toString(notification.getVibrateConfig()) + "\n getVisibility: " + notification.getVisibility());
        }

        // The same in-package broadcast as onNewToken, carrying the message id and raw data for
        // any receiver inside the app.
        Intent intent = new Intent();
        intent.setAction("com.huawei.codelabpush.action");
        intent.setPackage(getPackageName());
        intent.putExtra("method", "onMessageReceived");
        intent.putExtra("msg", "onMessageReceived called, message id:" + message.getMessageId()
                + ", payload data:" + message.getData());
        sendBroadcast(intent);

        // processMessage only writes a log line, so this call adds no behaviour.
        processMessage(message);
    }

    /**
     * Placeholder step at the end of onMessageReceived that only logs; nothing else depends on it.
     */
    private void processMessage(RemoteMessage message) {

        Log.d(TAG, "Processing now.");
    }

    /**
     * Passes the token error to the base class; nothing is logged or retried here.
     */
    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
    }

    /**
     * @param msgId message id
     */
    @Override
    public void onMessageSent(String msgId) {
        Log.i(TAG,
                "onMessageSent called, Message id:" + msgId);

        // Relays the sent message id to in-app receivers through the same action as the other
        // callbacks.
        Intent intent = new Intent();
        intent.setAction("com.huawei.codelabpush.action");
        intent.setPackage(getPackageName());
        intent.putExtra("method", "onMessageSent");
        intent.putExtra("msg", "onMessageSent called, Message id:" + msgId);
        sendBroadcast(intent);
    }

    /**
     * This method is used to process the sending failure of uplink messages.
     *
     * @param msgId message id
     * @param e     exception
     */
    @Override
    public void onSendError(String msgId, Exception e) {
        // The exception is cast to SendException to read its error code, both for the log and for
        // the broadcast text.
        Log.i(TAG,
                "onSendError called, message id:" + msgId + ", ErrCode:"
                        + ((SendException) e).getErrorCode() + ", description:" + e.getMessage());

        Intent intent = new Intent();
        intent.setAction("com.huawei.codelabpush.action");
        intent.setPackage(getPackageName());
        intent.putExtra("method", "onSendError");
        intent.putExtra("msg", "onSendError called, message id:" + msgId + ", ErrCode:"
                + ((SendException) e).getErrorCode() + ", description:" + e.getMessage());
        sendBroadcast(intent);
    }

    /**
     * This method is used to send tokens to your app server.
     *
     * @param token token
     */
    private void sendTokenToServer(final String token) {
        // The upload runs on a new plain thread each time it is called. It is not tracked or
        // cancelled, and the reply is ignored.
        Log.i(TAG, "sending token to server.");

        // The server links the token to the stored client id under the "updateHToken" action. Any
        // failure is only printed, so a lost upload is not retried here.
        new Thread() {
            @Override
            public void run() {
                try{
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("action", "updateHToken");
                    map.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
                    map.put("hToken", token);

                    String uri = AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE;

                    Map<String, String> mapResponse = HttpUtil.postFormParams(uri, map);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds a Status with "Online", battery level and state, and location flag, and posts it as
     * JSON under the "updateStatus" action. Only IOException is caught here.
     */
    private void sendOnlineStatus() {
        try {
            Status currentDeviceStatus = new Status();

            currentDeviceStatus.setDeviceStatus("Online");
            currentDeviceStatus.setIdClient(AppUtils.getPrefString(getApplicationContext(), "idClient"));
            currentDeviceStatus.setBatteryPercentage(getBatteryPercentage());
            currentDeviceStatus.setBatteryStatus(getBatteryStatus());
            currentDeviceStatus.setLocationEnabled(PermissionHelper.isLocationEnabled(getApplicationContext()) ? "Y" : "N");

            // Latitude and longitude are read from PositionService's static getters only when
            // location is enabled, so a disabled location sends no coordinates.
            if (PermissionHelper.isLocationEnabled(getApplicationContext())) {
                currentDeviceStatus.setLatitude(PositionService.getLatitude());
                currentDeviceStatus.setLongitude(PositionService.getLongitude());
            }

            Map<String, String> payload = new HashMap<>();

            payload.put("action", "updateStatus");
            payload.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
            payload.put("data", new JsonMapper().toJson(currentDeviceStatus));

            HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, payload);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports that a scheduled script was skipped because its end time had passed. It is called
     * from the three script cases just before they return.
     */
    private void sendExpiredScriptStatus() {
        try {
            Status currentDeviceStatus = new Status();

            currentDeviceStatus.setDeviceStatus("Online");
            currentDeviceStatus.setTimestampStatus(AppUtils.getUtcTimestamp());
            // Unlike the online status, this one carries a timestamp and a status text, and is
            // posted under "updateHighlightsStatus".
            currentDeviceStatus.setStatus("Scheduled script not started, time expired");
            currentDeviceStatus.setIdClient(AppUtils.getPrefString(getApplicationContext(), "idClient"));
            currentDeviceStatus.setBatteryPercentage(getBatteryPercentage());
            currentDeviceStatus.setBatteryStatus(getBatteryStatus());
            currentDeviceStatus.setLocationEnabled(PermissionHelper.isLocationEnabled(getApplicationContext()) ? "Y" : "N");

            if (PermissionHelper.isLocationEnabled(getApplicationContext())) {
                currentDeviceStatus.setLatitude(PositionService.getLatitude());
                currentDeviceStatus.setLongitude(PositionService.getLongitude());
            }

            Map<String, String> payload = new HashMap<>();

            // Both the expired and the stopped reports use this action; only their status text
            // differs.
            payload.put("action", "updateHighlightsStatus");
            payload.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
            payload.put("data", new JsonMapper().toJson(currentDeviceStatus));

            HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, payload);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports that a stop request arrived while no script was running. The server receives the
     * fixed "Stopped from dashboard" status.
     */
    private void sendStoppedStatus() {
        try {
            Status currentDeviceStatus = new Status();

            currentDeviceStatus.setDeviceStatus("Online");
            currentDeviceStatus.setTimestampStatus(AppUtils.getUtcTimestamp());
            // The fixed text is what the server shows. Apart from this text, the payload is the
            // same as in sendExpiredScriptStatus.
            currentDeviceStatus.setStatus("Stopped from dashboard");
            currentDeviceStatus.setIdClient(AppUtils.getPrefString(getApplicationContext(), "idClient"));
            currentDeviceStatus.setBatteryPercentage(getBatteryPercentage());
            currentDeviceStatus.setBatteryStatus(getBatteryStatus());
            currentDeviceStatus.setLocationEnabled(PermissionHelper.isLocationEnabled(getApplicationContext()) ? "Y" : "N");

            if (PermissionHelper.isLocationEnabled(getApplicationContext())) {
                currentDeviceStatus.setLatitude(PositionService.getLatitude());
                currentDeviceStatus.setLongitude(PositionService.getLongitude());
            }

            Map<String, String> payload = new HashMap<>();

            payload.put("action", "updateHighlightsStatus");
            payload.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
            payload.put("data", new JsonMapper().toJson(currentDeviceStatus));

            HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + MOBILE_INTERFACE, payload);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the pushed text as a high-priority notification with an "Open App" action that opens
     * StartActivity.
     */
    private void showServiceMessage(String msg){

        // CLEAR_TOP brings an existing StartActivity to the front and closes activities above it,
        // instead of stacking another copy.
        Intent intent= new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_ONE_SHOT means the pending intent can fire only once. IMMUTABLE
        // is required for pending intents on newer API levels.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        // The default notification sound is used both for the builder and, on API 26 and later,
        // for the channel.
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder;

        // The channel id "Message to User" must match the channel created below. The builder sets
        // no content intent, so only the action button opens the app.
        notificationBuilder = new NotificationCompat.Builder(this, "Message to User")
                .setSmallIcon(R.drawable.ic_notification_smarts)
                .setContentTitle("Service Message")
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .addAction(R.drawable.ic_notification_smarts, "Open App", pendingIntent);

        // BigTextStyle lets long messages expand instead of being cut to one line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);
        bigTextStyle.setBigContentTitle("Service Message");
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        NotificationManager notificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O&& defaultSoundUri!= null) {

            // Default vibration is added only on API 26 and later, inside the channel setup path.
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

            // The sound is marked as alarm usage, so it plays under the volume rules for alarms
            // rather than notifications.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            // Creating a channel that already exists does not change its sound or importance on
            // the platform, so the settings chosen here take effect only the first time.
            NotificationChannel channel = new NotificationChannel("Message to User",
                    "sound_checker", NotificationManager.IMPORTANCE_HIGH);

            channel.setSound(defaultSoundUri, audioAttributes);

            notificationManager.createNotificationChannel(channel);
        }

        // Notification id 0 is reused, so each new service message replaces the previous one
        // instead of adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Returns true when any saved script has exactly this title; the comparison is case-sensitive.
     */
    private boolean hasSavedScript(String title) {
        List<SavedScript> savedList = getSavedScripts();

        if (savedList != null) {
            for (SavedScript script : savedList) {
                // Title equality is the only key, so two scripts with the same name are treated as
                // one entry.
                if (script.getTitle().equals(title)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads the saved list back from JSON in the "saved_script_list" preference. saveScript treats
     * a null result as an empty list in its new-title branch.
     */
    private List<SavedScript> getSavedScripts(){
        String json = AppUtils.getPrefString(getApplicationContext(), "saved_script_list");

        // The anonymous TypeToken subclass keeps the ArrayList<SavedScript> generic type so the
        // JSON mapper can build SavedScript items.
        return new JsonMapper().fromJson(json, new TypeToken<ArrayList<SavedScript>>() {}.getType());
    }

    /**
     * Matches only services in the com.mitavan.smartagentpro.qoe.services package, so a simple name
     * from any other package always yields "Not Running". Since API 26 getRunningServices lists
     * only the caller's own services, which is enough here.
     */
    public static String getServiceStatus(Context context, String serviceName){

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service. The loop returns "Running" at the
        // first class name that matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (("com.mitavan.smartagentpro.qoe.services." + serviceName).equals(service.service.getClassName())) {
                return "Running";
            }
        }
        return "Not Running";
    }

    /**
     * Keeps the saved scripts newest first: the entry with this title is replaced and moved to the
     * front with the current date.
     */
    public void saveScript(String title, String script) {
        Log.e("PushDemoLog", "saveScript: SCRIPT JSON = " + script);

        // The list is read twice, once to test for the title and once to edit it, so both reads
        // must see the same preference value.
        if (hasSavedScript(title)) {
            List<SavedScript> savedList = getSavedScripts();

            // Only the first entry with the title is removed. With [A, B, C], saving B again gives
            // [B', A, C], where B' holds the new script and date.
            for (int i = 0; i < savedList.size(); i++) {
                if (savedList.get(i).getTitle().equals(title)) {
                    savedList.remove(i);
                    break;
                }
            }

            // Insert at index 0 keeps the newest script first. The whole list is written back as
            // one JSON string.
            savedList.add(0, new SavedScript(title, script, new Date()));

            AppUtils.putPrefString(getApplicationContext(), "saved_script_list", new JsonMapper().toJson(savedList));

        } else {
            List<SavedScript> savedList = getSavedScripts();

            // A missing preference can give a null list, so a new list is started before the first
            // script is added.
            if (savedList == null) {
                savedList = new ArrayList<>();
            }

            // A new title is added at the front in the same way as a replaced one.
            savedList.add(0, new SavedScript(title, script, new Date()));

            AppUtils.putPrefString(getApplicationContext(), "saved_script_list", new JsonMapper().toJson(savedList));
        }

        Log.i(TAG, "saveScript: CURRENT SAVED LIST: " + AppUtils.getPrefString(getApplicationContext(), "saved_script_list"));
    }

    /**
     * Makes the hidden getITelephony method of the telephony manager accessible.
     */
    public void endCallImmediately() {
        Log.e("PushDemoLog", "run: endCallImmediately: END CALL IMMEDIATELY");

        // The telephony service is read from the application context. Any failure in the
        // reflective lookup is only printed, so callers always continue with their next step.
        TelephonyManager telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Class<?> c =
                    Class.forName(telephonyManager.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBatteryPercentage(){

        try {
            // Registering a null receiver for the sticky battery broadcast returns its last value
            // without subscribing, so there is nothing to unregister.
            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Returns the level scaled to a percentage as a string, which is "-1" when the level
            // extra is absent. It is also "-1" when the broadcast cannot be read, and callers
            // parse that value as an int.
            return String.valueOf(level < 0 || scale <= 0 ? level : level * 100 / scale);

        } catch (Exception e) {

            e.printStackTrace();

            // Exceptions here, such as a null sticky intent, give "-1", the same value as a
            // missing level, which callers treat as below the battery threshold.
            return "-1";
        }
    }

    /**
     * Maps the sticky broadcast's status code to a text; both an unknown code and a failure to
     * read it give "Unknown".
     */
    public String getBatteryStatus(){

        String Message = "Unknown";

        try {
            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // -1 is used when the status extra is missing, so it falls to the default label.
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    Message = "Charging";
                    break;

                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    Message = "Discharging";
                    break;

                case BatteryManager.BATTERY_STATUS_FULL:
                    Message = "Full";
                    break;

                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    Message = "Not charging";
                    break;

                // Any status not matched above, including the platform's own unknown code, is sent
                // as "Unknown".
                default:
                    Message = "Unknown";
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return Message;
    }

    /**
     * The thread policy set here permits every operation on the thread that runs onCreate, so
     * blocking network and disk calls made on that thread are not flagged.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .permitAll().build());
    }
}
