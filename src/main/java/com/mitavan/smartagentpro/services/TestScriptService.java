/*
 * Runs a list of network tests as an Android service, one after another, and shows a floating
 * overlay with the script's steps and a newest-first list of reports. onStartCommand decodes the
 * list from the start intent, mirrors the run's options into shared preferences and, after a short
 * delay, dispatches the first step by its test name. Most steps broadcast a fragment switch and
 * then a start intent, and the script only advances when a TEST_COMPLETED broadcast reaches
 * actionReceiver. currentIndex, currentRepetition and the static flags are shared by that
 * receiver, the overlay buttons, a five-minute watchdog and a background task that posts every
 * status change to the server. Ending paths set the script preferences, broadcast the script-ended
 * action and, for remote-controlled runs, stop the service and later exit the process.
 */
package com.mitavan.smartagentpro.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import app.settings.AppUtils;
import app.settings.HttpUtil;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.BrowsingTestData;
import com.mitavan.smartagentpro.models.FacebookTestData;
import com.mitavan.smartagentpro.models.FacebookTestDataContainer;
import com.mitavan.smartagentpro.models.FileTransferTestData;
import com.mitavan.smartagentpro.models.InstagramTestData;
import com.mitavan.smartagentpro.models.InstagramTestDataContainer;
import com.mitavan.smartagentpro.models.ScriptStatus;
import com.mitavan.smartagentpro.models.SpeedTestData;
import com.mitavan.smartagentpro.models.TestReport;
import com.mitavan.smartagentpro.models.TestScriptObject;
import com.mitavan.smartagentpro.models.TestTimeout;
import com.mitavan.smartagentpro.models.WhatsAppTestData;
import com.mitavan.smartagentpro.models.WhatsAppTestDataContainer;
import com.mitavan.smartagentpro.models.YoutubeTestData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import json.JsonMapper;

import speedtest.YoutubeTestFragment;

import permissions.PermissionHelper;

public class TestScriptService extends Service {


    /**
     * Raw entries decoded from the "listJson" extra. Each pair holds a Long and the JSON text of
     * one TestScriptObject; loadScripts parses the text parts in list order, and describeEntries
     * prints both parts for the log.
     */
    public ArrayList<Pair<Long,String>> scriptEntries;
    /**
     * Steps of the current run, indexed by currentIndex. onStartCommand replaces this list on
     * every start, so any adapter built over the old list must be replaced too, as that method
     * does.
     */
    public ArrayList<TestScriptObject> scripts = new ArrayList<>();
    /**
     * Reports shown in the report tab, newest first. Each run method inserts a "Running" entry at
     * index 0, and the TEST_COMPLETED handler writes status, end time and results into entry 0, so
     * that entry must belong to the step that just finished.
     */
    public ArrayList<TestReport> reports = new ArrayList<>();
    WindowManager wm;
    ListView scriptList,reportList;
    Button scriptTabButton,reportTabButton;
    LayoutInflater inflater;
    LinearLayout parentLayout;
    ImageButton closeButton,stopButton,repeatButton,resumeButton;
    RelativeLayout repeatLayout;
    TextView repeatText;
    /**
     * Index of the step in progress. The TEST_COMPLETED handler advances it, REPEAT resets it to
     * 0, and ending paths pin it to scripts.size()-1 so later reads of scripts.get(currentIndex)
     * stay in range.
     */
    public int currentIndex = 0;
    /**
     * repeatScript and paused are static, so they are visible across the process; paused is set
     * when MainActivity goes to the background during a step and cleared by the resume paths.
     */
    public static boolean repeatScript = false;
    private static boolean scheduled = false;
    public static boolean paused = false;
    public static boolean manuallyStarted = false;
    /**
     * Both counts are 1-based and come from the start intent; the overlay shows them as
     * "current/max", for example "2/3" during the second of three passes.
     */
    private static int maxRepetition;
    private static int currentRepetition;
    /**
     * Set from the "closeAtEnd" extra. Remote-controlled runs are resumed by the watchdog, send a
     * status when stopped, and on completion stop the service and exit the process; the inverse is
     * saved as the manually-started flag.
     */
    private boolean remoteControlled = false;
    private String testListJson;
    Intent startIntent;
    /**
     * Guards the delayed dispatch of the first step in onStartCommand; onStartCommand sets it to
     * true right before the check and clears it once the dispatch is posted.
     */
    private boolean firstStart = true;
    int dragBaseY;
    int screenHeight;
    int screenWidth;
    /**
     * Chooses what onCreate builds: the full panel when true, the small draggable icon when false.
     * onDestroy reads it to remove whichever of the two is attached.
     */
    boolean overlayExpanded = true;
    View rootView = null;
    /**
     * Offsets of the expanded panel from the top-right corner. overlayY is rewritten while the
     * collapsed icon is dragged, so the panel reopens at the height the icon was moved to.
     */
    int overlayX = 0;
    int overlayY = 0;
    private ImageView collapsedIcon;
    /**
     * Keeps the selected tab across overlay rebuilds, because each onCreate inflates a fresh
     * layout with default styling.
     */
    private boolean scriptTabSelected = true;
    private boolean resumePending = false;
    /**
     * Deadline of a scheduled run in epoch milliseconds, read as UTC from the "endTime" extra; the
     * receiver ends the run early on the first broadcast that arrives after it.
     */
    private long endTimeMillis = 0;
    /**
     * Pattern with a trailing zone field, so the end time plus the appended " GMT+00:00" parses as
     * UTC; Locale.ENGLISH keeps parsing the same whatever the device language.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
    /**
     * The timer runs the watchdog on its own background thread; the task therefore posts its work
     * to mainHandler, since it touches views and starts activities.
     */
    private final Timer timer = new Timer();
    private TimerTask watchdogTask;
    private final Handler mainHandler = new Handler();

    /**
     * Watchdog period: 5 × 60 × 1000 = 300000 ms, used both as first delay and as repeat interval.
     */
    private final int checkIntervalMillis = 5 * 60 * 1000; // 5 minuti

    /**
     * Start time of the step in progress; reset whenever a step is dispatched and sent, formatted,
     * with each server status and in each status broadcast.
     */
    private long currentTestStartMillis=System.currentTimeMillis();

    public TestScriptService() {
    }

    /**
     * Only started through onStartCommand; returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the overlay. The system calls this once, and the close button and the collapsed icon
     * tap call it again, so each call inflates a new panel, rewires every button and adds either
     * the panel or the icon to the window manager.
     */
    @Override
    public void onCreate() {
        // rootView is null only on the very first call, so the action receiver is registered once
        // while later calls only rebuild views.
        Log.d("TestScriptService", "onCreate: ");
        // the close button and the collapsed icon call onCreate again to rebuild the overlay
        if(rootView == null)
            registerActionReceiver();
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the inflated panel is not attached anywhere; it is added to
        // the window manager further down.
        rootView= inflater.inflate(R.layout.floating_test_script, parentLayout, false);

        scriptList = (ListView) rootView.findViewById(R.id.script_listView);
        reportList = (ListView) rootView.findViewById(R.id.report_listView);
        scriptTabButton= (Button) rootView.findViewById(R.id.buttonScript);
        reportTabButton= (Button) rootView.findViewById(R.id.buttonReport);
        // Restores the tab the user had selected before this rebuild: the selected button gets the
        // blue background and white text, and only its list is visible.
        if(scriptTabSelected){
            scriptTabButton.setBackground(getDrawable(R.drawable.background_blue));
            scriptTabButton.setTextColor(ContextCompat.getColor( getApplicationContext(), R.color.white));
            reportTabButton.setBackground(getDrawable(R.drawable.background));
            reportTabButton.setTextColor(ContextCompat.getColor( getApplicationContext(), R.color.colorPrimary));
            scriptList.setVisibility(View.VISIBLE);
            reportList.setVisibility(View.GONE);

        } else {
            scriptTabButton.setBackground(getDrawable(R.drawable.background));
            scriptTabButton.setTextColor(ContextCompat.getColor( getApplicationContext(), R.color.colorPrimary));
            reportTabButton.setBackground(getDrawable(R.drawable.background_blue));
            reportTabButton.setTextColor(ContextCompat.getColor( getApplicationContext(), R.color.white));
            scriptList.setVisibility(View.GONE);
            reportList.setVisibility(View.VISIBLE);
        }

        // Each tab button swaps the highlight between the two buttons, shows its own list, hides
        // the other and records the choice for the next rebuild.
        scriptTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scriptTabSelected = true;
                scriptTabButton.setBackground(getDrawable(R.drawable.background_blue));
                scriptTabButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                reportTabButton.setBackground(getDrawable(R.drawable.background));
                reportTabButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

                scriptList.setVisibility(View.VISIBLE);
                reportList.setVisibility(View.GONE);

            }
        });

        reportTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scriptTabSelected = false;
                scriptTabButton.setBackground(getDrawable(R.drawable.background));
                scriptTabButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                reportTabButton.setBackground(getDrawable(R.drawable.background_blue));
                reportTabButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                scriptList.setVisibility(View.GONE);
                reportList.setVisibility(View.VISIBLE);

            }
        });

        // Adapters wrap the current list objects; replacing a list needs a new adapter, as
        // onStartCommand and the run methods do after each change.
        scriptList.setAdapter(new ScriptAdapter(scripts));
        reportList.setAdapter(new ReportAdapter(reports));

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);


        closeButton = (ImageButton) rootView.findViewById(R.id.closeRight_imageButton);
        // Collapsing: the panel is removed at once and onCreate runs again, which now builds the
        // icon because overlayExpanded is false; any failure is only logged.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    overlayExpanded = false;
                    firstStart = false;
                    wm.removeViewImmediate(rootView);
                    onCreate();
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        stopButton = (ImageButton) rootView.findViewById(R.id.stop_imageButton);
        // Stop marks the run as stopped in preferences, tells other receivers the script ended,
        // reports "Stopped" to the server only for remote-controlled runs, then stopSelf leads to
        // onDestroy, which broadcasts STOP_TEST and removes the overlay.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.putPrefString(getApplicationContext(), "current_script_test_list", "n/a");
                AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Stopped");
                AppUtils.broadcastToAllReceivers(getApplicationContext(), new Intent("com.mitavan.smartagentpro.ACTION_SCRIPT_ENDED"));
                if(remoteControlled)
                    sendStatusUpdate("updateHighlightsStatus", "Stopped", "Online");

                stopSelf();
            }
        });


        // The repetition row is shown only for repeating runs; its text shows the current pass out
        // of the maximum.
        repeatLayout = (RelativeLayout) rootView.findViewById(R.id.repeat_relativeLayout);
        repeatButton = (ImageButton) rootView.findViewById(R.id.repeat_imageButton);

        repeatText = (TextView) rootView.findViewById(R.id.repeat_textView);
        repeatText.setText(currentRepetition+"/"+maxRepetition);

        if(repeatScript)
            repeatLayout.setVisibility(View.VISIBLE);
        else
            repeatLayout.setVisibility(View.GONE);


        resumeButton = (ImageButton) rootView.findViewById(R.id.resume_imageButton);
        // The resume button is visible only while paused; the MAIN_ACTIVITY_PAUSED case in the
        // receiver makes it visible again.
        if(!paused)
            resumeButton.setVisibility(View.GONE);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming needs MainActivity in front. Otherwise a toast is shown and paused
                // stays true, so the watchdog can try again later.
                if(MainActivity.isInForeground()) {
                    sendStatusUpdate("updateHighlightsStatus", "Resumed", "Online");

                    // With steps left, TEST_COMPLETED carrying RESUME makes the receiver keep
                    // currentIndex and start that step again from its beginning.
                    if (currentIndex < scripts.size()) {
                        sendBroadcast(new Intent("TEST_COMPLETED").putExtra("RESUME",true));
                    } else if (repeatScript && currentRepetition < maxRepetition) {
                        currentRepetition++;
                        repeatText.setText(currentRepetition + "/" + maxRepetition);
                        AppUtils.putPrefInt(getApplicationContext(), "current_script_repetition", currentRepetition);
                        currentIndex = 0;
                        sendBroadcast(new Intent("TEST_COMPLETED").putExtra("REPEAT", true));
                    } else {

                        // Last step of the last pass: only remote-controlled runs are finished
                        // here; for local runs the click just clears the paused state below.
                        if (remoteControlled) {
                            AppUtils.putPrefString(getApplicationContext(), "current_script_test_list", "n/a");
                            AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Completed");
                            AppUtils.broadcastToAllReceivers(getApplicationContext(), new Intent("com.mitavan.smartagentpro.ACTION_SCRIPT_ENDED"));

                            sendStatusUpdate("updateHighlightsStatus", "Completed", "Online");


                            // The history id is cleared only after 8 s, because the status task
                            // started just above reads it from preferences when it runs; the
                            // process exit follows 2 s after the stop.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.putPrefString(getApplicationContext(), "id_script_history", null);
                                    stopSelf();
                                }
                            }, 8000);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        System.exit(0);
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 10000);


                        }
                    }
                    // All three foreground cases end by hiding the button and clearing paused.
                    resumeButton.setVisibility(View.GONE);
                    paused = false;
                } else{

                    Toast.makeText(getApplicationContext(),"Cannot resume script while Smart Agent is in background ", Toast.LENGTH_LONG).show();
                }
            }
        });


        // Screen size in pixels, used for the panel width and the icon's starting height.
        Display screen = wm.getDefaultDisplay();
        Point size = new Point();
        screen.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        if(overlayExpanded) {
            // TYPE_APPLICATION_OVERLAY is the overlay type apps must use from Android O; older
            // versions use TYPE_PHONE.
            int overlayType=Build.VERSION.SDK_INT >= Build.VERSION_CODES.O?WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:WindowManager.LayoutParams.TYPE_PHONE;
            // The panel is 70% of the screen width, for example 756 px on a 1080 px screen, and
            // wraps its content in height. The flags let touches outside the panel reach the
            // windows below, leave key focus to the app underneath and keep the panel over the
            // lock screen.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams((int) (screenWidth * 0.7),
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    overlayType,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,

                    PixelFormat.TRANSLUCENT);

            // With TOP|END gravity, x is measured from the right edge and y from the top, so
            // offsets (0, 0) place the panel in the top-right corner.
            params.gravity = Gravity.TOP | Gravity.END;
            params.x = overlayX;
            params.y = overlayY;


            rootView.setElevation(20f);
            params.windowAnimations = android.R.style.Animation_Translucent;
            wm.addView(rootView, params);
        }
        else {
            // Collapsed form: a round icon that is expanded with a tap and dragged vertically.
            collapsedIcon = new ImageView(this);
            collapsedIcon.setImageResource(R.mipmap.script_circle_white_256);
            int overlayType=Build.VERSION.SDK_INT >= Build.VERSION_CODES.O?WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    overlayType,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,

                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.TOP | Gravity.END;
            params.x = 0;

            // The icon's top starts at 60% of the screen height, for example 1200 px on a 2000 px
            // screen, less half its measured height; a view that has not been measured yet reports
            // a measured height of 0.
            params.y = (int) (screenHeight*0.6) - (collapsedIcon.getMeasuredHeight()/2);


            collapsedIcon.setElevation(10f);

            wm.addView(collapsedIcon, params);

            // The detector tells a tap from a drag; only a tap counts as an expand request.
            final GestureDetector gestureDetector = new GestureDetector(this, new SingleTapListener());
            // attach touch listener for dragging the icon
            collapsedIcon.setOnTouchListener(new View.OnTouchListener() {
                // Icon position and raw finger position saved at ACTION_DOWN, so each move is
                // computed from where the drag began.
                private int startParamX;
                private int startParamY;
                private float startRawX;
                private float startRawY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // a single tap expands the overlay again
                    if (gestureDetector.onTouchEvent(event)) {
                       // A tap on the icon removes it and calls onCreate, which builds the
                       // expanded panel again at overlayX and overlayY.
                       if(!overlayExpanded) {
                           overlayExpanded = true;
                           wm.removeViewImmediate(collapsedIcon);
                           onCreate();

                       }
                        return true;
                    }

                    switch (event.getAction()) {
                        // Returning true for ACTION_DOWN keeps the move events of the same gesture
                        // coming to this listener.
                        case MotionEvent.ACTION_DOWN:
                            startParamX = params.x;
                            startParamY = params.y;
                            startRawX = event.getRawX();
                            startRawY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_MOVE:


                            // Vertical drag only: the new y is the start y plus the finger's
                            // offset, for example 1200 + (650 − 500) = 1350; x stays 0, so the
                            // icon stays on the right edge.
                            params.y = startParamY + (int) (event.getRawY() - startRawY);
                            // Saved so the panel reopens near where the icon was dragged, shifted
                            // by half of dragBaseY.
                            overlayY = params.y-dragBaseY/2;

                            wm.updateViewLayout(collapsedIcon, params);

                            return true;
                        case MotionEvent.ACTION_UP:


                            return true;
                        default:
                            return false;
                    }

                }
            });
        }



                 // Watchdog: for a paused remote-controlled run, it clicks resume when
                 // MainActivity is in front, or starts MainActivity and clicks resume 4 s later.
                 // Every step is skipped while AutoCall.isCalling is true.
                 watchdogTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Esegue su UI thread
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (paused && remoteControlled) {
                                    // === Controllo se app è in foreground ===
                                    if (MainActivity.isInForeground()) {
                                        if (!AutoCall.isCalling)
                                            resumeButton.performClick();
                                    } else {
                                        // FLAG_ACTIVITY_NEW_TASK is required when an activity is
                                        // started from a service context.
                                        if (!AutoCall.isCalling)
                                            startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                                        // The delayed click goes through resume's own foreground
                                        // check; if the activity is not in front yet, that click
                                        // only shows a toast and the next watchdog run tries
                                        // again.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!AutoCall.isCalling)
                                                    resumeButton.performClick();
                                            }
                                        }, 4000);

                                    }
                                }
                            }
                        });
                    }
                };

// Lancio il task ogni checkIntervalMillis millisecondi (5 min)
                timer.schedule(watchdogTask, checkIntervalMillis, checkIntervalMillis);

        // super.onCreate is called at the end, after the overlay has been built.
        super.onCreate();
    }

    /**
     * Treats only single taps as handled. Returning true from onSingleTapUp makes the detector's
     * onTouchEvent return true for a tap's final ACTION_UP, which the icon's touch listener uses
     * to expand the overlay.
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return true;
        }

    }


    /**
     * Tears the run down: it broadcasts STOP_TEST, stops the watchdog and its timer thread, and
     * unregisters the receiver, which removes both of its registrations. The unregister call sits
     * in a try because unregistering a receiver that is not registered throws. Then it removes
     * whichever overlay view is attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("TestScriptService", "onDestroy: ");
        sendBroadcast(new Intent("STOP_TEST"));
        if(watchdogTask != null)
            watchdogTask.cancel();
        // Cancelling the Timer ends its thread; a cancelled Timer accepts no new tasks.
        timer.cancel();
        try {
            unregisterReceiver(actionReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(overlayExpanded)
            wm.removeViewImmediate(rootView);
        else
            wm.removeViewImmediate(collapsedIcon);
        firstStart = true;
        stopSelf();
    }

    /**
     * Starts or restarts a run from the intent extras listJson, repeat, closeAtEnd, scheduled,
     * endTime, maxRepetition, currentRepetition and currentIndex. Each value is mirrored into
     * shared preferences, and a failure while reading them stops the service. A restart can
     * therefore pass a later pass and index to continue mid-script.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TestScriptService", "onStartCommand: ");
        // Reset before the extras are read; currentIndex can still be overwritten from the
        // "currentIndex" extra.
        currentIndex = 0;
        paused = false;
        // resumeButton already exists here because the system runs onCreate before the first
        // onStartCommand.
        resumeButton.setVisibility(View.GONE);
        scripts = new ArrayList<>();
        startIntent = intent;
        try {
            testListJson = intent.getStringExtra("listJson");
            // The raw list is stored first and, once parsed, is overwritten with the re-serialized
            // TestScriptObject list.
            if(testListJson != null)
                AppUtils.putPrefString(getApplicationContext(), "LISTA_SCRIPT_JSON", testListJson);
            Log.d("TestScriptService", "onStartCommand: " + testListJson);
            // TypeToken keeps the generic element type at runtime, so the array decodes into Pair
            // objects rather than untyped maps.
            scriptEntries = (ArrayList<Pair<Long,String>>) new JsonMapper().fromJson(testListJson, new TypeToken<ArrayList<Pair<Long,String>>>() {}.getType());
            scripts = loadScripts();
            // An empty list calls stopSelf but the rest of this method still runs;
            // sendStartedStatus then throws on scripts.get and its surrounding try only logs it.
            if(scripts.isEmpty())
                stopSelf();
            else
                AppUtils.putPrefString(getApplicationContext(), "LISTA_SCRIPT_JSON", new JsonMapper().toJson(scripts));
            AppUtils.putPrefString(getApplicationContext(), "current_script_test_list", testListJson);
            AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Started");
            Log.i("TestScriptService", "onStartCommand: " + describeEntries());
            for (TestScriptObject test:scripts)
                Log.i("TestScriptService", "onStartCommand: "+test.toString());

            repeatScript = intent.getBooleanExtra("repeat", false);
            AppUtils.putPrefBoolean(getApplicationContext(), "current_script_repeat", repeatScript);
            // Remote control comes from the "closeAtEnd" extra; local runs clear
            // id_script_history, so their statuses are sent without a history id.
            remoteControlled = intent.getBooleanExtra("closeAtEnd", false);
            AppUtils.putPrefBoolean(getApplicationContext(), "current_script_close_at_end", remoteControlled);
            if(!remoteControlled)
                AppUtils.putPrefString(getApplicationContext(), "id_script_history", null);
            scheduled = intent.getBooleanExtra("scheduled", false);
            AppUtils.putPrefBoolean(getApplicationContext(), "current_script_scheduled", scheduled);
            AppUtils.putPrefBoolean(getApplicationContext(), "script_manually_started", !remoteControlled);
            // For scheduled runs " GMT+00:00" is appended so dateFormat reads the time as UTC; the
            // unmodified text is stored in preferences.
            if(scheduled){
                String endTime = intent.getStringExtra("endTime") + " GMT+00:00";
                Log.d("TestScriptService", "ENDTIME onStartCommand: GMT STRINGA = " + endTime);
                AppUtils.putPrefString(getApplicationContext(), "current_script_end_time", intent.getStringExtra("endTime"));
                try {
                    Date date = dateFormat.parse(endTime);
                    Log.d("TestScriptService", "ENDTIME onStartCommand: DATE = " + date.toString());
                    endTimeMillis = date.getTime();
                    Log.d("TestScriptService", "ENDTIME onStartCommand: endTimeGMTmillis = " + endTimeMillis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            manuallyStarted = !remoteControlled;
            // Defaults of 1, 1 and 0 describe a fresh single pass. A restart can pass, for
            // example, currentRepetition 2 and currentIndex 3 to continue with the fourth step of
            // the second pass.
            maxRepetition = intent.getIntExtra("maxRepetition", 1);
            currentRepetition = intent.getIntExtra("currentRepetition", 1);
            currentIndex = intent.getIntExtra("currentIndex", 0);
            AppUtils.putPrefInt(getApplicationContext(), "current_script_max_repetition", maxRepetition);
            AppUtils.putPrefInt(getApplicationContext(), "current_script_repetition", currentRepetition);
            // Only a fresh run, pass 1 at index 0, is reported as Started; any other position is
            // reported as Restarted.
            if(currentRepetition == 1 && currentIndex == 0)
                sendStatusUpdate("updateHighlightsStatus", "Started", "Online");
            else
                sendStatusUpdate("updateHighlightsStatus", "Restarted", "Online");
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        firstStart = true;
        resumePending = false;
        // New adapters for the new lists; the report list starts empty for every start command.
        scriptList.setAdapter(new ScriptAdapter(scripts));
        reports = new ArrayList<>();
        reportList.setAdapter(new ReportAdapter(reports));

        repeatLayout = (RelativeLayout) rootView.findViewById(R.id.repeat_relativeLayout);
        repeatButton = (ImageButton) rootView.findViewById(R.id.repeat_imageButton);

        repeatText = (TextView) rootView.findViewById(R.id.repeat_textView);
        // The counter is refreshed here because onCreate drew it before the new intent values were
        // read.
        repeatText.setText(currentRepetition+"/"+maxRepetition);

        if(repeatScript)
            repeatLayout.setVisibility(View.VISIBLE);
        else
            repeatLayout.setVisibility(View.GONE);

        try {
            // The first step is dispatched 4 s after the start, by the name of the step at
            // currentIndex; a name that matches no case starts nothing.
            if(firstStart && scripts != null && scripts.size() > 0){
                firstStart = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The Runnable reads currentIndex when it fires, so a start index passed
                        // in the intent is honoured.
                        currentTestStartMillis = System.currentTimeMillis();
                        if(currentIndex < scripts.size()) {
                            // The same name-to-method mapping appears in the TEST_COMPLETED
                            // handler; a new test type needs a case in both switches.
                            switch (scripts.get(currentIndex).getTestName()) {
                                case "Speed Test":
                                    runSpeedTest();
                                    break;
                                case "Reboot Device":
                                    reboot();
                                    break;
                                case "Time Interval":
                                    runTimeInterval();
                                    break;
                                case "Spotify":
                                    runSpotifyTest();
                                    break;
                                case "Change APN":
                                    changeApn();
                                    break;
                                case "Capacity":
                                    runCapacityTest();
                                    break;
                                case "Call":
                                    runAutoCall();
                                    break;
                                case "Idle":
                                    runIdleTest();
                                    break;
                                case "Browsing":
                                    runBrowsingTest();
                                    break;
                                case "Facebook":
                                    runFacebookTest();
                                    break;
                                case "YouTube":
                                    runYoutubeTest();
                                    break;
                                case "Latency":
                                    runLatencyTest();
                                    break;
                                case "File Transfer":
                                    runFileTransferTest();
                                    break;
                                case "WhatsApp":
                                    runWhatsAppTest();
                                    break;
                                case "Instagram":
                                    runInstagramTest();
                                    break;
                                case "Connectivity":
                                    runConnectivityTest();
                                    break;
                            }
                        }
                    }
                }, 4000);
            }
            else {
                Log.e("TestScriptService", "onCreate: ELSE 1:" + firstStart + " 2:" + (scripts != null) + " 3:" + (scripts.size() > 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Broadcasts ACTION_SCRIPT_STARTED with the run snapshot; it throws for an empty list,
            // which is why it sits in its own try.
            sendStartedStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed; a run only starts again through a new start intent.
        return START_NOT_STICKY;
    }

    /**
     * Parses each entry's JSON text into a TestScriptObject, keeping entry order; a null
     * scriptEntries throws, and onStartCommand catches that and stops the service.
     */
    public ArrayList<TestScriptObject> loadScripts(){
        ArrayList<TestScriptObject> ret=new ArrayList<>();

        for(Pair<Long,String> entry : scriptEntries){
            JsonMapper jsonMapper=new JsonMapper();
            TestScriptObject current = jsonMapper.fromJson(entry.second,TestScriptObject.class);
            ret.add(current);
        }
        return ret;

    }

    /**
     * Runs a Change APN step in the service itself, with no fragment and no report entry.
     * currentIndex is incremented only to test whether this was the final step; if it was not, it
     * is decremented again and TEST_COMPLETED is broadcast after a delay, so the receiver's own
     * increment moves to the next step.
     */
    private void changeApn(){
        Log.w("TestScriptService", "onReceive: Change APN");
        AppUtils.putPrefString(getApplicationContext(),"current_script_test","Change APN");
        String statusText="";
        boolean success=true;
        // Wait before the next step: 15 s after a successful switch, 5 s after a failure.
        int apnDELAY = 5000;
        try{
            String newAPN=scripts.get(currentIndex).getApn();
            Log.e("TestScriptService", "changeAPN: "+newAPN );
            // The step's value is used both as the APN name and as the APN string.
            int newAPNid=findOrCreateApn(newAPN,newAPN);//Find the entry with the same name or create a new one
            // An id of -1 also ends here as a failure, because setPreferredApn returns false for
            // it.
            if(!setPreferredApn(newAPNid))
                throw new Exception("Change APN failed");
            statusText="Change APN ("+newAPN+")";
            success=true;
            apnDELAY = 15000;
        }
        catch (Exception e){
            statusText="Change APN FAILED (System Permission Missing)";
            e.printStackTrace();
            success=false;
            apnDELAY = 5000;
        }
        currentIndex++;
        // The run ends here when this was the last step and no pass remains, for example index 4
        // of 5 steps with repeatScript false, or pass 3 of 3.
        if(currentIndex >= scripts.size() && (!repeatScript || currentRepetition >= maxRepetition)) {
            AppUtils.putPrefString(getApplicationContext(), "current_script_test_list", "n/a");
            AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Completed");
            AppUtils.broadcastToAllReceivers(getApplicationContext(), new Intent("com.mitavan.smartagentpro.ACTION_SCRIPT_ENDED"));
            // Pinned to the last valid index so status code that reads scripts.get(currentIndex)
            // stays in range.
            currentIndex = scripts.size()-1;
            if(success)
                sendStatusUpdate("updateHighlightsStatus", "Completed", "Online");
            else
                sendStatusUpdate("updateHighlightsStatus", "Completed - " + statusText, "Online");
            // Remote-controlled runs stop 10 s later and cancel the watchdog; local runs keep the
            // overlay open.
            if(remoteControlled){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                                    stopSelf();
                                    if(watchdogTask != null)
                                        watchdogTask.cancel();
                                }
                            }, 10000);
            }

        }
        else {
            // A successful change goes out as a routine status update, a failure as a highlighted
            // one.
            if(success)
                sendStatusUpdate("updateStatus", statusText, "Online");
            else
                sendStatusUpdate("updateHighlightsStatus", statusText, "Online");
            // Undoes the trial increment; the receiver increments again when the delayed
            // TEST_COMPLETED arrives.
            currentIndex--;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent("TEST_COMPLETED"));
                }
            }, apnDELAY);
        }
    }

    /**
     * Turns a result object into the two columns of a report row: element 0 holds labels and
     * element 1 values, one per line, so line n of both columns describes the same metric. A speed
     * result with ping 20, download 50.5 and upload 10.2 gives labels "Ping: ", "Download Speed:
     * ", "Upload Speed: " next to "20 ms", "50.5 Mbps", "10.2 Mbps". Any other type gets one fixed
     * label line and an empty value column.
     */
    private String[] buildResultColumns(Object result){
        String[] ret =new String[2];
        String colLeft="";
        String colRight="";

        if(result instanceof SpeedTestData){
            SpeedTestData testResult=(SpeedTestData)result;
            colRight=testResult.getPing()+" ms\n"+
                    testResult.getDownloadSpeed()+" Mbps\n"
                    +testResult.getUploadSpeed()+" Mbps";
            colLeft="Ping"+": "+"\n"
                    +"Download Speed"+": "+"\n"
                    +"Upload Speed"+": ";
            ret[0]=colLeft;
            ret[1]=colRight;

        }
        else if(result instanceof YoutubeTestData){
            YoutubeTestData testResult=(YoutubeTestData)result;

            // Video length is read as whole seconds and turned into milliseconds for
            // formatDuration, for example "90" becomes 90000.
            colRight=
                    testResult.getQuality()+"\n"+
                            AppUtils.formatDuration(Long.valueOf(testResult.getVideoLength())*1000L)+"\n"+
                            testResult.getTimeToStart()+" s\n"+
                            testResult.getBufferingNumber()+"\n"+
                            testResult.getAvgBufferingSpeed()+" Mbps\n"+
                            testResult.getAvgInterBufferingTime()+" s\n"+
                            testResult.getFreezingNumber()+"\n"+
                            testResult.getAvgSpeed()+" Mbps\n"+
                            testResult.getResolution()+"\n"+
                            testResult.getFps()+"\n"+
                            testResult.getVideoCodec()+"\n"+
                            testResult.getVideoMIME()+"\n"+
                            testResult.getAudioCodec()+"\n"+
                            testResult.getAudioMIME()+"\n"+
                            testResult.getAudioBitrate()+" Hz\n"+
                            testResult.getFramesRendered()+"\n"+
                            testResult.getFramesSkipped()+"\n"+
                            testResult.getFramesDropped();

            colLeft ="Quality"+": "+"\n"
                    +"Video Length"+": "+"\n"
                    +"Time to Start"+": "+"\n"
                    +"Buffering Number"+": "+"\n"
                    +"Avg. Buffering Speed"+": "+"\n"
                    +"Inter Buffering Time"+": "+"\n"
                    +"Freezing Number"+": "+"\n"
                    +"Average Speed"+": "+"\n"
                    +"Resolution"+": "+"\n"
                    +"Fps"+": "+"\n"
                    +"Video Codec"+": "+"\n"
                    +"Video MIME"+": "+"\n"
                    +"Audio Codec"+": "+"\n"
                    +"Audio MIME"+": "+"\n"
                    +"Audio Bitrate"+": "+"\n"
                    +"Frames Rendered"+": "+"\n"
                    +"Frames Skipped"+": "+"\n"
                    +"Frames Dropped"+": ";

            ret[0]=colLeft;
            ret[1]=colRight;

        }
        else if(result instanceof FacebookTestDataContainer){
            // For a container, each sub-test appends a block headed by its upper-case name. Values
            // start with "\n", so their first line sits beside the heading, and each block ends
            // with blank lines on both sides to keep the columns aligned.
            FacebookTestDataContainer testResult = (FacebookTestDataContainer) result;
            for (FacebookTestData test: testResult.getFacebookTestDataList()){

                String values="\n"+
                        test.getDuration()+" s\n"+
                        test.getDataSize()+" MB\n"+
                        test.getThroughput()+" Mbps\n"+
                        test.getRtt()+" ms";

                String leftSide=
                        "Duration: \n"+
                                "Data: \n"+
                                "Throughput: \n"+
                                "Rtt: ";

                // A sub-test name that matches no case adds nothing to either column.
                switch (test.getName()){
                    case "Download Video":

                        // "Download Video" adds thirteen video lines after the four common
                        // metrics, matching the thirteen labels in videoTechInfo.
                        String videoSettings="\n"+
                                AppUtils.formatDuration(Long.valueOf(test.getFacebookVideo().getVideoLength())*1000L)+"\n"+
                                test.getFacebookVideo().getTimeToStart()+" s\n"+
                                test.getFacebookVideo().getBufferingNumber()+"\n"+
                                test.getFacebookVideo().getAvgBufferingSpeed()+" Mbps\n"+
                                test.getFacebookVideo().getAvgInterBufferingTime()+" s\n"+
                                test.getFacebookVideo().getFreezingNumber()+"\n"+
                                test.getFacebookVideo().getResolution()+"\n"+
                                test.getFacebookVideo().getFps()+"\n"+
                                test.getFacebookVideo().getVideoMIME()+"\n"+
                                test.getFacebookVideo().getAudioMIME()+"\n"+
                                test.getFacebookVideo().getFramesRendered()+"\n"+
                                test.getFacebookVideo().getFramesSkipped()+"\n"+
                                test.getFacebookVideo().getFramesDropped()+"\n\n";

                        String videoTechInfo="Video Length: \n"+
                                "Time to Start: \n"+
                                "Buffering Number: \n"+
                                "Avg. Buffering Speed: \n"+
                                "Inter Buffering Time: \n"+
                                "Freezing Number: \n"+
                                "Resolution: \n"+
                                "Fps: \n"+
                                "Video MIME: \n"+
                                "Audio MIME: \n"+
                                "Frames Rendered: \n"+
                                "Frames Skipped: \n"+
                                "Frames Dropped: \n\n";

                        colLeft+="DOWNLOAD VIDEO\n"+leftSide+"\n"+videoTechInfo;

                        colRight+=values+videoSettings;
                        break;
                    case "Login":
                        // Login shows only duration and round-trip time.
                        String loginValues="\n"+
                                test.getDuration()+" s\n"+
                                test.getRtt()+" ms\n\n";

                        colLeft+="LOGIN \n"+
                                        "Duration: \n"+
                                        "Rtt: \n\n";

                        colRight+=loginValues;
                        break;
                    case "Show Profile":

                        colLeft+="SHOW PROFILE \n"+leftSide+"\n\n";

                        colRight+=values+"\n\n";
                        break;
                    case "Download Picture":

                        colLeft+="DOWNLOAD PICTURE\n"+leftSide+"\n\n";

                        colRight+=values+"\n\n";
                        break;
                    case "Upload Picture":

                        colLeft+="POST PICTURE\n"+leftSide+"\n\n";

                        colRight+=values+"\n\n";
                        break;
                    case "Update Status":

                        colLeft+="UPDATE STATUS\n"+leftSide+"\n\n";

                        colRight+=values+"\n\n";
                        break;
                    case "Upload Video":

                        colLeft+="POST VIDEO\n"+leftSide+"\n\n";

                        colRight+=values+"\n\n";
                        break;
                }
            }

            ret[0] = colLeft;
            ret[1] = colRight;
        }
        else if(result instanceof InstagramTestDataContainer){
            InstagramTestDataContainer testResult = (InstagramTestDataContainer) result;
            for (InstagramTestData test: testResult.getInstagramTestDataList()){

                String rightSide="\n"+
                        test.getDuration()+" s\n"+
                        test.getDataSize()+" MB\n"+
                        test.getThroughput()+" Mbps\n"+
                        test.getRtt()+" ms";

                // Same layout as the container branch above, read from each entry of the second
                // container type.
                String leftSide=
                        "Duration: \n"+
                                "Data: \n"+
                                "Throughput: \n"+
                                "Rtt: ";

                switch (test.getName()){
                    case "Download Video":

                        String videoSettings="\n"+
                                AppUtils.formatDuration(Long.valueOf(test.getInstagramVideo().getVideoLength())*1000L)+"\n"+
                                test.getInstagramVideo().getTimeToStart()+" s\n"+
                                test.getInstagramVideo().getBufferingNumber()+"\n"+
                                test.getInstagramVideo().getAvgBufferingSpeed()+" Mbps\n"+
                                test.getInstagramVideo().getAvgInterBufferingTime()+" s\n"+
                                test.getInstagramVideo().getFreezingNumber()+"\n"+
                                test.getInstagramVideo().getResolution()+"\n"+
                                test.getInstagramVideo().getFps()+"\n"+
                                test.getInstagramVideo().getVideoMIME()+"\n"+
                                test.getInstagramVideo().getAudioMIME()+"\n"+
                                test.getInstagramVideo().getFramesRendered()+"\n"+
                                test.getInstagramVideo().getFramesSkipped()+"\n"+
                                test.getInstagramVideo().getFramesDropped()+"\n\n";

                        String videoTechInfo="Video Length: \n"+
                                "Time to Start: \n"+
                                "Buffering Number: \n"+
                                "Avg. Buffering Speed: \n"+
                                "Inter Buffering Time: \n"+
                                "Freezing Number: \n"+
                                "Resolution: \n"+
                                "Fps: \n"+
                                "Video MIME: \n"+
                                "Audio MIME: \n"+
                                "Frames Rendered: \n"+
                                "Frames Skipped: \n"+
                                "Frames Dropped: \n\n";

                        colLeft+="DOWNLOAD VIDEO\n"+leftSide+"\n"+videoTechInfo;

                        colRight+=rightSide+videoSettings;
                        break;
                    case "Upload Picture":

                        colLeft+="POST PICTURE\n"+leftSide+"\n\n";

                        colRight+=rightSide+"\n\n";
                        break;
                    case "Download Picture":

                        colLeft+="DOWNLOAD PICTURE\n"+leftSide+"\n\n";

                        colRight+=rightSide+"\n\n";
                        break;
                    case "Upload Video":

                        colLeft+="POST VIDEO\n"+leftSide+"\n\n";

                        colRight+=rightSide+"\n\n";
                        break;
                }
            }

            ret[0] = colLeft;
            ret[1] = colRight;
        }
        else if(result instanceof WhatsAppTestDataContainer){
            Log.e("TestScriptService", "createColumnResults: INSTANCE WHATSAPP");
            WhatsAppTestDataContainer testResult = (WhatsAppTestDataContainer) result;
            // Here each block has six lines: duration, download data and throughput, upload data
            // and throughput, and round-trip time; "Send Message" shows only duration and
            // round-trip time.
            for (WhatsAppTestData test: testResult.getWhatsAppTestDataList()){

                String rightSide="\n"+
                        test.getDuration()+" s\n"+
                        test.getDataSizeDownload()+" MB\n"+
                        test.getThroughputDownload()+" Mbps\n"+
                        test.getDataSizeUpload()+" MB\n"+
                        test.getThroughputUpload()+" Mbps\n"+
                        test.getRtt()+" ms\n\n";

                String leftSide=
                        "Duration: \n"+
                                "Data DL: \n"+
                                "Throughput DL: \n"+
                                "Data UL: \n"+
                                "Throughput UL: \n"+
                                "Rtt: \n\n";

                switch (test.getName()){
                    case "Send Message":

                        colLeft+="SEND MESSAGE \n"+
                                "Duration: \n"+
                                "Rtt: \n\n";

                        colRight+="\n"+
                                test.getDuration()+" s\n"+
                                test.getRtt()+" ms\n\n";
                        break;
                    case "Send Picture":
                        colLeft+="SEND PICTURE \n"+leftSide;
                        colRight+=rightSide;
                        break;
                    case "Send Video":
                        colLeft+="SEND VIDEO\n"+leftSide;
                        colRight+=rightSide;
                        break;
                    case "Send Document":
                        colLeft+="SEND DOCUMENT\n"+leftSide;
                        colRight+=rightSide;
                        break;
                    case "Call":
                        colLeft+="CALL\n"+leftSide;
                        colRight+=rightSide;
                        break;
                    case "Video Call":
                        colLeft+="VIDEO CALL\n"+leftSide;
                        colRight+=rightSide;
                        break;
                }
            }

            ret[0] = colLeft;
            ret[1] = colRight;
        }
        else if(result instanceof BrowsingTestData){
            BrowsingTestData testResult=(BrowsingTestData)result;

            colRight=testResult.getAvgDownloadSpeed()+" Mbps\n"+
                    testResult.getAvgLoadingTime()+" s\n"
                    +testResult.getAvgRtt()+" ms";
            colLeft="Avg. Download Speed"+": "+"\n"
                    +"Avg. Loading Time"+": "+"\n"
                    +"Average RTT"+": ";
            ret[0]=colLeft;
            ret[1]=colRight;
        }
        else if(result instanceof FileTransferTestData){
            FileTransferTestData testResult = (FileTransferTestData) result;

            // Protocol and type are always shown; the download and upload blocks are added only
            // when their average speed is not null.
            colLeft="Protocol"+": \n"
                    +"Type"+": "+"";
            colRight=testResult.getProtocol()+"\n"+testResult.getType();

            if(testResult.getAvgDownloadSpeed() != null){
                colLeft +="\n"
                        +"File Size Download"+": \n"
                        +"Avg. Download Speed"+": \n"
                        +"Total Download Time"+": ";

                // Total time is truncated to whole seconds and passed in milliseconds, for example
                // 12.7 becomes 12 and then 12000.
                colRight +="\n"+
                        testResult.getFileSizeDownload()+" MB\n"+
                        testResult.getAvgDownloadSpeed()+" Mbps\n"+
                        AppUtils.formatDuration((Double.valueOf(testResult.getTotalDownloadTime()).intValue())*1000);
            }
            if(testResult.getAvgUploadSpeed() != null){
                colLeft +="\n"
                        +"File Size Upload"+": \n"
                        +"Avg. Upload Speed"+": \n"
                        +"Total Upload Time"+": ";

                colRight +="\n"+
                        testResult.getFileSizeUpload()+" MB\n"+
                        testResult.getAvgUploadSpeed()+" Mbps\n"+
                        AppUtils.formatDuration((Double.valueOf(testResult.getTotalUploadTime()).intValue())*1000);
            }

            ret[0]=colLeft;
            ret[1]=colRight;
        }
        else{
            colLeft = "Detailed results are available in portal.example";
            colRight = "";
            ret[0]=colLeft;
            ret[1]=colRight;
        }

        return ret;
    }

    /**
     * Handles a Reboot Device step. With root access it shows a 30 s warning, schedules "su -c
     * reboot" and cancels the watchdog; without root it reports a failure and moves on. The
     * end-of-script test and the increment-then-undo pattern are the same as in changeApn.
     */
    private void reboot(){
        Log.w("TestScriptService", "onReceive: REBOOT");
        AppUtils.putPrefString(getApplicationContext(), "current_script_test","Reboot");
        String statusText="";
        boolean success=true;
        // Root access is probed with a blocking su call before anything is scheduled.
        if(requestRootPermission()){
            Toast.makeText(getApplicationContext(),"The device will be rebooted in 30 seconds",Toast.LENGTH_LONG).show();
            statusText="Reboot command received";
            success=true;
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.e("TestScriptService", "onMessageReceived: LANCIO IL COMANDO su reboot");
                    try
                    {
                        Runtime.getRuntime().exec("su -c reboot");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, 30000);
            // The watchdog is cancelled so that no automatic resume runs while the device shuts
            // down.
            if(watchdogTask != null)
                watchdogTask.cancel();
        }
        else{
            statusText="Reboot FAILED (Root Permission Missing)";
            success=false;
        }
        currentIndex++;
        // Last step of the last pass: the run is recorded as ended with "Reboot" as the current
        // test.
        if(currentIndex >= scripts.size() && (!repeatScript || currentRepetition >= maxRepetition)){
            AppUtils.putPrefString(getApplicationContext(), "current_script_test_list", "n/a");
            AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Reboot");
            AppUtils.broadcastToAllReceivers(getApplicationContext(), new Intent("com.mitavan.smartagentpro.ACTION_SCRIPT_ENDED"));
            currentIndex = scripts.size()-1;
            // After a successful reboot command the device status becomes "Rebooting..." and the
            // service stays until the device restarts.
            if(success) {
                sendStatusUpdate("updateHighlightsStatus", "Completed - Device Rebooted", "Rebooting...");
            }
            else {
                sendStatusUpdate("updateHighlightsStatus", "Completed - " + statusText, "Online");
                if(remoteControlled){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                    stopSelf();
                                    if(watchdogTask != null)
                                        watchdogTask.cancel();
                                }
                            }, 10000);
                }
            }
        }
        else {
            // For a non-final step that succeeded, no TEST_COMPLETED is sent, so the script does
            // not advance in this process.
            if(success)
                sendStatusUpdate("updateStatus", statusText, "Rebooting...");
            else {
                // On failure the trial increment is undone and TEST_COMPLETED follows after 10 s,
                // which moves on to the next step.
                sendStatusUpdate("updateHighlightsStatus", statusText, "Online");
                currentIndex--;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent("TEST_COMPLETED"));
                    }
                }, 10000);
            }
        }
    }

    /**
     * Runs "su -c" and blocks until it exits. Exit code 0 counts as root access; any other code,
     * or an exception such as a missing su binary, counts as none.
     */
    private boolean requestRootPermission(){
        try {
            Log.d("TestScriptService", "Requesting permission...");
            int exitCode = Runtime.getRuntime().exec("su -c").waitFor();
            Log.d("TestScriptService", "exec returned: " + exitCode);
            if (exitCode != 0) {
                Log.w("TestScriptService", "requestRootPermission: ROOT FAIL");
                return false;
            }
            Log.d("TestScriptService", "requestRootPermission: ROOT OK");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("TestScriptService", "requestRootPermission: ROOT FAIL");
            return false;
        }
    }

    private void registerActionReceiver(){
        //Registering the broadcast receiver for the script control actions
        IntentFilter filter = new IntentFilter();
        // Actions registered as not exported, so broadcasts from other apps are not delivered for
        // them.
        filter.addAction("TEST_COMPLETED");
        filter.addAction("MAIN_ACTIVITY_PAUSED");
        filter.addAction("MAIN_ACTIVITY_RESUMED");
        filter.addAction("FACEBOOK_LOGIN_RESUME");
        filter.addAction("SINGLE_CALL_ENDED");
        filter.addAction("UPDATE_STATUS_EVENT");
        filter.addAction("STOP_SCRIPT");
        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //The script status request comes from the companion service application
        IntentFilter statusFilter = new IntentFilter("com.mitavan.smartagentservice.ACTION_CHECK_SCRIPT_STATUS");
        ContextCompat.registerReceiver(this, actionReceiver, statusFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Central control of the run. Every broadcast first passes a memory guard and the
     * scheduled-deadline check, either of which ends the run and drops the action; only then is it
     * handled by action.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reset when memory usage exceeds 90% of the maximum
            if (Runtime.getRuntime().totalMemory() > Runtime.getRuntime().maxMemory() * 0.9) {
                // With maxMemory at 512 MB the limit is 460.8 MB; past it CLOSE_ALL is broadcast
                // and the service stops.
                Log.e("MEMORY", "TOTAL = " + (double)Runtime.getRuntime().maxMemory());
                Log.e("MEMORY", "MAX = " + (double)Runtime.getRuntime().totalMemory());
                Log.e("MEMORY", "MEMORY OVER THRESHOLD RESET APPLICATION");


                sendBroadcast(new Intent("CLOSE_ALL"));
                stopSelf();
                return;
            }
             // A scheduled run past endTimeMillis ends on whatever broadcast arrives next,
             // remote-controlled or not: ended state, early-termination status, then the same 8 s
             // stop and 10 s process exit as a remote completion.
             if(scheduled
                    && Calendar.getInstance().getTimeInMillis()>endTimeMillis){

                 AppUtils.putPrefString(getApplicationContext(), "current_script_test_list", "n/a");
                 AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Completed");
                 AppUtils.broadcastToAllReceivers(getApplicationContext(), new Intent("com.mitavan.smartagentpro.ACTION_SCRIPT_ENDED"));

                 sendStatusUpdate("updateHighlightsStatus", "Early termination, time expired before script completion", "Online");

                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         AppUtils.putPrefString(getApplicationContext(), "id_script_history", null);
                         stopSelf();
                     }
                 }, 8000);

                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         try {
                             System.exit(0);
                             android.os.Process.killProcess(android.os.Process.myPid());
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                 }, 10000);

                 return;
            }

            try {
            String action=intent.getAction();
            switch (action){
                case "TEST_COMPLETED":
                    Log.v("TestScriptService", "onReceive: TEST_COMPLETED");
                    if(currentIndex < scripts.size()) {
                        // The report is not touched for Time Interval steps, which add no report,
                        // or for REPEAT and RESUME signals, which finish no step. STATUS, the end
                        // time and the TEST_RESULT parcelable go to entry 0, the newest report.
                        if (!scripts.get(currentIndex).getTestName().equals("Time Interval") && !intent.getBooleanExtra("REPEAT", false) && !intent.getBooleanExtra("RESUME", false)  ) {
                            try {
                                reports.get(0).setStatus(intent.getStringExtra("STATUS"));

                                reports.get(0).setEndTime(AppUtils.getCurrentTimeDotted());
                            } catch (Exception e) {
                                Log.e("TestScriptService", "onReceive: CATCH 3");
                                e.printStackTrace();
                            }
                            try{
                                if(intent.getParcelableExtra("TEST_RESULT") != null)
                                    reports.get(0).setTestResults(intent.getParcelableExtra("TEST_RESULT"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            reportList.setAdapter(new ReportAdapter(reports));

                        }
                    }

                    // REPEAT and RESUME leave currentIndex as it is, so the step it names is
                    // started; a plain TEST_COMPLETED moves to the next step.
                    if(intent.getBooleanExtra("REPEAT", false)  || intent.getBooleanExtra("RESUME", false) ) {
                        Log.e("TestScriptService", "onReceive: NON FA ++++++++++++++++++++++++++++++++++++++++++");
                    }else
                        currentIndex++;
                    // The next step starts only while MainActivity is in front. Otherwise nothing
                    // is started, currentIndex already names the next step, and the resume path
                    // later starts it.
                    if(currentIndex < scripts.size() && MainActivity.isInForeground()) {
                        currentTestStartMillis=System.currentTimeMillis();
                        Log.e("TestScriptService", "onReceive: CURRENT TEST START MILLIS = "+currentTestStartMillis);
                        // The status broadcast with 0 carries no KEY extra, since no request is
                        // being answered.
                        sendScriptStatus(0);
                        sendStatusUpdate("updateStatus", "Running", "Online");

                        switch (scripts.get(currentIndex).getTestName()) {
                            case "Browsing":
                                runBrowsingTest();
                                break;
                            case "Facebook":
                                runFacebookTest();
                                break;
                            case "YouTube":
                                runYoutubeTest();
                                break;

                            case "Speed Test":
                                runSpeedTest();
                                break;

                            case "Latency":
                                runLatencyTest();
                                break;
                            case "File Transfer":
                                runFileTransferTest();
                                break;
                            case "Time Interval":
                                runTimeInterval();
                                break;

                            case "Reboot Device":
                                reboot();
                                break;

                            case "Change APN":
                                changeApn();
                                break;
                            case "WhatsApp":
                                runWhatsAppTest();
                                break;
                            case "Call":
                                runAutoCall();
                                break;
                            case "Instagram":
                                runInstagramTest();
                                break;
                            case "Spotify":
                                runSpotifyTest();
                                break;
                            case "Idle":
                                runIdleTest();
                                break;
                            case "Connectivity":
                                runConnectivityTest();
                                break;
                            case "Capacity":
                                runCapacityTest();
                                break;
                        }
                    } else {
                        if(MainActivity.isInForeground()){
                            // Another pass: the counter moves on, for example from 2/3 to 3/3,
                            // currentIndex returns to 0 and the REPEAT broadcast comes back to
                            // this same handler to start step 0.
                            if( repeatScript && currentRepetition < maxRepetition){
                                currentRepetition++;
                                repeatText.setText(currentRepetition+"/"+maxRepetition);
                                AppUtils.putPrefInt(getApplicationContext(), "current_script_repetition", currentRepetition);
                                currentIndex = 0;
                                sendScriptStatus(0);
                                sendStatusUpdate("updateStatus", "Running", "Online");
                                sendBroadcast(new Intent("TEST_COMPLETED").putExtra("REPEAT", true));
                            }
                            else{

                                // Remote-controlled completion: the same 8 s stop and 10 s process
                                // exit as the resume button's final branch.
                                if(remoteControlled) {
                                    AppUtils.putPrefString(getApplicationContext(), "current_script_test_list", "n/a");
                                    AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Completed");
                                    AppUtils.broadcastToAllReceivers(getApplicationContext(), new Intent("com.mitavan.smartagentpro.ACTION_SCRIPT_ENDED"));
                                    currentIndex = scripts.size()-1;
                                    sendStatusUpdate("updateHighlightsStatus", "Completed", "Online");

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.putPrefString(getApplicationContext(), "id_script_history", null);
                                            stopSelf();
                                        }
                                    }, 8000);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                System.exit(0);
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 10000);


                                if(watchdogTask != null)
                                    watchdogTask.cancel();
                            }
                                else{
                                    // Local completion leaves the service and overlay running; the
                                    // user closes them with the stop button.
                                    AppUtils.putPrefString(getApplicationContext(), "current_script_test_list", "n/a");
                                    AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Completed");
                                    AppUtils.broadcastToAllReceivers(getApplicationContext(), new Intent("com.mitavan.smartagentpro.ACTION_SCRIPT_ENDED"));
                                    currentIndex = scripts.size()-1;
                                    sendStatusUpdate("updateHighlightsStatus", "Completed", "Online");
                                    if(watchdogTask != null)
                                        watchdogTask.cancel();
                                }

                            }
                        }
                    }
                    break;
                case "MAIN_ACTIVITY_PAUSED":
                    if(currentIndex < scripts.size()) {
                        // For these five test types the activity going to the background does not
                        // pause the script.
                        if (scripts.get(currentIndex).getTestName().equals("WhatsApp")
                                || scripts.get(currentIndex).getTestName().equals("Instagram")
                                || scripts.get(currentIndex).getTestName().equals("Spotify")
                                || scripts.get(currentIndex).getTestName().equals("Call")
                                || scripts.get(currentIndex).getTestName().equals("YouTube"))
                            break;
                        // Pausing shows the resume button and reports "Paused"; the step already
                        // running is not interrupted here.
                        resumeButton.setVisibility(View.VISIBLE);
                        paused = true;
                        sendStatusUpdate("updateHighlightsStatus", "Paused", "Online");
                    }
                    break;
                case "MAIN_ACTIVITY_RESUMED":
                    if (paused) {
                        // A pending resume is carried out once the activity is back in front.
                        if (resumePending) {
                            resumeButton.performClick();
                            resumePending = false;
                        }
                    }
                    break;
                case "FACEBOOK_LOGIN_RESUME":
                    // Clears the pause without sending TEST_COMPLETED, so the step in progress
                    // simply continues.
                    resumeButton.setVisibility(View.GONE);
                    paused = false;
                    break;
                case "com.mitavan.smartagentservice.ACTION_CHECK_SCRIPT_STATUS":
                    Log.d("TestScriptService", "onReceive: ACTION_CHECK_SCRIPT_STATUS");
                    // Echoes the request's KEY extra; an absent KEY reads as 0, and then the reply
                    // carries none.
                    sendScriptStatus(intent.getLongExtra("KEY", 0));
                    break;
                case "UPDATE_STATUS_EVENT":
                    // Refreshes the server status with Paused or Running, as paused says.
                    sendStatusUpdate("updateStatus", (paused) ? "Paused" : "Running", "Online");
                    break;
                case "STOP_SCRIPT":
                    sendStatusUpdate("updateHighlightsStatus", "Stopped from dashboard", "Online");
                    stopSelf();
                    break;
            }
            }catch (NumberFormatException e) {
                Log.e("TestScriptService", "onReceive: CATCH 2");
                e.printStackTrace();
            }
        }
    };

    /**
     * Estimated timeout for the current step, sent with "Running" statuses. The values behave like
     * minutes: a Time Interval in seconds is divided by 60 and gets 1 added, while Idle,
     * Connectivity and Capacity durations get 1 added directly. Unlisted names and unparsable
     * numbers give the default "60".
     */
    private String estimateTimeout(){
        String estimatedTime = "60";

        try {
            switch (scripts.get(currentIndex).getTestName()) {
                case "Time Interval":
                    // Integer division: 300 s gives 300 / 60 + 1 = 6, and 90 s gives 2.
                    return String.valueOf(Integer.valueOf(scripts.get(currentIndex).getDuration())/ 60 +1);

                case "Speed Test":
                    return "5";

                case "Call":
                    // Call duration plus 5, for example 30 gives 35.
                    return String.valueOf(Integer.valueOf(scripts.get(currentIndex).getCallTestSettings().getDuration()) + 5);

                case "WhatsApp":
                case "Facebook":
                    return "10";

                case "Instagram":
                    return "10";

                case "Change APN":
                case "Reboot Device":
                    return "5";

                case "Idle":
                    return String.valueOf(Integer.valueOf(scripts.get(currentIndex).getIdleTestSettings().getDuration()) + 1);


                case "File Transfer":
                    return "20";

                case "Latency":
                    return "10";

                case "Spotify":
                    return "10";

                case "Browsing":
                    // One per website plus 10, so three sites give 13.
                    return String.valueOf(scripts.get(currentIndex).getBrowsingTestSettings().getWebsites().size() + 10);

                case "Connectivity":
                    return String.valueOf(Integer.valueOf(scripts.get(currentIndex).getConnectivityTestSettings().getDuration()) + 1);


                case "Capacity":
                    return String.valueOf(Integer.valueOf(scripts.get(currentIndex).getCapacityTestSettings().getDuration()) + 1);

                case "YouTube":
                    if(scripts.get(currentIndex).getYoutubeTestSettings().getCollectNerdStats()) {
                        // When statistics are collected, their duration is doubled and 10 is
                        // added, for example 60 gives 130.
                        return String.valueOf(Integer.valueOf(scripts.get(currentIndex).getYoutubeTestSettings().getDurationNerd()) * 2 + 10);
                    }

                        // Otherwise the length comes from YoutubeTestFragment.currentFragment,
                        // doubled, divided by 60, plus 10, so 600 gives 30.
                        return String.valueOf(Integer.valueOf(YoutubeTestFragment.currentFragment.getVideoLength())*2/60 + 10);

            }
        } catch (NumberFormatException nfe){
            nfe.printStackTrace();
            return estimatedTime;
        }



        return estimatedTime;
    }

    /**
     * Binds reports to rows. getCount and getItem use items while getView reads the service's
     * reports field; every adapter here is built over the current reports list, so the two must
     * stay the same list.
     */
    class ReportAdapter extends BaseAdapter {

        final TestScriptService service = TestScriptService.this;
        private List<TestReport> items;
        private LayoutInflater layoutInflater = null;


        public ReportAdapter(List<TestReport> items) {
            this.items = items;
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewgroup) {

            View vi=contentView;
            // A recycled row is reused as is; only a missing row is inflated.
            if(contentView==null){
                vi = layoutInflater.inflate(R.layout.item_report, null);
            }

            ImageView imageView = (ImageView) vi.findViewById(R.id.image);
            ImageView iconSingleTest = (ImageView) vi.findViewById(R.id.status_imageView);
            TextView text = (TextView) vi.findViewById(R.id.text);
            TextView startTime = (TextView) vi.findViewById(R.id.startTime_textView);
            TextView endTime = (TextView) vi.findViewById(R.id.endTime_textView);
            TextView info = (TextView) vi.findViewById(R.id.info);

            text.setText(reports.get(position).getTestName());
            startTime.setText(reports.get(position).getStartTime());
            endTime.setText(reports.get(position).getEndTime());


            // Expansion state is reset on every bind, because a recycled row may carry the state
            // of another report.
            ExpandableRelativeLayout expandableLayout = (ExpandableRelativeLayout)vi. findViewById(R.id.expandableLayout);
            expandableLayout.setExpanded(false);
            expandableLayout.toggle();
            TextView columnLeftText = (TextView)vi. findViewById(R.id.columnLeft_textView);
            TextView columnRightText = (TextView)vi.findViewById(R.id.columnRight_textView);


            // Result columns are filled only for the seven test names that buildResultColumns lays
            // out, and only once results exist.
            if( reports.get(position).getTestResults() != null && (reports.get(position).getTestName().equals("Speed Test")
                    ||  reports.get(position).getTestName().equals("YouTube")
                    ||  reports.get(position).getTestName().equals("Facebook")
                    ||  reports.get(position).getTestName().equals("Browsing")
                    ||  reports.get(position).getTestName().equals("File Transfer")
                    ||  reports.get(position).getTestName().equals("WhatsApp")
                    ||  reports.get(position).getTestName().equals("Instagram")
                    )) {
                try {
                    String[] columns = buildResultColumns(reports.get(position).getTestResults());

                    // Tapping the row toggles its detail area; rows without results toggle too,
                    // through the else branch.
                    vi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandableLayout.toggle();
                        }
                    });
                    columnLeftText.setText(columns[0]);
                    columnRightText.setText(columns[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        } else {
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandableLayout.toggle();
                    }
                });
            }

            // Each test name picks an icon; the info line shows the report's details with a unit
            // where the step has one.
            switch (reports.get(position).getTestName()) {
                case "Speed Test":
                    imageView.setImageResource(R.mipmap.ic_speedtest);
                    info.setText("- " + reports.get(position).getDetails());
                    break;
                case "YouTube":
                    imageView.setImageResource(R.mipmap.logo_youtube);
                    info.setText("");
                    break;

                case "Facebook":
                    imageView.setImageResource(R.mipmap.logo_facebook);
                    info.setText("");
                    break;
                case "Time Interval":
                    imageView.setImageResource(R.mipmap.ic_hourglass);
                    info.setText("- " + reports.get(position).getDetails() + " sec");
                    break;
                case "Browsing":
                    imageView.setImageResource(R.mipmap.ic_browsing);
                    info.setText("");
                    break;
                case "File Transfer":
                    imageView.setImageResource(R.mipmap.ic_filetransfer);
                    info.setText("- " + reports.get(position).getDetails());
                    break;
                case "Latency":
                    imageView.setImageResource(R.mipmap.ic_latency_test);
                    info.setText("- " + reports.get(position).getDetails());
                    break;
                case "WhatsApp":
                    imageView.setImageResource(R.mipmap.logo_whatsapp);
                    info.setText(" ");
                    break;
                case "Call":
                    imageView.setImageResource(R.mipmap.ic_dialer);
                    info.setText(" ");
                    break;
                case "Change APN":
                    imageView.setImageResource(R.mipmap.ic_apn);
                    info.setText("");
                    break;
                case "Instagram":
                    imageView.setImageResource(R.mipmap.logo_instagram);
                    info.setText("");
                    break;
                case "Idle":
                    imageView.setImageResource(R.mipmap.ic_idle);
                    info.setText("- " + reports.get(position).getDetails() + " min");
                    break;
                case "Spotify":
                    imageView.setImageResource(R.mipmap.logo_spotify);
                    info.setText(" ");
                    break;
                case "Capacity":
                    imageView.setImageResource(R.mipmap.ic_capacity);
                    info.setText("");
                    break;
                case "Connectivity":
                    imageView.setImageResource(R.mipmap.ic_connectivity);
                    info.setText("- " + reports.get(position).getDetails() + " min");
                    break;
                case "Reboot Device":
                    imageView.setImageResource(R.mipmap.ic_reboot);
                    info.setText("");
                    break;
            }

            // Status icons cover Completed, Failed and Running; a null status throws in the switch
            // and is caught.
            try {
                switch (reports.get(position).getStatus()) {
                    case "Completed": {
                        iconSingleTest.setImageResource(R.mipmap.ic_check);
                        break;
                    }
                    case "Failed": {
                        iconSingleTest.setImageResource(R.mipmap.ic_fail);
                        break;
                    }
                    case "Running": {
                        iconSingleTest.setImageResource(R.mipmap.ic_running);
                        break;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }


            return vi;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Binds each step of the script to a row with an icon and a short summary of its settings,
     * such as a protocol, quality or duration with its unit.
     */
    private class ScriptAdapter extends BaseAdapter {

        private List<TestScriptObject> items;
        private LayoutInflater layoutInflater = null;

        private ScriptAdapter(List<TestScriptObject> items) {
            this.items = items;
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewgroup) {
            View vi=contentView;
            if(contentView==null){
                vi = layoutInflater.inflate(R.layout.item_script, null);
            }
            ImageView imageView = (ImageView) vi.findViewById(R.id.image);
            TextView text = (TextView) vi.findViewById(R.id.text);
            TextView info = (TextView) vi.findViewById(R.id.info);


            text.setText(scripts.get(position).getTestName());

            switch (scripts.get(position).getTestName()) {
                case "Speed Test":
                    imageView.setImageResource(R.mipmap.ic_speedtest);
                    info.setText("- " + scripts.get(position).getSpeedTestSettings().getProtocol());
                    break;
                case "YouTube":
                    imageView.setImageResource(R.mipmap.logo_youtube);
                    info.setText("- " + scripts.get(position).getYoutubeTestSettings().getQuality());
                    break;
                case "Facebook":
                    imageView.setImageResource(R.mipmap.logo_facebook);
                    info.setText(" ");
                    break;
                case "Time Interval":
                    imageView.setImageResource(R.mipmap.ic_hourglass);
                    info.setText("- " + scripts.get(position).getDuration() + " sec");
                    break;
                case "Browsing":
                    imageView.setImageResource(R.mipmap.ic_browsing);
                    info.setText(" ");
                    break;
                case "File Transfer":
                    imageView.setImageResource(R.mipmap.ic_filetransfer);
                    info.setText("- " + scripts.get(position).getFileTransferTestSettings().getProtocol());
                    break;
                case "Latency":

                    imageView.setImageResource(R.mipmap.ic_latency_test);
                    // Ping mode shows the ping protocol; any other mode shows the traceroute
                    // protocol.
                    if ("Ping".equals(scripts.get(position).getLatencyTestSettings().getMode()))
                        info.setText("- " + scripts.get(position).getLatencyTestSettings().getProtocol());
                    else
                        info.setText("- " + scripts.get(position).getLatencyTestSettings().getTraceroute_protocol());
                    break;
                case "WhatsApp":
                    imageView.setImageResource(R.mipmap.logo_whatsapp);
                    info.setText(" ");
                    break;
                case "Call":
                    imageView.setImageResource(R.mipmap.ic_dialer);
                    info.setText(" ");
                    break;
                case "Change APN":
                    imageView.setImageResource(R.mipmap.ic_apn);
                    info.setText("");
                    break;
                case "Instagram":
                    imageView.setImageResource(R.mipmap.logo_instagram);
                    info.setText(" ");
                    break;
                case "Idle":
                    imageView.setImageResource(R.mipmap.ic_idle);
                    info.setText("- " + scripts.get(position).getIdleTestSettings().getDuration() + " min");
                    break;
                case "Spotify":
                    imageView.setImageResource(R.mipmap.logo_spotify);
                    info.setText(" ");
                    break;
                case "Capacity":
                    imageView.setImageResource(R.mipmap.ic_capacity);
                    info.setText(" ");
                    break;
                case "Connectivity":
                    imageView.setImageResource(R.mipmap.ic_connectivity);
                    info.setText("- " + scripts.get(position).getConnectivityTestSettings().getDuration() + " min");
                    break;
                case "Reboot Device":
                    imageView.setImageResource(R.mipmap.ic_reboot);
                    info.setText("");
                    break;
            }


            return vi;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Builds a ScriptStatus snapshot: ids from preferences, the run options, the current pass,
     * index, step name and start time. It goes out as ACTION_SCRIPT_STARTED; an empty list makes
     * scripts.get throw before anything is sent.
     */
    private void sendStartedStatus(){

        ScriptStatus st = new ScriptStatus();
        st.setIdClient(AppUtils.getPrefString(getApplicationContext(), "idClient"));

        st.setStatus(paused ? "PAUSED" : "RUNNING");

        st.setTimestamp(System.currentTimeMillis());

        st.setIdScript(AppUtils.getPrefString(getApplicationContext(), "id_script"));
        st.setIdGroup(AppUtils.getPrefString(getApplicationContext(), "id_group"));

        st.setIdScriptHistory(AppUtils.getPrefString(getApplicationContext(), "id_script_history"));
        st.setTestListJson(testListJson);
        st.setCyclic(repeatScript);
        st.setRemoteControlled(remoteControlled);
        st.setEndTimeGMTmillis(endTimeMillis);
        st.setMaxRepetition(maxRepetition);

        st.setCurrentRepetition(currentRepetition);

        st.setCurrentTestIndex(currentIndex);
        st.setCurrentTestName(scripts.get(currentIndex).getTestName());
        st.setCurrentTestStartMillis(currentTestStartMillis);

        st.setTestsTimeout(buildTimeouts());

        Intent intent = new Intent("com.mitavan.smartagentpro.ACTION_SCRIPT_STARTED");
        intent.putExtra("com.mitavan.smartagentpro.EXTRA_SEND_SCRIPT_STATUS", st);
        Log.e("TestScriptService", "sendStatusToService: ACTION_SCRIPT_STARTED");
        AppUtils.broadcastToAllReceivers(getApplicationContext(),intent);


    }

    /**
     * Builds the same snapshot as sendStartedStatus, but takes the current test name from
     * EventManager.getStatus() and sends ACTION_SEND_SCRIPT_STATUS. KEY is attached only when
     * non-zero, so a reply is tied to the request that carried it.
     */
    private ScriptStatus sendScriptStatus(long deviceOperationID){

        ScriptStatus st = new ScriptStatus();
        st.setIdClient(AppUtils.getPrefString(getApplicationContext(), "idClient"));

        st.setStatus(paused ? "PAUSED" : "RUNNING");

        st.setTimestamp(System.currentTimeMillis());

        st.setIdScript(AppUtils.getPrefString(getApplicationContext(), "id_script"));
        st.setIdGroup(AppUtils.getPrefString(getApplicationContext(), "id_group"));

        st.setIdScriptHistory(AppUtils.getPrefString(getApplicationContext(), "id_script_history"));
        st.setTestListJson(testListJson);
        st.setCyclic(repeatScript);
        st.setRemoteControlled(remoteControlled);
        st.setEndTimeGMTmillis(endTimeMillis);
        st.setMaxRepetition(maxRepetition);

        st.setCurrentRepetition(currentRepetition);

        st.setCurrentTestIndex(currentIndex);
        st.setCurrentTestName(EventManager.getStatus());
        st.setCurrentTestStartMillis(currentTestStartMillis);

        st.setTestsTimeout(buildTimeouts());

        Intent intent = new Intent("com.mitavan.smartagentpro.ACTION_SEND_SCRIPT_STATUS");
        intent.putExtra("com.mitavan.smartagentpro.EXTRA_SEND_SCRIPT_STATUS", st);
        if(deviceOperationID!=0)
            intent.putExtra("KEY",deviceOperationID);
        Log.e("TestScriptService", "sendStatusToService: ACTION_SEND_SCRIPT_STATUS");
        AppUtils.broadcastToAllReceivers(getApplicationContext(),intent);
        return st;

    }

    private ArrayList<TestTimeout> buildTimeouts(){
        ArrayList<TestTimeout> ret=new ArrayList<>();

        return ret;
    }

    /**
     * Step pattern shared by most run methods. Ask the UI to swipe to the test's fragment; after a
     * delay, broadcast the start intent with the step's settings, the TCP window graph flag and
     * any version; store the test name; and insert a Running report at the top.
     */
    private void runSpeedTest(){
        //Swiping to Speedtest Test fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "SpeedTestFragment"));
        // The Runnable reads currentIndex only when it fires 3 s later, so the index must not
        // change during the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("START_SPEED_TEST");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getSpeedTestSettings());
                intent.putExtra("TCP_WINDOW_GRAPH",scripts.get(currentIndex).isTcpWindowGraph());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test","Speed Test");
                // The report's details are the protocol, which the report row shows after a dash.
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), scripts.get(currentIndex).getSpeedTestSettings().getProtocol(), AppUtils.getCurrentTimeDotted(),"--","Running"));
                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 3000);

    }

    /**
     * Latency step, same pattern; the report's details are the test mode.
     */
    private void runLatencyTest(){
        //Swiping to Latency Test fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "LatencyTestFragment"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("START_LATENCY_TEST");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getLatencyTestSettings());
                intent.putExtra("TCP_WINDOW_GRAPH",scripts.get(currentIndex).isTcpWindowGraph());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test","Latency Test");
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), scripts.get(currentIndex).getLatencyTestSettings().getMode(), AppUtils.getCurrentTimeDotted(),"--", "Running"));
                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 3000);

    }

    /**
     * Video step, same pattern; when statistics are to be collected, the overlay is collapsed at
     * once, before the delayed start, and the user is asked not to touch the screen.
     */
    private void runYoutubeTest(){
        //Swiping to YouTube Test fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "YoutubeTestFragment"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("START_YOUTUBE_TEST");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getYoutubeTestSettings());
                intent.putExtra("TCP_WINDOW_GRAPH",scripts.get(currentIndex).isTcpWindowGraph());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test","YouTube");
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), scripts.get(currentIndex).getYoutubeTestSettings().getQuality(), AppUtils.getCurrentTimeDotted(), "--","Running"));
                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 3000);
        if(scripts.get(currentIndex).getYoutubeTestSettings().getCollectNerdStats()){
            if(overlayExpanded)
                closeButton.performClick();
                Toast.makeText(getApplicationContext(),"Please don't tap the screen during the test",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Waits the step's duration in seconds and then broadcasts TEST_COMPLETED itself, with no
     * fragment and no report; "90" waits 90000 ms. The duration is parsed when the wait is
     * scheduled.
     */
    private void runTimeInterval(){
        Log.w("TestScriptService", "onReceive: START WAIT");
        AppUtils.putPrefString(getApplicationContext(), "current_script_test","Waiting");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Wait Test
                Log.e("TestScriptService", "onReceive: STOP WAIT");

                sendBroadcast(new Intent("TEST_COMPLETED"));
            }
        }, Integer.valueOf(scripts.get(currentIndex).getDuration())*1000);
    }

    /**
     * Browsing step with a 5 s delay; its report has no details.
     */
    private void runBrowsingTest(){
        //Swiping to Browsing fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "BrowsingTestFragment"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("START_BROWSING_TEST");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getBrowsingTestSettings());
                intent.putExtra("TCP_WINDOW_GRAPH",scripts.get(currentIndex).isTcpWindowGraph());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Browsing");
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), null, AppUtils.getCurrentTimeDotted(), "--","Running"));
                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 5000);

    }

    /**
     * Capacity step with the longest delay, 8 s; its report has no details.
     */
    private void runCapacityTest(){
        //Swiping to Capacity Test fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "CapacityTestFragment"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("START_CAPACITY_TEST");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getCapacityTestSettings());
                intent.putExtra("TCP_WINDOW_GRAPH",scripts.get(currentIndex).isTcpWindowGraph());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Capacity");
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), null, AppUtils.getCurrentTimeDotted(), "--", "Running"));

                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 8000);

    }

    /**
     * Idle step with a 4 s delay; the report's details are the duration, shown in minutes.
     */
    private void runIdleTest(){
        //Swiping to Idle Test fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "IdleTestFragment"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("START_IDLE_TEST");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getIdleTestSettings());
                intent.putExtra("TCP_WINDOW_GRAPH",scripts.get(currentIndex).isTcpWindowGraph());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Idle");
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), scripts.get(currentIndex).getIdleTestSettings().getDuration(), AppUtils.getCurrentTimeDotted(), "--", "Running"));

                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 4000);

    }

    /**
     * Connectivity step with a 4 s delay; the report's details are the duration, shown in minutes.
     */
    private void runConnectivityTest(){
        //Swiping to Connectivity Test fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "ConnectivityTestFragment"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("START_CONNECTIVITY_TEST");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getConnectivityTestSettings());
                intent.putExtra("TCP_WINDOW_GRAPH",scripts.get(currentIndex).isTcpWindowGraph());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Connectivity");
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), scripts.get(currentIndex).getConnectivityTestSettings().getDuration(), AppUtils.getCurrentTimeDotted(), "--", "Running"));

                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 4000);

    }

    /**
     * File transfer step: it uses the download fragment and the START_DOWNLOAD_TEST action; the
     * report's details are the protocol.
     */
    private void runFileTransferTest(){
        //Swiping to Download fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "DownloadTestFragment"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("START_DOWNLOAD_TEST");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getFileTransferTestSettings());
                intent.putExtra("TCP_WINDOW_GRAPH",scripts.get(currentIndex).isTcpWindowGraph());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test", "File Transfer");
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), scripts.get(currentIndex).getFileTransferTestSettings().getProtocol(), AppUtils.getCurrentTimeDotted(), "--", "Running"));
                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 3000);

    }

    /**
     * Same pattern with a 3 s delay; every step is logged first, and the report has no details.
     */
    private void runFacebookTest(){
        //Swiping to Facebook Test fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "FacebookTestFragment"));
        Log.d("TestScriptService", "runFacebookTest: current Index = "+currentIndex);
        for (TestScriptObject test:scripts)
            Log.i("TestScriptService", "runFacebookTest: "+test.toString());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("START_FACEBOOK_TEST");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getFacebookTestSettings());
                intent.putExtra("TCP_WINDOW_GRAPH",scripts.get(currentIndex).isTcpWindowGraph());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Facebook");
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), null, AppUtils.getCurrentTimeDotted(), "--", "Running"));
                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 3000);

    }

    /**
     * Same pattern as runFacebookTest, but it also collapses the overlay at once and asks the user
     * not to touch the screen.
     */
    private void runWhatsAppTest(){

        //Swiping to WhatsApp Test fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "WhatsAppTestFragment"));
        Log.d("TestScriptService", "runWhatsAppTest: current Index = "+currentIndex);
        for (TestScriptObject test:scripts)
            Log.i("TestScriptService", "runFacebookTest: "+test.toString());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("TestScriptService", "run: RUN WHATSAPP POST DELAYED");
                Log.e("TestScriptService", "runWhatsAppTest: current Index = "+currentIndex);
                for (TestScriptObject test:scripts)
                    Log.e("TestScriptService", "postDelayed: "+test.toString());

                Intent intent = new Intent("START_WHATSAPP_TEST");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getWhatsAppTestSettings());
                intent.putExtra("TCP_WINDOW_GRAPH",scripts.get(currentIndex).isTcpWindowGraph());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test", "WhatsApp");
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), null, AppUtils.getCurrentTimeDotted(), "--", "Running"));
                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 3000);
        if(overlayExpanded)
            closeButton.performClick();
        Toast.makeText(getApplicationContext(),"Please don't tap the screen during WhatsApp Test",Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the automated call test with the settings of the current script entry.
     */
    private void runAutoCall(){
        Log.d("TestScriptService", "run: CALL SCRIPT ");
        //Swiping to AutoCall fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "AutoCallFragment"));

        // The call start intent carries settings and version but no TCP window flag; it waits 4 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("START_AUTO_CALL");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getCallTestSettings());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Call");

                Log.d("TestScriptService", "run: INTENT = START_AUTO_CALL " + scripts.get(currentIndex).getDuration());
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), null, AppUtils.getCurrentTimeDotted(), "--", "Running"));
                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 4000);
    }

    /**
     * Same pattern as runWhatsAppTest: 3 s delay, overlay collapsed at once, and a warning not to
     * touch the screen.
     */
    private void runInstagramTest(){
        //Swiping to Instagram fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "InstagramTestFragment"));
        Log.d("TestScriptService", "runInstagramTest: current Index = "+currentIndex);
        for (TestScriptObject test:scripts)
            Log.i("TestScriptService", "runInstagramTest: "+test.toString());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("START_INSTAGRAM_TEST");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getInstagramTestSettings());
                intent.putExtra("TCP_WINDOW_GRAPH",scripts.get(currentIndex).isTcpWindowGraph());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Instagram");
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), null, AppUtils.getCurrentTimeDotted(), "--", "Running"));
                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 3000);
        if(overlayExpanded)
            closeButton.performClick();
        Toast.makeText(getApplicationContext(),"Please don't tap the screen during Instagram Test",Toast.LENGTH_SHORT).show();

    }

    /**
     * Same pattern with a 5 s delay; the report has no details.
     */
    private void runSpotifyTest(){

        //Swiping to Spotify fragment
        sendBroadcast(new Intent("SWIPE_TO_FRAGMENT").putExtra("FRAGMENT", "SpotifyTestFragment"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("START_SPOTIFY_TEST");
                intent.putExtra("SETTINGS", scripts.get(currentIndex).getSpotifyTestSettings());
                intent.putExtra("TCP_WINDOW_GRAPH",scripts.get(currentIndex).isTcpWindowGraph());
                if(scripts.get(currentIndex).getVersion() != null)
                    intent.putExtra("VERSION", scripts.get(currentIndex).getVersion());

                sendBroadcast(intent);
                AppUtils.putPrefString(getApplicationContext(), "current_script_test", "Spotify");
                reports.add(0, new TestReport(scripts.get(currentIndex).getTestName(), null, AppUtils.getCurrentTimeDotted(), "--", "Running"));
                reportList.setAdapter(new ReportAdapter(reports));
            }
        }, 5000);

    }



    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent by registering a null receiver, so nothing
     * stays registered. Percent is level × 100 / scale in integer math, for example 45 of 50 gives
     * 90; a negative level or a scale of 0 or less returns the raw level, and an exception returns
     * "-1".
     */
    public String getBatteryLevel(){
        Intent batteryIntent = null;
        try {
            batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            return String.valueOf(level < 0 || scale <= 0 ? level : level * 100 / scale);


        } catch (Exception e){
            e.printStackTrace();
        }

        return "-1";

    }

    /**
     * Maps the sticky battery status code to text; unlisted codes and exceptions give "Unknown".
     */
    public String getBatteryStatus(){
        Intent batteryIntent = null;
        try {
            batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return "Charging";

                case BatteryManager.BATTERY_STATUS_FULL:
                    return "Full";

                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    return "Discharging";

                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    return "Not charging";

                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    return "Unknown";
            }

        } catch (Exception e){
            e.printStackTrace();
        }


        return "Unknown";

    }


    @SuppressLint("NewApi")
    // returns the id of the apn with the given name, creating it from the preferred apn if missing
    public int findOrCreateApn(String apnName, String apn)
    {
        // Looks through the carriers table from its last row back to its first for a row with the
        // same name and returns its _id read as a short. With no match, the preferred APN's fields
        // are copied as the template for a new row, which is inserted and read back for its id.
        Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
        Uri PREFERRED_APN_TABLE_URI = Uri
                .parse("content://telephony/carriers/preferapn");
        Cursor csr = getContentResolver().query(APN_TABLE_URI, null, null,
                null, null);

        // test if apn already exists
        csr.moveToLast();
        // The loop ends once the cursor moves before the first row.
        while (!csr.isBeforeFirst())
        {
            String apnTst = csr.getString(csr.getColumnIndex("name"));
            if (apnTst.equals(apnName))
            {
                short existingId = csr.getShort(csr.getColumnIndex("_id"));
                csr.moveToFirst();
                csr.close();
                return existingId;
            }
            csr.moveToPrevious();
        }
        csr.close();

        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();

        // we take the preferred apn as template for the new one
        Cursor c = getContentResolver().query(PREFERRED_APN_TABLE_URI, null,
                null, null, null);
        c.moveToFirst();
        c.getString(c.getColumnIndex("apn"));
        String type = c.getString(c.getColumnIndex("type"));
        String proxy = c.getString(c.getColumnIndex("proxy"));
        String port = c.getString(c.getColumnIndex("port"));
        String user = c.getString(c.getColumnIndex("user"));
        String passWord = c.getString(c.getColumnIndex("password"));
        String server = c.getString(c.getColumnIndex("server"));
        String mmsc = c.getString(c.getColumnIndex("mmsc"));
        String mmsProxy = c.getString(c.getColumnIndex("mmsproxy"));
        String mmsPort = c.getString(c.getColumnIndex("mmsport"));
        String mcc = c.getString(c.getColumnIndex("mcc"));
        String mnc = c.getString(c.getColumnIndex("mnc"));
        String numeric = c.getString(c.getColumnIndex("numeric"));
        c.close();

        // creation of the new apn
        values.put("name", apnName);
        values.put("apn", apn);
        values.put("type", type);
        values.put("proxy", proxy);
        values.put("port", port);
        values.put("user", user);
        values.put("password", passWord);
        values.put("server", server);
        values.put("mmsc", mmsc);
        values.put("mmsproxy", mmsProxy);
        values.put("mmsport", mmsPort);
        values.put("mcc", mcc);
        values.put("mnc", mnc);
        values.put("numeric", numeric);
        Cursor inserted = null;
        short newApnId = -1;
        try
        {
            // The insert needs write access to the telephony provider; any failure is swallowed
            // and the id stays -1.
            Uri uri = resolver.insert(APN_TABLE_URI, values);
            if (uri != null)
            {
                inserted = resolver.query(uri, null, null, null, null);
                final int ID_INDEX = inserted.getColumnIndex("_id");
                inserted.moveToFirst();
                newApnId = inserted.getShort(ID_INDEX);
            }
        }
        catch (Exception e)
        {

        }
        if (inserted != null)
            inserted.close();

        // -1 means no row was created, which setPreferredApn turns into false.
        return newApnId;
    }

    /**
     * One " first,second ; " chunk per entry, for example an entry of 7 and x gives " 7,x ; ".
     */
    public String describeEntries(){
        StringBuilder sb=new StringBuilder();

        for (Pair<Long,String> entry : scriptEntries){
            sb.append(" ").append(entry.first).append(",").append(entry.second).append(" ; ");
        }


        return sb.toString();
    }

    @SuppressLint("NewApi")
    public boolean setPreferredApn(int id)
    {
        // -1 is the failure id from findOrCreateApn, so nothing is written.
        if(id == -1)
            return false;
        Uri DEFAULTAPN_URI = Uri.parse("content://telephony/carriers");
        Uri PREFERRED_APN_URI = Uri
                .parse("content://telephony/carriers/preferapn");
        boolean res = false;
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        // The preferred APN is selected by writing the row id as apn_id to the preferapn URI.
        values.put("apn_id", id);
        try
        {
            resolver.update(PREFERRED_APN_URI, values, null, null);
            Cursor c = resolver.query(PREFERRED_APN_URI, new String[]
                            { "name", "apn" }, "_id=" + id, null,
                    null);
            // Success means the follow-up query returned a cursor; any exception gives false.
            if (c != null)
            {
                res = true;
                c.close();
            }
        }
        catch (Exception e)
        {

        }
        return res;
    }

    private void sendStatusUpdate(String action, String statusText, String deviceStatus){
        // Runs on the shared thread pool, so several status posts can be in flight at once and may
        // finish in any order.
        new StatusUpdateTask(getApplicationContext(), action, statusText, deviceStatus).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    // Sends the current script status to the server
    private class StatusUpdateTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private String action;
        private String statusText;
        private String deviceStatus;

        public StatusUpdateTask(Context context, String action, String statusText, String deviceStatus) {
            this.context = context;
            this.action = action;
            this.statusText = statusText;
            this.deviceStatus = deviceStatus;
        }

        /**
         * Builds a Status from the service's fields as they are when the task runs, not when
         * sendStatusUpdate was called. It posts action, idClient, idScriptHistory and the Status
         * as JSON to the stored server base URL plus "mobile/interface.php", and returns the
         * response body, or null after any exception.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                com.mitavan.smartagentpro.models.Status status = new com.mitavan.smartagentpro.models.Status();
                status.setDeviceStatus(deviceStatus);
                status.setTimestampStatus(AppUtils.getUtcTimestamp());
                status.setStatus(statusText);
                status.setIdClient(AppUtils.getPrefString(getApplicationContext(), "idClient"));
                status.setIdScript(AppUtils.getPrefString(context, "id_script"));
                status.setIdScriptHistory(AppUtils.getPrefString(context, "id_script_history"));
                status.setIsScheduled(scheduled ? "Y" : "N");
                status.setMaxRepetition(String.valueOf(maxRepetition));
                status.setCurrentRepetition(String.valueOf(currentRepetition));
                status.setCurrentTestIndex(String.valueOf(currentIndex));
                // The test name is set only while currentIndex is in range.
                if (currentIndex < scripts.size())
                    status.setCurrentTestName(scripts.get(currentIndex).getTestName());
                status.setCurrentTestStartTimestamp(AppUtils.formatTimestamp(currentTestStartMillis));
                // Timeout: "Running" uses estimateTimeout, the two reboot texts send "5", and
                // every other status sends "10".
                if (statusText.equals("Running"))
                    status.setTestTimeout(estimateTimeout());
                else if (!statusText.equals("Reboot command received") && !statusText.equals("Rebooted"))
                    status.setTestTimeout("10");
                else
                    status.setTestTimeout("5");
                status.setBatteryPercentage(getBatteryLevel());
                status.setBatteryStatus(getBatteryStatus());
                status.setLocationEnabled(PermissionHelper.isLocationEnabled(getApplicationContext()) ? "Y" : "N");
                status.setManuallyStarted(remoteControlled ? "N" : "Y");
                // Coordinates are sent only when location is enabled.
                if (PermissionHelper.isLocationEnabled(getApplicationContext())) {
                    status.setLatitude(PositionService.getLatitude());
                    status.setLongitude(PositionService.getLongitude());
                }
                Map map = new HashMap<>();
                map.put("action", action);
                map.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
                map.put("idScriptHistory", AppUtils.getPrefString(context, "id_script_history"));
                map.put("data", new JsonMapper().toJson(status));
                return (String) HttpUtil.post(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", map).get("bodyResponse");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Only after the server has answered do final statuses clear id_script_history, so
            // later statuses carry no history id; a null result leaves it as it is.
            if (result != null) {
                Log.d("TestScriptService", "onPostExecute: UPDATE = " + result);
                if (statusText.equals("Completed") || statusText.equals("Early termination, time expired before script completion")
                        || statusText.equals("Stopped") || statusText.equals("Stopped from dashboard")) {
                    AppUtils.putPrefString(getApplicationContext(), "id_script_history", null);
                }
            }
        }
    }

}
