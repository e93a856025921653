/*
 * Runs an idle signal test. While testRunning stays set, a background task samples the mobile
 * network and Wi-Fi about once a second, counts samples per technology and plots each one on a
 * map. Once the flag is cleared, it posts every sample to a server and reports the outcome by
 * broadcast. The begin button starts the task together with a countdown timer; the timer's finish,
 * a long press on the button, or a STOP_TEST broadcast clears the flag, and onPostExecute then
 * resets the UI. The fields testData, the marker lists and the visibility flags are shared by the
 * background loop, the runnables it posts to the main thread and the click handlers. Marker icons
 * come from threshold bands stored as JSON in preferences, built ahead of time into per-technology
 * maps keyed by integer signal level.
 */
package speedtest;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.IdleTestData;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.PositionData;
import com.mitavan.smartagentpro.models.Score;
import com.mitavan.smartagentpro.models.ScoreFields;
import com.mitavan.smartagentpro.models.ScoreThresholds;
import com.mitavan.smartagentpro.models.ServerResponseBody;
import com.mitavan.smartagentpro.models.TestScriptObject;
import com.mitavan.smartagentpro.models.ThresholdConfig;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.PositionService;

import permissions.PermissionHelper;
import json.JsonMapper;
import app.log.EventLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.settings.SwipeableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * A platform android.app Fragment. Nearly every method goes through getActivity() for preferences,
 * dialogs, system services and broadcasts, and reads view fields that are only assigned in
 * onCreateView.
 */
public class IdleTestFragment extends Fragment {

    /**
     * Assigned only while the settings dialog is built, and read by that dialog's OK handler.
     */
    CheckBox samePositionCheckBox;
    NumberPicker hoursPicker;
    NumberPicker minutesPicker;
    NumberPicker secondsPicker;
    private ProgressBar sendProgressBar;
    private TimerTask timerTask;
    /**
     * A new timer is created on each start. Both the long press and onDestroy cancel it, and
     * onFinish ends the test on its own.
     */
    private CountDownTimer countDownTimer;
    /**
     * Replaced by a new instance before each run's task starts. The background loop changes its
     * counters, and runnables posted to the main thread read them. After the loop, its technology
     * list and per-technology map are turned into JSON strings and then set to null.
     */
    IdleTestData testData;
    /**
     * The collection-and-upload task of the current run; a new one is built on each start.
     */
    private CollectDataTask collectTask;
    private MapFragment mapFragment;
    /**
     * Stays null until onMapReady runs. The begin button and the posted marker runnables use it
     * directly, so the map must be ready before a test starts.
     */
    private GoogleMap googleMap;
    TextView totalTimeText;
    TextView remainingTimeText;
    TextView samplesText;
    TextView samples2GText;
    AlertDialog settingsDialog;
    /**
     * Map a whole-number signal level to its icon. loadThresholdIcons fills them and the
     * iconSelect methods read them. A level with no entry gets the grey icon of its technology.
     */
    Map<Integer, BitmapDescriptor> icons2G;
    Map<Integer, BitmapDescriptor> icons3G;
    Map<Integer, BitmapDescriptor> icons4G;
    Map<Integer, BitmapDescriptor> iconsWifi;
    TextView samples3GText;
    TextView samples4GText;
    TextView samplesWifiText;
    TextView samplesNoServiceText;
    Button beginButton;
    ImageButton settingButton;
    ImageButton noteButton;
    ImageButton satelliteButton;
    ImageButton legendButton;
    ImageButton noServiceButton;
    ImageButton show2GButton;
    ImageButton show3GButton;
    ImageButton btnShow4G;
    ImageButton btnShowWifi;
    /**
     * Read when each marker is added and again by refreshMarkerVisibility. The button handlers
     * flip them.
     */
    boolean showNoService = true;
    boolean show2G = true;
    boolean show3G = true;
    boolean show4G = true;
    boolean showWifi = true;
    /**
     * Test duration. onCreateView loads it from preferences and the settings OK button replaces
     * it. A START_IDLE_TEST broadcast also replaces it (zero hours and seconds, minutes from the
     * script) without writing preferences.
     */
    int hours = 0;
    int minutes = 0;
    int seconds = 0;
    /**
     * Loop condition of CollectDataTask.doInBackground. Setting it false ends collection at the
     * next loop check, after at most one pending one-second sleep.
     */
    boolean testRunning = false;
    /**
     * Optional note typed during a run. The task reads it only when it builds the event after the
     * loop, and resetTestUi sets it back to null.
     */
    private String userNote=null;
    private int tickCount=0;
    /**
     * Wall-clock start of the run. After the loop, the elapsed time since this value becomes
     * testData's duration.
     */
    long startTime=0;
    /**
     * One list per marker category, so a toggle button can change visibility for a whole group. A
     * 2G, 3G or 4G marker goes in its own list; any other label goes in the no-service list.
     */
    private ArrayList<Marker> noServiceMarkers=new ArrayList<>();
    private ArrayList<Marker> markers2G=new ArrayList<>();
    private ArrayList<Marker> markers3G=new ArrayList<>();
    private ArrayList<Marker> markers4G=new ArrayList<>();
    private ArrayList<Marker> markersWifi=new ArrayList<>();


    /**
     * Handles script-driven start, stop and detail requests. It is only registered between
     * onResume and onPause.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() { //CONFIGURAZIONE BROADCAST
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "START_IDLE_TEST":
                    Log.d("IdleTestFragment", "onReceive: START_IDLE_TEST");
                    // When a VERSION extra is present and MainActivity reports it unsupported, the
                    // start is dropped. A version text that does not parse throws, the catch
                    // absorbs it, and the start goes ahead.
                    if (intent.hasExtra("VERSION")) {
                        try {
                            if (MainActivity.isTestVersionUnsupported(getActivity(), "IDLE_TEST", "Idle", Integer.valueOf(intent.getStringExtra("VERSION"))))
                                return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The script's duration is read as whole minutes. Integer.valueOf throws on
                    // any other text, and nothing here catches that.
                    TestScriptObject.IdleTestSetting settings = intent.getParcelableExtra("SETTINGS");
                    IdleTestFragment.this.hours = 0;
                    IdleTestFragment.this.minutes = Integer.valueOf(settings.getDuration());
                    IdleTestFragment.this.seconds = 0;
                    // Written to preferences so that CollectDataTask.onPreExecute picks it up for
                    // this run.
                    AppUtils.putPrefBoolean(context, "idle_collect_same_position", Boolean.parseBoolean(settings.getCollectSamePosition()));
                    // The start is simulated with performClick only when
                    // PermissionHelper.isBlocked returns true. The click handler still applies all
                    // of its own guards (other tests running, GPS, already running).
                    if (PermissionHelper.isBlocked(getActivity()))
                        beginButton.performClick();

                    break;
                case "STOP_TEST":
                    Log.d("IdleTestFragment", "onReceive: STOP_TEST");
                    // A long press is the stop gesture, and it is only simulated while a test is
                    // running.
                    if (testRunning)
                        beginButton.performLongClick();
                    break;
                case "SHOW_TEST_DETAILS":
                    Log.d("IdleTestFragment", "onReceive: SHOW_TEST_DETAILS");
                    // testData is null until the first run starts, so a request made before then
                    // fails inside this try and is only printed.
                    try {
                        showTestDetails(testData);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    /**
     * Collects samples until testRunning is cleared, then uploads them. doInBackground returns a
     * status string, and onPostExecute turns it into a TEST_COMPLETED broadcast, records failed or
     * missed events, and may show a score popup.
     */
    private class CollectDataTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private String testType;
        private String timestamp;
        private String note;
        private PositionData position;
        private List<NetworkData> netSamples;
        private List<WifiData> wifiSamples;
        private boolean samePositionOnly;
        Map<String, String> responseMap;
        ServerResponseBody serverBody;
        Exception lastError;


        public CollectDataTask(Context context, String testType, String note) {
            this.context = context;
            this.testType = testType;
            // timestamp is the current time in milliseconds. It is the id passed with the
            // event and with any failed-event record, so each run gets its own value.
            this.timestamp = AppUtils.getCurrentTimestampMillis();
            this.note = note;
            // The position sent with the event is a new, empty PositionData object; nothing in
            // this class fills it in.
            this.position = new PositionData();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both lists are created on the main thread before doInBackground runs. They belong to
            // this task instance and later go to the server and to the failed-event record.
            this.netSamples = new ArrayList<NetworkData>();
            this.wifiSamples = new ArrayList<WifiData>();
            Log.d("IdleTestFragment", "[CollectDataAndTestResultTask] - onPreExecute: " + testType + " (" + timestamp + ")");
            // Read once per run. When true, every reading is kept even if it matches the previous
            // one; when false, repeated identical readings are skipped.
            samePositionOnly = AppUtils.getPrefBoolean(context, "idle_collect_same_position");

        }

        @Override
        protected String doInBackground(Void... params) {
            // Each pass takes one mobile reading. When that reading is kept, it also takes one
            // Wi-Fi reading, then sleeps one second.
            while (testRunning) {
                Log.e("IdleTestFragment", "[CollectDataAndTestResultTask] - doInBackground: add NetworkData (" + this.netSamples.size() + ") & WifiData (" + this.wifiSamples.size() + ")");

                NetworkData networkData = NetworkMonitor.buildNetworkData();
                // The tag records which event status was current at the time of the reading.
                networkData.setTag(EventManager.getStatus());

                // A reading is kept if same-position collection is on, if the list is empty, or if
                // isSameNetwork says it differs from the last kept reading. Example: with the
                // preference off and the last reading 4G at -95, a new 4G reading at -95 with the
                // same cell and coordinates is skipped.
                if (this.samePositionOnly || this.netSamples.size() <= 0 || !isSameNetwork(this.netSamples.get(this.netSamples.size() - 1), networkData)) {
                    // A sample whose technology is null is still stored below but updates no
                    // counter. The airplane override after this block can still label it.
                    if (networkData.getTechnology() != null){
                        if (this.netSamples.size() > 0) {
                            try {
                                // A change of technology from the previous kept reading counts as
                                // a technology change. Otherwise, a different long cell id counts
                                // as a cell change. A null cell id on the new reading throws here;
                                // the catch absorbs it, so neither counter moves.
                                if (!networkData.getTechnology().equals(this.netSamples.get(this.netSamples.size() - 1).getTechnology())) {
                                    testData.setNumberOfTechnologyChange(testData.getNumberOfTechnologyChange() + 1);
                                } else if (!networkData.getLongCid().equals(this.netSamples.get(this.netSamples.size() - 1).getLongCid())) {
                                    testData.setNumberOfCellChange(testData.getNumberOfCellChange()+1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Airplane mode replaces whatever technology was read, so the reading is
                        // counted under the Airplane Mode case below.
                        if (AppUtils.isAirplaneModeOn(this.context))
                            networkData.setTechnology("Airplane Mode");

                        // Any label other than the six listed here, including unknown text, is
                        // counted as Out of Service.
                        switch (networkData.getTechnology()) {
                            case "2G":
                                // Each count is incremented by unboxing the value stored under
                                // that key. The map must therefore already hold a count for every
                                // key used here.
                                testData.getSamplesForTechnologyMap().put("2G", testData.getSamplesForTechnologyMap().get("2G") + 1);
                                testData.setSamples2G(testData.getSamples2G()+1);
                                // Each technology is added to the technologies list only once, in
                                // the order it first appears.
                                if (!testData.getTechnologiesArray().contains("2G")) {
                                    testData.getTechnologiesArray().add("2G");
                                }
                                break;
                            case "3G":
                                testData.getSamplesForTechnologyMap().put("3G", testData.getSamplesForTechnologyMap().get("3G") + 1);
                                testData.setSamples3G(testData.getSamples3G()+1);
                                if (!testData.getTechnologiesArray().contains("3G")) {
                                    testData.getTechnologiesArray().add("3G");
                                }                                break;
                            case "4G":
                                testData.getSamplesForTechnologyMap().put("4G", testData.getSamplesForTechnologyMap().get("4G") + 1);
                                testData.setSamples4G(testData.getSamples4G()+1);
                                if (!testData.getTechnologiesArray().contains("4G")) {
                                    testData.getTechnologiesArray().add("4G");
                                }
                                break;
                            case "5G":
                                testData.getSamplesForTechnologyMap().put("5G", testData.getSamplesForTechnologyMap().get("5G") + 1);
                                testData.setSamples5G(testData.getSamples5G()+1);

                                if (!testData.getTechnologiesArray().contains("5G")) {
                                    testData.getTechnologiesArray().add("5G");
                                }
                                break;
                            case "Airplane Mode":
                                testData.getSamplesForTechnologyMap().put("Airplane Mode", testData.getSamplesForTechnologyMap().get("Airplane Mode") + 1);
                                testData.setSamplesAirplaneMode(testData.getSamplesAirplaneMode()+1);

                                if (!testData.getTechnologiesArray().contains("Airplane Mode")) {
                                    testData.getTechnologiesArray().add("Airplane Mode");
                                }
                                break;
                            case "Emergency Only":
                                testData.getSamplesForTechnologyMap().put("Emergency Only", testData.getSamplesForTechnologyMap().get("Emergency Only") + 1);
                                testData.setSamplesEmergencyOnly(testData.getSamplesEmergencyOnly()+1);

                                if (!testData.getTechnologiesArray().contains("Emergency Only")) {
                                    testData.getTechnologiesArray().add("Emergency Only");
                                }
                                break;
                            default:
                                testData.getSamplesForTechnologyMap().put("Out of Service", testData.getSamplesForTechnologyMap().get("Out of Service") + 1);
                                testData.setSamplesOutOfService(testData.getSamplesOutOfService() + 1);

                                if (!testData.getTechnologiesArray().contains("Out of Service")) {
                                    testData.getTechnologiesArray().add("Out of Service");
                                }
                                break;

                        }
                    }

                    // Applies the airplane label to readings skipped above because their
                    // technology was null, so those readings still get stored and plotted under
                    // Airplane Mode.
                    if (AppUtils.isAirplaneModeOn(this.context))
                        networkData.setTechnology("Airplane Mode");

                    this.netSamples.add(networkData);
                    // The total counts kept mobile and Wi-Fi readings together. Example: 10
                    // network readings and 4 Wi-Fi readings give 14.
                    testData.setNumSample(this.netSamples.size() + this.wifiSamples.size());
                    // Views and the map may only be touched on the main thread. Counters and
                    // markers are therefore updated in a posted runnable, which can run after the
                    // loop has moved on.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                samplesText.setText("" + testData.getNumSample());

                                samples2GText.setText("" + testData.getSamplesForTechnologyMap().get("2G"));

                                samples3GText.setText("" + testData.getSamplesForTechnologyMap().get("3G"));


                                samples4GText.setText("" + testData.getSamplesForTechnologyMap().get("4G"));

                                samplesWifiText.setText("" + testData.getSamplesForTechnologyMap().get("WiFi"));

                                // The no-service figure adds out-of-service, emergency-only and
                                // airplane-mode counts. Example: 2 + 1 + 3 shows 6.
                                samplesNoServiceText.setText("" + (testData.getSamplesOutOfService()+testData.getSamplesEmergencyOnly()+testData.getSamplesAirplaneMode()));



                                // Loaded on every posted update, even when the reading turns out
                                // to be 2G, 3G or 4G and this icon goes unused.
                                BitmapDescriptor placeholderIcon = loadMarkerIcon(getActivity(), R.drawable.marker_nosignal_512);


                                String typeMap = networkData.getTechnology();
                                // The marker title carries the full reading as JSON so the info
                                // window adapter can parse it back and show cell details.
                                String techNoSignal = new JsonMapper().toJson(networkData);
                                Marker marker = null;

                                // 2G, 3G and 4G get threshold icons. Every other label, including
                                // 5G, lands in default with the no-signal icon. A null technology
                                // throws here and is absorbed by the catch, so no marker is added.
                                switch (typeMap) {
                                    case "2G":
                                        // If the signal text is not a whole number, the lookup
                                        // throws a NumberFormatException. The catch below absorbs
                                        // it, so no marker is placed for that reading.
                                        BitmapDescriptor marker2G = iconSelect2G(networkData);
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(Double.valueOf(networkData.getLatitude()), Double.valueOf(networkData.getLongitude())))
                                                .title(techNoSignal)
                                                .icon(marker2G)
                                                .visible(isTechnologyVisible(networkData.getTechnology())));
                                        markers2G.add(marker);
                                        break;
                                    case "3G":
                                        BitmapDescriptor marker3G = iconSelect3G(networkData);
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(Double.valueOf(networkData.getLatitude()), Double.valueOf(networkData.getLongitude())))
                                                .title(techNoSignal)
                                                .icon(marker3G)
                                                .visible(isTechnologyVisible(networkData.getTechnology())));
                                        markers3G.add(marker);
                                        break;
                                    case "4G":
                                        BitmapDescriptor marker4G = iconSelect4G(networkData);
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(Double.valueOf(networkData.getLatitude()), Double.valueOf(networkData.getLongitude())))
                                                .title(techNoSignal)
                                                .icon(marker4G)
                                                .visible(isTechnologyVisible(networkData.getTechnology())));
                                        markers4G.add(marker);
                                        break;
                                    // The title here is the plain technology label, not JSON.
                                    // isTechnologyVisible returns false for labels it does not
                                    // list, such as 5G, so those markers start hidden until the
                                    // no-service toggle is pressed.
                                    default:
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(Double.valueOf(networkData.getLatitude()), Double.valueOf(networkData.getLongitude())))
                                                .title(networkData.getTechnology())
                                                .icon(placeholderIcon)
                                                .visible(isTechnologyVisible(networkData.getTechnology())));
                                        noServiceMarkers.add(marker);
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });


                } else {
                    // Same network as the last sample: wait and skip this round
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Wi-Fi is read only on passes that kept a mobile reading. A null result means no
                // Wi-Fi sample and no Wi-Fi marker for that pass.
                WifiData wifiData = NetworkMonitor.buildWifiData();
                if (wifiData != null) {
                    wifiData.setTag(EventManager.getStatus());
                    // Like the mobile counts, this relies on a WiFi count already being stored in
                    // the map.
                    testData.getSamplesForTechnologyMap().put("WiFi", testData.getSamplesForTechnologyMap().get("WiFi") + 1);
                    testData.setSamplesWiFi(testData.getSamplesWiFi()+1);

                    if (!testData.getTechnologiesArray().contains("WiFi")) {
                        testData.getTechnologiesArray().add("WiFi");
                    }
                    this.wifiSamples.add(wifiData);
                    testData.setNumSample(this.netSamples.size() + this.wifiSamples.size());
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                samplesText.setText("" + testData.getNumSample());
                                // Reads the WiFi counter field rather than the map value shown by
                                // the mobile update; both are incremented together above.
                                samplesWifiText.setText("" + testData.getSamplesWiFi());

                                String wifiObject = new JsonMapper().toJson(wifiData);
                                // Uses the integer RSSI lookup. Text that is not a whole number
                                // throws and is absorbed by the catch, so that Wi-Fi marker is
                                // skipped.
                                BitmapDescriptor finalMarkerIcon = iconSelectWifi(wifiData);
                                Marker wifiMarker = googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(Double.valueOf(wifiData.getLatitude()), Double.valueOf(wifiData.getLongitude()))).title(wifiObject)
                                        .icon(finalMarkerIcon).visible(isTechnologyVisible("WiFi")));
                                markersWifi.add(wifiMarker);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                try {
                    // Sets the pace at about one pass per second plus the time taken to read and
                    // process. An interrupt is only printed, and the loop condition decides
                    // whether to go on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("IdleTestFragment", "[CollectDataAndTestResultTask] - doInBackground: STOP COLLECTING DATA");

            // The event records whether any Wi-Fi sample was collected during this run.
            boolean enabledWifi = this.wifiSamples != null && !this.wifiSamples.isEmpty();
            // userNote is read at this point, not when the task was built, so a note saved during
            // the run is included.
            EventData event = EventData.createEventDataNoID(this.context, this.testType, this.position, this.timestamp, userNote, enabledWifi);


            // Elapsed seconds with three decimals. Commas from a locale's decimal mark become
            // dots, and NaN text becomes -1. Example: 65432 ms gives "65.432".
            testData.setDuration(String.format("%.3f", (System.currentTimeMillis() -startTime) / 1000.0).replaceAll(",", ".").replaceAll("NaN", "-1"));
            testData.setNumSample(this.netSamples.size() + this.wifiSamples.size());
            // The list and map are turned into JSON text for upload and then set to null. After
            // this, only getTechnologies and getSamplesForTechnology hold the data, which
            // showTestDetails relies on.
            testData.setTechnologies(new JsonMapper().toJson(testData.getTechnologiesArray()));
            testData.setTechnologiesArray(null);
            testData.setSamplesForTechnology(new JsonMapper().toJson(testData.getSamplesForTechnologyMap()));
            testData.setSamplesForTechnologyMap(null);

            try {
                Log.e("IdleTestFragment", "[CollectDataAndTestResultTask] - doInBackground: dentro il try di invio");

                // doInBackground is on a worker thread, so these helpers push the visibility and
                // text changes onto the UI thread.
                AppUtils.setVisibilityOnUiThread(noteButton, View.INVISIBLE);
                AppUtils.setVisibilityOnUiThread(sendProgressBar, View.VISIBLE);

                AppUtils.setTextOnUiThread(beginButton, "Sending Result...\nHold Button to Stop");

                // Posts the event, test summary and both sample lists to the interface path under
                // the server base URL preference, together with the client id preference.
                this.responseMap = HttpUtil.postTestData(AppUtils.getPrefString(this.context, "url_server_client") + "mobile/interface.php",
                        event, testData, this.netSamples, this.wifiSamples, null, AppUtils.getPrefString(context, "idClient"));

                // Maps the HTTP outcome to status strings. A 200 with a body returns the server's
                // own response field. A 200 without a body, any other code, and a missing code
                // each return their own fixed string.
                if (responseMap.get("codeResponse")!= null) {
                    if (responseMap.get("codeResponse").equals("200")) {
                        Log.e("IdleTestFragment", "[CollectDataAndTestResultTask] - doInBackground: SEVER RICEVE OK 200");
                        if (responseMap.get("bodyResponse") != null) {
                            this.serverBody = new JsonMapper().fromJson(this.responseMap.get("bodyResponse"), ServerResponseBody.class);
                            // The server response may be ERROR, SUCCESS or some other text. Text
                            // the result switch does not recognise ends in its default branch.
                            return this.serverBody.getResponse();
                        } else
                            return "SERVER_FAIL_EMPTY_BODY";
                    } else
                        return "SERVER_FAIL";
                } else
                    return "SERVER_ERROR_RESPONSE_CODE_NULL";
            } catch (Exception e) {
                Log.e("IdleTestFragment", "SendResultTask: doInBackground: EXCEPTION");
                e.printStackTrace();
                // The exception is kept on the task, and SERVER_ERROR sends onPostExecute to case
                // 3.
                this.lastError = e;
                return "SERVER_ERROR";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread once doInBackground returns. By then testRunning is already
            // false, and resetTestUi below restores the begin button.
            super.onPostExecute(result);

            try {
                AppUtils.setVisibilityOnUiThread(noteButton, View.VISIBLE);
                AppUtils.setVisibilityOnUiThread(sendProgressBar, View.INVISIBLE);
                // A null result can only come from the server body's response field, since every
                // other path returns a fixed string. That case is reported as Failed.
                if (result == null) {
                    Log.e("IdleTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: RESULT = NULL");
                    getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                    resetTestUi();
                    return;
                }



                Log.d("IdleTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: RESULT = " + result.toString());

                // Translates each known status string to an index. Any text not listed keeps -1
                // and goes to the default branch.
                int idxResult = -1;
                switch (result) {
                    case "ERROR":
                        idxResult = 0;
                        break;
                    case "SERVER_FAIL":
                        idxResult = 1;
                        break;
                    case "SERVER_ERROR_RESPONSE_CODE_NULL":
                        idxResult = 2;
                        break;
                    case "SERVER_ERROR":
                        idxResult = 3;
                        break;
                    case "SERVER_FAIL_EMPTY_BODY":
                        idxResult = 4;
                        break;
                    case "SUCCESS":
                        idxResult = 5;
                        break;
                }

                switch (idxResult) {
                    case 0:
                        // ERROR can only come from a parsed 200 body, so serverBody is set here
                        // and its cause is logged and stored.
                        Log.e("IdleTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: STATUS FAIL - " + this.serverBody.getCause());
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));

                        String nonSalvatoCauseE = "ERROR: " + this.serverBody.getCause();
                        // Saves the run's samples together with the cause, keyed by test type and
                        // timestamp, so the data is kept after the failed upload.
                        EventLogger.insertFailedEvent(getActivity(), this.testType, this.timestamp, nonSalvatoCauseE, this.netSamples, this.wifiSamples);

                        break;
                    case 1:
                        Log.e("IdleTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL ");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));

                        // Includes the HTTP code when a response map exists. Example: a 500 reply
                        // gives a cause ending in "(codeResponse: 500)".
                        String nonSalvatoCauseS = (this.responseMap != null) ?
                                "Server Error - Fail to receive test data (codeResponse: " + this.responseMap.get("codeResponse") + ")" :
                                "Server Error - Fail to receive test data";
                        EventLogger.insertFailedEvent(getActivity(), this.testType, this.timestamp, nonSalvatoCauseS, this.netSamples, this.wifiSamples);

                        break;
                    case 2:
                        // A missing response code is reported as Completed with the test result
                        // attached. The missed-event record below keeps the operation and cause
                        // taken from the response map.
                        Log.e("IdleTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR_RESPONSE_CODE_NULL ");
                        Intent intent = new Intent("TEST_COMPLETED");
                        intent.putExtra("STATUS", "Completed");
                        intent.putExtra("TEST_RESULT", testData);
                        getActivity().sendBroadcast(intent);

                        if (this.responseMap != null) {
                            String operation = this.responseMap.get("phpFile");
                            String missedCause = this.responseMap.get("missedEvent");
                            long idMissedEvent = EventLogger.insertMissedEvent(this.context, operation, missedCause);
                            Log.e("IdleTestFragment", "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + idMissedEvent);
                        }
                        if (this.lastError != null) {
                            this.lastError.toString();
                        }
                        break;
                    case 3:
                        // An exception during the upload is reported as Failed. A missed event is
                        // recorded only if a response map had already been returned before the
                        // failure.
                        Log.e("IdleTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR ");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));

                        if (this.responseMap != null) {
                            String operation = this.responseMap.get("phpFile");
                            String missedCause = this.responseMap.get("missedEvent");
                            long idMissedEvent = EventLogger.insertMissedEvent(this.context, operation, missedCause);
                            Log.e("IdleTestFragment", "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + idMissedEvent);
                        }
                        if (this.lastError != null) {
                            this.lastError.toString();
                        }
                        break;
                    case 4:
                        Log.e("IdleTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL_EMPTY_BODY");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));

                        // A 200 with no body is recorded as a failed event, with the samples kept.
                        String nonSalvatoCauseB = "Server Error - Empty body response";
                        EventLogger.insertFailedEvent(getActivity(), this.testType, this.timestamp, nonSalvatoCauseB, this.netSamples, this.wifiSamples);

                        break;
                    case 5:
                        // Broadcasts the completed result. The score popup that follows is limited
                        // to one license id preference and to hosts where
                        // PermissionHelper.isBlocked is false.
                        Log.i("IdleTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: SUCCESS");
                        intent = new Intent("TEST_COMPLETED");
                        intent.putExtra("STATUS", "Completed");
                        intent.putExtra("TEST_RESULT", testData);
                        getActivity().sendBroadcast(intent);

                        if ("23".equals(AppUtils.getPrefString(getActivity(), "ID_LICENSE")) && !PermissionHelper.isBlocked(getActivity())) {

                            // Throws if the score_thresholds preference is missing or does not
                            // parse. The outer catch then skips the popup, and the UI is still
                            // reset afterwards.
                            ScoreFields idleTest = (new JsonMapper().fromJson(AppUtils.getPrefString(getActivity(), "score_thresholds"), ScoreThresholds.class)).getIDLE_TEST();

                            // Scores are averages of per-sample band scores. -1 marks a side with
                            // no positive sum.
                            int mobileScore = 0;
                            int wifiScore = 0;
                            int totalScore = 0;

                            List<Score> scores2G = idleTest.getSignal2G();
                            List<Score> scores3G = idleTest.getSignal3G();
                            List<Score> scores4G = idleTest.getSignal4G();
                            List<Score> scoresWifi = idleTest.getSignalWifi();

                            int mobileSum = 0;
                            int wifiSum = 0;

                            // Only 2G, 3G and 4G samples can add to the sum. Any other technology
                            // contributes 0 but still counts in the divisor below.
                            for (NetworkData sample : netSamples) {

                                String key = sample.getTechnology();
                                switch (key) {

                                    case "2G":

                                        for (Score score : scores2G) {
                                            // The signal text is parsed as a double here, so
                                            // decimal values that the integer icon lookups reject
                                            // still score. Unparsable text throws and skips the
                                            // popup through the outer catch.
                                            if (Double.parseDouble(sample.getGsmRxLev()) >= score.getMin() && Double.parseDouble(sample.getGsmRxLev()) < score.getMax()) {
                                                mobileSum += score.getScore();
                                                break;
                                            }
                                        }
                                        break;

                                    case "3G":

                                        for (Score score : scores3G) {
                                            if (Double.parseDouble(sample.getWcdmaRscp()) >= score.getMin() && Double.parseDouble(sample.getWcdmaRscp()) < score.getMax()) {
                                                mobileSum += score.getScore();
                                                break;
                                            }
                                        }
                                        break;

                                    case "4G":

                                        for (Score score : scores4G) {
                                            if (Double.parseDouble(sample.getLteRsrp()) >= score.getMin() && Double.parseDouble(sample.getLteRsrp()) < score.getMax()) {
                                                mobileSum += score.getScore();
                                                break;
                                            }
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }

                            // Integer average over all kept network samples. Example: sums 4+3+0
                            // over 3 samples give 7/3 = 2. A sum of zero gives -1, not 0.
                            mobileScore = (mobileSum > 0) ? mobileSum / netSamples.size() : -1;


                            // Each Wi-Fi sample adds the score of the first RSSI band that holds
                            // it, using the same [min, max) rule.
                            for (WifiData sample : wifiSamples) {
                                for (Score score : scoresWifi) {
                                    if (Double.parseDouble(sample.getRssi()) >= score.getMin() && Double.parseDouble(sample.getRssi()) < score.getMax()) {
                                        wifiSum += score.getScore();
                                        break;
                                    }
                                }
                            }

                            // Example: RSSI scores 4 and 3 over 2 samples give 7/2 = 3. No
                            // samples, or a sum of zero, gives -1, which also keeps the divisor
                            // from being zero.
                            wifiScore = ((wifiSum > 0) ? wifiSum / wifiSamples.size() : -1);
                            // With a positive Wi-Fi score, the total is the integer mean of both
                            // sides. Example: mobile 3 and Wi-Fi 4 give 7/2 = 3. Otherwise only
                            // the mobile score is shown and the Wi-Fi label is left out.
                            if(wifiScore > 0){
                                totalScore = (mobileScore + wifiScore) / 2;
                                AppUtils.showScorePopup(getActivity(), "Idle Test Result", totalScore, "Mobile Signal", mobileScore, "Wi-Fi Signal", wifiScore, null, -1, -1.0, true);

                            }else{
                                totalScore = mobileScore;
                                AppUtils.showScorePopup(getActivity(), "Idle Test Result", totalScore, "Mobile Signal", mobileScore, null, wifiScore, null, -1, -1.0, true);
                            }
                            Log.e("IdleTestFragment", "onPostExecute: PUNTEGGIO: " + " DOWNOAD = " + mobileScore + " - UPLOAD = " + wifiScore + " - TOTALE= " + totalScore);
                        }
                        break;
                    default:
                        // Reached for -1, meaning server response text that is none of the known
                        // strings. It broadcasts Failed and records nothing.
                        Log.e("IdleTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: ERRORE SCONOSCIUTO");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every result, including after an exception caught above, so the button
            // and swipe state are always restored.
            resetTestUi();
        }
    }

    /**
     * Draws a drawable resource into a new 100x100 ARGB bitmap and wraps it as a map marker icon.
     * A new bitmap is made on every call. Any failure, such as a missing drawable, is printed and
     * null is returned.
     */
    private BitmapDescriptor loadMarkerIcon(Context context, int resId) {
        try {
            // Load drawable
            Drawable drawable = ContextCompat.getDrawable(context, resId);

            // Set bounds
            drawable.setBounds(0, 0, 100, 100);

            // Create bitmap
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

            // Draw drawable into bitmap
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);

            // Convert to marker icon
            return BitmapDescriptorFactory.fromBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Sets testRunning before the collection task starts, so its loop does not exit at once. It
     * also locks page swiping and enables the long press used to stop.
     */
    private void setTestingUi() {

        testRunning = true;
        SwipeableViewPager.setSwipeable(false);
        beginButton.setLongClickable(true);
        beginButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_red));
        beginButton.setText("Testing...Hold Button to stop");
        beginButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    /**
     * Restores the idle state: button text and colours, swiping and the note. Long press is turned
     * off, so stopping only works while a test runs.
     */
    private void resetTestUi() {
        testRunning = false;
        SwipeableViewPager.setSwipeable(true);
        beginButton.setEnabled(true);
        beginButton.setLongClickable(false);
        beginButton.setText("Begin Idle Test");
        try {
            beginButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background));
            beginButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        userNote = null;
    }

    /**
     * Only clears the flag. Upload and UI reset follow from the task's loop ending and its
     * onPostExecute.
     */
    private void endTest() {
        Log.d("IdleTestFragment", "endTest: ");
        testRunning = false;
    }

    /**
     * Two readings count as the same only if every compared field matches. A null on either side
     * counts as a match for that field. Example: the last reading 4G and the new technology null
     * still pass the technology check.
     */
    private boolean isSameNetwork(NetworkData lastNetworkData, NetworkData networkData) {
        return (lastNetworkData.getTechnology() == null || networkData.getTechnology() == null || lastNetworkData.getTechnology().equals(networkData.getTechnology()))
                && (lastNetworkData.getLongCid() == null || networkData.getLongCid() == null || lastNetworkData.getLongCid().equals(networkData.getLongCid()))
                && (lastNetworkData.getLatitude() == null || networkData.getLatitude() == null || lastNetworkData.getLatitude().equals(networkData.getLatitude()))
                && (lastNetworkData.getLongitude() == null || networkData.getLongitude() == null || lastNetworkData.getLongitude().equals(networkData.getLongitude()))
                && (lastNetworkData.getGsmRxLev() == null || networkData.getGsmRxLev() == null || lastNetworkData.getGsmRxLev().equals(networkData.getGsmRxLev()))
                && (lastNetworkData.getWcdmaRscp() == null || networkData.getWcdmaRscp() == null || lastNetworkData.getWcdmaRscp().equals(networkData.getWcdmaRscp()))
                && (lastNetworkData.getLteRsrp() == null || networkData.getLteRsrp() == null || lastNetworkData.getLteRsrp().equals(networkData.getLteRsrp()));
    }

    /**
     * Applies the current toggle flags to every marker in each category list, including markers
     * from earlier runs still held in the lists.
     */
    private void refreshMarkerVisibility() {
        for (Marker marker : noServiceMarkers) {
            marker.setVisible(showNoService);
        }
        for (Marker marker : markers2G) {
            marker.setVisible(show2G);
        }
        for (Marker marker : markers3G) {
            marker.setVisible(show3G);
        }
        for (Marker marker : markers4G) {
            marker.setVisible(show4G);
        }
        for (Marker marker : markersWifi) {
            marker.setVisible(showWifi);
        }
    }

    /**
     * Used by the legend to show drawable resources directly. An unlisted colour gives the
     * technology's grey marker, and an unlisted technology gives the no-signal marker.
     */
    private int getMarkerResId(String technology, String colour) {
        switch (technology) {
            case "2G":
                switch (colour) {
                    case "#00ff17": //verde forte
                        return R.drawable.marker_2g_green_512;
                    case "#fffa00": // giallo puro
                        return R.drawable.marker_2g_yellow_512;
                    case "#ff7a00": // arancione
                        return R.drawable.marker_2g_orange_512;
                    case "#f20707": // rosso forte
                        return R.drawable.marker_2g_red_512;
                    case "#43c8f5": // blu forte
                        return R.drawable.marker_2g_blue_512;
                    default:
                        return R.drawable.marker_2g_grey_512;
                }
            case "3G":
                switch (colour) {
                    case "#00ff17": //verde forte
                        return R.drawable.marker_3g_green_512;
                    case "#fffa00": // giallo puro
                        return R.drawable.marker_3g_yellow_512;
                    case "#ff7a00": // arancione
                        return R.drawable.marker_3g_orange_512;
                    case "#f20707": // rosso forte
                        return R.drawable.marker_3g_red_512;
                    case "#43c8f5": // blu forte
                        return R.drawable.marker_3g_blue_512;
                    default:
                        return R.drawable.marker_3g_grey_512;
                }
            case "4G":
                switch (colour) {
                    case "#00ff17": //verde forte
                        return R.drawable.marker_4g_green_512;
                    case "#fffa00": // giallo puro
                        return R.drawable.marker_4g_yellow_512;
                    case "#ff7a00": // arancione
                        return R.drawable.marker_4g_orange_512;
                    case "#f20707": // rosso forte
                        return R.drawable.marker_4g_red_512;
                    case "#43c8f5": // blu forte
                        return R.drawable.marker_4g_blue_512;
                    default:
                        return R.drawable.marker_4g_grey_512;
                }
            case "WiFi":
                switch (colour) {
                    case "#00ff17": //verde forte
                        return R.drawable.marker_wifi_green_512;
                    case "#fffa00": // giallo puro
                        return R.drawable.marker_wifi_yellow_512;
                    case "#ff7a00": // arancione
                        return R.drawable.marker_wifi_orange_512;
                    case "#f20707": // rosso forte
                        return R.drawable.marker_wifi_red_512;
                    case "#43c8f5": // blu forte
                        return R.drawable.marker_wifi_blue_512;
                    default:
                        return R.drawable.marker_wifi_grey_512;
                }
            default:
                return R.drawable.marker_nosignal_512;
        }
    }


    /**
     * Same technology and colour mapping as getMarkerResId, but it returns a map icon built by
     * loadMarkerIcon, so it can return null if drawing fails.
     */
    private BitmapDescriptor createMarkerIcon(String technology, String colour) {
        switch (technology) {
            case "2G":
                switch (colour) {
                    case "#00ff17": //verde forte
                        return loadMarkerIcon(getActivity(), R.drawable.marker_2g_green_512);
                    case "#fffa00": // giallo puro
                        return loadMarkerIcon(getActivity(), R.drawable.marker_2g_yellow_512);
                    case "#ff7a00": // arancione
                        return loadMarkerIcon(getActivity(), R.drawable.marker_2g_orange_512);
                    case "#f20707": // rosso forte
                        return loadMarkerIcon(getActivity(), R.drawable.marker_2g_red_512);
                    case "#43c8f5": // blu forte
                        return loadMarkerIcon(getActivity(), R.drawable.marker_2g_blue_512);
                    default:
                        return loadMarkerIcon(getActivity(), R.drawable.marker_2g_grey_512);

                }
            case "3G":
                switch (colour) {
                    case "#00ff17": //verde forte
                        return loadMarkerIcon(getActivity(), R.drawable.marker_3g_green_512);
                    case "#fffa00": // giallo puro
                        return loadMarkerIcon(getActivity(), R.drawable.marker_3g_yellow_512);
                    case "#ff7a00": // arancione
                        return loadMarkerIcon(getActivity(), R.drawable.marker_3g_orange_512);
                    case "#f20707": // rosso forte
                        return loadMarkerIcon(getActivity(), R.drawable.marker_3g_red_512);
                    case "#43c8f5": // blu forte
                        return loadMarkerIcon(getActivity(), R.drawable.marker_3g_blue_512);
                    default:
                        return loadMarkerIcon(getActivity(), R.drawable.marker_3g_grey_512);

                }
            case "4G":
                switch (colour) {
                    case "#00ff17": //verde forte
                        return loadMarkerIcon(getActivity(), R.drawable.marker_4g_green_512);
                    case "#fffa00": // giallo puro
                        return loadMarkerIcon(getActivity(), R.drawable.marker_4g_yellow_512);
                    case "#ff7a00": // arancione
                        return loadMarkerIcon(getActivity(), R.drawable.marker_4g_orange_512);
                    case "#f20707": // rosso forte
                        return loadMarkerIcon(getActivity(), R.drawable.marker_4g_red_512);
                    case "#43c8f5": // blu forte
                        return loadMarkerIcon(getActivity(), R.drawable.marker_4g_blue_512);
                    default:
                        return loadMarkerIcon(getActivity(), R.drawable.marker_4g_grey_512);

                }
            case "WiFi":
                switch (colour) {
                    case "#00ff17": //verde forte
                        return loadMarkerIcon(getActivity(), R.drawable.marker_wifi_green_512);
                    case "#fffa00": // giallo puro
                        return loadMarkerIcon(getActivity(), R.drawable.marker_wifi_yellow_512);
                    case "#ff7a00": // arancione
                        return loadMarkerIcon(getActivity(), R.drawable.marker_wifi_orange_512);
                    case "#f20707": // rosso forte
                        return loadMarkerIcon(getActivity(), R.drawable.marker_wifi_red_512);
                    case "#43c8f5": // blu forte
                        return loadMarkerIcon(getActivity(), R.drawable.marker_wifi_blue_512);
                    default:
                        return loadMarkerIcon(getActivity(), R.drawable.marker_wifi_grey_512);

                }
        }
        // Reached only when the technology is none of the four cases, because every inner switch
        // returns on each path.
        return loadMarkerIcon(getActivity(), R.drawable.marker_nosignal_512);
    }

    /**
     * Creates a new child map fragment and commits it into the map frame. googleMap and the
     * satellite button handler are only set once the asynchronous map callback fires.
     */
    private void setupMap() {
        this.mapFragment = MapFragment.newInstance();
        this.mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                googleMap = map;
                // Wired inside the ready callback because the listener needs the map instance.
                // Until then the button does nothing.
                satelliteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Toggles between hybrid and normal. Any other type leaves the map and the
                        // button unchanged.
                        switch (map.getMapType()) {
                            case GoogleMap.MAP_TYPE_HYBRID: {
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                satelliteButton.setImageResource(R.mipmap.ic_satellite_off);
                            }
                            break;

                            case GoogleMap.MAP_TYPE_NORMAL: {
                                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                satelliteButton.setImageResource(R.mipmap.ic_satellite_on);
                            }
                            break;
                        }
                    }
                });
                // Starts in normal mode, matching a state the satellite toggle knows how to switch
                // from.
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.getUiSettings().setCompassEnabled(false);
                map.clear();
                // If neither location permission is granted, the callback returns here. The
                // my-location layer, the custom info window and the initial camera move are then
                // all skipped.
                if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        &&
                        getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled(true);
                // Builds a fresh info window view each time a marker is tapped, filled from the
                // JSON stored in the marker title.
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        View view = getLayoutInflater().inflate(R.layout.info_window_marker_connectivity, null);


                        TextView tV_Label1 = view.findViewById(R.id.label_1);
                        TextView tV_Label2 = view.findViewById(R.id.value_1);
                        TextView tV_Label3 = view.findViewById(R.id.label_2);
                        TextView tV_Label4 = view.findViewById(R.id.value_2);
                        TextView tV_Label5 = view.findViewById(R.id.label_3);
                        TextView tV_Label6 = view.findViewById(R.id.value_3);
                        TextView tV_Label9 = view.findViewById(R.id.label_4);
                        TextView tV_Label10 = view.findViewById(R.id.value_4);
                        TextView tV_Label11 = view.findViewById(R.id.label_5);
                        TextView tV_Label12 = view.findViewById(R.id.value_5);

                        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout_1);
                        LinearLayout layout3 = (LinearLayout) view.findViewById(R.id.layout_3);
                        LinearLayout layout4 = (LinearLayout) view.findViewById(R.id.layout_4);
                        LinearLayout layout5 = (LinearLayout) view.findViewById(R.id.layout_5);

                        try {
                            // Tries the title as a network reading first. Technologies other than
                            // 2G, 3G and 4G match no case and leave the inflated labels as they
                            // are.
                            NetworkData network = new JsonMapper().fromJson(marker.getTitle(), NetworkData.class);

                            switch (network.getTechnology()) {

                                case "2G":

                                    tV_Label1.setText("Cell ID: ");
                                    tV_Label2.setText(network.getCid());
                                    tV_Label3.setText("LAC: ");
                                    tV_Label4.setText(network.getLac_tac());
                                    tV_Label5.setText("Band: ");
                                    tV_Label6.setText(network.getBand());
                                    tV_Label9.setText("Lan Mobile: ");
                                    tV_Label10.setText(network.getLanMobile());
                                    tV_Label11.setText("Signal: ");
                                    tV_Label12.setText(network.getGsmRxLev() + " dB/m");

                                    break;

                                case "3G":

                                    tV_Label1.setText("Cell ID: ");
                                    tV_Label2.setText(network.getCid());
                                    tV_Label3.setText("LAC: ");
                                    tV_Label4.setText(network.getLac_tac());
                                    tV_Label5.setText("Band: ");
                                    tV_Label6.setText(network.getBand());
                                    tV_Label9.setText("Lan Mobile: ");
                                    tV_Label10.setText(network.getLanMobile());
                                    tV_Label11.setText("Signal: ");
                                    tV_Label12.setText(network.getWcdmaRscp() + " dB/m");

                                    break;

                                case "4G":

                                    tV_Label1.setText("Cell ID: ");
                                    tV_Label2.setText(network.getCid());
                                    tV_Label3.setText("eNB: ");
                                    tV_Label4.setText(network.getLteEnb());
                                    tV_Label5.setText("Band: ");
                                    tV_Label6.setText(network.getBand());
                                    tV_Label9.setText("Lan Mobile: ");
                                    tV_Label10.setText(network.getLanMobile());
                                    tV_Label11.setText("Signal: ");
                                    tV_Label12.setText(network.getLteRsrp() + " dB/m");

                                    break;
                            }

                        } catch (Exception e) {
                            // When the network parse throws, the title is tried as a Wi-Fi
                            // reading, which fills the SSID, RSSI and link-speed rows.
                            e.printStackTrace();

                            try {
                                WifiData wifi = new JsonMapper().fromJson(marker.getTitle(), WifiData.class);
                                tV_Label1.setText("SSID: ");
                                tV_Label2.setText(wifi.getSsid());
                                tV_Label5.setText("Rssi: ");
                                tV_Label6.setText(wifi.getRssi() + " dB/m");
                                tV_Label9.setText("Link Speed: ");
                                tV_Label10.setText(wifi.getLinkSpeed() + " Mbps");
                            } catch (Exception ex) {
                                ex.printStackTrace();

                                // When both parses fail, the raw title text is shown in the first
                                // value field and the later rows are hidden.
                                if (marker.getTitle() != null)
                                    tV_Label2.setText(marker.getTitle());

                                layout3.setVisibility(View.GONE);
                                layout4.setVisibility(View.GONE);
                                layout5.setVisibility(View.GONE);

                            }

                        }

                        return view;
                    }

                    // Defines an contents for the infowindow
                    @Override
                    public View getInfoContents(Marker arg0) {
                        // The maps API only consults this when getInfoWindow returns null, which
                        // it never does here.
                        return null;
                    }

                });


                try
                {
                    // Flies to the last known position, at zoom 16, north-up, tilted 45 degrees,
                    // over two seconds. Position text that does not parse is caught and the camera
                    // stays put.
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder()
                                    .target(new LatLng(Double.valueOf(PositionService.getLatitude()), Double.valueOf(PositionService.getLongitude())))
                                    .zoom(16.0f)
                                    .bearing(0.0f)
                                    .tilt(45.0f)
                                    .build()), 2000, null);

                } catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        });
        // Uses the child fragment manager, so the map's lifecycle follows this fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.map_frameLayout, this.mapFragment).commit();
    }

    /**
     * Turns the threshold bands stored in the lan_mobile_json preference into per-level icon maps
     * for 2G, 3G, 4G and WiFi. Bands with any other technology are ignored.
     */
    private void loadThresholdIcons() {
        try {
            icons2G = new HashMap();
            icons3G = new HashMap();
            icons4G = new HashMap<Integer, BitmapDescriptor>();
            iconsWifi = new HashMap<Integer, BitmapDescriptor>();


            ArrayList<ThresholdConfig> thresholds = (ArrayList<ThresholdConfig>) new JsonMapper().fromJson(AppUtils.getPrefString(getActivity(), "lan_mobile_json"), new TypeToken<ArrayList<ThresholdConfig>>() {
            }.getType());

            for (ThresholdConfig threshold : thresholds) {

                switch (threshold.getTechnology()) {
                    case "2G":
                        // Fills each whole level from max down to min + 1, so max is inclusive and
                        // min is exclusive. Example: min -100, max -90 fills keys -90 through -99,
                        // and -100 is left to the band below.
                        for (int i = threshold.getMax(); i > threshold.getMin(); i--) {
                            // Calls createMarkerIcon for every key, so each level in a band gets
                            // its own bitmap. Wide bands cost one bitmap per level.
                            icons2G.put(i, createMarkerIcon(threshold.getTechnology(), threshold.getColour()));
                        }
                        break;
                    case "3G":
                        for (int i = threshold.getMax(); i > threshold.getMin(); i--) {
                            icons3G.put(i, createMarkerIcon(threshold.getTechnology(), threshold.getColour()));
                        }

                        break;
                    case "4G":
                        for (int i = threshold.getMax(); i > threshold.getMin(); i--) {
                            icons4G.put(i, createMarkerIcon(threshold.getTechnology(), threshold.getColour()));
                        }

                        break;
                    case "WiFi":
                        for (int i = threshold.getMax(); i > threshold.getMin(); i--) {
                            iconsWifi.put(i, createMarkerIcon(threshold.getTechnology(), threshold.getColour()));
                        }

                        break;
                    default:
                        break;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Looks up the rounded level in the 2G map. A null level, or one outside every band, gives the
     * grey 2G icon. Text that is not a whole number throws NumberFormatException to the caller.
     */
    private BitmapDescriptor iconSelect2G(NetworkData networkData) {
        BitmapDescriptor finalMarkerIcon = null;

        if (networkData.getGsmRxLev() != null) {

            int currLevel = Integer.valueOf(networkData.getGsmRxLev());
            switch (currLevel) {
                default:
                    finalMarkerIcon = icons2G.get(currLevel);
                    if (finalMarkerIcon == null)
                        finalMarkerIcon = loadMarkerIcon(getActivity(), R.drawable.marker_2g_grey_512);

                    break;
            }
        } else
            finalMarkerIcon = loadMarkerIcon(getActivity(), R.drawable.marker_2g_grey_512);
        return finalMarkerIcon;
    }

    /**
     * Same lookup as iconSelect2G, using the WCDMA RSCP value and the 3G map.
     */
    private BitmapDescriptor iconSelect3G(NetworkData networkData) {
        BitmapDescriptor finalMarkerIcon = null;

        if (networkData.getWcdmaRscp() != null) {

            int currLevel = Integer.valueOf(networkData.getWcdmaRscp());
            switch (currLevel) {
                default:
                    finalMarkerIcon = icons3G.get(currLevel);
                    if (finalMarkerIcon == null)
                        finalMarkerIcon = loadMarkerIcon(getActivity(), R.drawable.marker_3g_grey_512);

                    break;
            }
        } else
            finalMarkerIcon = loadMarkerIcon(getActivity(), R.drawable.marker_3g_grey_512);
        return finalMarkerIcon;
    }

    /**
     * Same lookup as iconSelect2G, using the LTE RSRP value and the 4G map.
     */
    private BitmapDescriptor iconSelect4G(NetworkData networkData) {
        BitmapDescriptor finalMarkerIcon = null;

        if (networkData.getLteRsrp() != null) {

            int currLevel = Integer.valueOf(networkData.getLteRsrp());
            switch (currLevel) {
                default:
                    finalMarkerIcon = icons4G.get(currLevel);
                    if (finalMarkerIcon == null)
                        finalMarkerIcon = loadMarkerIcon(getActivity(), R.drawable.marker_4g_grey_512);

                    break;
            }
        } else
            finalMarkerIcon = loadMarkerIcon(getActivity(), R.drawable.marker_4g_grey_512);
        return finalMarkerIcon;
    }

    /**
     * Same lookup as iconSelect2G, using RSSI and the Wi-Fi map, with the grey Wi-Fi icon as
     * fallback.
     */
    private BitmapDescriptor iconSelectWifi(WifiData wifiData) {
        BitmapDescriptor finalMarkerIcon = null;

        if (wifiData.getRssi() != null) {

            int currLevel = Integer.valueOf(wifiData.getRssi());
            switch (currLevel) {

                default:
                    finalMarkerIcon = iconsWifi.get(currLevel);
                    if (finalMarkerIcon == null)
                        finalMarkerIcon = loadMarkerIcon(getActivity(), R.drawable.marker_wifi_grey_512);

                    break;
            }
        } else
            finalMarkerIcon = loadMarkerIcon(getActivity(), R.drawable.marker_wifi_grey_512);
        return finalMarkerIcon;
    }

    /**
     * Checks only the GPS provider. When it is off, the dialog offers the location settings and
     * false stops the begin click from starting a test.
     */
    private boolean checkGpsEnabled() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnabled)
            return true;

        showGpsDialog();
        return false;
    }

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("START_IDLE_TEST");
        filter.addAction("NOTE_UPDATED");
        filter.addAction("STOP_TEST");
        filter.addAction("SHOW_TEST_DETAILS");

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver. This call
        // is paired with the unregister in onPause.
        ContextCompat.registerReceiver(getActivity(), statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Maps a technology label to its toggle flag. Airplane, emergency-only and out-of-service
     * share the no-service flag, and any other label returns false.
     */
    private boolean isTechnologyVisible(String technology) {
        switch (technology) {
            case "2G":
                return show2G;
            case "3G":
                return show3G;
            case "4G":
                return show4G;
            case "WiFi":
                return showWifi;
            case "Emergency Only":
            case "Airplane Mode":
            case "Out of Service":
                return showNoService;
        }
        return false;
    }

    /**
     * The note applies to the current or next run only: resetTestUi clears it when a run ends.
     */
    private void showNoteDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout container = new LinearLayout(getActivity());

        final float scale = getResources().getDisplayMetrics().density;
        // Converts dp margins to pixels, rounding to the nearest pixel. Example: at density 2.0,
        // 20 dp gives 40 px and 25 dp gives 50 px.
        lp.setMarginStart((int) (20 * scale + 0.5f));
        lp.setMarginEnd((int) (25 * scale + 0.5f));
        // Caps the input at half the screen height stored by MainActivity, so long notes scroll.
        input.setMaxHeight((MainActivity.screenHeight / 2));
        input.setLayoutParams(lp);
        input.setFocusable(true);

        if (userNote != null)
            input.setText(userNote);

        // Puts the cursor after any existing note so typing adds to it.
        input.setSelection(input.getText().length());
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(input);

        alertDialogBuilder.setView(container);
        alertDialogBuilder.setTitle("Add Note");
        alertDialogBuilder.setMessage("This note will be added only on current test");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setIcon(R.mipmap.ic_note_blue);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the text as typed. Clearing the field stores an empty string, not null.
                userNote = input.getText().toString();
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();
        // Focus and a forced keyboard are requested after show, so the keyboard opens against the
        // visible dialog.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * Not cancelable. Its positive button opens the system location settings without starting the
     * test, so the user must press begin again.
     */
    private void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_gps_blue);
        builder.setTitle("Location disabled")
                .setMessage("Please enable GPS Location before start test")
                .setCancelable(false)
                .setPositiveButton("Enable location",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Shows the summary of the given run. It expects the JSON strings written after the collection
     * loop, so it only works once a run has finished its loop.
     */
    private void showTestDetails(IdleTestData idletest) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(true);
        AlertDialog dialog = alertDialogBuilder.create();

        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.popup_test_result_idle, null);

        TextView eventId_textView = dialogLayout.findViewById(R.id.idEvent_textView);
        TextView eventIdLabel = dialogLayout.findViewById(R.id.label_idevent);
        // The event id row is hidden, since this summary holds no event id.
        eventId_textView.setVisibility(View.GONE);
        eventIdLabel.setVisibility(View.GONE);

        TextView duration = dialogLayout.findViewById(R.id.value_1);
        TextView totalSamples = dialogLayout.findViewById(R.id.value_2);
        TextView cellChanges = dialogLayout.findViewById(R.id.value_3);
        TextView technologyChanges = dialogLayout.findViewById(R.id.value_4);
        TextView technologies = dialogLayout.findViewById(R.id.value_5);
        TextView samples = dialogLayout.findViewById(R.id.value_6);

        duration.setText(idletest.getDuration()+" sec");
        totalSamples.setText(""+idletest.getNumSample());
        cellChanges.setText(""+idletest.getNumberOfCellChange());
        technologyChanges.setText("" + idletest.getNumberOfTechnologyChange());
        // Strips the list and map brackets and puts each entry on its own line. Example: a list
        // text [a,b] shows as a and b on two lines.
        technologies.setText("" + idletest.getTechnologies().replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(",","\n"));
        samples.setText("" + idletest.getSamplesForTechnology().replaceAll("\\{","").replaceAll("\\}","").replaceAll(",","\n"));


        dialog.setView(dialogLayout);
        dialog.setTitle("Idle Test Result");
        dialog.setIcon(R.mipmap.ic_idle);
        dialog.show();

    }


    /**
     * Builds the duration picker dialog. The same-position checkbox saves on each change, apart
     * from the OK button.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(true);
        settingsDialog = alertDialogBuilder.create();

        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.popup_idle_settings, null);
        samePositionCheckBox = dialogLayout.findViewById(R.id.samePosition_checkBox);
        samePositionCheckBox.setChecked(AppUtils.getPrefBoolean(getActivity(), "idle_collect_same_position"));
        samePositionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getActivity(), "idle_collect_same_position", isChecked);
            }
        });

        hoursPicker = dialogLayout.findViewById(R.id.numberPicker_hours);
        minutesPicker = dialogLayout.findViewById(R.id.numberPicker_minutes);
        secondsPicker = dialogLayout.findViewById(R.id.numberPicker_seconds);

        // Limits the duration to at most 5 h 59 min 59 s.
        hoursPicker.setMaxValue(5);
        hoursPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        secondsPicker.setMinValue(0);

        hoursPicker.setValue(AppUtils.getPrefInt(getActivity(), "idle_hour"));
        minutesPicker.setValue(AppUtils.getPrefInt(getActivity(), "idle_minute"));
        secondsPicker.setValue(AppUtils.getPrefInt(getActivity(), "idle_second"));


        settingsDialog.setView(dialogLayout);
        settingsDialog.setCancelable(false);
        settingsDialog.setTitle("Idle Settings");
        settingsDialog.setIcon(R.mipmap.ic_idle);
        settingsDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An all-zero duration is rejected with a toast, but the dialog still closes and
                // the previous duration stays in effect.
                if (hoursPicker.getValue() == 0 && minutesPicker.getValue() == 0 && secondsPicker.getValue() == 0) {
                    Toast.makeText(getActivity(), "Invalid Duration", Toast.LENGTH_LONG).show();

                } else {
                    hours = hoursPicker.getValue();
                    AppUtils.putPrefInt(getActivity(), "idle_hour", hours);

                    minutes = minutesPicker.getValue();
                    AppUtils.putPrefInt(getActivity(), "idle_minute", minutes);

                    seconds = secondsPicker.getValue();
                    AppUtils.putPrefInt(getActivity(), "idle_second", seconds);
                }
                settingsDialog.dismiss();
            }
        });
        settingsDialog.show();
    }


    /**
     * Adapts the parsed threshold bands to the legend list, one row per band, with its marker icon
     * and label.
     */
    class LegendAdapter extends BaseAdapter {
        private List<ThresholdConfig> thresholds;
        private LayoutInflater inflater = null;

        public LegendAdapter(List<ThresholdConfig> thresholds) {
            this.thresholds = thresholds;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return thresholds.size();
        }

        public Object getItem(int position) {
            return thresholds.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled row view when one is given and only inflates when it is null.
         */
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_threshold_legend, null);
            }
            ImageView imageview = (ImageView) view.findViewById(R.id.image);
            TextView text = view.findViewById(R.id.title);

            imageview.setImageResource(getMarkerResId(thresholds.get(position).getTechnology(),
                    thresholds.get(position).getColour()));

            text.setText(thresholds.get(position).getLabel());

            return view;
        }
    }

    /**
     * Parses the thresholds again from preferences each time the legend opens, so it always shows
     * the stored bands.
     */
    private void showThresholdsLegend() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(true);
        AlertDialog dialog = alertDialogBuilder.create();
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.popup_thresholds_legend, null);

        ListView lV_thresholds = dialogLayout.findViewById(R.id.thresholds_listView);

        ArrayList<ThresholdConfig> thresholds = (ArrayList<ThresholdConfig>) new JsonMapper().fromJson(AppUtils.getPrefString(getActivity(), "lan_mobile_json"), new TypeToken<ArrayList<ThresholdConfig>>() {
        }.getType());

        LegendAdapter adapter = new LegendAdapter(thresholds);
        lV_thresholds.setAdapter(adapter);

        dialog.setView(dialogLayout);
        dialog.setTitle("Thresholds");
        dialog.setIcon(R.mipmap.ic_idle);
        dialog.setView(dialogLayout);
        dialog.show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads the saved duration, then wires the buttons, the map and the icon maps. The map and
        // icons are only ready later, when the map callback runs.
        View view = inflater.inflate(R.layout.fragment_idletest, container, false);

        hours = AppUtils.getPrefInt(getActivity(), "idle_hour");
        minutes = AppUtils.getPrefInt(getActivity(), "idle_minute");
        seconds = AppUtils.getPrefInt(getActivity(), "idle_second");

        totalTimeText = (TextView) view.findViewById(R.id.totalTime_textView);
        remainingTimeText = (TextView) view.findViewById(R.id.remainingTime_textView);
        // The infinity sign is the idle placeholder, shown until a countdown tick replaces it.
        remainingTimeText.setText("∞");

        noteButton = (ImageButton) view.findViewById(R.id.note_imageButton);
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteDialog();
            }
        });

        beginButton = (Button) view.findViewById(R.id.btnBegin);

        beginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A test starts only if no cyclic speed test or background test is running, GPS is
                // enabled and no idle test is already running. The first two cases show a toast;
                // the others do nothing or show the GPS dialog.
                if (!PermissionHelper.isCyclicSpeedTestRunning(getActivity())) {
                    if (!PermissionHelper.isBackgroundTestRunning(getActivity())) {
                        if (checkGpsEnabled() && !testRunning) {
                            // Removes the previous run's markers from the map. This fails if the
                            // map callback has not run yet.
                            googleMap.clear();

                            Log.d("IdleTestFragment", "IDLE TEST RUNNING...");
                            Log.d("IdleTestFragment", "userNote: " + userNote);

                            // Must come before the task starts, because doInBackground loops only
                            // while testRunning is true.
                            setTestingUi();
                            NetSpeedService.resetPeaks();
                            NetSpeedService.resetTotals();

                            if (timerTask != null)
                                timerTask.cancel();

                            startTime = System.currentTimeMillis();
                            remainingTimeText.setText("∞");

                            Handler handler = new Handler(Looper.getMainLooper());
                            // Created before the task so the background loop and its posted
                            // runnables write into this run's instance.
                            testData = new IdleTestData();

                            // Publishes the idle status that the background loop then copies into
                            // each sample's tag.
                            EventManager.broadcastStatus(getActivity(), "IDLE_TEST");

                            collectTask = new CollectDataTask(getActivity(), "IDLE_TEST", null);
                            // Uses the thread pool executor, so the long-running loop does not
                            // block other AsyncTasks on the default serial executor.
                            collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            // Hours, minutes and seconds in milliseconds, plus one extra second.
                            // Example: 0 h 1 min 30 s gives 90000 + 1000 = 91000. The product is
                            // computed as an int before widening, so it stays exact only up to
                            // 2147483 seconds.
                            final long totalMillis=(long)(((hours * 60 * 60) + (minutes * 60) + seconds) * 1000) + 1000 ;

                            countDownTimer = new CountDownTimer(totalMillis, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    remainingTimeText.setText(AppUtils.formatDuration(millisUntilFinished));
                                    // Elapsed time shown as total minus remaining plus one second.
                                    // With the extra second in totalMillis, the display starts
                                    // near one second.
                                    totalTimeText.setText(AppUtils.formatDuration(totalMillis - millisUntilFinished + 1000));
                                }

                                // Ends the test when time runs out. The loop then exits and the
                                // task uploads the results.
                                public void onFinish() {
                                    remainingTimeText.setText("∞");
                                    endTest();
                                    countDownTimer.cancel();
                                }

                            }.start();
                        }
                    } else
                        Toast.makeText(getActivity(), R.string.error_background_test_running, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), R.string.error_cyclic_speed_test_running, Toast.LENGTH_LONG).show();

            }
        });


        // Stops early. It cancels the timer and clears the flag; the task finishes the upload and
        // onPostExecute resets the button.
        beginButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (timerTask != null)
                    timerTask.cancel();

                if (countDownTimer != null)
                    countDownTimer.cancel();

                tickCount = 0;
                remainingTimeText.setText("∞");

                endTest();

                return true;
            }
        });

        sendProgressBar = (ProgressBar) view.findViewById(R.id.sendResult_progressBar);

        samplesText = (TextView) view.findViewById(R.id.samples_textView);

        samples2GText = (TextView) view.findViewById(R.id.samples2G_textView);

        samples3GText = (TextView) view.findViewById(R.id.samples3G_textView);

        samples4GText = (TextView) view.findViewById(R.id.samples4G_textView);

        samplesWifiText = (TextView) view.findViewById(R.id.samplesWiFi_textView);

        samplesNoServiceText = (TextView) view.findViewById(R.id.samplesNoService_textView);

        // Must run after the satellite button is assigned below? No: the ready callback runs
        // later, by which time satelliteButton is set further down this method.
        setupMap();

        settingButton = (ImageButton) view.findViewById(R.id.setting_imageButton);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are locked during a run, so the duration and same-position preference
                // cannot change under a running task.
                if (!testRunning)
                    showSettingsDialog();
                else
                    Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();

            }
        });

        satelliteButton = (ImageButton) view.findViewById(R.id.buttonSatellite);
        legendButton = (ImageButton) view.findViewById(R.id.buttonLegend);


        noServiceButton = (ImageButton) view.findViewById(R.id.showNoService_imageButton);
        show2GButton = (ImageButton) view.findViewById(R.id.show2G_imageButton);
        show3GButton = (ImageButton) view.findViewById(R.id.show3G_imageButton);
        btnShow4G = (ImageButton) view.findViewById(R.id.show4G_imageButton);
        btnShowWifi = (ImageButton) view.findViewById(R.id.showWiFi_imageButton);

        noServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle flips its flag, swaps the button image to show the state, and
                // reapplies visibility to every stored marker.
                showNoService = !showNoService;
                if (showNoService)
                    noServiceButton.setImageResource(R.mipmap.ic_no_service);
                else
                    noServiceButton.setImageResource(R.mipmap.ic_no_connection_off);
                refreshMarkerVisibility();

            }
        });

        show2GButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show2G = !show2G;
                if (show2G)
                    show2GButton.setImageResource(R.mipmap.gsm_g);
                else
                    show2GButton.setImageResource(R.mipmap.gsm);
                refreshMarkerVisibility();

            }
        });

        show3GButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show3G = !show3G;
                if (show3G)
                    show3GButton.setImageResource(R.mipmap.wcdma_g);
                else
                    show3GButton.setImageResource(R.mipmap.wcdma);
                refreshMarkerVisibility();

            }
        });

        btnShow4G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show4G = !show4G;
                if (show4G)
                    btnShow4G.setImageResource(R.mipmap.lte_g);
                else
                    btnShow4G.setImageResource(R.mipmap.lte);
                refreshMarkerVisibility();

            }
        });

        btnShowWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWifi = !showWifi;
                if (showWifi)
                    btnShowWifi.setImageResource(R.mipmap.ic_wifi_green);
                else
                    btnShowWifi.setImageResource(R.mipmap.ic_wifi_grey);
                refreshMarkerVisibility();

            }
        });

        legendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThresholdsLegend();
            }
        });

        // BitmapDescriptorFactory needs the Maps SDK initialised, so this comes before
        // loadThresholdIcons builds its descriptors.
        MapsInitializer.initialize(this.getActivity());
        // Runs on the main thread and draws one bitmap for each level covered by the thresholds.
        loadThresholdIcons();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Cancels the countdown and clears testRunning so the collection task ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        endTest();

        if (countDownTimer != null)
            countDownTimer.cancel();

        if (timerTask != null)
            timerTask.cancel();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registerStatusReceiver in onResume, so broadcasts are not handled while the
        // fragment is paused.
        getActivity().unregisterReceiver(statusReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        registerStatusReceiver();
    }

}
