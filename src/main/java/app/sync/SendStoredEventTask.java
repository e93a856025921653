/*
 * Uploads each locally stored event to the server together with a summary of its connectivity
 * samples, and deletes the rows the server accepts. doInBackground reads every eventData row as an
 * id and JSON text, then parses that text into EventData. For each event it gathers the linked
 * connectivityData rows into a ConnectivityTestData with sample counts and the last sample's
 * duration and technologies, then posts it through HttpUtil.postTestData. One open database is
 * shared across the loop. A missing or non-200 response code, or an empty body, closes it and
 * returns a status string, which stops any remaining events.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import json.JsonMapper;
import app.log.DatabaseHelper;
import app.settings.AppUtils;
import app.settings.HttpUtil;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.models.ConnectivityData;
import com.mitavan.smartagentpro.models.ConnectivityTestData;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.qoe.models.DataFromDB;
import com.mitavan.smartagentpro.models.ServerResponse;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class SendStoredEventTask extends AsyncTask {

    /**
     * Used to open the database helper and to read the preferences that give the host, server URL
     * and client id.
     */
    private Context context;

    /**
     * Sends to server all events stored in local database and then deletes them
     *
     * @param context Context
     */
    public SendStoredEventTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        try {

            // This single writable connection serves all reads and deletes in the loop.
            SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();

            // The cursor is turned into a JSON array and mapped to DataFromDB, giving each row's
            // id and its stored JSON text.
            JSONArray dataObjectArray = AppUtils.cursorToJsonArray(db.rawQuery("SELECT id, data FROM eventData", null));
            ArrayList<DataFromDB> eventDataFromDB = new JsonMapper().fromJson(dataObjectArray.toString(), new TypeToken<ArrayList<DataFromDB>>() {
            }.getType());

            // An empty table returns null, the same result as a run that processed every event.
            if (eventDataFromDB.size() == 0) {
                Log.e("SendStoredEventTask", "doInBackground: TABLE EMPTY - No STORED event to export");
                db.close();
                return null;
            }

            for (DataFromDB dataRowFromDB : eventDataFromDB) {

                // A parse or query failure for one event is printed and the loop moves on to the
                // next event, while the status returns below end the whole task.
                try {

                    EventData eventData = new JsonMapper().fromJson(dataRowFromDB.getData(), EventData.class);
                    Log.e("SendStoredEventTask", "doInBackground: EVENT DATAAAAAAAA = " + new JsonMapper().toJson(eventData));

                    ArrayList<ConnectivityData> connectivityDataArrayList = new ArrayList<>();
                    // Child rows are linked to the event through idEventData matching the event
                    // row's id.
                    JSONArray connectivityObjectArray = AppUtils.cursorToJsonArray(db.rawQuery("SELECT data FROM connectivityData WHERE idEventData = " + dataRowFromDB.getId(), null));
                    ArrayList<DataFromDB> connectivityDataFromDB = new JsonMapper().fromJson(connectivityObjectArray.toString(), new TypeToken<ArrayList<DataFromDB>>() {
                    }.getType());

                    for (DataFromDB connectivityRowFromDB : connectivityDataFromDB) {
                        ConnectivityData connectivityRowParsed = new JsonMapper().fromJson(connectivityRowFromDB.getData(), ConnectivityData.class);
                        connectivityDataArrayList.add(connectivityRowParsed);
                    }

//--- CONNECTIVITY DATA CONVERTION FOR POST :
                    ConnectivityTestData connectivityTestData = new ConnectivityTestData();
                    connectivityTestData.setHost(AppUtils.getPrefString(context, "connectivity_host"));
                    connectivityTestData.setConnectivityDataList(connectivityDataArrayList);

                    // These give three counts: all samples, samples with connection 'N', and
                    // samples with connection 'Y' but internet 'N'; samples (N,N), (Y,N), (Y,Y)
                    // give 3, 1 and 1.
                    Cursor totalCursor = db.rawQuery("SELECT COUNT(id) AS count FROM connectivityData WHERE idEventData = " + dataRowFromDB.getId(), null);
                    Cursor noConnectionCursor = db.rawQuery("SELECT COUNT(id) AS count FROM connectivityData WHERE idEventData = " + dataRowFromDB.getId() + " AND connection = 'N'", null);
                    Cursor noInternetCursor = db.rawQuery("SELECT COUNT(id) AS count FROM connectivityData WHERE idEventData = " + dataRowFromDB.getId() + " AND internet = 'N' AND connection = 'Y'", null);

                    if (totalCursor != null && totalCursor.moveToFirst()) {
                        connectivityTestData.setNumSample(totalCursor.getInt(totalCursor.getColumnIndex("count")));
                        totalCursor.close();
                    }
                    if (noConnectionCursor != null && noConnectionCursor.moveToFirst()) {
                        connectivityTestData.setNumSampleNoConnection(noConnectionCursor.getInt(noConnectionCursor.getColumnIndex("count")));
                        noConnectionCursor.close();
                    }
                    if (noInternetCursor != null && noInternetCursor.moveToFirst()) {
                        connectivityTestData.setNumSampleNoInternet(noInternetCursor.getInt(noInternetCursor.getColumnIndex("count")));
                        noInternetCursor.close();
                    }

                    // The sample with the highest id for this event supplies duration and
                    // technologies for the whole test; with no samples these fields stay unset.
                    Cursor lastSampleCursor = db.rawQuery("SELECT duration, technologies FROM connectivityData WHERE idEventData = " + dataRowFromDB.getId() + " AND id = (SELECT MAX(id) FROM connectivityData WHERE idEventData = " + dataRowFromDB.getId() + ")"
                            , null);

                    if (lastSampleCursor != null && lastSampleCursor.moveToFirst()) {
                        connectivityTestData.setDuration(lastSampleCursor.getString(lastSampleCursor.getColumnIndex("duration")));
                        connectivityTestData.setTechnologies(lastSampleCursor.getString(lastSampleCursor.getColumnIndex("technologies")));
                    }
                    if (lastSampleCursor != null) {
                        lastSampleCursor.close();
                    }

                    // The URL is the url_server_client preference followed by a fixed path.
                    Map<String, String> resultPostData = HttpUtil.postTestData(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", eventData, connectivityTestData, null, null, null, AppUtils.getPrefString(context, "idClient"));

                    // The result map is read through the keys codeResponse and bodyResponse.
                    if (resultPostData.get("codeResponse") != null) {
                        if (resultPostData.get("codeResponse").equals("200")) {

                            Log.d("SendStoredEventTask", "doInBackground: SEVER RICEVE OK 200");

                            if (resultPostData.get("bodyResponse") != null) {

                                ServerResponse postResp = new JsonMapper().fromJson(resultPostData.get("bodyResponse"), ServerResponse.class);

                                // Rows are deleted only when the body says SUCCESS; a 200 with any
                                // other response keeps them stored and the loop goes on.
                                if (postResp.getResponse() != null && postResp.getResponse().equals("SUCCESS")) {

                                    // The event and all its connectivity rows are removed
                                    // together, so no samples remain for an id that no longer
                                    // exists.
                                    db.execSQL("DELETE FROM eventData WHERE id = " + dataRowFromDB.getId());
                                    db.execSQL("DELETE FROM connectivityData WHERE idEventData = " + dataRowFromDB.getId());

                                }
                            } else {
                                Log.e("SendStoredEventTask", "doInBackground: SERVER_FAIL_EMPTY_BODY");
                                db.close();
                                // Returning here leaves this event and every later one stored for
                                // a later run.
                                return "SERVER_FAIL_EMPTY_BODY";
                            }

                        } else {
                            Log.e("SendStoredEventTask", "doInBackground: SERVER_FAIL");
                            db.close();
                            return "SERVER_FAIL";
                        }

                    } else {
                        Log.e("SendStoredEventTask", "doInBackground: SERVER_ERROR_RESPONSE_CODE_NULL");
                        db.close();
                        return "SERVER_ERROR_RESPONSE_CODE_NULL";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null covers an empty table, a completed loop and an exception caught by the outer
        // handler.
        return null;
    }

}
