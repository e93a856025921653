package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

/** The settings screen: the threshold alert and the status-bar notifications follow what it stores. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The notification with this id once a tick of the services' timers has posted it (null after 5 s). */
    private static Notification awaitNotification(Context context, int id) throws InterruptedException {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            ShadowLooper.idleMainLooper();
            if (shadowOf(manager).getNotification(id) != null) {
                return shadowOf(manager).getNotification(id);
            }
        }
        return null;
    }

    /** With the alert switched on in the settings, on LTE with the SNR above the threshold, NetworkMonitor alerts (no position fix yet). */
    @Test
    public void thresholdAlertFiresWithTheStoredValues() throws Exception {
        // a phone on LTE with its SIM, where the SNR reads 20 dB
        Application app = LoggedInDevice.prepare();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(SubscriptionManager.getDefaultDataSubscriptionId()).setCarrierName("Operator").buildSubscriptionInfo());
        Robolectric.buildService(NetworkMonitor.class).create();
        shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRssnr(20).build())).build());
        // off until the settings turn it on
        assertNull(awaitNotification(app, 777));

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity screen = settings.get();
        ((CompoundButton) screen.findViewById(R.id.thresholdAlert_switch)).setChecked(true);
        for (int day : new int[]{R.id.monday_checkBox, R.id.tuesday_checkBox, R.id.wednesday_checkBox, R.id.thursday_checkBox,
                R.id.friday_checkBox, R.id.saturday_checkBox, R.id.sunday_checkBox}) {
            ((CheckBox) screen.findViewById(day)).setChecked(true);
        }
        ((EditText) screen.findViewById(R.id.snrThreshold_editText)).setText("15");
        ((EditText) screen.findViewById(R.id.intervalMinutes_editText)).setText("10");
        ((EditText) screen.findViewById(R.id.distanceMeters_editText)).setText("100");
        ((EditText) screen.findViewById(R.id.timeOverThreshold_editText)).setText("1");
        settings.pause();

        Notification alert = awaitNotification(app, 777);
        assertEquals("Threshold Alert", shadowOf(alert).getContentTitle().toString());
    }

    /** A first start tells of no invalid value: the screen shows the values the alert starts from. A value typed wrong is told. */
    @Test
    public void onlyAValueTypedWrongIsToldInvalid() {
        LoggedInDevice.prepare();
        Robolectric.buildService(NetworkMonitor.class).create();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        EditText[] fields = {settings.get().findViewById(R.id.snrThreshold_editText), settings.get().findViewById(R.id.intervalMinutes_editText),
                settings.get().findViewById(R.id.distanceMeters_editText), settings.get().findViewById(R.id.timeOverThreshold_editText)};
        assertEquals("99 9999 9999 3", fields[0].getText() + " " + fields[1].getText() + " " + fields[2].getText() + " " + fields[3].getText());
        settings.pause();
        assertNull(ShadowToast.getLatestToast());

        settings.resume();
        fields[1].setText("");
        settings.pause();
        assertEquals("Invalid value, please check settings", ShadowToast.getTextOfLatestToast());
    }

    /** The download switch shows the download speed in the status bar; the upload one, left off, shows nothing. */
    @Test
    public void notificationsFollowTheSwitches() throws Exception {
        Application app = LoggedInDevice.prepare();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((CompoundButton) settings.get().findViewById(R.id.downloadNotification_switch)).setChecked(true);
        settings.pause();
        Robolectric.buildService(NotificationService.class).create();

        assertTrue(shadowOf(awaitNotification(app, 1)).getContentTitle().toString().startsWith("Download Speed: "));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
    }
}
