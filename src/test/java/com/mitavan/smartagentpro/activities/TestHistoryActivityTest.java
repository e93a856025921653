package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.BrowsingTestData;
import com.mitavan.smartagentpro.models.ConnectivityTestData;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.IdleTestData;
import com.mitavan.smartagentpro.models.LatencyTestData;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.NetworkUsageData;
import com.mitavan.smartagentpro.models.SpeedTestData;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import standin.StandIns;

/**
 * The test history behind the login: the screen opened directly with url_server_client on the
 * client-server stand-in, which holds tests posted through HttpUtil as the test screens post them.
 * No map renderer here: the map never becomes ready, so the list loads when the user applies a filter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestHistoryActivityTest {

    /** This month, so the date picker (which opens on the current month) can pick the stored days. */
    private static final String MONTH = new SimpleDateFormat("yyyy-MM-").format(new Date());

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
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (!StandIns.client().received("insertLatencyTest").isEmpty()) {
            return;
        }
        LatencyTestData latency = new LatencyTestData();
        latency.setHost("8.8.8.8");
        latency.setAvgLatency("21");
        latency.setMinLatency("12");
        latency.setMaxLatency("40");
        insert("LATENCY_TEST", "COMPLETED", "11", latency, "4G", null);
        insert("LATENCY_TEST", "FAILED", "12", new LatencyTestData(), "4G", null);
        ConnectivityTestData connectivity = new ConnectivityTestData();
        connectivity.setDuration("60");
        connectivity.setNumSample(10);
        connectivity.setNumSampleNoInternet(2);
        connectivity.setNumSampleNoConnection(1);
        insert("CONNECTIVITY_TEST", "COMPLETED", "13", connectivity, "WiFi", null);
        IdleTestData idle = new IdleTestData();
        idle.setDuration("120");
        idle.setNumSample(1);
        idle.setTechnologies("[3G]");
        idle.setSamplesForTechnology("{\"3G\":1}");
        insert("IDLE_TEST", "COMPLETED", "14", idle, "3G", null);
        BrowsingTestData browsing = new BrowsingTestData("2.5", "30.1", new ArrayList<>());
        insert("BROWSING_TEST", "COMPLETED", "15", browsing, "4G",
                Collections.singletonList(new NetworkUsageData(12.5, 3.25, "4G")));
    }

    private static void insert(String name, String result, String day, Object testData, String technology, List<NetworkUsageData> usage) {
        EventData event = new EventData();
        event.setIdClient(AppUtils.getPrefString(RuntimeEnvironment.getApplication(), "idClient"));
        event.setName(name);
        event.setResult(result);
        event.setResultCause("FAILED".equals(result) ? "Host unreachable" : null);
        event.setTimestamp(MONTH + day + " 10:00:00.000");
        event.setLatitude("41.9");
        event.setLongitude("12.5");
        NetworkData sample = new NetworkData();
        sample.setTechnology(technology);
        sample.setWcdmaRscp("-80");
        List<NetworkData> network = "WiFi".equals(technology) ? null : Collections.singletonList(sample);
        List<WifiData> wifi = "WiFi".equals(technology) ? Collections.singletonList(new WifiData()) : null;
        HttpUtil.postTestDataWithUsage(StandIns.clientUrl() + "mobile/interface.php", event, testData, network, wifi, null, "client", usage);
    }

    private static TestHistoryActivity open() {
        return Robolectric.buildActivity(TestHistoryActivity.class).setup().get();
    }

    /** Applies the drawer's filters, as the user does with its button. */
    private static ListView apply(TestHistoryActivity activity) {
        activity.findViewById(R.id.applyFilter_button).performClick();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.testHistory_listView);
    }

    private static Map<String, String> lastRequest() {
        List<Map<String, String>> sent = StandIns.client().received("getAllTestInfo");
        return sent.get(sent.size() - 1);
    }

    /** The row of the test with this id. */
    private static View row(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (String.valueOf(id).equals(((TextView) row.findViewById(R.id.idEvent_textView)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static AlertDialog details(ListView list, int id) {
        row(list, id).findViewById(R.id.details_imageButton).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; the dialog hands the click to its listener through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsStoredTestsNewestFirst() {
        ListView list = apply(open());

        assertEquals(5, list.getAdapter().getCount());
        View latest = list.getAdapter().getView(0, null, list);
        assertEquals(MONTH + "15 10:00:00.000", text(latest, R.id.date_textView));
        assertEquals("30.1 Mbps", text(latest, R.id.result_1_textView));
        View latency = row(list, 1);
        assertEquals("21 ms", text(latency, R.id.result_1_textView));
        assertEquals("40 ms", text(latency, R.id.result_3_textView));
    }

    @Test
    public void testTypeAndTechnologyFiltersNarrowTheList() {
        TestHistoryActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        ((CheckBox) activity.findViewById(R.id.checkbox_latency)).setChecked(true);
        ListView list = apply(activity);

        assertEquals("(\"LATENCY_TEST\")", lastRequest().get("testNames"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Host unreachable", text(row(list, 2), R.id.failCause_textView));

        ((CheckBox) activity.findViewById(R.id.checkbox_latency)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.checkbox_wifi)).setChecked(true);
        list = apply(activity);
        assertEquals("(\"WiFi\")", lastRequest().get("technology"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("10   ", text(row(list, 3), R.id.result_1_textView));
    }

    @Test
    public void dateRangeFilterNarrowsTheList() {
        TestHistoryActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_daterange);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        tapDay(picker.findViewById(R.id.calendar), "13");
        press(picker, AlertDialog.BUTTON_POSITIVE);

        ListView list = activity.findViewById(R.id.testHistory_listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(MONTH + "13 00:00:00.000", lastRequest().get("startDate"));
        assertEquals(MONTH + "13 23:59:59.999", lastRequest().get("endDate"));
    }

    private static void tapDay(View view, String day) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapDay(((ViewGroup) view).getChildAt(i), day);
            }
        } else if (view instanceof TextView && day.equals(((TextView) view).getText().toString()) && view.getTag() != null) {
            view.performClick();
        }
    }

    @Test
    public void rowOpensItsDetailPopup() {
        AlertDialog popup = details(apply(open()), 1);

        assertEquals("Latency Test Result", shadowOf(popup).getTitle().toString());
        assertEquals("8.8.8.8", text(popup.getWindow().getDecorView(), R.id.value_3));
        assertEquals("21 ms", text(popup.getWindow().getDecorView(), R.id.value_4));
    }

    /**
     * Robolectric closes the MediaStore stream through java.io.FileDescriptor's private field, which
     * needs --add-opens java.base/java.io=ALL-UNNAMED in the test JVM (surefire's argLine).
     */
    @Test
    public void shareSendsAScreenshot() throws Exception {
        TestHistoryActivity activity = open();
        press(details(apply(activity), 1), AlertDialog.BUTTON_NEUTRAL);

        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        try (InputStream image = activity.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(0xFFD8, image.read() << 8 | image.read()); // a JPEG
        }
    }

    /** The detail screens load their samples once their map is ready; without a renderer they open with their controls. */
    @Test
    public void connectivityPopupOpensTheConnectivityHistory() {
        TestHistoryActivity activity = open();
        AlertDialog popup = details(apply(activity), 3);
        assertEquals("10", text(popup.getWindow().getDecorView(), R.id.value_2));
        assertEquals("2", text(popup.getWindow().getDecorView(), R.id.value_3));
        press(popup, AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectivityTestHistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("idEventData", 0));

        ConnectivityTestHistoryActivity detail = Robolectric.buildActivity(ConnectivityTestHistoryActivity.class, intent).setup().get();
        ImageButton success = detail.findViewById(R.id.onlySuccess_imageButton);
        success.performClick();
        assertEquals(R.mipmap.ic_connectivity_off, shadowOf(success.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void idleRowOpensTheIdleHistoryAndScoresTheStoredSamples() {
        AppUtils.putPrefString(RuntimeEnvironment.getApplication(), "score_thresholds", "{\"IDLE_TEST\":{\"signal2G\":[],"
                + "\"signal3G\":[{\"min\":-90,\"max\":-70,\"score\":4}],\"signal4G\":[],\"signalWifi\":[]}}");
        // the license's signal thresholds, which the home screen fetches when it starts
        StandIns.client().hold("signalThresholdsArray", "[{\"technology\":\"3G\",\"colour\":\"green\",\"label\":\"3G good\",\"min\":-90,\"max\":-70}]");
        LoggedInDevice.prepare();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHistoryActivity activity = open();
        ListView list = apply(activity);
        row(list, 4).findViewById(R.id.score_imageButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("4", StandIns.client().received("getIdleTestInfo").get(0).get("idEventData"));
        AlertDialog score = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Score: 4\nMobile Signal: 4", shadowOf(score).getMessage().toString());

        press(details(list, 4), AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("idEventData", 0));
        IdleTestHistoryActivity detail = Robolectric.buildActivity(IdleTestHistoryActivity.class, intent).setup().get();
        detail.findViewById(R.id.buttonLegend).performClick();
        AlertDialog legend = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thresholds", shadowOf(legend).getTitle().toString());
        ListView thresholds = legend.findViewById(R.id.thresholds_listView);
        assertEquals("3G good", text(thresholds.getAdapter().getView(0, null, thresholds), R.id.title));
    }

    @Test
    public void networkGraphOpensWithTheStoredUsage() {
        TestHistoryActivity activity = open();
        AlertDialog popup = details(apply(activity), 5);
        press(popup, AlertDialog.BUTTON_NEGATIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        NetworkUsageGraphActivity graph = Robolectric.buildActivity(NetworkUsageGraphActivity.class, intent).setup().get();
        android.webkit.WebView webView = graph.findViewById(R.id.webView1);
        String data = ((NetworkUsageGraphActivity.GraphJsInterface) shadowOf(webView).getJavascriptInterface("JSInterface")).getGraphData();
        assertTrue(data, data.contains("\"download\":12.5") && data.contains("\"upload\":3.25"));
        assertEquals("file:///android_asset/drawNetworkUsageGraph.html", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * On a phone with a SIM, NetworkMonitor names the network from the SIM's MCC/MNC and the speed-test
     * popup takes that operator's layout. The test is the logged-in client's, so the other tests' lists
     * (sent without a client) leave it out.
     */
    @Test
    public void speedTestPopupOpensOnAPhoneWithASim() {
        Application app = LoggedInDevice.prepare();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
        shadowOf(phone).setSimOperator("22201");
        Robolectric.buildService(NetworkMonitor.class).create();
        ShadowLooper.idleMainLooper();
        SpeedTestData speed = new SpeedTestData();
        speed.setDownloadSpeed("42.5");
        speed.setPing(30);
        insert("SPEED_TEST", "COMPLETED", "12", speed, "3G", null);

        TestHistoryActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.checkbox_speedTest)).setChecked(true);
        ListView list = apply(activity);
        list.getAdapter().getView(0, null, list).findViewById(R.id.details_imageButton).performClick();
        View popup = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("42.5 Mbps", text(popup, R.id.downloadVodafone));
        assertEquals("30 ms", text(popup, R.id.pingVodafone));
    }

    @Test
    public void filterRequestKeepsTheFixedOrderAndLeavesOutEmptyFilters() {
        TestHistoryActivity activity = open();
        apply(activity);
        assertEquals("30", lastRequest().get("limit"));
        assertFalse(lastRequest().containsKey("testNames") || lastRequest().containsKey("technology")
                || lastRequest().containsKey("startDate"));

        ((CheckBox) activity.findViewById(R.id.checkbox_call)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkbox_speedTest)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkbox_wifi)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkbox_4g)).setChecked(true);
        ListView list = apply(activity);
        assertEquals("(\"SPEED_TEST\",\"CALL\")", lastRequest().get("testNames"));
        assertEquals("(\"4G\",\"WiFi\")", lastRequest().get("technology"));
        // The first response sets the range, from the oldest test's day to the end of today. No marker
        // could frame the camera (no map), so the load still counts as the first and stays capped.
        assertEquals("30", lastRequest().get("limit"));
        assertEquals(MONTH + "11 00:00:00.000", lastRequest().get("startDate"));
        assertTrue(lastRequest().get("endDate").endsWith(" 23:59:59.999"));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyList_textView).getVisibility());
    }

    @Test
    public void clearInTheDatePickerDropsTheRange() {
        TestHistoryActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_daterange);
        tapDay(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.calendar), "13");
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        shadowOf(activity).clickMenuItem(R.id.action_daterange);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);

        assertNull(lastRequest().get("startDate"));
        assertEquals(5, ((ListView) activity.findViewById(R.id.testHistory_listView)).getAdapter().getCount());
    }

    @Test
    public void filterChoicesAreKeptBetweenLaunchesAndSelectAllChecksItsGroup() {
        TestHistoryActivity activity = open();
        activity.findViewById(R.id.button_selectAll_whatsApp).performClick();
        ((CheckBox) activity.findViewById(R.id.checkbox_3g)).setChecked(true);

        TestHistoryActivity again = open();
        for (int id : new int[]{R.id.checkbox_whatsApp_sendMessage, R.id.checkbox_whatsApp_sendPicture, R.id.checkbox_whatsApp_sendVideo,
                R.id.checkbox_whatsApp_sendDocument, R.id.checkbox_whatsApp_call, R.id.checkbox_whatsApp_videoCall, R.id.checkbox_3g}) {
            assertTrue(((CheckBox) again.findViewById(id)).isChecked());
        }
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_facebook_login)).isChecked());
    }

    @Test
    public void licences33And44HideTheTestTypeFilter() {
        assertEquals(View.VISIBLE, open().findViewById(R.id.typeOfTest_relativeLayout).getVisibility());
        AppUtils.putPrefString(RuntimeEnvironment.getApplication(), "ID_LICENSE", "44");
        assertEquals(View.GONE, open().findViewById(R.id.typeOfTest_relativeLayout).getVisibility());
    }

    /**
     * A finished browsing test hands its result to the script's report in the TEST_COMPLETED
     * broadcast, which the system carries as a Parcel.
     */
    @Test
    public void aBrowsingResultKeepsItsFiguresThroughTheTestCompletedBroadcast() {
        BrowsingTestData result = new BrowsingTestData("2.5", "30.1", new ArrayList<>());
        result.setAvgRtt("40");
        result.setAvgDnsResponse("12");
        Intent sent = new Intent("TEST_COMPLETED").putExtra("STATUS", "Completed").putExtra("TEST_RESULT", result);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        received.setExtrasClassLoader(BrowsingTestData.class.getClassLoader());

        BrowsingTestData copy = received.getParcelableExtra("TEST_RESULT");
        assertEquals("12", copy.getAvgDnsResponse());
        assertEquals("30.1", copy.getAvgDownloadSpeed());
        assertEquals("40", copy.getAvgRtt());
    }
}
