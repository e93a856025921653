package app.log;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.settings.AppUtils;
import app.settings.HttpUtil;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.EventAndNetworkData;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.PositionService;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import json.JsonMapper;

import app.sync.SendFailedEventTask;
import app.sync.SendMissedEventTask;

/**
 * Every method creates a new helper and stores it, with its database, in these shared static
 * fields. This replaces whatever an earlier call left there.
 */
public class EventLogger {

    private static DatabaseHelper helper;
    private static SQLiteDatabase database;

    /**
     * Removes the event and its connectivity rows. networkData and wifiData rows with the same
     * idEventData are kept. The two deletes run separately, not as one transaction.
     */
    public static void deleteEvent(Context context, long eventId) {
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();

        // eventId is a long, so only digits and a minus sign can reach the SQL text.
        String DELETE_EVENT = "DELETE FROM eventData WHERE id = " + eventId;
        database.execSQL(DELETE_EVENT);

        String DELETE_CONNECTIVITY_DATA = "DELETE FROM connectivityData WHERE idEventData = " + eventId;
        database.execSQL(DELETE_CONNECTIVITY_DATA);

        database.close();
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public static long insertConnectivityData(Context context, long idEventData, String connection, String internet, String data, String duration, String technologies) {

        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();

        ContentValues content = new ContentValues();

        content.put("idEventData", idEventData);
        content.put("connection", connection);
        content.put("internet", internet);
        content.put("duration", duration);
        content.put("technologies", technologies);
        content.put("data", data);

        long insertId = database.insert("connectivityData", null, content);

        database.close();
        return insertId;
    }

    /**
     * The returned id is the value other tables store as idEventData; -1 means the insert failed.
     */
    public static long insertEventData(Context context, String serializedEventData) {
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();

        ContentValues content = new ContentValues();

        content.put("data", serializedEventData);
        long insertId = database.insert("eventData", null, content);

        database.close();
        return insertId;
    }

    /**
     * Builds a FAILED event from preferences, device state, a header lookup and the APN. It is
     * stored with its network and Wi-Fi samples as one JSON row in failedEvent, and then both send
     * tasks start. eventName must not be null.
     */
    public static void insertFailedEvent(Context context, String eventName, String eventTimestamp, String resultCause, List<NetworkData> networkDataList, List<WifiData> wifiList) {

        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();

        EventData ed = new EventData();
        ed.setIdLicense(AppUtils.getPrefString(context, "ID_LICENSE"));
        ed.setIdAccount(AppUtils.getPrefString(context, "ID_ACCOUNT"));
        ed.setIdClient(AppUtils.getPrefString(context, "idClient"));
        ed.setIdDevice(AppUtils.getPrefString(context, "ID_DEVICE"));
        ed.setTimestamp(eventTimestamp);
        ed.setTimezone(TimeZone.getDefault().getID());
        ed.setName(eventName);
        ed.setResult("COMPLETED");
        ed.setWifiConnected(String.valueOf(NetworkMonitor.isWifiConnected()));
        ed.setSimOperatorName(NetworkMonitor.getSimNetworkName());
        ed.setIdScriptHistory(AppUtils.getPrefString(context, "id_script_history"));
        // The version suffix is fixed text and does not follow the installed package version.
        ed.setAppVersionName(context.getString(R.string.app_name) + " 10.7.0  (315)");
        ed.setIMSI(NetworkMonitor.getImsi());

        ed.setLatitude(PositionService.getLatitude());
        ed.setLongitude(PositionService.getLongitude());
        ed.setSpeed(PositionService.getSpeed());
        ed.setAccuracy(PositionService.getAccuracy());

        // Overrides the COMPLETED set above, so every row written here is FAILED.
        ed.setResult("FAILED");
        ed.setResultCause(resultCause);

        if (AppUtils.isBlank(AppUtils.getPrefString(context, "event_note"))) {
            ed.setUserNote("NULL");
        } else {
            ed.setUserNote(AppUtils.getPrefString(context, "event_note"));
        }

        ed.setLanMobile(NetworkMonitor.getLanMobile());

        // Best effort: a network or JSON failure is printed, and the event is still stored without
        // the header fields.
        try {
            URL url = new URL("http://headers.example/info/headerInfo.php");
            String headerInfoResponse = HttpUtil.fetchUrlBody(url);
            ed.setEnrichedHeaders(headerInfoResponse);

            JsonMapper mapper = new JsonMapper();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> headerInfo = mapper.fromJson(headerInfoResponse, type);

            ed.setNW_NAS_ID(headerInfo.get("NW-NAS-ID"));
            ed.setDeviceIpAddress(headerInfo.get("Remote_Addr"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // SPEED_TEST always replaces the caller's list with two samples taken now, tagged for
        // download and upload. A null or empty list becomes one current sample. A list with
        // entries is kept as given.
        if (eventName.equals("SPEED_TEST")) {
            networkDataList = new ArrayList<>();

            NetworkData speedTestDownload = NetworkMonitor.buildNetworkData();
            speedTestDownload.setTag("SPEED_TEST_DOWNLOAD");
            networkDataList.add(speedTestDownload);

            NetworkData speedTestUpload = NetworkMonitor.buildNetworkData();
            speedTestUpload.setTag("SPEED_TEST_UPLOAD");
            networkDataList.add(speedTestUpload);

        } else if (networkDataList == null) {
            networkDataList = new ArrayList<>();
            networkDataList.add(NetworkMonitor.buildNetworkData());
        } else if (networkDataList.size() == 0) {
            // A new list is built instead of adding to the caller's, so the argument is left
            // untouched.
            networkDataList = new ArrayList<>();
            networkDataList.add(NetworkMonitor.buildNetworkData());
        }

        // Best effort: if the APN provider refuses access or returns no row, the APN is left
        // unset.
        try {
            Uri uri = Uri
                    .parse("content://telephony/carriers/preferapn");
            ContentResolver contentResolver = context
                    .getContentResolver();
            Cursor cursor = contentResolver.query(uri, null, null, null,
                    null);
            try {
                cursor.moveToFirst();
                String apn = cursor.getString(cursor
                        .getColumnIndex("apn"));
                ed.setApn(apn);
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // null means no extra event object; insertFailedEventWithObject passes its own here.
        EventAndNetworkData eventAndNetworkData = new EventAndNetworkData(ed, null, networkDataList, wifiList);

        ContentValues contentValues = new ContentValues();
        JsonMapper mapper = new JsonMapper();
        // The whole bundle is kept as one JSON string in the data column.
        contentValues.put("data", mapper.toJson(eventAndNetworkData));
        database.insert("failedEvent", null, contentValues);

        database.close();

        // The row is already written when the send tasks start. New task instances are made on
        // each call.
        SendFailedEventTask sendFailedEventTask = new SendFailedEventTask(context);
        sendFailedEventTask.execute();

        SendMissedEventTask sendMissedEventTask = new SendMissedEventTask(context);
        sendMissedEventTask.execute();
    }

    /**
     * Same as insertFailedEvent, except that eventData is stored inside the JSON bundle. Keep the
     * two methods in step.
     */
    public static void insertFailedEventWithObject(Context context, String eventName, String eventTimestamp,
                                                   String resultCause, List<NetworkData> networkDataList, List<WifiData> wifiList,
                                                   Object eventData) {

        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();

        EventData ed = new EventData();
        ed.setIdLicense(AppUtils.getPrefString(context, "ID_LICENSE"));
        ed.setIdAccount(AppUtils.getPrefString(context, "ID_ACCOUNT"));
        ed.setIdClient(AppUtils.getPrefString(context, "idClient"));
        ed.setIdDevice(AppUtils.getPrefString(context, "ID_DEVICE"));
        ed.setTimestamp(eventTimestamp);
        ed.setTimezone(TimeZone.getDefault().getID());
        ed.setName(eventName);
        ed.setResult("COMPLETED");
        ed.setWifiConnected(String.valueOf(NetworkMonitor.isWifiConnected()));
        ed.setSimOperatorName(NetworkMonitor.getSimNetworkName());
        ed.setIdScriptHistory(AppUtils.getPrefString(context, "id_script_history"));
        ed.setAppVersionName(context.getString(R.string.app_name) + " 10.7.0  (315)");
        ed.setIMSI(NetworkMonitor.getImsi());

        ed.setLatitude(PositionService.getLatitude());
        ed.setLongitude(PositionService.getLongitude());
        ed.setSpeed(PositionService.getSpeed());
        ed.setAccuracy(PositionService.getAccuracy());

        ed.setResult("FAILED");
        ed.setResultCause(resultCause);

        if (AppUtils.isBlank(AppUtils.getPrefString(context, "event_note"))) {
            ed.setUserNote("NULL");
        } else {
            ed.setUserNote(AppUtils.getPrefString(context, "event_note"));
        }

        ed.setLanMobile(NetworkMonitor.getLanMobile());

        try {
            URL url = new URL("http://headers.example/info/headerInfo.php");
            String headerInfoResponse = HttpUtil.fetchUrlBody(url);
            ed.setEnrichedHeaders(headerInfoResponse);

            JsonMapper mapper = new JsonMapper();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> headerInfo = mapper.fromJson(headerInfoResponse, type);

            ed.setNW_NAS_ID(headerInfo.get("NW-NAS-ID"));
            ed.setDeviceIpAddress(headerInfo.get("Remote_Addr"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (eventName.equals("SPEED_TEST")) {
            networkDataList = new ArrayList<NetworkData>();

            NetworkData speedTestDownload = NetworkMonitor.buildNetworkData();
            speedTestDownload.setTag("SPEED_TEST_DOWNLOAD");
            networkDataList.add(speedTestDownload);

            NetworkData speedTestUpload = NetworkMonitor.buildNetworkData();
            speedTestUpload.setTag("SPEED_TEST_UPLOAD");
            networkDataList.add(speedTestUpload);

        } else if (networkDataList == null) {
            networkDataList = new ArrayList<NetworkData>();
            networkDataList.add(NetworkMonitor.buildNetworkData());
        } else if (networkDataList.size() == 0) {
            networkDataList = new ArrayList<NetworkData>();
            networkDataList.add(NetworkMonitor.buildNetworkData());
        }

        try {
            Uri uri = Uri
                    .parse("content://telephony/carriers/preferapn");
            ContentResolver contentResolver = context
                    .getContentResolver();
            Cursor cursor = contentResolver.query(uri, null, null, null,
                    null);
            try {
                cursor.moveToFirst();
                String apn = cursor.getString(cursor
                        .getColumnIndex("apn"));
                ed.setApn(apn);
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventAndNetworkData eventAndNetworkData = new EventAndNetworkData(ed, eventData, networkDataList, wifiList);

        ContentValues contentValues = new ContentValues();
        JsonMapper mapper = new JsonMapper();
        contentValues.put("data", mapper.toJson(eventAndNetworkData));
        database.insert("failedEvent", null, contentValues);

        database.close();

        SendFailedEventTask sendFailedEventTask = new SendFailedEventTask(context);
        sendFailedEventTask.execute();

        SendMissedEventTask sendMissedEventTask = new SendMissedEventTask(context);
        sendMissedEventTask.execute();
    }

    /**
     * phpFile and postBody are stored as given. Returns the new row id, or -1 on failure.
     */
    public static long insertMissedEvent(Context context, String phpFile, String postBody) {

        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();

        ContentValues content = new ContentValues();

        content.put("phpFile", phpFile);
        content.put("postBody", postBody);

        long insertId = database.insert("missedEvent", null, content);

        database.close();
        return insertId;
    }

    /**
     * A null list writes nothing. The result is true whatever the individual inserts return.
     */
    public static boolean insertNetworkData(Context context, List<NetworkData> networkDataList, int insertId) {
        NetworkDataSource networkDataSource = new NetworkDataSource(context);
        if (networkDataList != null) {
            for (NetworkData networkData : networkDataList) {
                networkDataSource.insertNetworkData(networkData, insertId);
            }
        }
        return true;
    }
}
