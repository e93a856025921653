package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.SpeedTestData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
// The licence stand-in speaks HTTPS through the JDK's own TLS, which Conscrypt's provider breaks.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpUtilTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Test
    public void postToTheLicenceUrlGetsTheRefusal() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getEula");
        params.put("idEula", "1");

        Map<String, String> response = HttpUtil.postFormParams("https://license.agentvendor.example/API/access/interface_mobile.php", params);

        assertEquals("200", response.get("codeResponse"));
        assertTrue(response.get("bodyResponse").contains("\"response\":\"WARNING\""));
        assertTrue(response.get("bodyResponse").contains("\"code\":\"202\""));
    }

    @Test
    public void eventTextWithPlusAndPercentReachesTheClientServerUnchanged() {
        EventData event = new EventData();
        event.setName("SPEED_TEST");
        event.setUserNote("A+B 50%");

        HttpUtil.postTestData(StandIns.clientUrl() + "mobile/interface.php", event, new SpeedTestData(), null, null, null, null);

        List<Map<String, String>> sent = StandIns.client().received("insertSpeedTest");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).get("eventData"), sent.get(0).get("eventData").contains("\"userNote\":\"A+B 50%\""));
    }
}
