/*
 * Reports whether the coverageData table holds any rows, sharing a static helper and connection
 * with every instance. isEmpty opens a writable connection, walks a cursor over all rows counting
 * them, then closes through the helper. openDatabase relies on a constructor having set dbHelper.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CoverageDataStore {

	private static String[] columns = { "id", "data"};

	private static SQLiteDatabase database;

	private static QoeDatabaseHelper dbHelper;

	public CoverageDataStore(Context context) {
		dbHelper = new QoeDatabaseHelper(context);
	}

	public boolean isEmpty() {
		openDatabase();

		Cursor cursor = database.query("coverageData", columns, null, null, null, null, null);

		// count the rows of the table
		cursor.moveToFirst();
		// Zero rows leaves i at 0, so the method returns true.
		int i = 0;
		while (!cursor.isAfterLast()) {
			i++;
			cursor.moveToNext();
		}

		cursor.close();

		closeDatabase();
		if (i == 0)
			return true;
		return false;
	}

	public static void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}

	public void closeDatabase() {
		dbHelper.close();
	}

}
