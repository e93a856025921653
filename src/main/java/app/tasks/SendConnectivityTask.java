package app.tasks;

import android.content.Context;

/**
 * Uploads the stored connectivity time per technology (connectivityData) in one request and
 * deletes the uploaded rows once the server answers SUCCESS, as SendCallDataTask does for calls.
 */
public class SendConnectivityTask extends SendCallDataTask {

    public SendConnectivityTask(Context context) {
        super(context, "connectivityData");
    }
}
