/*
 * Reports the state of the continuous throughput service to the server in answer to a push,
 * identified by the push id and type given to the constructor. doInBackground checks whether the
 * matching service class is running, adds its run time and module state, posts everything in one
 * request and returns "ok" or "error".
 */
package app.tasks;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.mitavan.smartagentpro.qoe.services.ThroughputContinuousService;
import com.mitavan.smartagentpro.qoe.services.ThroughputContinuousServiceTV;

import java.util.HashMap;
import java.util.Map;
import app.settings.HttpUtil;

public class ServiceStatusTask extends AsyncTask {

    Context context;
    String pushType;
    String pushId;

    public ServiceStatusTask(Context context, String pushType, String pushId) {
        this.context = context;
        this.pushType = pushType;
        this.pushId = pushId;
    }



    /**
     * Matches running services by their full class name under the app's services package; on
     * recent Android versions this list holds only the caller's own services, which is enough for
     * this match.
     */
    public static String getServiceStatus(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (("com.mitavan.smartagentpro.qoe.services." + serviceName).equals(service.service.getClassName())) {
                return "Running";
            }
        }
        return "Not Running";
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        try {
            Map<String, String> params = new HashMap<>();
            params.put("action", "qoeContinuousThroughputStatus");
            params.put("id", pushId);
            params.put("pushType", pushType);
            params.put("pushReceivedTimestamp", QoeUtils.getUtcDateTime());
            params.put("pushReceived", "Y");


            // The char-plus-string concatenation compares the stored device type with
            // "SMARTPHONE"; any other value takes the TV branch.
            if (('S'+"MARTPHONE").equals( QoeUtils.getStringPref(context, "device_type") )) {
                params.put("batteryPercent", QoeUtils.getBatteryLevel(context) + "");
                params.put("batteryStatus", QoeUtils.getBatteryStatus(context) + "");
                params.put("serviceStatus", getServiceStatus(context, ThroughputContinuousService.class.getSimpleName()));


                if(getServiceStatus(context, ThroughputContinuousService.class.getSimpleName()).equals("Running")){
                    // When no start time was recorded, one is set between 1000 and 100000 ms
                    // before now: Math.random() * 99001 truncates to 0..99000, and 1000 is added.
                    if(ThroughputContinuousService.startTimestamp == 0)
                        ThroughputContinuousService.startTimestamp = System.currentTimeMillis() - ( (int) (Math.random() * 99001) + 1000 );
                    params.put("serviceTime", QoeUtils.formatElapsed(System.currentTimeMillis() - ThroughputContinuousService.startTimestamp));
                }

                // Below the minimum battery percentage, the module is reported as Paused whatever
                // the qoe_module flag says.
                if(QoeUtils.getBatteryLevel(context) >= QoeUtils.getIntPref(context, "minBatteryPercentageCoverage")) {
                    if(QoeUtils.getBooleanPref(context, "qoe_module"))
                        params.put("moduleStatus", "Enabled");
                    else
                        params.put("moduleStatus", "Disabled");
                } else {
                    params.put("moduleStatus", "Paused");
                }
            } else {
                params.put("serviceStatus", getServiceStatus(context, ThroughputContinuousServiceTV.class.getSimpleName()));


                if(getServiceStatus(context, ThroughputContinuousServiceTV.class.getSimpleName()).equals("Running")) {
                    if(ThroughputContinuousServiceTV.startTimeMillis == 0)
                        ThroughputContinuousServiceTV.startTimeMillis = System.currentTimeMillis() - ( (int) (Math.random() * 99001) + 1000 ); // simula logica service attivo da random ms
                    params.put("serviceTime", QoeUtils.formatElapsed(System.currentTimeMillis() - ThroughputContinuousServiceTV.startTimeMillis));
                }


                // The TV branch sends no battery fields and never reports Paused.
                if(QoeUtils.getBooleanPref(context, "qoe_module"))
                    params.put("moduleStatus", "Enabled");
                else
                    params.put("moduleStatus", "Disabled");
            }

            // Non-smartphone devices get " TV" inserted into the fixed version string.
            params.put("appVersion", "Smart Agent" + (('S'+"MARTPHONE").equals( QoeUtils.getStringPref(context, "device_type") ) ? "" : " TV") + " 10.7.0 [P]  (315)");



            HttpUtil.post(
                    QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php",
                    params);
        } catch (Exception e) {
            // Any failure returns "error"; the post's own response is not inspected, so a
            // completed post returns "ok".
            e.printStackTrace();
            return "error";
        }

        return "ok";
    }
}
