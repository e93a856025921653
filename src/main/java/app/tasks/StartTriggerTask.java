/*
 * Reports to the server that a survey trigger fired and, if the server accepts it, broadcasts a
 * survey notification inside the app. doInBackground posts the trigger, survey, project and
 * identity ids and returns the response body only for HTTP 200 with a non-null body, otherwise
 * null. onPostExecute, on the main thread, parses that body and sends the broadcast only when the
 * response is SUCCESS.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.mitavan.smartagentpro.qoe.models.ServerResponseDataString;
import com.mitavan.smartagentpro.qoe.models.Trigger;

import java.util.HashMap;
import java.util.Map;

import json.JsonMapper;
import app.settings.HttpUtil;

public class StartTriggerTask extends AsyncTask {

    Context context;
    /**
     * The trigger supplies the ids posted in doInBackground and the survey info and data sent in
     * the broadcast.
     */
    Trigger trigger;

    public StartTriggerTask(Context context, Trigger trigger) {
        this.context = context;
        this.trigger = trigger;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        Log.e("StartTriggerTask", "doInBackground: START TRIGGER TASKKKKKKKKKKKK");

        Map<String, String> postData = new HashMap<String, String>();

        postData.put("action", "insertTriggered");
        postData.put("idLicense", QoeUtils.getStringPref(context,"ID_LICENSE"));
        postData.put("idAccount", QoeUtils.getStringPref(context,"ID_ACCOUNT"));
        postData.put("idClient", QoeUtils.getStringPref(context, "idClient"));
        // getSurveyInfo() is dereferenced outside the try block, so a failure here is not caught
        // by the handler below.
        postData.put("idTrigger", trigger.getId());
        postData.put("idSurvey", trigger.getSurveyInfo().getId());
        postData.put("idProject", trigger.getIdProject());

        try {
            Map<String, String> response = HttpUtil.post(QoeUtils.getStringPref(context, "url_server_client") + "mobile/_3GSOInterface.php", postData);

            if (response.get("codeResponse") != null) {

                if ((response.get("codeResponse")).equals("200")) {        //HTTP OK

                    if (response.get("bodyResponse") != null) {
                        Log.i("StartTriggerTask", "doInBackground: SERVER RESPONSE BODY: " + response.get("bodyResponse"));
                        // The raw body is returned unparsed; onPostExecute receives it as its
                        // argument.
                        return response.get("bodyResponse");
                    } else {
                        Log.w("StartTriggerTask", "doInBackground: SERVER RESPONSE BODY IS EMPTY");
                    }
                } else {
                    Log.w("StartTriggerTask", "doInBackground: SERVER RESPONSE CODE: " + response.get("codeResponse"));
                }
            } else {
                Log.e("StartTriggerTask", "doInBackground: SERVER RESPONSE IS NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // A null argument covers every failed request path, so nothing is broadcast then.
        if(o != null) {
            String bodyResponse = (String) o;

            try {
                JsonMapper jsonMapper = new JsonMapper();
                ServerResponseDataString serverResponse = jsonMapper.fromJson(bodyResponse, ServerResponseDataString.class);

                if ("SUCCESS".equals(serverResponse.getResponse())) {
                    Log.e("StartTriggerTask", "onPostExecute: MANDO NOTIFICA ");
                    Intent intent = new Intent();
                    intent.setAction("com.mitavan.smartagentpro.SURVEY_NOTIFICATION");
                    // ThroughputService receives it with a receiver registered while it runs; a
                    // broadcast addressed to the service class itself would reach no receiver.
                    intent.setPackage(context.getPackageName());
                    // The server's data field is passed on as the triggered id; survey info and
                    // survey data go along as JSON strings.
                    intent.putExtra("idTriggered", serverResponse.getData());
                    intent.putExtra("surveyInfo", jsonMapper.toJson(trigger.getSurveyInfo()));
                    intent.putExtra("surveyData", jsonMapper.toJson(trigger.getSurveyData()));
                    context.sendBroadcast(intent);
                }

            } catch (Exception e){
                // A body that cannot be parsed, or a response without SUCCESS, sends no broadcast.
                e.printStackTrace();
            }

        }

    }
}
