/*
 * Shows a status screen for the passive quality-of-experience module: each card reports one
 * prerequisite (GPS, location permission, usage stats access, call log permission, battery
 * optimization exemption) or a service's running state, and tapping a card sends the user to the
 * matching system screen or permission prompt. The inflated views and click handlers are set up
 * once per view in onCreateView, which also starts the main, network and throughput services when
 * the "qoe_module" preference is on and the battery is above the stored minimum. onResume starts a
 * two-second Timer whose task posts to the main thread to repaint every icon and label, and
 * registers a receiver that reschedules workers on CONFIG_UPDATED. onPause cancels the timer and
 * unregisters that receiver, so the two callbacks must stay paired.
 */
package speedtest;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.os.Process;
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
import app.tasks.FetchTriggerTask;
import app.tasks.QoeStatusTask;
import app.tasks.QoeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class QoeFragment extends Fragment {

    private static final String TAG = QoeFragment.class.getSimpleName();

    private SwitchCompat passiveModuleSwitch;
    private ImageView passiveModuleIcon,
            locationGpsIcon, locationPermissionIcon, appStatsUsageIcon,
            callLogIcon, throughputServiceIcon, networkServiceIcon, batteryOptimizationIcon;
    private CardView locationGpsCard, locationPermissionCard,
            appStatsUsageCard, callLogCard, throughputServiceCard, networkServiceCard, batteryOptimizationCard;
    private TextView locationGpsText, locationPermissionText,
            appStatsUsageText, callLogText, batteryOptimizationText;
    /**
     * Both are rebuilt on every onResume and cancelled on every onPause, because a cancelled
     * java.util.Timer or TimerTask cannot be scheduled again.
     */
    private TimerTask refreshTask;
    private Timer timer;
    /**
     * Assigned in onCreateView and read later by the battery card's click handler and by the
     * periodic refresh, so neither may run before the view is created.
     */
    PowerManager powerManager;
    boolean firstLaunch = true;

    /**
     * One instance for the fragment's lifetime; it is registered in onResume and unregistered in
     * onPause, and registering it twice without an unregister in between would leak a
     * registration.
     */
    private ConfigReceiver configReceiver = new ConfigReceiver();

    /**
     * Reads the app-op for usage stats for this app's uid and package, and only MODE_ALLOWED
     * counts as granted; MODE_DEFAULT or MODE_IGNORED return false, so the card stays in its
     * warning state.
     */
    private boolean hasUsageStatsAccess() {
        AppOpsManager appOpsManager = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), getActivity().getPackageName());

        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Looks only at the GPS provider, so a device with network-based location on but GPS off is
     * reported as disabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Called when the user switches the module on. Nothing starts when the battery is below the
     * minimum; above it the main service is always started, while the throughput and network
     * services are started only if not already running.
     */
    private void startQoeServices() {
        Log.e(TAG, "------------------------------------- launchServicesQoE: START");
        // getBatteryLevel returns "-1" on failure, so the services then start only if the stored
        // minimum is -1 or lower; for example, level 30 against a minimum of 20 passes.
        if (Integer.parseInt(getBatteryLevel()) >= QoeUtils.getIntPref(getActivity(), "minBatteryPercentageCoverage")) {
            // From API 26 a service started from the background must be a foreground service, so
            // startForegroundService is used there and plain startService below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(new Intent(getActivity(), QoeMainService.class));
            } else {
                getActivity().startService(new Intent(getActivity(), QoeMainService.class));
                Log.e(TAG, "launchServicesQoE: MALEDETTO LANCIA MAIN QOE");
            }

            if (!SettingsActivity.isServiceRunning(getActivity(), ThroughputService.class.getSimpleName())) {
                // The throughput service is started only with usage stats access granted; without
                // it this branch skips the service and the refresh loop shows it as failed.
                if (hasUsageStatsAccess()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(new Intent(getActivity(), ThroughputService.class));
                    } else {
                        getActivity().startService(new Intent(getActivity(), ThroughputService.class));
                        Log.e(TAG, "launchServicesQoE: MALEDETTO LANCIA THROUGHPUT");
                    }
                }
            }

            // Unlike the throughput service, the network service needs no usage stats access here,
            // only the battery check above.
            if (!SettingsActivity.isServiceRunning(getActivity(), NetworkService.class.getSimpleName())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(new Intent(getActivity(), NetworkService.class));
                } else {
                    getActivity().startService(new Intent(getActivity(), NetworkService.class));
                }
            }
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI makes the settings screen open on this app's detail page rather than
        // the general app list.
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        // NEW_TASK places the settings screen in its own task, and NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getActivity().startActivity(intent);
        Toast.makeText(getActivity(), "Please allow location permission all the time", Toast.LENGTH_LONG).show();
    }

    private void registerConfigReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONFIG_UPDATED");
        getActivity().registerReceiver(configReceiver, intentFilter);
    }

    /**
     * Opens the usage access settings so the user can grant usage stats access.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestUsageAccess() {
        Log.e(TAG, "requestReadNetworkHistoryAccess: ");
        Toast.makeText(getActivity(), "Please allow Smart Agent to access usage data", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_qoe, container, false);

        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

        locationGpsText = rootView.findViewById(R.id.locationGPS_textView);
        locationGpsIcon = rootView.findViewById(R.id.locationGPS_imageView);
        locationGpsCard = rootView.findViewById(R.id.locationGPS_cardView);
        // Tapping opens location source settings only while GPS is off; once it is on, the tap
        // does nothing.
        locationGpsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLocationEnabled()) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        locationPermissionText = rootView.findViewById(R.id.locationPermission_textView);
        locationPermissionIcon = rootView.findViewById(R.id.locationPermission_imageView);
        locationPermissionCard = rootView.findViewById(R.id.locationPermission_cardView);
        locationPermissionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 10 the card checks background location, which is needed while the
                // app is not in front; from 6.0 to 9 fine location is enough, and below 6.0
                // permissions are granted at install time, so the tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    int permission = getActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        openAppSettings();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        openAppSettings();
                    }
                }
            }
        });

        appStatsUsageText = rootView.findViewById(R.id.appStatsUsage_textView);
        appStatsUsageIcon = rootView.findViewById(R.id.appStatsUsage_imageView);
        appStatsUsageCard = rootView.findViewById(R.id.appStatsUsage_cardView);
        appStatsUsageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasUsageStatsAccess()) {
                    requestUsageAccess();
                }
            }
        });

        batteryOptimizationText = rootView.findViewById(R.id.batteryOptimization_textView);
        batteryOptimizationIcon = rootView.findViewById(R.id.batteryOptimization_imageView);
        batteryOptimizationCard = rootView.findViewById(R.id.batteryOptimization_cardView);
        batteryOptimizationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Battery optimization exemptions exist only from API 23, so on older versions the
                // card does nothing when tapped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                        Log.e(TAG, "requestRestrictedManifestPermission: NO BATTERY");
                    } else {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        Log.e(TAG, "requestRestrictedManifestPermission: BATTERY");
                        // Asks the system dialog to exempt this package; the refresh loop picks up
                        // the new state within two seconds, whatever the result.
                        startActivityForResult(i, 1057);
                    }
                }
            }
        });

        callLogText = rootView.findViewById(R.id.callLog_textView);
        callLogIcon = rootView.findViewById(R.id.callLog_imageView);
        callLogCard = rootView.findViewById(R.id.callLog_cardView);
        callLogCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 the call log permission is granted at install time, so no runtime
                // request is made; the refresh loop also shows it as granted there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        String[] PERMISSIONS_CALL = {
                                Manifest.permission.READ_CALL_LOG
                        };
                        // Request code 10 identifies this permission request in the permission
                        // result callback.
                        requestPermissions(PERMISSIONS_CALL, 10);
                    }
                }
            }
        });

        passiveModuleIcon = rootView.findViewById(R.id.passiveModule_imageView);
        passiveModuleSwitch = rootView.findViewById(R.id.passiveModule_switch);
        // The saved state is applied before the listener is attached, so setting it here does not
        // trigger the start or stop logic.
        passiveModuleSwitch.setChecked(AppUtils.getPrefBoolean(getActivity(), "qoe_module"));
        // Saves the new state first, then fetches configuration and starts the services when it is
        // on, or stops all three services and cancels alarms when it is off.
        passiveModuleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getActivity(), "qoe_module", isChecked);

                if (isChecked) {
                    new FetchConfigTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    startQoeServices();
                } else {
                    getActivity().stopService(new Intent(getActivity(), QoeMainService.class));
                    getActivity().stopService(new Intent(getActivity(), NetworkService.class));
                    getActivity().stopService(new Intent(getActivity(), ThroughputService.class));

                    new CancelAlarmsTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // Runs for both states, so each toggle reports the new status tagged
                // "toggledByUser".
                new QoeStatusTask(getActivity(), "toggledByUser", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });
        // The switch is hidden right after wiring, so the module's state comes from the saved
        // preference, and the icon beside it still shows that state.
        passiveModuleSwitch.setVisibility(View.GONE);
        // Repeats the start logic of startQoeServices each time the view is created, but checks
        // the running state through AppUtils.getServiceStatus and matches the literal "Not
        // Running".
        if (AppUtils.getPrefBoolean(getActivity(), "qoe_module")) {
            if (Integer.parseInt(getBatteryLevel()) >= QoeUtils.getIntPref(getActivity(), "minBatteryPercentageCoverage")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(new Intent(getActivity(), QoeMainService.class));
                } else {
                    getActivity().startService(new Intent(getActivity(), QoeMainService.class));
                    Log.e(TAG, "launchServicesQoE: MALEDETTO LANCIA MAIN QOE");
                }

                if (AppUtils.getServiceStatus(getActivity(), NetworkService.class.getSimpleName()).equals("Not Running")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(new Intent(getActivity(), NetworkService.class));
                    } else {
                        getActivity().startService(new Intent(getActivity(), NetworkService.class));
                    }
                }

                // This path starts the throughput service without the usage stats access check
                // that startQoeServices applies.
                if (AppUtils.getServiceStatus(getActivity(), ThroughputService.class.getSimpleName()).equals("Not Running")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(new Intent(getActivity(), ThroughputService.class));
                    } else {
                        getActivity().startService(new Intent(getActivity(), ThroughputService.class));
                    }
                }
            }
        }
        throughputServiceIcon = rootView.findViewById(R.id.throughputService_imageView);
        networkServiceIcon = rootView.findViewById(R.id.networkService_imageView);
        throughputServiceCard = rootView.findViewById(R.id.throughputService_cardView);
        throughputServiceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FetchTriggerTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        networkServiceCard = rootView.findViewById(R.id.networkService_cardView);
        networkServiceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        firstLaunch = true;

        // Runs once per view creation, and again whenever the throughput card is tapped.
        new FetchTriggerTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    /**
     * Depends on onResume having created the timer and registered the receiver; calling this
     * without a prior onResume would throw on the null fields or on unregistering a receiver that
     * is not registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        refreshTask.cancel();
        timer.cancel();

        getActivity().unregisterReceiver(configReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the saved value differs from the switch's current state, setChecked fires the
        // listener above, which starts or stops the services and reports a "toggledByUser" status.
        passiveModuleSwitch.setChecked(AppUtils.getPrefBoolean(getActivity(), "qoe_module"));

        if (firstLaunch) {
            firstLaunch = false;
        }

        // Timer tasks run on the Timer's own background thread, so each run only posts its work to
        // the main looper, where views may be touched.
        refreshTask = new TimerTask() {
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // The fragment may already be detached when a queued run executes after
                        // onPause, and then getActivity returns null and calls on it would throw.
                        if (getActivity() == null) {
                            return;
                        }

                        // Uses the same version split as the location permission card, so the icon
                        // reflects the permission that a tap would ask for.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            int permission = getActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            if (permission == PackageManager.PERMISSION_GRANTED) {
                                locationPermissionIcon.setImageResource(R.mipmap.ic_check);
                                locationPermissionText.setText("");
                            } else {
                                locationPermissionIcon.setImageResource(R.mipmap.ic_warning);
                                locationPermissionText.setText("Tap to enable");
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int permission = getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                            if (permission == PackageManager.PERMISSION_GRANTED) {
                                locationPermissionIcon.setImageResource(R.mipmap.ic_check);
                                locationPermissionText.setText("");
                            } else {
                                locationPermissionIcon.setImageResource(R.mipmap.ic_warning);
                                locationPermissionText.setText("Tap to enable");
                            }
                        }

                        if (isLocationEnabled()) {
                            locationGpsIcon.setImageResource(R.mipmap.ic_check);
                            locationGpsText.setText("");
                        } else {
                            locationGpsIcon.setImageResource(R.mipmap.ic_warning);
                            locationGpsText.setText("Tap to enable");
                        }

                        if (hasUsageStatsAccess()) {
                            appStatsUsageIcon.setImageResource(R.mipmap.ic_check);
                            appStatsUsageText.setText("");
                        } else {
                            appStatsUsageIcon.setImageResource(R.mipmap.ic_warning);
                            appStatsUsageText.setText("Tap to enable");
                        }

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                || getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                            callLogIcon.setImageResource(R.mipmap.ic_check);
                            callLogText.setText("");
                        } else {
                            callLogIcon.setImageResource(R.mipmap.ic_warning);
                            callLogText.setText("Tap to enable");
                        }

                        // Four outcomes for the module icon: failed when the preference is off,
                        // low battery when below the minimum, a check only when both services
                        // report "Running", and a warning otherwise.
                        if (AppUtils.getPrefBoolean(getActivity(), "qoe_module")) {
                            if (Integer.parseInt(getBatteryLevel()) >= QoeUtils.getIntPref(getActivity(), "minBatteryPercentageCoverage")) {
                                if (AppUtils.getServiceStatus(getActivity(), ThroughputService.class.getSimpleName()).equals("Running")
                                        && AppUtils.getServiceStatus(getActivity(), NetworkService.class.getSimpleName()).equals("Running")) {
                                    passiveModuleIcon.setImageResource(R.mipmap.ic_check);
                                } else {
                                    passiveModuleIcon.setImageResource(R.mipmap.ic_warning);
                                }
                            } else {
                                passiveModuleIcon.setImageResource(R.mipmap.ic_lowbattery);
                            }
                        } else {
                            passiveModuleIcon.setImageResource(R.mipmap.ic_fail);
                        }

                        // These two icons show only whether each service runs, whatever the
                        // preference or battery level.
                        if (AppUtils.getServiceStatus(getActivity(), ThroughputService.class.getSimpleName()).equals("Running")) {
                            throughputServiceIcon.setImageResource(R.mipmap.ic_check);
                        } else {
                            throughputServiceIcon.setImageResource(R.mipmap.ic_fail);
                        }

                        if (AppUtils.getServiceStatus(getActivity(), NetworkService.class.getSimpleName()).equals("Running")) {
                            networkServiceIcon.setImageResource(R.mipmap.ic_check);
                        } else {
                            networkServiceIcon.setImageResource(R.mipmap.ic_fail);
                        }

                        // Below API 23 the battery optimization icon and text are never updated
                        // and keep their layout defaults.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                                batteryOptimizationIcon.setImageResource(R.mipmap.ic_check);
                                batteryOptimizationText.setText("");
                            } else {
                                batteryOptimizationIcon.setImageResource(R.mipmap.ic_warning);
                                batteryOptimizationText.setText("Tap to enable");
                            }
                        }
                    }
                });
            }
        };

        // refresh the status every 2 seconds
        timer = new Timer();
        // A delay of 0 paints the status at once on resume instead of after the first two-second
        // interval.
        timer.schedule(refreshTask, 0, 2000);


        // Registered after the timer, so a CONFIG_UPDATED broadcast is handled only while the
        // fragment is resumed.
        registerConfigReceiver();
    }

    /**
     * Returns the level scaled by EXTRA_SCALE to a percentage, as a decimal string; callers parse
     * it back with Integer.parseInt.
     */
    public String getBatteryLevel() {
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // intent without subscribing to future updates.
        try {
            Intent batteryIntent = getActivity()
                    .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // A missing extra gives -1 for level or scale.
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Converts the raw level to a percentage, e.g. level 45 with scale 50 gives 45 * 100 /
            // 50 = 90; when scale is missing or zero the raw level is returned, which avoids
            // dividing by zero.
            if (scale > 0) level = level * 100 / scale;

            return String.valueOf(level);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a null sticky intent or a detached fragment, gives "-1", which
            // still parses as an integer for the battery comparisons.
            return "-1";
        }
    }

    /**
     * An inner class, so it reaches the fragment's getActivity; that returns null if a broadcast
     * arrives after the fragment detaches.
     */
    public class ConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action cannot match any case, so it is ignored before the
            // switch, which would throw on a null string.
            if (intent.getAction() == null)
                return;

            switch (intent.getAction()) {
                case "CONFIG_UPDATED": {
                    Log.d(TAG, "onReceive: CONFIG_UPDATED");
                    // Updated configuration reschedules the background workers through QoeUtils,
                    // using the current activity as context.
                    QoeUtils.scheduleWorkers(getActivity());
                    break;
                }
            }
        }
    }
}
