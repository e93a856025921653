/*
 * Reads every id/data row from the coverageData table, decodes each data column into a
 * CoverageData, and stamps it with its row id. The batch is sent as a single form post. The
 * server's response carries a list of ids to delete, and those rows are removed with a
 * parameterized IN query. The same response carries a config version; when it is higher than the
 * stored one, configChanged is set in the background. onPostExecute reads configChanged on the UI
 * thread and starts FetchConfigTask.
 */
package app.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import app.db.QoeDatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.qoe.models.CoverageData;
import com.mitavan.smartagentpro.qoe.models.DataFromDB;
import com.mitavan.smartagentpro.qoe.models.ServerResponseCoverageExport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import app.settings.HttpUtil;

/**
 * Uploads every stored coverage row in one request. It deletes rows only after the server answers
 * 200 with a SUCCESS body, and flags a config refresh for onPostExecute.
 */
public class SendCoverageDataTask extends AsyncTask {
    private Context context;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs those two in sequence,
     * so no extra synchronization is used.
     */
    private boolean configChanged = false;


    public SendCoverageDataTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // db is declared outside the try block so the finally block can close it on every exit
        // path.
        SQLiteDatabase db = null;
        try {

            db = new QoeDatabaseHelper(context)
                    .getWritableDatabase();
            String queryString = "SELECT id, data FROM coverageData";
            Cursor cursor = db.rawQuery(queryString, null);
            // Rows are converted into a JSON array and then into DataFromDB objects through Gson.
            JSONArray json = QoeUtils.cursorToJson(cursor);
            ArrayList<DataFromDB> coverageTableDbData = new Gson().fromJson(json.toString(), new TypeToken<ArrayList<DataFromDB>>() {
            }.getType());
            // With an empty table nothing is sent. The finally block still closes the database.
            if (coverageTableDbData.size() == 0) {
                Log.e("SendCoverageDataTask", "doInBackground: TABLE EMPTY - NO FAILED EVENT TO EXPORT");
                return null;
            }

            ArrayList<CoverageData> coverageToExport = new ArrayList<CoverageData>();

            for (DataFromDB coverage : coverageTableDbData) {
                CoverageData coverageData = new Gson().fromJson(coverage.getData(), CoverageData.class);
                // The row id travels with each item, which is what lets the server's reply name
                // the rows to delete.
                coverageData.setId(coverage.getId());
                coverageToExport.add(coverageData);
            }

            Log.e("JSON", "doInBackground: " + new Gson().toJson(coverageToExport));

            Map<String, String> post = new HashMap<String, String>();
            post.put("action", "insertQoECoverage");
            // The fixed 315 matches the build number in the appVersion text sent by QoeStatusTask.
            post.put("qoeVersion", String.valueOf(315));
            post.put("coverageDataList", new Gson().toJson(coverageToExport));
            post.put("idClient", QoeUtils.getStringPref(context, "idClient"));
            post.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));

            // CHECK OUTCOME
            String baseUrl = QoeUtils.getStringPref(context, "url_server_client");
            Map<String, String> serverResponse = HttpUtil.post(baseUrl + "mobile/interface.php", post);

            // These returned strings only label the outcome in logs. onPostExecute does not
            // inspect its argument, and no rows are deleted on any of these paths.
            if (serverResponse.get("codeResponse") == null) {
                Log.e("SendCoverageDataTask", "doInBackground: SERVER_ERROR_RESPONSE_CODE_NULL");
                return "SERVER_ERROR_RESPONSE_CODE_NULL";
            } else if (!serverResponse.get("codeResponse").equals("200")) {
                Log.e("SendCoverageDataTask", "doInBackground: SERVER_FAIL");
                return "SERVER_FAIL";
            } else {

                Log.d("SendCoverageDataTask", "doInBackground: SEVER RICEVE OK 200");

                if (serverResponse.get("bodyResponse") == null) {
                    Log.e("SendCoverageDataTask", "doInBackground: SERVER_FAIL_EMPTY_BODY");
                    return "SERVER_FAIL_EMPTY_BODY";
                } else {

                    ServerResponseCoverageExport coverageResponse = new Gson().fromJson(serverResponse.get("bodyResponse"), ServerResponseCoverageExport.class);

                    // SUCCESS? OK DELETE ROWS WITH THOSE IDS!
                    if (coverageResponse.getResponse() != null && coverageResponse.getResponse().equals("SUCCESS")) {


                        // The id list is round-tripped through Gson into a JSONArray so each
                        // element can be read by index.
                        JSONArray idsToRemove = new JSONArray(new Gson().toJson(coverageResponse.getIdDaEliminareArray()));
                        Object[] idArgs = new Object[idsToRemove.length()];
                        StringBuilder placeholders = new StringBuilder();
                        for (int i = 0; i < idsToRemove.length(); i++) {
                            // Builds one placeholder per id, e.g. three ids give "?,?,?". The ids
                            // are bound as arguments and never concatenated into the SQL.
                            placeholders.append(i == 0 ? "?" : ",?");
                            idArgs[i] = idsToRemove.isNull(i) ? null : idsToRemove.get(i);
                        }

                        String deleteSql = "DELETE FROM coverageData WHERE id IN (" + placeholders + ")";
                        db.execSQL(deleteSql, idArgs);
                        // Closing here is safe with the finally block, which closes only if the
                        // database is still open.
                        db.close();
                    } else {
                        db.close();
                    }

                    // NUOVA VERSIONE DI CONFIG, AGGIORNA ALLARMI
                    if (coverageResponse.getVersion() > QoeUtils.getIntPref(context, "version")) {
                        Log.e("SendCoverageDataTask", "doInBackground: NUOVA VERSIONE DI CONFIG, AGGIORNA ALLARMI");
                        configChanged = true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        // Success, an empty table and exceptions all return null, so the result does not tell them
        // apart.
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Runs on the UI thread after doInBackground finishes and starts a config fetch only when
        // a newer version was seen.
        if (configChanged)
            new FetchConfigTask(context, true).execute();

    }
}
