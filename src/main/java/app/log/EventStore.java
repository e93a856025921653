package app.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.settings.AppUtils;

import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.PositionService;

/**
 * Writes eventData rows through its own DatabaseHelper. open() must run before either insert
 * method, because database stays null until then.
 */
public class EventStore {

    private DatabaseHelper helper;
    private SQLiteDatabase database;
    private String[] columns = { "id",
            "data" };

    public EventStore(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Any exception is printed and null is returned in place of the stored event.
     */
    private EventData insertEvent(EventData ed) {
        EventData newEventData = null;
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("timestamp", ed.getTimestamp());
            contentValues.put("name", ed.getName());
            contentValues.put("latitude", ed.getLatitude());
            contentValues.put("longitude", ed.getLongitude());
            contentValues.put("speed", ed.getSpeed());
            contentValues.put("accuracy", ed.getAccuracy());
            contentValues.put("userNote", ed.getUserNote());
            contentValues.put("wifiConnected", ed.getWifiConnected());
            contentValues.put("idAccount", ed.getIdAccount());
            contentValues.put("idScriptHistory", ed.getIdScriptHistory());
            contentValues.put("result", ed.getResult());
            contentValues.put("resultCause", ed.getResultCause());
            contentValues.put("simOperatorName", ed.getSimOperatorName());
            contentValues.put("IMSI", ed.getIMSI());


            // insert returns -1 when the row cannot be written; the query below then finds no row.
            long insertId = database.insert("eventData", null, contentValues);
            // Reads the row back by its generated id so the returned event carries that id.
            Cursor cursor = database.query("eventData", columns, "id = "
                    + insertId, null, null, null, null);
            cursor.moveToFirst();
            newEventData = cursorToEvent(cursor);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newEventData;
    }

    /**
     * Unlike insertEvent, exceptions here reach the caller. The row is written first and then
     * given its own id as idCall, because that id exists only after the insert.
     */
    private EventData insertEventWithCallId(EventData ed) {

        ContentValues contentValues = new ContentValues();

        // Placeholder until the update below replaces it with the new row id. The two writes do
        // not run in one transaction.
        contentValues.put("idCall", -1);
        contentValues.put("timestamp", ed.getTimestamp());
        contentValues.put("name", ed.getName());
        contentValues.put("latitude", ed.getLatitude());
        contentValues.put("longitude", ed.getLongitude());
        contentValues.put("speed", ed.getSpeed());
        contentValues.put("accuracy", ed.getAccuracy());
        contentValues.put("userNote", ed.getUserNote());
        contentValues.put("wifiConnected", ed.getWifiConnected());
        contentValues.put("idAccount", ed.getIdAccount());
        contentValues.put("idScriptHistory", ed.getIdScriptHistory());
        contentValues.put("result", ed.getResult());
        contentValues.put("resultCause", ed.getResultCause());
        contentValues.put("simOperatorName", ed.getSimOperatorName());
        contentValues.put("IMSI", ed.getIMSI());

        long insertId = database.insert("eventData", null, contentValues);

        Cursor cursor = database.query("eventData", columns, "id = "
                + insertId, null, null, null, null);
        cursor.moveToFirst();
        // Read before the update, so the returned event does not reflect the new idCall.
        EventData newEventData = cursorToEvent(cursor);
        cursor.close();

        // update call id
        ContentValues contentValuesUpdate = new ContentValues();

        contentValuesUpdate.put("idCall", insertId);

        database.update("eventData", contentValuesUpdate,
                "id = " + insertId, null);

        return newEventData;
    }

    /**
     * Indexes are positions in the projection passed to query, not in the table definition.
     */
    private EventData cursorToEvent(Cursor cursor) {

        EventData eventData = new EventData();

        eventData.setId(cursor.getInt(0));
        eventData.setTimestamp(cursor.getString(3));
        eventData.setName(cursor.getString(4));
        eventData.setLatitude(cursor.getString(5));
        eventData.setLongitude(cursor.getString(6));
        eventData.setSpeed(cursor.getString(7));
        eventData.setAccuracy(cursor.getString(8));
        eventData.setUserNote(cursor.getString(11));
        eventData.setWifiConnected(cursor.getString(12));
        eventData.setIdAccount(cursor.getString(13));
        eventData.setIdScriptHistory(cursor.getString(14));
        eventData.setResult(cursor.getString(15));
        eventData.setResultCause(cursor.getString(16));
        eventData.setSimOperatorName(cursor.getString(17));

        return eventData;
    }

    /**
     * Opens a store for this single call and closes it after the insert. Returns the new row id.
     * The result is always COMPLETED and the cause "n/a".
     */
    public static int recordEvent(Context context, String eventName, int latSynchronizedRecords, int patchApnIdAccount) {

        EventStore eventStore = new EventStore(context);
        eventStore.open();
        EventData ed = new EventData();

        ed.setTimestamp(AppUtils.getCurrentTimestampMillis());
        ed.setName(eventName);

        // location
        ed.setLatitude(PositionService.getLatitude());
        ed.setLongitude(PositionService.getLongitude());
        ed.setSpeed(PositionService.getSpeed());
        ed.setAccuracy(PositionService.getAccuracy());

        // A blank note is stored as the text "NULL", not as an SQL null.
        if (AppUtils.isBlank(AppUtils.getPrefString(context, "event_note"))) {
            ed.setUserNote("NULL");
        } else {
            ed.setUserNote(AppUtils.getPrefString(context, "event_note"));
        }

        ed.setWifiConnected(String.valueOf(NetworkMonitor.isWifiConnected()));
        ed.setIdAccount(AppUtils.getPrefString(context, "ID_ACCOUNT"));
        ed.setSimOperatorName(NetworkMonitor.getSimNetworkName());

        // Only a null preference falls back to "n/a"; no blank check is made here.
        if (AppUtils.getPrefString(context, "id_script_history") != null) {
            ed.setIdScriptHistory(AppUtils.getPrefString(context, "id_script_history"));
        } else {
            ed.setIdScriptHistory("n/a");
        }

        ed.setResult("COMPLETED");
        ed.setResultCause("n/a");
        ed.setIMSI(NetworkMonitor.getImsi());

        int eventId = eventStore.insertEvent(ed).getId();
        eventStore.close();

        return eventId;
    }

    /**
     * Same fields as recordEvent, except that the cause is the text "NULL" and the row gets its
     * own id as idCall.
     */
    public static int recordEventWithNullCause(Context context, String eventName, int id) {

        EventStore eventStore = new EventStore(context);
        eventStore.open();
        EventData ed = new EventData();

        ed.setTimestamp(AppUtils.getCurrentTimestampMillis());
        ed.setName(eventName);

        // location
        ed.setLatitude(PositionService.getLatitude());
        ed.setLongitude(PositionService.getLongitude());
        ed.setSpeed(PositionService.getSpeed());
        ed.setAccuracy(PositionService.getAccuracy());

        if (AppUtils.isBlank(AppUtils.getPrefString(context, "event_note"))) {
            ed.setUserNote("NULL");
        } else {
            ed.setUserNote(AppUtils.getPrefString(context, "event_note"));
        }

        ed.setWifiConnected(String.valueOf(NetworkMonitor.isWifiConnected()));
        ed.setIdAccount(AppUtils.getPrefString(context, "ID_ACCOUNT"));
        ed.setSimOperatorName(NetworkMonitor.getSimNetworkName());

        if (AppUtils.getPrefString(context, "id_script_history") != null) {
            ed.setIdScriptHistory(AppUtils.getPrefString(context, "id_script_history"));
        } else {
            ed.setIdScriptHistory("n/a");
        }

        ed.setResult("COMPLETED");
        ed.setResultCause("NULL");
        ed.setIMSI(NetworkMonitor.getImsi());

        int eventId = eventStore.insertEventWithCallId(ed).getId();
        eventStore.close();

        return eventId;
    }

    /**
     * A failure here is only printed. database keeps its previous value, which is null for a new
     * store, so a later insert fails.
     */
    public void open() {
        try {
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the helper also closes the database handed out by open().
     */
    public void close() {
        helper.close();
    }
}
