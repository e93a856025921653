/*
 * Defines the app's local SQLite database file, "qoe.db", and its schema of ten tables holding
 * throughput, connectivity, call, app-usage and technology-change measurements. SQLiteOpenHelper
 * calls onCreate the first time the file is opened and onUpgrade when the stored schema version is
 * lower than the one passed to the superclass. The upgrade path drops every table and then reruns
 * onCreate, so onCreate is the only place the schema is defined. Every table has an autoincrement
 * integer id, which makes SQLite keep a counter row per table in SQLITE_SEQUENCE; the clearing
 * helpers reset those counters directly.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Owns schema creation and versioning only; reading and writing rows is done by the helpers and
 * DAOs that construct it.
 */
public class QoeDatabaseHelper extends SQLiteOpenHelper  {


    /**
     * Each instance is a lightweight handle; the file is opened lazily by getReadableDatabase or
     * getWritableDatabase, and onCreate or onUpgrade run inside that first open.
     */
    public QoeDatabaseHelper(Context context) {
        // Passes the file name, the default cursor factory (null) and schema version 170; raising
        // the version makes the next open run onUpgrade, which wipes all stored rows.
        super(context, "qoe.db", null, 170);
    }

    /**
     * Runs once, when the database file does not yet exist; SQLiteOpenHelper wraps it in a
     * transaction, so a failing statement leaves no partial schema behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


        // Holds one free-form text column; QoeDatabaseUtils.insertData writes only a "data" value,
        // so this is the table whose layout matches that generic insert.
        db.execSQL("CREATE TABLE coverageData(id INTEGER PRIMARY KEY autoincrement,data TEXT)");

        // DATETIME and DOUBLE are not native SQLite types; under SQLite's affinity rules they
        // become NUMERIC and REAL, and the many TEXT columns store identifiers and counters as
        // strings.
        db.execSQL(
                "CREATE TABLE throughput(id INTEGER PRIMARY KEY autoincrement,idLicense TEXT,idAccount TEXT,"+
                        "idClient TEXT,idDevice TEXT,appPackage TEXT,type TEXT,throughput DOUBLE,bytes INTEGER,sessionCount TEXT," +
                        "timestamp DATETIME,startTimestamp DATETIME,endTimestamp DATETIME,date TEXT,timeSlot TEXT,simName TEXT," +
                        "simCountry TEXT,simMcc TEXT,simMnc TEXT,simMccMnc TEXT,networkOperator TEXT,networkOperatorCountry TEXT," +
                        "networkOperatorMcc TEXT,networkOperatorMnc TEXT,roaming TEXT,technology TEXT,band TEXT,longCid TEXT," +
                        "cid TEXT,lac TEXT,tac TEXT,wcdmaRnc TEXT,lteEnb TEXT,technologyStart TEXT,technologyEnd TEXT," +
                        "technologyChanged TEXT,maxNetType TEXT,processed TEXT,ISP TEXT,publicIP TEXT,nasName TEXT,nasIp TEXT," +
                        "nasStatusResponseCode TEXT,tguNumber TEXT,serviceTypeName TEXT)");

        // Rows pair a connectivity event type and timestamp with a duration and the SIM and
        // network operator codes seen at that moment.
        db.execSQL(
                "CREATE TABLE connectivityData(id INTEGER PRIMARY KEY autoincrement,idLicense TEXT,idAccount TEXT,idClient TEXT,idDevice TEXT," +
                        "type TEXT,timestamp DATETIME,duration INTEGER,simName TEXT,simCountry TEXT,simMcc TEXT," +
                        "simMnc TEXT,simMccMnc TEXT,networkOperator TEXT,networkOperatorCountry TEXT,networkOperatorMcc TEXT," +
                        "networkOperatorMnc TEXT,roaming TEXT)");

        //TABELLA PER LE CHIAMATE
        db.execSQL(
                "CREATE TABLE callData(id INTEGER PRIMARY KEY autoincrement,idLicense TEXT,idAccount TEXT,idClient TEXT," +
                        "deviceManufacturer TEXT,deviceName TEXT,deviceModel TEXT,deviceOsVersion TEXT,deviceApi TEXT,deviceBuild TEXT," +
                        "deviceCodeName TEXT,simName TEXT,simCountry TEXT,simMcc TEXT,simMnc TEXT,simMccMnc TEXT," +
                        "networkOperator TEXT,networkOperatorCountry TEXT,networkOperatorMcc TEXT,networkOperatorMnc TEXT," +
                        "type TEXT,classification TEXT,technology TEXT,technologyEnd TEXT,startTimestamp DATETIME,endTimestamp DATETIME," +
                        "totalDuration DOUBLE,inCallDuration DOUBLE,callConnectionTime DOUBLE,callConnectionTimeMT DOUBLE,details TEXT," +
                        "CSFB TEXT,SRVCC TEXT,VoLTE TEXT," +
                        "signal2G TEXT,signal3G TEXT,signal4G TEXT," +
                        "roaming TEXT,latitude TEXT,longitude TEXT,speed TEXT,accuracy TEXT,altitude TEXT," +
                        "callTrace TEXT,phoneNumber TEXT,hash TEXT,idTriggered TEXT," +
                        "time2G INTEGER,time3G INTEGER,time4G INTEGER,processedDuration INTEGER)");

        //TABELLA PER L'ACQUISITORE DELLE APP IN FOREGROUND
        db.execSQL(
                "CREATE TABLE appForegroundTime(id INTEGER PRIMARY KEY autoincrement,idLicense TEXT," +
                        "idAccount TEXT,idClient TEXT,idDevice TEXT,appPackage TEXT,timestamp DATETIME,date TEXT," +
                        "timeSlot TEXT,timeInForeground INTEGER,technology TEXT,simMccMnc TEXT," +
                        "networkMccMnc TEXT,networkOperator TEXT)");

        //TABELLA PER L'ACQUISITORE DELLE APP IN FOREGROUND AGGREGATA
        db.execSQL(
                "CREATE TABLE appForegroundTimeAggregated(id INTEGER PRIMARY KEY autoincrement,idServer TEXT," +
                        "idLicense TEXT,idAccount TEXT,idClient TEXT,idDevice TEXT,appPackage TEXT,timestamp DATETIME," +
                        "date TEXT,timeSlot TEXT,timeInForeground INTEGER,technology TEXT,simMccMnc TEXT," +
                        "networkMccMnc TEXT,networkOperator TEXT)");

        //TABELLA PER LA THROUGHPUT CONTINUOUS
        db.execSQL(
                "CREATE TABLE throughputContinuous(id INTEGER PRIMARY KEY autoincrement," +
                        "idLicense TEXT,idAccount TEXT,idClient TEXT,idDevice TEXT,appPackage TEXT," +
                        "throughputDL DOUBLE,bytesDL INTEGER,throughputUL DOUBLE,bytesUL INTEGER," +
                        "timestamp DATETIME,timestampEpoch TEXT,date TEXT,timeSlot TEXT," +
                        "currentRxBytesMobile TEXT,currentTxBytesMobile TEXT," +
                        "currentRxBytesWifi TEXT,currentTxBytesWifi TEXT," +
                        "networkOperator TEXT,technology TEXT,netType TEXT,simMccMnc TEXT," +
                        "networkMccMnc TEXT,band TEXT,longCid TEXT,cid TEXT,lac TEXT," +
                        "tac TEXT,wcdmaRnc TEXT,lteEnb TEXT,ISP TEXT,publicIP TEXT," +
                        "nasName TEXT,nasIp TEXT,nasStatusResponseCode TEXT,tguNumber TEXT,serviceTypeName TEXT)");

        //TABELLA PER LOG DEI CAMBIAMENTI SULLA TECNOLOGIA '2G/3G/4G'
        db.execSQL(
                "CREATE TABLE technologyLog(id INTEGER PRIMARY KEY autoincrement,timestamp TEXT," +
                        "timestampEpoch INTEGER,technology TEXT)");

        //TABELLA PER L'ACQUISITORE DELL'APP USAGE
        db.execSQL(
                "CREATE TABLE appTimeUsage(id INTEGER PRIMARY KEY autoincrement," +
                        "idServer TEXT,idLicense TEXT,idAccount TEXT,idClient TEXT,idDevice TEXT,appPackage TEXT," +
                        "timestamp DATETIME,timeSlot TEXT,date TEXT,launchCount TEXT,timeInForeground INTEGER," +
                        "simName TEXT,simMcc TEXT,simMnc TEXT,simMccMnc TEXT,networkOperatorCountry TEXT," +
                        "networkOperator TEXT,networkOperatorMcc TEXT,networkOperatorMnc TEXT)");

       //TABELLA PER L'ACQUISITORE DELL'APP USAGE DATA
        db.execSQL(
                "CREATE TABLE appUsageData(id INTEGER PRIMARY KEY autoincrement," +
                        "idServer TEXT,idLicense TEXT,idAccount TEXT,idClient TEXT,idDevice TEXT,appPackage TEXT," +
                        "downloadForegroundBytes TEXT,uploadForegroundBytes TEXT,totalForegroundBytes TEXT," +
                        "downloadBytes TEXT,uploadBytes TEXT,totalBytes TEXT,network TEXT,timestamp DATETIME," +
                        "simName TEXT,simCountry TEXT,simMcc TEXT,simMnc TEXT,simMccMnc TEXT,networkOperatorCountry TEXT," +
                        "networkOperator TEXT,networkOperatorMcc TEXT,networkOperatorMnc TEXT)");
    }

    /**
     * Called only when the stored version is below 170; there is no migration, so all collected
     * data is discarded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs at warning level so the data loss is visible in logcat with both version numbers.
        Log.w(QoeDatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // Quando cambia la versione elimina tutte le tabelle, con i loro dati, e poi le ricrea

        db.execSQL("DROP TABLE IF EXISTS throughput");
        // The drops can run in any order because no table declares a foreign key to another.
        db.execSQL("DROP TABLE IF EXISTS connectivityData");
        db.execSQL("DROP TABLE IF EXISTS callData");
        db.execSQL("DROP TABLE IF EXISTS coverageData");
        db.execSQL("DROP TABLE IF EXISTS appForegroundTime");
        db.execSQL("DROP TABLE IF EXISTS appForegroundTimeAggregated");
        db.execSQL("DROP TABLE IF EXISTS throughputContinuous");
        db.execSQL("DROP TABLE IF EXISTS technologyLog");
        // IF EXISTS keeps the upgrade from failing when an older schema never had a table.
        db.execSQL("DROP TABLE IF EXISTS appTimeUsage");
        db.execSQL("DROP TABLE IF EXISTS appUsageData");
        // Rebuilds the full current schema; any table added to onCreate must also be dropped
        // above, otherwise its CREATE TABLE would fail because the table already exists.
        onCreate(db);
    }

}
