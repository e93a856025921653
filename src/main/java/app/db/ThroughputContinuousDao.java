/*
 * Stores periodic throughput samples in the throughputContinuous table and checks whether that
 * table has any rows. insertThroughputContinuous maps every field of a sample onto the matching
 * column, opens the database, inserts and closes it. isEmpty opens the database, walks a query
 * over the whole table to count rows, then closes through the helper. Both operations open the
 * database themselves, so callers need no setup beyond the constructor.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mitavan.smartagentpro.qoe.models.ThroughputContinuous;

import json.JsonMapper;

public class ThroughputContinuousDao {

    private QoeDatabaseHelper helper;
    private SQLiteDatabase database;
    /**
     * Projection used by isEmpty; it lists only part of the table's columns, which does not affect
     * the row count.
     */
    private String[] columns=new String[]{"id","idLicense","idAccount","idClient","idDevice","appPackage","throughputDL","bytesDL","throughputUL","bytesUL","timestamp","timestampEpoch","date","timeSlot","currentRxBytesMobile","currentTxBytesMobile","currentRxBytesWifi","currentTxBytesWifi","networkOperator","technology","netType","band","longCid","cid","lac","tac","wcdmaRnc","lteEnb"};


    public ThroughputContinuousDao(Context context) {
        helper = new QoeDatabaseHelper(context);
    }


    /**
     * The row id from the insert is only logged; the caller cannot tell whether the insert
     * succeeded.
     */
    public void insertThroughputContinuous(ThroughputContinuous throughputContinuous) {
        Log.i("THROUGHPUT CONTINUOUS","insertThroughputContinuousData: " + new JsonMapper().toJson(throughputContinuous));
        ContentValues cv=new ContentValues();
        cv.put("idLicense", throughputContinuous.getIdLicense());
        cv.put("idAccount", throughputContinuous.getIdAccount());
        cv.put("idClient", throughputContinuous.getIdClient());
        cv.put("idDevice", throughputContinuous.getIdDevice());
        cv.put("appPackage", throughputContinuous.getAppPackage());
        cv.put("throughputDL",  throughputContinuous.getThroughputDL());
        cv.put("bytesDL",  throughputContinuous.getBytesDL());
        cv.put("throughputUL",  throughputContinuous.getThroughputUL());
        cv.put("bytesUL",  throughputContinuous.getBytesUL());
        cv.put("timestamp", throughputContinuous.getTimestamp());
        cv.put("timestampEpoch", throughputContinuous.getTimestampEpoch());
        cv.put("date",throughputContinuous.getDate());
        cv.put("timeSlot",throughputContinuous.getTimeSlot());
        cv.put("currentRxBytesMobile", throughputContinuous.getCurrentRxBytesMobile());
        cv.put("currentTxBytesMobile", throughputContinuous.getCurrentTxBytesMobile());
        cv.put("currentRxBytesWifi", throughputContinuous.getCurrentRxBytesWifi());
        cv.put("currentTxBytesWifi", throughputContinuous.getCurrentTxBytesWifi());
        cv.put("networkOperator",  throughputContinuous.getNetworkOperator());
        cv.put("technology",  throughputContinuous.getTechnology());
        cv.put("netType", throughputContinuous.getNetType());
        cv.put("simMccMnc",throughputContinuous.getSimMccMnc());
        cv.put("networkMccMnc",throughputContinuous.getNetworkMccMnc());
        cv.put("band",throughputContinuous.getBand());
        cv.put("longCid",throughputContinuous.getLongCid());
        cv.put("cid", throughputContinuous.getCid());
        cv.put("lac", throughputContinuous.getLac());
        cv.put("tac", throughputContinuous.getTac());
        cv.put("wcdmaRnc",throughputContinuous.getWcdmaRnc());
        cv.put("lteEnb",throughputContinuous.getLteEnb());

        // Public IP, ISP and network-access fields are stored alongside the radio data for the
        // same sample.
        cv.put("publicIP",throughputContinuous.getPublicIP());
        cv.put("ISP",throughputContinuous.getISP());
        cv.put("nasName",throughputContinuous.getNasName());
        cv.put("nasIp",throughputContinuous.getNasIp());
        cv.put("nasStatusResponseCode",throughputContinuous.getNasStatusResponseCode());
        cv.put("tguNumber",throughputContinuous.getTguNumber());
        cv.put("serviceTypeName",throughputContinuous.getServiceTypeName());


        // Opens the database right before writing, after all values are built, so a failure while
        // reading the sample leaves no connection open.
        openDatabase();

        //INSERT SULLA TABELLA DELLA THROUGHPUT CONTINUOUS
        long id = database.insert("throughputContinuous", null, cv);
        // Closing after each insert means a later isEmpty or insert call opens the file again.
        database.close();
        Log.w("THROUGHPUT CONTINUOUS","insertThroughputData: " + "INSERITO CON ID = " + id);
    }

    //METODO PER VERIFICARE SE LA TABELLA E' VUOTA
    public boolean isEmpty(){
        openDatabase();
        // No selection, grouping or ordering, so the cursor covers every row of the table.
        Cursor cursor = database.query("throughputContinuous",columns,null,null,null,null,null);

        int count=0;
        // Counts by stepping through the cursor; on an empty table moveToFirst fails, isAfterLast
        // is already true and count stays 0. With three rows the loop runs three times and count
        // is 3.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            count++;
        }
        cursor.close();
        // Closes through the helper after the cursor, so the count is read before the connection
        // is released.
        closeDatabase();

        // Three stored rows give count 3 and return false; no rows give true.
        return (count==0);
    }

    /**
     * Closes the helper's open database; the next openDatabase call opens it again.
     */
    public void closeDatabase(){
        helper.close();
    }

    /**
     * Reassigns the field each time; it must run before any use of database in this class.
     */
    public void openDatabase(){
        database = helper.getWritableDatabase();
    }


}
