package com.mitavan.smartagentpro.qoe.services;

import android.content.Context;
import android.content.Intent;

import com.mitavan.smartagentpro.qoe.models.SurveyInfo;
import com.mitavan.smartagentpro.qoe.models.Throughput;
import com.mitavan.smartagentpro.qoe.models.esayapi.EasyApiResponse;
import com.mitavan.smartagentpro.services.SurveyDataTvService;

import java.util.HashMap;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import json.JsonMapper;

/**
 * ThroughputService on TV boxes. The rows also carry the NAS data of the line (nasName, nasIp,
 * tguNumber, serviceTypeName), which fetchNasInfo looks up from the public IP.
 */
public class ThroughputServiceTV extends ThroughputService {

    /**
     * 0 while the service is not running.
     */
    public static long serviceStartTime;

    /**
     * The callers copy publicIp into lastCheckedIp before storing a new one, so fetchNasInfo can
     * tell whether the address changed.
     */
    public static String publicIp;
    public static String lastCheckedIp;

    public static String nasName;
    public static String nasIp;
    public static String nasStatusResponseCode;
    public static String tguNumber;
    public static String serviceTypeName;

    @Override
    protected void markStarted(long millis) {
        serviceStartTime = millis;
    }

    @Override
    protected void addIpInfo(Throughput throughput) {
        throughput.setISP(ispName);
        throughput.setPublicIP(publicIp);
        throughput.setNasName(nasName);
        throughput.setNasIp(nasIp);
        throughput.setNasStatusResponseCode(nasStatusResponseCode);
        throughput.setTguNumber(tguNumber);
        throughput.setServiceTypeName(serviceTypeName);
    }

    /**
     * A TV has no notification shade to tap: the fired trigger's survey opens as SurveyDataTvService's
     * overlay, driven by the remote, with the extras StartTriggerTask sent and the survey's id, name and
     * info from surveyInfo.
     */
    @Override
    protected void showSurveyNotification(Intent intent) {
        SurveyInfo surveyInfo = new JsonMapper().fromJson(intent.getStringExtra("surveyInfo"), SurveyInfo.class);
        Intent overlay = new Intent(this, SurveyDataTvService.class).putExtras(intent);
        overlay.putExtra("idSurvey", surveyInfo.getId());
        overlay.putExtra("titleIT", surveyInfo.getName());
        overlay.putExtra("messageIT", surveyInfo.getInfo());
        startService(overlay);
    }

    /**
     * Asks the client server ("getNas") for the NAS data of the given public IP, only for ISP
     * names containing "Telecom" and only when the IP changed or no NAS is known yet. Network
     * I/O: call it off the UI thread.
     */
    public static void fetchNasInfo(Context context, String ip, String isp) {
        if (isp.contains("Telecom")) {
            if (!ip.equals(lastCheckedIp) || nasName == null) {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "getNas");
                    params.put("publicIP", ip);
                    Map<String, String> response = HttpUtil.postFormParams(
                            AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php",
                            params);
                    EasyApiResponse easyApiResponse = new JsonMapper().fromJson(response.get("bodyResponse"), EasyApiResponse.class);
                    if (easyApiResponse.getFault() == null) {
                        nasName = easyApiResponse.getPresenceInfo().get(0).getNasName();
                        nasIp = easyApiResponse.getPresenceInfo().get(0).getNasIp();
                        nasStatusResponseCode = "OK";
                        tguNumber = easyApiResponse.getTechnicalInfo().getTgu();
                        serviceTypeName = easyApiResponse.getTechnicalInfo().getTkProfile().get(0).getServiceType().getName();
                    } else {
                        nasName = null;
                        nasIp = null;
                        nasStatusResponseCode = easyApiResponse.getFault().getStatus();
                        tguNumber = null;
                        serviceTypeName = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nasName = null;
                    nasIp = null;
                    nasStatusResponseCode = "API Unreachable";
                    tguNumber = null;
                    serviceTypeName = null;
                }
            }
        }
    }
}
