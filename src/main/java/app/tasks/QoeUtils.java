package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.BatteryManager;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.mitavan.smartagentpro.qoe.worker.CoverageWorker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.settings.AppUtils;

/**
 * Static helpers of the passive QoE module. The preference members read and write the same
 * default SharedPreferences as AppUtils, so keys such as qoe_module, version or countListener are
 * shared by both classes. QoE time stamps are local time with dots between the time fields,
 * "yyyy-MM-dd HH.mm.ss", the pattern CoverageTask and NetworkService parse back.
 */
public class QoeUtils {

    private static final String TAG = "QoeUtils";

    /** Unique name of the periodic coverage work. */
    private static final String COVERAGE_WORK = "coverage_worker";

    /**
     * Every label AppUtils.getGsmBand can return.
     */
    public static final List<String> gsmBands = Arrays.asList(
            "GSM_500", "GSM_700", "GSM_850", "GSM_900", "GSM_1800");

    /**
     * Every label AppUtils.getUmtsBand can return (3G names use underscores).
     */
    public static final List<String> bandNamesUnderscore = Arrays.asList(
            "2100", "1900_PCS", "1800_DCS", "AWS-1", "850", "850_Japan", "2600", "900", "1800_Japan",
            "AWS-1+", "1500_Lower", "700_a", "700_c", "700_PS", "800_Japan", "800_DD", "1500_Upper",
            "3500", "1900+", "850+", "1500_L-band", "TD_1900", "TD_2000", "TD_PCS_Lower",
            "TD_PCS_Upper", "TD_PCS_Center_gap", "TD_2600", "TD_1900+", "TD_2300");

    /**
     * Every label AppUtils.getLteBand can return (some 4G names contain spaces).
     */
    public static final List<String> bandNamesSpaced = Arrays.asList(
            "2100", "1900 PCS", "1800+", "AWS-1", "850", "UMTS_only", "2600", "900", "1800", "AWS-1+",
            "1500_Lower", "700_a", "700_c", "700_PS", "700_b", "800_Lower", "800_Upper", "800_DD",
            "1500_Upper", "3500", "2000_S-band", "1600_L-band", "1900+", "850+", "800_SMR", "700_APT",
            "700_d", "2300_WCS", "450", "1500_L-band", "TD_1900", "TD_2000", "TD_PCS Lower",
            "TD_PCS Upper", "TD_PCS Center gap", "TD_2600", "TD_1900+", "TD_2300", "TD_2500",
            "TD_3500", "TD_3700", "TD_700");

    private QoeUtils() {
    }

    // ---------------------------------------------------------------- preferences (shared with AppUtils)

    public static String getStringPref(Context context, String key) {
        return AppUtils.getPrefString(context, key);
    }

    public static int getIntPref(Context context, String key) {
        return AppUtils.getPrefInt(context, key);
    }

    public static boolean getBooleanPref(Context context, String key) {
        return AppUtils.getPrefBoolean(context, key);
    }

    public static void saveStringPref(Context context, String key, String value) {
        AppUtils.putPrefString(context, key, value);
    }

    public static void saveIntPref(Context context, String key, int value) {
        AppUtils.putPrefInt(context, key, value);
    }

    public static void saveBooleanPref(Context context, String key, boolean value) {
        AppUtils.putPrefBoolean(context, key, value);
    }

    // ---------------------------------------------------------------- shared with AppUtils

    public static JSONArray cursorToJson(Cursor cursor) {
        return AppUtils.cursorToJsonArray(cursor);
    }

    public static String getServiceStatus(Context context, String simpleClassName) {
        return AppUtils.getServiceStatus(context, simpleClassName);
    }

    public static boolean isServiceRunning(Context context, String simpleClassName) {
        return "Running".equals(AppUtils.getServiceStatus(context, simpleClassName));
    }

    public static boolean isNetworkConnected(Context context) {
        return AppUtils.isNetworkConnected(context);
    }

    public static String getUtcDateTime() {
        return AppUtils.getUtcTimestamp();
    }

    public static String formatElapsed(long millis) {
        return AppUtils.formatDuration(millis);
    }

    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        return AppUtils.getDistance(lat1, lon1, lat2, lon2);
    }

    // ---------------------------------------------------------------- time

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * Now as "yyyy-MM-dd HH.mm.ss".
     */
    public static String getCurrentDateTime() {
        return formatDateTime(System.currentTimeMillis());
    }

    /**
     * The given time as "yyyy-MM-dd HH.mm.ss".
     */
    public static String formatDateTime(long millis) {
        return format("yyyy-MM-dd HH.mm.ss", new Date(millis));
    }

    /**
     * Now as "yyyy-MM-dd HH.mm.ss.SSS"; a parser for the pattern without millis still reads it.
     */
    public static String getMillisTimestamp() {
        return format("yyyy-MM-dd HH.mm.ss.SSS", new Date());
    }

    /**
     * Start of the current hour, e.g. 10:37:20 gives "yyyy-MM-dd 10.00.00". Rows stamped before it
     * belong to finished hours.
     */
    public static String getHourlyTimestamp() {
        return format("yyyy-MM-dd HH.00.00", new Date());
    }

    /**
     * Today as "yyyy-MM-dd"; callers append " HH:mm" for a time slot.
     */
    public static String getCurrentDate() {
        return format("yyyy-MM-dd", new Date());
    }

    /**
     * Epoch millis of a local "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" value, as the trigger
     * validity and time-slot fields hold. An unparsable value gives 0.
     */
    public static long parseTimestampMillis(String timestamp) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(timestamp).getTime();
        } catch (Exception e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(timestamp).getTime();
            } catch (Exception e2) {
                Log.w(TAG, "parseTimestampMillis: " + timestamp);
                return 0;
            }
        }
    }

    // ---------------------------------------------------------------- device

    /**
     * Battery charge in percent, or -1 when the battery broadcast cannot be read.
     */
    public static int getBatteryLevel(Context context) {
        try {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            return level < 0 || scale <= 0 ? level : level * 100 / scale;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * "Charging", "Discharging", "Full", "Not charging", or "Unknown".
     */
    public static String getBatteryStatus(Context context) {
        try {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            switch (battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return "Charging";
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    return "Discharging";
                case BatteryManager.BATTERY_STATUS_FULL:
                    return "Full";
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    return "Not charging";
                default:
                    return "Unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "Unknown";
        }
    }

    /**
     * English country name for an ISO 3166 code, e.g. "it" gives "Italy". An empty code gives "".
     */
    public static String getCountryName(Context context, String iso) {
        return new Locale("", iso.toUpperCase(Locale.ROOT)).getDisplayCountry(Locale.ENGLISH);
    }

    /**
     * Network name for an MCC+MNC string from the mcc_mnc_table.json asset (the table
     * NetworkMonitor reads). "No Sim" for an empty code, "Unknown" when nothing matches.
     */
    public static String getOperatorName(Context context, String mccMnc) {
        if (mccMnc == null || mccMnc.isEmpty()) {
            return "No Sim";
        }
        try {
            JSONArray table = new JSONArray(AppUtils.readAssetFile(context, "mcc_mnc_table.json"));
            for (int i = 0; i < table.length(); i++) {
                JSONObject entry = table.getJSONObject(i);
                if (mccMnc.equals(entry.optString("mcc") + entry.optString("mnc"))) {
                    return entry.optString("network");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getOperatorName: " + e);
        }
        return "Unknown";
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text (32 characters), or null if MD5 is unavailable.
     */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Status fields for a report's statusData: time, device type, battery and the state of the
     * three QoE services. Callers add type and idClient.
     */
    public static Map<String, String> collectDiagnostics(Context context) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("timestamp", getUtcDateTime());
        data.put("deviceType", getStringPref(context, "device_type"));
        data.put("batteryPercent", getBatteryLevel(context) + "");
        data.put("batteryStatus", getBatteryStatus(context));
        data.put("moduleStatus", getBooleanPref(context, "qoe_module") ? "Enabled" : "Disabled");
        data.put("mainServiceStatus", getServiceStatus(context, "QoeMainService"));
        data.put("networkServiceStatus", getServiceStatus(context, "NetworkService"));
        data.put("throughputServiceStatus", getServiceStatus(context, "ThroughputService"));
        return data;
    }

    // ---------------------------------------------------------------- scheduling

    /**
     * Re-applies the stored configuration to WorkManager: with the QoE module and coverageEnabled
     * on, CoverageWorker runs every coverageUpdateInterval seconds (WorkManager's minimum is 15
     * minutes); otherwise the periodic work is cancelled.
     */
    public static void scheduleWorkers(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        if (getBooleanPref(context, "qoe_module") && getBooleanPref(context, "coverageEnabled")) {
            long seconds = Math.max(getIntPref(context, "coverageUpdateInterval"), TimeUnit.MINUTES.toSeconds(15));
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(CoverageWorker.class, seconds, TimeUnit.SECONDS)
                    .addTag(COVERAGE_WORK)
                    .build();
            workManager.enqueueUniquePeriodicWork(COVERAGE_WORK, ExistingPeriodicWorkPolicy.UPDATE, request);
        } else {
            workManager.cancelUniqueWork(COVERAGE_WORK);
        }
    }
}
