package com.mitavan.smartagentpro.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.settings.AppUtils;

/** Boot (job 52): with the module on, the boot broadcast starts the QoE supervisor and arms the export alarms. */
@RunWith(RobolectricTestRunner.class)
public class MainReceiverTest {

    @Test
    public void bootStartsTheQoeSupervisorAndArmsTheExportAlarms() {
        Application context = RuntimeEnvironment.getApplication();
        AppUtils.putPrefBoolean(context, "qoe_module", true);
        AppUtils.putPrefString(context, "device_type", "SMARTPHONE");
        AppUtils.putPrefInt(context, "exportInterval", 900);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertEquals("com.mitavan.smartagentpro.qoe.services.QoeMainService",
                shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(196, shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }
}
