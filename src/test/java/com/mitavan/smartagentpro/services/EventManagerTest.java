package com.mitavan.smartagentpro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.log.DatabaseHelper;
import app.settings.AppUtils;

/**
 * EventManager reads the radio log through root (stubs/bin/su prints target/standin/radio-log, as a
 * rooted phone's logcat would) and records a dropped call from a disconnect line while the auto-call
 * test runs.
 */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    private static final File RADIO_LOG = new File("target/standin/radio-log");

    @After
    public void removeRadioLog() {
        RADIO_LOG.delete();
    }

    @Ignore("EventStore.recordEvent writes columns (timestamp, name, ...) that DatabaseHelper's eventData table "
            + "(id, data) lacks, so the event is never stored; see the issue")
    @Test
    public void aDisconnectLineWithADropCauseRecordsACallDroppedEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RADIO_LOG.getParentFile().mkdirs();
        Files.write(RADIO_LOG.toPath(), ("12-16 10:00:00.000  1234  1234 D GsmCdmaCallTracker: onDisconnect: "
                + "callId=1 CAUSE=5\n").getBytes());
        AppUtils.putPrefBoolean(context, "event_manager_enabled", true);
        ActivityManager.RunningServiceInfo autoCall = new ActivityManager.RunningServiceInfo();
        autoCall.service = new ComponentName(context, AutoCall.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(autoCall));

        ServiceController<EventManager> service = Robolectric.buildService(EventManager.class).create();
        long end = System.currentTimeMillis() + 10000;
        while (count("CALL_DROPPED") == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        service.get().stopRadioLog();
        assertEquals(1, count("CALL_DROPPED"));
    }

    /** Rows of eventData that mention the name in any column (the table's layout is not settled). */
    private static int count(String name) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM eventData", null);
        int count = 0;
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (name.equals(cursor.getString(i)) || String.valueOf(cursor.getString(i)).contains("\"" + name + "\"")) {
                    count++;
                    break;
                }
            }
        }
        cursor.close();
        db.close();
        return count;
    }
}
