package com.mitavan.smartagentpro.services;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.material.navigation.NavigationView;
import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.TimeUnit;

import standin.StandIns;

/**
 * The cyclic speed test, started from the home screen's drawer: the service runs its first HTTP speed test two seconds after it starts, against
 * the speed-test stand-in, and posts it to the client-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CyclicSpeedTestTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Test
    public void theFirstCycleMeasuresAndPostsASpeedTest() throws Exception {
        Application app = LoggedInDevice.prepare();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_cyclic_speed_test, 0);
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(CyclicSpeedTest.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        int before = StandIns.client().received("insertSpeedTest").size();
        ServiceController<CyclicSpeedTest> service = Robolectric.buildService(CyclicSpeedTest.class, started).create().startCommand(0, 1);
        // Robolectric keeps no kernel traffic counters: they move here as a phone's would (10 MB/s).
        int bytes = 0;
        long end = System.currentTimeMillis() + 60000;
        while (StandIns.client().received("insertSpeedTest").size() == before) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            bytes += 200_000;
            ShadowTrafficStats.setTotalRxBytes(bytes);
            ShadowTrafficStats.setTotalTxBytes(bytes);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        service.destroy();
        JsonObject posted = JsonParser.parseString(StandIns.client().received("insertSpeedTest").get(before).get("testData")).getAsJsonObject();
        assertTrue(posted.get("downloadSpeed").getAsDouble() > 0);
        assertTrue(posted.get("uploadSpeed").getAsDouble() > 0);
    }
}
