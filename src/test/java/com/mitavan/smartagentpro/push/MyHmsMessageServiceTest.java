package com.mitavan.smartagentpro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.huawei.hms.push.RemoteMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.settings.AppUtils;
import app.tasks.FetchConfigTask;
import standin.StandIns;

/** Remote control by push (job 55): checkQoeStatus reports the module's state and restarts its services. */
@RunWith(RobolectricTestRunner.class)
public class MyHmsMessageServiceTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Test
    public void checkQoeStatusReportsTheModuleAndRestartsItsServices() {
        Application context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        AppUtils.putPrefString(context, "idClient", "99");
        AppUtils.putPrefBoolean(context, "access_saved", true);
        AppUtils.putPrefBoolean(context, "qoe_module", true);
        // Android runs the manifest's startup provider (WorkManager) when the process starts.
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider.class);
        }
        // the configuration the module fetched when it was switched on
        StandIns.client().hold("config", "{\"version\":4,\"minBatteryPercentageCoverage\":20}");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new FetchConfigTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Bundle message = new Bundle();
        message.putString("data", "{\"action\":\"checkQoeStatus\",\"message_id\":\"m-1\"}");

        Robolectric.buildService(MyHmsMessageService.class).create().get().onMessageReceived(new RemoteMessage(message));

        Map<String, String> status = StandIns.client().received("qoeStatus").get(0);
        assertEquals("pushResponse", status.get("type"));
        assertEquals("m-1", status.get("message_id"));
        assertEquals("99", status.get("idClient"));
        assertEquals("Enabled", status.get("moduleStatus"));
        Set<String> started = new HashSet<>();
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getShortClassName());
        }
        assertTrue(started.toString(), started.contains(".qoe.services.NetworkService") && started.contains(".qoe.services.ThroughputService"));
    }

    @Test
    public void theStatusReportsTheBatteryAsAPercentageOfItsScale() {
        Application context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        AppUtils.putPrefBoolean(context, "access_saved", true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a battery that counts to 50, at 30
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 50));
        Bundle message = new Bundle();
        message.putString("data", "{\"action\":\"checkQoeStatus\",\"message_id\":\"m-2\"}");

        Robolectric.buildService(MyHmsMessageService.class).create().get().onMessageReceived(new RemoteMessage(message));

        List<Map<String, String>> statuses = StandIns.client().received("qoeStatus");
        Map<String, String> status = statuses.get(statuses.size() - 1);
        assertEquals("m-2", status.get("message_id"));
        assertEquals("60", status.get("batteryPercent"));
    }
}
