/*
 * doInBackground sends the serving cell's identifiers from NetworkMonitor, together with the
 * license and client ids, and returns the body. onPostExecute then parses that body on the main
 * thread. Only a body carrying the SUCCESS marker updates the site name. FAIL, a body with neither
 * marker, a null body or a parse failure all leave it untouched.
 */
package app.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mitavan.smartagentpro.models.ServerResponse;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import java.util.HashMap;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import json.JsonMapper;

/**
 * Asks the server for the site name of the serving cell, using the same cell parameters as
 * CellInfoTask. It hands the returned data to NetworkMonitor.setSiteName.
 */
public class NameSiteTask extends AsyncTask {

    private Context context;

    public NameSiteTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        try {
            Map<String, String> param = new HashMap<>();
            param.put("action", "getNameSite");
            param.put("idLicense", AppUtils.getPrefString(context, "ID_LICENSE"));
            param.put("idClient", AppUtils.getPrefString(context, "idClient"));
            param.put("technology", NetworkMonitor.getNetworkGeneration(NetworkMonitor.getNetworkTypeCode()));
            param.put("lac_tac", NetworkMonitor.getLac());
            param.put("cid", NetworkMonitor.getCid());
            param.put("lteEnb", NetworkMonitor.getLteEnb());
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
                // Logs the whole body at error level on every response, whether it succeeds or
                // fails.
                Log.e("SERVER", "onPostExecute: " + o);

                // Both markers are exact substring matches with no spaces around the colon; a body
                // matching neither is ignored.
                if (response.contains("\"response\":\"FAIL\"")) {

                } else if(response.contains("\"response\":\"SUCCESS\"")) {
                    ServerResponse responseMap = new JsonMapper().fromJson(response, ServerResponse.class);
                    // The data field is cast to String; non-string data throws a
                    // ClassCastException, which is caught below, and the site name stays as it
                    // was.
                    NetworkMonitor.setSiteName((String) responseMap.getData());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
