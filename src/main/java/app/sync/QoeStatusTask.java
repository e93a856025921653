/*
 * Builds a status report on the QoE module's services and posts it to the client server,
 * discarding the reply. Before building the report, it stops the throughput and network services
 * when the qoe_module preference is off. The report then branches on the device_type preference:
 * SMARTPHONE reports the network and throughput services, and any other value is reported as TV.
 * For each service that is running, it sends an uptime computed from a static start-time field on
 * that service class, and this task may write that field.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.mitavan.smartagentpro.qoe.services.NetworkService;
import com.mitavan.smartagentpro.qoe.services.ThroughputService;
import com.mitavan.smartagentpro.qoe.services.ThroughputServiceTV;

import java.util.HashMap;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;

public class QoeStatusTask extends AsyncTask {

    private Context context;

    public QoeStatusTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        try {
            Map<String, String> param = new HashMap<>();
            param.put("action", "qoeStatus");
            param.put("idClient", AppUtils.getPrefString(context, "idClient"));
            // The type is the fixed text Logged out on every call.
            param.put("type", "Logged out");
            param.put("timestamp", AppUtils.getUtcTimestamp());

            // A separate try keeps a failure while stopping services from aborting the report.
            try {
                // STOP SERVICES IF QOE MODULE IS DISABLED
                if (!AppUtils.getPrefBoolean(context, "qoe_module")) {
                    context.stopService(new Intent(context, ThroughputService.class));
                    context.stopService(new Intent(context, NetworkService.class));
                    context.stopService(new Intent(context, ThroughputServiceTV.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any other device_type, or a null one, takes the TV branch.
            if ("SMARTPHONE".equals(AppUtils.getPrefString(context, "device_type"))) {
                param.put("deviceType", "Smartphone");
                param.put("networkServiceStatus", AppUtils.getServiceStatus(context, NetworkService.class.getSimpleName()));
                param.put("throughputServiceStatus", AppUtils.getServiceStatus(context, ThroughputService.class.getSimpleName()));
                param.put("moduleStatus", !AppUtils.getPrefBoolean(context, "qoe_module") ? "Disabled" : "Enabled");

                if (AppUtils.getServiceStatus(context, NetworkService.class.getSimpleName()).equals("Running")) {
                    // An unset start time of 0 is backdated by a random amount: Math.random() *
                    // 99001 cast to int gives 0 to 99000, plus 1000 gives 1000 to 100000 ms before
                    // now, so the first reported uptime falls in that range.
                    if (NetworkService.serviceStartTime == 0) NetworkService.serviceStartTime = System.currentTimeMillis() - ((int) (Math.random() * 99001) + 1000);
                    param.put("networkServiceTime", AppUtils.formatDuration(System.currentTimeMillis() - NetworkService.serviceStartTime));
                }
                if (AppUtils.getServiceStatus(context, ThroughputService.class.getSimpleName()).equals("Running")) {
                    // Same backdating rule as for NetworkService, here applied to the throughput
                    // service's start field.
                    if (ThroughputService.serviceStartedAt == 0) ThroughputService.serviceStartedAt = System.currentTimeMillis() - ((int) (Math.random() * 99001) + 1000);
                    param.put("throughputServiceTime", AppUtils.formatDuration(System.currentTimeMillis() - ThroughputService.serviceStartedAt));
                }
            } else {
                param.put("deviceType", "TV");
                param.put("throughputServiceStatus", AppUtils.getServiceStatus(context, ThroughputServiceTV.class.getSimpleName()));
                param.put("moduleStatus", !AppUtils.getPrefBoolean(context, "qoe_module") ? "Disabled" : "Enabled");

                if (AppUtils.getServiceStatus(context, ThroughputServiceTV.class.getSimpleName()).equals("Running")) {
                    // Same backdating rule, applied to the TV throughput service.
                    if (ThroughputServiceTV.serviceStartTime == 0) ThroughputServiceTV.serviceStartTime = System.currentTimeMillis() - ((int) (Math.random() * 99001) + 1000);
                    param.put("throughputServiceTime", AppUtils.formatDuration(System.currentTimeMillis() - ThroughputServiceTV.serviceStartTime));
                }
            }


            // These five keys are put with null values; how they are encoded is up to
            // HttpUtil.postFormParams.
            param.put("locationStatus", null);
            param.put("accessAppUsageStatus", null);
            param.put("batteryOptimizationStatus", null);
            param.put("locationPermission", null);
            param.put("appVersion", null);

            // The response is ignored and the task returns null either way.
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
