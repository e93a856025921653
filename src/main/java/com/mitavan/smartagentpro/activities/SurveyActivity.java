/*
 * Runs a survey screen for questions downloaded from the server. onCreate reads the survey,
 * message and trigger ids from the launching intent and starts two background tasks on the thread
 * pool: an IP and provider lookup, which then posts a push-open report, and the survey download,
 * which shows the first question. Each confirm click turns the visible widget's value into a
 * SurveyAnswer and stores it in answers at the question's index. It then moves to the next
 * question in order or to the one named by the chosen option's condition. visitedIndexes and
 * historyPosition form the history the back button walks, and once the index passes the last
 * question the answers are posted and the activity finishes.
 */
package com.mitavan.smartagentpro.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppUtils;
import app.settings.HttpUtil;

import com.google.gson.Gson;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.Answer;
import com.mitavan.smartagentpro.models.ServerResponseSurvey;
import com.mitavan.smartagentpro.models.SurveyAnswer;
import com.mitavan.smartagentpro.models.SurveyQuestion;
import com.mitavan.smartagentpro.qoe.models.IpInfo;
import com.mitavan.smartagentpro.qoe.services.ThroughputServiceTV;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.RotationRatingBar;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyActivity extends AppCompatActivity {

    /**
     * Read from the launching intent in onCreate and sent as request parameters by the three
     * server tasks.
     */
    String surveyId;
    String messageId;
    String triggerId;
    EditText answerEditText;
    TextView questionTextView;
    Button confirmButton;
    Button backButton;
    RotationRatingBar ratingBar;
    RadioGroup answerRadioGroup;
    LinearLayout checkBoxLayout;
    /**
     * Stays null until FetchSurveyTask succeeds, which is why the confirm button starts disabled.
     */
    List<SurveyQuestion> questions;
    /**
     * Index into questions of the shown question; set to 99999 to end the survey, since any value
     * at or past questions.size() triggers submission.
     */
    int currentIndex = 0;
    /**
     * Written on sequential advance and reset to -1 when the survey loads; navigation reads
     * visitedIndexes instead.
     */
    int previousIndex = -1;
    /**
     * Question indexes in the order they were reached; historyPosition is the slot the back button
     * reads, and the confirm handler increments it on each forward move.
     */
    ArrayList<Integer> visitedIndexes = new ArrayList<>();
    int historyPosition = 0;

    /**
     * Rebuilt for each single choice question so that slot i matches option i of
     * getListOfAnswers(); the confirm handler relies on that match.
     */
    RadioButton[] radioButtons = new RadioButton[]{};
    /**
     * Created fresh in FetchSurveyTask.onPostExecute; slot i holds the answer to question i, or
     * null for a question that was jumped over.
     */
    List<SurveyAnswer> answers;

    /**
     * Rebuilt per multiple choice question with the same slot-to-option match as radioButtons.
     */
    CheckBox[] checkBoxes = new CheckBox[]{};

    /**
     * Looks up the public IP and provider, stores them in the static ISP and publicIp fields, and
     * starts a NAS lookup. When it completes, it starts PushOpenTask so that the report can read
     * those fields.
     */
    private class IpLookupTask extends AsyncTask<String, Integer, String> {
        private Context context;

        IpLookupTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // When offline nothing is fetched, but onPostExecute still runs, so the push-open
                // report goes out with whatever ISP and publicIp hold (null if never set).
                if (AppUtils.isNetworkConnected(this.context)) {
                    URL url;
                    url = new URL("https://ipinfo.io/json");
                    String response = HttpUtil.fetchUrlBody(url);
                    Gson gson = new Gson();
                    IpInfo ipInfo = gson.fromJson(response, IpInfo.class);
                    // The org field starts with the AS number, the rest is the provider name
                    String[] atoms = ipInfo.getOrg().split(" ");
                    // Drops the first space-separated token: an org of "AS100 Example Net" gives
                    // "Example Net", and a single-token org gives an empty string.
                    ISP = TextUtils.join(" ", Arrays.copyOfRange(atoms, 1, atoms.length));
                    publicIp = ipInfo.getIp();
                    // Copies ThroughputServiceTV's own publicIp value, not this class's field,
                    // into its lastCheckedIp.
                    ThroughputServiceTV.lastCheckedIp = ThroughputServiceTV.publicIp;

                    if (publicIp != null && ISP != null)
                        ThroughputServiceTV.fetchNasInfo(context, publicIp, ISP);
                }
            } catch (Exception e) {
                // Any failure (network, JSON, missing org) is only logged, and the task still
                // returns null.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after doInBackground, whether the lookup succeeded or not.
            new PushOpenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Static, so the values outlive this activity and are shared with later instances.
     */
    public static String ISP;
    public static String publicIp;

    /**
     * Maps the current connection to a label; the first matching transport wins, so a network with
     * both Wi-Fi and cellular transports reports "WIFI". On API 23 and up, a network with none of
     * the three transports falls through to "NO CONNECTION".
     */
    private String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null)
                return "NO CONNECTION";
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "WIFI";
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ETHERNET";
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "MOBILE";
        } else {
            // Before API 23, per-type NetworkInfo is checked in the order Wi-Fi, Ethernet, mobile.
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetwork.isConnected()) return "WIFI";
            NetworkInfo ethNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (ethNetwork != null && ethNetwork.isConnected()) return "ETHERNET";
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetwork != null && mobileNetwork.isConnected()) return "MOBILE";
        }

        return "NO CONNECTION";
    }

    /**
     * Reads the Wi-Fi NetworkInfo state on every API level, regardless of which network is active.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }

    /**
     * Posts a "pushOpen" report with the message id, provider, IP and connection label; the server
     * response is ignored.
     */
    public class PushOpenTask extends AsyncTask {
        Context context;

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("action", "pushOpen");
                params.put("message_id", messageId);
                params.put("ISP", ISP);
                params.put("publicIP", publicIp);
                params.put("technology", getNetworkType());

                // NAS details are sent for non-smartphone devices, or smartphones on a Telecom Wi-Fi line
                if (!"SMARTPHONE".equals(AppUtils.getPrefString(context, "device_type")) || ISP != null && ISP.contains("Telecom") && isWifiConnected()) {
                    // Each NAS value is added only when ThroughputServiceTV has set it, so unset
                    // values are absent keys rather than null entries.
                    if (ThroughputServiceTV.nasName != null) {
                        params.put("nasName", ThroughputServiceTV.nasName);
                    }
                    if (ThroughputServiceTV.nasIp != null) {
                        params.put("nasIp", ThroughputServiceTV.nasIp);
                    }
                    if (ThroughputServiceTV.nasStatusResponseCode != null) {
                        params.put("nasStatusResponseCode", ThroughputServiceTV.nasStatusResponseCode);
                    }
                    if (ThroughputServiceTV.tguNumber != null) {
                        params.put("tguNumber", ThroughputServiceTV.tguNumber);
                    }
                    if (ThroughputServiceTV.serviceTypeName != null) {
                        params.put("serviceTypeName", ThroughputServiceTV.serviceTypeName);
                    }
                }

                HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The context is captured on the main thread before doInBackground reads the server
            // URL preference with it.
            context = getApplicationContext();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Requests the survey by idSurvey and parses the "bodyResponse" entry of the reply into
     * ServerResponseSurvey. Any exception gives null, which onPostExecute treats as an error.
     */
    public class FetchSurveyTask extends AsyncTask {
        Context context;

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getSurvey");
                params.put("idSurvey", surveyId);
                Map<String, String> response = HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", params);
                return new Gson().fromJson(response.get("bodyResponse"), ServerResponseSurvey.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Reset on every completion, including after a retry, so earlier answers are discarded
            // before the result is checked.
            answers = new ArrayList<>();
            if (o != null) {
                try {
                    ServerResponseSurvey serverResponseSurvey = (ServerResponseSurvey) o;
                    // Only a response value of "SUCCESS" loads questions; anything else shows the
                    // retry dialog.
                    if ("SUCCESS".equals(serverResponseSurvey.getResponse())) {
                        setTitle(serverResponseSurvey.getSurveyInfo().getName());
                        questions = serverResponseSurvey.getSurveyData();
                        currentIndex = 0;
                        // Keeps index 0 from being added twice to the history when the download is
                        // retried.
                        if (!visitedIndexes.contains(0))
                            visitedIndexes.add(currentIndex);
                        previousIndex = -1;
                        questionTextView.setText(questions.get(currentIndex).getIT());
                        constructQuestion();
                        // Enabled only here, so the confirm handler never runs while questions is
                        // null.
                        confirmButton.setEnabled(true);
                    } else {
                        showErrorDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog();
                }
            } else {
                showErrorDialog();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = getApplicationContext();
        }
    }

    /**
     * Posts the collected answers as JSON under "survey", together with the trigger, survey and
     * client ids. It is started just before finish(), so it still reads answers after the activity
     * closes.
     */
    public class InsertAnswerTask extends AsyncTask {
        Context context;

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("action", "insertAnswer");
                params.put("idTriggered", triggerId);
                params.put("idSurvey", surveyId);
                params.put("idClient", AppUtils.getPrefString(context, "idClient"));
                // Skipped questions hold null entries, which are not sent.
                List<SurveyAnswer> given = new ArrayList<>(answers);
                given.removeAll(Collections.singleton(null));
                params.put("survey", new Gson().toJson(given));
                HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = getApplicationContext();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Shows only the widget for the current question's type and restores any saved answer at
     * currentIndex. The type strings must match exactly; an unknown type leaves the widgets from
     * the previous question visible.
     */
    private void constructQuestion() {
        Log.e("SURVEY", "constructQuestion: " + currentIndex + " - " + questions.get(currentIndex).getIT());
        questionTextView.setText(questions.get(currentIndex).getIT());
        List<String> previousAnswers = null;
        switch (questions.get(currentIndex).getTypeOfAnswer()) {
            case "Star":
                answerEditText.setVisibility(View.GONE);
                ratingBar.setVisibility(View.VISIBLE);
                answerRadioGroup.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.GONE);

                // answers.size() > currentIndex already implies a non-empty list; the saved Star
                // text is parsed as a float, so "4" restores a rating of 4.0.
                if (answers.size() > 0 && answers.size() > currentIndex && answers.get(currentIndex) != null)
                    ratingBar.setRating(Float.parseFloat(answers.get(currentIndex).getAnswer()));

                break;
            case "Single choice":
                answerEditText.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                answerRadioGroup.setVisibility(View.VISIBLE);
                checkBoxLayout.setVisibility(View.GONE);

                // Clears the previous question's buttons before the array is rebuilt to this
                // question's option count.
                answerRadioGroup.removeAllViews();
                radioButtons = new RadioButton[questions.get(currentIndex).getListOfAnswers().size()];
                if(answers.size() > 0 && answers.size() > currentIndex && answers.get(currentIndex) != null)
                    previousAnswers = answers.get(currentIndex).getIdAnswersArray();
                for(int i = 0; i < questions.get(currentIndex).getListOfAnswers().size(); i++) {
                    radioButtons[i] = new RadioButton(getApplicationContext());
                    radioButtons[i].setText(questions.get(currentIndex).getListOfAnswers().get(i).getText());
                    // Each button gets its own generated id, which RadioGroup uses to track the
                    // checked child.
                    radioButtons[i].setId(View.generateViewId());
                    radioButtons[i].setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Large);

                    // Restores a saved choice by matching option ids, not positions; the listener
                    // is attached afterwards, so restoring does not fire it.
                    if(previousAnswers != null && previousAnswers.contains(questions.get(currentIndex).getListOfAnswers().get(i).getId()))
                        radioButtons[i].setChecked(true);

                    final int position = i;
                    radioButtons[position].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Mirrors the label into the hidden answerEditText; the confirm
                            // handler reads the radio states, not this text, for single choice.
                            answerEditText.setText(radioButtons[position].getText());
                        }
                    });

                    answerRadioGroup.addView(radioButtons[i]);
                }
                break;
            case "Multiple choice":
                answerEditText.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                answerRadioGroup.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.VISIBLE);
                checkBoxLayout.removeAllViews();
                checkBoxes = new CheckBox[questions.get(currentIndex).getListOfAnswers().size()];
                if(answers.size() > 0 && answers.size() > currentIndex && answers.get(currentIndex) != null)
                    previousAnswers = answers.get(currentIndex).getIdAnswersArray();
                // Logs the restored option ids, or "null" when nothing is saved.
                Log.e("SURVEY", "constructQuestion previousAnswers: " + new Gson().toJson(previousAnswers));
                for(int i = 0; i < questions.get(currentIndex).getListOfAnswers().size(); i++) {
                    checkBoxes[i] = new CheckBox(getApplicationContext());
                    checkBoxes[i].setText(questions.get(currentIndex).getListOfAnswers().get(i).getText());
                    checkBoxes[i].setId((int)(System.currentTimeMillis()-1630000000000L));
                    checkBoxes[i].setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Large);

                    // Restored checks are applied before the listener exists, so the answer limit
                    // is not checked for them.
                    if(previousAnswers != null && previousAnswers.contains(questions.get(currentIndex).getListOfAnswers().get(i).getId()))
                        checkBoxes[i].setChecked(true);

                    final int position = i;
                    checkBoxes[position].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Undo the check when it goes over the question's answer limit
                            if(isChecked == true) {
                                // Counts every box, including the one just checked. With a limit
                                // of 2, checking a third box gives 3 > 2, so it is unchecked
                                // again. That setChecked(false) call re-enters this listener with
                                // isChecked false, which skips the count.
                                int checkedChecks = 0;
                                for(CheckBox cb : checkBoxes) {
                                    if(cb.isChecked()) {
                                        checkedChecks++;
                                    }
                                }
                                if(checkedChecks > questions.get(currentIndex).getMaxAnswers()) {
                                    checkBoxes[position].setChecked(false);
                                    Toast.makeText(SurveyActivity.this, "Puoi selezionare al massimo " + questions.get(currentIndex).getMaxAnswers() + " risposte", Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    });

                    checkBoxLayout.addView(checkBoxes[i]);
                }
                break;
            case "Input":
                answerEditText.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.GONE);
                answerRadioGroup.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.GONE);
                // Input restores the saved free text; Star, single choice and multiple choice
                // restore through their own widgets.
                if (answers.size() > 0 && answers.size() > currentIndex && answers.get(currentIndex) != null)
                    answerEditText.setText(answers.get(currentIndex).getAnswer());
                break;
        }
    }

    /**
     * Not cancelable, so the user must choose: RETRY starts a new FetchSurveyTask, which resets
     * answers again, and CANCEL closes the activity.
     */
    private void showErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_warning);
        builder.setTitle("Error getting survey");
        builder.setMessage("Please check your connection and retry.");
        builder.setCancelable(false);
        builder.setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new FetchSurveyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        Dialog alertDialog = builder.create();
        // A failure to show the dialog is only logged; the activity then stays with the confirm
        // button disabled.
        try {
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        currentIndex = 0;
        surveyId = getIntent().getStringExtra("idSurvey");
        messageId = getIntent().getStringExtra("message_id");
        triggerId = getIntent().getStringExtra("idTriggered");
        questionTextView = findViewById(R.id.question_textView);
        answerEditText = findViewById(R.id.answer_editText);
        answerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        answerRadioGroup = findViewById(R.id.answer_radioGroup);
        checkBoxLayout = findViewById(R.id.answer_checkboxLinearLayout);
        confirmButton = findViewById(R.id.confirm_button);
        backButton = findViewById(R.id.back_button);
        ratingBar = findViewById(R.id.ratingBar);

        // Stays disabled until FetchSurveyTask has loaded questions.
        confirmButton.setEnabled(false);
        // Both tasks run in parallel on the thread pool; the push-open report waits only for the
        // IP lookup, not for the survey.
        new IpLookupTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new FetchSurveyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {
                // Star answers are read from the hidden edit text, so the rating is stored as an
                // integer string; a rating of 3.5 becomes "3".
                answerEditText.setText((int) rating + "");
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set only by a single choice option's condition; stays null for the other types,
                // which always advance in order.
                String nextQuestionId = null;
                SurveyAnswer answer = new SurveyAnswer();
                answer.setIdQuestion(questions.get(currentIndex).getIdQuestion());
                answer.setTypeOfAnswer(questions.get(currentIndex).getTypeOfAnswer());

                switch (questions.get(currentIndex).getTypeOfAnswer()) {
                    case "Star":
                    case "Input":
                        // Star and Input both take the text, and a blank value shows a toast and
                        // returns before anything is stored or navigation changes.
                        answer.setAnswer(answerEditText.getText().toString());
                        if (AppUtils.isNullOrBlank(answerEditText.getText().toString())) {
                            Toast.makeText(SurveyActivity.this, "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    case "Single choice":
                        if (answer.getIdAnswersArray() == null) {
                            List<String> id_answers = new ArrayList<>();
                            for (int i = 0; i < radioButtons.length; i++) {
                                if (radioButtons[i].isChecked()) {
                                    id_answers.add(questions.get(currentIndex).getListOfAnswers().get(i).getId());
                                    // With one checked radio button, its option's condition
                                    // decides where the survey goes next.
                                    nextQuestionId = questions.get(currentIndex).getListOfAnswers().get(i).getCondition();
                                }
                            }
                            // With no option selected, nothing is stored and the same question
                            // stays on screen.
                            if (id_answers.size() <= 0) {
                                Toast.makeText(getApplicationContext(), "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            answer.setIdAnswersArray(id_answers);
                        }
                        break;
                    case "Multiple choice":
                        if (answer.getIdAnswersArray() == null) {
                            List<String> id_answers = new ArrayList<>();
                            for (int i = 0; i < checkBoxes.length; i++) {
                                if (checkBoxes[i].isChecked()) {
                                    id_answers.add(questions.get(currentIndex).getListOfAnswers().get(i).getId());
                                }
                            }
                            if (id_answers.size() <= 0) {
                                Toast.makeText(getApplicationContext(), "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            answer.setIdAnswersArray(id_answers);
                        }
                        break;
                }


                // A non-null answer already in this slot means the user came back to this question
                // and is replacing the answer.
                if (answers.size() > 0 && answers.size() > currentIndex && answers.get(currentIndex) != null) {
                    answers.set(currentIndex, answer);

                    // A changed single choice may change the path, so later answers and history are dropped
                    if(questions.get(currentIndex).getTypeOfAnswer().equals("Single choice")) {
                        List<SurveyAnswer> answersToRemove = new ArrayList<>();
                        List<Integer> indexesToRemove = new ArrayList<>();
                        // Gathers the non-null answers after this index; removeAll then removes
                        // them by equality from the whole list.
                        for(int i = currentIndex + 1; i < answers.size(); i++) {
                            if(answers.get(i) != null)
                                answersToRemove.add(answers.get(i));
                        }
                        // History entries after the current position are collected, and removeAll
                        // deletes every occurrence of those index values from visitedIndexes.
                        for(int i = historyPosition + 1; i < visitedIndexes.size(); i++) {
                            indexesToRemove.add(visitedIndexes.get(i));
                        }
                        answers.removeAll(answersToRemove);
                        visitedIndexes.removeAll(indexesToRemove);
                    }
                } else {
                    // Questions skipped by a jump are padded with null, so each answer stays at
                    // its question's index.
                    while (answers.size() <= currentIndex)
                        answers.add(null);
                    // For example, with currentIndex 3 and one stored answer, nulls are appended
                    // at 1, 2 and 3, and then slot 3 is replaced.
                    answers.set(currentIndex, answer);
                }

                Log.e("SURVEY", "onClick: CONDITION NEXT QUESTION = " + nextQuestionId);
                // A null or "0" condition means the next question in order.
                if (nextQuestionId == null || "0".equals(nextQuestionId)) {
                    previousIndex = currentIndex;
                    if (previousIndex >= 0) {
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.GONE);
                    }
                    // On sequential advance, history grows and historyPosition moves with it;
                    // indexes already present are not added again.
                    currentIndex++;
                    if(!visitedIndexes.contains(currentIndex))
                        visitedIndexes.add(currentIndex);
                    historyPosition++;
                } else if("-1".equals(nextQuestionId)) {
                    // Condition "-1" ends the survey
                    currentIndex = 99999;
                }
                else
                for (int i = 0; i < questions.size(); i++) {
                    if (questions.get(i).getIdQuestion().equals(nextQuestionId)) {
                        currentIndex = i;
                        if(!visitedIndexes.contains(currentIndex))
                            visitedIndexes.add(currentIndex);
                        historyPosition++;
                    }
                }
                // Label choice, given 5 questions: indexes 0 to 3 show "AVANTI", and index 4 shows
                // "INVIA RISPOSTE".
                if (currentIndex < questions.size() - 1) {
                    confirmButton.setText("AVANTI");
                }
                if (currentIndex < questions.size()) {
                    if (currentIndex >= questions.size() - 1) {
                        confirmButton.setText("INVIA RISPOSTE");
                    }
                    // The rating bar and edit text are shared by all questions, so they are
                    // cleared before constructQuestion restores any saved value.
                    ratingBar.setRating(0);
                    answerEditText.setText("");
                    constructQuestion();
                } else {
                    // Past the last question, or after a "-1" condition: a thank-you toast is
                    // shown, the answers are submitted and the activity closes.
                    Toast.makeText(SurveyActivity.this, "Grazie per aver risposto", Toast.LENGTH_LONG).show();
                    new InsertAnswerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    finish();
                }
                Log.e("SURVEY", "onClick: RISPOSTE ATTUALI = " + new Gson().toJson(answers));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one slot in history and shows that question with its saved answer; at
                // position 0 the click does nothing.
                if(historyPosition > 0) {
                    historyPosition--;
                    currentIndex = visitedIndexes.get(historyPosition);
                    constructQuestion();
                    // The back button is hidden when the question shown is index 0 and visible for
                    // any later index.
                    if (currentIndex > 0) {
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.GONE);
                    }
                    // Going back always leaves a later question to return to, so the label is
                    // reset to "AVANTI".
                    confirmButton.setText("AVANTI");
                }
            }
        });
    }
}
