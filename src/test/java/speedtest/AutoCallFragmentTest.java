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
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.RadioLog;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.services.AutoCall;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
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
        return startCall(app, 1);
    }

    /** The same, with the number of calls turned to `calls` in the page's dialog when it is not the first start's one. */
    private static View startCall(Application app, int calls) {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        View page = page(Robolectric.buildActivity(MainActivity.class).setup().get(), "AutoCallFragment").getView();
        if (calls != 1) {
            page.findViewById(R.id.callNumber_relativeLayout).performClick();
            NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker_autoCall_number);
            picker.setValue(calls);
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, calls);
            ShadowDialog.getLatestDialog().findViewById(R.id.button_OK_autoCall_interval).performClick();
        }
        ((TextView) page.findViewById(R.id.phoneNumber_editText)).setText("0612345678");
        page.findViewById(R.id.btnBegin).performClick();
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

    /**
     * The next call the page places, its looper's clock run on through the 5 s before each call and the interval between calls.
     * Each of those seconds takes a real second, as on a phone, so the call's background task has begun when the phone goes off hook.
     */
    private static Intent awaitCall(Application app) throws InterruptedException {
        for (int seconds = 0; seconds < 60; seconds++) {
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_CALL.equals(started.getAction())) {
                    return started;
                }
            }
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        throw new AssertionError("no call placed");
    }

    /** The phone goes off hook, and the other side hangs up after 1.5 s. */
    private static void answerAndHangUp(Application app) throws InterruptedException {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Thread.sleep(1500);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void callIsPlacedHeldAndPosted() throws Exception {
        Application app = LoggedInDevice.prepare();
        int inserts = StandIns.client().received("insertCallTest").size();
        View page = startCall(app);
        assertEquals("tel:0612345678", awaitCall(app).getDataString());
        answerAndHangUp(app);
        assertTrue(awaitInsert(inserts).contains("\"phoneNumber\":\"0612345678\""));
        // Robolectric has no call log, so the call shows as not answered
        assertTrue(shownStatus(page).startsWith("NOT ANSWERED"));
    }

    /** Each call of a run posts its own length, off hook to idle: an earlier call's phone listener takes no part in a later one. */
    @Test
    public void eachCallOfARunPostsItsOwnDuration() throws Exception {
        Application app = LoggedInDevice.prepare();
        int inserts = StandIns.client().received("insertCallTest").size();
        startCall(app, 2);
        for (int call = 0; call < 2; call++) {
            awaitCall(app);
            answerAndHangUp(app);
            double total = JsonParser.parseString(awaitInsert(inserts + call)).getAsJsonObject().get("totalDuration").getAsDouble();
            assertTrue("call " + (call + 1) + " lasted " + total + " s", total >= 1.5);
        }
    }

    /** Killed and restarted by the system as a sticky service, so with no intent, the auto-call service goes on placing its calls. */
    @Test
    public void autoCallRestartedWithoutIntentPlacesItsCalls() {
        Application app = LoggedInDevice.prepare();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        LoggedInDevice.runningServices(app, AutoCall.class.getName());
        ServiceController<AutoCall> service = Robolectric.buildService(AutoCall.class).create();
        try {
            service.get().onStartCommand(null, 0, 1);
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            assertEquals(Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());
        } finally {
            service.destroy();
        }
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
