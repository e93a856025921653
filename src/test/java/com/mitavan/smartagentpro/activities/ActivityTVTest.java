package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.settings.AppUtils;
import standin.StandIns;

/** The TV wizard (ActivityTV): its login against the licence server and the steps behind it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTVTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Test
    public void tvLoginIsRefusedByTheLicenceServerAndTheRefusalIsShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(context);
        AppUtils.putPrefString(context, "device_type", "TV");
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityTV.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        ActivityTV tv = Robolectric.buildActivity(ActivityTV.class, next).setup().get();
        GuidedStepSupportFragment login = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(tv.getSupportFragmentManager());
        // The user types the user name and the password into the two fields, then presses Login.
        login.getActions().get(0).setDescription("tvuser");
        login.getActions().get(1).setDescription("secret");
        login.onGuidedActionEditedAndProceed(login.getActions().get(1));
        ShadowLooper.idleMainLooper();
        GuidedAction loginButton = login.getButtonActions().get(0);
        assertTrue(loginButton.isEnabled());
        login.getButtonActionItemView(0).performClick();

        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        List<Map<String, String>> sent = StandIns.licence().received();
        Map<String, String> form = sent.get(sent.size() - 1);
        assertEquals("login", form.get("action"));
        assertEquals("tvuser", form.get("username"));
        assertTrue(form.get("appVersionName").endsWith(" TV 10.7.0 [P]"));
        assertEquals("License Disabled (Code 202) - Licence disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(loginButton.isEnabled());
        assertFalse(AppUtils.getPrefBoolean(context, "access_saved"));
        assertEquals(null, shadowOf(tv).getNextStartedActivity());
    }

    @Test
    public void stepsBehindTheLoginLeadFromTheEulaThroughUsageAccessAndTheModuleToTheTvHome() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        // Android runs WorkManager's start-up provider when the process starts; Robolectric does not.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        // A TV box where the user has not yet given the app usage access.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        ActivityTV tv = Robolectric.buildActivity(ActivityTV.class).setup().get();
        // The login passes only on a licence server that accepts it; the step it opens is opened here.
        GuidedStepSupportFragment.add(tv.getSupportFragmentManager(), new ActivityTV.EulaStep());
        ShadowLooper.idleMainLooper();

        click(tv, 11); // Accept
        assertTrue(AppUtils.getPrefBoolean(context, "eula"));
        assertTrue(current(tv) instanceof ActivityTV.AppUsageStep);

        click(tv, 2); // Open settings
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(tv).getNextStartedActivity().getAction());
        click(tv, 0); // Continue
        assertTrue(current(tv) instanceof ActivityTV.QoeModuleStep);

        click(tv, 0); // Enable
        assertTrue(AppUtils.getPrefBoolean(context, "qoe_module"));
        assertEquals(MainActivityTV.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
    }

    private static GuidedStepSupportFragment current(FragmentActivity activity) {
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    /** Presses the step's action with this id, as the remote's centre key does. */
    private static void click(FragmentActivity activity, long id) {
        GuidedStepSupportFragment step = current(activity);
        step.getActionItemView(step.findActionPositionById(id)).performClick();
        ShadowLooper.idleMainLooper();
    }
}
