package speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 24 on a phone without the Spotify app: the test does not start and the user is sent to the store. */
@RunWith(RobolectricTestRunner.class)
public class SpotifyTestFragmentTest {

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
