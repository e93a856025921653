/*
 * Keeps a live snapshot of cellular and Wi-Fi state in static fields, which other code reads
 * through the static getters or through the buildNetworkData and buildWifiData snapshots. onCreate
 * binds a TelephonyManager to the data subscription, registers a PhoneStateListener and a
 * broadcast receiver, and schedules a one-second tick that is posted to the main-thread Handler.
 * Each tick, and each cell-info change through updatePhoneState, refreshes the type, operator and
 * MCC/MNC, clears the other generations' measurements, walks getAllCellInfo, checks the SNR
 * threshold alert and reads Wi-Fi. Callbacks, broadcasts and background tasks fill LTE/NR levels,
 * public IP, APN, NAS id and SIM name. onDestroy tears all of this down and may restart it.
 */
package com.mitavan.smartagentpro.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;

import permissions.PermissionHelper;
import app.log.EventStore;
import app.settings.AppUtils;
import app.tasks.CoverageTask;
import app.settings.CellInfoProvider;
import app.settings.HttpUtil;
import app.settings.NotificationDismissReceiver;
import speedtest.AutoCallFragment;
import app.sync.NameSiteTask;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.StartActivity;
import com.mitavan.smartagentpro.qoe.models.IpInfo;
import com.mitavan.smartagentpro.models.MccMnc;
import com.mitavan.smartagentpro.models.NeighbourCell2G;
import com.mitavan.smartagentpro.models.NeighbourCell3G;
import com.mitavan.smartagentpro.models.NeighbourCell4G;
import com.mitavan.smartagentpro.models.NeighbourWifi;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.WifiData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import json.JsonMapper;

/**
 * Foreground service that polls cellular and Wi-Fi state and keeps the latest values in static fields.
 */

public class NetworkMonitor extends Service {

    /**
     * Created in onStartCommand on Android O and later. The threshold alert posts to the same
     * channelId, so that alert also depends on the channel existing.
     */
    NotificationChannel notificationChannel;
    private NotificationManager foregroundNotificationManager;

    private int displayWidth;
    private int displayHeight;

    /**
     * The one-second poll built at the end of onCreate. onDestroy cancels it before cancelling the
     * shared timer.
     */
    TimerTask pollTask;

    NotificationManager notificationManager;
    WifiManager wifiManager;
    /**
     * Set to 777 in the constructor. It is used both as the alert notification id and as the extra
     * handed to the dismiss receiver, so a new alert replaces one still on screen instead of
     * adding another.
     */
    final int notificationId;
    /**
     * An HH:mm parser with no explicit time zone, so it uses the device default. isInTimeSlot
     * parses both the current time and the slot bounds with it, which puts all of them on the same
     * calendar date for comparison.
     */
    SimpleDateFormat timeFormat;
    /**
     * The subscription that telephonyManager and the listener are currently bound to. The poll
     * compares it with the default data subscription to notice a SIM switch.
     */
    int subscriptionId;
    /**
     * Cached by isDualSim from the active subscriptions in slots 0 and 1. updateCellInfo compares
     * them with the chosen subscription to decide which registered cell counts as serving.
     */
    int simSlot0SubscriptionId;
    int simSlot1SubscriptionId;
    /**
     * When true, each update dumps the current values to logcat through logNetworkData or
     * logWifiData. Both flags start false.
     */
    boolean logNetworkEnabled = false;
    boolean logWifiEnabled = false;
    /**
     * The Timer thread only posts to this Handler. The Handler is bound to the thread that
     * constructs the service, so all polling work runs on that thread rather than on the timer
     * thread.
     */
    final Timer timer = new Timer();
    final Handler handler = new Handler();
    String channelId = "com.mitavan.smartagentpro_NetworkService";
    /**
     * The last network type code broadcast as NET_TYPE. Because it starts at 99, the first update
     * broadcasts whatever code it reads, unless that code is itself 99.
     */
    int lastNetworkType = 99;

    /**
     * The text form of Integer.MAX_VALUE, which the platform reports for an unavailable cell
     * measurement. String readings equal to it are stored as null.
     */
    static String unavailableValue = "2147483647";
    private static final String TAG = "NetworkMonitor";

    /* Threshold Alert */
    private static int thresholdSnr = 99, thresholdTimeOverThreshold = 3,
            thresholdDistanceMeters = 9999, thresholdIntervalMinutes = 9999;
    /**
     * True until the first alert of a session fires. While it is true, an alert needs no distance
     * or interval check. initThresholdAlert sets it back to true.
     */
    private static boolean firstAlertPending = true;
    /**
     * The position of the last alert, or of initThresholdAlert. Together with lastAlertTime it is
     * the reference for the distance and interval conditions.
     */
    private static double lastLatitude, lastLongitude;
    private static long lastAlertTime;
    /**
     * The length of the current run of polls whose LTE SNR is above thresholdSnr. It is reset by a
     * reading at or below the threshold, by sending an alert and by loadThresholdSettings.
     */
    private static int consecutiveAboveThreshold;
    /**
     * Pads hours and minutes to two digits, so hour 7 and minute 5 become "07:05", the form that
     * timeFormat parses back.
     */
    private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private static String timeSlot1Start, timeSlot1End, timeSlot2Start, timeSlot2End;
    private static boolean timeSlot1Enabled;
    private static boolean timeSlot2Enabled;
    /**
     * Index 0 is Monday and index 6 is Sunday, as filled in loadThresholdSettings and read in
     * isChosenDay.
     */
    private static boolean daysEnabled[] = new boolean[7];
    /**
     * Indices 0, 1 and 2 match the band labels "800_DD", "1800+" and "2600" checked in
     * isChosenBandEnabled.
     */
    private static boolean bandsEnabled[] = new boolean[3];
    /**
     * The inverse of the threshold_alert preference. It is read at the start of every
     * checkThresholdTimer call.
     */
    private static boolean thresholdAlertDisabled;

    /* CID Poll Task */
    private static int lastCellId = -1;
    /**
     * The serving cell identity last found by updateCellInfo. The poll compares it with lastCellId
     * to decide when to look up a new site name.
     */
    private static int cellId;

    /**
     * Limits roaming event recording to at most one every ten seconds.
     */
    private long lastRoamingTime = 0;
    /**
     * The GPS state captured once in onCreate. If GPS was off then and turns on later, the poll
     * requests a service restart.
     */
    boolean gpsEnabled = false;
    /**
     * Set by the poll when it stops the services for GPS. onDestroy reads and clears it to
     * schedule a restart.
     */
    boolean restartRequested = false;

    /**
     * Replaced with new lists on every updateCellInfo call. The getters hand out these lists, so a
     * caller keeps whatever list was current when it asked.
     */
    private static ArrayList<NeighbourCell4G> neighbours4g;
    private static ArrayList<NeighbourCell3G> neighbours3g;
    private static ArrayList<NeighbourCell2G> neighbours2g;
    private TelephonyManager telephonyManager;
    /**
     * The latest value from onSignalStrengthsChanged. readLteSignalStrength reads it by
     * reflection.
     */
    private static SignalStrength signalStrength;
    /**
     * Latest readings stored as text, shared between the service instance and the static builders.
     * Null means unknown or not valid for the current generation. The range-checking setters store
     * null instead of an out-of-range value.
     */
    private static String lteRssi, networkType, operator, mcc, mnc, longCid, cid, lac, cellFrequency, band, gsmSignalStrength,
    gsmRxQual, gsmRxLev, gsmRssi, wcdmaPsc, wcdmaRnc, wcdmaRscp, wcdmaEcno, cdmaEcio, evdoDbm, evdoEcio, evdoSnr, imsi, siteName,
    neighbouringCellInfo, lteEnb, lteRsrp, lteRsrq, ltePci, lteSignalStrength, lteSnr, lteCqi, lteEci, lteTimingAdvance,
    wifiState, rssi, ssid, bssid, securityProtocol, linkSpeed, wifiFrequency, channel, bandwidth, isp, ipPublic, ispCountry, simNetworkName, lanMobile;
    /**
     * Written by fetchNasId on background threads. It becomes null after any failed fetch.
     */
    public static String nasId;
    private static String neighboursWifiJson;
    /**
     * The NR state text set by the display-info or service-state callbacks, such as "CONNECTED",
     * "NOT_RESTRICTED" or "NONE".
     */
    private static String nrState;
    /**
     * The raw TelephonyManager network type from the last update. getNetworkGenerationCode maps it
     * to 2, 3, 4 or 5 to choose which values are cleared and which neighbours are reported.
     */
    private static int networkTypeCode;
    /**
     * wifiConnected and ethernetConnected come from the connectivity receiver. The other flags
     * come from the phone-state callbacks.
     */
    private static boolean wifiConnected, ethernetConnected, carrierAggregation, nrAvailable, nrConnected;
    /**
     * Set by onServiceStateChanged. When outOfService is true, buildNetworkData stops after the
     * position and NR fields.
     */
    public static boolean outOfService, emergencyOnly;
    PhoneStateListener phoneStateListener;
    /**
     * The preferred APN name from loadApn, or null if it could not be read.
     */
    private static String apn = null;
    /**
     * The scan results other than the connected BSSID, rebuilt on each update while Wi-Fi is
     * connected.
     */
    private static List<NeighbourWifi> neighbourWifis;
    /**
     * Maps DNS server addresses to display names for getDnsHostName. It is assigned outside this
     * class and may be null, in which case the raw address is used.
     */
    public static Map<String, String> dnsHostNames;

    /**
     * The SS values come from the CellInfoProvider text in the poll or from
     * onSignalStrengthsChanged. The CSI values come from updateCellInfo or from the same callback.
     */
    private static String nrPci, nrSsRsrp, nrSsRsrq, nrSsSinr, nrCsiRsrp, nrCsiRsrq, nrCsiSinr;

    /**
     * Set only to true, in onCreate, for a listed set of ID_LICENSE values. Nothing in this class
     * sets it back to false.
     */
    public static boolean licensed;

    /**
     * Runs before the service has a usable Context, so it only fills fields that need none.
     */
    public NetworkMonitor() {
        notificationId = 777;
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    }

    /**
     * Records the alert time and position as the new reference, resets the run counter and the
     * first-alert flag, then posts a high-priority notification. lastAlertTime is set before the
     * position is read, so the interval is measured from this call even when no position can be
     * parsed.
     */
    private void sendThresholdAlert() {
        lastAlertTime = System.currentTimeMillis();
        try {
            // Without a position, or if its text is not a number, the previous alert position is kept.
            lastLatitude = Double.valueOf(PositionService.getLatitude());
            lastLongitude = Double.valueOf(PositionService.getLongitude());
        } catch (NumberFormatException | NullPointerException e) {
            // keep the previous position
        }
        consecutiveAboveThreshold = 0;
        firstAlertPending = false;
        // The content intent is a broadcast to NotificationDismissReceiver that carries the
        // alert's notification id, so tapping the alert gives the receiver the id it needs.
        Intent dismissIntent = new Intent(getApplicationContext(), NotificationDismissReceiver.class);
        dismissIntent.putExtra("notificationId", notificationId);
        PendingIntent dismissPending = PendingIntent.getBroadcast(
                getApplicationContext(), 0, dismissIntent, PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel together with the dismiss broadcast removes the alert when tapped. Maximum
        // priority is set for releases that ignore channel importance.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_smartagent_pro_transparent)
                        .setContentTitle("Threshold Alert")
                        .setContentText("SNR is above threshold!")
                        .setAutoCancel(true)
                        .setDefaults(1)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(dismissPending);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Every alert uses the same id, so an alert still showing is replaced rather than
        // duplicated.
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Called once the SNR run is long enough. The first alert fires at once. Later alerts need
     * both more than thresholdDistanceMeters from the last alert position and more than
     * thresholdIntervalMinutes since it. Example: with 500 m and 10 minutes, a device 600 m away
     * after 11 minutes alerts, but after 9 minutes it does not. Because the counter is not reset
     * in that case, the check repeats on every following poll.
     */
    private void checkThresholdAlert() {
        if (isChosenBandEnabled()) {
            if (firstAlertPending) {
                Log.d(TAG, "thresholdAlertCheck: FIRST ALERT");
                sendThresholdAlert();
            } else {
                // CHECK DISTANCE
                Log.d(TAG, "thresholdAlertCheck: checking DISTANCE and TIME condition...");
                // A missing or non-numeric position throws, and the exception is caught here, so
                // no alert is sent on that poll.
                try {
                    Double currentLatitude = Double.valueOf(PositionService.getLatitude());
                    Double currentLongitude = Double.valueOf(PositionService.getLongitude());
                    Log.d(TAG, "thresholdAlertCheck: Time before last test: " + (System.currentTimeMillis() / 1000 - lastAlertTime / 1000) + " sec");
                    Log.d(TAG, "thresholdAlertCheck: Distance from last point: " + AppUtils.getDistance(currentLatitude, currentLongitude, lastLatitude, lastLongitude));
                    if (AppUtils.getDistance(currentLatitude, currentLongitude, lastLatitude, lastLongitude) > thresholdDistanceMeters) {
                        // Both times are cut to whole seconds before subtracting, and the interval
                        // is turned into seconds. For example, 10 minutes needs more than 600
                        // seconds since the last alert.
                        if ((System.currentTimeMillis() / 1000 - lastAlertTime / 1000) > ((thresholdIntervalMinutes) * 60))
                            sendThresholdAlert();
                    }
                } catch (NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "thresholdAlertCheck: CHOSEN BAND = false");
        }
    }

    /**
     * Runs on every poll, but only on LTE or LTE-A without Wi-Fi, on a chosen day and inside a
     * time slot. Each SNR above thresholdSnr adds one to the run, and any reading not above it
     * resets the run to zero. A reading that cannot be parsed, or no reading, leaves the count
     * unchanged.
     */
    private void checkThresholdTimer() {
        // The LTE-A case reads networkType directly. A connected Wi-Fi blocks the test even when
        // LTE is present, so only mobile data conditions are measured.
        if (!thresholdAlertDisabled && (getNetworkType().equals("LTE") || networkType.equals("LTE-A")) && !wifiConnected) {  // TEST IS ONLY FOR LTE or LTE-A
            Log.d(TAG, "TimerTask: Test Alert ENABLED");
            //CHECK DAY
            if (isChosenDay()) {
                Log.d(TAG, "TimerTask: CHOSEN DAY");
                //CHECK TIME
                if (isInTimeSlot()) {
                    Log.d(TAG, "TimerTask: IN TIME SLOT");
                    // CHECK SNR
                    try {
                        // SNR text may use a comma as the decimal separator. It is turned into a
                        // dot before parsing, so "12,5" becomes 12.5.
                        if (Double.valueOf(getLteSnr().replaceAll(",", "\\.")) > thresholdSnr) {
                            Log.d(TAG, "TimerTask: above SNR Threshold");
                            consecutiveAboveThreshold++;
                        } else {
                            Log.e(TAG, "TimerTask: below SNR Threshold");
                            consecutiveAboveThreshold = 0;
                        }
                    } catch (NumberFormatException | NullPointerException e) {
                        e.printStackTrace();
                    }

                    // Strictly greater than: with the default of 3, the fourth consecutive reading
                    // above the SNR threshold is the first one to reach checkThresholdAlert.
                    if (consecutiveAboveThreshold > thresholdTimeOverThreshold) {
                        //SEND ALERT
                        checkThresholdAlert();
                    }
                }
            }

        }
    }

    /**
     * Resets alert state for a new session. It reloads the settings, re-arms the immediate first
     * alert and clears lastAlertTime, then takes the current position as the reference if one can
     * be parsed; otherwise the previous static position stays.
     */
    public static void initThresholdAlert(Context context) {
        thresholdAlertDisabled = !AppUtils.getPrefBoolean(context,"threshold_alert");
        loadThresholdSettings(context);
        firstAlertPending = true;
        lastAlertTime = 0;
        try {
            lastLatitude = Double.valueOf(PositionService.getLatitude());
            lastLongitude = Double.valueOf(PositionService.getLongitude());
        } catch (NumberFormatException | NullPointerException e) {
            // keep the previous position
        }
    }

    /**
     * Parses the four numeric settings in order. A parse failure stops at that setting, so the
     * settings before it take their new values while it and the later ones keep their previous or
     * default values. The time slots, days and bands are always reloaded afterwards, and the SNR
     * run restarts from zero.
     */
    public static void loadThresholdSettings(Context context) {

        try {
            thresholdSnr = Integer.valueOf(AppUtils.getPrefString(context, "threshold_alert_snr_threshold"));
            thresholdIntervalMinutes = Integer.valueOf(AppUtils.getPrefString(context, "threshold_alert_interval_minutes"));
            thresholdDistanceMeters = Integer.valueOf(AppUtils.getPrefString(context, "threshold_alert_distance_meters"));
            thresholdTimeOverThreshold = Integer.valueOf(AppUtils.getPrefString(context, "threshold_alert_time_over_threshold"));
        } catch (NumberFormatException e) {
            // Nothing is stored until the settings screen is left once: the defaults hold, and no
            // value was typed wrong.
            if (AppUtils.getPrefString(context, "threshold_alert_snr_threshold") != null)
                Toast.makeText(context, "Invalid value, please check settings", Toast.LENGTH_LONG).show();
        }

        // Restarting the run means a changed threshold applies only to readings taken after the
        // reload.
        consecutiveAboveThreshold = 0;

        // TIME SLOT
        timeSlot1Enabled = AppUtils.getPrefBoolean(context, "threshold_alert_time_slot_1");
        // Builds each bound as "HH:mm" text; for example, hour 8 and minute 30 give "08:30".
        // isInTimeSlot parses these strings again on every check.
        timeSlot1Start = twoDigitFormat.format(AppUtils.getPrefInt(context, "start_time_hour_1"))
                + ":" + twoDigitFormat.format(AppUtils.getPrefInt(context, "start_time_minute_1"));
        timeSlot1End = twoDigitFormat.format(AppUtils.getPrefInt(context, "end_time_hour_1"))
                + ":" + twoDigitFormat.format(AppUtils.getPrefInt(context, "end_time_minute_1"));
        timeSlot2Enabled = AppUtils.getPrefBoolean(context, "threshold_alert_time_slot_2");
        timeSlot2Start = twoDigitFormat.format(AppUtils.getPrefInt(context, "start_time_hour_2"))
                + ":" + twoDigitFormat.format(AppUtils.getPrefInt(context, "start_time_minute_2"));
        timeSlot2End = twoDigitFormat.format(AppUtils.getPrefInt(context, "end_time_hour_2"))
                + ":" + twoDigitFormat.format(AppUtils.getPrefInt(context, "end_time_minute_2"));
        daysEnabled[0] = AppUtils.getPrefBoolean(context, "monday");
        daysEnabled[1] = AppUtils.getPrefBoolean(context, "tuesday");
        daysEnabled[2] = AppUtils.getPrefBoolean(context, "wednesday");
        daysEnabled[3] = AppUtils.getPrefBoolean(context, "thursday");
        daysEnabled[4] = AppUtils.getPrefBoolean(context, "friday");
        daysEnabled[5] = AppUtils.getPrefBoolean(context, "saturday");
        daysEnabled[6] = AppUtils.getPrefBoolean(context, "sunday");

        bandsEnabled[0] = AppUtils.getPrefBoolean(context, "band_lte_800DD");
        bandsEnabled[1] = AppUtils.getPrefBoolean(context, "band_lte_1800plus");
        bandsEnabled[2] = AppUtils.getPrefBoolean(context, "band_lte_2600");
    }

    /**
     * Sends the app-defined NET_TYPE broadcast with the raw network type code under NET_CODE. The
     * update paths call it only when the code differs from lastNetworkType.
     */
    private void broadcastNetType(int code)
    {
        Intent intent =new Intent("NET_TYPE");
        intent.putExtra("NET_CODE", code);
        sendBroadcast(intent);
    }

    /**
     * Reads the weekday in the device default time zone and asks for English names, so the switch
     * matches whatever the device language is. Monday maps to index 0.
     */
    private boolean isChosenDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 0);
        String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        switch (day) {
            case "Monday":
                return daysEnabled[0];
            case "Tuesday":
                return daysEnabled[1];
            case "Wednesday":
                return daysEnabled[2];
            case "Thursday":
                return daysEnabled[3];
            case "Friday":
                return daysEnabled[4];
            case "Saturday":
                return daysEnabled[5];
            case "Sunday":
                return daysEnabled[6];
            default:
                return false;
        }
    }

    /**
     * On Android O (API 26) and below, only the three labelled bands can pass, each according to
     * its preference, and any other label gives false. On newer releases every band passes.
     */
    private boolean isChosenBandEnabled() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            switch (getBand()) {
                case "800_DD":
                    return bandsEnabled[0];
                case "1800+":
                    return bandsEnabled[1];
                case "2600":
                    return bandsEnabled[2];
                default:
                    return false;
            }
        } else
            return true;
    }

    /**
     * With no slot enabled, every time passes. Otherwise the wall time is taken at a fixed GMT+1
     * offset, rendered as HH:mm and parsed back with timeFormat so that it shares a date with the
     * bounds. The bounds are exclusive: for a slot from 08:00 to 10:00, both 08:00 and 10:00 fail,
     * while 08:01 and 09:59 pass.
     */
    private boolean isInTimeSlot() {
        if (timeSlot1Enabled || timeSlot2Enabled) {
            Date now = Calendar.getInstance(TimeZone.getTimeZone("GMT+1:00")).getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+1:00"));
            String nowString = sdf.format(now);

            Date nowFormatted;
            Date timeSlot1StartFormatted;
            Date timeSlot1EndFormatted;
            Date timeSlot2StartFormatted;
            Date timeSlot2EndFormatted;
            // All four bounds are parsed, even those of a disabled slot, so a bad bound in either
            // slot makes the method return false.
            try {
                nowFormatted = timeFormat.parse(nowString);
                timeSlot1StartFormatted = timeFormat.parse(timeSlot1Start);
                timeSlot1EndFormatted = timeFormat.parse(timeSlot1End);
                timeSlot2StartFormatted = timeFormat.parse(timeSlot2Start);
                timeSlot2EndFormatted = timeFormat.parse(timeSlot2End);
            } catch (ParseException e) {
                return false;
            }

            return (timeSlot1Enabled && timeSlot1StartFormatted.before(nowFormatted) && timeSlot1EndFormatted.after(nowFormatted))
                    || (timeSlot2Enabled && timeSlot2StartFormatted.before(nowFormatted) && timeSlot2EndFormatted.after(nowFormatted));
        } else return true;
    }

    /**
     * Makes a blocking HTTP request and JSON parse on the calling thread, which is why every
     * caller in this class runs it on a new Thread. The body is read as a string-to-string map and
     * only the NW-NAS-ID entry is kept. A missing key yields null, and so does any exception.
     */
    public static void fetchNasId() {
        try {
            String body = HttpUtil.fetchUrlBody(new URL("http://nas-info.example/service/headerInfo.php"));

            Type mapType = new TypeToken<Map<String, String>>(){}.getType();

            Map<String, String> map = (Map<String, String>) new JsonMapper().fromJson(body, mapType);

            nasId = map.get("NW-NAS-ID");
        } catch (Exception e)
        {
            e.printStackTrace();
            nasId = null;
        }
    }

    /**
     * Maps TelephonyManager network type codes to display names. Code 13 becomes "LTE-A" while
     * carrierAggregation is set by the phone-state callbacks, and "LTE" otherwise. Codes that are
     * not listed, such as 0, return the string "NULL", which the update paths treat as having no
     * typed data network.
     */
    @SuppressLint("MissingPermission")
    public static String getNetworkTypeName(TelephonyManager manager) {
        switch (manager.getNetworkType()) {
            case 1:
                return "GPRS";
            case 2:
                return "EDGE";
            case 3:
                return "UMTS";
            case 4:
                return "CDMA";
            case 5:
                return "Ev-DO rev. 0";
            case 6:
                return "Ev-DO rev. A";
            case 7:
                return "1xRTT";
            case 8:
                return "HSDPA";
            case 9:
                return "HSUPA";
            case 10:
                return "HSPA";
            case 11:
                return "iDen";
            case 12:
                return "Ev-DO rev. B";
            case 13:
                if (carrierAggregation)
                    return "LTE-A";
                return "LTE";
            case 14:
                return "eHRPD";
            case 15:
                return "HSPA+";
            case 16:
                return "GSM";
            case 20:
                return "NR";
            default:
                return "NULL";
        }
    }

    /**
     * Wi-Fi takes precedence over any cellular state. Otherwise the generation of the last network
     * type code decides, and a 4G code is reported as "5G NSA" while nrConnected is set.
     */
    public static String getConnectionType() {
        if (wifiConnected)
            return "WiFi";
        switch (getNetworkGeneration(getNetworkTypeCode())) {
            case "2G":
                return "2G";
            case "3G":
                return "3G";
            case "4G":
                if (isNrConnected())
                    return "5G NSA";
                return "4G";
            default:
                return "NULL";
        }
    }

    /**
     * Accepts only -144 to -44 dBm. For example, -100 is stored as "-100", while -150 or
     * Integer.MAX_VALUE clear the value to null.
     */
    public static void setLteRsrpInt(int lteRsrp) {
        if (lteRsrp >= -144 && lteRsrp <= -44)
            NetworkMonitor.lteRsrp = String.valueOf(lteRsrp);
        else
            NetworkMonitor.lteRsrp = null;
    }

    /**
     * Accepts -20 to -3 dB. For example, -11 is kept, while 0 clears the field.
     */
    public static void setLteRsrqInt(int lteRsrq) {
        if (lteRsrq >= -20 && lteRsrq <= -3)
            NetworkMonitor.lteRsrq = String.valueOf(lteRsrq);
        else
            NetworkMonitor.lteRsrq = null;
    }

    /**
     * Values outside -120..40 are first divided by 10, and then only -12..40 is stored. Examples:
     * 25 stays "25"; 255 becomes 25; -150 becomes -15 and is dropped; Integer.MAX_VALUE becomes
     * 214748364 and is dropped, which is how clearCellData empties the field.
     */
    public static void setLteSnrInt(int lteSnr) {
        try {
            if (lteSnr < -120 || lteSnr > 40)
                lteSnr = lteSnr / 10;
            if (lteSnr >= -12 && lteSnr <= 40)
                NetworkMonitor.lteSnr = String.valueOf(lteSnr);
            else
                NetworkMonitor.lteSnr = null;
        }catch (Exception e)
        {
            NetworkMonitor.lteSnr = null;
        }
    }

    /**
     * Accepts -20 to 0 dB. Positive values and values below -20 clear the field.
     */
    public static void setWcdmaEcnoInt(int wcdmaEcnoInt) {
        if (wcdmaEcnoInt >= -20 && wcdmaEcnoInt <= 0)
            NetworkMonitor.wcdmaEcno = String.valueOf(wcdmaEcnoInt);
        else
            NetworkMonitor.wcdmaEcno = null;
    }

    /**
     * Stores null for the MAX_VALUE marker text. A null argument is stored as null too, because
     * the comparison is made on the constant.
     */
    public static void setCellFrequency(String cellFrequency) {
        if (!unavailableValue.equals(cellFrequency))
            NetworkMonitor.cellFrequency = cellFrequency;
        else
            NetworkMonitor.cellFrequency = null;
    }

    /**
     * A null argument is stored as null. Any other text must parse as an integer, so non-numeric
     * text throws NumberFormatException back to the caller. Parsed values 0 to 7 are kept, and any
     * other value, such as 99, clears the field.
     */
    public static void setGsmRxQual(String gsmRxQual) {
        if (gsmRxQual != null && !gsmRxQual.equals(null)) {
            if (Integer.valueOf(gsmRxQual).intValue() >= 0 && Integer.valueOf(gsmRxQual).intValue() <= 7)
                NetworkMonitor.gsmRxQual = gsmRxQual;
            else
                NetworkMonitor.gsmRxQual = null;
        } else
            NetworkMonitor.gsmRxQual = gsmRxQual;
    }

    /**
     * Builds an "AFTER"-tagged snapshot from the static fields and PositionService. The technology
     * string chooses which measurement group is copied: "2G" copies GSM, "3G" WCDMA, "4G" LTE, and
     * "5G NSA" LTE plus the NR SS values. "Emergency Only" or "5G" fall to the default case and
     * carry only the common fields.
     */
    public static NetworkData buildNetworkData() {
        NetworkData data = new NetworkData();
        data.setTag("AFTER");
        data.setTimestamp(AppUtils.getCurrentTimestampMillis());
        // The flags are written as "Y" or "N" text rather than booleans.
        data.setWifiConnected(wifiConnected ? "Y" : "N");
        data.setNrAvailability(!nrAvailable ? "N" : "Y");
        data.setNrState(nrState);
        data.setLatitude(PositionService.getLatitude());
        data.setLongitude(PositionService.getLongitude());
        data.setSpeed(PositionService.getSpeed());
        data.setAccuracy(PositionService.getAccuracy());
        data.setAltitude(PositionService.getAltitude());
        // Returns early, so the operator, cell and lanMobile fields stay unset in out-of-service
        // snapshots.
        if (outOfService) {
            data.setTechnology("Out of Service");
            return data;
        }
        // Emergency-only takes precedence over NR, and NR takes precedence over the generation
        // derived from the type code.
        if (emergencyOnly)
            data.setTechnology("Emergency Only");
        else if (nrConnected)
            data.setTechnology("5G NSA");
        else
            data.setTechnology(getNetworkGeneration(getNetworkTypeCode()));
        data.setOperator(getOperator());
        data.setMcc(getMcc());
        data.setMnc(getMnc());
        // NetType follows the same NR rule as technology, so an NSA connection shows "NR NSA"
        // instead of the LTE type name.
        if (nrConnected)
            data.setNetType("NR NSA");
        else
            data.setNetType(getNetworkType());
        data.setFrequency(getCellFrequency());
        data.setBand(getBand());
        data.setLongCid(getLongCid());
        data.setCid(getCid());
        data.setLac_tac(getLac());
        data.setNeighboringCellInfo(getNeighbouringCellInfo());
        switch (data.getTechnology()) {
            case "2G":
                data.setGsmRxQual(getGsmRxQual());
                data.setGsmRxLev(getGsmRxLev());
                data.setGsmRssi(getGsmRssi());
                data.setGsmSignalStrength(getGsmSignalStrength());
                break;
            case "3G":
                data.setWcdmaRnc(getWcdmaRnc());
                data.setWcdmaPsc(getWcdmaPsc());
                data.setWcdmaRscp(getWcdmaRscp());
                data.setWcdmaEcno(getWcdmaEcno());
                break;
            case "4G":
                data.setLteEnb(getLteEnb());
                data.setLteRsrp(getLteRsrp());
                data.setLteRsrq(getLteRsrq());
                data.setLteRssi(getLteRssi());
                data.setLteSnr(getLteSnr());
                data.setLteCqi(getLteCqi());
                data.setLtePci(getLtePci());
                break;
            case "5G NSA":
                data.setLteEnb(getLteEnb());
                data.setLteRsrp(getLteRsrp());
                data.setLteRsrq(getLteRsrq());
                data.setLteRssi(getLteRssi());
                data.setLteSnr(getLteSnr());
                data.setLteCqi(getLteCqi());
                data.setLtePci(getLtePci());
                if (nrConnected) {
                    data.setNrPci(nrPci);
                    data.setNrSsRsrp(nrSsRsrp);
                    data.setNrSsRsrq(nrSsRsrq);
                    data.setNrSsSnr(nrSsSinr);
                    Log.e(TAG, "sendNetworkData: " + new JsonMapper().toJson(data));
                }
                break;
            default:
                break;
        }
        // Set after the switch, so every snapshot that reaches this point carries the DNS-derived
        // name.
        data.setLanMobile(getLanMobile());
        return data;
    }

    /**
     * Returns null unless Wi-Fi is the active network and a BSSID has been read. Otherwise it
     * copies the connection, neighbour JSON, position and public-IP fields. The public-IP values
     * are whatever the last successful IpInfoFetchTask stored.
     */
    public static WifiData buildWifiData() {
        if (isWifiConnected() && getBssid() != null) {
            WifiData data = new WifiData();
            data.setTag("AFTER");
            data.setTimestamp(AppUtils.getCurrentTimestampMillis());
            data.setBssid(getBssid());
            data.setSsid(getSsid());
            data.setLinkSpeed(getLinkSpeed());
            data.setFrequency(getWifiFrequency());
            data.setChannel(getChannel());
            data.setBandwidth(getBandwidth());
            data.setRssi(getRssi());
            data.setSecurityProtocol(getSecurityProtocol());
            data.setNeighboursWifi(getNeighboursWifiJson());
            data.setLatitude(PositionService.getLatitude());
            data.setLongitude(PositionService.getLongitude());
            data.setSpeed(PositionService.getSpeed());
            data.setAccuracy(PositionService.getAccuracy());
            data.setIsp(getIsp());
            data.setIpPublic(getIpPublic());
            data.setIspCountry(getIspCountry());
            data.setLanMobile(getLanMobile());
            return data;
        }
        return null;
    }

    /**
     * Called on each update while Wi-Fi is not connected, so old connection values are not
     * reported. The neighbour JSON is left as it was.
     */
    private void clearWifiData() {
        setWifiState(null);
        setRssi(null);
        setSsid(null);
        setSecurityProtocol(null);
        setWifiFrequency(null);
        setChannel(null);
        setBandwidth(null);
        setBssid(null);
        setLinkSpeed(null);
    }

    /**
     * Also clears the CDMA Ec/Io value, which is filled only on releases before Android 10.
     */
    private void clearWcdmaData() {
        setCdmaEcio(null);
        setWcdmaEcno(null);
        setWcdmaRscp(null);
        setWcdmaPsc(null);
        setWcdmaRnc(null);
    }

    /**
     * Leaves gsmRssi untouched. setGsmRxQual(null) passes the null straight through without
     * parsing.
     */
    private void clearGsmSignal() {
        setGsmRxQual(null);
        setGsmRxLev(null);
        setGsmSignalStrength(null);
    }

    /**
     * Clears all LTE measurements. The SNR goes through setLteSnrInt with Integer.MAX_VALUE, which
     * the range check turns into null.
     */
    private void clearCellData() {
        setLtePci(null);
        setLteRsrp(null);
        setLteRsrq(null);
        setLteRssi(null);
        setLteSnrInt(Integer.MAX_VALUE);
        setLteSignalStrength(null);
        setLteCqi(null);
        setLteTimingAdvance(null);
        setLteEnb(null);
    }


    /**
     * Connects to the SSID saved under wifiAutoconnect_ssid when a scan shows it and it is not
     * already the current SSID. It requires fine location and returns without it. A configuration
     * matching the quoted SSID or the BSSID is enabled. If none matches, an open configuration
     * with a high priority is added, enabled and saved. The loop does not stop after a match, so
     * every scan entry with that name is handled.
     */
    private void autoConnectWifi() {

        Log.d(TAG, "scanWifi: START");

        List<ScanResult> wifiResultsList = wifiManager.getScanResults();

        // Null scan results leave nothing to compare, so the method returns.
        if (wifiResultsList == null)
            return;

        for (ScanResult wifiWantedNetwork : wifiResultsList) {
            if (wifiWantedNetwork.SSID.equals(AppUtils.getPrefString(getApplicationContext(), "wifiAutoconnect_ssid"))) {
                Log.d(TAG, "SSID trovato");
                // SKIP IF ALREADY CONNECTED
                if (!wifiWantedNetwork.SSID.equals(NetworkMonitor.getSsid())) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    } else {
                        boolean notConfigured = true;
                        // Check for existing ssid
                        for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
                            // Configured SSIDs are stored in double quotes, so the scanned name is
                            // quoted before comparing. Matching on the BSSID alone also counts.
                            if ((wifiConfiguration.SSID != null
                                    && wifiConfiguration.SSID.equals("\"" + wifiWantedNetwork.SSID + "\""))
                                    || (wifiConfiguration.BSSID != null && wifiConfiguration.BSSID.equals(wifiWantedNetwork.BSSID))) {
                                Log.d(TAG, "SSID configurazione esistente");
                                // Passing true asks the system to prefer this network over others
                                // while enabling it.
                                boolean stateConnected = wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                                Log.d(TAG, "stato connected: " + stateConnected);
                                notConfigured = false;
                                break;
                            }
                        }
                        if (notConfigured) {
                            // ADD WIFI AND CONNECT
                            Log.d(TAG, "SSID NUOVO non configurato");
                            WifiConfiguration wifiConfig = new WifiConfiguration();

                            // The configuration allows no key management, so it describes an open
                            // network, while still listing the WPA and RSN protocols.
                            wifiConfig.SSID = "\"" + wifiWantedNetwork.SSID + "\"";
                            wifiConfig.BSSID = wifiWantedNetwork.BSSID;
                            wifiConfig.priority = 999999;
                            wifiConfig.status = WifiConfiguration.Status.ENABLED;

                            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
                            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                            // The id returned by addNetwork is enabled straight away, and
                            // saveConfiguration keeps the entry after the call.
                            int newNetId = wifiManager.addNetwork(wifiConfig);
                            wifiManager.enableNetwork(newNetId, true);
                            wifiManager.saveConfiguration();
                        } else
                            Log.d(TAG, "SSID già configurato");
                    }
                }
            }
        }
    }

    /**
     * Returning null means the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Serialises the neighbour list built in the current update into JSON for buildWifiData. The
     * list never contains the connected BSSID.
     */
    private void updateNeighboursWifi() {
        JsonMapper mapper = new JsonMapper();
        String json = mapper.toJson(neighbourWifis);
        setNeighboursWifiJson(json);
    }


    /**
     * Asks LocationManager whether the GPS provider is enabled. Both onCreate and the poll use it
     * for the restart check and the site-name condition.
     */
    private boolean isGpsEnabled()
    {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Handles the actions set up in registerNetworkReceiver, on the main thread. The call-state
     * and test-completed actions registered there have no case below and do nothing.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    // Ethernet reuses the WIFI_CONNECTED broadcast, and both transports start a
                    // public IP lookup. With no active network, both flags are cleared and no
                    // lookup runs.
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo nInfo = cm.getActiveNetworkInfo();
                    if (nInfo != null) {
                        if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            NetworkMonitor.wifiConnected = true;
                            sendBroadcast(new Intent("WIFI_CONNECTED"));
                            new IpInfoFetchTask(getApplicationContext()).execute();
                        }
                        else
                            NetworkMonitor.wifiConnected = false;
                        if (nInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            NetworkMonitor.ethernetConnected = true;
                            sendBroadcast(new Intent("WIFI_CONNECTED"));
                            new IpInfoFetchTask(getApplicationContext()).execute();
                        }
                        else
                            NetworkMonitor.ethernetConnected = false;
                    } else {
                        NetworkMonitor.wifiConnected = false;
                        NetworkMonitor.ethernetConnected = false;
                    }


                    // Resets NetSpeedService's tick counter on every connectivity change. After
                    // five seconds, the NAS id and APN are reloaded on a new thread, because both
                    // can change with the network and fetchNasId blocks on HTTP.
                    NetSpeedService.tickCount=0;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        fetchNasId();
                                        loadApn();
                                    }  catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }, 5000);
                    break;

                case "android.location.PROVIDERS_CHANGED":
                    // The one-second polling goes on: its tick restarts the services when GPS
                    // turns on.
                    break;
                // Moves the listener to the voice subscription. It is removed from the current
                // manager first, so the old manager stops delivering callbacks, then registered on
                // a manager created for the new subscription, and the SIM name is looked up again.
                // Unless AutoCallFragment.testRunning is true, the next poll sees subscriptionId
                // differ from the data subscription and switches back.
                case "LISTEN_SIM_VOICE":
                    Log.e(TAG, "onReceive: LISTEN_SIM_VOICE");
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                        telephonyManager = telephonyManager.createForSubscriptionId(getVoiceSubscriptionId());
                        subscriptionId = getVoiceSubscriptionId();
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                                telephonyManager.listen(phoneStateListener, 1050109);// listen events plus display info changes
                            else
                                telephonyManager.listen(phoneStateListener, 1533);
                            new SimOperatorTask().execute();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Same sequence for the default data subscription, which is also the one the poll
                // binds to by itself.
                case "LISTEN_SIM_DATA":
                    Log.e(TAG, "onReceive: LISTEN_SIM_DATA");
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                        telephonyManager = telephonyManager.createForSubscriptionId(getDataSubscriptionId());
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                                telephonyManager.listen(phoneStateListener, 1050109);// listen events plus display info changes
                            else
                                telephonyManager.listen(phoneStateListener, 1533);
                            subscriptionId = getDataSubscriptionId();
                            new SimOperatorTask().execute();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    break;
            }
        }
    };


    /**
     * Refreshes all network fields outside the timer; onCellInfoChanged calls it, and its steps
     * mirror the poll tick. Without phone-state permission it does nothing. When a type name is
     * known but no location permission is granted, it stops after the operator and MCC/MNC, so
     * cell info, the threshold check and Wi-Fi are skipped for that call.
     */
    public void updatePhoneState() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            // The raw code is stored before the name check, so getNetworkGenerationCode sees the
            // new code even when the name comes back "NULL".
            setNetworkTypeCode(telephonyManager.getNetworkType());
            if (!getNetworkTypeName(telephonyManager).equals("NULL")) {
                setNetworkType(getNetworkTypeName(telephonyManager));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // On Android 5.1 and later, the operator comes from the subscription's carrier
                    // name. MCC is the first three characters of the network operator code and MNC
                    // is the rest, so "00101" gives "001" and "01".
                    setOperator(SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfo(subscriptionId).getCarrierName().toString());
                    try
                    {
                        setMcc(telephonyManager.getNetworkOperator().substring(0, 3));
                        setMnc(telephonyManager.getNetworkOperator().substring(3));
                    } catch (Exception e) {e.printStackTrace();}
                } else {
                    setOperator(telephonyManager.getNetworkOperatorName());
                    String networkOperator = telephonyManager.getNetworkOperator();
                    if (networkOperator != null) {
                        try {
                            setMcc(networkOperator.substring(0, 3));
                            setMnc(networkOperator.substring(3));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    // The cast fails for non-GSM location types, and the getter may return null.
                    // Either exception is caught here, and the LAC keeps its previous value.
                    GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                    setLac(String.valueOf(location.getLac()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clears values from the other generations, so a report never mixes an old LTE
                // reading into 2G or 3G data. For 4G, a missing CQI is derived from the SNR with
                // AppUtils.getSnrLevel. Generation 5 (code 20) clears nothing.
                if (getNetworkGenerationCode(networkTypeCode) == 2) {
                    clearCellData();
                    clearWcdmaData();
                } else if (getNetworkGenerationCode(networkTypeCode) == 3) {
                    clearGsmSignal();
                    clearCellData();
                } else if (getNetworkGenerationCode(networkTypeCode) == 4) {
                    clearGsmSignal();
                    clearWcdmaData();
                    try {
                        if (lteCqi == null && lteSnr != null)
                            lteCqi = AppUtils.getSnrLevel(Integer.parseInt(lteSnr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // A "NULL" type name with a non-empty operator name is handled as GSM. The raw
                // GsmCellLocation CID is used, unsplit, for both the long and short CID, and the
                // LTE and WCDMA values are cleared.
                if (!telephonyManager.getNetworkOperatorName().equals("")) {
                    Log.v(TAG, "IN CHIAMATA, lastNetType: " + lastNetworkType);

                    setNetworkType("GSM");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        setOperator(SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfo(subscriptionId).getCarrierName().toString());
                        try {
                            setMcc(telephonyManager.getNetworkOperator().substring(0, 3));
                            setMnc(telephonyManager.getNetworkOperator().substring(3));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        setOperator(telephonyManager.getNetworkOperatorName());
                        String networkOperator = telephonyManager.getNetworkOperator();
                        if (networkOperator != null) {
                            try {
                                setMcc(networkOperator.substring(0, 3));
                                setMnc(networkOperator.substring(3));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    try {
                        GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                        setLac(String.valueOf(location.getLac()));
                        int cell = location.getCid();
                        setLongCid(String.valueOf(cell));
                        setCid(String.valueOf(cell));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    setLteEnb(null);
                    setWcdmaRnc(null);
                    clearCellData();
                    clearWcdmaData();
                }
                else
                {
                    // With no type and no operator, every cell field is reset so no old network is
                    // reported.
                    setNetworkType("NULL");
                    setOperator(null);
                    setMcc(null);
                    setMnc(null);
                    setLongCid(null);
                    setCid(null);
                    setCellFrequency(null);
                    setBand(null);
                    clearGsmSignal();
                    clearWcdmaData();
                    clearCellData();
                }
            }
            if (logNetworkEnabled) {
                logNetworkData();
            }
            if (logWifiEnabled) {
                logWifiData();
            }
            // Order matters here. Cell info needs the mcc and mnc set above to choose the serving
            // cell, and the threshold check then uses the network type and the band just stored.
            updateCellInfo();
            checkThresholdTimer();

            if (isWifiConnected()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                setBssid(wifiInfo.getBSSID());
                // The SSID arrives wrapped in quotes, which are removed. AppUtils derives the
                // channel from the frequency.
                setSsid(wifiInfo.getSSID().replaceAll("\"", ""));
                setWifiFrequency(String.valueOf(wifiInfo.getFrequency()));
                setChannel(AppUtils.getWifiChannelFromFrequency(wifiInfo.getFrequency()));
                setLinkSpeed(String.valueOf(wifiInfo.getLinkSpeed()));
                setRssi(String.valueOf(wifiInfo.getRssi()));
                List<ScanResult> resultList;
                resultList = wifiManager.getScanResults();
                // The neighbour list is rebuilt on each update from the latest scan results, whose
                // age depends on when the platform last scanned.
                neighbourWifis = new ArrayList<>();
                for (ScanResult result : resultList) {
                    int width = 99;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        width = result.channelWidth;
                    }
                    if (result.BSSID.equals(getBssid())) {
                        // Capabilities such as "[WPA2-PSK-CCMP][ESS]" become "WPA2-PSK-CCMP ESS":
                        // "][" turns into a space and the remaining brackets are dropped.
                        setSecurityProtocol(result.capabilities.replaceAll("\\]\\[", " ").replaceAll("\\[", "").replaceAll("\\]", ""));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            try {
                                // ScanResult width codes 0 to 3 map to 20, 40, 80 and 160 MHz. Any
                                // other code, such as 80+80, clears the bandwidth.
                                switch (result.channelWidth) {
                                    case 0:
                                        setBandwidth("20");
                                        break;
                                    case 1:
                                        setBandwidth("40");
                                        break;
                                    case 2:
                                        setBandwidth("80");
                                        break;
                                    case 3:
                                        setBandwidth("160");
                                        break;
                                    default:
                                        setBandwidth(null);
                                        break;
                                }
                            } catch (NoSuchFieldError e) {
                                e.printStackTrace();
                            }
                    }
                    else
                        neighbourWifis.add(new NeighbourWifi(result.BSSID, result.SSID, result.level, result.frequency, AppUtils.getWifiChannelFromFrequency(result.frequency), getChannelWidthLabel(width)));
                }
                updateNeighboursWifi();
            } else
                clearWifiData();

            // Runs on every update while the preference is on, so the connection attempt repeats
            // until the current SSID matches.
            if (AppUtils.getPrefBoolean(getApplicationContext(), "wifiAutoconnect_enabled"))
                autoConnectWifi();

            // Broadcasts and records each change of raw type code, and refreshes the NAS id in the
            // background because it can differ per network.
            if (lastNetworkType != getNetworkTypeCode())
            {
                broadcastNetType(getNetworkTypeCode());
                lastNetworkType = getNetworkTypeCode();
                new Thread(new Runnable() {

                    public void run() {
                        try {
                            fetchNasId();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            // Overwritten on every update, so it follows DNS changes without a connectivity
            // broadcast.
            setLanMobile(getDnsHostName());
        }
    }


    /**
     * The same mapping as the bandwidth switch, used for neighbours. Any other width, including
     * the 99 used before Android M, yields null.
     */
    public String getChannelWidthLabel(int width)
    {
        switch(width) {
            case ScanResult.CHANNEL_WIDTH_20MHZ:
                return "20";
            case ScanResult.CHANNEL_WIDTH_40MHZ:
                return "40";
            case ScanResult.CHANNEL_WIDTH_80MHZ:
                return "80";
            case ScanResult.CHANNEL_WIDTH_160MHZ:
                return "160";
            default:
                return null;
        }
    }


    /**
     * Needs coarse location, and fine location from Android 10. Serving-cell fields are updated only for cells that match the current
     * MCC/MNC and SIM. Any unregistered or non-matching cell becomes a neighbour of its
     * generation.
     */
    public void updateCellInfo() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        // getAllCellInfo may return null. In that case the new neighbour lists stay empty, and the
        // serving fields and the neighbour JSON keep their previous values.
        List<CellInfo> allCellInfoList = telephonyManager.getAllCellInfo();


        neighbours2g = new ArrayList<>();
        neighbours3g = new ArrayList<>();
        neighbours4g = new ArrayList<>();
        if (allCellInfoList != null) {

            // During an auto-call test, the voice subscription decides which SIM's cell is treated
            // as serving.
            int simDataSubId = getDataSubscriptionId();
            if (AutoCallFragment.testRunning)
                simDataSubId = getVoiceSubscriptionId();

            for (int i = 0; i < allCellInfoList.size(); i++) {
                CellInfo cellInfo = allCellInfoList.get(i);
                if (cellInfo instanceof CellInfoGsm) {
                    CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                    CellSignalStrengthGsm gsmStrength = gsm.getCellSignalStrength();
                    CellIdentityGsm gsmIdentity = gsm.getCellIdentity();

                    // The MNC is compared zero-padded to two digits, so an identity MNC of 1
                    // matches a stored "01". Three-digit MNCs compare unchanged.
                    if (gsm.isRegistered()
                            && mcc != null && mcc.equals("" + gsmIdentity.getMcc())
                            && mnc != null && mnc.equals(String.format("%02d", gsmIdentity.getMnc()))) {
                        // On dual SIM, list position stands in for the slot: the first entry is
                        // matched to slot 0's subscription and any later entry to slot 1's.
                        // Registered cells that match the MCC/MNC but fail this test count as
                        // neither serving nor neighbour.
                        if (!isDualSim() ||
                                (i == 0 && simDataSubId == simSlot0SubscriptionId) ||
                                (i != 0 && simDataSubId == simSlot1SubscriptionId)) {
                            // The 2G/3G cell id is split into a low 16-bit part, stored as the
                            // CID, and a high part, stored as the RNC. For example, 1234567 gives
                            // CID 54919 and RNC 18, since 18 × 65536 = 1179648.
                            cellId = gsmIdentity.getCid();
                            setLongCid(String.valueOf(cellId));
                            setCid(String.valueOf(cellId % 65536));
                            setLteEnb(null);
                            setWcdmaRnc(String.valueOf(cellId / 65536));
                            // RxLev in dBm is computed from the ASU value as 2 × ASU − 113, so ASU
                            // 20 gives −73.
                            setGsmRxLev(String.valueOf((gsmStrength.getAsuLevel() * 2) - 113));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // On Android 10 and later, the bit error rate goes through
                                // setGsmRxQual, so values 0 to 7 are kept and the unknown value 99
                                // clears the field.
                                setGsmRxQual(String.valueOf(gsmStrength.getBitErrorRate()));
                            }

                            setGsmSignalStrength(String.valueOf(gsmStrength.getLevel()));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // A frequency of zero or less is not stored, but the band lookup
                                // still runs with that value.
                                if (gsmIdentity.getArfcn() > 0)
                                    setCellFrequency(String.valueOf(gsmIdentity.getArfcn()));
                                setBand(CoverageTask.gsmBandFor(gsmIdentity.getArfcn()));
                            }
                        }
                    }
                    else {
                        NeighbourCell2G neighbourCell2G;
                        // The neighbour level is RxLev plus 110, so ASU 20 (−73 dBm) is stored as
                        // 37. ARFCN and BSIC are Integer.MAX_VALUE before Android N.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            neighbourCell2G = new NeighbourCell2G(gsmIdentity.getCid(), null, gsmIdentity.getLac(), gsmIdentity.getArfcn(), gsmIdentity.getBsic(), (gsmStrength.getAsuLevel() * 2) - 113 + 110);
                        else
                            neighbourCell2G = new NeighbourCell2G(gsmIdentity.getCid(), null, gsmIdentity.getLac(), Integer.MAX_VALUE, Integer.MAX_VALUE, (gsmStrength.getAsuLevel() * 2) - 113 + 110);
                        neighbours2g.add(neighbourCell2G);
                    }

                } else if (cellInfo instanceof CellInfoWcdma) {
                    CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                    CellSignalStrengthWcdma wcdmaStrength = wcdma.getCellSignalStrength();
                    CellIdentityWcdma wcdmaIdentity = wcdma.getCellIdentity();
                    if (wcdma.isRegistered()
                            && mcc != null && mcc.equals("" + wcdmaIdentity.getMcc())
                            && mnc != null && mnc.equals(String.format("%02d", wcdmaIdentity.getMnc()))) {
                        if (!isDualSim() ||
                                (i == 0 && simDataSubId == simSlot0SubscriptionId) ||
                                (i != 0 && simDataSubId == simSlot1SubscriptionId)) {
                            cellId = wcdmaIdentity.getCid();
                            setLongCid(String.valueOf(cellId));
                            setCid(String.valueOf(cellId % 65536));
                            setLteEnb(null);
                            setWcdmaRnc(String.valueOf(cellId / 65536));
                            setWcdmaPsc(String.valueOf(wcdmaIdentity.getPsc()));
                            // RSCP from this source is skipped for the manufacturers named in the
                            // check. For those devices, onSignalStrengthsChanged supplies it
                            // instead.
                            if (!Build.MANUFACTURER.equals("samsung") && !Build.MANUFACTURER.equals("motorola"))
                                setWcdmaRscp(String.valueOf(wcdmaStrength.getDbm()));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (wcdmaIdentity.getUarfcn() > 0)
                                    setCellFrequency(String.valueOf(wcdmaIdentity.getUarfcn()));
                                setBand(CoverageTask.umtsBandFor(wcdmaIdentity.getUarfcn()));
                            }
                        }
                    }
                    else {
                        NeighbourCell3G neighbourCell3G;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            neighbourCell3G = new NeighbourCell3G(wcdmaIdentity.getUarfcn(), wcdmaIdentity.getPsc(), (wcdmaStrength.getAsuLevel() * 2) - 113, Integer.MAX_VALUE);
                        else
                            neighbourCell3G = new NeighbourCell3G(Integer.MAX_VALUE, wcdmaIdentity.getPsc(), (wcdmaStrength.getAsuLevel() * 2) - 113, Integer.MAX_VALUE);
                        neighbours3g.add(neighbourCell3G);
                    }

                } else if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte lte = (CellInfoLte) cellInfo;
                    CellSignalStrengthLte lteStrength = lte.getCellSignalStrength();
                    CellIdentityLte lteIdentity = lte.getCellIdentity();

                    // LTE values are parsed from the toString text by position. After the prefix
                    // is dropped, tokens 0 to 5 are read as RSSI, RSRP, RSRQ, RSSNR, CQI and TA,
                    // each taking the part after '='. This relies on the token order of that text.
                    String lteStrengthParsed = lteStrength.toString().replaceAll("CellSignalStrengthLte: ", "");
                    String[] array = lteStrengthParsed.split(" ");
                    String lRssi = array[0].split("=")[1];
                    String lRsrp = array[1].split("=")[1];
                    String lRsrq = array[2].split("=")[1];
                    String lRssnr = array[3].split("=")[1];
                    String lCqi = array[4].split("=")[1];
                    String lTa = array[5].split("=")[1];

                    // Magnitudes that are too large are treated as tenths and divided by 10. For
                    // example, RSRP "-1050" gives 105 and is stored as "-105". RSRQ magnitudes
                    // above 25 and SNR beyond ±100 are scaled the same way.
                    int rsrp = Math.abs(Integer.valueOf(lRsrp));

                    if (rsrp > 160)
                        rsrp = rsrp / 10;
                    int rsrq = Math.abs(Integer.valueOf(lRsrq));
                    if (rsrq > 25)
                        rsrq = rsrq / 10;
                    int snr = Integer.valueOf(lRssnr);
                    if (Math.abs(snr) > 100)
                        snr = snr/10;

                    if (lte.isRegistered()
                            && mcc != null && mcc.equals("" + lteIdentity.getMcc())
                            && mnc != null && mnc.equals(String.format("%02d", lteIdentity.getMnc()))) {
                        if (!isDualSim() ||
                                (i == 0 && simDataSubId == simSlot0SubscriptionId) ||
                                (i != 0 && simDataSubId == simSlot1SubscriptionId)) {
                            // Only the cell that passes both the registration and SIM tests
                            // updates the LTE serving fields.
                            setLtePci(String.valueOf(lteIdentity.getPci()));
                            cellId = lteIdentity.getCi();
                            setLongCid(String.valueOf(cellId));
                            // The LTE cell identity is split into an eNB id and an 8-bit cell
                            // part. For example, 25000000 gives eNB 97656 and CID 64, and the ECI
                            // recomputed as 97656 × 256 + 64 is 25000000 again.
                            setCid(String.valueOf(cellId % 256));
                            setLteEnb(String.valueOf((cellId - (cellId % 256)) / 256));
                            setLteEci("" + ((Integer.parseInt(getLteEnb()) * 256) + Integer.parseInt(getCid())));
                            setWcdmaRnc(null);
                            // Each text value is stored only when it is neither the MAX_VALUE
                            // marker nor "0"; otherwise the previous value remains. The RSSI token
                            // goes to lteSignalStrength, not to lteRssi.
                            if (!lRssi.equals(unavailableValue) && !lRssi.equals("0"))
                                setLteSignalStrength(lRssi);
                            if (!lRsrp.equals(unavailableValue) && !lRsrp.equals("0")) {
                                setLteRsrp(String.valueOf(-rsrp));
                            }
                            if (!lRsrq.equals(unavailableValue) && !lRsrq.equals("0")) {
                                setLteRsrq(String.valueOf(-rsrq));
                            }
                            if (!lCqi.equals(unavailableValue) && !lCqi.equals("0"))
                                setLteCqi(lCqi);
                            if (!lTa.equals(unavailableValue) && !lTa.equals("0")) {
                                setLteTimingAdvance(lTa);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The EARFCN is stored only when it is positive, but the band
                                // lookup gets the raw value.
                                if (lteIdentity.getEarfcn() > 0)
                                    setCellFrequency(String.valueOf(lteIdentity.getEarfcn()));
                                setBand(CoverageTask.lteBandFor(lteIdentity.getEarfcn()));
                            }
                        }
                    }
                    else {
                        NeighbourCell4G neighbourCell4G;
                        // The neighbour holds the PCI, RSRQ and RSRP as negative dB after the same
                        // scaling, an Integer.MAX_VALUE placeholder, and the EARFCN
                        // (Integer.MAX_VALUE before Android N).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            neighbourCell4G = new NeighbourCell4G(lteIdentity.getPci(), -rsrq, -rsrp, Integer.MAX_VALUE, lteIdentity.getEarfcn());
                        else
                            neighbourCell4G = new NeighbourCell4G(lteIdentity.getPci(), -rsrq, -rsrp, Integer.MAX_VALUE, Integer.MAX_VALUE);
                        neighbours4g.add(neighbourCell4G);
                    }

                } else {
                    // NR cells are read only on Android 10 and later. They are compared using the
                    // string MCC/MNC getters and without the dual-SIM test. Non-matching NR cells
                    // are not kept as neighbours, and only the CSI values, the frequency and the
                    // band come from here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (cellInfo instanceof CellInfoNr) {
                            CellInfoNr nr = (CellInfoNr) cellInfo;
                            CellSignalStrengthNr nrStrength = (CellSignalStrengthNr) nr.getCellSignalStrength();
                            CellIdentityNr nrIdentity = (CellIdentityNr) nr.getCellIdentity();
                            Log.w(TAG, nrStrength.toString());
                            Log.i(TAG, nrIdentity.toString());

                            if (nr.isRegistered()
                                    && mcc != null && mcc.equals("" + nrIdentity.getMccString())
                                    && mnc != null && mnc.equals("" + nrIdentity.getMncString())) {
                                setNrCsiRsrp("" + nrStrength.getCsiRsrp());
                                setNrCsiRsrp("" + nrStrength.getCsiRsrp());
                                setNrCsiRsrp("" + nrStrength.getCsiRsrp());
                                setNrCsiRsrp("" + nrStrength.getCsiRsrp());
                                setNrCsiRsrq("" + nrStrength.getCsiRsrq());
                                setNrCsiSinr("" + nrStrength.getCsiSinr());

                                if (nrIdentity.getNrarfcn() > 0)
                                    setCellFrequency(String.valueOf(nrIdentity.getNrarfcn()));
                                setBand(CoverageTask.lteBandFor(nrIdentity.getNrarfcn()));
                            }
                        }
                    }
                }

                // Runs after every cell, so the JSON is rewritten on each pass and the last pass
                // stores the complete list. Only generation codes 2, 3 and 4 write it; under code
                // 20 the previous JSON stays.
                try {
                    if (getNetworkGenerationCode(networkTypeCode) == 2) {
                        setNeighbouringCellInfo(new JsonMapper().toJson(neighbours2g));
                    }
                    if (getNetworkGenerationCode(networkTypeCode) == 3) {
                        setNeighbouringCellInfo(new JsonMapper().toJson(neighbours3g));
                    }
                    if (getNetworkGenerationCode(networkTypeCode) == 4) {
                        setNeighbouringCellInfo(new JsonMapper().toJson(neighbours4g));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "allCellInfoList = null");
        }
    }


    /**
     * Reads the apn column of the first row from the preferred-APN provider. Any failure,
     * including an empty cursor or denied access, stores null. The finally block closes the cursor
     * either way.
     */
    public void loadApn() {
        Cursor apnCursor = null;
        try {
            apnCursor = getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"), null, null,
                    null, null);
            apnCursor.moveToFirst();
            apn = apnCursor.getString(apnCursor.getColumnIndex("apn"));
        } catch (Exception e) {
            apn = null;
        } finally {
            if (apnCursor != null)
                apnCursor.close();
        }
    }

    // Returns the host name mapped to the first DNS server, or its address.
    public String getDnsHostName() {
        // Both getActiveNetwork and getLinkProperties need Android M, so older releases report
        // null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            List<String> dnss = new ArrayList<>();

            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            Network activeNetwork = connectivityManager.getActiveNetwork();
            LinkProperties lp;
            lp = connectivityManager.getLinkProperties(activeNetwork);
            List<InetAddress> dnsServers = lp.getDnsServers();
            for (InetAddress server : dnsServers) {
                dnss.add(server.getHostAddress());
            }
            // With no DNS servers the loop body never runs and null is returned. A missing active
            // network ends in a caught exception with the same result.
            for (String dns : dnss) {
                if (dnsHostNames != null && dnsHostNames.get(dns) != null)
                    return dnsHostNames.get(dns);
                else
                    return dns;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On Android N and later, uses the public default data subscription. When that is invalid, or
     * on older releases, it calls a getDefaultDataSubId method on the SubscriptionManager's class
     * by reflection. Returns -1 when that method is missing or its call fails.
     */
    public int getDataSubscriptionId()
    {
        SubscriptionManager manager = (SubscriptionManager) getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int dataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
            if (dataSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                return dataSubId;
            }
        }
        try {
            Class<?> c = Class.forName(manager.getClass().getName());
            Method m = c.getMethod("getDefaultDataSubId");
            try {
                return (Integer) m.invoke(manager);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The same steps for the voice subscription, using getDefaultVoiceSubId in the reflection
     * fallback.
     */
    public int getVoiceSubscriptionId()
    {
        SubscriptionManager manager = (SubscriptionManager) getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int voiceSubId = SubscriptionManager.getDefaultVoiceSubscriptionId();
            if (voiceSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                return voiceSubId;
            }
        }
        try {
            Class<?> c = Class.forName(manager.getClass().getName());
            Method m = c.getMethod("getDefaultVoiceSubId");
            try {
                return (Integer) m.invoke(manager);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Refreshes the cached slot subscription ids as a side effect, which is why updateCellInfo
     * calls it before comparing them. Without phone-state permission it returns false and leaves
     * the cache alone. A slot that becomes empty keeps its old cached id.
     */
    public boolean isDualSim()
    {
        boolean isDual = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return isDual;
        SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        SubscriptionInfo simInfo0 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
        SubscriptionInfo simInfo1 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
        if (simInfo0 != null)
            simSlot0SubscriptionId = simInfo0.getSubscriptionId();
        if (simInfo1 != null)
            simSlot1SubscriptionId = simInfo1.getSubscriptionId();
        if (simInfo0!= null && simInfo1!= null)
            isDual = true;
        return isDual;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // isDualSim runs here only for the log, and again below. Each call refreshes the slot ids.
        Log.e(TAG, "onCreate: ___________----_____----_-------_-______-_ IS DUAL SIM = " + isDualSim());

        // The screen size is read only for the log line below.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;
        // The GPS state at creation. The poll compares the current state against it to decide on a
        // restart.
        gpsEnabled = isGpsEnabled();
        initThresholdAlert(this);
        Log.e(TAG, "SIZE IN SERVICE: DISPLAY X = " + displayWidth + " DISPLAY Y = " + displayHeight + "  RATIO = " + ((double) displayHeight / displayWidth));

        isDualSim();
        // Registered before the permission check below, so connectivity updates still arrive when
        // telephony monitoring stops early. onDestroy unregisters it.
        registerNetworkReceiver();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Monitoring starts on the data subscription. On Android N and later the manager itself is
        // bound to it.
        subscriptionId = getDataSubscriptionId();
        Log.e(TAG, "onCreate: SIM DATI = " + getDataSubscriptionId());
        Log.e(TAG, "onCreate: SIM VOCE = " + getVoiceSubscriptionId());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            telephonyManager = telephonyManager.createForSubscriptionId(getDataSubscriptionId());
        // Without phone-state permission onCreate stops here. No listener, Wi-Fi manager or timer
        // is created, so only the receiver and the threshold settings are active.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "onCreate: NO PERMISSION - Manifest.permission.READ_PHONE_STATE");
            return;
        }
        try {
            // The IMSI is read once. Failures are only logged and leave it null.
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e){
            e.printStackTrace();
        }

        // The NAS id and APN are fetched off the main thread, because fetchNasId blocks on HTTP.
        new Thread(new Runnable() {

            public void run() {
                try {
                    fetchNasId();
                    loadApn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The listener is created on the main thread, so its callbacks run on that thread, the
        // same one as the poll. The background tasks are the only other writers of the shared
        // fields.
        phoneStateListener =
                new PhoneStateListener() {

                    @Override
                    public void onCellInfoChanged(List<CellInfo> cellInfo) {
                        // Ignores updates without fine location and phone-state permission.
                        // Otherwise it reruns the full update instead of using the list passed in.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        super.onCellInfoChanged(cellInfo);
                        updatePhoneState();
                    }

                    @Override
                    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        super.onDisplayInfoChanged(telephonyDisplayInfo);
                        // An NR NSA override, including mmWave, marks NR as connected and
                        // available. Any other override clears NR connected and sets carrier
                        // aggregation only for the LTE_CA override, so an override of NONE turns
                        // LTE-A back into LTE.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA || telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) {
                                nrConnected = true;
                                nrAvailable = true;
                                nrState = "CONNECTED";
                            } else {
                                carrierAggregation = telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA;
                                nrConnected = false;
                                if (isNrAvailable())
                                    nrState = "NOT_RESTRICTED";
                                else
                                    nrState = "NONE";
                            }
                        }
                    }

                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        super.onServiceStateChanged(serviceState);
                        Log.v(TAG, "onServiceStateChanged: " + serviceState.toString());
                        // Carrier aggregation is read from the ServiceState text, trying three
                        // spellings. If none appears, the previous value stays.
                        if (serviceState.toString().contains("IsUsingCarrierAggregation=true") || serviceState.toString().contains("mIsUsingCarrierAggregation = true") || serviceState.toString().contains("isUsingCarrierAggregation = true"))
                            carrierAggregation = true;
                        else if (serviceState.toString().contains("IsUsingCarrierAggregation=false") || serviceState.toString().contains("mIsUsingCarrierAggregation = false") || serviceState.toString().contains("isUsingCarrierAggregation = false"))
                            carrierAggregation = false;

                        // nrAvailable is reset from the text on every callback. On Android 10 and
                        // 11, nrConnected is also taken from the text. A connected NR always
                        // implies available.
                        nrAvailable = serviceState.toString().contains("isNrAvailable = true");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                            nrConnected = serviceState.toString().contains("nrState=CONNECTED");
                        if (nrConnected)
                            nrAvailable = true;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                        {
                            try {
                                // Extracts the value after DataSpecificRegistrationInfo, so
                                // "...nrState=NOT_RESTRICTED}..." gives "NOT_RESTRICTED". Text
                                // without those markers throws, and the old state is kept.
                                nrState = serviceState.toString().split("DataSpecificRegistrationInfo")[1].split("nrState=")[1].split("\\}")[0];
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // While roaming, and if the event manager is enabled, records a ROAMING
                        // event and starts its after-phase at most once every ten seconds, however
                        // often the state is reported.
                        if (telephonyManager.isNetworkRoaming())
                        {
                            Log.d(TAG, "onServiceStateChanged: ROAMING");

                            if (PermissionHelper.isEventManagerEnabled(getApplicationContext())) {
                                if (lastRoamingTime + 10000 < System.currentTimeMillis()) {
                                    lastRoamingTime = System.currentTimeMillis();
                                    int eventId = EventStore.recordEvent(getApplicationContext(), "ROAMING", 100, AutoCall.getCallAttemptId());
                                    EventManager.startFillAfter(getApplicationContext(), eventId);
                                }
                            }
                        }

                        // Only the three states handled here change the flags. Any other state,
                        // such as power off, leaves them as they were.
                        switch (serviceState.getState()) {
                            case ServiceState.STATE_IN_SERVICE:
                                Log.i(TAG, "onServiceStateChanged: STATE_IN_SERVICE");
                                outOfService = false;
                                emergencyOnly = false;
                                break;
                            case ServiceState.STATE_OUT_OF_SERVICE:
                                Log.i(TAG, "onServiceStateChanged: STATE_OUT_OF_SERVICE");
                                outOfService = true;
                                emergencyOnly = false;
                                break;
                            case ServiceState.STATE_EMERGENCY_ONLY:
                                Log.i(TAG, "onServiceStateChanged: STATE_EMERGENCY_ONLY");
                                emergencyOnly = true;
                                outOfService = false;
                                break;
                        }
                    }

                    @Override
                    public void onSignalStrengthsChanged(SignalStrength sStrength) {
                        NetworkMonitor.signalStrength = sStrength;
                        Log.v(TAG, "onSignalStrengthsChanged: " + NetworkMonitor.signalStrength.toString());
                        // Android 10 and later read typed per-technology strengths, and the LTE
                        // values pass through the range-checking setters. NR writes all six SS and
                        // CSI values as text without filtering.
                        if (Build.VERSION.SDK_INT >= 29) {
                            List<CellSignalStrength> cellSignalStrengthList = NetworkMonitor.signalStrength.getCellSignalStrengths();
                            for (CellSignalStrength strength : cellSignalStrengthList) {
                                if (strength instanceof CellSignalStrengthLte) {
                                    CellSignalStrengthLte cssl = (CellSignalStrengthLte) strength;
                                    setLteRsrpInt(cssl.getRsrp());
                                    setLteRsrqInt(cssl.getRsrq());
                                    setLteSnrInt(cssl.getRssnr());
                                } else if (strength instanceof CellSignalStrengthWcdma) {
                                    CellSignalStrengthWcdma cssw = (CellSignalStrengthWcdma) strength;
                                    setWcdmaRscp(String.valueOf(cssw.getDbm()));
                                } else if (strength instanceof CellSignalStrengthNr) {
                                    CellSignalStrengthNr cssn = (CellSignalStrengthNr) strength;
                                    Log.e(TAG, "onSignalStrengthsChanged: NR MALEDETTO " + cssn.toString());
                                    setNrCsiRsrp(String.valueOf(cssn.getCsiRsrp()));
                                    setNrCsiRsrq(String.valueOf(cssn.getCsiRsrq()));
                                    setNrCsiSinr(String.valueOf(cssn.getCsiSinr()));
                                    setNrSsRsrp(String.valueOf(cssn.getSsRsrp()));
                                    setNrSsRsrq(String.valueOf(cssn.getSsRsrq()));
                                    setNrSsSinr(String.valueOf(cssn.getSsSinr()));
                                }
                            }
                        } else {
                            // Older releases use the legacy SignalStrength getters. In the GSM
                            // branch, an error rate of 99 or a non-2G network clears RxQual, and a
                            // GSM strength of 99 clears the GSM level, RxLev and RSCP.
                            if (NetworkMonitor.signalStrength.isGsm()) {
                                if (NetworkMonitor.signalStrength.getGsmBitErrorRate() == 99) {
                                    setGsmRxQual(null);
                                } else {
                                    if (getNetworkGenerationCode(networkTypeCode) == 2) {
                                        // get rxQual on 2G
                                        setGsmRxQual(String.valueOf(NetworkMonitor.signalStrength.getGsmBitErrorRate()));
                                    } else
                                        setGsmRxQual(null);
                                }
                                if (NetworkMonitor.signalStrength.getGsmSignalStrength() == 99) {
                                    setGsmSignalStrength(null);
                                    setGsmRxLev(null);
                                    setWcdmaRscp(null);
                                } else if (getNetworkGenerationCode(networkTypeCode) == 3) {
                                    setGsmSignalStrength(null);
                                    setGsmRxLev(null);
                                    try {
                                        if (!Build.MANUFACTURER.equals("HUAWEI"))
                                            setWcdmaRscp(String.valueOf(NetworkMonitor.signalStrength.getGsmSignalStrength() * 2 - 113));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else if (getNetworkGenerationCode(networkTypeCode) == 2) {
                                    setGsmSignalStrength(String.valueOf(NetworkMonitor.signalStrength.getGsmSignalStrength()));
                                    setGsmRxLev(String.valueOf(NetworkMonitor.signalStrength.getGsmSignalStrength() * 2 - 113));
                                    setWcdmaRscp(null);
                                }
                                if (Build.VERSION.SDK_INT < 29) {
                                    // Ec/No is Ec/Io divided by ten with integer division, so −125
                                    // gives −12. The values −160 and −200 clear it.
                                    setCdmaEcio(String.valueOf(NetworkMonitor.signalStrength.getCdmaEcio()));
                                    if (NetworkMonitor.signalStrength.getCdmaEcio() != -160 && NetworkMonitor.signalStrength.getCdmaEcio() != -200)
                                        setWcdmaEcno(String.valueOf(NetworkMonitor.signalStrength.getCdmaEcio() / 10));
                                    else
                                        setWcdmaEcno(null);
                                }
                            } else {
                                setGsmRxLev(null);
                                setGsmRxQual(null);
                                setGsmSignalStrength(null);
                            }

                            // For one manufacturer, RSCP and Ec/No are taken from whitespace
                            // tokens 3 and 4 of the SignalStrength text. The Ec/No token passes
                            // through the −20..0 range check, and a parse failure leaves it
                            // unchanged.
                            if (Build.MANUFACTURER.equals("HUAWEI")) {
                                String huaweiSignal = NetworkMonitor.signalStrength.toString();
                                String[] huaweiStrength = huaweiSignal.split(" ");

                                String dbm = huaweiStrength[3];
                                setWcdmaRscp(dbm);
                                try {
                                    setWcdmaEcnoInt(Integer.parseInt(huaweiStrength[4]));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The EV-DO values are stored raw, without range checks.
                            setEvdoDbm(String.valueOf(NetworkMonitor.signalStrength.getEvdoDbm()));
                            setEvdoEcio(String.valueOf(NetworkMonitor.signalStrength.getEvdoEcio()));
                            setEvdoSnr(String.valueOf(NetworkMonitor.signalStrength.getEvdoSnr()));
                            // Before Android 10, the LTE values come only from the reflective
                            // getters in readLteSignalStrength.
                            if (Build.VERSION.SDK_INT < 29)
                                readLteSignalStrength();
                        }
                    }

                };

        // onDisplayInfoChanged fires only with the larger mask used on Android 11 and later. A
        // failed registration is logged, and monitoring continues through the poll alone.
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                telephonyManager.listen(phoneStateListener, 1050109);// listen events plus display info changes
            else
                telephonyManager.listen(phoneStateListener, 1533);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Looks up the SIM network name in the background and stores it when done.
        new SimOperatorTask().execute();

        // An initial cell scan fills the serving and neighbour data before the first tick.
        updateCellInfo();

        // Runs every second on the Timer thread but only posts to the main-thread handler, so the
        // real work is done on the main thread.
        pollTask = new TimerTask() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If GPS was off when the service started and is on now, the services are
                        // stopped. onDestroy sees restartRequested and starts them again three
                        // seconds later.
                        if (!gpsEnabled)
                        {
                            if (isGpsEnabled())
                            {
                                restartRequested = true;
                                PermissionHelper.stopServices(getApplicationContext());
                            }
                        }

                        try {
                            // Parses NR values from CellInfoProvider's text. The ')' characters
                            // are dropped, the text is split on commas, and each "name=value" part
                            // is handled by its name. PCI is read only when the text mentions
                            // CellNr. The MAX_VALUE marker or "null" become null; "ssRsrp=-95"
                            // stores "-95".
                            CellInfoProvider cellInfoProvider = new CellInfoProvider(getApplicationContext());
                            String networkInfo = cellInfoProvider.readCellInfo();
                            if (networkInfo != null) {
                                networkInfo = networkInfo.replaceAll("\\)", "");
                                String[] values = networkInfo.split(",");
                                for (String value : values) {
                                    if (networkInfo.contains("CellNr") && value.contains("pci="))
                                    {
                                        nrPci = value.split("pci=")[1].equals("null") ? null : value.split("pci=")[1];
                                    }
                                    if (value.contains("ssRsrp="))
                                    {
                                        nrSsRsrp = value.split("ssRsrp=")[1].equals(unavailableValue) ? null : value.split("ssRsrp=")[1];
                                    }
                                    if (value.contains("ssRsrq="))
                                    {
                                        nrSsRsrq = value.split("ssRsrq=")[1].equals(unavailableValue) ? null : value.split("ssRsrq=")[1];
                                    }
                                    if (value.contains("ssSinr="))
                                    {
                                        nrSsSinr = value.split("ssSinr=")[1].equals(unavailableValue) ? null : value.split("ssSinr=")[1];
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The NR parse above runs even without phone-state permission. Everything
                        // after this check needs it.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }

                        // A change of the default data SIM moves the listener to the new
                        // subscription, as LISTEN_SIM_DATA does, except while an auto-call test
                        // holds the voice SIM.
                        if (subscriptionId != getDataSubscriptionId() && !AutoCallFragment.testRunning)
                        {
                            Log.e(TAG, "run: CAMBIO SIM DATI");
                            subscriptionId = getDataSubscriptionId();
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            {
                                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                                telephonyManager = telephonyManager.createForSubscriptionId(subscriptionId);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                                        telephonyManager.listen(phoneStateListener, 1050109);// listen events plus display info changes
                                    else
                                        telephonyManager.listen(phoneStateListener, 1533);
                                    new SimOperatorTask().execute();
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }



                        // From here the tick repeats the steps of updatePhoneState. The
                        // SubscriptionInfo is null-checked, so a missing active subscription keeps
                        // the previous operator and MCC/MNC.
                        setNetworkTypeCode(telephonyManager.getNetworkType());


                        if (!getNetworkTypeName(telephonyManager).equals("NULL")) {
                            setNetworkType(getNetworkTypeName(telephonyManager));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                SubscriptionInfo si = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfo(subscriptionId);
                                if (si != null)
                                {
                                    setOperator(si.getCarrierName() + "");
                                    try
                                    {
                                        setMcc(telephonyManager.getNetworkOperator().substring(0, 3));
                                        setMnc(telephonyManager.getNetworkOperator().substring(3));
                                    } catch (Exception e) {e.printStackTrace();}
                                }
                            }
                            else
                            {
                                setOperator(telephonyManager.getNetworkOperatorName());
                                String networkOperator = telephonyManager.getNetworkOperator();
                                if (networkOperator != null) {
                                    try {
                                        setMcc(networkOperator.substring(0, 3));
                                        setMnc(networkOperator.substring(3));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            try {
                                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                                != PackageManager.PERMISSION_GRANTED) {
                                    // Without any location permission, the rest of this tick is
                                    // skipped, including cell info, the threshold check and Wi-Fi.
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (getNetworkGenerationCode(networkTypeCode) == 2) {
                                clearCellData();
                                clearWcdmaData();
                            } else if (getNetworkGenerationCode(networkTypeCode) == 3) {
                                clearGsmSignal();
                                clearCellData();
                            } else if (getNetworkGenerationCode(networkTypeCode) == 4) {
                                clearGsmSignal();
                                clearWcdmaData();
                                try {
                                    if (lteCqi == null && lteSnr != null) {
                                        lteCqi = AppUtils.getSnrLevel(Integer.parseInt(lteSnr));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }else
                        {
                            // The same GSM fallback as in updatePhoneState, used when the type
                            // name is "NULL" but an operator name is present.
                            if (!telephonyManager.getNetworkOperatorName().equals("")) {
                                setNetworkType("GSM");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    SubscriptionInfo si = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfo(subscriptionId);
                                    if (si != null)
                                        setOperator(si.getCarrierName() + "");
                                    try {
                                        Log.e(TAG, "run: MALEDETTO = " + telephonyManager.getNetworkOperator());
                                        setMcc(telephonyManager.getNetworkOperator().substring(0, 3));
                                        setMnc(telephonyManager.getNetworkOperator().substring(3));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    setOperator(telephonyManager.getNetworkOperatorName());
                                    String networkOperator = telephonyManager.getNetworkOperator();
                                    if (networkOperator != null) {
                                        try {
                                            setMcc(networkOperator.substring(0, 3));
                                            setMnc(networkOperator.substring(3));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                try {
                                    GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                                    setLac(String.valueOf(location.getLac()));
                                    int cell = location.getCid();
                                    setLongCid(String.valueOf(cell));
                                    setCid(String.valueOf(cell));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                setLteEnb(null);
                                setWcdmaRnc(null);
                                clearCellData();
                                clearWcdmaData();
                            }
                            else
                            {
                                setNetworkType("NULL");
                                setOperator(null);
                                setMcc(null);
                                setMnc(null);
                                setLongCid(null);
                                setCid(null);
                                setCellFrequency(null);
                                setBand(null);
                                clearGsmSignal();
                                clearWcdmaData();
                                clearCellData();
                            }
                        }

                        if (logNetworkEnabled) {
                            logNetworkData();
                        }
                        if (logWifiEnabled) {
                            logWifiData();
                        }

                        // The same order as in updatePhoneState: cell info, then the threshold
                        // check, then Wi-Fi.
                        updateCellInfo();
                        checkThresholdTimer();


                        if (isWifiConnected()) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            setBssid(wifiInfo.getBSSID());
                            setSsid(wifiInfo.getSSID().replaceAll("\"", ""));
                            setWifiFrequency(String.valueOf(wifiInfo.getFrequency()));
                            setChannel(AppUtils.getWifiChannelFromFrequency(wifiInfo.getFrequency()));
                            setLinkSpeed(String.valueOf(wifiInfo.getLinkSpeed()));
                            setRssi(String.valueOf(wifiInfo.getRssi()));
                            List<ScanResult> resultList;
                            resultList = wifiManager.getScanResults();
                            neighbourWifis = new ArrayList<>();
                            for (ScanResult result : resultList) {
                                int width = 99;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    width = result.channelWidth;
                                }
                                if (result.BSSID.equals(getBssid())) {
                                    setSecurityProtocol(result.capabilities.replaceAll("\\]\\[", " ").replaceAll("\\[", "").replaceAll("\\]", ""));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        try {
                                            switch (result.channelWidth) {
                                                case 0:
                                                    setBandwidth("20");
                                                    break;
                                                case 1:
                                                    setBandwidth("40");
                                                    break;
                                                case 2:
                                                    setBandwidth("80");
                                                    break;
                                                case 3:
                                                    setBandwidth("160");
                                                    break;
                                                default:
                                                    setBandwidth(null);
                                                    break;
                                            }
                                        } catch (NoSuchFieldError e) {
                                            e.printStackTrace();
                                        }
                                }
                                else
                                    neighbourWifis.add(new NeighbourWifi(result.BSSID, result.SSID, result.level, result.frequency, AppUtils.getWifiChannelFromFrequency(result.frequency), getChannelWidthLabel(width)));
                            }
                            updateNeighboursWifi();
                        } else
                            clearWifiData();

                        if (AppUtils.getPrefBoolean(getApplicationContext(), "wifiAutoconnect_enabled"))
                            autoConnectWifi();

                        if (lastNetworkType != getNetworkTypeCode())
                        {
                            broadcastNetType(getNetworkTypeCode());
                            lastNetworkType = getNetworkTypeCode();

                            new Thread(new Runnable() {

                                public void run() {
                                    try {
                                        fetchNasId();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }

                        setLanMobile(getDnsHostName());

                        // Applies for three ID_LICENSE values with GPS on. A new serving cell, or
                        // no site name yet, starts a site-name lookup. siteName is cleared first
                        // so an old name is not reported, and lastCellId records the cell being
                        // looked up.
                        if (("12".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) ||
                                "44".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) ||
                                "33".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE") ) )&& isGpsEnabled() && (cellId != lastCellId || siteName==null))
                        {
                            siteName = null;
                            lastCellId = cellId;
                            new NameSiteTask(getApplicationContext()).execute();
                        }
                    }
                });

            }
        };
        // The first run is immediate, then one every 1000 ms until onDestroy cancels it.
        timer.schedule(pollTask, 0, 1000);

        // licensed becomes true when the stored ID_LICENSE matches any of the listed values.
        if ("12".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")))
            licensed = true;
        else if ("44".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")))
            licensed = true;
        else if ("33".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")))
            licensed = true;
        else if ("35".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")))
            licensed = true;
        else if ("36".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")))
            licensed = true;
    }


    /**
     * Used before Android 10. It walks SignalStrength's public methods by name and invokes the LTE
     * getters on the latest signalStrength. Level 99 and Integer.MAX_VALUE readings are skipped,
     * so the previous values remain. SNR above 30 is treated as tenths and divided by 10 (150
     * gives 15), except for one manufacturer, and is then range-checked by setLteSnrInt. The first
     * failing call stops the walk.
     */
    @SuppressLint("DefaultLocale")
    private void readLteSignalStrength() {

        try {
            Method[] methods = SignalStrength.class.getMethods();
            for (Method mthd : methods) {
                if (mthd.getName().equals("getLteSignalStrength")) {
                    int level = (Integer) mthd.invoke(signalStrength);
                    if (level != 99)
                        setLteSignalStrength(String.valueOf(level));
                }
                if (mthd.getName().equals("getLteRsrp")) {
                    int rsrp = (Integer) mthd.invoke(signalStrength);
                    if (rsrp != Integer.MAX_VALUE)
                        setLteRsrp(String.valueOf(rsrp));
                }
                if (mthd.getName().equals("getLteRsrq")) {
                    int rsrq = (Integer) mthd.invoke(signalStrength);
                    if(rsrq != Integer.MAX_VALUE)
                        setLteRsrq(String.valueOf(rsrq));
                }
                if (mthd.getName().equals("getLteRssnr")) {
                    int snr = (Integer) mthd.invoke(signalStrength);
                    if (snr != Integer.MAX_VALUE)
                    {
                        if (Build.MANUFACTURER.contains("HUAWEI"))
                            setLteSnrInt(snr);
                        else
                        {
                            if (snr > 30)
                                setLteSnrInt(snr / 10);
                            else
                                setLteSnrInt(snr);
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver, cancels the tick and then the Timer, and stops the listener. It
     * also clears a monitoring preference, cancels notification 113 and lowers the countListener
     * preference by 9.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: CHIAMO DESTROYYYYYYY");

        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pollTask !=null)
            pollTask.cancel();
        timer.cancel();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        AppUtils.putPrefBoolean(getApplicationContext(), "ookla_monitoring_enabled", false);
        try {
            notificationManager.cancel(113);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        phoneStateListener = null;
        AppUtils.putPrefInt(getApplicationContext(), "countListener", AppUtils.getPrefInt(getApplicationContext(), "countListener") - 9);
        // A restart requested by the GPS check starts the services again after three seconds,
        // using a Handler on the current thread.
        if (restartRequested)
        {
            restartRequested = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "run: PROVO IL RIAVVIO");
                    PermissionHelper.startServices(getApplicationContext());
                }
            }, 3000);
        }
    }


    /**
     * Creates the minimum-importance channel on Android O and later, then moves the service to the
     * foreground with an ongoing notification that opens StartActivity in a new, cleared task. The
     * threshold alert posts to the same channel.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String CHANNEL_ID = channelId;
        foregroundNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        Notification notification = null;
        final int NOTIFICATION_ID = 105;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ID, "Pro - Network Service", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setShowBadge(false);
            foregroundNotificationManager.createNotificationChannel(notificationChannel);
        }

        Log.i(TAG, "Received Start Foreground Intent ");


        Intent mainMenu = new Intent(this, StartActivity.class);
        mainMenu.setAction("com.mitavan.smartagentpro.foregroundservice.action.main");
        mainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // We need PendingIntent to pass to notification builder
        PendingIntent mainMenuIntent = PendingIntent.getActivity(this, 0,
                mainMenu, PendingIntent.FLAG_IMMUTABLE);


        Notification.Builder builderNotification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builderNotification = new Notification.Builder(this, CHANNEL_ID);
        else
            builderNotification = new Notification.Builder(this);

        builderNotification.setContentTitle("Network Monitor is running")
                .setSmallIcon(R.drawable.ic_notification_smarts)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setPriority(Notification.PRIORITY_MIN)
                .setContentIntent(mainMenuIntent)
                .setOngoing(true)
                .setWhen(0)
                .setGroup(String.valueOf(289));

        notification = builderNotification.build();

        startForeground(NOTIFICATION_ID, notification);

        // Returns the default restart behaviour of the base Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Registers for system connectivity and location-provider changes, plus app-defined actions.
     * Only the actions that have a case in networkReceiver have any effect.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("OOKLA_TEST_COMPLETED");
        filter.addAction("android.intent.action.PRECISE_CALL_STATE");
        filter.addAction("android.location.PROVIDERS_CHANGED");
        filter.addAction("LISTEN_SIM_VOICE");
        filter.addAction("LISTEN_SIM_DATA");
        registerReceiver(networkReceiver, filter);
    }


    /**
     * Writes the current network values to logcat, grouped by generation. It is called only when
     * logNetworkEnabled is true.
     */
    public void logNetworkData() {
        Log.w(TAG, "############# NETWORK DATA #################");
        Log.i(TAG, "Operator: " + getOperator() + " ; MCC: " + getMcc() + " ; MNC: " + getMnc());
        Log.i(TAG, "LongCid: " + getLongCid() + " ; CellID: " + getCid() + " ; LAC/TAC: " + getLac());
        Log.i(TAG, "Frequency: " + getCellFrequency() + " ; Band: " + getBand() + " ; NetworkType: " + getNetworkType());
        Log.d(TAG, "################# 2G GSM ###################");
        Log.i(TAG, "SignalStrength: " + getGsmSignalStrength() + " ; rxQual: " + getGsmRxQual());
        Log.i(TAG, "rxLev: " + getGsmRxLev() + " ; Rssi: " + getGsmRssi());
        Log.d(TAG, "################# 3G WCDMA #################");
        Log.i(TAG, "RNC: " + getWcdmaRnc() + " ; PSC: " + getWcdmaPsc());
        Log.i(TAG, "Rscp: " + getWcdmaRscp() + " ; Ecno: " + getWcdmaEcno());
        Log.d(TAG, "################# 4G LTE ###################");
        Log.i(TAG, "TAC: " + getLac() + " ; eNB: " + getLteEnb() + " ; PCI: " + getLtePci() + " ; CQI: " + getLteCqi());
        Log.i(TAG, "Rsrp: " + getLteRsrp() + " ; Rsrq: " + getLteRsrq() + " ; Rssi: " + getLteRssi());
        Log.i(TAG, "SignalStrength: " + getLteSignalStrength() + " ; SNR: " + getLteSnr());
        Log.d(TAG, "######### NEIGHBOURS CELL INFO #############");
        Log.i(TAG, getNeighbouringCellInfo());
        Log.w(TAG, "############################################");
    }

    /**
     * Writes the current Wi-Fi values to logcat. It is called only when logWifiEnabled is true.
     */
    public void logWifiData() {
        Log.w(TAG, "############# WIFI DATA #################");
        Log.i(TAG, "BSSID: " + getBssid() + " ; SSID: " + getSsid() + " ; Security: " + getSecurityProtocol());
        Log.i(TAG, "Frequency: " + getWifiFrequency() + " ; Channel: " + getChannel() + " ; Bandwidth: " + getBandwidth());
        Log.i(TAG, "Rssi: " + getRssi() + " ; Linkspeed: " + getLinkSpeed());
        Log.w(TAG, "############################################");
    }

    /**
     * Groups type codes into generations: 13 is LTE (4), 20 is NR (5), the listed codes give 3,
     * and everything else, including 0 and the GSM codes 1, 2 and 16, defaults to 2. An unknown
     * type is therefore handled as 2G by the update paths.
     */
    public static int getNetworkGenerationCode(int type) {
        switch (type) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return 3;
            case 13:
                return 4;
            case 20:
                return 5;
            default:
                return 2;
        }
    }

    /**
     * The string form of getNetworkGenerationCode, with the same groups. The two switches need to
     * change together.
     */
    public static String getNetworkGeneration(int type) {
        switch (type) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return "3G";
            case 13:
                return "4G";
            case 20:
                return "5G";
            default:
                return "2G";
        }
    }

    /**
     * Returns the list from the last updateCellInfo call, or null before the first call.
     */
    public static ArrayList<NeighbourCell2G> getNeighbours2g() {
        return neighbours2g;
    }

    public static ArrayList<NeighbourCell3G> getNeighbours3g() {
        return neighbours3g;
    }

    public static ArrayList<NeighbourCell4G> getNeighbours4g() {
        return neighbours4g;
    }

    public static String getLteEnb() {
        return lteEnb;
    }

    public static String getRssi() {
        return rssi;
    }

    public static String getNeighbouringCellInfo() {
        return neighbouringCellInfo;
    }

    public static String getEvdoDbm() {
        return evdoDbm;
    }

    public static String getSsid() {
        return ssid;
    }

    public static String getNetworkType() {
        return networkType;
    }

    public static String getEvdoEcio() {
        return evdoEcio;
    }

    public static String getSecurityProtocol() {
        return securityProtocol;
    }

    public static boolean isNrConnected()
    {
        return nrConnected;
    }

    public static boolean isNrAvailable()
    {
        return nrAvailable;
    }

    public static boolean isCarrierAggregation() {
        return carrierAggregation;
    }

    /**
     * Lets other code set the flag. The next service-state or display-info callback may overwrite
     * it.
     */
    public static void setCarrierAggregation(boolean carrierAggregation) {
        NetworkMonitor.carrierAggregation = carrierAggregation;
    }

    public static boolean isEthernetConnected() {
        return ethernetConnected;
    }

    public static boolean isWifiConnected() {
        return wifiConnected;
    }

    public static int getNetworkTypeCode() {
        return networkTypeCode;
    }

    public static void setNetworkTypeCode(int networkTypeCode) {
        NetworkMonitor.networkTypeCode = networkTypeCode;
    }

    public static String getEvdoSnr() {
        return evdoSnr;
    }


    public static String getNrCsiRsrp() {
        return nrCsiRsrp;
    }
    public static String getNrCsiRsrq() {
        return nrCsiRsrq;
    }
    public static String getNrCsiSinr()
    {
        return nrCsiSinr;
    }

    public static String getGsmRxLev() {
        return gsmRxLev;
    }

    public static String getGsmRssi() {
        return gsmRssi;
    }

    public static String getNrPci()
    {
        return nrPci;
    }

    public static String getNrSsRsrp()
    {
        return nrSsRsrp;
    }
    public static String getNrSsRsrq()
    {
        return nrSsRsrq;
    }
    public static String getNrSsSinr()
    {
        return nrSsSinr;
    }

    public static String getOperator() {
        return operator;
    }

    public static String getGsmRxQual() {
        return gsmRxQual;
    }

    public static String getLteRsrp() {
        return lteRsrp;
    }
    public static String getWcdmaPsc() {
        return wcdmaPsc;
    }

    public static String getLtePci() {
        return ltePci;
    }

    public static String getLteCqi() {
        return lteCqi;
    }

    public static String getLteSignalStrength() {
        return lteSignalStrength;
    }

    public static String getLteSnr() {
        return lteSnr;
    }

    public static String getLteRsrq() {
        return lteRsrq;
    }

    public static String getLteRssi() {
        return lteRssi;
    }

    public static String getWcdmaRnc() {
        return wcdmaRnc;
    }

    public static String getGsmSignalStrength() {
        return gsmSignalStrength;
    }

    public static String getWcdmaEcno() {
        return wcdmaEcno;
    }

    public static String getWcdmaRscp() {
        return wcdmaRscp;
    }

    public static String getApn()
    {
        return apn;
    }

    public static String getBssid()
    {
        return bssid;
    }

    public static String getBandwidth()
    {
        return bandwidth;
    }

    public static String getBand()
    {
        return band;
    }

    public static String getChannel()
    {
        return channel;
    }

    public static String getCid()
    {
        return cid;
    }

    public static String getLac() {
        return lac;
    }

    public static String getLongCid() {
        return longCid;
    }

    public static String getMcc() {
        return mcc;
    }

    public static String getMnc() {
        return mnc;
    }

    public static String getCellFrequency() {
        return cellFrequency;
    }

    public static String getSimNetworkName()
    {
        return simNetworkName;
    }

    public static String getSiteName() {
        return siteName;
    }

    public static String getImsi() {
        return imsi;
    }

    public static String getLanMobile() {
        return lanMobile;
    }

    public static String getIsp() {
        return isp;
    }

    public static String getIpPublic() {
        return ipPublic;
    }

    public static String getIspCountry() {
        return ispCountry;
    }

    public static String getWifiFrequency() {
        return wifiFrequency;
    }

    public static String getLinkSpeed() {
        return linkSpeed;
    }

    public static String getNeighboursWifiJson() {
        return neighboursWifiJson;
    }

    public static void setLteEci(String lteEci) {
        NetworkMonitor.lteEci = lteEci;
    }

    public static void setWifiState(String wifiState) {
        NetworkMonitor.wifiState = wifiState;
    }

    public static void setLteEnb(String lteEnb) {
        NetworkMonitor.lteEnb = lteEnb;
    }

    public static void setRssi(String rssi) {
        NetworkMonitor.rssi = rssi;
    }

    public static void setEvdoDbm(String evdoDbm) {
        NetworkMonitor.evdoDbm = evdoDbm;
    }

    public static void setSsid(String ssid) {
        NetworkMonitor.ssid = ssid;
    }

    public static void setEvdoEcio(String evdoEcio) {
        NetworkMonitor.evdoEcio = evdoEcio;
    }

    public static void setSecurityProtocol(String securityProtocol) {
        NetworkMonitor.securityProtocol = securityProtocol;
    }

    public static void setEvdoSnr(String evdoSnr) {
        NetworkMonitor.evdoSnr = evdoSnr;
    }

    public static void setGsmRxLev(String gsmRxLev) {
        NetworkMonitor.gsmRxLev = gsmRxLev;
    }

    public static void setGsmSignalStrength(String gsmSignalStrength) {
        NetworkMonitor.gsmSignalStrength = gsmSignalStrength;
    }

    public static void setLac(String lac) {
        NetworkMonitor.lac = lac;
    }

    public static void setLanMobile(String lanMobile)
    {
        NetworkMonitor.lanMobile = lanMobile;
    }

    public static void setLongCid(String longCid) {
        NetworkMonitor.longCid = longCid;
    }

    public static void setLteCqi(String lteCqi) {
        NetworkMonitor.lteCqi = lteCqi;
    }

    public static void setLtePci(String ltePci) {
        NetworkMonitor.ltePci = ltePci;
    }

    public static void setLteRsrp(String lteRsrp) {
        NetworkMonitor.lteRsrp = lteRsrp;
    }

    public static void setLteRsrq(String lteRsrq) {
        NetworkMonitor.lteRsrq = lteRsrq;
    }

    public static void setLteRssi(String lteRssi) {
        NetworkMonitor.lteRssi = lteRssi;
    }

    public static void setLteSignalStrength(String lteSignalStrength) {
        NetworkMonitor.lteSignalStrength = lteSignalStrength;
    }

    public static void setLteTimingAdvance(String lteTimingAdvance) {
        NetworkMonitor.lteTimingAdvance = lteTimingAdvance;
    }

    public static void setMcc(String mcc) {
        NetworkMonitor.mcc = mcc;
    }

    public static void setMnc(String mnc) {
        NetworkMonitor.mnc = mnc;
    }

    public static void setNeighbouringCellInfo(String neighbouringCellInfo) {
        NetworkMonitor.neighbouringCellInfo = neighbouringCellInfo;
    }

    public static void setNetworkType(String networkType) {
        NetworkMonitor.networkType = networkType;
    }

    public static void setNrCsiRsrp(String nrCsiRsrp) {
        NetworkMonitor.nrCsiRsrp = nrCsiRsrp;
    }

    public static void setNrCsiRsrq(String nrCsiRsrq) {
        NetworkMonitor.nrCsiRsrq = nrCsiRsrq;
    }

    public static void setNrCsiSinr(String nrCsiSinr) {
        NetworkMonitor.nrCsiSinr = nrCsiSinr;
    }

    public static void setNrSsRsrp(String nrSsRsrp) {
        NetworkMonitor.nrSsRsrp = nrSsRsrp;
    }

    public static void setNrSsRsrq(String nrSsRsrq) {
        NetworkMonitor.nrSsRsrq = nrSsRsrq;
    }

    public static void setNrSsSinr(String nrSsSinr) {
        NetworkMonitor.nrSsSinr = nrSsSinr;
    }

    public static void setOperator(String operator) {
        NetworkMonitor.operator = operator;
    }

    public static void setWcdmaPsc(String wcdmaPsc) {
        NetworkMonitor.wcdmaPsc = wcdmaPsc;
    }

    public static void setWcdmaRnc(String wcdmaRnc) {
        NetworkMonitor.wcdmaRnc = wcdmaRnc;
    }

    public static void setSimNetworkName(String simNetworkName)
    {
        NetworkMonitor.simNetworkName = simNetworkName;
    }

    public static void setSiteName(String siteName) {
        NetworkMonitor.siteName = siteName;
    }

    public static void setCdmaEcio(String cdmaEcio) {
        NetworkMonitor.cdmaEcio = cdmaEcio;
    }

    public static void setWcdmaEcno(String wcdmaEcno) {
        NetworkMonitor.wcdmaEcno = wcdmaEcno;
    }

    public static void setWcdmaRscp(String wcdmaRscp) {
        NetworkMonitor.wcdmaRscp = wcdmaRscp;
    }

    public static void setBssid(String bssid) {
        NetworkMonitor.bssid = bssid;
    }

    public static void setBandwidth(String bandwidth) {
        NetworkMonitor.bandwidth = bandwidth;
    }

    public static void setChannel(String channel)
    {
        NetworkMonitor.channel = channel;
    }

    public static void setWifiFrequency(String wifiFrequency) {
        NetworkMonitor.wifiFrequency = wifiFrequency;
    }

    public static void setBand(String band) {
        NetworkMonitor.band = band;
    }

    public static void setLinkSpeed(String linkSpeed) {
        NetworkMonitor.linkSpeed = linkSpeed;
    }

    public static void setNeighboursWifiJson(String neighboursWifiJson) {
        NetworkMonitor.neighboursWifiJson = neighboursWifiJson;
    }

    public static void setCid(String cid) {
        NetworkMonitor.cid = cid;
    }

    /**
     * Looks up the public IP, organisation and country from a public IP information service in the
     * background when AppUtils reports a connection. The results go straight into static fields
     * from the worker thread. On failure, the previous values stay. onPostExecute does nothing.
     */
    private class IpInfoFetchTask extends AsyncTask<String, Integer, String> {
        private Context context;

        IpInfoFetchTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (AppUtils.isNetworkConnected(context)) {
                    String body = HttpUtil.fetchUrlBody(new URL("https://ipinfo.io/json"));
                    IpInfo info = new JsonMapper().fromJson(body, IpInfo.class);
                    NetworkMonitor.isp = info.getOrg();
                    NetworkMonitor.ipPublic = info.getIp();
                    NetworkMonitor.ispCountry = info.getCountry();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {}
    }

    /**
     * Resolves the SIM's MCC+MNC to a network name through the bundled mcc_mnc_table.json asset,
     * which is parsed on every run. An empty SIM operator gives "No Sim" and no table match gives
     * "Unknown". onPostExecute stores the result on the main thread.
     */
    private class SimOperatorTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            List<MccMnc> list = (List<MccMnc>) new JsonMapper()
                    .fromJson(AppUtils.readAssetFile(getApplicationContext(), "mcc_mnc_table.json"),
                    new TypeToken<List<MccMnc>>() {}.getType());
            // Reads from whichever telephonyManager is current when the task runs, so after a SIM
            // switch it reflects the new subscription.
            String simOperator = telephonyManager.getSimOperator();
            Log.d(TAG, "doInBackground: SIM OPERATOR MCCMNC = " + simOperator);
            if (simOperator.isEmpty()) {
                return "No Sim";
            }
            for (MccMnc mccMnc : list) {
                // Table entries are joined as MCC followed by MNC, so "001" and "01" match a SIM
                // operator of "00101".
                if (simOperator.equals(mccMnc.getMcc() + mccMnc.getMnc())) {
                    return mccMnc.getNetwork();
                }
            }
            return "Unknown";
        }

        @Override
        protected void onPostExecute(String result) {
            NetworkMonitor.setSimNetworkName(result);
            super.onPostExecute(result);
        }
    }

}
