package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.settings.AppUtils;

import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;

import java.io.File;
import java.nio.file.Files;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screens nothing else checks: the monitoring thresholds (OoklaActivity), the apps chosen for
 * usage statistics (AppListActivity), the about screen (InfoActivity) and the TCP graph
 * (GraphActivity), opened as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class LeftoverScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Presses the bar at one value and lets go at another, as a finger drags a thumb. */
    private static void drag(RangeSeekBar<Integer> bar, double from, double to) {
        float padding = ReflectionHelpers.getField(bar, "padding");
        float span = bar.getWidth() - 2 * padding;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) (padding + from * span), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) (padding + to * span), 10, 0));
    }

    @Test
    public void ooklaStoresTheChosenLimitsAndMonitoring() {
        AppUtils.putPrefInt(context, "rsrp_min_value", 20);
        AppUtils.putPrefInt(context, "rsrp_max_value", 80);
        OoklaActivity activity = Robolectric.buildActivity(OoklaActivity.class).setup().get();

        Switch rsrp = activity.findViewById(R.id.rsrp_switch);
        RangeSeekBar<Integer> bar = activity.findViewById(R.id.rsrp_rangeSeekbar);
        assertFalse(bar.isEnabled());
        rsrp.performClick();
        assertTrue(AppUtils.getPrefBoolean(context, "rsrp_check_value"));
        assertTrue(bar.isEnabled());
        assertEquals(20, (int) bar.getSelectedMinValue());

        drag(bar, 0.2, 0.4);
        assertEquals(40, AppUtils.getPrefInt(context, "rsrp_min_value"), 1);
        assertEquals(80, AppUtils.getPrefInt(context, "rsrp_max_value"));

        // Switching the limit off spreads the bar and keeps the stored range.
        rsrp.performClick();
        assertFalse(AppUtils.getPrefBoolean(context, "rsrp_check_value"));
        assertEquals(bar.getAbsoluteMinValue(), bar.getSelectedMinValue());
        assertEquals(80, AppUtils.getPrefInt(context, "rsrp_max_value"));

        Button start = activity.findViewById(R.id.btnBegin);
        start.performClick();
        assertTrue(AppUtils.getPrefBoolean(context, "ookla_monitoring_enabled"));
        assertEquals("Monitoring... Hold button to stop", start.getText().toString());
        start.performLongClick();
        assertFalse(AppUtils.getPrefBoolean(context, "ookla_monitoring_enabled"));
        assertEquals("Start Monitoring", start.getText().toString());
    }

    @Test
    public void ooklaMonitoringWaitsForARunningCyclicTest() {
        LoggedInDevice.runningServices(context, "com.mitavan.smartagentpro.services.CyclicSpeedTest");
        OoklaActivity activity = Robolectric.buildActivity(OoklaActivity.class).setup().get();

        activity.findViewById(R.id.btnBegin).performClick();
        assertEquals(context.getString(R.string.error_cyclic_speed_test_running), ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.getPrefBoolean(context, "ookla_monitoring_enabled"));
    }

    private void install(String packageName, String label, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static CheckBox row(AppListActivity activity, String label) {
        ListView list = activity.findViewById(R.id.installed_app_list);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.list_app_name)).getText().toString())) {
                return row.findViewById(R.id.checkbox);
            }
        }
        return null;
    }

    @Test
    public void appListStoresTheChosenApps() {
        install("com.example.maps", "Maps", 10123, 0);
        install("com.example.updated", "Updated", 10124, ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install("com.example.system", "System", 1000, ApplicationInfo.FLAG_SYSTEM);
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();

        // Unmodified system apps are not offered.
        assertNull(row(activity, "System"));
        assertFalse(row(activity, "Updated").isChecked());
        row(activity, "Maps").performClick();
        assertEquals("{\"10123\":\"Maps\"}", AppUtils.getPrefString(context, "application_statistic_list"));
        assertTrue(AppUtils.getPrefString(context, "application_statistic_list_icons").startsWith("{\"Maps\":\""));

        // Opened again, the screen shows the stored choice, and unticking removes it.
        activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        CheckBox maps = row(activity, "Maps");
        assertTrue(maps.isChecked());
        maps.performClick();
        assertEquals("{}", AppUtils.getPrefString(context, "application_statistic_list"));
        assertEquals("{}", AppUtils.getPrefString(context, "application_statistic_list_icons"));
    }

    @Test
    public void infoShowsTheAccountAndTheStoredEula() {
        AppUtils.putPrefString(context, "idClient", "client-7");
        AppUtils.putPrefString(context, "access_userid", "user-3");
        AppUtils.putPrefString(context, "license_name", "Inwit");
        AppUtils.putPrefString(context, "ID_LICENSE", "23");
        AppUtils.putPrefString(context, "eula_date", "01/02/2024");
        AppUtils.putPrefString(context, "eula_object", "{\"htmlEN\":\"<b>Terms</b> apply\",\"htmlIT\":\"Termini\"}");
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();

        assertEquals("client-7", ((TextView) activity.findViewById(R.id.clientID)).getText().toString());
        assertEquals("user-3", ((TextView) activity.findViewById(R.id.userID)).getText().toString());
        TextView license = activity.findViewById(R.id.licenseName);
        assertEquals("License: Inwit  (23)", license.getText().toString());
        // The licence shows only after ten taps on the developer button.
        Button developer = activity.findViewById(R.id.developerMode_button);
        for (int tap = 1; tap < 10; tap++) {
            developer.performClick();
        }
        assertEquals(View.GONE, license.getVisibility());
        developer.performClick();
        assertEquals(View.VISIBLE, license.getVisibility());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_policy));
        Dialog eula = ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        assertEquals("Terms apply", ((TextView) eula.findViewById(R.id.eula_textView)).getText().toString());
        assertEquals("Accepted on 01/02/2024", ((TextView) eula.findViewById(R.id.eulaAcceptDate)).getText().toString());
        eula.findViewById(R.id.flagIta_imageButton).performClick();
        assertEquals("Termini", ((TextView) eula.findViewById(R.id.eula_textView)).getText().toString());
        eula.findViewById(R.id.buttonEULAok).performClick();
        assertFalse(eula.isShowing());
    }

    @Test
    public void graphGivesThePageTheSavedGraph() throws Exception {
        File graph = File.createTempFile("graph", ".json");
        Files.write(graph.toPath(), "{\"download\":[]}".getBytes("UTF-8"));
        GraphActivity activity = Robolectric.buildActivity(GraphActivity.class,
                new Intent(context, GraphActivity.class).putExtra("EXTRA_WINDOWS_SIZE_GRAPH_JSON_PATH", graph.getPath()))
                .setup().get();

        WebView webView = activity.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/drawTcpGraph.html", shadowOf(webView).getLastLoadedUrl());
        GraphActivity.JsBridge bridge = (GraphActivity.JsBridge) shadowOf(webView).getJavascriptInterface("JSInterface");
        assertEquals("{\"download\":[]}", bridge.getTcpGraphData());
    }
}
