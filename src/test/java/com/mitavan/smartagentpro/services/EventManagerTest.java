package com.mitavan.smartagentpro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.RadioLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.log.DatabaseHelper;
import app.settings.AppUtils;

/** Job 27: while an auto call runs, EventManager reads the radio log through su and logcat and records each call drop. */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    @Test
    public void callDropInTheRadioLogIsRecorded() throws Exception {
        Application app = LoggedInDevice.prepare();
        RadioLog.write("D RILJ    : [UNSL]< UNSOL_SIGNAL_STRENGTH");
        ActivityManager.RunningServiceInfo autoCall = new ActivityManager.RunningServiceInfo();
        autoCall.service = new ComponentName(app, AutoCall.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(autoCall));
        AppUtils.putPrefBoolean(app, "event_manager_enabled", true);
        Robolectric.buildService(EventManager.class).create();

        RadioLog.awaitCleared();
        RadioLog.write("D GsmCdmaConnection: [GsmCdmaConn] onDisconnect: CAUSE=5");
        for (long end = System.currentTimeMillis() + 10000; AutoCall.getCallEvents().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertEquals("CALL DROPPED", AutoCall.getCallEvents().get(0).getTitle());

        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        Cursor stored = db.rawQuery("SELECT id, data FROM eventData", null);
        assertTrue(stored.moveToFirst());
        assertTrue(stored.getString(1).contains("\"name\":\"CALL_DROPPED\""));
        stored.close();
    }
}
