/*
 * Shows one idle test's recorded samples on a map, one marker per sample, grouped by 2G, 3G, 4G,
 * WiFi and no-service, with a button per group that shows or hides it. onCreate binds the views
 * and wires the toggles, builds per-technology icon caches from threshold JSON stored in
 * preferences, then adds a MapFragment. When the map is ready it starts IdleTestLoadTask, which
 * posts the event id to the server and parses the reply. The task then queues counter updates and
 * marker creation on the main looper and finally fits the camera to every marker. The show flags
 * are shared by the toggle listeners, isTechnologyVisible (used when a marker is created) and
 * refreshMarkerVisibility (used on existing markers).
 */
package com.mitavan.smartagentpro.activities;

import android.Manifest;
import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.settings.AppUtils;
import app.settings.HttpUtil;

import com.google.gson.Gson;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.IdleTestData;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.ServerResponseIdleTest;
import com.mitavan.smartagentpro.models.ThresholdConfig;
import com.mitavan.smartagentpro.models.WifiData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

public class IdleTestHistoryActivity extends AppCompatActivity {

    /**
     * Sample counters, written only from runnables that IdleTestLoadTask posts to the main looper.
     */
    TextView textSamples;
    TextView textSamples2G;
    TextView textSamples3G;
    TextView textSamples4G;
    TextView textSamplesWiFi;
    TextView textSamplesNoService;

    /**
     * The five group buttons each flip one show flag. satelliteButton gets its listener only
     * inside onMapReady, and legendButton opens the thresholds dialog.
     */
    ImageButton satelliteButton;
    ImageButton legendButton;
    ImageButton noServiceButton;
    ImageButton button2G;
    ImageButton button3G;
    ImageButton button4G;
    ImageButton wifiButton;

    /**
     * Built in setupMap and committed into R.id.map_frameLayout.
     */
    private MapFragment mapFragment;

    /**
     * Null until onMapReady assigns it. Every map call in the load task runs after that, because
     * the task is started from inside the same callback.
     */
    private GoogleMap map;

    /**
     * Keyed by integer signal value, filled by loadThresholds with one rendered icon per integer
     * in each threshold's range. A lookup miss makes the marker code fall back to that
     * technology's grey icon.
     */
    Map<Integer, BitmapDescriptor> iconCache2G;
    Map<Integer, BitmapDescriptor> iconCache3G;
    Map<Integer, BitmapDescriptor> iconCache4G;
    Map<Integer, BitmapDescriptor> iconCacheWiFi;

    // Bandera para mostrar o no cada grupo de markers
    boolean showNoService = true;
    /**
     * These start true, so every group is visible at first. isTechnologyVisible reads them for new
     * markers and refreshMarkerVisibility applies them to markers already on the map.
     */
    boolean show2G = true;
    boolean show3G = true;
    boolean show4G = true;
    boolean showWiFi = true;

    /**
     * Each marker the load task adds goes into exactly one of these lists according to its
     * technology, so a toggle can reach the markers of one group.
     */
    private ArrayList<Marker> markersNoService = new ArrayList<>();
    private ArrayList<Marker> markers2G = new ArrayList<>();
    private ArrayList<Marker> markers3G = new ArrayList<>();
    private ArrayList<Marker> markers4G = new ArrayList<>();
    private ArrayList<Marker> markersWiFi = new ArrayList<>();

    /**
     * Draws the drawable into a 100x100 ARGB_8888 bitmap and wraps it as a map icon. Any
     * exception, such as a missing drawable making getDrawable return null, is printed and null is
     * returned, and callers pass that null on unchanged.
     */
    private BitmapDescriptor createMarkerIcon(Context context, int drawableResId) {
        try {
            Drawable vectorDrawable = ContextCompat.getDrawable(context, drawableResId);

            int widthPx = 100;
            int heightPx = 100;
            vectorDrawable.setBounds(0, 0, widthPx, heightPx);

            Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.draw(canvas);

            return BitmapDescriptorFactory.fromBitmap(bitmap); // Crea el icono desde el Bitmap
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Sets each marker's visibility from its group's current flag, so it must run after any flag
     * change for the map to match the buttons.
     */
    private void refreshMarkerVisibility() {
        for (Marker m : markersNoService) {
            m.setVisible(showNoService);
        }
        for (Marker m : markers2G) {
            m.setVisible(show2G);
        }
        for (Marker m : markers3G) {
            m.setVisible(show3G);
        }
        for (Marker m : markers4G) {
            m.setVisible(show4G);
        }
        for (Marker m : markersWiFi) {
            m.setVisible(showWiFi);
        }
    }

    /**
     * Maps a technology and an exact lowercase hex colour string to a drawable id, for the legend
     * rows. Five colours are known per technology and any other colour gives that technology's
     * grey icon. An unknown technology gives the no-signal icon, and a null tech or colour throws
     * NullPointerException from the string switch. For example ("3G", "#ff7a00") gives
     * marker_3g_orange_512 and ("3G", "#123456") gives marker_3g_grey_512.
     */
    private int getMarkerIconResId(String tech, String colour) {
        switch (tech) {
            case "2G":
                switch (colour) {
                    case "#f20707": return R.drawable.marker_2g_red_512;
                    case "#ff7a00": return R.drawable.marker_2g_orange_512;
                    case "#fffa00": return R.drawable.marker_2g_yellow_512;
                    case "#00ff17": return R.drawable.marker_2g_green_512;
                    case "#43c8f5": return R.drawable.marker_2g_blue_512;
                    default: return R.drawable.marker_2g_grey_512;
                }
            case "3G":
                switch (colour) {
                    case "#f20707": return R.drawable.marker_3g_red_512;
                    case "#ff7a00": return R.drawable.marker_3g_orange_512;
                    case "#fffa00": return R.drawable.marker_3g_yellow_512;
                    case "#00ff17": return R.drawable.marker_3g_green_512;
                    case "#43c8f5": return R.drawable.marker_3g_blue_512;
                    default: return R.drawable.marker_3g_grey_512;
                }
            case "4G":
                switch (colour) {
                    case "#f20707": return R.drawable.marker_4g_red_512;
                    case "#ff7a00": return R.drawable.marker_4g_orange_512;
                    case "#fffa00": return R.drawable.marker_4g_yellow_512;
                    case "#00ff17": return R.drawable.marker_4g_green_512;
                    case "#43c8f5": return R.drawable.marker_4g_blue_512;
                    default: return R.drawable.marker_4g_grey_512;
                }
            case "WiFi":
                switch (colour) {
                    case "#f20707": return R.drawable.marker_wifi_red_512;
                    case "#ff7a00": return R.drawable.marker_wifi_orange_512;
                    case "#fffa00": return R.drawable.marker_wifi_yellow_512;
                    case "#00ff17": return R.drawable.marker_wifi_green_512;
                    case "#43c8f5": return R.drawable.marker_wifi_blue_512;
                    default: return R.drawable.marker_wifi_grey_512;
                }
            default:
                return R.drawable.marker_nosignal_512;
        }
    }

    /**
     * Uses the same mapping as getMarkerIconResId, but renders the drawable through
     * createMarkerIcon on each call, so every call builds a new bitmap. The two switches must be
     * kept in step, or the legend will stop matching the map.
     */
    private BitmapDescriptor getMarkerIcon(String tech, String colour) {
        switch (tech) {
            case "2G":
                switch (colour) {
                    case "#f20707": return createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_red_512);
                    case "#ff7a00": return createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_orange_512);
                    case "#fffa00": return createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_yellow_512);
                    case "#00ff17": return createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_green_512);
                    case "#43c8f5": return createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_blue_512);
                    default: return createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_grey_512);
                }
            case "3G":
                switch (colour) {
                    case "#f20707": return createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_red_512);
                    case "#ff7a00": return createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_orange_512);
                    case "#fffa00": return createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_yellow_512);
                    case "#00ff17": return createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_green_512);
                    case "#43c8f5": return createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_blue_512);
                    default: return createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_grey_512);
                }
            case "4G":
                switch (colour) {
                    case "#f20707": return createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_red_512);
                    case "#ff7a00": return createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_orange_512);
                    case "#fffa00": return createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_yellow_512);
                    case "#00ff17": return createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_green_512);
                    case "#43c8f5": return createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_blue_512);
                    default: return createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_grey_512);
                }
            case "WiFi":
                switch (colour) {
                    case "#f20707": return createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_red_512);
                    case "#ff7a00": return createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_orange_512);
                    case "#fffa00": return createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_yellow_512);
                    case "#00ff17": return createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_green_512);
                    case "#43c8f5": return createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_blue_512);
                    default: return createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_grey_512);
                }
            default:
                return createMarkerIcon(getApplicationContext(), R.drawable.marker_nosignal_512);
        }
    }

    /**
     * Must run before setupMap, because onMapReady sets a listener on satelliteButton and would
     * fail on a null field.
     */
    private void bindViews() {
        textSamples = (TextView)findViewById(R.id.samples_textView);
        textSamples2G = (TextView)findViewById(R.id.samples2G_textView);
        textSamples3G = (TextView)findViewById(R.id.samples3G_textView);
        textSamples4G = (TextView)findViewById(R.id.samples4G_textView);
        textSamplesWiFi = (TextView)findViewById(R.id.samplesWiFi_textView);
        textSamplesNoService = (TextView)findViewById(R.id.samplesNoService_textView);

        satelliteButton = (ImageButton)findViewById(R.id.buttonSatellite);
        noServiceButton = (ImageButton)findViewById(R.id.showNoService_imageButton);
        button2G = (ImageButton)findViewById(R.id.show2G_imageButton);
        button3G = (ImageButton)findViewById(R.id.show3G_imageButton);
        button4G = (ImageButton)findViewById(R.id.show4G_imageButton);
        wifiButton = (ImageButton)findViewById(R.id.showWiFi_imageButton);

        // Each toggle follows the same three steps: flip the flag, swap the button image to its on
        // or off state, then reapply visibility. For example, the first tap here sets
        // showNoService false, shows ic_no_connection_off and hides every marker in
        // markersNoService.
        noServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoService = !showNoService;
                if(showNoService){
                    noServiceButton.setImageResource(R.mipmap.ic_no_service);
                } else {
                    noServiceButton.setImageResource(R.mipmap.ic_no_connection_off);
                }
                refreshMarkerVisibility();
            }
        });

        button2G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show2G = !show2G;
                if(show2G){
                    button2G.setImageResource(R.mipmap.gsm_g);
                } else {
                    button2G.setImageResource(R.mipmap.gsm);
                }
                refreshMarkerVisibility();
            }
        });

        button3G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show3G = !show3G;
                if(show3G){
                    button3G.setImageResource(R.mipmap.wcdma_g);
                } else {
                    button3G.setImageResource(R.mipmap.wcdma);
                }
                refreshMarkerVisibility();
            }
        });

        button4G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show4G = !show4G;
                if(show4G){
                    button4G.setImageResource(R.mipmap.lte_g);
                } else {
                    button4G.setImageResource(R.mipmap.lte);
                }
                refreshMarkerVisibility();
            }
        });

        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWiFi = !showWiFi;
                if(showWiFi){
                    wifiButton.setImageResource(R.mipmap.ic_wifi_green);
                } else {
                    wifiButton.setImageResource(R.mipmap.ic_wifi_grey);
                }
                refreshMarkerVisibility();
            }
        });

        // The legend dialog reads the threshold JSON again on each tap, so it shows the stored
        // thresholds rather than the ones cached at startup.
        legendButton = (ImageButton)findViewById(R.id.buttonLegend);
        legendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLegendDialog();
            }
        });
    }


    /**
     * The map-ready callback runs only after the fragment has been committed and its map created.
     * Everything that needs the GoogleMap, including the data load, therefore happens inside it.
     */
    private void setupMap() {
        mapFragment = MapFragment.newInstance();

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap controller) {

                // Assigned first, because the load task started at the end of this callback uses
                // the field.
                map = controller;

                // Configurar botones de capa, cuando el mapa ya esté listo
                satelliteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int type = controller.getMapType();
                        // Only the values 1 and 4 are handled. Any other value from getMapType() leaves
                        // both the map and the icon unchanged.
                        switch (type) {
                            case GoogleMap.MAP_TYPE_NORMAL:
                                controller.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                satelliteButton.setImageResource(R.mipmap.ic_satellite_on);
                                break;
                            case GoogleMap.MAP_TYPE_HYBRID:
                                controller.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                satelliteButton.setImageResource(R.mipmap.ic_satellite_off);
                                break;
                        }
                    }
                });

                // The map starts in normal mode, so the first satellite tap switches it to hybrid.
                controller.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                controller.getUiSettings().setCompassEnabled(false);

                // Removes any markers or shapes left on the map before the load adds new ones.
                controller.clear();

                // Verificar permisos de ubicación
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    // The my-location layer is turned on only when fine or coarse location is
                    // already granted. No permission is requested here, so without it the layer
                    // stays off.
                    controller.setMyLocationEnabled(true);
                }

                // ------ Custom bubble info windows -------------------------------------------
                controller.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoContents(Marker marker) {
                        View view = getLayoutInflater().inflate(R.layout.info_window_marker_connectivity, null);

                        TextView label1 = (TextView) view.findViewById(R.id.label_1);
                        TextView value1 = (TextView) view.findViewById(R.id.value_1);
                        TextView label2 = (TextView) view.findViewById(R.id.label_2);
                        TextView value2 = (TextView) view.findViewById(R.id.value_2);
                        TextView label3 = (TextView) view.findViewById(R.id.label_3);
                        TextView value3 = (TextView) view.findViewById(R.id.value_3);
                        TextView label4 = (TextView) view.findViewById(R.id.label_4);
                        TextView value4 = (TextView) view.findViewById(R.id.value_4);
                        TextView label5 = (TextView) view.findViewById(R.id.label_5);
                        TextView value5 = (TextView) view.findViewById(R.id.value_5);
                        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout_1);
                        LinearLayout layout3 = (LinearLayout) view.findViewById(R.id.layout_3);
                        LinearLayout layout4 = (LinearLayout) view.findViewById(R.id.layout_4);
                        LinearLayout layout5 = (LinearLayout) view.findViewById(R.id.layout_5);

                        try {
                            Gson jsonMapper = new Gson();
                            // If this parse throws or getTechnology() returns null (a string
                            // switch on null throws), control falls to the WiFi attempt below. A
                            // parsed record with any technology other than 2G, 3G or 4G matches no
                            // case, and the views keep their layout text.
                            NetworkData networkData = jsonMapper.fromJson(marker.getTitle(), NetworkData.class);

                            switch (networkData.getTechnology()) {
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
                                    // The signal row reads a different getter per technology: GSM
                                    // RxLev for 2G, WCDMA RSCP for 3G, LTE RSRP for 4G. 4G also
                                    // shows the eNB in row 2 where 2G and 3G show LAC.
                                    value5.setText(networkData.getGsmRxLev() + " dB/m");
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
                                    value5.setText(networkData.getWcdmaRscp() + " dB/m");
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
                                    value5.setText(networkData.getLteRsrp() + " dB/m");
                                    break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            try {
                                Gson jsonMapper = new Gson();
                                // The WiFi branch fills rows 1, 3 and 4 only, so row 2 keeps
                                // whatever the layout defines.
                                WifiData wifiData = jsonMapper.fromJson(marker.getTitle(), WifiData.class);

                                label1.setText("SSID: ");
                                value1.setText(wifiData.getSsid());
                                label3.setText("Rssi: ");
                                value3.setText(wifiData.getRssi() + " dB/m");
                                label4.setText("Link Speed: ");
                                value4.setText(wifiData.getLinkSpeed() + " Mbps");

                            } catch (Exception e1) {
                                e1.printStackTrace();

                                // Reached when the title parses as neither class, such as the
                                // plain "Out of Service" title of a no-service marker. The raw
                                // title is shown in row 1 and rows 3 to 5 are hidden.
                                if (marker.getTitle() != null) {
                                    value1.setText(marker.getTitle());
                                }

                                layout3.setVisibility(View.GONE);
                                layout4.setVisibility(View.GONE);
                                layout5.setVisibility(View.GONE);
                            }

                        }

                        return view;
                    }

                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }
                });
                // ---------------------------------------------------------------------------------

                // Crear y ejecutar tarea para cargar datos
                IdleTestLoadTask loadTask = new IdleTestLoadTask();
                // Runs on the thread-pool executor, so this task does not wait behind other
                // AsyncTasks on the default serial executor.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Reemplazar el fragment en el contenedor
        getFragmentManager().beginTransaction()
                .replace(R.id.map_frameLayout, mapFragment)
                .commit();
    }

    /**
     * Parses the "lan_mobile_json" preference into ThresholdConfig entries. For each entry it maps
     * every integer i with min < i <= max to that entry's icon. For example, max -50 and min -70
     * fill keys -50 down to -69, while -70 itself stays unmapped. When ranges overlap, a later
     * entry overwrites earlier keys, and an entry with max <= min adds nothing.
     */
    private void loadThresholds() {
        try {
            // Load markers' icons
            iconCache2G = new HashMap<>();
            // The caches are created before parsing, so they are never null later. If parsing
            // fails or yields no list, the exception is caught and they stay empty or partly
            // filled, and markers fall back to grey icons.
            iconCache3G = new HashMap<>();
            iconCache4G = new HashMap<>();
            iconCacheWiFi = new HashMap<>();

            Gson jsonMapper = new Gson();

            Type type = new TypeToken<ArrayList<ThresholdConfig>>(){}.getType();
            ArrayList<ThresholdConfig> thresholds = jsonMapper.fromJson(AppUtils.getPrefString(getApplicationContext(), "lan_mobile_json"), type);

            for (ThresholdConfig thresholdConfig : thresholds) {
                switch (thresholdConfig.getTechnology()) {
                    case "2G":
                        for (int i = thresholdConfig.getMax(); i > thresholdConfig.getMin(); i--) {
                            // getMarkerIcon renders a fresh bitmap on every iteration, so each key
                            // in a range holds its own descriptor.
                            iconCache2G.put(i, getMarkerIcon(thresholdConfig.getTechnology(), thresholdConfig.getColour()));
                        }
                        break;
                    case "3G":
                        for (int i = thresholdConfig.getMax(); i > thresholdConfig.getMin(); i--) {
                            iconCache3G.put(i, getMarkerIcon(thresholdConfig.getTechnology(), thresholdConfig.getColour()));
                        }
                        break;
                    case "4G":
                        for (int i = thresholdConfig.getMax(); i > thresholdConfig.getMin(); i--) {
                            iconCache4G.put(i, getMarkerIcon(thresholdConfig.getTechnology(), thresholdConfig.getColour()));
                        }
                        break;
                    case "WiFi":
                        for (int i = thresholdConfig.getMax(); i > thresholdConfig.getMin(); i--) {
                            iconCacheWiFi.put(i, getMarkerIcon(thresholdConfig.getTechnology(), thresholdConfig.getColour()));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three no-service states share one flag. Any other unlisted technology starts hidden
     * here, but its marker is still put in markersNoService, so a later refresh with showNoService
     * true will show it.
     */
    private boolean isTechnologyVisible(String tech) {
        switch (tech) {
            case "2G": return show2G;
            case "3G": return show3G;
            case "4G": return show4G;
            case "WiFi": return showWiFi;
            case "Out of Service":
            case "Emergency Only":
            case "Airplane Mode": return showNoService;
            default: return false;
        }
    }

    // Adaptador personalizado para la lista de thresholds
    class ThresholdLegendAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private List<ThresholdConfig> thresholds;

        public ThresholdLegendAdapter(List<ThresholdConfig> thresholdList) {
            thresholds = thresholdList;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return thresholds.size();
        }

        @Override
        public Object getItem(int position) {
            return thresholds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (vi == null) {
                vi = inflater.inflate(R.layout.item_threshold_legend, null);
            }

            ImageView image = vi.findViewById(R.id.image);
            TextView title = vi.findViewById(R.id.title);

            image.setImageResource(getMarkerIconResId(thresholds.get(position).getTechnology(), thresholds.get(position).getColour()));
            title.setText(thresholds.get(position).getLabel());

            return vi;
        }
    }

    /**
     * Builds a cancelable dialog around a list of the stored thresholds. The thresholds are parsed
     * again from preferences on each call.
     */
    private void showLegendDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        AlertDialog.Builder dialog = alertDialogBuilder;

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.popup_thresholds_legend, null);

        ListView listView = dialogView.findViewById(R.id.thresholds_listView);
        Gson jsonMapper = new Gson();
        Type type = new TypeToken<ArrayList<ThresholdConfig>>(){}.getType();
        ArrayList<ThresholdConfig> thresholds = jsonMapper.fromJson(AppUtils.getPrefString(getApplicationContext(), "lan_mobile_json"), type);
        listView.setAdapter(new ThresholdLegendAdapter(thresholds));

        dialog.setView(dialogView);
        dialog.setTitle("Thresholds");
        dialog.setIcon(R.mipmap.ic_idle);
        dialog.setView(dialogView);

        AlertDialog alert = dialog.create();
        alert.show();
    }

    // Tarea asíncrona para cargar datos en segundo plano
    private class IdleTestLoadTask extends AsyncTask<String, String, String> {

        String clientId;
        String serverUrl;
        ProgressDialog progressDialog;

        // Para calcular el bound que contenga todos los markers
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        @Override
        protected String doInBackground(String... params) {

            // Genera el cuerpo del mensaje
            Map<String, String> codeResponseAndBodyResponse;
            // eventId is read here, so it must be set before the map-ready callback starts the
            // task. It stays 0 when the intent has no "idEventData" extra.
            Map<String, String> body = new HashMap<>();
            body.put("action", "getIdleTestInfo"); // action
            body.put("idEventData", eventId + "");

            String codeResponse;

            try {
                // The returned map is read through the keys "codeResponse" and "bodyResponse". A
                // non-"200" code returns "error <code>", and a null code throws inside equals and
                // is caught as plain "error". Both paths return before map.clear, so the map keeps
                // what it showed.
                codeResponseAndBodyResponse = HttpUtil.postFormParams(serverUrl + "mobile/interface.php", body);

                codeResponse = codeResponseAndBodyResponse.get("codeResponse");
                if (!codeResponse.equals("200")) {
                    return "error " + codeResponseAndBodyResponse.get("codeResponse");
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }

            // This is posted before any marker runnable, and main-looper runnables run in order,
            // so the clear always happens before the new markers are added.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    map.clear();
                }
            });

            // Cargar la informacion del test idle
            ServerResponseIdleTest serverResponseIdleTest = null;
            try {
                Gson jsonMapper = new Gson();
                String bodyResponse = codeResponseAndBodyResponse.get("bodyResponse");
                serverResponseIdleTest = jsonMapper.fromJson(bodyResponse, ServerResponseIdleTest.class);

                final IdleTestData idleTestData = serverResponseIdleTest.getIdleTestData();
                Type type = new TypeToken<Map<String, Integer>>(){}.getType();
                // samplesForTechnology arrives as a JSON string nested in the reply and is parsed
                // into a map of technology to count. A technology missing from it reads as null,
                // so its counter shows the text "null". For example {"2G":3} shows "null" for 3G.
                idleTestData.setSamplesForTechnologyMap(jsonMapper.fromJson(idleTestData.getSamplesForTechnology(), type));

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        textSamples.setText(idleTestData.getNumSample() + "");
                        textSamples2G.setText(idleTestData.getSamplesForTechnologyMap().get("2G") + "");
                        textSamples3G.setText(idleTestData.getSamplesForTechnologyMap().get("3G") + "");
                        textSamples4G.setText(idleTestData.getSamplesForTechnologyMap().get("4G") + "");
                        textSamplesWiFi.setText(idleTestData.getSamplesWiFi() + "");
                        // The no-service counter adds out-of-service, emergency-only and
                        // airplane-mode samples. For example 2 + 1 + 0 shows 3.
                        int samplesNoService = idleTestData.getSamplesOutOfService() + idleTestData.getSamplesEmergencyOnly() + idleTestData.getSamplesAirplaneMode();
                        textSamplesNoService.setText(samplesNoService + "");
                    }
                });

                // Cargar los datos de Network
                for (final NetworkData networkData : serverResponseIdleTest.getNetworkDataList()) {

                    try {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Gson jsonMapper = new Gson();
                                    String connectivityData = jsonMapper.toJson(networkData);
                                    Marker marker;

                                    switch (networkData.getTechnology()) {
                                        case "2G":
                                            BitmapDescriptor icon2G;
                                            if(networkData.getGsmRxLev()!=null){
                                                // The signal string must be an integer. A value such
                                                // as "-60.5" makes Integer.valueOf throw, the catch
                                                // below prints it, and that record gets no marker.
                                                // With a 2G threshold of max -50 and min -70, "-60"
                                                // finds a coloured icon, while "-70" misses and gets
                                                // grey.
                                                int index = Integer.valueOf(networkData.getGsmRxLev());
                                                icon2G = iconCache2G.get(index);
                                                if(icon2G==null){
                                                    icon2G = createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_grey_512);
                                                }
                                            } else {
                                                icon2G = createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_grey_512);
                                            }

                                            // Coordinates are parsed from strings, and a
                                            // non-numeric one skips this record through the catch.
                                            // Visibility comes from the current flag, so a marker
                                            // added while its group is toggled off stays hidden.
                                            marker = map.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.valueOf(networkData.getLatitude()),Double.valueOf(networkData.getLongitude())))
                                                    .title(connectivityData)
                                                    .icon(icon2G)
                                                    .visible(isTechnologyVisible(networkData.getTechnology()))
                                            );
                                            markers2G.add(marker);
                                            boundsBuilder.include(marker.getPosition());
                                            break;

                                        case "3G":
                                            BitmapDescriptor icon3G;
                                            if(networkData.getWcdmaRscp()!=null){
                                                int index = Integer.valueOf(networkData.getWcdmaRscp());
                                                icon3G = iconCache3G.get(index);
                                                if(icon3G==null){
                                                    icon3G = createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_grey_512);
                                                }
                                            } else {
                                                icon3G = createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_grey_512);
                                            }
                                            marker = map.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.valueOf(networkData.getLatitude()),Double.valueOf(networkData.getLongitude())))
                                                    .title(connectivityData)
                                                    .icon(icon3G)
                                                    .visible(isTechnologyVisible(networkData.getTechnology()))
                                            );
                                            markers3G.add(marker);
                                            boundsBuilder.include(marker.getPosition());
                                            break;

                                        case "4G":
                                            BitmapDescriptor icon4G;
                                            if(networkData.getLteRsrp()!=null){
                                                int index = Integer.valueOf(networkData.getLteRsrp());
                                                icon4G = iconCache4G.get(index);
                                                if(icon4G==null){
                                                    icon4G = createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_grey_512);
                                                }
                                            } else {
                                                icon4G = createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_grey_512);
                                            }
                                            marker = map.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.valueOf(networkData.getLatitude()),Double.valueOf(networkData.getLongitude())))
                                                    .title(connectivityData)
                                                    .icon(icon4G)
                                                    .visible(isTechnologyVisible(networkData.getTechnology()))
                                            );
                                            markers4G.add(marker);
                                            boundsBuilder.include(marker.getPosition());
                                            break;

                                        // Any technology other than 2G, 3G or 4G lands here. The
                                        // title is the bare technology string, so the info window
                                        // falls back to raw text. A null technology throws in the
                                        // switch instead, and no marker is added.
                                        default:
                                            BitmapDescriptor iconNew = createMarkerIcon(getApplicationContext(), R.drawable.marker_nosignal_512);
                                            marker = map.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.valueOf(networkData.getLatitude()),Double.valueOf(networkData.getLongitude())))
                                                    .title(networkData.getTechnology())
                                                    .icon(iconNew)
                                                    .visible(isTechnologyVisible(networkData.getTechnology()))
                                            );
                                            markersNoService.add(marker);
                                            boundsBuilder.include(marker.getPosition());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Cargar los datos de WiFi
                for (final WifiData wifiData : serverResponseIdleTest.getWifiDataList()) {
                    try {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Gson jsonMapper = new Gson();
                                    String connectivityData = jsonMapper.toJson(wifiData);

                                    BitmapDescriptor iconWiFi;
                                    if(wifiData.getRssi()!=null){
                                        int index = Integer.valueOf(wifiData.getRssi());
                                        iconWiFi = iconCacheWiFi.get(index);
                                        if(iconWiFi==null){
                                            iconWiFi = createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_grey_512);
                                        }
                                    } else {
                                        iconWiFi = createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_grey_512);
                                    }
                                    Marker marker = map.addMarker(new MarkerOptions()
                                            .position(new LatLng(Double.valueOf(wifiData.getLatitude()),Double.valueOf(wifiData.getLongitude())))
                                            .title(connectivityData)
                                            .icon(iconWiFi)
                                            .visible(isTechnologyVisible("WiFi"))
                                    );

                                    markersWiFi.add(marker);
                                    boundsBuilder.include(marker.getPosition());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } catch (Exception e) {
                // Runnables queued before the failure still run. For example, if the WiFi list is
                // null, the network markers and counters still appear, yet the task returns
                // "error".
                e.printStackTrace();
                return "error";
            }

            // The response body is only logged in onPostExecute and not used otherwise.
            return codeResponseAndBodyResponse.get("bodyResponse");
        }

        @Override
        protected void onPostExecute(String response) {

            try {
                // Wrapped in try because the dialog may have failed to show, or its window may be
                // gone by now.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.i("IdleTestHistoryActivity", "onPostExecute: \n \n -----------------------------------------------: \n \n " + response);

            // Centrar el mapa en todos los marcadores
            try {
                // This runs after every marker runnable posted from doInBackground, because those
                // were queued on the main looper before the task's result was delivered there.
                // Points from both the network list and the WiFi list were passed to
                // boundsBuilder. With no point included, build() throws IllegalStateException, so the
                // catch skips map.animateCamera.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 120); // Margin of 120 pixels from markers
                map.animateCamera(cu);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Expects at least one progress string and shows the first one as the dialog message.
            String textMessage = progress[0];
            super.onProgressUpdate(progress);
            progressDialog.setMessage(textMessage);
        }

        /**
         * Runs on the main thread before doInBackground. serverUrl is joined directly with
         * "mobile/interface.php", so the stored value must end with a path separator.
         */
        @Override
        protected void onPreExecute() {
            clientId = AppUtils.getPrefString(getApplicationContext(), "idClient");
            serverUrl = AppUtils.getPrefString(getApplicationContext(), "url_server_client");

            progressDialog = new ProgressDialog(IdleTestHistoryActivity.this);
            progressDialog.setTitle(getString(R.string.getting_test));
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            try {
                // show can throw if the activity window is no longer valid. The failure is printed
                // and the load continues without a dialog.
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Id of the test event requested from the server, taken from the launching intent. It stays 0
     * when no extra is given.
     */
    int eventId = 0;

    /**
     * The order matters. bindViews must come before setupMap, because the map callback uses
     * satelliteButton. loadThresholds fills the icon caches before the load task creates markers
     * from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_idletest);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Load elements
        bindViews();
        // Load thresholds from local storage to map's icons
        loadThresholds();
        // Create map
        setupMap();

        // Event id to query on the server
        Intent intent = getIntent();
        // The hasExtra check keeps eventId at 0 rather than reading a default when the extra is
        // absent.
        if(intent.hasExtra("idEventData")){
            eventId = intent.getIntExtra("idEventData", 0);
        };
    }

    /**
     * The action-bar Up button acts like Back and consumes the event. Any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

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
}
