package com.mitavan.smartagentpro.qoe.services;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mitavan.smartagentpro.qoe.models.ThroughputContinuous;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.db.ThroughputContinuousDao;
import app.tasks.QoeUtils;

/**
 * Instantaneous speed collection started by the "startCollectInstantaneousSpeed" push: once a
 * second it stores the download and upload rate of the whole device (Mbit/s) with the mobile and
 * Wi-Fi byte counters in throughputContinuous, until the pushed endTimestamp or a stop. While it
 * runs, the scheduled exports are skipped; ThroughputExportTask uploads the rows afterwards.
 */
public class ThroughputContinuousService extends Service {

    /**
     * 0 while the service is not running.
     */
    public static long startTimestamp;

    private static final int NOTIFICATION_ID = 47;
    private static final long TICK_MILLIS = 1000;

    private HandlerThread thread;
    private Handler handler;
    private boolean running;
    private long lastRx, lastTx, lastTick;
    private long endMillis;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (endMillis > 0 && System.currentTimeMillis() >= endMillis) {
                Log.i("ThroughputContinuous", "run: END TIMESTAMP REACHED");
                stopSelf();
                return;
            }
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
        thread = new HandlerThread("ThroughputContinuousService");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, ThroughputService.buildNotification(this, "Passive Module - Instantaneous Speed"));
        // endTimestamp is "yyyy-MM-dd HH:mm:ss"; a missing or unreadable one runs until stopped.
        if (intent != null && intent.getStringExtra("endTimestamp") != null)
            endMillis = QoeUtils.parseTimestampMillis(intent.getStringExtra("endTimestamp"));
        if (intent != null)
            Log.i("ThroughputContinuous", "onStartCommand: ID " + intent.getStringExtra("idCurrentThroughputContinuous") + " UNTIL " + endMillis);
        if (running)
            return START_NOT_STICKY;
        running = true;
        markStarted(System.currentTimeMillis());
        lastRx = TrafficStats.getTotalRxBytes();
        lastTx = TrafficStats.getTotalTxBytes();
        lastTick = System.currentTimeMillis();
        handler.postDelayed(tick, TICK_MILLIS);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
        thread.quitSafely();
        markStarted(0);
    }

    /**
     * Records the start time the status reports read; 0 means stopped.
     */
    protected void markStarted(long millis) {
        startTimestamp = millis;
    }

    /**
     * ISP and public IP of the row; ThroughputContinuousServiceTV adds the NAS data.
     */
    protected void addIpInfo(ThroughputContinuous sample) {
        sample.setISP(ThroughputService.ispName);
        sample.setPublicIP(ThroughputService.publicIp);
    }

    private void sample() {
        long now = System.currentTimeMillis();
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        long rxDelta = rx >= lastRx && lastRx >= 0 ? rx - lastRx : 0;
        long txDelta = tx >= lastTx && lastTx >= 0 ? tx - lastTx : 0;
        double seconds = Math.max(1, now - lastTick) / 1000.0;
        lastRx = rx;
        lastTx = tx;
        lastTick = now;

        long mobileRx = TrafficStats.getMobileRxBytes();
        long mobileTx = TrafficStats.getMobileTxBytes();
        Date date = new Date(now);
        // 15-minute slot of the sample, as in the throughput rows.
        Date slot = new Date(now - (now % (15 * 60 * 1000)));

        ThroughputContinuous sample = new ThroughputContinuous();
        sample.setIdClient(QoeUtils.getStringPref(this, "idClient"));
        sample.setIdLicense(QoeUtils.getStringPref(this, "ID_LICENSE"));
        sample.setIdAccount(QoeUtils.getStringPref(this, "ID_ACCOUNT"));
        sample.setIdDevice(QoeUtils.getStringPref(this, "ID_DEVICE"));
        sample.setBytesDL(String.valueOf(rxDelta));
        sample.setBytesUL(String.valueOf(txDelta));
        sample.setThroughputDL(String.valueOf(rxDelta * 8 / seconds / 1000000.0));
        sample.setThroughputUL(String.valueOf(txDelta * 8 / seconds / 1000000.0));
        sample.setTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date));
        sample.setTimestampEpoch(String.valueOf(now));
        sample.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date));
        sample.setTimeSlot(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(slot));
        sample.setCurrentRxBytesMobile(String.valueOf(mobileRx));
        sample.setCurrentTxBytesMobile(String.valueOf(mobileTx));
        sample.setCurrentRxBytesWifi(String.valueOf(rx - Math.max(0, mobileRx)));
        sample.setCurrentTxBytesWifi(String.valueOf(tx - Math.max(0, mobileTx)));
        sample.setTechnology(ThroughputService.getTechnology(this));
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            sample.setNetworkOperator(telephonyManager.getNetworkOperatorName());
            sample.setNetworkMccMnc(telephonyManager.getNetworkOperator());
            sample.setSimMccMnc(telephonyManager.getSimOperator());
        } catch (Exception e) {
            Log.w("ThroughputContinuous", "sample: " + e);
        }
        addIpInfo(sample);
        new ThroughputContinuousDao(this).insertThroughputContinuous(sample);
    }
}
