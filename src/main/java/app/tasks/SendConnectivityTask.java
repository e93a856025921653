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
 * Uploads the stored connectivity time per technology (connectivityData) in one request and
 * deletes the uploaded rows once the server answers SUCCESS.
 */
public class SendConnectivityTask extends AsyncTask {

    private Context context;
    private boolean configChanged = false;

    public SendConnectivityTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        try {
            SQLiteDatabase db = new QoeDatabaseHelper(context).getWritableDatabase();
            JSONArray rows = QoeUtils.cursorToJson(db.rawQuery("SELECT * FROM connectivityData", null));
            db.close();

            if (rows.length() == 0) {
                Log.e("SendConnectivityTask", "doInBackground: TABLE EMPTY");
                return null;
            }

            // The ids of the rows sent, one placeholder each for the final delete.
            Object[] idArgs = new Object[rows.length()];
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                idArgs[i] = row.get("id");
                placeholders.append(i == 0 ? "?" : ",?");
            }

            Map<String, String> params = new HashMap<>();
            params.put("appVersion", "315");
            params.put("action", "insertConnectivityData");
            params.put("idClient", QoeUtils.getStringPref(context, "idClient"));
            params.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));
            params.put("connectivityData", rows.toString());

            Map<String, String> response = HttpUtil.post(
                    QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                    params);

            if (response.get("codeResponse") != null) {
                if (response.get("codeResponse").equals("200")) {
                    if (response.get("bodyResponse") != null) {
                        Log.i("SendConnectivityTask", "doInBackground: SERVER RESPONSE BODY insertConnectivityData: " + response.get("bodyResponse"));

                        ServerResponse connectivityServerResponse = new JsonMapper().fromJson(response.get("bodyResponse"), ServerResponse.class);

                        Map<String, String> ackParams = new HashMap<>();
                        ackParams.put("action", "updateLogAck");
                        ackParams.put("id", connectivityServerResponse.getIdExportLog() + "");
                        ackParams.put("appAck", "OK");

                        HttpUtil.post(
                                QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                                ackParams);

                        if (connectivityServerResponse.getVersion() > QoeUtils.getIntPref(context, "version")) {
                            Log.e("SendConnectivityTask", "doInBackground: NUOVA VERSIONE DI CONFIG, AGGIORNA ALLARMI");
                            configChanged = true;
                        }

                        // On any other response the rows stay in the table and are sent again
                        // next time.
                        if (!"SUCCESS".equals(connectivityServerResponse.getResponse())) {
                            return null;
                        }

                        // Rows stored during the upload have other ids and stay.
                        SQLiteDatabase dbDelete = new QoeDatabaseHelper(context).getWritableDatabase();
                        dbDelete.execSQL("DELETE FROM connectivityData WHERE id IN (" + placeholders + ")", idArgs);
                        dbDelete.close();

                    } else {
                        Log.w("SendConnectivityTask", "doInBackground: SERVER RESPONSE BODY IS EMPTY");
                    }
                } else {
                    Log.w("SendConnectivityTask", "doInBackground: SERVER RESPONSE CODE: " + response.get("codeResponse"));
                }
            } else {
                Log.e("SendConnectivityTask", "doInBackground: SERVER RESPONSE IS NULL");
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
