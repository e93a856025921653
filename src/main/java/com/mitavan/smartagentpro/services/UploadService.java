package com.mitavan.smartagentpro.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background upload service. StartActivity stops it with the other services; nothing in the app
 * gives it work, so it only lives between its start and its stop.
 */
public class UploadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
