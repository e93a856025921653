/*
 * Shows up to nine status-bar notifications. Each one has a small icon that encodes a live
 * reading: download and upload speed from NetSpeedService and, depending on the current network
 * type, LTE, 3G-type or GPRS/EDGE signal values from NetworkMonitor. onCreate sets up the channel
 * and a Timer that every 800 ms posts one refresh pass onto the handler's thread. Each pass
 * reloads the on/off switches from default SharedPreferences. Then, for each metric, it either
 * recomputes the icon and re-posts that metric's ID (1 to 9) or cancels that ID. The update
 * methods store icon ids in fields, and the refresh pass hands those fields to the matching build
 * methods. onDestroy stops the timer and clears all nine IDs.
 */
package com.mitavan.smartagentpro.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.mitavan.smartagentpro.R;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A started, non-bound service. Within this class the fields below are written only from onCreate
 * and from runnables posted to handler, so after onCreate they belong to the handler's thread.
 */
public class NotificationService extends Service {

    public final String className = this.getClass().getSimpleName();

    private NotificationManager notificationManager;

    /**
     * The Timer runs its task on its own background thread, and that task only posts to handler,
     * so no notification or field work happens on the timer thread.
     */
    final Timer timer = new Timer();
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the service, which for an Android Service is the main thread.
     */
    final Handler handler = new Handler();

    /**
     * Per-metric switches copied from default SharedPreferences by loadPreferences; each is false
     * when its key is absent.
     */
    private boolean downloadNotification;
    private boolean uploadNotification;
    private boolean rsrpNotification;
    private boolean rsrqNotification;
    private boolean snrNotification;
    private boolean rscpNotification;
    private boolean ecnoNotification;
    private boolean rxLevNotification;
    private boolean rxQualNotification;

    /**
     * Written in onDestroy and read at the start of every refresh pass, both on the handler's
     * thread; once true, no later pass touches notifications.
     */
    private boolean destroyed;

    /**
     * Current small-icon resource ids. They start at the zero-speed and not-available icons and
     * change only after a successful reflective lookup in an update method, so a failed lookup
     * leaves the previous icon in place.
     */
    private int downloadIconRes = R.mipmap.download_kbps_0;
    private int uploadIconRes = R.mipmap.upload_kbps_0;
    private int rsrpIconRes = R.mipmap.rsrp_na;
    private int rsrqIconRes = R.mipmap.rsrq_na;
    private int snrIconRes = R.mipmap.snr_na;
    private int rscpIconRes = R.mipmap.rscp_na;
    private int ecnoIconRes = R.mipmap.ecno_na;
    private int rxLevIconRes = R.mipmap.rxlev_na;
    private int rxQualIconRes = R.mipmap.rxqual_na;

    NotificationChannel channel;

    /**
     * Channel id shared by all nine notifications; on Android O and later every builder below must
     * pass it.
     */
    String channelId = "notification_of_SmartAgent_01";

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android O. There, IMPORTANCE_LOW applies to every notification
        // in this channel, and the per-builder priorities are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(channelId, "Smart Agent", NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(channel);
        }

        // Reads the switches once during creation; the timer's first run follows immediately
        // because its delay is 0.
        loadPreferences();

        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A runnable can be queued before onDestroy runs, or posted by a timer run
                        // that was already executing when the timer was cancelled; this check
                        // stops both.
                        if (destroyed) {
                            return;
                        }

                        // Reloading on every pass lets a switch changed elsewhere in the app take
                        // effect within one 800 ms period, without restarting the service.
                        loadPreferences();

                        // The icon must be refreshed first, because the build method receives the
                        // field value instead of reading the speed itself; notifying again with ID
                        // 2 replaces the existing notification in place.
                        if (uploadNotification) {
                            updateUploadIcon();
                            notificationManager.notify(2, buildUploadNotification(uploadIconRes));
                        } else {
                            notificationManager.cancel(2);
                        }

                        if (downloadNotification) {
                            updateDownloadIcon();
                            notificationManager.notify(1, buildDownloadNotification(downloadIconRes));
                        } else {
                            notificationManager.cancel(1);
                        }

                        // LTE-only metrics use IDs 3 to 5. On any other network type they are
                        // cancelled even when enabled, so moving from LTE to EDGE removes them on
                        // the next pass.
                        if (NetworkMonitor.getNetworkTypeCode() == TelephonyManager.NETWORK_TYPE_LTE) {
                            if (rsrpNotification) {
                                updateRsrpIcon();
                                notificationManager.notify(3, buildRsrpNotification(rsrpIconRes));
                            } else {
                                notificationManager.cancel(3);
                            }

                            if (rsrqNotification) {
                                updateRsrqIcon();
                                notificationManager.notify(4, buildRsrqNotification(rsrqIconRes));
                            } else {
                                notificationManager.cancel(4);
                            }

                            if (snrNotification) {
                                updateSnrIcon();
                                notificationManager.notify(5, buildSnrNotification(snrIconRes));
                            } else {
                                notificationManager.cancel(5);
                            }
                        } else {
                            notificationManager.cancel(3);
                            notificationManager.cancel(4);
                            notificationManager.cancel(5);
                        }

                        // UMTS, CDMA and the HSPA variants share IDs 6 and 7. Every type not
                        // listed here, LTE and EDGE included, cancels both.
                        if (NetworkMonitor.getNetworkTypeCode() == TelephonyManager.NETWORK_TYPE_UMTS || NetworkMonitor.getNetworkTypeCode() == TelephonyManager.NETWORK_TYPE_CDMA || NetworkMonitor.getNetworkTypeCode() == TelephonyManager.NETWORK_TYPE_HSDPA || NetworkMonitor.getNetworkTypeCode() == TelephonyManager.NETWORK_TYPE_HSPA || NetworkMonitor.getNetworkTypeCode() == TelephonyManager.NETWORK_TYPE_HSPAP || NetworkMonitor.getNetworkTypeCode() == TelephonyManager.NETWORK_TYPE_HSUPA) {
                            if (rscpNotification) {
                                updateRscpIcon();
                                notificationManager.notify(6, buildRscpNotification(rscpIconRes));
                            } else {
                                notificationManager.cancel(6);
                            }

                            if (ecnoNotification) {
                                updateEcnoIcon();
                                notificationManager.notify(7, buildEcnoNotification(ecnoIconRes));
                            } else {
                                notificationManager.cancel(7);
                            }
                        } else {
                            notificationManager.cancel(6);
                            notificationManager.cancel(7);
                        }

                        // GPRS and EDGE map to IDs 8 and 9. A network type that matches none of
                        // the three groups cancels IDs 3 to 9, leaving only the speed
                        // notifications.
                        if (NetworkMonitor.getNetworkTypeCode() == TelephonyManager.NETWORK_TYPE_GPRS || NetworkMonitor.getNetworkTypeCode() == TelephonyManager.NETWORK_TYPE_EDGE) {
                            if (rxLevNotification) {
                                updateRxLevIcon();
                                notificationManager.notify(8, buildRxLevNotification(rxLevIconRes));
                            } else {
                                notificationManager.cancel(8);
                            }

                            if (rxQualNotification) {
                                updateRxQualIcon();
                                notificationManager.notify(9, buildRxQualNotification(rxQualIconRes));
                            } else {
                                notificationManager.cancel(9);
                            }
                        } else {
                            notificationManager.cancel(8);
                            notificationManager.cancel(9);
                        }
                    }
                });
            }
        };

        // Zero initial delay and an 800 ms fixed-delay period; each run only posts a runnable, so
        // the notification work itself runs on the handler's thread.
        timer.schedule(t, 0, 800);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; recreation
        // calls onCreate again, which builds a new timer task.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Order matters: the flag stops queued runnables, timer.cancel stops future runs, and
        // removeCallbacksAndMessages drops anything already posted, all before the nine IDs are
        // cleared.
        destroyed = true;
        timer.cancel();
        handler.removeCallbacksAndMessages(null);

        // These IDs must match those used in the refresh pass; a new metric needs its ID cancelled
        // here as well.
        notificationManager.cancel(1);
        notificationManager.cancel(2);
        notificationManager.cancel(3);
        notificationManager.cancel(4);
        notificationManager.cancel(5);
        notificationManager.cancel(6);
        notificationManager.cancel(7);
        notificationManager.cancel(8);
        notificationManager.cancel(9);

        super.onDestroy();
        stopSelf();
    }

    /**
     * Every key defaults to false, so no notification appears until its switch has been turned on.
     */
    private void loadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        downloadNotification = preferences.getBoolean("download_notification", false);
        uploadNotification = preferences.getBoolean("upload_notification", false);

        rsrpNotification = preferences.getBoolean("rsrp_notification", false);
        rsrqNotification = preferences.getBoolean("rsrq_notification", false);
        snrNotification = preferences.getBoolean("snr_notification", false);

        rscpNotification = preferences.getBoolean("rscp_notification", false);
        ecnoNotification = preferences.getBoolean("ecno_notification", false);

        rxLevNotification = preferences.getBoolean("rxlev_notification", false);
        rxQualNotification = preferences.getBoolean("rxqual_notification", false);
    }

    /**
     * Maps the speed from NetSpeedService.getRxSpeedBps to a mipmap name and resolves it to a
     * resource id. Below 1,000,000 the name uses whole kbps, truncated, so 456,789 gives
     * download_kbps_456. Below 100,000,000 it uses Mbps with one decimal and an underscore for the
     * separator, so 2,340,000 gives 2.3 and download_mbps_2_3. From 100,000,000 up the value is
     * rounded to whole Mbps, so 150,000,000 gives download_mbps_150.
     */
    public void updateDownloadIcon() {
        long speed = NetSpeedService.getRxSpeedBps();

        String resIconName;

        if (speed < 1_000_000) {
            long kbps = speed / 1_000;
            resIconName = "download_kbps_" + kbps;

        } else if (speed < 100_000_000) {
            double mbps = speed / 1_000_000d;
            // String.format uses the default locale, so the decimal separator may be a comma or a
            // dot; replacing both yields the same resource name either way.
            resIconName = "download_mbps_" + String.format("%.1f",
                    mbps).replaceAll(",", "_").replaceAll("\\.", "_");
        } else {
            double mbps = speed / 1_000_000d;
            // %.0f prints no decimal separator, so no replacement is needed; 123,600,000 gives
            // 123.6, which rounds to 124.
            resIconName = "download_mbps_" + String.format("%.0f",
                    mbps);
        }

        // The icon resource id is looked up by its field name
        try {
            // getInt ignores its argument for a static field such as those generated in R.mipmap.
            // A name with no matching field throws NoSuchFieldException, which is swallowed, so
            // downloadIconRes keeps its previous value.
            Field field = R.mipmap.class.getDeclaredField(resIconName);
            downloadIconRes = field.getInt(this);
        } catch (IllegalAccessException | NoSuchFieldException ignored) {
        }
    }

    /**
     * Same naming scheme as updateDownloadIcon, applied to NetSpeedService.getTxSpeedBps with the
     * upload_ prefix, storing the result in uploadIconRes.
     */
    public void updateUploadIcon() {
        long speed = NetSpeedService.getTxSpeedBps();

        String resIconName;

        if (speed < 1_000_000) {
            long kbps = speed / 1_000;
            resIconName = "upload_kbps_" + kbps;

        } else if (speed < 100_000_000) {
            double mbps = speed / 1_000_000d;
            resIconName = "upload_mbps_" + String.format("%.1f",
                    mbps).replaceAll(",", "_").replaceAll("\\.", "_");
        } else {
            double mbps = speed / 1_000_000d;
            resIconName = "upload_mbps_" + String.format("%.0f",
                    mbps);
        }

        // A missing upload icon leaves uploadIconRes unchanged rather than falling back to
        // upload_kbps_0.
        try {
            Field field = R.mipmap.class.getDeclaredField(resIconName);
            uploadIconRes = field.getInt(this);
        } catch (IllegalAccessException | NoSuchFieldException ignored) {
        }
    }

    /**
     * Builds the icon name from the RSRP string reported by NetworkMonitor. Null or non-numeric
     * text keeps rsrp_na. A negative value uses an m_ prefix on its magnitude, so -95 gives
     * rsrp_m_95. Zero or a positive value is used as is, so 3 gives rsrp_3.
     */
    public void updateRsrpIcon() {
        String resIconName = "rsrp_na";
        try {
            if (NetworkMonitor.getLteRsrp() != null) {
                if (NetworkMonitor.getLteRsrp() != null) {
                    int rsrp = Integer.parseInt(NetworkMonitor.getLteRsrp());
                    if (rsrp < 0) {
                        resIconName = "rsrp_m_" + Math.abs(rsrp);
                    } else {
                        resIconName = "rsrp_" + rsrp;
                    }
                }
            }
        } catch (NumberFormatException ignored) {
        }

        // A failed parse still looks up rsrp_na, but a parsed value with no matching icon keeps
        // whatever rsrpIconRes held before.
        try {
            Field field = R.mipmap.class.getDeclaredField(resIconName);
            rsrpIconRes = field.getInt(this);
        } catch (IllegalAccessException | NoSuchFieldException ignored) {
        }
    }

    /**
     * Same scheme as updateRsrpIcon for the RSRQ string: -11 gives rsrq_m_11, and null or
     * unparsable text looks up rsrq_na.
     */
    public void updateRsrqIcon() {
        String resIconName = "rsrq_na";
        try {
            if (NetworkMonitor.getLteRsrq() != null) {
                if (NetworkMonitor.getLteRsrq() != null) {
                    int rsrq = Integer.parseInt(NetworkMonitor.getLteRsrq());
                    if (rsrq < 0) {
                        resIconName = "rsrq_m_" + Math.abs(rsrq);
                    } else {
                        resIconName = "rsrq_" + rsrq;
                    }
                }
            }
        } catch (NumberFormatException ignored) {
        }

        try {
            Field field = R.mipmap.class.getDeclaredField(resIconName);
            rsrqIconRes = field.getInt(this);
        } catch (IllegalAccessException | NoSuchFieldException ignored) {
        }
    }

    /**
     * SNR may carry a fraction and a comma separator, so it is parsed as a double after commas
     * become dots. Negative values are reformatted: -3.46 gives 3.5 and so snr_m_3_5, while a
     * magnitude of 100 or more drops the decimal. Non-negative values reuse the original text with
     * separators replaced, so 12,5 gives snr_12_5 and 7 gives snr_7.
     */
    public void updateSnrIcon() {
        String resIconName = "snr_na";

        try {
            if (NetworkMonitor.getLteSnr() != null) {
                if (NetworkMonitor.getLteSnr() != null) {
                    double snr = Double.parseDouble(NetworkMonitor.getLteSnr().replaceAll(",", "."));

                    if (snr < 0) {
                        double absSnr = Math.abs(snr);
                        if (absSnr < 100) {
                            resIconName = "snr_m_" + String.format("%.1f",
                                    absSnr).replaceAll(",", "_").replaceAll("\\.", "_");
                        } else {
                            resIconName = "snr_m_" + String.format("%.0f",
                                    absSnr).replaceAll(",", "_").replaceAll("\\.", "_");
                        }

                    } else {
                        // The text is not reformatted here, so the strings 7.0 and 7 look up
                        // different names, snr_7_0 and snr_7.
                        resIconName = "snr_" + NetworkMonitor.getLteSnr().replaceAll(",", "_").replaceAll("\\.", "_");
                    }
                }
            }
        } catch (NumberFormatException ignored) {
        }

        try {
            Field field = R.mipmap.class.getDeclaredField(resIconName);
            snrIconRes = field.getInt(this);
        } catch (IllegalAccessException | NoSuchFieldException ignored) {
        }
    }

    /**
     * Same integer scheme for the getWcdmaRscp string: -85 gives rscp_m_85, and null or unparsable
     * text looks up rscp_na.
     */
    public void updateRscpIcon() {
        String resIconName = "rscp_na";
        try {
            if (NetworkMonitor.getWcdmaRscp() != null) {
                if (NetworkMonitor.getWcdmaRscp() != null) {
                    int rscp = Integer.parseInt(NetworkMonitor.getWcdmaRscp());
                    if (rscp < 0) {
                        resIconName = "rscp_m_" + Math.abs(rscp);
                    } else {
                        resIconName = "rscp_" + rscp;
                    }
                }
            }
        } catch (NumberFormatException ignored) {
        }

        try {
            Field field = R.mipmap.class.getDeclaredField(resIconName);
            rscpIconRes = field.getInt(this);
        } catch (IllegalAccessException | NoSuchFieldException ignored) {
        }
    }

    /**
     * Same integer scheme for the getWcdmaEcno string: -7 gives ecno_m_7, while a fractional
     * string such as -7.5 fails Integer.parseInt and falls back to ecno_na.
     */
    public void updateEcnoIcon() {
        String resIconName = "ecno_na";
        try {
            if (NetworkMonitor.getWcdmaEcno() != null) {
                if (NetworkMonitor.getWcdmaEcno() != null) {
                    int ecno = Integer.parseInt(NetworkMonitor.getWcdmaEcno());
                    if (ecno < 0) {
                        resIconName = "ecno_m_" + Math.abs(ecno);
                    } else {
                        resIconName = "ecno_" + ecno;
                    }
                }
            }
        } catch (NumberFormatException ignored) {
        }

        try {
            Field field = R.mipmap.class.getDeclaredField(resIconName);
            ecnoIconRes = field.getInt(this);
        } catch (IllegalAccessException | NoSuchFieldException ignored) {
        }
    }

    /**
     * Same integer scheme for the getGsmRxLev string: -70 gives rxlev_m_70, and 0 gives rxlev_0.
     */
    public void updateRxLevIcon() {
        String resIconName = "rxlev_na";
        try {
            if (NetworkMonitor.getGsmRxLev() != null) {
                if (NetworkMonitor.getGsmRxLev() != null) {
                    int rxlev = Integer.parseInt(NetworkMonitor.getGsmRxLev());
                    if (rxlev < 0) {
                        resIconName = "rxlev_m_" + Math.abs(rxlev);
                    } else {
                        resIconName = "rxlev_" + rxlev;
                    }
                }
            }
        } catch (NumberFormatException ignored) {
        }

        try {
            Field field = R.mipmap.class.getDeclaredField(resIconName);
            rxLevIconRes = field.getInt(this);
        } catch (IllegalAccessException | NoSuchFieldException ignored) {
        }
    }

    /**
     * Same integer scheme for the getGsmRxQual string: a non-negative value such as 3 gives
     * rxqual_3, and null looks up rxqual_na.
     */
    public void updateRxQualIcon() {
        String resIconName = "rxqual_na";
        try {
            if (NetworkMonitor.getGsmRxQual() != null) {
                if (NetworkMonitor.getGsmRxQual() != null) {
                    int rxqual = Integer.parseInt(NetworkMonitor.getGsmRxQual());
                    if (rxqual < 0) {
                        resIconName = "rxqual_m_" + Math.abs(rxqual);
                    } else {
                        resIconName = "rxqual_" + rxqual;
                    }
                }
            }
        } catch (NumberFormatException ignored) {
        }

        try {
            Field field = R.mipmap.class.getDeclaredField(resIconName);
            rxQualIconRes = field.getInt(this);
        } catch (IllegalAccessException | NoSuchFieldException ignored) {
        }
    }

    /**
     * Wraps the icon id computed beforehand by updateDownloadIcon; the title text is read from
     * NetSpeedService.getRxSpeed at build time.
     */
    Notification buildDownloadNotification(int iconRes) {
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent;

        // Every builder here uses an empty Intent with request code 0. FLAG_CANCEL_CURRENT cancels
        // an existing matching PendingIntent before creating a new one, so each build replaces the
        // one attached by the previous build.
        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder;

        // Below Android O the channel-less constructor is used; from O the channelId registered in
        // onCreate is required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }

        // setWhen(0) keeps the timestamp constant across re-posts, setOngoing(true) stops the user
        // from swiping it away, and the group key "1" matches notification ID 1.
        builder
                .setSmallIcon(iconRes)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setWhen(0)
                .setContentTitle("Download Speed: " + NetSpeedService.getRxSpeed())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setGroup(String.valueOf(1));

        return builder.build();
    }

    /**
     * Same layout as the download notification, using the transmit speed text and group "2"; the
     * default priority only matters below Android O.
     */
    Notification buildUploadNotification(int iconRes) {
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent;

        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }

        builder
                .setSmallIcon(iconRes)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setWhen(0)
                .setContentTitle("Upload Speed: " + NetSpeedService.getTxSpeed())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setGroup(String.valueOf(2));

        return builder.build();
    }

    /**
     * The signal notifications use PRIORITY_LOW. The title concatenates the raw NetworkMonitor
     * string, so a null reading shows as RSRP: null while the icon falls back to rsrp_na.
     */
    Notification buildRsrpNotification(int iconRes) {
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent;

        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }

        builder
                .setSmallIcon(iconRes)
                .setPriority(Notification.PRIORITY_LOW)
                .setWhen(0)
                .setContentTitle("RSRP: " + NetworkMonitor.getLteRsrp())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setGroup(String.valueOf(3));

        return builder.build();
    }

    /**
     * RSRQ title with group key "4", paired with notification ID 4 like every other builder here.
     */
    Notification buildRsrqNotification(int iconRes) {
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent;

        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }

        builder
                .setSmallIcon(iconRes)
                .setPriority(Notification.PRIORITY_LOW)
                .setWhen(0)
                .setContentTitle("RSRQ: " + NetworkMonitor.getLteRsrq())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setGroup(String.valueOf(4));

        return builder.build();
    }

    /**
     * The title shows getLteSnr unchanged, so a comma separator stays visible in the text even
     * though the icon name replaced it.
     */
    Notification buildSnrNotification(int iconRes) {
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent;

        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }

        builder
                .setSmallIcon(iconRes)
                .setPriority(Notification.PRIORITY_LOW)
                .setWhen(0)
                .setContentTitle("SNR: " + NetworkMonitor.getLteSnr())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setGroup(String.valueOf(5));

        return builder.build();
    }

    /**
     * RSCP notification for the 3G-type network group, posted under ID 6 with group "6".
     */
    Notification buildRscpNotification(int iconRes) {
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent;

        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }

        builder
                .setSmallIcon(iconRes)
                .setPriority(Notification.PRIORITY_LOW)
                .setWhen(0)
                .setContentTitle("RSCP: " + NetworkMonitor.getWcdmaRscp())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setGroup(String.valueOf(6));

        return builder.build();
    }

    /**
     * ECNO notification for the same network group as RSCP, posted under ID 7.
     */
    Notification buildEcnoNotification(int iconRes) {
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent;

        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }

        builder
                .setSmallIcon(iconRes)
                .setPriority(Notification.PRIORITY_LOW)
                .setWhen(0)
                .setContentTitle("ECNO: " + NetworkMonitor.getWcdmaEcno())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setGroup(String.valueOf(7));

        return builder.build();
    }

    /**
     * RxLev notification for GPRS and EDGE networks, posted under ID 8 with group "8".
     */
    Notification buildRxLevNotification(int iconRes) {
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent;

        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }

        builder
                .setSmallIcon(iconRes)
                .setPriority(Notification.PRIORITY_LOW)
                .setWhen(0)
                .setContentTitle("RxLev: " + NetworkMonitor.getGsmRxLev())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setGroup(String.valueOf(8));

        return builder.build();
    }

    /**
     * RxQual notification, the last of the nine; ID 9 and group "9".
     */
    Notification buildRxQualNotification(int iconRes) {
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent;

        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }

        builder
                .setSmallIcon(iconRes)
                .setPriority(Notification.PRIORITY_LOW)
                .setWhen(0)
                .setContentTitle("RxQual: " + NetworkMonitor.getGsmRxQual())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setGroup(String.valueOf(9));

        return builder.build();
    }

}
