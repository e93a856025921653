package permissions;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.settings.AppUtils;

/**
 * Guards used before starting a test: runtime permissions, location, and whether one of the
 * app's services is running. A service counts as running while ActivityManager lists it, so a
 * flag can never go stale after a crash. Services are named, not referenced, so this class does
 * not depend on them. Several names are kept for the same check, as the callers use them.
 */
public class PermissionHelper {

    private static final String TAG = "PermissionHelper";

    private static final String SERVICES = "com.mitavan.smartagentpro.services.";
    private static final String TEST_SCRIPT_SERVICE = SERVICES + "TestScriptService";
    private static final String CYCLIC_SPEED_TEST = SERVICES + "CyclicSpeedTest";
    private static final String BACKGROUND_TEST_SERVICE = SERVICES + "BackgroundTestService";
    private static final String AUTO_CALL = SERVICES + "AutoCall";
    private static final String EVENT_MANAGER = SERVICES + "EventManager";
    private static final String TCP_DUMP_SERVICE = SERVICES + "TcpDumpService";
    private static final String NET_SPEED_SERVICE = SERVICES + "NetSpeedService";
    private static final String NETWORK_MONITOR = SERVICES + "NetworkMonitor";
    private static final String POSITION_SERVICE = SERVICES + "PositionService";

    public static final int LOCATION_REQUEST_CODE = 101;
    public static final int PHONE_STATE_REQUEST_CODE = 102;

    /**
     * Registered while auto-answer is on; null otherwise.
     */
    private static PhoneStateListener autoAnswerListener;

    private static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void startService(Context context, String className) {
        context.startService(new Intent().setClassName(context, className));
    }

    private static void stopService(Context context, String className) {
        context.stopService(new Intent().setClassName(context, className));
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Permissions can only be asked from an activity; from any other context this does nothing.
     */
    private static void request(Context context, String[] permissions, int requestCode) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        } else {
            Log.w(TAG, "request: not an activity, permissions not requested");
        }
    }

    // ---- permissions and location

    public static boolean hasLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestLocationPermission(Context context) {
        request(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static void requestPhoneStatePermission(Context context) {
        request(context, new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_REQUEST_CODE);
    }

    public static boolean hasCallPermission(Context context) {
        return isGranted(context, Manifest.permission.CALL_PHONE);
    }

    /**
     * True when either the GPS or the network provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    // ---- test script (TestScriptService)

    public static boolean isScriptRunning(Context context) {
        return isServiceRunning(context, TEST_SCRIPT_SERVICE);
    }

    /**
     * Screens are blocked for manual use while a script drives them.
     */
    public static boolean isBlocked(Context context) {
        return isScriptRunning(context);
    }

    /**
     * Result popups are suppressed while a script runs.
     */
    public static boolean isDialogSuppressed(Context context) {
        return isScriptRunning(context);
    }

    /**
     * MainReceiver asks this before starting a new script: a running one is stopped first.
     */
    public static boolean isOverlayAllowed(Context context) {
        return isScriptRunning(context);
    }

    public static void clearScriptRunning(Context context) {
        stopService(context, TEST_SCRIPT_SERVICE);
    }

    // ---- cyclic and background tests

    public static boolean isCyclicSpeedTestRunning(Context context) {
        return isServiceRunning(context, CYCLIC_SPEED_TEST);
    }

    /**
     * Result popups wait while the cyclic test runs its rounds.
     */
    public static boolean isDialogPending(Context context) {
        return isCyclicSpeedTestRunning(context);
    }

    /**
     * The redirect popup of a speed test is skipped during cyclic runs.
     */
    public static boolean isMockLocationAllowed(Context context) {
        return isCyclicSpeedTestRunning(context);
    }

    public static boolean isBackgroundTestRunning(Context context) {
        return isServiceRunning(context, BACKGROUND_TEST_SERVICE);
    }

    // ---- auto call and event recording

    /**
     * True while AutoCall runs; EventManager adds call events to AutoCall's list only then.
     */
    public static boolean hasPermission(Context context) {
        return isServiceRunning(context, AUTO_CALL);
    }

    public static boolean isEventManagerEnabled(Context context) {
        return isServiceRunning(context, EVENT_MANAGER);
    }

    /**
     * Starts EventManager, so the call events that follow are recorded.
     */
    public static void prepareForCall(Context context) {
        if (!isEventManagerEnabled(context)) {
            startService(context, EVENT_MANAGER);
        }
    }

    /**
     * Answers each incoming call while enabled. Needs ANSWER_PHONE_CALLS (API 26+); without it
     * the ringing call is left alone.
     */
    public static synchronized void enableAutoAnswer(Context context) {
        if (autoAnswerListener != null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        autoAnswerListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && isGranted(appContext, Manifest.permission.ANSWER_PHONE_CALLS)) {
                    TelecomManager telecomManager = (TelecomManager) appContext.getSystemService(Context.TELECOM_SERVICE);
                    if (telecomManager != null) {
                        telecomManager.acceptRingingCall();
                    }
                }
            }
        };
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(autoAnswerListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static synchronized void disableAutoAnswer(Context context) {
        if (autoAnswerListener == null) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(autoAnswerListener, PhoneStateListener.LISTEN_NONE);
        autoAnswerListener = null;
    }

    // ---- packet capture (TcpDumpService) and traffic monitor (NetSpeedService)

    public static boolean hasRootAccess(Context context) {
        return isServiceRunning(context, TCP_DUMP_SERVICE);
    }

    public static void requestRootAccess(Context context) {
        startService(context, TCP_DUMP_SERVICE);
    }

    public static boolean isMonitorReady(Context context) {
        return isServiceRunning(context, NET_SPEED_SERVICE);
    }

    public static void prepareMonitor(Context context) {
        startService(context, NET_SPEED_SERVICE);
    }

    // ---- monitoring restart (NetworkMonitor)

    /**
     * Stopping NetworkMonitor makes its onDestroy schedule startServices.
     */
    public static void stopServices(Context context) {
        stopService(context, POSITION_SERVICE);
        stopService(context, NETWORK_MONITOR);
    }

    public static void startServices(Context context) {
        startService(context, POSITION_SERVICE);
        startService(context, NETWORK_MONITOR);
    }

    // ---- settings reset on remote logout: each switches its group of options off

    public static void resetRemoteSettings(Context context) {
        AppUtils.putPrefBoolean(context, "remote_control", false);
    }

    public static void resetLocationSettings(Context context) {
        AppUtils.putPrefBoolean(context, "test_distance_check_value", false);
        AppUtils.putPrefBoolean(context, "idle_collect_same_position", false);
    }

    public static void resetDataSettings(Context context) {
        AppUtils.putPrefBoolean(context, "download_check_value", false);
        AppUtils.putPrefBoolean(context, "upload_check_value", false);
        AppUtils.putPrefBoolean(context, "test_interval_check_value", false);
    }

    public static void resetNetworkSettings(Context context) {
        AppUtils.putPrefBoolean(context, "rsrp_check_value", false);
        AppUtils.putPrefBoolean(context, "rsrq_check_value", false);
        AppUtils.putPrefBoolean(context, "snr_check_value", false);
        AppUtils.putPrefBoolean(context, "carrier_aggregation_check_value", false);
    }

    public static void resetAudioSettings(Context context) {
        AppUtils.putPrefBoolean(context, "answering_service", false);
        disableAutoAnswer(context);
    }

    public static void resetDisplaySettings(Context context) {
        AppUtils.putPrefBoolean(context, "floating_tab_speed", false);
        AppUtils.putPrefBoolean(context, "floating_tab_signal", false);
        AppUtils.putPrefBoolean(context, "floating_tab_neighbours", false);
        AppUtils.putPrefBoolean(context, "floating_tab_graph", false);
    }

    public static void resetCallSettings(Context context) {
        AppUtils.putPrefString(context, "autoCall_number", null);
    }

    public static void resetScriptSettings(Context context) {
        AppUtils.putPrefString(context, "current_script_test", null);
        AppUtils.putPrefString(context, "current_script_test_list", null);
        AppUtils.putPrefString(context, "id_script", null);
        AppUtils.putPrefString(context, "id_script_history", null);
    }

    public static void resetSettings(Context context) {
        AppUtils.putPrefBoolean(context, "event_manager_enabled", false);
        AppUtils.putPrefBoolean(context, "ookla_monitoring_enabled", false);
        AppUtils.putPrefBoolean(context, "tcp_window_enabled", false);
    }

    public static void resetPermissions(Context context) {
        AppUtils.putPrefBoolean(context, "root_permission", false);
    }
}
