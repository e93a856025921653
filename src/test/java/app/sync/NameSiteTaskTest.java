package app.sync;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mitavan.smartagentpro.services.NetworkMonitor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NameSiteTaskTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Test
    public void siteNameOfTheServingCellBecomesTheMonitorsSiteName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        Map<String, String> addCell = new HashMap<>();
        addCell.put("action", "addCell");
        addCell.put("type", "4G");
        addCell.put("cell", "{\"eNodebId\":\"1234\",\"lnCelId\":\"5\",\"nameSite\":\"SITE_NORD\"}");
        HttpUtil.postFormParams(StandIns.clientUrl() + "mobile/interface.php", addCell);
        // The serving cell: LTE (type 13), eNodeB 1234, cell 5.
        NetworkMonitor.setNetworkTypeCode(13);
        NetworkMonitor.setLteEnb("1234");
        NetworkMonitor.setCid("5");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        new NameSiteTask(context).execute();
        ShadowLooper.idleMainLooper();

        assertEquals("SITE_NORD", NetworkMonitor.getSiteName());
    }
}
