/*
 * Handles the app's alarm broadcasts. After checking a saved login flag, it dispatches on the
 * intent's TYPE extra: EXPORT uploads stored measurements and then, like COVERAGE_OLD, starts the
 * coverage service and matches the last known location against saved position triggers. A trigger
 * fires only inside one of its circles, its validity dates and its daily slot, and outside the
 * cool-down left by its previous firing. Firing saves a record under lastTrigger_ plus the trigger
 * id and starts StartTriggerTask. Every alarm then stops the measurement services when qoe_module
 * is off and, ten seconds later, fetches fresh trigger lists.
 */
package com.mitavan.smartagentpro.qoe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.qoe.models.LastTrigger3GSO;
import com.mitavan.smartagentpro.qoe.models.Position3GSO;
import com.mitavan.smartagentpro.qoe.models.Trigger;
import com.mitavan.smartagentpro.qoe.services.CoverageService;
import com.mitavan.smartagentpro.qoe.services.NetworkService;
import com.mitavan.smartagentpro.qoe.services.ThroughputContinuousService;
import com.mitavan.smartagentpro.qoe.services.ThroughputService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.gson.Gson;

import com.google.android.gms.location.LocationServices;

import app.tasks.FetchSurveyTriggerTask;
import app.tasks.FetchTriggerTask;
import app.tasks.NetworkStatsTask;
import app.tasks.QoeStatusTask;
import app.tasks.QoeUtils;
import app.tasks.SendCallDataTask;
import app.tasks.SendConnectivityTask;
import app.tasks.SendCoverageDataTask;
import app.tasks.SendThroughputDataTask;
import app.tasks.StartTriggerTask;
import app.tasks.ThroughputExportTask;
import app.tasks.UsageExporter;

import app.db.CallDataStore;
import app.db.ConnectivityDataStore;
import app.db.CoverageDataStore;
import app.db.ThroughputContinuousDao;
import app.db.ThroughputRepository;

/**
 * Extends WakefulBroadcastReceiver so that startWakefulService can hold a wake lock while a
 * service started on pre-Oreo devices spins up.
 */
public class AlarmBroadCastReceiver extends WakefulBroadcastReceiver {
    PowerManager.WakeLock wakeLock = null;

    /**
     * Applies three gates in order and returns false at the first that fails: now strictly inside
     * the validity period, now strictly inside today's time slot, and now outside the cool-down of
     * the last firing. It expects locationTask to already hold a non-null location.
     */
    private boolean checkTriggerStartConditions(Trigger trigger, Task<Location> locationTask, Context context) {
        Log.w("AlarmBroadCastReceiver", "onComplete: TRIGGER DA CONTROLLARE " + new Gson().toJson(trigger));
        // Both bounds are exclusive, so at exactly the start or end millisecond the trigger counts
        // as outside its period.
        if (System.currentTimeMillis() > QoeUtils.parseTimestampMillis(trigger.getStartPeriodValidity()) && System.currentTimeMillis() < QoeUtils.parseTimestampMillis(trigger.getEndPeriodValidity())) {
            // The slot is rebuilt from today's date on each call, so a slot whose end time is
            // earlier than its start time can never pass this test.
            if (System.currentTimeMillis() > QoeUtils.parseTimestampMillis(QoeUtils.getCurrentDate() + " " + trigger.getStartTimeslot()) && System.currentTimeMillis() < QoeUtils.parseTimestampMillis(QoeUtils.getCurrentDate() + " " + trigger.getEndTimeslot())) {
                // When the stored preference parses to null, the cool-down test below is skipped
                // and the method returns true.
                LastTrigger3GSO lastTrigger = new Gson().fromJson(QoeUtils.getStringPref(context, "lastTrigger_" + trigger.getId()), LastTrigger3GSO.class);
                Log.w("AlarmBroadCastReceiver", "onComplete: ULTIMO TRIGGER " + QoeUtils.getStringPref(context, "lastTrigger_" + trigger.getId()));
                // Blocks only when both hold: the device lies within the stored radius (kept in
                // kilometres, hence the factor 1000 against metres) and now is before the stored
                // timestamp plus timeInSamePosition minutes. Example: a value of 30 adds
                // 30*60*1000 = 1,800,000 ms.
                if (lastTrigger != null && QoeUtils.distanceMeters(lastTrigger.getLatitude(), lastTrigger.getLongitude(), locationTask.getResult().getLatitude(), locationTask.getResult().getLongitude()) <= lastTrigger.getRadius() * 1000.0 && System.currentTimeMillis() < lastTrigger.getTimestamp() + (trigger.getTimeInSamePosition() * 60 * 1000)) {
                    Log.e("AlarmBroadCastReceiver", "checkTriggerStartConditions: INTERVALLO NON TRASCORSO");
                    return false;
                }
                return true;
            } else {
                Log.e("AlarmBroadCastReceiver", "checkTriggerStartConditions: FUORI TIME SLOT");
                return false;
            }
        } else {
            Log.e("AlarmBroadCastReceiver", "checkTriggerStartConditions: FUORI DATA DI VALIDITA'");
            return false;
        }
    }

    /**
     * Only when the continuous throughput service does not report Running, it starts a status
     * report and one upload task per local store that holds data, skipping empty stores. The first
     * exception from a check or task start is caught and printed, and the remaining uploads in
     * that call do not start.
     */
    public static void runExport(Context context) {
        // Saved before the running check, so the timestamp moves forward even when the export
        // itself is skipped.
        QoeUtils.saveStringPref(context, "lastExportMillis", "" + System.currentTimeMillis());
        try {
            // If getServiceStatus returns null, equals throws and the catch below absorbs it, so
            // no export runs.
            if (!QoeUtils.getServiceStatus(context, ThroughputContinuousService.class.getSimpleName()).equals("Running")) {
                new QoeStatusTask(context, "exportData", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                if (!new ThroughputRepository(context).isEmpty())
                    new SendThroughputDataTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                if (!new CallDataStore(context).isEmpty()) {
                    new SendCallDataTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // Network statistics and usage export start on every export, with no emptiness
                // check.
                new NetworkStatsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new UsageExporter(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                if (!new ThroughputContinuousDao(context).isEmpty())
                    new ThroughputExportTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // These two use execute() rather than the thread pool, so they go through
                // AsyncTask's default serial executor, one after another.
                if (!new ConnectivityDataStore(context).isEmpty())
                    new SendConnectivityTask(context).execute();
                if (!new CoverageDataStore(context).isEmpty())
                    new SendCoverageDataTask(context).execute();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e("AlarmBroadCastReceiver", "onReceive: Scatta l'allarme!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // Any alarm while access_saved is false ends here, so no export, trigger check, service
        // stop or delayed fetch happens.
        if (!QoeUtils.getBooleanPref(context, "access_saved")) {
            Log.e("AlarmBroadCastReceiver", "onReceive: LOGGED OUT ANNULLO");
            return;
        }
        Log.e("AlarmBroadCastReceiver", "onReceive: ALLARME HAS TYPE : -------------------------------  " + intent.hasExtra("TYPE"));
        Log.e("AlarmBroadCastReceiver", "onReceive: ALLARME TYPE : -------------------------------  " + intent.getStringExtra("TYPE"));
        try {
            if (QoeUtils.getStringPref(context, "lastSetAlarmTaskMillis") != null) {
                System.currentTimeMillis();
                Long.valueOf(QoeUtils.getStringPref(context, "lastSetAlarmTaskMillis"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An intent without TYPE skips the switch but still reaches the battery, service-stop and
        // fetch steps below.
        if (intent.hasExtra("TYPE")) {
            // getStringExtra returns null when the TYPE extra is not a String, and switching on a
            // null String throws NullPointerException, which nothing in this method catches.
            switch (intent.getStringExtra("TYPE")) {
                case "EXPORT":
                    Log.e("AlarmBroadCastReceiver", "onReceive: ALLARME EXPORTTTTTTTTTTTTTT --------------------------");
                    try {
                        runExport(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // an export alarm also runs the coverage check
                case "COVERAGE_OLD":
                    Log.e("AlarmBroadCastReceiver", "onReceive: ALLARME COVERAGEEEEEEEEEEE -------------------------------");
                    // From Android O the service must be started as a foreground service, which
                    // requires it to call startForeground soon after it starts.
                    if (QoeUtils.getBooleanPref(context, "qoe_module")) {
                        intent = new Intent(context, CoverageService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {

                            // startWakefulService holds a wake lock until the service calls
                            // completeWakefulIntent.
                            WakefulBroadcastReceiver.startWakefulService(context, intent);
                        }
                    }
                    try {
                        // Only when both fine and coarse location are denied does this return, and
                        // the return leaves onReceive entirely, skipping the battery, service-stop
                        // and delayed fetch steps too.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            Log.e("AlarmBroadCastReceiver", "onReceive: NO ACCESS_FINE_LOCATION PERMISSION ");
                            return;
                        }

                        // getLastLocation completes asynchronously and the listener runs later on
                        // the main thread; a null location makes getResult().getLatitude() throw,
                        // which the listener's outer catch absorbs.
                        LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> locationTask) {
                                try {

                                        Log.i("AlarmBroadCastReceiver", "onStartCommand:  LOCATION = " + locationTask.getResult().getLatitude() + " , " + locationTask.getResult().getLongitude() + " , ACCURACY = " + locationTask.getResult().getAccuracy());

                                        // Triggers come from the triggerInfo preference as a JSON
                                        // list; a null parse result only logs.
                                        ArrayList<Trigger> triggers = new Gson().fromJson(QoeUtils.getStringPref(context, "triggerInfo"), new TypeToken<ArrayList<Trigger>>() {
                                        }.getType());
                                        if (triggers != null) {
                                            for (Trigger trigger : triggers) {
                                                Log.e("AlarmBroadCastReceiver", "onComplete: TRIGGER " + new Gson().toJson(trigger));
                                                // Only triggers of type Only Position with a
                                                // position list are checked; a trigger with a null
                                                // type throws here and ends the whole loop through
                                                // the outer catch.
                                                if (trigger.getType().equals("Only Position") && trigger.getPosition3GSOList() != null) {
                                                    // Each position is parsed from strings per use, and
                                                    // a parse failure is caught per position so the next
                                                    // position is still tried.
                                                    for (Position3GSO p : trigger.getPosition3GSOList()) {
                                                        try {
                                                            Log.e("AlarmBroadCastReceiver", "onComplete: RADIUS " + Double.parseDouble(p.getRadius()));
                                                            // Example: radius "0.5" gives 500 metres, so a
                                                            // device 420 m from the centre is inside and one 600
                                                            // m away is not.
                                                            if (QoeUtils.distanceMeters(Double.parseDouble(p.getLatitude()), Double.parseDouble(p.getLongitude()), locationTask.getResult().getLatitude(), locationTask.getResult().getLongitude()) <= (Double.parseDouble(p.getRadius()) * 1000)) {
                                                                if (checkTriggerStartConditions(trigger, locationTask, context)) {
                                                                    Log.e("AlarmBroadCastReceiver", "onComplete: SCATTATO TRIGGER VALIDATO");
                                                                    // Stores the current location and the matched
                                                                    // radius, which checkTriggerStartConditions reads
                                                                    // back to enforce the cool-down.
                                                                    LastTrigger3GSO lastTrigger = new LastTrigger3GSO();
                                                                    lastTrigger.setLatitude(locationTask.getResult().getLatitude());
                                                                    lastTrigger.setLongitude(locationTask.getResult().getLongitude());
                                                                    lastTrigger.setRadius(Double.parseDouble(p.getRadius()));
                                                                    QoeUtils.saveStringPref(context, "lastTrigger_" + trigger.getId(), new Gson().toJson(lastTrigger));
                                                                    new StartTriggerTask(context, trigger).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                                    // The first trigger that fires ends the whole scan,
                                                                    // so at most one trigger starts per location result.
                                                                    return;
                                                                } else {
                                                                    Log.e("AlarmBroadCastReceiver", "onComplete: CONDIZIONI NON BUONE");
                                                                }

                                                            } else {
                                                                Log.e("AlarmBroadCastReceiver", "onComplete: FUORI DAL RAGGIO");
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                } else {
                                                    Log.e("AlarmBroadCastReceiver", "onComplete: ERRORE 11111111");
                                                }
                                            }
                                        } else {
                                            Log.e("AlarmBroadCastReceiver", "onComplete: TRIGGERS NULL");
                                        }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
        // When the battery meets minBatteryPercentageCoverage and qoe_module is on, a missing
        // throughput or network service is only logged here.
        if (QoeUtils.getBatteryLevel(context) >= QoeUtils.getIntPref(context, "minBatteryPercentageCoverage")) {
            if (QoeUtils.getBooleanPref(context, "qoe_module")) {
                if (!QoeUtils.isServiceRunning(context, ThroughputService.class.getSimpleName())) {
                    Log.e("AlarmBroadCastReceiver", "onStartCommand: ALARRM SERVICE THROUGHPUT NOT RUNNING");

                }
                if (!QoeUtils.isServiceRunning(context, NetworkService.class.getSimpleName())) {
                    Log.e("AlarmBroadCastReceiver", "onStartCommand: ALARM SERVICE NETWORK NOT RUNNING");
                }
            }
        }
        try {
            // Turning qoe_module off takes effect on the next alarm of any type that gets this
            // far, which stops both measurement services.
            if (!QoeUtils.getBooleanPref(context, "qoe_module")) {
                context.stopService(new Intent(context, ThroughputService.class));
                context.stopService(new Intent(context, NetworkService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // new Handler() binds to the calling thread's looper, and the posted fetches run ten
            // seconds after onReceive returns, and only if the process is still alive then.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new FetchTriggerTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new FetchSurveyTriggerTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
