/*
 * Receives system boot and package-update broadcasts, vendor carrier-aggregation broadcasts, and
 * the app's own client-id and script-restart requests, and reacts by starting services, posting
 * reports or updating shared state. onReceive switches on the action string. The boot and update
 * paths start QoE and position services, using startForegroundService from Android O on, and queue
 * AsyncTasks on the shared thread pool. syncAllData uploads locally stored measurement data
 * through separate tasks, but only while the continuous throughput service is not running.
 * restartTestScript rebuilds the TestScriptService intent from a ScriptStatus and launches it
 * together with MainActivity, sometimes after a delay. Two inner tasks post installation and
 * reboot status over HTTP as form parameters.
 */
package com.mitavan.smartagentpro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.settings.AppUtils;
import app.settings.HttpUtil;

import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.activities.StartActivity;
import com.mitavan.smartagentpro.models.ScriptStatus;
import com.mitavan.smartagentpro.qoe.services.QoeMainService;
import com.mitavan.smartagentpro.qoe.services.ThroughputContinuousService;
import com.mitavan.smartagentpro.qoe.services.ThroughputServiceTV;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.PositionService;
import com.mitavan.smartagentpro.services.TestScriptService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.tasks.NetworkStatsTask;
import app.tasks.QoeStatusTask;
import app.tasks.QoeUtils;
import app.tasks.SendCallDataTask;
import app.tasks.SendConnectivityTask;
import app.tasks.SendCoverageDataTask;
import app.tasks.SendThroughputDataTask;
import app.tasks.SetAlarmTask;
import app.tasks.ThroughputExportTask;
import app.tasks.UsageExporter;

import app.db.CallDataStore;
import app.db.ConnectivityDataStore;
import app.db.CoverageDataStore;
import app.db.ThroughputContinuousDao;
import app.db.ThroughputRepository;

import permissions.PermissionHelper;

/**
 * onReceive runs on the main thread and must return quickly, so network and database work is
 * handed to AsyncTasks or services.
 */
public class MainReceiver extends BroadcastReceiver {
    /**
     * Static, so it needs no receiver instance. Each non-empty store gets its own upload task. The
     * tasks run concurrently on AsyncTask.THREAD_POOL_EXECUTOR, so the order in which they finish
     * is not fixed.
     */
    public static void syncAllData(Context context) {

        // SEND DATA ONLY IF SERVICE IS NOT RUNNING
        AppUtils.putPrefString(context, "lastExportMillis", String.valueOf(System.currentTimeMillis()));
        try {
            // Only the exact status string "Running" suppresses the upload; any other status lets
            // it proceed.
            String serviceStatus = QoeUtils.getServiceStatus(context, ThroughputContinuousService.class.getSimpleName());
            if (!serviceStatus.equals("Running")) {
                // The stores are checked one after another. An exception from any constructor or
                // isEmpty call ends the sequence in the catch below, while tasks already queued
                // keep running.
                CoverageDataStore mCoverageDataStore = new CoverageDataStore(context);
                if (!mCoverageDataStore.isEmpty())
                    new SendCoverageDataTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                ThroughputRepository mThroughputRepository = new ThroughputRepository(context);
                if (!mThroughputRepository.isEmpty())
                    new SendThroughputDataTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                ConnectivityDataStore mConnectivityStore = new ConnectivityDataStore(context);
                if (!mConnectivityStore.isEmpty())
                    new SendConnectivityTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                CallDataStore mCallDataStore = new CallDataStore(context);
                if (!mCallDataStore.isEmpty())
                    new SendCallDataTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                ThroughputContinuousDao mThroughputContinuousDao = new ThroughputContinuousDao(context);
                if (!mThroughputContinuousDao.isEmpty())
                    new ThroughputExportTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // OTHER EXPORTS
                new NetworkStatsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // UsageExporter and QoeStatusTask, like NetworkStatsTask above, start without any
                // emptiness check whenever the service is not running. QoeStatusTask gets the
                // "exportData" command and a null third argument.
                new UsageExporter(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new QoeStatusTask(context, "exportData", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the saved script state into the intent extras, so TestScriptService can resume at the
     * stored test index and repetition. The remote-controlled flag becomes closeAtEnd. The script,
     * group and history ids are written to preferences before any start happens.
     */
    private void restartTestScript(final Context context, ScriptStatus scriptStatus) {
        final Intent scriptIntent = new Intent(context, TestScriptService.class);
        scriptIntent.putExtra("listJson", scriptStatus.getTestListJson());
        scriptIntent.putExtra("repeat", scriptStatus.isCyclic());
        scriptIntent.putExtra("closeAtEnd", scriptStatus.isRemoteControlled());
        scriptIntent.putExtra("currentIndex", scriptStatus.getCurrentTestIndex());
        scriptIntent.putExtra("currentRepetition", scriptStatus.getCurrentRepetition());
        scriptIntent.putExtra("maxRepetition", scriptStatus.getMaxRepetition());
        AppUtils.putPrefString(context, "id_script", scriptStatus.getIdScript());
        AppUtils.putPrefString(context, "id_group", scriptStatus.getIdGroup());
        AppUtils.putPrefString(context, "id_script_history", scriptStatus.getIdScriptHistory());
        // The launch path is chosen by overlay permission as it stands at the time of this call.
        if (PermissionHelper.isOverlayAllowed(context)) {
            PermissionHelper.clearScriptRunning(context);
            // The decision is postponed 5000 ms on the main looper. The runnable reads foreground
            // state and overlay permission again when it runs, so the state after those five
            // seconds decides whether MainActivity is opened and the service started.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { // Launch service with a delay
                @Override
                public void run() {
                    if (MainActivity.isInForeground() && !PermissionHelper.isOverlayAllowed(context)) {
                        context.startService(scriptIntent);
                    } else if(!MainActivity.isInForeground() && !PermissionHelper.isOverlayAllowed(context)) {
                        context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        context.startService(scriptIntent);
                    }
                }
            }, 5000);
        } else {
            // MainActivity is started with FLAG_ACTIVITY_NEW_TASK, which is required when starting
            // an activity from a receiver context. The service then starts at once.
            if (MainActivity.isInForeground() && !PermissionHelper.isOverlayAllowed(context)) {
                context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                context.startService(scriptIntent);
            } else if(!MainActivity.isInForeground() && !PermissionHelper.isOverlayAllowed(context)) {
                // When MainActivity was in the background, the service start is posted 10000 ms
                // after the activity launch, so it begins about ten seconds later.
                context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // Launch service with a delay
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startService(scriptIntent);
                    }
                }, 10000);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents without an action are ignored; switching on a null string would throw
        // NullPointerException.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case Intent.ACTION_BOOT_COMPLETED:
                    Log.e("MainReceiver", "onReceive: android.intent.action.BOOT_COMPLETED");
                    try {
                        // In remote-control mode, PositionService is restarted after boot. From
                        // Android O on, a service started from the background must go through
                        // startForegroundService.
                        if (AppUtils.getPrefBoolean(context, "remote_control")) {
                            Intent remoteService = new Intent(context, PositionService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(remoteService);
                            } else {
                                context.startService(remoteService);
                            }
                            // A reboot report is sent only if a script history id was stored
                            // earlier, for example by restartTestScript.
                            if (AppUtils.getPrefString(context, "id_script_history") != null) {
                                new RebootReportTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions from the remote-control part are caught here, so the QoE
                        // startup below still runs.
                        e.printStackTrace();
                    }
                    // QoE startup starts QoeMainService, then device-type-specific services, then
                    // the alarm task and a data sync.
                    if (QoeUtils.getBooleanPref(context, "qoe_module")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(new Intent(context, QoeMainService.class));
                        } else {
                            context.startService(new Intent(context, QoeMainService.class));
                            Log.e("MainReceiver", "launchServicesQoE: MALEDETTO LANCIA MAIN QOE");
                        }

                        // Any device_type other than exactly "SMARTPHONE", including a missing
                        // one, takes the else branch, which can start ThroughputServiceTV. Calling
                        // equals on the literal keeps a null preference from throwing.
                        if ("SMARTPHONE".equals(QoeUtils.getStringPref(context, "device_type"))) {
                            QoeUtils.getBooleanPref(context, "collectThroughputData");
                            QoeUtils.getBooleanPref(context, "collectOutOfService");
                        } else {
                            if (QoeUtils.getBooleanPref(context, "collectThroughputData")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Log.e("MainReceiver", "onReceive: START THROUGHPUT TV ........................");
                                    context.startForegroundService(new Intent(context, ThroughputServiceTV.class));
                                } else {
                                    context.startService(new Intent(context, ThroughputServiceTV.class));
                                }
                            }
                        }

                        // The alarm task runs on the pool, while syncAllData does its service and
                        // store checks here on the receiver thread before queueing its own tasks.
                        new SetAlarmTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        syncAllData(context);
                    }

                    break;
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                    Log.e("MainReceiver", "onReceive: android.intent.action.MY_PACKAGE_REPLACED");
                    Log.e("MainReceiver", "onReceive: AVVIO APP E MANDO ACK");
                    // After an app update, an installation acknowledgement is posted and
                    // StartActivity is opened in a new task, because a receiver has no activity
                    // task of its own.
                    new InstallationReportTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    context.startActivity(new Intent(context, StartActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    // Only QoeMainService is restarted after an update; the position and
                    // throughput services started at boot are not started here.
                    if (QoeUtils.getBooleanPref(context, "qoe_module")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(new Intent(context, QoeMainService.class));
                        } else {
                            context.startService(new Intent(context, QoeMainService.class));
                            Log.e("MainReceiver", "launchServicesQoE: MALEDETTO LANCIA MAIN QOE");
                        }
                    }
                    break;
                case "com.android.services.telephony.TelephonyConnectionService":
                    Log.d("MainReceiver", "onReceive: com.android.services.telephony.TelephonyConnectionService");
                    try {
                        // getExtras returns null when the intent carries no extras. The resulting
                        // NullPointerException is caught below, so this case only logs.
                        Bundle bundle = intent.getExtras();
                        Log.e("MainReceiver", "BUNDLE " + bundle.toString());
                        Set<String> keys = bundle.keySet();
                        for (String key : keys) {
                            Log.i("MainReceiver", "KEYSET " + key);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "com.sec.android.LTE_CA_PARAMETER":
                    Log.d("MainReceiver", "onReceive: com.sec.android.LTE_CA_PARAMETER");
                    try {
                        Bundle bundle = intent.getExtras();
                        Log.e("MainReceiver", "CA_PARAMETER BUNDLE " + bundle.toString());
                        Set<String> keys = bundle.keySet();
                        for (String key : keys) {
                            Log.i("MainReceiver", "CA_PARAMETER KEYSET " + key);
                        }

                        // Logs false when the caindicator extra is absent.
                        Log.e("MainReceiver", "onReceive: " + intent.getBooleanExtra("caindicator", false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "com.sec.android.LTE_WIDEBAND_INFO":
                    Log.d("MainReceiver", "onReceive: com.sec.android.LTE_WIDEBAND_INFO");
                    try {
                        // A missing caindicator extra counts as false, so such a broadcast clears
                        // the carrier-aggregation flag that NetworkMonitor holds statically.
                        NetworkMonitor.setCarrierAggregation(intent.getBooleanExtra("caindicator", false));
                        Log.i("MainReceiver", "onReceive: CARRIER AGGREGATION in Network Monitor: " + NetworkMonitor.isCarrierAggregation());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "com.lge.systemui.ACTION_Italy_CAT_6_CA_INDICATOR":
                    Log.d("MainReceiver", "onReceive: com.lge.systemui.ACTION_Italy_CAT_6_CA_INDICATOR");
                    try {
                        // Sets the same NetworkMonitor flag from the "4G+" extra, so whichever of
                        // the two broadcasts arrives last decides its value.
                        NetworkMonitor.setCarrierAggregation(intent.getBooleanExtra("4G+", false));
                        Log.i("MainReceiver", "onReceive: CARRIER AGGREGATION in Network Monitor: " + NetworkMonitor.isCarrierAggregation());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "com.mitavan.smartagentservice.GET_ID_CLIENT":
                    Log.d("MainReceiver", "onReceive: com.mitavan.smartagentservice.GET_ID_CLIENT");
                    // Answers the request with a broadcast under a different action name. It
                    // carries the client id and the client server URL read from preferences.
                    Intent broadcastIntent = new Intent("com.mitavan.smartagentpro.GET_ID_CLIENT");
                    broadcastIntent.putExtra("ID_CLIENT", AppUtils.getPrefString(context, "idClient"));
                    broadcastIntent.putExtra("URL_SERVER_CLIENT",  AppUtils.getPrefString(context, "url_server_client"));
                    AppUtils.broadcastToAllReceivers(context, broadcastIntent);
                    break;
                case "com.mitavan.smartagentservice.ACTION_RESTART_SCRIPT":
                    Log.d("MainReceiver", "onReceive: com.mitavan.smartagentservice.ACTION_RESTART_SCRIPT");
                    // A restart happens only when the status extra is present. The parcelable is
                    // cast to ScriptStatus outside any try block, so an extra of another type
                    // throws ClassCastException here.
                    if (intent.hasExtra("com.mitavan.smartagentservice.EXTRA_SCRIPT_STATUS")) {
                        restartTestScript(context, (ScriptStatus) intent.getParcelableExtra("com.mitavan.smartagentservice.EXTRA_SCRIPT_STATUS"));
                    }
            }
        }
    }

    /**
     * A non-static inner task that keeps the context passed in. It builds its request from the
     * idClient and ID_LICENSE preferences with a fixed status text.
     */
    private class InstallationReportTask extends AsyncTask<String, Integer, String> {
        private Context context;

        public InstallationReportTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("action", "updateApkResponse");
                params.put("idClient", AppUtils.getPrefString(context, "idClient"));
                params.put("idLicense", AppUtils.getPrefString(context, "ID_LICENSE"));
                params.put("status", "Installation completed");
                // A failed post is only printed; nothing retries it.
                HttpUtil.postFormParams("https://license.vendor.example/API/access/interface_mobile.php", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                Log.d("MainReceiver", "onPostExecute: INSTALLATION STATUS = " + s);
            }
        }
    }

    /**
     * Sends a "Reboot Completed" status with a UTC timestamp to the client server, serialized as
     * JSON in the data parameter.
     */
    private class RebootReportTask extends AsyncTask<String, Integer, String> {
        private Context context;

        public RebootReportTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The model type is fully qualified, so it is never confused with any other Status
                // type.
                com.mitavan.smartagentpro.models.Status status = new com.mitavan.smartagentpro.models.Status();
                status.setDeviceStatus("Reboot Completed");
                status.setDeviceTimestamp(AppUtils.getUtcTimestamp());
                status.setIdClient(AppUtils.getPrefString(context, "idClient"));
                Map<String, String> params = new HashMap<>();
                params.put("action", "updateHighlightsStatus");
                params.put("idClient", AppUtils.getPrefString(context, "idClient"));
                json.JsonMapper jsonMapper = new json.JsonMapper();
                params.put("data", jsonMapper.toJson(status));
                // The endpoint is the stored url_server_client with "mobile/interface.php"
                // appended directly, so the stored base must already end with a slash.
                HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", params);
                // "OK" means only that postFormParams returned without throwing; its response is
                // not examined.
                return "OK";
            } catch (Exception e) {
                e.printStackTrace();
                // Returning null on failure tells onPostExecute to skip its log line.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                Log.d("MainReceiver", "onPostExecute: UPDATE STATUS = " + s);
            }
        }
    }
}
