/*
 * Shows a status screen for a background data-collection module and lets the user turn it on or
 * off. onCreateView binds the status cards, each of whose taps leads to the matching system
 * setting or permission request. It also wires a switch that stores the "qoe_module" preference
 * and starts or stops QoeMainService, NetworkService and ThroughputService, and starts those
 * services at once when the preference is already on and the battery level reaches
 * "minBatteryPercentageCoverage". On the first onResume after the view is built, blocking dialogs
 * point out a disabled module, GPS, usage access or location permission. While the fragment is
 * resumed, a Timer redraws every status row every 2 seconds on the main thread and ConfigReceiver
 * listens for "CONFIG_UPDATED"; onPause tears both down.
 */
package speedtest;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.SettingsActivity;
import com.mitavan.smartagentpro.qoe.services.NetworkService;
import com.mitavan.smartagentpro.qoe.services.QoeMainService;
import com.mitavan.smartagentpro.qoe.services.ThroughputService;

import app.settings.AppUtils;
import app.tasks.CancelAlarmsTask;
import app.tasks.FetchConfigTask;
import app.tasks.FetchSurveyTriggerTask;
import app.tasks.FetchTriggerTask;
import app.tasks.QoeStatusTask;
import app.tasks.QoeUtils;
import app.tasks.SetAlarmTask;

import java.util.Timer;
import java.util.TimerTask;

public class PassiveModuleFragment extends Fragment
{
    /**
     * Rebuilt in each onResume and cancelled in onPause; a cancelled TimerTask cannot be scheduled
     * again, hence a new one every time.
     */
    private TimerTask refreshTask;
    /**
     * Same lifecycle as refreshTask; a cancelled Timer rejects new tasks, so onResume creates a
     * fresh one rather than reusing this.
     */
    private Timer refreshTimer;
    private TextView locationGpsText;
    private ImageView locationGpsIcon;
    private TextView locationPermissionText;
    private ImageView locationPermissionIcon;
    private TextView appStatsUsageText;
    private ImageView appStatsUsageIcon;
    private ImageView batteryOptimizationIcon;
    private TextView batteryOptimizationText;
    private TextView callLogText;
    private ImageView callLogIcon;
    private ImageView passiveModuleIcon;
    private SwitchCompat passiveModuleSwitch;
    private ImageView throughputServiceIcon;
    private ImageView networkServiceIcon;
    private static final String TAG = PassiveModuleFragment.class.getSimpleName();
    /**
     * Set true in onCreateView and cleared by the first onResume after it, so the warning dialogs
     * appear once per view creation rather than on every return to the screen.
     */
    boolean firstResume = true;
    private CardView locationGpsCard;
    private CardView locationPermissionCard;
    private CardView appStatsUsageCard;
    private CardView batteryOptimizationCard;
    private CardView callLogCard;
    private CardView throughputServiceCard;
    private CardView networkServiceCard;
    /**
     * One instance for the fragment's whole life, registered in onResume and unregistered in
     * onPause, so those two calls must stay paired.
     */
    private ConfigReceiver configReceiver = new ConfigReceiver();


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openUsageAccessSettings()
    {
        Log.e(TAG, "requestReadNetworkHistoryAccess: ");
        Toast.makeText(getActivity(),"Please allow Smart Agent to access usage data",Toast.LENGTH_SHORT).show();
        // Usage access is not a runtime permission that can be requested in-app, so the user is
        // sent to the system list where this app must be switched on by hand.
        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /**
     * Non-cancelable dialog shown from onResume when hasUsageStatsAccess is false; only the
     * positive button does anything, leading to openUsageAccessSettings.
     */
    private void showUsageAccessDialog()
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.key);
        builder.setTitle("Missing Permission");
        builder.setMessage("Smart Agent Passive Module will not work properly without all permission. Please allow App Usage Statistics permission for Smart Agent Pro");
        builder.setCancelable(false);
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                //DO NOTHING...
            }
        });

        builder.setPositiveButton("GO TO SETTINGS", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                openUsageAccessSettings();
            }
        });

        // Built with the AppCompat builder, unlike the other dialogs here; an exception from show
        // is printed and swallowed so the rest of onResume still runs.
        Dialog dl = builder.create();
        try {
            dl.show();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Shown from onResume when isGpsEnabled is false; its positive button opens the system
     * location settings, the same target as tapping the GPS card.
     */
    private void showLocationDisabledDialog()
    {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.mipmap.ic_gps);
            builder.setTitle("Location disabled")
                    .setMessage("Smart Agent Passive Module will not work properly without Location enabled.\nPlease enable it from settings menu and retry.")
                    .setCancelable(false)
                    .setNeutralButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
            builder.setPositiveButton("GO TO SETTINGS", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Shown from onResume when the location permission for the running API level is missing; the
     * permission is not requested in-app, so the positive button sends the user to this app's
     * details page through openAppDetailsSettings.
     */
    private void showLocationPermissionDialog()
    {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.mipmap.ic_gps_blue);
            builder.setTitle("Location permission missing")
                    .setMessage("Smart Agent will not work properly without Location Permission enabled.\nPlease allow permission all the time from settings menu and retry.")
                    .setCancelable(false)
                    .setNeutralButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
            builder.setPositiveButton("GO TO SETTINGS", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                   openAppDetailsSettings();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }




    /**
     * Shown on first resume when "qoe_module" is off. Its positive button toggles the switch,
     * which fires the switch listener set in onCreateView, so enabling from here stores the
     * preference and starts the services exactly like a manual tap.
     */
    private void showModuleDisabledDialog()
    {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.mipmap.ic_notification_qoe);
            builder.setTitle("Passive Module disabled")
                    .setMessage("Smart Agent Passive Module is disabled.\nPlease enable it in order to collect data.")
                    .setCancelable(false)
                    .setNeutralButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
            builder.setPositiveButton("ENABLE MODULE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    passiveModuleSwitch.toggle();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * Reads the usage-stats app op for this app's uid and package; only MODE_ALLOWED counts as
     * granted, so MODE_DEFAULT, MODE_IGNORED or MODE_ERRORED all read as no access. Used by the
     * dialogs, the usage card, the refresh loop and as a gate on starting ThroughputService.
     */
    private boolean hasUsageStatsAccess() {
        AppOpsManager appOps = (AppOpsManager)
                getActivity().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getActivity().getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Function to check if Location is Enabled through GPS
     */
    private boolean isGpsEnabled()
    {
        // Checks only the GPS provider, so a device that can locate by network alone still reads
        // as disabled here.
        LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Starts the collection services after the switch is turned on. The call log request is fired
     * first but not waited on, and the services start only when the battery percentage reaches the
     * stored threshold; for example battery "15" with a threshold of 20 starts nothing, and
     * nothing here starts them later until another toggle or view creation.
     */
    private void startMonitoringServices()
    {
        Log.e(TAG,"------------------------------------- launchServicesQoE: START");
        try  {
            // Runtime permissions exist from API 23; request code 10 is the same one the call log
            // card uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG},10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //LAUNCH MAIN QOE MODULE
        if(Integer.parseInt(getBatteryLevel()) >= QoeUtils.getIntPref(getActivity(),"minBatteryPercentageCoverage")) {
            // From API 26 a service started while the app may be in the background must go through
            // startForegroundService, which obliges the service to call startForeground soon after
            // starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent serviceIntent = new Intent(getActivity(), QoeMainService.class);
                getActivity().startForegroundService(serviceIntent);
            } else {
                getActivity().startService(new Intent(getActivity(), QoeMainService.class));
                Log.e(TAG,"launchServicesQoE: MALEDETTO LANCIA MAIN QOE");
            }

            // ThroughputService starts only with usage access and when
            // SettingsActivity.isServiceRunning reports it not running; QoeMainService above is
            // started without such a check, so an already running instance just receives another
            // start command.
            if (!SettingsActivity.isServiceRunning(getActivity(), ThroughputService.class.getSimpleName()) && hasUsageStatsAccess()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent serviceIntent = new Intent(getActivity(), ThroughputService.class);
                    getActivity().startForegroundService(serviceIntent);
                } else {
                    getActivity().startService(new Intent(getActivity(), ThroughputService.class));
                    Log.e(TAG,"launchServicesQoE: MALEDETTO LANCIA THROUGHPUT");
                }
            }

            // NetworkService does not depend on usage access, so it can run while
            // ThroughputService stays off.
            if (!SettingsActivity.isServiceRunning(getActivity(), NetworkService.class.getSimpleName())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent serviceIntent = new Intent(getActivity(), NetworkService.class);
                    getActivity().startForegroundService(serviceIntent);
                } else {
                    getActivity().startService(new Intent(getActivity(), NetworkService.class));
                }
            }

        }
    }


    /**
     * Opens this app's system details page, where the location permission can be changed to allow
     * all the time.
     */
    private void openAppDetailsSettings()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI selects this app's page; the action needs it to know which app to show.
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        // NEW_TASK with NO_HISTORY and EXCLUDE_FROM_RECENTS keeps the settings screen out of the
        // back stack and the recents list, so leaving it returns to this fragment's activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getActivity().startActivity(intent);
        Toast.makeText(getActivity(),"Please allow location permission all the time",Toast.LENGTH_LONG).show();
    }



    /**
     * Register the receiver for config updates
     */
    private void registerConfigReceiver() {
        // Only the "CONFIG_UPDATED" action is matched, which is also the only case ConfigReceiver
        // acts on.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CONFIG_UPDATED");
        // Called from each onResume and undone in onPause, so config updates are received only
        // while the fragment is resumed.
        getActivity().registerReceiver(configReceiver, filter);
    }



    /**
     * Inflates the layout, binds every status row and its tap handler, starts services when the
     * module is already on, and ends by fetching triggers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_qoe, container, false);
        // Set here because the battery card, onResume and the refresh loop all read it, and
        // onResume always follows onCreateView.
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        locationGpsText = (TextView) rootView.findViewById(R.id.locationGPS_textView);
        locationGpsIcon = (ImageView) rootView.findViewById(R.id.locationGPS_imageView);
        locationGpsCard = (CardView) rootView.findViewById(R.id.locationGPS_cardView);
        locationGpsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap only acts when GPS is off; with GPS on it does nothing.
                boolean gpsEnabled = isGpsEnabled();
                if(!gpsEnabled)
                {
                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(callGPSSettingIntent);
                }
            }
        });
        locationPermissionText = (TextView) rootView.findViewById(R.id.locationPermission_textView);
        locationPermissionIcon = (ImageView) rootView.findViewById(R.id.locationPermission_imageView);
        locationPermissionCard = (CardView) rootView.findViewById(R.id.locationPermission_cardView);
        locationPermissionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 29, background location is what "allow all the time" grants, so that is
                // the permission checked. Below API 23 nothing is checked.
                if (Build.VERSION.SDK_INT >= 29) {
                    if(getActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        openAppDetailsSettings();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        openAppDetailsSettings();
                    }
                }
            }
        });
        appStatsUsageText = (TextView) rootView.findViewById(R.id.appStatsUsage_textView);
        appStatsUsageIcon = (ImageView) rootView.findViewById(R.id.appStatsUsage_imageView);
        appStatsUsageCard = (CardView) rootView.findViewById(R.id.appStatsUsage_cardView);
        appStatsUsageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No action once access is granted; openUsageAccessSettings also shows a toast
                // telling the user what to enable.
                if(!hasUsageStatsAccess())
                {
                    openUsageAccessSettings();
                }
            }
        });
        batteryOptimizationText = (TextView) rootView.findViewById(R.id.batteryOptimization_textView);
        batteryOptimizationIcon = (ImageView) rootView.findViewById(R.id.batteryOptimization_imageView);
        batteryOptimizationCard = (CardView) rootView.findViewById(R.id.batteryOptimization_cardView);
        batteryOptimizationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The battery optimization exemption exists from API 23; on older devices the tap
                // does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                        Log.e(TAG, "requestRestrictedManifestPermission: NO BATTERY" );
                    }else{
                        Intent intent = new Intent();
                        // This action shows the system prompt for this one package directly rather
                        // than the full list of apps.
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:"+getActivity().getPackageName()));
                        Log.e(TAG, "requestRestrictedManifestPermission: BATTERY");
                        // Started for a result under request code 1057; whatever the user picks,
                        // the refresh loop redraws the battery row within 2 seconds of coming
                        // back.
                        startActivityForResult(intent,1057);
                    }
                }


            }
        });
        callLogText = (TextView) rootView.findViewById(R.id.callLog_textView);
        callLogIcon = (ImageView) rootView.findViewById(R.id.callLog_imageView);
        callLogCard = (CardView) rootView.findViewById(R.id.callLog_cardView);
        callLogCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the call log permission in place; once granted, the next refresh tick
                // shows the row as checked.
                if (Build.VERSION.SDK_INT >= 23) {
                    if(getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG},10);
                    }
                }
            }
        });

        passiveModuleIcon = (ImageView) rootView.findViewById(R.id.passiveModule_imageView);
        passiveModuleSwitch = (SwitchCompat) rootView.findViewById(R.id.passiveModule_switch);
        // The stored state is applied before the listener is attached, so setting it here does not
        // run the start or stop logic.
        passiveModuleSwitch.setChecked(AppUtils.getPrefBoolean(getActivity(), "qoe_module"));
        passiveModuleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Stored first: ConfigReceiver checks this preference when a CONFIG_UPDATED
                // broadcast arrives, so it must already read true for the export alarms to be
                // armed then.
                AppUtils.putPrefBoolean(getActivity(), "qoe_module", isChecked);
                if (isChecked)
                {
                    FetchConfigTask fetchConfigTask = new FetchConfigTask(getActivity());
                    // Runs on the shared thread pool so it does not queue behind other AsyncTasks,
                    // which by default run one at a time on the serial executor.
                    fetchConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



                    //LAUNCH MONITORING SERVICES
                    startMonitoringServices();

                }else {
                    //STOP ALL SERVICES
                    getActivity().stopService(new Intent(getActivity(), QoeMainService.class));
                    // stopService on a service that is not running returns false and does nothing,
                    // so all three are stopped regardless of which ones were started.
                    getActivity().stopService(new Intent(getActivity(), NetworkService.class));
                    getActivity().stopService(new Intent(getActivity(), ThroughputService.class));
                    //CANCEL ALL RUNNING ALARMS
                    CancelAlarmsTask task = new CancelAlarmsTask(getActivity());
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // qoe_module is already off, so this cancels CoverageWorker's periodic work
                    QoeUtils.scheduleWorkers(getActivity());
                }
                // Reports the new state in both directions; it also runs when the switch changes
                // from code, as in onResume or the module dialog, under the same "toggledByUser"
                // label.
                QoeStatusTask qoeStatusTask = new QoeStatusTask(getActivity(),"toggledByUser",null);
                qoeStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Startup path for an already enabled module; unlike startMonitoringServices it requests
        // no call log permission, checks running state through AppUtils.getServiceStatus, and
        // starts ThroughputService without requiring usage access.
        if (AppUtils.getPrefBoolean(getActivity(), "qoe_module")) {
            //LAUNCH MAIN QOE MODULE
            if(Integer.parseInt(getBatteryLevel()) >= QoeUtils.getIntPref(getActivity(),"minBatteryPercentageCoverage")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent serviceIntent = new Intent(getActivity(), QoeMainService.class);
                    getActivity().startForegroundService(serviceIntent);
                } else {
                    getActivity().startService(new Intent(getActivity(), QoeMainService.class));
                    Log.e(TAG,"launchServicesQoE: MALEDETTO LANCIA MAIN QOE");
                }
                // Only the exact string "Not Running" triggers a start; any other status value
                // leaves the service alone.
                if (AppUtils.getServiceStatus(getActivity(), NetworkService.class.getSimpleName()).equals("Not Running")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent serviceIntent = new Intent(getActivity(), NetworkService.class);
                        getActivity().startForegroundService(serviceIntent);
                    } else {
                        getActivity().startService(new Intent(getActivity(), NetworkService.class));
                    }
                }
                if (AppUtils.getServiceStatus(getActivity(), ThroughputService.class.getSimpleName()).equals("Not Running")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent serviceIntent = new Intent(getActivity(), ThroughputService.class);
                        getActivity().startForegroundService(serviceIntent);
                    } else {
                        getActivity().startService(new Intent(getActivity(), ThroughputService.class));
                    }
                }
            }
        }

        throughputServiceIcon = (ImageView) rootView.findViewById(R.id.throughputService_imageView);
        networkServiceIcon = (ImageView) rootView.findViewById(R.id.networkService_imageView);
        throughputServiceCard = (CardView) rootView.findViewById(R.id.throughputService_cardView);
        throughputServiceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the throughput card repeats the two fetches that onCreateView runs at
                // its end.
                FetchTriggerTask fetchTriggerTask = new FetchTriggerTask(getActivity());
                fetchTriggerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



                FetchSurveyTriggerTask fetchSurveyTriggerTask = new FetchSurveyTriggerTask(getActivity());
                fetchSurveyTriggerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });


        networkServiceCard= (CardView) rootView.findViewById(R.id.networkService_cardView);
        networkServiceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Reset so the first onResume after this view creation shows the warning dialogs again.
        firstResume = true;
        // Both fetches run on every view creation regardless of the module state.
        FetchTriggerTask fetchTriggerTask = new FetchTriggerTask(getActivity());
        fetchTriggerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        FetchSurveyTriggerTask fetchSurveyTriggerTask = new FetchSurveyTriggerTask(getActivity());
        fetchSurveyTriggerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }



    /**
     * Stops the refresh loop and config listening; both are recreated in onResume. A tick already
     * posted to the main looper may still run afterwards, which the getActivity null check in the
     * loop guards against.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        refreshTask.cancel();
        refreshTimer.cancel();
        getActivity().unregisterReceiver(configReceiver);

    }


    /**
     * Resyncs the switch, shows the first-time dialogs, then starts the 2-second refresh and
     * registers ConfigReceiver.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // If the preference changed while the fragment was away, this setChecked fires the switch
        // listener, which writes the same value and starts or stops the services to match.
        passiveModuleSwitch.setChecked(AppUtils.getPrefBoolean(getActivity(), "qoe_module"));

        // Each missing prerequisite opens its own non-cancelable dialog, so several can appear
        // stacked in the order module, GPS, usage access, location permission.
        if(firstResume)
        {
            firstResume = false;
            boolean moduleEnabled = AppUtils.getPrefBoolean(getActivity(), "qoe_module");
            if(!moduleEnabled)
            {
                showModuleDisabledDialog();
            }
            boolean gpsEnabled = isGpsEnabled();
            if(!gpsEnabled)
            {
                showLocationDisabledDialog();
            }
            boolean usageAccHasAccess = hasUsageStatsAccess();
            if(!usageAccHasAccess)
            {
                showUsageAccessDialog();
            }
            // Battery optimization is only logged here; no dialog is shown for it, just the
            // refresh row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                    Log.e(TAG, "requestRestrictedManifestPermission: NO BATTERY" );
                }
            }
            // Uses the same permission split by API level as the location card's tap handler.
            if (Build.VERSION.SDK_INT >= 29) {
                if(getActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showLocationPermissionDialog();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showLocationPermissionDialog();
                }
            }
        }

        // The Timer runs this on its own background thread, so all view work is posted to the main
        // looper, the only thread allowed to touch views.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached between posting and running; without
                        // this check every getActivity call below would return null.
                        if (getActivity() == null) {
                            return;
                        }
                        //------------------------------------------- LOCATION PERMISSION
                        if (Build.VERSION.SDK_INT >= 29) {
                            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                locationPermissionIcon.setImageResource(R.mipmap.ic_check);
                                locationPermissionText.setText("");
                            } else {
                                locationPermissionIcon.setImageResource(R.mipmap.ic_warning);
                                locationPermissionText.setText("Tap to enable");
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                locationPermissionIcon.setImageResource(R.mipmap.ic_check);
                                locationPermissionText.setText("");
                            } else {
                                locationPermissionIcon.setImageResource(R.mipmap.ic_warning);
                                locationPermissionText.setText("Tap to enable");
                            }
                        }

                        //------------------------------------------- LOCATION GPS SETTINGS
                        boolean gpsEnabled = isGpsEnabled();
                        if(gpsEnabled)
                        {
                            locationGpsIcon.setImageResource(R.mipmap.ic_check);
                            locationGpsText.setText("");
                        }else{
                            locationGpsIcon.setImageResource(R.mipmap.ic_warning);
                            locationGpsText.setText("Tap to enable");
                        }

                        //------------------------------------------- APP USAGE ACCESS PERMISSION
                        if (hasUsageStatsAccess())
                        {
                            appStatsUsageIcon.setImageResource(R.mipmap.ic_check);
                            appStatsUsageText.setText("");
                        }else{
                            appStatsUsageIcon.setImageResource(R.mipmap.ic_warning);
                            appStatsUsageText.setText("Tap to enable");
                        }

                        //------------------------------------------- CALL HISTORY PERMISSION
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED)
                        {
                            callLogIcon.setImageResource(R.mipmap.ic_check);
                            callLogText.setText("");
                        }else {
                            callLogIcon.setImageResource(R.mipmap.ic_warning);
                            callLogText.setText("Tap to enable");
                        }

                        //-------------------------------------------- PASSIVE MODULE ICON
                        boolean enabled = AppUtils.getPrefBoolean(getActivity(), "qoe_module");
                        if(enabled)
                        {
                            if(Integer.parseInt(getBatteryLevel()) >= QoeUtils.getIntPref(getActivity(),"minBatteryPercentageCoverage"))
                            {
                                if (AppUtils.getServiceStatus(getActivity(), ThroughputService.class.getSimpleName()).equals("Running")&&
                                        AppUtils.getServiceStatus(getActivity(), NetworkService.class.getSimpleName()).equals("Running")) {
                                    passiveModuleIcon.setImageResource(R.mipmap.ic_check);
                                }else{
                                    passiveModuleIcon.setImageResource(R.mipmap.ic_warning);
                                }
                            }else{
                                passiveModuleIcon.setImageResource(R.mipmap.ic_lowbattery);
                            }
                        }else{
                            passiveModuleIcon.setImageResource(R.mipmap.ic_fail);
                        }

                        //-------------------------------------------- THROUGHPUT SERVICE STATUS
                        if (AppUtils.getServiceStatus(getActivity(), ThroughputService.class.getSimpleName()).equals("Running"))
                        {
                            throughputServiceIcon.setImageResource(R.mipmap.ic_check);
                        } else {
                            throughputServiceIcon.setImageResource(R.mipmap.ic_fail);
                        }

                        //-------------------------------------------- NETWORK SERVICE STATUS
                        if (AppUtils.getServiceStatus(getActivity(), NetworkService.class.getSimpleName()).equals("Running"))
                        {
                            networkServiceIcon.setImageResource(R.mipmap.ic_check);
                        } else {
                            networkServiceIcon.setImageResource(R.mipmap.ic_fail);
                        }

                        //-------------------------------------------- BATTERY OPTIMIZATION
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                                batteryOptimizationIcon.setImageResource(R.mipmap.ic_check);
                                batteryOptimizationText.setText("");
                            }else{
                                batteryOptimizationIcon.setImageResource(R.mipmap.ic_warning);
                                batteryOptimizationText.setText("Tap to enable");
                            }
                        }
                    }
                });
            }
        };
        refreshTimer = new Timer();
        // First run is immediate with delay 0, then every 2000 ms, so rows reflect settings
        // changes within about 2 seconds of returning.
        refreshTimer.schedule(refreshTask, 0, 2000);
        // Registered after the timer starts; onPause undoes both.
        registerConfigReceiver();
    }






    /**
     * Returns EXTRA_LEVEL scaled by EXTRA_SCALE to a percentage, as a string. For example, a level
     * extra of 57 with a scale of 100 gives "57". Callers parse it and compare it with "minBatteryPercentageCoverage".
     * If the sticky intent cannot be read, "-1" is returned, which is below any non-negative
     * threshold, so services are not started.
     */
    public String getBatteryLevel()
    {
        int level = -1;
        try {
            // Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
            // without registering anything; if that intent is null, the next line throws and the
            // catch leaves level at -1.
            Intent batteryIntent =  getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The guard avoids dividing by zero or by the -1 default; integer division truncates,
            // so level 150 with scale 200 gives 75 and 2 of 3 gives 66. Without a valid scale the
            // raw level is returned unchanged.
            if (scale > 0) level = level * 100 / scale;
            return String.valueOf(level);

        }catch(Exception e){
            e.printStackTrace();
        }
        return  String.valueOf(level);

    }





    /**
     * Reacts to the "CONFIG_UPDATED" broadcast by scheduling the workers again with the new
     * configuration and, with the module on, arming the export alarms.
     */
    public class ConfigReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws, so a broadcast without an action is dropped before
            // it.
            if (intent.getAction() == null) return;
            String action = intent.getAction();
            switch (action) {
                case "CONFIG_UPDATED":
                    Log.d(TAG, "onReceive: CONFIG_UPDATED");
                    // Called whatever the module state, so worker scheduling follows the new
                    // configuration both when the module is on and when it is off.
                    QoeUtils.scheduleWorkers(getActivity());
                    // With the module on, the export alarms are armed at the fetched export
                    // interval.
                    if (QoeUtils.getBooleanPref(getActivity(), "qoe_module")) {
                        new SetAlarmTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    break;


                default:
                    break;
            }

        }

    }

    /**
     * Looked up in onCreateView and read by the battery card, onResume and the refresh loop, each
     * only on API 23 and above.
     */
    PowerManager powerManager;

}
