package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.NotificationService;
import com.mitavan.smartagentpro.services.PositionService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.AppUtils;
import app.settings.SwipeableViewPager;
import standin.StandIns;

/**
 * The home screen after login: its pages, the SWIPE_TO_FRAGMENT broadcast, the drawer, the services
 * it starts, and the statics the tests rest on (canStartTest, isTestVersionUnsupported,
 * destinationPoint).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final List<String> PAGES = Arrays.asList("SpeedTestFragment", "SpeedTestFragment2",
            "CapacityTestFragment", "LatencyTestFragment", "BrowsingTestFragment", "IdleTestFragment",
            "AutoCallFragment", "SpotifyTestFragment", "YoutubeTestFragment", "PassiveModuleFragment",
            "PositionFragment");

    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    /** The preferences a smartphone login leaves, with the servers at the stand-ins. */
    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        AppUtils.putPrefString(app, "device_type", "SMARTPHONE");
        AppUtils.putPrefString(app, "access_userid", "user");
        AppUtils.putPrefString(app, "idClient", "1");
        AppUtils.putPrefString(app, "url_server_client", StandIns.clientUrl());
        AppUtils.putPrefString(app, "speed_test_server_http_default", StandIns.speedTestUrl());
    }

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void opensWithItsPagesAndSwipesToTheNamedOne() {
        MainActivity activity = open();
        SwipeableViewPager pager = activity.findViewById(R.id.main_pager);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            android.app.Fragment page = activity.getFragmentManager().findFragmentByTag("page:" + i);
            assertNotNull(page.getClass().getSimpleName(), page.getView());
            shown.add(page.getClass().getSimpleName());
        }
        assertEquals(PAGES, shown);
        assertEquals(0, pager.getCurrentItem());

        // As TestScriptService names the page of the test it runs next.
        app.sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "YoutubeTestFragment"));
        ShadowLooper.idleMainLooper();
        assertEquals(PAGES.indexOf("YoutubeTestFragment"), pager.getCurrentItem());
        // A page the home screen does not hold leaves the pager where it is.
        app.sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "FacebookTestFragment"));
        ShadowLooper.idleMainLooper();
        assertEquals(PAGES.indexOf("YoutubeTestFragment"), pager.getCurrentItem());
    }

    @Test
    public void startsItsServices() {
        open();
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Each one is declared, so Android would start it.
            assertNotNull(intent.getComponent().getClassName(), app.getPackageManager().resolveService(intent, 0));
            started.add(intent.getComponent().getClassName());
        }
        for (Class<?> service : Arrays.asList(NetworkMonitor.class, PositionService.class, EventManager.class,
                NotificationService.class, NetSpeedService.class)) {
            assertTrue(service.getSimpleName(), started.contains(service.getName()));
        }
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity activity = open();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_test_history, R.id.nav_cell_map, R.id.nav_test_script, R.id.nav_info,
                R.id.nav_support, R.id.nav_settings, R.id.nav_ookla, R.id.nav_app_list};
        Class<?>[] screens = {TestHistoryActivity.class, CellMapActivity.class, TestScriptActivity.class,
                InfoActivity.class, TicketActivity.class, SettingsActivity.class, OoklaActivity.class, AppListActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertNotNull(screens[i].getSimpleName(), app.getPackageManager().resolveActivity(started, 0));
        }
        drawer.getMenu().performIdentifierAction(R.id.nav_support, 0);
        assertEquals("user", shadowOf(activity).getNextStartedActivity().getStringExtra("username"));
    }

    @Test
    public void canStartTestRefusesWithTheReason() {
        MainActivity activity = open();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        assertTrue(MainActivity.canStartTest(activity, "LATENCY_TEST"));

        for (String service : Arrays.asList("CyclicSpeedTest", "BackgroundTestService")) {
            LoggedInDevice.runningServices(app, "com.mitavan.smartagentpro.services." + service);
            assertFalse(MainActivity.canStartTest(activity, "LATENCY_TEST"));
            assertEquals(service.startsWith("Cyclic") ? "A cyclic speed test is running" : "A background test is running",
                    ShadowToast.getTextOfLatestToast());
        }
        LoggedInDevice.runningServices(app);

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(MainActivity.canStartTest(activity, "LATENCY_TEST"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Location and phone permissions are needed"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(MainActivity.canStartTest(activity, "LATENCY_TEST"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Location disabled", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        assertFalse(MainActivity.canStartTest(activity, "LATENCY_TEST"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No connection"));
    }

    @Test
    public void testVersionUnsupportedOnlyBelowTheScriptsVersion() {
        assertFalse(MainActivity.isTestVersionUnsupported(app, "LATENCY_TEST", "Latency", 1));
        AppUtils.putPrefString(app, "script_versions_list", "{\"LATENCY_TEST\":3,\"SPEED_TEST\":1}");
        assertFalse(MainActivity.isTestVersionUnsupported(app, "LATENCY_TEST", "Latency", 3));
        assertFalse(MainActivity.isTestVersionUnsupported(app, "BROWSING_TEST", "Browsing", 1));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        assertTrue(MainActivity.isTestVersionUnsupported(app, "LATENCY_TEST", "Latency", 2));
        assertEquals("Latency test's settings are obsolete, this test cannot be executed", ShadowToast.getTextOfLatestToast());
        // The script gets the test back as failed and goes on.
        Intent completed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("TEST_COMPLETED", completed.getAction());
        assertEquals("Failed", completed.getStringExtra("STATUS"));
    }

    @Test
    public void destinationPointFollowsTheBearing() {
        double degreesPer1000m = Math.toDegrees(1000 / 6371000.0);
        LatLng north = MainActivity.destinationPoint(45, 10, 1000, 0);
        assertEquals(45 + degreesPer1000m, north.latitude, 1e-9);
        assertEquals(10, north.longitude, 1e-9);
        LatLng east = MainActivity.destinationPoint(0, 10, 1000, 90);
        assertEquals(0, east.latitude, 1e-9);
        assertEquals(10 + degreesPer1000m, east.longitude, 1e-9);
        LatLng southWest = MainActivity.destinationPoint(45, 10, 1000, 225);
        assertTrue(southWest.latitude < 45 && southWest.longitude < 10);
        assertEquals(1000, AppUtils.getDistance(45, 10, southWest.latitude, southWest.longitude), 0.01);
    }
}
