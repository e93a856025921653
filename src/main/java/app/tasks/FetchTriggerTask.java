/*
 * Fetches trigger data and call-related settings for the stored license, account and client ids.
 * doInBackground posts action getTrigger to mobile/_3GSOInterface.php and returns the raw body
 * only for a 200 code with a non-null body, otherwise null. onPostExecute clears triggerInfo,
 * then, on a SUCCESS reply, stores a non-empty trigger list as JSON and copies each field of the
 * config block into its own preference.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.mitavan.smartagentpro.qoe.models.ServerResponseTrigger;

import java.util.HashMap;
import java.util.Map;
import app.settings.HttpUtil;

public class FetchTriggerTask extends AsyncTask {

    Context context;
    boolean completed;

    public FetchTriggerTask(Context context){
        this.context = context;
        completed = false;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Map<String, String> postData;
        postData = new HashMap<String, String>();
        postData.put("action", "getTrigger");
        postData.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));
        postData.put("idAccount", QoeUtils.getStringPref(context, "ID_ACCOUNT"));
        postData.put("idClient", QoeUtils.getStringPref(context, "idClient"));

        try {
            String url = QoeUtils.getStringPref(context, "url_server_client") + "mobile/_3GSOInterface.php";
            Map<String, String> response = HttpUtil.post(url, postData);
            if(response.get("codeResponse") != null){
                if(response.get("codeResponse").equals("200")){
                    if(response.get("bodyResponse") != null){
                        // The body is handed over unparsed; onPostExecute does all decoding on the
                        // UI thread.
                        return response.get("bodyResponse");
                    }else{
                        Log.w("GetConfigurationTask", "doInBackground: SERVER RESPONSE BODY IS EMPTY");
                    }
                }else{
                    Log.w("GetConfigurationTask", "doInBackground: SERVER RESPONSE CODE: " + response.get("codeResponse"));
                }
            }else{
                Log.e("GetConfigurationTask", "doInBackground: SERVER RESPONSE IS NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Only triggerInfo is reset here. The config values below keep their previous stored
        // values whenever a reply omits the config block or fails.
        QoeUtils.saveStringPref(context, "triggerInfo", null);

        if(o != null){
            try {
                String response = (String) o;
                ServerResponseTrigger serverResponse = new Gson().fromJson(response, ServerResponseTrigger.class);
                if("SUCCESS".equals(serverResponse.getResponse())){
                    // A list is stored only when it is non-null and has at least one entry.
                    if(serverResponse.getTriggerInfo() != null && serverResponse.getTriggerInfo().size()>0)
                        QoeUtils.saveStringPref(context, "triggerInfo", new Gson().toJson(serverResponse.getTriggerInfo()));
                    // Checked independently of the trigger list, so a SUCCESS reply with no
                    // triggers still updates these settings.
                    if(serverResponse.getConfig3GSO() != null){
                        // The value is stored as a string by concatenating it with an empty
                        // string, whatever its numeric type, while the other fields go through
                        // saveIntPref.
                        QoeUtils.saveStringPref(context, "radiusCall", serverResponse.getConfig3GSO().getRadiusCall() +"");
                        QoeUtils.saveIntPref(context, "timeInSamePosition", serverResponse.getConfig3GSO().getTimeInSamePosition());
                        QoeUtils.saveIntPref(context, "timeBetweenCall", serverResponse.getConfig3GSO().getTimeBetweenCall());
                        // FetchConfigTask writes the same notificationTTL key, so whichever task's
                        // onPostExecute runs last decides the stored value.
                        QoeUtils.saveIntPref(context, "notificationTTL", serverResponse.getConfig3GSO().getNotificationTTL());
                        QoeUtils.saveIntPref(context, "durationIn3G", serverResponse.getConfig3GSO().getDurationIn3G());
                        QoeUtils.saveIntPref(context, "checkTriggerDataIntervalMobile", serverResponse.getConfig3GSO().getCheckTriggerDataIntervalMobile());
                        QoeUtils.saveIntPref(context, "checkTriggerDataIntervalTV", serverResponse.getConfig3GSO().getCheckTriggerDataIntervalTV());
                    }
                }
            } catch (Exception e) {
                // Parsing or saving errors are printed. Any saves already made before the error
                // remain in place.
                e.printStackTrace();
            }
        }
    }
}
