/*
 * Filters remote and keyboard key events on a TV device as an accessibility service, and ignores
 * all other accessibility events. While NotificationTvService, SurveyDataTvService or
 * FeedbackTvService is running, D-pad and enter key downs are swallowed, and their key ups are
 * sent as a "KEYEVENT" broadcast carrying the key code. Holding mute or settings for more than
 * 2100 ms starts FeedbackTvService, while a shorter settings press opens the system settings
 * screen. The mute and settings timings share lastKeyDownTime, so each key-up measures from the
 * most recent first key down of either key.
 */
package com.mitavan.smartagentpro.services;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import java.util.Iterator;
import java.util.List;

public class MouseEventService  extends AccessibilityService {

    private static String logTag = "MATVT_SERVICE";
    /**
     * Set only on a key down with repeat count 0 and never cleared, so the non-zero check on key
     * up only excludes an up that has no earlier down since the service started.
     */
    long lastKeyDownTime = 0; // Tempo di inizio della pressione del tasto
    /**
     * Mute state of the music stream sampled at mute key down, written back after a long press so
     * the stream ends as it was when the key went down.
     */
    boolean wasMuted = false;


    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    }
    @Override
    public void onInterrupt() {
    }




    /**
     * Matches on the full class name, so serviceClassName must be the simple name of a class in
     * com.mitavan.smartagentpro.services; returns false when no running service matches.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List < ActivityManager.RunningServiceInfo > services = activityManager.getRunningServices(Integer.MAX_VALUE);

        Iterator < ActivityManager.RunningServiceInfo > iterator = services.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = iterator.next();
            // Exact match on the fully qualified name, so a service with the same simple name in
            // another package does not count.
            if (("com.mitavan.smartagentpro.services." + serviceClassName).equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        // The superclass result is discarded; the value returned below alone decides whether the
        // event is consumed.
        super.onKeyEvent(event);


        int key = event.getKeyCode();
        Log.e(logTag, "MATVT Received Key => " + key + ", Action => " + event.getAction() + ", Repetition value => " + event.getRepeatCount() + ", Scan code => " + event.getScanCode());

        // Returning true consumes the key down so the foreground app never sees it, and the
        // matching key up is handled by the broadcast branch below; the running-service checks
        // short-circuit, so at most three lookups run per event.
        if ((isServiceRunning(getApplicationContext(), "NotificationTvService") || isServiceRunning(getApplicationContext(), "SurveyDataTvService") || isServiceRunning(getApplicationContext(), "FeedbackTvService")) && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            return true;
        }

        // Requiring repeat count 0 stops the auto-repeat downs sent while the key is held from
        // moving the start time forward; the mute down itself is not consumed here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            lastKeyDownTime = System.currentTimeMillis();
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            wasMuted = audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE && event.getAction() == KeyEvent.ACTION_UP) {
            long keyUpTime = System.currentTimeMillis();
            long pressDuration = keyUpTime - lastKeyDownTime;

            // Example: a down at 1000 ms and an up at 3500 ms give 2500 > 2100, so feedback starts
            // and the up is consumed; an up at 2000 ms gives 1000 and falls through to the checks
            // below.
            if (lastKeyDownTime != 0 && pressDuration > 2100) {
                Log.e(logTag, "onKeyEvent: PRESSIONE MAGGIORE DI 3 SEC");
                if (!isServiceRunning(getApplicationContext(), "FeedbackTvService")) {
                    Intent i = new Intent(getApplicationContext(), FeedbackTvService.class);
                    startService(i);
                }

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, wasMuted);
                return true;
            }
        }


        // Every settings down is consumed, repeats included, so only this service reacts to the
        // key; only the first down records the start time.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SETTINGS && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                lastKeyDownTime = System.currentTimeMillis();
            }
            return true;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_SETTINGS && event.getAction() == KeyEvent.ACTION_UP) {
            long keyUpTime = System.currentTimeMillis();
            long pressDuration = keyUpTime - lastKeyDownTime;

            // A hold longer than 2100 ms starts feedback instead of opening settings; a shorter
            // press takes the else branch.
            if (lastKeyDownTime != 0 && pressDuration > 2100) {
                Log.e(logTag, "onKeyEvent: PRESSIONE MAGGIORE DI 3 SEC");
                if (!isServiceRunning(getApplicationContext(), "FeedbackTvService")) {
                    Intent i = new Intent(getApplicationContext(), FeedbackTvService.class);
                    startService(i);
                }

                return true;
            } else {
                // A service has no activity task, so starting an activity needs
                // FLAG_ACTIVITY_NEW_TASK; failures are printed and swallowed, and the settings key
                // up then falls through to return false.
                try {
                    Intent settingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(settingsIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // Forwards the key up as broadcast action "KEYEVENT" with extra "KEYCODE", pairing with
        // the key down swallowed above.
        if ((isServiceRunning(getApplicationContext(), "NotificationTvService") || isServiceRunning(getApplicationContext(), "SurveyDataTvService") || isServiceRunning(getApplicationContext(), "FeedbackTvService")) &&  event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            Intent intent = new Intent("KEYEVENT");
            intent.putExtra("KEYCODE", event.getKeyCode());
            sendBroadcast(intent);
            return true;
        }

        // Returning false lets the system deliver the event normally.
        return false;
    }
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.i(logTag, "Starting service initialization sequence. App version 10.7.0");
    }


}
