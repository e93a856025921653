package speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.activities.SpotifyListActivity;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.TestScriptService;
import com.mitavan.smartagentpro.services.TestScriptServiceTest;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.spotify.sdk.android.auth.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.settings.AppUtils;
import standin.StandIns;

/**
 * Job 24: the Spotify login, then a single-track Spotify test, started by a script's Spotify step,
 * played through and posted as insertSpotifyTest, and the custom queue built from it; without the
 * Spotify app it does not start.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotifyTestFragmentTest {

    private static final String TRACK = "spotify:track:0aBcDeFgHiJkLmNoPqRsTu";

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    /** Spotify's LoginActivity finishing with the answer its redirect carries, handed back to MainActivity. */
    private static void answerLogin(MainActivity main, ShadowActivity.IntentForResult login, String answer) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login.intent).get();
        activity.onClientComplete(AuthorizationResponse.fromUri(Uri.parse("com.mitavan.smartagentpro://callback" + answer)));
        shadowOf(main).receiveResult(login.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /** A logged-in device with location on and the Spotify app installed. */
    private static Application deviceWithSpotify() {
        Application app = LoggedInDevice.prepare();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PackageInfo spotifyApp = new PackageInfo();
        spotifyApp.packageName = "com.spotify.music";
        shadowOf(app.getPackageManager()).installPackage(spotifyApp);
        return app;
    }

    @Test
    public void theSpotifyTestPlaysTheTrackAndPostsItsFigures() throws Exception {
        Application app = deviceWithSpotify();
        // a 3-second track in the catalogue, chosen as the single track, and a premium account
        StandIns.spotifyWebApi().hold("{\"type\":\"track\",\"id\":\"0aBcDeFgHiJkLmNoPqRsTu\",\"uri\":\"" + TRACK
                + "\",\"name\":\"Short tune\",\"duration_ms\":3000,\"artists\":[{\"name\":\"The Testers\"}]}");
        StandIns.spotifyWebApi().hold("{\"type\":\"user\",\"id\":\"tester\",\"product\":\"premium\"}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View page = AutoCallFragmentTest.page(main, "SpotifyTestFragment").getView();

        // Not logged in to Spotify yet: the alert shows, and Begin asks for the login, whose answer comes back to MainActivity.
        assertEquals(View.VISIBLE, page.findViewById(R.id.versionAlert_imageButton).getVisibility());
        page.findViewById(R.id.btnBegin).performClick();
        AlertDialog premium = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Premium account required", shadowOf(premium).getTitle().toString());
        premium.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1347, login.requestCode);
        // a refused login stores nothing; a granted one stores the token and, from /v1/me, the product
        answerLogin(main, login, "?error=access_denied");
        assertNull(AppUtils.getPrefString(app, "spotify_token"));
        answerLogin(main, login, "#access_token=t0k3n&token_type=Bearer&expires_in=3600");
        // the product is stored and then broadcast from a background thread
        for (long end = System.currentTimeMillis() + 10000; page.findViewById(R.id.versionAlert_imageButton).getVisibility() != View.GONE && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("t0k3n", AppUtils.getPrefString(app, "spotify_token"));
        assertEquals(View.GONE, page.findViewById(R.id.versionAlert_imageButton).getVisibility());

        // A script's Spotify step names the track: the page fetches it, makes it the single track and begins.
        int before = StandIns.client().received("insertSpotifyTest").size();
        Robolectric.buildService(TestScriptService.class, new Intent(app, TestScriptService.class).putExtra("listJson", TestScriptServiceTest.script(
                "{\"testName\":\"Spotify\",\"spotifyTestSettings\":{\"spotifyUri\":\"" + TRACK + "\",\"spotifyType\":\"SINGLE_TRACK\"}}")))
                .create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 30000;
        while (StandIns.client().received("insertSpotifyTest").size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        List<Map<String, String>> posted = StandIns.client().received("insertSpotifyTest");
        JsonObject testData = JsonParser.parseString(posted.get(before).get("testData")).getAsJsonObject();
        assertEquals("SINGLE_TRACK", testData.get("type").getAsString());
        assertEquals(TRACK, testData.getAsJsonArray("tracklist").get(0).getAsJsonObject().get("uri").getAsString());
        assertEquals("Short tune", ((TextView) page.findViewById(R.id.title_textView)).getText().toString());
        assertNotNull(testData.get("timeToStart"));
        assertEquals(((TextView) page.findViewById(R.id.bufferingNumber_textView)).getText().toString(), testData.get("bufferingNumber").getAsString());
        assertEquals(((TextView) page.findViewById(R.id.freezingNumber_textView)).getText().toString(), testData.get("freezingNumber").getAsString());
        assertEquals("0.000", testData.get("avgBufferingSpeed").getAsString());

        // The queue built from the played tracks in SpotifyListActivity (the settings button) becomes what the test plays.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.findViewById(R.id.setting_imageButton).performClick();
        ShadowActivity.IntentForResult queue = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(112233, queue.requestCode);
        ActivityController<SpotifyListActivity> list = Robolectric.buildActivity(SpotifyListActivity.class, queue.intent).setup();
        list.get().findViewById(R.id.addTrack_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        list.pause().stop();
        controller.pause().resume();
        assertEquals("Spotify Tracklist (Custom Queue)", ((TextView) page.findViewById(R.id.trackListLabel_textView)).getText().toString());
        assertEquals(1, ((ListView) page.findViewById(R.id.spotifyPlaylist_listView)).getAdapter().getCount());

        // A script's playlist step that the catalogue lacks leaves the page in playlist mode with no stored list; it still resumes, empty.
        Robolectric.buildService(TestScriptService.class, new Intent(app, TestScriptService.class).putExtra("listJson", TestScriptServiceTest.script(
                "{\"testName\":\"Spotify\",\"spotifyTestSettings\":{\"spotifyUri\":\"spotify:playlist:NoSuchList\",\"spotifyType\":\"PLAYLIST\"}}")))
                .create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        controller.pause().resume();
        assertEquals("Spotify Tracklist (Playlist)", ((TextView) page.findViewById(R.id.trackListLabel_textView)).getText().toString());
        assertEquals(0, ((ListView) page.findViewById(R.id.spotifyPlaylist_listView)).getAdapter().getCount());
    }

    /**
     * Two buffers while a track plays: the average time between buffers is the one gap between
     * them. The device's counters (TrafficStats, and NetSpeedService's total) move by a burst
     * each time the player fills its buffer.
     */
    @Test
    public void theAverageTimeBetweenBuffersIsTheMeanOfTheGapsBetweenThem() throws Exception {
        Application app = deviceWithSpotify();
        // what a granted Spotify login on a premium account stores
        AppUtils.putPrefString(app, "spotify_token", "t0k3n");
        AppUtils.putPrefString(app, "spotift_token_expiration_millis", String.valueOf(System.currentTimeMillis() + 3600000L));
        AppUtils.putPrefString(app, "spotify_premium_product", "premium");
        // an 8-second track
        StandIns.spotifyWebApi().hold("{\"type\":\"track\",\"id\":\"0aBcDeFgHiJkLmNoPqRsTu\",\"uri\":\"" + TRACK
                + "\",\"name\":\"Longer tune\",\"duration_ms\":8000,\"artists\":[{\"name\":\"The Testers\"}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpotifyTestFragment spotify = (SpotifyTestFragment) AutoCallFragmentTest.page(main, "SpotifyTestFragment");
        ShadowTrafficStats.setTotalRxBytes(0);

        int before = StandIns.client().received("insertSpotifyTest").size();
        Robolectric.buildService(TestScriptService.class, new Intent(app, TestScriptService.class).putExtra("listJson", TestScriptServiceTest.script(
                "{\"testName\":\"Spotify\",\"spotifyTestSettings\":{\"spotifyUri\":\"" + TRACK + "\",\"spotifyType\":\"SINGLE_TRACK\"}}")))
                .create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 20000;
        while (!spotify.testRunning && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // a 300 KB burst, then quiet until the watcher closes the buffer; twice
        for (int burst = 1; burst <= 2; burst++) {
            idle(1000);
            ShadowTrafficStats.setTotalRxBytes(burst * 300000);
            NetSpeedService.totalRxBytes += 300000;
            idle(1900);
        }
        end = System.currentTimeMillis() + 30000;
        while (StandIns.client().received("insertSpotifyTest").size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        JsonObject testData = JsonParser.parseString(StandIns.client().received("insertSpotifyTest").get(before).get("testData")).getAsJsonObject();
        JsonArray buffers = testData.getAsJsonArray("bufferingInfoList");
        assertEquals(2, buffers.size());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS");
        long gap = format.parse(buffers.get(1).getAsJsonObject().get("timestamp").getAsString()).getTime()
                - format.parse(buffers.get(0).getAsJsonObject().get("timestamp").getAsString()).getTime();
        assertEquals(gap / 1000.0, testData.get("avgInterBufferingTime").getAsDouble(), 0.001);
    }

    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void withoutTheSpotifyAppTheTestAsksToInstallIt() {
        Application app = LoggedInDevice.prepare();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpotifyTestFragment spotify = (SpotifyTestFragment) AutoCallFragmentTest.page(main, "SpotifyTestFragment");
        View page = spotify.getView();

        page.findViewById(R.id.btnBegin).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog missing = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Missing App", shadowOf(missing).getTitle().toString());
        assertFalse(spotify.testRunning);

        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("market://details?id=com.spotify.music", store.getDataString());
    }
}
