/*
 * Stand-in for an AGConnect core internal (com.huawei.agconnect:agconnect-core) under the
 * obfuscated name the code calls, w_2: a singleton, a(), whose b() is the application Context
 * (public API: AGConnectInstance.getInstance().getContext()). AGConnect learns the context from
 * its content provider at start-up; the stand-in asks the running ActivityThread for the
 * application instead.
 */
package com.huawei.agconnect.credential.obs;

import android.content.Context;

public class w_2 {

    private static final w_2 INSTANCE = new w_2();

    private w_2() {
    }

    public static w_2 a() {
        return INSTANCE;
    }

    public Context b() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) application;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
