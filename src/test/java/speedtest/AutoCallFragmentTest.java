package speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.RadioLog;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandIns;

/** Job 23: a call placed from the call page, held for its duration and posted as insertCallTest. Robolectric's telephony stands in for the phone. */
@RunWith(RobolectricTestRunner.class)
public class AutoCallFragmentTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    static Fragment page(MainActivity main, String name) {
        for (int i = 0; ; i++) {
            Fragment page = main.getFragmentManager().findFragmentByTag("page:" + i);
            if (page.getClass().getSimpleName().equals(name)) {
                return page;
            }
        }
    }

    /** Opens the call page as a first start leaves it (one call), types 0612345678 and presses start. */
    private static View startCall(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        View page = page(Robolectric.buildActivity(MainActivity.class).setup().get(), "AutoCallFragment").getView();
        ((TextView) page.findViewById(R.id.phoneNumber_editText)).setText("0612345678");
        page.findViewById(R.id.btnBegin).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return page;
    }

    /** The test data of the next insertCallTest after the first `before`. */
    private static String awaitInsert(int before) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (StandIns.client().received("insertCallTest").size() == before && System.currentTimeMillis() < end) {
            // a phone's radio logs all the time; the call page checks for the call's end between its log lines
            RadioLog.write("D RILJ    : [UNSL]< UNSOL_SIGNAL_STRENGTH");
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return StandIns.client().received("insertCallTest").get(before).get("testData");
    }

    private static String shownStatus(View page) throws InterruptedException {
        // the insert reaches the stand-in before the app's task hands its answer back to the screen
        TextView begin = page.findViewById(R.id.btnBegin);
        for (long end = System.currentTimeMillis() + 10000; !begin.getText().toString().equals("Start Auto Call")
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        ListView calls = page.findViewById(R.id.callEvent_listView);
        View row = calls.getAdapter().getView(0, null, calls);
        assertEquals("Start Auto Call", ((TextView) page.findViewById(R.id.btnBegin)).getText().toString());
        return ((TextView) row.findViewById(R.id.columnRight_textView)).getText().toString();
    }

    @Test
    public void callIsPlacedHeldAndPosted() throws Exception {
        Application app = LoggedInDevice.prepare();
        int inserts = StandIns.client().received("insertCallTest").size();
        View page = startCall(app);
        Intent call = shadowOf(app).getNextStartedActivity();
        while (!Intent.ACTION_CALL.equals(call.getAction())) {
            call = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("tel:0612345678", call.getDataString());

        // the phone goes off hook, and the other side hangs up after 1.5 s
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Thread.sleep(1500);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(awaitInsert(inserts).contains("\"phoneNumber\":\"0612345678\""));
        // Robolectric has no call log, so the call shows as not answered
        assertTrue(shownStatus(page).startsWith("NOT ANSWERED"));
    }

    @Test
    public void callWithoutServiceIsPostedAsFailed() throws Exception {
        Application app = LoggedInDevice.prepare();
        int inserts = StandIns.client().received("insertCallTest").size();
        NetworkMonitor.outOfService = true;
        try {
            View page = startCall(app);
            String posted = awaitInsert(inserts);
            assertTrue(posted.contains("\"status\":\"FAILED\"") && posted.contains("\"cause\":\"Out of Service\""));
            assertTrue(shownStatus(page).startsWith("FAILED"));
        } finally {
            NetworkMonitor.outOfService = false;
        }
    }
}
