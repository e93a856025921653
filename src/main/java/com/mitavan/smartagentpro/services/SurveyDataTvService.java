/*
 * Shows a floating overlay for a TV-style device: first a notification card with a countdown,
 * then, once the user chooses to answer, a survey panel that walks through the questions passed in
 * as JSON. onStartCommand reads the intent extras, calls showWindow, and registers a receiver for
 * "KEYEVENT" broadcasts. Because the overlay window is not focusable, remote keys arrive through
 * that receiver, which moves focus by hand using focusedView and focusedChoiceIndex. The confirm
 * button stores a SurveyAnswer at the current question's index, picks the next question from the
 * chosen option's condition, and records visited indexes so the back button can retrace them.
 * Opening the survey starts an IP lookup that then reports the open event, and finishing it posts
 * every stored answer. onDestroy and each new start remove the overlay, unregister the receiver
 * and cancel the countdown.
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
import android.view.Surface;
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

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.Answer;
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
import json.JsonParseException;

public class SurveyDataTvService extends Service {
    /**
     * Static, so the values outlive this service instance; IpLookupTask writes them on a
     * background thread and PushOpenTask reads them afterwards, so both stay null until the first
     * successful lookup.
     */
    public static String publicIp, publicIsp;
    /**
     * At most one of these is attached to the window manager at a time, and surveyMode decides
     * which one removeOverlay detaches.
     */
    View notificationView = null, surveyView = null;
    WindowManager windowManager;
    LayoutInflater layoutInflater;
    LinearLayout parentLayout;
    TextView titleTextView, messageTextView, countdownTextView, questionTextView;
    Button closeButton, answerButton, confirmButton, backButton;
    ImageButton closeImageButton;
    EditText answerEditText;
    RadioGroup answerRadioGroup;
    LinearLayout checkBoxLayout;
    RotationRatingBar ratingBar;
    /**
     * Horizontal and vertical offsets in pixels from the top-right corner where showWindow places
     * the overlay; nothing in this class changes them from 0.
     */
    int offsetX = 0, offsetY = 0;
    /**
     * Filled from the intent extras on each start; messageId goes out with the open event, while
     * surveyId and triggeredId go out with the answers.
     */
    String titleText, surveyId, messageId, messageText, triggeredId;
    /**
     * false while the notification card is shown, true once the survey panel replaces it; it also
     * selects the key handling, the view removeOverlay detaches, and whether the countdown's end
     * stops the service.
     */
    boolean surveyMode = false;
    /**
     * Rebuilt by showQuestion for each choice question; both arrays start empty so that their
     * lengths can be read safely before any question has been built.
     */
    RadioButton[] radioButtons = new RadioButton[0];
    CheckBox[] checkBoxes = new CheckBox[0];
    /**
     * Index into surveyQuestions of the question on screen; the confirm handler can push it to or
     * past the list size, which means the survey is finished.
     */
    int currentIndex = 0;
    /**
     * Question indexes in the order they were visited, with no duplicates, and historyPosition
     * points at the entry for the current question; the back button steps historyPosition down and
     * reads the index stored there.
     */
    ArrayList<Integer> historyIndexes = new ArrayList<>();
    int historyPosition = 0;
    /**
     * Parsed from the "surveyData" extra; answers is kept parallel to it, so answers.get(i) is the
     * reply to question i, or null when that question was skipped.
     */
    List<SurveyQuestion> surveyQuestions;
    List<SurveyAnswer> answers;
    /**
     * Tracked by hand because the overlay is FLAG_NOT_FOCUSABLE; the key receiver calls toString
     * on it, so it must be set before the first key broadcast, which showWindow does in
     * notification mode and showQuestion does for star and choice questions.
     */
    View focusedView;
    private CountDownTimer countDownTimer;
    /**
     * Position of the focused radio button or checkbox in its array, or -1 when focus is on the
     * close, confirm or back control.
     */
    int focusedChoiceIndex = -1;
    /**
     * Star count, kept between 0 and 5, that left and right keys adjust before pushing it to the
     * rating bar; showQuestion resets it to 0 or to the stored answer.
     */
    int starRating = 0;
    // Moves the focus between the overlay's views on remote key events
    private final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action matches the one registered in registerKeyReceiver; a missing KEYCODE
            // extra falls back to -1, which matches no case, so focus is left unchanged.
            if("KEYEVENT".equals(intent.getAction())) {
                Log.e("SurveyDataTvService", "onReceive: KEYEVENT");
                Log.e("SurveyDataTvService", "onReceive: PREVIOUS FOCUSED = " + focusedView.toString());
                int keyCode = intent.getIntExtra("KEYCODE", -1);
                switch (keyCode) {
                    // Enter and center keys click whatever view is tracked as focused, so the same
                    // listener runs as for a touch, such as confirm, back, or toggling a checkbox.
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        Log.e("SurveyDataTvService", "onReceive: KEYCODE_DPAD_CENTER");
                        focusedView.performClick();
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        Log.e("SurveyDataTvService", "onReceive: KEYCODE_DPAD_UP");
                        // The notification has only two buttons, so up and down both just swap
                        // focus between answer and close; any other tracked view falls back to the
                        // answer button.
                        if (!surveyMode) {
                            if (focusedView == answerButton) {
                                closeButton.requestFocus();
                                focusedView = closeButton;
                            } else if (focusedView == closeButton) {
                                answerButton.requestFocus();
                                focusedView = answerButton;
                            } else {
                                Log.e("SurveyDataTvService", "onReceive: NO FOCUS");
                                answerButton.requestFocus();
                                focusedView = answerButton;
                            }
                        } else {
                            // Survey navigation depends on the current question's type, and
                            // "Input" has no case, so up and down leave focus alone there. For
                            // choice questions the loop runs close button, choices from first to
                            // last, then confirm or back, and up walks it backwards. Example with
                            // three checkboxes and focus on index 1: up goes to 0, then to the
                            // close button, then to confirm, then to index 2.
                            switch (surveyQuestions.get(currentIndex).getTypeOfAnswer()) {
                                case "Multiple choice":
                                    if(focusedView == confirmButton || focusedView == backButton) {
                                        // The assignment inside the brackets sets
                                        // focusedChoiceIndex to the last choice and selects that
                                        // checkbox in one step.
                                        checkBoxes[focusedChoiceIndex = checkBoxes.length - 1].requestFocus();
                                        focusedView = checkBoxes[focusedChoiceIndex];
                                    }
                                    else if(focusedView == closeImageButton) {
                                        confirmButton.requestFocus();
                                        focusedView = confirmButton;
                                    }
                                    else {
                                        // When focusedChoiceIndex is -1 and focus is on none of
                                        // the views tested above, up does nothing.
                                        if(focusedChoiceIndex > 0) {
                                            checkBoxes[focusedChoiceIndex = focusedChoiceIndex - 1].requestFocus();
                                            focusedView = checkBoxes[focusedChoiceIndex];
                                        }
                                        else if(focusedChoiceIndex == 0) {
                                            focusedChoiceIndex = -1;
                                            closeImageButton.requestFocus();
                                            focusedView = closeImageButton;
                                        }
                                    }
                                    break;
                                case "Single choice":
                                    if(focusedView == confirmButton || focusedView == backButton) {
                                        radioButtons[focusedChoiceIndex = radioButtons.length - 1].requestFocus();
                                        focusedView = radioButtons[focusedChoiceIndex];
                                    }
                                    else if(focusedView == closeImageButton) {
                                        confirmButton.requestFocus();
                                        focusedView = confirmButton;
                                    }
                                    else {
                                        if(focusedChoiceIndex > 0) {
                                            radioButtons[focusedChoiceIndex = focusedChoiceIndex - 1].requestFocus();
                                            focusedView = radioButtons[focusedChoiceIndex];
                                        }
                                        else if(focusedChoiceIndex == 0) {
                                            focusedChoiceIndex = -1;
                                            closeImageButton.requestFocus();
                                            focusedView = closeImageButton;
                                        }
                                    }
                                    break;
                                // Star questions loop through three stops, and up moves rating bar
                                // to close button, close button to confirm, and anything else back
                                // to the rating bar.
                                case "Star":
                                    if(focusedView == ratingBar) {
                                        closeImageButton.requestFocus();
                                        focusedView = closeImageButton;
                                    } else if(focusedView == closeImageButton) {
                                        confirmButton.requestFocus();
                                        focusedView = confirmButton;
                                    }
                                    else {
                                        ratingBar.requestFocus();
                                        focusedView = ratingBar;
                                    }
                                    break;
                            }
                        }
                        break;
                    // Down mirrors up: in notification mode it toggles the two buttons, and in
                    // survey mode it walks the same loops in the other direction.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        Log.e("SurveyDataTvService", "onReceive: KEYCODE_DPAD_DOWN");
                        if (!surveyMode) {
                            if (focusedView == answerButton) {
                                closeButton.requestFocus();
                                focusedView = closeButton;
                            } else if (focusedView == closeButton) {
                                answerButton.requestFocus();
                                focusedView = answerButton;
                            } else {
                                Log.e("SurveyDataTvService", "onReceive: NO FOCUS");
                                answerButton.requestFocus();
                                focusedView = answerButton;
                            }
                        } else {
                            // Down order for choices runs confirm or back to close, close to the
                            // first choice, then one choice at a time. Example with three radio
                            // buttons: close, 0, 1, 2, then confirm, with focusedChoiceIndex reset
                            // to -1 on leaving the list.
                            switch (surveyQuestions.get(currentIndex).getTypeOfAnswer()) {
                                case "Multiple choice":
                                    if(focusedView == confirmButton || focusedView == backButton) {
                                        closeImageButton.requestFocus();
                                        focusedView = closeImageButton;
                                    }
                                    else if(focusedView == closeImageButton) {
                                        focusedChoiceIndex = 0;
                                        checkBoxes[focusedChoiceIndex].requestFocus();
                                        focusedView = checkBoxes[focusedChoiceIndex];
                                    }
                                    else {
                                        if(focusedChoiceIndex == checkBoxes.length - 1) {
                                            focusedChoiceIndex = -1;
                                            confirmButton.requestFocus();
                                            focusedView = confirmButton;
                                        }
                                        else if(focusedChoiceIndex >= 0) {
                                            checkBoxes[focusedChoiceIndex = focusedChoiceIndex + 1].requestFocus();
                                            focusedView = checkBoxes[focusedChoiceIndex];
                                        }
                                    }
                                    break;
                                case "Single choice":
                                    if(focusedView == confirmButton || focusedView == backButton) {
                                        closeImageButton.requestFocus();
                                        focusedView = closeImageButton;
                                    }
                                    else if(focusedView == closeImageButton) {
                                        focusedChoiceIndex = 0;
                                        radioButtons[focusedChoiceIndex].requestFocus();
                                        focusedView = radioButtons[focusedChoiceIndex];
                                    }
                                    else {
                                        if(focusedChoiceIndex == radioButtons.length - 1) {
                                            focusedChoiceIndex = -1;
                                            confirmButton.requestFocus();
                                            focusedView = confirmButton;
                                        }
                                        else if(focusedChoiceIndex >= 0) {
                                            radioButtons[focusedChoiceIndex = focusedChoiceIndex + 1].requestFocus();
                                            focusedView = radioButtons[focusedChoiceIndex];
                                        }
                                    }
                                    break;
                                case "Star":
                                    // Down for a star question moves rating bar to confirm, close
                                    // button to rating bar, and anything else, such as confirm, to
                                    // the close button.
                                    if(focusedView == ratingBar) {
                                        confirmButton.requestFocus();
                                        focusedView = confirmButton;
                                    } else if(focusedView == closeImageButton) {
                                        ratingBar.requestFocus();
                                        focusedView = ratingBar;
                                    }
                                    else {
                                        closeImageButton.requestFocus();
                                        focusedView = closeImageButton;
                                    }
                                    break;
                            }
                        }
                        break;
                    // Left and right have no effect on the notification; in the survey they change
                    // the star count while the rating bar is focused, then swap between confirm
                    // and back.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        Log.e("SurveyDataTvService", "onReceive: KEYCODE_DPAD_LEFT");
                        if(surveyMode) {
                            switch (surveyQuestions.get(currentIndex).getTypeOfAnswer()) {
                                case "Star":
                                    if(focusedView == ratingBar) {
                                        // The count stops at 0, so a left press at 0 stays at 0;
                                        // the rating bar's change listener is what turns a rating
                                        // into the text the confirm button reads.
                                        if(starRating > 0) starRating--;
                                        ratingBar.setRating(starRating);
                                    }
                                    break;
                            }
                            // After the type-specific step, left and right treat confirm and back
                            // as a pair and swap between them; any other focus is left where it
                            // is.
                            if(focusedView == confirmButton) {
                                backButton.requestFocus();
                                focusedView = backButton;
                            } else if(focusedView == backButton) {
                                confirmButton.requestFocus();
                                focusedView = confirmButton;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        Log.e("SurveyDataTvService", "onReceive: KEYCODE_DPAD_RIGHT");
                        if(surveyMode) {
                            switch (surveyQuestions.get(currentIndex).getTypeOfAnswer()) {
                                case "Star":
                                    if(focusedView == ratingBar) {
                                        // The count stops at 5; for example 4 becomes 5 on one
                                        // press, and a further press keeps 5.
                                        if(starRating < 5) starRating++;
                                        ratingBar.setRating(starRating);
                                    }
                                    break;
                            }
                            if(focusedView == confirmButton) {
                                backButton.requestFocus();
                                focusedView = backButton;
                            } else if(focusedView == backButton) {
                                confirmButton.requestFocus();
                                focusedView = confirmButton;
                            }
                        }
                        break;
                }
                Log.e("SurveyDataTvService", "onReceive: CURRENT FOCUSED VIEW = " + focusedView.toString());
            }
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The service is only started, never bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Labels the active connection as "WIFI", "ETHERNET", "MOBILE" or "NO CONNECTION" for the open
     * event, and PushOpenTask calls it on its background thread. From API 23 it checks the active
     * network's transports in the order Wi-Fi, Ethernet, cellular, so a network reporting several
     * takes the first match; a missing active network gives "NO CONNECTION".
     */
    private String getConnectionType() {
        String connectionType;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if(network == null) {
                connectionType = "NO CONNECTION";
                return connectionType;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                connectionType = "WIFI";
            }
            else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                connectionType = "ETHERNET";
            }
            else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                connectionType = "MOBILE";
            }
            else {
                connectionType = "NO CONNECTION";
            }
        } else {
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(wifiInfo != null && wifiInfo.isConnected()) {
                connectionType = "WIFI";
            } else {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                if(networkInfo != null && networkInfo.isConnected()) {
                    connectionType = "ETHERNET";
                } else {
                    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if(networkInfo != null && networkInfo.isConnected()) {
                        connectionType = "MOBILE";
                    } else {
                        connectionType = "NO CONNECTION";
                    }
                }
            }
        }
        return connectionType;
    }
    /**
     * Builds and attaches the overlay for the current mode. The answer button and the card's click
     * listener call it again after removing the notification, with surveyMode already true, so the
     * survey panel takes its place. Both branches use the same window parameters and differ only
     * in which view is built and attached.
     */
    private void showWindow() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display display = windowManager.getDefaultDisplay();
        display.getSize(size);
        if(display.getRotation() != Surface.ROTATION_90) {
            display.getRotation();
        }
        if(surveyMode) {
            initSurveyView();
            int layoutFlag;
            // From Android O the overlay type is TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // FLAG_NOT_FOCUSABLE keeps key events from reaching this window, which is why focus is
            // driven from the KEYEVENT broadcast receiver instead.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    layoutFlag,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // With TOP | END gravity, params.x and params.y are measured inward from the right and
            // top edges.
            params.gravity = Gravity.TOP | Gravity.END;
            params.x = offsetX;
            params.y = offsetY;
            surveyView.setElevation(20);
            params.windowAnimations = android.R.style.Animation_Translucent;
            windowManager.addView(surveyView, params);
        }
        else {
            initNotificationView();
            int layoutFlag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    layoutFlag,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            params.x = offsetX;
            params.y = offsetY;
            notificationView.setElevation(20);
            params.windowAnimations = android.R.style.Animation_Translucent;
            windowManager.addView(notificationView, params);
            // Clicking anywhere on the card has the same effect as the answer button, and the
            // surveyMode check stops a second click from trying to remove a view that is already
            // detached.
            notificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!surveyMode) {
                        surveyMode = true;
                        windowManager.removeView(notificationView);
                        showWindow();
                    }
                }
            });
            // The answer button starts focused so that the key receiver has a view to work from.
            answerButton.requestFocus();
            focusedView = answerButton;
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("SurveyDataTvService", "onStartCommand: STARTTTTTTTTTTTT");
        // A null intent gives nothing to show, so the service stops itself and asks not to be
        // recreated.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // An overlay left from an earlier start is removed before a new one is shown.
        if (windowManager != null) removeOverlay();
        // Every start begins in notification mode, even when the previous start had reached the
        // survey.
        surveyMode = false;
        titleText = intent.getStringExtra("titleIT");
        messageText = intent.getStringExtra("messageIT");
        surveyId = intent.getStringExtra("idSurvey");
        messageId = intent.getStringExtra("message_id");
        triggeredId = intent.getStringExtra("idTriggered");
        try {
            // When parsing fails, surveyQuestions keeps its earlier value, which is null on a
            // first start; initSurveyView catches the resulting exception, so the panel then opens
            // without a question.
            surveyQuestions = new JsonMapper().fromJson(intent.getStringExtra("surveyData"), new TypeToken<ArrayList<SurveyQuestion>>() {}.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        showWindow();
        // Registered once per start; removeOverlay unregisters it before a later start registers
        // it again.
        registerKeyReceiver();
        return super.onStartCommand(intent, flags, startId);
    }
    private void registerKeyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("KEYEVENT");
        registerReceiver(keyReceiver, intentFilter);
    }
    /**
     * Inflates the notification card, wires close to stopSelf (whose onDestroy removes the
     * overlay) and answer to switch to the survey, fills the texts, and starts the countdown that
     * dismisses the card.
     */
    public void initNotificationView() {
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        notificationView = layoutInflater.inflate(R.layout.floating_notification, parentLayout, false);

        titleTextView = notificationView.findViewById(R.id.title_textView);
        messageTextView = notificationView.findViewById(R.id.message_textView);
        countdownTextView = notificationView.findViewById(R.id.countdown_textView);

        closeButton = notificationView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });

        answerButton = notificationView.findViewById(R.id.answerButton);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!surveyMode) {
                    surveyMode = true;
                    windowManager.removeView(notificationView);
                    showWindow();
                }
            }
        });

        titleTextView.setText(titleText);
        messageTextView.setText(messageText);

        // The time to live is stored in minutes, and a stored value of Integer.MAX_VALUE is
        // replaced by 2 minutes.
        long notificationTTL = AppUtils.getPrefInt(getApplicationContext(), "notificationTTL") != Integer.MAX_VALUE ? AppUtils.getPrefInt(getApplicationContext(), "notificationTTL") : 2;
        // Converted to milliseconds in long arithmetic plus one extra second; for example 2
        // minutes gives 2 * 60 * 1000 + 1000 = 121000 ms.
        notificationTTL = notificationTTL * 60 * 1000 + 1000;
        Log.e("SurveyDataTvService", "initializeNotificationView: NOTIFICATION TTL = " + notificationTTL);
        // Ticks once a second to show the remaining time; when time runs out, the service stops
        // only if the user has not opened the survey.
        countDownTimer = new CountDownTimer(notificationTTL, 1000) {

            public void onTick(long millisUntilFinished) {
                countdownTextView.setText(AppUtils.formatDuration(millisUntilFinished));
            }

            public void onFinish() {
                if(!surveyMode) stopSelf();
                countDownTimer.cancel();
            }
        }.start();
    }
    /**
     * Cancels the notification countdown, inflates the survey panel, wires every control, starts
     * the IP lookup, and shows question 0 with an empty answers list.
     */
    public void initSurveyView() {
        try {
            if (countDownTimer != null) countDownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        surveyView = layoutInflater.inflate(R.layout.floating_survey, parentLayout, false);
        currentIndex = 0;
        questionTextView = surveyView.findViewById(R.id.question_textView);
        questionTextView.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium);

        answerEditText = surveyView.findViewById(R.id.answer_editText);
        // The keyboard action is set to Done, and clicking the field or pressing that action
        // toggles the soft keyboard through the field's window token.
        answerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        answerEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("SurveyDataTvService", "onClick: ");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(answerEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        });
        answerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                Log.e("SurveyDataTvService", "onEditorAction: ");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(answerEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                return false;
            }
        });
        answerEditText.addTextChangedListener(new TextWatcher() {
                                                  public void afterTextChanged(Editable s) {
                                                  }

                                                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                      // The keyboard is toggled only when the field itself
                                                      // has focus, so text written by the rating or radio
                                                      // listeners, while the field is hidden, does not
                                                      // open the keyboard.
                                                      if (!answerEditText.isFocused()) return;
                                                      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                      imm.toggleSoftInputFromWindow(answerEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                                                  }

                                                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                  }
                                              });
        answerRadioGroup = surveyView.findViewById(R.id.answer_radioGroup);
        checkBoxLayout = surveyView.findViewById(R.id.answer_checkboxLinearLayout);
        confirmButton = surveyView.findViewById(R.id.confirm_button);
        ratingBar = surveyView.findViewById(R.id.ratingBar);
        backButton = surveyView.findViewById(R.id.back_button);

        confirmButton.setEnabled(true);
        backButton.setEnabled(true);
        // Copies the whole-number rating into answerEditText, which the confirm handler reads for
        // star questions; a rating of 3.0 gives "3", and 0 clears the field so that confirm asks
        // for an answer.
        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {
                if(rating > 0)
                    answerEditText.setText("" + (int) rating);
                else
                    answerEditText.setText("");
            }
        });
        // Builds the answer for the current question, rejects an empty one with a toast, stores it
        // at currentIndex, picks the next index from the chosen option's condition, then shows
        // that question or submits when past the end. Any exception is caught and logged, so a
        // failed step leaves the panel as it was.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SurveyAnswer answer = new SurveyAnswer();
                    answer.setIdQuestion(surveyQuestions.get(currentIndex).getIdQuestion());
                    answer.setTypeOfAnswer(surveyQuestions.get(currentIndex).getTypeOfAnswer());
                    // Only single-choice questions set a condition; for every other type it stays
                    // null, which means moving to the next question in order.
                    String questionCondition = null;
                    switch (surveyQuestions.get(currentIndex).getTypeOfAnswer()) {
                        case "Input":
                        case "Star":
                            // Star answers are read from the same text field, because the rating
                            // listener writes the number there; a blank value stops here with a
                            // toast.
                            answer.setAnswer(answerEditText.getText().toString());
                            if(AppUtils.isNullOrBlank(answerEditText.getText().toString())) {
                                Toast.makeText(getApplicationContext(), "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            break;
                        case "Single choice":
                            if(answer.getIdAnswersArray() == null) {
                                List<String> answersId = new ArrayList<>();
                                List<String> answersConditions = new ArrayList<>();
                                // The loop keeps the id and condition of each checked option, and
                                // in a radio group at most one is checked, so a single id and its
                                // condition result.
                                for(int i = 0; i < radioButtons.length; i++) {
                                    if(radioButtons[i].isChecked()) {
                                        answersId.add(surveyQuestions.get(currentIndex).getListOfAnswers().get(i).getId());
                                        questionCondition = surveyQuestions.get(currentIndex).getListOfAnswers().get(i).getCondition();
                                    }
                                }
                                if(answersId.size() > 0) answer.setIdAnswersArray(answersId);
                                else {
                                    Toast.makeText(getApplicationContext(), "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            break;
                        case "Multiple choice":
                            if(answer.getIdAnswersArray() == null) {
                                List<String> answersId = new ArrayList<>();
                                // Every checked option's id is collected in option order, and no
                                // condition is read, so multiple choice always moves to the next
                                // question.
                                for(int i = 0; i < checkBoxes.length; i++) {
                                    if(checkBoxes[i].isChecked()) {
                                        answersId.add(surveyQuestions.get(currentIndex).getListOfAnswers().get(i).getId());
                                    }
                                }
                                if(answersId.size() > 0) answer.setIdAnswersArray(answersId);
                                else {
                                    Toast.makeText(getApplicationContext(), "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            break;
                    }
                    // An existing answer at this index means the question is being answered again,
                    // so it is replaced.
                    if (answers.size() > 0 && answers.size() > currentIndex && answers.get(currentIndex) != null) {
                        answers.set(currentIndex, answer);
                        // A changed single choice can branch elsewhere, so the answers stored
                        // after this index and the history entries after historyPosition are
                        // dropped. Example: with answers at indexes 0, 1 and 2 and a revisit of 1,
                        // the answer at 2 is removed.
                        if(surveyQuestions.get(currentIndex).getTypeOfAnswer().equals("Single choice")) {
                            List<SurveyAnswer> answersToDelete = new ArrayList<>();
                            List<Integer> historyIndexesToDelete = new ArrayList<>();
                            for (int i = currentIndex + 1; i < answers.size(); i++) {
                                if(answers.get(i) != null) answersToDelete.add(answers.get(i));
                            }
                            for (int i = historyPosition + 1; i < historyIndexes.size(); i++) {
                                historyIndexesToDelete.add(historyIndexes.get(i));
                            }
                            answers.removeAll(answersToDelete);
                            historyIndexes.removeAll(historyIndexesToDelete);
                        }
                    }
                    else {
                        // Skipped questions are padded with null so that positions in answers
                        // keep matching question indexes.
                        while (answers.size() <= currentIndex) answers.add(null);
                        answers.set(currentIndex, answer);
                    }
                    Log.e("SURVEY", "onClick: CONDITION NEXT QUESTION = " + questionCondition);
                    // A condition of null or "0" moves to the next question, "-1" ends the survey,
                    // and any other value is matched against question ids; when no id matches,
                    // currentIndex stays put and the same question is shown again.
                    if (questionCondition != null) {
                        if(!"0".equals(questionCondition)) {
                            if("-1".equals(questionCondition)) {
                                // jump past the last question to finish the survey
                                currentIndex = 99999;
                            }
                            else {
                                // Example: if the question at index 4 has the id equal to the
                                // condition, currentIndex becomes 4 and 4 is added to history
                                // unless it is already there.
                                for (int i = 0; i < surveyQuestions.size(); i++) {
                                    if (surveyQuestions.get(i).getIdQuestion().equals(questionCondition)) {
                                        currentIndex = i;
                                        if(!historyIndexes.contains(currentIndex)) historyIndexes.add(currentIndex);
                                        // historyPosition advances once for each question whose id
                                        // matches.
                                        historyPosition++;
                                    }
                                }
                            }
                        } else {
                            // The back button is shown from index 1 onward, and the new index goes
                            // into history before the position advances.
                            currentIndex++;
                            if (currentIndex > 0) {
                                backButton.setVisibility(View.VISIBLE);
                            } else {
                                backButton.setVisibility(View.GONE);
                            }
                            if(!historyIndexes.contains(currentIndex)) historyIndexes.add(currentIndex);
                            historyPosition++;
                        }
                    } else {
                        currentIndex++;
                        if (currentIndex > 0) {
                            backButton.setVisibility(View.VISIBLE);
                        } else {
                            backButton.setVisibility(View.GONE);
                        }
                        if(!historyIndexes.contains(currentIndex)) historyIndexes.add(currentIndex);
                        historyPosition++;
                    }
                    // On devices whose stored device_type is not "SMARTPHONE", an "Input" question
                    // is skipped: its index is swapped in history for the next one without
                    // advancing historyPosition. Only one question is skipped per confirm, so two
                    // "Input" questions in a row leave the second one shown.
                    if(currentIndex < surveyQuestions.size() && !"SMARTPHONE".equals(AppUtils.getPrefString(getApplicationContext(), "device_type"))) {
                        if("Input".equals(surveyQuestions.get(currentIndex).getTypeOfAnswer())) {
                            historyIndexes.remove(Integer.valueOf(currentIndex));
                            currentIndex++;
                            if(!historyIndexes.contains(currentIndex)) historyIndexes.add(currentIndex);
                        }
                    }

                    // The button reads "AVANTI" while more questions follow and "INVIA RISPOSTE"
                    // on the last one. Example with 5 questions: index 3 shows AVANTI, index 4
                    // shows INVIA RISPOSTE, and index 5 submits.
                    if(currentIndex < surveyQuestions.size() - 1)
                        confirmButton.setText("AVANTI");
                    if (currentIndex < surveyQuestions.size()) {
                        if(currentIndex >= surveyQuestions.size() - 1) confirmButton.setText("INVIA RISPOSTE");
                        // The rating and text are cleared before the next question, so the
                        // previous reply is not carried over, and showQuestion then restores any
                        // answer already stored for that question.
                        ratingBar.setRating(0);
                        answerEditText.setText("");
                        showQuestion();
                    } else {
                        Toast.makeText(getApplicationContext(), "Grazie per aver risposto.", Toast.LENGTH_LONG).show();
                        // The task reads the answers field on a pool thread while stopSelf tears
                        // down the overlay; unanswered positions are null and are filtered out in
                        // InsertAnswerTask.
                        new InsertAnswerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        stopSelf();
                    }
                    Log.e("SurveyDataTvService", "onClick: RISPOSTE ATTUALI = " + new JsonMapper().toJson(answers));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Steps historyPosition back one entry and shows the question recorded there, with its
        // stored answer restored. Example: with history [0, 2, 3] at position 2, back moves to
        // position 1 and index 2; nothing happens at position 0.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(historyPosition > 0) {
                    currentIndex = historyIndexes.get(--historyPosition);
                    showQuestion();
                    if(currentIndex > 0) backButton.setVisibility(View.VISIBLE);
                    else backButton.setVisibility(View.GONE);
                    confirmButton.setText("AVANTI");
                }
            }
        });
        // Closing the survey stops the service without sending the answers collected so far.
        closeImageButton = surveyView.findViewById(R.id.close_imageButton);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });

        // Runs each time the survey panel is built; when it finishes it starts PushOpenTask, so
        // the open event is reported once per survey opening, even if the lookup failed.
        new IpLookupTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        try {
            // Index 0 is recorded in history before the first question is shown; a null or empty
            // question list throws here and is caught, leaving the panel without a question.
            answers = new ArrayList<>();
            currentIndex = 0;
            if(!historyIndexes.contains(currentIndex)) historyIndexes.add(currentIndex);
            questionTextView.setText(surveyQuestions.get(currentIndex).getIT());
            showQuestion();
            confirmButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Shows the current question's text and only the input that matches its type, restores any
     * answer stored at currentIndex, and for choice questions rebuilds the option views and puts
     * focus on the first one. An "Input" question changes neither focusedView nor
     * focusedChoiceIndex.
     */
    private void showQuestion() {
        Log.e("SURVEY", "constructQuestion: " + currentIndex + " - " + surveyQuestions.get(currentIndex).getIT());
        questionTextView.setText(surveyQuestions.get(currentIndex).getIT());
        List<String> previousAnswers = null;
        switch (surveyQuestions.get(currentIndex).getTypeOfAnswer()) {
            case "Input":
                answerEditText.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.GONE);
                answerRadioGroup.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.GONE);
                // A stored text answer is put back into the field; with nothing stored, the field
                // keeps what the confirm handler left, an empty string.
                if(answers.size() > 0 && answers.size() > currentIndex && answers.get(currentIndex) != null) answerEditText.setText(answers.get(currentIndex).getAnswer());
                break;
            case "Star":
                answerEditText.setVisibility(View.GONE);
                ratingBar.setVisibility(View.VISIBLE);
                answerRadioGroup.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.GONE);
                starRating = 0;
                if(answers.size() > 0 && answers.size() > currentIndex && answers.get(currentIndex) != null) {
                    // Star answers are stored as text, such as "4", so they are parsed back to a
                    // float, and starRating is synced so that left and right start from the
                    // restored value.
                    ratingBar.setRating(Float.parseFloat(answers.get(currentIndex).getAnswer()));
                    starRating = (int) ratingBar.getRating();
                }
                ratingBar.requestFocus();
                focusedView = ratingBar;
                break;
            case "Single choice":
                answerEditText.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                answerRadioGroup.setVisibility(View.VISIBLE);
                checkBoxLayout.setVisibility(View.GONE);

                // The old radio buttons are removed and the array is resized to this question's
                // option count, so indexes in radioButtons match indexes in getListOfAnswers.
                answerRadioGroup.removeAllViews();
                radioButtons = new RadioButton[surveyQuestions.get(currentIndex).getListOfAnswers().size()];

                if(answers.size() > 0 && answers.size() > currentIndex && answers.get(currentIndex) != null) previousAnswers = answers.get(currentIndex).getIdAnswersArray();
                for(int i = 0; i < surveyQuestions.get(currentIndex).getListOfAnswers().size(); i++) {
                    radioButtons[i] = new RadioButton(getApplicationContext());
                    radioButtons[i].setText(surveyQuestions.get(currentIndex).getListOfAnswers().get(i).getText());
                    // Each radio button gets a generated id so that the RadioGroup can keep only
                    // one of them checked.
                    radioButtons[i].setId(View.generateViewId());
                    radioButtons[i].setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium);
                    radioButtons[i].setFocusable(true);
                    // The checked state is restored by matching option ids against the stored ids,
                    // before the change listener is attached, so restoring does not fire it.
                    if(previousAnswers != null && previousAnswers.contains(surveyQuestions.get(currentIndex).getListOfAnswers().get(i).getId())) radioButtons[i].setChecked(true);
                    final int index = i;
                    // Each change, checking or unchecking, copies that option's label into
                    // answerEditText.
                    radioButtons[i].setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            answerEditText.setText(radioButtons[index].getText());
                        }
                    });
                    answerRadioGroup.addView(radioButtons[i]);
                    // The first option takes focus, so focusedChoiceIndex starts at 0 and up or
                    // down navigation continues from there.
                    if(i == 0) {
                        radioButtons[i].requestFocus();
                        focusedView = radioButtons[i];
                        focusedChoiceIndex = i;
                    }
                }
                break;
            case "Multiple choice":
                answerEditText.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                answerRadioGroup.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.VISIBLE);

                checkBoxLayout.removeAllViews();
                if(answers.size() > 0 && answers.size() > currentIndex && answers.get(currentIndex) != null) previousAnswers = answers.get(currentIndex).getIdAnswersArray();
                checkBoxes = new CheckBox[surveyQuestions.get(currentIndex).getListOfAnswers().size()];
                for(int i = 0; i < surveyQuestions.get(currentIndex).getListOfAnswers().size(); i++) {
                    checkBoxes[i] = new CheckBox(getApplicationContext());
                    checkBoxes[i].setText(surveyQuestions.get(currentIndex).getListOfAnswers().get(i).getText());
                    checkBoxes[i].setId((int) (System.currentTimeMillis() - 1630000000000L));
                    checkBoxes[i].setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium);
                    checkBoxes[i].setFocusable(true);
                    if(previousAnswers != null && previousAnswers.contains(surveyQuestions.get(currentIndex).getListOfAnswers().get(i).getId())) checkBoxes[i].setChecked(true);
                    final int index = i;
                    checkBoxes[i].setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Checking a box over the question's limit unchecks it again with a
                            // toast. Example with getMaxAnswers of 2: a third check makes the
                            // count 3, which is more than 2, so that box is cleared. The uncheck
                            // calls this listener again with isChecked false, which does nothing.
                            if(isChecked) {
                                int checked = 0;
                                for(CheckBox checkBox : checkBoxes) {
                                    if(checkBox.isChecked()) checked++;
                                }
                                if(checked > surveyQuestions.get(currentIndex).getMaxAnswers()) {
                                    checkBoxes[index].setChecked(false);
                                    Toast.makeText(getApplicationContext(), "Puoi selezionare al massimo " + surveyQuestions.get(currentIndex).getMaxAnswers() + " risposte", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    checkBoxLayout.addView(checkBoxes[i]);
                    if(i == 0) {
                        checkBoxes[i].requestFocus();
                        focusedView = checkBoxes[i];
                        focusedChoiceIndex = i;
                    }
                }
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs whenever the service stops, whether from close, the countdown, or the end
        // of the survey.
        removeOverlay();
    }

    /**
     * Each cleanup step has its own try block, so a view that is not attached or a receiver that
     * is not registered does not stop the remaining steps.
     */
    private void removeOverlay() {
        try {
            if(surveyMode) windowManager.removeView(surveyView);
            else windowManager.removeView(notificationView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(keyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (countDownTimer != null) countDownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up the device's public IP and organisation from an IP lookup service and shares them
     * through the static fields of this class and of ThroughputServiceTV; any failure is logged
     * and leaves earlier values in place.
     */
    private class IpLookupTask extends AsyncTask<String, Integer, String> {
        private Context context;
        IpLookupTask(Context context) {
            this.context = context;
        }
        protected String doInBackground(String... args) {
            try {
                if(AppUtils.isNetworkConnected(context)) {
                    URL url = new URL("https://ipinfo.io/json");
                    String ipInfoString = HttpUtil.fetchUrlBody(url);
                    IpInfo ipInfo = new JsonMapper().fromJson(ipInfoString, IpInfo.class);
                    // The first space-separated word of the organisation is dropped: "X Y Z" gives
                    // "Y Z", and a one-word value gives an empty string.
                    String[] ispArray = ipInfo.getOrg().split(" ");
                    publicIsp = TextUtils.join(" ", Arrays.copyOfRange(ispArray, 1, ispArray.length));
                    publicIp = ipInfo.getIp();
                    // The previous IP in ThroughputServiceTV is kept in lastCheckedIp before it is
                    // replaced by the new one.
                    ThroughputServiceTV.lastCheckedIp = ThroughputServiceTV.publicIp;
                    ThroughputServiceTV.publicIp = publicIp;
                    if(publicIp != null && publicIsp != null) ThroughputServiceTV.fetchNasInfo(context, publicIp, publicIsp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the lookup, whether or not it succeeded, so the open event
         * may carry null IP and ISP values.
         */
        protected void onPostExecute(String result) {
            new PushOpenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Posts the "pushTriggeredDataOpen" event with the message id, ISP, public IP and connection
     * type to the server endpoint. Unless the stored device_type is "SMARTPHONE", it also adds
     * whichever ThroughputServiceTV fields are non-null.
     */
    public class PushOpenTask extends AsyncTask {
        Context context;
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Map<String, String> postParams = new HashMap<>();
                postParams.put("action", "pushTriggeredDataOpen");
                postParams.put("message_id", messageId);
                postParams.put("ISP", publicIsp);
                postParams.put("publicIP", publicIp);
                postParams.put("technology", getConnectionType());
                if (!"SMARTPHONE".equals(AppUtils.getPrefString(context, "device_type"))) {
                    if (ThroughputServiceTV.nasName != null) postParams.put("nasName", ThroughputServiceTV.nasName);
                    if(ThroughputServiceTV.nasIp != null) postParams.put("nasIp", ThroughputServiceTV.nasIp);
                    if(ThroughputServiceTV.nasStatusResponseCode != null) postParams.put("nasStatusResponseCode", ThroughputServiceTV.nasStatusResponseCode);
                    if(ThroughputServiceTV.tguNumber != null) postParams.put("tguNumber", ThroughputServiceTV.tguNumber);
                    if(ThroughputServiceTV.serviceTypeName != null) postParams.put("serviceTypeName", ThroughputServiceTV.serviceTypeName);
                }
                // The endpoint is the stored "url_server_client" base followed by a fixed path.
                HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/QoeEventDrivenInterface.php", postParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // context is set here on the main thread before doInBackground reads it.
            context = getApplicationContext();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }
    /**
     * Posts the finished survey with its trigger, survey and client ids as an "insertAnswer"
     * action to the same endpoint used for the open event.
     */
    public class InsertAnswerTask extends AsyncTask {
        Context context;
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Map<String, String> postParams = new HashMap<>();
                postParams.put("action", "insertAnswer");
                postParams.put("idTriggered", triggeredId);
                postParams.put("idSurvey", surveyId);
                postParams.put("idClient", AppUtils.getPrefString(context, "idClient"));
                // Null entries, which hold the places of skipped questions, are left out, so only
                // answered questions go into the JSON sent as "survey".
                List<SurveyAnswer> answersToSend = new ArrayList<>();
                for (SurveyAnswer answer : answers) {
                    if (answer != null) answersToSend.add(answer);
                }
                postParams.put("survey", new JsonMapper().toJson(answersToSend));
                HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/QoeEventDrivenInterface.php", postParams);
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
}
