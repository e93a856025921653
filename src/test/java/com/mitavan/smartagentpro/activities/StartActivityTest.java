package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
}
