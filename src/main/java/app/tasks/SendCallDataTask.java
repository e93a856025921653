package app.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import app.db.QoeDatabaseHelper;

import com.mitavan.smartagentpro.qoe.models.ServerResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonMapper;
import app.settings.HttpUtil;

/**
 * Uploads the stored passive calls (callData) in one request and deletes the uploaded rows once
 * the server answers SUCCESS. SendConnectivityTask uploads connectivityData the same way: the
 * table's name is also the posted field, and the action is "insert" followed by that name.
 */
public class SendCallDataTask extends AsyncTask {

    private Context context;
    private final String table;
    private final String tag = getClass().getSimpleName();
    private boolean configChanged = false;

    public SendCallDataTask(Context context) {
        this(context, "callData");
    }

    SendCallDataTask(Context context, String table) {
        this.context = context;
        this.table = table;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        try {
            SQLiteDatabase db = new QoeDatabaseHelper(context).getWritableDatabase();
            JSONArray rows = QoeUtils.cursorToJson(db.rawQuery("SELECT * FROM " + table, null));
            db.close();

            if (rows.length() == 0) {
                Log.e(tag, "doInBackground: TABLE EMPTY");
                return null;
            }

            // The ids of the rows sent, one placeholder each for the final delete. callTrace is
            // stored as JSON text and is sent as the list it holds.
            Object[] idArgs = new Object[rows.length()];
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                idArgs[i] = row.get("id");
                placeholders.append(i == 0 ? "?" : ",?");
                if (row.has("callTrace"))
                    row.put("callTrace", new JSONArray(row.getString("callTrace")));
            }

            Map<String, String> params = new HashMap<>();
            params.put("appVersion", "315");
            params.put("action", "insert" + Character.toUpperCase(table.charAt(0)) + table.substring(1));
            params.put("idClient", QoeUtils.getStringPref(context, "idClient"));
            params.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));
            params.put(table, rows.toString());

            Map<String, String> response = HttpUtil.post(
                    QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                    params);

            if (response.get("codeResponse") != null) {
                if (response.get("codeResponse").equals("200")) {
                    if (response.get("bodyResponse") != null) {
                        Log.i(tag, "doInBackground: SERVER RESPONSE BODY " + params.get("action") + ": " + response.get("bodyResponse"));

                        ServerResponse serverResponse = new JsonMapper().fromJson(response.get("bodyResponse"), ServerResponse.class);

                        Map<String, String> ackParams = new HashMap<>();
                        ackParams.put("action", "updateLogAck");
                        ackParams.put("id", serverResponse.getIdExportLog() + "");
                        ackParams.put("appAck", "OK");

                        HttpUtil.post(
                                QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                                ackParams);

                        if (serverResponse.getVersion() > QoeUtils.getIntPref(context, "version")) {
                            Log.e(tag, "doInBackground: NUOVA VERSIONE DI CONFIG, AGGIORNA ALLARMI");
                            configChanged = true;
                        }

                        // On any other response the rows stay in the table and are sent again
                        // next time.
                        if (!"SUCCESS".equals(serverResponse.getResponse())) {
                            return null;
                        }

                        // Rows stored during the upload have other ids and stay.
                        SQLiteDatabase dbDelete = new QoeDatabaseHelper(context).getWritableDatabase();
                        dbDelete.execSQL("DELETE FROM " + table + " WHERE id IN (" + placeholders + ")", idArgs);
                        dbDelete.close();

                    } else {
                        Log.w(tag, "doInBackground: SERVER RESPONSE BODY IS EMPTY");
                    }
                } else {
                    Log.w(tag, "doInBackground: SERVER RESPONSE CODE: " + response.get("codeResponse"));
                }
            } else {
                Log.e(tag, "doInBackground: SERVER RESPONSE IS NULL");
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
