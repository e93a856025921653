/*
 * Runs an automatic outgoing-call test as an Android service, either repeating calls to one
 * configured number or placing a single timed call passed in the start intent. onStartCommand
 * picks the mode, the dialing methods post delayed dial and redial-check runnables, and a
 * PhoneStateListener drives the cycle: OFFHOOK marks a call in progress and IDLE either schedules
 * the next call or ends the single run. A background thread reads the Telecom logcat through su to
 * detect when a call becomes active. Each stage is recorded through EventStore, added newest-first
 * to a shared static event list, and announced with a NEW_EVENT broadcast; static fields expose
 * the state to other classes.
 */
package com.mitavan.smartagentpro.services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.log.EventStore;
import app.settings.AppUtils;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.CallEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import permissions.PermissionHelper;

public class AutoCall extends Service
{
    /**
     * Handlers for the delayed dial, the timed end of a call and the redial check; each is
     * replaced on every schedule and all three are cleared in onDestroy so no dial fires after the
     * service is gone.
     */
    private Handler startCallHandler, endCallHandler, redialHandler;
    /**
     * True from the OFFHOOK callback until the following IDLE callback; the redial check reads it
     * to decide whether the dial got through, and both dialing runnables refuse to dial while it
     * is set.
     */
    public static boolean isCalling;
    /**
     * Stays -1 whenever no attempt is in progress; later DIALING, SETUP and ENDED events pass it
     * to EventStore so they link to the attempt that started them.
     */
    private static int currentCallId = -1; // ID dell'evento CALL_ATTEMPT corrente
    private String durationText, intervalText, autoCallNumber;
    private int callDurationMillis, callIntervalMillis;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Set by a RINGING callback and cleared by OFFHOOK or IDLE; while true no new call is dialed.
     */
    private boolean phoneRinging = false;
    /**
     * Chosen in onStartCommand from the intent extra; it selects startSingleCall over startCall
     * and makes IDLE stop the service instead of dialing again.
     */
    private boolean singleCallMode = false;
    private int singleCallDurationMillis = 0;
    private boolean firstCall = true;        // TRUE alla prima chiamata

    NotificationManager notificationManager;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    /**
     * Loop flag for the logcat thread; static, so stopRadioLogListener from any instance ends the
     * loop at its next check.
     */
    private static boolean callStateListening;
    private String singleCallNumber;

    /**
     * Counts dial attempts in the repeating mode; reset to 0 on each start command and in
     * onDestroy.
     */
    private static int autoCallAttempts = 0;

    /**
     * Newest-first list of call stages shown by other classes; replaced with a fresh list in
     * onCreate, so an earlier reference keeps the previous run's events.
     */
    private static List<CallEvent> callEvents = new ArrayList<>();

    Thread radioLogThread;
    /**
     * Time of the last accepted ACTIVE transition (or of service start or single-call start); in
     * repeating mode an ACTIVE line within 30 seconds of it is ignored.
     */
    private long lastCallMillis;
    /**
     * Set when the line goes OFFHOOK; the logcat thread and the IDLE handler subtract it from the
     * current time to log setup and total call time.
     */
    long dialStartMillis;

    /**
     * Restituisce la durata in millisecondi dell'ultima chiamata in uscita
     *
     * @return durata in millisecondi dell'ultima chiamata in uscita
     */
    private long getLastCallDurationMillis()
    {
        // Result in seconds from the call log, scaled to milliseconds on return; it stays 0 if
        // permission is missing, the log has no outgoing call, or an exception occurs before it is
        // read.
        long duration = 0;
        try
        {
            Uri allCalls = Uri.parse("content://call_log/calls");
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)
            {
                Log.e("AutoCall", "getCallDetails: NO PERMISSION");
                return 0;
            }
            // Only outgoing calls, newest first, so the first row is the most recent outgoing
            // call; only that row is read.
            Cursor c = getContentResolver().query(allCalls, null, CallLog.Calls.TYPE + "=" + CallLog.Calls.OUTGOING_TYPE, null, CallLog.Calls.DATE + " DESC");
            c.getColumnIndex(CallLog.Calls.NUMBER);
            int callType = c.getColumnIndex(CallLog.Calls.TYPE);
            int callDate = c.getColumnIndex(CallLog.Calls.DATE);
            int callDuration = c.getColumnIndex(CallLog.Calls.DURATION);
            String callDetails = "";
            int index = 0;
            if (c.moveToNext())
            {
                Log.e("AutoCall", "getCallLastCallDuration: cursor has next " + DatabaseUtils.dumpCurrentRowToString(c));
                String callTypeText = c.getString(callType);
                String callDateText = c.getString(callDate);
                Date callDayTime = new Date(Long.valueOf(callDateText));
                String callDurationText = c.getString(callDuration);
                callDetails = "";
                int dircode = Integer.parseInt(callTypeText);
                // Builds a one-line description for the log only; the index is always 0 here, so
                // the text always says CALL 1.
                callDetails += "CALL " + (index + 1) + ": (" + (dircode == CallLog.Calls.OUTGOING_TYPE ? "OUTGOING" : "INCOMING") + ") " + AppUtils.formatFileTimestamp(Long.valueOf(callDateText)) + ", duration: " + callDurationText;
                Log.e("AutoCall", callDetails);
                if (Integer.parseInt(callTypeText) == CallLog.Calls.OUTGOING_TYPE)
                {
                    duration = Long.valueOf(callDurationText);
                }
            }
            c.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The call log stores duration in seconds, so a stored value of 42 gives 42000
        // milliseconds.
        return duration * 1000;
    }

    /**
     * Reads duration and interval from preferences, builds their display text for the notification
     * and converts both to milliseconds; also resets the current attempt id.
     */
    private void loadCallSettings()
    {
        currentCallId = -1;
        int hour = AppUtils.getPrefInt(getApplicationContext(), "autoCall_duration_hour");
        int minute = AppUtils.getPrefInt(getApplicationContext(), "autoCall_duration_minute");
        int second = AppUtils.getPrefInt(getApplicationContext(), "autoCall_duration_second");
        int intervalMinute = AppUtils.getPrefInt(getApplicationContext(), "autoCall_interval_minute");
        int intervalSecond = AppUtils.getPrefInt(getApplicationContext(), "autoCall_interval_second");
        DecimalFormat df = new DecimalFormat("00");
        durationText = df.format(hour) + ":" + df.format(minute) + ":" + df.format(second);
        intervalText = df.format(intervalMinute) + ":" + df.format(intervalSecond);
        // Worked example: 0 hours, 1 minute, 30 seconds gives 90 seconds, 90000 ms and the text
        // 00:01:30; an interval of 2 minutes 5 seconds gives 125000 ms and 02:05.
        int totalSecondsDuration = hour * 60 * 60 + minute * 60 + second;
        callDurationMillis = totalSecondsDuration * 1000;
        int totalSecondsInterval = intervalMinute * 60 + intervalSecond;
        callIntervalMillis = totalSecondsInterval * 1000;
        autoCallNumber = AppUtils.getPrefString(getApplicationContext(), "autoCall_number");
        Log.i("AutoCall", "number: " + autoCallNumber + " interval: " + intervalText + " duration: " + durationText);
    }

    /**
     * Only writes a debug line per transition; strings outside the listed cases are ignored.
     */
    private void logCallStateChange(String callState)
    {
        switch (callState)
        {
            case "ACTIVE -> DISCONNECTED":
                Log.d("AutoCall", "logCallState: ACTIVE -> DISCONNECTED");
                break;
            case "DIALING -> ACTIVE":
                Log.d("AutoCall", "logCallState: DIALING -> ACTIVE");
                break;
            case "DIALING -> DIALING":
                Log.d("AutoCall", "logCallState: DIALING -> DIALING");
                break;
            case "CONNECTING -> DIALING":
                Log.d("AutoCall", "logCallState: CONNECTING -> DIALING");
                break;
            case "CONNECTING -> CONNECTING":
                Log.d("AutoCall", "logCallState: CONNECTING -> CONNECTING");
                break;
            case "CONNECTING -> DISCONNECTED":
                Log.d("AutoCall", "logCallState: CONNECTING -> DISCONNECTED");
                break;
        }
    }

    /**
     * Starts a thread that runs logcat through su, first clearing the buffer so old lines are not
     * replayed, then following only the Telecom tag and matching setCallState transitions line by
     * line.
     */
    public void startRadioLogListener()
    {
        Log.w("AutoCall", "startCallStateListener: START LISTENER SETUP");
        callStateListening = true;
        radioLogThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Process process = null;
                try
                {
                    process = Runtime.getRuntime().exec("su -c logcat -c");
                    process = Runtime.getRuntime().exec("su -c logcat -s Telecom");
                    Log.e("CALL STATE LOG", "process: " + process);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    // The loop ends when callStateListening is cleared or when the logcat stream
                    // ends, since readLine then returns null and the else branch breaks.
                    while (callStateListening)
                    {
                        if ((line = reader.readLine()) != null)
                        {
                            // Every branch checks the event manager preference and the listening
                            // flag again, because either may have changed while the thread was
                            // blocked on readLine.
                            if (line.contains("setCallState CONNECTING -> CONNECTING"))
                            {
                                try
                                {
                                    if (PermissionHelper.isEventManagerEnabled(getApplicationContext()))
                                    {
                                        if (callStateListening)
                                        {
                                            logCallStateChange("CONNECTING -> CONNECTING");
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else if (line.contains("setCallState CONNECTING -> DIALING"))
                            {
                                try
                                {
                                    if (PermissionHelper.isEventManagerEnabled(getApplicationContext()))
                                    {
                                        if (callStateListening)
                                        {
                                            logCallStateChange("CONNECTING -> DIALING");
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else if (line.contains("setCallState DIALING -> DIALING"))
                            {
                                try
                                {
                                    if (PermissionHelper.isEventManagerEnabled(getApplicationContext()))
                                    {
                                        if (callStateListening)
                                        {
                                            logCallStateChange("DIALING -> DIALING");
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else if (line.contains("setCallState DIALING -> ACTIVE"))
                            {
                                try
                                {
                                    if (PermissionHelper.isEventManagerEnabled(getApplicationContext()))
                                    {
                                        if (callStateListening)
                                        {
                                            if (singleCallMode)
                                            {
                                                // In single mode every ACTIVE line is accepted
                                                // without the 30-second filter.
                                                lastCallMillis = System.currentTimeMillis();
                                                logCallStateChange("DIALING -> ACTIVE");
                                                int eventId = EventStore.recordEvent(getApplicationContext(), "CALL_SETUP", 113, currentCallId);
                                                Log.e("AutoCall", "run: SETUP " + (System.currentTimeMillis() - dialStartMillis)/1000.0);
                                                EventManager.startBeforeCaptureLong(getApplicationContext(), eventId);
                                                // The list is not touched from this thread directly;
                                                // addCallEventOnMain hands the entry to the main
                                                // thread.
                                                addCallEventOnMain(new CallEvent(currentCallId, "CALL SETUP", new Date()));
                                            }
                                            else
                                            {
                                                // Ignora gli ACTIVE ripetuti entro 30 secondi dall'ultimo
                                                if (System.currentTimeMillis()-lastCallMillis > 30*1000)
                                                {
                                                    lastCallMillis = System.currentTimeMillis();
                                                    logCallStateChange("DIALING -> ACTIVE");
                                                    Log.e("AutoCall", "run: SETUP "+ (System.currentTimeMillis() - dialStartMillis)/1000.0);
                                                    int eventId = EventStore.recordEvent(getApplicationContext(), "CALL_SETUP", 113, currentCallId);
                                                    EventManager.startBeforeCaptureLong(getApplicationContext(), eventId);
                                                    addCallEventOnMain(new CallEvent(currentCallId, "CALL SETUP", new Date()));

                                                }
                                            }
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else if (line.contains("setCallState ACTIVE -> DISCONNECTED"))
                            {
                                try
                                {
                                    if (PermissionHelper.isEventManagerEnabled(getApplicationContext()))
                                    {
                                        if (callStateListening)
                                        {
                                            logCallStateChange("ACTIVE -> DISCONNECTED");
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                    Log.w("AutoCall", "OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO radioLog Thread outside while");
                    radioLogThread.interrupt();
                }
                catch (Exception e)
                {
                    Log.e("AutoCall", "Can't get radio log", e);
                }
                finally
                {
                    Log.e("AutoCall", "radioLog Thread END");
                    // Destroying the su process here ends logcat whether the loop stopped normally
                    // or through an exception.
                    if (process != null)
                    {
                        process.destroy();
                    }
                }
            }
        });
        radioLogThread.start();
    }


    /**
     * Re-enables the event manager preference, then dials after 5 seconds if permitted and the
     * line is free; 5 seconds after the dial it checks isCalling and either schedules the end of
     * the call or closes the system dialog and starts over.
     */
    public void startSingleCall()
    {
        // Resets the ACTIVE filter reference to this start, including each retry.
        lastCallMillis = System.currentTimeMillis();
        Log.i("AutoCall", "startSingleCall");
        EventManager.broadcastStatus(getApplicationContext(), "CALL");
        AppUtils.putPrefBoolean(getApplicationContext(), "event_manager_enabled", true);
        PermissionHelper.prepareForCall(getApplicationContext());
        startCallHandler = new Handler();
        startCallHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Log.v("AutoCall", "run handlerStartCall: START CALL");
                if (PermissionHelper.hasPermission(getApplicationContext()))
                {
                    if (!isCalling && !phoneRinging)
                    {
                        sendBroadcast(new Intent("CALL_ATTEMPT"));
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + singleCallNumber));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                        {
                            // The attempt event is recorded only after the dial intent is
                            // launched, and its id becomes currentCallId for the OFFHOOK, SETUP
                            // and ENDED events that follow.
                            startActivity(intent);
                            if (PermissionHelper.isEventManagerEnabled(getApplicationContext()))
                            {
                                int eventId = EventStore.recordEventWithNullCause(getApplicationContext(), "CALL_ATTEMPT", 110);
                                currentCallId = eventId;
                                EventManager.startBeforeCaptureShort(getApplicationContext(), eventId);
                                callEvents.add(0, new CallEvent(currentCallId, "CALL ATTEMPT", new Date()));
                                sendBroadcast(new Intent("NEW_EVENT"));
                            }
                            // Se dopo 5 sec isCalling è ancora false ripeti la chiamata
                            redialHandler = new Handler();
                            redialHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Log.d("AutoCall", "run: REDIAL isCalling: " + isCalling);
                                    // isCalling can only be true here if OFFHOOK arrived within
                                    // the 5 seconds since the dial.
                                    if (isCalling)
                                    {
                                        scheduleSingleCallEnd();
                                    }
                                    else
                                    {
                                        // Send intent to close incall ui dialog
                                        Log.e("AutoCall", "chiamata FALLITA, send intent close dialog");
                                        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                                        sendBroadcast(intent);
                                        // Clearing the id before retrying keeps a failed attempt's
                                        // id from being attached to the next attempt's events.
                                        currentCallId = -1;
                                        if (PermissionHelper.hasPermission(getApplicationContext()))
                                        {
                                            startSingleCall();
                                        }
                                    }
                                }
                            }, 5000);
                        }
                    }
                }
            }
        }, 5 * 1000);
    }

    /**
     * Posts to the main looper so list changes from the logcat thread happen on the same thread as
     * the listener's own changes and the NEW_EVENT broadcast follows the insertion.
     */
    private void addCallEventOnMain(final CallEvent event)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callEvents.add(0, event);
                sendBroadcast(new Intent("NEW_EVENT"));
            }
        });
    }

    /**
     * Clears the loop flag, then interrupts the thread; a thread blocked in readLine may only see
     * the flag after its next line arrives.
     */
    public void stopRadioLogListener()
    {
        callStateListening = false;
        try
        {
            if (radioLogThread != null)
            {
                radioLogThread.interrupt();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        // The partial wake lock acquired here is held for the whole life of the service and
        // released in onDestroy, so the CPU keeps running through the delays between calls.
        powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                this.getClass().getName());
        wakeLock.acquire();

        // Settings must be loaded before the notification is built, since its text uses
        // intervalText and durationText.
        loadCallSettings();
        callEvents = new ArrayList<>();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_smartagent_transparent_call)
                .setContentTitle("Auto Call")
                .setContentText("Call interval: " + intervalText + " Call duration: " + durationText)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(intent);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification id 0 is the one cancelled in onDestroy.
        notificationManager.notify(0, builder.build());
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Starting the ACTIVE filter clock at creation means an ACTIVE line within 30 seconds of
        // service start is ignored in repeating mode.
        lastCallMillis = System.currentTimeMillis();
        startRadioLogListener();
        phoneStateListener = new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                super.onCallStateChanged(state, incomingNumber);
                switch (state)
                {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.d("AutoCall", "Call State: IDLE");
                        phoneRinging = false;
                        // Only an IDLE that follows OFFHOOK counts as a call ending; an IDLE while
                        // no call was running, such as the initial state reported on registration,
                        // does nothing.
                        if (isCalling)
                        {
                            isCalling = false;
                            if (PermissionHelper.isEventManagerEnabled(getApplicationContext()))
                            {
                                int eventId = EventStore.recordEvent(getApplicationContext(), "CALL_ENDED", 112, currentCallId);
                                EventManager.startBeforeCaptureWide(getApplicationContext(), eventId);
                                callEvents.add(0, new CallEvent(currentCallId, "CALL ENDED", new Date()));
                                sendBroadcast(new Intent("NEW_EVENT"));
                                long dialEndMillis = System.currentTimeMillis();
                                long dialDurationMillis = dialEndMillis - dialStartMillis;
                                Log.e("AutoCall", "onCallStateChanged: TOTAL TIME = " + dialDurationMillis/1000.0);
                                // Reads the call log one second later, giving it time to record
                                // the finished call; setup time is total OFFHOOK-to-IDLE time
                                // minus the billed duration, so 47 s total and 40 s in the log
                                // gives 7 s.
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        long callDurationMillis = getLastCallDurationMillis();
                                        double setupTimeMillis = dialDurationMillis - callDurationMillis;
                                        Log.e("AutoCall", "run: SETUP TIME = "+setupTimeMillis/1000.0);
                                    }
                                }, 1000);
                            }
                            currentCallId = -1;
                            // In repeating mode the next call is started from here, so the wait
                            // set by callIntervalMillis runs from the end of each call.
                            if (PermissionHelper.hasPermission(getApplicationContext()) && !singleCallMode)
                            {
                                startCall();
                            }
                            else if (singleCallMode)
                            {
                                AppUtils.putPrefBoolean(getApplicationContext(), "event_manager_enabled", false);
                                if (PermissionHelper.isEventManagerEnabled(getApplicationContext()) && !EventManager.isWriting())
                                {
                                    AppUtils.putPrefBoolean(getApplicationContext(), "event_manager_enabled", false);
                                    stopService(new Intent(getApplicationContext(), EventManager.class));
                                }
                                else if (EventManager.isWriting())
                                {
                                    new EventManager.WriteEventsTask(getApplicationContext()).execute();
                                }
                                sendBroadcast(new Intent("AUTO_CALL_STOPPED"));
                                sendBroadcast(new Intent("SINGLE_CALL_ENDED"));
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        sendBroadcast(new Intent("TEST_COMPLETED")
                                                .putExtra("STATUS", "Completed"));
                                    }
                                }, 5000);

                                stopSelf();
                            }
                            // Drops the pending end-of-call runnable so it cannot fire for a call
                            // that has already ended.
                            if (endCallHandler != null)
                            {
                                endCallHandler.removeCallbacksAndMessages(null);
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.d("AutoCall", "Call State: OFFHOOK");
                        // Marks the start of the call for setup and total-time measurements and
                        // sets isCalling, which the redial check waits for.
                        dialStartMillis = System.currentTimeMillis();
                        isCalling = true;
                        if (PermissionHelper.isEventManagerEnabled(getApplicationContext()))
                        {
                            int eventId = EventStore.recordEvent(getApplicationContext(), "CALL_DIALING", 111, currentCallId);
                            EventManager.startBeforeCapture(getApplicationContext(), eventId);
                            callEvents.add(0, new CallEvent(currentCallId, "CALL DIALING", new Date()));
                            sendBroadcast(new Intent("NEW_EVENT"));
                            // Bring application to foreground
                            startActivity(new Intent(getApplicationContext(), MainActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        phoneRinging = false;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.d("AutoCall", "Call State: RINGING");
                        // Blocks any dial runnable from placing a call while the phone rings.
                        phoneRinging = true;
                        break;
                }
            }

        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        Log.d("AutoCall", "onCreate: END ON CREATE");
    }

    @Override
    public void onDestroy()
    {
        // Resets the static state so a later instance starts without a stale attempt id, attempt
        // count or calling flag, then unregisters the listener and cancels every pending dial,
        // redial and end runnable.
        super.onDestroy();
        stopRadioLogListener();
        autoCallAttempts = 0;
        currentCallId = -1;
        isCalling = false;
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (startCallHandler != null)
        {
            startCallHandler.removeCallbacksAndMessages(null);
        }
        if (endCallHandler != null)
        {
            endCallHandler.removeCallbacksAndMessages(null);
        }
        if (redialHandler != null)
        {
            redialHandler.removeCallbacksAndMessages(null);
        }
        notificationManager.cancel(0);
        // Releases the wake lock acquired in onCreate; the two must stay paired.
        wakeLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A positive CALL_DURATION_MILLIS extra selects single-call mode; a null intent, as a
        // restarted service may receive, or a missing or zero extra falls back to repeating mode.
        if (intent != null && intent.getIntExtra("CALL_DURATION_MILLIS", 0) > 0)
        {
            singleCallMode = true;
            singleCallDurationMillis = intent.getIntExtra("CALL_DURATION_MILLIS", 0);
            singleCallNumber = intent.getStringExtra("SINGLE_CALL_PHONE_NUMBER");
            AppUtils.putPrefBoolean(getApplicationContext(), "event_manager_enabled", true);
            Log.d("AutoCall", "onStartCommand: INTENT HAS EXTRA");
        }
        else
        {
            Log.d("AutoCall", "onStartCommand: INTENT NO EXTRA");
            singleCallMode = false;
        }
        autoCallAttempts = 0;
        if (singleCallMode)
        {
            startSingleCall();
        }
        else
        {
            // firstCall makes the very first repeating call wait 30 seconds instead of the
            // configured interval.
            firstCall = true;
            startCall();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Posts a runnable that runs callDurationMillis after the redial check saw the call connected;
     * endCallHandler keeps it so IDLE or onDestroy can cancel it.
     */
    public void scheduleEndCall()
    {
        Log.e("AutoCall", "endCall: CALL DURATION MILLIS = " + callDurationMillis);
        endCallHandler = new Handler();
        endCallHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Log.e("AutoCall", "run: handlerEndCall: END CALL");
                final TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                try
                {
                    // Looks up the hidden getITelephony method on the runtime TelephonyManager
                    // class by reflection; any lookup failure is only printed.
                    Method getITelephony = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
                    getITelephony.setAccessible(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, callDurationMillis);
    }

    /**
     * Same as scheduleEndCall but timed by singleCallDurationMillis from the start intent instead
     * of the preference value.
     */
    public void scheduleSingleCallEnd()
    {
        endCallHandler = new Handler();
        endCallHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Log.e("AutoCall", "run: handlerEndCall: END CALL");
                final TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                try
                {
                    Method getITelephony = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
                    getITelephony.setAccessible(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, singleCallDurationMillis);
    }

    /**
     * Dials the configured number after the initial 30-second wait or the configured interval,
     * counts the attempt, and 8 seconds after dialing checks isCalling to either schedule the
     * call's end or close the dialog and retry.
     */
    public void startCall()
    {
        Log.i("AutoCall", "startCall");
        PermissionHelper.prepareForCall(getApplicationContext());
        startCallHandler = new Handler();
        startCallHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Log.v("AutoCall", "run handlerStartCall: START CALL");
                // Cleared before any check, so even a skipped first attempt makes later calls use
                // the configured interval.
                firstCall = false;
                if (PermissionHelper.hasPermission(getApplicationContext()))
                {
                    // A dial is skipped entirely while a call or ringing is in progress; then
                    // nothing is rescheduled here, and the next IDLE after a call restarts the
                    // cycle.
                    if (!isCalling && !phoneRinging)
                    {
                        autoCallAttempts++;
                        sendBroadcast(new Intent("CALL_ATTEMPT"));
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + autoCallNumber));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                        {
                            startActivity(intent);
                            if (PermissionHelper.isEventManagerEnabled(getApplicationContext()))
                            {
                                int eventId = EventStore.recordEventWithNullCause(getApplicationContext(), "CALL_ATTEMPT", 110);
                                currentCallId = eventId;
                                EventManager.startBeforeCaptureShort(getApplicationContext(), eventId);
                                callEvents.add(0, new CallEvent(currentCallId, "CALL ATTEMPT", new Date()));
                                sendBroadcast(new Intent("NEW_EVENT"));
                            }
                            // Se al dopo 8 sec isCalling è ancora false ripeti la chiamata
                            redialHandler = new Handler();
                            redialHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Log.d("AutoCall", "run: REDIAL isCalling: " + isCalling);
                                    if (isCalling)
                                    {
                                        scheduleEndCall();
                                    }
                                    else
                                    {
                                        // Send intent to close incall ui dialog
                                        Log.e("AutoCall", "chiamata FALLITA, send intent close dialog");
                                        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                                        sendBroadcast(intent);
                                        currentCallId = -1;
                                        if (PermissionHelper.hasPermission(getApplicationContext()))
                                        {
                                            startCall();
                                        }
                                    }
                                }
                            }, 8000);
                        }
                    }
                }
            }
        }, (firstCall) ? 30 * 1000 : (int) callIntervalMillis);
    }

    /**
     * Returns the same list object the service fills, newest first, not a copy, so callers see
     * later additions.
     */
    public static List<CallEvent> getCallEvents()
    {
        return callEvents;
    }

    /**
     * Returns the id of the attempt in progress, or -1 when none is.
     */
    public static int getCallAttemptId()
    {
        return currentCallId;
    }
}
