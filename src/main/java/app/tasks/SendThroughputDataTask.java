/*
 * Uploads the locally recorded throughput rows to the client server and deletes the uploaded rows
 * once the server answers SUCCESS. doInBackground skips the run when the table is empty or when
 * the last export started less than a minute ago. Otherwise it fixes a cutoff time and, depending
 * on the sendThroughputBurst preference, calls either collectThroughput, which sends one
 * aggregated record per group, or collectBurst, which sends the raw rows. The collectors and the
 * later delete all read the shared cutoffTime field, so it must be set before either collector
 * runs. A reply carrying a newer config version sets configChanged, which onPostExecute reads on
 * the main thread to start FetchConfigTask.
 */
package app.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import app.db.QoeDatabaseHelper;
import app.db.ThroughputRepository;

import com.mitavan.smartagentpro.qoe.models.ServerResponse;
import com.mitavan.smartagentpro.qoe.models.Throughput;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import json.JsonMapper;
import app.settings.HttpUtil;

/**
 * Raw AsyncTask: doInBackground does the database and network work off the main thread, and
 * onPostExecute runs afterwards on the main thread.
 */
public class SendThroughputDataTask extends AsyncTask {

    Context context;
    /**
     * Timestamp boundary string shared by doInBackground, collectThroughput, collectBurst and the
     * SUCCESS delete; rows before it are the ones exported and then removed.
     */
    private String cutoffTime;

    /**
     * Written in doInBackground and read in onPostExecute, which runs only after doInBackground
     * has returned.
     */
    private boolean configChanged = false;

    /**
     * Both formats use the default time zone; hourFormat zeroes minutes and seconds, so parsing
     * its output with dateTimeFormat gives the start of the hour.
     */
    DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH:00:00");

    /**
     * 15 minutes in milliseconds: 60 * 15 * 1000 = 900,000.
     */
    long slotMillis = 60 * 15 * 1000;

    public SendThroughputDataTask(Context context) {
        this.context = context;
    }

    /**
     * Builds one aggregated record per distinct key combination among rows older than the hourly
     * limit. The limit is kept in cutoffTime, so the delete after a SUCCESS reply removes the rows
     * sent here. Returns the JSON list, or null if any step throws.
     */
    private String collectThroughput() {

        QoeDatabaseHelper dbHelper = new QoeDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        String throughputData = null;

        // Replaces the slot boundary set in doInBackground, so this value also becomes the limit
        // for the delete after SUCCESS.
        cutoffTime = QoeUtils.getHourlyTimestamp();


        try {

            ArrayList<Throughput> throughputList = new ArrayList<Throughput>();

            // One row per distinct grouping key (client, license, account, device, type,
            // technology, package, slot, date, SIM) among rows that started before the cutoff.
            cursor = db.rawQuery("SELECT DISTINCT idClient, idLicense, idAccount, idDevice, " +
                    "type, technology, appPackage, timeSlot ,date , simName FROM throughput " +
                    "WHERE  startTimestamp <'"+cutoffTime+"'", null);
            JSONArray resultSet = QoeUtils.cursorToJson(cursor);

            Log.e("SendThroughputDataTask", "calculateThroughputdatafromAPP  1111: " + resultSet.toString());

            JsonMapper jsonMapper = new JsonMapper();
            ArrayList<Throughput> items = jsonMapper.fromJson(resultSet.toString(),
                    new com.google.gson.reflect.TypeToken<ArrayList<Throughput>>() {}.getType());

            for (Throughput item : items) {

                // SQL "simName = NULL" never matches, so a null SIM name needs the IS NULL form
                // and adds no bound argument; a non-null name replaces it with a placeholder and a
                // sixth argument.
                String simNameSql = " AND simName IS NULL";
                ArrayList<String> selectionArgs = new ArrayList<String>();
                selectionArgs.add(String.valueOf(item.getType()));
                selectionArgs.add(String.valueOf(item.getTechnology()));
                selectionArgs.add(String.valueOf(item.getAppPackage()));
                selectionArgs.add(String.valueOf(item.getTimeSlot()));
                selectionArgs.add(String.valueOf(item.getDate()));
                if (item.getSimName() != null) {
                    simNameSql = " AND simName = ?";
                    selectionArgs.add(String.valueOf(item.getSimName()));
                }

                // The four numeric ids are concatenated directly into the SQL, while the text
                // fields go through the ? placeholders in the same order as selectionArgs.
                cursor = db.rawQuery("SELECT id " +
                                " FROM throughput " +
                                "WHERE idClient=" + item.getIdClient() +
                                " AND idLicense=" + item.getIdLicense() +
                                " AND idAccount=" + item.getIdAccount() +
                                " AND idDevice=" + item.getIdDevice() +
                                " AND type=?" +
                                " AND technology=?" +
                                " AND appPackage=?" +
                                " AND timeSlot=?" +
                                " AND date=?" +
                                simNameSql
                        , selectionArgs.toArray(new String[0]));
                JSONArray resultSet2 = QoeUtils.cursorToJson(cursor);

                Log.e("SendThroughputDataTask", "calculateThroughputdatafromAPP  222: " + resultSet2.toString());
                Log.i("SendThroughputDataTask", "calculateThroughputdatafromAPP " +
                        "----------------------------------------------------------------------------------------------------");

                // A key with no matching ids adds nothing to the list.
                if (resultSet2.length() != 0) {

                    // Joins the ids into an IN list, e.g. ids 4, 7 and 9 give "4,7,9".
                    String idseq = "" + resultSet2.getJSONObject(0).getString("id");

                    for(int i = 1; i<resultSet2.length();i++){
                        idseq += ","+resultSet2.getJSONObject(i).getString("id");
                    }

                    // aggregate the matching rows into one record per group
                    String sql = "SELECT DISTINCT idClient, idLicense, idAccount, idDevice," +
                            " type, technology, appPackage, AVG(throughput)" +
                            " As throughput, SUM(bytes) As bytes," +
                            "  count(*) As sessionCount, timestamp, date , timeSlot ," +
                            " networkOperator, networkOperatorCountry, simName," +
                            " (SUM(strftime('%s',endTimestamp) - strftime('%s',startTimestamp))*1000) AS burstTotalDuration " +
                            ", technology, ISP, publicIP, nasName, nasIp, nasStatusResponseCode," +
                            " tguNumber, serviceTypeName " +
                            " FROM throughput WHERE id IN("+idseq+")" +
                            " GROUP BY idClient, idLicense, idAccount, idDevice, type, technology, appPackage," +
                            "timestamp ,date , timeSlot, networkOperator, networkOperatorCountry, simName, ISP, " +
                            "publicIP, nasName, nasIp, nasStatusResponseCode, tguNumber, serviceTypeName ";

                    // Each group yields AVG(throughput), SUM(bytes), the row count as
                    // sessionCount, and burstTotalDuration, the summed end-minus-start seconds
                    // times 1000: two bursts lasting 3 s and 5 s give 8000.
                    resultSet2 = QoeUtils.cursorToJson(db.rawQuery(sql, null));

                    ArrayList<Throughput> groups = jsonMapper.fromJson(resultSet2.toString(),
                            new com.google.gson.reflect.TypeToken<ArrayList<Throughput>>() {}.getType());

                    Log.w("SendThroughputDataTask", "calculateThroughputdatafromAPP  333: " + sql);
                    Log.e("SendThroughputDataTask", "calculateThroughputdatafromAPP  333: " + resultSet2.toString());
                    Log.i("SendThroughputDataTask", "calculateThroughputdatafromAPP " +
                            "----------------------------------------------------------------------------------------------------");

                    for (Throughput group : groups) {
                        // Only groups whose package is exactly "Other package" get code "4"; the
                        // others keep the code Gson mapped.
                        if ("Other package".equals(group.getAppPackage())) {
                            group.setCode("4");
                        }
                        // processed is cleared before serialization, so the value read from the
                        // table is not the one sent.
                        group.setProcessed(null);
                        throughputList.add(group);
                    }
                }
            }
            // With no groups at all this serializes an empty list rather than null.
            throughputData = jsonMapper.toJson(throughputList);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return throughputData;
    }

    /**
     * Removes out-of-range rows, then returns every row stamped before cutoffTime as a JSON list
     * in start order, or null if any step throws.
     */
    private String collectBurst() {
        QoeDatabaseHelper dbHelper = new QoeDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor;
        String json;
        try {

            // These deletes run on every burst export before the select and whatever the upload
            // result, so rows with throughput above 900 or below 0.01 are never sent.
            String deleteQuery = "DELETE FROM throughput" +
                    " WHERE throughput > 900 OR throughput < 0.01";
            db.execSQL(deleteQuery);

            // 2G rows get a tighter upper limit: anything above 0.2 is removed.
            deleteQuery = "DELETE FROM throughput" +
                    " WHERE technology = '2G' " +
                    "AND throughput > 0.2";
            db.execSQL(deleteQuery);


            // This select filters on timestamp, while the delete after SUCCESS filters on
            // startTimestamp with the same cutoffTime.
            String getAllQuery = "SELECT DISTINCT idClient, idLicense, idAccount, idDevice, type, technology, appPackage"
                    + ", longCid, cid, throughput, bytes, startTimestamp, endTimestamp, date, timeSlot"
                    + ", simName, simCountry, simMcc, simMnc, simMccMnc"
                    + ", networkOperator, networkOperatorCountry, roaming, networkOperatorMcc, networkOperatorMnc"
                    + ", band, lac, tac, wcdmaRnc, lteEnb, processed"
                    + ", technologyStart, technologyEnd, technologyChanged, maxNetType"
                    + ", ISP, publicIP, nasName, nasIp, nasStatusResponseCode, tguNumber, serviceTypeName"
                    + " FROM throughput "
                    + "WHERE timestamp < '" + cutoffTime + "'"
                    + "ORDER BY startTimestamp ASC";


            Log.e("SendThroughputDataTask", "getAllBurst: " + getAllQuery);
            cursor = db.rawQuery(getAllQuery, null);
            JSONArray resultSet = QoeUtils.cursorToJson(cursor);

            JsonMapper jsonMapper = new JsonMapper();
            ArrayList<Throughput> throughputList = jsonMapper.fromJson(resultSet.toString(),
                    new com.google.gson.reflect.TypeToken<ArrayList<Throughput>>() {
                    }.getType());

            // code and calculatedByApp are cleared on each row before serialization, so the values
            // read from the table are not sent.
            for(Throughput t: throughputList){
                t.setCode(null);
                t.setCalculatedByApp(null);
            }

            json = jsonMapper.toJson(throughputList);

        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        } finally {
            db.close();
        }
        return json;
    }

    // start of the current 15-minute slot within the hour
    private String alignToSlot(long currentMillis) {

        String slotStart = null;
        try {
            // Example: 10:37:12 formats to "10:00:00" on the same date, and parsing that back
            // gives the hour start in milliseconds.
            String currentHour = hourFormat.format(new Date(currentMillis));

            long currentHourMillis = dateTimeFormat.parse(currentHour).getTime();

            // Integer division counts whole slots: 37 min 12 s = 2,232,000 ms, divided by 900,000
            // gives 2, so the result is 10:30:00.
            long offset = (currentMillis - currentHourMillis)/slotMillis;

            // Caps the offset at the :45 slot, so the result never moves past the current hour.
            if(offset >= 4) {
                offset = 3 ;
            }

            slotStart = dateTimeFormat.format(new Date(currentHourMillis + (offset * slotMillis)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Stays null if parsing failed; cutoffTime is then null when the collectors run.
        return slotStart;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Log.e("SendThroughputDataTask", "doInBackground: MALEDETTO \u00e8 PARTITO");

        // An empty table ends the run before the throttle timestamp is written.
        ThroughputRepository repository = new ThroughputRepository(context);
        if(repository.isEmpty()){
            Log.e("SendThroughputDataTask", "doInBackground: MALEDETTO CHIUDE DB VUOTO");
            return null;
        }

        // Throttle: with a stored export time of 1,000,000 ms, any run before 1,060,000 ms returns
        // without exporting.
        if ((QoeUtils.getStringPref(context, "lastExportMillis_throughput") != null)
                && (System.currentTimeMillis() < Long.parseLong(QoeUtils.getStringPref(context, "lastExportMillis_throughput")) + (60*1000)) ){

            Log.e("SendThroughputDataTask", "doInBackground: EXPORT ANNULLATO");
            return null;
        }

        // Saved before the upload starts, so a failed or rejected upload still blocks new exports
        // for the next 60 seconds.
        QoeUtils.saveStringPref(context, "lastExportMillis_throughput", ""+System.currentTimeMillis());

        // Start of the current 15-minute slot (the aggregated upload replaces it with the start of
        // the hour). The delete after a SUCCESS reply removes only rows whose startTimestamp is
        // before this boundary, so rows of the running slot stay for a later export.
        cutoffTime = alignToSlot(System.currentTimeMillis());

        // The preference picks the mode: unset or false sends aggregated groups, true sends raw
        // bursts, with a different action and post key.
        if (!QoeUtils.getBooleanPref(context, "sendThroughputBurst")) {


            Map<String, String> postData = new HashMap<String, String>();

            postData.put("appVersion", "315");
            postData.put("deviceType", QoeUtils.getStringPref(context, "device_type"));
            postData.put("action", "insertThroughputDataFromApp");

            postData.put("idClient", QoeUtils.getStringPref(context, "idClient"));
            postData.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));


            // A null result from the collector is put into the map unchanged and still posted.
            postData.put("throughput", collectThroughput());

            // Diagnostics are sent with every export request, labelled as a confirmed throughput
            // export.
            Map<String, String> statusData = QoeUtils.collectDiagnostics(context);
            statusData.put("type", "Export Throughput Confirmed");
            statusData.put("idClient", QoeUtils.getStringPref(context, "idClient"));
            JsonMapper jsonMapper = new JsonMapper();
            postData.put("statusData", jsonMapper.toJson(statusData));
            try {
                Map<String, String> response = HttpUtil.post(QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php", postData);

                // Rows are deleted only after HTTP 200, a non-null body and a SUCCESS response;
                // any other outcome, or an exception caught below, leaves them in the table for
                // the next run.
                if (response.get("codeResponse") != null) {

                    if ((response.get("codeResponse")).equals("200")) {        //HTTP OK

                        if (response.get("bodyResponse") != null) {
                            Log.i("SendThroughputDataTask", "doInBackground: SERVER RESPONSE BODY insertThroughputData: " + response.get("bodyResponse"));

                            ServerResponse serverResponse = jsonMapper.fromJson(response.get("bodyResponse"), ServerResponse.class);
                            Map<String, String> ackParams = new HashMap<String, String>();
                            ackParams.put("action", "updateLogAck");
                            // The acknowledgement echoes the server's export log id; its reply is
                            // not read.
                            ackParams.put("id", "" + serverResponse.getIdExportLog());
                            ackParams.put("appAck", "OK");

                            HttpUtil.post(QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php", ackParams);

                            // A newer server config version sets configChanged, and onPostExecute
                            // then starts FetchConfigTask.
                            if (serverResponse.getVersion() > QoeUtils.getIntPref(context, "version")) {
                                Log.e("SendThroughputDataTask", "doInBackground: NUOVA VERSIONE DI CONFIG, AGGIORNA ALLARMI");
                                configChanged = true;
                            }

                            // The preference is read again here, so if it was switched to burst
                            // mode during the upload, no rows are deleted in this branch.
                            if (serverResponse.getResponse().equals("SUCCESS")
                                    && !QoeUtils.getBooleanPref(context, "sendThroughputBurst")) {

                                // A new helper and connection are opened just for the delete and
                                // closed straight afterwards.
                                SQLiteDatabase db = new QoeDatabaseHelper(context).getWritableDatabase();

                                String deleteQuery = "DELETE FROM throughput"
                                        + " WHERE startTimestamp < '" + cutoffTime + "'";
                                db.execSQL(deleteQuery);

                                db.close();

                            }

                        } else {
                            Log.w("SendThroughputDataTask", "doInBackground: SERVER RESPONSE BODY IS EMPTY");
                        }
                    } else {
                        Log.w("SendThroughputDataTask", "doInBackground: SERVER RESPONSE CODE: " + response.get("codeResponse"));
                    }
                } else {
                    Log.e("SendThroughputDataTask", "doInBackground: SERVER RESPONSE IS NULL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Map<String, String> postData = new HashMap<String, String>();

            postData.put("appVersion", "315");
            postData.put("deviceType", QoeUtils.getStringPref(context, "device_type"));
            postData.put("action", "insertThroughputData");

            postData.put("idClient", QoeUtils.getStringPref(context, "idClient"));
            postData.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));

            // In burst mode cutoffTime is the slot boundary from alignToSlot, because
            // collectThroughput, which overwrites it, is not called.
            postData.put("throughputBurst", collectBurst());

            Map<String, String> statusData = QoeUtils.collectDiagnostics(context);
            statusData.put("type", "Export Throughput Confirmed");
            statusData.put("idClient", QoeUtils.getStringPref(context, "idClient"));
            JsonMapper jsonMapper = new JsonMapper();
            postData.put("statusData", jsonMapper.toJson(statusData));
            try {
                Map<String, String> response = HttpUtil.post(QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php", postData);

                if (response.get("codeResponse") != null) {

                    if ((response.get("codeResponse")).equals("200")) {        //HTTP OK

                        if (response.get("bodyResponse") != null) {
                            Log.i("SendThroughputDataTask", "doInBackground: SERVER RESPONSE BODY insertThroughputData: " + response.get("bodyResponse"));

                            ServerResponse serverResponse = jsonMapper.fromJson(response.get("bodyResponse"), ServerResponse.class);
                            Map<String, String> ackParams = new HashMap<String, String>();
                            ackParams.put("action", "updateLogAck");
                            ackParams.put("id", "" + serverResponse.getIdExportLog());
                            ackParams.put("appAck", "OK");

                            HttpUtil.post(QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php", ackParams);

                            if (serverResponse.getVersion() > QoeUtils.getIntPref(context, "version")) {
                                Log.e("SendThroughputDataTask", "doInBackground: NUOVA VERSIONE DI CONFIG, AGGIORNA ALLARMI");
                                configChanged = true;
                            }

                            // Unlike the aggregated branch, this delete depends only on the
                            // SUCCESS reply.
                            if (serverResponse.getResponse().equals("SUCCESS")) {

                                SQLiteDatabase db = new QoeDatabaseHelper(context).getWritableDatabase();

                                String deleteQuery = "DELETE FROM throughput"
                                        + " WHERE startTimestamp < '" + cutoffTime + "'";
                                db.execSQL(deleteQuery);

                                db.close();

                            }

                        } else {
                            Log.w("SendThroughputDataTask", "doInBackground: SERVER RESPONSE BODY IS EMPTY");
                        }
                    } else {
                        Log.w("SendThroughputDataTask", "doInBackground: SERVER RESPONSE CODE: " + response.get("codeResponse"));
                    }
                } else {
                    Log.e("SendThroughputDataTask", "doInBackground: SERVER RESPONSE IS NULL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // FetchConfigTask is started on the thread pool executor, so it can run alongside other
        // tasks.
        if(configChanged){
            new FetchConfigTask(context, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
