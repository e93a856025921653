package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.qoe.services.ThroughputService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;

import app.settings.AppUtils;
import standin.StandIns;

/**
 * A survey answered on the phone (jobs 48, 38): the fired trigger's SURVEY_NOTIFICATION becomes
 * ThroughputService's notification, which opens the survey; the answer is posted to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityDataTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Test
    public void surveyFromTheTriggerNotificationPostsTheAnswer() {
        Application context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        AppUtils.putPrefString(context, "idClient", "99");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(ThroughputService.class).create();
        context.sendBroadcast(new Intent(ThroughputService.SURVEY_NOTIFICATION).setPackage(context.getPackageName())
                .putExtra("idTriggered", "41").putExtra("surveyInfo", "{\"id\":\"3\"}")
                .putExtra("surveyData", "[{\"idQuestion\":\"1\",\"IT\":\"Come va la rete?\",\"typeOfAnswer\":\"Input\"}]"));
        ShadowLooper.idleMainLooper();

        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Activity survey = Robolectric.buildActivity(SurveyActivityData.class, open).setup().get();
        assertEquals("Come va la rete?", ((TextView) survey.findViewById(R.id.question_textView)).getText().toString());
        ((EditText) survey.findViewById(R.id.answer_editText)).setText("Bene");
        survey.findViewById(R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();

        Map<String, String> answer = StandIns.client().received("insertAnswer").get(0);
        assertEquals("41", answer.get("idTriggered"));
        assertEquals("3", answer.get("idSurvey"));
        assertEquals("99", answer.get("idClient"));
        assertTrue(answer.get("survey"), answer.get("survey").contains("Bene"));
        assertEquals("41", StandIns.client().received("pushTriggeredDataOpen").get(0).get("idTriggered"));
    }
}
