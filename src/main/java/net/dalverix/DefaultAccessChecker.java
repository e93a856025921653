/*
 * Network access is allowed when either of two switches allows it: a manifest metadata flag or a
 * stored setting reloaded through AccessSetting. The stored setting is read only when the manifest
 * flag says false. A listener added here is called once, at once, and only if access is enabled at
 * that moment.
 */
package net.dalverix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.agconnect.credential.obs.w_2;

import net.packages.PackageInfoHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network access checker:
 * <p>Decide the network access switch via configuring in AndroidManifest metaData and the stored access setting.</p>
 *
 */
public class DefaultAccessChecker extends AccessChecker {
    /**
     * Copy-on-write list, so listeners can be added from different threads without a lock; the
     * same listener can be added twice.
     */
    private final List<ReadyListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;

    DefaultAccessChecker() {
        context = w_2.a().b();
    }

    private void notifyIfReady(ReadyListener listener) {
        if (isAccessEnabled()) {
            listener.onNetWorkReady();
        }
    }

    @Override
    public void addListener(ReadyListener readyListener) {
        if (readyListener != null) {
            listeners.add(readyListener);
            // The listener is told at most once, here, and only if access is enabled right now.
            notifyIfReady(readyListener);
        }
    }

    @Override
    public boolean isAccessEnabled() {
        ApplicationInfo appInfo =
                PackageInfoHelper.getApplicationInfo(context.getPackageManager(), context.getPackageName(),
                        PackageManager.GET_META_DATA);
        Bundle bundle = appInfo.metaData;
        boolean enableInDev = true;
        if (bundle != null) {
            Object switchStatus = bundle.get("com.huawei.agconnect.AccessNetwork");
            // A missing key gives null, which String.valueOf turns into "null", so only a value
            // that prints as false in any case (e.g. "FALSE") turns the manifest switch off.
            if ("false".equalsIgnoreCase(String.valueOf(switchStatus))){
                enableInDev = false;
            }
        }
        // Short-circuits: if the manifest allows access, the stored setting is never reloaded;
        // e.g. manifest "false" with stored true gives true, and with stored false gives false.
        return enableInDev || AccessSetting.getInstance().isAccessNetworkEnabled();
    }
}
