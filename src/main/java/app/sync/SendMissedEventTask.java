/*
 * Replays each stored request in the missedEvent table one row at a time, posting its saved body
 * to the client server. A row is deleted once the server answers 200 with a SUCCESS body. The
 * first reply that has no code, a non-200 code or no body stops the run and returns that error
 * string. That row and every later row stay in place. An exception on a single row is printed, and
 * the loop moves on to the next row.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.qoe.models.DataFromDB;
import com.mitavan.smartagentpro.models.ServerResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

import app.log.DatabaseHelper;
import app.settings.AppUtils;
import app.settings.HttpUtil;
import json.JsonMapper;

public class SendMissedEventTask extends AsyncTask {

    private Context context;

    public SendMissedEventTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        DatabaseHelper db = new DatabaseHelper(context);
        SQLiteDatabase mydb = db.getWritableDatabase();
        String table = "missedEvent";

        try {

            // postBody is aliased to data so the rows map onto DataFromDB.
            String selectQuery = "SELECT id, postBody as data FROM " + table;
            Cursor c = mydb.rawQuery(selectQuery, null);
            JSONArray missedEventRaw = AppUtils.cursorToJsonArray(c);

            Type listType = new TypeToken<ArrayList<DataFromDB>>(){}.getType();
            ArrayList<DataFromDB> missedEvent = new JsonMapper().fromJson(missedEventRaw.toString(), listType);

            // An empty table returns before any network call is made.
            if (missedEvent.size() == 0) {
                Log.e(SendMissedEventTask.class.getSimpleName(), "doInBackground: TABLE EMPTY - No MISSED event to export");
                mydb.close();
                return null;
            }

            for (DataFromDB row : missedEvent) {
                try {
                    // The stored text is sent as-is through HttpUtil.postBody instead of being
                    // built into form parameters.
                    Map<String, String> resp = HttpUtil.postBody(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", row.getData());

                    // Returning here ends the whole run, not just this row; rows already deleted
                    // stay deleted.
                    if (resp.get("codeResponse") == null) {
                        Log.e(SendMissedEventTask.class.getSimpleName(), "doInBackground: SERVER_ERROR_RESPONSE_CODE_NULL");
                        mydb.close();
                        return "SERVER_ERROR_RESPONSE_CODE_NULL";
                    }

                    if (!resp.get("codeResponse").equals("200")) {
                        Log.e(SendMissedEventTask.class.getSimpleName(), "doInBackground: SERVER_FAIL");
                        mydb.close();
                        return "SERVER_FAIL";
                    }

                    Log.d(SendMissedEventTask.class.getSimpleName(), "doInBackground: SEVER RICEVE OK 200");
                    if (resp.get("bodyResponse") == null) {
                        Log.e(SendMissedEventTask.class.getSimpleName(), "doInBackground: SERVER_FAIL_EMPTY_BODY");
                        mydb.close();
                        return "SERVER_FAIL_EMPTY_BODY";
                    }

                    ServerResponse response = new JsonMapper().fromJson(resp.get("bodyResponse"), ServerResponse.class);
                    // A 200 reply that is not SUCCESS keeps the row for a later run, and the loop
                    // continues.
                    if (response.getResponse() != null && response.getResponse().equals("SUCCESS")) {
                        // elimino riga db
                        String deleteQuery = "DELETE FROM " + table + " WHERE id = " + row.getId();
                        Log.e(SendMissedEventTask.class.getSimpleName(), "doInBackground: oooooooooooooooooooooooooooooooooooooooooooooooooooooo QUERY = " + deleteQuery);
                        // Deletes only the row whose id was just sent.
                        mydb.execSQL(deleteQuery);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mydb.close();

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            mydb.execSQL("DELETE FROM " + table + " WHERE 1");
            mydb.close();
        }
        return null;
    }
}
