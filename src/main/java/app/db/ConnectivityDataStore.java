/*
 * Stores connectivity events, with type, timestamp, duration, SIM, operator and roaming data, in
 * the connectivityData table and reports whether that table has rows. Connection state is static
 * and insert is a static method, so insert needs no instance. It still depends on some
 * ConnectivityDataStore having been constructed, because only the constructor sets dbHelper. Both
 * insert and isEmpty open a writable connection through openDatabase and close it before
 * returning.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitavan.smartagentpro.qoe.models.Connectivity;

public class ConnectivityDataStore {

    private static String[] columns = {
            "id",
            "idLicense",
            "idAccount",
            "idClient",
            "idDevice",
            "type",
            "timestamp",
            "duration",
            "simName",
            "simCountry",
            "simMcc",
            "simMnc",
            "simMccMnc",
            "networkOperator",
            "networkOperatorCountry",
            "networkOperatorMcc",
            "networkOperatorMnc",
            "roaming"
    };


    private static SQLiteDatabase database;

    /**
     * Static and reassigned by each constructor call, so all instances and the static methods use
     * the helper of the most recently created store.
     */
    private static QoeDatabaseHelper dbHelper;

    public ConnectivityDataStore(Context context) {
        dbHelper = new QoeDatabaseHelper(context);
    }

    /**
     * Throws NullPointerException at openDatabase if no ConnectivityDataStore has been constructed
     * yet, since dbHelper is still null.
     */
    public static void insert(Connectivity connectivityData) {

        ContentValues values = new ContentValues();

        values.put("idLicense", connectivityData.getIdLicense());
        values.put("idAccount", connectivityData.getIdAccount());
        values.put("idClient", connectivityData.getIdClient());
        values.put("idDevice", connectivityData.getIdDevice());
        values.put("type", connectivityData.getType());
        values.put("timestamp", connectivityData.getTimestamp());
        values.put("duration", connectivityData.getDuration());
        values.put("simName", connectivityData.getSimName());
        values.put("simCountry", connectivityData.getSimCountry());
        values.put("simMcc", connectivityData.getSimMcc());
        values.put("simMnc", connectivityData.getSimMnc());
        values.put("simMccMnc", connectivityData.getSimMccMnc());
        values.put("networkOperator", connectivityData.getNetworkOperator());
        values.put("networkOperatorCountry", connectivityData.getNetworkOperatorCountry());
        values.put("networkOperatorMcc", connectivityData.getNetworkOperatorMcc());
        values.put("networkOperatorMnc", connectivityData.getNetworkOperatorMnc());
        values.put("roaming", connectivityData.getRoaming());

        openDatabase();

        @SuppressWarnings("unused")
        long id = database.insert("connectivityData", null, values);

        database.close();
    }

    public boolean isEmpty() {
        openDatabase();

        // Selects all rows with the columns projection; a column name the table lacks makes the
        // query throw.
        Cursor cursor = database.query("connectivityData", columns, null, null, null, null, null);

        // count the rows of the table
        cursor.moveToFirst();
        // Counts rows by walking the cursor: zero rows leaves i at 0 and isEmpty returns true,
        // while any row makes it return false.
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
