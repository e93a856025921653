/*
 * Validates measured throughput sessions and stores the accepted ones as rows in the local SQLite
 * "throughput" table. The constructor fixes a minimum byte count from preferences. insert runs
 * isValid first and writes only sessions that pass. Each rejection and each successful save bumps
 * static counters on ThroughputService, which are shared across all instances. open and close
 * manage the helper's writable database, and both insert and isEmpty open it themselves, so
 * callers need no set-up call.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.tasks.QoeUtils;
import json.JsonMapper;

import com.mitavan.smartagentpro.qoe.models.Throughput;
import com.mitavan.smartagentpro.qoe.services.ThroughputService;

public class ThroughputRepository {
    /**
     * Null until open() runs. It is reassigned on each open() call.
     */
    private SQLiteDatabase database;
    private QoeDatabaseHelper dbHelper;
    /**
     * Projection used only by isEmpty. It omits several columns that insert writes, such as
     * startTimestamp and date.
     */
    private String[] columns = {"id", "idLicense", "idAccount",
    "idClient", "idDevice", "appPackage",
    "type", "throughput", "bytes", "sessionCount",
    "timestamp", "simName", "simCountry",
    "simMcc", "simMnc", "simMccMnc",
    "networkOperator", "networkOperatorCountry", "networkOperatorMcc",
    "networkOperatorMnc", "roaming", "technology",
    "band", "longCid", "cid", "lac",
    "tac", "wcdmaRnc", "lteEnb"};

    /**
     * The constructor always overwrites this value, so 2000 never takes effect after construction.
     */
    private int minBytes = 2000;

    public ThroughputRepository(Context context) {
        dbHelper = new QoeDatabaseHelper(context);
        // Any device_type other than "SMARTPHONE", including a missing one, selects the TV
        // preferences. The result uses int arithmetic that truncates. For example, a throughput of
        // 16 and a duration of 5 give 16*5*1000/8 = 10000.
        if ("SMARTPHONE".equals(QoeUtils.getStringPref(context, "device_type")))
            minBytes = QoeUtils.getIntPref(context, "minDataSessionThroughput") * QoeUtils.getIntPref(context, "minDataSessionDuration") * 1000 / 8;
        else
            minBytes = QoeUtils.getIntPref(context, "minDataSessionThroughputTV") * QoeUtils.getIntPref(context, "minDataSessionDurationTV") * 1000 / 8;
    }

    /**
     * Returns false on the first failed check, and some checks also increment a discard counter.
     * Any exception, such as an unparsable bytes string or a null timestamp, is caught and yields
     * false with no counter change.
     */
    public boolean isValid(Throughput data) {
        try {
            // When type is null, neither the DOWNLOAD nor the UPLOAD counter is incremented, but
            // the session is still rejected.
            if (data.getTechnology() == null || data.getType() == null) {
                if ("DOWNLOAD".equals(data.getType()))
                    ThroughputService.downloadDiscardedMissing++;
                else if ("UPLOAD".equals(data.getType()))
                    ThroughputService.uploadDiscardedMissing++;
                Log.e("BURST_VALIDATION", "checkValidData: MISSING TECHNOLOGY - " + new JsonMapper().toJson(data));
                return false;
            }

            // bytes is a string parsed as a double. With minBytes 10000, "1500" fails here.
            if (Double.parseDouble(data.getBytes()) < minBytes) {
                // Technology and type are known here, so small sessions are dropped without being counted
                if (data.getTechnology() != null && data.getType() != null)
                    return false;
                if (data.getType().equals("DOWNLOAD"))
                    ThroughputService.downloadDiscardedThreshold++;
                else if (data.getType().equals("UPLOAD"))
                    ThroughputService.uploadDiscardedThreshold++;
                Log.e("BURST_VALIDATION", "checkValidData: DATA THRESHOLD INFERIORE AL MINIMO - " + new JsonMapper().toJson(data));
                return false;
            }
            // Upper bound on a plausible throughput for each technology and direction
            double maxThroughput;
            // Known technologies accept only DOWNLOAD or UPLOAD and reject any other type without
            // counting it. Unlisted technologies such as "5G" take the default cap for any type.
            switch (data.getTechnology()) {
                case "ETHERNET":
                    if (data.getType().equals("DOWNLOAD"))
                        maxThroughput = 1000;
                    else if (data.getType().equals("UPLOAD"))
                        maxThroughput = 200;
                    else return false;
                    break;
                case "WIFI":
                    if (data.getType().equals("DOWNLOAD"))
                        maxThroughput = 500;
                    else if (data.getType().equals("UPLOAD"))
                        maxThroughput = 100;
                    else return false;
                    break;
                case "2G":
                    if (data.getType().equals("DOWNLOAD"))
                        maxThroughput = 0.3;
                    else if (data.getType().equals("UPLOAD"))
                        maxThroughput = 0.6;
                    else return false;
                    break;
                case "3G":
                    if (data.getType().equals("DOWNLOAD"))
                        maxThroughput = 40;
                    else if (data.getType().equals("UPLOAD"))
                        maxThroughput = 6;
                    else return false;
                    break;
                case "4G":
                    if (data.getType().equals("DOWNLOAD"))
                        maxThroughput = 250;
                    else if (data.getType().equals("UPLOAD"))
                        maxThroughput = 50;
                    else return false;
                    break;
                default:
                    maxThroughput = 1000;
                    break;
            }
            // For a 4G download, a throughput of "300" exceeds the cap of 250, so the session
            // counts as a threshold discard.
            if (Double.parseDouble(data.getThroughput()) > maxThroughput) {
                if (data.getType().equals("DOWNLOAD"))
                    ThroughputService.downloadDiscardedThreshold++;
                else if (data.getType().equals("UPLOAD"))
                    ThroughputService.uploadDiscardedThreshold++;
                Log.e("BURST_VALIDATION", "checkValidData: THROUGHPUT THRESHOLD SUPERATA - " + new JsonMapper().toJson(data));
                return false;
            }
            // Equal start and end timestamps mean a zero-length session. A null start timestamp
            // throws here and ends in the catch block.
            if (data.getStartTimestamp().equals(data.getEndTimestamp())) {
                if (data.getType().equals("DOWNLOAD"))
                    ThroughputService.downloadDiscardedTime++;
                else if (data.getType().equals("UPLOAD"))
                    ThroughputService.uploadDiscardedTime++;
                Log.e("BURST_VALIDATION", "checkValidData: TIME SBAGLIATO - " + new JsonMapper().toJson(data));
                return false;
            }
            // Every technology except WIFI and ETHERNET, including unlisted ones, needs a
            // non-empty network operator.
            if (!"WIFI".equals(data.getTechnology()) && !"ETHERNET".equals(data.getTechnology()) && (data.getNetworkOperator() == null || "".equals(data.getNetworkOperator()))) {
                if (data.getType().equals("DOWNLOAD"))
                    ThroughputService.downloadDiscardedMissing++;
                else if (data.getType().equals("UPLOAD"))
                    ThroughputService.uploadDiscardedMissing++;
                Log.e("BURST_VALIDATION", "checkValidData: MISSING OPERATOR - " + new JsonMapper().toJson(data));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("BURST_VALIDATION", "checkValidData: " + e.getCause());
            return false;
        }
        return true;
    }

    /**
     * The input is logged before validation, so rejected sessions also appear in the log. Nothing
     * is returned, so callers cannot tell whether the row was stored.
     */
    public void insert(Throughput data) {
        Log.i("BURST_VALIDATION", "insertThroughputData: " + new JsonMapper().toJson(data));
        if (!isValid(data))
            return;

        ContentValues row = new ContentValues();
        row.put("idLicense", data.getIdLicense());
        row.put("idAccount", data.getIdAccount());
        row.put("idClient", data.getIdClient());
        row.put("idDevice", data.getIdDevice());
        row.put("appPackage", data.getAppPackage());
        row.put("type", data.getType());
        row.put("throughput", data.getThroughput());
        row.put("bytes", data.getBytes());
        row.put("sessionCount", data.getSessionCount());
        row.put("timestamp", data.getTimestamp());
        row.put("startTimestamp", data.getStartTimestamp());
        row.put("endTimestamp", data.getEndTimestamp());
        row.put("date", data.getDate());
        row.put("timeSlot", data.getTimeSlot());
        row.put("simName", data.getSimName());
        row.put("simCountry", data.getSimCountry());
        row.put("simMcc", data.getSimMcc());
        row.put("simMnc", data.getSimMnc());
        row.put("simMccMnc", data.getSimMccMnc());
        row.put("networkOperator", data.getNetworkOperator());
        row.put("networkOperatorCountry", data.getNetworkOperatorCountry());
        row.put("networkOperatorMcc", data.getNetworkOperatorMcc());
        row.put("networkOperatorMnc", data.getNetworkOperatorMnc());
        row.put("roaming", data.getRoaming());
        row.put("technology", data.getTechnology());
        row.put("band", data.getBand());
        row.put("longCid", data.getLongCid());
        row.put("cid", data.getCid());
        row.put("lac", data.getLac());
        row.put("tac", data.getTac());
        row.put("wcdmaRnc", data.getWcdmaRnc());
        row.put("lteEnb", data.getLteEnb());
        row.put("technologyStart", data.getTechnologyStart());
        row.put("technologyEnd", data.getTechnologyEnd());
        row.put("technologyChanged", data.getTechnologyChanged());
        row.put("maxNetType", data.getMaxNetType());
        row.put("processed", data.getProcessed());
        row.put("publicIP", data.getPublicIP());
        row.put("ISP", data.getISP());
        row.put("nasName", data.getNasName());
        row.put("nasIp", data.getNasIp());
        row.put("nasStatusResponseCode", data.getNasStatusResponseCode());
        row.put("tguNumber", data.getTguNumber());
        row.put("serviceTypeName", data.getServiceTypeName());

        // open() must run before insert because it assigns the database field. This call closes
        // only the SQLiteDatabase, not the helper.
        open();
        // SQLiteDatabase.insert returns the new row ID, or -1 on failure, so a failed insert falls
        // to the else branch below.
        long value = database.insert("throughput", null, row);
        database.close();
        if (value > 0) {
            Log.v("BURST_VALIDATION", "insertThroughputData: INSERITO CON ID = " + value);
            if (data.getType().equals("DOWNLOAD"))
                ThroughputService.downloadSessionsSaved++;
            else if (data.getType().equals("UPLOAD"))
                ThroughputService.uploadSessionsSaved++;
            // The totals for both directions are logged after every successful save, whatever the
            // saved session's type.
            Log.i("BURST_VALIDATION", "DOWNLOAD" + " | Started: "
                    + ThroughputService.downloadSessionsStarted
                    + " - Saved: " + ThroughputService.downloadSessionsSaved
                    + " - Discarded THRESHOLD: "
                    + ThroughputService.downloadDiscardedThreshold
                    + " - Discarded TIME: " + ThroughputService.downloadDiscardedTime
                    + " - Discarded MISSING: "
                    + ThroughputService.downloadDiscardedMissing);
            Log.d("BURST_VALIDATION", "UPLOAD" + " | Started: "
                    + ThroughputService.uploadSessionsStarted
                    + " - Saved: " + ThroughputService.uploadSessionsSaved
                    + " - Discarded THRESHOLD: "
                    + ThroughputService.uploadDiscardedThreshold
                    + " - Discarded TIME: " + ThroughputService.uploadDiscardedTime
                    + " - Discarded MISSING: " + ThroughputService.uploadDiscardedMissing);
        }  else
            Log.w("BURST_VALIDATION", "insertThroughputData: NON INSERITO = " + value);
    }

    /**
     * Counts rows by walking the whole cursor instead of stopping at the first one, then reports
     * whether the count is zero.
     */
    public boolean isEmpty() {
        open();
        Cursor cursor = database.query("throughput", columns, null, null, null, null, null);
        int rowCount = 0;

        // On an empty result, isAfterLast is already true after moveToFirst, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            rowCount++;
            cursor.moveToNext();
        }

        cursor.close();
        // Closes the helper, which also closes the database that open() obtained.
        close();
        return rowCount == 0;
    }

    public void close() {
        this.dbHelper.close();
    }

    public void open() {
        // Must run before any use of the database field. getWritableDatabase may create or upgrade
        // the schema on first use.
        this.database = dbHelper.getWritableDatabase();
    }
}
