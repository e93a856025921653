/*
 * Keeps a foreground service whose receiver starts and stops the passive measurement services as
 * the screen turns on and off. onCreate sets the static isScreenOn from the power manager and
 * registers the receiver, and onDestroy unregisters it. On screen-off NetworkService and
 * ThroughputService are stopped. On screen-on, when the battery level is at or above the coverage
 * minimum and the qoe_module pref is set, each of the two is started if AppUtils reports it as not
 * running. onStartCommand records lastStartTime and posts the low-priority notification.
 */
package com.mitavan.smartagentpro.qoe.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.settings.AppUtils;

import com.mitavan.smartagentpro.R;

import app.tasks.QoeUtils;

public class QoeMainService extends Service {

    String channelId = "com.mitavan.smartagentpro.qoe_Passive";
    private ScreenStateReceiver screenReceiver = new ScreenStateReceiver();
    /**
     * Public and static so other classes can read the screen state; it starts as true, onCreate
     * sets it and the receiver updates it.
     */
    public static boolean isScreenOn = true;

    NotificationChannel notificationChannel;
    /**
     * The filter also delivers TECHNOLOGY_CHANGED and CONFIG_UPDATED, which match no case in the
     * switch and do nothing.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent newIntent) {
            // A switch on a null String throws a NullPointerException, hence this guard.
            if (newIntent.getAction() == null) {
                return;
            }
            switch (newIntent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    Log.d("QoeMainService", "onReceive: ACTION_SCREEN_OFF");

                    isScreenOn = false;
                    // Both services are stopped on each screen-off, whether or not they are
                    // running.
                    context.stopService(new Intent(context, ThroughputService.class));
                    context.stopService(new Intent(context, NetworkService.class));
                    break;
                case Intent.ACTION_SCREEN_ON:

                    Log.d("QoeMainService", "onReceive: ACTION_SCREEN_ON");

                    isScreenOn = true;

                    // Same battery pref as CoverageService.canStart; below it, screen-on changes
                    // only isScreenOn.
                    if (QoeUtils.getBatteryLevel(context) >= QoeUtils.getIntPref(context, "minBatteryPercentageCoverage")) {


                        if (!QoeUtils.getBooleanPref(context, "qoe_module")) {
                            return;
                        }

                        // SE IL MODULO E' ATTIVO AVVIO I SERVIZI DI PASSIVA

                        if (AppUtils.getServiceStatus(context, NetworkService.class.getSimpleName()).equals("Not Running")) {

                            // From Android O a service started this way has to call
                            // startForeground soon after it starts.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                context.startForegroundService(new Intent(context, NetworkService.class));
                            } else {
                                context.startService(new Intent(context, NetworkService.class));
                            }

                        }
                        if (AppUtils.getServiceStatus(context, ThroughputService.class.getSimpleName()).equals("Not Running")) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(new Intent(context, ThroughputService.class));
                            } else {
                                context.startService(new Intent(context, ThroughputService.class));
                            }

                        }


                    }


                    break;
            }
        }
    }

    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("TECHNOLOGY_CHANGED");
        intentFilter.addAction("CONFIG_UPDATED");
        registerReceiver(screenReceiver, intentFilter);
    }

    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Sets the flag before any screen broadcast arrives, since the receiver only updates it on
        // changes.
        isScreenOn = powerManager.isInteractive();
        registerScreenReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(screenReceiver);
    }

    TelephonyManager telephonyManager;
    UsageStatsManager usageStatsManager;

    public static long lastStartTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Updated on each start command, not only on the first.
        lastStartTime = System.currentTimeMillis();

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, "Passive Module - QoE Service", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);

        }

        Log.i("QoeMainService", "onStartCommand() - Received Start Foreground Intent ");
        Notification notification;
        Notification.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, channelId);
        } else {
            notificationBuilder = new Notification.Builder(this);
        }
        notificationBuilder.setContentTitle("Passive Module is active");
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_qoe);
        notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setWhen(0);
        notificationBuilder.setGroup(String.valueOf(44));
        notification = notificationBuilder.build();
        // Notification id 44, the same id CoverageService passes to startForeground.
        startForeground(44,
                notification);

        return super.onStartCommand(intent, flags, startId);
    }
}
