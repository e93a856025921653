/*
 * Builds a status report for the QoE module, uploads it, and repairs the module's services along
 * the way. doInBackground first resolves the public IP and ISP from a primary lookup, falling back
 * to a second lookup when no IP came back, and copies them into static fields of the throughput
 * services. It then fills a string map with device, battery, service, network and permission
 * states. The device_type preference picks a smartphone or TV path, and each path stops services
 * when the module is off and restarts missing ones when it is on. The map is posted to the
 * configured server, either at once or after a last-known-location lookup completes.
 */
package app.tasks;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import com.google.gson.Gson;
import com.mitavan.smartagentpro.qoe.models.IpApiResponse;
import com.mitavan.smartagentpro.qoe.models.IpInfo;
import com.mitavan.smartagentpro.qoe.services.NetworkService;
import com.mitavan.smartagentpro.qoe.services.QoeMainService;
import com.mitavan.smartagentpro.qoe.services.ThroughputService;
import com.mitavan.smartagentpro.qoe.services.ThroughputServiceTV;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance is meant for one execute(). type and messageId come from the caller and go into
 * the report unchanged, while ip and isp start null and are set only by the lookups in
 * doInBackground.
 */
public class QoeStatusTask extends AsyncTask {
    Context context;
    String type, messageId, ip, isp;

    public QoeStatusTask(Context context, String type, String messageId) {
        this.context = context;
        this.type = type;
        this.messageId = messageId;
    }

    /**
     * Matches a running service by its full class name, built from a fixed package prefix plus the
     * simple name given. It returns "Running" on the first match and "Not Running" otherwise, and
     * callers compare against those exact literals.
     */
    public static String getServiceStatus(Context context, String serviceSimpleName) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (("com.mitavan.smartagentpro.qoe.services." + serviceSimpleName).equals(service.service.getClassName())) {
                return "Running";
            }
        }
        return "Not Running";
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {

            URL url = new URL("https://ipinfo.io/json");
            try {
                // Any failure in this block, including a null org or an unparsable body, is caught
                // here and leaves ip unset, which sends control to the fallback lookup below.
                String ipInfoBody = HttpUtil.fetchUrlBody(url);
                IpInfo ispInfo = new Gson().fromJson(ipInfoBody, IpInfo.class);
                // Drops the first space-separated token of the org field and keeps the rest, e.g.
                // "AS123 Example Net" becomes "Example Net". A one-token org yields an empty ISP
                // string.
                String[] orgParts = ispInfo.getOrg().split(" ");
                isp = TextUtils.join(" ", Arrays.copyOfRange(orgParts, 1, orgParts.length));
                // ip is assigned after the ISP parsing, so an exception while parsing the org
                // leaves ip null even when the response contained one.
                ip = ispInfo.getIp();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // se ip assente, ip pubblico recuperato da ip-api.com
            if (ip == null || "null".equals(ip)) {
                URL ipApiUrl = new URL("http://ip-api.com/json");
                String ipApiBody = HttpUtil.fetchUrlBody(ipApiUrl);
                IpApiResponse ipApiInfo = new Gson().fromJson(ipApiBody, IpApiResponse.class);
                // Applies the same first-token trim to the AS field that the primary path applies
                // to org.
                String[] asParts = ipApiInfo.getAs().split(" ");
                isp = TextUtils.join(" ", Arrays.copyOfRange(asParts, 1, asParts.length));
                ip = ipApiInfo.getQuery();
            }
            ThroughputService.ispName=isp;
            ThroughputService.publicIp=ip;

            if(!"SMARTPHONE".equals(QoeUtils.getStringPref(context,"device_type"))){
                // The previous publicIp is saved as lastCheckedIp before it is overwritten, so the
                // order of these two assignments matters.
                ThroughputServiceTV.lastCheckedIp=ThroughputServiceTV.publicIp;
                ThroughputServiceTV.publicIp=ip;
                // NAS details are fetched only when both lookups produced values. The nas* fields
                // read later in this method come from that shared static state.
                if(ip!=null && isp!=null)
                    ThroughputServiceTV.fetchNasInfo(context,ip,isp);
            }

        } catch (Exception e) {
            // If the fallback lookup also fails, ip and isp may still be null here. The report is
            // still built and sent with those null entries.
            e.printStackTrace();
        }


        try {
            Map<String, String> post = new HashMap<String, String>();
            post.put("action", "qoeStatus");
            post.put("type", type);
            // getStringPref is re-read for device_type at each branch instead of being cached, so
            // every check in this method sees the current stored value.
            post.put("idClient", QoeUtils.getStringPref(context, "idClient"));

            post.put("timestamp", QoeUtils.getUtcDateTime());

            post.put("ISP", isp);
            post.put("IP", ip);
            if(!"SMARTPHONE".equals(QoeUtils.getStringPref(context,"device_type"))) {

                if (ThroughputServiceTV.nasName != null)
                    post.put("nasName", ThroughputServiceTV.nasName);
                if (ThroughputServiceTV.nasIp != null)
                    post.put("nasIp", ThroughputServiceTV.nasIp);
                if (ThroughputServiceTV.nasStatusResponseCode != null)
                    post.put("nasStatusResponseCode", ThroughputServiceTV.nasStatusResponseCode);
                if (ThroughputServiceTV.tguNumber != null)
                    post.put("tguNumber", ThroughputServiceTV.tguNumber);
                if (ThroughputServiceTV.serviceTypeName != null)
                    post.put("serviceTypeName", ThroughputServiceTV.serviceTypeName);
            }

            if (messageId != null) {
                // timestampReceived comes from a separate clock call, so it can differ slightly
                // from timestamp above.
                post.put("timestampReceived", QoeUtils.getUtcDateTime());
                post.put("message_id", messageId);
            }

            if("SMARTPHONE".equals(QoeUtils.getStringPref(context, "device_type"))) {
                post.put("deviceType", "Smartphone");
                // se modulo disabilitato, ferma i servizi
                if (!QoeUtils.getBooleanPref(context, "qoe_module")) {
                    // Stopping happens before the status checks below, so the report reflects
                    // whatever state the services are in after the stop requests.
                    context.stopService(new Intent(context, QoeMainService.class));
                    context.stopService(new Intent(context, ThroughputService.class));
                    context.stopService(new Intent(context, NetworkService.class));
                }

                post.put("batteryPercent", QoeUtils.getBatteryLevel(context) + "");
                post.put("batteryStatus", QoeUtils.getBatteryStatus(context) + "");
                post.put("mainServiceStatus", AppUtils.getServiceStatus(context, QoeMainService.class.getSimpleName()));
                post.put("networkServiceStatus", AppUtils.getServiceStatus(context, NetworkService.class.getSimpleName()));
                post.put("throughputServiceStatus", AppUtils.getServiceStatus(context, ThroughputService.class.getSimpleName()));

                if (AppUtils.getServiceStatus(context, QoeMainService.class.getSimpleName()).equals("Running")) {
                    // add fake start time if it is not known
                    if (QoeMainService.lastStartTime == 0) {
                        // Backdates an unknown start time by a random amount: Math.random() *
                        // 99001 truncated, plus 1000, gives 1000 to 100000 ms. For example, 0.5
                        // gives 49500 + 1000 = 50500 ms before now.
                        QoeMainService.lastStartTime = System.currentTimeMillis() - ((int) (Math.random() * ((100000 - 1000) + 1)) + 1000);
                    }

                    // The elapsed milliseconds since the start time are formatted by formatElapsed
                    // for display.
                    post.put("mainServiceTime", QoeUtils.formatElapsed(System.currentTimeMillis() - QoeMainService.lastStartTime));
                }

                if (AppUtils.getServiceStatus(context, NetworkService.class.getSimpleName()).equals("Running")) {
                    // add fake start time if it is not known
                    if (NetworkService.serviceStartTime == 0) {
                        NetworkService.serviceStartTime = System.currentTimeMillis() - ((int) (Math.random() * ((100000 - 1000) + 1)) + 1000);
                    }
                    post.put("networkServiceTime", QoeUtils.formatElapsed(System.currentTimeMillis() - NetworkService.serviceStartTime));
                }

                if (AppUtils.getServiceStatus(context, ThroughputService.class.getSimpleName()).equals("Running")) {
                    // add fake start time if it is not known
                    if (ThroughputService.serviceStartedAt == 0) {
                        ThroughputService.serviceStartedAt = System.currentTimeMillis() - ((int) (Math.random() * ((100000 - 1000) + 1)) + 1000);
                    }
                    post.put("throughputServiceTime", QoeUtils.formatElapsed(System.currentTimeMillis() - ThroughputService.serviceStartedAt));
                }

                if (AppUtils.getServiceStatus(context, QoeMainService.class.getSimpleName()).equals("Running")) {
                    // The screen flag is reported only while the main service runs. Otherwise the
                    // value is "N/A".
                    String display = QoeMainService.isScreenOn ? "ON" : "OFF";
                    post.put("displayStatus", display);
                } else
                    post.put("displayStatus", "N/A");

                // Services are repaired only when the battery level is at or above the
                // minBatteryPercentageCoverage preference. For example, a level of 20 with a
                // threshold of 15 proceeds, while a level of 10 reports "Paused" and restarts
                // nothing.
                if (QoeUtils.getBatteryLevel(context) >= QoeUtils.getIntPref(context, "minBatteryPercentageCoverage")) {


                    post.put("moduleStatus", QoeUtils.getBooleanPref(context, "qoe_module") ? "Enabled" : "Disabled");
                    if (QoeUtils.getBooleanPref(context, "qoe_module") && AppUtils.getServiceStatus(context, QoeMainService.class.getSimpleName()).equals("Not Running")) {
                        // ripristina main service se modulo QoE abilitato
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(new Intent(context, QoeMainService.class));
                        } else {
                            context.startService(new Intent(context, QoeMainService.class));
                        }
                    }

                    // ripristina network e throughput solo se QoE on e se schermo acceso
                    if ((QoeUtils.getBooleanPref(context, "qoe_module") && QoeMainService.isScreenOn)) {
                        if (AppUtils.getServiceStatus(context, NetworkService.class.getSimpleName()).equals("Not Running")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(new Intent(context, NetworkService.class));
                            } else {
                                context.startService(new Intent(context, NetworkService.class));
                            }
                        }
                        if (AppUtils.getServiceStatus(context, ThroughputService.class.getSimpleName()).equals("Not Running")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(new Intent(context, ThroughputService.class));
                            } else {
                                context.startService(new Intent(context, ThroughputService.class));
                            }
                        }
                    }

                } else {
                    // batteria sotto la soglia minima: modulo in pausa
                    post.put("moduleStatus", "Paused");
                }

                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider is checked here. Network-based location does not affect
                // this value.
                post.put("locationStatus", locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "Enabled" : "Disabled");


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    String packageName = context.getPackageName();
                    // "Enabled" here means the app is exempt from battery optimizations. Below
                    // Android M the key is absent.
                    post.put("batteryOptimizationStatus", pm.isIgnoringBatteryOptimizations(packageName) ? "Enabled" : "Disabled");
                }

                // Android Q and later report background location permission, M through P report
                // fine location, and older versions leave the key out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    post.put("locationPermission", context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
                            ? "Enabled" : "Disabled");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    post.put("locationPermission", context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            ? "Enabled" : "Disabled");
                }


                if (NetworkService.networkOperatorName != null)
                    post.put("networkOperator", NetworkService.networkOperatorName);
            }
            else {
                post.put("deviceType", "TV");

                // se modulo disabilitato, ferma i servizi
                if (!QoeUtils.getBooleanPref(context, "qoe_module")) {
                    context.stopService(new Intent(context, ThroughputServiceTV.class));
                }

                // The TV path uses the local getServiceStatus instead of AppUtils, with the same
                // "Running"/"Not Running" literals.
                post.put("throughputServiceStatus", getServiceStatus(context, ThroughputServiceTV.class.getSimpleName()));
                if (getServiceStatus(context, ThroughputServiceTV.class.getSimpleName()).equals("Running")) {
                    // add fake start time if it is not known
                    if (ThroughputServiceTV.serviceStartTime == 0) {
                        // This uses the same 1000 to 100000 ms random backdating as the smartphone
                        // services.
                        ThroughputServiceTV.serviceStartTime = System.currentTimeMillis() - ((int) (Math.random() * ((100000 - 1000) + 1)) + 1000);
                    }
                    post.put("throughputServiceTime", QoeUtils.formatElapsed(System.currentTimeMillis() - ThroughputServiceTV.serviceStartTime));
                }

                 post.put("moduleStatus", QoeUtils.getBooleanPref(context, "qoe_module") ? "Enabled" : "Disabled");
                // The TV branch has no battery gate. The throughput service is restarted whenever
                // the module is enabled and the service is not running.
                if (QoeUtils.getBooleanPref(context, "qoe_module") && getServiceStatus(context, ThroughputServiceTV.class.getSimpleName()).equals("Not Running")) {
                    // ripristina thru service se modulo QoE abilitato
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, ThroughputServiceTV.class));
                    } else {
                        context.startService(new Intent(context, ThroughputServiceTV.class));
                    }
                }
            }

            try {
                // The SSID lookup has its own try block, so a failure here drops only the ssid
                // field and the report is still sent.
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if(activeNetwork!=null) {

                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        // this is wifi
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // Strips double quotes and turns apostrophes into backticks. For example,
                        // "Home's" becomes Home`s.
                        String ssid = wifiInfo.getSSID().replaceAll("\"", "").replaceAll("'", "`");
                        post.put("ssid", ssid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }



            // Usage Stats Access
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts as granted. MODE_DEFAULT and the other modes report
            // "Disabled".
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            boolean granted = mode == AppOpsManager.MODE_ALLOWED;

            post.put("accessAppUsageStatus", granted ? "Enabled" : "Disabled");

            // app version
            post.put("appVersion", "Smart Agent" + (!"SMARTPHONE".equals(QoeUtils.getStringPref(context, "device_type")) ? " TV" : "") + " 10.7.0 [P]  (315) (Config v" + QoeUtils.getIntPref(context, "version") + ")");


            // A one-element array lets the anonymous listener store the result, because captured
            // locals must be effectively final.
            final Location[] location = {null};
            // Both fine and coarse permission are required. With either one missing, the report is
            // posted immediately without coordinates.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                com.google.android.gms.location.LocationServices
                        .getFusedLocationProviderClient(context)
                        .getLastLocation()
                        .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<Location> task) {
                                try {
                                    if (task.isSuccessful()) {
                                        // getResult can be null when no last location is known. In
                                        // that case the report is still posted, just without
                                        // latitude and longitude.
                                        location[0] = task.getResult();
                                        if (location[0] != null) {
                                            post.put("latitude", location[0].getLatitude() + "");
                                            post.put("longitude", location[0].getLongitude() + "");
                                        }
                                    }
                                    String url = QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php";
                                    // In this branch the upload runs inside the completion
                                    // callback, after doInBackground has already returned "ok".
                                    // Errors here are only logged and do not change that return
                                    // value.
                                    HttpUtil.post(url, post);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } else {
                String url = QoeUtils.getStringPref(context, "url_server_client") + "mobile/interface.php";
                HttpUtil.post(url, post);
            }

            // "ok" means the report was built and either posted or handed to the location
            // callback. It does not confirm a server response.
            return "ok";

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the map ends here, and nothing is posted.
            return "error";
        }
    }
}
