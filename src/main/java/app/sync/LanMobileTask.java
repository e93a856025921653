/*
 * Fetches the license's LAN/mobile list from the client server and publishes it into the static
 * NetworkMonitor.dnsHostNames field. doInBackground returns the raw body and onPostExecute parses
 * it on the main thread. A FAIL body, a null body or a parse error leaves dnsHostNames as it was.
 */
package app.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.mitavan.smartagentpro.models.ServerResponseLanMobile;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import java.util.HashMap;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import json.JsonMapper;

public class LanMobileTask extends AsyncTask {

    private static final String TAG = LanMobileTask.class.getSimpleName();

    private Context context;

    public LanMobileTask(Context context) {
        this.context = context;
    }

    /**
     * Returns the bodyResponse entry, or null when the request throws.
     */
    @Override
    protected Object doInBackground(Object[] objects) {

        try {
            Map<String, String> param = new HashMap<>();
            param.put("action", "getLanMobile");
            param.put("idLicense", AppUtils.getPrefString(context, "ID_LICENSE"));
            Map<String, String> response = HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", param);
            return response.get("bodyResponse");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        if (o != null) {
            try {
                String response = (String) o;

                // The empty FAIL branch keeps the current list; any other body is treated as a
                // success and parsed.
                if (response.contains("\"response\":\"FAIL\"")) {

                } else {
                    ServerResponseLanMobile responseMap = new JsonMapper().fromJson(response, ServerResponseLanMobile.class);
                    // The parsed array replaces the previous list whole rather than being merged
                    // into it.
                    NetworkMonitor.dnsHostNames = responseMap.getLanMobileArray();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
