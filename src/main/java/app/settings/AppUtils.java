package app.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.akexorcist.roundcornerprogressbar.common.BaseRoundCornerProgressBar;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the whole app: preferences, time stamps, radio bands, distances, view
 * updates from worker threads, toasts and small file and network checks.
 *
 * Every preference lives in the default SharedPreferences, the same store QoeUtils and the
 * screens that call PreferenceManager directly use. Missing values read as null (String), false
 * (boolean) and Integer.MAX_VALUE (int).
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    private AppUtils() {
    }

    // ---------------------------------------------------------------- preferences

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPrefString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static boolean getPrefBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /**
     * Integer.MAX_VALUE means "never stored"; callers test for it.
     */
    public static int getPrefInt(Context context, String key) {
        return prefs(context).getInt(key, Integer.MAX_VALUE);
    }

    /**
     * A null value removes the key, so it reads back as null.
     */
    public static void putPrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putPrefBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putPrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    // ---------------------------------------------------------------- strings

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNullOrBlank(String text) {
        return isBlank(text);
    }

    public static int countChar(String text, char c) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) count++;
        }
        return count;
    }

    /**
     * The part after the last '/', e.g. "http://host/dir/file.bin" gives "file.bin".
     */
    public static String getLastPathSegment(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    // ---------------------------------------------------------------- network and system

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * HEAD request with 5 s timeouts; only HTTP 200 counts as reachable. Must not run on the main
     * thread.
     */
    public static boolean isUrlReachable(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.w(TAG, "isUrlReachable: " + url + " " + e);
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * True only for a dotted IPv4 address such as "192.168.1.10", not for host names.
     */
    public static boolean isValidIpAddress(String address) {
        return address != null && Patterns.IP_ADDRESS.matcher(address).matches();
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Looks for a running service com.mitavan.smartagentpro.qoe.services.&lt;simpleClassName&gt;.
     * Returns exactly "Running" or "Not Running", which callers compare with equals.
     */
    public static String getServiceStatus(Context context, String simpleClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (("com.mitavan.smartagentpro.qoe.services." + simpleClassName).equals(service.service.getClassName())) {
                return "Running";
            }
        }
        return "Not Running";
    }

    /**
     * Implicit broadcasts no longer reach manifest receivers of other apps, so the intent is sent
     * once to each installed receiver that declares its action, and once more implicitly for the
     * receivers registered at run time.
     */
    public static void broadcastToAllReceivers(Context context, Intent intent) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo receiver : receivers) {
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name));
            context.sendBroadcast(explicit);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Appends "&lt;local time&gt; - message" to log.txt in the app's external files folder and
     * echoes it to logcat. Write errors are only logged.
     */
    public static void writeLog(Context context, String message) {
        Log.d(TAG, message);
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(context.getExternalFilesDir(null), "log.txt"), true);
            writer.write(format("yyyy-MM-dd HH:mm:ss.SSS", new Date(), TimeZone.getDefault()) + " - " + message + "\n");
        } catch (Exception e) {
            Log.w(TAG, "writeLog: " + e);
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- time

    private static String format(String pattern, Date date, TimeZone zone) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        sdf.setTimeZone(zone);
        return sdf.format(date);
    }

    /**
     * Now in UTC as "yyyy-MM-dd HH:mm:ss", the form the servers use.
     */
    public static String getUtcTimestamp() {
        return formatTimestamp(System.currentTimeMillis());
    }

    /**
     * The given time in UTC as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTimestamp(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(millis), TimeZone.getTimeZone("UTC"));
    }

    /**
     * Now in UTC with milliseconds, "yyyy-MM-dd HH.mm.ss.SSS". Used as the test/event id and as
     * the sample time that SpotifyTestFragment parses back with the same pattern.
     */
    public static String getCurrentTimestampMillis() {
        return format("yyyy-MM-dd HH.mm.ss.SSS", new Date(), TimeZone.getTimeZone("UTC"));
    }

    /**
     * Turns a getCurrentTimestampMillis value into the same pattern in the device's time zone. An
     * unparsable value is returned unchanged.
     */
    public static String convertTimestampToLocal(String utcTimestamp) {
        try {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS", Locale.ENGLISH);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format("yyyy-MM-dd HH.mm.ss.SSS", utc.parse(utcTimestamp), TimeZone.getDefault());
        } catch (Exception e) {
            return utcTimestamp;
        }
    }

    /**
     * Now in local time as "yyyy-MM-dd HH:mm:ss", for dates shown to the user.
     */
    public static String getDateTimeStamp() {
        return format("yyyy-MM-dd HH:mm:ss", new Date(), TimeZone.getDefault());
    }

    /**
     * Local time of day as "HH.mm.ss".
     */
    public static String getCurrentTimeDotted() {
        return format("HH.mm.ss", new Date(), TimeZone.getDefault());
    }

    /**
     * Local time of day with milliseconds, "HH:mm:ss.SSS".
     */
    public static String getCurrentTimeMillisHms() {
        return format("HH:mm:ss.SSS", new Date(), TimeZone.getDefault());
    }

    /**
     * Local time as "yyyyMMdd_HHmmss", safe inside file names.
     */
    public static String getFileTimestamp() {
        return formatFileTimestamp(System.currentTimeMillis());
    }

    public static String formatFileTimestamp(long millis) {
        return format("yyyyMMdd_HHmmss", new Date(millis), TimeZone.getDefault());
    }

    /**
     * Local time as "yyyy-MM-dd HH:mm:ss.SSS".
     */
    public static String formatDateWithMillis(Date date) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", date, TimeZone.getDefault());
    }

    /**
     * A duration as "HH:mm:ss", e.g. 3725000 ms gives "01:02:05". Hours are not wrapped at 24.
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    // ---------------------------------------------------------------- radio




    /**
     * Estimates the LTE CQI (1-15) from an SNR in dB, as text; "0" below the lowest step. Used
     * only when the platform reports no CQI.
     */
    public static String getSnrLevel(int snr) {
        double[] minSnr = {-6.7, -4.7, -2.3, 0.2, 2.4, 4.3, 5.9, 8.1, 10.3, 11.7, 14.1, 16.3, 18.7, 21.0, 22.7};
        int cqi = 0;
        while (cqi < minSnr.length && snr >= minSnr[cqi]) cqi++;
        return String.valueOf(cqi);
    }

    /**
     * Wi-Fi channel number for a centre frequency in MHz (2.4, 5 and 6 GHz bands), or null for a
     * frequency outside them.
     */
    public static String getWifiChannelFromFrequency(int frequency) {
        if (frequency == 2484) return "14";
        if (frequency >= 2412 && frequency <= 2472) return String.valueOf((frequency - 2407) / 5);
        if (frequency >= 5160 && frequency <= 5885) return String.valueOf((frequency - 5000) / 5);
        if (frequency >= 5955 && frequency <= 7115) return String.valueOf((frequency - 5950) / 5);
        return null;
    }

    // ---------------------------------------------------------------- geometry and maps

    private static final double EARTH_RADIUS_METERS = 6371000.0;

    /**
     * Great-circle (haversine) distance in meters between two WGS84 points.
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS_METERS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The point reached from start after distanceMeters along the compass heading (degrees,
     * clockwise from north).
     */
    public static LatLng getDestinationPoint(LatLng start, double distanceMeters, double headingDegrees) {
        double angular = distanceMeters / EARTH_RADIUS_METERS;
        double heading = Math.toRadians(headingDegrees);
        double lat1 = Math.toRadians(start.latitude);
        double lon1 = Math.toRadians(start.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(heading));
        double lon2 = lon1 + Math.atan2(Math.sin(heading) * Math.sin(angular) * Math.cos(lat1),
                Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));
    }

    /**
     * Renders the drawable into a sizePx x sizePx bitmap for a map marker. Returns null when the
     * resource cannot be drawn.
     */
    public static BitmapDescriptor getMarkerIcon(Context context, int drawableId, int sizePx) {
        try {
            Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            drawable.setBounds(0, 0, sizePx, sizePx);
            Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
            drawable.draw(new Canvas(bitmap));
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // ---------------------------------------------------------------- data and files

    /**
     * PNG of the drawable, Base64 without line breaks.
     */
    public static String drawableToBase64(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * One JSON object per row, keyed by column name; SQL NULL columns are left out. Reads from the
     * first row and closes the cursor.
     */
    public static JSONArray cursorToJsonArray(Cursor cursor) {
        JSONArray rows = new JSONArray();
        try {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        default:
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                rows.put(row);
            }
        } catch (Exception e) {
            Log.e(TAG, "cursorToJsonArray: " + e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readText(in);
        } catch (Exception e) {
            Log.e(TAG, "readFile: " + path + " " + e);
            return null;
        }
    }

    /**
     * An asset as UTF-8 text, or null when it cannot be read.
     */
    public static String readAssetFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readText(in);
        } catch (Exception e) {
            Log.e(TAG, "readAssetFile: " + fileName + " " + e);
            return null;
        }
    }

    // ---------------------------------------------------------------- UI

    /**
     * Safe from any thread: the change is posted to the view's own UI thread.
     */
    public static void setTextOnUiThread(final TextView view, final String text) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        });
    }

    public static void setVisibilityOnUiThread(final View view, final int visibility) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    public static void setProgressOnUiThread(final BaseRoundCornerProgressBar progressBar, final int progress) {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Short toast, posted to the main thread so worker threads may call it too.
     */
    public static void showToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dialog with the total score and up to three labelled item scores. An item whose label is
     * null is left out. value is the measured speed in Mbps and is shown only when it is not
     * negative. A popup for a test that has just run (liveResult) must be closed with OK; one
     * opened from the history can also be dismissed by tapping outside.
     */
    public static void showScorePopup(final Activity activity, final String title, final int totalScore,
                                      final String label1, final int score1, final String label2, final int score2,
                                      final String label3, final int score3, final double value, final boolean liveResult) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder message = new StringBuilder("Score: " + totalScore);
                if (label1 != null) message.append("\n").append(label1).append(": ").append(score1);
                if (label2 != null) message.append("\n").append(label2).append(": ").append(score2);
                if (label3 != null) message.append("\n").append(label3).append(": ").append(score3);
                if (value >= 0) message.append("\n").append(String.format(Locale.ENGLISH, "%.2f Mbps", value));
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message.toString())
                        .setPositiveButton("OK", null)
                        .create();
                dialog.setCancelable(!liveResult);
                dialog.setCanceledOnTouchOutside(!liveResult);
                dialog.show();
            }
        });
    }
}
