package speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.app.AlertDialog;
import android.location.LocationManager;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.AddCellActivity;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.log.DatabaseHelper;
import app.settings.AppUtils;
import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The network tests as the user runs them: each fragment hosted the way MainActivity's pager hosts it
 * (the framework fragment manager), started with its button, with short durations from its own
 * preferences, against the stand-ins; then what the client-server stand-in received and what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTestsTest {

    private Context context;
    private volatile boolean flowing;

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
        context = LoggedInDevice.prepare();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The page of that class on the home screen, with the settings MainActivity stores on a first start. */
    @SuppressWarnings("unchecked")
    private <F extends Fragment> F page(Class<F> type) {
        F page = (F) AutoCallFragmentTest.page(Robolectric.buildActivity(MainActivity.class).setup().get(), type.getSimpleName());
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** Hosts the fragment in an activity through the framework fragment manager, as MainActivity does. */
    private <F extends Fragment> F host(F fragment) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until done holds. Robolectric keeps no kernel traffic counters, so while
     * bytes flow the test advances them as a phone's would (10 MB/s each way).
     */
    private void waitFor(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        int bytes = 0;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            if (flowing) {
                bytes += 50_000;
                ShadowTrafficStats.setTotalRxBytes(bytes);
                ShadowTrafficStats.setTotalTxBytes(bytes);
            }
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        }
    }

    private static JsonObject testData(Map<String, String> form) {
        return JsonParser.parseString(form.get("testData")).getAsJsonObject();
    }

    private String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private int rows(String table) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    @Test
    public void capacityTestDownloadsTheFilesAndPostsTheThroughput() throws Exception {
        CapacityTestFragment fragment = page(CapacityTestFragment.class);
        flowing = true;
        fragment.getView().findViewById(R.id.btnBegin).performClick();
        List<Map<String, String>> received = StandIns.client().received("insertCapacityTest");
        int failed = StandIns.client().received("insertFailedEvent").size();
        try {
            // longer than the fragment's own 60 s wait for a download that never reports
            waitFor(() -> StandIns.client().received("insertCapacityTest").size() > received.size()
                    && text(fragment, R.id.btnBegin).equals("Begin Capacity Test"), 90000);
        } catch (AssertionError e) {
            StringBuilder files = new StringBuilder();
            for (int id : new int[]{R.id.percentage_download_textView_1, R.id.percentage_download_textView_2,
                    R.id.percentage_download_textView_3, R.id.percentage_download_textView_4, R.id.percentage_download_textView_5}) {
                files.append(text(fragment, id)).append("; ");
            }
            throw new AssertionError("files: " + files + "failed events: "
                    + StandIns.client().received("insertFailedEvent").subList(failed, StandIns.client().received("insertFailedEvent").size()), e);
        }
        JsonObject posted = testData(StandIns.client().received("insertCapacityTest").get(received.size()));
        assertEquals(5, posted.get("duration").getAsInt());
        assertTrue(posted.get("throughput").getAsDouble() > 0);
        assertTrue(text(fragment, R.id.downloadSpeed_textView).endsWith(" Mbps"));
    }

    /** Presses the speed page's Begin and OK in its location dialog; the result it posts, once its button is back to "Begin Test". */
    private JsonObject runSpeedTest(Fragment fragment) throws Exception {
        int before = StandIns.client().received("insertSpeedTest").size();
        fragment.getView().findViewById(R.id.btnBegin).performClick();
        flowing = true;
        // The location dialog: OK starts the run.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> StandIns.client().received("insertSpeedTest").size() > before
                && text(fragment, R.id.btnBegin).equals("Begin Test"), 60000);
        return testData(StandIns.client().received("insertSpeedTest").get(before));
    }

    @Test
    public void speedTestMeasuresDownloadAndUploadAndPostsTheResult() throws Exception {
        // On LTE, eNodeB 4321 cell 9, which the client server does not hold.
        NetworkMonitor.setNetworkTypeCode(13);
        NetworkMonitor.setNetworkType("LTE");
        NetworkMonitor.setLteEnb("4321");
        NetworkMonitor.setCid("9");
        NetworkMonitor.setSimNetworkName("Operator");
        SpeedTestFragment fragment = page(SpeedTestFragment.class);
        JsonObject posted = runSpeedTest(fragment);
        assertTrue(posted.get("downloadSpeed").getAsDouble() > 0);
        assertTrue(posted.get("uploadSpeed").getAsDouble() > 0);
        assertTrue(text(fragment, R.id.txtDownload).matches("[0-9.,]+ Mbps"));
        assertTrue(text(fragment, R.id.txtUpload).matches("[0-9.,]+ Mbps"));
        // The result the server analysed: its note offers to add the unknown cell.
        TextView note = ShadowDialog.getLatestDialog().findViewById(R.id.noteDw);
        assertTrue(note.getText().toString().endsWith("\nTap HERE to add cell"));
        note.performClick();
        Intent addCell = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(AddCellActivity.class.getName(), addCell.getComponent().getClassName());
        assertEquals("4321", addCell.getStringExtra("lteEnb"));
    }

    /** The wake lock the speed page's task for that phase took last, once it has taken it. */
    private static PowerManager.WakeLock phaseWakeLock(String task) {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return lock != null && shadowOf(lock).getTag().equals(SpeedTestFragment.class.getName() + "$" + task) ? lock : null;
    }

    @Test
    public void aSpeedTestStoppedByHoldingTheButtonReleasesThePhaseWakeLock() throws Exception {
        SpeedTestFragment fragment = page(SpeedTestFragment.class);
        View begin = fragment.getView().findViewById(R.id.btnBegin);
        // Stopped once while it downloads, then once while it uploads.
        for (String task : new String[]{"DownloadTask", "SpeedTestTask2"}) {
            ShadowPowerManager.clearWakeLocks();
            begin.performClick();
            flowing = true;
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> phaseWakeLock(task) != null, 60000);
            PowerManager.WakeLock lock = phaseWakeLock(task);
            assertTrue(lock.isHeld());
            begin.performLongClick();
            assertEquals("Begin Test", text(fragment, R.id.btnBegin));
            waitFor(() -> !lock.isHeld(), 10000);
        }
    }

    @Test
    public void theSpeedPageKeepsItsTurnsWhileItWritesItsUploadFile() throws Exception {
        SpeedTestFragment fragment = page(SpeedTestFragment.class);
        int before = StandIns.client().received("insertSpeedTest").size();
        View begin = fragment.getView().findViewById(R.id.btnBegin);
        begin.performClick();
        flowing = true;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The upload phase first writes the 37.5 MB of random bytes it sends. The main looper, run
        // here by the test's thread, must get its turns while the file is only partly written.
        File upload = new File(context.getCacheDir(), "speed_test_upload_temp.bin");
        boolean[] partlyWritten = {false};
        waitFor(() -> {
            long length = upload.length();
            partlyWritten[0] |= length > 0 && length < 37_499_999;
            return partlyWritten[0] || StandIns.client().received("insertSpeedTest").size() > before
                    && text(fragment, R.id.btnBegin).equals("Begin Test");
        }, 60000);
        begin.performLongClick();
        assertTrue("the screen stood still while the upload file was written", partlyWritten[0]);
    }

    @Test
    public void fwaSpeedTestRunsOverHttpAndPostsItsResult() throws Exception {
        JsonObject posted = runSpeedTest(page(SpeedTestFragment2.class));
        assertEquals("HTTP", posted.get("protocol").getAsString());
        assertTrue(posted.get("downloadSpeed").getAsDouble() > 0);
        assertTrue(posted.get("uploadSpeed").getAsDouble() > 0);
    }

    /** The latency page, its host typed and the protocol picked in its settings, as a user sets them up. */
    private LatencyTestFragment latency(int protocol) {
        LatencyTestFragment fragment = page(LatencyTestFragment.class);
        ((TextView) fragment.getView().findViewById(R.id.host_autoCompleteTextView)).setText("127.0.0.1");
        fragment.getView().findViewById(R.id.setting_imageButton).performClick();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.findViewById(protocol).performClick();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return fragment;
    }

    @Test
    public void latencyTestPingsTheHostOverHttpAndTcpAndPostsMinAvgMax() throws Exception {
        for (int protocol : new int[]{R.id.http_radioButton, R.id.tcp_radioButton}) {
            LatencyTestFragment fragment = latency(protocol);
            int before = StandIns.client().received("insertLatencyTest").size();
            fragment.getView().findViewById(R.id.btnBegin).performClick();
            waitFor(() -> StandIns.client().received("insertLatencyTest").size() > before
                    && fragment.getView().findViewById(R.id.sendResult_progressBar).getVisibility() != View.VISIBLE, 60000);
            JsonObject posted = testData(StandIns.client().received("insertLatencyTest").get(before));
            assertEquals(protocol == R.id.http_radioButton ? "HTTP" : "TCP", posted.get("protocol").getAsString());
            assertEquals("127.0.0.1", posted.get("host").getAsString());
            assertEquals("0", posted.get("packetLossPercent").getAsString());
            assertEquals(3, posted.getAsJsonArray("latencyList").size());
            assertTrue(text(fragment, R.id.minLatency_textView).matches("[0-9]+ ms"));
        }
    }

    @Test
    public void latencySettingsStoreTheModeAndProtocolTheTestReads() {
        LatencyTestFragment fragment = page(LatencyTestFragment.class);
        fragment.getView().findViewById(R.id.setting_imageButton).performClick();
        View settings = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup_mode).getRootView();
        // a first start shows the first choices
        assertTrue(((RadioButton) settings.findViewById(R.id.icmp_radioButton)).isChecked());
        settings.findViewById(R.id.tcp_radioButton).performClick();
        assertEquals("TCP", AppUtils.getPrefString(context, "latency_protocol"));
        settings.findViewById(R.id.tracerouteMode_radioButton).performClick();
        assertEquals("Traceroute", AppUtils.getPrefString(context, "latency_mode"));
        assertTrue(((RadioButton) settings.findViewById(R.id.traceroute_icmp_radioButton)).isChecked());
    }

    @Test
    public void speedTestSettingsStoreTheIperfServerWhenTcpReplacesHttp() {
        AppUtils.putPrefString(context, "iperf_speed_test_protocol", "HTTP");
        SpeedTestFragment fragment = host(new SpeedTestFragment());
        fragment.getView().findViewById(R.id.setting_imageButton).performClick();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.radioButton_tcp).performClick();
        ((TextView) settings.findViewById(R.id.editText_serverAddressIperf)).setText("127.0.0.1");
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("TCP", AppUtils.getPrefString(context, "iperf_speed_test_protocol"));
        assertEquals("127.0.0.1", AppUtils.getPrefString(context, "iperf_speed_test_server"));
    }

    @Test
    public void browsingTestLoadsEachSiteAndPostsTheTimes() throws Exception {
        AppUtils.putPrefString(context, "current_website_list", "[{\"first\":1,\"second\":\"127.0.0.1\"}]");
        BrowsingTestFragment fragment = host(new BrowsingTestFragment());
        // Robolectric has no web engine: its WebView reports each page it is given as loaded.
        shadowOf((WebView) fragment.getView().findViewById(R.id.webView)).performSuccessfulPageLoadClientCallbacks();
        int before = StandIns.client().received("insertBrowsingTest").size();
        flowing = true;
        fragment.getView().findViewById(R.id.btnBegin).performClick();
        waitFor(() -> StandIns.client().received("insertBrowsingTest").size() > before
                && fragment.getView().findViewById(R.id.sendResult_progressBar).getVisibility() != View.VISIBLE, 60000);
        JsonObject posted = testData(StandIns.client().received("insertBrowsingTest").get(before));
        JsonObject site = posted.getAsJsonArray("webSiteList").get(0).getAsJsonObject();
        assertEquals("127.0.0.1", site.get("url").getAsString());
    }

    @Test
    public void idleTestSamplesForItsDurationAndPostsTheSamples() throws Exception {
        IdleTestFragment fragment = page(IdleTestFragment.class);
        // Robolectric has no Google Play services, so the map fragment never delivers its map: the
        // screen gets a map over a delegate that draws nothing.
        Field map = IdleTestFragment.class.getDeclaredField("googleMap");
        map.setAccessible(true);
        map.set(fragment, new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? false : method.getReturnType().isPrimitive() ? 0 : null)));
        int before = StandIns.client().received("insertIdleTest").size();
        fragment.getView().findViewById(R.id.btnBegin).performClick();
        waitFor(() -> StandIns.client().received("insertIdleTest").size() > before
                && fragment.getView().findViewById(R.id.sendResult_progressBar).getVisibility() != View.VISIBLE, 60000);
        Map<String, String> posted = StandIns.client().received("insertIdleTest").get(before);
        assertTrue(JsonParser.parseString(posted.get("networkData")).getAsJsonArray().size() > 0);
    }

    @Test
    public void aResultTheServerNeverGotIsKeptAsAMissedEvent() throws Exception {
        // Nothing listens on port 1: the post fails without an answer.
        AppUtils.putPrefString(context, "url_server_client", "http://127.0.0.1:1/");
        LatencyTestFragment fragment = latency(R.id.http_radioButton);
        int missed = rows("missedEvent");
        fragment.getView().findViewById(R.id.btnBegin).performClick();
        waitFor(() -> rows("missedEvent") > missed, 60000);
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT phpFile, postBody FROM missedEvent ORDER BY rowid DESC LIMIT 1", null);
        cursor.moveToFirst();
        assertEquals("http://127.0.0.1:1/mobile/interface.php", cursor.getString(0));
        assertTrue(cursor.getString(1).startsWith("action=insertLatencyTest&eventData="));
        cursor.close();
        db.close();
    }

    @Test
    public void aTestStoppedByHoldingTheButtonPostsNoResultButAFailedEvent() throws Exception {
        CapacityTestFragment fragment = page(CapacityTestFragment.class);
        int tests = StandIns.client().received("insertCapacityTest").size();
        int failed = StandIns.client().received("insertFailedEvent").size();
        View begin = fragment.getView().findViewById(R.id.btnBegin);
        begin.performClick();
        long running = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > running, 5000);
        begin.performLongClick();
        assertEquals("Begin Capacity Test", text(fragment, R.id.btnBegin));
        waitFor(() -> StandIns.client().received("insertFailedEvent").size() > failed, 60000);
        assertTrue(StandIns.client().received("insertFailedEvent").get(failed).get("failedEvent").contains("Manually Stopped"));
        assertEquals(tests, StandIns.client().received("insertCapacityTest").size());
    }
}
