package com.mitavan.smartagentpro.activities;

import android.app.ActivityManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import java.util.Locale;

import app.settings.AppUtils;

/**
 * The status-bar notification switches that NotificationService reads, and the signal threshold
 * alert settings that NetworkMonitor reads (loadThresholdSettings): the on/off switch, SNR
 * threshold, minimum interval and distance between alerts, readings over threshold, days, LTE
 * bands and two time slots. Values are stored when the screen is left, and the alert starts over
 * from them.
 */
public class SettingsActivity extends AppCompatActivity {

    private static final String[] CHECK_KEYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday",
            "band_lte_800DD", "band_lte_1800plus", "band_lte_2600", "threshold_alert_time_slot_1", "threshold_alert_time_slot_2"};
    private static final int[] CHECK_IDS = {R.id.monday_checkBox, R.id.tuesday_checkBox, R.id.wednesday_checkBox, R.id.thursday_checkBox,
            R.id.friday_checkBox, R.id.saturday_checkBox, R.id.sunday_checkBox, R.id.band_lte_800DD_checkBox,
            R.id.band_lte_1800plus_checkBox, R.id.band_lte_2600_checkBox, R.id.timeSlot1_checkBox, R.id.timeSlot2_checkBox};

    private static final String[] TEXT_KEYS = {"threshold_alert_snr_threshold", "threshold_alert_interval_minutes",
            "threshold_alert_distance_meters", "threshold_alert_time_over_threshold"};
    private static final int[] TEXT_IDS = {R.id.snrThreshold_editText, R.id.intervalMinutes_editText,
            R.id.distanceMeters_editText, R.id.timeOverThreshold_editText};
    // Until the screen is left once, the fields show the values NetworkMonitor starts from.
    private static final String[] TEXT_DEFAULTS = {"99", "9999", "9999", "3"};

    // Each time button edits an hour and a minute preference, e.g. start_time_hour_1 and start_time_minute_1.
    private static final String[] TIME_KEYS = {"start_time_%s_1", "end_time_%s_1", "start_time_%s_2", "end_time_%s_2"};
    private static final int[] TIME_IDS = {R.id.startTime1_button, R.id.endTime1_button, R.id.startTime2_button, R.id.endTime2_button};

    // The status-bar notifications NotificationService shows: speeds and each technology's signal values.
    private static final String[] SWITCH_KEYS = {"download_notification", "upload_notification", "rsrp_notification",
            "rsrq_notification", "snr_notification", "rscp_notification", "ecno_notification", "rxlev_notification", "rxqual_notification"};
    private static final int[] SWITCH_IDS = {R.id.downloadNotification_switch, R.id.uploadNotification_switch, R.id.rsrpNotification_switch,
            R.id.rsrqNotification_switch, R.id.snrNotification_switch, R.id.rscpNotification_switch, R.id.ecnoNotification_switch,
            R.id.rxlevNotification_switch, R.id.rxqualNotification_switch};

    private SwitchCompat thresholdAlertSwitch;

    /**
     * True when a service of this app whose class has the given simple name is running.
     */
    public static boolean isServiceRunning(Context context, String serviceSimpleName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            String className = service.service.getClassName();
            if (context.getPackageName().equals(service.service.getPackageName())
                    && className.substring(className.lastIndexOf('.') + 1).equals(serviceSimpleName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        thresholdAlertSwitch = findViewById(R.id.thresholdAlert_switch);
        thresholdAlertSwitch.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "threshold_alert"));

        for (int i = 0; i < CHECK_IDS.length; i++) {
            ((CheckBox) findViewById(CHECK_IDS[i])).setChecked(AppUtils.getPrefBoolean(getApplicationContext(), CHECK_KEYS[i]));
        }
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            ((SwitchCompat) findViewById(SWITCH_IDS[i])).setChecked(AppUtils.getPrefBoolean(getApplicationContext(), SWITCH_KEYS[i]));
        }
        for (int i = 0; i < TEXT_IDS.length; i++) {
            String value = AppUtils.getPrefString(getApplicationContext(), TEXT_KEYS[i]);
            ((EditText) findViewById(TEXT_IDS[i])).setText(value == null ? TEXT_DEFAULTS[i] : value);
        }
        for (int i = 0; i < TIME_IDS.length; i++) {
            final String hourKey = String.format(TIME_KEYS[i], "hour");
            final String minuteKey = String.format(TIME_KEYS[i], "minute");
            final Button button = findViewById(TIME_IDS[i]);
            showTime(button, hourKey, minuteKey);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            AppUtils.putPrefInt(getApplicationContext(), hourKey, hourOfDay);
                            AppUtils.putPrefInt(getApplicationContext(), minuteKey, minute);
                            showTime(button, hourKey, minuteKey);
                        }
                    }, prefTime(hourKey), prefTime(minuteKey), true).show();
                }
            });
        }
    }

    private void showTime(Button button, String hourKey, String minuteKey) {
        String label = hourKey.startsWith("start") ? "Start " : "End ";
        button.setText(label + String.format(Locale.US, "%02d:%02d", prefTime(hourKey), prefTime(minuteKey)));
    }

    /**
     * A time never stored reads as 0.
     */
    private int prefTime(String key) {
        int value = AppUtils.getPrefInt(getApplicationContext(), key);
        return value == Integer.MAX_VALUE ? 0 : value;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.putPrefBoolean(getApplicationContext(), "threshold_alert", thresholdAlertSwitch.isChecked());
        for (int i = 0; i < CHECK_IDS.length; i++) {
            AppUtils.putPrefBoolean(getApplicationContext(), CHECK_KEYS[i], ((CheckBox) findViewById(CHECK_IDS[i])).isChecked());
        }
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            AppUtils.putPrefBoolean(getApplicationContext(), SWITCH_KEYS[i], ((SwitchCompat) findViewById(SWITCH_IDS[i])).isChecked());
        }
        for (int i = 0; i < TEXT_IDS.length; i++) {
            AppUtils.putPrefString(getApplicationContext(), TEXT_KEYS[i], ((EditText) findViewById(TEXT_IDS[i])).getText().toString());
        }
        NetworkMonitor.initThresholdAlert(getApplicationContext());
    }
}
