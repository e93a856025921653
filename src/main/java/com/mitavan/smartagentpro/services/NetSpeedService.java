/*
 * Samples network byte counters every 500 ms and publishes download and upload statistics as
 * preformatted strings through static getters. onCreate schedules SpeedSampleTask on a Timer; each
 * tick posts to a Handler, increments tickCount and runs sampleRx then sampleTx. When
 * NetworkMonitor.isWifiConnected() is false they use the mobile counters from TrafficStats,
 * otherwise the eth and wlan sums from /proc/net/dev. Each sample takes the difference between the
 * current and previous counter, adds it to the running total and turns it into bits per second,
 * which updates the current, peak and average text. The statistics are static, so they outlive the
 * instance and are cleared only through resetPeaks and resetTotals.
 */
package com.mitavan.smartagentpro.services;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedService extends Service {

    private static String peakRxText = "0 kbps"; // velocità di download massima
    private static String rxSpeedText = "0 kbps"; // velocità di download attuale
    private static String peakTxText = "0 kbps"; // velocità di upload massima
    private static String txSpeedText = "0 kbps"; // velocità di upload attuale
    private static String avgRxText = "0 kbps"; // velocità di download media
    private static String avgTxText = "0 kbps"; // velocità di upload media
    private static String totalRxText = "0 MB"; // totale scaricato
    private static String totalTxText = "0 MB"; // totale caricato
    private static double rxSpeedValue, txSpeedValue, rxPeakBps, txPeakBps;
    /**
     * Cumulative bytes counted after the warm-up ticks, shown in MB by getTotalRx and getTotalTx.
     */
    public static long totalRxBytes, totalTxBytes;
    private static long mobileRxTotal, mobileTxTotal, wifiRxTotal, wifiTxTotal, rxSpeedSum, txSpeedSum;
    private static int rxSampleCount, txSampleCount;
    private long mobileRxPrev;
    private long mobileRxNow;
    private long mobileTxPrev;
    private long mobileTxNow;
    private long wifiRxPrev;
    private long wifiRxNow;
    private long wifiTxPrev;
    private long wifiTxNow;
    private final String rxPath = "/sys/class/net/wlan0/statistics/rx_bytes";
    private long rxRate;
    private final String txPath = "/sys/class/net/wlan0/statistics/tx_bytes";
    private long txRate;
    private static long rxSpeedBps = 0; // velocità in bit/sec



    public static int bytesPerKb = 1024;


    /**
     * Static and not reset anywhere in this class, so the skip of the first three ticks applies
     * only once per process.
     */
    public static int tickCount = 0;

    // Timer and Handler for periodic sampling
    final Timer timer = new Timer();
    /**
     * Created with no explicit looper, so it posts to the looper of the thread that constructs the
     * service.
     */
    final Handler handler = new Handler();
    SpeedSampleTask sampleTask;

    /**
     * Each line containing "eth" or "wlan" is split on whitespace; parts[0] is the interface
     * label, parts[1] the received bytes and parts[9] the sent bytes, and the values of all
     * matching interfaces are summed. If the file cannot be opened, device-wide TrafficStats
     * totals are used instead; any other read error keeps the sums gathered so far.
     */
    public static long[] readInterfaceBytes() {
        long[] result = new long[2];
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/net/dev"));
            String line;

            while ((line = reader.readLine()) != null) {
                if (line.contains("eth") || line.contains("wlan")) {
                    String[] parts = line.trim().split("\\s+");
                    result[0] += Long.parseLong(parts[1]); // rx_bytes
                    result[1] += Long.parseLong(parts[9]); // tx_bytes
                }
            }
            reader.close();
        } catch (FileNotFoundException e) {
            // Fallback base, se /proc/net/dev fallisce
            result[0] = TrafficStats.getTotalRxBytes();
            result[1] = TrafficStats.getTotalTxBytes();
        } catch (IOException e) {
            // Lascia i valori letti finora se non riesce
        }
        return result;
    }



        public static String getAvgRxSpeed() {
            return avgRxText;
        }
        public static long getRxSpeedBps() {
        return rxSpeedBps;
        }
        public static String getPeakRxSpeed() {
            return peakRxText;
        }
        public static String getRxSpeed() {
            return rxSpeedText;
        }
        /**
         * String.format follows the default locale and can produce a decimal comma, so commas are
         * turned into dots here; the speed strings are returned unchanged.
         */
        public static String getTotalRx() {
            return totalRxText.replaceAll(",", ".");
        }
        public static String getTotalTx() {
            return totalTxText.replaceAll(",", ".");
        }
        public static String getAvgTxSpeed() {
        return avgTxText;
        }
    private static long txSpeedBps = 0; // velocità in bit/sec
        public static long getTxSpeedBps() {
        return txSpeedBps;
        }
        public static String getPeakTxSpeed() {
            return peakTxText;
        }
        public static String getTxSpeed() {
            return txSpeedText;
        }

        /**
         * sampleRx and sampleTx increment the sample count before dividing, so the zero count left
         * by a reset is never used as a divisor.
         */
        public static void resetPeaks() {
            // Azzera le velocità massime e medie
            rxPeakBps = 0;
            peakRxText = "0 kbps";
            txPeakBps = 0;
            peakTxText = "0 kbps";
            rxSpeedSum = 0;
            rxSampleCount = 0;
            avgRxText = "0 kbps";
            txSpeedSum = 0;
            txSampleCount = 0;
            avgTxText = "0 kbps";
        }

        public static void resetTotals() {
            // Azzera i totali scaricati e caricati
            totalRxBytes = 0;
            mobileRxTotal = 0;
            wifiRxTotal = 0;
            totalRxText = "0.00 MB";
            totalTxBytes = 0;
            mobileTxTotal = 0;
            wifiTxTotal = 0;
            totalTxText = "0.00 MB";
            Log.e("NET SPEED SERVICE", "run: BUFFERING LISTENER - RESET TOTAL " );

        }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Sets the counter baselines at construction, so the first differences measure from this
     * moment.
     */
    public NetSpeedService() {
        mobileRxPrev = TrafficStats.getMobileRxBytes();
        mobileTxPrev = TrafficStats.getMobileTxBytes();

        wifiRxPrev = NetSpeedService.readInterfaceBytes()[0];
        wifiTxPrev = NetSpeedService.readInterfaceBytes()[1];

    }



    /**
     * mobileRxNow is only ever raised, so the mobile reading never goes backwards even if
     * TrafficStats reports a smaller value.
     */
    public void sampleRx() {
        if(!NetworkMonitor.isWifiConnected() ) {
            if (TrafficStats.getMobileRxBytes() > mobileRxNow) {
                mobileRxNow = TrafficStats.getMobileRxBytes();
            }
        }
        wifiRxNow = NetSpeedService.readInterfaceBytes()[0];

        // Ticks 1 to 3 only move the baselines forward and record no speed, total or average.
        if (tickCount > 3) {
            if (NetworkMonitor.isWifiConnected()) {
                if (wifiRxPrev != 0 && wifiRxNow != 0 && wifiRxNow > wifiRxPrev) {
                    totalRxBytes = totalRxBytes + (wifiRxNow - wifiRxPrev);

                }
            } else {
                if (mobileRxPrev != 0 && mobileRxNow != 0 && mobileRxNow > mobileRxPrev) {
                    totalRxBytes = totalRxBytes + (mobileRxNow - mobileRxPrev);
                }
            }

            mobileRxTotal = mobileRxTotal + (mobileRxNow - mobileRxPrev);
            wifiRxTotal = wifiRxTotal + (wifiRxNow - wifiRxPrev);

             // Example: 5,242,880 bytes / (1024 * 1024) gives "5.00 MB".
             totalRxText = String.format("%.2f", (double) (totalRxBytes) / (bytesPerKb * bytesPerKb)) + " MB";

            // rxRate = bytes per second
            if (NetworkMonitor.isWifiConnected()) {
                // The interval is 500 ms, so bytes * 1000 / 500 gives bytes per second; for
                // example 62,500 bytes in one tick is 125,000 B/s, or 1,000,000 bps, which shows
                // as "1.00 Mbps" because it is not below 1,000,000.
                rxRate = (wifiRxPrev != 0 && wifiRxNow != 0 && wifiRxNow > wifiRxPrev) ? ((wifiRxNow - wifiRxPrev) * 1000) / 500 : 0;
                rxSpeedBps = rxRate * 8; // bps
            } else {
                // contatori mobili validi solo se positivi
                if (mobileRxPrev > 0 && mobileRxNow > 0) {
                    rxRate = ((mobileRxNow - mobileRxPrev) * 1000) / 500;
                    rxSpeedBps = rxRate * 8; // bps
                } else {
                    rxRate = 0;
                    rxSpeedBps = 0;
                }
            }
            // The peak text is rebuilt only when a new maximum appears, using the same kbps/Mbps
            // cutoff as the current speed.
            if (rxSpeedBps > rxPeakBps) {
                rxPeakBps = rxSpeedBps;
                if (rxPeakBps < 1000000) {
                    peakRxText = String.format("%.0f", rxPeakBps / 1000D) + " kbps";
                } else {
                    peakRxText = String.format("%.2f", rxPeakBps / 1000000D) + " Mbps";
                }
            }
            if (rxSpeedBps < 1000000) {
                rxSpeedValue = rxSpeedBps / 1000D;
                rxSpeedText = String.format("%.0f", rxSpeedValue) + " kbps";
            } else {
                rxSpeedValue = rxSpeedBps / 1000000D;
                rxSpeedText = String.format("%.2f", rxSpeedValue) + " Mbps";
            }
            rxSpeedSum = rxSpeedSum + rxSpeedBps;
            rxSampleCount++;

            // The unit is chosen from the average: 10 samples summing to
            // 3,000,000 bps average 300,000 bps and show "300 kbps".
            if (rxSpeedSum / rxSampleCount < 1000000) {
                avgRxText = String.format("%.0f", (rxSpeedSum / 1000D) / rxSampleCount) + " kbps";
            } else {
                avgRxText = String.format("%.2f", (rxSpeedSum / 1000000D) / rxSampleCount) + " Mbps";
            }

        }
        // The baselines move forward after sampling, so the next tick measures only the following
        // 500 ms; the mobile baseline only moves up, and only when WiFi is not connected.
        if(!NetworkMonitor.isWifiConnected() ) {
            if (TrafficStats.getMobileRxBytes() > mobileRxPrev) {

                mobileRxPrev = TrafficStats.getMobileRxBytes();
            }
        }
        wifiRxPrev = NetSpeedService.readInterfaceBytes()[0];


    }


    /**
     * Upload counterpart of sampleRx, using the sent-bytes counters with the same warm-up, rate,
     * peak and average steps.
     */
    public void sampleTx() {
        if(!NetworkMonitor.isWifiConnected() ) {
            if (TrafficStats.getMobileTxBytes() > mobileTxNow) {
                mobileTxNow = TrafficStats.getMobileTxBytes();
            }
        }
        wifiTxNow = NetSpeedService.readInterfaceBytes()[1];
        if (tickCount > 3) {
            if (NetworkMonitor.isWifiConnected()) {
                if (wifiTxPrev != 0 && wifiTxNow != 0 && wifiTxNow > wifiTxPrev) {
                    totalTxBytes = totalTxBytes + (wifiTxNow - wifiTxPrev);

                }
            } else {
                if (mobileTxPrev != 0 && mobileTxNow != 0 && mobileTxNow > mobileTxPrev) {
                    totalTxBytes = totalTxBytes + (mobileTxNow - mobileTxPrev);

                }
            }
            mobileTxTotal = mobileTxTotal + (mobileTxNow - mobileTxPrev);
            wifiTxTotal = wifiTxTotal + (wifiTxNow - wifiTxPrev);

             // Total upload in binary megabytes (1024 * 1024 bytes), formatted like the download
             // total.
             totalTxText = String.format("%.2f", (double) (totalTxBytes) / (bytesPerKb * bytesPerKb)) + " MB";

            if (NetworkMonitor.isWifiConnected()) {
                // txRate = bytes per second
                txRate = (wifiTxPrev != 0 && wifiTxNow != 0 && wifiTxNow > wifiTxPrev) ? ((wifiTxNow - wifiTxPrev) * 1000) / 500 : 0;
                txSpeedBps = txRate* 8; // bps

            }else {
                // contatori mobili validi solo se positivi
                if (mobileTxPrev > 0 && mobileTxNow > 0) {
                    // txRate = bytes per second
                    txRate = ((mobileTxNow - mobileTxPrev) * 1000) / 500;
                    txSpeedBps = txRate* 8;
                }else {
                    // txRate = bytes per second
                    txRate = 0;
                    txSpeedBps = txRate* 8;
                }
            }
            if (txSpeedBps > txPeakBps) {
                txPeakBps = txSpeedBps;

                if (txPeakBps < 1000000) {
                    peakTxText = String.format("%.0f", txPeakBps / 1000D) + " kbps";
                }else{
                    peakTxText = String.format("%.2f", txPeakBps / 1000000D) + " Mbps";
                }

            }
            if (txSpeedBps < 1000000) {
                txSpeedValue = txSpeedBps / 1000D;
                txSpeedText = String.format("%.0f", txSpeedValue) + " kbps";
            }else{
                txSpeedValue = txSpeedBps / 1000000D;
                txSpeedText = String.format("%.2f", txSpeedValue) + " Mbps";
            }

            txSpeedSum = txSpeedSum + txSpeedBps;
            txSampleCount++;

            // The integer average of txSpeedSum chooses the unit, and the shown value is computed
            // in floating point.
            if (txSpeedSum / txSampleCount < 1000000) {
                avgTxText = String.format("%.0f", (txSpeedSum / 1000D) / txSampleCount) + " kbps";
            }else{
                avgTxText = String.format("%.2f", (txSpeedSum / 1000000D) / txSampleCount) + " Mbps";
            }

        }
        if(!NetworkMonitor.isWifiConnected() ) {
            if (TrafficStats.getMobileTxBytes() > mobileTxPrev) {

                mobileTxPrev = TrafficStats.getMobileTxBytes();
            }
        }
        // Column 9 of /proc/net/dev is read again as the upload baseline for the next tick.
        wifiTxPrev = NetSpeedService.readInterfaceBytes()[1];


    }

    @Override
    public void onCreate() {
        super.onCreate();
        sampleTask = new SpeedSampleTask();
        // Campiona rx/tx e velocità ogni 500 ms
        timer.schedule(sampleTask, 0, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sampleTask != null) {
            sampleTask.cancel();
        }
        // Cancelling the Timer ends its background thread; posts already queued on the handler can
        // still run afterwards.
        timer.cancel();
        stopSelf();
    }

    /**
     * run executes on the Timer thread and posts the work to handler, so every sampling step and
     * instance counter update runs on the handler's thread in tick order.
     */
    private class SpeedSampleTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tickCount++;
                    sampleRx();
                    sampleTx();
                }
            });
        }
    }
}
