package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.fragments.NetSpeedFragment;
import com.mitavan.smartagentpro.fragments.NetSpeedGraphFragment;
import com.mitavan.smartagentpro.fragments.PositionFragment;
import com.mitavan.smartagentpro.models.Cell2G;
import com.mitavan.smartagentpro.models.Cell3G;
import com.mitavan.smartagentpro.models.Cell4G;
import com.mitavan.smartagentpro.services.AutoCall;
import com.mitavan.smartagentpro.services.CyclicSpeedTest;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.FloatingWindow;
import com.mitavan.smartagentpro.services.MouseEventService;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.NotificationService;
import com.mitavan.smartagentpro.services.PositionService;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.settings.AppUtils;
import app.settings.CompassSensor;
import app.settings.HttpUtil;
import app.settings.SwipeableViewPager;
import app.sync.LanMobileTask;
import app.sync.SignalThresholdsTask;
import json.JsonMapper;
import permissions.PermissionHelper;
import speedtest.AutoCallFragment;
import speedtest.BrowsingTestFragment;
import speedtest.CapacityTestFragment;
import speedtest.IdleTestFragment;
import speedtest.LatencyTestFragment;
import speedtest.PassiveModuleFragment;
import speedtest.SpeedTestFragment;
import speedtest.SpeedTestFragment2;
import speedtest.SpotifyTestFragment;
import speedtest.YoutubeTestFragment;

/**
 * The phone home screen after login: the test fragments in a swipeable pager, a navigation drawer
 * for the other screens, and the monitoring services started on creation. Test fragments and
 * services reach it through its statics; the cell-map dialogs hand it their map state.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    private static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    /**
     * True while CellInfoTask waits for the cell details it asked for.
     */
    public static boolean cellInfoLoading = false;

    private static boolean foreground = false;

    // State of the open cell-map dialog, set by CellMapCallback, CellMapReadyCallback and
    // NeighbourMapCallback and cleared by their dismiss listeners.
    GoogleMap mapController;
    CompassSensor compassSensor;
    LatLng targetLocation;
    /**
     * Length in meters of the heading line: half the device-to-cell distance.
     */
    int radius;
    Dialog currentDialog;
    Polyline headingLine;
    TimerTask refreshTask;
    private Timer refreshTimer;
    /**
     * The last cell-info popup's map callback: it fills and shows the dialog once the map is ready.
     */
    OnMapReadyCallback cellMapCallback;
    private float compassHeading = -1.0f;
    private LatLng lastPosition;
    private int lastRoundedHeading;

    private DrawerLayout drawerLayout;
    private SwipeableViewPager viewPager;
    private List<Fragment> pages;
    /**
     * Radio generation of the network panel shown, 0 before the first one.
     */
    private int currentNetType;

    private final BroadcastReceiver swipeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // FRAGMENT is the simple class name of the page to show; an unknown name is ignored.
            String name = intent.getStringExtra("FRAGMENT");
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getClass().getSimpleName().equals(name)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
            Log.w(TAG, "SWIPE_TO_FRAGMENT: no page " + name);
        }
    };

    private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "NET_TYPE":
                    // NetworkMonitor sends the TelephonyManager code; the panel follows its generation.
                    int type = netCodeToType(intent.getIntExtra("NET_CODE", 0));
                    if (type != currentNetType) {
                        switchNetworkFragment(type);
                    }
                    break;
                case "SHOW_NETWORK_GRAPH":
                    getFragmentManager().beginTransaction().replace(R.id.netspeed_container, new NetSpeedGraphFragment()).commit();
                    break;
                case "HIDE_NETWORK_GRAPH":
                    getFragmentManager().beginTransaction().replace(R.id.netspeed_container, new NetSpeedFragment()).commit();
                    break;
                default:
                    showCellInfoPopup(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawerLayout.closeDrawer(GravityCompat.START);
                openScreen(item.getItemId());
                return true;
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        storePageDefaults();
        pages = createPages();
        viewPager = new SwipeableViewPager(this);
        viewPager.setId(R.id.main_pager);
        // Every page stays alive, so each test fragment keeps receiving its START_* broadcasts.
        viewPager.setOffscreenPageLimit(Math.max(1, pages.size()));
        ((FrameLayout) findViewById(R.id.pager_container)).addView(viewPager,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(new TestPagerAdapter(getFragmentManager()));

        ContextCompat.registerReceiver(this, swipeReceiver, new IntentFilter("SWIPE_TO_FRAGMENT"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The live network panel and the net-speed meter above the pages.
        switchNetworkFragment(netCodeToType(NetworkMonitor.getNetworkTypeCode()));
        getFragmentManager().beginTransaction().replace(R.id.netspeed_container, new NetSpeedFragment()).commit();
        IntentFilter homeFilter = new IntentFilter("NET_TYPE");
        for (String action : new String[]{"SHOW_NETWORK_GRAPH", "HIDE_NETWORK_GRAPH",
                "SHOW_CELL_INFO_POPUP_2G", "SHOW_CELL_INFO_POPUP_3G", "SHOW_CELL_INFO_POPUP_4G"}) {
            homeFilter.addAction(action);
        }
        ContextCompat.registerReceiver(this, homeReceiver, homeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        startServices();
        // The license's signal thresholds (idle map and legend) and LAN mobile hosts.
        new SignalThresholdsTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new LanMobileTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The test pages, in pager order, then the position panel. This list is the one place where a
     * test fragment joins the home screen. The passive module's page is PassiveModuleFragment, the
     * fuller of its two near-duplicates (QoeFragment lacks the survey triggers and the prompts).
     * SpeedTestFragment2 is the FWA speed page: the speed test beside the serving cell's map.
     */
    private List<Fragment> createPages() {
        List<Fragment> list = new ArrayList<>();
        list.add(new SpeedTestFragment());
        list.add(new SpeedTestFragment2());
        list.add(new CapacityTestFragment());
        list.add(new LatencyTestFragment());
        list.add(new BrowsingTestFragment());
        list.add(new IdleTestFragment());
        list.add(new AutoCallFragment());
        list.add(new SpotifyTestFragment());
        list.add(new YoutubeTestFragment());
        list.add(new PassiveModuleFragment());
        list.add(new PositionFragment());
        return list;
    }

    /**
     * Settings that the pages read when they show or a test begins and that a login does not store
     * (a switch, a parse or a list over them fails on null): stored once, with the values each
     * page's settings dialog starts from (its first choice, default button or least picker value;
     * but the HTTP speed test, on the server the login names, TTL and hops 64 as the latency tasks
     * hold them, one call as the call page counts, and a 1 km cell range, where 1 hop, 0 calls
     * (unlimited) and 0 km make no test).
     */
    private void storePageDefaults() {
        String file = "http://files.example/speedTest/capacity/capacity_1000MB_";
        String[][] defaults = {{"latency_mode", "Ping"}, {"current_website_list", "[]"},
                {"current_spotify_input_mode", "SINGLE_TRACK"}, {"spotify_current_single_track_list", "[]"},
                {"iperf_speed_test_protocol", "HTTP"},
                {"speed_test_server_http", AppUtils.getPrefString(getApplicationContext(), "speed_test_server_http_default")},
                {"latency_protocol", "ICMP"}, {"latency_traceroute_protocol", "ICMP"}, {"latency_count", "3"},
                {"latency_ttl", "64"}, {"latency_timeout", "3000"}, {"latency_interval", "1000"},
                {"latency_packet_size", "56"}, {"latency_traceroute_count", "1"}, {"latency_traceroute_hops", "64"},
                {"capacity_file_1", file + "1.bin"}, {"capacity_file_2", file + "2.bin"}, {"capacity_file_3", file + "3.bin"},
                {"capacity_file_4", file + "4.bin"}, {"capacity_file_5", file + "5.bin"}};
        for (String[] setting : defaults) {
            if (AppUtils.getPrefString(getApplicationContext(), setting[0]) == null) {
                AppUtils.putPrefString(getApplicationContext(), setting[0], setting[1]);
            }
        }
        // Durations in seconds: the capacity test's 5, the call's 30 s, the interval's 10 s and the
        // idle test's 1 s (all zeros are rejected) floors.
        String[] intKeys = {"capacity_test_duration", "autoCall_duration_hour", "autoCall_duration_minute",
                "autoCall_duration_second", "autoCall_interval_minute", "autoCall_interval_second",
                "autoCall_call_number", "cell_map_range", "idle_hour", "idle_minute", "idle_second"};
        int[] intValues = {5, 0, 0, 30, 0, 10, 1, 1, 0, 0, 1};
        for (int i = 0; i < intKeys.length; i++) {
            if (AppUtils.getPrefInt(getApplicationContext(), intKeys[i]) == Integer.MAX_VALUE) {
                AppUtils.putPrefInt(getApplicationContext(), intKeys[i], intValues[i]);
            }
        }
    }

    private void startServices() {
        startService(new Intent(getApplicationContext(), NetworkMonitor.class));
        startService(new Intent(getApplicationContext(), PositionService.class));
        startService(new Intent(getApplicationContext(), EventManager.class));
        startService(new Intent(getApplicationContext(), NotificationService.class));
        startService(new Intent(getApplicationContext(), NetSpeedService.class));
    }

    private void openScreen(int itemId) {
        Intent intent = null;
        if (itemId == R.id.nav_test_history) {
            intent = new Intent(getApplicationContext(), TestHistoryActivity.class);
        } else if (itemId == R.id.nav_cell_map) {
            intent = new Intent(getApplicationContext(), CellMapActivity.class);
        } else if (itemId == R.id.nav_test_script) {
            intent = new Intent(getApplicationContext(), TestScriptActivity.class);
        } else if (itemId == R.id.nav_info) {
            intent = new Intent(getApplicationContext(), InfoActivity.class);
        } else if (itemId == R.id.nav_support) {
            intent = new Intent(getApplicationContext(), TicketActivity.class);
            intent.putExtra("username", AppUtils.getPrefString(getApplicationContext(), "access_userid"));
        } else if (itemId == R.id.nav_settings) {
            intent = new Intent(getApplicationContext(), SettingsActivity.class);
        } else if (itemId == R.id.nav_ookla) {
            intent = new Intent(getApplicationContext(), OoklaActivity.class);
        } else if (itemId == R.id.nav_app_list) {
            intent = new Intent(getApplicationContext(), AppListActivity.class);
        } else if (itemId == R.id.nav_floating_window) {
            toggleService(FloatingWindow.class);
        } else if (itemId == R.id.nav_cyclic_speed_test) {
            toggleService(CyclicSpeedTest.class);
        } else if (itemId == R.id.nav_auto_call) {
            // Started with no extras, AutoCall places the auto-call settings' repeated calls.
            toggleService(AutoCall.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Stops the service if it runs, else starts it. The floating window starts only once the user
     * has allowed drawing over other apps; until then the setting is opened.
     */
    private void toggleService(Class<?> service) {
        Intent intent = new Intent(getApplicationContext(), service);
        if (MouseEventService.isServiceRunning(this, service.getSimpleName())) {
            stopService(intent);
            return;
        }
        if (service == FloatingWindow.class && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "Please allow Smart Agent to draw over other apps to show the floating window", Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        startService(intent);
    }

    /**
     * Shows the network panel of a radio generation (2 to 5), as StartActivity does; the cell-info
     * button stays as the panel sets it.
     */
    private void switchNetworkFragment(int type) {
        Fragment fragment = StartActivity.networkFragment(type);
        if (fragment != null) {
            getFragmentManager().beginTransaction().replace(R.id.network_container, fragment).commit();
            currentNetType = type;
        }
    }

    /**
     * Builds the cell-info dialog from CellInfoTask's broadcast: a map with the satellite and
     * antenna buttons. The generation's map callback fills the map and shows the dialog once the
     * map is ready.
     */
    private void showCellInfoPopup(Intent intent) {
        View popup = getLayoutInflater().inflate(R.layout.popup_cell_info, null);
        ImageButton satelliteButton = popup.findViewById(R.id.buttonSatellite);
        ImageButton antennaButton = popup.findViewById(R.id.buttonNeighbours);
        MapView mapView = popup.findViewById(R.id.mapView);
        mapView.onCreate(null);
        mapView.onResume();
        AlertDialog dialog = new AlertDialog.Builder(this).setView(popup).create();
        boolean[] antennaVisible = {false};
        // The list of cells in the same site comes only when the otherCells flag is set.
        ArrayList others = intent.getBooleanExtra("otherCells", false) ? (ArrayList) intent.getSerializableExtra("otherCellsArray") : null;
        switch (intent.getAction()) {
            case "SHOW_CELL_INFO_POPUP_2G":
                cellMapCallback = new NeighbourMapCallback(this, satelliteButton, antennaButton, antennaVisible,
                        (Cell2G) intent.getParcelableExtra("cellInfo"), others, dialog);
                break;
            case "SHOW_CELL_INFO_POPUP_3G":
                cellMapCallback = new CellMapCallback(this, satelliteButton, antennaButton, antennaVisible,
                        (Cell3G) intent.getParcelableExtra("cellInfo"), others, dialog);
                break;
            default:
                cellMapCallback = new CellMapReadyCallback(this, satelliteButton, antennaButton, antennaVisible,
                        (Cell4G) intent.getParcelableExtra("cellInfo"), others,
                        (ArrayList) intent.getSerializableExtra("cellAdjacentsArray"), dialog);
                break;
        }
        mapView.getMapAsync(cellMapCallback);
        cellInfoLoading = false;
    }

    /**
     * The Spotify login that SpotifyTestFragment opens (request 1347): a token is stored with its
     * expiry, and the account's product, read from the Web API, decides the page's premium check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1347) {
            return;
        }
        final AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, data);
        // An error or a cancelled login stores nothing.
        if (response.getType() != AuthorizationResponse.Type.TOKEN) {
            return;
        }
        AppUtils.putPrefString(getApplicationContext(), "spotify_token", response.getAccessToken());
        AppUtils.putPrefString(getApplicationContext(), "spotift_token_expiration_millis", String.valueOf(System.currentTimeMillis() + response.getExpiresIn() * 1000L));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject user = new JSONObject(HttpUtil.fetchUrlBody(new URL("https://api.spotify.com/v1/me?access_token=" + response.getAccessToken())));
                    AppUtils.putPrefString(getApplicationContext(), "spotify_premium_product", user.getString("product"));
                    sendBroadcast(new Intent("ACCOUNT_PREMIUM_CHECK"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        // TestScriptService resumes a paused script on this.
        sendBroadcast(new Intent("MAIN_ACTIVITY_RESUMED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        foreground = false;
        // TestScriptService pauses the running script on this.
        sendBroadcast(new Intent("MAIN_ACTIVITY_PAUSED"));
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(swipeReceiver);
            unregisterReceiver(homeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (compassSensor != null) {
            compassSensor.stop();
        }
        super.onDestroy();
    }

    public static boolean isInForeground() {
        return foreground;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Radio generation (2, 3, 4 or 5) of a TelephonyManager network type code.
     */
    public static int netCodeToType(int netCode) {
        return NetworkMonitor.getNetworkGenerationCode(netCode);
    }

    /**
     * The point distanceMeters away from (lat, lng) along bearingDegrees (clockwise from north).
     */
    public static LatLng destinationPoint(double lat, double lng, double distanceMeters, double bearingDegrees) {
        return AppUtils.getDestinationPoint(new LatLng(lat, lng), distanceMeters, bearingDegrees);
    }

    /**
     * Checked before a test starts, by a tap or by a script: no cyclic speed test and no background
     * test running (the checks the other test fragments make themselves), location and phone-state
     * permissions, location on and a data connection. Each failed check tells the user why and
     * returns false.
     */
    public static boolean canStartTest(final Context context, String testCode) {
        if (PermissionHelper.isCyclicSpeedTestRunning(context)) {
            Toast.makeText(context, R.string.error_cyclic_speed_test_running, Toast.LENGTH_LONG).show();
            return false;
        }
        if (PermissionHelper.isBackgroundTestRunning(context)) {
            Toast.makeText(context, R.string.error_background_test_running, Toast.LENGTH_LONG).show();
            return false;
        }
        if (!PermissionHelper.hasLocationPermission(context) || !PermissionHelper.hasPhoneStatePermission(context)) {
            Toast.makeText(context, "Location and phone permissions are needed to start the test, please grant them in the app settings", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!PermissionHelper.isLocationEnabled(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(R.mipmap.ic_gps_blue);
            builder.setTitle("Location disabled")
                    .setMessage("Please enable GPS Location before start test")
                    .setCancelable(false)
                    .setPositiveButton("Enable location", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.create().show();
            return false;
        }
        if (!AppUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "No connection, please check you internet connection and retry", Toast.LENGTH_SHORT).show();
            return false;
        }
        Log.d(TAG, "canStartTest: " + testCode + " OK");
        return true;
    }

    /**
     * True when a script test's settings are older than the current version of its test type, as
     * listed with the script (pref script_versions_list, test code to version). Such a test is not
     * run: the user is told, and the script gets the test back as failed so it goes on.
     */
    public static boolean isTestVersionUnsupported(Context context, String code, String name, int version) {
        Map<String, Integer> versions = null;
        try {
            versions = new JsonMapper().fromJson(AppUtils.getPrefString(context, "script_versions_list"),
                    new TypeToken<Map<String, Integer>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (versions == null || versions.get(code) == null || version >= versions.get(code)) {
            return false;
        }
        Log.w(TAG, "isTestVersionUnsupported: " + code + " version " + version + " < " + versions.get(code));
        Toast.makeText(context, name + " test's settings are obsolete, this test cannot be executed", Toast.LENGTH_LONG).show();
        context.sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
        return true;
    }

    /**
     * The compass only stores the heading; the next tick of updateMapView redraws the line.
     */
    CompassSensor.CompassListener createCompassListener() {
        return new CompassSensor.CompassListener() {
            @Override
            public void onHeadingChanged(float heading) {
                compassHeading = heading;
            }
        };
    }

    /**
     * Every 300 ms, on the main looper, draws on the dialog's map a green line of radius meters
     * from the device toward the compass heading. It redraws only when the position or the rounded
     * heading changed, and stops drawing once the dismiss listener clears mapController.
     */
    void updateMapView() {
        lastPosition = new LatLng(0.0, 0.0);
        compassHeading = -1.0f;
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mapController == null) {
                            return;
                        }
                        try {
                            LatLng position = new LatLng(Double.valueOf(PositionService.getLatitude()), Double.valueOf(PositionService.getLongitude()));
                            if (position.latitude == lastPosition.latitude && position.longitude == lastPosition.longitude
                                    && lastRoundedHeading == Math.round(compassHeading)) {
                                return;
                            }
                            List<LatLng> points = new ArrayList<>();
                            points.add(position);
                            points.add(AppUtils.getDestinationPoint(position, radius, compassHeading));
                            if (headingLine == null) {
                                headingLine = mapController.addPolyline(new PolylineOptions().addAll(points).width(9).color(Color.GREEN));
                            } else {
                                headingLine.setPoints(points);
                            }
                            lastPosition = position;
                            lastRoundedHeading = Math.round(compassHeading);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        refreshTimer.scheduleAtFixedRate(refreshTask, 0, 300);
    }

    /**
     * Pager adapter for the framework fragments the tests are written with. Pages are added once
     * and never removed.
     */
    private class TestPagerAdapter extends PagerAdapter {

        private final FragmentManager fragmentManager;
        private FragmentTransaction transaction;

        TestPagerAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String tag = "page:" + position;
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                // Restored by the fragment manager after a re-creation.
                pages.set(position, fragment);
                return fragment;
            }
            fragment = pages.get(position);
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.add(container.getId(), fragment, tag);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                transaction.commitNowAllowingStateLoss();
                transaction = null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }
    }
}
