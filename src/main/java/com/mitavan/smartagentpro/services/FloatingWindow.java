/*
 * Runs a started service that draws an overlay window over other apps. The expanded form shows
 * cellular and Wi-Fi status, neighbour cells, transfer speeds and a speed chart; the collapsed
 * form is a small draggable logo. onCreate builds whichever form isExpanded selects and calls
 * inflateLayout, which binds the views, wires the buttons and schedules repeating tasks on
 * refreshTimer and updateTimer. Those tasks read static getters on NetworkMonitor and
 * NetSpeedService and post their UI writes to a Handler on the main thread. Switching form removes
 * the current view and calls onCreate again, so posX, posY, startTime and isCapturing are fields
 * that outlast each rebuild. A NET_TYPE broadcast relabels the technology rows, the capture button
 * runs tcpdump through su on a background thread, and onDestroy cancels the tasks and timers and
 * removes the shown view.
 */
package com.mitavan.smartagentpro.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.settings.AppUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class FloatingWindow extends Service {
    /**
     * Offset of the expanded window, updated while dragging and read when onCreate rebuilds it.
     * The logo drag also writes posY, so expanding again places the window around the logo's
     * height.
     */
    int posX = 0;
    int posY = 0;
    WindowManager windowManager;
    LayoutInflater layoutInflater;
    /**
     * Height of the expanded view as last seen during a drag. The logo uses half of it to line up
     * with the window's middle, and it stays 0 until the first drag.
     */
    int floatingHeight;
    private ImageView logoImage;
    /**
     * Technology code from MainActivity.netCodeToType. The status task compares it with 4, 3 and 2
     * to choose the cellular icon, and netTypeReceiver replaces it when a broadcast carries a
     * different code.
     */
    int netType = 0;
    LinearLayout rootLayout;
    View floatingView = null;
    /**
     * Chooses which form onCreate builds: true adds floatingView, false adds logoImage. The fling
     * and tap handlers flip it just before calling onCreate again.
     */
    boolean isExpanded = true;
    /**
     * While true, the speed task skips rewriting the speed texts, so the last figures stay on
     * screen while the elapsed timer keeps running.
     */
    boolean isHeld = false;
    Button capturePacketButton, closeButton, fullscreenButton, holdButton, resetButton, resetGraphButton, graphButton, neighboursButton, speedButton, cellSignalButton;
    TextView timerText, neighbourText1, neighbourText2, neighbourText3, neighbourText4, neighbourText5;
    TextView dlText, dlAvgText, dlMaxText, dataDlText, ulText, ulAvgText, ulMaxText, dataUlText;
    TextView neighLabel1, neighLabel2, neighLabel3, neighLabel4, neighLabel5;
    private TextView lanMobileText;
    private RelativeLayout lanMobileLayout;
    private TextView dlGraphText, ulGraphText;
    RelativeLayout signalTab, netSpeedTab, graphTab, neighboursTab;
    TextView operatorText, typeText, mccText, mncText, lacLabel, lacText, cellId2gText, cellId3gText, cellId4gText;
    TextView ecnoText, rscpText, signalStrengthText, rncText, pscText, enbText, pciText, rxLevText, rxQualText;
    TextView rsrpText, rsrqText, snrText, cqiText;
    TextView frequencyText, bandText, frequencyLabel;
    ImageView connectionTypeIcon;
    RelativeLayout frequencyRow, cell2gLayout, signal2gLayout, cell3gLayout, signal3gLayout, cell4gLayout, signal4gLayout;
    ProgressBar capturePacketProgress;
    /**
     * Tasks scheduled on refreshTimer, kept as fields so onDestroy can cancel them;
     * netTypeTimerTask holds the neighbour refresh.
     */
    TimerTask signalTimerTask, speedTimerTask, neighbourTimerTask, netTypeTimerTask;
    boolean signalTabVisible, speedTabVisible, graphTabVisible, neighboursTabVisible;
    /**
     * Read by captureThread and written on the UI thread. Clearing it ends the capture read loop
     * when the next output line arrives.
     */
    boolean isCapturing = false;
    /**
     * startPacketCapture assigns both of these. The process is created inside the thread, so
     * captureProcess can still be null just after a start or if launching failed.
     */
    Thread captureThread;
    Process captureProcess;
    private LineChart chart;
    /**
     * Drives the chart every 500 ms. It is created on the first setupChart call and is not
     * replaced by later calls.
     */
    Timer updateTimer;
    /**
     * Holds the three one-second tasks of the current floatingView. inflateLayout cancels it and
     * creates a new one on every inflation, so tasks bound to an older view stop being scheduled.
     */
    private Timer refreshTimer;
    Handler uiHandler;
    /**
     * Chart series, looked up again by label on each updateChart call. Each technology has a DL
     * and a UL series, and only the active pair receives real samples.
     */
    ILineDataSet dl3gSet;
    ILineDataSet ul3gSet;
    ILineDataSet dl4gSet;
    ILineDataSet ul4gSet;
    ILineDataSet ul5gSet;
    ILineDataSet dl5gSet;
    ILineDataSet ulWifiSet;
    ILineDataSet dlWifiSet;
    /**
     * Start of the elapsed-time clock in epoch milliseconds. The value 0 means not yet set; the
     * reset button sets it to the current time.
     */
    private long startTime = 0L;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialise window manager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Get the display width
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int windowWidth = size.x;
        // For rotation values 1 and 3, the window width is taken from size.y instead of size.x.
        if (display.getRotation() == 1 || display.getRotation() == 3) {
            windowWidth = size.y;
        }

        // current network type, updated later by netTypeReceiver
        netType = MainActivity.netCodeToType(NetworkMonitor.getNetworkTypeCode());
        // The hold is cleared on every build, so collapsing and expanding resumes speed updates;
        // initViews then draws the hold icon from this value.
        isHeld = false;
        PreferenceManager.getDefaultSharedPreferences(this);
        // Inflation runs in both forms, so the refresh tasks keep writing to floatingView even
        // while only the logo is attached.
        inflateLayout(MainActivity.netCodeToType(NetworkMonitor.getNetworkTypeCode()));

        if (isExpanded) {
            int WINDOW_TYPE;
            // From Android O onward an overlay window must use TYPE_APPLICATION_OVERLAY; older
            // releases use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WINDOW_TYPE = LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                WINDOW_TYPE = LayoutParams.TYPE_PHONE;
            }
            // A full-width, content-high window that never takes focus. Key input stays with the
            // app underneath, while touches inside the window still reach it.
            final LayoutParams paramsForAgentMode = new LayoutParams(
                    windowWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WINDOW_TYPE,
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // With CENTER horizontal gravity, x is measured from the screen centre and y from the
            // top, so posX 0 keeps the window centred.
            paramsForAgentMode.gravity = Gravity.CENTER | Gravity.TOP;
            paramsForAgentMode.x = posX;
            paramsForAgentMode.y = posY;
            floatingView.setElevation(20);
            paramsForAgentMode.windowAnimations = android.R.style.Animation_Translucent;
            // The window manager now owns the view. The fling handler and onDestroy remove it
            // through windowManager.
            windowManager.addView(floatingView, paramsForAgentMode);

            //gesture for swipe right
            final int windowWidthGesture = windowWidth;
            // Watches for a fast rightward swipe across the window, which collapses it into the
            // logo.
            GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new SimpleOnGestureListener() {
                // Returning true claims the gesture. Without it the detector stops following the
                // stream and onFling never fires.
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(final MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
                    // The swipe must travel more than half the window width and move faster than
                    // 150 px/s horizontally. On a 1080 px wide window, for example, that means
                    // more than 540 px.
                    final int SWIPE_MIN_DISTANCE = (int) (windowWidthGesture * 0.5);
                    final int SWIPE_THRESHOLD_VELOCITY = 150;
                    try {
                        // A right-to-left swipe of the same size matches this branch but does
                        // nothing.
                        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            // no gesture
                        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            // Left to right swipe
                            if (isExpanded) {
                                // The order is flag, remove, rebuild, because onCreate reads
                                // isExpanded to take the logo branch.
                                isExpanded = false;
                                windowManager.removeView(floatingView);
                                onCreate();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });

            // Moves the window by the finger's travel since ACTION_DOWN. For example, a window at
            // x 0 pressed at raw x 100 and moved to raw x 160 lands at x 60.
            floatingView.setOnTouchListener(new OnTouchListener() {
                double x;
                double y;
                double pressedX;
                double pressedY;
                // This is the same LayoutParams object passed to addView, so changes made here
                // take effect through updateViewLayout.
                LayoutParams params = paramsForAgentMode;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            x = params.x;
                            y = params.y;
                            pressedX = event.getRawX();
                            pressedY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            params.x = (int) (x + (event.getRawX() - pressedX));
                            posX = params.x;
                            params.y = (int) (y + (event.getRawY() - pressedY));
                            posY = params.y;
                            // Stored so that a later collapse can centre the logo on the window.
                            floatingHeight = floatingView.getHeight();
                            windowManager.updateViewLayout(floatingView, params);
                            break;
                        default:
                            break;
                    }
                    // Every event also goes to the detector so it can spot a fling. Because its
                    // onDown returns true, the move events keep arriving here.
                    return gestureDetector.onTouchEvent(event);
                }
            });
        } else {
            // The collapsed form is a logo pinned to the right edge that can only be dragged
            // vertically and expands on a single tap.
            logoImage = new ImageView(this);
            logoImage.setImageResource(R.mipmap.smarts_logo_circle_blue_smartagent_144);
            int WINDOW_TYPE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WINDOW_TYPE = LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                WINDOW_TYPE = LayoutParams.TYPE_PHONE;
            }
            final LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    WINDOW_TYPE,
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // END gravity with x 0 keeps the logo against the right edge.
            params.gravity = Gravity.END | Gravity.TOP;
            params.x = 0;
            // Aims the logo at the vertical middle of where the expanded window was. For example,
            // posY 300 and floatingHeight 400 give 500, less half the logo's measured height.
            params.y = posY + ((floatingHeight / 2) - (logoImage.getMeasuredHeight() / 2));
            logoImage.setElevation(10);
            windowManager.addView(logoImage, params);

            // SingleTapListener makes the detector return true only when a tap ends, and the
            // listener below treats that as a request to expand.
            final GestureDetector gestureDetector = new GestureDetector(this, new SingleTapListener());
            logoImage.setOnTouchListener(new OnTouchListener() {

                private int startX, startY;
                private float startRawX, startRawY;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // The tap check runs before the drag switch, so an event the detector reports
                    // as a tap expands the window instead of moving the logo.
                    if (gestureDetector.onTouchEvent(event)) {
                        if (!isExpanded) {
                            isExpanded = true;
                            windowManager.removeView(logoImage);
                            onCreate();
                        }
                        return true;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = params.x;
                            startY = params.y;
                            startRawX = event.getRawX();
                            startRawY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Only y follows the finger; x stays 0, so the logo slides along the
                            // right edge.
                            params.y = startY + (int) (event.getRawY() - startRawY);
                            // Stores the window top that would centre the expanded window on the
                            // logo. For example, logo y 700 with floatingHeight 400 gives posY
                            // 500.
                            posY = params.y - (floatingHeight / 2);
                            windowManager.updateViewLayout(logoImage, params);
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }
        // Listens for NET_TYPE broadcasts, whose NET_CODE extra netTypeReceiver turns into new
        // labels.
        IntentFilter ipf = new IntentFilter();
        ipf.addAction("NET_TYPE");
        registerReceiver(netTypeReceiver, ipf);
    }

    /**
     * Formats chart axis labels with at most one decimal and no grouping. For example, 2.5 shows
     * as 2.5, 3.0 as 3 and 12.34 as 12.3.
     */
    public class DecimalValueFormatter implements IAxisValueFormatter {
        private DecimalFormat decimalFormat = new DecimalFormat("####.#");

        @Override
        public String getFormattedValue(float v, AxisBase axis) {
            return decimalFormat.format(v);
        }
    }

    /**
     * Returns true only from onSingleTapUp, so the logo's detector reports true for a tap and
     * false for the events of a drag.
     */
    private class SingleTapListener extends SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    /**
     * The service does not support binding and is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops further scheduling, removes whichever view isExpanded says is attached, then ends any
     * running capture.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrapped because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        try {
            unregisterReceiver(netTypeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (signalTimerTask != null) {
            signalTimerTask.cancel();
        }
        if (speedTimerTask != null) {
            speedTimerTask.cancel();
        }
        if (neighbourTimerTask != null) {
            neighbourTimerTask.cancel();
        }
        if (netTypeTimerTask != null) {
            netTypeTimerTask.cancel();
        }
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (isExpanded) {
            windowManager.removeView(floatingView);
        } else {
            windowManager.removeView(logoImage);
        }
        // The flag, the interrupt and destroy together end the capture thread. captureProcess is
        // null if no capture ever started, and the catch absorbs that case.
        isCapturing = false;
        if (captureThread != null) {
            captureThread.interrupt();
        }
        try {
            captureProcess.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    /**
     * Binds the fields to the current floatingView and restores each tab's visibility from
     * preferences. It must run right after inflation and before the refresh tasks start, because
     * those tasks write through these fields.
     */
    public void initViews() {
        //Buttons
        cellSignalButton = floatingView.findViewById(R.id.cellSignal_button);
        speedButton = floatingView.findViewById(R.id.speed_button);
        graphButton = floatingView.findViewById(R.id.graph_button);
        neighboursButton = floatingView.findViewById(R.id.neighbours_button);

        //Tab layouts
        signalTab = floatingView.findViewById(R.id.signal_tab);
        netSpeedTab = floatingView.findViewById(R.id.netSpeed_tab);
        graphTab = floatingView.findViewById(R.id.graph_tab);
        neighboursTab = floatingView.findViewById(R.id.neighbours_tab);

        // Each of the four tabs keeps its on/off state under its own preference key, so the choice
        // survives rebuilds. The button background mirrors the state: background_blue when on,
        // background_not_active when off.
        signalTabVisible = AppUtils.getPrefBoolean(getApplicationContext(), "floating_tab_signal");
        speedTabVisible = AppUtils.getPrefBoolean(getApplicationContext(), "floating_tab_speed");
        graphTabVisible = AppUtils.getPrefBoolean(getApplicationContext(), "floating_tab_graph");
        neighboursTabVisible = AppUtils.getPrefBoolean(getApplicationContext(), "floating_tab_neighbours");

        if (signalTabVisible) {
            signalTab.setVisibility(View.VISIBLE);
            cellSignalButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue));
        } else {
            signalTab.setVisibility(View.GONE);
            cellSignalButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_not_active));
        }

        if (speedTabVisible) {
            netSpeedTab.setVisibility(View.VISIBLE);
            speedButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue));
        } else {
            netSpeedTab.setVisibility(View.GONE);
            speedButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_not_active));
        }

        if (graphTabVisible) {
            graphTab.setVisibility(View.VISIBLE);
            graphButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue));
        } else {
            graphTab.setVisibility(View.GONE);
            graphButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_not_active));
        }

        if (neighboursTabVisible) {
            neighboursTab.setVisibility(View.VISIBLE);
            neighboursButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue));
        } else {
            neighboursTab.setVisibility(View.GONE);
            neighboursButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_not_active));
        }

        // Each tab button inverts its flag, shows or hides its tab, restyles itself and saves the
        // new state under the same key read above.
        cellSignalButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signalTabVisible = !signalTabVisible;
                if (signalTabVisible) {
                    signalTab.setVisibility(View.VISIBLE);
                    cellSignalButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue));
                } else {
                    signalTab.setVisibility(View.GONE);
                    cellSignalButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_not_active));
                }
                AppUtils.putPrefBoolean(getApplicationContext(), "floating_tab_signal", signalTabVisible);
            }
        });

        speedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                speedTabVisible = !speedTabVisible;
                if (speedTabVisible) {
                    netSpeedTab.setVisibility(View.VISIBLE);
                    speedButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue));
                } else {
                    netSpeedTab.setVisibility(View.GONE);
                    speedButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_not_active));
                }
                AppUtils.putPrefBoolean(getApplicationContext(), "floating_tab_speed", speedTabVisible);
            }
        });

        graphButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                graphTabVisible = !graphTabVisible;
                if (graphTabVisible) {
                    graphTab.setVisibility(View.VISIBLE);
                    graphButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue));
                } else {
                    graphTab.setVisibility(View.GONE);
                    graphButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_not_active));
                }
                AppUtils.putPrefBoolean(getApplicationContext(), "floating_tab_graph", graphTabVisible);
            }
        });

        neighboursButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                neighboursTabVisible = !neighboursTabVisible;
                if (neighboursTabVisible) {
                    neighboursTab.setVisibility(View.VISIBLE);
                    neighboursButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue));
                } else {
                    neighboursTab.setVisibility(View.GONE);
                    neighboursButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_not_active));
                }
                AppUtils.putPrefBoolean(getApplicationContext(), "floating_tab_neighbours", neighboursTabVisible);
            }
        });

        //signal
        cell2gLayout = floatingView.findViewById(R.id.cell_2g_relativeLayout);
        signal2gLayout = floatingView.findViewById(R.id.signal_2g_relativeLayout);
        cell3gLayout = floatingView.findViewById(R.id.cell_3g_relativeLayout);
        signal3gLayout = floatingView.findViewById(R.id.signal_3g_relativeLayout);
        cell4gLayout = floatingView.findViewById(R.id.cell_4g_relativeLayout);
        signal4gLayout = floatingView.findViewById(R.id.signal_4g_relativeLayout);
        operatorText = floatingView.findViewById(R.id.Operator);
        typeText = floatingView.findViewById(R.id.Type);
        connectionTypeIcon = floatingView.findViewById(R.id.iconConnectionType);
        mccText = floatingView.findViewById(R.id.MCC);
        mncText = floatingView.findViewById(R.id.MNC);
        lacLabel = floatingView.findViewById(R.id.LACLabel);
        lacText = floatingView.findViewById(R.id.LAC);
        cellId2gText = floatingView.findViewById(R.id.CELLID_2g);
        cellId3gText = floatingView.findViewById(R.id.CELLID_3g);
        cellId4gText = floatingView.findViewById(R.id.CELLID_4g);
        signalStrengthText = floatingView.findViewById(R.id.SignalStrength);
        rncText = floatingView.findViewById(R.id.RNC);
        pscText = floatingView.findViewById(R.id.PSC);
        enbText = floatingView.findViewById(R.id.eNB);
        pciText = floatingView.findViewById(R.id.PCI);
        rxLevText = floatingView.findViewById(R.id.RXLEV);
        rxQualText = floatingView.findViewById(R.id.RXQUAL);
        rscpText = floatingView.findViewById(R.id.RSCP);
        ecnoText = floatingView.findViewById(R.id.ECNO);
        rsrpText = floatingView.findViewById(R.id.RSRP);
        rsrqText = floatingView.findViewById(R.id.RSRQ);
        snrText = floatingView.findViewById(R.id.SNR);
        cqiText = floatingView.findViewById(R.id.CQI);
        frequencyLabel = floatingView.findViewById(R.id.frequencyLabel);
        frequencyText = floatingView.findViewById(R.id.frequency);
        bandText = floatingView.findViewById(R.id.Band);
        frequencyRow = floatingView.findViewById(R.id.frequencyRow_relativeLayout);
        lanMobileLayout = floatingView.findViewById(R.id.lanMobile_relativeLayout);
        lanMobileText = floatingView.findViewById(R.id.lanMobile_textView);
        // Visible by default; the status task hides it whenever getLanMobile returns null.
        lanMobileLayout.setVisibility(View.VISIBLE);//setting the default visibility

        //neighbours
        neighbourText1 = floatingView.findViewById(R.id.neigh_1);
        neighbourText2 = floatingView.findViewById(R.id.neigh_2);
        neighbourText3 = floatingView.findViewById(R.id.neigh_3);
        neighbourText4 = floatingView.findViewById(R.id.neigh_4);
        neighbourText5 = floatingView.findViewById(R.id.neigh_5);

        neighLabel1 = floatingView.findViewById(R.id.neigh_label_1);
        neighLabel2 = floatingView.findViewById(R.id.neigh_label_2);
        neighLabel3 = floatingView.findViewById(R.id.neigh_label_3);
        neighLabel4 = floatingView.findViewById(R.id.neigh_label_4);
        neighLabel5 = floatingView.findViewById(R.id.neigh_label_5);

        //network speed
        dlText = floatingView.findViewById(R.id.DL);
        dlAvgText = floatingView.findViewById(R.id.DLavg);
        dlMaxText = floatingView.findViewById(R.id.DLmax);
        dataDlText = floatingView.findViewById(R.id.DataDL);
        ulText = floatingView.findViewById(R.id.UL);
        ulAvgText = floatingView.findViewById(R.id.ULavg);
        ulMaxText = floatingView.findViewById(R.id.ULmax);
        dataUlText = floatingView.findViewById(R.id.DataUL);

        // Reset clears the peaks and totals in NetSpeedService, restarts the elapsed clock at
        // 00:00:00 and releases a hold. timerText and holdButton are assigned further down this
        // method, before any click can arrive.
        resetButton = floatingView.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NetSpeedService.resetPeaks();
                NetSpeedService.resetTotals();
                startTime = System.currentTimeMillis();
                timerText.setText("00:00:00");
                isHeld = false;
                holdButton.setBackgroundResource(R.mipmap.ic_pause);
            }
        });

        // The icon reflects isHeld: pause while figures update, play while they are frozen.
        holdButton = floatingView.findViewById(R.id.holdButton);
        if (isHeld) {
            holdButton.setBackgroundResource(R.mipmap.ic_play);
        } else {
            holdButton.setBackgroundResource(R.mipmap.ic_pause);
        }
        holdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isHeld) {
                    isHeld = false;
                    holdButton.setBackgroundResource(R.mipmap.ic_pause);
                } else {
                    isHeld = true;
                    holdButton.setBackgroundResource(R.mipmap.ic_play);
                }
            }
        });

        timerText = floatingView.findViewById(R.id.Timer);
        // Set only when still 0, so re-inflating after a collapse keeps the running count.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }

        setupCloseButtons();
    }

    /**
     * Wires the capture toggle and draws it from isCapturing, so a view rebuilt during a capture
     * shows Stop with the progress bar visible.
     */
    public void setupCaptureButton() {
        capturePacketButton = floatingView.findViewById(R.id.capturePacket_button);
        capturePacketButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Capturing needs the root_permission preference; without it only a toast appears.
                if (AppUtils.getPrefBoolean(getApplicationContext(), "root_permission")){
                    if (isCapturing) {
                        // To stop, the flag and the button go back to their idle state before the
                        // process is destroyed. captureProcess may still be null if the thread has
                        // not launched it, which the catch covers.
                        isCapturing = false;
                        capturePacketButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue));
                        capturePacketButton.setText("Start");
                        capturePacketProgress.setVisibility(View.GONE);
                        try {
                            captureProcess.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Logs the exit value 200 ms later, after the destroyed process has
                            // had time to end; exitValue throws if the process is still running.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        Log.e("FloatingWindow", "onClick: PROCESS EXIT VALUE = " + captureProcess.exitValue());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 200L);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached only if scheduling the delayed log fails, in which case the
                            // flag is set back to true.
                            isCapturing = true;
                        }
                    } else {
                        // To start, the thread launches the process and the button turns red and
                        // reads Stop at once, before the process is known to be running.
                        startPacketCapture();
                        capturePacketButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_red));
                        capturePacketButton.setText("Stop");
                        capturePacketProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Root Permission Missing!\nCannot create pcap file", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Looked up after the listener is attached but before any click can run, so the listener
        // finds it set.
        capturePacketProgress = floatingView.findViewById(R.id.capturePacket_progress);

        if (isCapturing) {
            capturePacketButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_red));
            capturePacketButton.setText("Stop");
            capturePacketProgress.setVisibility(View.VISIBLE);
        } else {
            capturePacketButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue));
            capturePacketButton.setText("Start");
            capturePacketProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Close calls stopSelf, which leads to onDestroy tearing the overlay down. Fullscreen first
     * opens MainActivity and then stops the service the same way.
     */
    public void setupCloseButtons() {
        closeButton = floatingView.findViewById(R.id.closeButton);
        fullscreenButton = floatingView.findViewById(R.id.fullscreenButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopSelf();
            }
        });

        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent serviceIntent = new Intent().setClass(FloatingWindow.this, MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service
                // context.
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(serviceIntent);
                stopSelf();
            }
        });
    }

    /**
     * Shows only the cell and signal rows of one technology and renames the neighbour columns, the
     * LAC label and the frequency label to match. Codes other than 2, 3 and 4 leave every view as
     * it was.
     */
    public void updateTechLabels(int netTypeCode) {
        switch (netTypeCode) {
            case 2:
                cell2gLayout.setVisibility(View.VISIBLE);
                signal2gLayout.setVisibility(View.VISIBLE);
                cell3gLayout.setVisibility(View.GONE);
                signal3gLayout.setVisibility(View.GONE);
                cell4gLayout.setVisibility(View.GONE);
                signal4gLayout.setVisibility(View.GONE);
                neighLabel1.setText("CELL ID");
                neighLabel2.setText("LAC");
                neighLabel3.setText("RxLev");
                neighLabel4.setText("Frequency");
                neighLabel5.setText("Band");
                lacLabel.setText("LAC: ");
                frequencyLabel.setText("ARFCN: ");
                break;
            case 3:
                cell2gLayout.setVisibility(View.GONE);
                signal2gLayout.setVisibility(View.GONE);
                cell3gLayout.setVisibility(View.VISIBLE);
                signal3gLayout.setVisibility(View.VISIBLE);
                cell4gLayout.setVisibility(View.GONE);
                signal4gLayout.setVisibility(View.GONE);
                neighLabel1.setText("PSC");
                neighLabel2.setText("RSCP");
                neighLabel3.setText("ECNO");
                neighLabel4.setText("Frequency");
                neighLabel5.setText("Band");
                lacLabel.setText("LAC: ");
                frequencyLabel.setText("UARFCN: ");
                break;
            case 4:
                cell2gLayout.setVisibility(View.GONE);
                signal2gLayout.setVisibility(View.GONE);
                cell3gLayout.setVisibility(View.GONE);
                signal3gLayout.setVisibility(View.GONE);
                cell4gLayout.setVisibility(View.VISIBLE);
                signal4gLayout.setVisibility(View.VISIBLE);
                neighLabel1.setText("PCI");
                neighLabel2.setText("RSRP");
                neighLabel3.setText("RSRQ");
                neighLabel4.setText("Frequency");
                neighLabel5.setText("Band");
                // For code 4 the same lacText row is labelled TAC and the frequency row EARFCN.
                lacLabel.setText("TAC: ");
                frequencyLabel.setText("EARFCN: ");
                break;
        }
    }

    /**
     * Builds a new floatingView and attaches all behaviour to it. Views are bound first, labels
     * set next, then the tasks that write to them are scheduled on a fresh refreshTimer, and the
     * chart is set up last. onCreate adds the result to the window only in the expanded form.
     */
    public void inflateLayout(int netTypeCode) {
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false the view is returned unattached, leaving onCreate to add it to
        // the window.
        floatingView = layoutInflater.inflate(R.layout.floating_window, rootLayout, false);
        initViews();
        setupCaptureButton();
        updateTechLabels(netTypeCode);
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        startStatusRefresh();
        startNeighbourRefresh(netTypeCode);
        startSpeedRefresh();
        setupChart();
    }

    /**
     * Sets isCapturing, then starts a thread that runs tcpdump as root and drains its output until
     * stopped. tcpdump captures full-length packets (-s 0) on any interface and writes them to a
     * pcap file.
     */
    public void startPacketCapture() {
        isCapturing = true;
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name carries AppUtils.getFileTimestamp(), so captures taken at
                    // different times write to separate files.
                    String captureCommand = "tcpdump -vv -i any -s 0 -w /sdcard/SmartAgent/pcap_capture/capture_" + AppUtils.getFileTimestamp() + ".pcap";
                    // su -c runs the whole command string in a root shell, so capturing depends on
                    // the device granting root.
                    captureProcess = Runtime.getRuntime().exec(new String[]{"su", "-c", captureCommand});
                    Log.e("TAG", "process: " + captureProcess);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(captureProcess.getInputStream()));
                    // Output is consumed until isCapturing is cleared or the stream ends;
                    // destroying the process ends the stream.
                    while (isCapturing) {
                        String line = reader.readLine();//reading the process output
                        if (line == null) {
                            break;
                        }
                    }
                    captureThread.interrupt();
                } catch (Exception e) {
                    Log.e("FloatingWindow", "Error packetCaptureThread", e);
                } finally {
                    // Thread is completing
                    Log.w("FloatingWindow", "packetCaptureThread Thread END");
                    // Destroying the process in finally ends tcpdump however the loop exited,
                    // including after an exception while reading.
                    if (captureProcess != null) {
                        captureProcess.destroy();
                        Log.w("FloatingWindow", "packetCaptureThread Process DESTROY");
                    }
                }
            }
        });
        captureThread.start();
    }

    /**
     * Each second, posts a neighbour update for the technology code given at inflation. The code
     * is captured, so the update method chosen stays fixed until the next inflateLayout even if
     * netTypeReceiver relabels the columns.
     */
    public void startNeighbourRefresh(final int netTypeCode) {
        Timer timer = refreshTimer;
        // new Handler() binds to the calling thread's looper. inflateLayout is reached from
        // onCreate on the main thread, so work posted here may touch the views.
        final Handler handler = new Handler();
        netTypeTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Exceptions are swallowed. With an empty neighbour list the texts
                        // show dashes.
                        switch (netTypeCode) {
                            case 2:
                                try {
                                    updateNeighbours2g();
                                } catch (Exception ignored) {
                                }
                                break;
                            case 3:
                                try {
                                    updateNeighbours3g();
                                } catch (Exception ignored) {
                                }
                                break;
                            case 4:
                                try {
                                    updateNeighbours4g();
                                } catch (Exception ignored) {
                                }
                                break;
                        }
                    }
                });
            }
        };
        // No initial delay, then every 1000 ms. Only the post runs on the timer's thread; the view
        // updates run on the handler's thread.
        timer.schedule(netTypeTimerTask, 0L, 1000L);
    }

    /**
     * Fills five columns from at most the first five 2G neighbours, joining each field with
     * newlines so row i lines up across columns. For example, cell IDs 101 and 102 become 101, a
     * newline, then 102 in the first column.
     */
    public void updateNeighbours2g() {
        String[] neighboursData = new String[5];
        for (int i = 0; i < NetworkMonitor.getNeighbours2g().size() && i < 5; i++) {
            if (i == 0) {
                neighboursData[0] = NetworkMonitor.getNeighbours2g().get(i).getCellId();
                neighboursData[1] = NetworkMonitor.getNeighbours2g().get(i).getLac();
                neighboursData[2] = NetworkMonitor.getNeighbours2g().get(i).getRxLev();
                neighboursData[3] = NetworkMonitor.getNeighbours2g().get(i).getArfcn();
                neighboursData[4] = NetworkMonitor.getNeighbours2g().get(i).getBand();
            } else {
                neighboursData[0] += ("\n" + NetworkMonitor.getNeighbours2g().get(i).getCellId());
                neighboursData[1] += ("\n" + NetworkMonitor.getNeighbours2g().get(i).getLac());
                neighboursData[2] += ("\n" + NetworkMonitor.getNeighbours2g().get(i).getRxLev());
                neighboursData[3] += ("\n" + NetworkMonitor.getNeighbours2g().get(i).getArfcn());
                neighboursData[4] += ("\n" + NetworkMonitor.getNeighbours2g().get(i).getBand());
            }
        }
        // With an empty list the loop never runs and the array entries stay null, so this test
        // falls through to dashes instead.
        if (NetworkMonitor.getNeighbours2g().size() > 0 && NetworkMonitor.getNeighbours2g().get(0) != null) {
            neighbourText1.setText(neighboursData[0]);
            neighbourText2.setText(neighboursData[1]);
            neighbourText3.setText(neighboursData[2]);
            neighbourText4.setText(neighboursData[3]);
            neighbourText5.setText(neighboursData[4]);
        } else {
            neighbourText1.setText("-");
            neighbourText2.setText("-");
            neighbourText3.setText("-");
            neighbourText4.setText("-");
            neighbourText5.setText("-");
        }
    }

    /**
     * Same scheme as the 2G version, filling the columns from PSC, RSCP, getEcio, UARFCN and band.
     */
    public void updateNeighbours3g() {
        String[] neighboursData = new String[5];
        for (int i = 0; i < NetworkMonitor.getNeighbours3g().size() && i < 5; i++) {
            if (i == 0) {
                neighboursData[0] = NetworkMonitor.getNeighbours3g().get(i).getPsc();
                neighboursData[1] = NetworkMonitor.getNeighbours3g().get(i).getRscp();
                neighboursData[2] = NetworkMonitor.getNeighbours3g().get(i).getEcio();
                neighboursData[3] = NetworkMonitor.getNeighbours3g().get(i).getUarfcn();
                neighboursData[4] = NetworkMonitor.getNeighbours3g().get(i).getBand();
            } else {
                neighboursData[0] += ("\n" + NetworkMonitor.getNeighbours3g().get(i).getPsc());
                neighboursData[1] += ("\n" + NetworkMonitor.getNeighbours3g().get(i).getRscp());
                neighboursData[2] += ("\n" + NetworkMonitor.getNeighbours3g().get(i).getEcio());
                neighboursData[3] += ("\n" + NetworkMonitor.getNeighbours3g().get(i).getUarfcn());
                neighboursData[4] += ("\n" + NetworkMonitor.getNeighbours3g().get(i).getBand());
            }
        }
        if (NetworkMonitor.getNeighbours3g().size() > 0 && NetworkMonitor.getNeighbours3g().get(0) != null) {
            neighbourText1.setText(neighboursData[0]);
            neighbourText2.setText(neighboursData[1]);
            neighbourText3.setText(neighboursData[2]);
            neighbourText4.setText(neighboursData[3]);
            neighbourText5.setText(neighboursData[4]);
        } else {
            neighbourText1.setText("-");
            neighbourText2.setText("-");
            neighbourText3.setText("-");
            neighbourText4.setText("-");
            neighbourText5.setText("-");
        }
    }

    /**
     * The LTE version puts PCI, RSRP, RSRQ, EARFCN and band in array slots 0, 1, 2, 4 and 5, and
     * those five slots feed the five columns in that order.
     */
    public void updateNeighbours4g() {
        String[] neighboursData = new String[6];
        for (int i = 0; i < NetworkMonitor.getNeighbours4g().size() && i < 5; i++) {
            if (i == 0) {
                neighboursData[0] = NetworkMonitor.getNeighbours4g().get(i).getPci();
                neighboursData[1] = NetworkMonitor.getNeighbours4g().get(i).getRsrp();
                neighboursData[2] = NetworkMonitor.getNeighbours4g().get(i).getRsrq();
                neighboursData[4] = NetworkMonitor.getNeighbours4g().get(i).getEarfcn();
                neighboursData[5] = NetworkMonitor.getNeighbours4g().get(i).getBand();
            } else {
                neighboursData[0] += ("\n" + NetworkMonitor.getNeighbours4g().get(i).getPci());
                neighboursData[1] += ("\n" + NetworkMonitor.getNeighbours4g().get(i).getRsrp());
                neighboursData[2] += ("\n" + NetworkMonitor.getNeighbours4g().get(i).getRsrq());
                neighboursData[4] += ("\n" + NetworkMonitor.getNeighbours4g().get(i).getEarfcn());
                neighboursData[5] += ("\n" + NetworkMonitor.getNeighbours4g().get(i).getBand());
            }
        }
        if (NetworkMonitor.getNeighbours4g().size() > 0 && NetworkMonitor.getNeighbours4g().get(0) != null) {
            neighbourText1.setText(neighboursData[0]);
            neighbourText2.setText(neighboursData[1]);
            neighbourText3.setText(neighboursData[2]);
            neighbourText4.setText(neighboursData[4]);
            neighbourText5.setText(neighboursData[5]);
        } else {
            neighbourText1.setText("-");
            neighbourText2.setText("-");
            neighbourText3.setText("-");
            neighbourText4.setText("-");
            neighbourText5.setText("-");
        }
    }

    /**
     * Each second, posts the NetSpeedService figures into the speed tab unless held, and advances
     * the elapsed clock either way.
     */
    public void startSpeedRefresh() {
        Timer timer = refreshTimer;
        final Handler handler = new Handler();
        speedTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (!isHeld) {
                            dlText.setText(NetSpeedService.getRxSpeed());
                            dlAvgText.setText(NetSpeedService.getAvgRxSpeed());
                            dlMaxText.setText(NetSpeedService.getPeakRxSpeed());
                            dataDlText.setText(NetSpeedService.getTotalRx());
                            ulText.setText(NetSpeedService.getTxSpeed());
                            ulAvgText.setText(NetSpeedService.getAvgTxSpeed());
                            ulMaxText.setText(NetSpeedService.getPeakTxSpeed());
                            dataUlText.setText(NetSpeedService.getTotalTx());
                        }
                        // Sits outside the hold check, so the clock keeps counting while the speed
                        // figures are frozen.
                        updateElapsedTime();
                    }
                });
            }
        };
        timer.schedule(speedTimerTask, 0L, 1000L);
    }

    /**
     * Formats the time since startTime as HH:MM:SS by subtracting whole larger units. For example,
     * 3,723,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3,723 − 3,720 = 3 seconds, shown as
     * 01:02:03. Hours keep counting past 24.
     */
    public void updateElapsedTime() {
        long elapsedTime = System.currentTimeMillis() - startTime;
        timerText.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(elapsedTime), TimeUnit.MILLISECONDS.toMinutes(elapsedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedTime)), TimeUnit.MILLISECONDS.toSeconds(elapsedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedTime))));
    }

    /**
     * Each second, posts a full rewrite of the signal tab from NetworkMonitor's static getters.
     */
    public void startStatusRefresh() {
        Timer timer = refreshTimer;
        final Handler handler = new Handler();
        signalTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // The icon checks run in order: Wi-Fi, then Ethernet, then NR, then the
                        // cellular netType, with code 4 split by carrier aggregation. If none
                        // match, the previous icon stays.
                        if (NetworkMonitor.isWifiConnected()) {
                            connectionTypeIcon.setBackgroundResource(R.mipmap.ic_wifi_green);
                        } else if (NetworkMonitor.isEthernetConnected()) {
                            connectionTypeIcon.setBackgroundResource(R.mipmap.ic_ethernet_green);
                        } else if (NetworkMonitor.isNrConnected()) {
                            connectionTypeIcon.setBackgroundResource(R.mipmap.newradio_g);
                        } else if (netType == 4) {
                            if (NetworkMonitor.isCarrierAggregation()) {
                                connectionTypeIcon.setBackgroundResource(R.mipmap.lte_plus_g);
                            } else {
                                connectionTypeIcon.setBackgroundResource(R.mipmap.lte_g);
                            }
                        } else if (netType == 3) {
                            connectionTypeIcon.setBackgroundResource(R.mipmap.wcdma_g);
                        } else if (netType == 2) {
                            connectionTypeIcon.setBackgroundResource(R.mipmap.gsm_g);
                        }

                        operatorText.setText(NetworkMonitor.getOperator());
                        // While NR is connected, /5G is appended to the reported network type
                        // name.
                        if (NetworkMonitor.isNrConnected()) {
                            typeText.setText(NetworkMonitor.getNetworkType() + "/5G");
                        } else {
                            typeText.setText(NetworkMonitor.getNetworkType());
                        }
                        mccText.setText(NetworkMonitor.getMcc());
                        mncText.setText(NetworkMonitor.getMnc());
                        lacText.setText(NetworkMonitor.getLac());
                        // The 2G row shows getLongCid while the 3G and 4G rows share getCid;
                        // updateTechLabels decides which of these rows is visible.
                        cellId2gText.setText(NetworkMonitor.getLongCid());
                        cellId3gText.setText(NetworkMonitor.getCid());
                        cellId4gText.setText(NetworkMonitor.getCid());
                        signalStrengthText.setText(NetworkMonitor.getGsmSignalStrength());
                        rncText.setText(NetworkMonitor.getWcdmaRnc());
                        pscText.setText(NetworkMonitor.getWcdmaPsc());
                        enbText.setText(NetworkMonitor.getLteEnb());
                        pciText.setText(NetworkMonitor.getLtePci());
                        rxLevText.setText(NetworkMonitor.getGsmRxLev());
                        rxQualText.setText(NetworkMonitor.getGsmRxQual());

                        // The RSCP and Ec/No views are shared. The listed codes fill them from the
                        // WCDMA or the EVDO getters, and any other code leaves the previous text
                        // in place.
                        switch (NetworkMonitor.getNetworkTypeCode()) {
                            // codes shown with WCDMA values
                            case 3:
                            case 4:
                            case 8:
                            case 10:
                            case 15:
                            case 9:
                                rscpText.setText(NetworkMonitor.getWcdmaRscp());
                                ecnoText.setText(NetworkMonitor.getWcdmaEcno());
                                break;
                            // codes shown with EVDO values
                            case 5:
                            case 6:
                            case 12:
                            case 7:
                            case 14:
                                rscpText.setText(NetworkMonitor.getEvdoDbm());
                                ecnoText.setText(NetworkMonitor.getEvdoEcio() + " (" + NetworkMonitor.getEvdoSnr() + ")");
                                break;
                        }

                        rsrpText.setText(NetworkMonitor.getLteRsrp());
                        rsrqText.setText(NetworkMonitor.getLteRsrq());
                        snrText.setText(NetworkMonitor.getLteSnr());
                        cqiText.setText(NetworkMonitor.getLteCqi());

                        // The frequency row is hidden only when frequency, band and the
                        // getLanMobile value are all null.
                        if (NetworkMonitor.getCellFrequency() == null && NetworkMonitor.getBand() == null && NetworkMonitor.getLanMobile() == null) {
                            frequencyRow.setVisibility(View.GONE);
                        }
                        frequencyText.setText(NetworkMonitor.getCellFrequency());
                        bandText.setText(NetworkMonitor.getBand());
                        if (NetworkMonitor.getLanMobile() == null) {
                            lanMobileLayout.setVisibility(View.GONE);
                        } else {
                            lanMobileLayout.setVisibility(View.VISIBLE);
                            lanMobileText.setText(NetworkMonitor.getLanMobile());
                        }
                    }
                });
            }
        };
        timer.schedule(signalTimerTask, 0L, 1000L);
    }

    /**
     * Updates the technology labels when the network type changes.
     * 2 = 2G, 3 = 3G, 4 = LTE
     */
    private final BroadcastReceiver netTypeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the NET_CODE int extra and maps it with netCodeToType. The labels are redrawn
            // only when the mapped code differs from netType, and an exception while relabelling
            // is printed instead of propagating.
            int newNetType = MainActivity.netCodeToType(intent.getExtras().getInt("NET_CODE"));
            if (newNetType != netType) {
                netType = newNetType;
                try {
                    updateTechLabels(netType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Styles chart1 and gives it a new, empty LineData. The reset-graph button reuses this method
     * to clear the plot. The 500 ms update task is created only on the first call, while uiHandler
     * and updateTimer are both null. Later calls keep that task, which reads the chart,
     * dlGraphText and ulGraphText fields and so follows whichever view was bound last.
     */
    public void setupChart() {
        resetGraphButton = floatingView.findViewById(R.id.reset_graph_button);
        resetGraphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the chart data with an empty LineData; updateChart recreates all eight
                // series on its next tick.
                setupChart();
            }
        });

        dlGraphText = floatingView.findViewById(R.id.DL_graph);
        ulGraphText = floatingView.findViewById(R.id.UL_graph);
        chart = floatingView.findViewById(R.id.chart1);

        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable dragging, disable scaling
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);

        // no grid background, no pinch zoom
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);

        // set an alternative background color
        chart.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.smartagent_blue_dark));

        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);
        // Starts with no series; updateChart adds them as they are found missing.
        chart.setData(data);

        // get the legend
        Legend l = chart.getLegend();
        l.setEnabled(true);
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);

        XAxis xl = chart.getXAxis();
        xl.setTextColor(Color.WHITE);
        xl.setDrawGridLines(true);
        xl.setAvoidFirstLastClipping(true);
        // The X axis is only a running sample index, so it is hidden.
        xl.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(false);
        // Sets the axis floor at 0. The placeholder values, -1 from updateChart and -10 from
        // createDataSet, lie below it.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setValueFormatter(new DecimalValueFormatter());
        // A granularity of 0.1 keeps tick steps no finer than the formatter's one decimal, so
        // neighbouring labels do not repeat.
        leftAxis.setGranularity(0.1f);
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.getAxisLeft().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);

        // hide all borders
        chart.setDrawBorders(false);

        //timer
        if (uiHandler == null && updateTimer == null) {
            updateTimer = new Timer();
            uiHandler = new Handler();
            TimerTask updateTask = new TimerTask() {
                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The graph header texts show the same current rates as the speed tab,
                            // refreshed on each chart tick.
                            dlGraphText.setText(NetSpeedService.getRxSpeed());
                            ulGraphText.setText(NetSpeedService.getTxSpeed());
                            updateChart();
                        }
                    });

                }
            };
            // Two samples a second, so the 60-point visible window covers about 30 seconds.
            updateTimer.schedule(updateTask, 0L, 500L);
        }
    }

    /**
     * Appends one point per tick to each of the eight series: the pair for the current connection
     * type gets the live rates, and every other series gets -1. In each of the four handled cases
     * every series gains exactly one point, and all start from 60 padding points. Each series'
     * entry count, used as its next x value, therefore stays equal across series.
     */
    private void updateChart() {
        LineData data = chart.getData();
        if (data != null) {
            // With false the label match is case-sensitive. A null result means the series has not
            // been created since the last reset.
            dl3gSet = data.getDataSetByLabel("3G DL", false);
            ul3gSet = data.getDataSetByLabel("3G UL", false);
            dl4gSet = data.getDataSetByLabel("4G DL", false);
            ul4gSet = data.getDataSetByLabel("4G UL", false);
            ul5gSet = data.getDataSetByLabel("5G UL", false);
            dl5gSet = data.getDataSetByLabel("5G DL", false);
            ulWifiSet = data.getDataSetByLabel("WiFi UL", false);
            dlWifiSet = data.getDataSetByLabel("WiFi DL", false);

            // Missing series are created with a fixed colour per technology and direction, so the
            // legend stays stable across resets.
            if (dl3gSet == null) {
                String label = "3G DL";
                dl3gSet = createDataSet(label, Color.YELLOW);
                data.addDataSet(dl3gSet);
            }

            if (ul3gSet == null) {
                String label = "3G UL";
                ul3gSet = createDataSet(label, Color.MAGENTA);
                data.addDataSet(ul3gSet);
            }

            if (dl4gSet == null) {
                String label = "4G DL";
                dl4gSet = createDataSet(label, Color.GREEN);
                data.addDataSet(dl4gSet);
            }

            if (ul4gSet == null) {
                String label = "4G UL";
                ul4gSet = createDataSet(label, Color.RED);
                data.addDataSet(ul4gSet);
            }

            if (dl5gSet == null) {
                String label = "5G DL";
                dl5gSet = createDataSet(label, Color.CYAN);
                data.addDataSet(dl5gSet);
            }


            if (ul5gSet == null) {
                String label = "5G UL";
                ul5gSet = createDataSet(label, Color.parseColor("#FFA500"));
                data.addDataSet(ul5gSet);
            }


            if (dlWifiSet == null) {
                String label = "WiFi DL";
                dlWifiSet = createDataSet(label, Color.WHITE);
                data.addDataSet(dlWifiSet);
            }


            if (ulWifiSet == null) {
                String label = "WiFi UL";
                ulWifiSet = createDataSet(label, Color.DKGRAY);
                data.addDataSet(ulWifiSet);
            }


            // Rates are divided by 1,000,000 before plotting, so 2,500,000 from getRxSpeedBps
            // plots as 2.5. Connection types outside these four cases add no point to any series.
            switch (NetworkMonitor.getConnectionType()) {
                case "3G":
                    dl3gSet.addEntry(new Entry(dl3gSet.getEntryCount(), (float) NetSpeedService.getRxSpeedBps() / 1000000));
                    ul3gSet.addEntry(new Entry(ul3gSet.getEntryCount(), (float) NetSpeedService.getTxSpeedBps() / 1000000));
                    dl5gSet.addEntry(new Entry(dl5gSet.getEntryCount(), -1));
                    ul5gSet.addEntry(new Entry(ul5gSet.getEntryCount(), -1));
                    dl4gSet.addEntry(new Entry(dl4gSet.getEntryCount(), -1));
                    ul4gSet.addEntry(new Entry(ul4gSet.getEntryCount(), -1));
                    dlWifiSet.addEntry(new Entry(dlWifiSet.getEntryCount(), -1));
                    ulWifiSet.addEntry(new Entry(ulWifiSet.getEntryCount(), -1));
                    break;
                case "4G":
                    dl4gSet.addEntry(new Entry(dl4gSet.getEntryCount(), (float) NetSpeedService.getRxSpeedBps() / 1000000));
                    ul4gSet.addEntry(new Entry(ul4gSet.getEntryCount(), (float) NetSpeedService.getTxSpeedBps() / 1000000));
                    dl5gSet.addEntry(new Entry(dl5gSet.getEntryCount(), -1));
                    ul5gSet.addEntry(new Entry(ul5gSet.getEntryCount(), -1));
                    dl3gSet.addEntry(new Entry(dl3gSet.getEntryCount(), -1));
                    ul3gSet.addEntry(new Entry(ul3gSet.getEntryCount(), -1));
                    dlWifiSet.addEntry(new Entry(dlWifiSet.getEntryCount(), -1));
                    ulWifiSet.addEntry(new Entry(ulWifiSet.getEntryCount(), -1));
                    break;
                case "5G":
                    dl5gSet.addEntry(new Entry(dl5gSet.getEntryCount(), (float) NetSpeedService.getRxSpeedBps() / 1000000));
                    ul5gSet.addEntry(new Entry(ul5gSet.getEntryCount(), (float) NetSpeedService.getTxSpeedBps() / 1000000));
                    dl3gSet.addEntry(new Entry(dl3gSet.getEntryCount(), -1));
                    ul3gSet.addEntry(new Entry(ul3gSet.getEntryCount(), -1));
                    dl4gSet.addEntry(new Entry(dl4gSet.getEntryCount(), -1));
                    ul4gSet.addEntry(new Entry(ul4gSet.getEntryCount(), -1));
                    dlWifiSet.addEntry(new Entry(dlWifiSet.getEntryCount(), -1));
                    ulWifiSet.addEntry(new Entry(ulWifiSet.getEntryCount(), -1));
                    break;
                case "WiFi":
                    dl4gSet.addEntry(new Entry(dl4gSet.getEntryCount(), -1));
                    ul4gSet.addEntry(new Entry(ul4gSet.getEntryCount(), -1));
                    dl5gSet.addEntry(new Entry(dl5gSet.getEntryCount(), -1));
                    ul5gSet.addEntry(new Entry(ul5gSet.getEntryCount(), -1));
                    dl3gSet.addEntry(new Entry(dl3gSet.getEntryCount(), -1));
                    ul3gSet.addEntry(new Entry(ul3gSet.getEntryCount(), -1));
                    dlWifiSet.addEntry(new Entry(dlWifiSet.getEntryCount(), (float) NetSpeedService.getRxSpeedBps() / 1000000));
                    ulWifiSet.addEntry(new Entry(ulWifiSet.getEntryCount(), (float) NetSpeedService.getTxSpeedBps() / 1000000));
                    break;
                default:
                    break;
            }

            // The data bounds are recomputed first so the chart rebuilds from the new entries. The
            // view is then capped at 60 x units and scrolled to the newest point so the plot
            // follows the live edge.
            data.notifyDataChanged();

            // redraw the chart
            chart.notifyDataSetChanged();

            // limit the number of visible entries
            chart.setVisibleXRangeMaximum(60);

            // move to the latest entry
            chart.moveViewToX(data.getXMax());
        }
    }

    /**
     * Builds a thin, smoothed line on the left axis with no circles, values or fill. It is
     * prefilled so that a new series starts as wide as the visible window.
     */
    private LineDataSet createDataSet(String label, int color) {
        LineDataSet set = new LineDataSet(null, label);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setLineWidth(1f);
        set.setColor(color);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setDrawFilled(false);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.2f);
        // set entries to defined empty values
        for (int i = 0; i < 60; i++) {
            // x comes from getEntryCount, so the 60 placeholders take x 0 through 59 and the first
            // live point after a reset lands at x 60.
            set.addEntry(new Entry(set.getEntryCount(), -10));
        }
        return set;
    }
}
