/*
 * Stand-in for the Chaquopy runtime's AndroidPlatform (com.chaquo.python.android), which no
 * registry this build reaches serves: the platform Python.start is given in an Android app.
 */
package com.chaquo.python.android;

import android.content.Context;

import com.chaquo.python.Python;

public class AndroidPlatform extends Python.Platform {

    private final Context context;

    public AndroidPlatform(Context context) {
        this.context = context;
    }

    public Context getApplication() {
        return context;
    }
}
