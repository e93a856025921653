package com.mitavan.smartagentpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppUtils;
import standin.StandIns;

/** The state the tests of the logged-in screens start from: the settings a logged-in device holds, with the stand-ins as its servers. */
public final class LoggedInDevice {

    private LoggedInDevice() {
    }

    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        AppUtils.putPrefString(app, "url_server_client", StandIns.clientUrl());
        AppUtils.putPrefString(app, "idClient", "7");
        AppUtils.putPrefString(app, "speed_test_server_http_default", StandIns.speedTestUrl());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        return app;
    }

    /** Sets the services ActivityManager reports as running (none when no name is given), which the app's "is … running" checks read. */
    public static void runningServices(Context context, String... classNames) {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String className : classNames) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(context, className);
            running.add(info);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }
}
