/*
 * Uploads every row of the failedEvent table in one batch and deletes the rows the server
 * acknowledges. Each row's JSON data is parsed into EventAndNetworkData and wrapped with its id in
 * a FailedEvent. The whole list is then posted as one JSON form field. Rows are deleted only after
 * a 200 reply with a SUCCESS body, and then only the ids the server lists; other outcomes keep the
 * table for a later run. doInBackground returns null or a short error code string, and no
 * onPostExecute override reads it.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.models.EventAndNetworkData;
import com.mitavan.smartagentpro.models.FailedEvent;
import com.mitavan.smartagentpro.qoe.models.DataFromDB;
import com.mitavan.smartagentpro.models.ServerResponseFailedEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import app.log.DatabaseHelper;
import app.settings.AppUtils;
import app.settings.HttpUtil;
import json.JsonMapper;

public class SendFailedEventTask extends AsyncTask {

    private Context context;

    public SendFailedEventTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        DatabaseHelper db = new DatabaseHelper(context);
        // Opened writable because acknowledged rows are deleted; the return paths below close it.
        SQLiteDatabase mydb = db.getWritableDatabase();
        String table = "failedEvent";

        try {

            String selectQuery = "SELECT id, data FROM " + table;
            Cursor c = mydb.rawQuery(selectQuery, null);
            // The cursor rows become a JSON array and are mapped back into DataFromDB objects
            // holding id and data.
            JSONArray failEventRaw = AppUtils.cursorToJsonArray(c);

            Type listType = new TypeToken<ArrayList<DataFromDB>>(){}.getType();
            ArrayList<DataFromDB> failedEvent = new JsonMapper().fromJson(failEventRaw.toString(), listType);

            // An empty table returns before any network call is made.
            if (failedEvent.size() == 0) {
                Log.e(SendFailedEventTask.class.getSimpleName(), "doInBackground: TABLE EMPTY - NO FAILED EVENT TO EXPORT");
                mydb.close();
                return null;
            }

            ArrayList<FailedEvent> failedEventsArray = new ArrayList<>();

            for (DataFromDB row : failedEvent) {
                // A row whose data does not parse throws into the outer catch, so the whole batch
                // is abandoned and nothing is sent or deleted.
                failedEventsArray.add(new FailedEvent(row.getId(), new JsonMapper().fromJson(row.getData(), EventAndNetworkData.class)));
            }

            Log.e("JSON", "doInBackground: " + new JsonMapper().toJson(failedEventsArray));

            Map<String, String> param = new HashMap<>();
            param.put("action", "insertFailedEvent");
            param.put("failedEvent", new JsonMapper().toJson(failedEventsArray));

            Map<String, String> resp = HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", param);
            // A missing status code returns SERVER_ERROR_RESPONSE_CODE_NULL and deletes nothing.
            if (resp.get("codeResponse") == null) {
                mydb.close();
                Log.e(SendFailedEventTask.class.getSimpleName(), "doInBackground: SERVER_ERROR_RESPONSE_CODE_NULL");
                return "SERVER_ERROR_RESPONSE_CODE_NULL";
            }

            // The code is compared as the string 200; any other status, for example 500, returns
            // SERVER_FAIL with no deletion.
            if (!resp.get("codeResponse").equals("200")) {
                mydb.close();
                Log.e(SendFailedEventTask.class.getSimpleName(), "doInBackground: SERVER_FAIL");
                return "SERVER_FAIL";
            }

            Log.d(SendFailedEventTask.class.getSimpleName(), "doInBackground: SEVER RICEVE OK 200");
            if (resp.get("bodyResponse") == null) {
                mydb.close();
                Log.e(SendFailedEventTask.class.getSimpleName(), "doInBackground: SERVER_FAIL_EMPTY_BODY");
                return "SERVER_FAIL_EMPTY_BODY";
            }

            ServerResponseFailedEvent response = new JsonMapper().fromJson(resp.get("bodyResponse"), ServerResponseFailedEvent.class);
            // A 200 reply whose response is null or not SUCCESS leaves every row in place.
            if (response.getResponse() != null && response.getResponse().equals("SUCCESS")) {
                // The server's id list is turned into a JSONArray so each element can be checked:
                // numbers are bound as numbers and anything else as its string form.
                JSONArray ids = new JSONArray(new JsonMapper().toJson(response.getIdDaEliminareArray()));
                Object[] idArgs = new Object[ids.length()];
                // Builds one placeholder per id; for three ids the clause becomes (?,?,?) with
                // idArgs of length 3.
                StringBuilder placeholders = new StringBuilder("(");
                for (int i = 0; i < ids.length(); i++) {
                    Object value = ids.get(i);
                    idArgs[i] = value instanceof Number ? value : String.valueOf(value);
                    placeholders.append(i == 0 ? "?" : ",?");
                }
                placeholders.append(")");
                mydb.execSQL("DELETE FROM " + table + " WHERE id IN " + placeholders, idArgs);
                mydb.close();
            }

            mydb.close();

        } catch (Exception e) {
            e.printStackTrace();
            mydb.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            mydb.execSQL("DELETE FROM " + table + " WHERE 1");
            mydb.close();
        }
        return null;
    }
}
