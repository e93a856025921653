package app.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Any change to this number makes existing installs run onUpgrade, which deletes all stored
	 * rows. onCreate never runs on an existing file, so schema edits need a bump.
	 */
	private static final int DATABASE_VERSION = 25;
	private static final String DATABASE_NAME = "network_data.db";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

		// NETWORK DATA TABLE
		String CREATE_NETWORKDATA_TABLE = "CREATE TABLE networkData("
				+ "id INTEGER PRIMARY KEY autoincrement,"
				+ "idEventData INTEGER,"
				+ "tag TEXT,"
				+ "timestamp TEXT,"
				+ "operator TEXT,"
				+ "mnc TEXT,"
				+ "mcc TEXT,"
				+ "netType TEXT,"
				+ "frequency TEXT,"
				+ "band TEXT,"
				+ "longCid TEXT,"
				+ "cid TEXT,"
				+ "lac TEXT,"
				+ "tac TEXT,"
				+ "neighboringCellInfo TEXT,"
				+ "gsmRxQual TEXT,"
				+ "gsmRxLev TEXT,"
				+ "gsmRssi TEXT,"
				+ "gsmTimingAdvance TEXT,"
				+ "gsmSignalStrength TEXT,"
				+ "wcdmaRnc TEXT,"
				+ "wcdmaPsc TEXT,"
				+ "wcdmaRscp TEXT,"
				+ "wcdmaEcno TEXT,"
				+ "lteEnb TEXT,"
				+ "lteRsrp TEXT,"
				+ "lteRsrq TEXT,"
				+ "lteRssi TEXT,"
				+ "lteSnr TEXT,"
				+ "lteCqi TEXT,"
				+ "ltePci TEXT,"
				+ "lteTimingAdvance TEXT,"
				+ "lteSignalStrength TEXT,"
				+ "latitude TEXT,"
				+ "longitude TEXT,"
				+ "speed TEXT,"
				+ "accuracy TEXT,"
				+ "simOperatorName TEXT)";
		database.execSQL(CREATE_NETWORKDATA_TABLE);

		// EVENT DATA TABLE
		String CREATE_EVENT_DATA_TABLE = "CREATE TABLE eventData("
				+ "id INTEGER PRIMARY KEY autoincrement,"
				+ "data TEXT)";
		// Each event row holds one serialized text payload in data.
		database.execSQL(CREATE_EVENT_DATA_TABLE);

		// WIFI DATA TABLE
		String CREATE_WIFIDATA_TABLE = "CREATE TABLE wifiData("
				+ "id INTEGER PRIMARY KEY autoincrement,"
				+ "idEventData INTEGER,"
				+ "timestamp TEXT,"
				+ "tag TEXT,"
				+ "bssid TEXT,"
				+ "ssid TEXT,"
				+ "linkSpeed TEXT,"
				+ "rssi TEXT,"
				+ "frequency TEXT,"
				+ "channel TEXT,"
				+ "bandwidth TEXT,"
				+ "securityProtocol TEXT,"
				+ "neighboursWifi TEXT,"
				+ "latitude TEXT,"
				+ "longitude TEXT,"
				+ "speed TEXT,"
				+ "accuracy TEXT,"
				+ "isp TEXT,"
				+ "ipPublic TEXT,"
				+ "country TEXT,"
				+ "phoneNumber TEXT,"
				+ "routerModel TEXT)";
		database.execSQL(CREATE_WIFIDATA_TABLE);

		// MISSED EVENT TABLE
		String CREATE_MISSED_SYNCHRONIZATION_TABLE = "CREATE TABLE missedEvent("
				+ "id INTEGER PRIMARY KEY autoincrement,"
				+ "phpFile TEXT,"
				+ "postBody TEXT)";
		database.execSQL(CREATE_MISSED_SYNCHRONIZATION_TABLE);

		// failedEvent keeps one JSON payload per row.
		String CREATE_FAILED_EVENT_TABLE = "CREATE TABLE failedEvent("
				+ "id INTEGER PRIMARY KEY autoincrement,"
				+ "data TEXT)";
		database.execSQL(CREATE_FAILED_EVENT_TABLE);

		// CONNECTIVITY DATA TABLE
		String CREATE_CONNECTIVITY_DATA_TABLE = "CREATE TABLE connectivityData("
				+ "id INTEGER PRIMARY KEY autoincrement,"
				+ "idEventData INTEGER,"
				+ "connection TEXT,"
				+ "internet TEXT,"
				+ "duration TEXT,"
				+ "technologies TEXT,"
				+ "data TEXT)";
		database.execSQL(CREATE_CONNECTIVITY_DATA_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS networkData");
		db.execSQL("DROP TABLE IF EXISTS eventData");
		db.execSQL("DROP TABLE IF EXISTS wifiData");
		db.execSQL("DROP TABLE IF EXISTS missedEvent");
		db.execSQL("DROP TABLE IF EXISTS failedEvent");
		db.execSQL("DROP TABLE IF EXISTS connectivityData");
		// Must follow the drops so the schema matches onCreate again.
		onCreate(db);
	}
}
