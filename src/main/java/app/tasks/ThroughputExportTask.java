/*
 * Uploads stored continuous throughput samples to the server and deletes them locally once the
 * server confirms. buildPayload prunes out-of-range rows, records a cutoff time in lastExportTime
 * and serialises the rows older than it. doInBackground sends that payload, acknowledges the
 * export and, on SUCCESS, deletes the rows below the same cutoff, so samples written during the
 * upload stay for the next run. A newer configuration version sets configChanged, which
 * onPostExecute turns into a configuration fetch.
 */
package app.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import app.db.QoeDatabaseHelper;
import app.db.ThroughputContinuousDao;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.qoe.models.ServerResponse;
import com.mitavan.smartagentpro.qoe.models.ThroughputContinuous;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import json.JsonMapper;
import app.settings.HttpUtil;

public class ThroughputExportTask extends AsyncTask {

    Context context;

    /**
     * Cutoff shared by the select in buildPayload and the delete after a successful upload; for
     * example, with a cutoff of 1000 a row at 999 is sent and deleted, while a row at 1000 is
     * kept.
     */
    private long lastExportTime = System.currentTimeMillis();
    private boolean configChanged = false;


    public ThroughputExportTask(Context context) {
        this.context = context;
    }


    private String buildPayload(){
        // Reset on every call, so the cutoff is the moment the payload was built, not the moment
        // the task was created.
        lastExportTime = System.currentTimeMillis();
        try {
            SQLiteDatabase db = new QoeDatabaseHelper(context).getWritableDatabase();


            // drop out-of-range samples before exporting
            db.execSQL("DELETE FROM throughputContinuous WHERE throughputDL > 900 OR throughputDL < 0 OR throughputUL > 900 OR throughputUL < 0");
            // 2G samples above 0.2 in either direction are removed as well; both deletes run on
            // every export, even when the upload later fails.
            db.execSQL("DELETE FROM throughputContinuous WHERE technology = '2G' AND (throughputDL > 0.2 OR throughputUL > 0.2)");

            // DISTINCT collapses identical rows so each is sent once; the local id column is not
            // selected.
            JSONArray rowsJson = QoeUtils.cursorToJson(db.rawQuery("SELECT DISTINCT idClient, idLicense, idAccount, idDevice, appPackage, throughputDL, bytesDL," +
                    "throughputUL,bytesUL,timestamp,timestampEpoch,date,timeSlot,currentRxBytesMobile,currentTxBytesMobile,currentRxBytesWifi,currentTxBytesWifi,networkOperator" +
                    ",technology,netType,simMccMnc,networkMccMnc, band, longCid, cid, lac, tac, wcdmaRnc, lteEnb, ISP, publicIP, nasName, nasIp, nasStatusResponseCode, tguNumber, serviceTypeName  " +
                    " FROM throughputContinuous WHERE timestampEpoch < " + lastExportTime, null));
            ArrayList<ThroughputContinuous> rowsToSend = new JsonMapper().fromJson(rowsJson.toString(), new TypeToken<ArrayList<ThroughputContinuous>>(){}.getType());


            db.close();

            // Returns null on any failure, and that null is then put into the request as the
            // payload value.
            return new JsonMapper().toJson(rowsToSend);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    protected Object doInBackground(Object[] objects) {

        Log.e("SendThroughputContin", "doInBackground: MALEDETTO \u00e8 PARTITO");

        // No request is made when the DAO reports an empty table.
        if(new ThroughputContinuousDao(context).isEmpty()){
            Log.e("SendThroughputContin", "doInBackground: MALEDETTO CHIUDE DB VUOTO");
            return null;
        }


        Map<String, String> params = new HashMap<>();
        params.put("appVersion", "315");
        params.put("action", "insertThroughputContinuousData");
        params.put("idClient", QoeUtils.getStringPref(context, "idClient"));
        params.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));
        // buildPayload runs here, before the post, and sets the cutoff that the later delete
        // relies on.
        params.put("throughputContinuous", buildPayload());


        try {
            Map<String, String> response = HttpUtil.post(
                    QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                    params);

            if (response.get("codeResponse") != null) {
                if (response.get("codeResponse").equals("200")) {
                    if (response.get("bodyResponse") != null) {
                        Log.i("SendThroughputContin", "doInBackground: SERVER RESPONSE BODY insertThroughputData: " + response.get("bodyResponse"));

                        ServerResponse throughputContinuousServerResponse = new JsonMapper().fromJson(response.get("bodyResponse"), ServerResponse.class);


                        Map<String, String> ackParams = new HashMap<>();
                        // The acknowledgement is posted before the SUCCESS check, using the export
                        // log id from the response.
                        ackParams.put("action", "updateLogAck");
                        ackParams.put("id", throughputContinuousServerResponse.getIdExportLog() + "");
                        ackParams.put("appAck", "OK");

                        HttpUtil.post(
                                QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                                ackParams);

                        // Compared with the stored "version" preference; a higher server version
                        // triggers the config fetch in onPostExecute.
                        if(throughputContinuousServerResponse.getVersion() > QoeUtils.getIntPref(context, "version")){
                            Log.e("SendThroughputContin", "doInBackground: NUOVA VERSIONE DI CONFIG, AGGIORNA ALLARMI");
                            configChanged = true;
                        }

                        // Without SUCCESS nothing is deleted, so the same samples are sent again
                        // on the next run.
                        if(!throughputContinuousServerResponse.getResponse().equals("SUCCESS")) {
                            return null;
                        }



                        // remove the rows that were just exported
                        SQLiteDatabase db = new QoeDatabaseHelper(context).getWritableDatabase();
                        // The strict less-than matches the select in buildPayload, so only the
                        // exported range is removed.
                        db.execSQL("DELETE FROM throughputContinuous WHERE timestampEpoch <" + lastExportTime);
                        db.close();

                    } else {
                        Log.w("SendThroughputContin", "doInBackground: SERVER RESPONSE BODY IS EMPTY");
                    }
                } else {
                    Log.w("SendThroughputContin", "doInBackground: SERVER RESPONSE CODE: " + response.get("codeResponse"));
                }
            } else {
                Log.e("SendThroughputContin", "doInBackground: SERVER RESPONSE IS NULL");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // The flag was set on the background thread and is read here after that thread's work has
        // completed.
        if(configChanged)
            new FetchConfigTask(context, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
