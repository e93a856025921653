/*
 * Writes technology-change records into the technologyLog table, one row per call. Each insert
 * logs the record as JSON, copies its timestamp, epoch time and technology into a ContentValues,
 * opens the database, inserts and closes it again, so no connection stays open between calls.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mitavan.smartagentpro.qoe.models.TechnologyLog;

import json.JsonMapper;

public class TechnologyLogDao {

    private SQLiteDatabase database;
    private QoeDatabaseHelper helper;
    private String[] columns = {"id","timestamp","timestampEpoch","technology"};

    public TechnologyLogDao(Context context) {
        helper = new QoeDatabaseHelper(context);
    }

    /**
     * The generated row id is only logged, never returned; -1 in that log line means the insert
     * failed.
     */
    public void insertTechnologyLog(TechnologyLog technologyLog) {
        Log.i("TECHNOLOGY LOG","insertTechnologyLogData: " + new JsonMapper().toJson(technologyLog));
        ContentValues cv=new ContentValues();
        cv.put("timestamp", technologyLog.getTimestamp());
        cv.put("timestampEpoch", technologyLog.getTimestampEpoch());
        cv.put("technology", technologyLog.getTechnology());

        // Must run before the insert because the database field is null until first opened and is
        // closed again after every insert.
        openDatabase();
        long id = database.insert("technologyLog", null, cv);
        database.close();
        Log.e("TECHNOLOGY LOG","insertTechnologyLogData: INSERITO CON ID = "+id);
    }

    public void openDatabase() {
        database = helper.getWritableDatabase();
    }

}
