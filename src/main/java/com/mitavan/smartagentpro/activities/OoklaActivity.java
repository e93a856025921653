/*
 * Builds a settings screen with seven range bars, each paired with an on/off switch, one extra
 * switch with no bar, and a start button; all of it is backed by preferences read and written
 * through AppUtils. onCreate looks up the views, seeds every bar from its stored values, and
 * attaches listeners that save each drag and each toggle. It then calls updateRangeBar once per
 * bar to apply the stored switch state. updateRangeBar is also the only place startButton is
 * assigned and wired, so it must run before anything touches the button. The stored flag
 * "ookla_monitoring_enabled" decides which of the two button looks is shown.
 */
package com.mitavan.smartagentpro.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.settings.AppUtils;

import permissions.PermissionHelper;

import com.mitavan.smartagentpro.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Holds its view references in fields so that the anonymous listeners created in onCreate and
 * updateRangeBar can reach the widgets after onCreate returns.
 */
public class OoklaActivity extends AppCompatActivity {

    /**
     * Each bar is matched to its preference keys by reference identity in updateRangeBar, so these
     * fields must keep pointing at the inflated views.
     */
    RangeSeekBar<Integer> rsrpBar, rsrqBar, snrBar, downloadBar, uploadBar, testIntervalBar, testDistanceBar;

    /**
     * Seven switches gate the bar of the same name; carrierAggregationSwitch has no bar and only
     * stores a boolean and recolours its text.
     */
    Switch carrierAggregationSwitch, rsrpSwitch, rsrqSwitch, snrSwitch, downloadSwitch, uploadSwitch, testIntervalSwitch, testDistanceSwitch;

    /**
     * Null until the first call to updateRangeBar, which looks the button up; showMonitoringActive
     * and showMonitoringInactive dereference it.
     */
    Button startButton;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives the button its running look: red background, white text and a hint that a long press
     * stops monitoring.
     */
    private void showMonitoringActive() {
        startButton.setLongClickable(true);
        startButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_red));
        startButton.setText("Monitoring... Hold button to stop");
        startButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
    }

    /**
     * Gives the button its idle look and re-enables it; it mirrors showMonitoringActive, and each
     * click or long press switches between the two.
     */
    private void showMonitoringInactive() {
        startButton.setEnabled(true);
        startButton.setLongClickable(false);
        startButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background));
        startButton.setText("Start Monitoring");
        startButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
    }

    /**
     * Applies a switch's state to its bar. When checked, the bar is enabled and reloaded from its
     * stored keys; when unchecked, it is greyed out and widened to its full range. It also rebinds
     * the start button. It runs seven times in onCreate and again on every toggle of a bar's
     * switch.
     */
    private void updateRangeBar(Switch view, RangeSeekBar<Integer> bar) {
        if (view.isChecked()) {
            view.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            bar.setEnabled(true);
            // Bars are matched by object identity (==), not by id, so a bar that is not one of
            // these seven fields keeps whatever values it already had.
            if (bar == rsrpBar) {
                bar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "rsrp_min_value"));
                bar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "rsrp_max_value"));
            } else if (bar == rsrqBar) {
                bar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "rsrq_min_value"));
                bar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "rsrq_max_value"));
            } else if (bar == snrBar) {
                bar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "snr_min_value"));
                bar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "snr_max_value"));
            } else if (bar == downloadBar) {
                bar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "download_min_value"));
                bar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "download_max_value"));
            } else if (bar == uploadBar) {
                bar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "upload_min_value"));
                bar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "upload_max_value"));
            } else if (bar == testIntervalBar) {
                // The interval and distance bars use one stored key for both thumbs, so enabling
                // them puts both thumbs on the same value.
                bar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "test_interval_value"));
                bar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "test_interval_value"));
            } else if (bar == testDistanceBar) {
                bar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "test_distance_value"));
                bar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "test_distance_value"));
            }
        } else {
            // Unchecked branch: this writes no preference, so the stored range survives and is
            // restored by the checked branch when the switch is turned back on.
            view.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_text));
            bar.setEnabled(false);
            // Moving the thumbs to the absolute ends shows the bar as unrestricted while it is
            // disabled.
            bar.setSelectedMinValue(bar.getAbsoluteMinValue());
            bar.setSelectedMaxValue(bar.getAbsoluteMaxValue());
            bar.setDrawingCacheBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_text_semitransparent));
        }

        // The button is looked up on every call; the listeners set below replace those from the
        // previous call rather than adding to them.
        startButton = (Button) findViewById(R.id.btnBegin);
        // The persisted flag, not any in-memory state, chooses the look, so a recreated activity
        // shows the state saved by the last click or long press.
        if (AppUtils.getPrefBoolean(getApplicationContext(), "ookla_monitoring_enabled")) {
            showMonitoringActive();
        } else {
            showMonitoringInactive();
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check if cyclic speed test is already running
                if (PermissionHelper.isCyclicSpeedTestRunning(getApplicationContext())) {
                    // A cyclic speed test already running blocks the start; the flag is left
                    // unchanged.
                    Toast.makeText(getApplicationContext(), R.string.error_cyclic_speed_test_running, Toast.LENGTH_LONG).show();
                    // Check for a running background test
                } else if (PermissionHelper.isBackgroundTestRunning(getApplicationContext())) {
                    // Checked only after the cyclic-test check, so when both are running, only the
                    // cyclic-test message is shown.
                    Toast.makeText(getApplicationContext(), R.string.error_background_test_running, Toast.LENGTH_LONG).show();
                } else {
                    // The flag is persisted before the look changes, so a later updateRangeBar
                    // call redraws the button as active.
                    AppUtils.putPrefBoolean(getApplicationContext(), "ookla_monitoring_enabled", true);
                    showMonitoringActive();
                }
            }
        });

        // A long press always clears the flag and restores the idle look, with no running-test
        // checks.
        startButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AppUtils.putPrefBoolean(getApplicationContext(), "ookla_monitoring_enabled", false);
                showMonitoringInactive();
                // Returning true consumes the long press, so no ordinary click (which would
                // restart monitoring) follows it.
                return true;
            }
        });
    }

    /**
     * Views are looked up first, then seeded from preferences and given listeners. Switch states
     * are applied last through updateRangeBar, which may override the seeded bar values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ookla);

        // The casts are unchecked generics; the layout must declare these ids as RangeSeekBar
        // views or the cast fails at runtime.
        rsrpBar = (RangeSeekBar<Integer>) findViewById(R.id.rsrp_rangeSeekbar);
        rsrqBar = (RangeSeekBar<Integer>) findViewById(R.id.rsrq_rangeSeekbar);
        snrBar = (RangeSeekBar<Integer>) findViewById(R.id.snr_rangeSeekbar);
        downloadBar = (RangeSeekBar<Integer>) findViewById(R.id.downloadResult_rangeSeekbar);
        uploadBar = (RangeSeekBar<Integer>) findViewById(R.id.uploadResult_rangeSeekbar);
        testIntervalBar = (RangeSeekBar<Integer>) findViewById(R.id.testInterval_rangeSeekbar);
        testDistanceBar = (RangeSeekBar<Integer>) findViewById(R.id.testDistance_rangeSeekbar);

        carrierAggregationSwitch = (Switch) findViewById(R.id.carrierAggregation_switch);
        rsrpSwitch = (Switch) findViewById(R.id.rsrp_switch);
        rsrqSwitch = (Switch) findViewById(R.id.rsrq_switch);
        snrSwitch = (Switch) findViewById(R.id.snr_switch);
        downloadSwitch = (Switch) findViewById(R.id.downloadResult_switch);
        uploadSwitch = (Switch) findViewById(R.id.uploadResult_switch);
        testIntervalSwitch = (Switch) findViewById(R.id.testInterval_switch);
        testDistanceSwitch = (Switch) findViewById(R.id.testDistance_switch);


        // Makes the bars report values during a drag, so each listener below saves the range
        // continuously, not only on release.
        rsrpBar.setNotifyWhileDragging(true);
        rsrqBar.setNotifyWhileDragging(true);
        snrBar.setNotifyWhileDragging(true);
        downloadBar.setNotifyWhileDragging(true);
        uploadBar.setNotifyWhileDragging(true);
        testIntervalBar.setNotifyWhileDragging(true);
        testDistanceBar.setNotifyWhileDragging(true);

        // Seeds each bar from its stored pair; the interval and distance bars read one key twice,
        // so their thumbs start together.
        rsrpBar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "rsrp_min_value"));
        rsrpBar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "rsrp_max_value"));
        rsrqBar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "rsrq_min_value"));
        rsrqBar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "rsrq_max_value"));
        snrBar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "snr_min_value"));
        snrBar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "snr_max_value"));
        downloadBar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "download_min_value"));
        downloadBar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "download_max_value"));
        uploadBar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "upload_min_value"));
        uploadBar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "upload_max_value"));
        testIntervalBar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "test_interval_value"));
        testIntervalBar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "test_interval_value"));
        testDistanceBar.setSelectedMinValue(AppUtils.getPrefInt(getApplicationContext(), "test_distance_value"));
        testDistanceBar.setSelectedMaxValue(AppUtils.getPrefInt(getApplicationContext(), "test_distance_value"));

        // Each bar listener keeps the thumbs one step inside the absolute ends, then saves the
        // adjusted pair. For example, with an absolute range of 0 to 100, a drag to 0..100 is
        // pushed to 1..99, and 1 and 99 are stored. The pre-increment updates the local value, so
        // the stored number matches the moved thumb.
        rsrpBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Keep the thumbs off the absolute ends of the bar
                if (minValue.equals(bar.getAbsoluteMinValue())) {
                    rsrpBar.setSelectedMinValue(++minValue);
                }

                if (maxValue.equals(bar.getAbsoluteMaxValue())) {
                    rsrpBar.setSelectedMaxValue(--maxValue);
                }

                // Writes run on every notified change because of setNotifyWhileDragging, so the
                // stored range always follows the thumbs.
                AppUtils.putPrefInt(getApplicationContext(), "rsrp_min_value", minValue);
                AppUtils.putPrefInt(getApplicationContext(), "rsrp_max_value", maxValue);
            }
        });

        rsrqBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                // Same end-clamping and saving as for rsrpBar, using the rsrq keys.
                if (minValue.equals(bar.getAbsoluteMinValue())) {
                    rsrqBar.setSelectedMinValue(++minValue);
                }

                if (maxValue.equals(bar.getAbsoluteMaxValue())) {
                    rsrqBar.setSelectedMaxValue(--maxValue);
                }

                AppUtils.putPrefInt(getApplicationContext(), "rsrq_min_value", minValue);
                AppUtils.putPrefInt(getApplicationContext(), "rsrq_max_value", maxValue);
            }
        });

        // Same end-clamping and saving, using the snr keys.
        snrBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                if (minValue.equals(bar.getAbsoluteMinValue())) {
                    snrBar.setSelectedMinValue(++minValue);
                }

                if (maxValue.equals(bar.getAbsoluteMaxValue())) {
                    snrBar.setSelectedMaxValue(--maxValue);
                }

                AppUtils.putPrefInt(getApplicationContext(), "snr_min_value", minValue);
                AppUtils.putPrefInt(getApplicationContext(), "snr_max_value", maxValue);
            }
        });

        // Same end-clamping and saving, using the download keys.
        downloadBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                if (minValue.equals(bar.getAbsoluteMinValue())) {
                    downloadBar.setSelectedMinValue(++minValue);
                }

                if (maxValue.equals(bar.getAbsoluteMaxValue())) {
                    downloadBar.setSelectedMaxValue(--maxValue);
                }

                AppUtils.putPrefInt(getApplicationContext(), "download_min_value", minValue);
                AppUtils.putPrefInt(getApplicationContext(), "download_max_value", maxValue);
            }
        });

        // Same end-clamping and saving, using the upload keys.
        uploadBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                if (minValue.equals(bar.getAbsoluteMinValue())) {
                    uploadBar.setSelectedMinValue(++minValue);
                }

                if (maxValue.equals(bar.getAbsoluteMaxValue())) {
                    uploadBar.setSelectedMaxValue(--maxValue);
                }

                AppUtils.putPrefInt(getApplicationContext(), "upload_min_value", minValue);
                AppUtils.putPrefInt(getApplicationContext(), "upload_max_value", maxValue);
            }
        });

        // Same clamping as the other bars, but both thumbs share one key.
        testIntervalBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                if (minValue.equals(bar.getAbsoluteMinValue())) {
                    testIntervalBar.setSelectedMinValue(++minValue);
                }

                if (maxValue.equals(bar.getAbsoluteMaxValue())) {
                    testIntervalBar.setSelectedMaxValue(--maxValue);
                }

                // Both writes go to one key, so the second overwrites the first and the stored
                // value is the upper thumb; for example, a 5..20 selection stores 20.
                AppUtils.putPrefInt(getApplicationContext(), "test_interval_value", minValue);
                AppUtils.putPrefInt(getApplicationContext(), "test_interval_value", maxValue);
            }
        });

        // Same clamping and single shared key as the interval bar.
        testDistanceBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                if (minValue.equals(bar.getAbsoluteMinValue())) {
                    testDistanceBar.setSelectedMinValue(++minValue);
                }

                if (maxValue.equals(bar.getAbsoluteMaxValue())) {
                    testDistanceBar.setSelectedMaxValue(--maxValue);
                }

                // As with the interval bar, the max write replaces the min write, so only the
                // upper thumb's value is kept.
                AppUtils.putPrefInt(getApplicationContext(), "test_distance_value", minValue);
                AppUtils.putPrefInt(getApplicationContext(), "test_distance_value", maxValue);
            }
        });

        // Switch states are restored before any checked-change listener is attached, so these
        // setChecked calls write nothing back to preferences.
        carrierAggregationSwitch.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "carrier_aggregation_check_value"));
        rsrpSwitch.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "rsrp_check_value"));
        rsrqSwitch.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "rsrq_check_value"));
        snrSwitch.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "snr_check_value"));
        downloadSwitch.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "download_check_value"));
        uploadSwitch.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "upload_check_value"));
        testIntervalSwitch.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "test_interval_check_value"));
        testDistanceSwitch.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "test_distance_check_value"));

        // The carrier aggregation switch has no bar, so its text colour is set here directly
        // instead of through updateRangeBar.
        if (carrierAggregationSwitch.isChecked()) {
            carrierAggregationSwitch.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        } else {
            carrierAggregationSwitch.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_text));
        }

        // Applied after the switches are restored, so each bar's enabled state and range match its
        // stored switch; this is also the first point at which startButton is assigned.
        updateRangeBar(rsrpSwitch, rsrpBar);
        updateRangeBar(rsrqSwitch, rsrqBar);
        updateRangeBar(snrSwitch, snrBar);
        updateRangeBar(downloadSwitch, downloadBar);
        updateRangeBar(uploadSwitch, uploadBar);
        updateRangeBar(testIntervalSwitch, testIntervalBar);
        updateRangeBar(testDistanceSwitch, testDistanceBar);

        // Saves the new state, then recolours the text; the same colours are used in the initial
        // setup above.
        carrierAggregationSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "carrier_aggregation_check_value", checked);
                if (checked) {
                    carrierAggregationSwitch.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                } else {
                    carrierAggregationSwitch.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_text));
                }

            }
        });

        // Each bar's switch saves its state first and then calls updateRangeBar, so the checked
        // branch reads ranges already in preferences and the button is rebound.
        rsrpSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "rsrp_check_value", checked);
                updateRangeBar(rsrpSwitch, rsrpBar);
            }
        });

        rsrqSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "rsrq_check_value", checked);
                updateRangeBar(rsrqSwitch, rsrqBar);
            }
        });

        snrSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "snr_check_value", checked);
                updateRangeBar(snrSwitch, snrBar);
            }
        });

        downloadSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "download_check_value", checked);
                updateRangeBar(downloadSwitch, downloadBar);
            }
        });

        uploadSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "upload_check_value", checked);
                updateRangeBar(uploadSwitch, uploadBar);
            }
        });

        testIntervalSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "test_interval_check_value", checked);
                updateRangeBar(testIntervalSwitch, testIntervalBar);
            }
        });

        // The last pair follows the same save-then-refresh order as the other bar switches.
        testDistanceSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "test_distance_check_value", checked);
                updateRangeBar(testDistanceSwitch, testDistanceBar);
            }
        });
    }
}
