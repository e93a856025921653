/*
 * Persists per-app network traffic samples into the appUsageData table. insert logs the record as
 * JSON, then copies the foreground and total byte counts, the network, the timestamp, and the SIM
 * and operator identifiers into a ContentValues keyed by column name. It then opens a writable
 * connection with openDatabase, inserts one row and closes it. Each call opens and closes its own
 * connection and returns nothing, so callers cannot see whether the row was written.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import json.JsonMapper;

import com.mitavan.smartagentpro.qoe.models.NetworkAppUsage;

public class AppUsageDataStore {

    private String[] columns = {
            "id",
            "idServer",
            "idLicense",
            "idAccount",
            "idClient",
            "idDevice",
            "appPackage",
            "downloadForegroundBytes",
            "uploadForegroundBytes",
            "totalForegroundBytes",
            "downloadBytes",
            "uploadBytes",
            "totalBytes",
            "network",
            "timestamp",
            "simName",
            "simCountry",
            "simMcc",
            "simMnc",
            "simMccMnc",
            "networkOperatorCountry",
            "networkOperator",
            "networkOperatorMcc",
            "networkOperatorMnc"
    };


    private SQLiteDatabase database;

    private QoeDatabaseHelper dbHelper;

    public AppUsageDataStore(Context context) {
        dbHelper = new QoeDatabaseHelper(context);
    }

    public void insert(NetworkAppUsage appUsageData) {
        JsonMapper om = new JsonMapper();
        Log.i("APP USAGE DATA", "insertAppUsageData: " + om.toJson(appUsageData));

        ContentValues values = new ContentValues();

        // Column keys must match the appUsageData table; a key the table lacks makes
        // SQLiteDatabase.insert fail and return -1 instead of a row id.
        values.put("idServer", appUsageData.getIdServer());
        values.put("idLicense", appUsageData.getIdLicense());
        values.put("idAccount", appUsageData.getIdAccount());
        values.put("idClient", appUsageData.getIdClient());
        values.put("idDevice", appUsageData.getIdDevice());
        values.put("appPackage", appUsageData.getAppPackage());
        values.put("downloadForegroundBytes", appUsageData.getDownloadForegroundBytes());
        values.put("uploadForegroundBytes", appUsageData.getUploadForegroundBytes());
        values.put("totalForegroundBytes", appUsageData.getTotalForegroundBytes());
        values.put("downloadBytes", appUsageData.getDownloadBytes());
        values.put("uploadBytes", appUsageData.getUploadBytes());
        values.put("totalBytes", appUsageData.getTotalBytes());
        values.put("network", appUsageData.getNetwork());
        values.put("timestamp", appUsageData.getTimestamp());

        // insert does not look for an existing row, so each call adds a new one unless the table
        // itself rejects it.
        values.put("simName", appUsageData.getSimName());
        values.put("simCountry", appUsageData.getSimCountry());
        values.put("simMcc", appUsageData.getSimMcc());
        values.put("simMnc", appUsageData.getSimMnc());
        values.put("simMccMnc", appUsageData.getSimMccMnc());
        values.put("networkOperatorCountry", appUsageData.getNetworkOperatorCountry());
        values.put("networkOperator", appUsageData.getNetworkOperator());
        values.put("networkOperatorMcc", appUsageData.getNetworkOperatorMcc());
        values.put("networkOperatorMnc", appUsageData.getNetworkOperatorMnc());

        openDatabase();

        // -1 here means the insert failed; the id is only logged.
        long id = database.insert("appUsageData", null, values);

        database.close();

        Log.e("APP USAGE DATA", "insertAppUsageData: INSERITO CON ID = " + id);
    }


    /**
     * Replaces database with the helper's writable connection, reopening it if an earlier insert
     * closed it.
     */
    public void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }


}
