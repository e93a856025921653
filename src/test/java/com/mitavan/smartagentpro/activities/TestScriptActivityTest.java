package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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

import app.scripts.TestScriptListFragment;
import app.settings.AppUtils;

/** The test script screen: tests whose saved settings are older than the server's versions are marked; a removed test leaves the script. */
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
    }
}
