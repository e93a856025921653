/*
 * Shows the connectivity test samples of one event on a Google map and lets the user filter them
 * by outcome. onCreate binds the views and filter buttons, then initMap attaches a map fragment.
 * Once the map is ready, its callback sets up the satellite toggle and info windows and starts
 * ConnectivityTestTask. The task posts a form request off the main thread, then posts the counters
 * and one marker per sample back to the main thread, sorting each marker into the success,
 * no-internet or no-connection list. The filter buttons flip the show flags, which isMarkerVisible
 * reads for new markers and refreshMarkerVisibility applies to stored ones.
 */
package com.mitavan.smartagentpro.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.settings.AppUtils;
import app.settings.HttpUtil;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.ConnectivityData;
import com.mitavan.smartagentpro.models.ConnectivityTestData;
import com.mitavan.smartagentpro.models.ServerResponseConnectivityTest;
import com.mitavan.smartagentpro.services.PositionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConnectivityTestHistoryActivity extends AppCompatActivity {

    private MapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * Each filter button flips one show flag; the satellite button is wired only once the map is
     * ready.
     */
    ImageButton satelliteButton, noInternetFilterButton, noConnectionFilterButton, successFilterButton;
    /**
     * The three show flags start true so every outcome is drawn at first; they are read both when
     * a marker is created and when a filter button is clicked.
     */
    boolean showNoConnection = true;
    boolean showNoInternet = true;
    boolean showSuccess = true;
    /**
     * Markers are grouped by outcome so a filter click can change visibility without redrawing;
     * these lists are filled only by runnables run on the main thread and read by click handlers
     * on that same thread.
     */
    private ArrayList<Marker> successMarkers = new ArrayList<>();
    private ArrayList<Marker> noInternetMarkers = new ArrayList<>();
    private ArrayList<Marker> noConnectionMarkers = new ArrayList<>();
    /**
     * This is the event whose samples are requested, sent as idEventData; it stays 0 when the
     * launching intent has no such extra.
     */
    int eventId = 0;
    TextView samplesView, noInternetView, noConnectionView;

    /**
     * Picks the flag for a sample from its Y/N codes. Connection Y with internet N uses
     * showNoInternet, and any connection N uses showNoConnection. Every other pair, such as Y/Y,
     * uses showSuccess. Both arguments must be non-null because equals is called on them.
     */
    private boolean isMarkerVisible(String connection, String internet) {
        boolean isVisible;

        if ((connection.equals("Y")) && (internet.equals("N"))) {
            isVisible = this.showNoInternet;
        } else {
            if (connection.equals("N")) {
                isVisible = this.showNoConnection;
            } else {
                isVisible = this.showSuccess;
            }
        }
        return isVisible;
    }

    /**
     * Renders a drawable resource into a 100 by 100 pixel ARGB bitmap so marker drawables appear
     * at a fixed size. On any failure, such as a missing resource, it logs the stack trace and
     * returns null.
     */
    private BitmapDescriptor createMarkerIcon(Context context, int drawableId) {
        try {
            Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            // The bounds match the bitmap size so the drawable is scaled to fill the whole canvas.
            drawable.setBounds(0, 0, 100, 100);
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Applies the current flags to markers already on the map; markers added later get their state
     * from isMarkerVisible instead.
     */
    private void refreshMarkerVisibility() {

        for (Marker marker : this.successMarkers) {
            marker.setVisible(this.showSuccess);
        }

        for (Marker marker : this.noConnectionMarkers) {
            marker.setVisible(this.showNoConnection);
        }

        for (Marker marker : this.noInternetMarkers) {
            marker.setVisible(this.showNoInternet);
        }

    }

    /**
     * Looks up the counters and buttons and wires the three filter buttons. Each click toggles its
     * flag, swaps the button image between on and off, and reapplies visibility to existing
     * markers. This must run after setContentView, because findViewById needs the inflated layout.
     */
    private void bindViews() {
        samplesView = findViewById(R.id.samples_textView);
        noInternetView = findViewById(R.id.nointernet_textView);
        noConnectionView = findViewById(R.id.noconnection_textView);
        satelliteButton = findViewById(R.id.buttonSatellite);
        noInternetFilterButton = findViewById(R.id.onlyNoInternet_imageButton);
        noConnectionFilterButton = findViewById(R.id.onlyNoConnection_imageButton);
        successFilterButton = findViewById(R.id.onlySuccess_imageButton);

        successFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSuccess = (!showSuccess);

                if (showSuccess) {
                    successFilterButton.setImageResource(R.mipmap.ic_connectivity_on); // button activate
                } else {
                    successFilterButton.setImageResource(R.mipmap.ic_connectivity_off); // button deactivate
                }

                refreshMarkerVisibility();
            }
        });

        noInternetFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNoInternet = (!showNoInternet);
                if (showNoInternet) {
                    noInternetFilterButton.setImageResource(R.mipmap.ic_no_internet_on); // button activate
                } else {
                    noInternetFilterButton.setImageResource(R.mipmap.ic_no_internet_off); // button deactivate
                }

                refreshMarkerVisibility();
            }
        });
        noConnectionFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNoConnection = (!showNoConnection);
                if (showNoConnection) {
                    noConnectionFilterButton.setImageResource(R.mipmap.ic_no_connection_on); // button activate
                } else {
                    noConnectionFilterButton.setImageResource(R.mipmap.ic_no_connection_off); // button deactivate
                }

                refreshMarkerVisibility();
            }
        });
    }
    /**
     * Creates the map fragment and registers the ready callback. The callback, not this method,
     * configures the map and starts the data load, so the task never runs before googleMap is set.
     */
    private void initMap() {
        // Create the map fragment and wait for the map asynchronously
        mapFragment = MapFragment.newInstance();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap controller) {
                // The task and the info window adapter use this field, so it must be set before
                // the task starts below.
                googleMap = controller;

                // Satellite button
                satelliteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles only between normal and hybrid; any other map type matches no
                        // case and the click does nothing. The map is set to normal just below, so
                        // the first click turns on hybrid.
                        switch (controller.getMapType()) {
                            case GoogleMap.MAP_TYPE_NORMAL:
                                controller.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                satelliteButton.setImageResource(R.mipmap.ic_satellite_on); // button activate
                                break;

                            case GoogleMap.MAP_TYPE_HYBRID:
                                controller.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                satelliteButton.setImageResource(R.mipmap.ic_satellite_off); // button deactivate
                                break;
                        }
                    }
                });

                controller.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                controller.getUiSettings().setCompassEnabled(false);
                controller.clear();

                // Show the device location only if a location permission was granted
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // setMyLocationEnabled throws a SecurityException without a location
                    // permission, which is why the fine or coarse check guards it.
                    controller.setMyLocationEnabled(true);
                }

                // Returning null from getInfoWindow keeps the map's default window frame and makes
                // it ask getInfoContents for the body.
                controller.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        // A fresh view is inflated for each marker tap. Its five label/value rows
                        // are filled according to the sample's technology.
                        View view = getLayoutInflater().inflate(R.layout.info_window_marker_connectivity, null);

                        TextView label1 = view.findViewById(R.id.label_1);
                        TextView value1 = view.findViewById(R.id.value_1);
                        TextView label2 = view.findViewById(R.id.label_2);
                        TextView value2 = view.findViewById(R.id.value_2);
                        TextView label3 = view.findViewById(R.id.label_3);
                        TextView value3 = view.findViewById(R.id.value_3);
                        TextView label4 = view.findViewById(R.id.label_4);
                        TextView value4 = view.findViewById(R.id.value_4);
                        TextView label5 = view.findViewById(R.id.label_5);
                        TextView value5 = view.findViewById(R.id.value_5);

                        LinearLayout layout1 = view.findViewById(R.id.layout_1);
                        LinearLayout layout3 = view.findViewById(R.id.layout_3);
                        LinearLayout layout4 = view.findViewById(R.id.layout_4);
                        LinearLayout layout5 = view.findViewById(R.id.layout_5);

                        ConnectivityData data;
                        try {
                            // Each marker title holds the whole sample as JSON, written by the
                            // task. A title that is not a JSON object, such as the bare technology
                            // name set for unknown technologies, makes Gson throw and sends
                            // control to the fallback below.
                            data = new Gson().fromJson(marker.getTitle(), ConnectivityData.class);
                        } catch (Exception e) {

                            // The fallback shows the raw title in the first row and hides rows 3
                            // to 5, leaving only rows 1 and 2 in the window.
                            if (marker.getTitle()!=null)
                            {
                                value1.setText(marker.getTitle());
                            }

                            layout3.setVisibility(View.GONE);
                            layout4.setVisibility(View.GONE);
                            layout5.setVisibility(View.GONE);

                            e.printStackTrace();
                            return view;
                        }

                        // Row contents depend on the technology. WiFi shows SSID, LAN mobile and
                        // link speed. 2G and 3G show cell ID, LAC, band, LAN mobile and a signal
                        // value from the GSM RxLev or WCDMA RSCP field. 4G shows eNB in place of
                        // LAC and uses LTE RSRP. Other values match no case and keep the inflated
                        // defaults.
                        switch (data.getTechnology()) {
                            case "WiFi":
                                label1.setText("SSID: ");
                                value1.setText(data.getWifiData().getSsid());
                                label3.setText("Lan Mobile: ");
                                value3.setText(data.getWifiData().getLanMobile());
                                label4.setText("Link Speed: ");
                                value4.setText(data.getWifiData().getLinkSpeed() + " Mbps");
                                break;

                            case "2G":
                                label1.setText("Cell ID: ");
                                value1.setText(data.getNetworkData().getCid());
                                label2.setText("LAC: ");
                                value2.setText(data.getNetworkData().getLac_tac());
                                label3.setText("Band: ");
                                value3.setText(data.getNetworkData().getBand());
                                label4.setText("Lan Mobile: ");
                                value4.setText(data.getNetworkData().getLanMobile());
                                label5.setText("Signal: ");

                                value5.setText(data.getNetworkData().getGsmRxLev() + " dB/m");
                                break;
                            case "3G":
                                label1.setText("Cell ID: ");
                                value1.setText(data.getNetworkData().getCid());
                                label2.setText("LAC: ");
                                value2.setText(data.getNetworkData().getLac_tac());
                                label3.setText("Band: ");
                                value3.setText(data.getNetworkData().getBand());
                                label4.setText("Lan Mobile: ");
                                value4.setText(data.getNetworkData().getLanMobile());
                                label5.setText("Signal: ");

                                value5.setText(data.getNetworkData().getWcdmaRscp() + " dB/m");
                                break;
                            case "4G":
                                label1.setText("Cell ID: ");
                                value1.setText(data.getNetworkData().getCid());
                                label2.setText("eNB: ");
                                value2.setText(data.getNetworkData().getLteEnb());
                                label3.setText("Band: ");
                                value3.setText(data.getNetworkData().getBand());
                                label4.setText("Lan Mobile: ");
                                value4.setText(data.getNetworkData().getLanMobile());
                                label5.setText("Signal: ");

                                value5.setText(data.getNetworkData().getLteRsrp() + " dB/m");
                                break;
                        }

                        return view;
                    }
                });
                // The task starts only here, once the map exists, because it draws on googleMap.
                // The thread-pool executor lets it run alongside other AsyncTasks instead of
                // waiting on the shared serial executor.
                new ConnectivityTestHistoryActivity.ConnectivityTestTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }

        });

        // Adds the fragment to the "map_frameLayout" container
        getFragmentManager().beginTransaction().replace(R.id.map_frameLayout, mapFragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_connectivity);
        // The up arrow enabled here is handled in onOptionsItemSelected, which routes it to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // bindViews must come before initMap because the map callback attaches a listener to
        // satelliteButton.
        bindViews();
        initMap();

        Intent intent = getIntent();
        // Reading the extra after initMap still reaches the task in time. The fragment commit and
        // the map callback that starts the task both run after onCreate returns.
        if (intent.hasExtra("idEventData")) eventId = intent.getIntExtra("idEventData", 0);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item reaches the code below the switch. The default case returns the
        // superclass result, while the empty home case falls out of the switch to go back.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the event's samples in stages. onPreExecute reads the server URL and shows a progress
     * dialog. doInBackground fetches and parses the response and posts drawing work to the main
     * thread. onPostExecute dismisses the dialog and fits the camera to the drawn markers.
     */
    private class ConnectivityTestTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String idClient, serverUrl;
        /**
         * Collects each marker position in the posted runnables; onPostExecute builds it to frame
         * all samples. Both use it on the main thread.
         */
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        @Override
        protected String doInBackground(String... input) {

            // The form fields are the action name and the event ID as text, for example "0" when
            // no extra was passed.
            Map<String, String> parameters = new HashMap<>();
            String responseData;
            parameters.put("action", "getConnectivityTestInfo");
            parameters.put("idEventData", ""+eventId);

            try {

                // serverUrl comes from preferences and is joined directly with the path, so it
                // needs its trailing slash. The returned map is read through its codeResponse and
                // bodyResponse entries.
                Map<String, String> response = HttpUtil.postFormParams((serverUrl + "mobile/interface.php"), parameters);

                // draw the samples only on a successful response
                if (response.get("codeResponse").equals("200")) {
                    responseData = response.get("bodyResponse");

                    // Map and view calls must run on the main thread, so clearing, counters and
                    // markers are all posted to its looper. Posted work runs in posting order, so
                    // the map is cleared before any marker is added.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            googleMap.clear();
                        }
                    });

                    // Parsing happens on the background thread; a body that does not fit the model
                    // throws here and reaches the outer catch, which returns "error".
                    ServerResponseConnectivityTest dataComplete = new Gson().fromJson(responseData, ServerResponseConnectivityTest.class);
                    ConnectivityTestData completeData = dataComplete.getConnectivityTestData();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            samplesView.setText("" + completeData.getNumSample());
                            noConnectionView.setText("" + completeData.getNumSampleNoConnection());
                            noInternetView.setText("" + completeData.getNumSampleNoInternet());
                        }
                    });

                    // There is one runnable per sample. All are queued before doInBackground
                    // returns, so they run on the main thread ahead of onPostExecute, and the
                    // bounds are complete when the camera moves.
                    for (final ConnectivityData data : completeData.getConnectivityDataList()) {

                        try {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Gson jsonTool = new Gson();
                                        // The full sample is serialized into the marker title so
                                        // the info window can rebuild it later.
                                        String json = jsonTool.toJson(data);

                                        // The starting position is the device's current location.
                                        // Each known technology overwrites it with the sample's
                                        // own coordinates, so only the default case keeps it.
                                        // Double.valueOf throws on unparsable text, which the
                                        // inner catch logs, skipping that marker.
                                        LatLng point = new LatLng(Double.valueOf(PositionService.getLatitude()),Double.valueOf(PositionService.getLongitude()));
                                        BitmapDescriptor icon;

                                        // The icon is chosen by technology and outcome: green when
                                        // connection and internet are both Y, red for connection Y
                                        // without internet Y, and the no-signal icon for any
                                        // connection other than Y.
                                        switch (data.getTechnology()) {
                                            case "WiFi":
                                                if (data.getConnection().equals("Y")) {

                                                    if (data.getInternet().equals("Y")) {
                                                        icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_green_512);
                                                    } else {
                                                        icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_red_512);
                                                    }
                                                } else {
                                                    icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_nosignal_512);
                                                }
                                                point = new LatLng(Double.valueOf(data.getWifiData().getLatitude()),Double.valueOf(data.getWifiData().getLongitude()));
                                                break;

                                            case "2G":
                                                if (data.getConnection().equals("Y")) {
                                                    if (data.getInternet().equals("Y")) {
                                                        icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_green_512);
                                                    } else {
                                                        icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_red_512);
                                                    }
                                                } else {
                                                    icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_nosignal_512);
                                                }
                                                point = new LatLng(Double.valueOf(data.getNetworkData().getLatitude()),Double.valueOf(data.getNetworkData().getLongitude()));
                                                break;
                                            case "3G":
                                                if (data.getConnection().equals("Y")) {
                                                    if (data.getInternet().equals("Y")) {
                                                        icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_green_512);
                                                    } else {
                                                        icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_red_512);
                                                    }
                                                } else {
                                                    icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_nosignal_512);
                                                }
                                                point = new LatLng(Double.valueOf(data.getNetworkData().getLatitude()),Double.valueOf(data.getNetworkData().getLongitude()));
                                                break;
                                            case "4G":
                                                if (data.getConnection().equals("Y")) {
                                                    if (data.getInternet().equals("Y")) {
                                                        icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_green_512);
                                                    } else {
                                                        icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_red_512);
                                                    }
                                                } else {
                                                    icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_nosignal_512);
                                                }
                                                point = new LatLng(Double.valueOf(data.getNetworkData().getLatitude()),Double.valueOf(data.getNetworkData().getLongitude()));
                                                break;
                                            default:
                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_nosignal_512);
                                                // Unknown technologies get the no-signal icon and
                                                // their technology name as the title instead of
                                                // JSON, which the info window shows through its
                                                // fallback.
                                                json = data.getTechnology();
                                        }

                                        // Initial visibility comes from the current filter flags,
                                        // so a filter toggled during loading still applies to
                                        // markers added afterwards.
                                        Marker tempMarker = googleMap.addMarker(new MarkerOptions()
                                                .position(point)
                                                .title(json)
                                                .icon(icon).visible(isMarkerVisible(data.getConnection(),data.getInternet())));

                                        // Markers are sorted by the exact pair: Y/Y is success and
                                        // Y/N is no internet. Everything else, including
                                        // unexpected codes, goes to no connection.
                                        if (data.getConnection().equals("Y") && data.getInternet().equals("Y")) successMarkers.add(tempMarker);
                                        else if (data.getConnection().equals("Y") && data.getInternet().equals("N")) noInternetMarkers.add(tempMarker);
                                        else noConnectionMarkers.add(tempMarker);

                                        boundsBuilder.include(tempMarker.getPosition());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception es) {
                            es.printStackTrace();
                        }
                    }
                } else {
                    // Any code other than 200 returns early as text such as "error 500" and draws
                    // nothing.
                    responseData = "error" + " " + response.get("codeResponse");
                    return responseData;
                }
                // On success the raw body becomes the result, which onPostExecute only logs.
                responseData = response.get("bodyResponse");
            } catch (Exception e) {
                e.printStackTrace();
                responseData = "error";
            }
            return responseData;
        }

        @Override
        protected void onPostExecute(String txt) {
            try {
                // Dismissal is guarded so that a failure here does not stop the camera update
                // below.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("ConnectivityHistory", "onPostExecute: "+"\n \n -----------------------------------------------: \n \n "+txt);
            try {
                // Frames every marker with 120 pixels of padding. With no samples, build throws
                // IllegalStateException and the catch leaves the camera where it was.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 120);
                googleMap.animateCamera(cameraUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String message = values[0];
            super.onProgressUpdate(values);
            // Sets the dialog text to the first value passed to publishProgress.
            progressDialog.setMessage(message);
        }

        @Override
        protected void onPreExecute() {
            // Both settings come from stored preferences; serverUrl is the base that
            // doInBackground appends the endpoint path to.
            idClient = AppUtils.getPrefString(getApplicationContext(), "idClient");
            serverUrl = AppUtils.getPrefString(getApplicationContext(), "url_server_client");

            // The dialog is tied to the activity rather than the application context. The show
            // call is guarded so a failure to display it does not stop the task.
            progressDialog = new ProgressDialog(ConnectivityTestHistoryActivity.this);
            progressDialog.setTitle(ConnectivityTestHistoryActivity.this.getString(R.string.getting_test));
            progressDialog.setMessage(ConnectivityTestHistoryActivity.this.getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
