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

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.mitavan.smartagentpro.qoe.models.CallData;
import com.mitavan.smartagentpro.qoe.models.Throughput;
import com.mitavan.smartagentpro.qoe.models.ThroughputContinuous;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.db.CallDataStore;
import app.db.ThroughputContinuousDao;
import app.db.ThroughputRepository;
import app.settings.AppUtils;
import app.tasks.SetAlarmTask;
import standin.StandIns;

/**
 * The scheduled QoE export and the position triggers (jobs 44, 45, 48): SetAlarmTask arms the
 * EXPORT alarms, an alarm exports the stored rows, and a COVERAGE_OLD alarm fires an "Only
 * Position" trigger where the phone is. This machine has no Play services, so the fused location
 * client answers with the test's position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlarmBroadCastReceiverTest.ShadowLocationServices.class, instrumentedPackages = "com.google.android.gms.location")
public class AlarmBroadCastReceiverTest {

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        static Location here;

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(android.content.Context context) {
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class},
                    (proxy, method, args) -> "getLastLocation".equals(method.getName()) ? Tasks.forResult(here) : null);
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

    private void alarm(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ShadowLocationServices.here = location;
        new AlarmBroadCastReceiver().onReceive(context, new Intent().putExtra("TYPE", "COVERAGE_OLD"));
        ShadowLooper.idleMainLooper();
    }
}
