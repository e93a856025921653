/*
 * Collects yesterday's per-app mobile and Wi-Fi traffic for a configured list of non-system apps,
 * stores one row per app, network and day in the local appUsageData table, and posts every row the
 * server has not yet acknowledged. onPreExecute runs first and builds the uid-to-package map and
 * the telephony and network-stats services that buildUsage reads, so buildUsage only works inside
 * this task's execution. doInBackground turns each uid into up to two NetworkAppUsage records,
 * inserts the new ones, sends all pending rows, acknowledges the export and writes the server ids
 * back. When the server reports a newer configuration version, configChanged is set on the
 * background thread, and onPostExecute then starts a configuration fetch.
 */
package app.tasks;

import android.Manifest;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.db.AppUsageDataStore;
import app.db.QoeDatabaseHelper;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.qoe.models.NetworkAppUsage;
import com.mitavan.smartagentpro.qoe.models.ServerResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

import json.JsonMapper;
import app.settings.HttpUtil;

public class NetworkStatsTask extends AsyncTask {

    public static String TAG = "SendNetworkStatsTask";

    /**
     * Set in doInBackground when the server's config version is above the stored "version"
     * preference, and read in onPostExecute once the background work has finished.
     */
    private boolean configChanged = false;

    private Context context;

    private NetworkStatsManager statsManager;

    /**
     * Keyed by uid because network statistics are reported per uid; filled in onPreExecute with
     * only non-system packages from the allowed list.
     */
    private Map<Integer, String> packageByUid;

    /**
     * Assigned in onPreExecute; buildUsage reads SIM and network operator details from it.
     */
    TelephonyManager telephonyManager;

    /**
     * Package names parsed from the JSON string stored in the "packages" preference.
     */
    List<String> allowedPackages;


    public NetworkStatsTask(Context context) {
        this.context = context;
    }


    /**
     * Keeps the year, month and day of the input and sets the time to 23:59:59 in the default time
     * zone; the milliseconds field is not reset, so it keeps the input's value.
     */
    private Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                23,
                59,
                59);
        return calendar.getTime();
    }

    /**
     * Same as endOfDay but with 00:00:00, giving the lower bound of the query window; the
     * milliseconds again come from the input.
     */
    private Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0);
        return calendar.getTime();
    }

    /**
     * Gives the subscriber filter for a stats query: for the mobile type it is the SIM subscriber
     * id, or null when READ_PHONE_STATE is not granted; for any other type it is an empty string.
     */
    private String getSubscriberId(Context context, int networkType) {
        if (ConnectivityManager.TYPE_MOBILE == networkType) {
            TelephonyManager tm =
                    (TelephonyManager)
                            context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            return tm.getSubscriberId();
        }
        return "";
    }



    /**
     * True only for preinstalled system apps that have not been updated; an updated system app
     * counts as a regular app and can therefore be monitored.
     */
    private boolean isSystemApp(ApplicationInfo applicationInfo) {
        try {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * The current moment minus one calendar day in the default time zone; each call reads the
     * clock again.
     */
    private java.util.Date yesterday() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }


    /**
     * Returns null when either stats query throws, for example without usage-access permission.
     * The caller skips that null and does not add it to the list.
     */
    public NetworkAppUsage buildUsage(int uidUsage, String appPkg, String networkType) {

        NetworkStats networkStats;

        NetworkStats networkStatsForegroundState = null;
        String formattedDate;
        // Any networkType other than "Mobile" is queried as Wi-Fi with an empty subscriber id; the
        // window runs from the start to the end of yesterday.
        try {
            if (networkType.equals("Mobile")) {
                networkStats =
                        statsManager.queryDetailsForUid(
                                ConnectivityManager.TYPE_MOBILE,
                                getSubscriberId(context, ConnectivityManager.TYPE_MOBILE),
                                startOfDay(yesterday()).getTime(), endOfDay(yesterday()).getTime(), uidUsage);

                // The per-state query exists only from Android 9 (API 28); on older versions the
                // foreground counters stay 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    networkStatsForegroundState = statsManager.queryDetailsForUidTagState(ConnectivityManager.TYPE_MOBILE,
                            getSubscriberId(context, ConnectivityManager.TYPE_MOBILE),
                            startOfDay(yesterday()).getTime(), endOfDay(yesterday()).getTime(), uidUsage, NetworkStats.Bucket.TAG_NONE, NetworkStats.Bucket.STATE_FOREGROUND);
                }
            } else {
                networkStats =
                        statsManager.queryDetailsForUid(
                                ConnectivityManager.TYPE_WIFI,
                                "",
                                startOfDay(yesterday()).getTime(), endOfDay(yesterday()).getTime(), uidUsage);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    networkStatsForegroundState = statsManager.queryDetailsForUidTagState(ConnectivityManager.TYPE_WIFI,
                            "",
                            startOfDay(yesterday()).getTime(), endOfDay(yesterday()).getTime(), uidUsage, NetworkStats.Bucket.TAG_NONE, NetworkStats.Bucket.STATE_FOREGROUND);
                }
            }

        } catch (Exception e){
            // A failing query, for example one lacking usage-access permission, makes the whole
            // record null, so no partial record is built.
            return null;
        }



        // Download sums received bytes and upload sums transmitted bytes over all buckets; for
        // example, buckets with rx/tx of 100/40 and 50/10 give 150 down, 50 up and 200 total.
        long bytesDownloadTotal = 0;
        long bytesUploadTotal = 0;

        long bytesDownloadForeground = 0;
        long bytesUploadForeground = 0;

        NetworkStats.Bucket bucket;

        // The do-while reads one bucket before checking hasNextBucket; with no buckets the fresh
        // Bucket keeps its zero counters, so the totals do not change.
        do {
            bucket = new NetworkStats.Bucket();
            networkStats.getNextBucket(bucket);
            List<NetworkStats.Bucket> listForegroundUsage = new ArrayList<>();
            listForegroundUsage.add(bucket);
            bytesDownloadTotal += bucket.getRxBytes();
            bytesUploadTotal += bucket.getTxBytes();
        } while (networkStats.hasNextBucket());
        networkStats.close();


        // Null before API 28, which leaves the foreground totals at 0.
        if (networkStatsForegroundState != null){
            do {
                bucket = new NetworkStats.Bucket();
                networkStatsForegroundState.getNextBucket(bucket);
                List<NetworkStats.Bucket> listForegroundUsage = new ArrayList<>();
                listForegroundUsage.add(bucket);
                bytesDownloadForeground += bucket.getRxBytes();
                bytesUploadForeground += bucket.getTxBytes();
            } while (networkStatsForegroundState.hasNextBucket());
            networkStatsForegroundState.close();

        }






        NetworkAppUsage usage = new NetworkAppUsage();
        // Identity fields come from stored preferences; the idClient and ID_LICENSE values also
        // form part of the duplicate check in doInBackground.
        usage.setIdClient(QoeUtils.getStringPref(context, "idClient"));
        usage.setIdLicense(QoeUtils.getStringPref(context, "ID_LICENSE"));
        usage.setIdAccount(QoeUtils.getStringPref(context, "ID_ACCOUNT"));
        usage.setIdDevice(QoeUtils.getStringPref(context, "ID_DEVICE"));

        String simName;
        // Uses the SIM operator name when it is non-empty; otherwise a name is resolved from the
        // numeric SIM operator code through QoeUtils.
        if(telephonyManager.getSimOperatorName() != null) {
            if (telephonyManager.getSimOperatorName().equals("")) {
                simName = QoeUtils.getOperatorName(context, telephonyManager.getSimOperator());
            } else {
                simName=telephonyManager.getSimOperatorName();
            }
        } else {
            simName=QoeUtils.getOperatorName(context, telephonyManager.getSimOperator());
        }
        usage.setSimName(simName);

        usage.setSimCountry(QoeUtils.getCountryName(context, telephonyManager.getSimCountryIso()));
        // The operator string is MCC (3 digits) followed by MNC (2 or 3 digits), e.g. "00101"
        // gives "001" and "01". A string shorter than 3 characters gives empty MCC and MNC.
        String simOperator = telephonyManager.getSimOperator();
        usage.setSimMcc(simOperator.length() >= 3 ? simOperator.substring(0,3) : "");
        usage.setSimMnc(simOperator.length() >= 3 ? simOperator.substring(3) : "");
        usage.setSimMccMnc(telephonyManager.getSimOperator());

        usage.setNetworkOperator(telephonyManager.getNetworkOperatorName());
        usage.setNetworkOperatorCountry(QoeUtils.getCountryName(context, telephonyManager.getNetworkCountryIso()));
        // Same split as for the SIM operator, with the same empty result on a short string.
        String networkOperator = telephonyManager.getNetworkOperator();
        usage.setNetworkOperatorMcc(networkOperator.length() >= 3 ? networkOperator.substring(0,3) : "");
        usage.setNetworkOperatorMnc(networkOperator.length() >= 3 ? networkOperator.substring(3) : "");

        usage.setAppPackage(appPkg);
        usage.setDownloadBytes(bytesDownloadTotal);
        usage.setUploadBytes(bytesUploadTotal);
        usage.setTotalBytes(bytesDownloadTotal + bytesUploadTotal);

        usage.setDownloadForegroundBytes(bytesDownloadForeground);
        usage.setUploadForegroundBytes(bytesUploadForeground);
        usage.setTotalForegroundBytes(bytesDownloadForeground + bytesUploadForeground);

        // Dated yesterday as year-month-day joined by hyphens; together with the package and the
        // network, this date keys the duplicate check before insert.
        formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(yesterday());
        usage.setTimestamp(formattedDate);
        usage.setNetwork(networkType);

        return usage;

    }



    /**
     * Returns null on every path; results leave the method only through the database, the server
     * and configChanged.
     */
    @Override
    protected Object doInBackground(Object[] objects) {


        // NetworkStatsManager is available from API 23, and onPreExecute returns early on the same
        // condition, leaving its fields unset.
        if (Build.VERSION.SDK_INT < 23) {
            return null;
        }

        // skip the export if the previous one ran less than a minute ago
        if (QoeUtils.getStringPref(context, "lastExportMillis_appUsageData") != null) {
            // The start time is saved before any work, so a run within 60000 ms of the previous
            // start is cancelled even if that run failed; for example, a start at t=0 blocks
            // further runs until t=60000.
            if(System.currentTimeMillis() < (Long.parseLong(QoeUtils.getStringPref(context, "lastExportMillis_appUsageData")) + 60000L)) {
                Log.e(TAG, "doInBackground: EXPORT ANNULLATO");
                return null;
            }
        }
        QoeUtils.saveStringPref(context, "lastExportMillis_appUsageData", "" + System.currentTimeMillis());

        ArrayList<NetworkAppUsage> networkUsages = new ArrayList<>();

        NetworkAppUsage appUsage;

        try {

            // Each monitored uid yields up to two records, Mobile and Wi-Fi; null results from
            // failed queries are dropped.
            for(Map.Entry<Integer, String> entry : packageByUid.entrySet()) {


                appUsage = buildUsage(entry.getKey(), entry.getValue(), "Mobile");
                if (appUsage != null)
                    networkUsages.add(appUsage);

                appUsage = buildUsage(entry.getKey(), entry.getValue(), "Wi-Fi");
                if (appUsage != null)
                    networkUsages.add(appUsage);
            }


            SQLiteDatabase db = new QoeDatabaseHelper(context).getWritableDatabase();


            for(NetworkAppUsage nau: networkUsages){

                // A row with the same client, license, date, package and network means this day
                // was already stored, so only records without such a row are inserted and an
                // existing row is left as it is.
                Cursor cursor = db.rawQuery("SELECT id FROM appUsageData WHERE idClient=? AND idLicense=? AND timestamp=? AND appPackage=? AND network=? ",
                        new String[]{
                                String.valueOf(nau.getIdClient()),
                                String.valueOf(nau.getIdLicense()),
                                String.valueOf(nau.getTimestamp()),
                                String.valueOf(nau.getAppPackage()),
                                String.valueOf(nau.getNetwork())
                        });

                if(!cursor.moveToFirst()){
                    try {
                        // An insert failure is logged, and the loop continues with the next
                        // record.
                        new AppUsageDataStore(context).insert(nau);
                    }  catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    JSONArray existingRowsJson = QoeUtils.cursorToJson(cursor);
                    ArrayList<NetworkAppUsage> rowsToUpdate = new JsonMapper().fromJson(existingRowsJson.toString(), new TypeToken<ArrayList<NetworkAppUsage>>() {
                    }.getType());
                }
                cursor.close();


            }


            // Every row still lacking a server id is sent, including rows stored on earlier runs
            // whose export was not acknowledged.
            JSONArray pendingRowsJson = QoeUtils.cursorToJson(db.rawQuery("SELECT * FROM appUsageData WHERE idServer IS NULL", null));
            db.close();
            ArrayList<NetworkAppUsage> rowsToSend = new JsonMapper().fromJson(pendingRowsJson.toString(), new TypeToken<ArrayList<NetworkAppUsage>>(){}.getType());


            Map<String, String> params = new HashMap<>();
            params.put("appVersion", "315");
            params.put("action", "insertAppUsageData");
            params.put("idClient", QoeUtils.getStringPref(context, "idClient"));
            params.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));

            params.put("appUsageData", new JsonMapper().toJson(rowsToSend));


            // The result carries the status in codeResponse and the body in bodyResponse; only
            // status "200" with a body is processed further.
            Map<String, String> response = HttpUtil.post(
                    QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                    params);

            if (response.get("codeResponse") != null) {

                if (response.get("codeResponse").equals("200")) {

                    if (response.get("bodyResponse") != null) {

                        Log.i(TAG, "doInBackground: insertAppUsageData SERVER RESPONSE BODY: " + response.get("bodyResponse"));

                        ServerResponse usageServerResponse = new JsonMapper().fromJson(response.get("bodyResponse"), ServerResponse.class);

                        // The export is acknowledged with the log id from the response before the
                        // response status is checked.
                        Map<String, String> ackParams = new HashMap<>();
                        ackParams.put("action", "updateLogAck");
                        ackParams.put("id", usageServerResponse.getIdExportLog() + "");
                        ackParams.put("appAck", "OK");

                        HttpUtil.post(
                                QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                                ackParams);

                        // A higher config version sets configChanged even when the response
                        // checked below is not SUCCESS.
                        if (usageServerResponse.getVersion() > QoeUtils.getIntPref(context, "version")) {
                            Log.e(TAG, "doInBackground: NUOVA VERSIONE DI CONFIG, AGGIORNA ALLARMI");
                            configChanged = true;
                        }

                    // Without SUCCESS no server ids are written, so the same rows stay pending and
                    // are sent again on the next run.
                    if (!usageServerResponse.getResponse().equals("SUCCESS"))
                        return null;

                    SQLiteDatabase dbU = new QoeDatabaseHelper(context).getWritableDatabase();

                    // store the server ids assigned to the exported rows
                    Map<Integer, Integer> assocIdAppIdDB = usageServerResponse.getAssocIdAppIdDB();
                    // Keys are local row ids and values are server ids; for example, an entry 12
                    // -> 345 sets idServer to "345" on row 12, which drops that row from the
                    // pending query.
                    if (assocIdAppIdDB != null) {
                        for(Map.Entry<Integer, Integer> entry : assocIdAppIdDB.entrySet()) {

                            String update = "UPDATE appUsageData SET idServer = ? WHERE id = ?";
                            Log.e(TAG, "doInBackground: QUERY UPDATE ---> " + update + " [" + entry.getValue() + ", " + entry.getKey() + "]");
                            dbU.execSQL(update, new Object[]{String.valueOf(entry.getValue()), entry.getKey()});
                        }

                    }

                    dbU.close();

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

        // Runs on the main thread after doInBackground has completed, so the flag set there is
        // seen here.
        if(configChanged)
            new FetchConfigTask(context, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Below API 23 nothing is prepared; doInBackground returns before it touches these fields.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }


        allowedPackages = new JsonMapper().fromJson(QoeUtils.getStringPref(context, "packages"), new TypeToken<ArrayList<String>>(){}.getType());



        // The installed-app scan runs on the main thread, because onPreExecute runs there before
        // doInBackground.
        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packagesList = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // map uid -> package name of the monitored, non-system apps
        packageByUid = new HashMap<>();
        // Apps that share a uid keep only the last package name seen, since the map keys are uids
        // and the stats cannot tell such apps apart.
        for (int indexPackages = 0; indexPackages < packagesList.size(); indexPackages++) {
            ApplicationInfo packageInfo = packagesList.get(indexPackages);

            if(isSystemApp(packageInfo))
                continue;

            try {
                // A failed lookup, such as a missing allowed list, is caught per package so the
                // scan continues.
                if(allowedPackages.contains(packageInfo.packageName)){
                    packageByUid.put(packageInfo.uid, packageInfo.packageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        statsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
    }
}
