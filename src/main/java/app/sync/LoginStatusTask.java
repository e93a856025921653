/*
 * Tells the client server whether the user is logged in and whether remote control is enabled. The
 * call is fire-and-forget: the response is discarded, failures are only printed, and
 * doInBackground always returns null.
 */
package app.sync;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;

public class LoginStatusTask extends AsyncTask {

    private Context context;
    private boolean loggedIn;

    public LoginStatusTask(Context context, boolean loggedIn) {
        this.context = context;
        this.loggedIn = loggedIn;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        try {
            Map<String, String> param = new HashMap<>();
            param.put("action", "loginStatus");
            param.put("idClient", AppUtils.getPrefString(context, "idClient"));
            // The constructor's boolean is sent as the string Y or N.
            param.put("loggedIn", loggedIn ? "Y" : "N");
            // The remote_control preference is read at send time, so a value changed after the
            // task was created is still picked up.
            param.put("remoteControl", !AppUtils.getPrefBoolean(context, "remote_control") ? "N" : "Y");
            HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
