package com.mitavan.smartagentpro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.RadioLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.log.DatabaseHelper;
import app.settings.AppUtils;

/** Job 27: the events recorded while EventManager runs, from the radio log and from the network's state. */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    private static String storedEvents(Application app) {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        StringBuilder events = new StringBuilder();
        try (Cursor stored = db.rawQuery("SELECT data FROM eventData", null)) {
            while (stored.moveToNext()) {
                events.append(stored.getString(0));
            }
        }
        return events.toString();
    }

    /** While an auto call runs, a call drop in the radio log (read through su and logcat) is recorded and listed among the call's events. */
    @Test
    public void callDropInTheRadioLogIsRecorded() throws Exception {
        Application app = LoggedInDevice.prepare();
        RadioLog.write("D RILJ    : [UNSL]< UNSOL_SIGNAL_STRENGTH");
        LoggedInDevice.runningServices(app, AutoCall.class.getName());
        AppUtils.putPrefBoolean(app, "event_manager_enabled", true);
        Robolectric.buildService(EventManager.class).create();

        RadioLog.awaitCleared();
        RadioLog.write("D GsmCdmaConnection: [GsmCdmaConn] onDisconnect: CAUSE=5");
        for (long end = System.currentTimeMillis() + 10000; AutoCall.getCallEvents().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertEquals("CALL DROPPED", AutoCall.getCallEvents().get(0).getTitle());
        assertTrue(storedEvents(app).contains("\"name\":\"CALL_DROPPED\""));
    }

    /** A call drop with disconnect cause 31 (CDMA retry order) is listed among the call's events, as every other cause is. */
    @Test
    public void callDropWithCause31IsListed() throws Exception {
        Application app = LoggedInDevice.prepare();
        RadioLog.write("D RILJ    : [UNSL]< UNSOL_SIGNAL_STRENGTH");
        LoggedInDevice.runningServices(app, AutoCall.class.getName());
        AppUtils.putPrefBoolean(app, "event_manager_enabled", true);
        Robolectric.buildService(EventManager.class).create();
        int listed = AutoCall.getCallEvents().size();

        RadioLog.awaitCleared();
        RadioLog.write("D GsmCdmaConnection: [GsmCdmaConn] onDisconnect: CAUSE=31");
        for (long end = System.currentTimeMillis() + 10000; AutoCall.getCallEvents().size() == listed && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertTrue("no call event listed for CAUSE=31", AutoCall.getCallEvents().size() > listed);
        assertEquals("CALL DROPPED", AutoCall.getCallEvents().get(0).getTitle());
    }

    /**
     * NetworkMonitor, on a phone with a SIM, names the SIM's network from the MCC/MNC table and records
     * a ROAMING event when the phone starts roaming while EventManager runs.
     */
    @Test
    public void roamingIsRecorded() throws Exception {
        Application app = LoggedInDevice.prepare();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
        shadowOf(phone).setSimOperator("22210");
        LoggedInDevice.runningServices(app, EventManager.class.getName());
        Robolectric.buildService(NetworkMonitor.class).create();
        for (long end = System.currentTimeMillis() + 10000; !"Vodafone".equals(NetworkMonitor.getSimNetworkName()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Vodafone", NetworkMonitor.getSimNetworkName());

        shadowOf(phone).setIsNetworkRoaming(true);
        shadowOf(phone).setServiceState(new ServiceState());
        assertTrue(storedEvents(app).contains("\"name\":\"ROAMING\""));
    }
}
