package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.SpeedTestData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.log.DatabaseHelper;
import app.log.EventLogger;
import app.settings.AppUtils;
import app.settings.HttpUtil;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SendMissedEventTaskTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Test
    public void missedEventIsResentAsStoredAndThenDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        EventData event = new EventData();
        event.setName("SPEED_TEST");
        // The first post finds no server (nothing listens on port 1), so its body is kept to resend.
        Map<String, String> result = HttpUtil.postTestData("http://127.0.0.1:1/mobile/interface.php", event,
                new SpeedTestData(), null, null, null, null);
        EventLogger.insertMissedEvent(context, result.get("phpFile"), result.get("missedEvent"));

        new SendMissedEventTask(context).doInBackground(new Object[0]);

        List<Map<String, String>> sent = StandIns.client().received("insertSpeedTest");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).get("eventData").contains("\"resultCause\":\"Resent\""));
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM missedEvent", null);
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        db.close();
    }
}
