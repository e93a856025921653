/*
 * Fetches the license's signal thresholds from the client server and stores them in preferences as
 * a JSON string under lan_mobile_json. doInBackground returns the body and onPostExecute parses it
 * on the main thread. A FAIL body, a null body or a parse error writes nothing, so the previously
 * stored value is kept.
 */
package app.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.mitavan.smartagentpro.models.ServerResponseThresholds;

import java.util.HashMap;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import json.JsonMapper;

public class SignalThresholdsTask extends AsyncTask {

    private static final String TAG = SignalThresholdsTask.class.getSimpleName();

    private Context context;

    public SignalThresholdsTask(Context context) {
        this.context = context;
    }

    /**
     * Returns the bodyResponse entry, or null when the request throws.
     */
    @Override
    protected Object doInBackground(Object[] objects) {

        try {
            Map<String, String> param = new HashMap<>();
            param.put("action", "getSignalThresholds");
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

                // Any body without the exact FAIL marker counts as a success and is parsed.
                if (response.contains("\"response\":\"FAIL\"")) {

                } else {
                    ServerResponseThresholds responseMap = new JsonMapper().fromJson(response, ServerResponseThresholds.class);
                    // Only the thresholds array is serialized back to JSON and stored, not the
                    // surrounding response object.
                    AppUtils.putPrefString(context, "lan_mobile_json", new JsonMapper().toJson(responseMap.getSignalThresholdsArray()));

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
