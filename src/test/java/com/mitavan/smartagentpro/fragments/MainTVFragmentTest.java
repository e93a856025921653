package com.mitavan.smartagentpro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.VerticalGridView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.ActivityTV;
import com.mitavan.smartagentpro.activities.InfoActivityTV;
import com.mitavan.smartagentpro.activities.MainActivityTV;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.settings.AppUtils;
import standin.StandIns;

/** The TV home (MainActivityTV with MainTVFragment), opened as the wizard opens it after a login. */
@RunWith(RobolectricTestRunner.class)
public class MainTVFragmentTest {

    private MainActivityTV activity;

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Before
    public void openHome() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefString(context, "device_type", "TV");
        AppUtils.putPrefString(context, "idClient", "7");
        AppUtils.putPrefString(context, "ID_LICENSE", "44");
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        AppUtils.putPrefString(context, "speed_test_server_http_default", StandIns.speedTestUrl());
        // Android runs WorkManager's start-up provider when the process starts; Robolectric does not.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        // The cards are built one second after the screen is created, before its first resume
        // starts the wall-clock Timer that refreshes them.
        ActivityController<MainActivityTV> home = Robolectric.buildActivity(MainActivityTV.class).create();
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity = home.start().postCreate(null).resume().visible().get();
    }

    @Test
    public void homeShowsItsCards() {
        List<String> titles = new ArrayList<>();
        VerticalGridView grid = grid(activity.getWindow().getDecorView());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            titles.add(card(grid, i).getTitleText().toString());
        }
        assertEquals(List.of("App Usage Statistics", "Passive Module", "Throughput Service", "Speed Test Ookla",
                "Speed Test Agcom", "Speed Test Smarts", "Display over other apps", "Accessibility", "Info",
                "Feedback", "Logout", "Quit"), titles);
        assertEquals("Press to enable", card(grid, 1).getContentText().toString());
    }

    @Test
    public void passiveModuleCardTogglesTheModuleAndReportsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int reports = StandIns.client().received("qoeStatus").size();
        click("Passive Module");
        assertTrue(AppUtils.getPrefBoolean(context, "qoe_module"));
        assertEquals("Passive module enabled", ShadowToast.getTextOfLatestToast());
        click("Passive Module");
        assertFalse(AppUtils.getPrefBoolean(context, "qoe_module"));
        List<Map<String, String>> statuses = waitFor("qoeStatus", reports + 2);
        assertEquals("toggledByUser", statuses.get(reports + 1).get("type"));
        assertEquals("7", statuses.get(reports + 1).get("idClient"));
    }

    @Test
    public void httpSpeedTestPostsItsResult() throws Exception {
        allowTests();
        Thread counters = countTraffic();
        MainTVFragment fragment = (MainTVFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // The download phase's length, 10 s in the code, shortened to 1 s; the upload keeps its fixed 10 s.
        Field seconds = MainTVFragment.class.getDeclaredField("downloadSeconds");
        seconds.setAccessible(true);
        seconds.setInt(fragment, 1);
        int posted = StandIns.client().received("insertSpeedTestOokla").size();

        click("Speed Test Smarts");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnBegin).performClick();
        List<Map<String, String>> sent = waitFor("insertSpeedTestOokla", posted + 1);
        counters.interrupt();

        JsonObject result = JsonParser.parseString(sent.get(posted).get("speedTestOoklaData")).getAsJsonObject();
        assertEquals("Smarts", result.get("type").getAsString());
        assertEquals("7", result.get("idClient").getAsString());
        assertEquals(StandIns.speedTestUrl(), result.get("server").getAsString());
        assertTrue(Double.parseDouble(result.get("downloadSpeed").getAsString()) > 0);
        assertTrue(Double.parseDouble(result.get("uploadSpeed").getAsString()) > 0);
        ShadowLooper.idleMainLooper();
        assertTrue(((TextView) dialog.findViewById(R.id.txtDownload)).getText().toString().matches("[0-9.]+ Mbps"));
        assertTrue(((TextView) dialog.findViewById(R.id.txtUpload)).getText().toString().matches("[0-9.]+ Mbps"));
        // the ping posted is the one shown, the smallest of the samples
        assertEquals(((TextView) dialog.findViewById(R.id.txtPing)).getText().toString(), result.get("ping").getAsString() + " ms");
    }

    /** Opens the Ookla dialog and waits until its server search has ended. */
    private Dialog openOoklaDialog() throws InterruptedException {
        click("Speed Test Ookla");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView server = dialog.findViewById(R.id.server_textView);
        long end = System.currentTimeMillis() + 20000;
        while (server.getText().toString().startsWith("Searching") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return dialog;
    }

    @Test
    public void ooklaSpeedTestPostsTheFiguresOfItsTransfer() throws Exception {
        allowTests();
        // Android runs the manifest's Picasso provider, which shows the shared result, when the process starts.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        int posted = StandIns.client().received("insertSpeedTestOokla").size();

        Dialog dialog = openOoklaDialog();
        assertEquals("Stand-in (Roma) - 0 km", ((TextView) dialog.findViewById(R.id.server_textView)).getText().toString());
        dialog.findViewById(R.id.button_begin).performClick();
        List<Map<String, String>> sent = waitFor("insertSpeedTestOokla", posted + 1);

        JsonObject result = JsonParser.parseString(sent.get(posted).get("speedTestOoklaData")).getAsJsonObject();
        assertEquals("Ookla CLI", result.get("type").getAsString());
        assertEquals("Roma", result.get("location").getAsString());
        // the module's figures from the bytes it moved, which it also shared with speedtest.net in kbit/s
        Map<String, String> shared = StandIns.ookla().shared().get(0);
        assertTrue(Long.parseLong(shared.get("bytesreceived")) > 0 && Long.parseLong(shared.get("bytessent")) > 0);
        assertEquals(Double.parseDouble(shared.get("download")) / 1000, result.get("downloadSpeed").getAsDouble(), 0.01);
        assertEquals(Double.parseDouble(shared.get("upload")) / 1000, result.get("uploadSpeed").getAsDouble(), 0.01);
        assertTrue(result.get("downloadSpeed").getAsDouble() > 0 && result.get("uploadSpeed").getAsDouble() > 0);
    }

    /** A long press stops the Ookla test: the module's run is dropped, nothing is posted. */
    @Test
    public void ooklaSpeedTestStoppedByALongPressPostsNothing() throws Exception {
        allowTests();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        int posted = StandIns.client().received("insertSpeedTestOokla").size();
        int shared = StandIns.ookla().shared().size();

        Dialog dialog = openOoklaDialog();
        View begin = dialog.findViewById(R.id.button_begin);
        begin.performClick();
        // stopped once the download figure shows, while the module uploads
        TextView download = dialog.findViewById(R.id.txtDownload);
        long end = System.currentTimeMillis() + 40000;
        while (!download.getText().toString().matches("[0-9.]+ Mbps") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        begin.performLongClick();
        assertEquals("Begin\nSpeed Test", ((TextView) begin).getText().toString());

        // the module runs its upload to the end and shares it, but the stopped test posts nothing
        end = System.currentTimeMillis() + 40000;
        while (StandIns.ookla().shared().size() == shared && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        for (end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(posted, StandIns.client().received("insertSpeedTestOokla").size());
    }

    @Test
    public void httpSpeedTestWithoutTheServersFileShowsADownloadErrorAndPostsNothing() throws Exception {
        Application app = allowTests();
        // a speed-test server that answers but holds no download files
        AppUtils.putPrefString(app, "speed_test_server_http_default", StandIns.speedTestUrl() + "/none");
        int posted = StandIns.client().received("insertSpeedTestOokla").size();

        click("Speed Test Smarts");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnBegin).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!"Download error".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Download error", ShadowToast.getTextOfLatestToast());
        assertEquals("Begin\nSpeed Test", ((TextView) dialog.findViewById(R.id.btnBegin)).getText().toString());
        Thread.sleep(500);
        assertEquals(posted, StandIns.client().received("insertSpeedTestOokla").size());
    }

    @Test
    public void infoCardOpensTheInfoScreen() {
        click("Info");
        Intent info = shadowOf(activity).getNextStartedActivity();
        InfoActivityTV screen = Robolectric.buildActivity(InfoActivityTV.class, info).setup().get();
        assertEquals("7", ((TextView) screen.findViewById(R.id.clientID)).getText().toString());

        // licence 44 opens the two-language EULA, which its OK closes
        screen.findViewById(R.id.policy_cardView).performClick();
        Dialog eula = ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        eula.findViewById(R.id.buttonEULAok).performClick();
        assertFalse(eula.isShowing());
    }

    @Test
    public void logoutForgetsTheCredentialsAndReturnsToTheLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefBoolean(context, "access_saved", true);
        AppUtils.putPrefString(context, "access_userid", "tvuser");
        int reports = StandIns.client().received("qoeStatus").size();
        click("Logout");
        assertFalse(AppUtils.getPrefBoolean(context, "access_saved"));
        assertEquals(null, AppUtils.getPrefString(context, "access_userid"));
        assertEquals(ActivityTV.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("Logged out", waitFor("qoeStatus", reports + 1).get(reports).get("type"));
    }

    /** What a test asks of the box: location and phone permissions granted in the app settings, location on. */
    private static Application allowTests() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return app;
    }

    /**
     * The device's traffic counters (TrafficStats), which the JVM lacks: this machine's own byte
     * counters from /proc/net/dev, counted from now.
     */
    private static Thread countTraffic() throws Exception {
        long[] start = machineBytes();
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    long[] now = machineBytes();
                    ShadowTrafficStats.setTotalRxBytes((int) Math.min(Integer.MAX_VALUE, now[0] - start[0]));
                    ShadowTrafficStats.setTotalTxBytes((int) Math.min(Integer.MAX_VALUE, now[1] - start[1]));
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // stopped
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static long[] machineBytes() throws Exception {
        long rx = 0, tx = 0;
        for (String line : Files.readAllLines(Paths.get("/proc/net/dev"))) {
            if (line.contains(":")) {
                String[] f = line.substring(line.indexOf(':') + 1).trim().split("\\s+");
                rx += Long.parseLong(f[0]);
                tx += Long.parseLong(f[8]);
            }
        }
        return new long[]{rx, tx};
    }

    private static List<Map<String, String>> waitFor(String action, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        while (StandIns.client().received(action).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return StandIns.client().received(action);
    }

    /** Moves the focus to the card with this title, as the D-pad does, and presses it. */
    private void click(String title) {
        VerticalGridView grid = grid(activity.getWindow().getDecorView());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            ImageCardView card = card(grid, i);
            if (title.contentEquals(card.getTitleText())) {
                card.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no card " + title);
    }

    private static ImageCardView card(VerticalGridView grid, int position) {
        grid.setSelectedPosition(position);
        ShadowLooper.idleMainLooper();
        // the grid wraps each card in a ShadowOverlayContainer
        return (ImageCardView) ((androidx.leanback.widget.ShadowOverlayContainer) grid.findViewHolderForAdapterPosition(position).itemView).getWrappedView();
    }

    private static VerticalGridView grid(View view) {
        if (view instanceof VerticalGridView) {
            return (VerticalGridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VerticalGridView grid = grid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
