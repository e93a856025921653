package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.fragments.NetSpeedFragment;
import com.mitavan.smartagentpro.fragments.NetSpeedGraphFragment;
import com.mitavan.smartagentpro.fragments.PositionFragment;
import com.mitavan.smartagentpro.models.Cell4G;
import com.mitavan.smartagentpro.services.AutoCall;
import com.mitavan.smartagentpro.services.CyclicSpeedTest;
import com.mitavan.smartagentpro.services.FloatingWindow;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.PositionService;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.settings.SwipeableViewPager;
import speedtest.Network3gFragment;
import speedtest.Network4gFragment;
import standin.StandIns;

/** The parts of the home screen around the pages: network panel, cell-info popup, net-speed meter and the drawer's services. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHomeTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    private MainActivity open(Application app) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearStartedServices();
        return activity;
    }

    private static android.app.Fragment shown(MainActivity activity, int container) {
        return activity.getFragmentManager().findFragmentById(container);
    }

    @Test
    public void networkPanelFollowsNetType() {
        Application app = LoggedInDevice.prepare();
        NetworkMonitor.setNetworkTypeCode(13);
        MainActivity activity = open(app);
        assertTrue(shown(activity, R.id.network_container) instanceof Network4gFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cellInfo_button).getVisibility());

        // As NetworkMonitor reports a change to UMTS (code 3).
        app.sendBroadcast(new Intent("NET_TYPE").putExtra("NET_CODE", 3));
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity, R.id.network_container) instanceof Network3gFragment);
    }

    @Test
    public void heldCellsPopupGetsItsDialogAndMapCallback() throws Exception {
        Application app = LoggedInDevice.prepare();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        for (String cell : new String[]{"{\"cell\":\"1234005\",\"eNodebId\":\"1234\",\"lnCelId\":\"5\",\"latitude\":\"41.90\",\"longitude\":\"12.50\"}",
                "{\"cell\":\"1234006\",\"eNodebId\":\"1234\",\"lnCelId\":\"6\",\"latitude\":\"41.90\",\"longitude\":\"12.50\"}"}) {
            Map<String, String> addCell = new HashMap<>();
            addCell.put("action", "addCell");
            addCell.put("type", "4G");
            addCell.put("cell", cell);
            HttpUtil.postFormParams(StandIns.clientUrl() + "mobile/interface.php", addCell);
        }
        // The serving cell: LTE, eNodeB 1234, cell 5.
        NetworkMonitor.setNetworkTypeCode(13);
        NetworkMonitor.setLteEnb("1234");
        NetworkMonitor.setCid("5");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = open(app);

        activity.findViewById(R.id.cellInfo_button).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(MainActivity.cellInfoLoading);
        CellMapReadyCallback callback = (CellMapReadyCallback) activity.cellMapCallback;
        assertEquals("1234005", callback.cell4G.getCell());
        assertEquals("1234006", ((Cell4G) callback.cell4Gs.get(0)).getCell());
        assertTrue(callback.cells.isEmpty());
        View popup = callback.satelliteButton.getRootView();
        assertSame(callback.antennaButton, popup.findViewById(R.id.buttonNeighbours));
        assertTrue(popup.findViewById(R.id.mapView) != null);
        // The callback shows the dialog once the map is ready, which needs the Play services app.
        assertFalse(callback.dialog.isShowing());
    }

    @Test
    public void cellInfoAnsweredWithAPageInsteadOfJsonEndsTheLoading() throws Exception {
        Application app = LoggedInDevice.prepare();
        // A server that answers every request with an HTML page and status 200, as a captive
        // portal or a PHP error page does.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] html = "<html><body><h1>Sign in to the network</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        page.start();
        try {
            AppUtils.putPrefString(app, "url_server_client", "http://127.0.0.1:" + page.getAddress().getPort() + "/");
            // The serving cell: EDGE, so the 2G panel.
            NetworkMonitor.setNetworkTypeCode(2);
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            MainActivity activity = open(app);

            activity.findViewById(R.id.cellInfo_button).performClick();
            ShadowLooper.idleMainLooper();

            assertFalse(MainActivity.cellInfoLoading);
            assertEquals("No info found for this cell", ShadowToast.getTextOfLatestToast());
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void netSpeedMeterSwapsWithItsGraph() {
        Application app = LoggedInDevice.prepare();
        MainActivity activity = open(app);
        assertTrue(shown(activity, R.id.netspeed_container) instanceof NetSpeedFragment);

        activity.findViewById(R.id.netUsageGraph_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity, R.id.netspeed_container) instanceof NetSpeedGraphFragment);

        activity.findViewById(R.id.close_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity, R.id.netspeed_container) instanceof NetSpeedFragment);
    }

    /** The field's text once the panel's one-second refresh has shown want, or its text after 3 s. */
    private static String refreshed(View panel, int field, String want) throws InterruptedException {
        TextView text = panel.findViewById(field);
        for (int i = 0; i < 30 && !text.getText().toString().equals(want); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return text.getText().toString();
    }

    @Test
    public void positionPanelShowsThePositionServiceHoldsOrNa() throws Exception {
        Application app = LoggedInDevice.prepare();
        MainActivity activity = open(app);
        SwipeableViewPager pager = activity.findViewById(R.id.main_pager);
        PositionFragment panel = (PositionFragment) activity.getFragmentManager()
                .findFragmentByTag("page:" + (pager.getAdapter().getCount() - 1));
        PositionService position = Robolectric.buildService(PositionService.class).get();
        position.setLatitude("45.0703");
        position.setLongitude("7.6869");
        position.setSpeed("36");
        PositionService.setAccuracy("5");
        assertEquals("45.0703", refreshed(panel.getView(), R.id.Latitude, "45.0703"));
        assertEquals("7.6869", refreshed(panel.getView(), R.id.Longitude, "7.6869"));
        assertEquals("36 km/h", refreshed(panel.getView(), R.id.Speed, "36 km/h"));
        assertEquals("5 m", refreshed(panel.getView(), R.id.GPSAccuracy, "5 m"));

        // As PositionService leaves them when the last location is unknown.
        position.setLatitude(null);
        position.setLongitude(null);
        position.setSpeed(null);
        PositionService.setAccuracy(null);
        for (int field : new int[]{R.id.Latitude, R.id.Longitude, R.id.Speed, R.id.GPSAccuracy}) {
            assertEquals("n/a", refreshed(panel.getView(), field, "n/a"));
        }
    }

    @Test
    public void drawerItemsStartAndStopTheirServices() {
        Application app = LoggedInDevice.prepare();
        MainActivity activity = open(app);
        NavigationView drawer = activity.findViewById(R.id.nav_view);

        // Without the overlay allowed, the floating window sends the user to the setting.
        ShadowSettings.setCanDrawOverlays(false);
        drawer.getMenu().performIdentifierAction(R.id.nav_floating_window, 0);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);

        int[] items = {R.id.nav_floating_window, R.id.nav_cyclic_speed_test, R.id.nav_auto_call};
        Class<?>[] services = {FloatingWindow.class, CyclicSpeedTest.class, AutoCall.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(services[i].getName(), started.getComponent().getClassName());
            assertNull(started.getExtras());
        }
        LoggedInDevice.runningServices(app, FloatingWindow.class.getName(), CyclicSpeedTest.class.getName(), AutoCall.class.getName());
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(services[i].getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
        assertNull(shadowOf(app).getNextStartedService());
    }
}
