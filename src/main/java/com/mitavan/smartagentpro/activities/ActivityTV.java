/*
 * Runs a TV sign-in and first-run setup flow built from leanback guided steps: a login form, a
 * licence-agreement screen, a usage-access prompt and an optional monitoring-module prompt, then
 * hands over to MainActivityTV. Login runs in LoginTask, which posts the credentials, device id
 * and Firebase messaging token as form parameters and stores the account data returned on success
 * in preferences. After a successful login, showNextStep picks the first unfinished step from the
 * persisted "eula" and "qoe_module" flags and the live usage-stats permission, so steps already
 * completed are skipped. The nested static steps and tasks reach the activity, fragment manager
 * and login widgets through static fields that onCreate and the step callbacks fill in, so those
 * must run before any helper that reads them.
 */
package com.mitavan.smartagentpro.activities;

import static app.settings.AppUtils.getPrefBoolean;
import static app.settings.AppUtils.getPrefString;
import static app.settings.AppUtils.putPrefBoolean;
import static app.settings.AppUtils.putPrefString;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.tasks.FetchConfigTask;
import app.tasks.SetAlarmTask;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.AccessServerResponse;
import com.mitavan.smartagentpro.models.Device;
import com.mitavan.smartagentpro.qoe.services.ThroughputServiceTV;

import com.google.android.gms.tasks.OnSuccessListener;
import json.JsonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActivityTV extends FragmentActivity {

    /**
     * Static references set in onCreate so the nested static fragments and tasks can reach the
     * current activity, its fragment manager and a context; each new activity instance overwrites
     * them.
     */
    private static ActivityTV activityInstance;
    private static FragmentManager fragmentManager;
    static LayoutInflater layoutInflater;
    private static Context appContext;
    /**
     * Account client id taken from the last successful login; UpdateInstallDateTask sends it to
     * the server.
     */
    public static String clientId;
    /**
     * Filled in by LoginStep when it builds its actions; the typed text is read back from each
     * action's description.
     */
    static GuidedAction usernameAction, passwordAction;
    /**
     * The login button (id 2) and the LoginStep instance that owns it, kept so showLoginMessage
     * can disable and redraw the button from outside the fragment.
     */
    static GuidedAction loginAction;
    static LoginStep loginStep;

    /**
     * Builds a plain guided action with the given id, title and description and appends it to the
     * list; the step's click handler tells actions apart by that id.
     */
    private static void addAction(Context context, List<GuidedAction> list, long id, String title, String description){
        list.add(new GuidedAction.Builder(context)
                .id(id)
                .title(title)
                .description(description)
                .build());
    }

    /**
     * Builds a language choice with a flag icon; the id given here is what
     * EulaStep.onGuidedActionClicked switches on (13 or 14).
     */
    private static void addCheckableAction(Context context, List<GuidedAction> list, int iconId, String label, int id, boolean checked){
        // all language actions share check set 10, so only one can be checked
        GuidedAction item = new GuidedAction.Builder(context)
                .title(label)
                .id(id)
                .checkSetId(10)
                .icon(iconId)
                .build();
        item.setChecked(checked);
        list.add(item);
    }

    /**
     * Chooses the next setup screen in a fixed order: licence agreement, then usage access, then
     * the monitoring module, then the main activity. For example, a user who accepted the
     * agreement earlier but has not granted usage access goes straight to AppUsageStep. Each step
     * is pushed onto the back stack with GuidedStepSupportFragment.add.
     */
    private static void showNextStep(){
        if (!getPrefBoolean(appContext,"eula"))
            GuidedStepSupportFragment.add(fragmentManager, new EulaStep());
        else if(!hasUsageAccess())
            GuidedStepSupportFragment.add(fragmentManager, new AppUsageStep());
        else if(!getPrefBoolean(appContext,"qoe_module"))
            GuidedStepSupportFragment.add(fragmentManager, new QoeModuleStep());
        else
            openMainActivity();
    }

    /**
     * Asks AppOpsManager whether the usage-stats operation is allowed for this process's uid and
     * the hard-coded package name. Only MODE_ALLOWED counts, so an ignored or default mode reads
     * as no access. It goes through activityInstance, so onCreate must have run first.
     */
    private static boolean hasUsageAccess(){
        AppOpsManager appOps = (AppOpsManager) activityInstance.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), "com.mitavan.smartagentpro");
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Scans the running services and matches each full class name against the QoE services package
     * prefix joined with the simple name given, e.g. "ThroughputServiceTV" becomes
     * com.mitavan.smartagentpro.qoe.services.ThroughputServiceTV.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName){
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals("com.mitavan.smartagentpro.qoe.services." + serviceClassName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Starts MainActivityTV from the stored activity context and finishes this activity once its
     * exit transition ends, so the setup flow is no longer on the back stack.
     */
    private static void openMainActivity(){
        Intent mainActivity = new Intent(appContext, MainActivityTV.class);
        appContext.startActivity(mainActivity);
        activityInstance.finishAfterTransition();
    }

    /**
     * Schedules alarms through SetAlarmTask on each call, then starts the throughput service only
     * if it is not already running and usage access is granted. On Android O and later it uses
     * startForegroundService, which the platform requires for starting a service from the
     * background.
     */
    public static void launchQoeServices(Context context) {
        Log.e("TV", "------------------------------------- launchServicesQoE: START");

        new SetAlarmTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if(!isServiceRunning(context, ThroughputServiceTV.class.getSimpleName())) {
            if(hasUsageAccess()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(new Intent(context, ThroughputServiceTV.class));
                else
                    context.startService(new Intent(context, ThroughputServiceTV.class));
            }
        }
    }

    /**
     * Shows the server result as a long toast "title - message" and turns the login button off
     * again, so the user has to edit a field to re-enable it. The type and messageId arguments are
     * not read here.
     */
    public static void showLoginMessage(String type, String title, String message, String messageId){
        Toast.makeText(appContext, title + " - " + message, Toast.LENGTH_LONG).show();
        loginAction.setEnabled(false);
        // Button actions need an explicit change notification for the disabled state to show on
        // screen; the position is looked up by the button's id, 2.
        loginStep.notifyButtonActionChanged(loginStep.findButtonActionPositionById(2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login step is added as the root fragment only on a fresh start; on recreation the
        // fragment manager restores it.
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, loginStep = new LoginStep(), android.R.id.content);
        }
        appContext = this;
        activityInstance = this;
        fragmentManager = getSupportFragmentManager();
        layoutInflater = getLayoutInflater();

        // With credentials saved by an earlier successful login, the stored username and password
        // are submitted at once without waiting for user input. The fourth argument "true" is
        // non-null, so the credentials are saved again on success.
        if(getPrefBoolean(getApplicationContext(), "access_saved"))
            new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                    getPrefString(getApplicationContext(), "access_userid"),
                    getPrefString(getApplicationContext(), "access_ed"),
                    getPrefString(getApplicationContext(), "idClient"), "true"});
    }

    /**
     * Login form with editable username and password fields and one login button that starts
     * disabled.
     */
    public static class LoginStep extends GuidedStepSupportFragment {
        @Override
        public long onGuidedActionEditedAndProceed(GuidedAction action) {
            // The button is enabled only after an edit when both fields hold text (non-null
            // descriptions); the redraw is requested the same way as in showLoginMessage.
            if((action.getId() == 0 || action.getId() == 1)
                    && usernameAction.getDescription() != null
                    && passwordAction.getDescription() != null){
                loginAction.setEnabled(true);
                notifyButtonActionChanged(findButtonActionPositionById(2));
            }
            return super.onGuidedActionEditedAndProceed(action);
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.app_name);
            String description = getString(R.string.start_tv_login_description);
            Drawable icon = getActivity().getDrawable(R.mipmap.ic_launcher);
            return new GuidanceStylist.Guidance(title, description, "", icon);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Both fields keep their input in the action description; the password uses the
            // text-password input type for both display and editing so the characters are masked.
            usernameAction = new GuidedAction.Builder(getActivity())
                    .title(getString(R.string.start_tv_login_username))
                    .editable(true)
                    .descriptionEditable(true)
                    .build();

            passwordAction = new GuidedAction.Builder(getActivity())
                    .title(getString(R.string.start_tv_login_password))
                    .editable(true)
                    .descriptionEditable(true)
                    .descriptionInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .descriptionEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .build();

            actions.add(usernameAction);
            actions.add(passwordAction);
        }

        @Override
        public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Id 2 is what onGuidedActionClicked, showLoginMessage and the edit handler use to
            // find this button.
            loginAction = new GuidedAction.Builder(getActivity())
                    .id(2)
                    .title(getString(R.string.start_tv_login_button))
                    .enabled(false)
                    .build();
            actions.add(loginAction);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // If a field was never filled its description is null, toString throws, and the
            // exception is only printed, so no login starts.
            if (action.getId() == 2) {
                try {
                    new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                            usernameAction.getDescription().toString(),
                            passwordAction.getDescription().toString(),
                            getPrefString(getActivity(), "idClient"), "rememberme"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int onProvideTheme() {
            return R.style.Theme_Leanback_GuidedStep;
        }
    }
    /**
     * Runs one login round trip. onPreExecute on the UI thread shows a blocking progress dialog
     * and collects the device id and Firebase token, doInBackground posts the form, and
     * onPostExecute on the UI thread reads the JSON reply and either shows a message or saves the
     * account and moves on.
     */
    private static class LoginTask extends AsyncTask<String, String, String>{
        ProgressDialog progressDialog;
        /**
         * username and password are kept so onPostExecute can save them; rememberMe is the fourth
         * argument, and any non-null value turns on saving.
         */
        String username, password, rememberMe = null, deviceId;
        /**
         * Written by the Firebase success callback on the main thread and read by the background
         * thread, hence volatile.
         */
        volatile String firebaseToken;
        /**
         * Becomes " TV" unless the "device_type" preference is "SMARTPHONE", and is added to the
         * app name sent as appVersionName.
         */
        String deviceSuffix = "";

        @Override
        protected String doInBackground(String... args) {
            username = args[0];
            password = args[1];
            rememberMe = args[3];

            // Waits for the token in 100 ms steps up to 50 times, about 5 seconds in all; if it
            // has not arrived, the request is sent with a null firebaseToken.
            int count = 0;
            while(firebaseToken == null && count < 50){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;
            }

            Map<String, String> params = new HashMap<>();
            params.put("action", "login");
            params.put("username", username);
            params.put("password", password);
            params.put("uniqueDeviceID", deviceId);
            params.put("appVersion", String.valueOf(315));
            params.put("appVersionName", appContext.getString(R.string.app_name) + deviceSuffix + " 10.7.0 [P]");
            params.put("firebaseToken", firebaseToken);
            // The device description is sent as a JSON string produced by JsonMapper from a new
            // Device object.
            params.put("device", new JsonMapper().toJson(new Device()));
            params.put("rooted", "N");

            Map<String, String> response;
            // On a "200" codeResponse the raw body is returned for onPostExecute to parse. Any
            // exception, including a missing codeResponse entry, returns "error".
            try {
                long now = System.currentTimeMillis();
                String url = "https://license.agentvendor.example/API/access/interface_mobile.php";
                response = HttpUtil.postFormParams(url, params);
                while (System.currentTimeMillis() - now < 120000) {
                    if (response.get("codeResponse").equals("200")) {
                        return response.get("bodyResponse");
                    }
                    Thread.sleep(500);
                }
                return "error";
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog uses the activity context and cannot be cancelled; if showing it throws,
            // the error is printed and login goes on.
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setTitle("Login");
            progressDialog.setMessage(appContext.getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Try to get the device UNIQUE ID
            deviceId = Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Token retrieval is asynchronous; doInBackground polls firebaseToken until this
            // listener sets it or the wait runs out.
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String tokenFCM) {
                            firebaseToken = tokenFCM;
                        }
                    });
            if(!"SMARTPHONE".equals(getPrefString(appContext,"device_type")))
                deviceSuffix = " TV";
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first so it is gone whatever the outcome below.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Parsing and every branch below share one catch, so an unparsable body such as
            // "error", or a null field that gets dereferenced, ends in the generic "Login failed"
            // toast.
            try {
                AccessServerResponse response = new JsonMapper().fromJson(result, AccessServerResponse.class);

                // The top-level response is ERROR, WARNING or SUCCESS; any other value leaves the
                // screen as it is with the button still enabled.
                switch (response.getResponse()) {
                case "ERROR":
                    showLoginMessage("FAIL", "Error "+response.getCode(), response.getCause(), "login");
                    break;
                case "WARNING":
                    switch (response.getCode()) {
                        // Wrong username (200) and wrong password (201) also clear the saved
                        // credentials and the saved flag, so the next launch does not try them
                        // again automatically.
                        case "200":
                            showLoginMessage("WARNING", "Wrong Username (Code " + response.getCode() + ")", response.getMessage(), "login");
                            putPrefString(appContext, "access_userid", null);
                            putPrefString(appContext, "access_ed", null);
                            putPrefBoolean(appContext, "access_saved", false);
                            break;
                        case "201":
                            showLoginMessage("WARNING", "Wrong Password (Code " + response.getCode() + ")", response.getMessage(), "login");
                            putPrefString(appContext, "access_userid", null);
                            putPrefString(appContext, "access_ed", null);
                            putPrefBoolean(appContext, "access_saved", false);
                            break;
                        // Codes 202 to 206 and 208 to 210 only show a message and leave saved
                        // credentials untouched; 209 passes "registration" as the message id.
                        case "202": // Disabled license
                            showLoginMessage("WARNING", "License Disabled (Code " + response.getCode() + ")", response.getMessage(), "login");
                            break;
                        case "203": // Disabled account
                            showLoginMessage("WARNING", "Account Disabled (Code " + response.getCode() + ")", response.getMessage(), "login");
                            break;
                        case "204": // Server under manteinance
                            showLoginMessage("WARNING", "Server Under Manteinance (Code " + response.getCode() + ")", response.getMessage(), "login");
                            break;
                        case "205": // No more licences available
                            showLoginMessage("WARNING", "No More License Available (Code " + response.getCode() + ")", response.getMessage(), "login");
                            break;
                        case "206":
                            showLoginMessage("WARNING", "Client Disabled (Code " + response.getCode() + ")", response.getMessage(), "login");
                            break;
                        // Code 207 saves the credentials but shows nothing and does not call
                        // showNextStep, so the flow stays on the login screen.
                        case "207":
                            if (rememberMe != null) {
                                putPrefString(appContext, "access_userid", username);
                                putPrefString(appContext, "access_ed", password);
                                putPrefBoolean(appContext, "access_saved", true);
                            }
                            break;
                        case "208": // Account not approved
                            showLoginMessage("WARNING", "Account not approved (Code " + response.getCode() + ")", response.getMessage(), "login");
                            break;
                        case "209": // Expired Credentials
                            showLoginMessage("WARNING", "Expired Credentials (Code " + response.getCode() + ")", response.getMessage(), "registration");
                            break;
                        case "210":
                            showLoginMessage("WARNING", "Account Disabled (Code " + response.getCode() + ")", response.getMessage(), "login");
                            break;

                        default:
                            showLoginMessage("WARNING", "Code " + response.getCode(), response.getMessage(), "login");
                            break;
                    }
                    break;
                case "SUCCESS":
                    AccessServerResponse.DataAccess data = response.getData();
                    // If the returned licence id is in this fixed list, the method returns without
                    // saving anything or advancing, and the screen stays as it is.
                    List<String> blacklistLicenses = new ArrayList<String>();
                    blacklistLicenses.add("12");
                    blacklistLicenses.add("33");
                    blacklistLicenses.add("35");
                    blacklistLicenses.add("36");
                    blacklistLicenses.add("40");
                    if (blacklistLicenses.contains(data.getIdLicense())) {
                        // License blocked
                        return;
                    }

                    // Both callers pass a non-null fourth argument, so a successful login always
                    // stores the username, password and saved flag for the next start.
                    if (rememberMe != null) {
                        putPrefString(appContext, "access_userid", username);
                        putPrefString(appContext, "access_ed", password);
                        putPrefBoolean(appContext, "access_saved", true);
                    }

                    // The client id is kept both in the static field, for UpdateInstallDateTask in
                    // this process, and in preferences, where the login button reads it for later
                    // logins.
                    ActivityTV.clientId = data.getIdClient();
                    // Save account details
                    putPrefString(appContext, "idClient", data.getIdClient());
                    putPrefString(appContext, "ID_ACCOUNT", data.getIdAccount());
                    putPrefString(appContext, "ID_LICENSE", data.getIdLicense());
                    putPrefString(appContext, "license_name", data.getLicenseName());
                    putPrefString(appContext, "ID_DEVICE", data.getIdDevice());
                    putPrefString(appContext, "url_server_client", data.getUrlServerClient());
                    putPrefString(appContext, "ftp_user", data.getFtpUser());
                    putPrefString(appContext, "ftp_pass", data.getFtpPassword());
                    putPrefString(appContext, "speed_test_server_http_default", data.getSpeedTestUrl());
                    putPrefString(appContext, "iperf_speed_test_server_default", data.getIperfUrl());
                    // The map layers are stored as a JSON string; "cell_map_search" is true only
                    // for "Y", and a null value gives false.
                    putPrefString(appContext, "cell_map_layers", new JsonMapper().toJson(data.getCellsMapLayer()));
                    putPrefBoolean(appContext, "cell_map_search", "Y".equals(data.getCellsMapSearch()));
                    putPrefString(appContext, "domain", data.getDomain());

                    // remote_control is only ever set to true here; a later "N" does not clear an
                    // earlier true.
                    if (data.getRemoteControl().equals("Y")) {
                        putPrefBoolean(appContext, "remote_control", true);
                    }

                    // Runs only after the account data is saved, so every following step can read
                    // those preferences.
                    showNextStep();
                break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(appContext, "Login failed", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Shows the first progress value as the dialog message.
            String message = progress[0];
            super.onProgressUpdate(progress);
            progressDialog.setMessage(message);

        }
    }

    /**
     * Licence-agreement screen with accept and decline buttons and a choice between English and
     * Italian text. Both texts sit in the custom guidance layout, and only one is visible at a
     * time.
     */
    public static class EulaStep extends GuidedStepSupportFragment {
        /**
         * Static and shared by all instances; onCreateActions overwrites the names with localized
         * strings and the check flags with the current locale each time it runs.
         */
        private static final String[] languageNames = {"English", "Italian"};
        /**
         * These ids must match cases 13 and 14 in onGuidedActionClicked; all four arrays are read
         * by the same index.
         */
        private static final int[] languageIds = {13, 14};
        private static final int[] languageFlags = {R.mipmap.flag_uk, R.mipmap.flag_italy};
        private static final boolean[] languageChecked = {true, false};

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.start_tv_eula_title);
            String appName = getString(R.string.app_name);
            // The description is left null because the agreement text comes from the custom layout
            // returned by onCreateGuidanceStylist.
            return new GuidanceStylist.Guidance(title, null, appName, null);
        }

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            // Replaces the default guidance layout with eula_guidance, which holds both the
            // English and Italian text blocks.
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.eula_guidance;
                }
            };
        }

        @Override
        public void onResume() {
            super.onResume();
            // The text is chosen again on every resume from the device language: "it" shows
            // Italian, any other language shows English, even if the user picked the other
            // language before.
            if(Locale.getDefault().getLanguage().equals("it")){
                View viewIta = getView().findViewById(R.id.layoutEulaText_ita);
                getView().findViewById(R.id.layoutEulaText_eng).setVisibility(View.GONE);
                viewIta.setVisibility(View.VISIBLE);
            }else{
                View viewIta = getView().findViewById(R.id.layoutEulaText_ita);
                getView().findViewById(R.id.layoutEulaText_eng).setVisibility(View.VISIBLE);
                viewIta.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            languageNames[0] = getString(R.string.start_tv_eula_english);
            languageNames[1] = getString(R.string.start_tv_eula_italian);
            // The preselected language follows the same locale rule as onResume, so the ticked
            // option matches the text shown.
            if(Locale.getDefault().getLanguage().equals("it")) {
                languageChecked[0] = false;
                languageChecked[1] = true;
            }else{
                languageChecked[0] = true;
                languageChecked[1] = false;
            }

            actions.add(new GuidedAction.Builder(getActivity())
                    .title(getString(R.string.start_tv_eula_accept))
                    .id(11)
                    .build());

            actions.add(new GuidedAction.Builder(getActivity())
                    .title(getString(R.string.start_tv_eula_decline))
                    .id(12)
                    .build());

            // A disabled, info-only row that acts as a heading above the language choices and
            // cannot be clicked.
            actions.add(new GuidedAction.Builder(getActivity())
                    .title(getString(R.string.start_tv_eula_chooselanguage))
                    .multilineDescription(true)
                    .infoOnly(true)
                    .enabled(false)
                    .build());

            for(int i = 0; i < languageNames.length; i++)
                addCheckableAction(getContext(), actions, languageFlags[i], languageNames[i], languageIds[i], languageChecked[i]);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            View viewIta;
            switch ((int)action.getId()) {
                // Accepting saves the flag so later runs skip this screen, reports the install
                // date in the background without waiting, and moves on.
                case 11: //ACCEPT
                    AppUtils.putPrefBoolean(appContext, "eula", true);
                    new UpdateInstallDateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    showNextStep();
                    break;
                case 12: //DECLINE
                    // Declining closes the activity without saving the flag, so the agreement is
                    // shown again on the next run.
                    getActivity().finishAfterTransition();
                    break;
                // Language choices only switch which text block is visible; nothing is saved.
                case 13: //ENGLISH
                    viewIta = getView().findViewById(R.id.layoutEulaText_ita);
                    getView().findViewById(R.id.layoutEulaText_eng).setVisibility(View.VISIBLE);
                    viewIta.setVisibility(View.GONE);
                    break;
                case 14: //ITALIAN
                    viewIta = getView().findViewById(R.id.layoutEulaText_ita);
                    getView().findViewById(R.id.layoutEulaText_eng).setVisibility(View.GONE);
                    viewIta.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Sends "updateLastInstallationDate" with the static clientId, which a successful login sets
     * before the agreement screen can appear. It returns the server's codeResponse, or "error" on
     * any exception, and onPostExecute ignores the result.
     */
    private static class UpdateInstallDateTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            Map<String, String> params = new HashMap<>();
            params.put("action", "updateLastInstallationDate");
            params.put("idClient", clientId);

            Map<String,String> result;
            try {
                result = HttpUtil.postFormParams("https://license.agentvendor.example/API/access/interface_mobile.php", params);
                return result.get("codeResponse");
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Prompts the user to grant usage access, needed by hasUsageAccess and so by the throughput
     * service, through the system settings.
     */
    public static class AppUsageStep extends GuidedStepSupportFragment {

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.start_tv_appusage_title);
            String description = getString(R.string.start_tv_appusage_description);
            Drawable icon = getActivity().getDrawable(R.mipmap.ic_app_usage);
            return new GuidanceStylist.Guidance(title, description, "", icon);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Id 2 opens settings; id 0 continues.
            addAction(getContext(), actions, 2, getString(R.string.start_tv_appusage_opensettings), null);
            addAction(getContext(), actions, 0, getString(R.string.start_tv_appusage_continue), null);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Usage-access settings may not exist on some TV devices; if starting them throws, the
            // general settings screen is tried, and if that fails too, a third toast is shown.
            // Each attempt has its own toast.
            if(action.getId() == 2){
                try {
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    Toast.makeText(appContext, getString(R.string.start_tv_appusage_toast_1), Toast.LENGTH_LONG).show();
                } catch(Exception e) {
                    try {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                        Toast.makeText(appContext, getString(R.string.start_tv_appusage_toast_2), Toast.LENGTH_LONG).show();
                    } catch(Exception ex){
                        ex.printStackTrace();
                        Toast.makeText(appContext, getString(R.string.start_tv_appusage_toast_3), Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();
                }
            }else if(!getPrefBoolean(appContext,"qoe_module")){
                GuidedStepSupportFragment.add(fragmentManager, new QoeModuleStep());
            }else{
                openMainActivity();
            }
        }

        @Override
        public int onProvideTheme() {
            return R.style.Theme_Leanback_GuidedStep;
        }
    }

    /**
     * Lets the user turn on the passive QoE monitoring module or skip it; either choice ends the
     * setup flow.
     */
    public static class QoeModuleStep extends GuidedStepSupportFragment {

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.passive_module);
            String description = getString(R.string.start_tv_module_description);
            Drawable icon = getActivity().getDrawable(R.mipmap.logo_qoe_blue);
            return new GuidanceStylist.Guidance(title, description, "", icon);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            addAction(getContext(), actions, 0, getString(R.string.start_tv_module_enable), null);
            addAction(getContext(), actions, 1, getString(R.string.start_tv_module_continue), null);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Enabling saves the flag, fetches configuration in the background and starts the
            // services before leaving. The throughput service still starts only if usage access is
            // granted.
            if(action.getId() == 0) {
                AppUtils.putPrefBoolean(appContext, "qoe_module", true);
                new FetchConfigTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                launchQoeServices(getActivity());
                openMainActivity();
            }else{
                openMainActivity();
            }
        }

        @Override
        public int onProvideTheme() {
            return R.style.Theme_Leanback_GuidedStep;
        }
    }
}
