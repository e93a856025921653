/*
 * Downloads the QoE configuration for the stored license and writes each of its fields into
 * preferences through QoeUtils, then broadcasts CONFIG_UPDATED and reschedules workers.
 * doInBackground posts action getQoEConfiguration with idLicense to mobile/interface.php under the
 * url_server_client preference. Parsing happens only for a 200 code with a non-null body; any
 * other outcome is logged and stored values stay as they were. onPostExecute runs whatever the
 * fetch result was, so the broadcast and rescheduling happen even when nothing changed.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.mitavan.smartagentpro.qoe.models.Config;
import com.mitavan.smartagentpro.qoe.models.ServerResponse;

import java.util.HashMap;
import java.util.Map;
import app.settings.HttpUtil;

public class FetchConfigTask extends AsyncTask {

    Context context;
    boolean refresh = false;

    public FetchConfigTask(Context context){
        this.context = context;
    }

    public FetchConfigTask(Context context, boolean refresh){
        this.context = context;
        this.refresh = refresh;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Map<String, String> postData;
        postData = new HashMap<String, String>();
        postData.put("action", "getQoEConfiguration");
        postData.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));

        try {
            // The path is appended directly to the stored base, so the base must already end with
            // a separator for the two parts to join into a valid URL.
            String url = QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php";
            // The result is read only through the keys codeResponse and bodyResponse. If post
            // returns null, the first get throws and the outer catch absorbs it.
            Map<String, String> response = HttpUtil.post(url, postData);
            if(response.get("codeResponse") != null){
                if(response.get("codeResponse").equals("200")){
                    if(response.get("bodyResponse") != null){
                        Log.i("GetConfigurationTask", "doInBackground: SERVER RESPONSE BODY: " + response.get("bodyResponse"));
                        // If the body parses but getConfig yields null, the first save below
                        // throws, and no configuration value is written.
                        ServerResponse serverResponse = new Gson().fromJson(response.get("bodyResponse"), ServerResponse.class);
                        Config config = serverResponse.getConfig();
                        // Values are saved one after another, so an exception partway through
                        // leaves the earlier keys updated and the later ones at their old values.
                        QoeUtils.saveIntPref(context, "version", config.getVersion());
                        QoeUtils.saveIntPref(context, "coverageUpdateInterval", config.getCoverageUpdateInterval());
                        QoeUtils.saveIntPref(context, "numSamples", config.getNumSamples());
                        QoeUtils.saveIntPref(context, "coverageDistance", config.getCoverageDistance());
                        QoeUtils.saveIntPref(context, "coverageUpdateIntervalSamePosition", config.getCoverageUpdateIntervalSamePosition());
                        QoeUtils.saveIntPref(context, "minAccuracy", config.getMinAccuracy());
                        QoeUtils.saveIntPref(context, "minDataSessionThroughput", config.getMinDataSessionThroughput());
                        QoeUtils.saveIntPref(context, "minDataSessionThroughputTV", config.getMinDataSessionThroughputTV());
                        QoeUtils.saveIntPref(context, "minDataSessionDuration", config.getMinDataSessionDuration());
                        QoeUtils.saveIntPref(context, "minDataSessionDurationTV", config.getMinDataSessionDurationTV());
                        QoeUtils.saveIntPref(context, "minBatteryPercentageCoverage", config.getMinBatteryPercentageCoverage());
                        QoeUtils.saveIntPref(context, "minBatteryPercentageThroughput", config.getMinBatteryPercentageThroughput());
                        QoeUtils.saveIntPref(context, "minBatteryPercentageOutOfService", config.getMinBatteryPercentageOutOfService());
                        QoeUtils.saveIntPref(context, "accuracyOutOfService", config.getAccuracyOutOfService());
                        QoeUtils.saveIntPref(context, "outOfServiceDistance", config.getOutOfServiceDistance());
                        // The package collection is turned back into a JSON string so that it fits
                        // into a single string preference.
                        String packages = new Gson().toJson(config.getPackages());
                        QoeUtils.saveStringPref(context, "packages", packages);
                        QoeUtils.saveBooleanPref(context, "coverageSamePositionStatus", config.isCoverageSamePositionStatus());
                        QoeUtils.saveBooleanPref(context, "sendBadAccuracy", config.isSendBadAccuracy());
                        QoeUtils.saveIntPref(context, "exportInterval", config.getExportInterval());
                        QoeUtils.saveIntPref(context, "exportIntervalPro", config.getExportIntervalPro());
                        QoeUtils.saveIntPref(context, "exportIntervalTV", config.getExportIntervalTV());
                        QoeUtils.saveBooleanPref(context, "sendThroughputBurst", config.isSendThroughputBurst());
                        QoeUtils.saveIntPref(context, "notificationTTL", config.getNotificationTTL());
                        QoeUtils.saveIntPref(context, "notificationTTLsmartphone", config.getNotificationTTLsmartphone());
                        QoeUtils.saveBooleanPref(context, "coverageEnabled", config.isCoverageEnabled());
                        QoeUtils.saveIntPref(context, "keepAliveInterval", config.getKeepAliveInterval());
                        Log.e("GetConfigurationTask", "doInBackground: ARRIVA " + config.isCoverageSamePositionStatus());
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
        // Sent on every completion, successful or not, so receivers must not assume the
        // configuration actually changed.
        Intent intent = new Intent("CONFIG_UPDATED");
        context.sendBroadcast(intent);
        // Called after doInBackground has finished writing, so anything it reads from these
        // preferences reflects this fetch when the fetch succeeded.
        QoeUtils.scheduleWorkers(context);
    }
}
