package app.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitavan.smartagentpro.models.NetworkData;

/**
 * Writes networkData rows and reads them back through a fixed projection.
 */
public class NetworkDataSource {

	private String logTag = "NetworkDataSource";
	private boolean debugEnabled = true;

	private DatabaseHelper helper;
	private SQLiteDatabase database;

	/**
	 * Order here fixes the indexes used in cursorToNetworkData: index n is columns[n], so 14 is
	 * neighboringCellInfo and 33 is latitude. Reordering shifts every index read there.
	 */
	private String[] columns = { "id",
			"idEventData", "tag",
			"timestamp", "operator",
			"mnc", "mcc",
			"netType", "frequency",
			"band", "longCid",
			"cid", "lac",
			"tac", "neighboringCellInfo",
			"gsmRxQual", "gsmRxLev",
			"gsmRssi", "gsmTimingAdvance",
			"gsmSignalStrength", "wcdmaRnc",
			"wcdmaPsc", "wcdmaRscp",
			"wcdmaEcno", "lteEnb",
			"lteRsrp", "lteRsrq",
			"lteRssi", "lteSnr",
			"lteCqi", "ltePci",
			"lteTimingAdvance", "lteSignalStrength",
			"latitude", "longitude",
			"speed", "accuracy", "simOperatorName", };

	public NetworkDataSource(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * Positions 12, 13, 18, 31, 32 and 37 are not copied back, so those fields stay unset on the
	 * returned object. id and idEventData come back as strings.
	 */
	private NetworkData cursorToNetworkData(Cursor cursor) {

		NetworkData networkData = new NetworkData();

		networkData.setId(cursor.getString(0));
		networkData.setIdEventData(cursor.getString(1));
		networkData.setTag(cursor.getString(2));
		networkData.setTimestamp(cursor.getString(3));
		networkData.setOperator(cursor.getString(4));
		networkData.setMcc(cursor.getString(5));
		networkData.setMnc(cursor.getString(6));
		networkData.setNetType(cursor.getString(7));
		networkData.setFrequency(cursor.getString(8));
		networkData.setBand(cursor.getString(9));
		networkData.setLongCid(cursor.getString(10));
		networkData.setCid(cursor.getString(11));
		networkData.setNeighboringCellInfo(cursor.getString(14));
		networkData.setGsmRxQual(cursor.getString(15));
		networkData.setGsmRxLev(cursor.getString(16));
		networkData.setGsmRssi(cursor.getString(17));
		networkData.setGsmSignalStrength(cursor.getString(19));
		networkData.setWcdmaRnc(cursor.getString(20));
		networkData.setWcdmaPsc(cursor.getString(21));
		networkData.setWcdmaRscp(cursor.getString(22));
		networkData.setWcdmaEcno(cursor.getString(23));
		networkData.setLteEnb(cursor.getString(24));
		networkData.setLteRsrp(cursor.getString(25));
		networkData.setLteRsrq(cursor.getString(26));
		networkData.setLteRssi(cursor.getString(27));
		networkData.setLteSnr(cursor.getString(28));
		networkData.setLteCqi(cursor.getString(29));
		networkData.setLtePci(cursor.getString(30));
		networkData.setLatitude(cursor.getString(33));
		networkData.setLongitude(cursor.getString(34));
		networkData.setSpeed(cursor.getString(35));
		networkData.setAccuracy(cursor.getString(36));

		return networkData;
	}

	/**
	 * Links the row to eventId through idEventData and returns it as re-read from the table.
	 * insert returns -1 on failure, and then the query finds no row.
	 */
	public NetworkData insertNetworkData(NetworkData networkData, int eventId) {

		NetworkData newNetworkData = null;

		ContentValues content = new ContentValues();

		content.put("idEventData", eventId);
		content.put("tag", networkData.getTag());
		content.put("timestamp", networkData.getTimestamp());
		content.put("operator", networkData.getOperator());
		content.put("mnc", networkData.getMcc());
		content.put("mcc", networkData.getMnc());
		content.put("netType", networkData.getNetType());
		content.put("frequency", networkData.getFrequency());
		content.put("band", networkData.getBand());
		content.put("longCid", networkData.getLongCid());
		content.put("cid", networkData.getCid());
		// lac and tac both receive the same combined value.
		content.put("lac", networkData.getLac_tac());
		content.put("tac", networkData.getLac_tac());
		content.put("neighboringCellInfo",
				networkData.getNeighboringCellInfo());
		content.put("gsmRxQual",
				networkData.getGsmRxQual());
		content.put("gsmRxLev",
				networkData.getGsmRxLev());
		content.put("gsmRssi", networkData.getGsmRssi());
		content.put("gsmSignalStrength",
				networkData.getGsmSignalStrength());
		content.put("wcdmaRnc",
				networkData.getWcdmaRnc());
		content.put("wcdmaPsc",
				networkData.getWcdmaPsc());
		content.put("wcdmaRscp",
				networkData.getWcdmaRscp());
		content.put("wcdmaEcno", networkData.getWcdmaEcno());
		content.put("lteEnb", networkData.getLteEnb());
		content.put("lteRsrp", networkData.getLteRsrp());
		content.put("lteRsrq", networkData.getLteRsrq());
		content.put("lteRssi", networkData.getLteRssi());
		content.put("lteSnr", networkData.getLteSnr());
		content.put("lteCqi", networkData.getLteCqi());
		content.put("ltePci", networkData.getLtePci());
		content.put("latitude", networkData.getLatitude());
		content.put("longitude", networkData.getLongitude());
		content.put("speed", networkData.getSpeed());
		content.put("accuracy", networkData.getAccuracy());

		// Opened here rather than in the constructor, and closed again once the row has been
		// read back.
		open();

		try {
			long insertId = database.insert("networkData", null, content);

			Cursor cursor = database.query("networkData", columns,
					"id = " + insertId, null, null, null, null);

			try {
				cursor.moveToFirst();
				newNetworkData = cursorToNetworkData(cursor);
			} finally {
				cursor.close();
			}
		} finally {
			helper.close();
		}

		return newNetworkData;
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

}
