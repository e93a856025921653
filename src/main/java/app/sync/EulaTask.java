/*
 * Downloads the text of one EULA, picked by the id given to the constructor, and caches the raw
 * response body in preferences under eula_object. The body is stored without any check of its
 * content. A null result, from a failed request or a missing body, leaves the stored value
 * unchanged.
 */
package app.sync;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;

public class EulaTask extends AsyncTask {

    Context context;
    String eulaId;

    public EulaTask(Context context, String eulaId) {
        this.context = context;
        this.eulaId = eulaId;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("action", "getEula");
            param.put("idEula", eulaId);
            // Unlike the other tasks, the endpoint is a fixed URL rather than one built from the
            // url_server_client preference.
            Map<String, String> response = HttpUtil.postFormParams("https://license.agentvendor.example/API/access/interface_mobile.php", param);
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
                AppUtils.putPrefString(context, "eula_object", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
