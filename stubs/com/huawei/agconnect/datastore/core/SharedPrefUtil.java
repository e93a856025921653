/*
 * Stand-in for AGConnect's SharedPrefUtil (com.huawei.agconnect:agconnect-core), which no registry
 * this build reaches serves: reads a value from one of the app's SharedPreferences files, or gives
 * the default when the key is missing. A value stored as text is read as the asked type.
 */
package com.huawei.agconnect.datastore.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.agconnect.credential.obs.w_2;

public class SharedPrefUtil {

    private static SharedPrefUtil instance;

    private final Context context;

    private SharedPrefUtil(Context context) {
        this.context = context;
    }

    public static synchronized SharedPrefUtil getInstance() {
        if (instance == null) {
            instance = new SharedPrefUtil(w_2.a().b());
        }
        return instance;
    }

    public Object get(String fileName, String key, Class<?> type, Object defValue, Class<?> crypto) {
        if (context == null) {
            return defValue;
        }
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Object value = preferences.getAll().get(key);
        if (value == null) {
            return defValue;
        }
        if (type.isInstance(value)) {
            return value;
        }
        String text = String.valueOf(value);
        if (type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        if (type == Integer.class) {
            return Integer.valueOf(text);
        }
        if (type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == Float.class) {
            return Float.valueOf(text);
        }
        if (type == String.class) {
            return text;
        }
        return defValue;
    }
}
