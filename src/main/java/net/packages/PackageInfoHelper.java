package net.packages;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * PackageManager look-ups that do not throw checked exceptions.
 */
public class PackageInfoHelper {

    /**
     * Returns null when the package is not installed.
     */
    public static ApplicationInfo getApplicationInfo(PackageManager packageManager, String packageName, int flags) {
        try {
            return packageManager.getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PackageInfoHelper", "package not found: " + packageName);
            return null;
        }
    }
}
