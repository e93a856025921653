package net.dalverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The network-access switch: the manifest's com.huawei.agconnect.AccessNetwork flag, and the stored
 * AGConnectAccessNetwork setting when the manifest turns access off. One test, because the checker
 * keeps the application context it was created with.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessCheckerTest {

    @Test
    public void switchFollowsTheManifestFlagAndTheStoredSetting() {
        Context context = RuntimeEnvironment.getApplication();
        AccessChecker checker = AccessChecker.getInstance();
        AtomicInteger ready = new AtomicInteger();

        // No flag in the manifest: access is on, and a listener hears it at once.
        assertTrue(checker.isAccessEnabled());
        checker.addListener(ready::incrementAndGet);
        assertEquals(1, ready.get());

        Bundle metaData = new Bundle();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        metaData.putString("com.huawei.agconnect.AccessNetwork", "FALSE");
        assertFalse(checker.isAccessEnabled());
        checker.addListener(ready::incrementAndGet);
        assertEquals(1, ready.get());

        // The stored setting turns it back on, and is read again on each check.
        context.getSharedPreferences("AGConnectAccessNetwork", Context.MODE_PRIVATE).edit()
                .putBoolean("enableAccessNetwork", true).commit();
        assertTrue(checker.isAccessEnabled());
        context.getSharedPreferences("AGConnectAccessNetwork", Context.MODE_PRIVATE).edit()
                .putBoolean("enableAccessNetwork", false).commit();
        assertFalse(checker.isAccessEnabled());

        // Only an explicit "false" turns access off.
        metaData.putString("com.huawei.agconnect.AccessNetwork", "no");
        assertTrue(checker.isAccessEnabled());
    }
}
