package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.mitavan.smartagentpro.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.settings.AppUtils;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private Context context;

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
        context = RuntimeEnvironment.getApplication();
        // Android runs the manifest's FirebaseInitProvider at process start; Robolectric does not.
        FirebaseApp.initializeApp(context);
    }

    private void start() {
        Robolectric.buildActivity(StartActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    /** A later start skips the EULA and the device choice and goes straight to the login dialog. */
    private Dialog startAtLogin() {
        AppUtils.putPrefBoolean(context, "eula_start", true);
        AppUtils.putPrefString(context, "device_type", "SMARTPHONE");
        start();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartShowsTheEulaAndAcceptingItStoresItAndAsksForTheDevice() {
        start();
        Dialog eula = ShadowDialog.getLatestDialog();
        assertNotNull(eula.findViewById(R.id.buttonEULAaccept));

        ((CheckBox) eula.findViewById(R.id.EULAcheckBoxAgree)).setChecked(true);
        eula.findViewById(R.id.buttonEULAaccept).performClick();

        assertTrue(AppUtils.getPrefBoolean(context, "eula_start"));
        assertFalse(eula.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.smartphone_relativeLayout));
    }

    @Test
    public void choosingSmartphoneStoresTheDeviceTypeAndOpensTheLogin() {
        AppUtils.putPrefBoolean(context, "eula_start", true);
        start();

        ShadowDialog.getLatestDialog().findViewById(R.id.smartphone_relativeLayout).performClick();

        assertEquals("SMARTPHONE", AppUtils.getPrefString(context, "device_type"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_loginOk));
    }

    @Test
    public void anEmptyUsernameIsARequiredField() {
        Dialog login = startAtLogin();
        ((EditText) login.findViewById(R.id.editText_password)).setText("secret");

        login.findViewById(R.id.button_loginOk).performClick();

        TextInputLayout user = login.findViewById(R.id.editText_userid_inputLayout);
        assertEquals("Required field", String.valueOf(user.getError()));
        assertTrue(login.isShowing());
    }

    @Test
    public void theLicenceServerRefusesTheLoginAndTheAppSaysWhy() throws Exception {
        Dialog login = startAtLogin();
        ((EditText) login.findViewById(R.id.editText_userid)).setText("user");
        ((EditText) login.findViewById(R.id.editText_password)).setText("secret");

        login.findViewById(R.id.button_loginOk).performClick();

        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && (ShadowDialog.getLatestDialog() == login
                || ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("License Disabled (Code 202)", title.getText().toString());
        assertFalse(AppUtils.getPrefBoolean(context, "access_saved"));
        assertEquals(1, StandIns.licence().received().size());
    }

    @Test
    public void permissionsDeniedForGoodGoOnToTheMainScreenWithoutAskingAgain() {
        AppUtils.putPrefBoolean(context, "eula_start", true);
        AppUtils.putPrefString(context, "device_type", "SMARTPHONE");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // checks the permissions as a successful login does (the licence stand-in refuses every login)
        activity.onActivityResult(1057, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // the user grants all but the contacts, and ticks "don't ask again"
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = Manifest.permission.READ_CONTACTS.equals(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));

        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
