/*
 * Runs a repeated outgoing-call test and records each call's network behaviour. The start button,
 * or a START_AUTO_CALL broadcast that clicks it, shows the running state, starts a one-second
 * elapsed-time timer and launches a CallCauseListenerTask. That task creates currentTest and
 * starts a CollectDataAndTestResultTask, which samples network and Wi-Fi data every second. It
 * then places the call and waits until the call goes idle or reaches the configured duration,
 * reading the disconnect cause from the radio log. It works out the call times from the call log,
 * sets the status and clears collectingData, so the collector tags its samples, detects CSFB and
 * SRVCC and posts everything to the server. The collector's onPostExecute either ends the run
 * after maxCalls attempts or schedules the next cycle after the configured interval. The two tasks
 * coordinate only through shared fields such as collectingData, cancelled, callEnded and
 * autoCallRunning, while the call settings live in app preferences.
 */
package speedtest;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.InfoActivity;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.CallTestData;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.PositionData;
import com.mitavan.smartagentpro.models.ServerResponseBody;
import com.mitavan.smartagentpro.models.TestScriptObject;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.services.AutoCall;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.TcpDumpService;
import app.log.EventLogger;
import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.settings.SwipeableViewPager;
import permissions.PermissionHelper;
import json.JsonMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A Fragment whose two public static flags, testRunning and callConnected, are written only from
 * inside this class but can be read by any other class.
 */
public class AutoCallFragment extends Fragment {

    private static final String TAG = "AutoCallFragment";

    /**
     * Set to true in the collector task's onPreExecute and back to false in its onPostExecute or
     * either onCancelled callback.
     */
    public static boolean testRunning;
    /**
     * Wall-clock start of the whole run, set on the start click; the timer subtracts it from the
     * current time to show elapsed time.
     */
    long testStartTime = 0;
    private TelephonyManager telephonyManager;
    private String eventNote = null;
    /**
     * Passed as the label argument when each CollectDataAndTestResultTask is built.
     */
    private String testLabel = "n/a";

    private RelativeLayout durationLayout, intervalLayout, numberLayout;
    private TextView durationText, intervalText, numberText;
    private EditText phoneNumberEdit;
    private Switch responderSwitch;
    private ProgressBar sendProgress;
    private ImageButton noteButton, contactsButton;
    private Button startButton;
    /**
     * True from OFFHOOK until the next IDLE; placeCall refuses to dial while it is set.
     */
    public static boolean callConnected;
    /**
     * autoCallRunning is the run-level switch: showRunningState sets it, and showIdleState and
     * stopTest clear it; it is checked before dialing and before each next cycle. collectingData
     * keeps the collector's sampling loop alive.
     */
    private boolean autoCallRunning = false, collectingData = false;
    /**
     * callEnded ends the wait loop in CallCauseListenerTask.doInBackground; cancelled makes the
     * collector skip the upload and return CANCELLED; ringing blocks placeCall while the phone
     * rings.
     */
    private boolean callEnded, cancelled = false, ringing = false;
    /**
     * selectedDurationMs is recomputed per call by updateDurationMillis. callsMade counts every
     * attempt, including those where no call could be placed. A maxCalls value of 0 means the run
     * has no call limit.
     */
    private int selectedDurationMs, intervalMs, callsMade = 0, maxCalls = 1;
    /**
     * cancelReason is copied into currentTest as its cause when the collector finds cancelled set;
     * endReason holds the name chosen by parseCauseCode.
     */
    private String cancelReason, endReason;
    /**
     * Set on OFFHOOK; doInBackground first overwrites it with a huge sentinel, so the duration
     * check stays false until a real OFFHOOK time is stored.
     */
    long callOffhookTime;


    /**
     * Newest call first, because the collector inserts at index 0; every adapter built here wraps
     * this list, so replacing the list also means setting a new adapter.
     */
    private List<CallTestData> callHistory = new ArrayList<>();
    private ListView callList;
    private TextView emptyText, totalTimeText, totalCallsText;


    /**
     * Created per cycle in CallCauseListenerTask.onPreExecute and then written by both tasks; the
     * history rows hold copies of it.
     */
    private CallTestData currentTest;
    private CollectDataAndTestResultTask collectTask;
    private CallCauseListenerTask causeTask;
    TimerTask updateTask;

    /**
     * callDropped is reset at the start of each cycle and set by parseCauseCode; computeCallStatus
     * reports DROPPED when it is true.
     */
    private boolean callDropped, networkError;

    /**
     * Builds the view from saved preferences, wires the settings rows, the start and stop
     * gestures, the note and contacts buttons and the auto-answer switch, and shows the current
     * history.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_autocall, container, false);
        // Kept in a field because each CallCauseListenerTask registers and removes its phone-state
        // listener through this manager.
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        totalTimeText = view.findViewById(R.id.totalTime_textView);
        totalCallsText = view.findViewById(R.id.totalCalls_textView);
        durationText = view.findViewById(R.id.callDuration_textView);
        intervalText = view.findViewById(R.id.callInterval_textView);
        numberText = view.findViewById(R.id.callNumber_textView);

        emptyText = view.findViewById(R.id.emptyList_textView);

        // The labels are filled from preferences, so values saved by the dialogs or by a
        // START_AUTO_CALL broadcast show up on the next view creation.
        durationText.setText(formatDuration());
        intervalText.setText(formatInterval());
        // A stored value of 0 is shown as "Unlimited" and later disables the call-count stop in
        // the collector's onPostExecute.
        maxCalls = AppUtils.getPrefInt(getActivity(), "autoCall_call_number");

        numberText.setText(maxCalls == 0 ? "Unlimited" : String.valueOf(maxCalls));

        durationLayout = view.findViewById(R.id.callDuration_relativeLayout);
        // Each settings row opens its dialog only while PermissionHelper.hasPermission returns
        // false; otherwise it shows the "Cannot modify while Auto Call is running" toast.
        durationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionHelper.hasPermission(getActivity())) {
                    showDurationDialog();
                }else {
                    Toast.makeText(getActivity(), "Cannot modify while Auto Call is running", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sendProgress = view.findViewById(R.id.sendResult_progressBar);


        intervalLayout = view.findViewById(R.id.callInterval_relativeLayout);
        intervalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionHelper.hasPermission(getActivity())) {
                    showIntervalDialog();
                } else {
                    Toast.makeText(getActivity(), "Cannot modify while Auto Call is running", Toast.LENGTH_SHORT).show();
                }
            }
        });


        numberLayout = view.findViewById(R.id.callNumber_relativeLayout);
        numberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionHelper.hasPermission(getActivity())) {
                    showCallNumberDialog();
                } else {
                    Toast.makeText(getActivity(), "Cannot modify while Auto Call is running", Toast.LENGTH_SHORT).show();
                }
            }
        });

        phoneNumberEdit = view.findViewById(R.id.phoneNumber_editText);
        // Restores the last saved number, and setSelection puts the cursor after its last
        // character.
        phoneNumberEdit.setText(AppUtils.getPrefString(getActivity(), "autoCall_number"));
        phoneNumberEdit.setSelection(phoneNumberEdit.length());

        // placeCall and CallCauseListenerTask read the number from preferences, not from this
        // field, so every edit is saved as soon as the text changes.
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppUtils.putPrefString(getActivity(), "autoCall_number", s.toString());
            }

        });

        // The picker result arrives in onActivityResult, which writes the number into
        // phoneNumberEdit, and the text watcher then saves it.
        contactsButton = view.findViewById(R.id.contacts_imageButton);
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionHelper.hasPermission(getActivity())) {
                    pickContact();
                } else {
                    Toast.makeText(getActivity(), "Cannot modify while Auto Call is running", Toast.LENGTH_SHORT).show();
                }
            }
        });

        startButton = view.findViewById(R.id.btnBegin);
        // The run starts only if no cyclic speed test is running, GPS is on (otherwise the enable
        // dialog is shown), PermissionHelper.hasPermission returns false and autoCallRunning is
        // still false.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!PermissionHelper.isCyclicSpeedTestRunning(getActivity())) {
                    if (checkGpsEnabled()) {
                        if (!PermissionHelper.hasPermission(getActivity())) {
                            if (!autoCallRunning) {



                                // Sets autoCallRunning first, because the first cycle's delayed
                                // runnable checks it before dialing and would otherwise stop the
                                // test as manually stopped.
                                showRunningState();

                                // The counter label starts at "0/maxCalls", for example "0/5"; the
                                // collector later rewrites it from the history size.
                                callsMade = 0;
                                totalCallsText.setText("0/" + maxCalls);

                                // A fresh list drops the previous run's rows, and a new adapter is
                                // needed because the old one still refers to the old list.
                                callHistory = new ArrayList<>();
                                callList.setAdapter(new CallHistoryAdapter(callHistory));
                                if (!callHistory.isEmpty()) {
                                    emptyText.setVisibility(View.GONE);
                                } else {
                                    emptyText.setVisibility(View.VISIBLE);
                                }





                                // start counting test duration
                                final Timer timer = new Timer();
                                // TimerTask.run executes on the Timer's own thread, so each tick
                                // posts its view update to the main looper through this handler.
                                final Handler uiHandler = new Handler(Looper.getMainLooper());

                                testStartTime = System.currentTimeMillis();
                                // Cancels the previous run's task; its overridden cancel also
                                // stops the Timer thread it was scheduled on.
                                if (updateTask != null) updateTask.cancel();
                                updateTask = new TimerTask() {
                                    // Ties the Timer's lifetime to this task, so that
                                    // updateTask.cancel() from the stop paths or from onDestroy
                                    // also ends the Timer thread.
                                    @Override
                                    public boolean cancel() {
                                        timer.cancel();
                                        return super.cancel();
                                    }

                                    public void run() {
                                        uiHandler.post(new Runnable() {
                                            public void run() {
                                                if (autoCallRunning) {
                                                    long actualTime = System.currentTimeMillis();
                                                    // Adds one second so the first tick, which fires
                                                    // with no delay, reports 1000 ms; a tick 59 s after
                                                    // the start shows 60,000 ms.
                                                    long duration = actualTime - testStartTime + 1000;
                                                    totalTimeText.setText(AppUtils.formatDuration(duration));
                                                } else {
                                                    // Once the run has stopped, the next tick cancels
                                                    // the Timer itself, even if nothing called
                                                    // updateTask.cancel().
                                                    timer.cancel();
                                                }
                                            }
                                        });
                                    }
                                };

                                timer.schedule(updateTask, 0, 1000);

                                // Both tasks run on THREAD_POOL_EXECUTOR because each loops until
                                // the other side signals it; on AsyncTask's default serial
                                // executor the collector would wait behind this task and the two
                                // loops could not run together.
                                causeTask = new CallCauseListenerTask(getActivity());
                                causeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }
                        } else {
                            Toast.makeText(getActivity(), "Auto Call already started", Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.error_cyclic_speed_test_running, Toast.LENGTH_LONG).show();
                }
            }
        });
        // A long press stops the run: if one was active it is marked as manually stopped and
        // TEST_COMPLETED is sent with status Failed. In every case the timer is cancelled, any
        // call is hung up and the idle state is restored.
        startButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (autoCallRunning) {
                    stopTest("Manually Stopped");
                    getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                }
                if (updateTask != null) updateTask.cancel();
                endCallImmediately();
                showIdleState();
                return true;
            }
        });


        // The note can be edited only between runs; the text is saved under "event_note".
        noteButton = view.findViewById(R.id.note_imageButton);
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!autoCallRunning) {
                    showNoteDialog();
                } else {
                    Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();
                }
            }
        });


        callList = view.findViewById(R.id.callEvent_listView);
        callList.setScrollbarFadingEnabled(false);
        callList.setAdapter(new CallHistoryAdapter(callHistory));
        if (!callHistory.isEmpty()) {
            if (AutoCall.getCallEvents().size() > 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }


        // The "answering_service" preference drives auto-answer both at view creation and on every
        // toggle, so the switch and the helper stay in step.
        responderSwitch = view.findViewById(R.id.automaticResponder_Switch);
        responderSwitch.setChecked(AppUtils.getPrefBoolean(getActivity(), "answering_service"));

        if (AppUtils.getPrefBoolean(getActivity(), "answering_service"))
            PermissionHelper.enableAutoAnswer(getActivity());

        responderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AppUtils.putPrefBoolean(getActivity(), "answering_service", isChecked);
                if (isChecked)
                    PermissionHelper.enableAutoAnswer(getActivity());
                else
                    PermissionHelper.disableAutoAnswer(getActivity());

            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Cancels the elapsed-time TimerTask, which also stops its Timer thread through the overridden
     * cancel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateTask != null) updateTask.cancel();
    }

    /**
     * Balances the registration in onResume, so the receiver is registered at most once while the
     * fragment is visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(commandReceiver);
        Log.e(TAG, "ON PAUSE");
    }

    /**
     * Reloads the saved number and restores either the running or the idle look of the controls,
     * then re-registers the command receiver and rebuilds the history list.
     */
    @Override
    public void onResume() {
        super.onResume();

        phoneNumberEdit.setText(AppUtils.getPrefString(getActivity(), "autoCall_number"));

        // Reproduces showRunningState's visuals without touching autoCallRunning or the view-pager
        // lock, which are already set while a run is active.
        if (autoCallRunning) {
            startButton.setLongClickable(true);
            startButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_red));
            startButton.setText("Auto Call running...\nHold Button to stop");
            startButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            phoneNumberEdit.setEnabled(false);
            contactsButton.setEnabled(false);
        } else {
            showIdleState();
        }

        registerCommandReceiver();

        try {
            // Rebuilds the adapter because callHistory may have been replaced while the fragment
            // was paused.
            callList.setAdapter(new CallHistoryAdapter(callHistory));

            if (!callHistory.isEmpty()) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resets the counters to their idle placeholders only when no run is active, leaving a
        // running run's values alone.
        if (!autoCallRunning) {
            totalCallsText.setText("-");
            totalTimeText.setText("00:00");
        }
    }

    /**
     * Picks hours, minutes and seconds for the call length. Every picker change is written to
     * preferences at once, so OK only dismisses the dialog.
     */
    private void showDurationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();

        LayoutInflater layoutInflater = this.getActivity().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.popup_auto_call_duration, null);

        NumberPicker hourPicker = dialogView.findViewById(R.id.numberPicker_autoCall_duration_hour);
        NumberPicker minuteePicker = dialogView.findViewById(R.id.numberPicker_autoCall_duration_minute);
        NumberPicker secondPicker = dialogView.findViewById(R.id.numberPicker_autoCall_duration_second);
        // The hour range 0–23 matches setCallDuration, which reduces hours modulo 24.
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);

        minuteePicker.setMaxValue(59);
        minuteePicker.setMinValue(0);

        secondPicker.setMaxValue(59);
        secondPicker.setMinValue(0);

        // Starts from the stored values, which updateDurationMillis later turns into milliseconds.
        hourPicker.setValue(AppUtils.getPrefInt(getActivity(), "autoCall_duration_hour"));
        minuteePicker.setValue(AppUtils.getPrefInt(getActivity(), "autoCall_duration_minute"));
        secondPicker.setValue(AppUtils.getPrefInt(getActivity(), "autoCall_duration_second"));

        // Keeps the total at 30 seconds or more: moving hours to 0 while minutes are 0 and seconds
        // are 15 raises seconds to 30 and saves that.
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int newVal) {
                if (newVal == 0 && minuteePicker.getValue() == 0 && secondPicker.getValue() < 30) {
                    secondPicker.setValue(30);
                    AppUtils.putPrefInt(getActivity(), "autoCall_duration_second", 30);
                }
                AppUtils.putPrefInt(getActivity(), "autoCall_duration_hour", newVal);
                durationText.setText(formatDuration());
            }
        });

        // Moving minutes to 0 while seconds are below 30 raises seconds to 30. Hours are not
        // checked here, so 1:00:10 also becomes 1:00:30.
        minuteePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int newVal) {
                if (newVal == 0 && secondPicker.getValue() < 30) {
                    secondPicker.setValue(30);
                    AppUtils.putPrefInt(getActivity(), "autoCall_duration_second", 30);
                }
                AppUtils.putPrefInt(getActivity(), "autoCall_duration_minute", newVal);
                durationText.setText(formatDuration());
            }
        });

        // With hours and minutes both at 0, any seconds value below 30 is replaced by 30 before
        // saving; for example, 0:00:05 is stored as 0:00:30.
        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int newVal) {
                if (minuteePicker.getValue() == 0 && hourPicker.getValue() == 0 && newVal < 30) {
                    secondPicker.setValue(30);
                    newVal = 30;
                }
                AppUtils.putPrefInt(getActivity(), "autoCall_duration_second", newVal);
                durationText.setText(formatDuration());
            }
        });

        Button buttonOK = dialogView.findViewById(R.id.button_OK_autoCall_duration);
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Picks the pause between calls as minutes and seconds. Values save on every change, and the
     * total is held to at least 10 seconds.
     */
    private void showIntervalDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();

        LayoutInflater layoutInflater = this.getActivity().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.popup_auto_call_interval, null);

        NumberPicker minuteePicker = dialogView.findViewById(R.id.numberPicker_autoCall_interval_minute);
        NumberPicker secondPicker = dialogView.findViewById(R.id.numberPicker_autoCall_interval_second);


        minuteePicker.setMaxValue(59);
        minuteePicker.setMinValue(0);

        secondPicker.setMaxValue(59);
        secondPicker.setMinValue(0);

        minuteePicker.setValue(AppUtils.getPrefInt(getActivity(), "autoCall_interval_minute"));
        secondPicker.setValue(AppUtils.getPrefInt(getActivity(), "autoCall_interval_second"));

        // Moving minutes to 0 while seconds are below 10 raises seconds to 10; for example, 1:05
        // becomes 0:10.
        minuteePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int newVal) {
                if (newVal == 0 && secondPicker.getValue() < 10) {
                    secondPicker.setValue(10);
                    AppUtils.putPrefInt(getActivity(), "autoCall_interval_second", 10);
                }
                AppUtils.putPrefInt(getActivity(), "autoCall_interval_minute", newVal);
                intervalText.setText(formatInterval());
            }
        });

        // With minutes at 0, any seconds value below 10 is stored as 10; getIntervalMillis then
        // returns 10,000 ms.
        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int newVal) {
                if (minuteePicker.getValue() == 0 && newVal < 10) {
                    secondPicker.setValue(10);
                    newVal = 10;
                }
                AppUtils.putPrefInt(getActivity(), "autoCall_interval_second", newVal);
                intervalText.setText(formatInterval());
            }
        });


        Button buttonOK = dialogView.findViewById(R.id.button_OK_autoCall_interval);
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Picks how many calls to make, from 0 to 999, where 0 means no limit. maxCalls is updated
     * live, so a run already in progress sees the new limit at its next end-of-call check.
     */
    private void showCallNumberDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();

        LayoutInflater layoutInflater = this.getActivity().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.popup_auto_call_number, null);

        NumberPicker numberPickerCallNumber = dialogView.findViewById(R.id.numberPicker_autoCall_number);

        numberPickerCallNumber.setMaxValue(999);
        numberPickerCallNumber.setMinValue(0);

        numberPickerCallNumber.setValue(AppUtils.getPrefInt(getActivity(), "autoCall_call_number"));

        numberPickerCallNumber.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int newVal) {
                AppUtils.putPrefInt(getActivity(), "autoCall_call_number", newVal);
                maxCalls = newVal;
                if (maxCalls == 0) {
                    numberText.setText("Unlimited");
                } else {
                    numberText.setText(String.valueOf(maxCalls));
                }
            }
        });

        Button buttonOK = dialogView.findViewById(R.id.button_OK_autoCall_interval);
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(dialogView);
        dialog.show();
    }



    /**
     * Zero-pads each stored part to two digits; 1 h 5 m 7 s is shown as "01:05:07".
     */
    private String formatDuration() {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(AppUtils.getPrefInt(getActivity(), "autoCall_duration_hour")) + ":" +
                decimalFormat.format(AppUtils.getPrefInt(getActivity(), "autoCall_duration_minute")) + ":" +
                decimalFormat.format(AppUtils.getPrefInt(getActivity(), "autoCall_duration_second"));
    }

    /**
     * Zero-pads minutes and seconds; an interval of 2 m 5 s is shown as "02:05".
     */
    private String formatInterval() {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(AppUtils.getPrefInt(getActivity(), "autoCall_interval_minute")) + ":" +
                decimalFormat.format(AppUtils.getPrefInt(getActivity(), "autoCall_interval_second"));
    }

    /**
     * Dials the saved number with ACTION_CALL, which places the call directly and needs
     * CALL_PHONE; FLAG_ACTIVITY_NEW_TASK is set on the intent.
     */
    public void placeCall() {

        Log.e(TAG, "startCall: CHIAMA");

        // Skips dialing while a call is connected or ringing, so an earlier call still in progress
        // is not interrupted.
        if (!callConnected && !ringing) {
            // Counted before the permission check, so an attempt that fails for lack of CALL_PHONE
            // still counts toward maxCalls.
            callsMade++;

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + AppUtils.getPrefString(getActivity(), "autoCall_number")));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without CALL_PHONE, setting callEnded lets the wait loop in doInBackground exit
            // instead of waiting for a call that never starts.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "startCall: NO PERMISSUON");
                callEnded = true;
                return;
            }
            startActivity(callIntent);

            Log.e(TAG, "startCall: CHIAMA MALEDETTO");
        }
    }

    /**
     * Ends only the current call's data collection; autoCallRunning stays true, so the collector's
     * onPostExecute can still schedule the next cycle.
     */
    private void cancelCollection(String reason) {
        Log.d(TAG, "cancelTest: " + reason);
        cancelled = true;
        collectingData = false;
        cancelReason = reason;
    }

    /**
     * Like cancelCollection, but it also clears autoCallRunning, so no further cycle is scheduled
     * and the next delayed dial is skipped.
     */
    private void stopTest(String reason) {
        Log.d(TAG, "cancelTest: " + reason);
        cancelled = true;
        autoCallRunning = false;
        collectingData = false;
        cancelReason = reason;
    }

    /**
     * Returns two parallel columns whose lines match up by position, so line two pairs "Test
     * Duration: " with a value such as "61.5 sec"; adding a field means adding a line to both
     * strings.
     */
    private String[] buildCallDetails(CallTestData callData) {
        String[] strings = new String[2];

        String s = callData.getStatus() + "\n" +
                callData.getTotalDuration() + " sec" + "\n" +
                callData.getCallSetupTime() + " sec" + "\n" +
                callData.getCallDuration() + " sec" + "\n" +
                callData.getVoLTE() + "\n" +
                callData.getCSFB() + "\n" +
                callData.getSRVCC();

        strings[0] = "Status: " + "\n" +
                "Test Duration: " + "\n" +
                "Connection Time: " + "\n" +
                "Incall Duration: " + "\n" +
                "VoLTE: " + "\n" +
                "CSFB: " + "\n" +
                "SRVCC: ";

        strings[1] = s;

        return strings;
    }

    /**
     * Builds the fixed suggestion list for the note dialog; the dialog measures its row height
     * from the first entry, so the list must not be empty.
     */
    private ArrayAdapter<String> buildRouteAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_selectable_list_item);

        adapter.add("A1/BOLOGNA_FIRENZE");
        adapter.add("A1/FIRENZE_ROMA");
        adapter.add("A1/MILANO_BOLOGNA");
        adapter.add("A1/ROMA_NAPOLI");
        adapter.add("A10/GENOVA_VENTIMIGLIA");
        adapter.add("A11/FIRENZE_PISA");
        adapter.add("A12/GENOVA_LASPEZIA");
        adapter.add("A12/LA_SPEZIA_LIVORNO");
        adapter.add("A12/ROMA_CIVITAVECCHIA");
        adapter.add("A13/BOLOGNA_PADOVA");
        adapter.add("A14/ABRUZZO_MOLISE");
        adapter.add("A14/EMILIA_MARCHE");
        adapter.add("A14/PUGLIA");
        adapter.add("A15/PARMA_LA_SPEZIA");
        adapter.add("A16/NAPOLI_CANOSA");
        adapter.add("A18/MESSINA_SIRACUSA");
        adapter.add("A19/PALERMO_CATANIA");
        adapter.add("A20/MESSINA_PALERMO");
        adapter.add("A21/TORINO_BRESCIA");
        adapter.add("A22/BRENNERO_MODENA");
        adapter.add("A23/UDINE_TARVISIO");
        adapter.add("A24/ROMA_L_AQUILA_TERAMO");
        adapter.add("A25/TORANO_PESCARA");
        adapter.add("A26/VERCELLI_IVREA / GENOVA_GRAV_TOCE");
        adapter.add("A27/VENEZIA_BELLUNO");
        adapter.add("A28/PORTOGRUARO_PORDENONE");
        adapter.add("A29/PALERMO_MAZARA_DEL_VALLO");
        adapter.add("A3/CALABRIA");
        adapter.add("A3/CAMPANIA_BASILICATA");
        adapter.add("A30/CASERTA_SALERNO");
        adapter.add("A31/VICENZA_PIOVENE_ROCCHETTE");
        adapter.add("A32/TORINO_BARDONECCHIA");
        adapter.add("A35/BREBEMI");
        adapter.add("A4/MILANO_TORINO");
        adapter.add("A4/MILANO_TRIESTE");
        adapter.add("A5/TORINO_AOSTA");
        adapter.add("A6/TORINO_SAVONA");
        adapter.add("A7/MILANO_GENOVA");
        adapter.add("A8/MILANO_VARESE");
        adapter.add("A9/MILANO_COMO");
        adapter.add("Raccordi/A1dir/ROMA");
        adapter.add("Raccordi/A50/MILANO");
        adapter.add("Raccordi/A51/MILANO");
        adapter.add("Raccordi/A52/MILANO");
        adapter.add("Raccordi/A55/TORINO");
        adapter.add("Raccordi/A56/NAPOLI");
        adapter.add("Raccordi/A90/ROMA");
        adapter.add("Raccordi/A91/ROMA");
        adapter.add("Raccordi/E35/MILANO");
        adapter.add("Raccordi/E45/NAPOLI");
        adapter.add("Raccordi/E62/MILANO");
        adapter.add("Raccordi/E80/ROMA");
        adapter.add("Raccordi/NULL/ROMA");
        adapter.add("Raccordi/RA10/TORINO");
        adapter.add("Raccordi/RA9/NAPOLI");
        adapter.add("Raccordi/SS11/TORINO");
        adapter.add("TAV/BOLOGNA_FIRENZE");
        adapter.add("TAV/FIRENZE_ROMA");
        adapter.add("TAV/MILANO_BOLOGNA");
        adapter.add("TAV/MILANO_TORINO");
        adapter.add("TAV/ROMA_NAPOLI");

        return adapter;
    }

    /**
     * Returns false and shows the enable dialog when the GPS provider is off; the start click then
     * does nothing else.
     */
    private boolean checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabled) {
            showGpsDisabledDialog();
            return false;
        }
        return true;
    }

    /**
     * The positive button opens the system location settings; the run is not started, and the user
     * must press start again afterwards.
     */
    private void showGpsDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_gps_blue);
        builder.setTitle("Location disabled")
                .setMessage("Please enable GPS Location before start test")
                .setCancelable(false)
                .setPositiveButton("Enable location", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        final Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(settingsIntent);
                    }
                });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * Besides the button look, it sets autoCallRunning and locks page swiping, so the user stays
     * on this page during a run.
     */
    private void showRunningState() {
        autoCallRunning = true;
        SwipeableViewPager.setSwipeable(false);

        startButton.setLongClickable(true);
        startButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_red));
        startButton.setText("Auto Call running...\nHold Button to stop");
        startButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        phoneNumberEdit.setEnabled(false);
        contactsButton.setEnabled(false);
    }

    /**
     * Clears autoCallRunning, which stops the elapsed-time timer at its next tick and prevents
     * scheduled cycles from dialing, and re-enables swiping and input.
     */
    private void showIdleState() {
        autoCallRunning = false;
        SwipeableViewPager.setSwipeable(true);

        startButton.setEnabled(true);
        startButton.setLongClickable(false);
        startButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background));
        startButton.setText("Start Auto Call");
        startButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        phoneNumberEdit.setEnabled(true);
        contactsButton.setEnabled(true);
    }


    /**
     * Shows an editable note with a filterable route list under it; the text is saved under
     * "event_note" only when OK is pressed.
     */
    private void showNoteDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final EditText editText = new EditText(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);


        LinearLayout layout = new LinearLayout(getActivity());
        float density = this.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to the nearest value: at density 2.0, 20 dp gives 40.5,
        // which is truncated to 40 px.
        int margin20dp = (int) (20 * density + 0.5f);
        int margin25dp = (int) (25 * density + 0.5f);

        params.setMarginStart(margin20dp);
        params.setMarginEnd(margin25dp);

        // Limits the text box to half the screen height so the route list below stays visible.
        editText.setMaxHeight(MainActivity.screenHeight / 2);
        editText.setLayoutParams(params);
        editText.setFocusable(true);
        editText.setText(AppUtils.getPrefString(getActivity(), "event_note"));
        editText.setSelection(editText.getText().length());
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText);

        // ArrayAdapter's built-in filter compares the lowercased text with the start of each entry
        // and of each space-separated word in it.
        final ArrayAdapter<String> adapter = buildRouteAdapter();
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = editText.getText().toString().toLowerCase(Locale.getDefault());
                adapter.getFilter().filter(text);
            }

        });

        ListView routeList = new ListView(getActivity());
        routeList.setAdapter(adapter);

        // Measures the first route row to size the list at seven rows; a 48 px row gives a list
        // 336 px tall.
        View item = adapter.getView(0, null, routeList);
        item.measure(0, 0);
        LinearLayout.LayoutParams routeListParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, item.getMeasuredHeight() * 7);
        routeListParams.setMarginStart(margin20dp);
        routeListParams.setMarginEnd(margin25dp);
        routeList.setLayoutParams(routeListParams);

        // Choosing a route replaces the note text with that route and hides the keyboard; the
        // choice is saved only if OK is pressed later.
        routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editText.setText(adapter.getItem(position));
                //In order to move cursor at the end
                editText.setSelection(editText.getText().length());
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        layout.addView(routeList);

        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setTitle("Add Note");
        alertDialogBuilder.setMessage("This note will be added on every test");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setIcon(R.mipmap.ic_note_blue);

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AppUtils.putPrefString(getActivity(), "event_note", editText.getText().toString());

                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();

        // The keyboard is forced open after the dialog shows; each button and route selection
        // hides it again.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // stop collecting data for the current call
    private void endTest() {
        Log.d(TAG, "endTest: ");
        // Clearing this flag ends the collector's sampling loop; since cancelled stays false, the
        // collector goes on to tag the samples and post the result.
        collectingData = false;
    }

    /**
     * AsyncTask to collect sampled Network Type and other data during test and send the result to the server
     */

    private class CollectDataAndTestResultTask extends AsyncTask {

        /**
         * Used for building EventData and for preferences during the upload.
         */
        private Context context;

        /**
         * Captured when the task is built and reused as the event time in both the server post and
         * any failed-event log.
         */
        private String timestamp;
        private String callType;
        private String label;
        private PositionData position;
        private List<WifiData> wifiSamples;
        private List<NetworkData> networkSamples;

        /**
         * Filled by HttpUtil.postTestData; the keys read here are codeResponse, bodyResponse,
         * phpFile and missedEvent.
         */
        Map<String, String> serverResponse;
        ServerResponseBody responseBody;
        /**
         * Holds the exception from a failed post; the SERVER_ERROR result comes only with it.
         */
        Exception lastError;


        /**
         * Built in CallCauseListenerTask.onPreExecute right after currentTest is created, because
         * onPreExecute below copies currentTest into the history.
         */
        public CollectDataAndTestResultTask(Context context, String callType, String label) {
            this.context = context;
            this.callType = callType;
            this.timestamp = AppUtils.getCurrentTimestampMillis();
            this.label = label;
            this.position = new PositionData();
        }

        /**
         * executeOnExecutor runs this synchronously inside the caller's onPreExecute, so the new
         * currentTest already exists when the history row is added.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            testRunning = true;
            // Pairs with the LISTEN_SIM_DATA broadcast sent in onPostExecute, bracketing the call
            // test.
            getActivity().sendBroadcast(new Intent("LISTEN_SIM_VOICE"));

            collectingData = true;
            cancelled = false;

            // New sample lists per task, so each call's upload carries only its own samples.
            networkSamples = new ArrayList<>();
            wifiSamples = new ArrayList<>();

            // A copy of currentTest is inserted at index 0 as this call's row; onPostExecute
            // replaces index 0 with the final copy.
            callHistory.add(0, new CallTestData(currentTest));
            callList.setAdapter(new CallHistoryAdapter(callHistory));
            if (!callHistory.isEmpty()) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }

            // Based on the history size, not callsMade; for the third row of a five-call run it
            // shows "3/5".
            totalCallsText.setText(callHistory.size() + "/" + maxCalls);
        }

        /**
         * Clears testRunning on cancellation, since onPostExecute does not run then.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            testRunning = false;
        }

        @Override
        protected void onCancelled(Object o) {
            super.onCancelled(o);
            testRunning = false;
        }

        /**
         * Samples until endTest, cancelCollection or stopTest clears collectingData or sets
         * cancelled, then returns a result string that onPostExecute dispatches on.
         */
        @Override
        protected Object doInBackground(Object[] params) {

            // collect Network type and Wifi samples once a second
            while (collectingData && !cancelled) {
                Log.v(TAG, "[CollectDataAndTestResultTask] - doInBackground: add NetworkData (" + networkSamples.size() + ") & WifiData (" + wifiSamples.size() + ")");
                NetworkData data = NetworkMonitor.buildNetworkData();
                // Each sample is tagged with the EventManager status at the moment it is taken,
                // such as CALL_DIALING after OFFHOOK or CALL_TEST_ENDING after endCallImmediately;
                // tagCallSetup relies on these tags.
                data.setTag(EventManager.getStatus());
                networkSamples.add(data);
                // A null Wi-Fi sample is dropped, so the list stays empty when nothing is
                // available, and wifiOn below depends on that.
                WifiData wifiData = NetworkMonitor.buildWifiData();
                if (wifiData != null) {
                    wifiData.setTag(EventManager.getStatus());
                    wifiSamples.add(wifiData);
                }
                try {
                    // The one-second pause makes a sample's index roughly its age in seconds since
                    // the test began, which tagCallSetup assumes when it picks an index.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Packet capture is switched off once sampling stops, on every path, cancelled or not.
            TcpDumpService.disableCapture();

            Log.d(TAG, "[CollectDataAndTestResultTask] - doInBackground: STOP COLLECTING DATA");
            /**
             * (1) Check for Cancelled Test
             */
            if (cancelled) {
                // A cancelled test is not uploaded; onPostExecute logs it locally as a failed
                // event with cancelReason.
                currentTest.setStatus("CANCELLED");
                currentTest.setCause(cancelReason);
                return "CANCELLED";
            }

            /**
             * (2) Build EventObject
             */

            // Test Result
            boolean wifiOn = wifiSamples != null && !wifiSamples.isEmpty() ? true : false;
            // wifiOn is true when at least one Wi-Fi sample was collected.
            EventData eventData = EventData.createEventDataNoID(context, callType, position, timestamp, eventNote, wifiOn);

            currentTest.setEndTimestamp(AppUtils.getCurrentTimeMillisHms());

            // Tagging must run first: detectCSFB reads CALL_SETUP samples and detectSRVCC reads
            // INCALL samples, and both tags are produced only by tagCallSetup. detectCSFB also
            // sets the VoLTE field on currentTest itself.
            tagCallSetup(networkSamples);
            currentTest.setCSFB(detectCSFB(networkSamples));
            currentTest.setSRVCC(detectSRVCC(networkSamples));
            logNetworkData(networkSamples);

            /**
             * (3) Send Test result to server
             */

            try {
                Log.e(TAG, "[CollectDataAndTestResultTask] - doInBackground: dentro il try di invio");

                /**
                 * post Test Result data to server
                 */

                AppUtils.setVisibilityOnUiThread(noteButton, View.INVISIBLE);
                // These UI changes go through AppUtils helpers rather than direct view calls,
                // because this code runs on the background thread.
                AppUtils.setVisibilityOnUiThread(sendProgress, View.VISIBLE);
                AppUtils.setTextOnUiThread(startButton, "Sending Result...\nHold Button to Stop");

                // Posts to the server base URL from preferences followed by
                // "mobile/interface.php". Outcomes map as follows: code 200 with a body returns
                // the server's response field, and 200 without a body returns
                // SERVER_FAIL_EMPTY_BODY. Any other code returns SERVER_FAIL, no code returns
                // SERVER_ERROR_RESPONSE_CODE_NULL, and an exception returns SERVER_ERROR.
                serverResponse = HttpUtil.postTestData(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", eventData, currentTest, networkSamples, wifiSamples, null, AppUtils.getPrefString(context, "idClient"));

                if(serverResponse.get("codeResponse") != null){

                    if (serverResponse.get("codeResponse").equals("200")) {
                        Log.e(TAG, "[CollectDataAndTestResultTask] - doInBackground: SEVER RICEVE OK 200");
                        if (serverResponse.get("bodyResponse") != null) {

                            // Only this path can produce "SUCCESS" or "ERROR", because every other
                            // return value here is a fixed literal that differs from both.
                            responseBody = new JsonMapper().fromJson(serverResponse.get("bodyResponse"), ServerResponseBody.class);
                            return responseBody.getResponse();
                        } else {
                            return "SERVER_FAIL_EMPTY_BODY";
                        }

                    } else {
                        return "SERVER_FAIL";
                    }
                }else{
                    return "SERVER_ERROR_RESPONSE_CODE_NULL";
                }

            } catch (Exception ex) {
                Log.e(TAG, "SendResultTask: doInBackground: EXCEPTION");
                ex.printStackTrace();
                lastError = ex;
                return "SERVER_ERROR";
            }
        }

        /**
         * Runs on the main thread: it finalizes the history row, restores the UI and logs any
         * failure, then ends the run or schedules the next cycle.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            testRunning = false;

            // Replaces this call's placeholder row with a copy holding the final status, times and
            // CSFB/SRVCC flags.
            callHistory.set(0, new CallTestData(currentTest));
            callList.setAdapter(new CallHistoryAdapter(callHistory));
            if (!callHistory.isEmpty()) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }


            // Sent for every result, before the null check below.
            getActivity().sendBroadcast(new Intent("LISTEN_SIM_DATA"));

            AppUtils.setVisibilityOnUiThread(noteButton, View.VISIBLE);
            AppUtils.setVisibilityOnUiThread(sendProgress, View.INVISIBLE);
            // A null result is reported as Failed, resets the UI and schedules no further call.
            if(result == null) {
                Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = NULL");
                getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                showIdleState();
                return;
            }


            // The button label follows the run state, because stopTest may have cleared
            // autoCallRunning while the upload was in progress.
            if (autoCallRunning) {
                startButton.setText("Testing...\nHold button to stop");
            } else {
                startButton.setText("Start Auto Call");
            }

            /**
             * (4) Check response result
             */

            Log.d(TAG, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = " + result.toString());

            // Failures other than the two server-error cases are stored through
            // EventLogger.insertFailedEventWithObject together with this call's samples; SUCCESS
            // and unmatched results only log.
            switch ((String) result) {
                case "SUCCESS": {
                    Log.i(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SUCCESS");
                    break;
                }
                case "CANCELLED":
                    Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: CANCELLATO");
                    EventLogger.insertFailedEventWithObject(getActivity(), callType, timestamp, cancelReason, networkSamples, wifiSamples, null);
                    break;

                case "ERROR": {
                    // responseBody is always set here, because "ERROR" can only come from the
                    // parsed server body.
                    Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: STATUS FAIL - " + responseBody.getCause());
                    String errorText = "ERROR: " + responseBody.getCause();
                    EventLogger.insertFailedEventWithObject(getActivity(), callType, timestamp, errorText, networkSamples, wifiSamples, null);
                    break;
                }
                case "SERVER_FAIL_EMPTY_BODY": {
                    Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL_EMPTY_BODY");
                    EventLogger.insertFailedEventWithObject(getActivity(), callType, timestamp, "Server Error - Empty body response", networkSamples, wifiSamples, null);
                    break;
                }
                case "SERVER_ERROR": {
                    Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR ");
                    if (serverResponse != null) {
                        // When a response map exists, its phpFile and missedEvent entries are
                        // stored as a missed event through EventLogger.
                        long eventID = EventLogger.insertMissedEvent(context, serverResponse.get("phpFile"), serverResponse.get("missedEvent"));
                        Log.e(TAG, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + eventID);
                    }
                    if (lastError != null) {
                        String error = lastError.toString();
                    }
                    break;
                }
                // The message includes the response code when one is known, for example "Server
                // Error - Fail to receive test data (codeResponse: 500)".
                case "SERVER_FAIL": {
                    Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL ");
                    String errorText = "Server Error";
                    if (serverResponse != null) {
                        errorText += " - Fail to receive test data (codeResponse: " + serverResponse.get("codeResponse") + ")";
                    } else {
                        errorText += " - Fail to receive test data";
                    }
                    EventLogger.insertFailedEventWithObject(getActivity(), callType, timestamp, errorText, networkSamples, wifiSamples, null);
                    break;
                }
                case "SERVER_ERROR_RESPONSE_CODE_NULL": {
                    Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR_RESPONSE_CODE_NULL ");
                    if (serverResponse != null) {
                        long eventID = EventLogger.insertMissedEvent(context, serverResponse.get("phpFile"), serverResponse.get("missedEvent"));
                        Log.e(TAG, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + eventID);
                    }
                    if (lastError != null) {
                        String error = lastError.toString();
                    }
                    break;
                }
                default: {
                    Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: ERRORE SCONOSCIUTO");
                }
            }


            // The run ends once attempts reach the limit; with maxCalls 3, the third cycle's
            // result leads to TEST_COMPLETED Completed and the idle state 10 seconds later. A
            // limit of 0 never ends the run here.
            if (callsMade >= maxCalls && maxCalls != 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Completed"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showIdleState();
                    }
                }, 10000);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The next cycle starts after the configured interval, and only if the run
                        // was not stopped while waiting.
                        if (autoCallRunning) {
                            causeTask = new CallCauseListenerTask(getActivity());
                            causeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }, getIntervalMillis());
            }


        }
    }

    /**
     * Listens for the START_AUTO_CALL and STOP_TEST commands; RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps out.
     */
    private void registerCommandReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("START_AUTO_CALL");
        intentFilter.addAction("STOP_TEST");
        ContextCompat.registerReceiver(getActivity(), commandReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Lets another part of the app drive this screen: START_AUTO_CALL applies settings and then
     * presses start, and STOP_TEST stops the run the same way a long press does.
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {

                case "START_AUTO_CALL":
                    Log.d(TAG, "onReceive: START_AUTO_CALL");
                    // An unsupported VERSION ends handling here, but a VERSION that fails to parse
                    // is only logged and the start proceeds.
                    if (intent.hasExtra("VERSION")) {
                        try {
                            if (MainActivity.isTestVersionUnsupported(getActivity(), "CALL", "Call", Integer.valueOf(intent.getStringExtra("VERSION")))) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Settings are written both to preferences and to the labels, because the
                    // tasks read the values from preferences.
                    TestScriptObject.CallTestSetting settings = intent.getParcelableExtra("SETTINGS");

                    AppUtils.putPrefString(getActivity(), "autoCall_number", settings.getPhoneNumber());
                    phoneNumberEdit.setText(settings.getPhoneNumber());

                    // Duration and interval arrive as whole seconds and are split into the picker
                    // fields.
                    setCallDuration(settings.getDuration());

                    setCallInterval(settings.getCallInterval());

                    // A call number of 0 means unlimited, as in the dialog.
                    AppUtils.putPrefInt(getActivity(), "autoCall_call_number", Integer.valueOf(settings.getCallNumber()));
                    maxCalls = Integer.valueOf(settings.getCallNumber());
                    if (maxCalls == 0) {
                        numberText.setText("Unlimited");
                    } else {
                        numberText.setText(String.valueOf(maxCalls));
                    }

                    // The click happens 2 seconds later, and only with call permission;
                    // performClick runs the same checks as a user tap, including GPS.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PermissionHelper.hasCallPermission(getActivity()))
                                startButton.performClick();
                        }
                    }, 2000);
                    break;

                // Same steps as the long press, but the stop reason is "Current Script
                // Terminated".
                case "STOP_TEST":
                    Log.d(TAG, "onReceive: STOP_TEST");
                    if (autoCallRunning) {
                        stopTest("Current Script Terminated");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                    }
                    if (updateTask != null) updateTask.cancel();
                    endCallImmediately();
                    showIdleState();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Splits a seconds string into the stored parts, with hours reduced modulo 24: 3725 gives 1 h
     * 2 m 5 s, and 90000 gives 1 h 0 m 0 s. A non-numeric string leaves the preferences unchanged.
     */
    private void setCallDuration(String durationSecString) {
        try {
            int second = Integer.valueOf(durationSecString) % 60;
            int minute = (Integer.valueOf(durationSecString) / 60) % 60;
            int hour = (Integer.valueOf(durationSecString) / 3600) % 24;

            Log.e(TAG, "setCallDuration: " + hour + " : " + minute + " : " + second);

            AppUtils.putPrefInt(getActivity(), "autoCall_duration_hour", hour);
            AppUtils.putPrefInt(getActivity(), "autoCall_duration_minute", minute);
            AppUtils.putPrefInt(getActivity(), "autoCall_duration_second", second);
            durationText.setText(formatDuration());

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a seconds string into minutes and seconds, with minutes reduced modulo 60: 125 gives
     * 2 m 5 s, and 3665 gives 1 m 5 s.
     */
    private void setCallInterval(String intervalSecString) {
        try {
            int second = Integer.valueOf(intervalSecString) % 60;
            int minute = (Integer.valueOf(intervalSecString) / 60) % 60;

            Log.e(TAG, "setCallDuration: " + minute + " : " + second);

            AppUtils.putPrefInt(getActivity(), "autoCall_interval_minute", minute);
            AppUtils.putPrefInt(getActivity(), "autoCall_interval_second", second);
            intervalText.setText(formatInterval());


        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tag the NetworkData sample at the end of call setup as 'CALL_SETUP', the following
     * 'CALL_DIALING' samples as 'INCALL' and the sample before 'CALL_TEST_ENDING' as 'CALL_ENDED'
     */
    public void tagCallSetup(List<NetworkData> networkData) {
        // Tagging happens only when a setup time was measured; with a setup time of 0 no tag is
        // changed.
        if (currentTest.getCallSetupTime() > 0) {
            int totalTime;

            totalTime = (int) currentTest.getCallSetupTime();

            // Truncates the setup time to whole seconds and adds 5 to choose the index; 3.7 s
            // gives index 8. The list must hold more than that many samples, or get throws
            // IndexOutOfBoundsException.
            int i = totalTime + 5;
            networkData.get(i).setTag("CALL_SETUP");

            // The scan starts at the index just tagged CALL_SETUP, so it relabels the later
            // CALL_DIALING samples as INCALL until the first CALL_TEST_ENDING.
            for (; i < networkData.size(); i++) {
                if (networkData.get(i).getTag().equals("CALL_DIALING"))
                    networkData.get(i).setTag("INCALL");
                else if (networkData.get(i).getTag().equals("CALL_TEST_ENDING")) {
                    // The sample just before the first CALL_TEST_ENDING is overwritten with
                    // CALL_ENDED, even if it was just tagged INCALL.
                    i = i - 1;
                    networkData.get(i).setTag("CALL_ENDED");
                    break;
                }
            }
        }
        logNetworkData(networkData);
    }

    /**
     * Logs each sample's index, tag and network type.
     */
    public void logNetworkData(List<NetworkData> networkData) {
        for (int k = 0; k < networkData.size(); k++)
            Log.i(TAG, "printNetworkData: (" + k + ") TAG = " + networkData.get(k).getTag() + " - NET TYPE = " + networkData.get(k).getNetType());
    }

    /**
     * CSFB detector - detect CS Fallback and return string value ("Yes"/ "No") for test result
     */
    public String detectCSFB(List<NetworkData> networkData) {
        // After tagCallSetup, this set holds the CALL_SETUP sample plus any CALL_DIALING samples
        // outside the range that was relabelled INCALL.
        List<NetworkData> calling = new ArrayList<>();

        for (NetworkData data : networkData) {
            if (data.getTag().equals("CALL_DIALING") || data.getTag().equals("CALL_SETUP")) {
                calling.add(data);
            }
        }

        /**
         *  ---- CSFB DETECTION ----
         *
         *  VoLTE -> CSFB = if getTechnology of at least one NetworkData is different from other networkData
         */
        if (calling.size() > 0) {
            // Only a call whose first sample is 4G can yield "Yes"; for example, 4G, 4G, 3G gives
            // "Yes". If the first sample is not 4G, the result is "No" and VoLTE is not set.
            String net = calling.get(0).getTechnology();
            if (net.equals("4G")) {
                for (NetworkData data : calling) {
                    if (!data.getTechnology().equals(net)) {
                        return "Yes";
                    }
                }

                // VoLTE is marked only when every sample stayed on 4G; a detected fallback returns
                // earlier and leaves VoLTE unset.
                currentTest.setVoLTE("Yes");
            }
        }
        return "No";
    }

    /**
     * SRVCC detector - detect handover out of 4G during the call and return string value ("Yes"/ "No") for test result
     */
    public String detectSRVCC(List<NetworkData> networkData) {
        // Uses only INCALL samples, which exist only after tagCallSetup, so this must run after
        // it.
        List<NetworkData> inCall = new ArrayList<>();

        for (NetworkData data : networkData) {
            if (data.getTag().equals("INCALL")) {
                inCall.add(data);
            }
        }

        /**
         *  ---- SRVCC DETECTION ----
         *
         *  VoLTE -> SRVCC = if getTechnology of at least one NetworkData is different from other networkData
         */
        if (inCall.size() > 0) {
            // Same rule as detectCSFB applied to the in-call samples: 4G, 4G, 2G gives "Yes", and
            // a first sample that is not 4G gives "No".
            String net = inCall.get(0).getTechnology();
            if (net.equals("4G")) {
                for (NetworkData data : inCall) {
                    if (!data.getTechnology().equals(net)) {
                        return "Yes";
                    }
                }
            }
        }
        return "No";
    }

    /**
     * Hangs up any active call, trying two mechanisms one after the other; either can fail
     * silently, since exceptions are only printed.
     */
    public void endCallImmediately() {
        Log.e(TAG, "run: endCallImmediately: END CALL IMMEDIATELY");
        // The status is set first, so the collector tags its next samples CALL_TEST_ENDING, which
        // is where tagCallSetup places CALL_ENDED.
        EventManager.setStatus("CALL_TEST_ENDING");
        try {
            // Uses reflection to call getITelephony on TelephonyManager and then endCall on the
            // object it returns.
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
            c = Class.forName(telephonyService.getClass().getName()); // Get its class
            m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
            m.setAccessible(true);
            m.invoke(telephonyService); // Invoke endCall() to hang up the current call

        } catch (Exception e) {
            e.printStackTrace();
        }

        // another method to end the call
        try {

            TelecomManager telecomManager = (TelecomManager) getActivity().getSystemService(Context.TELECOM_SERVICE);
            // TelecomManager.endCall exists from API 28 and needs the ANSWER_PHONE_CALLS
            // permission; this step runs whatever the reflection attempt did.
            if (telecomManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                telecomManager.endCall();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AsyncTask that places a call, waits until it ends or reaches the selected duration
     * and reads the disconnect cause from the radio log
     */
    private class CallCauseListenerTask extends AsyncTask<String, Integer, String> {

        /**
         * notStarted marks a cycle in which no call was placed, so doInBackground returns
         * NOT_STARTED instead of OK.
         */
        boolean notStarted = false;
        private Context context;
        private PhoneStateListener phoneListener;
        /**
         * The root logcat stream of the radio buffer that doInBackground searches for disconnect
         * lines.
         */
        Process logcatProcess;
        BufferedReader logReader;
        /**
         * Time from OFFHOOK to IDLE, so it includes call setup as well as talk time.
         */
        long callDurationMs;


        public CallCauseListenerTask(Context context) {
            this.context = context;
        }

        /**
         * Prepares one call cycle on the main thread: a fresh test record, the collector task, the
         * phone-state listener and, after 5 seconds, the dial attempt.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Must exist before the collector starts, because the collector's onPreExecute copies
            // it into the history.
            currentTest = new CallTestData();
            currentTest.setPhoneNumber(AppUtils.getPrefString(getActivity(), "autoCall_number"));
            currentTest.setStartTimestamp(AppUtils.getCurrentTimeMillisHms());

            // Per-cycle flags are reset here, so the previous call's IDLE or disconnect cause does
            // not end this one.
            callEnded = false;
            callDropped = false;

            EventManager.broadcastStatus(getActivity(), "CALL_TEST_STARTING");

            collectTask = new CollectDataAndTestResultTask(getActivity(), "CALL", testLabel);
            collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // set phone state listener
            phoneListener = new PhoneStateListener() {

                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            Log.d(TAG, "Call State: IDLE");
                            ringing = false;
                            // An IDLE with no connected call only clears ringing; only the IDLE
                            // that ends a connected call completes the cycle.
                            if (callConnected) {

                                callConnected = false;
                                callEnded = true;

                                // Example: OFFHOOK at 10,000 ms and IDLE at 75,000 ms give 65,000
                                // ms, which onPostExecute later splits into setup time and talk
                                // time.
                                callDurationMs = System.currentTimeMillis() - callOffhookTime;
                                Log.e(TAG, "onCallStateChanged: TOTAL TIME = " + (callDurationMs / 1000.0));
                                // This call is over: the next call's states are for its own task.
                                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);



                            }
                            break;

                        case TelephonyManager.CALL_STATE_RINGING:
                            Log.d(TAG, "Call State: RINGING");
                            ringing = true;
                            break;

                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            Log.d(TAG, "Call State: OFFHOOK");
                            // For an outgoing call OFFHOOK marks the start of dialing, so the
                            // duration limit in doInBackground counts from here.
                            callOffhookTime = System.currentTimeMillis();
                            Log.e(TAG, "onCallStateChanged: OFFHOOOKKKKKKKKKKKKKKKKKKKK = " + callOffhookTime);

                            callConnected = true;

                            // This status is what the collector tags CALL_DIALING samples with,
                            // and tagCallSetup and detectCSFB rely on those tags.
                            if (autoCallRunning)
                                EventManager.setStatus("CALL_DIALING");

                            ringing = false;
                            break;
                    }
                }
            };

            // Registration failures are only printed; without the listener the cycle ends on the
            // duration limit instead of on IDLE.
            try {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Waits 5 seconds, then dials only with network service and airplane mode off;
            // otherwise the record is marked FAILED with the reason.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // place the call only with network service and airplane mode off
                    if (!NetworkMonitor.outOfService && !NetworkMonitor.emergencyOnly && !AppUtils.isAirplaneModeOn(getActivity())) {

                        if (autoCallRunning) {
                            placeCall();
                            // Five seconds after dialing, InfoActivity is brought to the front
                            // with a QUIT extra, using CLEAR_TOP and REORDER_TO_FRONT.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "run: RIPORTO ACTIVITY IN PRIMO PIANO");
                                    Intent mIntent = new Intent(getActivity(), InfoActivity.class);

                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    mIntent.putExtra("QUIT", "Quit");
                                    startActivity(mIntent);
                                }
                            }, 5000);

                        } else {
                            // The run stopped during the 5-second wait: stopTest sets cancelled,
                            // so the collector reports CANCELLED, and callEnded lets the wait loop
                            // exit.
                            Log.e(TAG, "run: MANUALLY STOPPED");
                            stopTest("Manually Stopped");
                            notStarted = true;
                            callEnded = true;
                        }

                    } else {
                        // Checked in the same order as the guard above, so the cause names the
                        // first failing condition.
                        currentTest.setStatus("FAILED");
                        if (NetworkMonitor.outOfService) {
                            currentTest.setCause("Out of Service");

                        } else if (NetworkMonitor.emergencyOnly) {
                            currentTest.setCause("Emergency Only");

                        } else if (AppUtils.isAirplaneModeOn(getActivity())) {
                            currentTest.setCause("Airplane Mode");
                        }

                        // Counted here because placeCall is not reached, so failed attempts still
                        // count toward maxCalls.
                        callsMade++;
                        notStarted = true;
                        callEnded = true;
                    }
                }
            }, 5000);
        }

        /**
         * Waits in the background until the call ends or reaches the configured duration, scanning
         * the radio log for a disconnect cause, then hangs up and reports OK or NOT_STARTED.
         */
        @Override
        protected String doInBackground(String... strings) {
            updateDurationMillis();

            // The sentinel keeps the elapsed-time check below selectedDurationMs until OFFHOOK
            // stores a real time.
            callOffhookTime = 999999999999999999L;
            String disconnectMarker = "onDisconnect:";

            try {
                // Clears the radio log buffer through su, then streams it. If either command
                // fails, logReader stays null and the loop relies only on callEnded and the
                // duration limit.
                logcatProcess = Runtime.getRuntime().exec("su -c logcat -c -b radio");
                logcatProcess = Runtime.getRuntime().exec("su -c logcat -b radio");
                logReader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With a 60,000 ms duration and OFFHOOK at T, the loop breaks at T + 60,000 unless
            // IDLE sets callEnded first.
            while (!callEnded) {
                if (System.currentTimeMillis() - callOffhookTime >= selectedDurationMs) {
                    break;

                } else {
                    if (isCancelled()) {
                        releaseLog();
                        return "CANCELLED";
                    }

                    String line;
                    if (logReader != null) {

                        try {
                            // readLine blocks until a new radio log line arrives, so the duration
                            // and cancellation checks run only between lines.
                            if ((line = logReader.readLine()) != null && line.contains(disconnectMarker)) {
                                Log.e("RADIO_LOG", "line: " + line);

                                try {
                                    String[] split = line.split(" ");
                                    // Takes the last space-separated token of the line and drops
                                    // its first six characters; the rest goes to parseCauseCode. A
                                    // shorter token throws and is caught below.
                                    String causeString = split[split.length - 1].trim();
                                    String cause = causeString.substring(6, causeString.length());
                                    Log.e("AutoCallFragment", "run: CAUSE CODE = " + cause);
                                    parseCauseCode(cause);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Stops the logcat process and closes its reader on the normal exit path; the
            // cancelled path releases them before returning.
            releaseLog();

            // Runs even when the call already ended on IDLE, and also sets the CALL_TEST_ENDING
            // status the collector tags with.
            endCallImmediately();

            // OK means a call was placed; NOT_STARTED covers a run stopped before dialing or a
            // call blocked by service or airplane mode.
            if (!notStarted) {
                Log.w(TAG, "doInBackground: RITORNO OK");
                return "OK";
            } else {
                Log.e(TAG, "doInBackground: RITORNO NOT_STARTED");
                return "NOT_STARTED";
            }
        }

        /**
         * Destroys the logcat process and closes its reader; each is skipped if it was never
         * created.
         */
        private void releaseLog() {
            if (logcatProcess != null) logcatProcess.destroy();
            try {
                if (logReader != null) logReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // A call that never connected sees no IDLE to stop its listener.
            if (!"OK".equals(s))
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            // Translates this task's result into one of the three ways the collector can finish:
            // with a computed status, as not started, or cancelled with a reason.
            if (s != null) {

                if (s.equals("OK")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The call log duration is talk time only, so setup time is the
                            // listener's total minus it: 65,000 ms total with 60 s logged gives
                            // 5.0 s.
                            long incall = getLastCallDuration();
                            long connectionDuration = callDurationMs - incall;
                            double connectionDurationSec = connectionDuration / 1000.0;
                            Log.e(TAG, "run: SETUP TIME = " + connectionDurationSec);

                            // Setup time is kept only when both talk time and the difference are
                            // positive; otherwise it is stored as 0.
                            if (incall > 0 && connectionDuration > 0) {
                                currentTest.setCallSetupTime(connectionDurationSec);
                            } else {
                                currentTest.setCallSetupTime(0.0);
                            }

                            if (incall > 0) {
                                currentTest.setCallDuration(incall / 1000.0);
                            } else {
                                currentTest.setCallDuration(0.0);
                            }
                            currentTest.setTotalDuration(callDurationMs / 1000.0);

                            // The status must be set before endTest, because endTest releases the
                            // collector to upload currentTest.
                            currentTest.setStatus(computeCallStatus());
                            endTest();
                        }
                    }, 3000);

                } else if (s.equals("NOT_STARTED")) {
                    // No call was placed: the record already carries FAILED with a cause, or
                    // cancelled is set by stopTest; either way endTest lets the collector finish.
                    endTest();

                } else if (s.equals("CANCELLED")) {
                    // Cancellation and errors set cancelled, so the collector skips the upload and
                    // logs a failed event with this reason.
                    cancelCollection("Manually Stopped");
                } else {
                    cancelCollection("Error");
                }
            } else {
                cancelCollection("Error");
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Converts the stored parts to milliseconds and records the scheduled length in seconds: 0 h 1
     * m 30 s gives 90,000 ms and 90 s.
     */
    public long updateDurationMillis() {

        int h = AppUtils.getPrefInt(getActivity(), "autoCall_duration_hour");
        int m = AppUtils.getPrefInt(getActivity(), "autoCall_duration_minute");
        int s = AppUtils.getPrefInt(getActivity(), "autoCall_duration_second");

        selectedDurationMs = (h * 60 * 60 + m * 60 + s) * 1000;

        currentTest.setScheduledDuration(selectedDurationMs / 1000);

        return selectedDurationMs;
    }

    /**
     * Chooses the final status in a fixed order: NOT ANSWERED, then DROPPED, then UNKNOWN, then
     * UNEXPECTED END, then SUCCESS.
     */
    private String computeCallStatus() {

        Log.e(TAG, "getLastCallstatus: TOTAL = " + currentTest.getTotalDuration() * 1000.0 +
                " SELECTED = " + selectedDurationMs + " (adjust  " + selectedDurationMs * 0.98 + ") ");

        // No talk time from the call log means the call was never answered, whatever the
        // disconnect cause was.
        if (currentTest.getCallDuration() <= 0.00) {
            return "NOT ANSWERED";

        } else if (callDropped) {
            // Set by parseCauseCode for the cause codes it marks as dropped.
            return "DROPPED";

        } else {
            // A non-positive total duration zeroes both times and records the cause "Error
            // calculating call duration".
            if (currentTest.getTotalDuration() <= 0.00) {
                currentTest.setCallDuration(0.00);
                currentTest.setCallSetupTime(0.00);
                currentTest.setCause("Error calculating call duration");
                return "UNKNOWN";

            } else if ((currentTest.getTotalDuration() * 1000.0) < ((double) selectedDurationMs * 0.98)) {
                // Calls shorter than 98% of the scheduled duration count as ended early: with
                // 60,000 ms scheduled the threshold is 58,800 ms, so 58.5 s is UNEXPECTED END and
                // 59.0 s is SUCCESS.
                return "UNEXPECTED END";

            } else {
                return "SUCCESS";
            }
        }
    }

    /**
     * Returns the newest outgoing call log entry's duration in milliseconds, or 0 when there is no
     * permission, no row or any error.
     */
    private long getLastCallDuration() {
        try {
            Uri uri = CallLog.Calls.CONTENT_URI;

            // Without READ_CALL_LOG the talk time is 0, which makes computeCallStatus report NOT
            // ANSWERED.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "getCallDetails: NO PERMISSION");
                return 0;
            }

            // The selection keeps only type 2 rows, which is CallLog.Calls.OUTGOING_TYPE;
            // DEFAULT_SORT_ORDER sorts newest first, so the first row is the latest outgoing call.
            Cursor managedCursor = getActivity().getContentResolver().query(uri, null, "type=2", null, CallLog.Calls.DEFAULT_SORT_ORDER);
            managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);

            int i = 1;
            if (managedCursor.moveToNext()) {
                Log.e(TAG, "getCallLastCallDuration: cursor has next " + DatabaseUtils.dumpCurrentRowToString(managedCursor));

                String callType = managedCursor.getString(type);
                String callDate = managedCursor.getString(date);
                Date callDayTime = new Date(Long.valueOf(callDate));
                String callDuration = managedCursor.getString(duration);
                String dir = Integer.parseInt(callType) == CallLog.Calls.OUTGOING_TYPE ? "OUTGOING" : "INCOMING";

                Log.e(TAG, "CALL " + (i) + ": (" + dir + ") " + AppUtils.formatFileTimestamp(Long.valueOf(callDate)) +
                        ", duration: " + callDuration);

                // The call log stores duration in seconds, so 42 becomes 42,000 ms; the type check
                // always passes given the selection above.
                long lastDuration = Integer.parseInt(callType) == CallLog.Calls.OUTGOING_TYPE ? Long.valueOf(callDuration) * 1000 : 0;
                managedCursor.close();
                return lastDuration;
            }
            managedCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the stored interval fresh each time, so a change made during a run applies to the next
     * wait: 1 m 30 s gives 90,000 ms.
     */
    public long getIntervalMillis() {
        int intervalMM = AppUtils.getPrefInt(getActivity(), "autoCall_interval_minute");
        int intervalSS = AppUtils.getPrefInt(getActivity(), "autoCall_interval_second");
        intervalMs = (intervalMM * 60 + intervalSS) * 1000;
        return intervalMs;
    }

    /**
     * Opens the contact picker limited to phone-number entries; request code 23 is matched in
     * onActivityResult.
     */
    public void pickContact() {
        try {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(contactPickerIntent, 23);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the picker's request code with RESULT_OK; any other result is ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == 23 && resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

            Cursor cursor = getActivity().getContentResolver()
                    .query(contactUri, projection, null, null, null);
            // Reads the NUMBER column of the single row returned for the chosen contact URI.
            cursor.moveToFirst();

            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = cursor.getString(column);
            cursor.close();

            // Setting the text fires the text watcher, which saves the number for placeCall.
            phoneNumberEdit.setText(number);
        }
    }

    // maps the radio disconnect cause code to its name and flags dropped calls and network errors
    private void parseCauseCode(String causeCode) {
        // Matches the code as an exact string. Codes 0–4 only set endReason, codes 9 and 11–14
        // also set networkError, and the other listed codes set callDropped. Any unmatched code
        // leaves every field unchanged.
        if (causeCode.equals("0")) {
            endReason = "NOT_DISCONNECTED";
        }
        if (causeCode.equals("1")) {
            endReason = "INCOMING_MISSED";
        }
        if (causeCode.equals("2")) {
            endReason = "NORMAL";
        }
        if (causeCode.equals("3")) {
            endReason = "LOCAL";
        }
        if (causeCode.equals("4")) {
            endReason = "BUSY";
        }
        if (causeCode.equals("5")) {
            endReason = "CONGESTION";
            callDropped = true;
        }
        if (causeCode.equals("6")) {
            endReason = "MMI";
            callDropped = true;
        }
        if (causeCode.equals("7")) {
            endReason = "INVALID_NUMBER";
            callDropped = true;
        }
        if (causeCode.equals("8")) {
            endReason = "NUMBER_UNREACHABLE";
            callDropped = true;
        }
        if (causeCode.equals("9")) {
            endReason = "SERVER_UNREACHABLE";
            networkError = true;
        }
        if (causeCode.equals("10")) {
            endReason = "INVALID_CREDENTIALS";
            callDropped = true;
        }
        if (causeCode.equals("11")) {
            endReason = "OUT_OF_NETWORK";
            networkError = true;
        }
        if (causeCode.equals("12")) {
            endReason = "SERVER_ERROR";
            networkError = true;
        }
        if (causeCode.equals("13")) {
            endReason = "TIMED_OUT";
            networkError = true;
        }
        if (causeCode.equals("14")) {
            endReason = "LOST_SIGNAL";
            networkError = true;
        }
        if (causeCode.equals("15")) {
            endReason = "LIMIT_EXCEEDED";
            callDropped = true;
        }
        if (causeCode.equals("16")) {
            endReason = "INCOMING_REJECTED";
            callDropped = true;
        }
        if (causeCode.equals("17")) {
            endReason = "POWER_OFF";
            callDropped = true;
        }
        if (causeCode.equals("18")) {
            Log.i("RADIO_INTERFACE_LOG", "FAIL CAUSE: out of service");
            endReason = "OUT_OF_SERVICE";
            callDropped = true;
        }
        if (causeCode.equals("19")) {
            endReason = "ICC_ERROR";
            callDropped = true;
        }
        if (causeCode.equals("20")) {
            endReason = "CALL_BARRED";
            callDropped = true;
        }
        if (causeCode.equals("21")) {
            endReason = "FDN_BLOCKED";
            callDropped = true;
        }
        if (causeCode.equals("22")) {
            endReason = "CS_RESTRICTED";
            callDropped = true;
        }
        if (causeCode.equals("23")) {
            endReason = "CS_RESTRICTED_NORMAL";
            callDropped = true;
        }
        if (causeCode.equals("24")) {
            endReason = "CS_RESTRICTED_EMERGENCY";
            callDropped = true;
        }
        if (causeCode.equals("25")) {
            endReason = "UNOBTAINABLE_NUMBER";
            callDropped = true;
        }
        if (causeCode.equals("26")) {
            endReason = "CDMA_LOCKED_UNTIL_POWER_CYCLE";
            callDropped = true;
        }
        if (causeCode.equals("27")) {
            endReason = "CDMA_DROP";
            callDropped = true;
        }
        if (causeCode.equals("28")) {
            endReason = "CDMA_INTERCEPT";
            callDropped = true;
        }
        if (causeCode.equals("29")) {
            endReason = "CDMA_REORDER";
            callDropped = true;
        }
        if (causeCode.equals("30")) {
            endReason = "CDMA_SO_REJECT";
            callDropped = true;
        }
        if (causeCode.equals("31")) {
            endReason = "CDMA_RETRY_ORDER";
            callDropped = true;
        }
        if (causeCode.equals("32")) {
            endReason = "CDMA_ACCESS_FAILURE";
            callDropped = true;
        }
        if (causeCode.equals("33")) {
            endReason = "CDMA_PREEMPTED";
            callDropped = true;
        }
        if (causeCode.equals("34")) {
            endReason = "CDMA_NOT_EMERGENCY";
            callDropped = true;
        }
        if (causeCode.equals("35")) {
            endReason = "CDMA_ACCESS_BLOCKED";
            callDropped = true;
        }
        if (causeCode.equals("36")) {
            Log.i("RADIO_INTERFACE_LOG", "FAIL CAUSE: ERROR_UNSPECIFIED");
            endReason = "ERROR_UNSPECIFIED";
            callDropped = true;
        }
        if (causeCode.equals("37")) {
            endReason = "UNKNOWN";
            callDropped = true;
        }
    }

    /**
     * Adapter showing the executed calls with their details in an expandable layout
     */
    private class CallHistoryAdapter extends BaseAdapter {

        /**
         * Adapter over a list it does not copy, so it sees later changes made to callHistory in
         * place; it is rebuilt whenever callHistory is replaced.
         */
        private LayoutInflater inflater = null;
        private List<CallTestData> calls;

        public CallHistoryAdapter(List<CallTestData> calls) {
            this.calls = calls;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Binds one call row, whose details can be expanded only once the call has a final status.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_call_new, null);
            }

            ImageView callImage = convertView.findViewById(R.id.image);
            ImageView statusImage = convertView.findViewById(R.id.status_imageView);
            TextView titleText = convertView.findViewById(R.id.text);
            TextView startTimeText = convertView.findViewById(R.id.startTime_textView);
            TextView endTimeText = convertView.findViewById(R.id.endTime_textView);
            TextView infoText = convertView.findViewById(R.id.info);

            // Numbers rows in reverse because the list is newest first: with five calls, position
            // 0 shows "Call 5".
            titleText.setText("Call " + (calls.size() - position));
            startTimeText.setText(calls.get(position).getStartTimestamp());
            endTimeText.setText(calls.get(position).getEndTimestamp());

            final ExpandableRelativeLayout expandableLayout = convertView.findViewById(R.id.expandableLayout);
            // Recycled row views keep their expansion state, so each bind collapses the layout
            // before it is reused.
            expandableLayout.setExpanded(false);
            expandableLayout.collapse();

            TextView leftColumnText = convertView.findViewById(R.id.columnLeft_textView);
            TextView rightColumnText = convertView.findViewById(R.id.columnRight_textView);

            // A row still in CALLING status gets no details, and clicking it only keeps it
            // collapsed.
            if (!calls.get(position).getStatus().equals("CALLING")) {
                try {
                    String[] details = buildCallDetails(calls.get(position));
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandableLayout.toggle();
                            // scroll to the last item once its details are shown
                            if (position == calls.size() - 1) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callList.setSelection(position);
                                    }
                                }, 400);
                            }
                        }
                    });
                    leftColumnText.setText(details[0]);
                    rightColumnText.setText(details[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandableLayout.collapse();
                    }
                });
            }

            // Picks the status icon; any status not listed here shows the dialing icon.
            switch (calls.get(position).getStatus()) {
                case "DROPPED":
                    statusImage.setImageResource(R.mipmap.ic_call_drop);
                    break;
                case "SUCCESS":
                    statusImage.setImageResource(R.mipmap.ic_check);
                    break;
                case "CANCELLED":
                    statusImage.setImageResource(R.mipmap.ic_fail);
                    break;
                case "NOT ANSWERED":
                    statusImage.setImageResource(R.mipmap.ic_call_dialing);
                    break;
                case "UNKNOWN":
                    statusImage.setImageResource(R.mipmap.ic_call_dialing);
                    break;
                case "UNEXPECTED END":
                    statusImage.setImageResource(R.mipmap.ic_call_end);
                    break;
                case "CALLING":
                    statusImage.setImageResource(R.mipmap.ic_call_attempt);
                    break;
                case "FAILED":
                    statusImage.setImageResource(R.mipmap.ic_call_fail);
                    break;
                default:
                    statusImage.setImageResource(R.mipmap.ic_call_dialing);
                    break;
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return calls.size();
        }

        @Override
        public Object getItem(int position) {
            return calls.get(position);
        }

        /**
         * The row position serves as the item id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
