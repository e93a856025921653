package app.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.settings.AppUtils;

import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.PositionService;

import json.JsonMapper;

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
     * The same insert as insertEventWithCallId, except that any exception is printed and null is
     * returned in place of the stored event.
     */
    private EventData insertEvent(EventData ed) {
        EventData newEventData = null;
        try {
            newEventData = insertEventWithCallId(ed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newEventData;
    }

    /**
     * Unlike insertEvent, exceptions here reach the caller. The new row's id is the call's id.
     */
    private EventData insertEventWithCallId(EventData ed) {

        ContentValues contentValues = new ContentValues();

        // The table keeps each event as one JSON text in data.
        contentValues.put("data", new JsonMapper().toJson(ed));

        // insert returns -1 when the row cannot be written; the query below then finds no row.
        long insertId = database.insert("eventData", null, contentValues);

        // Reads the row back by its generated id so the returned event carries that id, which is
        // also the call's id.
        Cursor cursor = database.query("eventData", columns, "id = "
                + insertId, null, null, null, null);
        cursor.moveToFirst();
        EventData newEventData = cursorToEvent(cursor);
        cursor.close();

        return newEventData;
    }

    /**
     * Indexes are positions in the projection passed to query: id, then the event's JSON.
     */
    private EventData cursorToEvent(Cursor cursor) {

        EventData eventData = new JsonMapper().fromJson(cursor.getString(1), EventData.class);

        eventData.setId(cursor.getInt(0));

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
     * Same fields as recordEvent, except that the cause is the text "NULL"; the returned id is the
     * call's id.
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
