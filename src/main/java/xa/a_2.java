/*
 * Keeps one a_2 per package name in a static map. The first request for a package creates a
 * ya.e_2, and every later request returns that same object.
 */
package xa;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ka.e_2;

@Deprecated
public abstract class a_2 implements e_2 {

    private static final Object lock = new Object();
    private static final Map<String, a_2> instances = new HashMap<String, a_2>();

    public static a_2 getInstance(final Context context) {

        // The application context is used when available; the given context is the fallback only
        // when getApplicationContext returns null.
        Context appContext = context.getApplicationContext();
        if(appContext != null) {
            return getInstanceForPackage(appContext, appContext.getPackageName());
        }

        return getInstanceForPackage(context, context.getPackageName());
    }

    public static a_2 getInstanceForPackage(final Context context, final String packageName) {

        // The lock makes the lookup and the insertion one step, so two threads asking for the same
        // package cannot both create a store.
        synchronized(lock) {
            a_2 store = instances.get(packageName);
            if(store == null) {
                store = new ya.e_2(context, packageName);
                instances.put(packageName, store);
            }

            return store;
        }
    }


}
