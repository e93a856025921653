/*
 * Writes one aggregated foreground-time record per call into the appForegroundTimeAggregated table
 * of the database managed by QoeDatabaseHelper. insert copies each field of the model into a
 * ContentValues keyed by column name, opens a writable connection through openDatabase, inserts
 * one row and closes the connection again, so every call opens and closes its own connection.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import json.JsonMapper;

import com.mitavan.smartagentpro.qoe.models.AppForegroundTime;

public class AppForegroundTimeAggregatedStore {

    @SuppressWarnings("unused")
	private String[] columns = { "id", "idServer", "idLicense", "idAccount", "idClient", "idDevice", "appPackage", "timestamp",
			"date", "timeSlot", "timeInForeground", "technology", "simMccMnc", "networkMccMnc", "networkOperator" };

	/**
	 * Connection handle set by openDatabase; it holds a usable connection only between that call
	 * and the close at the end of insert.
	 */
	private SQLiteDatabase database;

	private QoeDatabaseHelper dbHelper;

	public AppForegroundTimeAggregatedStore(Context context) {
		dbHelper = new QoeDatabaseHelper(context);
	}

	public void insert(AppForegroundTime appForegroundTime) {
        JsonMapper om = new JsonMapper();
        // Serializes the whole record with JsonMapper only to log it, so the log shows what is
        // about to be written.
        Log.i("APP TIME AGGREGATED", "insertAppForegroundTimeAggregatedData: "+ om.toJson(appForegroundTime));

        ContentValues values = new ContentValues();

		values.put("idServer", appForegroundTime.getIdServer());
		values.put("idLicense", appForegroundTime.getIdLicense());
		values.put("idLicense", appForegroundTime.getIdLicense());
		values.put("idAccount", appForegroundTime.getIdAccount());
		values.put("idClient", appForegroundTime.getIdClient());
		values.put("idDevice", appForegroundTime.getIdDevice());
		values.put("appPackage", appForegroundTime.getAppPackage());
		values.put("timestamp", appForegroundTime.getTimestamp());
		values.put("date", appForegroundTime.getDate());
		values.put("timeSlot", appForegroundTime.getTimeSlot());
		values.put("timeInForeground", appForegroundTime.getTimeInForeground());
		values.put("technology", appForegroundTime.getTechnology());
		values.put("simMccMnc", appForegroundTime.getSimMccMnc());
		values.put("networkMccMnc", appForegroundTime.getNetworkMccMnc());
		values.put("networkOperator", appForegroundTime.getNetworkOperator());

		openDatabase();

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the value is
		// only logged, so the caller never learns of a failed write.
		long id = database.insert("appForegroundTimeAggregated", null, values);

		database.close();

		Log.e("APP TIME AGGREGATED", "insertAppForegroundTimeAggregatedData: INSERITO CON ID = " + id);
	}


	
	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}

	
}
