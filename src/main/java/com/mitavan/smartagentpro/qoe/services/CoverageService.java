/*
 * Runs one coverage measurement per start as a foreground service: onStartCommand checks location
 * permission, battery and Play services, then connects a GoogleApiClient whose onConnected
 * requests fused location updates. Each fix is stored in the static currentLocation and judged by
 * checkLocation. An accurate fix with speed above 0 that passes the position and time gate is
 * saved and handed to CoverageTask. An accurate fix with zero speed starts a 5 s run of delayed
 * re-checks, and speedCheckInProgress keeps new fixes out of checkLocation until that run ends.
 * stopSelf ends a run, and onDestroy removes updates, the wake lock and the 30 s timeout.
 */
package com.mitavan.smartagentpro.qoe.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.mitavan.smartagentpro.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationCallback;

import app.tasks.CoverageTask;
import app.tasks.QoeFlags;
import app.tasks.QoeUtils;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * onLocationChanged and the LocationCallback built in createLocationCallback apply the same rule:
 * store the fix, then call checkLocation only when no speed check is running.
 */
public class CoverageService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    int checkCount = 0;
    /**
     * Counts the fixes checkLocation has handled in this start, for the log lines only;
     * onStartCommand resets it to 0.
     */
    int updateCount = 0;
    /**
     * Base time for the 60 s limit in checkLocation; onStartCommand resets it on each start.
     */
    long startTime = System.currentTimeMillis();
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    NotificationChannel notificationChannel;
    String channelId = "com.mitavan.smartagentpro.qoe_Coverage";

    private NotificationManager notificationManager;
    /**
     * Copy of the last fix checkLocation handled, public and static so it outlives this service
     * instance.
     */
    public static Location lastLocation;

    /**
     * Created when the service object is built, so it posts to that thread's looper; it carries
     * only the 30 s timeout that onDestroy removes.
     */
    private Handler handler = new Handler();
    private Runnable timeoutRunnable;

    /**
     * Returns true when a new coverage measurement is allowed. That is when the
     * override pref is set, no fix has been saved yet, the saved fix is older than the same-position
     * interval, or the device has moved at least coverageDistance metres.
     */
    private boolean isMeasurementAllowed(Location loc) {

        // The override pref skips the saved-fix, time and distance checks.
        if (QoeUtils.getBooleanPref(getApplicationContext(), "coverageSamePositionStatus")) {
            return true;
        }

        // If any of the three saved values is missing, there is no saved fix to compare with and a
        // measurement is allowed. The values are written only by startNetworkMonitor.
        if (QoeUtils.getStringPref(getApplicationContext(), "lastLatitude") == null) {
            return true;
        }
        if (QoeUtils.getStringPref(getApplicationContext(), "lastLongitude") == null) {
            return true;
        }
        if (QoeUtils.getStringPref(getApplicationContext(), "lastTimestamp") == null) {
            return true;
        }

        // The timestamp is stored in milliseconds and the interval pref in seconds, hence the
        // factor 1000; with an interval of 300 and a fix saved 6 min ago, 360000 > 300000 and a
        // measurement is allowed.
        Long lastTimestamp = Long.valueOf(QoeUtils.getStringPref(getApplicationContext(), "lastTimestamp"));
        if (System.currentTimeMillis() - lastTimestamp > (QoeUtils.getIntPref(getApplicationContext(), "coverageUpdateIntervalSamePosition") * 1000)) {
            return true;
        }

        Double latitude = Double.valueOf(QoeUtils.getStringPref(getApplicationContext(), "lastLatitude"));
        Double longitude = Double.valueOf(QoeUtils.getStringPref(getApplicationContext(), "lastLongitude"));

        // With coverageDistance 50, a fix 30 m from the saved one returns false and one 60 m away
        // returns true.
        return QoeUtils.distanceMeters(loc.getLatitude(), loc.getLongitude(), latitude, longitude) >= QoeUtils.getIntPref(getApplicationContext(), "coverageDistance");
    }

    /**
     * Decides what one fix leads to; called for each fix while no speed check runs, and once by
     * the 30 s timeout in onCreate.
     */
    private void checkLocation() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // With no fix yet nothing is done, and the 60 s limit below is not checked either.
        if (currentLocation != null) {

            lastLocation = currentLocation;

            Log.e("CoverageServiceALARM", "POSITION CHANGED: Lat: " + lastLocation.getLatitude() + " ; Long: " + lastLocation.getLongitude() + " ; ");
            Log.w("CoverageServiceALARM", "POSITION CHANGED: Accuracy: " + lastLocation.getAccuracy() + " ; TIME: " + lastLocation.getTime());


            updateCount++;

            // With minAccuracy 20: accuracy 12 and speed 3 goes to the gate, accuracy 12 and speed
            // 0 goes to the speed checker, accuracy 35 is only logged and the next fix is awaited.
            if (currentLocation.getAccuracy() < QoeUtils.getIntPref(getApplicationContext(), "minAccuracy") && currentLocation.getSpeed() > 0) {
                if (isMeasurementAllowed(currentLocation)) {

                    startNetworkMonitor();

                } else {

                    Log.e("CoverageServiceALARM", "onStartJob:  SAME POSITION");
                    // Stops the service. Its onDestroy then stops location updates, releases the
                    // wake lock and removes the 30 s timeout.
                    stopSelf();
                }

            } else if (currentLocation.getAccuracy() < QoeUtils.getIntPref(getApplicationContext(), "minAccuracy")) {

                // The good-accuracy, zero-speed branch leads to runSpeedChecker, which sets
                // speedCheckInProgress so later fixes only refresh currentLocation.
                Log.e("CoverageServiceALARM", "checkLocation: ACCURACY GOOD (" + currentLocation.getAccuracy() + ") numUpdate: " + updateCount);

                Log.e("CoverageServiceALARM", "checkLocation: SPEED (" + currentLocation.getSpeed() + ") numUpdate: " + updateCount);

                //WAIT FOR A VALID SPEED

                runSpeedChecker();

            } else {

                Log.e("CoverageServiceALARM", "checkLocation: BAD ACCURACY (" + currentLocation.getAccuracy() + ") numUpdate: " + updateCount);
            }

            // Checked after each handled fix, so a service that keeps getting inaccurate fixes
            // stops once 60 s have passed since onStartCommand, the same span as the wake lock.
            if ((System.currentTimeMillis() - startTime) > 60000) {

                Log.e("CoverageServiceALARM", "checkLocation: SERVICE TIMEOUT");
                stopSelf();
            }

        }
    }

    /**
     * Gate run once per start; the battery pref is the same one QoeMainService checks on
     * screen-on.
     */
    private boolean canStart() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("CoverageServiceALARM", "onStartJob: NO ACCESS FINE LOCATION PERMISSION");

            return false;
        }
        if (QoeUtils.getBatteryLevel(getApplicationContext()) < QoeUtils.getIntPref(getApplicationContext(), "minBatteryPercentageCoverage")) {
            Log.e("CoverageServiceALARM", "onStartJob:  LOW BATTERY");
            return false;

        }


        return true;
    }

    /**
     * Both failure kinds return false, and only a non-recoverable one shows a toast; on false
     * onStartCommand skips building the client.
     */
    private boolean isPlayServicesAvailable() {

        int resultCode = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {

            if (!com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();

            }


            return false;
        }
        return true;
    }

    /**
     * While true, onLocationChanged and the location callback only store currentLocation;
     * runSpeedChecker sets it and its runnables clear it.
     */
    private boolean speedCheckInProgress = false;
    private int speedRound = 0;

    /**
     * Posts four re-checks at 1, 2, 3 and 4 s and a final check at 5 s; each one reads
     * currentLocation when it runs, so it sees fixes that arrived meanwhile.
     */
    private void runSpeedChecker() {
        //checkspeed
        speedRound = 1; //PRIMO GIRO
        speedCheckInProgress = true;

        // One-element array so the anonymous runnables can clear a flag that the later rounds and
        // the final 5 s runnable read.
        final boolean[] toRunNetworkTask = {true};

        // Trace: speedRound 1 posts at 1000 ms, 2 at 2000, 3 at 3000, 4 at 4000, then it reaches 5
        // and the loop ends.
        while (speedRound < 5) {

            //WAIT
            Handler h = new Handler();

            h.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // An earlier round has already started the task or ended the check.
                    if (!toRunNetworkTask[0]) {
                        return;
                    }

                    // Accuracy is judged again at run time; if it got worse, clearing the flag
                    // makes the later rounds return and sends the 5 s runnable to its stopping
                    // branch.
                    if (currentLocation.getAccuracy() < QoeUtils.getIntPref(getApplicationContext(), "minAccuracy")) {

                        Log.e("CoverageServiceALARM", "runSpeedChecker: Accuracy GOOD, waiting for speed... (currentSpeed = " + String.valueOf(currentLocation.getSpeed() * 3.6) + " km/h) [round: " + speedRound + "]");

                        // Speed still 0 leaves the flag set, so the next round tries again.
                        if (currentLocation.getSpeed() > 0) {
                            if (isMeasurementAllowed(currentLocation)) {

                                startNetworkMonitor();
                                speedCheckInProgress = false;
                                toRunNetworkTask[0] = false;

                            } else {

                                Log.e("CoverageServiceALARM", "onStartJob:  SAME POSITION");

                                speedCheckInProgress = false;
                                stopSelf();
                                toRunNetworkTask[0] = false;
                            }


                        }

                    } else {

                        Log.e("CoverageServiceALARM", "runSpeedChecker: ACCURACY BAD STOP ALL");

                        speedCheckInProgress = false;
                        toRunNetworkTask[0] = false;

                    }

                }
            }, (speedRound) * 1000);

            // Each round's delay is read from speedRound here, before the increment.
            speedRound++;

        }

        // Runs whatever the rounds did; if none of them cleared the flag and the gate allows it,
        // the monitor starts even with the speed still 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.e("CoverageServiceALARM", "runSpeedChecker: SPEED = 0.0 dopo 5 secondi lancio il monitor");

                // When a round has cleared the flag, this takes the else branch and stops the
                // service, even if that round already started the task.
                if (isMeasurementAllowed(currentLocation) && toRunNetworkTask[0]) {
                    startNetworkMonitor();
                    speedCheckInProgress = false;
                } else {

                    Log.e("CoverageServiceALARM", "onStartJob:  SAME POSITION");

                    speedCheckInProgress = false;
                    stopSelf();
                }

            }
        }, 5000);
    }


    // BroadcastReceiver per quando il task di rete finisce
    private final BroadcastReceiver networkFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("CoverageServiceALARM", "onReceive: NETWORK_TASK_FINISHED");

            // Fail or Success, se il task di rete è finito anche il coverage è finito.
            stopSelf();
        }
    };

    /**
     * Hands off to CoverageTask. It saves this fix as the reference for the next isMeasurementAllowed
     * check, then stops the service.
     */
    private void startNetworkMonitor() {

        //START LISTENING FOR RESULT
        try {
            // Exceptions are only printed; the receiver stops the service when a
            // NETWORK_TASK_FINISHED broadcast arrives.
            registerReceiver(networkFinishedReceiver, new IntentFilter("NETWORK_TASK_FINISHED"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removes the callback first, so no new fix reaches checkLocation after the hand-off.
        stopLocationUpdates();

        QoeUtils.saveStringPref(getApplicationContext(), "lastLatitude", String.valueOf(currentLocation.getLatitude()));
        QoeUtils.saveStringPref(getApplicationContext(), "lastLongitude", String.valueOf(currentLocation.getLongitude()));
        // The saved time is the time of the hand-off, not the fix's own getTime;
        // isMeasurementAllowed compares against these three values on later starts.
        QoeUtils.saveStringPref(getApplicationContext(), "lastTimestamp", String.valueOf(System.currentTimeMillis()));

        try {

            // The task gets the application context and the fix; the thread pool executor lets it
            // run alongside other AsyncTasks.
            new CoverageTask(getApplicationContext(), currentLocation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            Log.i("CoverageServiceALARM", "startNetworkMonitor:  RUN NETWORK TASK");

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The task is left running while the service stops, and onDestroy does the cleanup.
        stopSelf();
    }

    @Override
    public void onConnected(Bundle bundle) {

        Log.e("CoverageServiceALARM", "onConnected: GOOGLE API CLIENT CONNECTED !!!!!!!!! ");

        startLocationUpdates();

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away; after reconnecting, onConnected requests updates again.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {

        currentLocation = location;
        if (!speedCheckInProgress)
            checkLocation();
    }

    private GoogleApiClient apiClient;
    /**
     * Static and rebuilt by buildLocationRequest on each start, before startLocationUpdates reads
     * it.
     */
    private static LocationRequest locationRequest;
    private static int updateInterval = 500; // Set the location update interval time in milliseconds
    private static int fastestUpdateInterval = 250; // Set the fastest location update interval in milliseconds
    private static int numUpdates = Integer.MAX_VALUE;
    /**
     * Written by the location callback, onLocationChanged and the getLastLocation listener in
     * onCreate, and read by checkLocation, the speed-check runnables and startNetworkMonitor;
     * being static, it keeps the fix from an earlier start.
     */
    public static Location currentLocation;

    /**
     * Registers this service for the connection callbacks, so a successful connect leads to
     * onConnected and then startLocationUpdates.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Uses the static interval fields (500 ms, 250 ms), high-accuracy priority and numUpdates =
     * Integer.MAX_VALUE, so updates go on until stopLocationUpdates.
     */
    protected void buildLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateInterval);
        locationRequest.setFastestInterval(fastestUpdateInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setNumUpdates(numUpdates);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without permission no last fix is fetched and no 30 s timeout is posted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("CoverageServiceALARM", "onCreate: NO PERMISSION : Manifest.permission.ACCESS_FINE_LOCATION");
            return;
        }

        LocationServices.getFusedLocationProviderClient(getApplicationContext()).getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                try {
                    // A null result throws inside the log line before the assignment, and the
                    // catch leaves currentLocation unchanged.
                    Log.i("CoverageServiceALARM", "onStartCommand:  LOCATION = " + (task.getResult().getLatitude()) + " , " + task.getResult().getLongitude() + " , ACCURACY = " + task.getResult().getAccuracy());

                    currentLocation = task.getResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e("CoverageServiceALARM", "close Runnable run: NO LOCATION UPDATE IN 30 SECONDS, check last known location");
                checkLocation();
            }
        };

        // If no fix has led to a stop within 30 s, checkLocation is run once on whatever
        // currentLocation holds, which may be the last known fix or one from an earlier start.
        handler.postDelayed(timeoutRunnable, 30000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        //CLEAN UP LOCATION UPDATED WHEN SERVICE STOP
        Log.e("CoverageServiceALARM", "onDestroy: JOB DESTROYED");

        // apiClient stays null when the start gate or the Play services check failed, and then no
        // updates are removed.
        if (apiClient != null)
            stopLocationUpdates();

        try {
            // wakeLock is set only in onStartCommand; if it is still null, the exception is caught
            // here.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            handler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("CoverageServiceALARM", "-------========================= START COVERAGE SERVICE =========================------- ");

        // State is reset on each start because the fields, and the static ones above all, can keep
        // values from an earlier run.
        speedCheckInProgress = false;
        updateCount = 0;
        startTime = System.currentTimeMillis();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, "Passive Module - Coverage Service", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification;
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, channelId);
        } else {
            notificationBuilder = new Notification.Builder(this);
        }
        notificationBuilder.setContentTitle("Passive Module is active");
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_qoe);
        notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setWhen(0);
        notificationBuilder.setGroup(String.valueOf(48));
        notification = notificationBuilder.build();
        // Enters the foreground before any check, so a start through startForegroundService has
        // its notification even when canStart fails.
        startForeground(44, notification);


        Log.e("CoverageServiceALARM", "onStartJob: PARTITO MALEDETTO");
        if (QoeFlags.enabled) {
            Toast.makeText(this, "onStartJob:  LANCIO IL JOB ", Toast.LENGTH_LONG).show();
        }
        powerManager = (PowerManager) getApplicationContext().getSystemService(
                getApplicationContext().POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(1, getClass().getName());
        // The timed acquire lets the lock go after 60 s even without onDestroy, matching the limit
        // in checkLocation.
        wakeLock.acquire(60 * 1000);


        if (canStart()) {
            speedCheckInProgress = false;
            updateCount = 0;
            startTime = System.currentTimeMillis();
            checkCount = 0;
            if (isPlayServicesAvailable()) {
                buildApiClient();
                buildLocationRequest();

                // The callback has to exist before connect, since onConnected calls
                // startLocationUpdates, which passes locationCallback.
                createLocationCallback();

                if (apiClient != null) {
                    apiClient.connect();
                } else {
                    Log.e("CoverageServiceALARM", "onStartJob: GOOGLE API CLIENT NULL");
                    stopSelf();
                }
            }
        } else {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    protected void startLocationUpdates() {

        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                Log.e("CoverageServiceALARM", "startLocationUpdates: NO PERMISSION ACCESS_FINE_LOCATION");
                return;
            }
            // Fixes are delivered on the looper of the thread that calls this method.
            LocationServices.getFusedLocationProviderClient(getApplicationContext()).requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CoverageServiceALARM", "onStartJob: GOOGLE API CLIENT NULL");
            stopSelf();
        }
    }

    protected void stopLocationUpdates() {
        try {
            // Only IllegalStateException is caught here.
            LocationServices.getFusedLocationProviderClient(getApplicationContext()).removeLocationUpdates(locationCallback);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private LocationCallback locationCallback;

    protected void createLocationCallback() {
        // A batch may hold several fixes; they are handled in order, so the newest one is left in
        // currentLocation.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                Log.e("CoverageServiceALARM", "onLocationResult: ON LOCATION RESULT");

                if (locationResult == null) {
                    return;
                }

                for (Location location : locationResult.getLocations()) {

                    Log.e("CoverageServiceALARM", "locationResult.getLocations(): " + location);

                    currentLocation = location;
                    if (!speedCheckInProgress)
                        checkLocation();
                }

            }
        };
    }
}
