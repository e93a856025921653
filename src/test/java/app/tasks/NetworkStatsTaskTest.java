package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.os.AsyncTask;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.mitavan.smartagentpro.LoggedInDevice;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import app.db.QoeDatabaseHelper;
import standin.StandIns;

/** The per-app usage export that the EXPORT alarm and MainReceiver start: yesterday's bytes of the monitored apps are stored and sent. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatsTaskTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    /**
     * Robolectric publishes no netstats service; this one opens sessions whose history is empty, as
     * on a phone where the app moved no bytes yesterday.
     */
    private static void publishNetworkStatsService() {
        INetworkStatsSession session = (INetworkStatsSession) Proxy.newProxyInstance(INetworkStatsSession.class.getClassLoader(),
                new Class<?>[]{INetworkStatsSession.class}, (proxy, method, args) -> null);
        ShadowServiceManager.addBinderService(android.content.Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                (INetworkStatsService) Proxy.newProxyInstance(INetworkStatsService.class.getClassLoader(),
                        new Class<?>[]{INetworkStatsService.class},
                        (proxy, method, args) -> method.getName().startsWith("openSession") ? session : null));
    }

    @Test
    public void exportOnAPhoneWithoutSimStoresAndSendsTheAppsUsage() {
        Application app = LoggedInDevice.prepare();
        publishNetworkStatsService();
        // The monitored apps come with the server's QoE configuration; one of them is installed.
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider.class);
        }
        StandIns.client().hold("config", "{\"version\":4,\"packages\":[\"com.whatsapp\"]}");
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        whatsapp.applicationInfo.uid = 10123;
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new FetchConfigTask(app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ShadowLooper.idleMainLooper();

        new NetworkStatsTask(app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ShadowLooper.idleMainLooper();

        List<Map<String, String>> sent = StandIns.client().received("insertAppUsageData");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).get("appUsageData"), sent.get(0).get("appUsageData").contains("\"appPackage\":\"com.whatsapp\""));
        SQLiteDatabase db = new QoeDatabaseHelper(app).getReadableDatabase();
        try (Cursor stored = db.rawQuery("SELECT COUNT(*) FROM appUsageData WHERE appPackage = 'com.whatsapp' AND idServer IS NOT NULL", null)) {
            stored.moveToFirst();
            assertTrue(stored.getInt(0) > 0);
        }
        db.close();
    }
}
