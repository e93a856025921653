package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitavan.smartagentpro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.settings.AppUtils;
import standin.StandIns;

/** Adding a cell: the form (prefilled from the extras), its validation and the addCell post. */
@RunWith(RobolectricTestRunner.class)
public class AddCellActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    private static AddCellActivity open(String... extras) {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        AppUtils.putPrefString(context, "ID_LICENSE", "77");
        Intent intent = new Intent(context, AddCellActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(AddCellActivity.class, intent).setup().get();
    }

    private static String text(AddCellActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void a4GCellIsValidatedThenPostedToTheClientServer() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AddCellActivity activity = open("TYPE", "4G", "lteEnb", "1234", "cid", "5");
        // eNB * 1000 + CID
        assertEquals("1234005", text(activity, R.id.cellNumber_editText));

        ((EditText) activity.findViewById(R.id.orientation_editText)).setText("400");
        activity.findViewById(R.id.buttonSend).performClick();
        assertEquals("Insert site name", ((EditText) activity.findViewById(R.id.siteName_editText)).getError());
        assertEquals("Insert a value between 0 and 360",
                ((EditText) activity.findViewById(R.id.orientation_editText)).getError());
        assertEquals("Select frequency", text(activity, R.id.frequencyError_textView));
        assertEquals("Select bandwidth", text(activity, R.id.bandwidthError_textView));
        assertEquals("Select FWA", text(activity, R.id.fwaError_textView));
        assertEquals("Please check all fields", ShadowToast.getTextOfLatestToast());
        assertTrue(StandIns.client().received("addCell").isEmpty());

        ((EditText) activity.findViewById(R.id.siteName_editText)).setText("SITE_NORD");
        ((EditText) activity.findViewById(R.id.orientation_editText)).setText("120");
        ((EditText) activity.findViewById(R.id.latitude_editText)).setText("41.9");
        ((EditText) activity.findViewById(R.id.longitude_editText)).setText("12.5");
        ((RadioButton) activity.findViewById(R.id.radioButton_lte1800)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.radioButton_15mhz)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.radioButton_fwaNo)).setChecked(true);
        activity.findViewById(R.id.buttonSend).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(((EditText) activity.findViewById(R.id.siteName_editText)).getError());
        List<Map<String, String>> posts = StandIns.client().received("addCell");
        assertEquals(1, posts.size());
        assertEquals("4G", posts.get(0).get("type"));
        assertEquals("77", posts.get(0).get("idLicense"));
        JsonObject cell = JsonParser.parseString(posts.get(0).get("cell")).getAsJsonObject();
        assertEquals("1234005", cell.get("cell").getAsString());
        assertEquals("SITE_NORD", cell.get("nameSite").getAsString());
        assertEquals("1800", cell.get("freqLte").getAsString());
        assertEquals("15", cell.get("dlBandWidth").getAsString());
        assertEquals("no", cell.get("fwa").getAsString());
        assertEquals("120", cell.get("orientation").getAsString());
        assertTrue(!cell.has("amplitude"));
        androidx.appcompat.app.AlertDialog answer = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cell 4G added in database",
                ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void the3GFormTakesTheLacPrefixAndTheSiteNumber() {
        AddCellActivity activity = open("TYPE", "3G", "lac", "4521", "cid", "1234", "psc", "77");
        // LAC's first two digits * 100000 + CID; the site is the cell number without its last digit.
        assertEquals("4501234", text(activity, R.id.cellNumber_editText));
        assertEquals("450123", text(activity, R.id.siteNumber_editText));
        assertEquals("4521", text(activity, R.id.lac_editText));
        activity.findViewById(R.id.buttonSend).performClick();
        assertEquals("Select system", text(activity, R.id.systemError_textView));
    }
}
