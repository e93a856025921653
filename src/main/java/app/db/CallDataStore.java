/*
 * Stores call records in the callData table and reports whether that table holds any rows.
 * database and dbHelper are static, so all CallDataStore instances share one helper and one
 * connection handle, and each constructor call replaces the helper that every instance and the
 * static openDatabase use. insert turns a call record into column values, serializing the call
 * trace to JSON text, then opens the database, inserts, closes it and returns whether a row id
 * came back. isEmpty opens the database, counts rows through a cursor and closes it via the
 * helper.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import json.JsonMapper;

import com.mitavan.smartagentpro.qoe.models.CallData;

public class CallDataStore {

    /**
     * Projection for isEmpty; insert also writes callConnectionTimeMT and processedDuration, which
     * are not listed here, so this array does not mirror every column insert writes.
     */
    private static String[] columns = {
            "id",
            "idLicense",
            "idAccount",
            "idClient",
            "deviceManufacturer",
            "deviceName",
            "deviceModel",
            "deviceOsVersion",
            "deviceApi",
            "deviceBuild",
            "deviceCodeName",
            "simName",
            "simCountry",
            "simMcc",
            "simMnc",
            "simMccMnc",
            "networkOperator",
            "networkOperatorCountry",
            "networkOperatorMcc",
            "networkOperatorMnc",
            "type",
            "classification",
            "technology",
            "technologyEnd",
            "startTimestamp",
            "endTimestamp",
            "totalDuration",
            "inCallDuration",
            "callConnectionTime",
            "details",
            "CSFB",
            "SRVCC",
            "VoLTE",
            "signal2G",
            "signal3G",
            "signal4G",
            "roaming",
            "latitude",
            "longitude",
            "speed",
            "accuracy",
            "altitude",
            "callTrace",
            "phoneNumber",
            "hash",
            "idTriggered",
            "time2G",
            "time3G",
            "time4G"
    };

    /**
     * Shared by all instances and set by the static openDatabase; it is usable only between that
     * call and the following close.
     */
    private static SQLiteDatabase database;

    /**
     * Static and overwritten by every constructor call, so the helper of the most recently created
     * store serves all instances.
     */
    private static QoeDatabaseHelper dbHelper;

    public CallDataStore(Context context) {
        dbHelper = new QoeDatabaseHelper(context);
    }

    /**
     * Returns true only when SQLiteDatabase.insert yields a positive row id; a rejected insert
     * yields -1 and gives false.
     */
    public boolean insert(CallData callData) {


        Log.e("SQL", "insertCallData: INSERISCOOOOOOOOOOOOOOOOO");

        ContentValues values = new ContentValues();

        values.put("idLicense", callData.getIdLicense());
        values.put("idAccount", callData.getIdAccount());
        values.put("idClient", callData.getIdClient());
        values.put("deviceName", callData.getDeviceName());
        values.put("deviceModel", callData.getDeviceModel());
        values.put("deviceOsVersion", callData.getDeviceOsVersion());
        values.put("deviceApi", callData.getDeviceApi());
        values.put("deviceBuild", callData.getDeviceBuild());
        values.put("deviceManufacturer", callData.getDeviceManufacturer());
        values.put("deviceCodeName", callData.getDeviceCodeName());
        values.put("simName", callData.getSimName());
        values.put("simCountry", callData.getSimCountry());
        values.put("simMcc", callData.getSimMcc());
        values.put("simMnc", callData.getSimMnc());
        values.put("simMccMnc", callData.getSimMccMnc());
        values.put("networkOperator", callData.getNetworkOperator());
        values.put("networkOperatorCountry", callData.getNetworkOperatorCountry());
        values.put("networkOperatorMcc", callData.getNetworkOperatorMcc());
        values.put("networkOperatorMnc", callData.getNetworkOperatorMnc());
        values.put("type", callData.getType());
        values.put("classification", callData.getClassification());
        values.put("technology", callData.getTechnology());
        values.put("technologyEnd", callData.getTechnologyEnd());
        values.put("startTimestamp", callData.getStartTimestamp());
        values.put("endTimestamp", callData.getEndTimestamp());
        values.put("totalDuration", callData.getTotalDuration());
        values.put("inCallDuration", callData.getInCallDuration());
        values.put("callConnectionTime", callData.getCallConnectionTime());
        values.put("details", callData.getDetails());
        values.put("CSFB", callData.getCSFB());
        values.put("SRVCC", callData.getSRVCC());
        values.put("VoLTE", callData.getVoLTE());
        values.put("signal2G", callData.getSignal2G());
        values.put("signal3G", callData.getSignal3G());
        values.put("signal4G", callData.getSignal4G());
        values.put("roaming", callData.getRoaming());
        values.put("latitude", callData.getLatitude());
        values.put("longitude", callData.getLongitude());
        values.put("speed", callData.getSpeed());
        values.put("accuracy", callData.getAccuracy());
        values.put("altitude", callData.getAltitude());

        // callTrace is an object rather than a plain column value, so it is stored as the JSON
        // string that JsonMapper produces.
        JsonMapper om = new JsonMapper();
        values.put("callTrace", om.toJson(callData.getCallTrace()));

        values.put("phoneNumber", callData.getPhoneNumber());
        values.put("hash", callData.getHash());
        values.put("idTriggered", callData.getIdTriggered());
        values.put("time2G", callData.getTime2G());
        values.put("time3G", callData.getTime3G());
        values.put("time4G", callData.getTime4G());
        // These two keys are outside the columns array; the insert succeeds only if the callData
        // table defines them, otherwise insert returns -1 and the method returns false.
        values.put("callConnectionTimeMT", callData.getCallConnectionTimeMT());
        values.put("processedDuration", callData.getProcessedDuration());

        openDatabase();

        long id = database.insert("callData", null, values);

        if (id > 0)
            Log.d("SQL", "insertCallData: INSERITO CON ID " + id);
        else
            Log.e("SQL", "insertCallData: INSERIMENTO FALLITOOOOOOOOOOOOOOOO");

        database.close();

        // Example: a new row id of 42 returns true; -1 from a rejected insert returns false.
        return id > 0 ? true : false;

    }

    /**
     * Returns true when the callData table has no rows.
     */
    public boolean isEmpty() {
        openDatabase();

        Cursor cursor = database.query("callData", columns, null, null, null, null, null);

        // count the rows of the table
        cursor.moveToFirst();
        // On an empty table isAfterLast is true right after moveToFirst, so i stays 0; with five
        // rows the loop runs five times and the method returns false.
        int i = 0;
        while (!cursor.isAfterLast()) {
            i++;
            cursor.moveToNext();
        }

        cursor.close();

        // Closes through the helper, unlike insert, which closes the database object directly.
        closeDatabase();
        if (i == 0)
            return true;
        return false;
    }

    /**
     * Static, so it depends on a constructor having set dbHelper first; if no CallDataStore has
     * been created yet, dbHelper is null and this call throws NullPointerException.
     */
    public static void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    public void closeDatabase() {
        dbHelper.close();
    }
}
