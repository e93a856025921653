/*
 * Fetches survey trigger data for the stored license, account and client ids, and keeps the result
 * in the surveyTriggerInfo preference. doInBackground posts action getTriggerData to
 * mobile/QoeEventDrivenInterface.php and returns the raw body only for a 200 code with a non-null
 * body, otherwise null. onPostExecute first clears the preference, then parses the body and stores
 * the trigger list as JSON only when the response is SUCCESS and the list is non-empty.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.mitavan.smartagentpro.qoe.models.ServerResponseSurveyTrigger;

import java.util.HashMap;
import java.util.Map;
import app.settings.HttpUtil;

public class FetchSurveyTriggerTask extends AsyncTask {

    Context context;
    boolean completed;

    public FetchSurveyTriggerTask(Context context) {
        this.context = context;
        completed = false;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Map<String, String> postData;
        postData = new HashMap<String, String>();
        postData.put("action", "getTriggerData");
        postData.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));
        postData.put("idAccount", QoeUtils.getStringPref(context, "ID_ACCOUNT"));
        postData.put("idClient", QoeUtils.getStringPref(context, "idClient"));

        try {
            String url = QoeUtils.getStringPref(context, "url_server_client") + "mobile/QoeEventDrivenInterface.php";
            Map<String, String> response = HttpUtil.post(url, postData);
            if(response.get("codeResponse") != null){
                if(response.get("codeResponse").equals("200")){
                    if(response.get("bodyResponse") != null){
                        // The raw body is returned unparsed, so parsing and storing both happen
                        // later in onPostExecute.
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
        // Reached on any failure path, which tells onPostExecute to leave the preference cleared.
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Clearing comes first so that a failed fetch, a non-SUCCESS reply or an empty list never
        // leaves stale triggers. For example, SUCCESS with zero entries ends with the preference
        // null.
        QoeUtils.saveStringPref(context, "surveyTriggerInfo", null);

        if(o != null){
            try {
                // doInBackground returns only the body String or null, and null is excluded above,
                // so this cast matches.
                String response = (String) o;
                ServerResponseSurveyTrigger serverResponse = new Gson().fromJson(response, ServerResponseSurveyTrigger.class);
                if("SUCCESS".equals(serverResponse.getResponse())){
                    if(serverResponse.getTriggerInfo() != null && serverResponse.getTriggerInfo().size()>0)
                    QoeUtils.saveStringPref(context, "surveyTriggerInfo", new Gson().toJson(serverResponse.getTriggerInfo()));
                }
            } catch (Exception e) {
                // A malformed JSON body lands here and leaves the preference in its cleared state.
                e.printStackTrace();
            }
        }
    }
}
