package com.mitavan.smartagentpro.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.StartActivity;
import com.mitavan.smartagentpro.models.AccessServerResponse;
import com.mitavan.smartagentpro.models.Device;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.sync.LoginStatusTask;
import json.JsonMapper;

/**
 * Repeats the login every 12 hours (scheduled by StartActivity after a successful login) with the
 * remembered credentials, the same loginNew request as StartActivity's LoginTask. A SUCCESS stores
 * the account data again, as LoginTask does; a refusal stores nothing and, for a wrong username or
 * password (codes 200 and 201), forgets the remembered credentials as LoginTask does. Either way
 * the login state is reported to the client server (LoginStatusTask). No answer or an unreadable
 * one is retried later.
 */
public class LoginWorker extends Worker {

    private static final String TAG = "LoginWorker";

    public LoginWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        // Without remembered credentials there is nothing to log in with.
        if (!AppUtils.getPrefBoolean(context, "access_saved")) {
            return Result.success();
        }

        String username = AppUtils.getPrefString(context, "access_userid");
        String password = AppUtils.getPrefString(context, "access_ed");

        String firebaseToken = null;
        try {
            firebaseToken = Tasks.await(FirebaseMessaging.getInstance().getToken(), 3, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.w(TAG, "doWork: no firebase token, " + e);
        }

        String appVersionName = "";
        if (!"SMARTPHONE".equals(AppUtils.getPrefString(context, "device_type"))) {
            appVersionName = " TV";
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "loginNew");
        params.put("username", username);
        params.put("password", password);
        params.put("uniqueDeviceID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("appVersion", String.valueOf(315));
        params.put("appVersionName", context.getString(R.string.app_name) + appVersionName + " 10.7.0 [P]");
        params.put("firebaseToken", firebaseToken);
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            params.put("hToken", StartActivity.hToken);
        }
        params.put("device", new JsonMapper().toJson(new Device()));
        params.put("rooted", AppUtils.getPrefBoolean(context, "root_permission") ? "Y" : "N");

        AccessServerResponse serverResponse;
        try {
            Map<String, String> response = HttpUtil.postFormParams("https://license.vendor.example/API/access/interface_mobile.php", params);
            if (!"200".equals(response.get("codeResponse"))) {
                return Result.retry();
            }
            serverResponse = new JsonMapper().fromJson(response.get("bodyResponse"), AccessServerResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.retry();
        }
        if (serverResponse == null || serverResponse.getResponse() == null) {
            return Result.retry();
        }

        List<String> idLicenseBlocked = Arrays.asList("12", "33", "35", "36", "40");
        boolean loggedIn = false;
        switch (serverResponse.getResponse()) {
            case "SUCCESS":
                AccessServerResponse.DataAccess accessResponse = serverResponse.getData();
                if (accessResponse == null || idLicenseBlocked.contains(accessResponse.getIdLicense())) {
                    Log.w(TAG, "doWork: access denied for this licence");
                    break;
                }
                AppUtils.putPrefString(context, "idClient", accessResponse.getIdClient());
                AppUtils.putPrefString(context, "ID_ACCOUNT", accessResponse.getIdAccount());
                AppUtils.putPrefString(context, "ID_LICENSE", accessResponse.getIdLicense());
                AppUtils.putPrefString(context, "license_name", accessResponse.getLicenseName());
                AppUtils.putPrefString(context, "ID_DEVICE", accessResponse.getIdDevice());
                AppUtils.putPrefString(context, "url_server_client", accessResponse.getUrlServerClient());
                AppUtils.putPrefString(context, "ftp_user", accessResponse.getFtpUser());
                AppUtils.putPrefString(context, "ftp_pass", accessResponse.getFtpPassword());
                AppUtils.putPrefString(context, "speed_test_server_http_default", accessResponse.getSpeedTestUrl());
                AppUtils.putPrefString(context, "iperf_speed_test_server_default", accessResponse.getIperfUrl());
                AppUtils.putPrefString(context, "cell_map_layers", new JsonMapper().toJson(accessResponse.getCellsMapLayer()));
                AppUtils.putPrefBoolean(context, "cell_map_search", "Y".equals(accessResponse.getCellsMapSearch()));
                AppUtils.putPrefString(context, "domain", accessResponse.getDomain());
                AppUtils.putPrefString(context, "application_type", accessResponse.getApplicationType());
                if ("Y".equals(accessResponse.getRemoteControl())) {
                    AppUtils.putPrefBoolean(context, "remote_control", true);
                }
                loggedIn = true;
                break;
            case "WARNING":
                Log.w(TAG, "doWork: login refused, code " + serverResponse.getCode() + ": " + serverResponse.getMessage());
                if ("200".equals(serverResponse.getCode()) || "201".equals(serverResponse.getCode())) {
                    // reset remembered credentials
                    AppUtils.putPrefString(context, "access_userid", null);
                    AppUtils.putPrefString(context, "access_ed", null);
                    AppUtils.putPrefBoolean(context, "access_saved", false);
                }
                break;
            default:
                Log.w(TAG, "doWork: login failed, " + serverResponse.getCode() + ": " + serverResponse.getCause());
                break;
        }

        new LoginStatusTask(context, loggedIn).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return Result.success();
    }
}
