package com.mitavan.smartagentpro.qoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.BatteryManager;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.mitavan.smartagentpro.qoe.models.CallData;
import com.mitavan.smartagentpro.qoe.models.CoverageData;
import com.mitavan.smartagentpro.qoe.models.Throughput;
import com.mitavan.smartagentpro.qoe.models.ThroughputContinuous;
import com.mitavan.smartagentpro.qoe.services.CoverageService;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.db.CallDataStore;
import app.db.CoverageDataStore;
import app.db.QoeDatabaseUtils;
import app.db.ThroughputContinuousDao;
import app.db.ThroughputRepository;
import app.settings.AppUtils;
import app.tasks.SetAlarmTask;
import json.JsonMapper;
import standin.StandIns;

/**
 * The scheduled QoE export and the position triggers (jobs 44, 45, 48): SetAlarmTask arms the
 * EXPORT alarms, an alarm exports the stored rows, and a COVERAGE_OLD alarm fires an "Only
 * Position" trigger where the phone is and starts the coverage service. This machine has no Play
 * services, so they are taken as present and the fused location client answers with the test's
 * position and hands the test's fixes to a running request for updates. The coverage service's
 * System.currentTimeMillis is the test's clock, which moves on as the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AlarmBroadCastReceiverTest.ShadowLocationServices.class, AlarmBroadCastReceiverTest.ShadowGooglePlayServicesUtil.class},
        instrumentedPackages = {"com.google.android.gms.location", "com.google.android.gms.common", "com.mitavan.smartagentpro.qoe.services.CoverageService"})
public class AlarmBroadCastReceiverTest {

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        static Location here;
        static LocationRequest request;
        static LocationCallback callback;
        static int delivered;

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(android.content.Context context) {
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class},
                    (proxy, method, args) -> {
                        if ("getLastLocation".equals(method.getName())) {
                            return Tasks.forResult(here);
                        }
                        if ("requestLocationUpdates".equals(method.getName()) && args[1] instanceof LocationCallback) {
                            request = (LocationRequest) args[0];
                            callback = (LocationCallback) args[1];
                            delivered = 0;
                        }
                        if ("removeLocationUpdates".equals(method.getName()) && args[0] == callback) {
                            callback = null;
                        }
                        return null;
                    });
        }

        /** A new fix, handed to the running request as the provider does: until it is removed or has had its number of updates. */
        static void deliver(Location fix) {
            if (callback != null && delivered < request.getMaxUpdates()) {
                delivered++;
                callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
            }
        }
    }

    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowGooglePlayServicesUtil {
        @Implementation
        protected static int isGooglePlayServicesAvailable(android.content.Context context) {
            return 0;
        }
    }

    private Application context;

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        AppUtils.putPrefBoolean(context, "access_saved", true);
        AppUtils.putPrefString(context, "device_type", "SMARTPHONE");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void armedExportAlarmPostsTheStoredCallsAndDeletesThemOnceAcknowledged() {
        AppUtils.putPrefInt(context, "exportInterval", 900);
        CallData call = new CallData();
        call.setType("Outgoing");
        new CallDataStore(context).insert(call);

        new SetAlarmTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(first.getTriggerAtMs() - System.currentTimeMillis() - 900000) < 60000);

        alarms.fireAlarm(first);
        ShadowLooper.idleMainLooper();

        assertEquals(1, StandIns.client().received("insertCallData").size());
        assertTrue(StandIns.client().received("insertCallData").get(0).get("callData").contains("Outgoing"));
        assertEquals("OK", StandIns.client().received("updateLogAck").get(0).get("appAck"));
        assertTrue(new CallDataStore(context).isEmpty());
    }

    @Test
    public void exportAlarmSendsTheContinuousSamplesAndTheFinishedHoursAndDeletesJustThose() {
        long now = System.currentTimeMillis();
        for (String app : new String[]{"com.whatsapp", "com.spotify.music"}) {
            ThroughputContinuous sample = new ThroughputContinuous();
            sample.setAppPackage(app);
            sample.setThroughputDL("3.5");
            sample.setThroughputUL("0.5");
            sample.setTimestampEpoch(String.valueOf(now - 60000));
            new ThroughputContinuousDao(context).insertThroughputContinuous(sample);
        }
        new AlarmBroadCastReceiver().onReceive(context, new Intent().putExtra("TYPE", "EXPORT"));
        ShadowLooper.idleMainLooper();

        assertEquals(1, StandIns.client().received("insertThroughputContinuousData").size());
        String continuous = StandIns.client().received("insertThroughputContinuousData").get(0).get("throughputContinuous");
        assertTrue(continuous.contains("com.whatsapp") && continuous.contains("com.spotify.music"));
        assertTrue(new ThroughputContinuousDao(context).isEmpty());

        // A session two hours ago and one at the start of this hour (before the running 15-minute
        // slot from a quarter past).
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        ThroughputRepository throughput = new ThroughputRepository(context);
        for (long start : new long[]{now - 7200000L, hour.getTimeInMillis()}) {
            Throughput row = new Throughput();
            row.setIdClient("7");
            row.setIdLicense("12");
            row.setIdAccount("3");
            row.setIdDevice("5");
            row.setType("DOWNLOAD");
            row.setTechnology("WIFI");
            row.setAppPackage(start == now - 7200000L ? "com.past.hour" : "com.this.hour");
            row.setBytes("300000");
            row.setThroughput("12.5");
            row.setStartTimestamp(time.format(new Date(start)));
            row.setEndTimestamp(time.format(new Date(start + 1000)));
            row.setTimestamp(time.format(new Date(start)));
            row.setDate(time.format(new Date(start)).substring(0, 10));
            row.setTimeSlot(time.format(new Date(start)).substring(11, 16));
            throughput.insert(row);
        }
        new AlarmBroadCastReceiver().onReceive(context, new Intent().putExtra("TYPE", "EXPORT"));
        ShadowLooper.idleMainLooper();

        String sent = StandIns.client().received("insertThroughputDataFromApp").get(0).get("throughput");
        assertTrue(sent.contains("com.past.hour"));
        assertFalse(sent.contains("com.this.hour"));
        // the row of the running hour stays for a later export
        assertFalse(throughput.isEmpty());
    }

    @Test
    public void positionTriggerFiresInsideItsRadiusAndTimeSlotOnceUntilItsTimeInSamePositionPasses() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        String trigger = "{\"id\":\"7\",\"type\":\"Only Position\",\"timeInSamePosition\":30,"
                + "\"startPeriodValidity\":\"" + day.format(new Date(now - 86400000L)) + "\","
                + "\"endPeriodValidity\":\"" + day.format(new Date(now + 86400000L)) + "\","
                + "\"startTimeslot\":\"00:00\",\"endTimeslot\":\"23:59:59\",\"surveyInfo\":{\"id\":\"3\"},"
                + "\"position3GSOList\":[{\"latitude\":\"45.0\",\"longitude\":\"9.0\",\"radius\":\"0.5\"}]}";
        AppUtils.putPrefString(context, "triggerInfo", "[" + trigger + "]");

        // 1 km away: outside the 0.5 km radius.
        alarm(45.009, 9.0);
        assertEquals(0, StandIns.client().received("insertTriggered").size());
        // 200 m away: inside.
        alarm(45.0018, 9.0);
        assertEquals(1, StandIns.client().received("insertTriggered").size());
        assertEquals("7", StandIns.client().received("insertTriggered").get(0).get("idTrigger"));
        // Same place, well within its 30 minutes: no second survey.
        alarm(45.0018, 9.0);
        assertEquals(1, StandIns.client().received("insertTriggered").size());

        // Out of today's time slot: nothing, even at a new trigger id with no cool-down.
        AppUtils.putPrefString(context, "triggerInfo", "[" + trigger.replace("\"id\":\"7\"", "\"id\":\"8\"")
                .replace("\"endTimeslot\":\"23:59:59\"", "\"endTimeslot\":\"00:00:01\"") + "]");
        alarm(45.0018, 9.0);
        assertEquals(1, StandIns.client().received("insertTriggered").size());
    }

    @Test
    public void exportKeepsTheCoverageRowsThatTheServerDidNotAccept() throws Exception {
        CoverageData coverage = new CoverageData();
        coverage.setLatitude("45.0");
        coverage.setLongitude("9.0");
        QoeDatabaseUtils.insertData(context, new JsonMapper().toJson(coverage), "coverageData");
        // The server answers, but refuses the upload.
        StringBuilder posted = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posted.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"response\":\"FAIL\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            AppUtils.putPrefString(context, "url_server_client", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            new AlarmBroadCastReceiver().onReceive(context, new Intent().putExtra("TYPE", "EXPORT"));
            ShadowLooper.idleMainLooper();
        } finally {
            server.stop(0);
        }

        assertTrue(posted.toString().contains("insertQoECoverage"));
        assertFalse(new CoverageDataStore(context).isEmpty());
    }

    @Test
    public void coverageAlarmOnAFreshInstallMeasuresAtTheFirstPreciseMovingFix() {
        int before = measurements();
        coverageConfig(false);
        CoverageService service = coverageAlarm(fix(45.0, 9.0, 10, 5));

        ShadowLocationServices.deliver(fix(45.0, 9.0, 10, 5));
        ShadowLooper.idleMainLooper();

        assertEquals(1, measurements() - before);
        assertEquals("45.0", AppUtils.getPrefString(context, "lastLatitude"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void coverageServiceStopsItselfWhereTheLastMeasurementWasJustTaken() {
        int before = measurements();
        coverageConfig(false);
        coverageAlarm(fix(45.0, 9.0, 10, 5));
        ShadowLocationServices.deliver(fix(45.0, 9.0, 10, 5));
        ShadowLooper.idleMainLooper();

        CoverageService again = coverageAlarm(fix(45.0, 9.0, 10, 5));
        ShadowLocationServices.deliver(fix(45.0, 9.0, 10, 5));
        ShadowLooper.idleMainLooper();

        assertEquals(1, measurements() - before);
        assertTrue(shadowOf(again).isStoppedBySelf());
    }

    @Test
    public void coverageServiceStopsItselfAfterAMinuteOfImpreciseFixes() {
        int before = measurements();
        coverageConfig(false);
        CoverageService service = coverageAlarm(fix(45.0, 9.0, 100, 5));

        for (int second = 0; second <= 61; second++) {
            ShadowLocationServices.deliver(fix(45.0, 9.0, 100, 5));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        assertEquals(0, measurements() - before);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void speedCheckStartsOneMeasurementWhenTheStandingPhoneStartsMoving() {
        int before = measurements();
        // Measure on every alarm, wherever the phone is.
        coverageConfig(true);
        coverageAlarm(fix(45.0, 9.0, 10, 0));
        ShadowLocationServices.deliver(fix(45.0, 9.0, 10, 0));

        for (int second = 0; second <= 5; second++) {
            ShadowLocationServices.deliver(fix(45.0, 9.0, 10, 5));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        assertEquals(1, measurements() - before);
    }

    /** The coverage settings of the fetched QoE configuration, the module on, and a charged battery. */
    private void coverageConfig(boolean samePositionStatus) {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppUtils.putPrefBoolean(context, "qoe_module", true);
        AppUtils.putPrefInt(context, "minBatteryPercentageCoverage", 20);
        AppUtils.putPrefInt(context, "minAccuracy", 30);
        AppUtils.putPrefInt(context, "coverageDistance", 50);
        AppUtils.putPrefInt(context, "coverageUpdateIntervalSamePosition", 300);
        AppUtils.putPrefBoolean(context, "coverageSamePositionStatus", samePositionStatus);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** A COVERAGE_OLD alarm with the phone last known at lastKnown: the coverage service it starts, once Play services have connected it. */
    private CoverageService coverageAlarm(Location lastKnown) {
        ShadowLocationServices.here = lastKnown;
        new AlarmBroadCastReceiver().onReceive(context, new Intent().putExtra("TYPE", "COVERAGE_OLD"));
        CoverageService service = Robolectric.buildService(CoverageService.class, shadowOf(context).getNextStartedService())
                .create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        service.onConnected(null);
        return service;
    }

    /** The coverage measurements started so far: each starts by asking the client server for its LAN/mobile table. */
    private static int measurements() {
        return StandIns.client().received("getLanMobile").size();
    }

    private static Location fix(double latitude, double longitude, float accuracy, float speed) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        return location;
    }

    private void alarm(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ShadowLocationServices.here = location;
        new AlarmBroadCastReceiver().onReceive(context, new Intent().putExtra("TYPE", "COVERAGE_OLD"));
        ShadowLooper.idleMainLooper();
    }
}
