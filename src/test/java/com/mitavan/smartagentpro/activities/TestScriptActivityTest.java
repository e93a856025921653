package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.services.TestScriptService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import app.scripts.TestScriptListFragment;
import app.settings.AppUtils;

/** The test script screen: tests whose saved settings are older than the server's versions are marked; a removed test leaves the script; a dragged test keeps its new place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TestScriptActivityTest {

    @Test
    public void marksObsoleteTestsAndStartsWithoutTheRemovedOne() {
        Application app = LoggedInDevice.prepare();
        AppUtils.putPrefString(app, "script_versions_list", "{\"YOUTUBE_TEST\":2,\"CALL\":2}");
        String tests = "[{\"first\":1,\"second\":\"{\\\"testName\\\":\\\"YouTube\\\",\\\"version\\\":\\\"1\\\"}\"},"
                + "{\"first\":2,\"second\":\"{\\\"testName\\\":\\\"Call\\\",\\\"version\\\":\\\"2\\\"}\"},"
                + "{\"first\":3,\"second\":\"{\\\"testName\\\":\\\"Latency\\\",\\\"version\\\":\\\"1\\\"}\"}]";
        AppUtils.putPrefString(app, "saved_script_list", "[{\"title\":\"Mixed\",\"scriptJson\":\"" + tests.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}]");
        TestScriptActivity screen = Robolectric.buildActivity(TestScriptActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Mixed", screen.getTitle().toString());

        RecyclerView list = TestScriptListFragment.dragListView.getRecyclerView();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            marks.append(((TextView) row.findViewById(R.id.text)).getText())
                    .append(row.findViewById(R.id.iconWarningVersion).getVisibility() == View.VISIBLE ? " obsolete;" : ";");
        }
        assertEquals("YouTube obsolete;Call;Latency;", marks.toString());

        dragRowDown(list, 1);
        list.getChildAt(0).findViewById(R.id.button_delete_item).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        ShadowSettings.setCanDrawOverlays(true);
        screen.findViewById(R.id.startScript_button).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        while (!start.getComponent().getClassName().equals(TestScriptService.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertFalse(start.getStringExtra("listJson").contains("YouTube"));
        assertEquals(2, start.getStringExtra("listJson").split("testName").length - 1);
        assertTrue(start.getStringExtra("listJson").indexOf("Latency") < start.getStringExtra("listJson").indexOf("Call"));
    }

    /** Drags a row by its drag icon one row down, as a finger does. */
    static void dragRowDown(RecyclerView list, int row) {
        View icon = list.getChildAt(row).findViewById(R.id.dragIcon);
        int[] at = new int[2];
        int[] origin = new int[2];
        icon.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + icon.getWidth() / 2f;
        float y = at[1] - origin[1] + icon.getHeight() / 2f;
        float dy = list.getChildAt(row).getHeight() * 1.2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            ShadowLooper.idleMainLooper();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
