package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

import app.scripts.WebsiteListFragment;
import app.settings.AppUtils;

/** The browsing test's website list: the sites left on the list screen after one is added and the first is dragged below it and removed are the sites the browsing test then reads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WebsiteListActivityTest {

    @Test
    public void addedAndRemovedSitesReachTheBrowsingTest() {
        Application app = LoggedInDevice.prepare();
        AppUtils.putPrefString(app, "current_website_list", "[{\"first\":1,\"second\":\"a.example\"}]");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment browsing = null;
        for (int i = 0; browsing == null || !browsing.getClass().getSimpleName().equals("BrowsingTestFragment"); i++) {
            browsing = main.get().getFragmentManager().findFragmentByTag("page:" + i);
        }
        browsing.getView().findViewById(R.id.setting_imageButton).performClick();
        main.pause();
        WebsiteListActivity screen = Robolectric.buildActivity(WebsiteListActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = WebsiteListFragment.dragListView.getRecyclerView();
        assertEquals("a.example", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());

        screen.findViewById(R.id.addWebsite_button).performClick();
        AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(add).getView()).setText("https://b.example");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TestScriptActivityTest.dragRowDown(list, 0);
        list.getChildAt(1).findViewById(R.id.button_delete_item).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getChildCount());
        assertEquals("b.example", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.emptyList_textView).getVisibility());
        screen.finish();

        main.resume();
        browsing.getView().findViewById(R.id.infoTable).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView sites = windows.get(windows.size() - 1).findViewById(R.id.website1);
        assertEquals("b.example", sites.getText().toString());
    }
}
