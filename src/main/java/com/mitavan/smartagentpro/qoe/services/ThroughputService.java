package com.mitavan.smartagentpro.qoe.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.qoe.models.Throughput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.db.ThroughputRepository;
import app.tasks.QoeUtils;
import json.JsonMapper;

/**
 * Passive throughput sampler. Once a second it reads the device byte counters (TrafficStats); a
 * run of seconds moving at least minDataSessionThroughput kbit/s in one direction is a data
 * session, stored when the rate drops as one "throughput" row (Mbit/s) through ThroughputRepository,
 * which validates it and keeps the counters below. Sessions are credited to the app in the
 * foreground when it is one of the configured "packages", else to "Other package". It also shows
 * the survey notification that StartTriggerTask announces with SURVEY_NOTIFICATION.
 */
public class ThroughputService extends Service {

    public static final String SURVEY_NOTIFICATION = "com.mitavan.smartagentpro.SURVEY_NOTIFICATION";

    /**
     * 0 while the service is not running.
     */
    public static long serviceStartedAt;

    public static int downloadSessionsStarted, downloadSessionsSaved;
    public static int downloadDiscardedThreshold, downloadDiscardedTime, downloadDiscardedMissing;
    public static int uploadSessionsStarted, uploadSessionsSaved;
    public static int uploadDiscardedThreshold, uploadDiscardedTime, uploadDiscardedMissing;

    /**
     * Filled by QoeStatusTask from the IP lookup and written into every row.
     */
    public static String ispName;
    public static String publicIp;

    static final String CHANNEL_ID = "com.mitavan.smartagentpro.qoe_Passive";
    private static final int NOTIFICATION_ID = 45;
    private static final int SURVEY_NOTIFICATION_ID = 46;
    private static final long TICK_MILLIS = 1000;

    private HandlerThread thread;
    private Handler handler;
    private boolean running;
    private Session download;
    private Session upload;
    private long lastRx, lastTx, lastTick;
    private String foregroundPackage;

    /**
     * One direction of traffic while it is above the threshold.
     */
    private class Session {
        final String type;
        long startMillis, endMillis, bytes;
        String appPackage, technologyStart, technologyEnd, maxNetType;

        Session(String type) {
            this.type = type;
        }
    }

    private final BroadcastReceiver surveyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSurveyNotification(intent);
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            try {
                sample();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextCompat.registerReceiver(this, surveyReceiver, new IntentFilter(SURVEY_NOTIFICATION), ContextCompat.RECEIVER_NOT_EXPORTED);
        thread = new HandlerThread("ThroughputService");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, buildNotification(this, "Passive Module - Throughput"));
        if (running)
            return START_STICKY;
        running = true;
        markStarted(System.currentTimeMillis());
        lastRx = TrafficStats.getTotalRxBytes();
        lastTx = TrafficStats.getTotalTxBytes();
        lastTick = System.currentTimeMillis();
        handler.postDelayed(tick, TICK_MILLIS);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(surveyReceiver);
        handler.removeCallbacks(tick);
        // Sessions still open are closed and stored before the thread ends.
        handler.post(new Runnable() {
            @Override
            public void run() {
                download = close(download);
                upload = close(upload);
            }
        });
        thread.quitSafely();
        markStarted(0);
    }

    /**
     * Records the start time the status reports read; 0 means stopped.
     */
    protected void markStarted(long millis) {
        serviceStartedAt = millis;
    }

    /**
     * ISP and public IP of the row; ThroughputServiceTV adds the NAS data.
     */
    protected void addIpInfo(Throughput throughput) {
        throughput.setISP(ispName);
        throughput.setPublicIP(publicIp);
    }

    private void sample() {
        long now = System.currentTimeMillis();
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        long seconds = Math.max(1, (now - lastTick) / 1000);
        // A counter reset (or TrafficStats.UNSUPPORTED) gives no traffic for this tick.
        long rxDelta = rx >= lastRx && lastRx >= 0 ? rx - lastRx : 0;
        long txDelta = tx >= lastTx && lastTx >= 0 ? tx - lastTx : 0;
        lastRx = rx;
        lastTx = tx;
        long previousTick = lastTick;
        lastTick = now;

        updateForegroundPackage(previousTick, now);
        String technology = getTechnology(this);
        long minBytesPerSecond = minBytesPerSecond();

        if (rxDelta / seconds >= minBytesPerSecond) {
            if (download == null) {
                download = open("DOWNLOAD", previousTick, technology);
            }
            extend(download, now, rxDelta, technology);
        } else {
            download = close(download);
        }
        if (txDelta / seconds >= minBytesPerSecond) {
            if (upload == null) {
                upload = open("UPLOAD", previousTick, technology);
            }
            extend(upload, now, txDelta, technology);
        } else {
            upload = close(upload);
        }
    }

    /**
     * minDataSessionThroughput(TV) in kbit/s as bytes per second; unset means any traffic.
     */
    private long minBytesPerSecond() {
        String key = "SMARTPHONE".equals(QoeUtils.getStringPref(this, "device_type")) ? "minDataSessionThroughput" : "minDataSessionThroughputTV";
        int kbps = QoeUtils.getIntPref(this, key);
        if (kbps == Integer.MAX_VALUE || kbps <= 0)
            return 1;
        return kbps * 1000L / 8;
    }

    private Session open(String type, long startMillis, String technology) {
        Session session = new Session(type);
        session.startMillis = startMillis;
        session.appPackage = monitoredPackage(foregroundPackage);
        session.technologyStart = technology;
        session.maxNetType = technology;
        if ("DOWNLOAD".equals(type))
            downloadSessionsStarted++;
        else
            uploadSessionsStarted++;
        return session;
    }

    private void extend(Session session, long now, long bytes, String technology) {
        session.endMillis = now;
        session.bytes += bytes;
        session.technologyEnd = technology;
        if (rank(technology) > rank(session.maxNetType))
            session.maxNetType = technology;
    }

    /**
     * Stores the session unless the battery is below minBatteryPercentageThroughput; always
     * returns null so callers can clear their reference.
     */
    private Session close(Session session) {
        if (session == null)
            return null;
        int minBattery = QoeUtils.getIntPref(this, "minBatteryPercentageThroughput");
        if (minBattery != Integer.MAX_VALUE && QoeUtils.getBatteryLevel(this) < minBattery) {
            Log.w("ThroughputService", "close: BATTERY BELOW minBatteryPercentageThroughput, SESSION DROPPED");
            return null;
        }
        try {
            new ThroughputRepository(this).insert(toThroughput(session));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Throughput toThroughput(Session session) {
        SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Rows are grouped by the 15-minute slot the session started in: timestamp is the slot
        // start, timeSlot its "HH:mm" and date its day.
        long slotMillis = 15 * 60 * 1000;
        Date slot = new Date(session.startMillis - (session.startMillis % slotMillis));

        Throughput throughput = new Throughput();
        throughput.setIdClient(QoeUtils.getStringPref(this, "idClient"));
        throughput.setIdLicense(QoeUtils.getStringPref(this, "ID_LICENSE"));
        throughput.setIdAccount(QoeUtils.getStringPref(this, "ID_ACCOUNT"));
        throughput.setIdDevice(QoeUtils.getStringPref(this, "ID_DEVICE"));
        throughput.setAppPackage(session.appPackage);
        throughput.setType(session.type);
        throughput.setBytes(String.valueOf(session.bytes));
        double seconds = Math.max(1, session.endMillis - session.startMillis) / 1000.0;
        throughput.setThroughput(String.valueOf(session.bytes * 8 / seconds / 1000000.0));
        throughput.setSessionCount("1");
        throughput.setStartTimestamp(dateTime.format(new Date(session.startMillis)));
        throughput.setEndTimestamp(dateTime.format(new Date(session.endMillis)));
        throughput.setTimestamp(dateTime.format(slot));
        throughput.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(slot));
        throughput.setTimeSlot(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(slot));
        throughput.setTechnology(session.technologyStart);
        throughput.setTechnologyStart(session.technologyStart);
        throughput.setTechnologyEnd(session.technologyEnd);
        throughput.setTechnologyChanged(session.technologyStart != null && session.technologyStart.equals(session.technologyEnd) ? "N" : "Y");
        throughput.setMaxNetType(session.maxNetType);
        addTelephony(throughput);
        addIpInfo(throughput);
        return throughput;
    }

    /**
     * SIM, operator and serving-cell fields, split as CoverageTask does. Missing permissions or a
     * missing SIM leave the remaining fields null.
     */
    private void addTelephony(Throughput throughput) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String simOperator = telephonyManager.getSimOperator();
            String simName = telephonyManager.getSimOperatorName();
            if (simName == null || simName.equals(""))
                simName = QoeUtils.getOperatorName(this, simOperator);
            throughput.setSimName(simName);
            throughput.setSimMccMnc(simOperator);
            throughput.setSimCountry(QoeUtils.getCountryName(this, telephonyManager.getSimCountryIso()));
            throughput.setNetworkOperator(telephonyManager.getNetworkOperatorName());
            throughput.setNetworkOperatorCountry(QoeUtils.getCountryName(this, telephonyManager.getNetworkCountryIso()));
            throughput.setRoaming(telephonyManager.isNetworkRoaming() ? "Y" : "N");
            throughput.setSimMcc(simOperator.substring(0, 3));
            throughput.setSimMnc(simOperator.substring(3));
            throughput.setNetworkOperatorMcc(telephonyManager.getNetworkOperator().substring(0, 3));
            throughput.setNetworkOperatorMnc(telephonyManager.getNetworkOperator().substring(3));

            GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
            if (location != null && location.getCid() != -1) {
                int cid = location.getCid();
                throughput.setLongCid("" + cid);
                if ("4G".equals(throughput.getTechnology())) {
                    throughput.setTac("" + location.getLac());
                    throughput.setCid("" + (cid % 256));
                    throughput.setLteEnb("" + (cid / 256));
                } else {
                    throughput.setLac("" + location.getLac());
                    throughput.setCid("" + (cid % 65536));
                    if ("3G".equals(throughput.getTechnology()))
                        throughput.setWcdmaRnc("" + (cid / 65536));
                }
            }
        } catch (Exception e) {
            Log.w("ThroughputService", "addTelephony: " + e);
        }
    }

    /**
     * Follows the last app moved to the foreground (needs usage access, which the callers check
     * before starting this service).
     */
    private void updateForegroundPackage(long from, long to) {
        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            UsageEvents events = usageStatsManager.queryEvents(from - TICK_MILLIS, to);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                    foregroundPackage = event.getPackageName();
            }
        } catch (Exception e) {
            Log.w("ThroughputService", "updateForegroundPackage: " + e);
        }
    }

    private String monitoredPackage(String appPackage) {
        try {
            ArrayList<String> packages = new JsonMapper().fromJson(QoeUtils.getStringPref(this, "packages"), new TypeToken<ArrayList<String>>() {
            }.getType());
            if (appPackage != null && packages != null && packages.contains(appPackage))
                return appPackage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Other package";
    }

    /**
     * "WIFI", "ETHERNET", "2G", "3G", "4G" or "5G" for the active network, null with none.
     */
    static String getTechnology(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return null;
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "WIFI";
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET)
            return "ETHERNET";
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "2G";
        }
    }

    private static int rank(String technology) {
        if (technology == null)
            return 0;
        switch (technology) {
            case "2G":
                return 1;
            case "3G":
                return 2;
            case "4G":
                return 3;
            case "5G":
                return 4;
            default:
                return 5;
        }
    }

    /**
     * The ongoing notification of the passive services, on QoeMainService's channel.
     */
    static Notification buildNotification(Context context, String title) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Passive Module - QoE Service", NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title);
        builder.setSmallIcon(R.drawable.ic_notification_qoe);
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setOngoing(true);
        return builder.build();
    }

    /**
     * Posts the survey of a fired trigger; tapping it opens SurveyActivityData with the extras
     * StartTriggerTask sent (idTriggered, surveyInfo, surveyData).
     */
    protected void showSurveyNotification(Intent intent) {
        // By name, so the passive module does not depend on the survey screen's classes.
        Intent open = new Intent().setClassName(this, "com.mitavan.smartagentpro.activities.SurveyActivityData");
        open.putExtra("idTriggered", intent.getStringExtra("idTriggered"));
        open.putExtra("surveyInfo", intent.getStringExtra("surveyInfo"));
        open.putExtra("surveyData", intent.getStringExtra("surveyData"));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, SURVEY_NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setContentTitle("Survey");
        builder.setContentText("Tap to answer the survey");
        builder.setSmallIcon(R.drawable.ic_notification_qoe);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        // notificationTTLsmartphone is in minutes; unset leaves the notification until answered.
        int ttl = QoeUtils.getIntPref(this, "notificationTTLsmartphone");
        if (ttl != Integer.MAX_VALUE && ttl > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setTimeoutAfter(ttl * 60 * 1000L);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(SURVEY_NOTIFICATION_ID, builder.build());
    }
}
