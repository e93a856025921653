/*
 * Static helpers that empty individual measurement tables or append a single text record. Each
 * clear method opens the database writable, deletes every row of one table and removes that
 * table's counter row from SQLITE_SEQUENCE, so the next insert gets id 1 again. The clear methods
 * report success as a boolean and close the helper in a finally block; insertData returns the new
 * row id instead. clearAll chains four clears with short-circuit evaluation.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class QoeDatabaseUtils {
	/**
	 * Tag used for every log line written by this class.
	 */
	private static String logTag = "MySQLiteUtils";

	/**
	 * Shared static references; each method replaces them with a new helper and database, so they
	 * hold only the most recent call's objects.
	 */
	private static QoeDatabaseHelper helper;
	private static SQLiteDatabase database;

    public static boolean clearAppForegroundTime(Context context) {
        try{
            helper = new QoeDatabaseHelper(context);
            database = helper.getWritableDatabase();

            //USO DELETE E RIPULISCO SQLITE_SEQUENCE COSI SI AZZERA L'ID DI AUTOINCREMENTO
            database.delete("appForegroundTime", null, null);
            // Removing the SQLITE_SEQUENCE row resets the autoincrement counter; a plain delete
            // would keep numbering from the old maximum id.
            database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'appForegroundTime'");

            Log.d(logTag, "TABLE appForegroundTime - CLEARED");
            return true;
        }catch(SQLException e) {
            // Failure is reported through the false return value rather than by rethrowing.
            Log.w(logTag, "Error clearing database");
            e.printStackTrace();
            return false;
        }finally{
            // Closing the helper also closes the database it opened; this runs after either
            // return, even when getWritableDatabase threw.
            helper.close();
        }
    }

	public static boolean clearCallData(Context context) {
		try{
			helper = new QoeDatabaseHelper(context);
			database = helper.getWritableDatabase();
			// Null where-clause and arguments delete every row of the table.
			database.delete("callData", null, null);
            database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'callData'");

			Log.d(logTag, "TABLE callData - CLEARED");
			return true;
		}catch(SQLException e) {
			Log.w(logTag, "Error clearing database");
			e.printStackTrace();
			return false;
		}finally{
			helper.close();
		}
	}
	public static boolean clearConnectivityData(Context context) {
		try{
			helper = new QoeDatabaseHelper(context);
			database = helper.getWritableDatabase();
			database.delete("connectivityData", null, null);
            database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'connectivityData'");

			Log.d(logTag, "TABLE connectivityData - CLEARED");
			return true;
		}catch(SQLException e) {
			Log.w(logTag, "Error clearing database");
			e.printStackTrace();
			return false;
		}finally{
			helper.close();
		}
	}
	
	
	public static boolean clearThroughput(Context context) {
		try{
			helper = new QoeDatabaseHelper(context);
			database = helper.getWritableDatabase();
			database.delete("throughput", null, null);
            database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'throughput'");

			Log.d(logTag, "TABLE throughput - CLEARED");
			return true;
		}catch(SQLException e) {
			Log.w(logTag, "Error clearing database");
			e.printStackTrace();
			return false;
		}finally{
			helper.close();
		}
	}
		
	
	
	/*CLEAR ALL*/
	public static boolean clearAll(Context context) {
		// si ferma al primo svuotamento fallito
		return clearThroughput(context) && clearConnectivityData(context) && clearCallData(context) && clearAppForegroundTime(context);
	}

    //GENERIC INSERT
	public static long insertData(Context context,String details,String table){
        // Only a "data" column is set, so the target table must have one; coverageData is the
        // table in the schema with that layout.
        helper = new QoeDatabaseHelper(context);
        database = helper.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("data", details);
        // Returns the new row id, or -1 when SQLite rejects the insert, for example an unknown
        // table or a missing "data" column.
        long id = database.insert(table, null, cv);
        // Closes the database object directly rather than the helper; a later getWritableDatabase
        // call on the same helper reopens the file.
        database.close();
        return id;

	}
}
