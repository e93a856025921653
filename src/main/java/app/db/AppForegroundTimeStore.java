/*
 * Stores per-app foreground-time records in the appForegroundTime table and reports whether that
 * table has any rows. insert and isEmpty each open a writable connection through openDatabase, do
 * their work and close it again, so callers need no separate open or close. Unlike the aggregated
 * store, no idServer value is written here.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitavan.smartagentpro.qoe.models.AppForegroundTime;

public class AppForegroundTimeStore {

    /**
     * Projection used by isEmpty; every name has to exist in the appForegroundTime table or the
     * query throws.
     */
    private String[] columns = {
            "id",
            "idLicense",
            "idAccount",
            "idClient",
            "idDevice",
            "appPackage",
            "timestamp",
            "date",
            "timeSlot",
            "timeInForeground",
            "technology",
            "simMccMnc",
            "networkMccMnc",
            "networkOperator"};

    private SQLiteDatabase database;

    private QoeDatabaseHelper dbHelper;

    public AppForegroundTimeStore(Context context) {
        dbHelper = new QoeDatabaseHelper(context);
    }

    /**
     * Each model getter feeds the column of the same name; no id is put into values, so its value
     * is whatever the table assigns.
     */
    public void insert(AppForegroundTime appForegroundTime) {
        ContentValues values = new ContentValues();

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

        // The returned row id, or -1 on failure, is discarded, so a failed insert passes without
        // notice.
        @SuppressWarnings("unused")
        long id = database.insert("appForegroundTime", null, values);

        database.close();
    }

    public boolean isEmpty() {
        openDatabase();

        // Null selection, grouping, having and ordering select every row of the table.
        Cursor cursor = database.query("appForegroundTime", columns, null, null, null, null,
                null);

        // count the rows of the table
        cursor.moveToFirst();
        // Counts rows by stepping the cursor; on an empty table isAfterLast is already true after
        // moveToFirst, so the loop is skipped and i stays 0. With three rows i ends at 3 and the
        // method returns false.
        int i = 0;
        while (!cursor.isAfterLast()) {
            i++;
            cursor.moveToNext();
        }

        cursor.close();

        // Closes through the helper, whereas insert closes the database object directly.
        closeDatabase();
        if (i == 0)
            return true;
        return false;
    }

    public void closeDatabase() {
        dbHelper.close();
    }

    public void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

}
