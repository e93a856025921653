package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.settings.AppUtils;
import standin.StandIns;

/** The QoE configuration (job 46): the server's config lands in the preferences the module reads. */
@RunWith(RobolectricTestRunner.class)
public class FetchConfigTaskTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Test
    public void serverConfigurationIsStoredInThePreferences() {
        Application context = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider.class);
        }
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        AppUtils.putPrefString(context, "ID_LICENSE", "12");
        StandIns.client().hold("config", "{\"version\":4,\"exportInterval\":1800,\"exportIntervalTV\":3600,"
                + "\"minBatteryPercentageCoverage\":25,\"coverageEnabled\":true,\"packages\":[\"com.whatsapp\"]}");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        new FetchConfigTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ShadowLooper.idleMainLooper();

        assertEquals("12", StandIns.client().received("getQoEConfiguration").get(0).get("idLicense"));
        assertEquals(4, AppUtils.getPrefInt(context, "version"));
        assertEquals(1800, AppUtils.getPrefInt(context, "exportInterval"));
        assertEquals(3600, AppUtils.getPrefInt(context, "exportIntervalTV"));
        assertEquals(25, AppUtils.getPrefInt(context, "minBatteryPercentageCoverage"));
        assertTrue(AppUtils.getPrefBoolean(context, "coverageEnabled"));
        assertEquals("[\"com.whatsapp\"]", AppUtils.getPrefString(context, "packages"));
    }
}
