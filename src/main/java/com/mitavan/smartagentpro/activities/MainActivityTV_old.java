/*
 * Drives a TV home screen where the user turns a passive measurement module on and off, checks the
 * usage-access permission, opens the info and support screens, sends feedback and logs out.
 * onCreate wires every card and button, starts ThroughputServiceTV when the stored qoe_module flag
 * is on, fetches feedback topics in the background, and shows the license agreement until it has
 * been accepted. onResume syncs the switch with the stored flag, shows the warning dialogs once,
 * and starts a two-second timer that repaints the status icons from the permission and service
 * state; onPause stops that timer. Most state lives in shared preferences read through AppUtils,
 * while the topic list, the label map and the selected topic id are fields shared by the fetch
 * task, the feedback dialog and the send task.
 */
package com.mitavan.smartagentpro.activities;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.sync.ClearSessionTask;
import app.sync.LoginStatusTask;
import app.tasks.CancelAlarmsTask;
import app.tasks.FetchConfigTask;
import app.tasks.QoeStatusTask;
import app.tasks.SetAlarmTask;
import app.db.QoeDatabaseUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.Feedback;
import com.mitavan.smartagentpro.models.FeedbackTopic;
import com.mitavan.smartagentpro.models.ServerResponse;
import com.mitavan.smartagentpro.models.ServerResponseFeedbackTopic;
import com.mitavan.smartagentpro.qoe.services.ThroughputServiceTV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import json.JsonMapper;

public class MainActivityTV_old extends AppCompatActivity {

    private static final String TAG = MainActivityTV_old.class.getSimpleName();
    /**
     * Set true in onCreate and cleared by the first onResume that runs after the agreement is
     * accepted, so the module and permission warnings appear at most once per creation.
     */
    boolean firstResume = true;
    private CardView appStatsUsageCard, passiveModuleCard, infoCard, supportCard, feedbackCard;
    private RelativeLayout appStatsUsageLayout, passiveModuleLayout, infoLayout, supportLayout, feedbackLayout, logoutLayout, exitLayout;
    private SwitchCompat passiveModuleSwitch;
    private ImageView passiveModuleIcon, statusIcon, throughputIcon;
    private TextView statusText;
    private ImageButton logoutButton, exitButton;
    /**
     * Created on each onResume once the agreement is accepted and cancelled in onPause; it stays
     * null while the agreement has never been accepted.
     */
    private TimerTask refreshTask;
    private Timer refreshTimer;
    /**
     * Topic list from the last successful FetchFeedbackTopicsTask; null until one completes.
     */
    private List<FeedbackTopic> feedbackTopics;

    /**
     * Maps each localized label shown in the spinner back to its topic id; if two topics share a
     * label, the later one overwrites the earlier.
     */
    private Map<String, String> topicIdsByLabel;

    /**
     * Spinner labels in server order, in Italian when the default locale language is it and in
     * English otherwise; topics with no label in that language are left out.
     */
    private List<String> topicLabels;

    /**
     * Topic id sent with the feedback; it is set to the first topic's id when topics arrive and
     * replaced whenever the spinner reports a selection.
     */
    private String selectedTopicId;

    /**
     * Asks AppOpsManager about the usage-stats op for this app's own uid and package; only
     * MODE_ALLOWED counts, so a default, ignored or errored mode returns false.
     */
    private boolean hasUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), this.getPackageName());

        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * A service matches only if its class lies in the com.mitavan.smartagentpro.qoe.services
     * package, and serviceName must be its simple class name. The result is always the exact
     * string "Running" or "Not Running", which callers compare with equals.
     */
    public static String getServiceStatus(Context context, String serviceName){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many entries as the system will return, so the scan is not
        // cut short by the limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (("com.mitavan.smartagentpro.qoe.services." + serviceName).equals(service.service.getClassName())) {
                return "Running";
            }
        }
        return "Not Running";
    }

    /**
     * Uses the same package-qualified class-name match as getServiceStatus, but returns a boolean
     * for callers that need a condition.
     */
    public static boolean isServiceRunning(Context context, String serviceName){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (("com.mitavan.smartagentpro.qoe.services." + serviceName).equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The alarm task is queued on every call, even when the service already runs. The throughput
     * service starts only when it is not found running and usage access is granted, so without the
     * permission the switch turns on while the service stays stopped.
     */
    private void startQoeServices() {
        Log.e(TAG, "------------------------------------- launchServicesQoE: START");
        SetAlarmTask setAlarmTask = new SetAlarmTask(getApplicationContext());
        setAlarmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (!isServiceRunning(getApplicationContext(), ThroughputServiceTV.class.getSimpleName()) && hasUsageAccess()) {
            // Android O and later take the foreground-service start path; older releases use the
            // plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), ThroughputServiceTV.class));
            } else {
                startService(new Intent(getApplicationContext(), ThroughputServiceTV.class));
                Log.e(TAG, "launchServicesQoE: MALEDETTO LANCIA THROUGHPUT");
            }
        }
    }

    /**
     * The usage access settings action exists from API 21, hence the annotation. If no activity
     * handles the intent, startActivity throws and the catch falls back to a popup that explains
     * the manual path; the toast shows only when the launch succeeded.
     */
    @TargetApi(21)
    private void openUsageAccessSettings() {
        Log.e(TAG, "requestReadNetworkHistoryAccess: ");
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivity(intent);
            Toast.makeText(getApplicationContext(), "Please allow Smart Agent to access usage data", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "requestReadNetworkHistoryAccess: CHIAMO POPUP");
            showUsageAccessPopup();
            e.printStackTrace();
        }

    }

    /**
     * Shown after the agreement is accepted when usage access is missing, and not cancelable with
     * back, so the user must pick a button. CANCEL relies on the default dismissal, while GO TO
     * SETTINGS goes through openUsageAccessSettings; any exception from show is only printed.
     */
    private void showUsageAccessDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.key);
        builder.setTitle("Missing Permission");
        builder.setMessage("Smart Agent Passive Module will not work properly without all permission. Please allow App Usage Statistics permission for Smart Agent Pro");
        builder.setCancelable(false);
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //close
            }
        });
        builder.setPositiveButton("GO TO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openUsageAccessSettings();
            }
        });
        final Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback used when the usage access screen cannot be opened; it only reaches the general
     * settings screen and leaves the rest of the navigation to the user.
     */
    private void showUsageAccessPopup() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_app_usage);
            builder.setTitle("Access App Usage")
                    .setMessage("Please allow Smart Agent TV in Settings -> Apps -> Special app access -> Usage access.")
                    .setCancelable(false)
                    .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            // The positive button gets a null listener here and its real listener only after show,
            // because getButton returns null before the dialog is shown. A View listener set this
            // way replaces the default one that dismisses the dialog, so the popup stays open
            // after the user opens settings.
            builder.setPositiveButton("GO TO SETTINGS", null);
            android.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
            android.widget.Button positiveButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //opens settings to enable usage access
                    Intent anotherIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(anotherIntent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the agreement dialog from one of two layouts chosen by the stored ID_LICENSE: 12 or
     * 33 selects the alternate layout, and any other value, including null, selects the layout
     * with language flags. Both layouts must provide the accept and decline buttons and the agree
     * checkbox, which are looked up again after the branch. Accepting stores the eula flag and
     * date, queues the installation-date update and calls onResume directly; declining finishes
     * the activity.
     */
    private void showEulaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        AlertDialog eulaDialog = builder.create();
        View layout;
        LayoutInflater inflater = getLayoutInflater();
        if ("12".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {
            layout = inflater.inflate(R.layout.popup_eula_vodafone, null);
        } else if ("33".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {
            layout = inflater.inflate(R.layout.popup_eula_vodafone, null);
        } else {
            // Only this layout has flag buttons; each flag swaps which text block is visible and
            // relabels the checkbox and buttons in that language.
            layout = inflater.inflate(R.layout.popup_eula, null);
            //flags button
            ImageButton flagItaButton = layout.findViewById(R.id.flagIta_imageButton);
            ImageButton flagUkButton = layout.findViewById(R.id.flagUk_imageButton);
            //eula text
            View eulaTextIta = layout.findViewById(R.id.layoutEulaText_ita);
            View eulaTextEng = layout.findViewById(R.id.layoutEulaText_eng);
            //check agree box
            CheckBox eulaCheckBox = layout.findViewById(R.id.EULAcheckBoxAgree);
            //accept/decline buttons
            Button acceptButton = layout.findViewById(R.id.buttonEULAaccept);
            Button declineButton = layout.findViewById(R.id.buttonEULAdecline);

            flagItaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //ita
                    eulaTextIta.setVisibility(View.VISIBLE);
                    eulaTextEng.setVisibility(View.GONE);
                    eulaCheckBox.setText("Ho letto e accetto i Termini");
                    acceptButton.setText("Accetta");
                    declineButton.setText("Rifiuta");
                }
            });
            flagUkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //eng
                    eulaTextIta.setVisibility(View.GONE);
                    eulaTextEng.setVisibility(View.VISIBLE);
                    eulaCheckBox.setText("I have read and agree to the Terms");
                    acceptButton.setText("Accept");
                    declineButton.setText("Decline");
                }
            });
        }
        // Looked up again outside the branch so that both layouts share the enable and click logic
        // below; the Italian labels set next are the default for both.
        Button acceptButton = layout.findViewById(R.id.buttonEULAaccept);
        Button declineButton = layout.findViewById(R.id.buttonEULAdecline);
        // Accept stays disabled until the agree box is checked and becomes disabled again when the
        // box is unchecked.
        acceptButton.setEnabled(false);

        CheckBox checkAgree = layout.findViewById(R.id.EULAcheckBoxAgree);
        //set ita text for button and checkbox
        checkAgree.setText("Ho letto e accetto i Termini");
        acceptButton.setText("Accetta");
        declineButton.setText("Rifiuta");
        checkAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    acceptButton.setEnabled(true);
                } else {
                    acceptButton.setEnabled(false);
                }
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onCreate and onResume read this eula flag to decide whether to show this dialog
                // and whether to start the refresh timer.
                AppUtils.putPrefBoolean(MainActivityTV_old.this.getApplicationContext(), "eula", true);
                //record date eula was accepted
                AppUtils.putPrefString(MainActivityTV_old.this.getApplicationContext(), "eula_date", AppUtils.getDateTimeStamp());

                // The dialog is dismissed first. The direct onResume call that follows sees eula
                // as true and, with firstResume still true, shows the module and permission
                // warnings and starts the refresh timer.
                eulaDialog.dismiss();
                (new UpdateInstallationDateTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                //show permission warning popups
                MainActivityTV_old.this.onResume();
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining only finishes the activity; the eula flag stays false, so the dialog
                // returns on the next creation.
                MainActivityTV_old.this.finish();
            }
        });
        // The no-title feature has to be requested before the dialog is shown.
        eulaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eulaDialog.setView(layout);

        try {
            eulaDialog.show();
            checkAgree.requestFocus();  //eliminate bar highlighted
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the feedback dialog from the current topicLabels. If no topics have arrived, the
     * spinner is empty, onItemSelected never fires and selectedTopicId keeps whatever it held,
     * possibly null. Confirm starts SendFeedbackTask with the typed text and that id and dismisses
     * at once, so the outcome is reported only by the task's progress dialog and toast. Any
     * exception while building or showing is printed and no dialog appears.
     */
    private void showFeedbackDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            AlertDialog alertDialog = builder.create();

            View layout = getLayoutInflater().inflate(R.layout.dialog_feedback, null);
            final TextInputEditText messageEditText = layout.findViewById(R.id.message_editText);
            Spinner categorySpinner = layout.findViewById(R.id.category_spinner);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, topicLabels != null ? topicLabels : new ArrayList<String>());
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpinner.setAdapter(spinnerAdapter);
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen label is translated back through topicIdsByLabel; with duplicate
                    // labels, both spinner rows resolve to the same, later topic id.
                    selectedTopicId = topicIdsByLabel.get(parent.getItemAtPosition(position).toString());
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            Button confirmButton = layout.findViewById(R.id.button_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendFeedbackTask feedbackTask = new SendFeedbackTask(messageEditText.getText().toString(), selectedTopicId);
                    feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    alertDialog.dismiss();
                }
            });
            Button cancelButton = layout.findViewById(R.id.button_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.setTitle("Give us a feedback");
            alertDialog.setIcon(R.mipmap.ic_feedback);
            alertDialog.setView(layout);
            alertDialog.show();
            categorySpinner.requestFocus(); //eliminate bar highlighted
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable. ENABLE MODULE toggles the switch, and since this dialog appears only while
     * the module is off, the toggle turns it on and runs the switch listener, which stores the
     * flag and starts the services.
     */
    private void showPassiveModuleDisabledDialog(){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_notification_qoe);
            builder.setTitle("Passive Module disabled")
                    .setMessage("Smart Agent Passive Module is disabled.\nPlease enable it in order to collect data.")
                    .setCancelable(false)
                    .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.setPositiveButton("ENABLE MODULE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    passiveModuleSwitch.toggle();
                }
            });
            android.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch ( Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tv);

        //usage stats card
        statusText = findViewById(R.id.appStatsUsage_textView);
        statusIcon = findViewById(R.id.appStatsUsage_imageView);
        appStatsUsageLayout = findViewById(R.id.appStatsUsage_relativeLayout);
        appStatsUsageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check usage access permission
                if (!hasUsageAccess()) {
                    openUsageAccessSettings(); //launch intent to get permission
                }
            }
        });
        appStatsUsageCard = findViewById(R.id.appStatsUsage_cardView);
        appStatsUsageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check usage access permission
                if (!hasUsageAccess()) {
                    openUsageAccessSettings(); //launch intent to get permission
                }
            }
        });

        //passive module card
        passiveModuleIcon = findViewById(R.id.passiveModule_imageView);
        // The checked state is restored before the change listener is attached, so setting it here
        // neither restarts the services nor reports a user toggle.
        passiveModuleSwitch = findViewById(R.id.passiveModule_switch);
        //set according to user preferences
        passiveModuleSwitch.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module"));

        passiveModuleLayout = findViewById(R.id.passiveModule_relativeLayout);
        passiveModuleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passiveModuleSwitch.toggle();        //toggle launches following method
            }
        });
        passiveModuleCard = findViewById(R.id.passiveModule_cardView);
        passiveModuleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passiveModuleSwitch.toggle();        //toggle launches following method
            }
        });
        passiveModuleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is stored first, so the refresh timer and later resumes read it.
                // Turning on fetches configuration and starts the alarms and the throughput
                // service; turning off stops the service and cancels the alarms. A toggledByUser
                // status report is sent in both cases, including when onResume's setChecked
                // changes the state from the stored flag.
                AppUtils.putPrefBoolean(getApplicationContext(), "qoe_module", isChecked);
                if (isChecked) {
                    (new FetchConfigTask(getApplicationContext())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    startQoeServices();
                } else {
                    //send stop intent
                    stopService(new Intent(getApplicationContext(), ThroughputServiceTV.class));
                    (new CancelAlarmsTask(getApplicationContext())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                (new QoeStatusTask(getApplicationContext(), "toggledByUser", null))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        //start service function (if not running)
        //launch services if qoe_module is enabled
        if (AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module") &&
                (getServiceStatus(getApplicationContext(), ThroughputServiceTV.class.getSimpleName())).equals("Not Running")) {
            // Unlike startQoeServices, this start at creation neither checks usage access nor
            // schedules alarms; it runs only when the stored flag is on and the service is not
            // found running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), ThroughputServiceTV.class));
            } else {
                startService(new Intent(getApplicationContext(), ThroughputServiceTV.class));
            }
        }

        throughputIcon = findViewById(R.id.throughputService_imageView);

        //info card
        infoLayout = findViewById(R.id.info_relativeLayout);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(getApplicationContext(), InfoActivityTV.class);
                startActivity(mainIntent);
            }
        });
        infoCard = findViewById(R.id.info_cardView);
        infoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(getApplicationContext(), InfoActivityTV.class);
                startActivity(mainIntent);
            }
        });

        //support card
        supportLayout = findViewById(R.id.support_relativeLayout);
        supportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The support screen gets the stored user id as its username extra, which is null
                // when no id is stored.
                Intent ticketIntent = new Intent(getApplicationContext(), TicketActivity.class);
                ticketIntent.putExtra("username", AppUtils.getPrefString(MainActivityTV_old.this.getApplicationContext(), "access_userid"));
                startActivity(ticketIntent);
            }
        });
        supportCard = findViewById(R.id.support_cardView);
        supportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ticketIntent = new Intent(getApplicationContext(), TicketActivity.class);
                ticketIntent.putExtra("username", AppUtils.getPrefString(MainActivityTV_old.this.getApplicationContext(), "access_userid"));
                startActivity(ticketIntent);
            }
        });

        //feedback category
        feedbackLayout = findViewById(R.id.feedback_relativeLayout);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFeedbackDialog();
            }
        });
        feedbackCard = findViewById(R.id.feedback_cardView);
        feedbackCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFeedbackDialog();
            }
        });

        //logout card
        logoutButton = findViewById(R.id.logout_imageButton);
        // Logout clears the stored credentials, the module flag and the version, then stops the
        // service and cancels the alarms before leaving, so no measuring continues for the
        // logged-out user. The background tasks are only queued, while QoeDatabaseUtils.clearAll
        // is called directly before the activity finishes.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.putPrefString(getApplicationContext(), "access_userid", null);
                AppUtils.putPrefString(getApplicationContext(), "access_ed", null);
                AppUtils.putPrefBoolean(getApplicationContext(), "access_saved", false);
                AppUtils.putPrefBoolean(getApplicationContext(), "qoe_module", false);
                AppUtils.putPrefInt(getApplicationContext(), "version", 0);

                stopService(new Intent(getApplicationContext(), ThroughputServiceTV.class));
                (new CancelAlarmsTask(getApplicationContext())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); //cancel alarms of passive module
                (new LoginStatusTask(getApplicationContext(), false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                (new ClearSessionTask(getApplicationContext())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // clear session data
                startActivity(new Intent(MainActivityTV_old.this, StartActivity.class));
                //clear all tables
                QoeDatabaseUtils.clearAll(getApplicationContext());

                new QoeStatusTask(getApplicationContext(),"Logged out", null)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                finish();
            }
        });
        logoutLayout = findViewById(R.id.logout_button);
        // Runs the same logout sequence as the image button, except that the next screen depends
        // on the stored device_type: StartActivity when one is stored, ActivityTV when it is null.
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.putPrefString(getApplicationContext(), "access_userid", null);
                AppUtils.putPrefString(getApplicationContext(), "access_ed", null);
                AppUtils.putPrefBoolean(getApplicationContext(), "access_saved", false);
                AppUtils.putPrefBoolean(getApplicationContext(), "qoe_module", false);
                AppUtils.putPrefInt(getApplicationContext(), "version", 0);

                stopService(new Intent(getApplicationContext(), ThroughputServiceTV.class));
                (new CancelAlarmsTask(getApplicationContext())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); //cancel alarms of passive module
                (new LoginStatusTask(getApplicationContext(), false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                (new ClearSessionTask(getApplicationContext())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // clear session data
                if (AppUtils.getPrefString(getApplicationContext(), "device_type") != null) {
                    startActivity(new Intent(MainActivityTV_old.this, StartActivity.class));
                } else {
                    startActivity(new Intent(MainActivityTV_old.this, ActivityTV.class));
                }
                //clear all tables
                QoeDatabaseUtils.clearAll(getApplicationContext());

                new QoeStatusTask(getApplicationContext(),"Logged out", null)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                finish();

            }
        });

        //exit card
        exitButton = findViewById(R.id.exit_imageButton);
        // finish only closes this activity; it does not stop the throughput service or cancel the
        // alarms.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        exitLayout = findViewById(R.id.exit_button);
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //fetch feedback topics from server
        firstResume = true;
        // Topics are fetched on every creation; until this task's onPostExecute runs, the feedback
        // dialog has no labels.
        new FetchFeedbackTopicsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        //show eula dialog if never accepted
        if (!AppUtils.getPrefBoolean(getApplicationContext(), "eula")) {
            // While this dialog is open, eula is still false, so onResume shows no warnings and
            // starts no timer.
            showEulaDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // refreshTask and refreshTimer are null when the agreement was never accepted, because
        // onResume creates them only after acceptance; the catch absorbs that case. Cancelling
        // both stops the icon updates while the activity is hidden.
        try {
            refreshTask.cancel();
            refreshTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // The setChecked call below fires the switch listener only when the stored flag differs
        // from the switch, for example after the flag changed elsewhere; that listener then starts
        // or stops the services.
        super.onResume();
        //check qoe module has been enabled/disabled from settings
        passiveModuleSwitch.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module"));
        //request focus to avoid showing warning usage stats background
        appStatsUsageLayout.requestFocus();
        //show warning popup in case of features disabled and first eula was already accepted
        if (firstResume && AppUtils.getPrefBoolean(getApplicationContext(), "eula")) {
            // Cleared only inside this branch, so while the agreement is pending the warnings stay
            // armed for the resume that follows acceptance.
            firstResume = false;
            //passive module disabled warning
            if (!AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module")) {
                showPassiveModuleDisabledDialog();
            }
            //usage access warning
            if (!hasUsageAccess()) {
                showUsageAccessDialog();
            }
        }
        //if eula was accepted check services and permission status every 2 seconds
        if (AppUtils.getPrefBoolean(getApplicationContext(), "eula")) {
            // Timer runs its task on a separate thread, so each tick posts its work to the main
            // looper before touching any view.
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            //usage stats permission
                            if (hasUsageAccess()) {
                                statusIcon.setImageResource(R.mipmap.ic_check);
                                statusText.setText("");
                            } else {
                                statusIcon.setImageResource(R.mipmap.ic_warning);
                                statusText.setText("Tap to enable");
                            }
                            //passive module service, check if qoe_module is enabled
                            if(AppUtils.getPrefBoolean(getApplicationContext(), "qoe_module")
                            ) {
                                //if services are running
                                if ((getServiceStatus(getApplicationContext(), ThroughputServiceTV.class.getSimpleName())).equals("Running")) {
                                    // Module icon rules: check when the module is on and the
                                    // service runs, warning when it is on but the service is not
                                    // found, fail when the module is off whatever the service
                                    // state.
                                    passiveModuleIcon.setImageResource(R.mipmap.ic_check);
                                } else {
                                    passiveModuleIcon.setImageResource(R.mipmap.ic_warning);        //not activated correctly
                                }
                            } else {
                                passiveModuleIcon.setImageResource(R.mipmap.ic_fail);               //qoe_module disabled
                            }
                            //throughput service
                            if ((getServiceStatus(getApplicationContext(), ThroughputServiceTV.class.getSimpleName())).equals("Running")) {
                                // This icon reflects only whether the service runs, whatever the
                                // stored flag says, so it can show a check while the module icon
                                // shows fail.
                                throughputIcon.setImageResource(R.mipmap.ic_check);
                            } else {
                                throughputIcon.setImageResource(R.mipmap.ic_fail);
                            }
                        }
                    });
                }
            };
            refreshTimer = new Timer();
            // A delay of 0 and a period of 2000 give a first check at once and later checks about
            // every two seconds, until onPause cancels the timer.
            refreshTimer.schedule(refreshTask, 0, 2000);
        }
    }

    /**
     * Reads idClient on the main thread in onPreExecute, before doInBackground posts it to the
     * license endpoint with the updateLastInstallationDate action. doInBackground returns the
     * codeResponse entry, or "error" when the request throws; onPostExecute ignores the result, so
     * a failure shows up only in the log.
     */
    private class UpdateInstallationDateTask extends AsyncTask<String, String, String> {
        String clientId;

        @Override
        protected String doInBackground(String... strings) {
            //http post request
            Map<String, String> parameters = new HashMap<>();
            parameters.put("action", "updateLastInstallationDate");
            parameters.put("idClient", this.clientId);
            try {
                Map result = HttpUtil.postFormParams("https://license.vendor.example/API/access/interface_mobile.php", parameters);
                // The cast expects codeResponse to be a String; a missing entry yields null rather
                // than "error".
                return (String) result.get("codeResponse");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "error";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            clientId = AppUtils.getPrefString(getApplicationContext(), "idClient");
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Posts one feedback entry as JSON with the insertFeedback action to the server stored in
     * url_server_client. The progress dialog is shown in onPreExecute and dismissed in
     * onPostExecute. A toast appears only when the parsed response says SUCCESS, so network, parse
     * and server failures end quietly with the dialog closed.
     */
    public class SendFeedbackTask extends AsyncTask {

        ProgressDialog progressDialog;
        private String feedbackText;

        private String topicId;

        public SendFeedbackTask(String feedbackText, String topicId) {
            this.feedbackText = feedbackText;
            this.topicId = topicId;
        }

        @Override
        protected Object doInBackground(Object[] parameters) {
            try {
                Map<String, String> stringParams = new HashMap<String, String>();
                Feedback feedback = new Feedback();
                feedback.setIdClient(AppUtils.getPrefString(getApplicationContext(), "idClient"));
                feedback.setIdLicense(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"));
                feedback.setIdTopic(topicId);
                feedback.setFeedback(feedbackText);
                feedback.setTimestamp(AppUtils.getUtcTimestamp());
                //get language
                if (Locale.getDefault().getLanguage().equals("it")) {
                    // Only a default locale whose language code is it sends IT; every other locale
                    // is sent as EN.
                    feedback.setLanguage("IT");
                } else {
                    feedback.setLanguage("EN");
                }
                //convert object to map string, string
                stringParams.put("action", "insertFeedback");
                stringParams.put("feedback", new JsonMapper().toJson(feedback));
                // Nothing is inserted between the stored base and mobile/interface.php, so the
                // stored base must end with its own separator.
                Map result = HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + "mobile/interface.php", stringParams);
                // Any exception, including a failed parse, drops into the catch and the task
                // returns null.
                return new JsonMapper().fromJson((String) result.get("bodyResponse"), ServerResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // Wrapped like the show in onPreExecute; any exception here is only printed.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null && "SUCCESS".equals(((ServerResponse) result).getResponse())) {
                Toast.makeText(MainActivityTV_old.this, "Thank you for your feedback", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivityTV_old.this);
            progressDialog.setTitle("Sending feedback");
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the client server for the topics of the stored ID_LICENSE and then, on the main thread,
     * rebuilds topicLabels and topicIdsByLabel for the default locale. A null result from a
     * request or parse failure leaves the earlier fields untouched.
     */
    public class FetchFeedbackTopicsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] parameters) {
            try {
                Map<String, String> stringParams = new HashMap<String, String>();
                stringParams.put("action", "getFeedbackTopic");
                stringParams.put("idLicense", AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"));
                Map result = HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + "mobile/interface.php", stringParams);
                return new JsonMapper().fromJson((String) result.get("bodyResponse"), ServerResponseFeedbackTopic.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    ServerResponseFeedbackTopic response = (ServerResponseFeedbackTopic) result;
                    feedbackTopics = response.getFeedbackTopic();
                    //save topic map topic id topic description (based on language)
                    topicIdsByLabel = new HashMap<>();
                    topicLabels = new ArrayList<>();
                    // get(0) throws on an empty or null topic list. The maps have already been
                    // replaced by empty ones, so the dialog then shows no labels and
                    // selectedTopicId keeps its old value. Otherwise the first topic's id is the
                    // default, even if that topic is left out of the labels.
                    selectedTopicId = feedbackTopics.get(0).getId();

                    for(FeedbackTopic topic : feedbackTopics) {
                        // The locale is checked for each topic, so all labels come from one
                        // language; under Italian, a topic whose IT label is null is skipped even
                        // if it has an English one.
                        if (Locale.getDefault().getLanguage().equals("it")) {
                            if(topic.getIT() != null) {
                                topicIdsByLabel.put(topic.getIT(), topic.getId());
                                topicLabels.add(topic.getIT());
                            }
                        } else {
                            //english
                            if(topic.getEN() != null) {
                                topicIdsByLabel.put(topic.getEN(), topic.getId());
                                topicLabels.add(topic.getEN());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
