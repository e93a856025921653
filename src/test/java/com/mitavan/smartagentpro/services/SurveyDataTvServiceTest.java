package com.mitavan.smartagentpro.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.qoe.services.ThroughputService;
import com.mitavan.smartagentpro.qoe.services.ThroughputServiceTV;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Map;

import app.settings.AppUtils;
import standin.StandIns;

/**
 * A survey answered on a TV box: the fired trigger's SURVEY_NOTIFICATION reaches ThroughputServiceTV,
 * which opens SurveyDataTvService's overlay; the remote's keys, forwarded by MouseEventService, answer it.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyDataTvServiceTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Test
    public void firedTriggerOnTvShowsTheOverlayAndPostsTheRemotesAnswer() {
        Application context = LoggedInDevice.prepare();
        AppUtils.putPrefString(context, "device_type", "TV");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(ThroughputServiceTV.class).create();
        context.sendBroadcast(new Intent(ThroughputService.SURVEY_NOTIFICATION).setPackage(context.getPackageName())
                .putExtra("idTriggered", "41").putExtra("surveyInfo", "{\"id\":\"3\",\"name\":\"La tua rete\",\"info\":\"Una domanda\"}")
                .putExtra("surveyData", "[{\"idQuestion\":\"1\",\"IT\":\"Come va la TV?\",\"typeOfAnswer\":\"Star\"}]"));
        ShadowLooper.idleMainLooper();

        Robolectric.buildService(SurveyDataTvService.class, shadowOf(context).getNextStartedService()).create().startCommand(0, 1);
        LoggedInDevice.runningServices(context, SurveyDataTvService.class.getName());
        assertEquals("La tua rete", ((TextView) overlay(context).findViewById(R.id.title_textView)).getText().toString());
        MouseEventService remote = Robolectric.buildService(MouseEventService.class).create().get();
        press(remote, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Come va la TV?", ((TextView) overlay(context).findViewById(R.id.question_textView)).getText().toString());
        press(remote, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(remote, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(remote, KeyEvent.KEYCODE_DPAD_DOWN);
        press(remote, KeyEvent.KEYCODE_DPAD_CENTER);

        Map<String, String> answer = StandIns.client().received("insertAnswer").get(0);
        assertEquals("41", answer.get("idTriggered"));
        assertEquals("3", answer.get("idSurvey"));
        assertEquals("7", answer.get("idClient"));
        assertEquals("[{\"idQuestion\":\"1\",\"typeOfAnswer\":\"Star\",\"answer\":\"2\"}]", answer.get("survey"));
        assertEquals("127.0.0.1", StandIns.client().received("pushTriggeredDataOpen").get(0).get("publicIP"));
    }

    /** A key of the remote, pressed and released. */
    private static void press(MouseEventService remote, int keyCode) {
        remote.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        remote.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    /** The window the overlay added last. */
    private static View overlay(Context context) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(WindowManager.class))).getViews();
        return views.get(views.size() - 1);
    }
}
