/*
 * Reacts to two system broadcasts, package replacement and device boot; on boot it records the
 * boot time in a static field, and for both it reads the qoe_module flag, the battery level and
 * the minimum-battery preference before further preference reads.
 */
package com.mitavan.smartagentpro.qoe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.tasks.QoeUtils;

public class GhostReceiver extends BroadcastReceiver {
    /**
     * Static, so it lasts only as long as the process: it stays 0 until a boot broadcast reaches
     * this process and is lost when the process dies.
     */
    public static long bootTimeMillis;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Broadcasts without an action, and any action other than the two cases below, do nothing.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                    Log.e("GhostReceiver", "onReceive: " + intent.getAction());
                    if (QoeUtils.getBooleanPref(context, "qoe_module")) {
                        if (QoeUtils.getBatteryLevel(context) >= QoeUtils.getIntPref(context, "minBatteryPercentageCoverage")) {
                            QoeUtils.getBooleanPref(context, "collectThroughputData");
                            QoeUtils.getBooleanPref(context, "collectOutOfService");

                        }

                    }
                    break;
                case Intent.ACTION_BOOT_COMPLETED:
                    Log.e("GhostReceiver", "onReceive: " + intent.getAction());
                    bootTimeMillis = System.currentTimeMillis();
                    if (QoeUtils.getBooleanPref(context, "qoe_module")) {
                        if (QoeUtils.getBatteryLevel(context) >= QoeUtils.getIntPref(context, "minBatteryPercentageCoverage")) {
                            QoeUtils.getBooleanPref(context, "collectThroughputData");
                            QoeUtils.getBooleanPref(context, "collectOutOfService");
                        }

                    }
                    break;
            }
        }
    }
}
