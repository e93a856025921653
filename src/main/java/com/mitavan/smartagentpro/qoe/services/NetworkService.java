package com.mitavan.smartagentpro.qoe.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import client.ClientHelper;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.qoe.GhostReceiver;
import com.mitavan.smartagentpro.qoe.models.CallData;
import com.mitavan.smartagentpro.qoe.models.CallTrace;
import com.mitavan.smartagentpro.qoe.models.Connectivity;
import com.mitavan.smartagentpro.qoe.models.CoverageData;
import com.mitavan.smartagentpro.qoe.models.LastTrigger3GSO;
import com.mitavan.smartagentpro.qoe.models.NetworkDataGhost;
import com.mitavan.smartagentpro.qoe.models.Position3GSO;
import com.mitavan.smartagentpro.qoe.models.ServerResponseStartTriggerAndCall;
import com.mitavan.smartagentpro.qoe.models.TechnologyLog;
import com.mitavan.smartagentpro.qoe.models.Trigger;

import app.db.CallDataStore;
import app.db.ConnectivityDataStore;
import app.db.QoeDatabaseHelper;
import app.db.QoeDatabaseUtils;
import app.db.TechnologyLogDao;

import json.JsonMapper;

import com.google.android.gms.location.LocationServices;

import app.settings.AppUtils;

import app.settings.HttpUtil;
import app.tasks.QoeFlags;
import app.tasks.QoeStatusTask;
import app.tasks.QoeUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Foreground service that follows the cellular technology of both SIM slots, records time spent
 * per technology in hourly rows, samples the network once a second during each call, and logs
 * positions where service is lost. Several fields are static, so their values are shared with any
 * other instance and outlive a stop of the service.
 */
public class NetworkService extends Service {

    private NotificationManager notificationManager;
    NotificationChannel notificationChannel;
    String notificationChannelId = "com.mitavan.smartagentpro.qoe_Network";


    int dataSubId, secondSubId, voiceSubId;

    String simOperatorName;
    String simCountry;
    String simMcc;
    String simMnc;
    String networkCountry;
    String networkMcc;
    String networkMnc;
    public static String networkOperatorName;

    /**
     * Static, so the NR state is shared by both SIM listeners and by readers outside the service.
     */
    private static boolean nrConnected;
    private static boolean nrAvailable;
    private static String nrRestriction;
    private static boolean nrCarrierAggregation;

    String cid = null;
    String lac = null;
    String longCid = null;

    TelephonyManager telephonySim1, telephonySim2;
    PhoneStateListener listenerSim1, listenerSim2;
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    boolean inService = true;
    boolean outOfService = false;
    boolean emergencyOnly = false;

    String lastTechnology, newTechnology;
    long lastChangeTime;

    long callStartTime, ringStartTime;
    long callEndTime;

    long callDuration, ringDuration;

    private boolean ringing = false;
    /**
     * Static and shared by both listeners and CallTask. It is true from the first off-hook until
     * the next idle.
     */
    public static boolean isCalling;

    String lastPhoneNumber = "";

    String incomingNumber = null;
    String callState = "IDLE";

    public static long serviceStartTime;

    String callTag = "";

    boolean shuttingDown = false;

    boolean wifiConnected;
    long wifiStartTimeMillis;

    Timer timer = new Timer();
    TimerTask batteryTask;

    long airplaneModeTime;

    public static int count2G;
    public static int count3G;
    public static int count4G;

    public static Location lastLocation;

    SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.ENGLISH);
    /**
     * The digits in this pattern are literal text, so every time inside an hour maps to one key.
     * For example, 10:50:12 gives a key ending in 10.00.00. saveConnectivity groups rows by this
     * key.
     */
    SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH.00.00", Locale.ENGLISH);
    DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    int retryCount = 0;

    /**
     * Returns "NULL" without phone permission and "5G NSA" while NR is connected. In both cases
     * the network operator fields are not refreshed. Any type not listed below, including unknown,
     * is reported as 2G.
     */
    @SuppressLint("MissingPermission")
    private String getTechnologyString(TelephonyManager telephony) {
        Log.e("NetworkService", "getTechnologyString: nrConnected = " + nrConnected);


        if (ContextCompat.checkSelfPermission(NetworkService.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is missing.
            return "NULL";
        }

        int networkType = telephony.getNetworkType();
        if (nrConnected) {
            return "5G NSA";
        }

        networkOperatorName = telephony.getNetworkOperatorName();
        networkCountry = QoeUtils.getCountryName(getApplicationContext(), telephony.getNetworkCountryIso());

        try {
            // For a network operator of "31026", the MCC is "310" and the MNC "26". An empty
            // string throws, and the old values stay.
            networkMcc = telephony.getNetworkOperator().substring(0, 3);
            networkMnc = telephony.getNetworkOperator().substring(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("NetworkService", "getTechnologyString: NET CODE = " + networkType);
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3G";

            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";

            default:
                return "2G";
        }
    }


    /**
     * Wi-Fi takes precedence over NR, and NR over the cellular type. The cellular type comes from
     * telephonySim1 only.
     */
    private String getCurrentTechnology() {

        if (wifiConnected) {
            return "WIFI";
        }

        if (nrConnected) {
            return "5G NSA";
        }

        if (ContextCompat.checkSelfPermission(NetworkService.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "NULL";
        }

        int networkType = telephonySim1.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";

            default:
                return "2G";
        }
    }

    /**
     * An empty or missing SIM name falls back to a lookup by the SIM operator code. A failure part
     * way through keeps the earlier values of the fields not yet set.
     */
    private void updateSimInfo(TelephonyManager telephony) {
        try {
            simOperatorName = telephony.getSimOperatorName();
            if (simOperatorName == null) {
                simOperatorName = QoeUtils.getOperatorName(getApplicationContext(), telephony.getSimOperator());
            } else if (simOperatorName.equals("")) {
                simOperatorName = QoeUtils.getOperatorName(getApplicationContext(), telephony.getSimOperator());
            }

            simCountry = QoeUtils.getCountryName(getApplicationContext(), telephony.getSimCountryIso());

            simMcc = telephony.getSimOperator().substring(0, 3);
            simMnc = telephony.getSimOperator().substring(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides its result, this stores the subscription ids of slots 0 and 1. An empty slot keeps
     * the id set earlier.
     */
    public boolean hasDualSim() {

        SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        SubscriptionInfo infoSIM1 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
        SubscriptionInfo infoSIM2 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);

        if (infoSIM1 != null) {
            dataSubId = infoSIM1.getSubscriptionId();
        }

        if (infoSIM2 != null) {
            secondSubId = infoSIM2.getSubscriptionId();
        }

        return infoSIM1 != null && infoSIM2 != null;
    }

    /**
     * Milliseconds from cal to the next full hour, in the range 1 to 3,600,000. At 10:15:30.250
     * this is 44*60000 + 29*1000 + 750 = 2,669,750 ms. Exactly on the hour, 59*60000 + 59*1000 +
     * 1000 = 3,600,000, a whole hour.
     */
    private static long millisUntilNextHour(Calendar cal) {
        return (59 - cal.get(Calendar.MINUTE)) * 60 * 1000 +
                (59 - cal.get(Calendar.SECOND)) * 1000 +
                (1000 - cal.get(Calendar.MILLISECOND));
    }

    public boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only smartphones continue. On other device types no receiver or listener is registered,
        // and the telephony fields stay null.
        if (!"SMARTPHONE".equals(QoeUtils.getStringPref(getApplicationContext(), "device_type"))) {
            return;
        }

        AppUtils.writeLog(getApplicationContext(), "NetworkService - onCreate (line " + getCallerLine() + ") - START SERVICE");

        isCalling = false;
        shuttingDown = false;

        // Clearing the last out-of-service position makes the first loss of service after start
        // count as a new position.
        QoeUtils.saveStringPref(getApplicationContext(), "lastLatitudeOutOfService", null);
        QoeUtils.saveStringPref(getApplicationContext(), "lastLongitudeOutOfService", null);

        registerConnectivityReceiver();

        // Called for its side effect of filling dataSubId and secondSubId from SIM slots 0 and 1.
        // Both must be set before the managers below are bound.
        hasDualSim();

        voiceSubId = getDefaultVoiceSubId();

        // From API 24, telephonySim1 follows the slot 0 subscription and telephonySim2 the slot 1
        // subscription. Before that, both are the default manager, so both listeners watch the
        // same subscription.
        telephonySim1 = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            telephonySim1 = telephonySim1.createForSubscriptionId(dataSubId);
        }

        telephonySim2 = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            telephonySim2 = telephonySim2.createForSubscriptionId(secondSubId);
        }

        // The starting technology and SIM details come from the SIM that is the default for voice.
        if (getDefaultVoiceSubId() == dataSubId) {
            lastTechnology = getTechnologyString(telephonySim1);
            updateSimInfo(telephonySim1);
        } else {
            lastTechnology = getTechnologyString(telephonySim2);
            updateSimInfo(telephonySim2);
        }
        // Start of the first interval that saveConnectivity records for lastTechnology.
        lastChangeTime = System.currentTimeMillis();

        listenerSim1 = new PhoneStateListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {

                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.d("NetworkService", "Call State  LISTENER 1 : IDLE");
                        AppUtils.writeLog(getApplicationContext(), "NetworkService - onCallStateChanged (line " + getCallerLine() + ") - CALL_STATE_IDLE isCalling = " + isCalling);

                        ringing = false;

                        // Clearing the static isCalling ends the sampling loop of the running
                        // CallTask, which then moves on to onPostExecute.
                        if (isCalling) {
                            isCalling = false;
                            callDuration = System.currentTimeMillis() - callStartTime;
                            // ringDuration is measured even for outgoing calls but is only read
                            // for Mobile Terminated calls.
                            ringDuration = System.currentTimeMillis() - ringStartTime;
                            callEndTime = System.currentTimeMillis();
                        }
                        callState = "IDLE";
                        break;

                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.d("NetworkService", "Call State LISTENER 1: RINGING ; incomingNumber = " + incomingNumber);
                        AppUtils.writeLog(getApplicationContext(), "NetworkService - onCallStateChanged (line " + getCallerLine() + ") - CALL_STATE_RINGING isCalling = " + isCalling);

                        // A ring during an active call is ignored, so the number and ring start of
                        // the current call are kept.
                        if (!isCalling) {
                            ringing = true;
                            callState = "RINGING";
                            ringStartTime = System.currentTimeMillis();
                            NetworkService.this.incomingNumber = incomingNumber;
                        }
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.d("NetworkService", "Call State LISTENER 1 : OFFHOOK");
                        AppUtils.writeLog(getApplicationContext(), "NetworkService - onCallStateChanged (line " + getCallerLine() + ") - CALL_STATE_OFFHOOK isCalling = " + isCalling);

                        // isCalling is static and shared by both listeners, so only the first
                        // off-hook of a call starts a CallTask. The previous callState tells the
                        // direction: IDLE to OFFHOOK is an outgoing call and RINGING to OFFHOOK is
                        // an incoming one.
                        if (!isCalling) {
                            callStartTime = System.currentTimeMillis();
                            callTag = "CALL_STARTED";

                            isCalling = true;
                            ringing = false;

                            //Outgoing call
                            if (NetworkService.this.callState.equals("IDLE")) {

                                // callEndTime starts at 0, so the first call after start is never
                                // treated as a redial. A call placed 30 s after the last one ended
                                // gives 30000 < 40000, which is true.
                                boolean checkDropped = (callStartTime - callEndTime) < 40000;
                                try {
                                    new CallTask(1, getApplicationContext(), "Mobile Originated", checkDropped).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (NetworkService.this.callState.equals("RINGING")) {

                                boolean checkDropped = (callStartTime - callEndTime) < 40000;
                                try {
                                    new CallTask(1, getApplicationContext(), "Mobile Terminated", checkDropped).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        // callState is overwritten only after it has been read to tell the
                        // direction above.
                        callState = "OFFHOOK";
                        break;
                }
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {

                if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is missing.
                    return;
                }

                super.onDisplayInfoChanged(telephonyDisplayInfo);

                Log.e("NetworkService", "onDisplayInfoChanged OUT: " + telephonyDisplayInfo.getOverrideNetworkType());

                // Display info is handled only from API 30 and only for the listener whose
                // subscription carries data by default, so one SIM drives the NR flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    if (dataSubId == getDefaultDataSubId()) {

                        Log.e("NetworkService", "onDisplayInfoChanged IN: " + telephonyDisplayInfo.getOverrideNetworkType());
                        // NSA and NSA mmWave both count as connected to 5G. Any other override
                        // clears nrConnected and sets the carrier aggregation flag only for
                        // LTE_CA.
                        if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA || telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) {
                            nrConnected = true;
                            Log.e("NetworkService", "onDisplayInfoChanged: nrConnected = " + nrConnected);

                            nrAvailable = true;
                            nrRestriction = "CONNECTED";
                        } else {
                            nrCarrierAggregation = telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA;
                            nrConnected = false;
                            if (nrAvailable) {
                                nrRestriction = "NOT_RESTRICTED";
                            } else {
                                nrRestriction = "NONE";
                            }
                        }

                        newTechnology = getTechnologyString(telephonySim1);
                        Log.d("NetworkService", "onServiceStateChanged: CAMBIO RETE SIM 1 , " + lastTechnology + " -> " + newTechnology);
                        // The order matters. The closed interval is saved under the old
                        // lastTechnology and the old lastChangeTime, and only then are both
                        // replaced.
                        if (!newTechnology.equals(lastTechnology)) {
                            Log.e("NetworkService", "onServiceStateChanged: CAMBIO RETE SIM 1 , " + lastTechnology + " -> " + newTechnology);

                            sendBroadcast(new Intent("TECHNOLOGY_CHANGED"));
                            // The log entry records getCurrentTechnology(), which reports WIFI
                            // while Wi-Fi is connected, and not newTechnology.
                            writeTechnologyLog(System.currentTimeMillis(), getCurrentTechnology());

                            if (QoeFlags.enabled)
                                Toast.makeText(NetworkService.this, "onServiceStateChanged:\nCAMBIO RETE SIM 1\n " + lastTechnology + " -> " + newTechnology, Toast.LENGTH_SHORT).show();


                            //calculate and insert according to the old lastTechnology
                            saveConnectivity(lastChangeTime, System.currentTimeMillis(), lastTechnology);
                            lastChangeTime = System.currentTimeMillis();

                            lastTechnology = newTechnology;
                        }
                    }
                }
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                Log.v("NetworkService", "onServiceStateChanged: " + serviceState.toString());

                // These flags are read from the text of ServiceState.toString(). Two spellings are
                // checked. When neither is present, the previous aggregation value stays.
                if (serviceState.toString().contains("IsUsingCarrierAggregation=true") || serviceState.toString().contains("mIsUsingCarrierAggregation = true")) {
                    nrCarrierAggregation = true;
                } else if (serviceState.toString().contains("IsUsingCarrierAggregation=false") || serviceState.toString().contains("mIsUsingCarrierAggregation = false")) {
                    nrCarrierAggregation = false;
                }

                // Both NR flags are rebuilt on every service state callback. A connected NR state
                // always implies available.
                nrAvailable = serviceState.toString().contains("isNrAvailable = true");
                nrConnected = serviceState.toString().contains("nrState=CONNECTED");
                if (nrConnected) {
                    nrAvailable = true;
                }

                switch (serviceState.getState()) {
                    case ServiceState.STATE_IN_SERVICE:
                        Log.i("NetworkService", "onServiceStateChanged: STATE_IN_SERVICE");
                        if (!inService) {
                            inService = true;
                            outOfService = false;
                            emergencyOnly = false;

                        }


                        updateSimInfo(telephonySim1);


                        newTechnology = getTechnologyString(telephonySim1);
                        Log.d("NetworkService", "onServiceStateChanged: CAMBIO RETE SIM 1 , " + lastTechnology + " -> " + newTechnology);

                        if (!newTechnology.equals(lastTechnology)) {
                            Log.e("NetworkService", "onServiceStateChanged: CAMBIO RETE SIM 1 , " + lastTechnology + " -> " + newTechnology);

                            sendBroadcast(new Intent("TECHNOLOGY_CHANGED"));
                            writeTechnologyLog(System.currentTimeMillis(), getCurrentTechnology());

                            if (QoeFlags.enabled)
                                Toast.makeText(NetworkService.this, "onServiceStateChanged:\nCAMBIO RETE SIM 1\n " + lastTechnology + " -> " + newTechnology, Toast.LENGTH_SHORT).show();


                            //calculate and insert according to the old lastTechnology
                            saveConnectivity(lastChangeTime, System.currentTimeMillis(), lastTechnology);
                            lastChangeTime = System.currentTimeMillis();

                            lastTechnology = newTechnology;
                        }
                        break;

                    case ServiceState.STATE_OUT_OF_SERVICE:
                        inService = false;

                        // A coverage task starts only when service is first lost. Repeated
                        // out-of-service callbacks do not start another, and none is started in
                        // airplane mode or during shutdown.
                        if (!outOfService) {
                            outOfService = true;
                            emergencyOnly = false;
                            longCid = null;
                            cid = null;
                            lac = null;

                            if (!isAirplaneModeOn(getApplicationContext()) && !shuttingDown) {
                                new CoverageTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                Log.e("NetworkService", "onServiceStateChanged: NON PARTE AIRPLANE");
                            }

                        } else {
                            Log.e("NetworkService", "onServiceStateChanged: GIA IN OUT OF SERVICE");
                        }

                        newTechnology = "OUT_OF_SERVICE";
                        if (!newTechnology.equals(lastTechnology)) {
                            Log.e("NetworkService", "onServiceStateChanged: SIM 1 - CAMBIO RETE, " + lastTechnology + " -> " + newTechnology);
                            sendBroadcast(new Intent("TECHNOLOGY_CHANGED"));

                            if (QoeFlags.enabled)
                                Toast.makeText(NetworkService.this, "onServiceStateChanged:\nCAMBIO RETE\n " + lastTechnology + " -> " + newTechnology, Toast.LENGTH_SHORT).show();

                            //calculate and insert according to the old lastTechnology
                            saveConnectivity(lastChangeTime, System.currentTimeMillis(), lastTechnology);
                            lastChangeTime = System.currentTimeMillis();

                            lastTechnology = newTechnology;
                        }
                        break;

                    case ServiceState.STATE_EMERGENCY_ONLY:
                        inService = false;
                        outOfService = false;
                        emergencyOnly = true;

                        // Without location permission the callback returns here, so the
                        // emergency-only change is not saved to the connectivity log.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is missing.
                            return;
                        }

                        try {
                            // The cast fails for non-GSM locations. The catch then leaves all
                            // three cell ids null.
                            GsmCellLocation cellLocation = (GsmCellLocation) telephonySim1.getCellLocation();
                            longCid = cellLocation.getCid() + "";
                            lac = cellLocation.getLac() + "";
                            // The low 16 bits of the cell id. For example, 0x1A2B3C (1,715,004)
                            // gives 0x2B3C = 11,068.
                            cid = cellLocation.getCid() % 0x10000 + "";

                        } catch (Exception e) {
                            e.printStackTrace();
                            longCid = null;
                            lac = null;
                            cid = null;
                        }

                        if (!emergencyOnly) {
                            outOfService = false;
                            emergencyOnly = true;
                            if (!isAirplaneModeOn(getApplicationContext()) && !shuttingDown) {
                                new CoverageTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                Log.e("NetworkService", "onServiceStateChanged: NON PARTE AIRPLANE");
                            }

                        }

                        newTechnology = "EMERGENCY_ONLY";
                        if (!newTechnology.equals(lastTechnology)) {
                            sendBroadcast(new Intent("TECHNOLOGY_CHANGED"));

                            if (QoeFlags.enabled)
                                Toast.makeText(NetworkService.this, "onServiceStateChanged:\nCAMBIO RETE\n " + lastTechnology + " -> " + newTechnology, Toast.LENGTH_SHORT).show();

                            //calculate and insert according to the old lastTechnology
                            saveConnectivity(lastChangeTime, System.currentTimeMillis(), lastTechnology);
                            lastChangeTime = System.currentTimeMillis();

                            lastTechnology = newTechnology;
                        }


                        break;
                }
            }
        };

        listenerSim2 = new PhoneStateListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {

                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.d("NetworkService", "Call State  LISTENER 2 : IDLE");
                        AppUtils.writeLog(getApplicationContext(), "NetworkService - onCallStateChanged (line " + getCallerLine() + ") - CALL_STATE_IDLE isCalling = " + isCalling);

                        ringing = false;

                        if (isCalling) {
                            isCalling = false;
                            callDuration = System.currentTimeMillis() - callStartTime;
                            ringDuration = System.currentTimeMillis() - ringStartTime;
                            callEndTime = System.currentTimeMillis();
                        }

                        callState = "IDLE";
                        break;

                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.d("NetworkService", "Call State  LISTENER 2 : RINGING ; incomingNumber = " + incomingNumber);
                        AppUtils.writeLog(getApplicationContext(), "NetworkService - onCallStateChanged (line " + getCallerLine() + ") - CALL_STATE_RINGING isCalling = " + isCalling);

                        if (!isCalling) {
                            ringing = true;

                            callState = "RINGING";
                            ringStartTime = System.currentTimeMillis();
                            NetworkService.this.incomingNumber = incomingNumber;
                        }
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.d("NetworkService", "Call State LISTENER 2 : OFFHOOK");
                        AppUtils.writeLog(getApplicationContext(), "NetworkService - onCallStateChanged (line " + getCallerLine() + ") - CALL_STATE_OFFHOOK isCalling = " + isCalling);

                        if (!isCalling) {
                            callStartTime = System.currentTimeMillis();
                            callTag = "CALL_STARTED";

                            isCalling = true;
                            ringing = false;

                            //Outgoing call
                            if (NetworkService.this.callState.equals("IDLE")) {

                                boolean checkDropped = (callStartTime - callEndTime) < 40000;
                                try {
                                    new CallTask(2, getApplicationContext(), "Mobile Originated", checkDropped).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (NetworkService.this.callState.equals("RINGING")) {

                                boolean checkDropped = (callStartTime - callEndTime) < 40000;
                                try {
                                    new CallTask(2, getApplicationContext(), "Mobile Terminated", checkDropped).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        callState = "OFFHOOK";
                        break;
                }
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {

                if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is missing.
                    return;
                }

                super.onDisplayInfoChanged(telephonyDisplayInfo);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (secondSubId == getDefaultDataSubId()) {

                        if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA || telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) {
                            nrConnected = true;
                            nrAvailable = true;
                            nrRestriction = "CONNECTED";
                        } else {
                            nrCarrierAggregation = telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA;
                            nrConnected = false;
                            if (nrAvailable) {
                                nrRestriction = "NOT_RESTRICTED";
                            } else {
                                nrRestriction = "NONE";
                            }
                        }

                        newTechnology = getTechnologyString(telephonySim2);
                        Log.d("NetworkService", "onServiceStateChanged: CAMBIO RETE SIM 2 , " + lastTechnology + " -> " + newTechnology);
                        if (!newTechnology.equals(lastTechnology)) {
                            Log.e("NetworkService", "onServiceStateChanged: CAMBIO RETE SIM 2 , " + lastTechnology + " -> " + newTechnology);

                            sendBroadcast(new Intent("TECHNOLOGY_CHANGED"));
                            writeTechnologyLog(System.currentTimeMillis(), getCurrentTechnology());

                            if (QoeFlags.enabled)
                                Toast.makeText(NetworkService.this, "onServiceStateChanged:\nCAMBIO RETE SIM 2\n " + lastTechnology + " -> " + newTechnology, Toast.LENGTH_SHORT).show();

                            //calculate and insert according to the old lastTechnology
                            saveConnectivity(lastChangeTime, System.currentTimeMillis(), lastTechnology);
                            lastChangeTime = System.currentTimeMillis();

                            lastTechnology = newTechnology;
                        }
                    }
                }
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                Log.v("NetworkService", "onServiceStateChanged: " + serviceState.toString());

                if (serviceState.toString().contains("IsUsingCarrierAggregation=true") || serviceState.toString().contains("mIsUsingCarrierAggregation = true")) {
                    nrCarrierAggregation = true;
                } else if (serviceState.toString().contains("IsUsingCarrierAggregation=false") || serviceState.toString().contains("mIsUsingCarrierAggregation = false")) {
                    nrCarrierAggregation = false;
                }

                nrAvailable = serviceState.toString().contains("isNrAvailable = true");
                nrConnected = serviceState.toString().contains("nrState=CONNECTED");

                if (nrConnected) {
                    nrAvailable = true;
                }

                switch (serviceState.getState()) {
                    case ServiceState.STATE_IN_SERVICE:
                        if (!inService) {
                            inService = true;
                            outOfService = false;
                            emergencyOnly = false;
                        }

                        updateSimInfo(telephonySim2);

                        String newTechnology = getTechnologyString(telephonySim2);
                        if (!newTechnology.equals(lastTechnology)) {
                            sendBroadcast(new Intent("TECHNOLOGY_CHANGED"));
                            writeTechnologyLog(System.currentTimeMillis(), getCurrentTechnology());

                            if (QoeFlags.enabled)
                                Toast.makeText(NetworkService.this, "onServiceStateChanged:\nCAMBIO RETE SIM 2\n " + lastTechnology + " -> " + newTechnology, Toast.LENGTH_SHORT).show();

                            //calculate and insert according to the old lastTechnology
                            saveConnectivity(lastChangeTime, System.currentTimeMillis(), lastTechnology);
                            lastChangeTime = System.currentTimeMillis();

                            lastTechnology = newTechnology;
                        }
                        break;

                    case ServiceState.STATE_OUT_OF_SERVICE:
                        inService = false;

                        if (!outOfService) {
                            outOfService = true;
                            emergencyOnly = false;
                            longCid = null;
                            cid = null;
                            lac = null;

                            if (!isAirplaneModeOn(getApplicationContext()) && !shuttingDown) {
                                new CoverageTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                Log.e("NetworkService", "onServiceStateChanged: NON PARTE AIRPLANE");
                            }

                        } else {
                            Log.e("NetworkService", "onServiceStateChanged: GIA IN OUT OF SERVICE");
                        }

                        if (!"OUT_OF_SERVICE".equals(lastTechnology)) {
                            Log.e("NetworkService", "onServiceStateChanged: SIM 2 - CAMBIO RETE, " + lastTechnology + " -> OUT_OF_SERVICE");
                            sendBroadcast(new Intent("TECHNOLOGY_CHANGED"));

                            if (QoeFlags.enabled)
                                Toast.makeText(NetworkService.this, "onServiceStateChanged:\nCAMBIO RETE\n " + lastTechnology + " -> OUT_OF_SERVICE", Toast.LENGTH_SHORT).show();

                            //calculate and insert according to the old lastTechnology
                            saveConnectivity(lastChangeTime, System.currentTimeMillis(), lastTechnology);
                            lastChangeTime = System.currentTimeMillis();

                            lastTechnology = "OUT_OF_SERVICE";
                        }
                        break;
                    case ServiceState.STATE_EMERGENCY_ONLY:
                        inService = false;
                        outOfService = false;
                        emergencyOnly = true;

                        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is missing.
                            return;
                        }

                        try {
                            GsmCellLocation cellLocation = (GsmCellLocation) telephonySim1.getCellLocation();
                            longCid = cellLocation.getCid() + "";
                            lac = cellLocation.getLac() + "";
                            cid = cellLocation.getCid() % 0x10000 + "";

                        } catch (Exception e) {
                            e.printStackTrace();
                            longCid = null;
                            lac = null;
                            cid = null;
                        }

                        if (!emergencyOnly) {
                            outOfService = false;
                            emergencyOnly = true;
                            if (!isAirplaneModeOn(getApplicationContext()) && !shuttingDown) {
                                new CoverageTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                Log.e("NetworkService", "onServiceStateChanged: NON PARTE AIRPLANE");
                            }

                        }

                        if (!"EMERGENCY_ONLY".equals(lastTechnology)) {
                            sendBroadcast(new Intent("TECHNOLOGY_CHANGED"));

                            if (QoeFlags.enabled)
                                Toast.makeText(NetworkService.this, "onServiceStateChanged:\nCAMBIO RETE\n " + lastTechnology + " -> EMERGENCY_ONLY", Toast.LENGTH_SHORT).show();

                            //calculate and insert according to the old lastTechnology
                            saveConnectivity(lastChangeTime, System.currentTimeMillis(), lastTechnology);
                            lastChangeTime = System.currentTimeMillis();

                            lastTechnology = "EMERGENCY_ONLY";
                        }
                        break;
                }
            }
        };

        // The display-info flag is used only from API 30. If listen throws, the error is logged
        // and the service runs without this SIM's listener.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                telephonySim1.listen(listenerSim1, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR
                        | PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR | PhoneStateListener.LISTEN_CELL_LOCATION
                        | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                        | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                        | PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
            } else {
                telephonySim1.listen(listenerSim1, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR
                        | PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR | PhoneStateListener.LISTEN_CELL_LOCATION
                        | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                        | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                        | PhoneStateListener.LISTEN_CELL_INFO); // stati sim1
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog(getApplicationContext(), "NetworkService - onCreate (line " + getCallerLine() + ") - ERROR LISTENER" + e.getCause() + "/n" + e.getMessage());
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                telephonySim2.listen(listenerSim2, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR
                        | PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR | PhoneStateListener.LISTEN_CELL_LOCATION
                        | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                        | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                        | PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
            } else {
                telephonySim2.listen(listenerSim2, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR
                        | PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR | PhoneStateListener.LISTEN_CELL_LOCATION
                        | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                        | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                        | PhoneStateListener.LISTEN_CELL_INFO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog(getApplicationContext(), "NetworkService - onCreate (line " + getCallerLine() + ") - ERROR LISTENER" + e.getCause() + "/n" + e.getMessage());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("NetworkService", "onDestroy: NetworkSSERVICE  DESTROYyyyyyyyyyyyyy________________________________________");
        AppUtils.writeLog(getApplicationContext(), "NetworkService - onDestroy (line " + getCallerLine() + ") - STOP SERVICE");

        // Zero marks the service as not running for readers of this static field.
        serviceStartTime = 0;

        // Closes the open intervals so time up to the stop is recorded, for cellular and, if
        // connected, for Wi-Fi.
        saveConnectivity(lastChangeTime, System.currentTimeMillis(), lastTechnology);
        lastChangeTime = System.currentTimeMillis();

        if (wifiConnected) {
            saveConnectivity(wifiStartTimeMillis, System.currentTimeMillis(), "WIFI");
            wifiStartTimeMillis = System.currentTimeMillis();
        }

        if (batteryTask != null) {
            batteryTask.cancel();
        }
        // Cancelling the timer also stops every battery task scheduled by repeated start commands,
        // not only the one held in batteryTask.
        timer.cancel();
        timer.purge();

        telephonySim1.listen(listenerSim1, PhoneStateListener.LISTEN_NONE); // stop listening sim1
        listenerSim1 = null;

        telephonySim2.listen(listenerSim2, PhoneStateListener.LISTEN_NONE); // stop listening sim2
        listenerSim2 = null;

        unregisterReceiver(connectivityReceiver);

        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceStartTime = System.currentTimeMillis();
        shuttingDown = false;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(notificationChannelId, "Passive Module - Network Service", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Log.i("NetworkService", "Received Start Foreground Intent ");

        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, notificationChannelId);
        } else {
            notificationBuilder = new Notification.Builder(this);
        }

        Notification notification = notificationBuilder
                .setContentTitle("Passive Module is active")
                .setSmallIcon(R.drawable.ic_notification_qoe)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setPriority(Notification.PRIORITY_MIN)
                .setOngoing(true)
                .setWhen(0)
                .setGroup(String.valueOf(44))
                .build();

        // Goes to the foreground with notification id 44, which matches the group key above.
        startForeground(44, notification);

        batteryTask = new TimerTask() {
            @Override
            public void run() {
                int batteryPercentage = QoeUtils.getBatteryLevel(getApplicationContext());

                // A negative level means the level is unknown and is ignored. Below the threshold
                // the service stops itself, and the status report is posted 3 s later on the main
                // thread.
                if (batteryPercentage >= 0 && batteryPercentage < QoeUtils.getIntPref(getApplicationContext(), "minBatteryPercentageCoverage")) {
                    Log.e("NetworkService", "run: CHIUDO THROUGHPUT SERVICE");
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new QoeStatusTask(getApplicationContext(), "lowBattery", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, 3000);

                    stopSelf();
                }
            }
        };

        // Runs at once and then every 2 s. Every start command schedules another task on the same
        // timer.
        timer.schedule(batteryTask, 0, 2000);

        // The default from Service, so the system may restart the service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Samples the network about once a second while a call is active, then classifies the call,
     * builds its trace, checks triggers and stores the call. simSlot 1 uses telephonySim1 and any
     * other value uses telephonySim2.
     */
    private class CallTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private CallData callData;
        int simSlot;
        private TelephonyManager telephony, telephonyForCall;
        private PhoneStateListener signalListener;
        private SignalStrength signalStrength;

        boolean checkDropped;

        private String callType;

        List<NetworkDataGhost> ghosts = new ArrayList<>();

        private Location location;
        Task<Location> locationRequest;


        //SIM 1 data
        private String wcdmaRnc, wcdmaPsc, wcdmaRscp, wcdmaEcno, gsmRxLev;
        private String lteEnb, ltePci, lteRsrp, lteRsrq, lteSnr;
        private String band;

        public CallTask(int simSlot, Context context, String callType, boolean checkDropped) {
            this.simSlot = simSlot;
            this.context = context;
            this.callType = callType;
            this.checkDropped = checkDropped;
        }

        /**
         * The signal column uses the reading that fits the technology. Any other label, such as
         * "5G NSA", uses LTE RSRP.
         */
        private CallTrace generateCallTrace(NetworkDataGhost networkData, String status) {
            CallTrace callTrace = new CallTrace();
            callTrace.setTimestamp(networkData.getTimestamp());
            callTrace.setStatus(status);

            Log.w("NetworkService", "generateCallTrace: " + new JsonMapper().toJson(networkData));
            Log.e("NetworkService", "generateCallTrace: " + networkData.getTechnology());

            callTrace.setTechnology(networkData.getTechnology());
            callTrace.setMcc(networkData.getMcc());
            callTrace.setMnc(networkData.getMnc());
            callTrace.setLongCid(networkData.getLongCid());
            callTrace.setCid(networkData.getCid());
            callTrace.setLac(networkData.getLac());
            callTrace.setTac(networkData.getTac());
            callTrace.setWcdmaPsc(networkData.getWcdmaPsc());
            callTrace.setWcdmaRnc(networkData.getWcdmaRnc());

            callTrace.setLteEnb(networkData.getLteEnb());
            callTrace.setLteSinr(networkData.getLteSnr());

            callTrace.setBand(networkData.getBand());
            callTrace.setLatitude(networkData.getLatitude());
            callTrace.setLongitude(networkData.getLongitude());

            switch (callTrace.getTechnology()) {
                case "2G":
                    callTrace.setSignalDbm(networkData.getGsmRxLev());
                    break;
                case "3G":
                    callTrace.setSignalDbm(networkData.getWcdmaRscp());
                    break;
                case "4G":
                    callTrace.setSignalDbm(networkData.getLteRsrp());
                    break;
                default:
                    callTrace.setSignalDbm(networkData.getLteRsrp());
            }

            Log.d("NetworkService", "generateCallTrace: " + new JsonMapper().toJson(callTrace));

            return callTrace;
        }

        /**
         * Until the first signal callback, signalStrength is null. The call then throws inside the
         * try, and the previous readings stay.
         */
        private void readSignalStrength() {

            try {
                if (signalStrength.isGsm()) {
                    // 99 means the signal is unknown. Other values are converted from asu to dBm:
                    // 20 gives 20*2 - 113 = -73.
                    if (signalStrength.getGsmSignalStrength() != 99) {
                        if (getTechnologyString(telephony).equals("3G")) {
                            gsmRxLev = null;

                            if (!Build.MANUFACTURER.equals("HUAWEI")) {
                                wcdmaRscp = String.valueOf(signalStrength.getGsmSignalStrength() * 2 - 113);
                            }

                        } else if (getTechnologyString(telephony).equals("2G")) {
                            gsmRxLev = String.valueOf(signalStrength.getGsmSignalStrength() * 2 - 113);
                            wcdmaRscp = null;

                        }
                    }

                    // Ec/Io arrives in tenths of dB, and -160 and -200 are taken as no reading.
                    // Integer division drops the fraction, so -85 gives -8.
                    wcdmaEcno = String.valueOf(signalStrength.getCdmaEcio());
                    if (signalStrength.getCdmaEcio() == -160 || signalStrength.getCdmaEcio() == -200) {
                        wcdmaEcno = null;
                    } else {
                        wcdmaEcno = String.valueOf(signalStrength.getCdmaEcio() / 10);
                    }

                } else {
                    gsmRxLev = null;
                    wcdmaRscp = String.valueOf(signalStrength.getCdmaDbm());
                }

                // On these devices fields 3 and 4 of the text form replace the RSCP and Ec/Io
                // values read above.
                if (Build.MANUFACTURER.equals("HUAWEI")) {
                    String[] parts = signalStrength.toString().split(" ");
                    wcdmaRscp = parts[3];
                    wcdmaEcno = parts[4];
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Walks the call log newest first. For MO calls it takes the first outgoing entry,
         * whatever its number. For MT calls it takes the first incoming entry whose number equals
         * incomingNumber. Returns the duration in ms, or 0 with no permission, no match or an
         * error.
         */
        @SuppressLint("MissingPermission")
        private long getLastCallDuration() {
            try {
                StringBuffer sb = new StringBuffer();
                Uri contacts = CallLog.Calls.CONTENT_URI;
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("NetworkService", "getCallDetails: NO PERMISSION");
                    return 0;
                }

                Cursor managedCursor = getApplicationContext().getContentResolver().query(contacts, null, null, null, CallLog.Calls.DATE + " DESC");
                int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
                int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
                int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
                int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
                sb.append("Call Details :");

                while (managedCursor.moveToNext()) {
                    String phNumber = managedCursor.getString(number);
                    String callTypeRow = managedCursor.getString(type);
                    String callDate = managedCursor.getString(date);
                    String callDayTime = new Date(Long.valueOf(callDate)).toString();
                    String callDuration = managedCursor.getString(duration);

                    Log.e("NetworkService", "getCallLastCallDuration: NUMBER= " + phNumber + "DATE= " + callDayTime + "TYPE = " + callTypeRow + "DURATION= " + callDuration);

                    //aggiungo il numero di telefono al callData
                    callData.setPhoneNumber(phNumber);

                    // Every row visited has already overwritten the phone number on callData. When
                    // nothing matches, it ends up with the oldest entry's number.
                    if (callType.equals("Mobile Originated") && Integer.parseInt(callTypeRow) == CallLog.Calls.OUTGOING_TYPE) {
                        //Trovato chiamata in uscita, ritorno la durata in ms
                        return Long.valueOf(callDuration) * 1000;

                    } else if (Integer.parseInt(callTypeRow) == CallLog.Calls.INCOMING_TYPE && phNumber.equals(incomingNumber)) {
                        //Trovato chiamata in entrata, ritorno la durata in ms
                        return Long.valueOf(callDuration) * 1000;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Returns the newest call row by start timestamp. With an empty table the lookup throws
         * and null is returned.
         */
        private JSONObject getLastCallFromDb() {
            try {
                QoeDatabaseHelper dbHelper = new QoeDatabaseHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                String query = "SELECT * FROM callData " +
                        "WHERE 1 " +
                        "ORDER BY startTimestamp DESC LIMIT 1";

                //Execute the query.
                Cursor cursor = db.rawQuery(query, null);
                JSONArray resultSet = QoeUtils.cursorToJson(cursor);

                Log.e("NetworkService", "getFromDb: " + resultSet.getJSONObject(0));

                db.close();

                return resultSet.getJSONObject(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The LTE getters are looked up by name through reflection. Integer.MAX_VALUE marks a
         * value that is not available.
         */
        @SuppressLint("DefaultLocale")
        private void readLteSignal() {
            try {
                Method[] methods = SignalStrength.class.getMethods();

                for (Method mthd : methods) {
                    if (mthd.getName().equals("getLteRsrp")) {
                        int lteRsrpInt = (int) (mthd.invoke(signalStrength));
                        if (lteRsrpInt == Integer.MAX_VALUE) {
                            lteRsrp = null;
                        } else {
                            lteRsrp = String.valueOf(lteRsrpInt);
                        }
                    }
                    if (mthd.getName().equals("getLteRsrq")) {
                        int lteRsrqInt = (int) (mthd.invoke(signalStrength));
                        if (lteRsrqInt == Integer.MAX_VALUE) {
                            lteRsrq = null;
                        } else {
                            lteRsrq = String.valueOf(lteRsrqInt);
                        }
                    }
                    if (mthd.getName().equals("getLteRssnr")) {
                        int lteRssnrInt = (int) (mthd.invoke(signalStrength));
                        if (lteRssnrInt == Integer.MAX_VALUE) {
                            lteSnr = null;
                        } else {
                            try {
                                // RSSNR is reported in tenths of dB except on these devices. 125
                                // gives "12" elsewhere, with the fraction dropped.
                                if (Build.MANUFACTURER.contains("HUAWEI")) {
                                    lteSnr = String.valueOf(lteRssnrInt).replaceAll(",", "."); //per alcuni Huawei
                                } else {
                                    lteSnr = String.valueOf(lteRssnrInt / 10).replaceAll(",", ".");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Returns null without location permission, and also when the long cell id is "0" or "-1",
         * which means no usable cell identity.
         */
        @SuppressLint({"MissingPermission", "HardwareIds"})
        private NetworkDataGhost buildNetworkData() {

            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permission is missing.
                return null;
            }
            NetworkDataGhost networkData = null;
            try {
                GsmCellLocation cellLocation = (GsmCellLocation) telephony.getCellLocation();

                networkData = new NetworkDataGhost();
                networkData.setIdClient(QoeUtils.getStringPref(getApplicationContext(), "idClient"));
                networkData.setTimestamp(QoeUtils.getCurrentDateTime());
                networkData.setTag(callTag);
                networkData.setBand(band);

                networkData.setLatitude(location.getLatitude() + "");
                networkData.setLongitude(location.getLongitude() + "");
                networkData.setAccuracy(location.getAccuracy() + "");
                if (location.getSpeed() > 0) {
                    // Speed in m/s times 3.6 gives km/h, so 10 m/s becomes 36 km/h. A speed of 0
                    // is left unset.
                    networkData.setSpeed((location.getSpeed()) * 3.6 + "");
                }
                networkData.setAltitude(location.getAltitude() + "");

                networkData.setTechnology(getTechnologyString(telephony));

                networkData.setOperator(telephony.getNetworkOperatorName());
                networkData.setOperatorCountry(networkCountry);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // From API 22 the operator name is replaced by the carrier name of the default
                    // voice subscription.
                    networkData.setOperator(SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfo(getDefaultVoiceSubId()).getCarrierName().toString());
                    try {
                        networkData.setMcc(telephony.getNetworkOperator().substring(0, 3));
                        networkData.setMnc(telephony.getNetworkOperator().substring(3));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    networkData.setOperator(telephony.getNetworkOperatorName());
                    String networkOperator = telephony.getNetworkOperator();
                    if (networkOperator != null) {
                        try {
                            networkData.setMcc(networkOperator.substring(0, 3));
                            networkData.setMnc(networkOperator.substring(3));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                networkData.setSimOperatorName(simOperatorName);
                networkData.setSimCountry(simCountry);
                networkData.setSimMcc(simMcc);
                networkData.setSimMnc(simMnc);

                if (telephony.isNetworkRoaming()) {
                    networkData.setRoaming("Yes");
                } else {
                    networkData.setRoaming("No");
                }

                networkData.setLongCid(longCid);

                // A band outside the list for the sample's technology is stored as "N/A". For 4G
                // the area code goes into TAC rather than LAC.
                switch (networkData.getTechnology()) {
                    case "2G":
                        networkData.setLac(lac);
                        networkData.setCid(cid);
                        networkData.setGsmRxLev(gsmRxLev);

                        if (networkData.getBand() != null && !QoeUtils.gsmBands.contains(networkData.getBand())) {
                            networkData.setBand("N/A");
                        }

                        break;
                    case "3G":
                        networkData.setLac(lac);
                        networkData.setCid(cid);
                        networkData.setWcdmaRnc(wcdmaRnc);
                        networkData.setWcdmaPsc(wcdmaPsc);
                        networkData.setWcdmaRscp(wcdmaRscp);
                        networkData.setWcdmaEcno(wcdmaEcno);

                        if (networkData.getBand() != null && !QoeUtils.bandNamesUnderscore.contains(networkData.getBand())) {
                            networkData.setBand("N/A");
                        }

                        break;
                    case "4G":
                        networkData.setTac(lac);
                        networkData.setCid(cid);
                        networkData.setLteEnb(lteEnb);
                        networkData.setLtePci(ltePci);
                        networkData.setLteRsrp(lteRsrp);
                        networkData.setLteRsrq(lteRsrq);
                        networkData.setLteSnr(lteSnr);

                        if (networkData.getBand() != null && !QoeUtils.bandNamesSpaced.contains(networkData.getBand())) {
                            networkData.setBand("N/A");
                        }

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ("0".equals(networkData.getLongCid()) || "-1".equals(networkData.getLongCid())) {
                return null;
            } else {
                return networkData;
            }
        }

        /**
         * Sampling runs about once a second, so the connection time in whole seconds is used as a
         * sample index. With a connection time of 7, sample 7 becomes CALL_SETUP, and every later
         * CALL_STARTED sample becomes INCALL. The last sample is always relabelled CALL_ENDED and
         * gets the call end timestamp. For Mobile Terminated calls only the MT connection time is
         * set, so parsing the MO value throws and no tag changes at all.
         */
        private void markCallTags(List<NetworkDataGhost> ghosts) {
            try {
                if (Double.parseDouble(callData.getCallConnectionTime()) > 0) {
                    int index = Integer.parseInt(callData.getCallConnectionTime());
                    ghosts.get(index).setTag("CALL_SETUP");
                    for (int i = index; i < ghosts.size(); i++) {
                        if (ghosts.get(i).getTag().equals("CALL_STARTED")) {
                            ghosts.get(i).setTag("INCALL");
                        }
                    }
                }

                ghosts.get(ghosts.size() - 1).setTag("CALL_ENDED");
                ghosts.get(ghosts.size() - 1).setTimestamp(callData.getEndTimestamp());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks only at samples tagged CALL_STARTED or CALL_SETUP. If the first of them is 4G or
         * 5G NSA and a later one is neither, the result is "Yes", which the caller stores as CSFB.
         * If all of them stay on 4G or 5G NSA, VoLTE is set on callData and "No" is returned. If
         * the first sample is not LTE, neither flag is touched.
         */
        private String detectVoLte(List<NetworkDataGhost> ghosts) {
            try {
                List<NetworkDataGhost> callsList = new ArrayList<>();
                for (NetworkDataGhost networkData : ghosts) {
                    if ("CALL_STARTED".equals(networkData.getTag()) || "CALL_SETUP".equals(networkData.getTag())) {
                        callsList.add(networkData);
                    }
                }

                if (callsList.size() > 0) {
                    if ("4G".equals(callsList.get(0).getTechnology()) || "5G NSA".equals(callsList.get(0).getTechnology())) {
                        for (NetworkDataGhost netData : callsList) {
                            if ((!netData.getTechnology().equals("4G") && !netData.getTechnology().equals("5G NSA"))) {
                                return "Yes";
                            }
                        }
                        callData.setVoLTE("Yes");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "No";
        }

        /**
         * INCALL tags are created only by markCallTags when a connection time is known. Without
         * one this always returns "No". Otherwise the result is "Yes" when the in-call samples
         * start on 4G or 5G NSA and later leave both.
         */
        private String detectSrvcc(List<NetworkDataGhost> ghosts) {
            try {
                List<NetworkDataGhost> callsList = new ArrayList<>();
                for (NetworkDataGhost networkData : ghosts) {
                    if (networkData.getTag().equals("INCALL")) {
                        callsList.add(networkData);
                    }
                }

                if (callsList.size() > 0) {
                    if ("4G".equals(callsList.get(0).getTechnology()) || "5G NSA".equals(callsList.get(0).getTechnology())) {
                        for (NetworkDataGhost netData : callsList) {
                            if ((!netData.getTechnology().equals("4G") && !netData.getTechnology().equals("5G NSA"))) {
                                return "Yes";
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "No";
        }

        /**
         * Runs only when this call began within 40 s of the previous call's end. The newest stored
         * row is still the previous call, because the current one is inserted later.
         * lastPhoneNumber already holds the number of the current call. So a quick redial of the
         * same number marks the previous call "Dropped" if it had talk time, and "Blocked" if it
         * had none.
         */
        private void checkForFailOrDropped() {
            Log.w("NetworkService", "LAST PHONE NUMBER = " + lastPhoneNumber + " checkForFailOrDropped: " + getLastCallFromDb());
            try {
                JSONObject lastCallJson = getLastCallFromDb();
                if (lastCallJson.getString("phoneNumber").equals(lastPhoneNumber)) {
                    String details = "Blocked";
                    if (lastCallJson.getDouble("inCallDuration") > 0) {
                        details = "Dropped";
                    }

                    QoeDatabaseHelper dbHelper = new QoeDatabaseHelper(context);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    ContentValues values = new ContentValues();
                    values.put("details", details);

                    db.update("callData", values, "id=" + lastCallJson.getString("id"), null);

                    String query = "UPDATE callData SET details = '" + details + "'  WHERE id = " + lastCallJson.getString("id");

                    //Execute the query.
                    Cursor cursor = db.rawQuery(query, null);
                    cursor.close();
                    db.close();

                    Log.e("NetworkService", "checkForFailOrDropped: QUERY = " + query);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the call header once, when sampling starts. MO calls start at off-hook and are
         * hashed with the user's own number. MT calls start at ring and are hashed with the
         * caller's number.
         */
        private CallData buildCallData() {
            CallData callData = new CallData();
            callData.setType(callType);
            callData.setDetails("Success");

            if (callType.equals("Mobile Originated")) {
                callData.setStartTimestamp(QoeUtils.formatDateTime(callStartTime));
                try {
                    if (QoeUtils.getStringPref(getApplicationContext(), "userPhoneNumber") != null) {
                        String hashedString = QoeUtils.md5Hex(QoeUtils.getStringPref(getApplicationContext(), "userPhoneNumber"));
                        callData.setHash(hashedString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                callData.setStartTimestamp(QoeUtils.formatDateTime(ringStartTime));
                try {
                    String hashedString = QoeUtils.md5Hex(incomingNumber);
                    callData.setHash(hashedString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            callData.setIdClient(QoeUtils.getStringPref(context, "idClient"));
            callData.setIdLicense(QoeUtils.getStringPref(context, "ID_LICENSE"));
            callData.setIdAccount(QoeUtils.getStringPref(context, "ID_ACCOUNT"));
            callData.setDeviceManufacturer(Build.MANUFACTURER);
            callData.setDeviceName(ClientHelper.getDeviceName());
            callData.setDeviceModel(Build.MODEL);
            callData.setDeviceOsVersion(Build.VERSION.RELEASE);
            callData.setDeviceApi(String.valueOf(Build.VERSION.SDK_INT));
            callData.setDeviceBuild(Build.ID + "." + Build.VERSION.INCREMENTAL);
            callData.setDeviceCodeName(String.format("%s/%s (%s) ", Build.PRODUCT, Build.DEVICE, Build.ID));

            // lastTechnology is the service field, which holds the technology in use when sampling
            // began.
            callData.setTechnology(lastTechnology);

            callData.setNetworkOperator(telephony.getNetworkOperatorName());
            callData.setNetworkOperatorCountry(QoeUtils.getCountryName(context, telephony.getNetworkCountryIso()));
            callData.setNetworkOperatorMcc(networkMcc);
            callData.setNetworkOperatorMnc(networkMnc);

            simOperatorName = telephony.getSimOperatorName();
            if (simOperatorName == null) {
                simOperatorName = QoeUtils.getOperatorName(context, telephony.getSimOperator());
            } else if (simOperatorName.equals("")) {
                simOperatorName = QoeUtils.getOperatorName(context, telephony.getSimOperator());
            }

            callData.setSimName(simOperatorName);
            callData.setSimCountry(QoeUtils.getCountryName(context, telephony.getSimCountryIso()));
            callData.setSimMcc(telephony.getSimOperator().substring(0, 3));
            callData.setSimMnc(telephony.getSimOperator().substring(3));
            callData.setSimMccMnc(telephony.getSimOperator());

            if (telephony.isNetworkRoaming()) {
                callData.setRoaming("Y");
            } else {
                callData.setRoaming("N");
            }

            return callData;
        }

        /**
         * Builds the per-technology signal averages and the trace rows. The average is a mean of
         * per-cell means, not of all samples. For example, cell A with -80 and -90 (mean -85) and
         * cell B with -100 give (-85 + -100) / 2 = -92.5, whereas the mean over all samples is
         * -90.
         */
        private void createTraceTable(List<NetworkDataGhost> ghosts) {
            try {
                List<String> technologies = new ArrayList<>();
                List<String> cidList4G = new ArrayList<>();
                List<String> cidList3G = new ArrayList<>();
                List<String> cidList2G = new ArrayList<>();

                for (NetworkDataGhost networkData : ghosts) {
                    if (!technologies.contains(networkData.getTechnology())) {
                        technologies.add(networkData.getTechnology());
                    }
                }

                try {

                    if (technologies.contains("2G")) {
                        for (NetworkDataGhost networkData : ghosts) {
                            if (networkData.getTechnology().equals("2G") && !cidList2G.contains(networkData.getLongCid())) {
                                cidList2G.add(networkData.getLongCid());
                            }
                        }

                        double signalCount = 0;
                        double signalTot = 0;
                        double signalAvg = 0;

                        for (String cid : cidList2G) {
                            double n = 0;
                            double sum = 0;

                            for (NetworkDataGhost networkData : ghosts) {
                                if (networkData.getLongCid().equals(cid)) {
                                    if (networkData.getGsmRxLev() != null) {
                                        try {
                                            double sign = Double.parseDouble(networkData.getGsmRxLev());
                                            sum = sum + sign;
                                            n = n + 1;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // A cell with no parseable readings gives 0/0 = NaN here. That makes
                            // signalAvg NaN for the rest of the loop, so no 2G value is stored for
                            // the call.
                            signalTot = signalTot + sum / n;
                            signalCount = signalCount + 1;
                            signalAvg = signalTot / signalCount;
                        }
                        // Only averages inside the plausible dBm range are kept: -110 to -47 for
                        // 2G here, -120 to -25 for 3G and -140 to -44 for 4G below. Values outside
                        // leave the field unset.
                        if (!Double.valueOf(signalAvg).isNaN() && signalAvg >= -110 && signalAvg <= -47) {
                            String formattedDouble = String.format(Locale.ENGLISH, "%.2f", signalAvg);
                            formattedDouble = formattedDouble.replaceAll(",00", "");
                            formattedDouble = formattedDouble.replaceAll(",", ".");
                            formattedDouble = formattedDouble.replaceAll("NaN", "-1");
                            callData.setSignal2G(formattedDouble);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                //3G
                try {
                    if (technologies.contains("3G")) {
                        for (NetworkDataGhost networkData : ghosts) {
                            if (networkData.getTechnology() != null) {
                                if (networkData.getTechnology().equals("3G") && !cidList3G.contains(networkData.getLongCid())) {
                                    cidList3G.add(networkData.getLongCid());
                                }
                            }
                        }

                        double signalCount = 0;
                        double signalTot = 0;
                        double signalAvg = 0;

                        for (String cid : cidList3G) {
                            double n = 0;
                            double sum = 0;

                            for (NetworkDataGhost networkData : ghosts) {
                                if (cid.equals(networkData.getLongCid())) {
                                    if (networkData.getWcdmaRscp() != null) {
                                        try {
                                            double sign = Double.parseDouble(networkData.getWcdmaRscp());
                                            sum = sum + sign;
                                            n = n + 1;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            signalTot = signalTot + sum / n;
                            signalCount = signalCount + 1;
                            signalAvg = signalTot / signalCount;
                        }
                        if (!Double.valueOf(signalAvg).isNaN() && signalAvg >= -120 && signalAvg <= -25) {
                            String formattedDouble = String.format(Locale.ENGLISH, "%.2f", signalAvg);
                            formattedDouble = formattedDouble.replaceAll(",00", "");
                            formattedDouble = formattedDouble.replaceAll(",", ".");
                            formattedDouble = formattedDouble.replaceAll("NaN", "-1");
                            callData.setSignal3G(formattedDouble);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                //4G
                try {
                    if (technologies.contains("4G")) {
                        for (NetworkDataGhost networkData : ghosts) {
                            if (networkData.getTechnology() != null) {
                                if (networkData.getTechnology().equals("4G") && !cidList4G.contains(networkData.getLongCid())) {
                                    cidList4G.add(networkData.getLongCid());
                                }
                            }
                        }

                        double signalCount = 0;
                        double signalTot = 0;
                        double signalAvg = 0;

                        for (String cid : cidList4G) {
                            double n = 0;
                            double sum = 0;

                            for (NetworkDataGhost networkData : ghosts) {
                                try {
                                    if (networkData.getLongCid().equals(cid)) {
                                        if (networkData.getLteRsrp() != null) {
                                            try {
                                                double sign = Double.parseDouble(networkData.getLteRsrp());
                                                sum = sum + sign;
                                                n = n + 1;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            signalTot = signalTot + sum / n;
                            signalCount = signalCount + 1;
                            signalAvg = signalTot / signalCount;
                        }
                        if (!Double.valueOf(signalAvg).isNaN() && signalAvg >= -140 && signalAvg <= -44) {
                            String formattedDouble = String.format(Locale.ENGLISH, "%.2f", signalAvg);
                            formattedDouble = formattedDouble.replaceAll(",00", "");
                            formattedDouble = formattedDouble.replaceAll(",", ".");
                            formattedDouble = formattedDouble.replaceAll("NaN", "-1");
                            callData.setSignal4G(formattedDouble);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                List<CallTrace> callTrace = new ArrayList<>();

                // The first sample always yields the "Call Started" row. Its timestamp replaces
                // the start timestamp from buildCallData, so later duration math measures from the
                // first sample.
                callTrace.add(generateCallTrace(ghosts.get(0), "Call Started"));
                callData.setStartTimestamp(ghosts.get(0).getTimestamp());

                String lastTechnology = callTrace.get(0).getTechnology();
                String lastCid = callTrace.get(0).getLongCid();

                // The CSFB and SRVCC handover labels are only used when some sample was tagged
                // CALL_SETUP, which needs a connection time.
                boolean cSetup = false;
                for (int i = 0; i < ghosts.size(); i++) {
                    if (ghosts.get(i).getTag().equals("CALL_SETUP")) {
                        cSetup = true;
                    }
                }

                for (int i = 0; i < ghosts.size(); i++) {
                    Log.v("NetworkService", "createTraceTable: TAG = " + ghosts.get(i).getTag() + " [ " + ghosts.get(i).getTechnology() + " ] CELL: " + ghosts.get(i).getLongCid());


                    // A change of technology takes precedence over a change of cell. A cell change
                    // is only checked while the technology stays the same.
                    if (!ghosts.get(i).getTechnology().equals(lastTechnology)) {
                        String status = "Handover";
                        if (cSetup) {
                            if (lastTechnology.equals("4G") && ghosts.get(i).getTag().equals("INCALL")) {
                                status = "Handover (SRVCC)";

                            } else if (lastTechnology.equals("4G") && (ghosts.get(i).getTag().equals("CALL_SETUP") || ghosts.get(i).getTag().equals("CALL_STARTED"))) {
                                status = "Handover (CSFB)";
                            }
                        }

                        Log.e("NetworkService", "createTraceTable: =============================== " + status);

                        // Each handover adds two rows, the last sample before the change ("Pre-")
                        // and the one after it. When the change falls on the last sample there is
                        // no next sample, so get(i + 1) throws and only the "Pre-" row is kept.
                        try {
                            //aggiungo un campo conn prima della tecnologia diversa
                            callTrace.add(generateCallTrace(ghosts.get(i), "Pre-" + status));
                            callTrace.add(generateCallTrace(ghosts.get(i + 1), status));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lastTechnology = ghosts.get(i).getTechnology();
                        lastCid = ghosts.get(i).getLongCid();

                    } else if (!ghosts.get(i).getLongCid().equals(lastCid)) {
                        String status = "Intercell Handover";
                        Log.e("NetworkService", "createTraceTable: =============================== " + status);

                        try {
                            callTrace.add(generateCallTrace(ghosts.get(i), "Pre-" + status));
                            callTrace.add(generateCallTrace(ghosts.get(i + 1), status));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        lastCid = ghosts.get(i).getLongCid();
                    }

                }

                // The second-to-last sample carries the "Call Ended" row. The last one is the
                // CALL_ENDED sample from markCallTags. With fewer than two samples this throws,
                // and the outer catch leaves callTrace unset.
                ghosts.get(ghosts.size() - 2).setTimestamp(callData.getEndTimestamp());
                callTrace.add(generateCallTrace(ghosts.get(ghosts.size() - 2), "Call Ended"));
                callData.setCallTrace(callTrace);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            // The static counters start from 0 for each call. onPostExecute later copies them into
            // the call record.
            count2G = 0;
            count3G = 0;
            count4G = 0;
            callData = buildCallData();

            while (isCalling) {

                //check location permission
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is missing.
                    Log.e("NetworkService", "doInBackground: NO PERMISSION ACCESS_FINE_LOCATION ");
                    return null;
                }

                try {
                    // Each loop step only asks for a location. The sample is built in the
                    // callback, so the number of samples can differ from the number of loop steps.
                    locationRequest = LocationServices.getFusedLocationProviderClient(context).getLastLocation();
                    locationRequest.addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            try {
                                NetworkService.lastLocation = task.getResult();

                                location = task.getResult();
                                if (callData.getLatitude() == null) {
                                    if (location != null) {
                                        callData.setLatitude(String.valueOf(location.getLatitude()));
                                        callData.setLongitude(String.valueOf(location.getLongitude()));
                                        if (location.getSpeed() > 0) {
                                            callData.setSpeed(String.valueOf(location.getSpeed() * 3.6));
                                        }
                                        callData.setAccuracy(String.valueOf(location.getAccuracy()));
                                        callData.setAltitude(String.valueOf(location.getAltitude()));
                                    }
                                }

                                try {
                                    readSignalStrength();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    readLteSignal();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    updateNeighbourCells(simSlot);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                NetworkDataGhost networkData = buildNetworkData();
                                if (networkData != null) {

                                    if ("2G".equals(networkData.getTechnology())) {
                                        count2G++;
                                    }
                                    if ("3G".equals(networkData.getTechnology())) {
                                        count3G++;
                                    }
                                    if ("4G".equals(networkData.getTechnology())) {
                                        count4G++;
                                    }

                                    if ("2G".equals(networkData.getTechnology())) {
                                        callData.setTime2G(callData.getTime2G() + 1);
                                    }
                                    if ("3G".equals(networkData.getTechnology())) {
                                        callData.setTime3G(callData.getTime3G() + 1);
                                    }
                                    if ("4G".equals(networkData.getTechnology())) {
                                        callData.setTime4G(callData.getTime4G() + 1);
                                    }

                                    ghosts.add(networkData);
                                    Log.i("NetworkService", "doInBackground: networkData = " + new JsonMapper().toJson(networkData));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Samples are about 1 s apart, which markCallTags relies on when it uses
                    // seconds as a sample index.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Updates the ids of the registered serving cell, not of neighbours. band is reset first,
         * so a pass with no matching cell leaves it null.
         */
        public void updateNeighbourCells(int simSlot) {
            band = null;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permission is missing.
                Log.e("NetworkService", "getAllNeighboursCellInfo: NO PERMISSION: ACCESS_COARSE_LOCATION");
                return;
            }

            List<CellInfo> allCellInfoList = telephony.getAllCellInfo();
            int index = 0;

            if (allCellInfoList != null) {
                for (CellInfo cellInfo : allCellInfoList) {

                    if (cellInfo instanceof CellInfoGsm) {
                        CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                        CellIdentityGsm cellIdentity = gsm.getCellIdentity();


                        if (gsm.isRegistered()) {
                            if (networkMcc != null && networkMcc.equals(cellIdentity.getMcc() + "")) {
                                // The MNC is padded to two digits to match the network operator
                                // string: 1 becomes "01" and 310 stays "310".
                                if (networkMnc != null && networkMnc.equals(String.format("%02d", cellIdentity.getMnc()))) {
                                    // With two SIMs, the first entry in the list is taken as slot
                                    // 1 and any later entry as slot 2. index counts every entry,
                                    // registered or not.
                                    if (!hasDualSim() || (index == 0 && simSlot == 1) || (index != 0 && simSlot == 2)) {
                                        // For example, cell id 0x1A2B3C gives cid 0x2B3C = 11,068
                                        // and RNC 0x1A = 26.
                                        longCid = cellIdentity.getCid() + "";
                                        lac = cellIdentity.getLac() + "";                       //MUST BE 16 BIT
                                        cid = cellIdentity.getCid() % 0x10000 + "";             //MUST BE 16 BIT
                                        lteEnb = null;
                                        wcdmaRnc = cellIdentity.getCid() / 0x10000 + "";        // 65,536
                                        // The channel number getters exist from API 24.
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            band = app.tasks.CoverageTask.gsmBandFor(cellIdentity.getArfcn());
                                        }
                                    }
                                }
                            }
                        }


                    } else if (cellInfo instanceof CellInfoWcdma) {
                        CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                        CellSignalStrengthWcdma cellSignal = wcdma.getCellSignalStrength();
                        CellIdentityWcdma cellIdentity = wcdma.getCellIdentity();

                        if (wcdma.isRegistered()) {
                            if (networkMcc != null && networkMcc.equals(cellIdentity.getMcc() + "")) {
                                if (networkMnc != null && networkMnc.equals(String.format("%02d", cellIdentity.getMnc()))) {
                                    if (!hasDualSim() || (index == 0 && simSlot == 1) || (index != 0 && simSlot == 2)) {
                                        longCid = cellIdentity.getCid() + "";
                                        lac = cellIdentity.getLac() + "";                       //MUST BE 16 BIT
                                        cid = cellIdentity.getCid() % 0x10000 + "";             //MUST BE 16 BIT
                                        lteEnb = null;
                                        wcdmaRnc = cellIdentity.getCid() / 0x10000 + "";        // 65,536
                                        wcdmaPsc = cellIdentity.getPsc() + "";

                                        // Only readings below -51 dBm replace the RSCP.
                                        if (cellSignal.getDbm() < -51) {
                                            wcdmaRscp = String.valueOf(cellSignal.getDbm());
                                        }

                                        if (Build.VERSION.SDK_INT >= 24) {
                                            band = app.tasks.CoverageTask.umtsBandFor(cellIdentity.getUarfcn());
                                        }
                                    }
                                }
                            }
                        }

                    } else if (cellInfo instanceof CellInfoLte) {
                        CellInfoLte lte = (CellInfoLte) cellInfo;
                        CellSignalStrengthLte cellSignal = lte.getCellSignalStrength();
                        CellIdentityLte cellIdentity = lte.getCellIdentity();
                        String cellSignalStr = cellSignal.toString().replaceAll("CellSignalStrengthLte: ", "");
                        String[] vals = cellSignalStr.split(" ");

                        String rsrp = vals[1].split("=")[1];
                        String rsrq = vals[2].split("=")[1];
                        String rssnr = vals[3].split("=")[1];

                        if (Math.abs(Integer.valueOf(rsrp)) > 160) {
                            int rsrpNew = Integer.valueOf(rsrp) / 10;
                            rsrp = String.valueOf(rsrpNew);
                        }
                        if (Math.abs(Integer.valueOf(rsrq)) > 25) {
                            int rsrqNew = Integer.valueOf(rsrq) / 10;
                            rsrq = String.valueOf(rsrqNew);
                        }
                        if (Math.abs(Integer.valueOf(rssnr)) > 100) {
                            int rssnrNew = Integer.valueOf(rssnr) / 10;
                            rssnr = String.valueOf(rssnrNew);
                        }

                        if (lte.isRegistered()) {
                            if (networkMcc != null && networkMcc.equals(cellIdentity.getMcc() + "")) {
                                if (networkMnc != null && networkMnc.equals(String.format("%02d", cellIdentity.getMnc()))) {
                                    if (!hasDualSim() || (index == 0 && simSlot == 1) || (index != 0 && simSlot == 2)) {
                                        // The low 8 bits are the cell and the rest is the eNB. For
                                        // example, CI 0x1A2B3C gives cell 0x3C = 60 and eNB 0x1A2B
                                        // = 6,699.
                                        longCid = cellIdentity.getCi() + "";
                                        lac = cellIdentity.getTac() + "";                       //MUST BE 16 BIT
                                        cid = cellIdentity.getCi() % 0x100 + "";                //MUST BE 8 BIT
                                        lteEnb = (cellIdentity.getCi() - cellIdentity.getCi() % 0x100) / 0x100 + "";
                                        wcdmaRnc = null;

                                        ltePci = cellIdentity.getPci() + "";
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            band = app.tasks.CoverageTask.lteBandFor(cellIdentity.getEarfcn());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    index++;
                }
            } else {
                Log.d("NetworkService", "allCellInfoList = null");
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - END CALL TASK");

            callData.setEndTimestamp(QoeUtils.getMillisTimestamp());

            // The whole evaluation runs 2.5 s after sampling stops, on the main thread. Its first
            // step reads the finished call back from the system call log.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                            try {
                                long inCallDurationMillis = getLastCallDuration(); // answered part, from the call log
                                NetworkService.this.lastPhoneNumber = callData.getPhoneNumber();

                                long totalCallDurationMillis;
                                // For MO calls the total is off-hook to idle. For MT calls it is
                                // ring start to idle, so ringing time counts toward the total.
                                if (callType.equals("Mobile Originated")) {
                                    //Aggiungere Durata totale chiamata
                                    callData.setTotalDuration((double) callDuration / 1000);
                                    totalCallDurationMillis = callDuration;
                                } else {
                                    //Aggiungere Durata totale chiamata
                                    callData.setTotalDuration((double) ringDuration / 1000);
                                    totalCallDurationMillis = ringDuration;
                                }

                                // The part of the call before it was answered. For example,
                                // off-hook to idle of 45,300 ms with 38 s in the call log gives
                                // 7,300 ms, stored as "7". It is stored only when both values are
                                // positive, so unanswered calls and log mismatches leave it empty.
                                long callConnectionMillis = totalCallDurationMillis - inCallDurationMillis;


                                if (inCallDurationMillis > 0 && callConnectionMillis > 0) {
                                    if (callType.equals("Mobile Originated")) {
                                        //Aggiungere tempo di connessione chiamata MO
                                        callData.setCallConnectionTime((callConnectionMillis / 1000) + "");
                                    } else {
                                        //Aggiungere tempo di connessione chiamata MT
                                        callData.setCallConnectionTimeMT((callConnectionMillis / 1000) + "");
                                    }
                                }

                                if (inCallDurationMillis > 0) {
                                    //Aggiungere tempo in chiamata
                                    callData.setInCallDuration((inCallDurationMillis / 1000) + "");
                                }

                                //Tempo di chiamata diviso in tecnologie
                                callData.setTime2G(count2G);
                                callData.setTime3G(count3G);
                                callData.setTime4G(count4G);

                                // Tagging must come before detectVoLte and detectSrvcc, because
                                // both select samples by the tags set here.
                                markCallTags(ghosts);

                                callData.setCSFB(detectVoLte(ghosts));
                                callData.setSRVCC(detectSrvcc(ghosts));

                                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                                    callData.setCSFB("N/A");
                                    callData.setSRVCC("N/A");
                                }

                                callData.setTechnologyEnd(ghosts.get(ghosts.size() - 2).getTechnology());

                                // A CSFB result rules out SRVCC for the same call.
                                if (callData.getCSFB().equals("Yes")) {
                                    callData.setSRVCC("No");
                                }

                                // The order decides the label. A call that started on 2G or 3G is
                                // always "2G/3G", whatever happened after. CSFB is checked before
                                // VoLTE.
                                if (callData.getTechnology().equals("2G") || callData.getTechnology().equals("3G")) {
                                    callData.setClassification("2G/3G");

                                } else if (callData.getCSFB().equals("Yes")) {
                                    callData.setClassification("4G (CSFB)");
                                    if (callData.getTechnologyEnd().equals("4G")) {
                                        // With CSFB the end technology is taken from the newest
                                        // sample that is not 4G. If every sample is 4G, the value
                                        // is left as it was.
                                        for (int i = ghosts.size() - 1; i >= 0; i--) {
                                            if (!ghosts.get(i).getTechnology().equals("4G")) {
                                                callData.setTechnologyEnd(ghosts.get(i).getTechnology());
                                                break;
                                            }
                                        }
                                    }

                                } else if (callData.getVoLTE().equals("Yes")) {
                                    callData.setClassification("VoLTE");

                                } else if (callData.getTechnology().equals("4G")) {
                                    if (!callData.getTechnologyEnd().equals("4G")) {
                                        callData.setClassification("4G");

                                        if (callData.getCallTrace().size() > 0) {
                                            if (callData.getTechnology().equals("4G") && !callData.getCallTrace().get(0).getTechnology().equals("4G")) {
                                                CallTrace ctr = new CallTrace();
                                                ctr.setTechnology("4G");
                                                ctr.setStatus("Call Started");
                                                ctr.setTimestamp(callData.getCallTrace().get(0).getTimestamp());

                                                callData.getCallTrace().remove(0);
                                                callData.getCallTrace().add(0, ctr);
                                            }
                                        }
                                    }
                                }

                                // The trace is built after classification, and
                                // computeCallDurations below needs its timestamps.
                                createTraceTable(ghosts);

                                // checkDropped was fixed at off-hook time: true when this call
                                // started less than 40 s after the previous one ended.
                                if (checkDropped) {
                                    checkForFailOrDropped();
                                }

                                computeCallDurations(callData);

                                //trigger call match
                                ArrayList<Trigger> triggers = (ArrayList<Trigger>) new JsonMapper().fromJson(QoeUtils.getStringPref(context, "triggerInfo"), new TypeToken<ArrayList<Trigger>>() {
                                }.getType());
                                // Triggers are checked only for answered calls. A call with no
                                // in-call time skips straight to storing.
                                if (triggers != null && callData.getInCallDuration() != null && Double.parseDouble(callData.getInCallDuration()) > 0) {

                                    for (Trigger trigger : triggers) {

                                        boolean condition2G = false;
                                        boolean condition3G = false;
                                        boolean condition4G = false;

                                        boolean conditionRecall = checkRecallCondition(trigger);
                                        Log.e("NetworkService", "run: CONDITION RECALL = " + conditionRecall);

                                        // an error while evaluating a condition counts as a met condition

                                        //check trigger 2G
                                        try {
                                            if (trigger.getTechnology().contains("2G")) {
                                                // Compared with the 2G time on callData, which
                                                // computeCallDurations has set to seconds by now.
                                                // The 3G and 4G checks below work the same way.
                                                boolean duration2G = callData.getTime2G() >= trigger.getDuration2G();
                                                switch (trigger.getSignalStrengthCondition2G()) {
                                                    case ">":
                                                        if (duration2G && Double.parseDouble(callData.getSignal2G()) > trigger.getSignalStrength2G()) {
                                                            condition2G = true;
                                                        }
                                                        break;
                                                    case ">=":
                                                        if (duration2G && Double.parseDouble(callData.getSignal2G()) >= trigger.getSignalStrength2G()) {
                                                            condition2G = true;
                                                        }
                                                        break;
                                                    case "<":
                                                        if (duration2G && Double.parseDouble(callData.getSignal2G()) < trigger.getSignalStrength2G()) {
                                                            condition2G = true;
                                                        }
                                                        break;
                                                    case "<=":
                                                        if (duration2G && Double.parseDouble(callData.getSignal2G()) <= trigger.getSignalStrength2G()) {
                                                            condition2G = true;
                                                        }
                                                        break;
                                                    case "=":
                                                        if (duration2G && Double.parseDouble(callData.getSignal2G()) == trigger.getSignalStrength2G()) {
                                                            condition2G = true;
                                                        }
                                                        break;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            condition2G = true;
                                        }
                                        //check trigger 3G
                                        try {
                                            if (trigger.getTechnology().contains("3G")) {
                                                boolean duration3G = callData.getTime3G() >= trigger.getDuration3G();
                                                switch (trigger.getSignalStrengthCondition3G()) {
                                                    case ">":
                                                        if (duration3G && Double.parseDouble(callData.getSignal3G()) > trigger.getSignalStrength3G()) {
                                                            condition3G = true;
                                                        }
                                                        break;
                                                    case ">=":
                                                        if (duration3G && Double.parseDouble(callData.getSignal3G()) >= trigger.getSignalStrength3G()) {
                                                            condition3G = true;
                                                        }
                                                        break;
                                                    case "<":
                                                        if (duration3G && Double.parseDouble(callData.getSignal3G()) < trigger.getSignalStrength3G()) {
                                                            condition3G = true;
                                                        }
                                                        break;
                                                    case "<=":
                                                        if (duration3G && Double.parseDouble(callData.getSignal3G()) <= trigger.getSignalStrength3G()) {
                                                            condition3G = true;
                                                        }
                                                        break;
                                                    case "=":
                                                        if (duration3G && Double.parseDouble(callData.getSignal3G()) == trigger.getSignalStrength3G()) {
                                                            condition3G = true;
                                                        }
                                                        break;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            condition3G = true;
                                        }
                                        //check trigger 4G
                                        try {
                                            if (trigger.getTechnology().contains("4G")) {
                                                boolean duration4G = callData.getTime4G() >= trigger.getDuration4G();
                                                if (duration4G) {
                                                    switch (trigger.getSignalStrengthCondition4G()) {
                                                        case ">":
                                                            if (Double.parseDouble(callData.getSignal4G()) > trigger.getSignalStrength4G()) {
                                                                condition4G = true;
                                                            }
                                                            break;
                                                        case ">=":
                                                            if (Double.parseDouble(callData.getSignal4G()) >= trigger.getSignalStrength4G()) {
                                                                condition4G = true;
                                                            }
                                                            Log.e("NetworkService", "run: >=");
                                                            break;
                                                        case "<":
                                                            if (Double.parseDouble(callData.getSignal4G()) < trigger.getSignalStrength4G()) {
                                                                condition4G = true;
                                                            }
                                                            Log.e("NetworkService", "run: >");
                                                            break;
                                                        case "<=":
                                                            if (Double.parseDouble(callData.getSignal4G()) <= trigger.getSignalStrength4G()) {
                                                                condition4G = true;
                                                            }
                                                            break;
                                                        case "=":
                                                            if (Double.parseDouble(callData.getSignal4G()) == trigger.getSignalStrength4G()) {
                                                                condition4G = true;
                                                            }
                                                            break;
                                                        default:
                                                            Log.e("NetworkService", "run: MALEDETTO " + trigger.getSignalStrengthCondition4G());
                                                            break;
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            condition4G = true;
                                        }

                                        if (trigger.getType().equals("Call in Position") && trigger.getPosition3GSOList() != null) {
                                            Log.w("NetworkService", "onComplete: TROVATO TRIGGER Call in Position");
                                            AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - TROVATO TRIGGER Call in Position");

                                            // Any one technology condition or a recall is enough.
                                            // A trigger whose technology list leaves out a
                                            // technology keeps that condition false.
                                            if (condition2G || condition3G || condition4G || conditionRecall) {
                                                for (Position3GSO position : trigger.getPosition3GSOList()) {
                                                    try {
                                                        Log.e("NetworkService", "run: DISTANCE FROM = " + QoeUtils.distanceMeters(Double.parseDouble(position.getLatitude()), Double.parseDouble(position.getLongitude()), Double.parseDouble(callData.getLatitude()), Double.parseDouble(callData.getLongitude())));

                                                        Log.w("NetworkService", "run: RADIUST PARSE = " + Double.parseDouble(position.getRadius()));

                                                        // The position radius is in kilometres, so "0.5"
                                                        // means a match within 500 m of the call's location.
                                                        if (QoeUtils.distanceMeters(Double.parseDouble(position.getLatitude()), Double.parseDouble(position.getLongitude()), Double.parseDouble(callData.getLatitude()), Double.parseDouble(callData.getLongitude())) <= Double.parseDouble(position.getRadius()) * 1000) {
                                                            //trigger scattato per intero
                                                            Log.e("NetworkService", "onComplete: SCATTATO TRIGGER " + new JsonMapper().toJson(trigger));

                                                            if (checkTriggerStartConditions(trigger, callData)) {
                                                                Log.e("NetworkService", "onComplete: SCATTATO TRIGGER VALIDATO");

                                                                new StartTriggerTask(getApplicationContext(), trigger, callData, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                                AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - SCATTATO TRIGGER Call in Position");
                                                                // The first trigger that passes its start checks
                                                                // ends the evaluation. Later triggers are not looked
                                                                // at, and the call row is then stored by
                                                                // StartTriggerTask instead of below.
                                                                return;
                                                            }
                                                            AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - NON SCATTATO TRIGGER Call in Position");

                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - TRIGGER Call in Position NON SCATTATO condition2G=" + condition2G + "condition3G=" + condition3G + "condition4G=" + condition4G + "conditionRecall=" + conditionRecall);
                                            }
                                        }

                                        if (trigger.getType().equals("Only Call")) {
                                            Log.w("NetworkService", "onComplete: TROVATO TRIGGER Only Call");
                                            AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - TROVATO TRIGGER Only Call");

                                            if (condition2G || condition3G || condition4G || conditionRecall) {
                                                Log.e("NetworkService", "onComplete: SCATTATO TRIGGER " + new JsonMapper().toJson(trigger));

                                                if (checkTriggerStartConditions(trigger, callData)) {
                                                    Log.e("NetworkService", "onComplete: SCATTATO TRIGGER VALIDATO");

                                                    new StartTriggerTask(getApplicationContext(), trigger, callData, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - SCATTATO TRIGGER Only Call");
                                                    return;
                                                }
                                                AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - NON SCATTATO TRIGGER Only Call");
                                            } else {
                                                AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - TRIGGER Only Call NON SCATTATO condition2G=" + condition2G + "condition3G=" + condition3G + "condition4G=" + condition4G + "conditionRecall=" + conditionRecall);
                                            }
                                        }
                                    }

                                } else {
                                    if (callData.getInCallDuration() == null) {
                                        Log.e("NetworkService", "onComplete: NOT ANSWERED");

                                        AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - CALL NOT ANSWERED");

                                    } else {
                                        Log.e("NetworkService", "onComplete: TRIGGERS NULL");
                                    }
                                }

                                // no trigger started: the call data is stored here
                                if (callData.getClassification() != null) {
                                    if (callData.getClassification() != null) {
                                        CallDataStore callDataStore = new CallDataStore(getApplicationContext());
                                        Log.e("NetworkService", "run: INSET CALL DATA ESTERNO = " + new JsonMapper().toJson(callData));

                                        boolean insert = callDataStore.insert(callData);
                                        AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - INSERIMENTO DB QoE " + (insert ? "SUCCESS" : "FAILED"));
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute  (line " + getCallerLine() + ") - ERROR " + e.getCause() + "/n" + e.getMessage());
                            }
                        }
                    },
                    2500);
        }

        /**
         * Picks the telephony manager for the slot and starts a signal listener on the default
         * voice subscription. That listener refreshes the readings between samples.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPreExecute (line " + getCallerLine() + ") - START CALL TASK");

            if (simSlot == 1) {
                telephony = telephonySim1;
            } else {
                telephony = telephonySim2;
            }

            telephonyForCall = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                telephonyForCall = telephonyForCall.createForSubscriptionId(getDefaultVoiceSubId());
            }

            signalListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrengthPhone) {
                    signalStrength = signalStrengthPhone;
                    readSignalStrength();
                    readLteSignal();

                    updateNeighbourCells(simSlot);

                    // From API 30 the per-technology readings are applied after the older readers,
                    // so they take precedence.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        for (CellSignalStrength css : signalStrength.getCellSignalStrengths()) {
                            if (css instanceof CellSignalStrengthLte) {
                                CellSignalStrengthLte cssLte = (CellSignalStrengthLte) css;
                                lteRsrp = cssLte.getRsrp() + "";
                                lteRsrq = cssLte.getRsrq() + "";
                                lteSnr = cssLte.getRssnr() + "";

                            } else if (css instanceof CellSignalStrengthWcdma) {
                                CellSignalStrengthWcdma cssWcdma = (CellSignalStrengthWcdma) css;
                                wcdmaRscp = String.valueOf(cssWcdma.getDbm());

                            } else if (css instanceof CellSignalStrengthGsm) {
                                CellSignalStrengthGsm cssGsm = (CellSignalStrengthGsm) css;
                                gsmRxLev = String.valueOf(cssGsm.getDbm());

                            }
                        }
                    }

                }
            };


            try {
                telephonyForCall.listen(signalListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR
                        | PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR | PhoneStateListener.LISTEN_CELL_LOCATION
                        | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                        | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                        | PhoneStateListener.LISTEN_CELL_INFO);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each new call resets the shared attempt counter, which also gives a pending trigger
            // retry from an earlier call a fresh budget.
            retryCount = 0;
        }

    }

    /**
     * Handles airplane mode, Wi-Fi changes, shutdown and the low-battery stop for the service.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_AIRPLANE_MODE_CHANGED:
                    if (isAirplaneModeOn(context)) {
                        Log.e("NetworkService", "onReceive: AIRPLANE MODE - ON");
                    } else {
                        Log.e("NetworkService", "onReceive: AIRPLANE MODE - OFF");
                        // Turning airplane mode off starts the 20 s window in which CoverageTask
                        // writes no rows.
                        airplaneModeTime = System.currentTimeMillis();
                    }
                    break;

                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null) {
                        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            // Wi-Fi time is kept apart from the cellular interval, which keeps
                            // running. The start is taken only on the change to Wi-Fi, and the
                            // interval is saved when a non-Wi-Fi network becomes active.
                            if (!wifiConnected) {
                                wifiStartTimeMillis = System.currentTimeMillis();
                            }
                            wifiConnected = true;

                        } else {
                            if (wifiConnected) {
                                saveConnectivity(wifiStartTimeMillis, System.currentTimeMillis(), "WIFI");
                            }
                            wifiConnected = false;
                        }
                    } else {
                        wifiConnected = false;
                    }

                    // Every connectivity broadcast adds a log entry, even when the technology did
                    // not change.
                    String newTech = getCurrentTechnology();
                    writeTechnologyLog(System.currentTimeMillis(), newTech);
                    break;

                case Intent.ACTION_SHUTDOWN:
                    Log.e("NetworkService", "onReceive: android.intent.action.ACTION_SHUTDOWN");
                    // While this is set, no coverage task is started when service is lost.
                    shuttingDown = true;
                    break;

                case "STOP_NETWORK_SERVICE_QOE": //Low battery case
                    Log.e("NetworkService", "onReceive: CHIUDO NETWORK SERVICE LOW BATTERY");
                    stopSelf();
                    break;
            }
        }
    }

    /**
     * Splits one interval of a technology into rows of at most 3600 s, each keyed by its local
     * clock hour. Durations are cut down to whole seconds, so an interval under 1000 ms writes
     * nothing. The start must not be after the end: a negative difference takes the short branch
     * and yields a non-positive second count, which is not stored.
     */
    private void saveConnectivity(long startTimeMillis, long endTimeMillis, String technology) {

        Log.e("NetworkService", "calculateAndInsertConnectivityData: CHIAMO CALCULATE CONNECTIVITY " + technology);

        long diffInMillies = endTimeMillis - startTimeMillis;

        // Hour boundaries come from the default time zone. For a start of 10:50:00.000 and an end
        // of 12:10:00.000, the gap is 4,800,000 ms and 600,000 ms remain to the next hour, so the
        // long branch runs.
        long millisecondsUntilNextHour = millisUntilNextHour(toCalendar(new Date(startTimeMillis)));
        new ConnectivityDataStore(getApplicationContext());

        // Worked example with the times above. The first row is keyed 10.00.00 with 600 s. One
        // full hour remains (4,200,000 / 3,600,000 = 1), so a middle row keyed 11.00.00 gets 3600
        // s. The leftover 600 s goes to a row keyed by the end hour, 12.00.00. The three rows add
        // up to 4800 s.
        if (diffInMillies > millisecondsUntilNextHour) {
            long remainMillis = diffInMillies - millisecondsUntilNextHour;
            long totHour = startTimeMillis + millisecondsUntilNextHour;

            //(sec)first: the part before the first full hour
            long firstSeconds = millisecondsUntilNextHour / 1000;
            if (firstSeconds > 0) {
                Connectivity connectivityItem = newConnectivity(technology);
                connectivityItem.setTimestamp(hourFormat.format(new Date(startTimeMillis)));
                // The first part is at most millisUntilNextHour, so this bound holds unless the
                // calendar fields are out of their normal ranges.
                if (firstSeconds <= 3600) {
                    connectivityItem.setDuration(firstSeconds + "");
                    ConnectivityDataStore.insert(connectivityItem);
                }
            }

            //(sec)hours loop
            long hours = remainMillis / 3600000;
            for (int i = 0; i < hours; i++) {
                remainMillis = remainMillis - 3600 * 1000;
                if (remainMillis > 0) {
                    Connectivity connectivityMiddle = newConnectivity(technology);
                    Date date = new Date(totHour + i * 3600000L);
                    // totHour lies on an hour boundary, so the full-precision format prints
                    // minutes and seconds as 00. The key matches the ones hourFormat gives for the
                    // first and last rows.
                    connectivityMiddle.setTimestamp(timestampFormat.format(date));
                    connectivityMiddle.setDuration("3600");
                    ConnectivityDataStore.insert(connectivityMiddle);
                }
            }

            //(left)last
            long sec = remainMillis / 1000;
            if (sec > 0) {
                Connectivity connectivityRemain = newConnectivity(technology);
                Date date = new Date(endTimeMillis);
                connectivityRemain.setTimestamp(hourFormat.format(date));
                if (sec <= 3600) {
                    connectivityRemain.setDuration(sec + "");
                    ConnectivityDataStore.insert(connectivityRemain);
                }
            }

        } else {
            long sec = diffInMillies / 1000;
            if (sec > 0) {
                Connectivity connectivityFew = newConnectivity(technology);
                Date date = new Date(startTimeMillis);
                connectivityFew.setTimestamp(hourFormat.format(date));
                if (sec <= 3600) {
                    connectivityFew.setDuration(sec + "");
                    ConnectivityDataStore.insert(connectivityFew);
                }
            }
        }

    }

    /**
     * Roaming comes from telephonySim1 whatever the technology or SIM of the row.
     */
    private Connectivity newConnectivity(String technology) {
        Connectivity connectivity = new Connectivity();
        connectivity.setIdClient(QoeUtils.getStringPref(getApplicationContext(), "idClient"));
        connectivity.setIdLicense(QoeUtils.getStringPref(getApplicationContext(), "ID_LICENSE"));
        connectivity.setIdAccount(QoeUtils.getStringPref(getApplicationContext(), "ID_ACCOUNT"));
        connectivity.setIdDevice(QoeUtils.getStringPref(getApplicationContext(), "ID_DEVICE"));
        connectivity.setType(technology);
        connectivity.setNetworkOperator(networkOperatorName);
        connectivity.setNetworkOperatorCountry(networkCountry);
        connectivity.setNetworkOperatorMcc(networkMcc);
        connectivity.setNetworkOperatorMnc(networkMnc);
        connectivity.setSimName(simOperatorName);
        connectivity.setSimCountry(simCountry);
        connectivity.setSimMcc(simMcc);
        connectivity.setSimMnc(simMnc);
        connectivity.setSimMccMnc(simMcc + simMnc);
        if (telephonySim1.isNetworkRoaming()) {
            connectivity.setRoaming("Y");
        } else {
            connectivity.setRoaming("N");
        }
        return connectivity;
    }

    /**
     * Recomputes the total and per-technology times in whole seconds. Both timestamps must use the
     * "yyyy-MM-dd HH.mm.ss" pattern. Any parse failure stops the method, and the fields keep their
     * earlier values.
     */
    public void computeCallDurations(CallData callData) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
            long startTime = format.parse(callData.getStartTimestamp()).getTime();
            int totalSeconds = (int) ((format.parse(callData.getEndTimestamp()).getTime() - startTime) / 1000);
            callData.setTotalDuration(totalSeconds);

            // connection times outside 0-70 seconds are discarded
            if (callData.getType().equals("Mobile Originated")) {
                if (callData.getCallConnectionTime() != null) {
                    double connectionTime = Double.parseDouble(callData.getCallConnectionTime());
                    if (connectionTime < 0 || connectionTime > 70) {
                        callData.setCallConnectionTime(null);
                    }
                }
            } else if (callData.getCallConnectionTimeMT() != null) {
                double connectionTime = Double.parseDouble(callData.getCallConnectionTimeMT());
                if (connectionTime < 0 || connectionTime > 70) {
                    callData.setCallConnectionTimeMT(null);
                }
            }

            if (callData.getCallTrace() != null && callData.getCallTrace().size() > 1) {
                // each interval between two trace rows is added to the technology of the earlier row
                String previousTechnology = "";
                long previousTime = 0;
                int seconds2G = 0;
                int seconds3G = 0;
                int seconds4G = 0;
                // Example: trace rows 4G at 10:00:00, 3G at 10:00:20 and 3G at 10:01:00 give 4G 20
                // s and 3G 40 s. Time after the last row is not counted, and intervals that start
                // on "5G NSA" or any other label are dropped.
                for (CallTrace callTrace : callData.getCallTrace()) {
                    long traceTime = format.parse(callTrace.getTimestamp()).getTime();
                    int elapsed;
                    if (previousTime == 0) {
                        elapsed = 0;
                    } else {
                        elapsed = (int) ((traceTime - previousTime) / 1000);
                    }
                    switch (previousTechnology) {
                        case "2G":
                            seconds2G += elapsed;
                            break;
                        case "3G":
                            seconds3G += elapsed;
                            break;
                        case "4G":
                            seconds4G += elapsed;
                            break;
                    }
                    previousTechnology = callTrace.getTechnology();
                    previousTime = traceTime;
                }
                callData.setTime2G(seconds2G);
                callData.setTime3G(seconds3G);
                callData.setTime4G(seconds4G);
            } else if (callData.getTechnology().equals(callData.getTechnologyEnd())) {
                switch (callData.getTechnology()) {
                    case "2G":
                        callData.setTime2G(totalSeconds);
                        break;
                    case "3G":
                        callData.setTime3G(totalSeconds);
                        break;
                    case "4G":
                        callData.setTime4G(totalSeconds);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the default time zone and locale, so the hour boundaries in saveConnectivity follow the
     * device's local clock.
     */
    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }


    public static int getCallerLine() {
        return findCallerLine();
    }

    /**
     * Returns the line number of the frame two places after the one whose method name equals the
     * constant, or -1 when no frame matches.
     */
    private static int findCallerLine() {
        final String CALLER_DETECTION_METHOD = "___8drrd3148796d_Xaf";

        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        boolean foundMyself = false;
        boolean returnNextLine = false;
        for (StackTraceElement element : trace) {
            String methodName = element.getMethodName();
            int trackedLineNumber = element.getLineNumber();

            if (foundMyself && returnNextLine) {
                return trackedLineNumber;
            }
            if (foundMyself) {
                returnNextLine = true;
            }

            if (methodName.equals(CALLER_DETECTION_METHOD)) {
                foundMyself = true;
            }
        }

        return -1;
    }

    /**
     * Ottiene l'id sottoscrizione utilizzata per i dati
     */
    public int getDefaultDataSubId() {
        // -1 means no subscription. Before API 24, or when the public call gives -1, a method is
        // looked up by name through reflection. Failure returns -1.
        SubscriptionManager subscriptionManager = (SubscriptionManager)this.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int subId = SubscriptionManager.getDefaultDataSubscriptionId();
            if(subId != -1) {
                return subId;
            }
        }
        try {
            Class<?> cls = Class.forName(subscriptionManager.getClass().getName());
            try {
                Method method = cls.getMethod("getDefaultDataSubId");
                try {
                    return (Integer) method.invoke(subscriptionManager);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Same lookup as getDefaultDataSubId, for the default voice subscription.
     */
    public int getDefaultVoiceSubId() {
        SubscriptionManager subscriptionManager = (SubscriptionManager)this.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int subId = SubscriptionManager.getDefaultVoiceSubscriptionId();
            if(subId != -1) {
                return subId;
            }
        }

        try {
            Class<?> cls = Class.forName(subscriptionManager.getClass().getName());
            try {
                Method method = cls.getMethod("getDefaultVoiceSubId");
                try {
                    return (Integer) method.invoke(subscriptionManager);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Started on the first loss of service. It runs until the listener sets inService again.
     */
    public class CoverageTask extends AsyncTask {

        Context context;

        public CoverageTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Polls every 2 s for as long as the service state is not in service, and that includes
         * emergency-only. Each location result may add one "No Service" row. The returned value is
         * whatever the last completed callback wrote before the loop ended.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            String[] response = {null};

            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                while (!inService) {

                    Task<Location> locationRequest = LocationServices.getFusedLocationProviderClient(context).getLastLocation();
                    locationRequest.addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {

                            try {
                                lastLocation = task.getResult();
                                // A low battery only skips this sample. The loop keeps polling
                                // until service comes back.
                                if (QoeUtils.getBatteryLevel(getApplicationContext()) < QoeUtils.getIntPref(getApplicationContext(), "minBatteryPercentageOutOfService")) {
                                    response[0] = "LOW_BATTERY";

                                    return;
                                }

                                // No rows are written within 20 s of boot or of airplane mode
                                // being turned off. Service loss is expected at those times.
                                if (System.currentTimeMillis() - GhostReceiver.bootTimeMillis < 20000) {
                                    return;
                                }

                                if ((System.currentTimeMillis() - airplaneModeTime) < 20000) {
                                    return;
                                }

                                if (isBadAccuracy(task.getResult().getAccuracy())) {
                                    return;
                                }

                                // A row is written only after moving at least outOfServiceDistance
                                // metres from the last logged position. That position is updated
                                // only when a row is about to be written.
                                if (isSamePosition(task.getResult())) //if out of service, we log only if there is no signal on the previous positions (in a radius X)
                                {
                                    response[0] = "SAME_POSITION";
                                    return;
                                } else {
                                    QoeUtils.saveStringPref(getApplicationContext(), "lastLatitudeOutOfService", String.valueOf(task.getResult().getLatitude()));
                                    QoeUtils.saveStringPref(getApplicationContext(), "lastLongitudeOutOfService", String.valueOf(task.getResult().getLongitude()));
                                }

                                CoverageData coverageData = new CoverageData();
                                coverageData.setType("No Service");
                                coverageData.setIdClient(QoeUtils.getStringPref(context, "idClient"));
                                coverageData.setIdLicense(QoeUtils.getStringPref(context, "ID_LICENSE"));
                                coverageData.setIdAccount(QoeUtils.getStringPref(context, "ID_ACCOUNT"));
                                coverageData.setDeviceManufacturer(Build.MANUFACTURER);
                                coverageData.setDeviceName(ClientHelper.getDeviceName());
                                coverageData.setDeviceModel(Build.MODEL);
                                coverageData.setDeviceOsVersion(Build.VERSION.RELEASE);
                                coverageData.setDeviceApi(String.valueOf(Build.VERSION.SDK_INT));
                                coverageData.setDeviceBuild(Build.ID + "." + Build.VERSION.INCREMENTAL);
                                coverageData.setDeviceCodeName(String.format("%s/%s (%s) ", Build.PRODUCT, Build.DEVICE, Build.ID));

                                coverageData.setLatitude(String.valueOf(task.getResult().getLatitude()));
                                coverageData.setLongitude(String.valueOf(task.getResult().getLongitude()));

                                coverageData.setTimestamp(QoeUtils.getCurrentDateTime());
                                coverageData.setIdClient(QoeUtils.getStringPref(context, "idClient"));

                                coverageData.setSimName(simOperatorName);
                                coverageData.setSimCountry(simCountry);
                                coverageData.setSimMcc(simMcc);
                                coverageData.setSimMnc(simMnc);
                                coverageData.setSimMccMnc(simMcc + simMnc);

                                coverageData.setAccuracy(String.valueOf(task.getResult().getAccuracy()));
                                coverageData.setAltitude(String.valueOf(task.getResult().getAltitude()));
                                if (task.getResult().getSpeed() > 0) {
                                    coverageData.setSpeed(String.valueOf(task.getResult().getSpeed() * 3.6));
                                }

                                // The emergency-only row carries the cell ids read in the
                                // listener. The out-of-service row has none, because those fields
                                // were cleared.
                                if (emergencyOnly) {
                                    coverageData.setTechnology("Emergency Only");
                                    coverageData.setLongCid(longCid);
                                    coverageData.setCid(cid);
                                } else if (outOfService) {
                                    coverageData.setTechnology("Out of Service");
                                }

                                QoeDatabaseUtils.insertData(context, new JsonMapper().toJson(coverageData), "coverageData");

                                response[0] = new JsonMapper().toJson(coverageData);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                return response[0];

            } else {
                Log.e("NetworkService", "onStartJob: NO ACCESS FINE LOCATION PERMISSION");
                return "NO_PERMISSION";
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (o != null) {
                if (((String) o).equals("SAME POSITION")) {
                    Toast.makeText(context, "OUT OF SERVICE:\nNot inserted (same position)", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends a call and its trigger to the server, retrying on failure, and stores the call row
     * after each attempt.
     */
    public class StartTriggerTask extends AsyncTask {

        Context context;
        Trigger trigger;
        CallData callData;
        Position3GSO position;

        public StartTriggerTask(Context context, Trigger trigger, CallData callData, Position3GSO position3GSO) {
            this.context = context;
            this.trigger = trigger;
            this.callData = callData;
            this.position = position3GSO;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // retryCount is shared by every StartTriggerTask in the service. It counts attempts
            // and is raised before each request.
            NetworkService.this.retryCount++;

            Log.e("StartTriggerTask", "doInBackground: START TRIGGER TASKKKKKKKKKKKK  TENTATIVO ==========   " + retryCount);

            Map body = new HashMap<>();
            body.put("action", "insertCallAndTriggered");
            body.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));
            body.put("idAccount", QoeUtils.getStringPref(context, "ID_ACCOUNT"));
            body.put("idClient", QoeUtils.getStringPref(context, "idClient"));
            body.put("idTrigger", trigger.getId());
            body.put("idSurvey", trigger.getSurveyInfo().getId());
            body.put("idProject", trigger.getIdProject());

            callData.setTag(trigger.getTag());
            callData.setIdProject(trigger.getIdProject());

            body.put("callData", new JsonMapper().toJson(callData));

            Position3GSO positionToSend = new Position3GSO();
            positionToSend.setLatitude(callData.getLatitude());
            positionToSend.setLongitude(callData.getLongitude());
            positionToSend.setType("APP");
            positionToSend.setIdTrigger(trigger.getId());
            positionToSend.setTag(trigger.getTag());
            positionToSend.setRadius(QoeUtils.getStringPref(context, "radiusCall"));
            positionToSend.setIdProject(trigger.getIdProject());

            body.put("positionData", new JsonMapper().toJson(positionToSend));

            try {
                Map response = HttpUtil.post(QoeUtils.getStringPref(context, "url_server_client") + "mobile/_3GSOInterface.php", body);
                // Only a "200" code with a body is passed on. Anything else returns null and is
                // handled as a failed attempt.
                if (response.get("codeResponse") != null) {
                    if (((String) response.get("codeResponse")).equals("200")) {
                        if (response.get("bodyResponse") != null) {
                            Log.i("StartTriggerTask", "doInBackground: SERVER RESPONSE BODY: " + (String) response.get("bodyResponse"));
                            return response.get("bodyResponse");
                        } else {
                            Log.w("StartTriggerTask", "doInBackground: SERVER RESPONSE BODY IS EMPTY");
                        }
                    } else {
                        Log.w("StartTriggerTask", "doInBackground: SERVER RESPONSE CODE: " + (String) response.get("codeResponse"));
                    }
                } else {
                    Log.e("StartTriggerTask", "doInBackground: SERVER RESPONSE IS NULL");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (o != null) {
                    String response = (String) o;
                    ServerResponseStartTriggerAndCall serverResponse = new JsonMapper().fromJson(response, ServerResponseStartTriggerAndCall.class);

                    if ("SUCCESS".equals(serverResponse.getResponse())) {

                        callData.setIdTriggered(serverResponse.getIdTriggered());

                        retryCount = 0;

                        if (position != null) {
                            // The cooldown record keeps the radius in metres. "Only Call" triggers
                            // save an empty record, which is used only for its timestamp.
                            QoeUtils.saveStringPref(getApplicationContext(), "lastTrigger_" + trigger.getId(), new JsonMapper().toJson(new LastTrigger3GSO(Double.parseDouble(position.getRadius()) * 1000, Double.parseDouble(position.getLatitude()), Double.parseDouble(position.getLongitude()))));
                        } else {
                            QoeUtils.saveStringPref(getApplicationContext(), "lastTrigger_" + trigger.getId(), new JsonMapper().toJson(new LastTrigger3GSO()));
                        }
                    } else {
                        // Attempts 1 to 3 schedule another try 30 s later. After the fourth
                        // failure the counter goes back to 0 and the trigger is dropped.
                        if (retryCount < 4) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new StartTriggerTask(getApplicationContext(), trigger, callData, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }, 30000);
                        } else {
                            retryCount = 0;
                        }
                    }

                } else {
                    if (retryCount < 4) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new StartTriggerTask(getApplicationContext(), trigger, callData, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }, 30000);
                    } else {
                        retryCount = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (retryCount < 4) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new StartTriggerTask(getApplicationContext(), trigger, callData, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, 30000);
                } else {
                    retryCount = 0;
                }
            }

            try {
                if (callData.getClassification() != null) {
                    if (callData.getClassification() != null) {
                        CallDataStore callDataStore = new CallDataStore(getApplicationContext());
                        Log.e("StartTriggerTask", "run: INSET CALL DATA INTERNO = " + new JsonMapper().toJson(callData));
                        boolean insert = callDataStore.insert(callData);
                        AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - INSERIMENTO DB QoE " + (insert ? "SUCCESS" : "FAILED"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * All checks use the current wall clock. Returns false outside the validity period, outside
     * today's time slot, or inside the cooldown of the last start saved for this trigger. With no
     * saved start, only the period and slot checks apply.
     */
    @SuppressLint("MissingPermission")
    private boolean checkTriggerStartConditions(Trigger trigger, CallData callData) {

        boolean timeSlot, startPeriod, endPeriod;

        //Verifico validità periodo
        startPeriod = System.currentTimeMillis() > QoeUtils.parseTimestampMillis(trigger.getStartPeriodValidity());
        endPeriod = System.currentTimeMillis() < QoeUtils.parseTimestampMillis(trigger.getEndPeriodValidity());
        if (!startPeriod || !endPeriod) {
            //timestamp fuori validità
            Log.e("NetworkService", "checkTriggerStartConditions: FUORI DATA DI VALIDITA'");
            return false;
        }
        //Verifico time slot validità
        timeSlot = System.currentTimeMillis() > QoeUtils.parseTimestampMillis(QoeUtils.getCurrentDate() + " " + trigger.getStartTimeslot()) && System.currentTimeMillis() < QoeUtils.parseTimestampMillis(QoeUtils.getCurrentDate() + " " + trigger.getEndTimeslot());
        if (!timeSlot) {
            //timestamp fuori slot orario
            Log.e("NetworkService", "checkTriggerStartConditions: FUORI TIME SLOT");
            return false;
        }
        LastTrigger3GSO savedLastTrigger = new JsonMapper().fromJson(QoeUtils.getStringPref(getApplicationContext(), "lastTrigger_" + trigger.getId()), LastTrigger3GSO.class);
        Log.e("NetworkService", "checkTriggerStartConditions: LAST TRIGGER " + new JsonMapper().toJson(savedLastTrigger));


        if (savedLastTrigger != null) {

            switch (trigger.getType()) {
                case "Only Call":
                    // Minutes to milliseconds. With timeBetweenCall = 30, the trigger stays
                    // blocked for 1,800,000 ms after its last start.
                    if (System.currentTimeMillis() < savedLastTrigger.getTimestamp() + (trigger.getTimeBetweenCall() * 60 * 1000)) {
                        Log.e("NetworkService", "checkTriggerStartConditions: INTERVALLO NON TRASCORSO trigger: " + trigger.getId());
                        AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - INTERVALLO NON TRASCORSO Only Call trigger: " + trigger.getId() + " LAST TRIGGER " + AppUtils.formatFileTimestamp(savedLastTrigger.getTimestamp()));
                        return false;
                    }

                    break;
                case "Only Position":
                    if (callData != null) {
                        // The saved radius is already in metres, because StartTriggerTask stores
                        // the kilometre value times 1000.
                        if (QoeUtils.distanceMeters(savedLastTrigger.getLatitude(), savedLastTrigger.getLongitude(), Double.parseDouble(callData.getLatitude()), Double.parseDouble(callData.getLongitude())) <= savedLastTrigger.getRadius() && System.currentTimeMillis() < savedLastTrigger.getTimestamp() + (trigger.getTimeInSamePosition() * 60 * 1000)) {
                            Log.e("NetworkService", "checkTriggerStartConditions: INTERVALLO NON TRASCORSO trigger: " + trigger.getId());
                            AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - INTERVALLO NON TRASCORSO Only Position trigger: " + trigger.getId() + " LAST TRIGGER " + AppUtils.formatFileTimestamp(savedLastTrigger.getTimestamp()));
                            return false;
                        }
                    }

                    break;
                case "Call in Position":
                    if (callData != null) {
                        // For "Call in Position" all three limits must hold to block: inside the
                        // saved radius, within the same-position time, and within the time between
                        // calls.
                        if (QoeUtils.distanceMeters(savedLastTrigger.getLatitude(), savedLastTrigger.getLongitude(), Double.parseDouble(callData.getLatitude()), Double.parseDouble(callData.getLongitude())) <= savedLastTrigger.getRadius() && System.currentTimeMillis() < savedLastTrigger.getTimestamp() + (trigger.getTimeInSamePosition() * 60 * 1000) && System.currentTimeMillis() < savedLastTrigger.getTimestamp() + (trigger.getTimeBetweenCall() * 60 * 1000)) {
                            Log.e("NetworkService", "checkTriggerStartConditions: INTERVALLO NON TRASCORSO trigger: " + trigger.getId());
                            AppUtils.writeLog(getApplicationContext(), "NetworkService - CallTask onPostExecute (line " + getCallerLine() + ") - INTERVALLO NON TRASCORSO Call in Position trigger: " + trigger.getId() + " LAST TRIGGER " + AppUtils.formatFileTimestamp(savedLastTrigger.getTimestamp()));
                            return false;
                        }

                    }
                    break;
            }
        }

        //tutti i controlli sono stati superati, ritorno true
        return true;
    }

    /**
     * A recall is the newest two call log entries having the same number, with the newer call
     * starting less than recallTime seconds after the older one ended. The newest entry is
     * normally the call just evaluated.
     */
    private boolean checkRecallCondition(Trigger trigger) {
        try {
            StringBuffer sb = new StringBuffer();
            Uri contacts = CallLog.Calls.CONTENT_URI;
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                Log.e("NetworkService", "getCallDetails: NO PERMISSION");
                return false;
            }

            Cursor managedCursor = getApplicationContext().getContentResolver().query(contacts, null, null, null, CallLog.Calls.DATE + " DESC");
            int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
            managedCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
            sb.append("Call Details :");

            // The two placeholder numbers differ, so with fewer than two log entries the numbers
            // never match and the result is false.
            String lastCallNum = "1";
            long lastCallDate = 0;

            String secondLastCallNum = "2";
            long secondLastCallDate = 0;
            long secondLastCallDuration = 0;

            int cnt = 0;

            while (managedCursor.moveToNext() && cnt < 2) {
                cnt++;
                if (cnt == 1) {
                    lastCallNum = managedCursor.getString(number);
                    lastCallDate = Long.parseLong(managedCursor.getString(date));
                    Log.e("NetworkService", "checkRecallCondition: DURATION LAST = " + Long.parseLong(managedCursor.getString(duration)));

                } else {
                    secondLastCallNum = managedCursor.getString(number);
                    secondLastCallDate = Long.parseLong(managedCursor.getString(date));
                    secondLastCallDuration = Long.parseLong(managedCursor.getString(duration));
                    Log.e("NetworkService", "checkRecallCondition: DURATION SECOND LAST = " + secondLastCallDuration);

                }
            }

            if (!lastCallNum.equals(secondLastCallNum)) {
                //numbers are different
                return false;
            }

            lastCallDate = lastCallDate / 1000; //in seconds

            // The call log date is in milliseconds and the duration in seconds. For example, an
            // older call at T lasting 60 s and a newer call at T + 90,000 ms give about 90 - 60 =
            // 30 s.
            long diff = lastCallDate - (secondLastCallDate + (secondLastCallDuration * 1000)) / 1000;

            //time in seconds between two calls
            return diff < trigger.getRecallTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Stores both the local time text, which uses the default locale, and the epoch milliseconds.
     */
    public void writeTechnologyLog(long timestamp, String technology) {
        Log.e("NetworkService", "writeTechnologyLog: CAMBIO TECNOLOGIA");
        try {
            TechnologyLog log = new TechnologyLog();
            log.setTechnology(technology);
            log.setTimestamp(dateTimeFormat.format(new Date(timestamp)));
            log.setTimestampEpoch(timestamp);

            new TechnologyLogDao(getApplicationContext()).insertTechnologyLog(log);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction("STOP_NETWORK_SERVICE_QOE"); //To stop the service when battery is low
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Always false when sending bad fixes is enabled. Otherwise accuracy is in metres: with a
     * limit of 50, a fix of 65 m is rejected.
     */
    private boolean isBadAccuracy(float accuracy) {
        boolean acc = false;

        if (QoeUtils.getBooleanPref(getApplicationContext(), "sendBadAccuracy")) {
            return false;
        }

        if (accuracy > QoeUtils.getIntPref(getApplicationContext(), "accuracyOutOfService")) {
            acc = true;
        }
        return acc;
    }

    /**
     * False when no out-of-service position has been saved. onCreate clears it, so the first loss
     * after start is always logged.
     */
    private boolean isSamePosition(Location location) {
        if (QoeUtils.getStringPref(getApplicationContext(), "lastLatitudeOutOfService") == null) {
            return false;
        }

        if (QoeUtils.getStringPref(getApplicationContext(), "lastLongitudeOutOfService") == null) {
            return false;
        }

        double startLatitude = Double.valueOf(QoeUtils.getStringPref(getApplicationContext(), "lastLatitudeOutOfService"));
        double startLongitude = Double.valueOf(QoeUtils.getStringPref(getApplicationContext(), "lastLongitudeOutOfService"));

        double distance = QoeUtils.distanceMeters(location.getLatitude(), location.getLongitude(), startLatitude, startLongitude);

        if (distance < QoeUtils.getIntPref(getApplicationContext(), "outOfServiceDistance")) {
            return true;
        }

        return false;
    }

}
