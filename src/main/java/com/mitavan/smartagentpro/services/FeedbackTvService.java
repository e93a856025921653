/*
 * Shows a two-step feedback overlay on a TV screen and sends the user's answers to the license
 * server. When the service starts, it adds a window over other apps and registers keyReceiver. It
 * also starts background tasks that look up the public IP and ISP and download the lists of apps
 * and topics, and it records the app most recently brought to the foreground. The user first picks
 * an app, then a report topic; the choices are kept in static fields. FeedbackSubmitTask reads
 * these fields, together with network and NAS data, when it builds the request. Remote-control
 * keys arrive as broadcasts and move focus by hand, because the overlay window cannot take input
 * focus.
 */
package com.mitavan.smartagentpro.services;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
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
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.AppUtils;
import app.settings.HttpUtil;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.AppTopic;
import com.mitavan.smartagentpro.models.Feedback;
import com.mitavan.smartagentpro.models.FeedbackTopic;
import com.mitavan.smartagentpro.models.ServerResponse;
import com.mitavan.smartagentpro.models.ServerResponseFeedbackTopic;
import com.mitavan.smartagentpro.qoe.models.IpInfo;
import com.mitavan.smartagentpro.qoe.services.ThroughputServiceTV;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import json.JsonMapper;

/**
 *Classe che implementa il servizio di gestione flo dei feedback TV
 */
public class FeedbackTvService extends Service {

    /**
     * Filled in by IpInfoTask from the last word-split lookup. Static so that the static
     * FeedbackSubmitTask can read it when it builds the request; it stays null if the lookup has
     * not finished or has failed.
     */
    public static String isp;
    public static String publicIp;

    /**
     * Obtained in showFloatingView and used again in onDestroy to remove the overlay.
     */
    WindowManager windowManager;

    //buttons
    RadioButton[] radioButtons = new RadioButton[0];
    /**
     * The texts and actions of these two buttons depend on inPackageStep: "Chiudi"/"Avanti" in the
     * app step and "Indietro"/"Invia" in the topic step.
     */
    Button backButton, confirmButton;
    ImageButton closeButton;

    //layout objects
    LinearLayout parentLayout;
    TextView questionView;
    RadioGroup answerGroup;

    //id delle risposte
    private static Map<String, String> topicIdsByLabel;
    /**
     * Maps an app label shown to the user to its package name. The extra "Altro" entry maps to
     * null, so picking it sends no package.
     */
    private static Map<String, String> packageIdsByLabel;

    //id delle voci selezionate
    private static String selectedTopicId;
    /**
     * Updated by the app-step radio listeners and reset to null on every topic load. It is read
     * later from inside the static submit task.
     */
    private static String selectedPackage;

    /**
     * Static, so when a later query finds no resumed app, the value from an earlier run stays in
     * place.
     */
    private static String foregroundPackage; //l'applicazione che è stat rilevata come attiva in primo piano mentre veniva inviato il feeedback

    //liste dei topic non filtrati
    private List<FeedbackTopic> feedbackTopics;
    /**
     * Raw app list from the server; only entries with a non-null application name become labels.
     */
    private List<AppTopic> appTopics;

    //liste delle etichette da inserire nella lista delle risposte a scelta multipla
    private List<String> topicLabels;
    /**
     * Labels in server order, followed by "Altro". Their positions match the radioButtons array
     * built in showPackageStep.
     */
    private List<String> appLabels;

    View floatingView = null;
    LayoutInflater layoutInflater;
    /**
     * Offsets from the top-end corner passed to the window layout params; nothing here changes
     * them from 0.
     */
    int posX = 0;
    int posY = 0;

    /**
     * Index into radioButtons of the focused answer, or -1 when focus is on the close, back or
     * confirm button. The D-pad logic needs this value and focusedView to stay in step.
     */
    int focusedIndex = -1; // gestise il focus dei pulsanti
    View focusedView;

    /**
     * Chooses what the back and confirm buttons do. True shows the app list, false shows the topic
     * list.
     */
    boolean inPackageStep= false; //indica se si sta visualizzando la lista di applicazioni

    /**
     * Questo receiver riceve l'ID del tasto che l'utente ha premuto e agisce di conseguenza
     */
    private final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
            @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with the action set in registerKeyReceiver are handled; the key code
            // comes from the "KEYCODE" extra and is -1 when that extra is missing, which matches
            // no case.
            if("KEYEVENT".equals(intent.getAction())) {
                Log.e("FeedbackTvService", "onReceive: KEYEVENT");
                Log.e("FeedbackTvService", "onReceive: PREVIOUS FOCUSED = "+ String.valueOf(focusedView));
                int keyCode = intent.getIntExtra("KEYCODE", -1);
                switch( keyCode ){
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        Log.e("FeedbackTvService", "onReceive: KEYCODE_DPAD_CENTER");
                        try{
                            // Clicking a radio button checks it, which fires its listener and
                            // stores the selection. Before any list is built focusedView is null;
                            // the exception is caught, logged, and the key is ignored.
                            focusedView.performClick();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        Log.e("FeedbackTvService", "onReceive: KEYCODE_DPAD_UP");
                        try {
                            // UP moves through a cycle: confirm/back go to the last answer, close
                            // goes to confirm, and an answer goes to the one above. From the first
                            // answer it goes to close. With three answers: confirm goes to index
                            // 2, then 1, then 0, then close, then confirm again.
                            if(focusedView== confirmButton || focusedView==backButton)
                            {
                                focusedIndex= radioButtons.length-1; // selezione dell'ultima risposta in lista
                                radioButtons[focusedIndex].requestFocus();
                                focusedView= radioButtons[focusedIndex];
                            }
                            else if(focusedView==closeButton)
                            {
                                confirmButton.requestFocus();
                                focusedView= confirmButton;
                            }
                            else if(focusedIndex > 0) //focus decrescente sull'elenco delle risposte
                            {
                                focusedIndex--;
                                radioButtons[focusedIndex].requestFocus();
                                focusedView= radioButtons[focusedIndex];
                            }
                            else if(focusedIndex==0) // dalla prima risposta si sale al pulsante di chiusura
                            {
                                focusedIndex=-1;
                                closeButton.requestFocus();
                                focusedView= closeButton;
                            }
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        Log.e("FeedbackTvService", "onReceive: KEYCODE_DPAD_DOWN");
                        try {
                            // DOWN runs the same cycle the other way: confirm/back go to close,
                            // close goes to answer 0, and the last answer goes to confirm. Any
                            // other answer moves to the next one.
                            if(focusedView== confirmButton || focusedView==backButton)
                            {
                                closeButton.requestFocus();
                                focusedView= closeButton;
                            }
                            else if(focusedView==closeButton)
                            {
                                focusedIndex= 0; //selezione della prima risposta in lista
                                radioButtons[focusedIndex].requestFocus();
                                focusedView= radioButtons[focusedIndex];
                            }
                            else if(focusedIndex == radioButtons.length-1) // se il focus è sui radiobutton posso scendere
                            {
                                focusedIndex=-1;
                                confirmButton.requestFocus();
                                focusedView= confirmButton;
                            }
                            else if(focusedIndex >= 0 ) // Focus crescente sull'elenco delle risposte
                            {
                                focusedIndex++;
                                radioButtons[focusedIndex].requestFocus();
                                focusedView= radioButtons[focusedIndex];
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        Log.e("FeedbackTvService", "onReceive: KEYCODE_DPAD_LEFT");
                        try {
                            // LEFT only swaps focus between back and confirm; on an answer or on
                            // close it does nothing.
                            if(focusedView== confirmButton)
                            {
                                backButton.requestFocus();
                                focusedView= backButton;
                            }
                            else if(focusedView==backButton)
                            {
                                confirmButton.requestFocus();
                                focusedView= confirmButton;
                            }
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        Log.e("FeedbackTvService", "onReceive: KEYCODE_DPAD_RIGHT");
                        // RIGHT works exactly like LEFT, since there are only two buttons side by
                        // side to move between.
                        try {
                            if(focusedView== confirmButton)
                            {
                                backButton.requestFocus();
                                focusedView= backButton;
                            }
                            else if(focusedView==backButton)
                            {
                                confirmButton.requestFocus();
                                focusedView= confirmButton;
                            }
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                }

                Log.e("FeedbackTvService", "onReceive: CURRENT FOCUSED VIEW = "+ String.valueOf(focusedView));
            }
        }
    };

    /**
     * Registra il keyReceiver.
     */
    private void registerKeyReceiver() {
        // The filter matches only the custom "KEYEVENT" action, so no other broadcast reaches
        // keyReceiver. onDestroy unregisters it again.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("KEYEVENT");
        registerReceiver(keyReceiver, intentFilter);
    }

    /**
     * Mostra il secondo step in cui chiede all'utente il tipo di segnalazione.
     * Inserisce le voci corrispondenti ai topic tra i quali può scegliere.
     */
    private void showTopicStep() {
        // Switching off inPackageStep makes back return to the app list and confirm submit the
        // report.
        inPackageStep = false;

        backButton.setText("Indietro");
        confirmButton.setText("Invia");

        questionView.setText("Seleziona la tipologia della segnalazione");
        answerGroup.setVisibility(View.VISIBLE);
        answerGroup.removeAllViews();

        // A new array replaces the old one each time a step is shown, so the key handling and the
        // confirm check only ever see buttons from the current step.
        radioButtons = new RadioButton[topicLabels.size()];

        for (int i = 0; i < topicLabels.size(); i++) {
            radioButtons[i] = new RadioButton(getApplicationContext());
            radioButtons[i].setText(topicLabels.get(i));
            radioButtons[i].setId(View.generateViewId());
            radioButtons[i].setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium);
            radioButtons[i].setFocusable(true);
            final int index = i;

            radioButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The label is looked up again in the label-to-id map. If two topics share
                        // a label, the map keeps the id of the later one, so both buttons give
                        // that id.
                        selectedTopicId = topicIdsByLabel.get(radioButtons[index].getText());
                    }
                }
            });

            answerGroup.addView(radioButtons[i]);

            // The first answer gets focus, so D-pad navigation starts on the list and focusedIndex
            // 0 matches focusedView.
            if(i==0)
            {
                //imposta il primo elemento selezionato
                radioButtons[i].requestFocus();
                focusedView= radioButtons[i];
                focusedIndex= i;
            }



        }
    }

    /**
     * Mostra il primo step in cui chiede all'utente la scelta dell'applicazione da cui proviene la segnalazione.
     * Inserisce le voci corrispondenti alle possibili scelte.
     */
    private void showPackageStep() {
        // Entering the app step makes back close the service and confirm move on to the topic
        // step.
        inPackageStep = true;

        backButton.setText("Chiudi");
        confirmButton.setText("Avanti");

        questionView.setText("Seleziona l'applicazione");
        answerGroup.setVisibility(View.VISIBLE);
        answerGroup.removeAllViews();

        // The list rebuilds every time the user comes back from the topic step, so no earlier
        // check survives. selectedPackage, however, keeps its last value.
        radioButtons = new RadioButton[appLabels.size()];
        for (int i = 0; i < appLabels.size(); i++) {
            radioButtons[i] = new RadioButton(getApplicationContext());
            radioButtons[i].setText(appLabels.get(i));
            radioButtons[i].setId(View.generateViewId());
            radioButtons[i].setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium);
            radioButtons[i].setFocusable(true); //RESPOSTE FOCUSABILI
            final int index = i;

            radioButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Choosing "Altro" stores null here, because it is mapped to null in
                        // packageIdsByLabel.
                        selectedPackage = packageIdsByLabel.get(radioButtons[index].getText());
                        Log.e("FeedbackTvService", "onCheckedChanged:  PACKAGE SELECTED = "+selectedPackage+"  (selection="+radioButtons[index].getText()+")");
                    }
                }
            });

            answerGroup.addView(radioButtons[i]);

            if(i==0)
            {
                //selezione della prima risposta
                radioButtons[i].requestFocus();
                focusedView= radioButtons[i];
                focusedIndex= i;
            }
        }
    }

    /**
     * Ottiene il tipo di connessione del dispositivo
     * @param context - il contesto iniziale
     * @return "WIFI", "ETHERNET", "MOBILE" oppure "NO CONNECTION"
     */
    private static String getConnectionType(Context context) {
        // The result stays "NO CONNECTION" when there is no active network, or when the active
        // network is not Wi-Fi, Ethernet or cellular.
        String result = "NO CONNECTION";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // From API 23 on, only the active network's transports are checked, in the order Wi-Fi,
        // Ethernet, cellular. Older versions ask about each network type in turn and take the
        // first one that is connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = cm.getActiveNetwork();
            if(activeNetwork == null)
            {
                result = "NO CONNECTION";
            }
            else {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    result = "WIFI";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    result = "ETHERNET";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    result = "MOBILE";
                }
            }
        }
        else
        {
            NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeNetwork != null && activeNetwork.isConnected()) {
                result = "WIFI";
            }
            else
            {
                activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                if(activeNetwork != null && activeNetwork.isConnected())
                    result = "ETHERNET";
                else
                {
                    activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if(activeNetwork != null && activeNetwork.isConnected())
                        result ="MOBILE";
                }
            }
        }
        return result;
    }

    /**
     * Mostra la vista flottante del feedback sopra le altre applicazioni.
     */
    private void showFloatingView() {
        // getSize and getRotation are read here, but the window is sized by WRAP_CONTENT below and
        // does not use them.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        int rotation = display.getRotation();

        if (rotation == Surface.ROTATION_90) {
            //this is landscape mode.
        } else {
            //this is portrait mode
            rotation = display.getRotation();
        }


        inflateFloatingView();

        int mType;
        // From API 26 on, only TYPE_APPLICATION_OVERLAY is allowed for windows drawn over other
        // apps, so older versions fall back to TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mType = WindowManager.LayoutParams.TYPE_PHONE;
        }


        // FLAG_NOT_FOCUSABLE keeps key input with the app below, so the overlay never receives
        // D-pad events itself; keyReceiver moves focus by hand instead.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                mType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With TOP|END gravity, params.x and params.y measure inward from the top-end corner
        // rather than from the top-left.
        params.gravity = Gravity.TOP | Gravity.END;

        params.x = posX;
        params.y = posY;

        floatingView.setElevation(20);

        params.windowAnimations = android.R.style.Animation_Translucent;

        // The overlay shows at once, before the topic lists load; the answer group stays empty
        // until FeedbackTopicLoadTask calls showPackageStep.
        windowManager.addView(floatingView, params);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Each cleanup step is wrapped in its own try, so if removing the view fails the
            // receiver is still unregistered.
            windowManager.removeView(floatingView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            //unregistro Receiver
            unregisterReceiver(keyReceiver);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("FeedbackTvService", "onStartCommand: STARTTTTTTTTTTTT");
        // The view has to exist before the receiver is registered and the load task is started,
        // because both use the buttons and answerGroup it sets up.
        showFloatingView();
        registerKeyReceiver();

        //Sfrutto un AsyncTask per chiedere al server la lista di applicazioni disponibili e i tipi di segnazione ed inizializzare le rispettive liste
        new FeedbackTopicLoadTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // This runs on the main thread and reads up to twelve hours of usage events before
        // onStartCommand returns.
        updateForegroundApp();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Definisce il nome del package dell'applicazione che è stata rilevata in primo piano poco prima che l'utente aprisse il feedback
     * Viene usato in fase di insert del feedback.
     */
    public void updateForegroundApp() {

        // The service needs usage-access permission to query events; if it is missing or the call
        // fails, the exception is caught and foregroundPackage keeps its old value.
        UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // 1000 * 60 * 60 * 12 = 43,200,000 ms, or 12 hours. This fits in an int before it is
        // subtracted from the long time.
        long start = time - (1000 * 60 * 60 * 12); //analizzo le ultime 12 ore
        long end = time;

        List<UsageEvents.Event> allEvents = new ArrayList<>();
        if (usm != null) {

            try {
                UsageEvents events = usm.queryEvents(start, end);
                while (events.hasNextEvent()) {
                    UsageEvents.Event event = new UsageEvents.Event();
                    events.getNextEvent(event);
                    // Only resume, pause and screen-off events are kept, so that the last one kept
                    // shows whether an app was still in front at the end of the window.
                    if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED || event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED || event.getEventType() ==  UsageEvents.Event.SCREEN_NON_INTERACTIVE) {
                        allEvents.add(event);
                    }
                }

                if(allEvents.size()>0) {
                    UsageEvents.Event lastEvent = allEvents.get(allEvents.size()-1);
                    // A pause or screen-off as the latest event means no app is recorded as in
                    // front, so the value is left as it was.
                    if(lastEvent.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {

                        foregroundPackage = lastEvent.getPackageName();
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Viene utilizzato il layout floating feedback, già presente nel progetto, per settare tutti i pulsanti.
     * L'onClickListener garantisce il corretto funzionamento di tutti i pulsanti.
     */
    public void inflateFloatingView() {

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The layout is inflated without being attached to a parent; showFloatingView then adds it
        // to the window manager.
        floatingView = layoutInflater.inflate(R.layout.floating_feedback, parentLayout, false);

        questionView = floatingView.findViewById(R.id.question_textView);
        questionView.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium);
        answerGroup = floatingView.findViewById(R.id.answer_radioGroup);
        confirmButton = floatingView.findViewById(R.id.confirm_button);
        backButton = floatingView.findViewById(R.id.back_button);

        confirmButton.setEnabled(true);
        backButton.setEnabled(true);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // In both steps the confirm button checks that some answer is selected. In the
                    // app step it then moves on; in the topic step it sends the report and closes.
                    if (inPackageStep) {
                        boolean atLeastOneIsChecked = false;

                        // When the list is empty this loop finds nothing checked, and the user
                        // sees a toast instead of moving on.
                        for (RadioButton r : radioButtons) {
                            if (r.isChecked())
                                atLeastOneIsChecked = true;
                        }
                        if (atLeastOneIsChecked)
                            showTopicStep();

                        else
                            Toast.makeText(getApplicationContext(), "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                    } else {
                        boolean atLeastOneIsChecked = false;

                        for (RadioButton r : radioButtons) {
                            if (r.isChecked())
                                atLeastOneIsChecked = true;
                        }

                        if (atLeastOneIsChecked) {
                            // The task is given the application context, not the service, so it
                            // can still show its result toast after stopSelf destroys this
                            // service.
                            new FeedbackSubmitTask("", selectedTopicId, getApplicationContext())
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // The submit task shows the success message only on a "SUCCESS"
                            // response.
                            stopSelf();
                        }
                        else
                            Toast.makeText(getApplicationContext(), "Inserisci una risposta", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole overlay in the app step but returns to the app list in the
                // topic step.
                if (inPackageStep) {
                    stopSelf();
                } else {
                    showPackageStep();
                }
            }
        });

        closeButton = floatingView.findViewById(R.id.close_imageButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        // The IP lookup starts each time the view is inflated; its results reach the static isp
        // and publicIp fields only after the background request finishes.
        new IpInfoTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Task asincrono per ottenere l'IP pubblico e l'ISP della connessione.
     */
    private class IpInfoTask extends AsyncTask<String, Integer, String> {
        private Context context;

        IpInfoTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Perform the HTTP GET request and retrieve the response
            try {
                    // Make sure that there is network available
                    if(AppUtils.isNetworkConnected(context)) {
                        // This asks a public IP lookup service for a JSON object that gives the
                        // caller's public IP and the organisation that owns it.
                        URL myUrl = new URL("https://ipinfo.io/json");
                        String ipInfoResponse = HttpUtil.fetchUrlBody(myUrl);
                        IpInfo ipInfo = new JsonMapper().fromJson(ipInfoResponse, IpInfo.class);
                        // The first word of the organisation string is dropped and the rest is
                        // kept. For example, "X Y Z" gives isp "Y Z", and a single-word value
                        // gives an empty string.
                        String[] ispSplit = ipInfo.getOrg().split(" ");
                        isp = TextUtils.join(" ", Arrays.copyOfRange(ispSplit, 1, ispSplit.length));
                        publicIp = ipInfo.getIp();
                        // The previous public IP is saved as lastCheckedIp before the new one
                        // replaces it, so ThroughputServiceTV can compare the two.
                        ThroughputServiceTV.lastCheckedIp = ThroughputServiceTV.publicIp;
                        ThroughputServiceTV.publicIp = publicIp;
                        // NAS and TGU details are fetched only when both values were found; they
                        // fill the static fields that the submit task copies later.
                        if (publicIp != null && isp != null) {
                            //Carico le informazioni di NAS e TGU
                            ThroughputServiceTV.fetchNasInfo(context, publicIp, isp);
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String pub) {

        }

    }

    /**
     * Le voci della lista vengono filtrate in base alla lingua
     */
    public class FeedbackTopicLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The request carries the stored license id, and the response holds both the topic
                // list and the app list.
                Map<String, String> params = new HashMap<>();
                params.put("action", "getFeedbackTopic");
                params.put("idLicense", AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"));
                // The endpoint is built by appending "mobile/interface.php" to the stored server
                // base URL; the "bodyResponse" entry of the returned map holds the JSON body.
                Map<String, String> response = HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + "mobile/interface.php", params);
                String bodyResponse = response.get("bodyResponse");

                ServerResponseFeedbackTopic serverResponseFeedbackTopic = new JsonMapper().fromJson(bodyResponse, ServerResponseFeedbackTopic.class);

                return serverResponseFeedbackTopic;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);

            // If the request or the parsing failed, null comes back and nothing is shown, so the
            // overlay stays with an empty question area.
            if (response != null) {
                try {
                    ServerResponseFeedbackTopic serverResponseFeedbackTopic = (ServerResponseFeedbackTopic) response;

                    // caricamento dei feedback topic sincronizzati dal server
                    feedbackTopics = serverResponseFeedbackTopic.getFeedbackTopic();
                    topicIdsByLabel = new HashMap<>();
                    topicLabels = new ArrayList<>();
                    // The default is taken from the first topic in the unfiltered list. An empty
                    // list throws here, and the catch below then skips showing the app step.
                    selectedTopicId = feedbackTopics.get(0).getId(); // imposto un default al primo della lista
                    // popolamento mappa di topic filtrata per lingua dell'utente
                    for (FeedbackTopic t : feedbackTopics) {
                        // Labels are Italian when the device language is "it" and English
                        // otherwise; topics with no label in that language are left out.
                        if (Locale.getDefault().getLanguage().equals("it")) {
                            if (t.getIT() != null) {
                                // A duplicate label overwrites the earlier id in the map but is
                                // still added to the label list a second time.
                                topicIdsByLabel.put(t.getIT(), t.getId());
                                topicLabels.add(t.getIT());
                            }
                        } else {
                            if (t.getEN() != null) {
                                topicIdsByLabel.put(t.getEN(), t.getId());
                                topicLabels.add(t.getEN());
                            }
                        }
                    }

                    // caricamento delle app sincronizzate dal server
                    appTopics = serverResponseFeedbackTopic.getAppList();
                    packageIdsByLabel = new HashMap<>();
                    appLabels = new ArrayList<>();
                    // The reset happens on every load, so an earlier run's choice does not carry
                    // over.
                    selectedPackage = null; // il default null indica "Altro"
                    // popolamento mappa delle app
                    for (AppTopic t : appTopics) {
                        // Apps without a name are skipped, so a list with no named apps shows
                        // "Altro" as its only choice.
                        if (t.getApplicationName() != null ) {
                            packageIdsByLabel.put(t.getApplicationName(), t.getAppPackage());
                            appLabels.add(t.getApplicationName());
                        }
                    }
                    // aggiunta di una label "Altro" (per feedback su applicazioni non disponibili tra le opzioni) da mappare al package null
                    packageIdsByLabel.put("Altro", null);
                    // "Altro" always ends up last in the list, after every app sent by the server.
                    appLabels.add("Altro");

                    // This call runs on the main thread after the lists are built, so the first
                    // answer can take focus right away.
                    showPackageStep(); // apro la vista di selezione dell'app

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Task speciale utilizzato per inviare la segnalazione,
     * a cui vengono passati il feedback, l'id del topic e il contesto.
     * A partire dal context si recuperano i parametri salvati.
     * Una volta costruito il json, viene inviato al server.
     */
    public static class FeedbackSubmitTask extends AsyncTask {

        /**
         * Passed in by the caller; the confirm button passes an empty string, since the overlay
         * has no text field.
         */
        private String feedbackText;
        private String topicId;
        private Context context;

        public FeedbackSubmitTask(String feedbackText, String topicId, Context context) {
            this.feedbackText = feedbackText;
            this.topicId = topicId;
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Map<String, String> params = new HashMap<>();

                JsonMapper jsonHelper = new JsonMapper();
                Feedback feedback = new Feedback();
                // The client and license ids come from stored preferences, read on the background
                // thread.
                feedback.setIdClient(AppUtils.getPrefString(context, "idClient"));
                feedback.setIdLicense(AppUtils.getPrefString(context, "ID_LICENSE"));

                feedback.setIdTopic(topicId);
                feedback.setFeedback(feedbackText);

                feedback.setTimestamp(AppUtils.getUtcTimestamp());
                feedback.setISP(isp);
                feedback.setPublicIP(publicIp);

                // The NAS and TGU fields are filled only for device types other than "SMARTPHONE",
                // and each is left unset when the static value in ThroughputServiceTV is null.
                if (!"SMARTPHONE".equals(AppUtils.getPrefString(context, "device_type"))) {
                    if (ThroughputServiceTV.nasName != null) {
                        feedback.setNasName(ThroughputServiceTV.nasName);
                    }
                    if (ThroughputServiceTV.nasIp != null) {
                        feedback.setNasIp(ThroughputServiceTV.nasIp);
                    }
                    if (ThroughputServiceTV.nasStatusResponseCode != null) {
                        feedback.setNasStatusResponseCode(ThroughputServiceTV.nasStatusResponseCode);
                    }
                    if (ThroughputServiceTV.tguNumber != null) {
                        feedback.setTguNumber(ThroughputServiceTV.tguNumber);
                    }
                    if (ThroughputServiceTV.serviceTypeName != null) {
                        feedback.setServiceTypeName(ThroughputServiceTV.serviceTypeName);
                    }
                }

                // attributi relativi ai dati sull'app/package selezionato/a nel feedback
                feedback.setAppPackage(selectedPackage);
                // The connection type is worked out at send time, which can be later than when the
                // user opened the overlay.
                feedback.setTechnology(getConnectionType(context));
                feedback.setForegroundAppPackage(foregroundPackage);

                // The whole Feedback object goes as one JSON string in the "feedback" form field,
                // next to the "insertFeedback" action.
                params.put("action", "insertFeedback");
                params.put("feedback", jsonHelper.toJson(feedback));
                Map<String, String> response = HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", params);
                String bodyResponse = response.get("bodyResponse");

                // Any failure in building, sending or parsing the request returns null, which
                // onPostExecute treats as no success.
                ServerResponse serverResponse = new JsonMapper().fromJson(bodyResponse, ServerResponse.class);
                return serverResponse;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            // The success toast appears only when the server's response field equals "SUCCESS";
            // any other reply, and any failure, shows nothing.
            if (response != null && "SUCCESS".equals(((ServerResponse) response).getResponse())) {
                Toast.makeText(context, context.getString(R.string.feedback_tv_success), Toast.LENGTH_LONG).show();
            }
        }
    }
}
