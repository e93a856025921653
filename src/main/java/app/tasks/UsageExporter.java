package app.tasks;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.db.AppTimeUsageStore;
import app.db.QoeDatabaseHelper;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.qoe.models.AppTimeUsage;
import com.mitavan.smartagentpro.qoe.models.ServerResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

import json.JsonMapper;
import app.settings.HttpUtil;

/**
 * Collects yesterday's foreground time and launch count of the apps listed in the "packages" pref
 * from the usage events, stores new rows in appTimeUsage, uploads every row without idServer and
 * writes back the server ids. NetworkStatsTask does the same for the per-app bytes.
 */
public class UsageExporter extends AsyncTask {

    public static String TAG = "UsageExporter";

    private boolean configChanged = false;

    private Context context;

    public UsageExporter(Context context) {
        this.context = context;
    }

    /**
     * One record per monitored package that came to the foreground yesterday. A launch is a move
     * to the foreground; the time counts until the next move to the background, or the end of the
     * day.
     */
    private List<AppTimeUsage> collectUsage(List<String> packages) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(start.getTime());

        Map<String, AppTimeUsage> usageByPackage = new LinkedHashMap<>();
        Map<String, Long> foregroundSince = new HashMap<>();

        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usageStatsManager.queryEvents(start.getTimeInMillis(), end.getTimeInMillis());
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            String appPackage = event.getPackageName();
            if (!packages.contains(appPackage))
                continue;
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                AppTimeUsage usage = usageByPackage.get(appPackage);
                if (usage == null) {
                    usage = newUsage(appPackage, day);
                    usageByPackage.put(appPackage, usage);
                }
                usage.launchCount++;
                foregroundSince.put(appPackage, event.getTimeStamp());
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                Long since = foregroundSince.remove(appPackage);
                if (since != null)
                    usageByPackage.get(appPackage).timeInForeground += event.getTimeStamp() - since;
            }
        }
        for (Map.Entry<String, Long> open : foregroundSince.entrySet())
            usageByPackage.get(open.getKey()).timeInForeground += end.getTimeInMillis() - open.getValue();

        // Stored in seconds.
        for (AppTimeUsage usage : usageByPackage.values())
            usage.timeInForeground = usage.timeInForeground / 1000;
        return new ArrayList<>(usageByPackage.values());
    }

    private AppTimeUsage newUsage(String appPackage, String day) {
        AppTimeUsage usage = new AppTimeUsage();
        usage.setIdClient(QoeUtils.getStringPref(context, "idClient"));
        usage.setIdLicense(QoeUtils.getStringPref(context, "ID_LICENSE"));
        usage.setIdAccount(QoeUtils.getStringPref(context, "ID_ACCOUNT"));
        usage.setIdDevice(QoeUtils.getStringPref(context, "ID_DEVICE"));
        usage.setAppPackage(appPackage);
        usage.setTimestamp(day);
        usage.setDate(day);
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simName = telephonyManager.getSimOperatorName();
            if (simName == null || simName.equals(""))
                simName = QoeUtils.getOperatorName(context, telephonyManager.getSimOperator());
            usage.setSimName(simName);
            usage.setSimMccMnc(telephonyManager.getSimOperator());
            usage.setNetworkOperator(telephonyManager.getNetworkOperatorName());
            usage.setNetworkOperatorCountry(QoeUtils.getCountryName(context, telephonyManager.getNetworkCountryIso()));
            usage.setSimMcc(telephonyManager.getSimOperator().substring(0, 3));
            usage.setSimMnc(telephonyManager.getSimOperator().substring(3));
            usage.setNetworkOperatorMcc(telephonyManager.getNetworkOperator().substring(0, 3));
            usage.setNetworkOperatorMnc(telephonyManager.getNetworkOperator().substring(3));
        } catch (Exception e) {
            Log.w(TAG, "newUsage: " + e);
        }
        return usage;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // skip the export if the previous one ran less than a minute ago
        if (QoeUtils.getStringPref(context, "lastExportMillis_appTimeUsage") != null) {
            if (System.currentTimeMillis() < (Long.parseLong(QoeUtils.getStringPref(context, "lastExportMillis_appTimeUsage")) + 60000L)) {
                Log.e(TAG, "doInBackground: EXPORT ANNULLATO");
                return null;
            }
        }
        QoeUtils.saveStringPref(context, "lastExportMillis_appTimeUsage", "" + System.currentTimeMillis());

        try {
            List<String> packages = new JsonMapper().fromJson(QoeUtils.getStringPref(context, "packages"), new TypeToken<ArrayList<String>>() {
            }.getType());
            if (packages == null)
                packages = new ArrayList<>();

            SQLiteDatabase db = new QoeDatabaseHelper(context).getWritableDatabase();

            for (AppTimeUsage usage : collectUsage(packages)) {
                // One row per client, licence, day and package: a second run on the same day adds
                // nothing.
                Cursor cursor = db.rawQuery("SELECT id FROM appTimeUsage WHERE idClient=? AND idLicense=? AND date=? AND appPackage=?",
                        new String[]{
                                String.valueOf(usage.getIdClient()),
                                String.valueOf(usage.getIdLicense()),
                                String.valueOf(usage.getDate()),
                                String.valueOf(usage.getAppPackage())
                        });
                boolean stored = cursor.moveToFirst();
                cursor.close();
                if (!stored)
                    new AppTimeUsageStore(context).insert(usage);
            }

            JSONArray pendingRowsJson = QoeUtils.cursorToJson(db.rawQuery("SELECT * FROM appTimeUsage WHERE idServer IS NULL", null));
            db.close();
            if (pendingRowsJson.length() == 0) {
                Log.e(TAG, "doInBackground: NOTHING TO EXPORT");
                return null;
            }
            ArrayList<AppTimeUsage> rowsToSend = new JsonMapper().fromJson(pendingRowsJson.toString(), new TypeToken<ArrayList<AppTimeUsage>>() {
            }.getType());

            Map<String, String> params = new HashMap<>();
            params.put("appVersion", "315");
            params.put("action", "insertAppTimeUsageData");
            params.put("idClient", QoeUtils.getStringPref(context, "idClient"));
            params.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));
            params.put("appTimeUsage", new JsonMapper().toJson(rowsToSend));

            Map<String, String> response = HttpUtil.post(
                    QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                    params);

            if (response.get("codeResponse") != null) {
                if (response.get("codeResponse").equals("200")) {
                    if (response.get("bodyResponse") != null) {
                        Log.i(TAG, "doInBackground: insertAppTimeUsageData SERVER RESPONSE BODY: " + response.get("bodyResponse"));

                        ServerResponse usageServerResponse = new JsonMapper().fromJson(response.get("bodyResponse"), ServerResponse.class);

                        Map<String, String> ackParams = new HashMap<>();
                        ackParams.put("action", "updateLogAck");
                        ackParams.put("id", usageServerResponse.getIdExportLog() + "");
                        ackParams.put("appAck", "OK");

                        HttpUtil.post(
                                QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                                ackParams);

                        if (usageServerResponse.getVersion() > QoeUtils.getIntPref(context, "version")) {
                            Log.e(TAG, "doInBackground: NUOVA VERSIONE DI CONFIG, AGGIORNA ALLARMI");
                            configChanged = true;
                        }

                        // On any other response the rows keep idServer null and are sent again.
                        if (!"SUCCESS".equals(usageServerResponse.getResponse()))
                            return null;

                        // store the server ids assigned to the exported rows
                        Map<Integer, Integer> assocIdAppIdDB = usageServerResponse.getAssocIdAppIdDB();
                        if (assocIdAppIdDB != null) {
                            SQLiteDatabase dbU = new QoeDatabaseHelper(context).getWritableDatabase();
                            for (Map.Entry<Integer, Integer> entry : assocIdAppIdDB.entrySet()) {
                                dbU.execSQL("UPDATE appTimeUsage SET idServer = ? WHERE id = ?", new Object[]{String.valueOf(entry.getValue()), entry.getKey()});
                            }
                            dbU.close();
                        }

                    } else {
                        Log.w(TAG, "doInBackground: SERVER RESPONSE BODY IS EMPTY");
                    }
                } else {
                    Log.w(TAG, "doInBackground: SERVER RESPONSE CODE: " + response.get("codeResponse"));
                }
            } else {
                Log.e(TAG, "doInBackground: SERVER RESPONSE IS NULL");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        if (configChanged)
            new FetchConfigTask(context, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
