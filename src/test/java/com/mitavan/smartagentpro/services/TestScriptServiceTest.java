package com.mitavan.smartagentpro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.activities.TestScriptActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.settings.AppUtils;
import json.JsonMapper;
import standin.StandIns;

/** Job 30: a test script run by TestScriptService over MainActivity's pages, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class TestScriptServiceTest {

    private static final String VIDEO = "http://files.example/video.mp4";

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    private Application app;

    @Before
    public void setUp() {
        app = LoggedInDevice.prepare();
    }

    /** The script's (id, test JSON) pairs, as the server sends them and TestScriptService takes them. */
    public static String script(String... tests) {
        List<Pair<Long, String>> entries = new ArrayList<>();
        for (String test : tests) {
            entries.add(new Pair<>(entries.size() + 1L, test));
        }
        return new JsonMapper().toJson(entries);
    }

    /** Runs what is due on the main looper (the clock stands) until the client stand-in has an `action` after the first `before` whose status is `status`. */
    private Map<String, String> awaitStatus(String action, String status, int before) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            List<Map<String, String>> got = StandIns.client().received(action);
            for (Map<String, String> form : got.subList(Math.min(before, got.size()), got.size())) {
                if (form.get("data").contains("\"status\":\"" + status + "\"")) {
                    return form;
                }
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no " + action + " " + status);
    }

    @Test
    public void scriptOfOneYoutubeTestRunsToItsEndAndReportsIt() throws Exception {
        int inserts = StandIns.client().received("insertYoutubeTest").size();
        int highlights = StandIns.client().received("updateHighlightsStatus").size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        AppUtils.putPrefString(app, "saved_script_list", "[{\"title\":\"Video\",\"scriptJson\":"
                + new JsonMapper().toJson(script("{\"testName\":\"YouTube\",\"version\":\"1\",\"youtubeTestSettings\":{\"url\":\"" + VIDEO + "\",\"quality\":\"hd720\"}}")) + "}]");
        TestScriptActivity screen = Robolectric.buildActivity(TestScriptActivity.class).setup().get();
        ShadowSettings.setCanDrawOverlays(true);
        screen.findViewById(R.id.startScript_button).performClick();
        assertTrue(screen.isFinishing());
        main.resume();
        Intent start = shadowOf(app).getNextStartedService();
        while (!start.getComponent().getClassName().equals(TestScriptService.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(TestScriptService.class, start).create().startCommand(0, 1);
        awaitStatus("updateHighlightsStatus", "Started", highlights);

        // 4 s to the first test, 3 s from the swipe to START_YOUTUBE_TEST
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        ViewPager pager = main.get().findViewById(R.id.main_pager);
        assertEquals("YoutubeTestFragment", main.get().getFragmentManager().findFragmentByTag("page:" + pager.getCurrentItem()).getClass().getSimpleName());

        // Robolectric's VideoView has no player: the test plays the video, 3 s long
        VideoView video = main.get().findViewById(R.id.youtube_videoView);
        assertEquals(VIDEO, shadowOf(video).getVideoURIString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(VIDEO);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        shadowOf(video).getOnCompletionListener().onCompletion(player);

        Map<String, String> completed = awaitStatus("updateHighlightsStatus", "Completed", highlights);
        assertTrue(completed.get("data").contains("\"currentTestName\":\"YouTube\""));
        assertEquals(inserts + 1, StandIns.client().received("insertYoutubeTest").size());
        assertTrue(StandIns.client().received("insertYoutubeTest").get(inserts).get("testData").contains("\"videoLength\":\"3\""));
        assertEquals("YouTube test completed", ((TextView) main.get().findViewById(R.id.youtubeStatus_textView)).getText().toString());
        assertEquals("Completed", AppUtils.getPrefString(app, "current_script_test"));
    }

    private static String interval(String seconds) {
        return "{\"testName\":\"Time Interval\",\"duration\":\"" + seconds + "\"}";
    }

    private TestScriptService start(Intent intent) {
        return Robolectric.buildService(TestScriptService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void repeatedScriptRunsItsTestsOncePerRepetition() throws Exception {
        int running = StandIns.client().received("updateStatus").size();
        int highlights = StandIns.client().received("updateHighlightsStatus").size();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestScriptService service = start(new Intent(app, TestScriptService.class).putExtra("listJson", script(interval("1")))
                .putExtra("repeat", true).putExtra("maxRepetition", 2));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // the restart reports Running twice: from the repeat and from the test it starts
        awaitStatus("updateStatus", "Running", running + 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(awaitStatus("updateHighlightsStatus", "Completed", highlights).get("data").contains("\"currentRepetition\":\"2\""));
        for (Map<String, String> status : StandIns.client().received("updateStatus").subList(running, StandIns.client().received("updateStatus").size())) {
            assertTrue(status.get("data").contains("\"currentRepetition\":\"2\""));
        }
        assertEquals("2/2", ((TextView) service.rootView.findViewById(R.id.repeat_textView)).getText().toString());
    }

    @Test
    public void collapsingTheOverlayKeepsOneStepPerEndedTest() {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestScriptService service = start(new Intent(app, TestScriptService.class).putExtra("listJson", script(interval("1"), interval("1"), interval("1"))));
        service.closeButton.performClick();
        // 4 s to the first test, which ends 1 s later: the script moves on to the second, not the third
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, service.currentIndex);
    }

    @Test
    public void scheduledScriptEndsAtItsEndTime() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String[] endTimes = {gmt.format(new Date(System.currentTimeMillis() + 3600000)), gmt.format(new Date(System.currentTimeMillis() - 60000))};
        String[] ends = {"Completed", "Early termination, time expired before script completion"};
        for (int i = 0; i < 2; i++) {
            int running = StandIns.client().received("updateStatus").size();
            int highlights = StandIns.client().received("updateHighlightsStatus").size();
            start(new Intent(app, TestScriptService.class).putExtra("listJson", script(interval("1"), interval("1")))
                    .putExtra("scheduled", true).putExtra("endTime", endTimes[i]));
            // the first test ends 5 s on; the second, if it runs, 1 s later (the process is killed 10 s after an early end)
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            if (i == 0) {
                awaitStatus("updateStatus", "Running", running);
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            awaitStatus("updateHighlightsStatus", ends[i], highlights);
            assertEquals(i == 0 ? 1 : 0, StandIns.client().received("updateStatus").size() - running);
        }
    }
}
