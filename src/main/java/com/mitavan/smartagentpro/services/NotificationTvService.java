/*
 * Shows a floating overlay that first presents a titled message with a countdown and, once the
 * user chooses to answer, replaces it with a survey loaded from the client server. Each start
 * reads its texts and ids from the intent extras, builds the notification window through
 * showWindow and registers a receiver that turns KEYEVENT broadcasts into focus moves and clicks,
 * because both overlay windows are created not focusable. Opening the survey cancels the countdown
 * and starts two background chains in parallel: one fetches the questions, the other looks up the
 * public IP and ISP and then reports that the message was opened. Answers are kept per question
 * index, next to a history of visited indexes for the back button, and are posted once the last
 * question is confirmed. Stopping the service removes the window, the receiver and the timer.
 */
package com.mitavan.smartagentpro.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.AppUtils;
import app.settings.HttpUtil;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonMapper;

public class NotificationTvService extends Service {

    /**
     * Static, so they keep the last lookup across service instances in the process;
     * FetchIpInfoTask writes them on a background thread and PushOpenTask reads them right after.
     */
    public static String ispName;
    public static String publicIp;

    /**
     * Copied from the starting intent's extras on every start; the survey id and triggered id go
     * to the server with the fetch and submit requests, and the message id goes with the open
     * report.
     */
    String surveyId;
    String titleIt;
    String messageIt;
    String messageId;
    String triggeredId;

    LayoutInflater layoutInflater;
    View focusedView;
    /**
     * Only one of these two views is attached to the window at a time; removeOverlay picks which
     * one to remove from the surveyActive flag.
     */
    View notificationView = null;
    View surveyView = null;
    LinearLayout parentLayout;
    Button closeButton;
    Button answerButton;
    TextView titleTextView;
    TextView messageTextView;
    TextView countdownTextView;

    /**
     * Offsets applied to both windows from the top-end corner chosen by the gravity in showWindow.
     */
    int windowX = 0;
    int windowY = 0;

    // SURVEY
    boolean surveyActive = false;
    WindowManager windowManager;
    ImageButton closeImageButton;
    Button confirmButton;
    Button backButton;
    TextView questionTextView;
    LinearLayout answerCheckboxLayout;
    RadioGroup answerRadioGroup;
    EditText answerEditText;
    RotationRatingBar ratingBar;
    /**
     * Rebuilt by constructQuestion for each choice question, with one entry per answer option in
     * list order, so position i always matches getListOfAnswers().get(i); the confirm handler
     * relies on this to turn checked boxes into answer ids.
     */
    RadioButton[] radioButtons = new RadioButton[0];
    CheckBox[] checkBoxes = new CheckBox[0];
    /**
     * Stays null until FetchSurveyTask gets a SUCCESS response; the key handler checks for null
     * before reading it.
     */
    List<SurveyQuestion> surveyQuestions;
    /**
     * Indexed by question index, not by answer order: positions of questions that were never
     * answered hold null, and SubmitAnswersTask drops those nulls before sending.
     */
    List<SurveyAnswer> surveyAnswers;
    /**
     * Index into surveyQuestions of the question on screen; it can move forward by one, jump to a
     * question named by an answer's condition, or be set past the end to finish.
     */
    int questionIndex = 0;
    /**
     * Question indexes in the order they were reached, with historyPosition pointing at the
     * current one; the back button steps historyPosition down and reads the index stored there.
     */
    ArrayList<Integer> visitedIndexes = new ArrayList<>();
    int historyPosition = 0;
    /**
     * Position in radioButtons or checkBoxes of the focused option, or -1 when focus is on the
     * close, confirm or back button.
     */
    int focusedIndex = -1;
    /**
     * Star count moved by the left and right keys, kept within 0 to 5 by the key handler.
     */
    int starRating = 0;

    /**
     * Drives the countdown on the notification card; cancelled when the survey opens and again in
     * removeOverlay.
     */
    private CountDownTimer countDownTimer;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("NotificationTvService", "onStartCommand: STARTTTTTTTTTTTT");
        // A null intent carries no extras to show, so the service stops itself and asks not to be
        // recreated.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A window left from an earlier start is removed before a new one is shown.
        if (windowManager != null) {
            removeOverlay();
        }
        // Reset so that showWindow takes the notification branch and the card is always shown
        // before the survey.
        surveyActive = false;

        titleIt = intent.getStringExtra("titleIT");
        messageIt = intent.getStringExtra("messageIT");
        surveyId = intent.getStringExtra("idSurvey");
        messageId = intent.getStringExtra("message_id");
        triggeredId = intent.getStringExtra("idTriggered");

        // The window is shown before the receiver is registered because showWindow sets
        // focusedView to the answer button, and every key broadcast dereferences focusedView.
        showWindow();
        registerKeyReceiver();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Overlay windows here use FLAG_NOT_FOCUSABLE and so receive no key input themselves; keys
     * arrive instead as KEYEVENT broadcasts with a KEYCODE extra, and focus is tracked by hand in
     * focusedView.
     */
    private final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("KEYEVENT".equals(intent.getAction())) {
                Log.e("NotificationTvService", "onReceive: KEYEVENT");

                Log.e("NotificationTvService", "onReceive: PREVIOUS FOCUSED = " + focusedView.toString());
                // A broadcast without the extra yields -1, which matches no case, so only the
                // logging runs.
                int keyCode = intent.getIntExtra("KEYCODE", -1);

                switch (keyCode) {
                    // All three confirm keys click whatever focusedView holds, which presses a
                    // button or toggles a radio button or checkbox.
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // Azione su OK
                        Log.e("NotificationTvService", "onReceive: KEYCODE_DPAD_CENTER");
                        focusedView.performClick();
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        Log.e("NotificationTvService", "onReceive: KEYCODE_DPAD_UP");

                        // The card has two buttons, so up and down both just swap between them;
                        // any other focus falls back to the answer button.
                        if (!surveyActive) {
                            if (focusedView == answerButton) {
                                closeButton.requestFocus();
                                focusedView = closeButton;
                            } else if (focusedView == closeButton) {
                                answerButton.requestFocus();
                                focusedView = answerButton;
                            } else {
                                Log.e("NotificationTvService", "onReceive: NO FOCUS");
                                answerButton.requestFocus();
                                focusedView = answerButton;
                            }
                        } else if (surveyQuestions != null) {
                            // Switches on the current question's type; Input questions have no
                            // case, so up and down do nothing while one is shown.
                            switch (surveyQuestions.get(questionIndex).getTypeOfAnswer()) {
                                case "Star":

                                    // Up cycles rating bar, close, confirm and back to the rating
                                    // bar; from the back button focus also returns to the rating
                                    // bar.
                                    if (focusedView == ratingBar) {
                                        closeImageButton.requestFocus();
                                        focusedView = closeImageButton;
                                    } else if (focusedView == closeImageButton) {
                                        confirmButton.requestFocus();
                                        focusedView = confirmButton;
                                    } else {
                                        ratingBar.requestFocus();
                                        focusedView = ratingBar;
                                    }

                                    break;
                                case "Single choice":

                                    // Top to bottom the order is close, options 0 to n-1, then
                                    // confirm or back, and up walks it backwards with wrap-around:
                                    // with 3 options, confirm goes to 2, then 1, then 0, then
                                    // close (focusedIndex -1), then confirm again.
                                    if (focusedView == confirmButton || focusedView == backButton) {
                                        focusedIndex = radioButtons.length - 1;
                                        radioButtons[focusedIndex].requestFocus();
                                        focusedView = radioButtons[focusedIndex];
                                    } else if (focusedView == closeImageButton) {
                                        confirmButton.requestFocus();
                                        focusedView = confirmButton;
                                    } else {
                                        if (focusedIndex > 0) {
                                            focusedIndex--;
                                            radioButtons[focusedIndex].requestFocus();
                                            focusedView = radioButtons[focusedIndex];
                                        } else if (focusedIndex == 0) {
                                            focusedIndex--;
                                            closeImageButton.requestFocus();
                                            focusedView = closeImageButton;
                                        }
                                    }

                                    break;
                                case "Multiple choice":

                                    // Same upward walk as for single choice, over the checkboxes
                                    // instead of the radio buttons.
                                    if (focusedView == confirmButton || focusedView == backButton) {
                                        focusedIndex = checkBoxes.length - 1;
                                        checkBoxes[focusedIndex].requestFocus();
                                        focusedView = checkBoxes[focusedIndex];
                                    } else if (focusedView == closeImageButton) {
                                        confirmButton.requestFocus();
                                        focusedView = confirmButton;
                                    } else {
                                        if (focusedIndex > 0) {
                                            focusedIndex--;
                                            checkBoxes[focusedIndex].requestFocus();
                                            focusedView = checkBoxes[focusedIndex];
                                        } else if (focusedIndex == 0) {
                                            focusedIndex--;
                                            closeImageButton.requestFocus();
                                            focusedView = closeImageButton;
                                        }
                                    }

                                    break;
                            }
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        Log.e("NotificationTvService", "onReceive: KEYCODE_DPAD_DOWN");

                        if (!surveyActive) {
                            if (focusedView == answerButton) {
                                closeButton.requestFocus();
                                focusedView = closeButton;
                            } else if (focusedView == closeButton) {
                                answerButton.requestFocus();
                                focusedView = answerButton;
                            } else {
                                Log.e("NotificationTvService", "onReceive: NO FOCUS");
                                answerButton.requestFocus();
                                focusedView = answerButton;
                            }
                        } else if (surveyQuestions != null) {
                            switch (surveyQuestions.get(questionIndex).getTypeOfAnswer()) {
                                case "Star":

                                    // Down runs the Star cycle the other way: rating bar, confirm,
                                    // close, rating bar.
                                    if (focusedView == ratingBar) {
                                        confirmButton.requestFocus();
                                        focusedView = confirmButton;
                                    } else if (focusedView == closeImageButton) {
                                        ratingBar.requestFocus();
                                        focusedView = ratingBar;
                                    } else {
                                        closeImageButton.requestFocus();
                                        focusedView = closeImageButton;
                                    }

                                    break;
                                case "Single choice":

                                    // Down walks the same order forwards: with 3 options, close
                                    // goes to 0, then 1, then 2, then confirm with focusedIndex
                                    // reset to -1, and confirm or back wraps to close.
                                    if (focusedView == confirmButton || focusedView == backButton) {
                                        closeImageButton.requestFocus();
                                        focusedView = closeImageButton;
                                    } else if (focusedView == closeImageButton) {
                                        focusedIndex = 0;
                                        radioButtons[focusedIndex].requestFocus();
                                        focusedView = radioButtons[focusedIndex];
                                    } else {
                                        if (focusedIndex == (radioButtons.length - 1)) {
                                            focusedIndex = -1;
                                            confirmButton.requestFocus();
                                            focusedView = confirmButton;
                                        } else {
                                            // The guard keeps focusedIndex -1 from being advanced
                                            // when focus sits on a view outside this list, in
                                            // which case the key does nothing.
                                            if (focusedIndex >= 0) {
                                                focusedIndex++;
                                                radioButtons[focusedIndex].requestFocus();
                                                focusedView = radioButtons[focusedIndex];
                                            }
                                        }
                                    }

                                    break;
                                case "Multiple choice":

                                    // Same downward walk as for single choice, over the
                                    // checkboxes.
                                    if (focusedView == confirmButton || focusedView == backButton) {
                                        closeImageButton.requestFocus();
                                        focusedView = closeImageButton;
                                    } else if (focusedView == closeImageButton) {
                                        focusedIndex = 0;
                                        checkBoxes[focusedIndex].requestFocus();
                                        focusedView = checkBoxes[focusedIndex];
                                    } else {
                                        if (focusedIndex == (checkBoxes.length - 1)) {
                                            focusedIndex = -1;
                                            confirmButton.requestFocus();
                                            focusedView = confirmButton;
                                        } else {
                                            if (focusedIndex >= 0) {
                                                focusedIndex++;
                                                checkBoxes[focusedIndex].requestFocus();
                                                focusedView = checkBoxes[focusedIndex];
                                            }
                                        }
                                    }

                                    break;
                            }
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        Log.e("NotificationTvService", "onReceive: KEYCODE_DPAD_LEFT");

                        if (surveyActive && surveyQuestions != null) {
                            switch (surveyQuestions.get(questionIndex).getTypeOfAnswer()) {
                                case "Star":

                                    if (focusedView == ratingBar) {
                                        // Left lowers the rating by one and stops at 0; setRating
                                        // fires the rating listener, which writes the new count
                                        // into answerEditText where confirm reads it.
                                        if (starRating > 0) {
                                            starRating = starRating - 1;
                                        }
                                        ratingBar.setRating(starRating);
                                    }

                                    break;
                            }

                            // With only the confirm and back buttons to move between, left and
                            // right both swap focus between them.
                            if (focusedView == confirmButton) {
                                backButton.requestFocus();
                                focusedView = backButton;
                            } else if (focusedView == backButton) {
                                confirmButton.requestFocus();
                                focusedView = confirmButton;
                            }
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        Log.e("NotificationTvService", "onReceive: KEYCODE_DPAD_RIGHT");

                        if (surveyActive && surveyQuestions != null) {
                            switch (surveyQuestions.get(questionIndex).getTypeOfAnswer()) {
                                case "Star":

                                    if (focusedView == ratingBar) {
                                        // Right raises the rating by one and stops at 5, e.g. 4
                                        // becomes 5 and a further press keeps 5; the listener
                                        // mirrors the value into answerEditText.
                                        if (starRating < 5) {
                                            starRating = starRating + 1;
                                        }
                                        ratingBar.setRating(starRating);
                                    }

                                    break;
                            }

                            if (focusedView == confirmButton) {
                                backButton.requestFocus();
                                focusedView = backButton;
                            } else if (focusedView == backButton) {
                                confirmButton.requestFocus();
                                focusedView = confirmButton;
                            }
                        }

                        break;
                }

                Log.e("NotificationTvService", "onReceive: CURRENT FOCUSED VIEW = " + focusedView.toString());
            }
        }
    };

    /**
     * From API 33 the platform takes an export flag; RECEIVER_NOT_EXPORTED keeps broadcasts from
     * other apps out, while older versions use the two-argument form.
     */
    private void registerKeyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("KEYEVENT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(keyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(keyReceiver, filter);
        }
    }



    /**
     * Inflates the notification card, fills the title and message from the intent extras, wires
     * the close and answer buttons and starts the countdown that stops the service when time runs
     * out.
     */
    public void initializeNotificationView(){

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        notificationView = layoutInflater.inflate(R.layout.floating_notification, parentLayout, false);
        titleTextView = notificationView.findViewById(R.id.title_textView);
        messageTextView = notificationView.findViewById(R.id.message_textView);
        countdownTextView = notificationView.findViewById(R.id.countdown_textView);

        closeButton = notificationView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopSelf leads to onDestroy, where removeOverlay takes the card off the screen.
                stopSelf();
            }
        });
        answerButton = notificationView.findViewById(R.id.answerButton);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before showWindow so that it takes the survey branch, and the
                // card is removed first so that only one overlay is attached; the guard ignores
                // repeat clicks.
                if(!surveyActive) {
                    surveyActive = true;
                    windowManager.removeView(notificationView);
                    showWindow();
                }
            }
        });

        titleTextView.setText(titleIt);
        messageTextView.setText(messageIt);

        // notification TTL in minutes
        long notificationTtl;
        notificationTtl = 2; // default
        // A stored value of Integer.MAX_VALUE is treated as unset and keeps the 2-minute default.
        if(AppUtils.getPrefInt(getApplicationContext(), "notificationTTL") != Integer.MAX_VALUE) {
            notificationTtl = AppUtils.getPrefInt(getApplicationContext(), "notificationTTL");
        }
        // Example: a TTL of 2 minutes gives 2*60*1000 + 1000 = 121000 milliseconds.
        notificationTtl = (notificationTtl*60*1000) + 1000; // minutes to milliseconds, plus one second
        Log.e("NotificationTvService", "initializeNotificationView: NOTIFICATION TTL = " + notificationTtl);

        // Ticks once per second with the remaining time; on finish the service stops only if the
        // survey has not been opened by then.
        countDownTimer = new CountDownTimer(notificationTtl, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownTextView.setText(AppUtils.formatDuration(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                if(!surveyActive) {
                    stopSelf();
                }
                countDownTimer.cancel();
            }
        }.start();

    }


    /**
     * Swaps in the survey layout: cancels the card countdown, inflates and wires the survey
     * widgets, then starts the IP lookup and the survey fetch on the thread pool.
     */
    public void initializeSurveyView(){

        try {
            // Cancelling stops the ticks, which would otherwise keep writing into the countdown
            // text of the card that was just removed.
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        surveyView = layoutInflater.inflate(R.layout.floating_survey, parentLayout, false);
        // Each survey starts at the first question.
        questionIndex = 0;
        questionTextView = surveyView.findViewById(R.id.question_textView);
        questionTextView.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium);
        answerEditText = surveyView.findViewById(R.id.answer_editText);
        answerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // toggleSoftInputFromWindow flips the soft keyboard between shown and hidden, so each
        // click on the field toggles it.
        answerEditText.setOnClickListener(view -> {
            Log.e("NotificationTvService", "onClick: ");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(answerEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        });

        answerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                Log.e("NotificationTvService", "onEditorAction: ");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(answerEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                // Returning false leaves the editor action to its default handling after the
                // keyboard is toggled.
                return false;
            }
        });

        answerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // answerEditText also receives text set by code for star and radio answers while
                // it is hidden; the focus check stops those writes from toggling the keyboard.
                if (!answerEditText.isFocused()) return;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(answerEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        answerRadioGroup = surveyView.findViewById(R.id.answer_radioGroup);
        answerCheckboxLayout = surveyView.findViewById(R.id.answer_checkboxLinearLayout);
        confirmButton = surveyView.findViewById(R.id.confirm_button);
        ratingBar = surveyView.findViewById(R.id.ratingBar);
        backButton = surveyView.findViewById(R.id.back_button);
        // Confirm stays disabled until FetchSurveyTask has loaded the questions, so it cannot read
        // a null question list.
        confirmButton.setEnabled(false);
        backButton.setEnabled(true);

        // Mirrors the rating as whole stars into answerEditText, which is where confirm reads Star
        // answers: a rating of 3.0 becomes "3" and a rating of 0 clears the field.
        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {

                if(rating > 0){
                    answerEditText.setText(""+ (int) rating);
                }else {
                    answerEditText.setText("");
                }

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // A fresh answer object is built on every click and stored at the current
                    // question index, replacing any earlier answer there.
                    SurveyAnswer surveyAnswer = new SurveyAnswer();
                    surveyAnswer.setIdQuestion(surveyQuestions.get(questionIndex).getIdQuestion());
                    surveyAnswer.setTypeOfAnswer(surveyQuestions.get(questionIndex).getTypeOfAnswer());
                    String nextQuestionId = null;

                    // Maps the type text to a number for the switch below; an unknown type stays
                    // -1, matches no case and is stored with only its question id and type.
                    int answerTypeAsInt = -1;
                    switch (surveyQuestions.get(questionIndex).getTypeOfAnswer()) {
                        case "Star":
                            answerTypeAsInt = 1;
                            break;
                        case "Input":
                            answerTypeAsInt = 0;
                            break;
                        case "Single choice":
                            answerTypeAsInt = 2;
                            break;
                        case "Multiple choice":
                            answerTypeAsInt = 3;
                            break;
                    }

                    switch ((answerTypeAsInt)){
                        case 0: // Answer input
                            // Input and Star answers are both read from answerEditText; a blank
                            // value shows a toast and returns before anything is stored or the
                            // index moves.
                            surveyAnswer.setAnswer(answerEditText.getText().toString());

                            if(AppUtils.isNullOrBlank(answerEditText.getText().toString())){
                                Toast.makeText(getApplicationContext(), "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            break;
                        case 1: // Answer star
                            surveyAnswer.setAnswer(answerEditText.getText().toString());

                            if(AppUtils.isNullOrBlank(answerEditText.getText().toString())){
                                Toast.makeText(getApplicationContext(), "Inserisci una risposta",Toast.LENGTH_SHORT).show();
                                return;
                            }

                            break;
                        case 2: // Answer are radio-buttons
                            // Collects the id of each checked radio button and takes its condition
                            // as the next question id; with no option checked a toast is shown and
                            // the click ends there.
                            if (surveyAnswer.getIdAnswersArray() == null) {
                                List<String> idAnswerList = new ArrayList<>();
                                List<String> idAnswerListValue = new ArrayList<>();

                                for (int i = 0; i < radioButtons.length; i++) {
                                    if (radioButtons[i].isChecked()) {
                                        idAnswerList.add(surveyQuestions.get(questionIndex).getListOfAnswers().get(i).getId());
                                        nextQuestionId = surveyQuestions.get(questionIndex).getListOfAnswers().get(i).getCondition();
                                    }
                                }

                                if (idAnswerList.size() <= 0) {
                                    Toast.makeText(getApplicationContext(), "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                surveyAnswer.setIdAnswersArray(idAnswerList);
                            }
                            break;
                        case 3: // Answer are checkboxes
                            // Checkbox answers carry no condition, so nextQuestionId stays null
                            // and the survey moves to the following question.
                            if (surveyAnswer.getIdAnswersArray() == null) {
                                List<String> idAnswerList = new ArrayList<>();

                                for (int i = 0; i < checkBoxes.length; i++) {
                                    if (checkBoxes[i].isChecked()) {
                                        idAnswerList.add(surveyQuestions.get(questionIndex).getListOfAnswers().get(i).getId());
                                    }
                                }

                                if (idAnswerList.size() <= 0) {
                                    Toast.makeText(getApplicationContext(), "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                surveyAnswer.setIdAnswersArray(idAnswerList);
                            }
                            break;
                    }

                    // A non-null answer at this index means the question is being answered again
                    // after going back, so the stored answer is replaced in place.
                    if(surveyAnswers.size() > 0 && surveyAnswers.size() > questionIndex && surveyAnswers.get(questionIndex) != null) {
                        surveyAnswers.set(questionIndex, surveyAnswer);

                        // If single choice eliminate remaining answers
                        if(surveyQuestions.get(questionIndex).getTypeOfAnswer().equals("Single choice")){
                            List<SurveyAnswer> surveyAnswersToRemove = new ArrayList<>();
                            List<Integer> visitedIndexesToRemove = new ArrayList<>();
                            for (int i = questionIndex + 1; i < surveyAnswers.size(); i++) {
                                if (surveyAnswers.get(i) != null) {
                                    surveyAnswersToRemove.add(surveyAnswers.get(i));
                                }
                            }

                            for (int i = historyPosition + 1; i < visitedIndexes.size(); i++) {
                                visitedIndexesToRemove.add(visitedIndexes.get(i));
                            }

                            surveyAnswers.removeAll(surveyAnswersToRemove);
                            visitedIndexes.removeAll(visitedIndexesToRemove);
                        }

                    }else{
                        // Skipped questions are padded with null so that list positions keep
                        // matching question indexes.
                        while (surveyAnswers.size() <= questionIndex) {
                            surveyAnswers.add(null);
                        }
                        surveyAnswers.set(questionIndex, surveyAnswer);
                    }

                    Log.e("SURVEY", "onClick: CONDITION NEXT QUESTION = " + nextQuestionId);

                    // No condition, or "0", moves to the next question in order. Example:
                    // confirming question 0 gives questionIndex 1, visitedIndexes [0, 1] and
                    // historyPosition 1, and shows the back button.
                    if(nextQuestionId == null || "0".equals(nextQuestionId)){
                        questionIndex++;
                        if(questionIndex > 0){
                            backButton.setVisibility(View.VISIBLE);
                        }else{
                            backButton.setVisibility(View.GONE);
                        }

                        if(!visitedIndexes.contains(questionIndex)){
                            visitedIndexes.add(questionIndex);
                        }
                        historyPosition++;

                    }else if("-1".equals(nextQuestionId)){
                        // Moves the index past the end of any survey shorter than this value, so
                        // the size check below sends control to the submit branch.
                        questionIndex = 99999;
                    }else {
                        // Otherwise the condition is a question id to jump to; if no question has
                        // that id the index stays put and the same question is rebuilt, and
                        // historyPosition is raised once for each question that matches.
                        for (int i = 0; i < surveyQuestions.size(); i++) {
                            if(surveyQuestions.get(i).getIdQuestion().equals(nextQuestionId)) {
                                questionIndex = i;

                                if(!visitedIndexes.contains(questionIndex)){
                                    visitedIndexes.add(questionIndex);
                                }
                                historyPosition++;
                            }
                        }
                    }

                    // On any device_type other than SMARTPHONE, an Input question at the new index
                    // is passed over by one step. Only a single step is taken, and the skipped
                    // index is replaced in visitedIndexes by the next one.
                    if(questionIndex < surveyQuestions.size() &&
                            !"SMARTPHONE".equals(AppUtils.getPrefString(getApplicationContext(), "device_type"))){
                        if("Input".equals(surveyQuestions.get(questionIndex).getTypeOfAnswer())) {
                            visitedIndexes.remove(Integer.valueOf(questionIndex));
                            questionIndex++;
                            if(!visitedIndexes.contains(questionIndex)){
                                visitedIndexes.add(questionIndex);
                            }
                        }
                    }

                    // For 5 questions, indexes 0 to 3 get the next-step label and index 4 gets the
                    // send label below.
                    if(questionIndex < surveyQuestions.size() - 1){
                        confirmButton.setText("AVANTI");
                    }

                    if(questionIndex < surveyQuestions.size()){
                        if(questionIndex >= (surveyQuestions.size() - 1)) {
                            confirmButton.setText("INVIA RISPOSTE");
                        }
                        // Clearing the rating also fires its listener, so the text field is
                        // emptied twice; constructQuestion then restores any answer already stored
                        // for the new question.
                        ratingBar.setRating(0.0f);
                        answerEditText.setText("");
                        constructQuestion();
                    }else{
                        // FINISH QUESTIONS, SEND DATA BACK AND STOP SERVICE
                        Toast.makeText(getApplicationContext(), "Grazie per aver risposto.", Toast.LENGTH_LONG).show();
                        // The task runs on the thread pool and reads surveyAnswers and the ids
                        // from this service, which removeOverlay does not clear, so it still has
                        // them after stopSelf.
                        NotificationTvService.SubmitAnswersTask sendAnswers = new NotificationTvService.SubmitAnswersTask();
                        sendAnswers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        stopSelf();
                    }

                    Log.e("NotificationTvService", "onClick: RISPOSTE ATTUALI = "+(new JsonMapper().toJson(surveyAnswers)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one place back in the visit history rather than to questionIndex - 1: with
                // visitedIndexes [0, 1, 3] and historyPosition 2, back shows question 1.
                if(historyPosition > 0){
                    historyPosition--;
                    questionIndex = visitedIndexes.get(historyPosition);
                    constructQuestion();

                    if(questionIndex > 0){
                        backButton.setVisibility(View.VISIBLE);
                    }else{
                        backButton.setVisibility(View.GONE);
                    }
                    // Going back always leaves at least one later question, so the button shows
                    // the next-step label again.
                    confirmButton.setText("AVANTI");
                }
            }
        });

        closeImageButton = surveyView.findViewById(R.id.close_imageButton);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });

        // The two tasks run in parallel and their finishing order is not fixed; the IP lookup is
        // followed by the open report, the survey fetch by the first question.
        NotificationTvService.FetchIpInfoTask task = new NotificationTvService.FetchIpInfoTask(getApplicationContext());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        NotificationTvService.FetchSurveyTask fetchSurveyTask = new NotificationTvService.FetchSurveyTask();
        fetchSurveyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Fetches the survey's questions in the background and, on the main thread, shows the first
     * one or leaves the survey empty.
     */
    public class FetchSurveyTask extends AsyncTask {
        Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the context is set by
            // the time the request is built.
            this.context = getApplicationContext();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {

                // Posts the form action getSurvey with the survey id to the client server address
                // kept in preferences; the body is parsed into ServerResponseSurvey, and any
                // exception yields null.
                Map postData = new HashMap();
                postData.put("action", "getSurvey");
                postData.put("idSurvey", surveyId);

                // post data to server
                Map<String, String> response = HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", postData);

                JsonMapper surveyMapper = new JsonMapper();
                return surveyMapper.fromJson(response.get("bodyResponse"), ServerResponseSurvey.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            // A new empty answer list is made before the response is checked, so a failed fetch
            // still leaves surveyAnswers non-null.
            surveyAnswers = new ArrayList<>();

            if(object != null) {
                try {
                    ServerResponseSurvey serverResponseSurvey = (ServerResponseSurvey) object;

                    // Only a SUCCESS response loads the questions; index 0 is recorded as the
                    // first visited entry and confirm is enabled once the first question is built.
                    if("SUCCESS".equals(serverResponseSurvey.getResponse())){
                        surveyQuestions = serverResponseSurvey.getSurveyData();

                        questionIndex = 0;
                        if(!visitedIndexes.contains(questionIndex)){
                            visitedIndexes.add(questionIndex);
                        }

                        questionTextView.setText(surveyQuestions.get(questionIndex).getIT());
                        constructQuestion();
                        confirmButton.setEnabled(true);
                    }else {
                        onSurveyUnavailable();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onSurveyUnavailable();
                }
            }else {
                onSurveyUnavailable();
            }

        }
    }

    private void onSurveyUnavailable(){
    }

    /**
     * Shows the single input widget that fits the current question's type, restores any answer
     * already stored at that index and sets focusedView for the key handler. surveyQuestions,
     * surveyAnswers and a valid questionIndex are needed before this is called.
     */
    private void constructQuestion(){
        Log.e("SURVEY", "constructQuestion: "+questionIndex +" - "+ surveyQuestions.get(questionIndex).getIT());
        questionTextView.setText(surveyQuestions.get(questionIndex).getIT());

        List<String> selectedIds = null;

        switch (surveyQuestions.get(questionIndex).getTypeOfAnswer()) {
            case "Star":
                answerEditText.setVisibility(View.GONE);
                ratingBar.setVisibility(View.VISIBLE);
                answerRadioGroup.setVisibility(View.GONE);
                answerCheckboxLayout.setVisibility(View.GONE);

                // The star count is reset, then restored from a stored answer: "4" parses to 4.0
                // and gives starRating 4.
                starRating = 0;

                if(surveyAnswers.size() > 0 && surveyAnswers.size() > questionIndex && surveyAnswers.get(questionIndex) != null) {
                    ratingBar.setRating(Float.parseFloat(surveyAnswers.get(questionIndex).getAnswer()));
                    starRating = (int) ratingBar.getRating();
                }

                ratingBar.requestFocus();
                focusedView = ratingBar;

                break;
            case "Input":
                // No focus is set for text questions, so focusedView keeps the view it pointed at
                // before.
                answerEditText.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.GONE);
                answerRadioGroup.setVisibility(View.GONE);
                answerCheckboxLayout.setVisibility(View.GONE);


                if(surveyAnswers.size() > 0 && surveyAnswers.size() > questionIndex && surveyAnswers.get(questionIndex) != null) {
                    answerEditText.setText(surveyAnswers.get(questionIndex).getAnswer());
                }

                break;
            case "Single choice":
                answerEditText.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                answerRadioGroup.setVisibility(View.VISIBLE);
                answerCheckboxLayout.setVisibility(View.GONE);

                // The old buttons are removed and a new array sized to the answer count is built,
                // keeping position i aligned with getListOfAnswers().get(i).
                answerRadioGroup.removeAllViews();
                radioButtons = new RadioButton[surveyQuestions.get(questionIndex).getListOfAnswers().size()];

                if(surveyAnswers.size() > 0 && surveyAnswers.size() > questionIndex && surveyAnswers.get(questionIndex) != null) {
                    selectedIds = surveyAnswers.get(questionIndex).getIdAnswersArray();
                }

                for (int i = 0; i < surveyQuestions.get(questionIndex).getListOfAnswers().size(); i++) {
                    final int position = i;

                    radioButtons[i] = new RadioButton(getApplicationContext());
                    radioButtons[i].setText(surveyQuestions.get(questionIndex).getListOfAnswers().get(i).getText());
                    // A generated id gives each radio button a unique id, which RadioGroup needs
                    // to keep only one of its buttons checked.
                    radioButtons[i].setId(View.generateViewId());
                    radioButtons[i].setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium);
                    radioButtons[i].setFocusable(true);


                    // The stored choice is restored before the listener is attached, so restoring
                    // it does not fire the listener.
                    if(selectedIds != null && selectedIds.contains(surveyQuestions.get(questionIndex).getListOfAnswers().get(i).getId())){
                        radioButtons[i].setChecked(true);
                    }

                    radioButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Any change of checked state writes this option's text into
                            // answerEditText.
                            answerEditText.setText(radioButtons[position].getText());
                        }
                    });

                    answerRadioGroup.addView(radioButtons[i]);

                    // Set focus on first element
                    if(i == 0){
                        radioButtons[i].requestFocus();
                        focusedView = radioButtons[i];
                        focusedIndex = i;
                    }
                }

                break;
            case "Multiple choice":
                answerEditText.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                answerRadioGroup.setVisibility(View.GONE);
                answerCheckboxLayout.setVisibility(View.VISIBLE);

                // Rebuilt the same way as the radio buttons, with positions aligned to the answer
                // list and stored selections restored before the listeners are attached.
                answerCheckboxLayout.removeAllViews();

                if(surveyAnswers.size() > 0 && surveyAnswers.size() > questionIndex && surveyAnswers.get(questionIndex) != null) {
                    selectedIds = surveyAnswers.get(questionIndex).getIdAnswersArray();
                }

                checkBoxes = new CheckBox[surveyQuestions.get(questionIndex).getListOfAnswers().size()];
                for (int i = 0; i < surveyQuestions.get(questionIndex).getListOfAnswers().size(); i++) {
                    final int position = i;

                    checkBoxes[i] = new CheckBox(getApplicationContext());
                    checkBoxes[i].setText(surveyQuestions.get(questionIndex).getListOfAnswers().get(i).getText());
                    checkBoxes[i].setId((int) (System.currentTimeMillis() - 1630000000000L));
                    checkBoxes[i].setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium);
                    checkBoxes[i].setFocusable(true);

                    if(selectedIds != null && selectedIds.contains(surveyQuestions.get(questionIndex).getListOfAnswers().get(i).getId())){
                        checkBoxes[i].setChecked(true);
                    }

                    checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Counts the checked boxes after each check; if that is more than the
                            // question's maximum the new box is unchecked and a toast is shown.
                            // Example with a maximum of 2: checking a third box gives a count of
                            // 3, which is over 2, so it is unchecked.
                            if (isChecked) {
                                // Count how many checked
                                int count = 0;
                                for (CheckBox c : checkBoxes) {
                                    if (c.isChecked()) {
                                        count++;
                                    }
                                }

                                if (count > surveyQuestions.get(questionIndex).getMaxAnswers()) {
                                    // Too many selected, prevent further selection
                                    checkBoxes[position].setChecked(false);

                                    Toast.makeText(getApplicationContext(),
                                            "Puoi selezionare al massimo " + surveyQuestions.get(questionIndex).getMaxAnswers() + " risposte",
                                            Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                    });

                    answerCheckboxLayout.addView(checkBoxes[i]);

                    // Set focus on first element
                    if(i == 0){
                        checkBoxes[i].requestFocus();
                        focusedView = checkBoxes[i];
                        focusedIndex = i;
                    }
                }

                break;
        }
    }


    /**
     * Posts the collected answers in the background under the action insertAnswer, together with
     * the triggered id, the survey id and the client id from preferences.
     */
    public class SubmitAnswersTask extends AsyncTask {
        Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.context = getApplicationContext();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {

                // send the survey answers to server
                Map answersParams = new HashMap();
                answersParams.put("action", "insertAnswer");
                answersParams.put("idTriggered", triggeredId);
                answersParams.put("idSurvey", surveyId);
                answersParams.put("idClient", AppUtils.getPrefString(context, "idClient"));
                List<SurveyAnswer> answersToSend = new ArrayList<>();
                // The null entries that keep list positions aligned with question indexes are left
                // out, so only answered questions are sent.
                for (SurveyAnswer answer : surveyAnswers) {
                    if (answer != null) {
                        answersToSend.add(answer);
                    }
                }
                answersParams.put("survey", new JsonMapper().toJson(answersToSend));
                HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", answersParams);

            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

        }
    }


    /**
     * Adds either the notification card or the survey as an overlay window, building the view for
     * the branch chosen by surveyActive before adding it.
     */
    public void showWindow(){


        WindowManager.LayoutParams params;
        int LAYOUT_FLAG;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if(surveyActive) {

            // This inflates and wires surveyView, which must exist before the addView call below.
            initializeSurveyView();

            // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }

            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // With gravity at the end and top, x and y are measured inward from the top-end corner
            // of the screen.
            params.gravity = Gravity.END | Gravity.TOP;
            params.x = windowX;
            params.y = windowY;

            //add the view to the window
            surveyView.setElevation(20);
            params.windowAnimations = android.R.style.Animation_Translucent;

            windowManager.addView(surveyView, params);

        }else {
            initializeNotificationView();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }

            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.END | Gravity.TOP;
            params.x = windowX;
            params.y = windowY;


            //add the view to the window
            notificationView.setElevation(20);
            params.windowAnimations = android.R.style.Animation_Translucent;

            windowManager.addView(notificationView, params);

            // Clicking anywhere on the card opens the survey just like the answer button.
            notificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!surveyActive) {
                        surveyActive = true;
                        windowManager.removeView(notificationView);
                        showWindow();
                    }
                }
            });

            // Initial focus goes to the answer button so that the key receiver always has a view
            // to work from.
            answerButton.requestFocus();
            focusedView = answerButton;

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeOverlay();
    }

    /**
     * Each step is in its own try so that one failure, such as a view that is not attached or a
     * receiver that was never registered, does not skip the others.
     */
    private void removeOverlay() {
        try {
            if(surveyActive) {
                windowManager.removeView(surveyView);
            }else{
                windowManager.removeView(notificationView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(keyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the public IP and provider in the background when a network is connected, stores
     * them for the open report and passes them on to ThroughputServiceTV; onPostExecute then
     * always starts the open report.
     */
    private class FetchIpInfoTask extends AsyncTask<String, Integer, String> {
        private Context context;

        FetchIpInfoTask(Context context){
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                if(AppUtils.isNetworkConnected(context)){
                    String url = "https://ipinfo.io/json";
                    String response = HttpUtil.fetchUrlBody(new URL(url));

                    JsonMapper ipInfoMapper = new JsonMapper();
                    IpInfo ipInfo = ipInfoMapper.fromJson(response, IpInfo.class);

                    // The org field is split on spaces and its first word dropped: "A B C" gives
                    // "B C", and a one-word value gives an empty name.
                    String[] ispArray = ipInfo.getOrg().split(" ");
                    ispName = TextUtils.join(" ", Arrays.copyOfRange(ispArray, 1, ispArray.length));

                    publicIp = ipInfo.getIp();

                    /* ThroughputService */
                    ThroughputServiceTV.lastCheckedIp = ThroughputServiceTV.publicIp;
                    ThroughputServiceTV.publicIp = publicIp;

                    if(publicIp != null && ispName != null){
                        ThroughputServiceTV.fetchNasInfo(context, publicIp, ispName);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String output) {
            // onPostExecute runs even when the lookup failed, so the open report is always sent,
            // with whatever ispName and publicIp hold at that moment.
            PushOpenTask pushOpenTask = new PushOpenTask();
            pushOpenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Reports in the background that the message was opened, with the provider, IP and connection
     * type, using the pushOpen action.
     */
    public class PushOpenTask extends AsyncTask {
        Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.context = getApplicationContext();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {

                Map postData = new HashMap();
                postData.put("action", "pushOpen");
                postData.put("message_id", messageId);
                postData.put("ISP", ispName);
                postData.put("publicIP", publicIp);
                postData.put("technology", getConnectionType());

                /* Add NAS info only for devices that are not smartphones */
                if(!"SMARTPHONE".equals(AppUtils.getPrefString(context, "device_type"))){
                    if (ThroughputServiceTV.nasName != null) {
                        postData.put("nasName", ThroughputServiceTV.nasName);
                    }
                    if (ThroughputServiceTV.nasIp != null) {
                        postData.put("nasIp", ThroughputServiceTV.nasIp);
                    }
                    if (ThroughputServiceTV.nasStatusResponseCode != null) {
                        postData.put("nasStatusResponseCode", ThroughputServiceTV.nasStatusResponseCode);
                    }
                    if (ThroughputServiceTV.tguNumber != null) {
                        postData.put("tguNumber", ThroughputServiceTV.tguNumber);
                    }
                    if (ThroughputServiceTV.serviceTypeName != null) {
                        postData.put("serviceTypeName", ThroughputServiceTV.serviceTypeName);
                    }
                }

                HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", postData);

            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

        }

    }

    /**
     * Names the transport of the current connection; the first match among Wi-Fi, Ethernet and
     * cellular wins, and anything else gives "NO CONNECTION".
     */
    private String getConnectionType(){

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // From API 23 the active network's capabilities are checked; with no active network
            // the method falls through to "NO CONNECTION".
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if(activeNetwork != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "WIFI";
                }else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return "ETHERNET";
                }else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return "MOBILE";
                }
            }

        }else{
            // Before API 23 the per-type NetworkInfo is checked instead; Ethernet info is tested
            // for null before use.
            if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()){
                return "WIFI";
            }else if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET) != null
                    && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).isConnected()){
                return "ETHERNET";
            }
            // devices without a mobile radio have no mobile network info
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null && mobileInfo.isConnected()){
                return "MOBILE";
            }
        }

        return "NO CONNECTION";
    }

}
