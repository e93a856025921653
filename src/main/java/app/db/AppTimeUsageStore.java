/*
 * Writes app time-usage records, with launch count and SIM and network operator details, into the
 * appTimeUsage table. insert maps each model getter to the column of the same name, opens a
 * writable connection via openDatabase, inserts one row and closes the connection. It logs the
 * record as JSON before the write and the resulting row id after it.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import json.JsonMapper;

import com.mitavan.smartagentpro.qoe.models.AppTimeUsage;

public class AppTimeUsageStore {
	
	private String[] columns = { "id", "idServer", "idLicense",
			"idAccount", "idClient", "idDevice",
			"appPackage", "timestamp", "timeSlot", 
			"date", "launchCount", "timeInForeground", 
			"simName", "simMcc", "simMnc", 
			"simMccMnc", "networkOperatorCountry", "networkOperator", 
			"networkOperatorMcc", "networkOperatorMnc" };


	/**
	 * Set by openDatabase and closed at the end of insert, so it holds a usable connection only
	 * during an insert.
	 */
	private SQLiteDatabase database;

	/**
	 * Created once per store; getWritableDatabase on it reopens the database after insert has
	 * closed it.
	 */
	private QoeDatabaseHelper dbHelper;

	public AppTimeUsageStore(Context context) {
		dbHelper = new QoeDatabaseHelper(context);
	}

	public void insert(AppTimeUsage appTimeUsage) {
        JsonMapper om = new JsonMapper();
        Log.i("APP TIME USAGE", "insertAppTimeUsageData: "+ om.toJson(appTimeUsage));
        
        ContentValues values = new ContentValues();

		values.put("idServer", appTimeUsage.getIdServer());
		values.put("idLicense", appTimeUsage.getIdLicense());
		values.put("idAccount", appTimeUsage.getIdAccount());
		values.put("idClient", appTimeUsage.getIdClient());
		values.put("idDevice", appTimeUsage.getIdDevice());
		values.put("appPackage", appTimeUsage.getAppPackage());
		values.put("timestamp", appTimeUsage.getTimestamp());
		values.put("timeSlot", appTimeUsage.getTimeSlot());
		values.put("date", appTimeUsage.getDate());
		values.put("timeInForeground", appTimeUsage.getTimeInForeground());
		values.put("launchCount",  appTimeUsage.getLaunchCount());
		values.put("simName", appTimeUsage.getSimName());
		values.put("simMcc", appTimeUsage.getSimMcc());
		values.put("simMnc", appTimeUsage.getSimMnc());
		values.put("simMccMnc", appTimeUsage.getSimMccMnc());
		values.put("networkOperatorCountry", appTimeUsage.getNetworkOperatorCountry());
		values.put("networkOperator", appTimeUsage.getNetworkOperator());
		values.put("networkOperatorMcc", appTimeUsage.getNetworkOperatorMcc());
		values.put("networkOperatorMnc", appTimeUsage.getNetworkOperatorMnc());

		openDatabase();

		// Returns the new row id, or -1 on failure; only the log line uses it, and the caller gets
		// nothing back.
		long id = database.insert("appTimeUsage", null, values);

		database.close();
		
		Log.e("APP TIME USAGE", "insertAppTimeUsageData: INSERITO CON ID = " + id);
	}


	
	/**
	 * Must run before any use of database, since the field is null until then and refers to a
	 * closed connection after insert.
	 */
	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}

	
}
