/*
 * Shows a TV-style guided form in which the user picks a feedback topic, types a message and posts
 * both to the server. onCreate installs the FeedbackGuidedStep fragment on a fresh start and
 * starts IpInfoLoader, which fills the static publicIp and isp in the background. Each onResume
 * runs FeedbackTopicLoader, which fetches the topics and rebuilds the category's sub-actions.
 * Checking a topic stores its id in the static selectedTopicId and enables the send button.
 * Sending runs FeedbackSender, which builds a Feedback from preferences, the IP data and the
 * connection type, posts it and then closes the screen. The static fields tie the fragment and the
 * static sender to whichever activity onCreate ran for last.
 */
package com.mitavan.smartagentpro.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import json.JsonMapper;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.Feedback;
import com.mitavan.smartagentpro.models.FeedbackTopic;
import com.mitavan.smartagentpro.models.ServerResponse;
import com.mitavan.smartagentpro.models.ServerResponseFeedbackTopic;
import com.mitavan.smartagentpro.qoe.models.IpInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedbackActivityTV extends FragmentActivity {

    /**
     * The activity from the latest onCreate; FeedbackSender hosts its progress dialog on it and
     * finishes it when the send ends.
     */
    private static FeedbackActivityTV instance;

    /**
     * Topic id as a string, such as "7". It is set from a checked sub-action or defaulted by
     * FeedbackTopicLoader, is null until one of them runs, and is sent unchanged by
     * FeedbackSender.
     */
    private static String selectedTopicId;

    /**
     * Holds the activity itself rather than the application context, because the static
     * FeedbackSender needs it for preferences, strings, the toast and the connection check.
     */
    private static Context appContext;

    static LayoutInflater layoutInflater;
    /**
     * Built by FeedbackGuidedStep and read by the click handlers and by FeedbackTopicLoader, which
     * fills categoryAction's sub-action list in place.
     */
    static GuidedAction messageAction, categoryAction, sendAction, cancelAction;
    /**
     * Assigned only on a fresh start, so after the activity is recreated it still points at the
     * fragment made earlier.
     */
    static FeedbackGuidedStep guidedStep;

    private List<FeedbackTopic> topics;
    private List<String> topicLabels;
    /**
     * Maps each displayed label, Italian or English, to its topic id; a new map is made on every
     * topic load.
     */
    private static Map<String, String> topicIdByLabel;
    /**
     * publicIp and isp stay null until IpInfoLoader succeeds; FeedbackSender sends whatever values
     * they hold at send time.
     */
    public static String publicIp;
    public static String isp;

    /**
     * On M and later the active network's transports are checked in the order Wi-Fi, Ethernet,
     * cellular, so a network carrying both Wi-Fi and cellular reports "WIFI". Older versions probe
     * each legacy type for a live connection. Any other transport falls through to "NO
     * CONNECTION".
     */
    private static String getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();

            if (network == null)
                return "NO CONNECTION";

            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                return "WIFI";
            else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ETHERNET";
            } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                return "MOBILE";

        } else {
            //noinspection deprecation
            NetworkInfo n = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (n != null && n.isConnected())
                return "WIFI";
            //noinspection deprecation
            n = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (n != null && n.isConnected())
                return "ETHERNET";
            //noinspection deprecation
            n = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (n != null && n.isConnected())
                return "MOBILE";
        }
        return "NO CONNECTION";
    }

    /**
     * Linear scan by id. A null topicId always gives false, so the first load always falls back to
     * the first topic.
     */
    private static boolean containsTopic(List<FeedbackTopic> topics, String topicId) {
        for (FeedbackTopic topic : topics) {
            if (topicId != null && topicId.equals(topic.getId()))
                return true;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a configuration change the framework restores the fragment
        // itself, and adding it again would stack a second root.
        if (savedInstanceState == null) {
            guidedStep = new FeedbackGuidedStep();
            GuidedStepSupportFragment.addAsRoot(this, guidedStep, android.R.id.content);
        }
        // Reassigned on every creation so that the static members point at the newest activity.
        appContext = this;
        instance = this;
        layoutInflater = getLayoutInflater();
        // The IP lookup runs once per creation, while the topic list reloads on every resume.
        new IpInfoLoader(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume fetches the topics again, so the choices follow server changes whenever the
        // user returns to this screen.
        new FeedbackTopicLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Produces no result and has an empty onPostExecute; its only effect is writing the static isp
     * and publicIp.
     */
    private class IpInfoLoader extends AsyncTask<String, Integer, String> {


        private Context appContext;

        IpInfoLoader(Context context) {
            super();
            appContext = context;
        }

        protected String doInBackground(String... nul) {

            try {
                // When offline the lookup is skipped and isp and publicIp keep their earlier
                // values.
                if (AppUtils.isNetworkConnected(appContext)) {
                    String ipinfo_url = "https://ipinfo.io/json";
                    String mResponse = HttpUtil.fetchUrlBody(new URL(ipinfo_url));
                    JsonMapper jsonMapper = new JsonMapper();
                    IpInfo ipInfo = jsonMapper.fromJson(mResponse, IpInfo.class);
                    String[] split = ipInfo.getOrg().split(" ");                                                   //  Per separare AS<numero> da <provider> nella stringa "AS<numero> <provider>"
                    // Example: an org of "AS1234 Example Net" splits into three parts, and copying
                    // from index 1 joins "Example Net". An org with no space becomes an empty
                    // string. If getOrg returns null, the exception is caught before publicIp is
                    // set.
                    isp = TextUtils.join(" ", Arrays.copyOfRange(split, 1, split.length));
                    publicIp = ipInfo.getIp();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {

        }
    }

    /**
     * Static, so it reaches the screen only through the static appContext and instance.
     * doInBackground returns the parsed ServerResponse, or null on any failure.
     */
    public static class FeedbackSender extends AsyncTask {

        private String feedbackText;
        private String topicId;
        ProgressDialog progressDialog;

        public FeedbackSender(String feedbackText, String topicId) {
            this.feedbackText = feedbackText;
            this.topicId = topicId;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                Map<String, String> action_params = new HashMap<String, String>();
                Feedback feedback = new Feedback();
                feedback.setIdClient(AppUtils.getPrefString(appContext, "idClient"));
                feedback.setIdLicense(AppUtils.getPrefString(appContext, "ID_LICENSE"));
                feedback.setIdTopic(topicId);
                feedback.setFeedback(feedbackText);
                feedback.setTimestamp(AppUtils.getUtcTimestamp());
                feedback.setISP(isp);
                feedback.setPublicIP(publicIp);
                feedback.setTechnology(FeedbackActivityTV.getConnectionType(appContext));
                action_params.put("action", "insertFeedback");
                action_params.put("feedback", new JsonMapper().toJson(feedback));
                // Posts action=insertFeedback with the feedback as JSON to the server base URL
                // from preferences plus "mobile/interface.php"; the reply body is read from the
                // "bodyResponse" key of the returned map.
                Map<String, String> responseMap = HttpUtil.postFormParams(AppUtils.getPrefString(appContext, "url_server_client") + "mobile/interface.php", action_params);
                ServerResponse response = new JsonMapper().fromJson(responseMap.get("bodyResponse"), ServerResponse.class);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (o != null) {
                if ("SUCCESS".equals(((ServerResponse) o).getResponse())) {
                    Toast.makeText(appContext, appContext.getString(R.string.feedback_tv_success), Toast.LENGTH_LONG).show();
                }
            }
            instance.finishAfterTransition();
        }

        @Override
        protected void onPreExecute() {
            // A dialog needs an activity window, so it is built on instance. It is not cancelable,
            // so the user can't leave mid-send, and show is guarded because showing on a finishing
            // activity can throw.
            progressDialog = new ProgressDialog(instance);
            progressDialog.setTitle(appContext.getString(R.string.feedback_tv_sending));
            progressDialog.setMessage(appContext.getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The click handlers tell the form's actions apart by id: 0 is the category, 1 the message, 2
     * send and 3 cancel.
     */
    public static class FeedbackGuidedStep extends GuidedStepSupportFragment {

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // The typed text lives in this action's description, which is where
            // onGuidedActionClicked reads it.
            messageAction = new GuidedAction.Builder(getActivity())
                    .id(1)
                    .title(getString(R.string.feedback_tv_message))
                    .editable(true)
                    .descriptionEditable(true)
                    .build();

            // Starts with an empty sub-action list that FeedbackTopicLoader fills. Its description
            // is replaced with the chosen topic's title.
            categoryAction = new GuidedAction.Builder(getActivity())
                    .id(0)
                    .title(getString(R.string.feedback_tv_category))
                    .editDescription("")
                    .description(getString(R.string.feedback_tv_category_description))
                    .subActions(new ArrayList<GuidedAction>())
                    .build();
            actions.add(categoryAction);
            actions.add(messageAction);
        }

        @Override
        public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Send starts disabled and is enabled only once a topic is checked in
            // onSubGuidedActionClicked.
            sendAction = new GuidedAction.Builder(getActivity())
                    .id(2)
                    .title(getString(R.string.feedback_tv_send))
                    .enabled(false)
                    .build();
            actions.add(sendAction);
            cancelAction = new GuidedAction.Builder(getActivity())
                    .id(3)
                    .title(getString(R.string.cancel))
                    .enabled(true)
                    .build();
            actions.add(cancelAction);
        }


        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.feedback_tv_title);
            String breadcrumb = getString(R.string.feedback_tv_description);
            Drawable icon = getActivity().getDrawable(R.mipmap.ic_feedback);
            return new GuidanceStylist.Guidance(title, breadcrumb, "", icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // If the description is null the message stays "", and selectedTopicId is passed as
            // is.
            if (action.getId() == 2) {
                try {
                    String message = "";
                    try {
                        if (messageAction.getDescription() != null) {
                            message = messageAction.getDescription().toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new FeedbackSender(message, selectedTopicId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.getId() == 3) {
                getActivity().finishAfterTransition();
            }
        }

        @Override
        public boolean onSubGuidedActionClicked(GuidedAction subAction) {
            // Only a checked sub-action counts; its numeric id becomes the topic id string, so 7
            // gives "7". Both changed rows are notified so that they redraw, and returning true
            // collapses the topic list.
            if (subAction.isChecked()) {
                selectedTopicId = subAction.getId() + "";
                Log.e("TAG", "onSubGuidedActionClicked: " + topicIdByLabel.get(selectedTopicId));
                categoryAction.setDescription(subAction.getTitle());
                notifyActionChanged(findActionPositionById(0));
                findButtonActionById(2).setEnabled(true);
                notifyButtonActionChanged(findButtonActionPositionById(2));
                Log.e("TAG", "onSubGuidedActionClicked: " + categoryAction.getDescription());
                return true;
            }
            return false;
        }

        @Override
        public int onProvideTheme() {
            return R.style.Theme_Leanback_GuidedStep;
        }
    }

    /**
     * An inner class rather than a static one, so it can write the activity's topics and
     * topicLabels and use its application context.
     */
    public class FeedbackTopicLoader extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                Map<String, String> action_params = new HashMap<String, String>();
                action_params.put("action", "getFeedbackTopic");
                action_params.put("idLicense", AppUtils.getPrefString(FeedbackActivityTV.this.getApplicationContext(), "ID_LICENSE"));
                Map<String, String> responseMap = HttpUtil.postFormParams(AppUtils.getPrefString(FeedbackActivityTV.this.getApplicationContext(), "url_server_client") + "mobile/interface.php", action_params);
                ServerResponseFeedbackTopic response = new JsonMapper().fromJson(responseMap.get("bodyResponse"), ServerResponseFeedbackTopic.class);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A null result, from any network or parse failure, leaves the previous choices in
            // place.
            if (o != null) {
                try {
                    ServerResponseFeedbackTopic response = (ServerResponseFeedbackTopic) o;
                    topics = response.getFeedbackTopic();
                    // This is categoryAction's own list, so clearing and refilling it changes the
                    // choices shown.
                    List<GuidedAction> data = categoryAction.getSubActions();
                    data.clear();
                    topicIdByLabel = new HashMap<>();
                    topicLabels = new ArrayList<String>();
                    // Defaults the selection to the first topic unless an earlier pick is still
                    // listed. With an empty list this throws, and the catch leaves the choices empty.
                    if (!containsTopic(topics, selectedTopicId))
                        selectedTopicId = topics.get(0).getId();
                    for (FeedbackTopic topic : topics) {
                        // A device language of "it" uses the Italian labels and any other language
                        // uses the English ones. A topic without a label in that language is
                        // skipped, yet it can still be the default selection.
                        if (Locale.getDefault().getLanguage().equals("it")) {
                            if (topic.getIT() != null) {
                                topicIdByLabel.put(topic.getIT(), topic.getId());
                                topicLabels.add(topic.getIT());
                                // The topic id string is parsed for both the action id and the
                                // check set, and onSubGuidedActionClicked turns the id back into
                                // the topic id. A non-numeric id throws, the catch ends the loop
                                // and the list keeps only the topics added before it.
                                data.add(new GuidedAction.Builder(appContext)
                                        .id(Integer.parseInt(topic.getId()))
                                        .title(topic.getIT())
                                        .description("")
                                        .checkSetId(Integer.parseInt(topic.getId()))
                                        .build()
                                );
                            }
                        } else {
                            if (topic.getEN() != null) {
                                topicIdByLabel.put(topic.getEN(), topic.getId());
                                topicLabels.add(topic.getEN());
                                data.add(new GuidedAction.Builder(appContext)
                                        .id(Integer.parseInt(topic.getId()))
                                        .title(topic.getEN())
                                        .description("")
                                        .checkSetId(Integer.parseInt(topic.getId()))
                                        .build()
                                );
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
