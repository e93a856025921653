package speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.appcompat.widget.SwitchCompat;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.mitavan.smartagentpro.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import app.settings.AppUtils;
import standin.StandIns;

/**
 * The passive module's status screen (job 39): switching the module on starts its services when
 * the battery reaches minBatteryPercentageCoverage, arms the export alarms and the coverage work
 * (cancelled again when switched off), and reports the toggle to the client server.
 */
@RunWith(RobolectricTestRunner.class)
public class PassiveModuleFragmentTest {

    private Application context;
    private Activity activity;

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
        // Android runs the manifest's startup provider (WorkManager) when the process starts.
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider.class);
        }
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        AppUtils.putPrefString(context, "device_type", "SMARTPHONE");
        // the module's configuration, which the switch fetches
        StandIns.client().hold("config", "{\"version\":4,\"exportInterval\":1800,\"coverageEnabled\":true,\"minBatteryPercentageCoverage\":20}");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void switchingTheModuleOnStartsItsServicesAndReportsTheToggle() {
        assertEquals(new TreeSet<>(Arrays.asList("NetworkService", "QoeMainService", "ThroughputService")), servicesStartedByTheSwitch(80));
        assertTrue(AppUtils.getPrefBoolean(context, "qoe_module"));
        assertEquals("toggledByUser", StandIns.client().received("qoeStatus").get(0).get("type"));
    }

    @Test
    public void belowTheBatteryThresholdTheSwitchStartsNothing() {
        assertEquals(new TreeSet<String>(), servicesStartedByTheSwitch(19));
    }

    @Test
    public void theThresholdIsComparedWithTheLevelAsAPercentageOfItsScale() {
        // 30 of 200 is 15 %, below the 20 % the module's configuration sets
        assertEquals(new TreeSet<String>(), servicesStartedByTheSwitch(30, 200));
    }

    @Test
    public void theSwitchArmsTheExportAlarmsAndTheCoverageWorkAndCancelsThemWhenTurnedOff() throws Exception {
        servicesStartedByTheSwitch(80);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        assertEquals(196, alarms.getScheduledAlarms().size());
        assertFalse(coverageWork().isFinished());

        ((SwitchCompat) activity.findViewById(R.id.passiveModule_switch)).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(WorkInfo.State.CANCELLED, coverageWork());
    }

    private WorkInfo.State coverageWork() throws Exception {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork("coverage_worker").get().get(0).getState();
    }

    private Set<String> servicesStartedByTheSwitch(int batteryPercent) {
        return servicesStartedByTheSwitch(batteryPercent, 100);
    }

    private Set<String> servicesStartedByTheSwitch(int batteryLevel, int batteryScale) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, batteryLevel).putExtra(BatteryManager.EXTRA_SCALE, batteryScale));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, new PassiveModuleFragment()).commitNow();
        ShadowLooper.idleMainLooper();

        ((SwitchCompat) activity.findViewById(R.id.passiveModule_switch)).performClick();
        ShadowLooper.idleMainLooper();

        Set<String> started = new TreeSet<>();
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        return started;
    }
}
