package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Map;

import app.log.DatabaseHelper;
import app.log.EventLogger;
import app.settings.AppUtils;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SendFailedEventTaskTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Test
    public void failedEventIsDeletedOnceTheServerNamesItsId() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefString(context, "url_server_client", StandIns.clientUrl());
        // EventLogger starts SendFailedEventTask itself; run it in place so the test sees its end.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        EventLogger.insertFailedEvent(context, "CALL", "2026-12-16 10:00:00", "Call dropped", null, null);

        List<Map<String, String>> sent = StandIns.client().received("insertFailedEvent");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).get("failedEvent").contains("Call dropped"));
        assertEquals(0, failedEventRows(context));
    }

    @Test
    public void failedEventIsKeptWhileTheServerCannotBeReached() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing listens on port 1.
        AppUtils.putPrefString(context, "url_server_client", "http://127.0.0.1:1/");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        EventLogger.insertFailedEvent(context, "CALL", "2026-12-16 10:00:00", "Call dropped", null, null);

        assertEquals(1, failedEventRows(context));
    }

    private static int failedEventRows(Context context) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM failedEvent", null);
        cursor.moveToFirst();
        int rows = cursor.getInt(0);
        cursor.close();
        db.close();
        return rows;
    }
}
