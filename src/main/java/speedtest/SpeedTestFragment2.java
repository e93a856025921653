/*
 * Runs a network speed test from an Android fragment and maps the serving cell beside it. Begin
 * sets testing, and the location dialog's OK starts two things: CollectDataTask, which samples
 * network, Wi-Fi and throughput while testing is true and cancelled is false, and a thread that
 * pings the server and starts a download phase. A successful download starts the matching upload:
 * four HTTP streams after eight, or a second iperf3 run. Each phase fills the shared
 * SpeedTestData. endTest or cancelTest then stops sampling, and CollectDataTask either posts the
 * results or logs a cancelled run. A 300 ms timer redraws the cell overlays after a handover.
 */
package speedtest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.AccessServerResponse;
import com.mitavan.smartagentpro.models.Cell;
import com.mitavan.smartagentpro.models.Cell2G;
import com.mitavan.smartagentpro.models.Cell3G;
import com.mitavan.smartagentpro.models.Cell4G;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.NetworkUsageData;
import com.mitavan.smartagentpro.models.PositionData;
import com.mitavan.smartagentpro.models.Sample;
import com.mitavan.smartagentpro.models.ServerResponse2G;
import com.mitavan.smartagentpro.models.ServerResponse3G;
import com.mitavan.smartagentpro.models.ServerResponse4G;
import com.mitavan.smartagentpro.models.ServerResponseBody;
import com.mitavan.smartagentpro.models.SpeedInfo;
import com.mitavan.smartagentpro.models.SpeedTestData;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.models.WindowSizeGraphContainer;
import com.mitavan.smartagentpro.models.iperftcp.IperfTcp;
import com.mitavan.smartagentpro.models.iperfudp.IperfUdp;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.PositionService;
import com.mitavan.smartagentpro.services.TcpDumpService;

import json.JsonMapper;
import app.log.EventLogger;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import permissions.PermissionHelper;
import app.settings.AppUtils;
import app.settings.CompassSensor;
import app.settings.HttpUtil;
import app.settings.PingClient;
import app.settings.SwipeableViewPager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedTestFragment2 extends Fragment {

    private static final String LOG_TAG = SpeedTestFragment2.class.getSimpleName();
    /**
     * Static, so every instance shares it. CellInfoTask sets it for the length of one cell fetch.
     * The position timer reads it so that a cell change seen during a fetch does not start a
     * second fetch on top of the first.
     */
    public static boolean cellInfoLoading = false;
    private ImageButton settingButton;
    private Button beginButton;
    private ProgressBar resultProgressBar;

    /**
     * Megabits per second from the latest download and upload phases. They are null until a phase
     * assigns them, and an iperf upload that reports an error sets uploadSpeed back to null.
     */
    private Double downloadSpeed, uploadSpeed;

    /**
     * Result record for the current run. resetTestData replaces it at each Begin. The ping,
     * download and upload phases each write their fields into it before CollectDataTask sends it.
     */
    private SpeedTestData speedTestData;

    private final int stateIdle = 0;
    private final int stateRunning = 1;
    private final int stateDone = 2;
    private final int stateFailed = 3;
    /**
     * testing is true from setTestingUi until endTest, cancelTest or resetTestUi clears it.
     * cancelled is cleared when CollectDataTask starts and set by cancelTest. CollectDataTask
     * samples only while testing is true and cancelled is false. The value of cancelled afterwards
     * decides whether it posts the results or reports a cancelled run.
     */
    private boolean testing = false;
    private boolean cancelled = false;

    /**
     * Cancelled by the phase tasks when a phase ends or is cancelled; a null value skips the
     * cancel call.
     */
    private TimerTask downloadTimeoutTask = null;
    private TimerTask uploadTimeoutTask = null;
    /**
     * Kept in a field so the OK handler can show the same dialog again when a required field is
     * blank.
     */
    AlertDialog settingsAlert;
    /**
     * Kept so the note dialog can bring it back after a note is added or cancelled, and so script
     * mode can press its OK button in code.
     */
    private AlertDialog locationDialog;
    private MapFragment mapProvider;
    private GoogleMap googleMap;
    /**
     * Set by cancelTest. Stored as the cause of the failed event when CollectDataTask finishes
     * with CANCELLED.
     */
    private String cancelReason;
    /**
     * Text from the note dialog, passed into the EventData that CollectDataTask posts.
     * resetTestData clears it at each Begin, so a note belongs only to the run it was written for.
     */
    private String note = null;
    /**
     * locationIndex survives between runs, so the location dialog preselects the last choice.
     * location is the matching label that the OK handler writes into SpeedTestData.
     */
    private String location = "n/a";
    private int locationIndex =0;
    private boolean redirectHandled = false;

    /**
     * Fastest of the five ICMP pings in whole milliseconds, or the HTTP round trip when ICMP
     * fails.
     */
    private int pingMs;

    /**
     * Handles to the phase tasks, kept so abortTest can cancel whichever of them has been created.
     */
    private HttpDownloadTask httpDownloadTask = null;
    private HttpUploadTask httpUploadTask = null;
    private IperfDownloadTask iperfDownloadTask = null;
    private IperfUploadTask iperfUploadTask = null;

    private ImageButton satelliteButton;
    private ImageButton neighboursButton;
    private ImageButton followCellButton;
    private ImageButton connectedCellButton;
    /**
     * Threads for the eight HTTP download streams and the four upload streams. The HTTP tasks
     * start them in onPreExecute. They are stopped by closing their connections and raising the
     * stop flags, not by interrupting them.
     */
    private Thread downloadThread1,downloadThread2, downloadThread3, downloadThread4, downloadThread5, downloadThread6, downloadThread7, downloadThread8,
                   uploadThread1, uploadThread2, uploadThread3, uploadThread4;
    /**
     * Running flags for each stream. A stream sets its slot true on start and false whenever it
     * leaves. allDownloadsStopped and allUploadsStopped poll these slots, and the slot index is
     * the stream number minus one.
     */
    private boolean [] downloadFlags = new boolean[8];
    private boolean [] uploadFlags = new boolean[8];
    /**
     * Each stream's open connection, stored so that disconnectDownloads and disconnectUploads can
     * close it from another thread and break a read or write that is waiting.
     */
    private HttpURLConnection[] downloadConnections = new HttpURLConnection[8];
    private HttpURLConnection[] uploadConnections = new HttpURLConnection[4];
    /**
     * Length of the HTTP download phase. The download task's timer disconnects every stream after
     * this many seconds, so 10 gives a 10000 ms delay.
     */
    private int downloadDurationSeconds = 10;
    int downloadBufferSize = 8192;
    int uploadBufferSize = 8192;
    private CollectDataTask resultTask;
    /**
     * Cap in milliseconds for the settle waits after each HTTP phase. The wait for the streams to
     * exit and the wait for the traffic rate to fall add to one counter, so together they last at
     * most 3000 ms.
     */
    int maxWaitMs = 3000;
    /**
     * DL or UL. Each usage sample that CollectDataTask records carries this tag, so every phase
     * task sets it as the phase begins.
     */
    private String direction = "DL";

    /**
     * Created at most once, by the first cell fetch that runs on a device with a magnetometer. Its
     * listener writes compassHeading, which the position timer uses to aim the green heading line.
     */
    private CompassSensor compassSensor;
    boolean hasMagnetometer = false;
    boolean hasAccelerometer = false;

    /**
     * Replaced with new empty lists by resetTestData at each Begin.
     */
    private List<Double> pingSamples = new ArrayList<>();
    private List<Sample> samples = new ArrayList<>();
    /**
     * When true, every cell fetch and every switch to follow mode fit the camera around both the
     * user and the serving cell.
     */
    boolean followCell;
    /**
     * Device-wide TrafficStats byte counts and clock readings taken as a phase starts.
     */
    long rxStartBytes, txStartBytes;
    long rxStartTime, txStartTime;
    /**
     * The iperf3 process of the current phase. The iperf tasks and abortTest all use it, so any of
     * them can destroy the process.
     */
    Process iperfProcess;

    /**
     * Runs on a plain thread started by the location dialog. It measures ping and jitter, then
     * launches the download task for the chosen protocol, and that task starts the upload task
     * when it succeeds. An exception that escapes, including a failed ping fallback, ends the run
     * as cancelled with a toast.
     */
    private final Runnable speedTestRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts above any expected reply time, so the first parsed ping replaces it.
            Double minPing = 9999d;

            try {
                // The protocol preference decides which server is pinged: the HTTP server for
                // HTTP, and the iperf server for TCP and UDP.
                String serverUrl = "";
                if(AppUtils.getPrefString(getActivity(),"iperf_speed_test_protocol").equals("HTTP")){
                    serverUrl = AppUtils.getPrefString(getActivity(),"speed_test_server_http");
                }else{
                    serverUrl = AppUtils.getPrefString(getActivity(),"iperf_speed_test_server");
                }
                String host = "";
                // An IP address is pinged as given. Any other value is parsed as a URL and only
                // its host is kept, so a malformed URL throws to the outer catch and cancels the
                // run.
                if(AppUtils.isValidIpAddress(serverUrl)){
                    host = serverUrl;
                }else{
                    URL myUrl = new URL(serverUrl);
                    host = myUrl.getHost();
                }
                Log.e(LOG_TAG, "run: PING HOST = "+host );
                try {
                    // Five pings in a row. Each reply string must parse as a number of
                    // milliseconds; the first one that does not drops to the HTTP round-trip
                    // fallback.
                    String[] pingLog = new String[5];
                    double[] pingArray = new double[5];

                    for(int i = 0; i < 5; i++) {
                        pingLog[i] = PingClient.ping(host);
                        Log.i("PING", "= " + pingLog[i]);
                        pingArray[i] = Double.parseDouble(pingLog[i]);
                        if (Double.parseDouble(pingLog[i]) < minPing) {
                            minPing = Double.parseDouble(pingLog[i]);
                        }
                    }
                    Log.e(LOG_TAG, "run: PING ARRAY = "+new JsonMapper().toJson(pingArray));
                    // Jitter is the mean absolute difference between consecutive pings: four
                    // differences over five samples. For example, pings 20, 22, 21, 25 and 24 give
                    // (2+1+4+1)/4 = 2.0 ms, and the minimum, 20, becomes the ping.
                    double jitter = ( Math.abs(pingArray[1] - pingArray[0]) + Math.abs(pingArray[2] - pingArray[1]) + Math.abs(pingArray[3] - pingArray[2]) + Math.abs(pingArray[4] - pingArray[3]) ) / 4.0;
                    // Rounded half-up to two decimals through BigDecimal, so a jitter of 2.125 is
                    // stored as 2.13.
                    speedTestData.setJitter(new BigDecimal(jitter).setScale(2, RoundingMode.HALF_UP).doubleValue());
                    // intValue drops the fraction, so a fastest reply of 18.7 ms is stored as 18.
                    pingMs = minPing.intValue();
                    speedTestData.setPing(pingMs);
                    speedTestData.setPingProtocol("ICMP");
                } catch (Exception e){
                    e.printStackTrace();
                    // ICMP failed, so a single HTTP round trip to the server URL is measured
                    // instead. Only a result from 0 to 2000 ms is accepted. Anything else,
                    // negative values included, throws to the outer catch and cancels the run.
                    int fallbackPing = HttpUtil.measureRoundTripMillis(serverUrl);

                    if (fallbackPing >= 0 && fallbackPing <= 2000) {
                        pingMs = fallbackPing;
                        speedTestData.setPing(pingMs);
                        speedTestData.setPingProtocol("HTTP Legacy Fallback");
                    } else {
                        throw new Exception();
                    }
                }

                // HTTP runs the eight-stream HTTP download. Any other protocol value runs iperf3:
                // as TCP when the preference is exactly TCP, and as UDP otherwise.
                if(AppUtils.getPrefString(getActivity(),"iperf_speed_test_protocol").equals("HTTP")){
                    speedTestData.setProtocol("HTTP");
                    speedTestData.setUrl(AppUtils.getPrefString(getActivity(),"speed_test_server_http"));
                    // The first numbered stream file is probed before starting. The download task
                    // ignores the URL argument it receives, because its onPreExecute builds the
                    // eight numbered URLs itself.
                    if(AppUtils.isUrlReachable(AppUtils.getPrefString(getActivity(),"speed_test_server_http")+"/speedTest/download/file300Mbitx10_1")){
                        httpDownloadTask = new HttpDownloadTask(getActivity());
                        httpDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.getPrefString(getActivity(), "speed_test_server_http") + "/speedTest/download/file300Mbitx10");

                    }else{
                        // The server file is missing. Every result field is filled with the text
                        // NULL and the record goes to EventManager.testEnded. The UI work then
                        // runs on the main thread, where abortTest cancels the run and restores
                        // the Begin button.
                        speedTestData.setProtocol("HTTP");
                        speedTestData.setDownloadSpeed("NULL");
                        speedTestData.setUploadSpeed("NULL");
                        speedTestData.setTotalDataDownload("NULL");
                        speedTestData.setTotalDataUpload("NULL");
                        EventManager.testEnded(speedTestData);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(LOG_TAG, "run: FLE NON TROVATO");
                                abortTest("File not found on server: " + AppUtils.getPrefString(getActivity(),"speed_test_server_http"));
                                Toast.makeText(getActivity(), "Download error", Toast.LENGTH_LONG).show();
                                resetTestUi();
                            }
                        });
                    }
                }else{
                    // The TCP and UDP branches differ only in the protocol label and in the udp
                    // flag, which picks the iperf3 options inside the task.
                    if(AppUtils.getPrefString(getActivity(),"iperf_speed_test_protocol").equals("TCP")){
                        speedTestData.setProtocol("TCP");
                        speedTestData.setUrl(AppUtils.getPrefString(getActivity(),"iperf_speed_test_server"));
                        iperfDownloadTask = new IperfDownloadTask(getActivity(), buildIperfArgs(), false);
                        // execute uses AsyncTask's serial executor. CollectDataTask runs on the
                        // thread pool, so it does not queue ahead of this task. The string
                        // argument is never read.
                        iperfDownloadTask.execute("/speedTest/download/file300Mbitx10");
                    }else{
                        speedTestData.setProtocol("UDP");
                        speedTestData.setUrl(AppUtils.getPrefString(getActivity(),"iperf_speed_test_server"));
                        iperfDownloadTask = new IperfDownloadTask(getActivity(), buildIperfArgs(), true);
                        iperfDownloadTask.execute("/speedTest/download/file300Mbitx10");
                    }
                }
            } catch (Exception e) {
                // Reached when the URL is malformed, when both ping methods fail, or when starting
                // a task throws. cancelTest marks the run cancelled, so CollectDataTask stops
                // sampling and logs the reason.
                e.printStackTrace();
                AppUtils.showToast(getActivity(), "Server unreachable, please try later");
                cancelTest("HTTP - Server unreachable");
            }

        }
    };
    private DecimalFormat decimalFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        decimalFormat = new DecimalFormat("##.##");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        redirectHandled = false;
        View view = inflater.inflate(R.layout.fragment_speedtest_fwa, container, false);
        // Views must be bound before initMap, because its ready callback wires the satellite and
        // neighbour buttons found by bindViews.
        bindViews(view);
        initMap();
        // Begin acts only when no test is running and MainActivity allows a SPEED_TEST. The order
        // matters. setTestingUi sets testing, which CollectDataTask needs to be true to keep
        // sampling. resetTestData creates the SpeedTestData that the location dialog then writes
        // into.
        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!testing) {
                    if(MainActivity.canStartTest(getActivity(), "SPEED_TEST")){
                        setTestingUi();
                        resetTestData();
                        showLocationDialog();
                    }
                }
            }
        });

        // A long press stops a running test. setTestingUi makes the button long-clickable only for
        // the length of a run, and resetTestUi turns that off again.
        beginButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                abortTest("Manually Stopped");
                return true;
            }
        });
        // Settings can be opened only between runs, so the server and protocol preferences cannot
        // change while a phase is reading them.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!testing) {
                    showSettingsDialog();
                } else{
                    Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Controlla se hai Accelerometro e/o Magnetometro
        SensorManager mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Sensor presence is recorded once per view. hasMagnetometer later decides whether a cell
        // fetch creates the CompassSensor.
        hasAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        hasMagnetometer = (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null);

        if(!hasMagnetometer){
            showMagneticSensorWarning();
        }

        return view;
    }

    /**
     * Opened from the location dialog's Add Note button, which dismisses that dialog, so both the
     * OK and CANCEL handlers show locationDialog again to continue the flow. Only OK stores the
     * typed text; CANCEL keeps any note entered earlier in the same run.
     */
    private void showNoteDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText noteEditText = new EditText(getActivity());

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final LinearLayout parent = new LinearLayout(getActivity());
        final float scale = getResources().getDisplayMetrics().density;
        // Margins are given in dp and converted to pixels with round-to-nearest. At density 3.0,
        // 20 dp gives 20*3 + 0.5 = 60.5, which the cast turns into 60 px.
        lp.setMarginStart((int) (20 * scale + 0.5f));
        lp.setMarginEnd((int) (25 * scale + 0.5f));

        // Caps the box at half the screen height, so a long note scrolls inside it.
        noteEditText.setMaxHeight(MainActivity.screenHeight / 2);
        noteEditText.setLayoutParams(lp);
        noteEditText.setFocusable(true);
        // A note already written for this run is shown again for editing, with the cursor placed
        // at its end.
        if(note!=null) {
            noteEditText.setText(note);
        }
        noteEditText.setSelection(noteEditText.getText().length());
        noteEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.addView(noteEditText);

        builder.setView(parent);
        builder.setTitle("Add Note");
        builder.setMessage("This note will be added only on current test");
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_note_blue);

        builder.setPositiveButton ("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                locationDialog.show();
                // The note is read before the dialog is dismissed. It stays in the field until
                // resetTestData at the next Begin.
                note = noteEditText.getText().toString();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton ("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                locationDialog.show();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        // The keyboard is forced open as soon as the dialog shows, so typing can start at once.
        // Each button hides the keyboard again before dismissing.
        builder.show();
        noteEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

    }

    /**
     * Shows a plain failure notice. show is wrapped because it can throw when the activity window
     * is gone, and in that case the exception is only printed.
     */
    private void showTestFailedDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_warning);
        builder.setTitle("Test Failed");
        builder.setMessage("Please try again.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        Dialog testFailedDialog = builder.create();
        try {
            testFailedDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step before a run starts. OK tags the run with the chosen location, starts
     * CollectDataTask and then the speed-test thread. Back abandons the run and restores the Begin
     * button. Add Note detours through showNoteDialog and then returns here.
     */
    private void showLocationDialog() {
        final CharSequence[] items = {"Indoor", "Outdoor", "Car", "Train"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select location");

        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EventManager.broadcastStatus(getActivity(), "SPEED_TEST_CONNECTING");
                // A new run always begins in the download direction, so the first usage samples
                // are tagged DL.
                direction = "DL";
                // The collector is created and started before the test thread. Its constructor
                // takes the event timestamp, and its onPreExecute clears cancelled.
                resultTask = new CollectDataTask(getActivity(), "SPEED_TEST", null);
                resultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                speedTestData.setLocation(location);
                locationDialog.dismiss();
                new Thread(speedTestRunnable).start();
            }
        });
        builder.setNeutralButton("Add Note", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showNoteDialog();
            }
        });

        builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                locationDialog.dismiss();
                resetTestUi();
            }
        });

        // Brings location in line with the remembered index before the dialog opens. That way,
        // pressing OK without touching the list still stores the preselected label.
        switch (locationIndex){
            case 0: location ="Indoor"; locationIndex = 0; break;
            case 1: location ="Outdoor"; locationIndex = 1; break;
            case 2: location ="Car"; locationIndex = 2; break;
            case 3: location ="Train"; locationIndex = 3; break;
        }


        // Each tap updates both the label and the index, and the next run preselects the index.
        builder.setSingleChoiceItems(items, locationIndex ,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0: location ="Indoor"; locationIndex = 0; break;
                    case 1: location ="Outdoor"; locationIndex = 1; break;
                    case 2: location ="Car"; locationIndex = 2; break;
                    case 3: location ="Train"; locationIndex = 3; break;
                }
            }
        });
        locationDialog = builder.create();
        locationDialog.show();

        // When a script is running nobody answers the dialog. The location is set to a fixed label
        // and OK is pressed in code, which starts the test at once.
        if(PermissionHelper.isScriptRunning(getActivity())){
            location = "Undefined (script)";
            locationDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /**
     * Shown each time the view is built on a device without a magnetometer. In that case no
     * CompassSensor is ever created.
     */
    private void showMagneticSensorWarning() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_warning);
        builder.setTitle("Magnetic sensor error");
        builder.setMessage(""+"Magnetic sensor not found on your device, compass on map cannot work properly.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Dialog dialogMagneticSensorWarning = builder.create();
        try {
            dialogMagneticSensorWarning.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits the server, port and iperf3 limits stored in preferences. The protocol radios save
     * their choice immediately and switch the visible section, so the protocol changes even if the
     * dialog is cancelled. Every other field is saved only by OK.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        settingsAlert = builder.create();
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.popup_iperf_speed_settings, null);
        final EditText editText_serverAddressHttp = (EditText) dialogView.findViewById(R.id.editText_serverAddressHttp);
        final EditText editText_serverAddressIperf = (EditText) dialogView.findViewById(R.id.editText_serverAddressIperf);
        final EditText editText_port = (EditText) dialogView.findViewById(R.id.editText_port);
        final RadioButton radioButton_tcp = (RadioButton) dialogView.findViewById(R.id.radioButton_tcp);
        final RadioButton radioButton_udp = (RadioButton) dialogView.findViewById(R.id.radioButton_udp);
        final RadioButton radioButton_http = (RadioButton) dialogView.findViewById(R.id.radioButton_http);
        final Button defaultServerHttp_button = (Button) dialogView.findViewById(R.id.defaultServerHttp_button);
        final Button defaultServer_button = (Button) dialogView.findViewById(R.id.defaultServer_button);
        final Button defaultPort_button = (Button) dialogView.findViewById(R.id.defaultPort_button);
        final EditText editText_band_UDP_DL = (EditText) dialogView.findViewById(R.id.editText_band_UDP_DL);
        final Button defaultBand_UDP_DL_button = (Button) dialogView.findViewById(R.id.defaultBand_UDP_DL_button);
        final EditText editText_band_UDP_UL = (EditText) dialogView.findViewById(R.id.editText_band_UDP_UL);
        final Button defaultBand_UDP_UL_button = (Button) dialogView.findViewById(R.id.defaultBand_UDP_UL_button);
        final EditText editText_band_TCP_DL = (EditText) dialogView.findViewById(R.id.editText_band_TCP_DL);
        final Button defaultBand_TCP_DL_button = (Button) dialogView.findViewById(R.id.defaultBand_TCP_DL_button);
        final EditText editText_band_TCP_UL = (EditText) dialogView.findViewById(R.id.editText_band_TCP_UL);
        final Button defaultBand_TCP_UL_button = (Button) dialogView.findViewById(R.id.defaultBand_TCP_UL_button);
        final EditText editText_parallelConnection_TCP = (EditText) dialogView.findViewById(R.id.editText_parallelConnection_TCP);
        final Button defaultParallelConnection_TCP_button = (Button) dialogView.findViewById(R.id.defaultParallelConnection_TCP_button);
        final RelativeLayout relativeLayout_http = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_http);
        final RelativeLayout relativeLayout_iperf = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_iperf);
        final RelativeLayout relativeLayout_protocol = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_protocol);
        final RelativeLayout relativeLayout_iperf_UDP = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_iperf_UDP);
        final RelativeLayout relativeLayout_iperf_TCP = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_iperf_TCP);

        // Shows the section for the stored protocol. A stored value other than TCP, UDP or HTTP
        // leaves the radios and sections as the layout defines them.
        switch (AppUtils.getPrefString(getActivity(),"iperf_speed_test_protocol")){
            case "TCP":
                radioButton_tcp.setChecked(true);
                relativeLayout_http.setVisibility(View.GONE);
                relativeLayout_iperf.setVisibility(View.VISIBLE);
                relativeLayout_iperf_TCP.setVisibility(View.VISIBLE);
                relativeLayout_iperf_UDP.setVisibility(View.GONE);
                break;
            case "UDP":
                radioButton_udp.setChecked(true);
                relativeLayout_http.setVisibility(View.GONE);
                relativeLayout_iperf.setVisibility(View.VISIBLE);
                relativeLayout_iperf_TCP.setVisibility(View.GONE);
                relativeLayout_iperf_UDP.setVisibility(View.VISIBLE);
                break;
            case "HTTP":
                radioButton_http.setChecked(true);
                relativeLayout_http.setVisibility(View.VISIBLE);
                relativeLayout_iperf.setVisibility(View.GONE);
                relativeLayout_iperf_TCP.setVisibility(View.GONE);
                relativeLayout_iperf_UDP.setVisibility(View.GONE);
                break;
        }

        // Fields start with the saved preferences, so OK with nothing changed stores the same
        // values again.
        editText_serverAddressHttp.setText(AppUtils.getPrefString(getActivity(),"speed_test_server_http"));
        editText_serverAddressIperf.setText(AppUtils.getPrefString(getActivity(),"iperf_speed_test_server"));
        editText_port.setText(AppUtils.getPrefString(getActivity(),"iperf_speed_test_port"));
        editText_band_TCP_DL.setText(AppUtils.getPrefString(getActivity(),"iperf_speed_test_band_tcp_dl"));
        editText_band_TCP_UL.setText(AppUtils.getPrefString(getActivity(),"iperf_speed_test_band_tcp_ul"));
        editText_band_UDP_DL.setText(AppUtils.getPrefString(getActivity(),"iperf_speed_test_band_udp_dl"));
        editText_band_UDP_UL.setText(AppUtils.getPrefString(getActivity(),"iperf_speed_test_band_udp_ul"));
        editText_parallelConnection_TCP.setText(AppUtils.getPrefString(getActivity(),"iperf_speed_test_parallel_connections"));

        // The default buttons only fill in their field; nothing is saved until OK.
        defaultServerHttp_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText_serverAddressHttp.setText(AppUtils.getPrefString(getActivity(),"speed_test_server_http_default"));
            }
        });

        // The iperf default server comes from its own preference instead of a constant written
        // here.
        defaultServer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText_serverAddressIperf.setText(AppUtils.getPrefString(getActivity(),"iperf_speed_test_server_default"));
            }
        });

        defaultPort_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 5201 is the standard iperf3 port.
                editText_port.setText("5201");
            }
        });

        // Bandwidth fields hold megabits per second without a unit. The iperf tasks append M, so
        // 100 becomes -b100M.
        defaultBand_TCP_DL_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText_band_TCP_DL.setText("100");
            }
        });

        defaultBand_TCP_UL_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText_band_TCP_UL.setText("100");
            }
        });

        defaultBand_UDP_DL_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText_band_UDP_DL.setText("100");
            }
        });

        defaultBand_UDP_UL_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText_band_UDP_UL.setText("100");
            }
        });

        // The parallel count becomes iperf3's -P option for TCP, so 8 gives -P8.
        defaultParallelConnection_TCP_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText_parallelConnection_TCP.setText("8");
            }
        });

        // Saves the protocol as soon as the radio is checked. Events with isChecked false, sent
        // when another radio takes over, are ignored.
        radioButton_http.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    AppUtils.putPrefString(getActivity(),"iperf_speed_test_protocol","HTTP");
                    relativeLayout_http.setVisibility(View.VISIBLE);
                    relativeLayout_iperf.setVisibility(View.GONE);
                    relativeLayout_iperf_TCP.setVisibility(View.GONE);
                    relativeLayout_iperf_UDP.setVisibility(View.GONE);
                }
            }
        });

        radioButton_tcp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    AppUtils.putPrefString(getActivity(), "iperf_speed_test_protocol", "TCP");
                    relativeLayout_http.setVisibility(View.GONE);
                    relativeLayout_iperf.setVisibility(View.VISIBLE);
                    relativeLayout_iperf_TCP.setVisibility(View.VISIBLE);
                    relativeLayout_iperf_UDP.setVisibility(View.GONE);

                }
            }
        });

        radioButton_udp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    AppUtils.putPrefString(getActivity(), "iperf_speed_test_protocol", "UDP");
                    relativeLayout_http.setVisibility(View.GONE);
                    relativeLayout_iperf.setVisibility(View.VISIBLE);
                    relativeLayout_iperf_TCP.setVisibility(View.GONE);
                    relativeLayout_iperf_UDP.setVisibility(View.VISIBLE);
                }
            }
        });

        settingsAlert.setView(dialogView);
        settingsAlert.setCancelable(false);
        settingsAlert.setTitle("Test Settings");
        settingsAlert.setIcon(R.mipmap.ic_speedtest);
        // OK saves only the fields of the selected protocol. HTTP saves the HTTP address. TCP and
        // UDP save the iperf address, the port, all four bandwidths and the parallel count. A
        // blank field is skipped with a toast naming it, and the same dialog is shown again; any
        // valid fields have already been saved by then.
        settingsAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(radioButton_http.isChecked()){
                    if(!AppUtils.isNullOrBlank(editText_serverAddressHttp.getText().toString())) {
                        AppUtils.putPrefString(getActivity(), "speed_test_server_http", editText_serverAddressHttp.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), "Invalid address, please insert valid address", Toast.LENGTH_LONG).show();
                        settingsAlert.show();
                    }
                }else{
                    if(!AppUtils.isNullOrBlank(editText_serverAddressIperf.getText().toString())) {
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_server", editText_serverAddressIperf.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), "Invalid address, please insert valid address", Toast.LENGTH_LONG).show();
                        settingsAlert.show();
                    }
                    if(!AppUtils.isNullOrBlank(editText_port.getText().toString())) {
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_port", editText_port.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), "Invalid port, please insert valid port", Toast.LENGTH_LONG).show();
                        settingsAlert.show();
                    }
                    if(!AppUtils.isNullOrBlank(editText_band_TCP_DL.getText().toString())) {
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_tcp_dl", editText_band_TCP_DL.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), "Invalid bandwidth TCP DL, please insert valid bandwidth", Toast.LENGTH_LONG).show();
                        settingsAlert.show();
                    }
                    if(!AppUtils.isNullOrBlank(editText_band_TCP_UL.getText().toString())) {
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_tcp_ul", editText_band_TCP_UL.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), "Invalid bandwidth TCP UL, please insert valid bandwidth", Toast.LENGTH_LONG).show();
                        settingsAlert.show();
                    }
                    if(!AppUtils.isNullOrBlank(editText_band_UDP_DL.getText().toString())) {
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_udp_dl", editText_band_UDP_DL.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), "Invalid bandwidth UDP DL, please insert valid bandwidth", Toast.LENGTH_LONG).show();
                        settingsAlert.show();
                    }
                    if(!AppUtils.isNullOrBlank(editText_band_UDP_UL.getText().toString())) {
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_udp_ul", editText_band_UDP_UL.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), "Invalid bandwidth UDP UL, please insert valid bandwidth", Toast.LENGTH_LONG).show();
                        settingsAlert.show();
                    }
                    if(!AppUtils.isNullOrBlank(editText_parallelConnection_TCP.getText().toString())) {
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_parallel_connections", editText_parallelConnection_TCP.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), "Invalid parallel connections, please insert valid number", Toast.LENGTH_LONG).show();
                        settingsAlert.show();
                    }
                }
            }
        });

        settingsAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        settingsAlert.show();
    }

    /**
     * Stops a run in any phase. cancelTest sets the flags first, so CollectDataTask winds down and
     * reports CANCELLED. Then every stream connection is dropped, each task that exists is
     * cancelled, the iperf3 process is killed and the Begin button is restored. Cancelling a task
     * left over from an earlier run has no effect once it has finished.
     */
    private void abortTest(String abortReason) {
        cancelTest(abortReason);
        disconnectDownloads();
        disconnectUploads();
        if (httpDownloadTask != null) {
            httpDownloadTask.cancel(true);
        }
        if (httpUploadTask != null) {
            httpUploadTask.cancel(true);
        }
        if (iperfDownloadTask != null) {
            iperfDownloadTask.cancel(true);
        }
        if (iperfUploadTask != null) {
            iperfUploadTask.cancel(true);
        }

        // Destroying the process ends iperf3's output, so an iperf task blocked reading that
        // output can return.
        if(iperfProcess != null){
            iperfProcess.destroy();
        }
        resetTestUi();
    }

    /**
     * Marks the run as cancelled without stopping any task or stream; callers that also need the
     * work stopped use abortTest. Setting testing to false together with cancelled makes
     * CollectDataTask leave its sampling loop and return CANCELLED. CollectDataTask then stores
     * the reason as a failed event.
     */
    private void cancelTest(String cancelReason) {
        Log.d(LOG_TAG, "cancelTest: "+cancelReason);
        cancelled = true;
        testing = false;
        this.cancelReason = cancelReason;
    }

    /**
     * Shown only when the server answers SUCCESS to the posted result. show is wrapped in the same
     * way as the failure dialog.
     */
    private void showTestCompletedDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_check);
        builder.setTitle("Test Completed" );
        builder.setMessage("Test completed successfully");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        Dialog testCompletedDialog = builder.create();
        try {
            testCompletedDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets testing first, since CollectDataTask loops only while it is true. It also stops page
     * swiping, so the fragment stays in view during the run.
     */
    private void setTestingUi() {
        testing = true;
        SwipeableViewPager.setSwipeable(false);
        beginButton.setLongClickable(true);
        beginButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_red));
        beginButton.setText("Testing...\nHold button to stop");
        beginButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    /**
     * Clears testing as well as restoring the button. Called during a run, it therefore also ends
     * CollectDataTask's sampling loop, without marking the run cancelled.
     */
    private void resetTestUi() {
        testing = false;
        SwipeableViewPager.setSwipeable(true);
        beginButton.setEnabled(true);
        beginButton.setLongClickable(false);
        beginButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background));
        beginButton.setText("Begin Test");
        beginButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    /**
     * Fresh state for a run. The old note is dropped. NetSpeedService peaks and totals are reset,
     * so the totals read after each phase cover only this run. A new SpeedTestData replaces the
     * previous one.
     */
    private void resetTestData() {
        note = null;
        NetSpeedService.resetPeaks();
        NetSpeedService.resetTotals();
        pingSamples = new ArrayList<>();
        samples = new ArrayList<>();
        speedTestData = new SpeedTestData();
    }

    // Punto di destinazione a una distanza (metri) e con un rilevamento (gradi) da un punto di partenza.
    public static LatLng computeDestination(double latitude, double longitude, double distance, double bearing) {
        double bearingRad = Math.toRadians(bearing);
        double latRad = Math.toRadians(latitude);
        double lngRad = Math.toRadians(longitude);
        // The angular distance is the arc length divided by a mean Earth radius of 6,371,000 m, so
        // 200 m is about 3.14e-5 radians.
        double angularDistance = distance / 6371000;
        // Standard great-circle destination formula. A zero distance returns the start point, and
        // bearing 0 moves due north along the meridian.
        double destLat = Math.asin(Math.sin(latRad) * Math.cos(angularDistance)
                + Math.cos(latRad) * Math.sin(angularDistance) * Math.cos(bearingRad));
        // Adding 3π, taking the remainder by 2π and subtracting π wraps the longitude into the
        // range from −π up to π. For example, a result of π+0.1 comes back as −π+0.1, a western
        // longitude.
        double destLng = (lngRad + Math.atan2(Math.sin(bearingRad) * Math.sin(angularDistance) * Math.cos(latRad),
                Math.cos(angularDistance) - Math.sin(latRad) * Math.sin(destLat)) + 9.42477796076938) % 6.283185307179586
                - 3.141592653589793;
        return new LatLng(Math.toDegrees(destLat), Math.toDegrees(destLng));
    }

    /**
     * Creates or resizes the file to exactly length bytes with RandomAccessFile.setLength, which
     * gives HttpUploadTask a fixed-size source without writing any data. The result turns false
     * only when closing the file fails. An error while opening or sizing the file is printed, and
     * true is returned.
     */
    public boolean preallocateFile(String filePath, String fileName, long length) {
        File f = new File(filePath, fileName);
        boolean result = true;
        RandomAccessFile randomAccessFile = null;
        try {
            // rwd mode asks that changes to the file's content be written to storage
            // synchronously.
            randomAccessFile = new RandomAccessFile(f, "rwd");
            randomAccessFile.setLength(length);
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // The close runs only when the file was opened, so a failed open leaves nothing to
            // close.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Called at the end of each upload phase, whether it succeeded or failed. Clearing testing
     * lets CollectDataTask leave its loop. The collector then posts the results when cancelled is
     * still false, or reports CANCELLED when an earlier step set it.
     */
    private void endTest() {

        Log.d(LOG_TAG, "endTest: ");
        testing = false;

    }

    // Applica la visibilità corrente agli overlay delle celle dello stesso sito.
    private void updateCellVisibility() {
        // Only the same-site group follows the neighbours toggle; connected and adjacent overlays
        // stay as they are.
        for(Marker m: sameSiteMarkers){
            m.setVisible(cellOverlaysVisible);
        }
        for(Polyline m: sameSiteLines){
            m.setVisible(cellOverlaysVisible);
        }
        for(Polygon m: sameSiteAreas){
            m.setVisible(cellOverlaysVisible);
        }
        for(Circle m: sameSiteCircles){
            m.setVisible(cellOverlaysVisible);
        }
    }

    /**
     * Records the id of the serving cell and, if the account's layer list allows the current
     * technology, starts a CellInfoTask to draw it. The position timer compares its own id against
     * the stored one to detect a handover, so both places must build the id the same way.
     */
    private void fetchCellLayers() {
        try{
            // 2G and 3G ids combine the first two LAC digits with the cell id: LAC 12345 and CID
            // 678 give 12*100000 + 678 = 1200678. A LAC shorter than two characters, or a value
            // that is not numeric, throws. The error is printed and the previous id is kept.
            if(NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode()) == 3 || NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode()) == 2){
                connectedCellId = ""+(Integer.valueOf(NetworkMonitor.getLac().substring(0,2))*100000 + Integer.valueOf(NetworkMonitor.getCid()));
                Log.e(LOG_TAG, "getCellsInRangeCONNECTED: "+connectedCellId);
            }else{
                // 4G ids put the eNB in front of a three-digit slot for the cell: eNB 54321 with
                // CID 12 gives 54321*1000 + 12 = 54321012.
                if(NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode()) == 4) {
                    connectedCellId = "" + (Integer.valueOf(NetworkMonitor.getLteEnb()) * 1000 + Integer.valueOf(NetworkMonitor.getCid()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonMapper jsonMapper = new JsonMapper();
        // The layer list is the JSON that AccountCellTask saves. With no saved list, the method
        // returns before drawing anything.
        ArrayList<String> cell_map_layers = jsonMapper.fromJson(AppUtils.getPrefString(getActivity(), "cell_map_layers"), new TypeToken<ArrayList<String>>() {}.getType());
        String technology = NetworkMonitor.getNetworkGeneration(NetworkMonitor.getNetworkTypeCode());
        if(cell_map_layers == null) return;
        // Only 2G, 3G and 4G start a fetch. 4G runs when either the 4G or the 4Gfwa layer is
        // enabled, and every other technology leaves the map as it is.
        switch (technology){
            case "2G":
                if(cell_map_layers.contains("2G")) {
                    CellInfoTask cellInfoAsyncTask2G = new CellInfoTask(getActivity(), "2G");
                    cellInfoAsyncTask2G.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case "3G":
                if(cell_map_layers.contains("3G")) {
                    CellInfoTask cellInfoAsyncTask3G = new CellInfoTask(getActivity(), "3G");
                    cellInfoAsyncTask3G.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case "4G":
                if(cell_map_layers.contains("4G") || cell_map_layers.contains("4Gfwa")) {
                    CellInfoTask cellInfoAsyncTask4G = new CellInfoTask(getActivity(), "4G");
                    cellInfoAsyncTask4G.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }

    /**
     * iperf3 client mode against the saved server, with the port joined to the -p flag, for
     * example -p5201. Each phase task appends its own rate and direction options.
     */
    private String[] buildIperfArgs() {
        return new String[]{"-c", AppUtils.getPrefString(getActivity(),"iperf_speed_test_server"), "-p"+AppUtils.getPrefString(getActivity(),"iperf_speed_test_port")};
    }

    /**
     * Creates the map fragment and, once the map is ready, wires the map buttons and starts the
     * cell overlay machinery. Without either location permission, the callback stops right after
     * clearing the map. In that case no cell fetch, camera move, account lookup or position timer
     * runs.
     */
    private void initMap() {
        mapProvider = MapFragment.newInstance();
        mapProvider.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // Until this runs the field is null, and the position timer skips its ticks. The
                // cell tasks and moveCameraTo draw through it afterwards.
                SpeedTestFragment2.this.googleMap = googleMap;
                satelliteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles only between normal and hybrid; with any other type a tap does
                        // nothing.
                        switch (googleMap.getMapType()) {
                            case GoogleMap.MAP_TYPE_NORMAL:
                                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                satelliteButton.setImageResource(R.mipmap.ic_satellite_on);
                                break;
                            case GoogleMap.MAP_TYPE_HYBRID:
                                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                satelliteButton.setImageResource(R.mipmap.ic_satellite_off);
                                break;
                        }
                    }
                });
                // Flips the visibility shared by the same-site overlays and applies it to those
                // already drawn. drawSameSiteCell reads the same flag for overlays added later.
                neighboursButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cellOverlaysVisible = !cellOverlaysVisible;
                        if(cellOverlaysVisible){
                            neighboursButton.setImageResource(R.mipmap.ic_antennas_blue);
                        }else{
                            neighboursButton.setImageResource(R.mipmap.ic_antennas);
                        }
                        updateCellVisibility();
                    }
                });

                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                // Starts from an empty map each time the map becomes ready.
                googleMap.clear();
                if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.setMyLocationEnabled(true);

                //Setting custom info window adapter
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        // A fresh layout is inflated for each marker, so labels set for one marker
                        // never carry over to the next.
                        View v = getLayoutInflater().inflate(R.layout.info_window_marker_connectivity, null);
                        TextView label1 = (TextView) v.findViewById(R.id.label_1);
                        TextView value1 = (TextView) v.findViewById(R.id.value_1);
                        TextView label2 = (TextView) v.findViewById(R.id.label_2);
                        TextView value2 = (TextView) v.findViewById(R.id.value_2);
                        TextView label3 = (TextView) v.findViewById(R.id.label_3);
                        TextView value3 = (TextView) v.findViewById(R.id.value_3);
                        TextView label4 = (TextView) v.findViewById(R.id.label_4);
                        TextView value4 = (TextView) v.findViewById(R.id.value_4);
                        TextView label5 = (TextView) v.findViewById(R.id.label_5);
                        TextView value5 = (TextView) v.findViewById(R.id.value_5);

                        LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.layout_1);
                        LinearLayout layout3 = (LinearLayout) v.findViewById(R.id.layout_3);
                        LinearLayout layout4 = (LinearLayout) v.findViewById(R.id.layout_4);
                        LinearLayout layout5 = (LinearLayout) v.findViewById(R.id.layout_5);

                        try{
                            // A title is tried as NetworkData JSON, then WifiData JSON, then
                            // shown as plain text such as "Cell 123". A NetworkData with a
                            // technology other than 2G, 3G or 4G returns the layout with its
                            // labels unchanged.
                            NetworkData networkData = (NetworkData) new JsonMapper().fromJson(marker.getTitle(), NetworkData.class);
                            switch (networkData.getTechnology()){
                                case "2G":
                                    label1.setText("Cell ID: ");
                                    value1.setText(networkData.getCid());
                                    label2.setText("LAC: ");
                                    value2.setText(networkData.getLac_tac());
                                    label3.setText("Band: ");
                                    value3.setText(networkData.getBand());
                                    label4.setText("Lan Mobile: ");
                                    value4.setText(networkData.getLanMobile());
                                    label5.setText("Signal: ");
                                    value5.setText(networkData.getGsmRxLev()+ " dB/m");
                                    break;
                                case "3G":
                                    label1.setText("Cell ID: ");
                                    value1.setText(networkData.getCid());
                                    label2.setText("LAC: ");
                                    value2.setText(networkData.getLac_tac());
                                    label3.setText("Band: ");
                                    value3.setText(networkData.getBand());
                                    label4.setText("Lan Mobile: ");
                                    value4.setText(networkData.getLanMobile());
                                    label5.setText("Signal: ");
                                    value5.setText(networkData.getWcdmaRscp()+ " dB/m");
                                    break;
                                case "4G":
                                    label1.setText("Cell ID: ");
                                    value1.setText(networkData.getCid());
                                    label2.setText("eNB: ");
                                    value2.setText(networkData.getLteEnb());
                                    label3.setText("Band: ");
                                    value3.setText(networkData.getBand());
                                    label4.setText("Lan Mobile: ");
                                    value4.setText(networkData.getLanMobile());
                                    label5.setText("Signal: ");
                                    value5.setText(networkData.getLteRsrp()+ " dB/m");
                                    break;
                            }
                            return v;
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try{
                            WifiData wifiData = (WifiData) new JsonMapper().fromJson(marker.getTitle(), WifiData.class);
                            label1.setText("SSID: ");
                            value1.setText(wifiData.getSsid());
                            label3.setText("Rssi: ");
                            value3.setText(wifiData.getRssi() + " dB/m");
                            label4.setText("Link Speed: ");
                            value4.setText(wifiData.getLinkSpeed() + " Mbps");
                            return v;
                        }catch (Exception e){
                            e.printStackTrace();
                            // The text fallback puts the raw title in the first row and hides
                            // rows 3 to 5.
                            if(marker.getTitle()!=null){
                                value1.setText(marker.getTitle());
                            }
                            layout3.setVisibility(View.GONE);
                            layout4.setVisibility(View.GONE);
                            layout5.setVisibility(View.GONE);
                            return v;
                        }
                    }

                    // Not consulted while getInfoWindow returns a view, because that view replaces
                    // the whole window.
                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });

                // The first cell fetch runs two seconds after the map is ready, through a handler
                // on the main thread, where map drawing has to happen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchCellLayers();
                    }
                }, 2000);

                try {
                    // Centres on the last known fix at zoom 16 and tilt 45, animated over two
                    // seconds. With no cached fix the camera stays where it is.
                    LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                                if (location != null) {
                                    CameraPosition newCamPos = CameraPosition.builder()
                                            .target(new LatLng(location.getLatitude(), location.getLongitude()))
                                            .zoom(16f)
                                            .bearing(0)
                                            .tilt(45)
                                            .build();
                                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCamPos),
                                            2000,
                                            null);
                                }
                            }
                        });
                } catch (Exception e){
                    e.printStackTrace();
                }

                // Loads the account's cell layers. Its completion starts the position timer
                // whether the lookup succeeds or fails.
                new AccountCellTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        });
        getChildFragmentManager().beginTransaction().replace(R.id.map_frameLayout, mapProvider).commit();
    }

    /**
     * Raised by disconnectDownloads and disconnectUploads, and cleared when a phase or a stream
     * starts. The stream loops break on these flags, and the HTTP tasks wait on them to end the
     * timed phase.
     */
    boolean stopDownloads, stopUploads;
    /**
     * Ends the download phase. The flag goes up first, so the streams leave their loop and
     * HttpDownloadTask stops waiting. Each open connection is then closed to break a read that is
     * blocked.
     */
    public void disconnectDownloads(){
        stopDownloads = true;
        if(downloadConnections[0]!=null) downloadConnections[0].disconnect();
        if(downloadConnections[1]!=null) downloadConnections[1].disconnect();
        if(downloadConnections[2]!=null) downloadConnections[2].disconnect();
        if(downloadConnections[3]!=null) downloadConnections[3].disconnect();
        if(downloadConnections[4]!=null) downloadConnections[4].disconnect();
        if(downloadConnections[5]!=null) downloadConnections[5].disconnect();
        if(downloadConnections[6]!=null) downloadConnections[6].disconnect();
        if(downloadConnections[7]!=null) downloadConnections[7].disconnect();
    }
    /**
     * Same as disconnectDownloads for the four upload connections. The flag stops the write loops,
     * and the disconnect breaks a write that is blocked.
     */
    public void disconnectUploads(){
        stopUploads = true;
        if(uploadConnections[0]!=null) uploadConnections[0].disconnect();
        if(uploadConnections[1]!=null) uploadConnections[1].disconnect();
        if(uploadConnections[2]!=null) uploadConnections[2].disconnect();
        if(uploadConnections[3]!=null) uploadConnections[3].disconnect();
    }

    /**
     * True once all four upload streams have left their run method, whether they finished, broke
     * out or failed.
     */
    public boolean allUploadsStopped() {
        return !uploadFlags[0] && !uploadFlags[1] && !uploadFlags[2] && !uploadFlags[3];
    }

    /**
     * True once all eight download streams have left their run method on any path.
     */
    public boolean allDownloadsStopped() {
        return !downloadFlags[0] && !downloadFlags[1] && !downloadFlags[2] && !downloadFlags[3] && !downloadFlags[4] && !downloadFlags[5] && !downloadFlags[6] && !downloadFlags[7];
    }

    /**
     * One HTTP download stream. streamIndex runs from 1 to 8 and selects slot streamIndex-1 in the
     * flag and connection arrays. The bytes are written to speed_test_download_temp.bin in the
     * cache directory, the same file HttpDownloadTask deletes. The speed figure comes from device
     * byte counters, not from this loop.
     */
    public class DownloadRunnable implements Runnable {
        String url;
        int streamIndex;

        public DownloadRunnable(String url, int streamIndex) {
            this.url = url;
            this.streamIndex = streamIndex;
        }

        @Override
        public void run() {
            // Clears the shared stop flag as the stream starts, and marks this stream as running
            // before any network call can fail.
            stopDownloads = false;
            downloadFlags[streamIndex - 1] = true;
            Log.d(LOG_TAG, "run: DownloadFileRunnable INIZIO DOWNLOAD: " + url);
            try {
                Log.w(LOG_TAG, "run: DownloadFileRunnable LANCIO NEL TRY DOWNLOAD: " + url);
                URL u = new URL(url);
                // Stored before connecting, so disconnectDownloads can reach this connection from
                // the main thread even while connect is still waiting.
                downloadConnections[streamIndex - 1] = (HttpURLConnection) u.openConnection();
                // Caching is off, so every byte comes over the network and appears in the receive
                // counter.
                downloadConnections[streamIndex-1].setDefaultUseCaches(false);
                downloadConnections[streamIndex-1].setUseCaches(false);
                downloadConnections[streamIndex-1].connect();

                File tempFile = new File(getActivity().getCacheDir(), "speed_test_download_temp.bin");
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                try {
                    InputStream in = downloadConnections[streamIndex - 1].getInputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    // A stop request is seen only after the current 1024-byte read returns.
                    // Closing the connection from disconnectDownloads is what ends a read that is
                    // still waiting. A read of zero bytes also ends the loop.
                    while ((len = in.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, len);
                        if(stopDownloads) break;
                    }
                } finally {
                    fileOutputStream.close();
                }
                Log.e(LOG_TAG, "run: DownloadFileRunnable FUORI DAL WHILE MALEDETTO CHIUDI: " + u.toString());
                downloadConnections[streamIndex - 1].disconnect();
                // The flag is cleared on every exit path, normal or exception, and that is what
                // allDownloadsStopped waits for.
                downloadFlags[streamIndex - 1] = false;
            } catch (Exception e) {
                e.printStackTrace();
                downloadFlags[streamIndex - 1] = false;
            } finally {
                // Disconnects again in finally, so the connection is closed even when reading
                // threw.
                if (downloadConnections[streamIndex - 1] != null)
                    downloadConnections[streamIndex - 1].disconnect();
            }
        }
    }

    /**
     * One HTTP upload stream. It posts the preallocated file as a multipart form to the client
     * server's upload script. streamIndex runs from 1 to 4 and selects its slots in the flag and
     * connection arrays.
     */
    public class UploadRunnable implements Runnable {

        File file;
        int streamIndex;

        public UploadRunnable(File file, int streamIndex) {
            this.streamIndex = streamIndex;
            this.file = file;
        }

        @Override
        public void run() {
            // Clears the shared stop flag and marks the stream as running before the connection is
            // opened.
            stopUploads = false;
            uploadFlags[streamIndex - 1] = true;

            Log.d(LOG_TAG, "run: UploadFileRunnable INIZIO UPLOAD: " + streamIndex);
            try {
                Log.w(LOG_TAG, "run: UploadFileRunnable LANCIO NEL TRY UPLOAD: " + streamIndex);

                uploadConnections[streamIndex - 1] = (HttpURLConnection) new URL(AppUtils.getPrefString(getActivity(),"url_server_client")+"/speedTest/upload.php").openConnection();
                uploadConnections[streamIndex - 1].setRequestMethod("POST");

                // The body is an empty metadata part, then the file part with its own
                // Content-length header, then the closing boundary held in tail.
                String boundary = "---------------------------boundary";
                String tail = "\r\n--" + boundary + "--\r\n";

                uploadConnections[streamIndex - 1].setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                uploadConnections[streamIndex - 1].setDoOutput(true);

                String metadataPart = "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"metadata\"\r\n\r\n"
                        + "" + "\r\n";
                String filePartHeader = "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"uploadfile\"; filename=\""
                        + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n"
                        + "Content-Transfer-Encoding: binary\r\n";

                // The length line inside the file part counts the file bytes plus the closing
                // boundary.
                long fileLength = file.length() + tail.length();
                String fileLengthLine = "Content-length: " + fileLength + "\r\n";
                String fileHeader = filePartHeader + fileLengthLine + "\r\n";
                String stringData = metadataPart + fileHeader;

                // The whole body size is declared up front: the header text, the file and the
                // tail. For the 37,499,999-byte upload file this is a little over 37.5 million
                // bytes, well inside the int range the cast needs.
                long requestLength = stringData.length() + fileLength;
                uploadConnections[streamIndex - 1].setRequestProperty("ENCTYPE", "multipart/form-data");
                // Fixed-length streaming sends the body as it is written, instead of buffering the
                // whole file in memory first.
                uploadConnections[streamIndex - 1].setFixedLengthStreamingMode((int) requestLength);

                uploadConnections[streamIndex - 1].connect();

                DataOutputStream out = new DataOutputStream(uploadConnections[streamIndex - 1].getOutputStream());
                // writeBytes keeps only the low byte of each char, which is exact for this ASCII
                // header text.
                out.writeBytes(stringData);
                out.flush();

                int bytesRead;
                FileInputStream fstream = new FileInputStream(file);
                BufferedInputStream bufferInput = new BufferedInputStream(fstream);
                try {
                    byte[] buffer = new byte[1024];

                    // Read file
                    while ((bytesRead = bufferInput.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                        // Checked after each 1024-byte write. disconnectUploads also closes the
                        // connection to break a write that is blocked.
                        if (stopUploads) break;
                    }
                    // The closing boundary is written after the loop on both a normal end and an
                    // early stop.
                    out.writeBytes(tail);
                } finally {
                    bufferInput.close();
                }
                uploadConnections[streamIndex - 1].disconnect();
                Log.e(LOG_TAG, "run: UploadFileRunnable FUORI DAL WHILE MALEDETTO CHIUDI UPLOAD " + streamIndex);
                // The flag is cleared on every exit path, and that is what allUploadsStopped waits
                // for.
                uploadFlags[streamIndex - 1] = false;
            } catch (Exception e) {
                e.printStackTrace();
                uploadFlags[streamIndex - 1] = false;
            } finally {
                if (uploadConnections[streamIndex - 1] != null)
                    uploadConnections[streamIndex - 1].disconnect();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the 300 ms position timer and drops its task. Clearing positionTimerTask matters
        // because startPositionUpdates does nothing while it is set.
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        positionTimerTask = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // UI
    private String connectedCellId = "";
    /**
     * One list per overlay group, so each group can be hidden or removed together. CellInfoTask
     * replaces the same-site and adjacent lists with new empty ones when a fetch starts.
     */
    private ArrayList<Marker> sameSiteMarkers = new ArrayList<>();
    private ArrayList<Polyline> sameSiteLines = new ArrayList<>();
    private ArrayList<Polygon> sameSiteAreas = new ArrayList<>();
    private ArrayList<Marker> adjacentMarkers = new ArrayList<>();
    private ArrayList<Polyline> adjacentLines = new ArrayList<>();
    private ArrayList<Polygon> adjacentAreas = new ArrayList<>();
    private ArrayList<Circle> sameSiteCircles = new ArrayList<>();
    private ArrayList<Circle> adjacentCircles = new ArrayList<>();

    boolean cellOverlaysVisible = false; // visibility of cell markers, lines and areas
    /**
     * routeLine is the blue line from the user to the cell, and navigationLine is the green line
     * along the compass heading. The position timer creates each on first use and moves it
     * afterwards.
     */
    Polyline navigationLine = null;
    Polyline routeLine = null;
    /**
     * Length of the heading line as passed to getDestinationPoint. It is half the distance to the
     * serving cell after a fetch, and 100 before one.
     */
    int rangeRadius = 100;
    /**
     * Location of the serving cell from the last fetch. It is null while a new cell is being
     * fetched, which makes the timer hide the route line.
     */
    LatLng cellPosition = null;
    /**
     * Set after a cell change, so the next tick redraws the lines even when the user has not
     * moved.
     */
    boolean forceRedraw = false;

    /**
     * Asks the license service which cell layers this account may show and saves them as the
     * cell_map_layers preference. It then starts the position timer whatever the outcome.
     */
    private class AccountCellTask extends AsyncTask<String, String, String> {

        String accountId;
        AccessServerResponse accountResponse;

        @Override
        protected void onPreExecute() {
            // The account id is read on the main thread before the request runs in the background.
            accountId = AppUtils.getPrefString(getActivity(), "ID_ACCOUNT");
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> postParam = new HashMap<>();
            postParam.put("action", "getCellForAccount");
            postParam.put("idAccount", accountId);
            try {
                Map<String, String> responseCheckLicense =  HttpUtil.postFormParams("https://license.provider.example/API/access/interface_mobile.php", postParam);
                // Only a 200 answer is parsed. A missing codeResponse entry throws, and the task
                // returns the plain error result.
                if(responseCheckLicense.get("codeResponse").equals("200")){
                    JsonMapper gson = new JsonMapper();
                    accountResponse = gson.fromJson(responseCheckLicense.get("bodyResponse"), AccessServerResponse.class);
                    return "OK";
                } else {
                    return "error "+responseCheckLicense.get("codeResponse");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(LOG_TAG, "onPostExecute: \n \n -----------------------------------------------: \n \n "+result);
            try {
                if (accountResponse.getResponse().equals("SUCCESS")) {
                    AppUtils.putPrefString(getActivity(), "cell_map_layers", new JsonMapper().toJson(accountResponse.getData().getCellsMapLayer()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on every outcome, so the position timer starts even when the layer list could
            // not be refreshed.
            startPositionUpdates();
        }
    }

    /**
     * The serving cell's marker. The connected-cell button moves the camera to it, and the
     * position timer removes it on a cell change.
     */
    Marker connectedMarker = null;
    private ArrayList<Marker> connectedMarkers = new ArrayList<>();
    ArrayList<Polyline> connectedLines = new ArrayList<>();
    ArrayList<Polygon> connectedAreas = new ArrayList<>();
    ArrayList<Circle> connectedCircles = new ArrayList<>();

    /**
     * Fetches the serving cell, its same-site cells and, for 4G, its neighbours from the client
     * server, and draws them. The cellType given at creation decides how the reply is parsed. The
     * request itself reports the technology that is current when doInBackground runs.
     */
    public class CellInfoTask extends AsyncTask {

        private Context context;
        private String cellType;

        public CellInfoTask(Context context, String cellType) {
            this.context = context;
            this.cellType = cellType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The lists are replaced rather than emptied, so overlays already on the map must be
            // removed beforehand, as the position timer does before it fetches again.
            cellInfoLoading = true;
            sameSiteMarkers = new ArrayList<>();
            sameSiteLines = new ArrayList<>();
            sameSiteAreas = new ArrayList<>();
            adjacentMarkers = new ArrayList<>();
            adjacentLines = new ArrayList<>();
            adjacentAreas = new ArrayList<>();
            sameSiteCircles = new ArrayList<>();
            adjacentCircles = new ArrayList<>();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Map<String, String> response = new HashMap<>();
            // Starting with code 0 sends the loop into retries when the first request throws.
            response.put("codeResponse", "0");
            Map<String, String> postParam = new HashMap<>();
            postParam.put("action", "getCellInfo");
            postParam.put("idLicense", AppUtils.getPrefString(context, "ID_LICENSE"));
            postParam.put("idClient", AppUtils.getPrefString(context, "idClient"));
            postParam.put("technology", NetworkMonitor.getNetworkGeneration(NetworkMonitor.getNetworkTypeCode()));
            postParam.put("lac_tac", NetworkMonitor.getLac());
            postParam.put("cid", NetworkMonitor.getCid());
            postParam.put("lteEnb", NetworkMonitor.getLteEnb());
            // The request carries the license, client, technology, LAC or TAC, cell id and eNB,
            // read from NetworkMonitor at this moment.
            try {
                response = HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", postParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Up to 20 requests in all, 500 ms apart, which is about 9.5 seconds of waiting before
            // giving up. The body of the last reply is returned, or null when there is none.
            int i = 1;
            while (!response.get("codeResponse").equals("200") && i < 20) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
                try {
                    response = HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", postParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response.get("bodyResponse");
        }

        @Override
        protected void onPostExecute(Object bodyResponse) {
            super.onPostExecute(bodyResponse);
            cellInfoLoading = false;
            // A null body means no usable reply. A body containing "response":"FAIL" means the
            // server has no record of this cell. Both cases end with a toast and nothing drawn.
            if(bodyResponse != null){
                if(((String) bodyResponse).contains("\"response\":\"FAIL\"")){
                    Toast.makeText(context, "No info found for this cell", Toast.LENGTH_LONG).show();
                    cellInfoLoading = false;
                    return;
                }
                switch (cellType){
                    case "2G":
                        // The serving cell gets a green marker titled Cell followed by its name.
                        // Its coverage rings are drawn only when both orientation and amplitude
                        // are present.
                        ServerResponse2G res2G = new JsonMapper().fromJson((String) bodyResponse, ServerResponse2G.class);
                        Cell2G connectedCell2G = res2G.getCellInfo();
                        ArrayList<Cell2G> adjacentCells2G;
                        adjacentCells2G = null;
                        boolean hasAdjacents2G = (res2G.getCellInSameSite() != null) && (res2G.getCellInSameSite().size() > 0);
                        if(hasAdjacents2G){
                            adjacentCells2G = res2G.getCellInSameSite();
                        }
                        BitmapDescriptor icon2G = null;
                        try {
                            icon2G = AppUtils.getMarkerIcon(getActivity(), R.drawable.ic_antenna_green, 100);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.valueOf(connectedCell2G.getLatitude()), Double.valueOf(connectedCell2G.getLongitude())))
                                .title("Cell "+connectedCell2G.getCell())
                                .icon(icon2G));
                        connectedMarkers.add(marker);
                        connectedMarker = marker;

                        if(connectedCell2G.getAmplitude()!=null && connectedCell2G.getOrientation()!=null){
                            // The JSON round trip turns the typed cell into the generic Cell that
                            // the drawing methods take.
                            drawConnectedCellRange(googleMap, connectedCell2G.getOrientation(), connectedCell2G.getAmplitude(), new JsonMapper().fromJson(new JsonMapper().toJson(connectedCell2G),Cell.class));
                        }

                        // Same-site cells without both an orientation and an amplitude are
                        // skipped. With no same-site list at all, the neighbours toggle is hidden.
                        if(adjacentCells2G!=null) {
                            for(Cell2G cc: adjacentCells2G) {
                                if(cc.getAmplitude()!=null && cc.getOrientation()!=null) {
                                    drawSameSiteCell(new JsonMapper().fromJson(new JsonMapper().toJson(cc),Cell.class), googleMap, cc.getOrientation(), cc.getAmplitude());
                                }
                            }
                        } else {
                            neighboursButton.setVisibility(View.GONE);
                        }

                        try{
                            // A CompassSensor is created and started on the first fetch that
                            // reaches this point and reused by later fetches.
                            if(hasMagnetometer && compassSensor == null){
                                compassSensor = new CompassSensor(getActivity());
                                CompassSensor.CompassListener compassListener = createCompassListener();
                                compassSensor.setListener(compassListener);
                                compassSensor.start();
                            }
                            LatLng myPosition = new LatLng(Double.valueOf(PositionService.getLatitude()), Double.valueOf(PositionService.getLongitude()));
                            cellPosition = new LatLng(Double.valueOf(connectedCell2G.getLatitude()),Double.valueOf(connectedCell2G.getLongitude()));

                            // The cast applies to the distance before the halving, so 801.7
                            // becomes 801 and then 400 in integer division.
                            rangeRadius = (int) AppUtils.getDistance(myPosition.latitude, myPosition.longitude, cellPosition.latitude,cellPosition.longitude) / 2;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case "3G":
                        // Same steps as the 2G branch, using the 3G response and cell types.
                        ServerResponse3G res3G = new JsonMapper().fromJson((String) bodyResponse, ServerResponse3G.class);
                        Cell3G connectedCell3G = res3G.getCellInfo();
                        ArrayList<Cell3G> adjacentCells3G;
                        adjacentCells3G = null;

                        boolean hasAdjacents3G = (res3G.getCellInSameSite() != null) && (res3G.getCellInSameSite().size() > 0);
                        if(hasAdjacents3G){
                            adjacentCells3G = res3G.getCellInSameSite();
                        }
                        BitmapDescriptor icon3G = null;
                        try {
                            icon3G = AppUtils.getMarkerIcon(getActivity(), R.drawable.ic_antenna_green, 100);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        Marker marker3G = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.valueOf(connectedCell3G.getLatitude()), Double.valueOf(connectedCell3G.getLongitude())))
                                .title("Cell "+connectedCell3G.getCell())
                                .icon(icon3G));
                        connectedMarkers.add(marker3G);
                        connectedMarker = marker3G;

                        if(connectedCell3G.getAmplitude() != null && connectedCell3G.getOrientation() != null){
                            drawConnectedCellRange(googleMap, connectedCell3G.getOrientation(), connectedCell3G.getAmplitude(), new JsonMapper().fromJson(new JsonMapper().toJson(connectedCell3G),Cell.class));
                        }
                        if(adjacentCells3G != null){
                            for(Cell3G cc: adjacentCells3G){
                                if(cc.getAmplitude() != null && cc.getOrientation() != null) {
                                    drawSameSiteCell(new JsonMapper().fromJson(new JsonMapper().toJson(cc),Cell.class), googleMap, cc.getOrientation(), cc.getAmplitude());
                                }
                            }
                        } else {
                            neighboursButton.setVisibility(View.GONE);
                        }

                        try{
                            // The same one-time compass start as in the 2G branch. Whichever
                            // technology is fetched first creates the sensor.
                            if(hasMagnetometer && compassSensor == null){
                                compassSensor = new CompassSensor(getActivity());
                                CompassSensor.CompassListener compassListener = createCompassListener();
                                compassSensor.setListener(compassListener);
                                compassSensor.start();
                            }
                            LatLng myPosition = new LatLng(Double.valueOf(PositionService.getLatitude()), Double.valueOf(PositionService.getLongitude()));
                            cellPosition = new LatLng(Double.valueOf(connectedCell3G.getLatitude()),Double.valueOf(connectedCell3G.getLongitude()));

                            rangeRadius = (int) AppUtils.getDistance(myPosition.latitude, myPosition.longitude, cellPosition.latitude,cellPosition.longitude) / 2;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case "4G":
                        // Same steps as 2G and 3G, plus the neighbour cells from getCellAdjacents.
                        ServerResponse4G res4G = new JsonMapper().fromJson((String) bodyResponse, ServerResponse4G.class);
                        Cell4G connectedCell4G = res4G.getCellInfo();
                        ArrayList<Cell4G> adjacentCells4G;
                        adjacentCells4G = null;
                        boolean hasAdjacents4G = (res4G.getCellInSameSite()!=null)&&(res4G.getCellInSameSite().size()>0);

                        if(hasAdjacents4G){
                            adjacentCells4G = res4G.getCellInSameSite();
                        }
                        BitmapDescriptor icon4G = null;
                        try {
                            icon4G = AppUtils.getMarkerIcon(getActivity(), R.drawable.ic_antenna_green, 100);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        Marker marker4G = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.valueOf(connectedCell4G.getLatitude()), Double.valueOf(connectedCell4G.getLongitude())))
                                .title("Cell "+connectedCell4G.getCell())
                                .icon(icon4G));
                        connectedMarkers.add(marker4G);
                        connectedMarker = marker4G;

                        if(connectedCell4G.getAmplitude()!=null && connectedCell4G.getOrientation()!=null){
                            drawConnectedCellRange(googleMap, connectedCell4G.getOrientation(), connectedCell4G.getAmplitude(), new JsonMapper().fromJson(new JsonMapper().toJson(connectedCell4G),Cell.class));
                        }

                        if(adjacentCells4G!=null) {
                            for(Cell4G cc: adjacentCells4G) {
                                if(cc.getAmplitude()!=null && cc.getOrientation()!=null) {
                                    drawSameSiteCell(new JsonMapper().fromJson(new JsonMapper().toJson(cc),Cell.class), googleMap, cc.getOrientation(), cc.getAmplitude());
                                }
                            }
                        } else {
                            neighboursButton.setVisibility(View.GONE);
                        }

                        // Each neighbour with both an orientation and an amplitude is drawn by
                        // drawAdjacentCell and linked to the serving cell by an orange line.
                        if(res4G.getCellAdjacents()!= null){
                            for(Cell cc: res4G.getCellAdjacents()) {
                                if(cc.getAmplitude()!=null && cc.getOrientation()!=null){
                                    drawAdjacentCell(cc, googleMap);
                                    Polyline line = googleMap.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(connectedCell4G.getLatitude()), Double.valueOf(connectedCell4G.getLongitude())), new LatLng(Double.valueOf(cc.getLatitude()), Double.valueOf(cc.getLongitude()))).width(8).color(Color.rgb(240, 90, 31)));
                                    // The link is kept in adjacentLines, so it is removed together
                                    // with the neighbour overlays.
                                    adjacentLines.add(line);
                                }
                            }
                        }

                        try{
                            if(hasMagnetometer && compassSensor == null){
                                compassSensor = new CompassSensor(getActivity());
                                CompassSensor.CompassListener compassListener = createCompassListener();
                                compassSensor.setListener(compassListener);
                                compassSensor.start();
                            }
                            LatLng myPosition = new LatLng(Double.valueOf(PositionService.getLatitude()), Double.valueOf(PositionService.getLongitude()));
                            cellPosition = new LatLng(Double.valueOf(connectedCell4G.getLatitude()),Double.valueOf(connectedCell4G.getLongitude()));

                            rangeRadius = (int) AppUtils.getDistance(myPosition.latitude, myPosition.longitude, cellPosition.latitude,cellPosition.longitude) / 2;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
                // Follow mode fits the user and the cell in view, with 300 px padding, over two
                // seconds.
                if(followCell){
                    try {
                        if(cellPosition!=null && PositionService.getLatLng()!=null) {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(PositionService.getLatLng());
                            builder.include(cellPosition);

                            LatLngBounds bounds = builder.build();
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300), 2000, null);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else {
                // No body after all retries: nothing is drawn and the loading flag is cleared, so
                // the timer may try again on its next tick.
                Toast.makeText(context, "No info found for this cell, please check internet connection", Toast.LENGTH_SHORT).show();
                cellInfoLoading = false;
            }
        }
    }

    /**
     * Values compared on each tick: the last drawn position, the last drawn heading rounded to
     * whole degrees, and the heading that the compass listener writes.
     */
    private LatLng lastPosition;
    private float compassHeading;
    private float lastRoundedHeading;
    TimerTask positionTimerTask = null;
    private Timer positionTimer = null;

    /**
     * Starts a 300 ms timer whose work runs on the main thread, where it checks for a cell change
     * and keeps the route and heading lines current. A second call resets the comparison values
     * but keeps the existing timer, because the task field is already set.
     */
    private void startPositionUpdates() {
        // Starting from (0,0) makes the first tick with a real fix count as movement, so the lines
        // are drawn.
        lastPosition = new LatLng(0.0,0.0);
        compassHeading = -1.0f;

        if(positionTimerTask!= null) return;

        positionTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Map objects must be touched on the main thread, so each timer tick posts its
                // work to the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // Ticks that run before the map is ready do nothing.
                        if(googleMap == null) return;
                        // Controllo handover celle
                        String cellId = "NOT FOUND";
                        try {
                            // The id is built the same way as in fetchCellLayers, so that the
                            // comparison below means "same cell". If building it throws, cellId
                            // keeps NOT FOUND.
                            if(NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode()) == 3 || NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode()) == 2){
                                cellId = ""+(Integer.valueOf(NetworkMonitor.getLac().substring(0,2))*100000 + Integer.valueOf(NetworkMonitor.getCid()));
                            }else {
                                if (NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode()) == 4) {
                                    cellId = "" + (Integer.valueOf(NetworkMonitor.getLteEnb()) * 1000 + Integer.valueOf(NetworkMonitor.getCid()));
                                }
                            }
                            // A changed id with no fetch in progress counts as a handover. Every
                            // overlay group is removed before fetchCellLayers may start a new
                            // CellInfoTask, which replaces the lists. cellPosition is cleared, so
                            // the route line hides until the new cell is known.
                            if(!cellId.equals(connectedCellId) && !cellInfoLoading){
                                cellPosition = null;
                                clearConnectedOverlays();
                                clearSameSiteOverlays();
                                clearAdjacentOverlays();
                                if(connectedMarker != null){
                                    connectedMarker.remove();
                                }
                                connectedMarker = null;

                                fetchCellLayers();
                                // Makes the next line update happen even without movement.
                                forceRedraw = true;
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        // Controllo aggiornamento posizione / heading
                        try{
                            // With no fix yet, this tick draws nothing.
                            if(PositionService.getLatLng()==null) return;
                            // The route line is created on first use and moved afterwards.
                            // forceRedraw is cleared only once a cell position exists, so it keeps
                            // forcing redraws until the new cell arrives.
                            if(lastPosition.latitude != PositionService.getLatLng().latitude || lastPosition.longitude != PositionService.getLatLng().longitude || forceRedraw){
                                if(routeLine == null){
                                    if(cellPosition!=null) {
                                        forceRedraw = false;
                                        routeLine = googleMap.addPolyline(new PolylineOptions().add(PositionService.getLatLng(), cellPosition).width(8).color(Color.BLUE));
                                    }
                                } else {
                                    if(cellPosition!=null){
                                        forceRedraw = false;
                                        List<LatLng> points = new ArrayList<>();
                                        points.add(PositionService.getLatLng());
                                        points.add(cellPosition);
                                        routeLine.setPoints(points);
                                        routeLine.setVisible(true);
                                    } else {
                                        routeLine.setVisible(false);
                                    }
                                }
                                lastPosition = PositionService.getLatLng();
                            }

                            // Rounding means turns of less than half a degree do not redraw the
                            // heading line: 120.3 and 120.4 both round to 120.
                            if(lastPosition.latitude != PositionService.getLatLng().latitude || lastPosition.longitude != PositionService.getLatLng().longitude || lastRoundedHeading != Math.round(compassHeading) || forceRedraw){
                                // When no serving cell id could be built, or the technology is not
                                // 2G, 3G or 4G, the heading line is removed.
                                if(!cellId.equals("NOT FOUND")){
                                    if(navigationLine == null){
                                        // Points from the user along compassHeading for
                                        // rangeRadius, with a green arrow cap at the user's end.
                                        navigationLine = googleMap.addPolyline(new PolylineOptions().add(PositionService.getLatLng(), AppUtils.getDestinationPoint(PositionService.getLatLng(), rangeRadius, compassHeading)).width(9).color(Color.GREEN));
                                        navigationLine.setStartCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.arrow_green), 110));
                                    }
                                    List<LatLng> points = new ArrayList<>();
                                    points.add(PositionService.getLatLng());
                                    points.add(AppUtils.getDestinationPoint(PositionService.getLatLng(), rangeRadius, compassHeading));
                                    navigationLine.setPoints(points);
                                } else {
                                    try{
                                        if(navigationLine != null){
                                            navigationLine.remove();
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                lastPosition = PositionService.getLatLng();
                                lastRoundedHeading = Math.round(compassHeading);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        positionTimer = new Timer();
        // The first tick runs at once, and later ticks follow every 300 ms at a fixed rate.
        positionTimer.scheduleAtFixedRate(positionTimerTask, 0, 300);
    }

    /**
     * Removes the serving cell's sector lines, rings and circles, plus any marker in
     * connectedMarkers, from the map. It then starts new empty lists for the lines, areas and
     * circles.
     */
    public void clearConnectedOverlays(){
        for(Marker m: connectedMarkers){
            if(m!=null) {
                m.remove();
            }
        }
        for(Polyline m: connectedLines){
            if(m!=null) {
                m.remove();
            }
        }
        for(Polygon m: connectedAreas){
            if(m!=null) {
                m.remove();
            }
        }
        for(Circle m: connectedCircles){
            if(m!=null) {
                m.remove();
            }
        }
        connectedLines = new ArrayList<>();
        connectedAreas = new ArrayList<>();
        connectedCircles = new ArrayList<>();
    }
    /**
     * Removes every neighbour marker, sector, circle and link line from the map. The lists
     * themselves are replaced by the next CellInfoTask.
     */
    private void clearAdjacentOverlays() {
        for(Marker m: adjacentMarkers){
            m.remove();
        }
        for(Polyline m: adjacentLines){
            m.remove();
        }
        for(Polygon m: adjacentAreas){
            m.remove();
        }
        for(Circle m: adjacentCircles){
            m.remove();
        }
    }

    /**
     * Removes every same-site overlay from the map, whether it is hidden or visible. The next
     * CellInfoTask replaces the lists.
     */
    private void clearSameSiteOverlays() {
        for(Marker m: sameSiteMarkers){
            m.remove();
        }
        for(Polyline m: sameSiteLines){
            m.remove();
        }
        for(Polygon m: sameSiteAreas){
            m.remove();
        }
        for(Circle m: sameSiteCircles){
            m.remove();
        }
    }

    /**
     * Draws one neighbour cell. Its marker is coloured by technology, and turned green when its
     * cell id equals connectedCellId. Its coverage is a 200 m sector, or a 200 m circle for an
     * omnidirectional cell, in the technology's translucent colour.
     */
    public void drawAdjacentCell(Cell cell, GoogleMap googleMap) {
        BitmapDescriptor icon = AppUtils.getMarkerIcon(getActivity(), R.drawable.ic_antenna_green, 70);
        // The full cell JSON becomes the title so the info window can parse it.
        String cellJson = new JsonMapper().toJson(cell);
        // Types outside this list keep the default green icon.
        switch (cell.getType()) {
            case "2G":
                icon = AppUtils.getMarkerIcon(getActivity(), R.drawable.ic_antenna_purple, 70);
                break;
            case "3G":
                icon = AppUtils.getMarkerIcon(getActivity(), R.drawable.ic_antenna_yellow, 70);
                break;
            case "4G":
                icon = AppUtils.getMarkerIcon(getActivity(), R.drawable.ic_antenna_blue, 70);
                break;
            case "5G":
                icon = AppUtils.getMarkerIcon(getActivity(), R.drawable.ic_antenna_orangered, 70);
                break;
            case "4Gfwa":
                icon = AppUtils.getMarkerIcon(getActivity(), R.drawable.ic_antenna_green_dark, 70);
                break;
        }
        BitmapDescriptor markerIcon = cell.getCell().equals(connectedCellId)
                ? AppUtils.getMarkerIcon(getActivity(), R.drawable.ic_antenna_green, 70) : icon;
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())))
                .title(cellJson)
                .icon(markerIcon));
        adjacentMarkers.add(marker);

        if(cell.getOrientation() != null && cell.getAmplitude() != null) {
            // The sector spans amplitude degrees centred on orientation, so orientation 120 with
            // amplitude 60 gives bearings 90 to 150.
            double firstBearing = Double.valueOf(cell.getOrientation()) - (Double.valueOf(cell.getAmplitude()) / 2);
            double secondBearing = Double.valueOf(cell.getOrientation()) + (Double.valueOf(cell.getAmplitude()) / 2);
            double[] radius = {200.0};
            // Colour slots: 2G and unknown types use 0, 3G uses 1, 4G uses 2, 4Gfwa uses 3 and 5G
            // uses 4. An alpha of 60 keeps the map visible underneath.
            int[] colors = {Color.argb(60, 140, 82, 218), Color.argb(60, 255, 255, 0), Color.argb(60, 129, 212, 250), Color.argb(60, 0, 56, 71), Color.argb(60, 240, 90, 31)};
            int colorIndex;
            switch (cell.getType()) {
                case "3G":
                    colorIndex = 1;
                    break;
                case "4G":
                    colorIndex = 2;
                    break;
                case "5G":
                    colorIndex = 4;
                    break;
                case "4Gfwa":
                    colorIndex = 3;
                    break;
                case "2G":
                default:
                    colorIndex = 0;
                    break;
            }
            // An amplitude of exactly 360 is drawn as a full circle. Any other amplitude is drawn
            // as a sector with grey edges 50 m longer than its radius.
            if(Double.valueOf(cell.getAmplitude()) != 360) {

                // draw border lines
                Polyline line1 = googleMap.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())), computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[0] + 50, firstBearing)).width(4).color(Color.GRAY));
                Polyline line2 = googleMap.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())), computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[0] + 50, secondBearing)).width(4).color(Color.GRAY));
                adjacentLines.add(line1);
                adjacentLines.add(line2);

                // The radius array has one entry, so this loop runs once.
                for (int i = 0; i < 1; i++) {
                    ArrayList<LatLng> poly = new ArrayList<>();
                    poly.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                    poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], firstBearing));
                    // Arc points are taken every 2 degrees, plus exact end points. Bearings 90 to
                    // 150 give the centre, the start, 30 arc points from 90 to 148, and the end:
                    // 33 vertices in all.
                    for (double b = firstBearing; b < secondBearing; b += 2) {
                        poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], b));
                    }
                    poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], secondBearing));
                    Polygon areaPolygon = googleMap.addPolygon(new PolygonOptions().addAll(poly).fillColor(colors[colorIndex]).strokeWidth(0));
                    adjacentAreas.add(areaPolygon);
                }
            } else {
                for (int i = 0; i < 1; i++) {
                    ArrayList<LatLng> poly = new ArrayList<>();
                    poly.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                    poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], firstBearing));
                    for (double b = firstBearing; b < secondBearing; b += 2) {
                        poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], b));
                    }
                    poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], secondBearing));
                    int circleColorIndex;
                    switch (cell.getType()) {
                        case "3G":
                            circleColorIndex = 1;
                            break;
                        case "4G":
                            circleColorIndex = 2;
                            break;
                        case "5G":
                            circleColorIndex = 4;
                            break;
                        case "4Gfwa":
                            circleColorIndex = 3;
                            break;
                        case "2G":
                        default:
                            circleColorIndex = 0;
                            break;
                    }
                    // The circle reuses the same colour slot as the sector, chosen by technology.
                    adjacentCircles.add(googleMap.addCircle(new CircleOptions().center(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))).radius(radius[i]).fillColor(colors[circleColorIndex]).strokeWidth(0)));
                }
            }
        }
    }

    /**
     * Draws the serving cell's coverage as five nested sectors, or five circles for a 360-degree
     * cell, with radii from 1250 m down to 250 m. Alpha rises from 30 to 90 as the radius shrinks,
     * and every shape covers the antenna, so the shading deepens toward it.
     */
    public void drawConnectedCellRange(GoogleMap googleMap, String orientation, String amplitude, Cell cell) {
        double firstBearing = Double.valueOf(orientation) - (Double.valueOf(amplitude) / 2);
        double secondBearing = Double.valueOf(orientation) + (Double.valueOf(amplitude) / 2);
        Log.e(LOG_TAG, "drawCellRange: BEARING 1 = "+firstBearing + " ; BEARING 2 = "+secondBearing);
        double[] radius = {1250.0, 1000.0,750, 500, 250};
        int[] colors = {Color.argb(30, 191, 54, 12), Color.argb(40, 255, 179, 0), Color.argb(50, 255, 235, 59), Color.argb(70, 76, 175, 80), Color.argb(90, 129, 212, 250)};
        if(Double.valueOf(amplitude) != 360) {

            // draw border lines

            Polyline line1 = googleMap.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())), computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), 1300, firstBearing)).width(5).color(Color.LTGRAY));
            Polyline line2 = googleMap.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())), computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), 1300, secondBearing)).width(5).color(Color.LTGRAY));
            connectedLines.add(line1);
            connectedLines.add(line2);

            // Five rings, one per radius and colour pair, each built with the same 2-degree arc
            // sampling as the neighbour sectors.
            for (int i = 0; i < 5; i++) {
                ArrayList<LatLng> poly = new ArrayList<>();
                poly.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], firstBearing));
                for (double b = firstBearing; b < secondBearing; b += 2) {
                    poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], b));
                }
                poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], secondBearing));
                Polygon areaPolygon = googleMap.addPolygon(new PolygonOptions().addAll(poly).fillColor(colors[i]).strokeWidth(0));
                connectedAreas.add(areaPolygon);
            }
        } else {
            for (int i = 0; i < 5; i++) {
                ArrayList<LatLng> poly = new ArrayList<>();
                poly.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], firstBearing));
                for (double b = firstBearing; b < secondBearing; b += 2) {
                    poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], b));
                }
                poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], secondBearing));
                Circle circle = googleMap.addCircle(new CircleOptions().center(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))).radius(radius[i]).fillColor(colors[i]).strokeWidth(0));
                connectedCircles.add(circle);
            }

        }

    }

    /**
     * Draws one same-site cell as a plain antenna marker with a 500 m light blue sector or circle.
     * Every overlay takes the current cellOverlaysVisible value, so cells drawn while the toggle
     * is off stay hidden until it is turned on.
     */
    public void drawSameSiteCell(Cell cell, GoogleMap googleMap, String orientation, String amplitude) {

        BitmapDescriptor icon = null;
        try {
            icon = AppUtils.getMarkerIcon(getActivity(), R.drawable.ic_antenna, 80);
        } catch (Exception e){
            e.printStackTrace();
        }
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())))
                .title("Cell "+cell.getCell())
                .icon(icon)
                .visible(cellOverlaysVisible));
        sameSiteMarkers.add(marker);

        double firstBearing = Double.valueOf(orientation) - (Double.valueOf(amplitude) / 2);
        double secondBearing = Double.valueOf(orientation) + (Double.valueOf(amplitude) / 2);
        Log.e(LOG_TAG, "drawCellRange: BEARING 1 = "+firstBearing + " ; BEARING 2 = "+secondBearing);
        double[] radius = {500.0};
        int[] colors = {Color.argb(40, 129, 212, 250)};
        if(Double.valueOf(amplitude) != 360) {

            // draw border lines
            Polyline line1 = googleMap.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())), computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[0] + 50, firstBearing)).width(3).color(Color.argb(95, 129, 212, 250)).visible(cellOverlaysVisible));
            Polyline line2 = googleMap.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())), computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[0] + 50, secondBearing)).width(3).color(Color.argb(95, 129, 212, 250)).visible(cellOverlaysVisible));
            sameSiteLines.add(line1);
            sameSiteLines.add(line2);

            for (int i = 0; i < 1; i++) {
                ArrayList<LatLng> poly = new ArrayList<>();
                poly.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i],firstBearing));
                for (double b = firstBearing; b < secondBearing; b += 2) {
                    poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], b));
                }
                poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], secondBearing));
                Polygon areaPolygon = googleMap.addPolygon(new PolygonOptions().addAll(poly).fillColor(colors[i]).strokeWidth(0).visible(cellOverlaysVisible));
                sameSiteAreas.add(areaPolygon);
            }
        } else {
            for (int i = 0; i < 1; i++) {
                ArrayList<LatLng> poly = new ArrayList<>();
                poly.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i],firstBearing));
                for (double b = firstBearing; b < secondBearing; b += 2) {
                    poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], b));
                }
                poly.add(computeDestination(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radius[i], secondBearing));
                sameSiteCircles.add(googleMap.addCircle(new CircleOptions().center(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))).radius(radius[i]).fillColor(colors[i]).strokeWidth(0).visible(cellOverlaysVisible)));
            }

        }

    }


    /**
     * Finds the views and wires the two camera buttons. The satellite and neighbour buttons are
     * wired later, when the map is ready.
     */
    public void bindViews(View mMainView) {
        settingButton = (ImageButton) mMainView.findViewById(R.id.setting_imageButton);
        beginButton = (Button) mMainView.findViewById(R.id.btnBegin);
        resultProgressBar = (ProgressBar) mMainView.findViewById(R.id.sendResult_progressBar);

        satelliteButton = (ImageButton) mMainView.findViewById(R.id.buttonSatellite);
        neighboursButton = (ImageButton) mMainView.findViewById(R.id.buttonNeighbours);
        connectedCellButton = (ImageButton) mMainView.findViewById(R.id.buttonConnectedCell);
        connectedCellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button works only after a fetch has placed the serving cell's marker.
                if(connectedMarker!=null) {
                    moveCameraTo("" + connectedMarker.getPosition().latitude, "" + connectedMarker.getPosition().longitude);
                }else{
                    Toast.makeText(getActivity(), "Connected cell not found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        followCellButton = (ImageButton) mMainView.findViewById(R.id.buttonFollowCell);
        followCellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning follow on fits the user and the cell in view immediately. Turning it off
                // leaves the camera where it is.
                if(followCell) {
                    followCell = false;
                    followCellButton.setImageResource(R.mipmap.ic_follow_antenna_off);
                }else{
                    followCell = true;
                    followCellButton.setImageResource(R.mipmap.ic_follow_antenna_on);
                    try {
                        if(cellPosition!=null && PositionService.getLatLng()!=null) {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(PositionService.getLatLng());
                            builder.include(cellPosition);

                            LatLngBounds bounds = builder.build();
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300), 2000, null);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Animates to the given coordinates over one second at zoom 16 and tilt 45. Text that is not a
     * number, or a map that is not ready yet, makes the call throw, and the error is printed.
     */
    private void moveCameraTo(String lat, String lng) {
        try{
            CameraPosition newCamPos = CameraPosition.builder()
                    .target(new LatLng(Double.valueOf(lat), Double.valueOf(lng)))
                    .zoom(16f)
                    .bearing(0)
                    .tilt(45)
                    .build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCamPos), 1000, null);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The listener only stores the latest heading; the position timer decides when to redraw with
     * it.
     */
    private CompassSensor.CompassListener createCompassListener(){
        return new CompassSensor.CompassListener() {
            @Override
            public void onHeadingChanged(float heading) {
                compassHeading = heading;
            }
        };
    }

    /**
     * Runs the iperf3 upload phase as a child process, parses its JSON report into SpeedTestData,
     * and then ends the test. IperfDownloadTask creates it after a successful download, with the
     * same client arguments and udp flag.
     */
    private class IperfUploadTask extends AsyncTask<Void, Integer, String> {
        private PowerManager.WakeLock wakeLock;
        private Context context;
        String[] iperfArgs;
        boolean udp;

        private IperfUploadTask(Context context, String[] iperfArgs, boolean udp) {
            this.context = context;
            this.iperfArgs = iperfArgs;
            this.udp = udp;
        }

        @Override
        protected String doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            StringBuilder output = new StringBuilder();
            try {
                new Timer();
                new Handler(Looper.getMainLooper());
                // UDP sets a 65536-byte window, 1460-byte datagrams and the target rate from the
                // UL UDP preference, so 100 becomes -b100M. TCP uses the UL TCP rate and -P for
                // the number of parallel streams.
                String[] options = udp ? new String[]{"-u", "-w65536", "-l1460", "-b" + AppUtils.getPrefString(context, "iperf_speed_test_band_udp_ul") + "M"}
                        : new String[]{"-b" + AppUtils.getPrefString(context, "iperf_speed_test_band_tcp_ul") + "M", "-P"
                        + AppUtils.getPrefString(context, "iperf_speed_test_parallel_connections")};
                EventManager.broadcastStatus(getActivity(), "SPEED_TEST_UPLOAD");
                direction = "UL";
                // One argument each, so the server and the preference values reach iperf as they
                // are.
                List<String> command = new ArrayList<>();
                command.add(Environment.getDataDirectory() + "/data/com.mitavan.smartagentpro/files/iperf3pro");
                Collections.addAll(command, iperfArgs);
                Collections.addAll(command, options);
                command.add("-J");
                // Without -R, iperf3 sends from the device, so this run measures upload. -J makes
                // the report a single JSON document on standard output.
                iperfProcess = Runtime.getRuntime().exec(command.toArray(new String[0]));
                txStartBytes = TrafficStats.getTotalTxBytes();
                txStartTime = System.currentTimeMillis();
                BufferedReader reader = new BufferedReader(new InputStreamReader(iperfProcess.getInputStream()));
                output = new StringBuilder();
                String line;
                // Reads until iperf3 closes its output, so doInBackground returns only when the
                // run has finished or the process has been destroyed.
                while ((line = reader.readLine()) != null) {
                    output.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return output.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            wakeLock.release();
            Process process = iperfProcess;
            if (process != null) {
                process.destroy();
            }
            try {
                if (udp) {
                    IperfUdp udpResult = new JsonMapper().fromJson(result, IperfUdp.class);
                    // An error containing OUT OF ORDER still counts as a usable report. Any other
                    // error cancels the run.
                    if (udpResult.getError() != null && !udpResult.getError().contains("OUT OF ORDER")) {
                        Toast.makeText(context, udpResult.getError(), Toast.LENGTH_LONG).show();
                        // No figure from this run: the previous run's is not stored as this one's,
                        // and the test ends as cancelled, as on a download error.
                        uploadSpeed = null;
                        cancelTest("UDP - ERROR: " + udpResult.getError());
                    } else {
                        // bits_per_second divided by one million gives Mbit/s, so 95,400,000
                        // becomes 95.4. For UDP, the jitter measured by iperf3 replaces the ping
                        // jitter, and the lost-datagram percentage is saved as well.
                        uploadSpeed = udpResult.getEnd().getSum().getBits_per_second() / 1E06;
                        Log.w(LOG_TAG, "onPostExecute: " + udpResult.getEnd().getSum().getLost_percent() + "%");
                        speedTestData.setJitter(udpResult.getEnd().getSum().getJitter_ms());
                        speedTestData.setLostDatagramsPercentage(udpResult.getEnd().getSum().getLost_percent());
                    }
                    Log.e(LOG_TAG, "onPostExecute: SERVER OUTPUT = " + udpResult.getServer_output_text());
                } else {
                    IperfTcp tcpResult = new JsonMapper().fromJson(result, IperfTcp.class);
                    if (tcpResult.getError() != null) {
                        Toast.makeText(context, tcpResult.getError(), Toast.LENGTH_LONG).show();
                        uploadSpeed = null;
                        cancelTest("TCP - ERROR: " + tcpResult.getError());
                    } else {
                        // TCP uses the receiver-side sum from the end summary.
                        uploadSpeed = tcpResult.getEnd().getSum_received().getBits_per_second() / 1E06;
                    }
                }
                // Formatted to two decimals. The comma swap keeps a dot as the separator in
                // locales that use a comma, and NaN is stored as -1.
                speedTestData.setUploadSpeed(String.format("%.2f", uploadSpeed).replaceAll(",", ".").replaceAll("NaN", "-1"));
                Toast.makeText(context, "Upload completed", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error! Please try later", Toast.LENGTH_LONG).show();
                cancelTest("TCP - Upload Error");
            }
            if (uploadTimeoutTask != null) {
                uploadTimeoutTask.cancel();
            }
            // Totals are the NetSpeedService text with the MB suffix removed, so they cover both
            // phases of this run since resetTestData.
            speedTestData.setTotalDataDownload(NetSpeedService.getTotalRx().replaceAll(" MB", "").replaceAll("NaN", "-1"));
            speedTestData.setTotalDataUpload(NetSpeedService.getTotalTx().replaceAll(" MB", "").replaceAll("NaN", "-1"));
            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_ENDING");
            // endTest runs after an error too. With cancelled already set, the collector reports
            // CANCELLED.
            endTest();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            Process process = iperfProcess;
            if (process != null) {
                process.destroy();
            }
            if (uploadTimeoutTask != null) {
                uploadTimeoutTask.cancel();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A partial wake lock keeps the CPU running for the whole phase. It is released in
            // onPostExecute or in onCancelled.
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }
    }

    /**
     * Runs the iperf3 download phase, stores a download speed measured from the device's receive
     * counter and, on success, starts IperfUploadTask.
     */
    private class IperfDownloadTask extends AsyncTask<String, Integer, String> {
        private PowerManager.WakeLock wakeLock;
        long startRxBytes;
        long startTime;
        private Context context;
        String[] iperfArgs;
        boolean udp;

        public IperfDownloadTask(Context context, String[] iperfArgs, boolean udp) {
            this.context = context;
            this.iperfArgs = iperfArgs;
            this.udp = udp;
        }

        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            StringBuilder output = new StringBuilder();
            try {
                new Timer();
                new Handler(Looper.getMainLooper());
                String[] options;
                if (udp) {
                    // Same option sets as the upload task, but read from the DL bandwidth
                    // preferences.
                    options = new String[]{"-u", "-w65536", "-l1460", "-b" + AppUtils.getPrefString(context, "iperf_speed_test_band_udp_dl") + "M"};
                } else {
                    options = new String[]{"-b" + AppUtils.getPrefString(context, "iperf_speed_test_band_tcp_dl") + "M", "-P"
                            + AppUtils.getPrefString(context, "iperf_speed_test_parallel_connections")};
                }
                EventManager.broadcastStatus(getActivity(), "SPEED_TEST_DOWNLOAD");
                direction = "DL";
                List<String> command = new ArrayList<>();
                command.add(Environment.getDataDirectory() + "/data/com.mitavan.smartagentpro/files/iperf3pro");
                Collections.addAll(command, iperfArgs);
                Collections.addAll(command, options);
                // -R reverses the direction so the server sends, which makes this run the
                // download.
                Collections.addAll(command, "-R", "-J");
                Log.e(LOG_TAG, "doInBackground: COMMAND = " + command);
                // startTime and startRxBytes are taken before the process starts, and the stored
                // speed uses them. The rxStart fields are read just after the process starts.
                startTime = System.currentTimeMillis();
                startRxBytes = TrafficStats.getTotalRxBytes();
                Log.e(LOG_TAG, "doInBackground: IPERF COMMAND  " + command.subList(1, command.size()));
                iperfProcess = Runtime.getRuntime().exec(command.toArray(new String[0]));
                rxStartBytes = TrafficStats.getTotalRxBytes();
                rxStartTime = System.currentTimeMillis();
                BufferedReader reader = new BufferedReader(new InputStreamReader(iperfProcess.getInputStream()));
                output = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line + "\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return output.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            wakeLock.release();
            if (downloadTimeoutTask != null) {
                downloadTimeoutTask.cancel();
            }
            Process process = iperfProcess;
            if (process != null) {
                process.destroy();
            }
            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_CONNECTING");
            try {
                double iperfSpeed;
                if (udp) {
                    IperfUdp udpResult = new JsonMapper().fromJson(result, IperfUdp.class);
                    // An error returns before the upload task is created. The upload phase and
                    // endTest therefore never run, and cancelTest alone stops the collector.
                    if (udpResult.getError() != null && !udpResult.getError().contains("OUT OF ORDER")) {
                        Toast.makeText(context, udpResult.getError(), Toast.LENGTH_LONG).show();
                        cancelTest("UDP - ERROR: " + udpResult.getError());
                        return;
                    }
                    // iperf3's own figure is only logged. The stored speed comes from the device
                    // counter below.
                    iperfSpeed = udpResult.getEnd().getSum().getBits_per_second() / 1E06;
                    Log.e(LOG_TAG, "onPostExecute: " + udpResult.getEnd().getSum().getLost_percent() + "%");
                } else {
                    IperfTcp tcpResult = new JsonMapper().fromJson(result, IperfTcp.class);
                    if (tcpResult.getError() != null) {
                        Toast.makeText(context, tcpResult.getError(), Toast.LENGTH_LONG).show();
                        cancelTest("TCP - ERROR: " + tcpResult.getError());
                        return;
                    }
                    iperfSpeed = tcpResult.getEnd().getSum_received().getBits_per_second() / 1E06;
                }
                Log.e(LOG_TAG, "onPostExecute: SPEED DW = " + iperfSpeed);
                // Received bytes divided by elapsed milliseconds, then multiplied by 1000 and by
                // 8, then divided by one million. For example, 12,500,000 bytes in 10,000 ms is
                // 1250 bytes per ms, 1,250,000 bytes per second, or 10.00 Mbit/s. The first
                // division is in long arithmetic, so it counts whole bytes per millisecond, and
                // the counter includes all traffic on the device.
                double measuredSpeed = (TrafficStats.getTotalRxBytes() - startRxBytes) / (System.currentTimeMillis() - startTime) * 1000L * 8.0F
                        / 1E06F;
                downloadSpeed = measuredSpeed;
                speedTestData.setDownloadSpeed(String.format("%.2f", downloadSpeed).replaceAll(",", ".")
                        .replaceAll("NaN", "-1"));
                // The upload reuses the same server arguments and protocol, so both directions are
                // measured against one server.
                iperfUploadTask = new IperfUploadTask(getActivity(), iperfArgs, udp);
                iperfUploadTask.execute();
                Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error! Please try later", Toast.LENGTH_LONG).show();
                cancelTest("TCP - Download Error");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            Process process = iperfProcess;
            if (process != null) {
                process.destroy();
            }
            if (downloadTimeoutTask != null) {
                downloadTimeoutTask.cancel();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }
    }

    /**
     * Runs the timed HTTP upload phase. onPreExecute preallocates a 37,499,999-byte file and
     * starts four upload streams. doInBackground waits for a 10-second timer to stop them,
     * measures the rate from the device's send counter, and waits for streams and traffic to
     * settle. onPostExecute deletes the file and ends the test.
     */
    private class HttpUploadTask extends AsyncTask<Void, Integer, String> {
        private PowerManager.WakeLock wakeLock;
        File uploadFile;
        int fileLength;
        private Context context;

        public HttpUploadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // A missing file returns an error result, which cancels the run in onPostExecute.
            if (!uploadFile.isFile()) {
                Log.e("uploadFile", "Source File not exist :");
                return "Source file not found";
            } else {
                try {
                    new Timer();
                    new Handler(Looper.getMainLooper());
                    EventManager.broadcastStatus(getActivity(), "SPEED_TEST_UPLOAD");
                    direction = "UL";
                    txStartBytes = TrafficStats.getTotalTxBytes();
                    txStartTime = System.currentTimeMillis();
                    // The local start values drive the speed figure, while the shared tx fields
                    // record the same moment for other readers.
                    long startTime = System.currentTimeMillis();
                    long startTxBytes = TrafficStats.getTotalTxBytes();
                    Timer timer = new Timer();
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // After 10 seconds the main thread calls disconnectUploads, which raises
                    // stopUploads and ends the wait below.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    disconnectUploads();
                                    Log.e(LOG_TAG, "FERMA UPLOAD DOPO 10 SECONDI stopUpload= " + stopUploads);
                                }
                            });
                        }
                    }, 10000L);
                    // Spins without sleeping until stopUploads is raised or the task is cancelled.
                    while (!stopUploads && !isCancelled()) {}
                    float elapsedMillis = System.currentTimeMillis() - startTime;
                    long sentBytes = TrafficStats.getTotalTxBytes() - startTxBytes;
                    // The speed is fixed at the moment the streams are told to stop, before they
                    // finish closing. SpeedInfo.calculate takes the elapsed milliseconds and the
                    // bytes sent, and its megabits field is stored.
                    uploadSpeed = SpeedInfo.calculate(elapsedMillis, sentBytes).megabits;
                    speedTestData.setTotalDataUpload(NetSpeedService.getTotalTx().replaceAll(" MB", "").replaceAll("NaN", "-1"));
                    speedTestData.setUploadSpeed(String.format("%.2f", uploadSpeed).replaceAll(",", ".").replaceAll("NaN", "-1"));
                    if (uploadTimeoutTask != null) {
                        uploadTimeoutTask.cancel();
                    }
                    // The two settle waits share one counter capped by maxWaitMs. The first waits
                    // for all four streams to exit, the second for the send rate to fall to
                    // 200,000 or less. If the streams take 1200 ms to stop, the second wait has
                    // 1800 ms left.
                    int waitedMs = 0;
                    while (!allUploadsStopped() && waitedMs < maxWaitMs && !isCancelled()) {
                        try {
                            Thread.sleep(100L);
                            waitedMs += 100;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(LOG_TAG, "doInBackground: TUTTI GLI UPLOAD CHIUSI");
                    while (NetSpeedService.getTxSpeedBps() > 200000L && waitedMs < maxWaitMs && !isCancelled()) {
                        try {
                            Thread.sleep(100L);
                            waitedMs += 100;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(LOG_TAG, "doInBackground: HA SMESSO DI CARICARE");
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Upload error";
                }
            }
            // Reached only when the upload phase completed, so onPostExecute takes the success branch.
            return "Http Status Code: 200";
        }

        @Override
        protected void onPostExecute(String result) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Each cleanup step is wrapped on its own, so a failed release still lets the file be
            // deleted and the result be handled.
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                uploadFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any result other than the success string, such as Upload error or Source file not
            // found, marks the run cancelled.
            if (result.equals("Http Status Code: 200")) {
                Toast.makeText(context, "Upload completed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "ERROR: " + result, Toast.LENGTH_LONG).show();
                cancelTest("HTTP - Error Upload");
            }
            if (uploadTimeoutTask != null) {
                uploadTimeoutTask.cancel();
            }
            // endTest follows in both cases. With cancelled set, the collector reports CANCELLED;
            // otherwise it posts the results.
            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_ENDING");
            endTest();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (uploadTimeoutTask != null) {
                uploadTimeoutTask.cancel();
            }
            disconnectUploads();
            try {
                uploadFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                wakeLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared before the streams start, so they run until the timer fires.
            stopUploads = false;
            try {
                // A single 37,499,999-byte file that each of the four streams sends.
                preallocateFile("" + context.getCacheDir(), "/speed_test_upload_temp.bin", 37499999);
                uploadFile = new File(context.getCacheDir() + "/speed_test_upload_temp.bin");
                fileLength = (int) uploadFile.length();
                uploadThread1 = new Thread(new UploadRunnable(uploadFile, 1));
                uploadThread1.setPriority(Thread.MAX_PRIORITY);
                uploadThread1.start();
                uploadThread2 = new Thread(new UploadRunnable(uploadFile, 2));
                uploadThread2.setPriority(Thread.MAX_PRIORITY);
                uploadThread2.start();
                uploadThread3 = new Thread(new UploadRunnable(uploadFile, 3));
                uploadThread3.setPriority(Thread.MAX_PRIORITY);
                uploadThread3.start();
                uploadThread4 = new Thread(new UploadRunnable(uploadFile, 4));
                uploadThread4.setPriority(Thread.MAX_PRIORITY);
                uploadThread4.start();
            } catch (Exception e) {
                e.printStackTrace();
                // If preparing the file or starting a stream throws, the task cancels itself.
                // onCancelled then runs in place of onPostExecute.
                httpUploadTask.cancel(true);
            }
        }
    }

    /**
     * Runs the timed HTTP download phase. onPreExecute starts eight download streams, each on its
     * own numbered file. doInBackground lets them run for downloadDurationSeconds, measures the
     * receive rate and waits for streams and traffic to settle. onPostExecute stores the speed and
     * starts HttpUploadTask.
     */
    private class HttpDownloadTask extends AsyncTask<String, Integer, String> {
        private PowerManager.WakeLock wakeLock;
        long startRxBytes;
        long startTime;
        File tempFile;
        private Context context;

        HttpDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                new Timer();
                new Handler(Looper.getMainLooper());
                // Start values for the speed figure, taken after onPreExecute has already started
                // the streams.
                startTime = System.currentTimeMillis();
                startRxBytes = TrafficStats.getTotalRxBytes();
                EventManager.broadcastStatus(getActivity(), "SPEED_TEST_DOWNLOAD");
                direction = "DL";
                Timer timer = new Timer();
                final Handler handler = new Handler(Looper.getMainLooper());
                // When the phase time is up, the main thread calls disconnectDownloads, which
                // raises stopDownloads and ends the wait below.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(LOG_TAG, "run: DISCONNETTI ORA DOPO 10 SEC");
                                disconnectDownloads();
                            }
                        });
                    }
                }, downloadDurationSeconds * 1000);
                // Polls the stop flag every 100 ms until the timer fires or the task is cancelled.
                while (!stopDownloads && !isCancelled()) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Same formula as the iperf path: 25,000,000 bytes over 10,000 ms is 2500 bytes
                // per ms, 2,500,000 bytes per second, or 20 Mbit/s. It is taken before the streams
                // finish closing, so the closing time does not count.
                float bytesPerSecond = (TrafficStats.getTotalRxBytes() - startRxBytes) / (System.currentTimeMillis() - startTime) * 1000L;
                downloadSpeed = bytesPerSecond * 8.0 / 1E06;
                speedTestData.setTotalDataDownload(NetSpeedService.getTotalRx().replaceAll(" MB", "").replaceAll("NaN", "-1"));
                // The same shared 3000 ms cap as the upload phase: first the wait for all eight
                // streams to exit, then the wait for the receive rate to fall to 200,000 or less.
                int waitedMs = 0;
                while (!allDownloadsStopped() && waitedMs < maxWaitMs && !isCancelled()) {
                    try {
                        Log.w(LOG_TAG, "doInBackground: CHECK ALL DOWNLOAD  count = " + waitedMs);
                        Thread.sleep(100L);
                        waitedMs += 100;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.e(LOG_TAG, "doInBackground: TUTTI I DOWNLOAD CHIUSI");
                while (NetSpeedService.getRxSpeedBps() > 200000L && waitedMs < maxWaitMs && !isCancelled()) {
                    try {
                        Log.w(LOG_TAG, "doInBackground: CHECK 0 BYTES  count = " + waitedMs);
                        Thread.sleep(100L);
                        waitedMs += 100;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reaching the cap is only logged; the phase goes on either way.
                if (waitedMs >= maxWaitMs) {
                    Log.e(LOG_TAG, "doInBackground: MALEETTTTTOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");
                }
                Log.e(LOG_TAG, "doInBackground: HA SMESSO DI SCARICARE");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is not read. onPostExecute decides from downloadSpeed.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            wakeLock.release();
            if (downloadTimeoutTask != null) {
                downloadTimeoutTask.cancel();
            }
            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_CONNECTING");
            try {
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-zero speed counts as success and chains to the upload phase. Zero cancels the
            // run with no upload phase, and endTest is not called.
            if (downloadSpeed.doubleValue() != 0.0) {
                speedTestData.setDownloadSpeed(String.format("%.2f", downloadSpeed).replaceAll(",", ".")
                        .replaceAll("NaN", "-1"));
                Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();
                httpUploadTask = new HttpUploadTask(getActivity());
                httpUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (downloadSpeed.doubleValue() == 0.0) {
                Toast.makeText(context, "Download error", Toast.LENGTH_LONG).show();
                cancelTest("Download error");
            } else {
                Toast.makeText(context, "Download failed, please check connection", Toast.LENGTH_LONG).show();
                testing = false;
                cancelTest("No Connection during download phase");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (downloadTimeoutTask != null) {
                downloadTimeoutTask.cancel();
            }
            disconnectDownloads();
            try {
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            // The same path the streams write to, so onPostExecute and onCancelled can delete it.
            tempFile = new File(context.getCacheDir() + "/speed_test_download_temp.bin");
            stopDownloads = false;
            rxStartBytes = TrafficStats.getTotalRxBytes();
            rxStartTime = System.currentTimeMillis();
            // Streams 1 to 8 each fetch their own numbered file from the HTTP server, on threads
            // with maximum priority.
            downloadThread1 = new Thread(new DownloadRunnable(AppUtils.getPrefString(getActivity(), "speed_test_server_http")
                    + "/speedTest/download/file300Mbitx10_1", 1));
            downloadThread1.setPriority(Thread.MAX_PRIORITY);
            downloadThread1.start();
            downloadThread2 = new Thread(new DownloadRunnable(AppUtils.getPrefString(getActivity(), "speed_test_server_http")
                    + "/speedTest/download/file300Mbitx10_2", 2));
            downloadThread2.setPriority(Thread.MAX_PRIORITY);
            downloadThread2.start();
            downloadThread3 = new Thread(new DownloadRunnable(AppUtils.getPrefString(getActivity(), "speed_test_server_http")
                    + "/speedTest/download/file300Mbitx10_3", 3));
            downloadThread3.setPriority(Thread.MAX_PRIORITY);
            downloadThread3.start();
            downloadThread4 = new Thread(new DownloadRunnable(AppUtils.getPrefString(getActivity(), "speed_test_server_http")
                    + "/speedTest/download/file300Mbitx10_4", 4));
            downloadThread4.setPriority(Thread.MAX_PRIORITY);
            downloadThread4.start();
            downloadThread5 = new Thread(new DownloadRunnable(AppUtils.getPrefString(getActivity(), "speed_test_server_http")
                    + "/speedTest/download/file300Mbitx10_5", 5));
            downloadThread5.setPriority(Thread.MAX_PRIORITY);
            downloadThread5.start();
            downloadThread6 = new Thread(new DownloadRunnable(AppUtils.getPrefString(getActivity(), "speed_test_server_http")
                    + "/speedTest/download/file300Mbitx10_6", 6));
            downloadThread6.setPriority(Thread.MAX_PRIORITY);
            downloadThread6.start();
            downloadThread7 = new Thread(new DownloadRunnable(AppUtils.getPrefString(getActivity(), "speed_test_server_http")
                    + "/speedTest/download/file300Mbitx10_7", 7));
            downloadThread7.setPriority(Thread.MAX_PRIORITY);
            downloadThread7.start();
            downloadThread8 = new Thread(new DownloadRunnable(AppUtils.getPrefString(getActivity(), "speed_test_server_http")
                    + "/speedTest/download/file300Mbitx10_8", 8));
            downloadThread8.setPriority(Thread.MAX_PRIORITY);
            downloadThread8.start();
        }
    }

    /**
     * Samples network state for the whole run and then sends it with the test result. On a
     * completed run it posts the EventData, the SpeedTestData and the samples to the client server
     * and returns a result code. onPostExecute turns that code into a dialog and a TEST_COMPLETED
     * broadcast. On failure it also stores a local failed or missed event.
     */
    private class CollectDataTask extends AsyncTask<String, String, String> {
        private Context context;
        private String testType;
        private String timestamp;
        /**
         * Created in onPreExecute. Each pass of the loop adds one network sample, at most one
         * Wi-Fi sample and two usage samples.
         */
        private List<NetworkData> networkData;

        private List<WifiData> wifiData;

        private List<NetworkUsageData> usageData;

        private String extra;
        private PositionData position;

        Exception lastError;
        ProgressDialog progressDialog;
        Map<String, String> responseMap;
        ServerResponseBody responseBody;

        public CollectDataTask(Context context, String testType, String extra) {
            this.context = context;
            this.testType = testType;
            // Fixed when the task is built, so the event, the window graph and any failed-event
            // log all share one timestamp.
            this.timestamp = AppUtils.getCurrentTimestampMillis();
            this.extra = extra;
            this.position = new PositionData();
        }

        @Override
        protected String doInBackground(String... params) {
            // Raccoglie i dati di rete finché il test è in corso e non annullato
            while(testing && !cancelled) {
                Log.v(LOG_TAG, "[CollectDataAndTestResultTask] - doInBackground: add NetworkData ("+networkData.size()+") & WifiData ("+wifiData.size()+")");

                NetworkData networkSample = NetworkMonitor.buildNetworkData();
                // Each sample is tagged with the EventManager status at that moment, which
                // separates the samples by test phase.
                networkSample.setTag(EventManager.getStatus());
                networkData.add(networkSample);

                WifiData w = NetworkMonitor.buildWifiData();
                if (w != null) {
                    w.setTag(EventManager.getStatus());
                    wifiData.add(w);
                }

                // Two usage samples 500 ms apart, so one pass of the loop takes about a second.
                // Rates are divided by one million and tagged with the current direction. An
                // interrupt ends only this inner loop; the outer loop goes on.
                for(int i = 0; i<2;i++){
                    try {
                        usageData.add(new NetworkUsageData(NetSpeedService.getRxSpeedBps() /(1000.0 * 1000.0), NetSpeedService.getTxSpeedBps() /(1000.0 * 1000.0), NetworkMonitor.getConnectionType(), direction));
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            // Capture is turned off on every outcome, whether or not onPreExecute turned it on.
            TcpDumpService.disableCapture();

            Log.d(LOG_TAG, "[CollectDataAndTestResultTask] - doInBackground: STOP COLLECTING DATA");

            // cancelled takes precedence: nothing is sent, and onPostExecute logs cancelReason as
            // a failed event.
            if(cancelled) {
                return "CANCELLED";
            } else {

                // Tells EventData whether any Wi-Fi sample was collected during the run.
                boolean hasWifiData = ((wifiData != null) && (!wifiData.isEmpty()));

                EventData eventData = EventData.createEventDataNoID(context, testType, position, timestamp, note, hasWifiData);
                WindowSizeGraphContainer graphData = null;
                try {
                    // If building the window graph fails, the error is printed and the result is
                    // sent without it.
                    graphData = EventManager.generateWindowGraph(context, testType, timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Log.e(LOG_TAG, "[CollectDataAndTestResultTask] - doInBackground: dentro il try di invio");
                    AppUtils.setVisibilityOnUiThread(resultProgressBar, View.VISIBLE);

                    AppUtils.setTextOnUiThread(beginButton, "Sending Result...\nHold Button to stop");

                    // Result codes below: the server's own response text for a 200 with a body,
                    // SERVER_FAIL_EMPTY_BODY for a 200 without one, SERVER_FAIL for any other
                    // code, SERVER_ERROR_RESPONSE_CODE_NULL when there is no code, and
                    // SERVER_ERROR when anything throws.
                    responseMap = HttpUtil.postTestDataWithUsage(AppUtils.getPrefString(context,"url_server_client") + "mobile/interface.php",  eventData,  speedTestData,  networkData,  wifiData,  graphData, AppUtils.getPrefString(context, "idClient"), usageData);

                    if (responseMap.get("codeResponse") != null) {
                        if (responseMap.get("codeResponse").equals("200")) {
                            Log.e(LOG_TAG, "[CollectDataAndTestResultTask] - doInBackground: SEVER RICEVE OK 200");
                            if (responseMap.get("bodyResponse") != null) {
                                ServerResponseBody response = new JsonMapper().fromJson(responseMap.get("bodyResponse"), ServerResponseBody.class);
                                responseBody = response;
                                return response.getResponse();
                            } else {
                                return "SERVER_FAIL_EMPTY_BODY";
                            }
                        } else {
                            return "SERVER_FAIL";
                        }
                    } else {
                        return "SERVER_ERROR_RESPONSE_CODE_NULL";
                    }

                } catch (Exception e) {
                    Log.e(LOG_TAG, "SendResultTask: doInBackground: EXCEPTION");
                    e.printStackTrace();
                    lastError = e;
                    return "SERVER_ERROR";
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset here, before sampling starts; cancelTest sets it again.
            cancelled = false;
            networkData = new ArrayList<>();
            wifiData = new ArrayList<>();
            usageData = new ArrayList<>();

            // Window capture runs only when the tcp_window_enabled preference is on.
            if(AppUtils.getPrefBoolean(context, "tcp_window_enabled")) {
                TcpDumpService.enableCapture();
            }

            Log.d(LOG_TAG, "[CollectDataAndTestResultTask] - onPreExecute: " + testType + " ("+timestamp+")");

            // Tells listeners to clear their graphs before the new run starts.
            getActivity().sendBroadcast(new Intent("RESET_GRAPH"));

            // A progress dialog that cannot be cancelled stays up until onPostExecute, covering
            // the whole test and the upload of results.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Performing Test");
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String resultCode) {
            super.onPostExecute(resultCode);

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // null comes from a 200 reply whose parsed body has no response value.
                if (resultCode == null) {
                    Log.e(LOG_TAG, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = NULL");
                    showTestFailedDialog();
                    resetTestUi();
                    return;
                } else {
                    resultProgressBar.setVisibility(View.INVISIBLE);
                    Log.d(LOG_TAG, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = " + resultCode.toString());

                    // Only SUCCESS shows the completed dialog. Every other code, CANCELLED
                    // included, shows the failed one.
                    if (resultCode.equals("SUCCESS")) {
                        showTestCompletedDialog();
                    } else {
                        showTestFailedDialog();
                    }

                    switch (resultCode) {
                        // ERROR means the server rejected the test. The cause it gives is stored
                        // locally as a failed event, together with the samples.
                        case "ERROR":
                            Log.e(LOG_TAG, "[CollectDataAndTestResultTask] - onPostExecute: STATUS FAIL - " + responseBody.getCause());

                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));

                            String cause = "ERROR: " + responseBody.getCause();

                            EventLogger.insertFailedEvent(getActivity(), testType, timestamp, cause, networkData, wifiData);
                            break;

                        // SUCCESS broadcasts the SpeedTestData with the Completed status, so other
                        // screens can show the result.
                        case "SUCCESS":
                            Log.i(LOG_TAG, "[CollectDataAndTestResultTask] - onPostExecute: SUCCESS");

                            if(responseBody.getExtra() != null && responseBody.getExtra().getResponse() != null ){
                                if(responseBody.getExtra().getResponse().equals("301") && !PermissionHelper.isScriptRunning(getActivity())  && !PermissionHelper.isMockLocationAllowed(getActivity()) && !redirectHandled){
                                    redirectHandled = false;
                                }
                                if(responseBody.getExtra().getResponse().equals("302") && !PermissionHelper.isScriptRunning(getActivity())  && !PermissionHelper.isMockLocationAllowed(getActivity()) && !redirectHandled){
                                    redirectHandled = false;
                                }
                            }

                            Intent resultIntent = new Intent("TEST_COMPLETED");
                            resultIntent.putExtra("STATUS", "Completed");
                            resultIntent.putExtra("TEST_RESULT", speedTestData);
                            context.sendBroadcast(resultIntent);

                            break;

                        // The send threw. When a response map exists, its phpFile and missedEvent
                        // entries are stored as a missed event through EventLogger.
                        case "SERVER_ERROR":
                            Log.e(LOG_TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR ");

                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));

                            if (responseMap != null) {
                                long missedEventLogID = EventLogger.insertMissedEvent(context, responseMap.get("phpFile"), responseMap.get("missedEvent"));
                                Log.e(LOG_TAG, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = "+missedEventLogID);
                            }

                            if (lastError != null) {
                                lastError.toString();
                            }
                            break;
                        // No response code: listeners are told the test completed and receive the
                        // result, and the send is also stored as a missed event.
                        case "SERVER_ERROR_RESPONSE_CODE_NULL":
                            Log.e(LOG_TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR_RESPONSE_CODE_NULL ");

                            Intent completedIntent = new Intent("TEST_COMPLETED");
                            completedIntent.putExtra("STATUS", "Completed");
                            completedIntent.putExtra("TEST_RESULT", speedTestData);
                            getActivity().sendBroadcast(completedIntent);

                            if (responseMap != null) {
                                long missedEventLogID = EventLogger.insertMissedEvent(context, responseMap.get("phpFile"), responseMap.get("missedEvent"));
                                Log.e(LOG_TAG, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = "+missedEventLogID);
                            }

                            if (lastError != null) {
                                lastError.toString();
                            }
                            break;
                        // The server answered with a code other than 200. The failed event records
                        // that code when the response map exists.
                        case "SERVER_FAIL":
                            Log.e(LOG_TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL ");

                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                            EventLogger.insertFailedEvent(getActivity(), testType, timestamp, (responseMap != null ? "Server Error - Fail to receive test data" + " (codeResponse: " + responseMap.get("codeResponse")+")" : "Server Error - Fail to receive test data"), networkData, wifiData);


                            break;
                        // A 200 reply with no body is logged as a failed event.
                        case "SERVER_FAIL_EMPTY_BODY":
                            Log.e(LOG_TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL_EMPTY_BODY");
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                            EventLogger.insertFailedEvent(getActivity(), testType, timestamp, "Server Error - Empty body response", networkData, wifiData);
                            break;
                        // The run was cancelled by an error or by the user. cancelReason, set by
                        // cancelTest, becomes the failed event's cause.
                        case "CANCELLED":
                            Log.e(LOG_TAG, "[CollectDataAndTestResultTask] - onPostExecute: CANCELLATO");
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                            EventLogger.insertFailedEvent(getActivity(), testType, timestamp, cancelReason, networkData, wifiData);
                            break;
                        // Any other response text from the server counts as a failure and is only
                        // broadcast, with no local event stored.
                        default:
                            Log.e(LOG_TAG, "[CollectDataAndTestResultTask] - onPostExecute: ERRORE SCONOSCIUTO");
                            getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after every outcome except a null result, which restores the button earlier. It
            // brings back the Begin button and page swiping.
            resetTestUi();
        }
    }
}
