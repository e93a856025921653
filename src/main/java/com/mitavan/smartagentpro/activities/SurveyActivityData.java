/*
 * Runs a questionnaire screen. It reads survey metadata and a question list as JSON from intent
 * extras, then shows one question at a time according to its answer type: free text, star rating,
 * single choice or multiple choice. Answers are kept in a list whose positions match question
 * indices. Confirm moves forward in order or jumps by the chosen option's condition, and back
 * steps through a history of visited indices. `currentQuestion`, `answers`, `questionHistory` and
 * `questionHistoryIndex` are shared by both click handlers and `constructQuestion`. At startup a
 * public IP/ISP lookup runs and then triggers an "open" report, and passing the last question
 * posts the answers and closes the screen.
 */
package com.mitavan.smartagentpro.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.SurveyAnswer;
import com.mitavan.smartagentpro.models.SurveyQuestion;
import com.mitavan.smartagentpro.qoe.models.IpInfo;
import com.mitavan.smartagentpro.qoe.models.SurveyInfo;
import com.mitavan.smartagentpro.qoe.services.ThroughputServiceTV;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.RotationRatingBar;

import app.settings.AppUtils;
import app.settings.HttpUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonMapper;

import app.tasks.QoeUtils;

public class SurveyActivityData extends AppCompatActivity {
    String idTriggered;
    String idSurvey;
    List<SurveyQuestion> questions;
    /**
     * Index into `questions` of the question on screen. Any value at or beyond `questions.size()`,
     * including the 99999 used for an end condition, makes confirm finish the survey.
     */
    int currentQuestion = 0;
    TextView questionTextView;
    EditText answerEditText;
    Button confirmButton;
    RadioGroup answerRadioGroup;
    /**
     * Both arrays start empty so the confirm loops have nothing to read before a choice question
     * is built. They are rebuilt by `constructQuestion`, and index i matches index i of the
     * question's `getListOfAnswers()`.
     */
    RadioButton[] radioButtons = new RadioButton[0];
    CheckBox[] checkBoxes = new CheckBox[0];
    LinearLayout answerCheckboxLayout;
    RotationRatingBar ratingBar;
    SurveyInfo surveyInfo;
    Button backButton;
    /**
     * Written only in the confirm handler, just before a sequential advance.
     */
    int previousQuestion = -1;
    /**
     * Question indices in the order they were first reached, starting with 0. The `contains`
     * checks keep each index in it at most once.
     */
    ArrayList<Integer> questionHistory = new ArrayList<>();
    /**
     * Position in `questionHistory` that back steps down from; confirm advances it and back
     * decrements it.
     */
    int questionHistoryIndex = 0;


    /**
     * Answers by question position: entry i belongs to question i, and null marks a question
     * skipped by a jump.
     */
    List<SurveyAnswer> answers;
    String messageId;
    /**
     * Static, so values from one lookup persist across activity instances. Written on an
     * `IpInfoTask` worker thread and read by `PushOpenTask`.
     */
    public static String publicIp = null;
    public static String isp = null;

    /**
     * Binds views, starts the IP lookup, installs listeners, then parses the questions. Confirm
     * stays disabled until parsing succeeds, so no click can index into a null `questions`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        Log.e("SurveyActivityData", "onCreate: MALEDETTO CHIAMO ON CREATE");
        currentQuestion = 0;

        String serializedSurveyInfo = getIntent().getStringExtra("surveyInfo");
        // `surveyInfo` is used only for its id, which is sent with the answers.
        surveyInfo = new JsonMapper().fromJson(serializedSurveyInfo, SurveyInfo.class);
        idSurvey = surveyInfo.getId();
        messageId = getIntent().getStringExtra("message_id");
        idTriggered = getIntent().getStringExtra("idTriggered");

        questionTextView = findViewById(R.id.question_textView);
        answerEditText = findViewById(R.id.answer_editText);
        answerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        answerRadioGroup = findViewById(R.id.answer_radioGroup);
        answerCheckboxLayout = findViewById(R.id.answer_checkboxLinearLayout);
        confirmButton = findViewById(R.id.confirm_button);
        backButton = findViewById(R.id.back_button);
        ratingBar = findViewById(R.id.ratingBar);
        confirmButton.setEnabled(false);

        //Get publicip isp
        IpInfoTask ipInfoTask = new IpInfoTask(getApplicationContext());
        // Uses the thread pool rather than the serial default executor. Its `onPostExecute` starts
        // `PushOpenTask`, so the open report always follows the lookup.
        ipInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {
                // Star answers travel through `answerEditText`: the float rating is cast to int
                // before storing, so 3.5 becomes "3".
                answerEditText.setText("" + (int) rating);
            }
        });

        // Builds an answer for the current question and rejects an empty one with a toast and no
        // state change. It then stores the answer, picks the next index and either shows that
        // question or ends the survey.
        confirmButton.setOnClickListener(v -> {
            SurveyAnswer myAnswer = new SurveyAnswer();
            myAnswer.setIdQuestion(questions.get(currentQuestion).getIdQuestion());
            myAnswer.setTypeOfAnswer(questions.get(currentQuestion).getTypeOfAnswer());
            // Set only for Single choice, from the checked option's condition; it stays null for
            // every other type, which means a plain step forward.
            String conditionByLastQuestion = null;

            // A type matching no case stores an answer carrying only its id and type.
            switch (questions.get(currentQuestion).getTypeOfAnswer()) {
                case "Input":
                case "Star":
                    myAnswer.setAnswer(answerEditText.getText().toString());
                    if (AppUtils.isNullOrBlank(answerEditText.getText().toString())) {
                        Toast.makeText(SurveyActivityData.this, "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case "Single choice":
                    if (myAnswer.getIdAnswersArray() == null) {
                        List<String> idAnswers = new ArrayList<>();
                        // In a RadioGroup at most one button is checked, so at most one id and one
                        // condition are collected; if several were checked, the last one's
                        // condition would win.
                        for (int i = 0; i < radioButtons.length; i++) {
                            if (radioButtons[i].isChecked()) {
                                idAnswers.add(questions.get(currentQuestion).getListOfAnswers().get(i).getId());
                                conditionByLastQuestion = questions.get(currentQuestion).getListOfAnswers().get(i).getCondition();
                            }
                        }
                        if (idAnswers.size() <= 0) {
                            Toast.makeText(getApplicationContext(), "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        myAnswer.setIdAnswersArray(idAnswers);
                    }
                    break;
                case "Multiple choice":
                    if (myAnswer.getIdAnswersArray() == null) {
                        List<String> idAnswers = new ArrayList<>();
                        // Multiple choice sets no condition, so it always continues to the next
                        // index.
                        for (int i = 0; i < checkBoxes.length; i++) {
                            if (checkBoxes[i].isChecked()) {
                                idAnswers.add(questions.get(currentQuestion).getListOfAnswers().get(i).getId());
                            }
                        }
                        if (idAnswers.size() <= 0) {
                            Toast.makeText(getApplicationContext(), "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        myAnswer.setIdAnswersArray(idAnswers);
                    }
                    break;
            }

            // The question already has a stored answer, so this is a re-answer, for example after
            // pressing back.
            if (answers.size() > 0 && answers.size() > currentQuestion && answers.get(currentQuestion) != null) {
                answers.set(currentQuestion, myAnswer);

                // A changed single choice can change the branch, so later answers and later
                // history entries are dropped. Because history holds no duplicates, removing by
                // value removes exactly the entries after `questionHistoryIndex`. For example,
                // history [0,2,3] at index 0 becomes [0], and only answer 0 plus any nulls remain.
                if (questions.get(currentQuestion).getTypeOfAnswer().equals("Single choice")) {
                    List<SurveyAnswer> answersToRemove = new ArrayList<>();
                    List<Integer> questionHistoryToRemove = new ArrayList<>();

                    for (int i = currentQuestion + 1; i < answers.size(); i += 1) {
                        if (answers.get(i) != null) {
                            answersToRemove.add(answers.get(i));
                        }
                    }

                    for (int i = questionHistoryIndex + 1; i < questionHistory.size(); i += 1) {
                        questionHistoryToRemove.add(questionHistory.get(i));
                    }

                    answers.removeAll(answersToRemove);
                    questionHistory.removeAll(questionHistoryToRemove);
                }
            } else {
                // After a jump past unanswered questions, the skipped positions are filled with
                // null so that list position and question index still match.
                while (answers.size() <= currentQuestion) {
                    answers.add(null);
                }
                answers.set(currentQuestion, myAnswer);
            }

            Log.e("SURVEY", "onClick: CONDITION NEXT QUESTION = " + conditionByLastQuestion);

            // A null or "0" condition means the next question in list order.
            if (conditionByLastQuestion == null || "0".equals(conditionByLastQuestion)) {
                previousQuestion = currentQuestion;
                // `currentQuestion` is a valid index here, so `previousQuestion` is never negative
                // and back becomes visible after every sequential step.
                if (previousQuestion >= 0) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
                currentQuestion += 1;
                if (!questionHistory.contains(currentQuestion)) {
                    questionHistory.add(currentQuestion);
                }
                // The index advances even when the new question was already in history, as after
                // stepping back and confirming again.
                questionHistoryIndex += 1;
            } else {
                // "-1" ends the survey: 99999 exceeds any realistic question count, so the end
                // branch below runs.
                if ("-1".equals(conditionByLastQuestion)) {
                    currentQuestion = 99999;
                } else {
                    // Any other condition is a target question id. If no id matches,
                    // `currentQuestion` is unchanged and the same question is shown again, and a
                    // forward jump leaves null gaps in `answers`.
                    for (int i = 0; i < questions.size(); i += 1) {
                        if (questions.get(i).getIdQuestion().equals(conditionByLastQuestion)) {
                            currentQuestion = i;
                            if (!questionHistory.contains(currentQuestion)) {
                                questionHistory.add(currentQuestion);
                            }
                            questionHistoryIndex += 1;
                        }
                    }
                }
            }

            // Label logic for 5 questions: index 3 gives "AVANTI", index 4 (the last) gives "INVIA
            // RISPOSTE".
            if (currentQuestion < questions.size() - 1) {
                confirmButton.setText("AVANTI");
            }

            if (currentQuestion < questions.size()) {
                if (currentQuestion >= questions.size() - 1) {
                    confirmButton.setText("INVIA RISPOSTE");
                }
                // The widgets are cleared first; `constructQuestion` then refills them from a
                // stored answer if this question has one.
                ratingBar.setRating(0);
                answerEditText.setText("");
                constructQuestion();
            } else {
                // Past the last question: show the closing text and hide every control so no
                // further confirm or back can change `answers` while it is posted.
                try {
                    questionTextView.setText("Grazie per aver risposto");
                    confirmButton.setEnabled(false);
                    backButton.setEnabled(false);
                    confirmButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    answerCheckboxLayout.setVisibility(View.GONE);
                    answerRadioGroup.setVisibility(View.GONE);
                    answerEditText.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new InsertAnswerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // A Handler with no looper argument binds to the creating thread, here the main
                // thread, so `finish` runs on the UI thread 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 2000);
            }

            Log.e("SURVEY", "onClick: RISPOSTE ATTUALI = " + new JsonMapper().toJson(answers));
        });

        // Moves one step back in history and redraws that question, with its stored answer
        // restored by `constructQuestion`. At index 0 it does nothing, and no answers are removed.
        backButton.setOnClickListener(v -> {
            if (questionHistoryIndex > 0) {
                questionHistoryIndex -= 1;
                currentQuestion = questionHistory.get(questionHistoryIndex);
                constructQuestion();
            } else {
                return;
            }
            // Back is hidden only when the question reached is index 0.
            if (currentQuestion > 0) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
            confirmButton.setText("AVANTI");
        });

        answers = new ArrayList<>();

        try {
            // A parse failure, a null list or an empty list (through `get(0)`) lands in the catch
            // and closes the activity.
            String serialized = getIntent().getStringExtra("surveyData");
            questions = new JsonMapper().<ArrayList<SurveyQuestion>>fromJson(serialized,
                    new TypeToken<ArrayList<SurveyQuestion>>() {
                    }.getType());

            currentQuestion = 0;
            if (!questionHistory.contains(currentQuestion)) {
                questionHistory.add(currentQuestion);
            }
            previousQuestion = -1;
            questionTextView.setText(questions.get(currentQuestion).getIT());
            constructQuestion();
            confirmButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Redraws the current question: it shows only the widget for its answer type and restores any
     * stored answer. `currentQuestion` must be a valid index. A type matching no case leaves the
     * previous widgets' visibility as it was.
     */
    private void constructQuestion() {
        Log.e("SURVEY", "constructQuestion: " + currentQuestion + " - " + questions.get(currentQuestion).getIT());
        Log.e("SurveyActivityData", "constructQuestion: ARRAY = " + new JsonMapper().toJson(questions));
        questionTextView.setText(questions.get(currentQuestion).getIT());
        List<String> previousAnswers = null;


        switch (questions.get(currentQuestion).getTypeOfAnswer()) {
            case "Input":
                answerEditText.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.GONE);
                answerRadioGroup.setVisibility(View.GONE);
                answerCheckboxLayout.setVisibility(View.GONE);

                if (answers.size() > 0 && answers.size() > currentQuestion && answers.get(currentQuestion) != null) {
                    answerEditText.setText(answers.get(currentQuestion).getAnswer());
                }

                break;
            case "Star":

                answerEditText.setVisibility(View.GONE);
                ratingBar.setVisibility(View.VISIBLE);
                answerRadioGroup.setVisibility(View.GONE);
                answerCheckboxLayout.setVisibility(View.GONE);

                // The stored Star answer is the integer text written by the rating listener, so
                // "4" is parsed back to 4.0.
                if (answers.size() > 0 && answers.size() > currentQuestion && answers.get(currentQuestion) != null)
                    ratingBar.setRating(Float.parseFloat(answers.get(currentQuestion).getAnswer()));

                break;
            case "Single choice":

                answerEditText.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                answerRadioGroup.setVisibility(View.VISIBLE);
                answerCheckboxLayout.setVisibility(View.GONE);

                // Old radio buttons are removed and the array is resized to this question's option
                // count.
                answerRadioGroup.removeAllViews();
                radioButtons = new RadioButton[questions.get(currentQuestion).getListOfAnswers().size()];


                if (answers.size() > 0 && answers.size() > currentQuestion && answers.get(currentQuestion) != null)
                    previousAnswers = answers.get(currentQuestion).getIdAnswersArray();


                for (int i = 0; i < questions.get(currentQuestion).getListOfAnswers().size(); i++) {
                    final int position = i;
                    radioButtons[i] = new RadioButton(getApplicationContext());
                    radioButtons[i].setText(questions.get(currentQuestion).getListOfAnswers().get(i).getText());
                    // Generated unique ids let the RadioGroup track the dynamically added buttons
                    // for its one-checked rule.
                    radioButtons[i].setId(View.generateViewId());
                    radioButtons[i].setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Large);

                    // A stored selection is checked before the listener is attached, so restoring
                    // it does not copy text into `answerEditText`.
                    if (previousAnswers != null) {
                        if (previousAnswers.contains(questions.get(currentQuestion).getListOfAnswers().get(i).getId())) {
                            radioButtons[i].setChecked(true);
                        }
                    }

                    // Copies the option's text into `answerEditText` on any check change,
                    // unchecking included.
                    radioButtons[position].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
                answerCheckboxLayout.setVisibility(View.VISIBLE);

                answerCheckboxLayout.removeAllViews();
                checkBoxes = new CheckBox[questions.get(currentQuestion).getListOfAnswers().size()];

                if (answers.size() > 0 && answers.size() > currentQuestion && answers.get(currentQuestion) != null)
                    previousAnswers = answers.get(currentQuestion).getIdAnswersArray();

                Log.e("SURVEY", "constructQuestion previousAnswers: " + new JsonMapper().toJson(previousAnswers));

                for (int i = 0; i < questions.get(currentQuestion).getListOfAnswers().size(); i++) {
                    final int position = i;
                    checkBoxes[i] = new CheckBox(getApplicationContext());
                    checkBoxes[i].setText(questions.get(currentQuestion).getListOfAnswers().get(i).getText());
                    checkBoxes[i].setId((int) (System.currentTimeMillis() - 1630000000000L));
                    checkBoxes[i].setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Large);

                    // A stored selection is restored before the listener is attached, so it
                    // bypasses the limit check below.
                    if (previousAnswers != null) {
                        if (previousAnswers.contains(questions.get(currentQuestion).getListOfAnswers().get(i).getId())) {
                            checkBoxes[i].setChecked(true);
                        }
                    }

                    // Enforces `getMaxAnswers()` after each new check by counting checked boxes.
                    // With a limit of 2, checking a third gives 3 > 2, so that box is unchecked
                    // again. The resulting unchecked callback does nothing.
                    checkBoxes[position].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                int maxAnswersAllowed = questions.get(currentQuestion).getMaxAnswers();
                                int currentCheckedAnswers = 0;
                                for (CheckBox checkBox : checkBoxes) {
                                    if (checkBox.isChecked()) {
                                        currentCheckedAnswers += 1;
                                    }
                                }
                                if (currentCheckedAnswers > maxAnswersAllowed) {
                                    checkBoxes[position].setChecked(false);
                                    Toast.makeText(SurveyActivityData.this, "Puoi selezionare al massimo " + questions.get(currentQuestion).getMaxAnswers() + " risposte", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    });
                    answerCheckboxLayout.addView(checkBoxes[i]);
                }
                break;
        }

    }

    /**
     * Posts the collected answers as form parameters. Exceptions are only printed, so a failed
     * post is not retried and the activity still finishes.
     */
    public class InsertAnswerTask extends AsyncTask {
        Context context;

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Map map = new HashMap();
                map.put("action", "insertAnswer");
                map.put("idTriggered", idTriggered);
                map.put("idSurvey", idSurvey);
                // The client id comes from shared preferences through `AppUtils`.
                map.put("idClient", AppUtils.getPrefString(context, "idClient"));
                // The answers are serialized at send time, in list order, skipping unanswered positions.
                List<SurveyAnswer> sentAnswers = new ArrayList<>();
                for (SurveyAnswer answer : answers) {
                    if (answer != null) {
                        sentAnswers.add(answer);
                    }
                }
                map.put("survey", new JsonMapper().toJson(sentAnswers));
                // The stored server base is joined directly to the relative path, so it must
                // already end with "/".
                String urlServer = AppUtils.getPrefString(context, "url_server_client");
                HttpUtil.postFormParams(urlServer + "mobile/QoeEventDrivenInterface.php", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Captured on the main thread before `doInBackground` reads it.
            context = getApplicationContext();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Looks up the device's public IP and ISP through a public IP information service, then
     * requests NAS details for that pair.
     */
    private class IpInfoTask extends AsyncTask<String, Integer, String> {
        private Context context;


        IpInfoTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... Strings) {
            try {
                // No lookup happens without a connection, and the static fields keep whatever
                // values they held before.
                if (QoeUtils.isNetworkConnected(context)) {
                    URL url = new URL("https://ipinfo.io/json");
                    String content = HttpUtil.fetchUrlBody(url);
                    IpInfo info = new JsonMapper().fromJson(content, IpInfo.class);
                    // The first space-separated token of the org field is dropped. "AS64500
                    // Example Net" gives "Example Net", and a one-word org gives an empty string.
                    String[] fullIsp = info.getOrg().split(" ");
                    isp = TextUtils.join(" ", Arrays.copyOfRange(fullIsp, 1, fullIsp.length));
                    publicIp = info.getIp();
                    // This copies `ThroughputServiceTV`'s own `publicIp`, not the value fetched
                    // here.
                    ThroughputServiceTV.lastCheckedIp = ThroughputServiceTV.publicIp;
                    // NAS details are requested only when both values exist; any exception leaves
                    // `publicIp` and `isp` at whatever they were last set to.
                    if (publicIp != null && isp != null) {
                        ThroughputServiceTV.fetchNasInfo(context, publicIp, isp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the lookup, whether it succeeded or not.
            new PushOpenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns "WIFI", "ETHERNET", "MOBILE" or "NO CONNECTION". On API 23 and above it reads the
     * active network's transports, checking Wi-Fi, then Ethernet, then cellular, so any other
     * transport stays "NO CONNECTION". Older releases query the legacy per-type network info,
     * null-checking Ethernet before using it.
     */
    private String getNetworkType() {
        String networkType = "NO CONNECTION";
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) {
                return networkType;
            }

            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkType = "WIFI";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                networkType = "ETHERNET";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                networkType = "MOBILE";
            }

        } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
            networkType = "WIFI";
        else if (cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).isConnected())
            networkType = "ETHERNET";
        else if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())
            networkType = "MOBILE";

        return networkType;
    }

    /**
     * Checks Wi-Fi through the legacy per-type network info, on any API level.
     */
    private boolean isConnectedToWifi() {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
            isConnected = true;
        return isConnected;
    }

    /**
     * Reports that the survey was opened, with the IP, ISP, network type and, in some cases, NAS
     * details. `isp` and `publicIp` may still be null if the lookup failed.
     */
    public class PushOpenTask extends AsyncTask {
        Context context;

        @Override
        protected Object doInBackground(Object[] objs) {
            try {
                Map map = new HashMap();
                map.put("action", "pushTriggeredDataOpen");
                map.put("idTriggered", idTriggered);
                map.put("message_id", messageId);
                map.put("ISP", isp);
                map.put("publicIP", publicIp);
                map.put("technology", getNetworkType());

                // NAS details are sent for non-smartphone devices, or for smartphones on Telecom over Wi-Fi
                if (!"SMARTPHONE".equals(AppUtils.getPrefString(context, "device_type")) || isp != null && isp.contains("Telecom") && isConnectedToWifi()) {
                    // Each NAS value is a static field of `ThroughputServiceTV` and is added only
                    // when it is non-null.
                    if (ThroughputServiceTV.nasName != null) {
                        map.put("nasName", ThroughputServiceTV.nasName);
                    }

                    if (ThroughputServiceTV.nasIp != null) {
                        map.put("nasIp", ThroughputServiceTV.nasIp);
                    }

                    if (ThroughputServiceTV.nasStatusResponseCode != null) {
                        map.put("nasStatusResponseCode", ThroughputServiceTV.nasStatusResponseCode);
                    }

                    if (ThroughputServiceTV.tguNumber != null) {
                        map.put("tguNumber", ThroughputServiceTV.tguNumber);
                    }

                    if (ThroughputServiceTV.serviceTypeName != null) {
                        map.put("serviceTypeName", ThroughputServiceTV.serviceTypeName);
                    }
                }

                String urlServer = AppUtils.getPrefString(context, "url_server_client");
                HttpUtil.postFormParams(urlServer + "mobile/QoeEventDrivenInterface.php", map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Taken on the main thread so `doInBackground` can read preferences.
            this.context = SurveyActivityData.this.getApplicationContext();
        }

        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
        }
    }

}
