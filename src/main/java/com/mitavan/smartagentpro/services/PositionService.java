/*
 * Keeps the device's latest fused location in static fields that other code reads through static
 * getters, without binding to the service. onCreate builds a GoogleApiClient and a high-accuracy
 * LocationRequest, but only when Google Play services report success. onStartCommand posts
 * foreground notification 103 and then connects. Once connected, onConnected copies the last known
 * location and turns on periodic updates, and each onLocationChanged copies it again.
 * setLowPowerRequest and setHighAccuracyRequest only swap the stored request, which takes effect
 * at the next subscription.
 */
package com.mitavan.smartagentpro.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.StartActivity;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationListener;

import com.google.android.gms.common.api.GoogleApiClient;

public class PositionService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Static, so the values are readable without a service reference; each stays null until a fix
     * has been copied.
     */
    private static String latitude;
    private static String longitude;
    private static String speed;
    private static String accuracy;
    private static String altitude;

    /**
     * High-accuracy settings: 800 ms interval, 400 ms fastest interval, 1 m smallest displacement.
     */
    private static int highAccuracyInterval = 800;
    private static int highAccuracyFastestInterval = 400;
    private static int highAccuracyDisplacement = 1;

    /**
     * Low-power settings: 120,000 ms is two minutes and 60,000 ms one minute between updates, with
     * a 10 m smallest displacement.
     */
    private static int lowPowerInterval = 120 * 1000;
    private static int lowPowerFastestInterval = 60 * 1000;
    private static int lowPowerDisplacement = 10;

    /**
     * True while this instance considers itself subscribed. toggleLocationUpdates flips it,
     * onConnectionSuspended clears it, and onDestroy reads it to decide whether to unsubscribe.
     */
    private boolean requestingUpdates = false;

    private GoogleApiClient googleApiClient;
    /**
     * Static and shared, so a request swapped by the static setters is used by whichever instance
     * next calls requestLocationUpdates.
     */
    private static LocationRequest locationRequest;
    private Location location;

    public final String className = this.getClass().getSimpleName();

    private static LatLng latLng;
    private static Float bearing = 0f;

    private NotificationManager notificationManager;

    NotificationChannel channel;
    String channelId = "com.mitavan.smartagentpro_PositionService";

    /**
     * Returns true only for ConnectionResult.SUCCESS. Otherwise the toast appears only when
     * GooglePlayServicesUtil.isUserRecoverableError(resultCode) is false, and the service runs
     * without a client.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {

            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
            }
            return false;
        }
        return true;
    }

    /**
     * Replaces the shared request only; an active subscription keeps the previous settings until
     * requestLocationUpdates runs again.
     */
    public static void setLowPowerRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(lowPowerInterval);
        locationRequest.setFastestInterval(lowPowerFastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setSmallestDisplacement(lowPowerDisplacement);
    }

    /**
     * Same settings as resetLocationRequest, but static, so it can be called without a service
     * instance.
     */
    public static void setHighAccuracyRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(highAccuracyInterval);
        locationRequest.setFastestInterval(highAccuracyFastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(highAccuracyDisplacement);
    }

    /**
     * Each call flips the subscription state, so two calls in a row unsubscribe; this is why
     * onConnectionSuspended clears the flag before reconnecting.
     */
    private void toggleLocationUpdates() {
        if (!requestingUpdates) {
            requestingUpdates = true;
            requestLocationUpdates();
        } else {
            requestingUpdates = false;
            removeLocationUpdates();
        }
    }

    private void updateLocation() {
        // Either fine or coarse permission is enough; with neither, the stored values are left
        // untouched.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return ;
        }

        // Reads the client's cached last location rather than the Location passed to
        // onLocationChanged.
        location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // getSpeed is in metres per second; multiplying by 3.6 gives km/h, which the int cast
            // later truncates, so 5.5 m/s gives 19.8 and then 19.
            double speed = (location.getSpeed() * 3.6);
            double accuracy = location.getAccuracy();
            double altitude = location.getAltitude();
            bearing = location.getBearing();

            String provider = location.getProvider();
            long time = location.getTime();

            setLatitude(String.valueOf(latitude));
            setLongitude(String.valueOf(longitude));
            setSpeed(String.valueOf((int)speed));
            // Accuracy and altitude are truncated toward zero as well: 12.9 m becomes 12, and an
            // altitude of -3.7 m becomes -3.
            setAccuracy(String.valueOf((int)accuracy));
            setAltitude(String.valueOf((int)altitude));

            // latLng is set only here, so it keeps the last fix when a later read finds no
            // location.
            latLng = new LatLng(latitude, longitude);

        }
        else {
            // altitude, latLng and bearing are not cleared in this branch and keep their previous
            // values.
            setLatitude(null);
            setLongitude(null);
            setSpeed(null);
            setAccuracy(null);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any bind attempt throws here, so the service works only when started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        // Without Play services googleApiClient stays null; onStartCommand still posts the
        // foreground notification but skips connecting.
        if (checkPlayServices()) {
            buildGoogleApiClient();
            resetLocationRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unsubscribing needs a connected client, so it runs before disconnect.
        if (googleApiClient != null) {
            if (requestingUpdates)
                removeLocationUpdates();

            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }

        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(channelId, "Pro - Position Service", NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }

        Log.i(className, "Received Start Foreground Intent ");
        // Tapping the notification opens StartActivity in a new task, clearing any existing one.
        Intent notificationIntent = new Intent(this, StartActivity.class);
        notificationIntent.setAction("com.mitavan.smartagentpro.foregroundservice.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Apps targeting Android 12 or later must give every PendingIntent an explicit mutability
        // flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification;

        // Both branches build the same notification; only the Android O branch names the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, channelId)
                    .setContentTitle("Position service is running")
                    .setSmallIcon(R.drawable.ic_notification_smarts)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setWhen(0)
                    .setGroup(String.valueOf(23))
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setContentTitle("Position service is running")
                    .setSmallIcon(R.drawable.ic_notification_smarts)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setWhen(0)
                    .setGroup(String.valueOf(23))
                    .build();
        }

        // Moves the service to the foreground with notification ID 103 before any location work
        // begins.
        startForeground(103, notification);

        // Connecting is asynchronous, and location work starts in onConnected; a repeated start
        // command calls connect again, which does nothing on a client that is already connected or
        // connecting.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }

        // Returns the start mode chosen by the base Service class.
        return super.onStartCommand(intent, flags, startId);
    }

    public static String getAccuracy() {
        return accuracy;
    }

    public static String getAltitude() {
        return altitude;
    }

    public static LatLng getLatLng() {
        return latLng;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    public static String getSpeed() {
        return speed;
    }

    public static void setAccuracy(String accuracy) {
        PositionService.accuracy = accuracy;
    }

    public static void setAltitude(String altitude) {
        PositionService.altitude = altitude;
    }

    public void setLatitude(String latitude) { PositionService.latitude = latitude; }

    public void setLongitude(String longitude) {
        PositionService.longitude = longitude;
    }

    public void setSpeed(String speed) {
        PositionService.speed = speed;
    }

    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Same settings as setHighAccuracyRequest; because onCreate calls it, each new instance starts
     * from high accuracy even if a low-power request was stored earlier.
     */
    protected void resetLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(highAccuracyInterval);
        locationRequest.setFastestInterval(highAccuracyFastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(highAccuracyDisplacement);
    }

    protected void requestLocationUpdates() {
        // Returns without subscribing when neither permission is granted, although
        // toggleLocationUpdates has already set requestingUpdates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                locationRequest, this);
    }

    protected void removeLocationUpdates() {
        try {
            // IllegalStateException, thrown by the fused API when the client is not connected, is
            // ignored so that shutdown continues.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Copies the last location first, so values exist before the first update callback, and
        // then subscribes; requestingUpdates is false at this point after creation or after a
        // suspension.
        updateLocation();
        toggleLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        updateLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Resetting the flag before reconnecting makes the next onConnected subscribe again
        // instead of unsubscribing.
        requestingUpdates = false;
        googleApiClient.connect();
    }
}
