package com.mitavan.smartagentpro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.mitavan.smartagentpro.LoggedInDevice;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import app.settings.AppUtils;
import standin.StandIns;

/** The TV remote's keys, as the accessibility service MouseEventService handles them: the feedback overlay and the settings key. */
@RunWith(RobolectricTestRunner.class)
public class MouseEventServiceTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    private static void press(MouseEventService service, int keyCode) {
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    /** A long mute press on the TV starts the feedback overlay, which is ready once the server's topics are shown. */
    private static MouseEventService openFeedbackOverlay(Application app) throws Exception {
        MouseEventService keys = Robolectric.setupService(MouseEventService.class);
        keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_MUTE));
        Thread.sleep(2200);
        assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_MUTE)));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FeedbackTvService.class.getName(), started.getComponent().getClassName());
        FeedbackTvService overlay = Robolectric.buildService(FeedbackTvService.class, started).create().startCommand(0, 1).get();
        LoggedInDevice.runningServices(app, FeedbackTvService.class.getName());
        long end = System.currentTimeMillis() + 10000;
        while (overlay.radioButtons.length == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return keys;
    }

    /** The feedback JSON of the one insertFeedback posted after the first {@code before}. */
    private static String postedFeedback(int before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (StandIns.client().received("insertFeedback").size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        List<Map<String, String>> posted = StandIns.client().received("insertFeedback");
        assertEquals(before + 1, posted.size());
        return posted.get(before).get("feedback");
    }

    @Test
    public void longMutePressOpensTheFeedbackOverlayWhoseAnswerIsPosted() throws Exception {
        Application app = LoggedInDevice.prepare();
        AppUtils.putPrefString(app, "device_type", "TV");
        StandIns.client().hold("feedbackTopic", "[{\"id\":\"4\",\"EN\":\"Video stops\",\"IT\":\"Il video si ferma\"}]");
        int before = StandIns.client().received("insertFeedback").size();
        MouseEventService keys = openFeedbackOverlay(app);

        // the app step ("Altro" only): choose it, go down to the confirm button, confirm; then the same for the topic
        for (int step = 0; step < 2; step++) {
            press(keys, KeyEvent.KEYCODE_DPAD_CENTER);
            press(keys, KeyEvent.KEYCODE_DPAD_DOWN);
            press(keys, KeyEvent.KEYCODE_DPAD_CENTER);
        }
        assertTrue(postedFeedback(before).contains("\"idTopic\":\"4\""));
    }

    /** With two topics, the user checks the first, changes to the second and confirms: the feedback is filed under the second. */
    @Test
    public void changedTopicIsTheOnePosted() throws Exception {
        Application app = LoggedInDevice.prepare();
        AppUtils.putPrefString(app, "device_type", "TV");
        StandIns.client().hold("feedbackTopic", "[{\"id\":\"4\",\"EN\":\"Video stops\",\"IT\":\"Il video si ferma\"},"
                + "{\"id\":\"5\",\"EN\":\"No sound\",\"IT\":\"Audio assente\"}]");
        int before = StandIns.client().received("insertFeedback").size();
        MouseEventService keys = openFeedbackOverlay(app);

        // the app step ("Altro" only): choose it, go down to the confirm button, confirm
        press(keys, KeyEvent.KEYCODE_DPAD_CENTER);
        press(keys, KeyEvent.KEYCODE_DPAD_DOWN);
        press(keys, KeyEvent.KEYCODE_DPAD_CENTER);
        // the topic step: choose the first topic, then the second, go down to the confirm button, confirm
        press(keys, KeyEvent.KEYCODE_DPAD_CENTER);
        press(keys, KeyEvent.KEYCODE_DPAD_DOWN);
        press(keys, KeyEvent.KEYCODE_DPAD_CENTER);
        press(keys, KeyEvent.KEYCODE_DPAD_DOWN);
        press(keys, KeyEvent.KEYCODE_DPAD_CENTER);
        String feedback = postedFeedback(before);
        assertTrue(feedback, feedback.contains("\"idTopic\":\"5\""));
    }

    @Test
    public void shortSettingsPressOpensTheSystemSettings() {
        Application app = LoggedInDevice.prepare();
        MouseEventService keys = Robolectric.setupService(MouseEventService.class);
        press(keys, KeyEvent.KEYCODE_SETTINGS);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
