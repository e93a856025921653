/*
 * Stand-in for Huawei Push Kit's HmsMessageService (com.huawei.hms:push), which no registry this
 * build reaches serves. On a Huawei device HMS Core binds the app's subclass and calls these
 * methods with new tokens and pushed messages. This machine has no HMS Core, so nothing calls
 * them; the bases do nothing, as the SDK's do.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onTokenError(Exception exception) {
    }
}
