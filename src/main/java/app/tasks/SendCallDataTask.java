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
 * the server answers SUCCESS.
 */
public class SendCallDataTask extends AsyncTask {

    private Context context;
    private boolean configChanged = false;

    public SendCallDataTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        try {
            SQLiteDatabase db = new QoeDatabaseHelper(context).getWritableDatabase();
            JSONArray rows = QoeUtils.cursorToJson(db.rawQuery("SELECT * FROM callData", null));
            db.close();

            if (rows.length() == 0) {
                Log.e("SendCallDataTask", "doInBackground: TABLE EMPTY");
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
            params.put("action", "insertCallData");
            params.put("idClient", QoeUtils.getStringPref(context, "idClient"));
            params.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));
            params.put("callData", rows.toString());

            Map<String, String> response = HttpUtil.post(
                    QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                    params);

            if (response.get("codeResponse") != null) {
                if (response.get("codeResponse").equals("200")) {
                    if (response.get("bodyResponse") != null) {
                        Log.i("SendCallDataTask", "doInBackground: SERVER RESPONSE BODY insertCallData: " + response.get("bodyResponse"));

                        ServerResponse callServerResponse = new JsonMapper().fromJson(response.get("bodyResponse"), ServerResponse.class);

                        Map<String, String> ackParams = new HashMap<>();
                        ackParams.put("action", "updateLogAck");
                        ackParams.put("id", callServerResponse.getIdExportLog() + "");
                        ackParams.put("appAck", "OK");

                        HttpUtil.post(
                                QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                                ackParams);

                        if (callServerResponse.getVersion() > QoeUtils.getIntPref(context, "version")) {
                            Log.e("SendCallDataTask", "doInBackground: NUOVA VERSIONE DI CONFIG, AGGIORNA ALLARMI");
                            configChanged = true;
                        }

                        // On any other response the rows stay in the table and are sent again
                        // next time.
                        if (!"SUCCESS".equals(callServerResponse.getResponse())) {
                            return null;
                        }

                        // Calls stored during the upload have other ids and stay.
                        SQLiteDatabase dbDelete = new QoeDatabaseHelper(context).getWritableDatabase();
                        dbDelete.execSQL("DELETE FROM callData WHERE id IN (" + placeholders + ")", idArgs);
                        dbDelete.close();

                    } else {
                        Log.w("SendCallDataTask", "doInBackground: SERVER RESPONSE BODY IS EMPTY");
                    }
                } else {
                    Log.w("SendCallDataTask", "doInBackground: SERVER RESPONSE CODE: " + response.get("codeResponse"));
                }
            } else {
                Log.e("SendCallDataTask", "doInBackground: SERVER RESPONSE IS NULL");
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
