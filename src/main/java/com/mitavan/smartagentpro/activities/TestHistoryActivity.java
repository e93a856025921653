package com.mitavan.smartagentpro.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.BrowsingTestData;
import com.mitavan.smartagentpro.models.BufferingInfo;
import com.mitavan.smartagentpro.models.BufferingInfoSpotify;
import com.mitavan.smartagentpro.models.CallTestData;
import com.mitavan.smartagentpro.models.CapacityTestData;
import com.mitavan.smartagentpro.models.CompactNetworkDataTest;
import com.mitavan.smartagentpro.models.CompactWifiData;
import com.mitavan.smartagentpro.models.ConnectivityTestData;
import com.mitavan.smartagentpro.models.FacebookTestData;
import com.mitavan.smartagentpro.models.FileTransferTestData;
import com.mitavan.smartagentpro.models.FreezingInfo;
import com.mitavan.smartagentpro.models.IdleTestData;
import com.mitavan.smartagentpro.models.InstagramTestData;
import com.mitavan.smartagentpro.models.LatencyTestData;
import com.mitavan.smartagentpro.models.NeighbourSpeedResult;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.Score;
import com.mitavan.smartagentpro.models.ScoreFields;
import com.mitavan.smartagentpro.models.ScoreThresholds;
import com.mitavan.smartagentpro.models.ServerResponseExtra;
import com.mitavan.smartagentpro.models.ServerResponseIdleTest;
import com.mitavan.smartagentpro.models.ServerResponseNetworkGraph;
import com.mitavan.smartagentpro.models.ServerResponseSpeedList;
import com.mitavan.smartagentpro.models.SpeedTestResult;
import com.mitavan.smartagentpro.models.SpotifyTestData;
import com.mitavan.smartagentpro.models.TestHistoryItem;
import com.mitavan.smartagentpro.models.WhatsAppTestData;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.models.YoutubeTestData;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.PositionService;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import json.JsonMapper;
import screenshot.ScreenCapture;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * History screen with a test list, a map, result popups and an END-edge drawer of network-type and
 * test-type filter checkboxes. The checked state of each filter box is kept in app preferences
 * between launches, and the history is loaded for the selected date range.
 * <p>
 * This activity shows past test results as map markers, coloured by network technology and
 * download speed. Each marker's title holds one TestHistoryItem as JSON. Tapping a marker opens
 * its info window with up to three result values, and a click on a marker opens the detailed
 * popup for that test type.
 * <p>
 * Tapping a list row moves the map to the event and opens its marker's info window, and each row
 * offers details and, for some tests and licenses, a score popup. Each result dialog shows the
 * event id, the measured values and buttons to share or open related views for that event.
 */
public class TestHistoryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "TestHistoryActivity";

    DrawerLayout drawerLayout;

    // Filter Section Views
    CheckBox checkBox3g;
    CheckBox checkBox4g;
    CheckBox checkBoxWifi;

    CheckBox checkBoxSpeedTest;
    CheckBox checkBoxLatency;
    CheckBox browsingTestCheckBox;
    CheckBox checkBoxYoutube;
    CheckBox checkBoxFileTransfer;
    CheckBox checkBoxIdle;
    CheckBox checkBoxSpotify;
    CheckBox callTestCheckBox;
    CheckBox checkBoxFacebookLogin;
    CheckBox checkBoxFacebookShowProfile;
    CheckBox checkBoxFacebookUpdateStatus;
    CheckBox checkBoxFacebookUploadPicture;
    CheckBox checkBoxFacebookDownloadPicture;
    CheckBox checkBoxFacebookUploadVideo;
    CheckBox checkBoxFacebookDownloadVideo;
    CheckBox checkBoxInstagramUploadPicture;
    CheckBox checkBoxInstagramDownloadPicture;
    CheckBox checkBoxInstagramUploadVideo;
    CheckBox checkBoxInstagramDownloadVideo;
    CheckBox checkBoxWhatsAppSendMessage;
    CheckBox checkBoxWhatsAppSendPicture;
    CheckBox checkBoxWhatsAppSendVideo;
    CheckBox checkBoxWhatsAppSendDocument;
    CheckBox checkBoxWhatsAppCall;
    CheckBox checkBoxWhatsAppVideoCall;
    CheckBox checkBoxConnectivity;
    CheckBox capacityTestCheckBox;

    private ListView historyList;
    /**
     * Static and public, so it is reachable without this instance. Every onCreate overwrites it
     * with the view from the newly set layout.
     */
    public static TextView emptyListView;

    /**
     * True until a load succeeds. While true, the request is capped at 30 tests and the date range
     * is taken from the response.
     */
    private boolean firstLoad = true;
    /**
     * This is null until the map's ready callback runs.
     */
    private GoogleMap map;

    public static TextView infoTextView;
    /**
     * Map markers keyed by the item's position in the last loaded test list, read by the row click
     * listener to open the matching marker's info window. A put with a key already present
     * replaces the earlier marker, so each key holds at most one entry.
     */
    private HashMap<Integer, Marker> cachedItems = new HashMap<>();
    /**
     * This holds the map fragment instance added to map_frameLayout.
     */
    private MapFragment mapFragment;
    /**
     * Both stay null until set together. The date range is sent only when neither is null.
     */
    private Calendar startDate = null;
    private Calendar endDate = null;

    Button applyFilterButton;
    private RelativeLayout typeOfTestLayout;
    Button selectAllFacebookButton;
    Button selectAllInstagramButton;
    Button selectAllWhatsAppButton;


    /**
     * Back first goes through the drawer check on the END edge. Only when that check fails does
     * the activity handle back normally.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which search only the
        // current content view.
        setContentView(R.layout.activity_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initViews();
        initMap();
        historyList = (ListView) findViewById(R.id.testHistory_listView);
        emptyListView = (TextView) findViewById(R.id.emptyList_textView);
        // Reset on every onCreate, including recreation after a configuration change.
        firstLoad = true;
    }

    /**
     * Fills the YouTube result popup from one stored test. The event id is shown and is
     * reused by the Network Graph button.
     */
    private void showYoutubeTestResult(YoutubeTestData youtubeTestData, int idEventData) {
        View promptView = null;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TestHistoryActivity.this);
        alertDialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        promptView = getLayoutInflater().inflate(R.layout.popup_test_result_video, null);
        TextView idEvent_textView = (TextView) promptView.findViewById(R.id.idEvent_textView);
        idEvent_textView.setText(idEventData + "");
        TextView value_avgSpeed = (TextView) promptView.findViewById(R.id.value_avgSpeed);
        TextView value_timeToStart = (TextView) promptView.findViewById(R.id.value_timeToStart);
        TextView value_avgBuffSpeed = (TextView) promptView.findViewById(R.id.value_avgBuffSpeed);
        TextView value_interBuffTime = (TextView) promptView.findViewById(R.id.value_interBuffTime);
        TextView value_buffering = (TextView) promptView.findViewById(R.id.value_buffering);
        TextView value_freezing = (TextView) promptView.findViewById(R.id.value_freezing);

        value_avgSpeed.setText(youtubeTestData.getAvgSpeed() + " Mbps");
        value_avgBuffSpeed.setText(youtubeTestData.getAvgBufferingSpeed() + " Mbps");
        value_timeToStart.setText(youtubeTestData.getTimeToStart() + " sec");
        value_interBuffTime.setText(youtubeTestData.getAvgInterBufferingTime() + " sec");
        value_buffering.setText(youtubeTestData.getBufferingNumber() + "");
        value_freezing.setText(youtubeTestData.getFreezingNumber() + "");

        TextView index_column = (TextView) promptView.findViewById(R.id.index_column);
        TextView speed_column = (TextView) promptView.findViewById(R.id.speed_column);
        TextView time_column = (TextView) promptView.findViewById(R.id.time_column);
        TextView size_column = (TextView) promptView.findViewById(R.id.size_column);
        TextView time_from_start_column = (TextView) promptView.findViewById(R.id.time_from_start_column);

        TextView index_column_freezing = (TextView) promptView.findViewById(R.id.index_column_freezing);
        TextView duration_column_freezing = (TextView) promptView.findViewById(R.id.duration_column_freezing);

        HorizontalScrollView bufferingScrollView = (HorizontalScrollView) promptView.findViewById(R.id.buffering_scrollView);
        ScrollView freezingScrollView = (ScrollView) promptView.findViewById(R.id.freezing_scrollView);

        HorizontalScrollView nerdScrollView = (HorizontalScrollView) promptView.findViewById(R.id.nerd_scrollView);
        // Only the exact string "Y" swaps the summary rows for the nerd view. A null or any other
        // value keeps rows 1 to 3 and leaves the nerd view at the visibility set in the layout.
        if("Y".equals(youtubeTestData.getIsYoutubeForNerd())){
            nerdScrollView.setVisibility(View.VISIBLE);
            ((LinearLayout)promptView.findViewById(R.id.row1)).setVisibility(View.GONE);
            ((LinearLayout)promptView.findViewById(R.id.row2)).setVisibility(View.GONE);
            ((LinearLayout)promptView.findViewById(R.id.row3)).setVisibility(View.GONE);
        }
        // These columns are filled whenever the JSON text is non-null, whether or not the "Y" flag
        // is set. Each column holds one line per array element, so row n lines up across all eight
        // columns.
        if(youtubeTestData.getJsonForNerd() != null){
            TextView videoId_column = (TextView) promptView.findViewById(R.id.videoId_column);
            TextView videoFormat_column = (TextView) promptView.findViewById(R.id.videoFormat_column);
            TextView audioFormat_column = (TextView) promptView.findViewById(R.id.audioFormat_column);
            TextView droppedFrames_column = (TextView) promptView.findViewById(R.id.droppedFrames_column);
            TextView bufferHealth_column = (TextView) promptView.findViewById(R.id.bufferHealth_column);
            TextView conn_column = (TextView) promptView.findViewById(R.id.conn_column);
            TextView timestamp_column = (TextView) promptView.findViewById(R.id.timestamp_column);
            TextView error_column = (TextView) promptView.findViewById(R.id.error_column);

            String videoIds = "";
            String videoFormats = "";
            String audioFormats = "";
            String droppedFrames = "";
            String bufferHealths = "";
            String conns = "";
            String times = "";
            String errors = "";


            JSONArray json = null;
            // getString throws when a key is missing, so one incomplete element ends the loop. The
            // columns then show only the lines joined before the throw, and they may be empty
            // strings.
            try {
                json = new JSONArray(youtubeTestData.getJsonForNerd());
                for(int i=0; i<json.length(); i++){
                    JSONObject jsonObject = json.getJSONObject(i);
                    // The first element is assigned without a separator and later ones get "\n" in
                    // front, so no column starts with a blank line. For example, videoids "a" and
                    // "b" give "a\nb".
                    if(i==0){
                        videoIds = jsonObject.getString("videoid");

                        videoFormats = jsonObject.getString("fmt");
                        audioFormats = jsonObject.getString("afmt");
                        droppedFrames = jsonObject.getString("df");
                        bufferHealths = jsonObject.getString("bh");
                        conns = jsonObject.getString("conn");

                        times = jsonObject.getString("time");
                        errors = jsonObject.getString("error");
                    } else {
                        videoIds += "\n" + jsonObject.getString("videoid");

                        videoFormats += "\n" + jsonObject.getString("fmt");
                        audioFormats += "\n" + jsonObject.getString("afmt");
                        droppedFrames += "\n" + jsonObject.getString("df");
                        bufferHealths += "\n" + jsonObject.getString("bh");
                        conns += "\n" + jsonObject.getString("conn");

                        times += "\n" + jsonObject.getString("time");
                        errors += "\n" + jsonObject.getString("error");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            videoId_column.setText(videoIds);
            videoFormat_column.setText(videoFormats);
            audioFormat_column.setText(audioFormats);
            droppedFrames_column.setText(droppedFrames);
            bufferHealth_column.setText(bufferHealths);
            conn_column.setText(conns);
            timestamp_column.setText(times);
            error_column.setText(errors);
        }

        // The whole buffering table is hidden when the list is null or empty, so no empty header
        // row is shown.
        if(youtubeTestData.getBufferingInfoList()!= null && youtubeTestData.getBufferingInfoList().size()>0) {
            List<BufferingInfo> list = youtubeTestData.getBufferingInfoList();
            String indexValues = "";
            String speedValues = "";
            String timeValues = "";
            String sizeValues = "";
            String timeFromStart = "";
            // Every column is joined with "\n" in list order, so line n of each column describes
            // the same buffering event.
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    indexValues = String.valueOf(list.get(i).getBufferIndex());
                    speedValues = list.get(i).getBufferingSpeed();
                    timeValues = list.get(i).getLoadingTime();
                    sizeValues = list.get(i).getBufferSize();
                    timeFromStart = list.get(i).getTimeFromStart();
                } else {
                    indexValues += "\n" + list.get(i).getBufferIndex();
                    speedValues += "\n" + list.get(i).getBufferingSpeed();
                    timeValues += "\n" + list.get(i).getLoadingTime();
                    sizeValues += "\n" + list.get(i).getBufferSize();
                    timeFromStart += "\n" + list.get(i).getTimeFromStart();
                }
            }

            index_column.setText(indexValues);
            speed_column.setText(speedValues);
            time_column.setText(timeValues);
            size_column.setText(sizeValues);
            time_from_start_column.setText(timeFromStart);
        } else {
            bufferingScrollView.setVisibility(View.GONE);
        }

        // Same rule as the buffering table: a null or empty freezing list hides its scroll view.
        if(youtubeTestData.getFreezingInfoList()!= null && youtubeTestData.getFreezingInfoList().size()>0) {
            List<FreezingInfo> list = youtubeTestData.getFreezingInfoList();
            String indexValues = "";
            String durationValues = "";
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    indexValues = String.valueOf(list.get(i).getFreezingIndex());
                    durationValues = list.get(i).getDuration();
                } else {
                    indexValues += "\n" + list.get(i).getFreezingIndex();
                    durationValues += "\n" + list.get(i).getDuration();
                }
            }

            index_column_freezing.setText(indexValues);
            duration_column_freezing.setText(durationValues);
        } else {
            freezingScrollView.setVisibility(View.GONE);
        }

        // The view must be attached before show(). Share and Network Graph both dismiss the dialog
        // when pressed, as AlertDialog buttons do.
        alertDialog.setView(promptView);
        alertDialog.setTitle("YouTube Test Result");
        alertDialog.setIcon(R.mipmap.logo_youtube);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareScreenshot();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Network Graph", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // THREAD_POOL_EXECUTOR lets the graph task run alongside other AsyncTasks instead
                // of waiting in the default serial queue. The event id is passed on as a
                // string.
                new NetworkGraphTask(idEventData + "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        alertDialog.show();
    }

    /**
     * Saves a JPEG of the current screen into MediaStore's images and offers it through a share
     * chooser.
     */
    private void shareScreenshot() {
        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            View v1 = getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = ScreenCapture.capture(this);
            v1.setDrawingCacheEnabled(false);

            Intent share = new Intent("android.intent.action.SEND");
            share.setType("image/jpeg");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "title");
            // image named after the current date; MediaStore picks its path (apps may not set _data)
            values.put(MediaStore.Images.Media.DISPLAY_NAME, now + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The share carries this content URI, not a file path, so the receiving app reads
            // through the content resolver. If insert returns null, opening the stream throws and
            // nothing is shared.
            Uri uri = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            OutputStream outputStream = getApplicationContext().getContentResolver().openOutputStream(uri);
            int quality = 100;
            // Quality 100 gives the least compressed, largest JPEG. The stream is flushed and
            // closed before the share starts, so the image is complete when it is read.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share Test Example Telecom"));
        } catch (Throwable e) {
        }
    }


    /**
     * Renders a drawable into a fixed 100 x 100 ARGB_8888 bitmap for use as a map marker.
     * setBounds stretches the drawable to exactly that square whatever its intrinsic size or
     * aspect ratio. Each icon costs 100 * 100 * 4 = 40,000 bytes of pixels.
     */
    private BitmapDescriptor createMarkerIcon(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        drawable.setBounds(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Moves the map camera to coordinates given as strings, over 1000 ms with no completion
     * callback.
     */
    private void animateToLocation(String latitudeStr, String longitudeStr) {
        // animate to selected location
        try {
            // Double.valueOf throws on null or non-numeric text. The catch below then leaves the
            // camera where it was.
            CameraPosition position = CameraPosition.builder()
                    .target(new LatLng(Double.valueOf(latitudeStr), Double.valueOf(longitudeStr))).zoom(19)
                    .bearing(0)
                    .tilt(45)
                    .build();
            map.animateCamera(
                    CameraUpdateFactory.newCameraPosition(position),
                    1000, null);
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Builds the test-type filter from the checked boxes, in the fixed order of the checks below
     * rather than the order the user ticked them. When nothing is checked it returns null, not
     * "()".
     */
    public String getSelectedTestTypes(){
        ArrayList<String> selectedTestTypes = new ArrayList<>();
        if(checkBoxSpeedTest.isChecked()){selectedTestTypes.add("SPEED_TEST");}
        if(checkBoxLatency.isChecked()){selectedTestTypes.add("LATENCY_TEST");}
        if(browsingTestCheckBox.isChecked()){selectedTestTypes.add("BROWSING_TEST");}
        if(checkBoxYoutube.isChecked()){selectedTestTypes.add("YOUTUBE_TEST");}
        if(checkBoxFileTransfer.isChecked()){selectedTestTypes.add("FILE_TRANSFER_TEST");}
        if(checkBoxIdle.isChecked()){selectedTestTypes.add("IDLE_TEST");}
        if(checkBoxSpotify.isChecked()){selectedTestTypes.add("SPOTIFY_TEST");}
        if(callTestCheckBox.isChecked()){selectedTestTypes.add("CALL");}
        if(checkBoxFacebookLogin.isChecked()){selectedTestTypes.add("FACEBOOK_TEST_Login");}
        if(checkBoxFacebookShowProfile.isChecked()){selectedTestTypes.add("FACEBOOK_TEST_Show Profile");}
        if(checkBoxFacebookUpdateStatus.isChecked()){selectedTestTypes.add("FACEBOOK_TEST_Post Status");}
        if(checkBoxFacebookUploadPicture.isChecked()){selectedTestTypes.add("FACEBOOK_TEST_Picture Upload");}
        if(checkBoxFacebookDownloadPicture.isChecked()){selectedTestTypes.add("FACEBOOK_TEST_Picture Download");}
        if(checkBoxFacebookUploadVideo.isChecked()){selectedTestTypes.add("FACEBOOK_TEST_Video Upload");}
        if(checkBoxFacebookDownloadVideo.isChecked()){selectedTestTypes.add("FACEBOOK_TEST_Video Download");}
        if(checkBoxInstagramUploadPicture.isChecked()){selectedTestTypes.add("INSTAGRAM_TEST_Picture Upload");}
        if(checkBoxInstagramDownloadPicture.isChecked()){selectedTestTypes.add("INSTAGRAM_TEST_Picture Download");}
        if(checkBoxInstagramUploadVideo.isChecked()){selectedTestTypes.add("INSTAGRAM_TEST_Video Upload");}
        if(checkBoxInstagramDownloadVideo.isChecked()){selectedTestTypes.add("INSTAGRAM_TEST_Video Download");}
        if(checkBoxWhatsAppSendMessage.isChecked()){selectedTestTypes.add("WHATSAPP_TEST_Send Text Message");}
        if(checkBoxWhatsAppSendPicture.isChecked()){selectedTestTypes.add("WHATSAPP_TEST_Send Picture");}
        if(checkBoxWhatsAppSendVideo.isChecked()){selectedTestTypes.add("WHATSAPP_TEST_Send Video");}
        if(checkBoxWhatsAppSendDocument.isChecked()){selectedTestTypes.add("WHATSAPP_TEST_Send Document");}
        if(checkBoxWhatsAppCall.isChecked()){selectedTestTypes.add("WHATSAPP_TEST_Call");}
        if(checkBoxWhatsAppVideoCall.isChecked()){selectedTestTypes.add("WHATSAPP_TEST_Video Call");}

        if(checkBoxConnectivity.isChecked()){selectedTestTypes.add("CONNECTIVITY_TEST");}
        if(capacityTestCheckBox.isChecked()){selectedTestTypes.add("CAPACITY_TEST");}
        // With SPEED_TEST and CALL checked the result is ("SPEED_TEST","CALL").
        if(selectedTestTypes.size()>0) {
            // JSON array brackets become parentheses: ["a","b"] -> ("a","b")
            String json = new JsonMapper().toJson(selectedTestTypes);
            return json.replaceAll("\\[", "(").replaceAll("]", ")");
        } else {
            return null;
        }
    }

    /**
     * Same format as the test-type filter, limited to 3G, 4G and WiFi. For example, 4G alone gives
     * ("4G"), and no checked box gives null.
     */
    public String getSelectedNetworkTypes(){
        ArrayList<String> selectedNetworkTypes = new ArrayList<>();
        if(checkBox3g.isChecked()){selectedNetworkTypes.add("3G");}
        if(checkBox4g.isChecked()){selectedNetworkTypes.add("4G");}
        if(checkBoxWifi.isChecked()){selectedNetworkTypes.add("WiFi");}
        if(selectedNetworkTypes.size()>0) {
            String json = new JsonMapper().toJson(selectedNetworkTypes);
            return json.replaceAll("\\[", "(").replaceAll("]", ")");
        } else {
            return null;
        }
    }

    /**
     * Returning false means a tapped navigation item is not shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar items are inflated first. super's return value then decides whether the menu
        // is displayed.
        getMenuInflater().inflate(R.menu.menu_history_toolbar, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_daterange: {
                showDateRangePicker();
                return true;
            }
            // The filter action branches on the same END-edge drawer check used by back.
            case R.id.action_filter: {
                if (this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    this.drawerLayout.closeDrawer(GravityCompat.END);
                } else {
                    this.drawerLayout.openDrawer(GravityCompat.END);
                }
                return true;
            }
            // The toolbar up arrow is routed through onBackPressed, so it takes the same drawer
            // check before leaving.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Looks up every filter view and attaches its listener. It only works once the activity's
     * content view has been set. Before that, findViewById returns null and the first setChecked
     * call throws a NullPointerException. Each toggle is saved the moment it happens, not when the
     * filter is applied. A choice survives even if the drawer is closed without pressing apply.
     */
    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);

        checkBox3g = findViewById(R.id.checkbox_3g);
        checkBox3g.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_3g"));
        // Every checkbox below follows the same order: restore the saved value first, then attach
        // the listener. Because of this order, restoring the state does not call putPrefBoolean
        // and write the value it just read straight back. If the listener were attached first,
        // each restore would also trigger a write.
        checkBox3g.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The key written here must match the key read two lines above, character for
                // character. If only one of the two is renamed, the box is read from one key and
                // saved to another, so the user's choice is lost on the next launch. The key
                // matches the view id name, which keeps the two easy to check against each other.
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_3g", isChecked);
            }
        });
        checkBox4g = findViewById(R.id.checkbox_4g);
        checkBox4g.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_4g"));
        checkBox4g.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_4g", isChecked);
            }
        });
        checkBoxWifi = findViewById(R.id.checkbox_wifi);
        checkBoxWifi.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_wifi"));
        checkBoxWifi.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_wifi", isChecked);
            }
        });
        checkBoxSpeedTest = findViewById(R.id.checkbox_speedTest);
        checkBoxSpeedTest.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_speedTest"));
        checkBoxSpeedTest.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_speedTest", isChecked);
            }
        });
        checkBoxLatency = findViewById(R.id.checkbox_latency);
        checkBoxLatency.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_latency"));
        checkBoxLatency.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_latency", isChecked);
            }
        });
        browsingTestCheckBox = findViewById(R.id.checkbox_browsing);
        browsingTestCheckBox.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_browsing"));
        browsingTestCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_browsing", isChecked);
            }
        });
        checkBoxYoutube = findViewById(R.id.checkbox_youtube);
        checkBoxYoutube.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_youtube"));
        checkBoxYoutube.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_youtube", isChecked);
            }
        });
        checkBoxFileTransfer = findViewById(R.id.checkbox_fileTransfer);
        checkBoxFileTransfer.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_fileTransfer"));
        checkBoxFileTransfer.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_fileTransfer", isChecked);
            }
        });
        checkBoxIdle = findViewById(R.id.checkbox_idle);
        checkBoxIdle.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_idle"));
        checkBoxIdle.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_idle", isChecked);
            }
        });
        checkBoxSpotify = findViewById(R.id.checkbox_spotify);
        checkBoxSpotify.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_spotify"));
        checkBoxSpotify.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_spotify", isChecked);
            }
        });
        callTestCheckBox = findViewById(R.id.checkbox_call);
        callTestCheckBox.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_call"));
        callTestCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_call", isChecked);
            }
        });

        // Facebook boxes. This group is the set that selectAllFacebookButton turns on, so a box
        // added here also needs a line in that handler.
        checkBoxFacebookLogin = findViewById(R.id.checkbox_facebook_login);
        checkBoxFacebookLogin.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_login"));
        checkBoxFacebookLogin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_login", isChecked);
            }
        });
        checkBoxFacebookShowProfile = findViewById(R.id.checkbox_facebook_showProfile);
        checkBoxFacebookShowProfile.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_showProfile"));
        checkBoxFacebookShowProfile.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_showProfile", isChecked);
            }
        });
        checkBoxFacebookUpdateStatus = findViewById(R.id.checkbox_facebook_updateStatus);
        checkBoxFacebookUpdateStatus.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_updateStatus"));
        checkBoxFacebookUpdateStatus.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_updateStatus", isChecked);
            }
        });
        checkBoxFacebookUploadPicture = findViewById(R.id.checkbox_facebook_ulPicture);
        checkBoxFacebookUploadPicture.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_ulPicture"));
        checkBoxFacebookUploadPicture.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_ulPicture", isChecked);
            }
        });
        checkBoxFacebookDownloadPicture = findViewById(R.id.checkbox_facebook_dlPicture);
        checkBoxFacebookDownloadPicture.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_dlPicture"));
        checkBoxFacebookDownloadPicture.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_dlPicture", isChecked);
            }
        });
        checkBoxFacebookUploadVideo = findViewById(R.id.checkbox_facebook_ulVideo);
        checkBoxFacebookUploadVideo.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_ulVideo"));
        checkBoxFacebookUploadVideo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_ulVideo", isChecked);
            }
        });
        checkBoxFacebookDownloadVideo = findViewById(R.id.checkbox_facebook_dlVideo);
        checkBoxFacebookDownloadVideo.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_dlVideo"));
        checkBoxFacebookDownloadVideo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_dlVideo", isChecked);
            }
        });


        // Instagram boxes. This group is the set that selectAllInstagramButton turns on.
        checkBoxInstagramUploadPicture = findViewById(R.id.checkbox_instagram_ulPicture);
        checkBoxInstagramUploadPicture.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_instagram_ulPicture"));
        checkBoxInstagramUploadPicture.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_instagram_ulPicture", isChecked);
            }
        });
        checkBoxInstagramDownloadPicture = findViewById(R.id.checkbox_instagram_dlPicture);
        checkBoxInstagramDownloadPicture.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_instagram_dlPicture"));
        checkBoxInstagramDownloadPicture.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_instagram_dlPicture", isChecked);
            }
        });
        checkBoxInstagramUploadVideo = findViewById(R.id.checkbox_instagram_ulVideo);
        checkBoxInstagramUploadVideo.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_instagram_ulVideo"));
        checkBoxInstagramUploadVideo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_instagram_ulVideo", isChecked);
            }
        });
        checkBoxInstagramDownloadVideo = findViewById(R.id.checkbox_instagram_dlVideo);
        checkBoxInstagramDownloadVideo.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_instagram_dlVideo"));
        checkBoxInstagramDownloadVideo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_instagram_dlVideo", isChecked);
            }
        });

        // WhatsApp boxes. This group is the set that selectAllWhatsAppButton turns on.
        checkBoxWhatsAppSendMessage = findViewById(R.id.checkbox_whatsApp_sendMessage);
        checkBoxWhatsAppSendMessage.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendMessage"));
        checkBoxWhatsAppSendMessage.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendMessage", isChecked);
            }
        });
        checkBoxWhatsAppSendPicture = findViewById(R.id.checkbox_whatsApp_sendPicture);
        checkBoxWhatsAppSendPicture.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendPicture"));
        checkBoxWhatsAppSendPicture.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendPicture", isChecked);
            }
        });
        checkBoxWhatsAppSendVideo = findViewById(R.id.checkbox_whatsApp_sendVideo);
        checkBoxWhatsAppSendVideo.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendVideo"));
        checkBoxWhatsAppSendVideo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendVideo", isChecked);
            }
        });
        checkBoxWhatsAppSendDocument = findViewById(R.id.checkbox_whatsApp_sendDocument);
        checkBoxWhatsAppSendDocument.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendDocument"));
        checkBoxWhatsAppSendDocument.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendDocument", isChecked);
            }
        });
        checkBoxWhatsAppCall = findViewById(R.id.checkbox_whatsApp_call);
        checkBoxWhatsAppCall.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_whatsApp_call"));
        checkBoxWhatsAppCall.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_whatsApp_call", isChecked);
            }
        });
        checkBoxWhatsAppVideoCall = findViewById(R.id.checkbox_whatsApp_videoCall);
        checkBoxWhatsAppVideoCall.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_whatsApp_videoCall"));
        checkBoxWhatsAppVideoCall.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_whatsApp_videoCall", isChecked);
            }
        });
        checkBoxConnectivity = findViewById(R.id.checkbox_connectivity);
        checkBoxConnectivity.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_connectivity"));
        checkBoxConnectivity.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_connectivity", isChecked);
            }
        });
        capacityTestCheckBox = findViewById(R.id.checkbox_capacity);
        capacityTestCheckBox.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_capacity"));
        capacityTestCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_capacity", isChecked);
            }
        });

        // The three select-all buttons only ever check boxes. None of them clears a box, and no
        // button here unchecks a whole group. Each handler names its boxes one by one, so it
        // depends on the fields above already being assigned.
        selectAllFacebookButton = findViewById(R.id.button_selectAll_facebook);
        selectAllFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked(true) goes through the normal listener, so each box a select-all
                // turns on is also written to preferences. A box that is already checked does not
                // change state, so its listener does not fire and nothing is written for it.
                checkBoxFacebookLogin.setChecked(true);
                checkBoxFacebookShowProfile.setChecked(true);
                checkBoxFacebookUpdateStatus.setChecked(true);
                checkBoxFacebookUploadPicture.setChecked(true);
                checkBoxFacebookDownloadPicture.setChecked(true);
                checkBoxFacebookUploadVideo.setChecked(true);
                checkBoxFacebookDownloadVideo.setChecked(true);
            }
        });
        selectAllInstagramButton = findViewById(R.id.button_selectAll_instagram);
        selectAllInstagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxInstagramUploadPicture.setChecked(true);
                checkBoxInstagramDownloadPicture.setChecked(true);
                checkBoxInstagramUploadVideo.setChecked(true);
                checkBoxInstagramDownloadVideo.setChecked(true);
            }
        });
        selectAllWhatsAppButton = findViewById(R.id.button_selectAll_whatsApp);
        selectAllWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxWhatsAppSendMessage.setChecked(true);
                checkBoxWhatsAppSendPicture.setChecked(true);
                checkBoxWhatsAppSendVideo.setChecked(true);
                checkBoxWhatsAppSendDocument.setChecked(true);
                checkBoxWhatsAppCall.setChecked(true);
                checkBoxWhatsAppVideoCall.setChecked(true);
            }
        });

        applyFilterButton = findViewById(R.id.applyFilter_button);
        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task runs on the shared thread pool instead of the default serial executor.
                // It does not queue behind other AsyncTasks started by the app. Each tap creates a
                // new ApplyFilterTask, and a task still running from an earlier tap is not
                // cancelled. Because of that, two filter passes can overlap.
                new ApplyFilterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        // hide the test type filter for licence types 33 and 44
        if ("33".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))
                || "44".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {
            // The literal is on the left of equals, so a missing licence preference (null) just
            // fails the test instead of throwing. typeOfTestLayout is only assigned inside this
            // branch and stays null for every other licence value, so any other use of the field
            // has to allow for null. The preference is read twice, once for each comparison.
            // Nothing here makes the layout visible again, so whether it shows for other licences
            // depends on its initial visibility in the layout.
            typeOfTestLayout = (RelativeLayout) findViewById(R.id.typeOfTest_relativeLayout);
            typeOfTestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This builds the map fragment and sets up everything that needs the controller: the info
     * window layout, marker clicks, the initial camera and the task that loads history. All of
     * that happens in the ready callback, once a location permission is confirmed.
     */
    private void initMap()
    {
        // A new map fragment instance is created for each initMap call.
        mapFragment = MapFragment.newInstance();
        mapFragment.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap controller)
            {
                // The controller is kept in a field for use outside this callback. It is assigned
                // before the permission check, so it is set even when the rest of setup is
                // skipped.
                map = controller;

                controller.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                controller.getUiSettings().setCompassEnabled(false);

                // Anything already on the map is removed each time the map becomes ready, before
                // any adapter, listener or task is attached.
                controller.clear();

                // Location is required for the rest of this callback: unless fine or coarse
                // location is granted, the method returns here. In that case the map is cleared
                // and typed, but there is no info window adapter, no marker click listener, no
                // camera move and no ApplyFilterTask. Either permission alone is enough to
                // continue.
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }

                controller.setMyLocationEnabled(true);

                controller.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
                {
                    @Override
                    public View getInfoContents(Marker marker)
                    {
                        // The marker title carries the whole TestHistoryItem as JSON and is the
                        // only data source for this window. The click listener below parses the
                        // same title again on its own, so both places must agree on the shape
                        // that ApplyFilterTask writes into markers.
                        TestHistoryItem item = new JsonMapper().fromJson(marker.getTitle(), TestHistoryItem.class);

                        View infoWindow = getLayoutInflater().inflate(R.layout.info_window_marker_history, null);
                        ImageView testIcon_imageView = infoWindow.findViewById(R.id.testIcon_imageView);
                        TextView date_textView = infoWindow.findViewById(R.id.date_textView);
                        RelativeLayout result1_relativeLayout = infoWindow.findViewById(R.id.result_1_relativeLayout);
                        ImageView result1_icon_imageView = infoWindow.findViewById(R.id.result_1_icon_imageView);
                        TextView result1_textView = infoWindow.findViewById(R.id.result_1_textView);
                        RelativeLayout result2_relativeLayout = infoWindow.findViewById(R.id.result_2_relativeLayout);
                        ImageView result2_icon_imageView = infoWindow.findViewById(R.id.result_2_icon_imageView);
                        TextView result2_textView = infoWindow.findViewById(R.id.result_2_textView);
                        RelativeLayout result3_relativeLayout = infoWindow.findViewById(R.id.result_3_relativeLayout);
                        ImageView result3_icon_imageView = infoWindow.findViewById(R.id.result_3_icon_imageView);
                        TextView result3_textView = infoWindow.findViewById(R.id.result_3_textView);
                        RelativeLayout failCause_relativeLayout = infoWindow.findViewById(R.id.failCause_relativeLayout);
                        TextView failCause_textView = infoWindow.findViewById(R.id.failCause_textView);

                        // Every info window starts with the second result slot at width 0 and
                        // weight 3 inside its row. The CALL and IDLE_TEST branches raise that
                        // weight to 6 so their longer text gets a bigger share. These params only
                        // fit while the slot's parent in info_window_marker_history stays a
                        // LinearLayout.
                        result2_relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3));

                        // The timestamp is shown exactly as stored, with no formatting.
                        date_textView.setText(item.getEventData().getTimestamp());

                        //process test name
                        switch (item.getEventData().getName())
                        {
                            case "SPEED_TEST":
                                testIcon_imageView.setImageResource(R.mipmap.ic_speedtest);
                                break;
                            case "YOUTUBE_TEST":
                                testIcon_imageView.setImageResource(R.mipmap.logo_youtube);
                                break;
                            case "WHATSAPP_TEST_Send Text Message":
                                testIcon_imageView.setImageResource(R.mipmap.ic_whatsapp_message);
                                break;
                            case "WHATSAPP_TEST_Send Document":
                                testIcon_imageView.setImageResource(R.mipmap.ic_whatsapp_document);
                                break;
                            case "WHATSAPP_TEST_Send Picture":
                                testIcon_imageView.setImageResource(R.mipmap.ic_whatsapp_picture);
                                break;
                            case "WHATSAPP_TEST_Send Video":
                                testIcon_imageView.setImageResource(R.mipmap.ic_whatsapp_video);
                                break;
                            case "WHATSAPP_TEST_Call":
                                testIcon_imageView.setImageResource(R.mipmap.ic_whatsapp_call);
                                break;
                            case "WHATSAPP_TEST_Video Call":
                                testIcon_imageView.setImageResource(R.mipmap.ic_whatsapp_videocall);
                                break;
                            case "INSTAGRAM_TEST_Picture Upload":
                                testIcon_imageView.setImageResource(R.mipmap.ic_instagram_picture_upload);
                                break;
                            case "INSTAGRAM_TEST_Picture Download":
                                testIcon_imageView.setImageResource(R.mipmap.ic_instagram_picture_download);
                                break;
                            case "INSTAGRAM_TEST_Video Upload":
                                testIcon_imageView.setImageResource(R.mipmap.ic_instagram_video_upload);
                                break;
                            case "INSTAGRAM_TEST_Video Download":
                                testIcon_imageView.setImageResource(R.mipmap.ic_instagram_video_download);
                                break;
                            case "FACEBOOK_TEST_Post Status":
                                testIcon_imageView.setImageResource(R.mipmap.ic_fb_post);
                                break;
                            case "FACEBOOK_TEST_Show Profile":
                                testIcon_imageView.setImageResource(R.mipmap.ic_fb_profile);
                                break;
                            case "FACEBOOK_TEST_Login":
                                testIcon_imageView.setImageResource(R.mipmap.ic_fb_login);
                                break;
                            case "FACEBOOK_TEST_Picture Upload":
                                testIcon_imageView.setImageResource(R.mipmap.ic_fb_picture_upload);
                                break;
                            case "FACEBOOK_TEST_Picture Download":
                                testIcon_imageView.setImageResource(R.mipmap.ic_fb_picture_download);
                                break;
                            case "FACEBOOK_TEST_Video Upload":
                                testIcon_imageView.setImageResource(R.mipmap.ic_fb_video_upload);
                                break;
                            case "FACEBOOK_TEST_Video Download":
                                testIcon_imageView.setImageResource(R.mipmap.ic_fb_video_download);
                                break;
                            case "SPOTIFY_TEST":
                                testIcon_imageView.setImageResource(R.mipmap.logo_spotify);
                                break;
                            case "CALL":
                                testIcon_imageView.setImageResource(R.mipmap.ic_dialer);
                                break;
                            case "LATENCY_TEST":
                                testIcon_imageView.setImageResource(R.mipmap.ic_latency_test);
                                break;
                            case "FILE_TRANSFER_TEST":
                                testIcon_imageView.setImageResource(R.mipmap.ic_filetransfer);
                                break;
                            case "IDLE_TEST":
                                testIcon_imageView.setImageResource(R.mipmap.ic_idle);
                                break;
                            case "BROWSING_TEST":
                                testIcon_imageView.setImageResource(R.mipmap.ic_browsing);
                                break;
                            case "CONNECTIVITY_TEST":
                                testIcon_imageView.setImageResource(R.mipmap.ic_connectivity);
                                break;
                            case "CAPACITY_TEST":
                                testIcon_imageView.setImageResource(R.mipmap.ic_capacity);
                                break;
                        }

                        // Anything thrown while filling results, such as a missing per-test object
                        // or a null result string, is printed and swallowed. The window is still
                        // returned with whatever was set before the throw, so a marker with
                        // incomplete data still opens.
                        try
                        {
                            // A null result string throws here and goes straight to the catch. In
                            // that case neither the result slots nor the fail cause are touched,
                            // and the layout's own visibility applies.
                            if (item.getEventData().getResult().equals("FAILED"))
                            {
                                //hide results
                                result1_relativeLayout.setVisibility(View.GONE);
                                result2_relativeLayout.setVisibility(View.GONE);
                                result3_relativeLayout.setVisibility(View.GONE);

                                //show fail cause
                                failCause_relativeLayout.setVisibility(View.VISIBLE);
                                failCause_textView.setText(item.getEventData().getResultCause());
                            }
                            else
                            {
                                //hide fail cause
                                failCause_relativeLayout.setVisibility(View.GONE);

                                //process result
                                switch (item.getEventData().getName())
                                {
                                    case "SPEED_TEST":
                                        // The speed test values come from the extra block, not
                                        // from a per-test data object like the other cases.
                                        SpeedTestResult speedTestResult = item.getExtra().getSpeedTestData();

                                        //download
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                        // These values are shown as stored, followed by a fixed
                                        // unit. Any rounding or scaling has to happen before the
                                        // data reaches the marker.
                                        result1_textView.setText(speedTestResult.getDownloadSpeed() + " Mbps");

                                        //upload
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                        result2_textView.setText(speedTestResult.getUploadSpeed() + " Mbps");

                                        //ping
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_ping_grey_reverse);
                                        result3_textView.setText(speedTestResult.getPing() + " ms");
                                        break;
                                    case "YOUTUBE_TEST":
                                        testIcon_imageView.setImageResource(R.mipmap.logo_youtube);
                                        YoutubeTestData youtubeTestData = item.getYoutubeTestData();

                                        //buffering speed
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                        result1_textView.setText(youtubeTestData.getAvgBufferingSpeed() + " Mbps");

                                        //number of buffering
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_buffering_2);
                                        // A missing list counts as zero buffering events.
                                        // Otherwise the number shown is the count of entries in
                                        // the list, not any duration.
                                        if (youtubeTestData.getBufferingInfoList() != null)
                                        {
                                            result2_textView.setText("" + youtubeTestData.getBufferingInfoList().size());
                                        }
                                        else
                                        {
                                            result2_textView.setText("0");
                                        }

                                        //number of freezing
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.snowflake_grey);
                                        if (youtubeTestData.getFreezingInfoList() != null)
                                        {
                                            result3_textView.setText("" + youtubeTestData.getFreezingInfoList().size());
                                        }
                                        else
                                        {
                                            result3_textView.setText("0");
                                        }
                                        break;
                                    case "SPOTIFY_TEST":
                                        testIcon_imageView.setImageResource(R.mipmap.logo_spotify);
                                        SpotifyTestData spotifyTestData = item.getSpotifyTestData();

                                        //buffering speed
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                        result1_textView.setText(spotifyTestData.getAvgBufferingSpeed() + " Mbps");

                                        //number of buffering
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_buffering_2);
                                        if (spotifyTestData.getBufferingInfoList() != null)
                                        {
                                            result2_textView.setText("" + spotifyTestData.getBufferingInfoList().size());
                                        }
                                        else
                                        {
                                            result2_textView.setText("0");
                                        }

                                        //number of freezing
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.snowflake_grey);
                                        if (spotifyTestData.getFreezingInfoList() != null)
                                        {
                                            result3_textView.setText("" + spotifyTestData.getFreezingInfoList().size());
                                        }
                                        else
                                        {
                                            result3_textView.setText("0");
                                        }
                                        break;
                                    case "WHATSAPP_TEST_Send Text Message":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_whatsapp_message);
                                        WhatsAppTestData whatsAppTestData = item.getWhatsAppTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        // The send subtests all show the same three values:
                                        // duration, upload throughput and upload data size in MB.
                                        result1_textView.setText(whatsAppTestData.getDuration() + " sec");

                                        //upload throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                        result2_textView.setText(whatsAppTestData.getThroughputUpload() + " Mbps");

                                        //data size
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_data);
                                        result3_textView.setText(whatsAppTestData.getDataSizeUpload() + " MB");
                                        break;
                                    case "WHATSAPP_TEST_Send Document":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_whatsapp_document);
                                        whatsAppTestData = item.getWhatsAppTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(whatsAppTestData.getDuration() + " sec");

                                        //upload throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                        result2_textView.setText(whatsAppTestData.getThroughputUpload() + " Mbps");

                                        //data size
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_data);
                                        result3_textView.setText(whatsAppTestData.getDataSizeUpload() + " MB");
                                        break;
                                    case "WHATSAPP_TEST_Send Picture":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_whatsapp_picture);
                                        whatsAppTestData = item.getWhatsAppTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(whatsAppTestData.getDuration() + " sec");

                                        //upload throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                        result2_textView.setText(whatsAppTestData.getThroughputUpload() + " Mbps");

                                        //data size
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_data);
                                        result3_textView.setText(whatsAppTestData.getDataSizeUpload() + " MB");
                                        break;
                                    case "WHATSAPP_TEST_Send Video":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_whatsapp_video);
                                        whatsAppTestData = item.getWhatsAppTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(whatsAppTestData.getDuration() + " sec");

                                        //upload throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                        result2_textView.setText(whatsAppTestData.getThroughputUpload() + " Mbps");

                                        //data size
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_data);
                                        result3_textView.setText(whatsAppTestData.getDataSizeUpload() + " MB");
                                        break;
                                    case "WHATSAPP_TEST_Call":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_whatsapp_call);
                                        whatsAppTestData = item.getWhatsAppTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(whatsAppTestData.getDuration() + " sec");

                                        //download throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                        result2_textView.setText(whatsAppTestData.getThroughputDownload() + " Mbps");

                                        //upload throughput
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                        result3_textView.setText(whatsAppTestData.getThroughputUpload() + " Mbps");
                                        break;
                                    case "WHATSAPP_TEST_Video Call":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_whatsapp_videocall);
                                        whatsAppTestData = item.getWhatsAppTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(whatsAppTestData.getDuration() + " sec");

                                        //download throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                        result2_textView.setText(whatsAppTestData.getThroughputDownload() + " Mbps");

                                        //upload throughput
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                        result3_textView.setText(whatsAppTestData.getThroughputUpload() + " Mbps");
                                        break;
                                    case "FACEBOOK_TEST_Show Profile":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_fb_profile);
                                        FacebookTestData facebookTestData = item.getFacebookTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(facebookTestData.getDuration() + " sec");

                                        //download throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                        result2_textView.setText(facebookTestData.getThroughput() + " Mbps");

                                        //data size
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_data);
                                        result3_textView.setText(facebookTestData.getDataSize() + " MB");
                                        break;
                                    case "FACEBOOK_TEST_Post Status":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_fb_post);
                                        facebookTestData = item.getFacebookTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(facebookTestData.getDuration() + " sec");

                                        //upload throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                        result2_textView.setText(facebookTestData.getThroughput() + " Mbps");

                                        //data size
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_data);
                                        result3_textView.setText(facebookTestData.getDataSize() + " MB");
                                        break;
                                    case "FACEBOOK_TEST_Picture Upload":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_fb_picture_upload);
                                        facebookTestData = item.getFacebookTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(facebookTestData.getDuration() + " sec");

                                        //upload throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                        result2_textView.setText(facebookTestData.getThroughput() + " Mbps");

                                        //data size
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_data);
                                        result3_textView.setText(facebookTestData.getDataSize() + " MB");
                                        break;
                                    case "FACEBOOK_TEST_Video Upload":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_fb_video_upload);
                                        facebookTestData = item.getFacebookTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(facebookTestData.getDuration() + " sec");

                                        //upload throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                        result2_textView.setText(facebookTestData.getThroughput() + " Mbps");

                                        //data size
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_data);
                                        result3_textView.setText(facebookTestData.getDataSize() + " MB");
                                        break;
                                    case "FACEBOOK_TEST_Picture Download":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_fb_picture_download);
                                        facebookTestData = item.getFacebookTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(facebookTestData.getDuration() + " sec");

                                        //download throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                        result2_textView.setText(facebookTestData.getThroughput() + " Mbps");

                                        //data size
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_data);
                                        result3_textView.setText(facebookTestData.getDataSize() + " MB");
                                        break;
                                    case "FACEBOOK_TEST_Login":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_fb_login);
                                        facebookTestData = item.getFacebookTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(facebookTestData.getDuration() + " sec");

                                        //rtt
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_rtt);
                                        result2_textView.setText(facebookTestData.getRtt() + " ms");

                                        // Login has no third value. INVISIBLE keeps the empty
                                        // slot's space so the first two values stay where they sit
                                        // for other tests.
                                        result3_relativeLayout.setVisibility(View.INVISIBLE);
                                        break;
                                    case "FACEBOOK_TEST_Video Download":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_fb_video_download);
                                        facebookTestData = item.getFacebookTestData();

                                        //download speed
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                        result1_textView.setText(facebookTestData.getThroughput() + " Mbps");

                                        //number of buffering
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_buffering_2);
                                        // The buffering and freezing lists are nested one level
                                        // deeper, under getFacebookVideo(). If that object is
                                        // null, the call throws, the catch ends the fill, and
                                        // slots 2 and 3 keep what was set so far.
                                        if (facebookTestData.getFacebookVideo().getBufferingInfoList() != null)
                                        {
                                            result2_textView.setText("" + facebookTestData.getFacebookVideo().getBufferingInfoList().size());
                                        }
                                        else
                                        {
                                            result2_textView.setText("0");
                                        }

                                        //number of freezing
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.snowflake_grey);
                                        if (facebookTestData.getFacebookVideo().getFreezingInfoList() != null)
                                        {
                                            result3_textView.setText("" + facebookTestData.getFacebookVideo().getFreezingInfoList().size());
                                        }
                                        else
                                        {
                                            result3_textView.setText("0");
                                        }
                                        break;
                                    case "INSTAGRAM_TEST_Picture Upload":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_instagram_picture_upload);
                                        InstagramTestData instagramTestData = item.getInstagramTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(instagramTestData.getDuration() + " sec");

                                        //upload throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                        result2_textView.setText(instagramTestData.getThroughput() + " Mbps");

                                        //data size
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_data);
                                        result3_textView.setText(instagramTestData.getDataSize() + " MB");
                                        break;
                                    case "INSTAGRAM_TEST_Video Upload":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_instagram_video_upload);
                                        instagramTestData = item.getInstagramTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(instagramTestData.getDuration() + " sec");

                                        //upload throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                        result2_textView.setText(instagramTestData.getThroughput() + " Mbps");

                                        //data size
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_data);
                                        result3_textView.setText(instagramTestData.getDataSize() + " MB");
                                        break;
                                    case "INSTAGRAM_TEST_Picture Download":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_instagram_picture_download);
                                        instagramTestData = item.getInstagramTestData();

                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result1_textView.setText(instagramTestData.getDuration() + " sec");

                                        //download throughput
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                        result2_textView.setText(instagramTestData.getThroughput() + " Mbps");

                                        //data size
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_data);
                                        result3_textView.setText(instagramTestData.getDataSize() + " MB");
                                        break;
                                    case "INSTAGRAM_TEST_Video Download":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_instagram_video_download);
                                        instagramTestData = item.getInstagramTestData();

                                        //download speed
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                        result1_textView.setText(instagramTestData.getThroughput() + " Mbps");

                                        //number of buffering
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_buffering_2);
                                        // This uses the same nesting as the Facebook video case:
                                        // the counts come from getInstagramVideo(). A null video
                                        // object ends the fill through the catch.
                                        if (instagramTestData.getInstagramVideo().getBufferingInfoList() != null)
                                        {
                                            result2_textView.setText("" + instagramTestData.getInstagramVideo().getBufferingInfoList().size());
                                        }
                                        else
                                        {
                                            result2_textView.setText("0");
                                        }

                                        //number of freezing
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.snowflake_grey);
                                        if (instagramTestData.getInstagramVideo().getFreezingInfoList() != null)
                                        {
                                            result3_textView.setText("" + instagramTestData.getInstagramVideo().getFreezingInfoList().size());
                                        }
                                        else
                                        {
                                            result3_textView.setText("0");
                                        }
                                        break;
                                    case "FILE_TRANSFER_TEST":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_filetransfer);
                                        FileTransferTestData fileTransferTestData = item.getFileTransferTestData();

                                        //protocol
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        // The protocol string takes result 1 without an icon. GONE
                                        // removes the icon's space so the text starts at the
                                        // slot's edge.
                                        result1_icon_imageView.setVisibility(View.GONE);
                                        result1_textView.setText(fileTransferTestData.getProtocol());

                                        //download speed
                                        if (fileTransferTestData.getAvgDownloadSpeed() != null)
                                        {
                                            result2_relativeLayout.setVisibility(View.VISIBLE);
                                            result2_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                            result2_textView.setText(fileTransferTestData.getAvgDownloadSpeed() + " Mbps");
                                        }
                                        else
                                        {
                                            result2_relativeLayout.setVisibility(View.INVISIBLE);
                                        }

                                        //upload speed
                                        if (fileTransferTestData.getAvgUploadSpeed() != null)
                                        {
                                            result3_relativeLayout.setVisibility(View.VISIBLE);
                                            result3_icon_imageView.setImageResource(R.mipmap.ic_upload_r);
                                            result3_textView.setText(fileTransferTestData.getAvgUploadSpeed() + " Mbps");
                                        }
                                        else
                                        {
                                            result3_relativeLayout.setVisibility(View.INVISIBLE);
                                        }
                                        break;
                                    case "LATENCY_TEST":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_latency_test);
                                        LatencyTestData latencyTestData = item.getLatencyTestData();

                                        //latency (avg)
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_latency_avg);
                                        result1_textView.setText(latencyTestData.getAvgLatency() + " ms");

                                        //latency (min)
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_latency_min);
                                        result2_textView.setText(latencyTestData.getMinLatency() + " ms");

                                        //latency (max)
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_latency_max);
                                        result3_textView.setText(latencyTestData.getMaxLatency() + " ms");
                                        break;
                                    case "CALL":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_dialer);
                                        CallTestData callTestData = item.getCallTestData();
                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        // Durations over 60 are shown as whole minutes, truncated
                                        // and not rounded. For example, 150.7 becomes 150, and 150
                                        // / 60 gives "2 min". A value of exactly 60 is not over
                                        // the limit and shows "60 sec", while 45.9 shows "45 sec".
                                        // A value Double.valueOf cannot convert throws and lands
                                        // in the catch.
                                        if (Double.valueOf(callTestData.getCallDuration()) > 60)
                                        {
                                            int minutes = Double.valueOf(callTestData.getCallDuration()).intValue() / 60;
                                            result1_textView.setText(minutes + " min");
                                        }
                                        else
                                        {
                                            result1_textView.setText(Double.valueOf(callTestData.getCallDuration()).intValue() + " sec");
                                        }

                                        //status
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_call_end);
                                        result2_textView.setText(callTestData.getStatus());

                                        // This doubles the status slot's weight from the baseline
                                        // 3 to 6. Result 3 is made INVISIBLE rather than GONE, so
                                        // it still keeps its own weight in the row.
                                        result2_relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 6));
                                        result3_relativeLayout.setVisibility(View.INVISIBLE);
                                        break;
                                    case "IDLE_TEST":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_idle);
                                        IdleTestData idleTestData = item.getIdleTestData();
                                        //duration
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        // This uses the same minutes-over-60 rule as CALL: 3599
                                        // seconds gives 3599 / 60 = 59, shown as "59 min". An
                                        // unparseable duration is caught below.
                                        if (Double.valueOf(idleTestData.getDuration()) > 60)
                                        {
                                            int minutes = Double.valueOf(idleTestData.getDuration()).intValue() / 60;
                                            result1_textView.setText(minutes + " min");
                                        }
                                        else
                                        {
                                            result1_textView.setText(Double.valueOf(idleTestData.getDuration()).intValue() + " sec");
                                        }

                                        //num of samples
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_gps_blue);
                                        result2_textView.setText(idleTestData.getNumSample() + " samples");

                                        // This widens the sample-count slot the same way as CALL,
                                        // from weight 3 to 6, with result 3 left INVISIBLE so the
                                        // row keeps its proportions.
                                        result2_relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 6));
                                        result3_relativeLayout.setVisibility(View.INVISIBLE);
                                        break;
                                    case "BROWSING_TEST":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_browsing);
                                        BrowsingTestData browsingTestData = item.getBrowsingTestData();
                                        //avg download speed
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                        result1_textView.setText(browsingTestData.getAvgDownloadSpeed() + " Mbps");

                                        //avg loading time
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_time);
                                        result2_textView.setText(browsingTestData.getAvgLoadingTime() + " sec");

                                        //avg rtt
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_rtt);
                                        result3_textView.setText(browsingTestData.getAvgRtt() + " ms");
                                        break;
                                    case "CONNECTIVITY_TEST":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_connectivity);
                                        ConnectivityTestData connectivityTestData = item.getConnectivityTestData();
                                        //num of sample
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_gps);
                                        result1_textView.setText(connectivityTestData.getNumSample() + "");

                                        //num of sample no internet
                                        result2_relativeLayout.setVisibility(View.VISIBLE);
                                        result2_icon_imageView.setImageResource(R.mipmap.ic_no_internet);
                                        result2_textView.setText(connectivityTestData.getNumSampleNoInternet() + "");

                                        //num of sample no connection
                                        result3_relativeLayout.setVisibility(View.VISIBLE);
                                        result3_icon_imageView.setImageResource(R.mipmap.ic_no_service);
                                        result3_textView.setText(connectivityTestData.getNumSampleNoConnection() + "");
                                        break;
                                    case "CAPACITY_TEST":
                                        testIcon_imageView.setImageResource(R.mipmap.ic_capacity);
                                        connectivityTestData = item.getConnectivityTestData();
                                        //num of sample
                                        result1_relativeLayout.setVisibility(View.VISIBLE);
                                        result1_icon_imageView.setImageResource(R.mipmap.ic_download_g);
                                        result1_textView.setText(connectivityTestData.getNumSample() + "");

                                        result2_relativeLayout.setVisibility(View.INVISIBLE);
                                        result3_relativeLayout.setVisibility(View.INVISIBLE);
                                        break;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // This prints the exception and goes on to return the window.
                            e.printStackTrace();
                        }

                        // The window is returned even after a caught exception, so it may be only
                        // partly filled.
                        return infoWindow;
                    }

                    @Override
                    public View getInfoWindow(Marker marker)
                    {
                        return null;
                    }
                });

                controller.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                {
                    @Override
                    public boolean onMarkerClick(Marker marker)
                    {
                        // The title is parsed again here, independently of the info window. This
                        // parse and the FAILED check below sit outside any try, so a null event
                        // data or result string escapes the listener.
                        TestHistoryItem item = new JsonMapper().fromJson(marker.getTitle(), TestHistoryItem.class);

                        // Failed tests open no result popup. Their info window shows only the fail
                        // cause.
                        if (item.getEventData().getResult().equals("FAILED"))
                        {
                            return false;
                        }

                        switch (item.getEventData().getName())
                        {
                            case "SPEED_TEST":
                                try
                                {
                                    // The speed test popup depends on the technology of the
                                    // download network data: exactly "WiFi" picks the second
                                    // popup, and any other value picks the first. A null extra,
                                    // network data or technology throws inside the try, so no
                                    // popup opens.
                                    if (item.getExtra().getCompactNetworkDataDownload().getTechnology().equals("WiFi"))
                                    {
                                        showSpeedTestResultPopup2(item.getExtra(), item.getEventData().getId());
                                    }
                                    else
                                    {
                                        showSpeedTestResultPopup(item.getExtra(), item.getEventData().getId());
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "YOUTUBE_TEST":
                                // Only the popup call is inside the try. The getter before it runs
                                // unguarded, and a null result object from it is passed to the
                                // popup, which may throw and be caught there.
                                YoutubeTestData youtubeTestData = item.getYoutubeTestData();
                                try
                                {
                                    showYoutubeTestResult(youtubeTestData, item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "SPOTIFY_TEST":
                                SpotifyTestData spotifyTestData = item.getSpotifyTestData();
                                try
                                {
                                    showSpotifyTestResultPopup(spotifyTestData, item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "WHATSAPP_TEST_Send Picture":
                                WhatsAppTestData whatsAppTestData = item.getWhatsAppTestData();
                                try
                                {
                                    showWhatsAppFbInWaResultDialog(whatsAppTestData, "Send Picture", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "WHATSAPP_TEST_Send Text Message":
                                whatsAppTestData = item.getWhatsAppTestData();
                                try
                                {
                                    // The label passed here is not the suffix of the test name.
                                    // "Send Text Message" becomes "Send Message", and it must
                                    // match whatever the dialog expects.
                                    showWhatsAppFbInWaResultDialog(whatsAppTestData, "Send Message", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "WHATSAPP_TEST_Send Document":
                                whatsAppTestData = item.getWhatsAppTestData();
                                try
                                {
                                    showWhatsAppFbInWaResultDialog(whatsAppTestData, "Send Document", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "WHATSAPP_TEST_Send Video":
                                whatsAppTestData = item.getWhatsAppTestData();
                                try
                                {
                                    showWhatsAppFbInWaResultDialog(whatsAppTestData, "Send Video", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "WHATSAPP_TEST_Call":
                                whatsAppTestData = item.getWhatsAppTestData();
                                try
                                {
                                    // Calls and video calls use the call dialog. The four send
                                    // subtests above share showWhatsAppFbInWaResultDialog.
                                    showWhatsAppCallResultDialog(whatsAppTestData, "Call", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "WHATSAPP_TEST_Video Call":
                                whatsAppTestData = item.getWhatsAppTestData();
                                try
                                {
                                    showWhatsAppCallResultDialog(whatsAppTestData, "Video Call", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "INSTAGRAM_TEST_Picture Upload":
                                InstagramTestData instagramTestData = item.getInstagramTestData();
                                try
                                {
                                    showInstagramTestResult(instagramTestData, "Picture Upload", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "INSTAGRAM_TEST_Picture Download":
                                instagramTestData = item.getInstagramTestData();
                                try
                                {
                                    showInstagramTestResult(instagramTestData, "Picture Download", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "INSTAGRAM_TEST_Video Upload":
                                instagramTestData = item.getInstagramTestData();
                                try
                                {
                                    showInstagramTestResult(instagramTestData, "Video Upload", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "INSTAGRAM_TEST_Video Download":
                                instagramTestData = item.getInstagramTestData();
                                try
                                {
                                    // Video download has its own popup without a label, because
                                    // its data is video buffering and freezing rather than
                                    // duration and size. The Facebook video download case does the
                                    // same.
                                    showInstagramVideoResult(instagramTestData, item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "FACEBOOK_TEST_Post Status":
                                FacebookTestData facebookTestData = item.getFacebookTestData();
                                try
                                {
                                    // The label differs from the test name here too: "Post Status"
                                    // is passed as "Update Status".
                                    showFacebookResult(facebookTestData, "Update Status", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "FACEBOOK_TEST_Picture Upload":
                                facebookTestData = item.getFacebookTestData();
                                try
                                {
                                    showFacebookResult(facebookTestData, "Picture Upload", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "FACEBOOK_TEST_Video Upload":
                                facebookTestData = item.getFacebookTestData();
                                try
                                {
                                    showFacebookResult(facebookTestData, "Video Upload", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "FACEBOOK_TEST_Show Profile":
                                facebookTestData = item.getFacebookTestData();
                                try
                                {
                                    showFacebookResult(facebookTestData, "Show Profile", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "FACEBOOK_TEST_Login":
                                facebookTestData = item.getFacebookTestData();
                                try
                                {
                                    showFacebookResult(facebookTestData, "Login", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "FACEBOOK_TEST_Picture Download":
                                facebookTestData = item.getFacebookTestData();
                                try
                                {
                                    showFacebookResult(facebookTestData, "Picture Download", item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "FACEBOOK_TEST_Video Download":
                                facebookTestData = item.getFacebookTestData();
                                try
                                {
                                    showFacebookVideoResult(facebookTestData, item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "LATENCY_TEST":
                                LatencyTestData latencyTestData = item.getLatencyTestData();
                                try
                                {
                                    showLatencyTestPopup(latencyTestData, item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "FILE_TRANSFER_TEST":
                                FileTransferTestData fileTransferTestData = item.getFileTransferTestData();
                                try
                                {
                                    showFileTransferResult(fileTransferTestData, item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "CALL":
                                CallTestData callTestData = item.getCallTestData();
                                try
                                {
                                    showCallResult(callTestData, item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "IDLE_TEST":
                                IdleTestData idleTestData = item.getIdleTestData();
                                try
                                {
                                    showIdleTestResult(idleTestData, item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "BROWSING_TEST":
                                BrowsingTestData browsingTestData = item.getBrowsingTestData();
                                try
                                {
                                    showBrowsingResult(browsingTestData, item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "CONNECTIVITY_TEST":
                                ConnectivityTestData connectivityTestData = item.getConnectivityTestData();
                                try
                                {
                                    showConnectivityResult(connectivityTestData, item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case "CAPACITY_TEST":
                                CapacityTestData capacityTestData = item.getCapacityTestData();
                                try
                                {
                                    showCapacityResult(capacityTestData, item.getEventData().getId());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        // false keeps the map's default marker click: the camera centres on the
                        // marker and its info window opens.
                        return false;
                    }
                });

                // The camera is centred on the position from PositionService at the time the map
                // becomes ready. The coordinates go through Double.valueOf, and any failure to
                // convert them is printed. The map then keeps its starting camera, and the filter
                // task below still starts.
                try
                {
                    CameraPosition cameraPosition = CameraPosition.builder()
                            .target(new LatLng(Double.valueOf(PositionService.getLatitude()), Double.valueOf(PositionService.getLongitude())))
                            .zoom(16.0F)
                            .bearing(0.0F)
                            .tilt(45.0F)
                            .build();

                    // The move is animated over 2000 ms with no completion callback.
                    controller.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // This starts last, after the info window adapter and click listener are
                // registered, so markers it produces are handled by both. It runs on the shared
                // thread pool rather than AsyncTask's serial default, so it does not queue behind
                // other AsyncTasks. It only runs when the location check above passed.
                new ApplyFilterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // The ready callback was registered before the fragment is committed into map_frameLayout.
        // replace means a second initMap call swaps in a new map fragment, with its own callback
        // and its own filter task.
        getFragmentManager().beginTransaction().replace(R.id.map_frameLayout, mapFragment).commit();
    }

    /**
     * Only the exact, case-sensitive values "GREEN", "YELLOW" and "RED" change the colour. Any
     * other non-null status is shown as is and keeps the view's current colour. Null shows "n/a"
     * in grey.
     */
    private void setStatusText(TextView textView, String status)
    {
        if (status != null)
        {
            textView.setText(status);
            if (status.equals("GREEN")) textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green_download));
            if (status.equals("YELLOW")) textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow_dark));
            if (status.equals("RED")) textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_vodafone));
        }
        else
        {
            textView.setText("n/a");
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_text));
        }
    }

    /**
     * Shows averages plus one row per tested website. Share takes a screenshot, and Network Graph
     * loads the graph for this event id.
     */
    private void showBrowsingResult(final BrowsingTestData testData, final int idEventData)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // The dialog is created early so that its view, title and buttons can be set on it
        // directly. They must all be set before show().
        final AlertDialog dialog = builder.create();

        // A null parent is fine here because the dialog supplies the container for the view.
        View popupView = getLayoutInflater().inflate(R.layout.popup_test_result_browsing, null);
        ((TextView) popupView.findViewById(R.id.idEvent_textView)).setText("" + idEventData);

        TextView valueAvgSpeed = (TextView) popupView.findViewById(R.id.value_avgSpeed);
        TextView valueAvgTime = (TextView) popupView.findViewById(R.id.value_avgTime);
        TextView valueAvgRtt = (TextView) popupView.findViewById(R.id.value_avgRtt);
        TextView valueAvgDns = (TextView) popupView.findViewById(R.id.value_avgDns);

        valueAvgSpeed.setText(testData.getAvgDownloadSpeed() + " Mbps");
        valueAvgTime.setText(testData.getAvgLoadingTime() + " sec");
        valueAvgRtt.setText(testData.getAvgRtt() + " ms");
        valueAvgDns.setText(testData.getAvgDnsResponse() + " ms");

        TextView websiteTv = (TextView) popupView.findViewById(R.id.website1);
        // Only the URL column scrolls. The other columns stay aligned with it only while all rows
        // fit.
        websiteTv.setMovementMethod(new ScrollingMovementMethod());
        TextView speedTv = (TextView) popupView.findViewById(R.id.speed1);
        TextView timeTv = (TextView) popupView.findViewById(R.id.time1);
        TextView sizeTv = (TextView) popupView.findViewById(R.id.size1);
        TextView rttTv = (TextView) popupView.findViewById(R.id.rtt1);
        TextView dnsTv = (TextView) popupView.findViewById(R.id.dns1);
        TextView mobileTv = (TextView) popupView.findViewById(R.id.mobile1);

        // With a null or empty list, the seven column views keep their layout defaults.
        if (testData.getWebSiteList() != null) {
            if (testData.getWebSiteList().size() > 0) {
                String website = "";
                String loadingSpeed = "";
                String loadingTime = "";
                String size = "";
                String rtt = "";
                String dnsResponse = "";
                String mobile = "";
                // One line per website in each column
                for (int i = 0; i < testData.getWebSiteList().size(); i++) {
                    // The first item starts each column without a separator, so there is no
                    // leading blank line. For example, two sites give "a\nb" rather than "\na\nb".
                    if (i == 0) {
                        website = testData.getWebSiteList().get(i).getUrl();
                        loadingSpeed = testData.getWebSiteList().get(i).getLoadingSpeed();
                        loadingTime = testData.getWebSiteList().get(i).getLoadingTime();
                        size = testData.getWebSiteList().get(i).getSize();
                        rtt = testData.getWebSiteList().get(i).getRtt();
                        dnsResponse = testData.getWebSiteList().get(i).getDnsResponse();
                        mobile = testData.getWebSiteList().get(i).getMobile();
                    } else {
                        website = website + "\n" + testData.getWebSiteList().get(i).getUrl();
                        loadingSpeed = loadingSpeed + "\n" + testData.getWebSiteList().get(i).getLoadingSpeed();
                        loadingTime = loadingTime + "\n" + testData.getWebSiteList().get(i).getLoadingTime();
                        size = size + "\n" + testData.getWebSiteList().get(i).getSize();
                        rtt = rtt + "\n" + testData.getWebSiteList().get(i).getRtt();
                        dnsResponse = dnsResponse + "\n" + testData.getWebSiteList().get(i).getDnsResponse();
                        mobile = mobile + "\n" + testData.getWebSiteList().get(i).getMobile();
                    }
                }
                websiteTv.setText(website);
                speedTv.setText(loadingSpeed);
                timeTv.setText(loadingTime);
                sizeTv.setText(size);
                rttTv.setText(rtt);
                dnsTv.setText(dnsResponse);
                mobileTv.setText(mobile);
            }
        }

        dialog.setView(popupView);
        dialog.setTitle("Browsing Test Result");
        dialog.setIcon(R.mipmap.ic_browsing);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                shareScreenshot();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Runs on the pool executor, so it is not queued behind other AsyncTasks on the
                // default serial executor.
                new NetworkGraphTask("" + idEventData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        dialog.show();
    }

    /**
     * Shows call details. This dialog has no Network Graph button.
     */
    private void showCallResult(final CallTestData testData, final int idEvent)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        View popupView = getLayoutInflater().inflate(R.layout.popup_test_result_call, null);
        ((TextView) popupView.findViewById(R.id.idEvent_textView)).setText("" + idEvent);

        TextView statusTv = (TextView) popupView.findViewById(R.id.value_1);
        TextView phoneNumTv = (TextView) popupView.findViewById(R.id.value_2);
        TextView setupTimeTv = (TextView) popupView.findViewById(R.id.value_3);
        TextView callDurationTv = (TextView) popupView.findViewById(R.id.value_4);
        TextView totalDurationTv = (TextView) popupView.findViewById(R.id.value_5);
        TextView volteTv = (TextView) popupView.findViewById(R.id.value_6);
        TextView csfbTv = (TextView) popupView.findViewById(R.id.value_7);
        TextView srvccTv = (TextView) popupView.findViewById(R.id.value_8);

        statusTv.setText(testData.getStatus());
        phoneNumTv.setText(testData.getPhoneNumber());
        setupTimeTv.setText(testData.getCallSetupTime() + " sec");
        callDurationTv.setText(testData.getCallDuration() + " sec");
        totalDurationTv.setText(testData.getTotalDuration() + " sec");
        volteTv.setText(testData.getVoLTE());
        csfbTv.setText(testData.getCSFB());
        srvccTv.setText(testData.getSRVCC());

        dialog.setView(popupView);
        dialog.setTitle("Call Test Result");
        dialog.setIcon(R.mipmap.ic_dialer);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                shareScreenshot();
            }
        });
        dialog.show();
    }

    /**
     * Shows throughput, duration and total download for a capacity test.
     */
    private void showCapacityResult(final CapacityTestData testData, final int idEventData)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        View popupView = getLayoutInflater().inflate(R.layout.popup_test_result_capacity, null);
        ((TextView) popupView.findViewById(R.id.idEvent_textView)).setText("" + idEventData);

        final LinearLayout download1Layout = (LinearLayout) popupView.findViewById(R.id.download_1_linearLayout);
        final LinearLayout download2Layout = (LinearLayout) popupView.findViewById(R.id.download_2_linearLayout);

        TextView value1 = (TextView) popupView.findViewById(R.id.value_1);
        TextView value2 = (TextView) popupView.findViewById(R.id.value_2);
        TextView value3 = (TextView) popupView.findViewById(R.id.value_3);

        value1.setText(testData.getThroughput() + " Mbps");
        value2.setText(testData.getDuration() + " sec");
        value3.setText(testData.getTotalDataDownload() + " MB");

        dialog.setView(popupView);
        dialog.setTitle("Capacity Test Result");
        dialog.setIcon(R.mipmap.ic_capacity);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                shareScreenshot();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                new NetworkGraphTask("" + idEventData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        dialog.show();
    }

    /**
     * Shows sample counts, and can open the detailed map for this event.
     */
    private void showConnectivityResult(final ConnectivityTestData testData, final int idEventData)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        View popupView = getLayoutInflater().inflate(R.layout.popup_test_result_connectivity, null);
        ((TextView) popupView.findViewById(R.id.idEvent_textView)).setText("" + idEventData);

        TextView valueDuration = (TextView) popupView.findViewById(R.id.value_1);
        TextView valueNumSample = (TextView) popupView.findViewById(R.id.value_2);
        TextView valueNumNoInternet = (TextView) popupView.findViewById(R.id.value_3);
        TextView valueNumNoConnection = (TextView) popupView.findViewById(R.id.value_4);

        valueDuration.setText(testData.getDuration() + " sec");
        valueNumSample.setText("" + testData.getNumSample());
        valueNumNoInternet.setText("" + testData.getNumSampleNoInternet());
        valueNumNoConnection.setText("" + testData.getNumSampleNoConnection());

        dialog.setView(popupView);
        dialog.setTitle("Connectivity Test Result");
        dialog.setIcon(R.mipmap.ic_connectivity);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Show Detailed Map", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mapIntent = new Intent(getApplicationContext(), ConnectivityTestHistoryActivity.class);
                // The id is passed as an int extra under the key "idEventData", so the receiving
                // activity must read an int with the same key.
                mapIntent.putExtra("idEventData", idEventData);
                startActivity(mapIntent);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                shareScreenshot();
            }
        });
        dialog.show();
    }

    /**
     * Lets the user choose the history date range. Apply and Clear both rerun the filter in the
     * background.
     */
    private void showDateRangePicker()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        View popupView = getLayoutInflater().inflate(R.layout.popup_daterange_history, null);

        DateRangeCalendarView calendar = (DateRangeCalendarView) popupView.findViewById(R.id.calendar);
        // A previous range is restored only when both ends are set, and the calendar opens at the
        // start month.
        if(this.startDate!=null && this.endDate!=null)
        {
            calendar.setSelectedDateRange(this.startDate, this.endDate);
            calendar.setCurrentMonth(this.startDate);
        }
        calendar.setCalendarListener(new DateRangeCalendarView.CalendarListener()
        {
            // A single tap already gives a complete one-day range, so Apply works without a second
            // tap. startDate keeps the time of day it was given. For example, a tap on a day at
            // 00:00 gives 00:00 to 23:59:59.999 on that day.
            @Override
            public void onFirstDateSelected(Calendar day)
            {
                startDate = day;

                // A single day spans until its last millisecond
                endDate = Calendar.getInstance();
                endDate.setTime(day.getTime());
                endDate.set(Calendar.HOUR_OF_DAY, 23);
                endDate.set(Calendar.MINUTE, 59);
                endDate.set(Calendar.SECOND, 59);
                endDate.set(Calendar.MILLISECOND, 999);
            }
            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate)
            {
                // The parameters hide the fields, so the qualifier is needed. Without it, these
                // assignments would only change the parameters.
                TestHistoryActivity.this.startDate = startDate;
                TestHistoryActivity.this.endDate = endDate;
                // This changes the Calendar the picker passed in, because the field holds that
                // same object. The end moves to 23:59:59.999 so the last selected day is included
                // in full.
                TestHistoryActivity.this.endDate.set(Calendar.HOUR_OF_DAY, 23);
                TestHistoryActivity.this.endDate.set(Calendar.MINUTE, 59);
                TestHistoryActivity.this.endDate.set(Calendar.SECOND, 59);
                TestHistoryActivity.this.endDate.set(Calendar.MILLISECOND, 999);
            }
        });

        dialog.setView(popupView);
        // This overrides the builder's setting. Back and touches outside do not close the dialog,
        // so it only closes through its three buttons.
        dialog.setCancelable(false);
        dialog.setTitle("Select date range");
        dialog.setIcon(R.mipmap.ic_calendar_search);
        // The listeners above have already written the selection into the fields. Cancel does not
        // put the old range back; it only skips rerunning the filter.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Apply", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                new ApplyFilterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Both ends are cleared together, which keeps the both-or-neither rule that the
                // restore check relies on.
                startDate = null;
                endDate = null;
                new ApplyFilterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        dialog.show();
    }

    /**
     * network is passed in separately and shown in the first row, next to the other values from
     * testData.
     */
    private void showFacebookResult(final FacebookTestData testData, final String network, final int idEventData)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        View popupView = getLayoutInflater().inflate(R.layout.popup_test_result_fb_in_wa, null);
        ((TextView) popupView.findViewById(R.id.idEvent_textView)).setText("" + idEventData);

        TextView valueNetwork = (TextView) popupView.findViewById(R.id.value_1);
        TextView valueThroughput = (TextView) popupView.findViewById(R.id.value_2);
        TextView valueDataSize = (TextView) popupView.findViewById(R.id.value_3);
        TextView valueDuration = (TextView) popupView.findViewById(R.id.value_4);
        TextView valueRtt = (TextView) popupView.findViewById(R.id.value_5);

        // The units are added here, so the getters are expected to return bare numbers.
        valueNetwork.setText(network);
        valueThroughput.setText(testData.getThroughput() + " Mbps");
        valueDataSize.setText(testData.getDataSize() + " MB");
        valueDuration.setText(testData.getDuration() + " sec");
        valueRtt.setText(testData.getRtt() + " ms");

        dialog.setView(popupView);
        dialog.setTitle("Facebook Test Result");
        dialog.setIcon(R.mipmap.logo_facebook);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                shareScreenshot();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                new NetworkGraphTask("" + idEventData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        dialog.show();
    }

    private void showFacebookVideoResult(final FacebookTestData extras, final int id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        // The dialog is created first and filled in afterwards. setView, setTitle, setIcon and
        // setButton all run before show(), so the dialog appears complete.
        final AlertDialog alertDialog = dialogBuilder.create();

        // No parent is given, so the layout's root layout params are dropped. The dialog then
        // sizes the view itself once it is passed to setView.
        View promptView = getLayoutInflater().inflate(R.layout.popup_test_result_video, null);

        TextView idEvent_textView = (TextView) promptView.findViewById(R.id.idEvent_textView);
        // Concatenating with "" matters because TextView.setText(int) treats an int as a string
        // resource id, so passing the bare number would look up a resource instead of showing the
        // event id.
        idEvent_textView.setText(id+"");

        TextView value_avgSpeed = (TextView) promptView.findViewById(R.id.value_avgSpeed);
        TextView value_timeToStart = (TextView) promptView.findViewById(R.id.value_timeToStart);
        TextView value_avgBuffSpeed = (TextView) promptView.findViewById(R.id.value_avgBuffSpeed);
        TextView value_interBufftime = (TextView) promptView.findViewById(R.id.value_interBuffTime);
        TextView value_buffering = (TextView) promptView.findViewById(R.id.value_buffering);
        TextView value_freezing = (TextView) promptView.findViewById(R.id.value_freezing);
        value_avgSpeed.setText(extras.getThroughput() + " Mbps");
        value_avgBuffSpeed.setText(extras.getFacebookVideo().getAvgBufferingSpeed() + " Mbps");
        value_timeToStart.setText(extras.getFacebookVideo().getTimeToStart() + " sec");
        value_interBufftime.setText(extras.getFacebookVideo().getAvgInterBufferingTime() + " sec");
        // The counts get the same "" concatenation, so the number is shown as text and not read as
        // a resource id.
        value_buffering.setText(extras.getFacebookVideo().getBufferingNumber() + "");
        value_freezing.setText(extras.getFacebookVideo().getFreezingNumber() + "");

        TextView index_column = (TextView) promptView.findViewById(R.id.index_column);
        TextView speed_column = (TextView) promptView.findViewById(R.id.speed_column);
        TextView time_column = (TextView) promptView.findViewById(R.id.time_column);
        TextView size_column = (TextView) promptView.findViewById(R.id.size_column);
        TextView timeFromStart_column = (TextView) promptView.findViewById(R.id.time_from_start_column);

        TextView index_column_freezing = (TextView) promptView.findViewById(R.id.index_column_freezing);
        TextView duration_column_freezing = (TextView) promptView.findViewById(R.id.duration_column_freezing);

        HorizontalScrollView buffering_scrollView = (HorizontalScrollView) promptView.findViewById(R.id.buffering_scrollView);
        ScrollView freezing_scrollView = (ScrollView) promptView.findViewById(R.id.freezing_scrollView);

        // A null or empty buffering list hides the whole buffering table. Otherwise each column
        // TextView gets one line per entry, so line N of every column belongs to the same
        // buffering event.
        if (extras.getFacebookVideo().getBufferingInfoList() != null && extras.getFacebookVideo().getBufferingInfoList().size() > 0 ){
            String _bufferIndex = "";
            String _bufferingSpeed = "";
            String _loadingTime = "";
            String _bufferSize = "";
            String _timeFromStart = "";

            List<BufferingInfo> bufferingInfoList = extras.getFacebookVideo().getBufferingInfoList();

            for (int i=0; i < bufferingInfoList.size(); i++){
                // The first entry is assigned without a leading newline so the columns do not
                // start with a blank line. For indices 1, 2, 3 the index column becomes "1\n2\n3".
                if (i == 0){
                    _bufferIndex = String.valueOf(bufferingInfoList.get(i).getBufferIndex());
                    _bufferingSpeed = bufferingInfoList.get(i).getBufferingSpeed();
                    _loadingTime = bufferingInfoList.get(i).getLoadingTime();
                    _bufferSize = bufferingInfoList.get(i).getBufferSize();
                    _timeFromStart = bufferingInfoList.get(i).getTimeFromStart();
                } else {
                    _bufferIndex += "\n" + bufferingInfoList.get(i).getBufferIndex();
                    _bufferingSpeed += "\n" + bufferingInfoList.get(i).getBufferingSpeed();
                    _loadingTime += "\n" + bufferingInfoList.get(i).getLoadingTime();
                    _bufferSize += "\n" + bufferingInfoList.get(i).getBufferSize();
                    _timeFromStart += "\n" + bufferingInfoList.get(i).getTimeFromStart();
                }
            }

            index_column.setText(_bufferIndex);
            speed_column.setText(_bufferingSpeed);
            time_column.setText(_loadingTime);
            size_column.setText(_bufferSize);
            timeFromStart_column.setText(_timeFromStart);
        } else {
            buffering_scrollView.setVisibility(View.GONE);
        }

        // Freezing rows follow the same rule as buffering. A null or empty list hides the freezing
        // table, and otherwise the index and duration columns stay aligned line by line.
        if (extras.getFacebookVideo().getFreezingInfoList() != null && extras.getFacebookVideo().getFreezingInfoList().size() > 0 ){
            String _freezingIndex = "";
            String _duration = "";

            List<FreezingInfo> freezingInfoList = extras.getFacebookVideo().getFreezingInfoList();

            for (int i=0; i < freezingInfoList.size(); i++){
                if (i == 0){
                    _freezingIndex = String.valueOf(freezingInfoList.get(i).getFreezingIndex());
                    _duration = freezingInfoList.get(i).getDuration();
                } else {
                    _freezingIndex += "\n" + freezingInfoList.get(i).getFreezingIndex();
                    _duration += "\n" + freezingInfoList.get(i).getDuration();
                }
            }

            index_column_freezing.setText(_freezingIndex);
            duration_column_freezing.setText(_duration);
        } else {
            freezing_scrollView.setVisibility(View.GONE);
        }

        alertDialog.setView(promptView);
        alertDialog.setTitle("Facebook Download Video Result");

        alertDialog.setIcon(R.mipmap.ic_fb_video_download);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share",
                new DialogInterface.OnClickListener() {
                    // Inside this listener `id` is the parameter for the clicked button, not the
                    // event id of the enclosing method. Share does not use it, but any code here
                    // that needs the event id must not rely on that name.
                    public void onClick(DialogInterface dialog, int id) {
                        shareScreenshot();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event id is passed as a String. THREAD_POOL_EXECUTOR lets this task
                        // run alongside other AsyncTasks instead of waiting on the default serial
                        // executor.
                        new NetworkGraphTask(id+"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

        alertDialog.show();
    }

    private void showFileTransferResult(final FileTransferTestData extras, final int id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();

        View promptView = getLayoutInflater().inflate(R.layout.popup_test_result_filetransfer, null);

        TextView idEvent_textView = (TextView) promptView.findViewById(R.id.idEvent_textView);
        idEvent_textView.setText(id+"");

        LinearLayout download_1_linearLayout = (LinearLayout) promptView.findViewById(R.id.download_1_linearLayout);
        LinearLayout download_2_linearLayout = (LinearLayout) promptView.findViewById(R.id.download_2_linearLayout);
        LinearLayout upload_1_linearLayout = (LinearLayout) promptView.findViewById(R.id.upload_1_linearLayout);
        LinearLayout upload_2_linearLayout = (LinearLayout) promptView.findViewById(R.id.upload_2_linearLayout);
        LinearLayout iperf_linearLayout = (LinearLayout) promptView.findViewById(R.id.iperf_linearLayout);

        TextView value_1 = (TextView) promptView.findViewById(R.id.value_1);
        TextView value_2 = (TextView) promptView.findViewById(R.id.value_2);
        TextView value_3 = (TextView) promptView.findViewById(R.id.value_3);
        TextView value_4 = (TextView) promptView.findViewById(R.id.value_4);
        TextView value_5 = (TextView) promptView.findViewById(R.id.value_5);
        TextView value_6 = (TextView) promptView.findViewById(R.id.value_6);
        TextView value_7 = (TextView) promptView.findViewById(R.id.value_7);
        TextView value_8 = (TextView) promptView.findViewById(R.id.value_8);
        TextView value_9 = (TextView) promptView.findViewById(R.id.value_9);
        TextView value_10 = (TextView) promptView.findViewById(R.id.value_10);
        TextView value_11 = (TextView) promptView.findViewById(R.id.value_11);
        TextView value_12 = (TextView) promptView.findViewById(R.id.value_12);

        value_1.setText(extras.getType());
        value_2.setText(extras.getProtocol());
        value_3.setText(extras.getAvgDownloadSpeed() + " Mbps");
        value_4.setText(extras.getAvgDownloadTime() + " sec");
        value_5.setText(extras.getFileSizeDownload() + " MB");
        value_6.setText(extras.getTotalDataDownload() + " MB");
        value_7.setText(extras.getAvgUploadSpeed() + " Mbps");
        value_8.setText(extras.getAvgUploadTime() + " sec");
        value_9.setText(extras.getFileSizeUpload() + " MB");
        value_10.setText(extras.getTotalDataUpload() + " MB");
        value_11.setText(extras.getLostDatagramsPercentage() + " %");
        value_12.setText(extras.getJitter() + " ms");

        // Both upload rows are hidden only for "Download only", and both download rows only for
        // "Upload only". Any other type, or a different spelling, leaves both sections visible.
        // Switching on a null type throws NullPointerException.
        switch (extras.getType()){
            case "Download only":
                upload_1_linearLayout.setVisibility(View.GONE);
                upload_2_linearLayout.setVisibility(View.GONE);
                break;
            case "Upload only":
                download_1_linearLayout.setVisibility(View.GONE);
                download_2_linearLayout.setVisibility(View.GONE);
                break;
        }

        // The iperf row (lost datagrams and jitter) is kept only when the protocol is exactly
        // "TCP" or "UDP", case-sensitive. A null protocol throws here.
        if (!(extras.getProtocol().equals("TCP") || extras.getProtocol().equals("UDP")))
            iperf_linearLayout.setVisibility(View.GONE);

        alertDialog.setView(promptView);
        alertDialog.setTitle("File Transfer Test Result");
        alertDialog.setIcon(R.mipmap.ic_filetransfer_1);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share",
                new DialogInterface.OnClickListener() {
                    // Here `id` is the clicked button's id, which shadows the event id, and
                    // shareScreenshot() does not use it.
                    public void onClick(DialogInterface dialog, int id) {
                        shareScreenshot();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new NetworkGraphTask(id+"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

        alertDialog.show();
    }


    private void showIdleTestResult(final IdleTestData extras, final int id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();

        View promptView = getLayoutInflater().inflate(R.layout.popup_test_result_idle, null);

        TextView idEvent_textView = (TextView) promptView.findViewById(R.id.idEvent_textView);
        idEvent_textView.setText(id+"");

        TextView value_1 = (TextView) promptView.findViewById(R.id.value_1);
        TextView value_2 = (TextView) promptView.findViewById(R.id.value_2);
        TextView value_3 = (TextView) promptView.findViewById(R.id.value_3);
        TextView value_4 = (TextView) promptView.findViewById(R.id.value_4);
        TextView value_5 = (TextView) promptView.findViewById(R.id.value_5);
        TextView value_6 = (TextView) promptView.findViewById(R.id.value_6);

        value_1.setText(extras.getDuration() + " sec");
        value_2.setText(extras.getNumSample() + "");
        value_3.setText(extras.getNumberOfCellChange() + "");
        value_4.setText(extras.getNumberOfTechnologyChange() + "");
        // replaceAll takes a regex, so the brackets must be escaped. A list string such as "[a,b]"
        // becomes "a\nb", one technology per line. Any space after a comma stays at the start of
        // the next line.
        value_5.setText(extras.getTechnologies().replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(",", "\n"));
        // Braces are stripped and commas become line breaks, so "{a=1,b=2}" is shown as
        // "a=1\nb=2".
        value_6.setText(extras.getSamplesForTechnology().replaceAll("\\{", "").replaceAll("\\}", "").replaceAll(",", "\n"));


        alertDialog.setView(promptView);
        alertDialog.setTitle("Idle Test Result");
        alertDialog.setIcon(R.mipmap.ic_idle);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Show Detailed Map",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), IdleTestHistoryActivity.class);
                        // The event id is sent as an int extra under "idEventData", so the
                        // receiving screen has to read it with an int getter.
                        intent.putExtra("idEventData", id);
                        startActivity(intent);

                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share",
                new DialogInterface.OnClickListener() {
                    // This `id` shadows the event id used by the map button above. Only the button
                    // id is visible inside this listener.
                    public void onClick(DialogInterface dialog, int id) {
                        shareScreenshot();
                    }
                });

        alertDialog.show();
    }

    /**
     * `type` is displayed as given in the first row and is not checked against any set of values.
     */
    private void showInstagramTestResult(final InstagramTestData extras, final String type, final int id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();

        View promptView = getLayoutInflater().inflate(R.layout.popup_test_result_fb_in_wa, null);

        TextView idEvent_textView = (TextView) promptView.findViewById(R.id.idEvent_textView);
        idEvent_textView.setText(id+"");

        TextView value_1 = (TextView) promptView.findViewById(R.id.value_1);
        TextView value_2 = (TextView) promptView.findViewById(R.id.value_2);
        TextView value_3 = (TextView) promptView.findViewById(R.id.value_3);
        TextView value_4 = (TextView) promptView.findViewById(R.id.value_4);
        TextView value_5 = (TextView) promptView.findViewById(R.id.value_5);

        value_1.setText(type);
        value_2.setText(extras.getThroughput() + " Mbps");
        value_3.setText(extras.getDataSize() + " MB");
        value_4.setText(extras.getDuration() + " sec");
        value_5.setText(extras.getRtt() + " ms");

        alertDialog.setView(promptView);
        alertDialog.setTitle("Instagram Test Result");
        alertDialog.setIcon(R.mipmap.logo_instagram);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        shareScreenshot();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new NetworkGraphTask(id+"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

        alertDialog.show();
    }

    /**
     * Uses the same layout and table rules as the Facebook video dialog, but reads from
     * getInstagramVideo(). The two methods need to be kept in step when the layout changes.
     */
    private void showInstagramVideoResult(final InstagramTestData extras, final int id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();

        View promptView = getLayoutInflater().inflate(R.layout.popup_test_result_video, null);

        TextView idEvent_textView = (TextView) promptView.findViewById(R.id.idEvent_textView);
        idEvent_textView.setText(id+"");

        TextView value_avgSpeed = (TextView) promptView.findViewById(R.id.value_avgSpeed);
        TextView value_timeToStart = (TextView) promptView.findViewById(R.id.value_timeToStart);
        TextView value_avgBuffSpeed = (TextView) promptView.findViewById(R.id.value_avgBuffSpeed);
        TextView value_interBufftime = (TextView) promptView.findViewById(R.id.value_interBuffTime);
        TextView value_buffering = (TextView) promptView.findViewById(R.id.value_buffering);
        TextView value_freezing = (TextView) promptView.findViewById(R.id.value_freezing);
        value_avgSpeed.setText(extras.getThroughput() + " Mbps");
        value_avgBuffSpeed.setText(extras.getInstagramVideo().getAvgBufferingSpeed() + " Mbps");
        value_timeToStart.setText(extras.getInstagramVideo().getTimeToStart() + " sec");
        value_interBufftime.setText(extras.getInstagramVideo().getAvgInterBufferingTime() + " sec");
        value_buffering.setText(extras.getInstagramVideo().getBufferingNumber() + "");
        value_freezing.setText(extras.getInstagramVideo().getFreezingNumber() + "");

        TextView index_column = (TextView) promptView.findViewById(R.id.index_column);
        TextView speed_column = (TextView) promptView.findViewById(R.id.speed_column);
        TextView time_column = (TextView) promptView.findViewById(R.id.time_column);
        TextView size_column = (TextView) promptView.findViewById(R.id.size_column);
        TextView timeFromStart_column = (TextView) promptView.findViewById(R.id.time_from_start_column);

        TextView index_column_freezing = (TextView) promptView.findViewById(R.id.index_column_freezing);
        TextView duration_column_freezing = (TextView) promptView.findViewById(R.id.duration_column_freezing);

        HorizontalScrollView buffering_scrollView = (HorizontalScrollView) promptView.findViewById(R.id.buffering_scrollView);
        ScrollView freezing_scrollView = (ScrollView) promptView.findViewById(R.id.freezing_scrollView);

        // A null or empty buffering list hides the table. Otherwise the rows are newline-joined
        // per column, so each column shares the same line order.
        if (extras.getInstagramVideo().getBufferingInfoList() != null && extras.getInstagramVideo().getBufferingInfoList().size() > 0 ){
            String _bufferIndex = "";
            String _bufferingSpeed = "";
            String _loadingTime = "";
            String _bufferSize = "";
            String _timeFromStart = "";

            List<BufferingInfo> bufferingInfoList = extras.getInstagramVideo().getBufferingInfoList();

            for (int i=0; i < bufferingInfoList.size(); i++){
                // The first entry is set without a leading newline, so no column begins with an
                // empty line.
                if (i == 0){
                    _bufferIndex = String.valueOf(bufferingInfoList.get(i).getBufferIndex());
                    _bufferingSpeed = bufferingInfoList.get(i).getBufferingSpeed();
                    _loadingTime = bufferingInfoList.get(i).getLoadingTime();
                    _bufferSize = bufferingInfoList.get(i).getBufferSize();
                    _timeFromStart = bufferingInfoList.get(i).getTimeFromStart();
                } else {
                    _bufferIndex += "\n" + bufferingInfoList.get(i).getBufferIndex();
                    _bufferingSpeed += "\n" + bufferingInfoList.get(i).getBufferingSpeed();
                    _loadingTime += "\n" + bufferingInfoList.get(i).getLoadingTime();
                    _bufferSize += "\n" + bufferingInfoList.get(i).getBufferSize();
                    _timeFromStart += "\n" + bufferingInfoList.get(i).getTimeFromStart();
                }
            }

            index_column.setText(_bufferIndex);
            speed_column.setText(_bufferingSpeed);
            time_column.setText(_loadingTime);
            size_column.setText(_bufferSize);
            timeFromStart_column.setText(_timeFromStart);
        } else {
            buffering_scrollView.setVisibility(View.GONE);
        }

        // A null or empty freezing list hides the freezing table. Otherwise index and duration
        // stay aligned line by line.
        if (extras.getInstagramVideo().getFreezingInfoList() != null && extras.getInstagramVideo().getFreezingInfoList().size() > 0 ){
            String _freezingIndex = "";
            String _duration = "";

            List<FreezingInfo> freezingInfoList = extras.getInstagramVideo().getFreezingInfoList();

            for (int i=0; i < freezingInfoList.size(); i++){
                if (i == 0){
                    _freezingIndex = String.valueOf(freezingInfoList.get(i).getFreezingIndex());
                    _duration = freezingInfoList.get(i).getDuration();
                } else {
                    _freezingIndex += "\n" + freezingInfoList.get(i).getFreezingIndex();
                    _duration += "\n" + freezingInfoList.get(i).getDuration();
                }
            }

            index_column_freezing.setText(_freezingIndex);
            duration_column_freezing.setText(_duration);
        } else {
            freezing_scrollView.setVisibility(View.GONE);
        }

        alertDialog.setView(promptView);
        alertDialog.setTitle("Instagram Download Video Result");
        alertDialog.setIcon(R.mipmap.ic_instagram_video_download);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        shareScreenshot();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event id is passed as a String, and the task runs on the shared
                        // thread pool instead of the serial default executor.
                        new NetworkGraphTask(id+"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

        alertDialog.show();
    }

    /**
     * Shows one latency test in a cancellable dialog with a Share button that captures a
     * screenshot.
     */
    private void showLatencyTestPopup(LatencyTestData latencyTestData, int idEventData) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(TestHistoryActivity.this);
        dialog.setCancelable(true);
        AlertDialog alertDialog = dialog.create();
        LayoutInflater inflater = getLayoutInflater();
        View popup = inflater.inflate(R.layout.popup_test_result_latency, null);

        TextView id = popup.findViewById(R.id.idEvent_textView);
        // Concatenating with "" turns the int into text. Passing the int directly would make
        // setText treat it as a string resource id.
        id.setText(idEventData + "");

        TextView mode = popup.findViewById(R.id.value_1);
        TextView protocol = popup.findViewById(R.id.value_2);
        TextView host = popup.findViewById(R.id.value_3);
        TextView avg_latency = popup.findViewById(R.id.value_4);
        TextView min_latency = popup.findViewById(R.id.value_5);
        TextView max_latency = popup.findViewById(R.id.value_6);
        TextView packet_loss = popup.findViewById(R.id.value_7);
        TextView total_time = popup.findViewById(R.id.value_8);
        TextView pkt_tx = popup.findViewById(R.id.value_9);
        TextView pkt_rx = popup.findViewById(R.id.value_10);

        mode.setText(latencyTestData.getMode());
        protocol.setText(latencyTestData.getProtocol());
        host.setText(latencyTestData.getHost());
        avg_latency.setText(latencyTestData.getAvgLatency() + " ms");
        min_latency.setText(latencyTestData.getMinLatency() + " ms");
        max_latency.setText(latencyTestData.getMaxLatency() + " ms");
        packet_loss.setText(latencyTestData.getPacketLossPercent() + " %");
        total_time.setText(latencyTestData.getTotalTime() + " ms");
        pkt_tx.setText(latencyTestData.getPacketTransmitted());
        pkt_rx.setText(latencyTestData.getPacketReceived());

        alertDialog.setView(popup);
        alertDialog.setTitle("Latency Test Result");
        alertDialog.setIcon(R.mipmap.ic_latency_test);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareScreenshot();
            }
        });
        alertDialog.show();
    }

    /**
     * Shows a speed test result, with download and upload network data side by side.
     * serverResponseExtra, its speed test data and both compact network data objects must be
     * non-null, because all are dereferenced unconditionally.
     */
    private void showSpeedTestResultPopup(ServerResponseExtra serverResponseExtra, int testId) {

        CompactNetworkDataTest compactNetworkDataDownload = serverResponseExtra.getCompactNetworkDataDownload();
        CompactNetworkDataTest compactNetworkDataUpload = serverResponseExtra.getCompactNetworkDataUpload();

        SpeedTestResult speedTestData = serverResponseExtra.getSpeedTestData();

        Log.d(TAG, "showSpeedTestResultPopup: SPEED TEST DATE RESULT: " + speedTestData.toString());

        AlertDialog.Builder dialog = new AlertDialog.Builder(TestHistoryActivity.this);
        dialog.setCancelable(true);
        AlertDialog alertDialog = dialog.create();

        LayoutInflater inflater = getLayoutInflater();
        View popup = null;
        // The popup layout depends on the SIM network name, and several names share one layout.
        // Any name not listed falls to the generic layout. The name must not be null, because a
        // switch on a null String throws NullPointerException.
        switch (NetworkMonitor.getSimNetworkName()) {


            case "Vodafone-Telsim":
                popup = inflater.inflate(R.layout.popup_speed_result_vodafone, null);
                break;
            case "Vodafone":
                popup = inflater.inflate(R.layout.popup_speed_result_vodafone, null);
                break;
            case "TIM":
                popup = inflater.inflate(R.layout.popup_speed_result_tim, null);
                break;
            case "POSTE MOBILE":
                popup = inflater.inflate(R.layout.popup_speed_result_postemobile, null);
                break;
            case "Iliad":
                popup = inflater.inflate(R.layout.popup_speed_result_iliad, null);
                break;
            case "Fastweb":
                popup = inflater.inflate(R.layout.popup_speed_result_fastweb, null);
                break;
            case "WIND":
                popup = inflater.inflate(R.layout.popup_speed_result_wind, null);
                break;
            case "3 ITA":
                popup = inflater.inflate(R.layout.popup_speed_result_wind, null);
                break;


            case "Movistar":
                popup = inflater.inflate(R.layout.popup_speed_result_movistar, null);
                break;


            case "Vivacom":
                popup = inflater.inflate(R.layout.popup_speed_result_vivacom, null);
                break;

            case "Turk Telekom":
                popup = inflater.inflate(R.layout.popup_speed_result_turktelekom, null);
                break;
            case "Turkcell":
                popup = inflater.inflate(R.layout.popup_speed_result_turkcell, null);
                break;


            case "Orange/Sonatel":
                popup = inflater.inflate(R.layout.popup_speed_result_sonatel, null);
                break;
            case "Expresso/Sudatel":
                popup = inflater.inflate(R.layout.popup_speed_result_expresso, null);
                break;
            case "TIGO/Sentel GSM":
                popup = inflater.inflate(R.layout.popup_speed_result_tigo, null);
                break;
            case "Zain":
                popup = inflater.inflate(R.layout.popup_speed_result_zain, null);
                break;
            default:
                popup = inflater.inflate(R.layout.popup_speed_result, null);
                break;


        }
        // Every layout chosen above must define all the ids looked up below. The results are used
        // without null checks, so a missing id fails at the first call on that view.
        TextView ping = popup.findViewById(R.id.pingVodafone);
        TextView download = popup.findViewById(R.id.downloadVodafone);
        TextView upload = popup.findViewById(R.id.uploadVodafone);
        TextView jitter = popup.findViewById(R.id.jitter_textView);
        TableLayout tableLayout = popup.findViewById(R.id.tableResult);

        /*DOWNLOAD*/
        TextView technologyDL = popup.findViewById(R.id.technologyDL);
        TextView speedResultDL = popup.findViewById(R.id.speedResultDL);
        TextView pollutionDLL = popup.findViewById(R.id.pollutionDL);
        TableRow iscpRow = popup.findViewById(R.id.rowCarrierAggregation);
        TextView iscpDL = popup.findViewById(R.id.carrierAggregationDL);
        TextView siteDL = popup.findViewById(R.id.nameSiteDL);
        TextView noteDw = popup.findViewById(R.id.noteDw);
        TextView distanceDw = popup.findViewById(R.id.distanceDL);
        TextView neighboursDW = popup.findViewById(R.id.cellNumberDL);

        /* RSRP SNR*/
        TableRow rsrpsnrRow = popup.findViewById(R.id.rowRSRPsnr);
        TextView rsrpsnrDl = popup.findViewById(R.id.RSRPsnrDL);
        TextView rsrpsnrUl = popup.findViewById(R.id.RSRPsnrUL);

        /* RSCP ECNO*/
        TableRow rscpRow = popup.findViewById(R.id.rowRSCP);
        TextView rscpDl = popup.findViewById(R.id.RSCPvodaDL);
        TextView rscpUl = popup.findViewById(R.id.RSCPvodaUL);


        /*UPLOAD*/
        TextView technologyUL = popup.findViewById(R.id.technologyUL);
        TextView speedResultUL = popup.findViewById(R.id.speedResultUL);
        TextView pollutionUl = popup.findViewById(R.id.pollutionUL);
        TextView iscpUl = popup.findViewById(R.id.carrierAggregationUL);
        TextView siteUl = popup.findViewById(R.id.nameSiteUL);
        TextView noteUl = popup.findViewById(R.id.noteUp);
        TextView distanceUL = popup.findViewById(R.id.distanceUL);
        TextView neighboursUL = popup.findViewById(R.id.cellNumberUL);


        // The layout's OK button is relabelled and opens the network graph for this test instead.
        Button networkGraph = popup.findViewById(R.id.buttonOK);
        networkGraph.setText("Network Graph");
        networkGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thread pool executor runs the task in parallel rather than queuing it behind
                // other AsyncTasks on the serial default executor.
                new NetworkGraphTask(testId + "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        Button share = popup.findViewById(R.id.buttonVodafoneSHARE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScreenshot();
            }
        });
        ImageButton imageButtonShare = popup.findViewById(R.id.imageButtonVodafoneShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScreenshot();
            }
        });
        ping.setText(speedTestData.getPing() + " ms");
        download.setText(speedTestData.getDownloadSpeed() + " Mbps");
        upload.setText(speedTestData.getUploadSpeed() + " Mbps");
        jitter.setText(speedTestData.getJitter() + " ms");

        /*REMOVE CARRIER AGGREGATION ROW if there is no CA download result*/
        boolean hasIscpDl = false;
        // A CA download result decides whether the carrier aggregation row is kept.
        if (speedTestData.getResultCaDownload() != null) {
            hasIscpDl = true;
        }

        /*FILL THE ROW*/
        if (compactNetworkDataDownload.getNetType() != null) {
            // There are four cases, depending on whether download and upload ran on LTE/LTE-A. If
            // both did, the RSCP row is removed. If neither did, the RSRP/SNR row is removed. If
            // they differ, both rows stay and the cell that does not fit that direction's
            // technology is blanked.
            if ((compactNetworkDataDownload.getNetType().equals("LTE") ||
                    compactNetworkDataDownload.getNetType().equals("LTE-A")) &&
                    (compactNetworkDataUpload.getNetType().equals("LTE") ||
                            compactNetworkDataUpload.getNetType().equals("LTE-A"))) {

                tableLayout.removeView(rscpRow);
                rsrpsnrDl.setText(compactNetworkDataDownload.getAvgLteRsrp() + "  /  " + compactNetworkDataDownload.getAvgLteSnr());
                rsrpsnrUl.setText(compactNetworkDataUpload.getAvgLteRsrp() + "  /  " + compactNetworkDataUpload.getAvgLteSnr());


            } else {
                if ((compactNetworkDataDownload.getNetType().equals("LTE") ||
                        compactNetworkDataDownload.getNetType().equals("LTE-A")) &&
                        (!compactNetworkDataUpload.getNetType().equals("LTE") &&
                                !compactNetworkDataUpload.getNetType().equals("LTE-A"))) {
                    rsrpsnrDl.setText(compactNetworkDataDownload.getAvgLteRsrp() + "  /  " + compactNetworkDataDownload.getAvgLteSnr());
                    // A single space blanks this cell while its row stays for the other direction.
                    rsrpsnrUl.setText(" ");
                    rscpDl.setText(" ");
                    rscpUl.setText(compactNetworkDataUpload.getAvgWcdmaRscp() + "  /  " + compactNetworkDataUpload.getAvgWcdmaEcno());

                } else {
                    if ((!compactNetworkDataDownload.getNetType().equals("LTE") &&
                            !compactNetworkDataDownload.getNetType().equals("LTE-A")) &&
                            (compactNetworkDataUpload.getNetType().equals("LTE") ||
                                    compactNetworkDataUpload.getNetType().equals("LTE-A"))) {

                        rsrpsnrDl.setText(" ");
                        rsrpsnrUl.setText(compactNetworkDataUpload.getAvgLteRsrp() + "  /  " + compactNetworkDataUpload.getAvgLteSnr());
                        rscpDl.setText(compactNetworkDataDownload.getAvgWcdmaRscp() + "  /  " + compactNetworkDataDownload.getAvgWcdmaEcno());
                        rscpUl.setText(" ");
                    } else {
                        tableLayout.removeView(rsrpsnrRow);
                        rscpDl.setText(compactNetworkDataDownload.getAvgWcdmaRscp() + "  /  " + compactNetworkDataDownload.getAvgWcdmaEcno());
                        rscpUl.setText(compactNetworkDataUpload.getAvgWcdmaRscp() + "  /  " + compactNetworkDataUpload.getAvgWcdmaEcno());
                    }
                }
            }
        }

        // The carrier aggregation row stays only when a CA download result exists. It may be
        // removed again below for non-LTE downloads. removeView does nothing for a view that is no
        // longer a child, so the second removal is harmless.
        if (!hasIscpDl) {
            tableLayout.removeView(iscpRow);
        }

        // These final copies exist only so the click listeners below can capture the views.
        final TextView speed_result_dl = speedResultDL;
        final TextView speed_result_ul = speedResultUL;

        final CompactNetworkDataTest finalCompactNetworkDataDownload = compactNetworkDataDownload;
        final TextView distanceDwClick = distanceDw;
        final TextView neighboursClick = neighboursDW;
        /*SPEED TEST DOWNLOAD AND UPLOAD RESULT*/
        String resultDw = speedTestData.getResultDownload();
        setStatusText(speed_result_dl, resultDw);
        String resultUp = speedTestData.getResultUpload();
        setStatusText(speed_result_ul, resultUp);

        if (compactNetworkDataDownload.getNetType() != null) {
            // "plus" in the net type is shown as "+", e.g. "HSPAplus" becomes "HSPA+".
            technologyDL.setText(compactNetworkDataDownload.getTechnology() + " (" + compactNetworkDataDownload.getNetType().replaceAll("plus", "+") + ")");
        }
        // Grey text marks a test during which the technology changed. Black means it stayed the
        // same.
        if (!compactNetworkDataDownload.isTechnologyChanged()) {
            technologyDL.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        } else {
            technologyDL.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_text));
        }

        if (compactNetworkDataUpload.getNetType() != null) {
            technologyUL.setText(compactNetworkDataUpload.getTechnology() + " (" + compactNetworkDataUpload.getNetType().replaceAll("plus", "+") + ")");
        }
        if (!compactNetworkDataUpload.isTechnologyChanged()) {
            technologyUL.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        } else {
            technologyUL.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_text));
        }
        // Tapping the result opens the threshold popup only when a download threshold was
        // selected. Otherwise the view has no click listener.
        if (speedTestData.getSelectedThDownload() != null) {


            speed_result_dl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: DOWNLOAD");
                    showDownloadThresholdPopup(speedTestData.getSelectedThDownload(), speed_result_dl);
                }
            });
        }

        /*THRESHOLD CARRIER AGGREGATION DOWNLOAD*/
        TextView finalIscpDl = iscpDL;
        // The CA threshold listener is attached only when the CA row is kept, so it is never wired
        // to a removed view.
        if (speedTestData.getSelectedThCaDownload() != null && hasIscpDl) {

            iscpDL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCarrierAggregationThresholdPopup(speedTestData.getSelectedThCaDownload(), finalIscpDl);
                }
            });
        }
        if (speedTestData.getSelectedThUpload() != null) {
            speed_result_ul.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: UPLOAD");
                    showUploadThresholdPopup(speedTestData.getSelectedThUpload(), speed_result_ul);
                }
            });
        }

        /*POLLUTION/LOAD DOWNLOAD*/
        if (compactNetworkDataDownload.getNetType() != null) {
            // LTE downloads use the 4G load result and may fill the CA cell. Any other technology
            // uses the 3G result and always loses the CA row, even when a CA result exists.
            if ((compactNetworkDataDownload.getNetType().equals("LTE") ||
                    compactNetworkDataDownload.getNetType().equals("LTE-A"))) {
                setStatusText(pollutionDLL, speedTestData.getResultPoll4GDownload());
                if (hasIscpDl)
                    setStatusText(iscpDL, speedTestData.getResultCaDownload());

            } else {
                setStatusText(pollutionDLL, speedTestData.getResultPoll3GDownload());
                tableLayout.removeView(iscpRow);
            }
        }

        final TextView pollutionClick = pollutionDLL;

        if (speedTestData.getSelectedThPoll() != null) {
            pollutionDLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: POLLUTION");
                    showPollutionDownloadPopup(speedTestData.getSelectedThPoll(), pollutionClick);
                }
            });
        }

        // The upload pollution view is reused as the neighbours button. It stays hidden unless the
        // download's neighbouring cell info is present and is not the empty list text "[]".
        pollutionUl.setVisibility(View.GONE);
        if (compactNetworkDataDownload.getNetType() != null) {
            if (compactNetworkDataDownload.getNeighboringCellInfo() != null &&
                    !compactNetworkDataDownload.getNeighboringCellInfo().equals("[]")) {
                final TextView finalNeighbour = pollutionUl;
                pollutionUl.setVisibility(View.VISIBLE);
                pollutionUl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The regex "\\\\" matches one backslash, so every backslash is stripped,
                        // e.g. {\"pci\":1} becomes {"pci":1}. The last argument tells the popup
                        // whether the download was on LTE.
                        showNeighboursPopup(finalNeighbour, compactNetworkDataDownload.getNeighboringCellInfo().replaceAll("\\\\", ""), (compactNetworkDataDownload.getNetType().equals("LTE") || compactNetworkDataDownload.getNetType().equals("LTE-A")));

                    }
                });
            }
        }
        /*SITE NAME*/
        if (compactNetworkDataDownload.getNameSite() != null) {
            // Backslashes are stripped from the site name, the same way as for the neighbour info.
            siteDL.setText(finalCompactNetworkDataDownload.getNameSite().replaceAll("\\\\", ""));
        } else {
            siteDL.setText("n/a");
        }
        if (compactNetworkDataUpload.getNameSite() != null) {
            siteUl.setText(compactNetworkDataUpload.getNameSite().replaceAll("\\\\", ""));
        } else {
            siteUl.setText("n/a");
        }
        /*CELL ID*/
        if (compactNetworkDataDownload.getIdCell() != null) {
            // The download cell id is shown in the view held as neighboursClick.
            neighboursClick.setText(compactNetworkDataDownload.getIdCell());
        } else {
            neighboursClick.setText("n/a");
        }
        if (compactNetworkDataUpload.getIdCell() != null) {
            neighboursUL.setText(compactNetworkDataUpload.getIdCell());
        } else {
            neighboursUL.setText("n/a");
        }
        /*DISTANCE TO SITE*/
        if (compactNetworkDataDownload.getSiteDistance() == null) {
            distanceDwClick.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_text));
            distanceDwClick.setText("n/a");
        } else {
            distanceDwClick.setText(compactNetworkDataDownload.getSiteDistance() + " m");
        }
        if (compactNetworkDataUpload.getSiteDistance() == null) {
            distanceUL.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_text));
            distanceUL.setText("n/a");
        } else {
            distanceUL.setText(compactNetworkDataUpload.getSiteDistance() + " m");
        }

        // "Nothing to report" acts as a sentinel. The first message replaces it, and each later
        // message goes on a new line, so two messages A and B give "- A\n- B".
        String mNoteDl = "Nothing to report";
        if (compactNetworkDataDownload.getErrorLog() != null) {
            if (!compactNetworkDataDownload.getErrorLog().isEmpty()) {
                for (int i = 0; i < compactNetworkDataDownload.getErrorLog().size(); i++) {
                    if (mNoteDl.equals("Nothing to report")) {
                        mNoteDl = "- " + compactNetworkDataDownload.getErrorLog().get(i).getMessage();
                    } else {
                        mNoteDl += "\n- " + compactNetworkDataDownload.getErrorLog().get(i).getMessage();
                    }
                }
            }
        }

        String mNoteUp = "Nothing to report";
        if (compactNetworkDataUpload.getErrorLog() != null) {
            if (!compactNetworkDataUpload.getErrorLog().isEmpty()) {
                for (int i = 0; i < compactNetworkDataUpload.getErrorLog().size(); i++) {
                    if (mNoteUp.equals("Nothing to report")) {
                        mNoteUp = "- " + compactNetworkDataUpload.getErrorLog().get(i).getMessage();
                    } else {
                        mNoteUp += "\n- " + compactNetworkDataUpload.getErrorLog().get(i).getMessage();
                    }
                }
            }
        }

        /*SPEED TEST ERRORS*/
        if (!mNoteDl.contains("CELL") && speedTestData.getErrorDownload() != null) {
            if (!speedTestData.getErrorDownload().isEmpty()) {
                for (int i = 0; i < speedTestData.getErrorDownload().size(); i++) {
                    if (mNoteDl.equals("Nothing to report")) {
                        mNoteDl = "- " + speedTestData.getErrorDownload().get(i).getMessage();
                    } else {
                        mNoteDl += "\n- " + speedTestData.getErrorDownload().get(i).getMessage();
                    }
                }
            }
        }

        if (!mNoteUp.contains("CELL") && speedTestData.getErrorUpload() != null) {
            if (!speedTestData.getErrorUpload().isEmpty()) {
                for (int i = 0; i < speedTestData.getErrorUpload().size(); i++) {
                    if (mNoteUp.equals("Nothing to report")) {
                        mNoteUp = "- " + speedTestData.getErrorUpload().get(i).getMessage();
                    } else {
                        mNoteUp += "\n- " + speedTestData.getErrorUpload().get(i).getMessage();
                    }
                }
            }
        }

        noteDw.setText(mNoteDl);
        noteUl.setText(mNoteUp);

        // A window feature must be requested before the dialog builds its content, which happens
        // during show(). This call therefore has to stay ahead of show().
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setView(popup);
        alertDialog.show();
    }

    /**
     * Shows the Wi-Fi speed-test popup for one stored result. serverResponse and its speed-test,
     * download and upload Wi-Fi data must all be non-null, since each is dereferenced without a
     * check.
     */
    private void showSpeedTestResultPopup2(ServerResponseExtra serverResponse, int itemId) {

        CompactWifiData compactWifiDataDownload = serverResponse.getCompactWifiDataDownload();
        CompactWifiData compactWifiDataUpload = serverResponse.getCompactWifiDataUpload();
        SpeedTestResult speedTestResult = serverResponse.getSpeedTestData();
        Log.d("TestHistoryActivity", "showSpeedTestResultPopup: SPEED TEST DATE RESULT: " + speedTestResult.toString());
        // A final copy of itemId so the anonymous click listener can capture it.
        final int mainTestID = itemId;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // The dialog is created before its view is set, so setView, title and buttons are applied
        // to the AlertDialog instance instead of the builder. setCancelable is still set on the
        // builder before create(), which carries it over.
        AlertDialog alertDialog = builder.create();
        View working_dialog = getLayoutInflater().inflate(R.layout.popup_wifi, null);
        TextView ping_value = (TextView) working_dialog.findViewById(R.id.pingVodafone);
        TextView download_value = (TextView) working_dialog.findViewById(R.id.downloadVodafone);
        TextView upload_value = (TextView) working_dialog.findViewById(R.id.uploadVodafone);
        TextView jitter_value = (TextView) working_dialog.findViewById(R.id.jitter_textView);
        TextView dl_ssid_value = (TextView) working_dialog.findViewById(R.id.ssidDL);
        TextView ul_ssid_value = (TextView) working_dialog.findViewById(R.id.ssidUL);
        TextView dl_linkSpeed_value = (TextView) working_dialog.findViewById(R.id.linkSpeedDL);
        TextView ul_linkSpeed_value = (TextView) working_dialog.findViewById(R.id.linkSpeedUL);
        TextView dl_rssi_value = (TextView) working_dialog.findViewById(R.id.rssiDL);
        TextView ul_rssi_value = (TextView) working_dialog.findViewById(R.id.rssiUL);
        TextView dl_channel_value = (TextView) working_dialog.findViewById(R.id.channelDL);
        TextView ul_channel_value = (TextView) working_dialog.findViewById(R.id.channelUL);
        TextView dl_frequency_value = (TextView) working_dialog.findViewById(R.id.frequencyDL);
        TextView ul_frequency_value = (TextView) working_dialog.findViewById(R.id.frequencyUL);
        TextView dl_bandwidth_value = (TextView) working_dialog.findViewById(R.id.bandwidthDL);
        TextView ul_bandwidth_value = (TextView) working_dialog.findViewById(R.id.bandwidthUL);
        TextView neigh_wifi_ssid = (TextView) working_dialog.findViewById(R.id.neigh_wifi_ssid);
        TextView neigh_wifi_rssi = (TextView) working_dialog.findViewById(R.id.neigh_wifi_rssi);
        TextView neigh_wifi_channel = (TextView) working_dialog.findViewById(R.id.neigh_wifi_channel);
        TextView neigh_wifi_frequency = (TextView) working_dialog.findViewById(R.id.neigh_wifi_frequency);
        TextView neigh_wifi_bandwidth = (TextView) working_dialog.findViewById(R.id.neigh_wifi_bandwidth);
        // This reuses the layout's OK button as the graph button. A click does not dismiss the
        // dialog, because the listener is on the view rather than an AlertDialog button.
        Button NetworkButton = (Button) working_dialog.findViewById(R.id.buttonOK);
        NetworkButton.setText("Network Graph");
        NetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "" + turns the int id into the String that NetworkGraphTask takes.
                String resultID = "" + mainTestID;
                NetworkGraphTask networkGraphTask = new NetworkGraphTask(resultID);
                // This runs on the shared thread pool rather than the default serial executor, so
                // it is not queued behind other AsyncTasks. Each click starts a new task.
                networkGraphTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        Button button_share = (Button) working_dialog.findViewById(R.id.buttonVodafoneSHARE);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScreenshot();
            }
        });
        ImageButton imageButton_share = (ImageButton) working_dialog.findViewById(R.id.imageButtonVodafoneShare);
        imageButton_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScreenshot();
            }
        });
        ping_value.setText(speedTestResult.getPing() + " ms");
        download_value.setText(speedTestResult.getDownloadSpeed() + " Mbps");
        upload_value.setText(speedTestResult.getUploadSpeed() + " Mbps");
        jitter_value.setText(speedTestResult.getJitter() + " ms");
        dl_ssid_value.setText(compactWifiDataDownload.getSsid());
        ul_ssid_value.setText(compactWifiDataUpload.getSsid());
        // These values go straight to setText, so the getters must return text. An int here would
        // select setText(int) and be looked up as a string resource id.
        dl_linkSpeed_value.setText(compactWifiDataDownload.getAvgLinkSpeed());
        ul_linkSpeed_value.setText(compactWifiDataUpload.getAvgLinkSpeed());
        dl_rssi_value.setText(compactWifiDataDownload.getAvgRssi());
        ul_rssi_value.setText(compactWifiDataUpload.getAvgRssi());
        dl_channel_value.setText(compactWifiDataDownload.getChannel());
        ul_channel_value.setText(compactWifiDataUpload.getChannel());
        dl_frequency_value.setText(compactWifiDataDownload.getFrequency());
        ul_frequency_value.setText(compactWifiDataUpload.getFrequency());
        dl_bandwidth_value.setText(compactWifiDataDownload.getBandwidth());
        ul_bandwidth_value.setText(compactWifiDataUpload.getBandwidth());

        // Neighbouring networks seen during the download phase, one per line
        String neighWifiSsid = "-";
        String neighWifiRssi ="-";
        String neighWifiChannel = "-";
        String neighWifiFrequency = "-";
        String neighWifiBandwidth = "-";

        // A null neighbour list leaves every column showing "-", but a non-null empty list clears
        // them to blank text, because the loop never runs after the reset.
        if(compactWifiDataDownload.getNeighboringWifiInfo()!=null){
            neighWifiSsid = "";
            neighWifiRssi ="";
            neighWifiChannel = "";
            neighWifiFrequency = "";
            neighWifiBandwidth = "";
            for(int k = 0; k< compactWifiDataDownload.getNeighboringWifiInfo().size(); k++){
                // The first row is assigned without a leading newline, so each column is
                // newline-joined and row k lines up across the five TextViews. For example, SSIDs
                // A and B give "A\nB".
                if(k==0){
                    neighWifiSsid =  compactWifiDataDownload.getNeighboringWifiInfo().get(k).getSsid();
                    // The += onto "" turns whatever getRssi and getFrequency return into text. The
                    // plain assignments on the other columns only compile if those getters already
                    // return String.
                    neighWifiRssi +=  compactWifiDataDownload.getNeighboringWifiInfo().get(k).getRssi();
                    neighWifiChannel =  compactWifiDataDownload.getNeighboringWifiInfo().get(k).getChannel();
                    neighWifiFrequency +=  compactWifiDataDownload.getNeighboringWifiInfo().get(k).getFrequency();
                    neighWifiBandwidth =  compactWifiDataDownload.getNeighboringWifiInfo().get(k).getBandwidth();

                }else{
                    neighWifiSsid = neighWifiSsid + "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(k).getSsid();
                    neighWifiRssi += "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(k).getRssi();
                    neighWifiChannel = neighWifiChannel + "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(k).getChannel();
                    neighWifiFrequency = neighWifiFrequency + "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(k).getFrequency();
                    neighWifiBandwidth = neighWifiBandwidth + "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(k).getBandwidth();
                }
            }
        }
        neigh_wifi_ssid.setText(neighWifiSsid);
        neigh_wifi_rssi.setText(neighWifiRssi);
        neigh_wifi_channel.setText(neighWifiChannel);
        neigh_wifi_frequency.setText(neighWifiFrequency);
        neigh_wifi_bandwidth.setText(neighWifiBandwidth);

        // This must come before show(), because Android rejects window features requested after
        // the content is added.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setView(working_dialog);
        alertDialog.show();
    }

    /**
     * Shows the Spotify test popup for one stored result. It has summary values plus optional
     * buffering and freezing tables, each hidden when its list is null or empty.
     */
    private void showSpotifyTestResultPopup(SpotifyTestData spotifyTestData, int itemId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();

        View working_dialog = getLayoutInflater().inflate(R.layout.popup_test_result_video, null);

        TextView idEvent_textView = (TextView) working_dialog.findViewById(R.id.idEvent_textView);
        // The "" + forces setText(CharSequence), so the id is shown as a number and not treated as
        // a resource id.
        idEvent_textView.setText("" + itemId);

        TextView value_avgSpeed = (TextView) working_dialog.findViewById(R.id.value_avgSpeed);
        TextView value_timeToStart = (TextView) working_dialog.findViewById(R.id.value_timeToStart);
        TextView value_avgBuffSpeed = (TextView) working_dialog.findViewById(R.id.value_avgBuffSpeed);
        TextView value_interBuffTime = (TextView) working_dialog.findViewById(R.id.value_interBuffTime);
        TextView value_buffering = (TextView) working_dialog.findViewById(R.id.value_buffering);
        TextView value_freezing = (TextView) working_dialog.findViewById(R.id.value_freezing);

        value_avgSpeed.setText(spotifyTestData.getAvgSpeed() + " Mbps");
        value_avgBuffSpeed.setText(spotifyTestData.getAvgBufferingSpeed() + " Mbps");
        value_timeToStart.setText(spotifyTestData.getTimeToStart() + " sec");
        value_interBuffTime.setText(spotifyTestData.getAvgInterBufferingTime() + " sec");
        // The same string conversion keeps setText from reading the count as a resource id.
        value_buffering.setText("" + spotifyTestData.getBufferingNumber());
        value_freezing.setText("" + spotifyTestData.getFreezingNumber());

        TextView index_column = (TextView) working_dialog.findViewById(R.id.index_column);
        TextView speed_column = (TextView) working_dialog.findViewById(R.id.speed_column);
        TextView time_column = (TextView) working_dialog.findViewById(R.id.time_column);
        TextView size_column = (TextView) working_dialog.findViewById(R.id.size_column);
        TextView time_from_start_column = (TextView) working_dialog.findViewById(R.id.time_from_start_column);

        TextView index_column_freezing = (TextView) working_dialog.findViewById(R.id.index_column_freezing);
        TextView duration_column_freezing = (TextView) working_dialog.findViewById(R.id.duration_column_freezing);

        HorizontalScrollView buffering_scrollView = (HorizontalScrollView) working_dialog.findViewById(R.id.buffering_scrollView);
        ScrollView freezing_scrollView = (ScrollView) working_dialog.findViewById(R.id.freezing_scrollView);

        // The null check comes first, so size() is only called on a non-null list.
        if (spotifyTestData.getBufferingInfoList() != null && spotifyTestData.getBufferingInfoList().size() > 0) {
            List<BufferingInfoSpotify> bufferingInfoList = spotifyTestData.getBufferingInfoList();


            String speedArray = "";
            String timeArray = "";
            String sizeArray = "";
            String startTimeArray = "";
            String indexArray = "";

            // Rows are joined with "\n" and no trailing newline. Indices 1, 2, 3 become "1\n2\n3",
            // aligned with the other four columns.
            for(int i = 0; i<bufferingInfoList.size(); i++){
                if(i==0){
                    indexArray = String.valueOf(bufferingInfoList.get(i).getBufferIndex());
                    speedArray = bufferingInfoList.get(i).getBufferingSpeed();
                    timeArray = bufferingInfoList.get(i).getLoadingTime();
                    sizeArray = bufferingInfoList.get(i).getBufferSize();
                    startTimeArray = bufferingInfoList.get(i).getTimeFromStart();
                }else{
                    indexArray += ("\n" + bufferingInfoList.get(i).getBufferIndex());
                    speedArray += ("\n" + bufferingInfoList.get(i).getBufferingSpeed());
                    timeArray += ("\n" + bufferingInfoList.get(i).getLoadingTime());
                    sizeArray += ("\n" + bufferingInfoList.get(i).getBufferSize());
                    startTimeArray += ("\n" + bufferingInfoList.get(i).getTimeFromStart());
                }
            }
            index_column.setText(indexArray);
            speed_column.setText(speedArray);
            time_column.setText(timeArray);
            size_column.setText(sizeArray);
            time_from_start_column.setText(startTimeArray);

        }else{
            // With no buffering entries, the whole table is removed from layout rather than left
            // as empty columns.
            buffering_scrollView.setVisibility(View.GONE);
        }

        if (spotifyTestData.getFreezingInfoList() != null && spotifyTestData.getFreezingInfoList().size() > 0) {
            List<FreezingInfo> freezingInfoList = spotifyTestData.getFreezingInfoList();

            String freezingIndexArray = "";
            String durationArray = "";

            // This uses the same newline-joined layout as the buffering table, so index and
            // duration rows line up.
            for( int i =0; i<freezingInfoList.size(); i++){
                if(i==0){
                    freezingIndexArray = String.valueOf(freezingInfoList.get(i).getFreezingIndex());
                    durationArray = freezingInfoList.get(i).getDuration();
                }else{
                    freezingIndexArray += "\n" + freezingInfoList.get(i).getFreezingIndex();
                    durationArray += "\n" + freezingInfoList.get(i).getDuration();
                }
            }


            index_column_freezing.setText(freezingIndexArray);
            duration_column_freezing.setText(durationArray);


        }else{
            // With no freezing entries, the freezing table is removed from layout.
            freezing_scrollView.setVisibility(View.GONE);
        }


        alertDialog.setView(working_dialog);
        alertDialog.setTitle("Spotify Test Result");
        alertDialog.setIcon(R.mipmap.logo_spotify);

        // Buttons added through setButton close the dialog after their listener runs.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareScreenshot();
            }
        });


        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // itemId is never reassigned in this method, so the listener can capture it
                // directly.
                String resultID = "" + itemId;
                NetworkGraphTask networkGraphTask = new NetworkGraphTask(resultID);
                networkGraphTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        alertDialog.show();
    }

    /**
     * Shows a popup anchored to viewAnchor with up to five neighbour cells. if4GTech selects LTE
     * columns (PCI, RSRP, RSRQ, EARFCN). Otherwise it shows UMTS columns (PSC, RSCP, ECNO,
     * UARFCN). The layout is chosen by SIM network name.
     */
    private void showNeighboursPopup(View viewAnchor, String allNeighbourCellsResults, boolean if4GTech) {

        View popUpView;

        // A switch on a String throws NullPointerException when the value is null, so
        // getSimNetworkName() must not return null here. Matching is exact and case-sensitive, and
        // any name not listed falls through to the generic popup_neighbours layout.
        switch (NetworkMonitor.getSimNetworkName()){
            case("Vodafone"):
                popUpView= View.inflate(getApplicationContext(), R.layout.popup_neighbours_vodafone, null);
                break;
            case("Vodafone-Telsim"):
                popUpView= View.inflate(getApplicationContext(), R.layout.popup_neighbours_vodafone, null);
                break;
            case ("Orange/Sonatel"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_sonatel, null);
                break;
            case ("Expresso/Sudatel"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_expresso, null);
                break;
            case ("TIGO/Sentel GSM"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_tigo, null);
                break;
            case ("Turkcell"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_tigo, null);
                break;
            case ("Vivacom"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_vivacom, null);
                break;
            case ("Turk Telekom"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_tigo, null);
                break;
            case ("Movistar"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_movistar, null);
                break;
            case ("Zain"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_zain, null);
                break;
            case "WIND":
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_wind, null);
                break;
            case "3 ITA":
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_wind, null);
                break;
            case "TIM":
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_tim, null);
                break;
            case "POSTE MOBILE":
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_postemobile, null);
                break;
            case "Fastweb":
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_fastweb, null);
                break;
            case "Iliad":
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_iliad, null);
                break;
            default:
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours, null);
                break;
        }

        // Every layout chosen above must define all ten of these ids. A missing id makes
        // findViewById return null, and the later setText call then throws.
        TextView neighLabelPCI = (TextView) popUpView.findViewById(R.id.neigh_column_label_pci_psc);
        TextView neighLabelRSRP = (TextView) popUpView.findViewById(R.id.neigh_column_label_rsrp_rscp);
        TextView neighLabelRSRQ = (TextView) popUpView.findViewById(R.id.neigh_column_label_rsrq_ecno);
        TextView neighLabelFreq = (TextView) popUpView.findViewById(R.id.neigh_column_label_rssi_frequency3g);
        TextView neighLabelBand = (TextView) popUpView.findViewById(R.id.neigh_column_label_band);

        TextView neighValuePCI = (TextView) popUpView.findViewById(R.id.neigh_column_pci_psc);
        TextView neighValueRSRP = (TextView) popUpView.findViewById(R.id.neigh_column_rsrp_rscp);
        TextView neighValueRSRQ = (TextView) popUpView.findViewById(R.id.neigh_column_rsrq_ecno);
        TextView neighValueFreq = (TextView) popUpView.findViewById(R.id.neigh_column_rssi_frequency3g);
        TextView neighValueBand = (TextView) popUpView.findViewById(R.id.neigh_column_band);

        // strip the hyphen from the averaged field names so they match the model's fields
        String gsonStringNeigh = allNeighbourCellsResults;
        // replaceAll takes a regular expression, but these patterns contain no metacharacters and
        // do not overlap, so their order does not matter. allNeighbourCellsResults must be
        // non-null, because this call dereferences it.
        gsonStringNeigh = gsonStringNeigh.replaceAll("Avg-RSCP", "AvgRSCP").replaceAll("Avg-ECNO", "AvgECNO").replaceAll("Avg-RSRP", "AvgRSRP").replaceAll("Avg-RSRQ", "AvgRSRQ").replaceAll("Avg-RSSI", "AvgRSSI");

        Log.d("TestHistoryActivity", "showThresholdPopup_neighbours: " + gsonStringNeigh);
        JsonMapper gson = new JsonMapper();

        Type typeBackhaul = new TypeToken<List<NeighbourSpeedResult>>() {}.getType();
        // The loops below call size() on the result, so the parsed list must not be null.
        List<NeighbourSpeedResult> allneighCellResult = (List<NeighbourSpeedResult>) gson.fromJson(gsonStringNeigh, typeBackhaul);

        if (!if4GTech) {   // if UMTS
            String multiPSC = "";
            String multiAvgRSCP = "";
            String multiAvgECNO = "";
            String multiUARFCN = "";
            String multiBAND = "";

            // Caps the UMTS table at five rows. The first row is assigned without a leading
            // newline, so row i of every column lines up with row i of the others.
            for (int i = 0; i < 5 && i < allneighCellResult.size(); i++) {
                if (i == 0) {
                    multiPSC = allneighCellResult.get(i).getPSC();
                    multiAvgRSCP = allneighCellResult.get(i).getAvgRSCP();
                    multiAvgECNO = allneighCellResult.get(i).getAvgECNO();
                    multiUARFCN = allneighCellResult.get(i).getUARFCN();
                    multiBAND = allneighCellResult.get(i).getBand();

                } else {
                    multiPSC += "\n" + allneighCellResult.get(i).getPSC();
                    multiAvgRSCP += "\n" + allneighCellResult.get(i).getAvgRSCP();
                    multiAvgECNO += "\n" + allneighCellResult.get(i).getAvgECNO();
                    multiUARFCN += "\n" + allneighCellResult.get(i).getUARFCN();
                    multiBAND += "\n" + allneighCellResult.get(i).getBand();
                }
            }

            // The UMTS branch relabels four columns because the same views serve both
            // technologies. The band label is never set and keeps the layout's text.
            neighLabelPCI.setText("PSC");
            neighLabelRSRP.setText("Avg.\nRSCP");
            neighLabelRSRQ.setText("Avg.\nECNO");
            neighLabelFreq.setText("UARFCN");

            neighValuePCI.setText(multiPSC);
            neighValueRSRP.setText(multiAvgRSCP);
            neighValueRSRQ.setText(multiAvgECNO);
            neighValueFreq.setText(multiUARFCN);
            neighValueBand.setText(multiBAND);

        } else { // if 4G LTE
            // Only the frequency label is overwritten in the LTE branch. The PCI, RSRP, RSRQ and
            // band labels keep whatever text the inflated layout defines.
            neighLabelFreq.setText("EARFCN");

            String multiPCI = "";
            String multiAvgRSRP = "";
            String multiAvgRSRQ = "";
            String multiEARFCN = "";
            String multiBAND = "";
            // At most five neighbours are shown, one per line, in list order. For example, three
            // cells with PCI 12, 87 and 301 give "12\n87\n301". An empty list leaves every value
            // column as "".
            for (int i = 0; i < 5 && i < allneighCellResult.size(); i++) {
                if (i == 0) {
                    multiPCI = allneighCellResult.get(i).getPCI();
                    multiAvgRSRP = allneighCellResult.get(i).getAvgRSRP();
                    multiAvgRSRQ = allneighCellResult.get(i).getAvgRSRQ();
                    multiEARFCN = allneighCellResult.get(i).getEARFCN();
                    multiBAND = allneighCellResult.get(i).getBand();
                } else {
                    multiPCI += "\n" + allneighCellResult.get(i).getPCI();
                    multiAvgRSRP += "\n" + allneighCellResult.get(i).getAvgRSRP();
                    multiAvgRSRQ += "\n" + allneighCellResult.get(i).getAvgRSRQ();
                    multiEARFCN += "\n" + allneighCellResult.get(i).getEARFCN();
                    multiBAND += "\n" + allneighCellResult.get(i).getBand();
                }
            }

            neighValuePCI.setText(multiPCI);
            neighValueRSRP.setText(multiAvgRSRP);
            neighValueRSRQ.setText(multiAvgRSRQ);
            neighValueFreq.setText(multiEARFCN);
            neighValueBand.setText(multiBAND);
        }
        final PopupWindow popUpWindow = new PopupWindow(
                (View) popUpView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT
        );

        // The background drawable, together with outside-touchable and focusable, lets a tap
        // outside the popup or the back key close it.
        popUpWindow.setBackgroundDrawable(new BitmapDrawable());
        popUpWindow.setOutsideTouchable(true);
        popUpWindow.setFocusable(true);
        popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popUpWindow.dismiss();
            }
        });
        // The offsets are raw pixels: 350 to the left of the anchor's left edge and 10 below its
        // bottom. The visual shift therefore varies with screen density.
        popUpWindow.showAsDropDown(viewAnchor, -350, 10);
    }

    /**
     * Shows the download-speed thresholds for one result. A null thresholdDL shows nothing and
     * returns silently.
     */
    private void showDownloadThresholdPopup(SpeedTestResult.ThresholdDownload thresholdDL, View viewAnchor) {
        if (thresholdDL!= null) {
            Log.i("TestHistoryActivity", "showThresholdPopup_speedResultDL: " + thresholdDL.toString());

            View popUpView;
            TextView dwThreshold1, dwThreshold2, dwThresholdValueMin, dwThresholdValueMax;
            TextView dwThresholdValueMinLabel, dwThresholdValueMaxLabel, dwSystemBandwidth;

            // This switch has no "WIND" case, unlike the carrier-aggregation popup below, so
            // "WIND" gets the default popup_thresholds_dw layout here. "3 ITA" still maps to the
            // wind layout.
            switch (NetworkMonitor.getSimNetworkName()) {
                case ("Vodafone"):
                    popUpView= View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case ("Vodafone-Telsim"):
                    popUpView= View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case ("Orange/Sonatel"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_sonatel, null);
                    break;
                case ("Expresso/Sudatel"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_expresso, null);
                    break;
                case ("TIGO/Sentel GSM"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case ("Turkcell"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case ("Vivacom"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vivacom, null);
                    break;
                case ("Turk Telekom"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case ("Movistar"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_movistar, null);
                    break;
                case ("TIM"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tim, null);
                    break;
                case "Iliad":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_iliad, null);
                    break;
                case "Fastweb":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_postemobile, null);
                    break;
                case "3 ITA":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Zain":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_zain, null);
                    break;
                default:
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw, null);
                    break;
            }

            TextView ThresholdsLabel = (TextView) popUpView.findViewById(R.id.dwThresholdsLabel);
            ThresholdsLabel.setText("Download Speed Thresholds");
            dwSystemBandwidth = (TextView) popUpView.findViewById(R.id.DwSystemBandwidth);
            dwThresholdValueMinLabel = (TextView) popUpView.findViewById(R.id.DwThresholdValueMinLabel);
            dwThresholdValueMin = (TextView) popUpView.findViewById(R.id.DwThresholdValueMin);
            dwThresholdValueMaxLabel = (TextView) popUpView.findViewById(R.id.DwThresholdValueMaxLabel);
            dwThresholdValueMax = (TextView) popUpView.findViewById(R.id.DwThresholdValueMax);
            dwThreshold1 = (TextView) popUpView.findViewById(R.id.DwThreshold1);
            dwThreshold2 = (TextView) popUpView.findViewById(R.id.DwThreshold2);

            // getTechnology() is dereferenced, so it must be non-null. Any value other than "3G"
            // or "4G" leaves every field except the title with the layout's own text.
            if(thresholdDL.getTechnology().equals("3G")) {
                // For 3G the value columns are RSCP bounds in dBm and the header reads "System".
                // For 4G they are SNR bounds in dB and the header reads "Bandwidth". The same
                // getters fill both.
                dwSystemBandwidth.setText("System: " + thresholdDL.getTgTypeDownload() + " MHz");
                dwThresholdValueMinLabel.setText("RSCP Min\n(dBm)");
                dwThresholdValueMin.setText(thresholdDL.getVal1());
                dwThresholdValueMaxLabel.setText("RSCP Max\n(dBm)");
                dwThresholdValueMax.setText(thresholdDL.getVal2());
                dwThreshold1.setText(thresholdDL.getTh1());
                dwThreshold2.setText(thresholdDL.getTh2());
            }
            else if(thresholdDL.getTechnology().equals("4G")) {
                dwSystemBandwidth.setText("Bandwidth: " + thresholdDL.getTgTypeDownload() + " MHz");
                dwThresholdValueMinLabel.setText("SNR Min\n(dB)");
                dwThresholdValueMin.setText(thresholdDL.getVal1());
                dwThresholdValueMaxLabel.setText("SNR Max\n(dB)");
                dwThresholdValueMax.setText(thresholdDL.getVal2());
                dwThreshold1.setText(thresholdDL.getTh1());
                dwThreshold2.setText(thresholdDL.getTh2());
            }

            final PopupWindow popUpWindow = new PopupWindow(
                    (View) popUpView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
            );

            popUpWindow.setBackgroundDrawable(new BitmapDrawable());
            popUpWindow.setOutsideTouchable(true);
            popUpWindow.setFocusable(true);
            popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popUpWindow.dismiss();
                }
            });
            // The offset is 200 px left and 10 px down from the anchor, a smaller shift than the
            // neighbours popup uses.
            popUpWindow.showAsDropDown(viewAnchor, -200, 10);
        }
    }

    /**
     * Shows the download thresholds for carrier aggregation in the same threshold layouts. Only 4G
     * data is filled in. A null thresholdDL shows nothing.
     */
    private void showCarrierAggregationThresholdPopup(SpeedTestResult.ThresholdDownload thresholdDL, View viewAnchor) {
        if (thresholdDL!= null) {
            Log.i("TestHistoryActivity", "showThresholdPopup_speedResultDL_carrierAggregation: " + thresholdDL.toString());

            View popUpView;
            TextView dwThreshold1, dwThreshold2, dwThresholdValueMin, dwThresholdValueMax;
            TextView dwThresholdValueMinLabel, dwThresholdValueMaxLabel, dwSystemBandwidth;

            switch (NetworkMonitor.getSimNetworkName()) {
                case ("Vodafone"):
                    popUpView= View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case ("Vodafone-Telsim"):
                    popUpView= View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case ("Orange/Sonatel"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_sonatel, null);
                    break;
                case ("Expresso/Sudatel"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_expresso, null);
                    break;
                case ("TIGO/Sentel GSM"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case ("Turkcell"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case ("Vivacom"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vivacom, null);
                    break;
                case ("Turk Telekom"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case ("Movistar"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_movistar, null);
                    break;
                case ("TIM"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tim, null);
                    break;
                case "Iliad":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_iliad, null);
                    break;
                case "Fastweb":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_postemobile, null);
                    break;
                case "WIND":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "3 ITA":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Zain":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_zain, null);
                    break;
                default:
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw, null);
                    break;
            }

            // Unlike the plain download popup, this method leaves dwThresholdsLabel untouched, so
            // the title is whatever the inflated layout defines.
            dwSystemBandwidth = (TextView) popUpView.findViewById(R.id.DwSystemBandwidth);
            dwThresholdValueMinLabel = (TextView) popUpView.findViewById(R.id.DwThresholdValueMinLabel);
            dwThresholdValueMin = (TextView) popUpView.findViewById(R.id.DwThresholdValueMin);
            dwThresholdValueMaxLabel = (TextView) popUpView.findViewById(R.id.DwThresholdValueMaxLabel);
            dwThresholdValueMax = (TextView) popUpView.findViewById(R.id.DwThresholdValueMax);
            dwThreshold1 = (TextView) popUpView.findViewById(R.id.DwThreshold1);
            dwThreshold2 = (TextView) popUpView.findViewById(R.id.DwThreshold2);

            // Any technology other than "4G", including "3G", leaves every field with the layout's
            // own text. getTechnology() must be non-null here as well.
            if(thresholdDL.getTechnology().equals("4G")) {
                dwSystemBandwidth.setText("Bandwidth: " + thresholdDL.getTgTypeDownload() + " MHz");
                dwThresholdValueMinLabel.setText("SNR Min\n(dB)");
                dwThresholdValueMin.setText(thresholdDL.getVal1());
                dwThresholdValueMaxLabel.setText("SNR Max\n(dB)");
                dwThresholdValueMax.setText(thresholdDL.getVal2());
                dwThreshold1.setText(thresholdDL.getTh1());
                dwThreshold2.setText(thresholdDL.getTh2());
            }


            final PopupWindow popUpWindow = new PopupWindow(
                    (View) popUpView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
            );

            popUpWindow.setBackgroundDrawable(new BitmapDrawable());
            popUpWindow.setOutsideTouchable(true);
            popUpWindow.setFocusable(true);
            popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popUpWindow.dismiss();
                }
            });
            popUpWindow.showAsDropDown(viewAnchor, -200, 10);
        }
    }

    //---popup for pollution download thresholds
    private void showPollutionDownloadPopup(SpeedTestResult.ThresholdPollutionDownload item, View v){

        // A null item shows nothing; no popup is created.
        if(item != null){

            Log.i("TestHistoryActivity", "showThresholdPopup_speedResultDL_pollution: " + item.toString());

            View popupView;

            String ctrlNetwork = NetworkMonitor.getSimNetworkName();
            // A switch on a String throws NullPointerException when the value is null, so
            // getSimNetworkName() must return a non-null name here. Matching is exact and
            // case-sensitive, and any name not listed falls to the default layout.
            switch(ctrlNetwork) {
                case "Vodafone":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_vodafone, null);
                    break;
                case "Orange/Sonatel":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_sonatel, null);
                    break;
                case "TIGO/Sentel GSM":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_tigo, null);
                    break;
                case "Expresso/Sudatel":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_expresso, null);
                    break;
                case "Movistar":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_movistar, null);
                    break;
                case "Vivacom":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_vivacom, null);
                    break;
                case "Turk Telekom":
                    // Turk Telekom and Turkcell share the tigo layout, and Vodafone-Telsim shares
                    // the vodafone one.
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_tigo, null);
                    break;
                case "Vodafone-Telsim":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_vodafone, null);
                    break;
                case "TIM":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_tim, null);
                    break;
                case "Fastweb":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_postemobile, null);
                    break;
                case "WIND":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_wind, null);
                    break;
                case "3 ITA":
                    // "3 ITA" shares the wind layout, and "Iliad" uses the h3g layout in this
                    // popup.
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_wind, null);
                    break;
                case "Iliad":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_h3g, null);
                    break;
                case "Turkcell":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_tigo, null);
                    break;
                case "Zain":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_zain, null);
                    break;
                default:
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution, null);
            }


            // Every layout picked above must define these IDs. If one is missing, findViewById
            // returns null and the setText calls below throw.
            TextView dwPollutionLabel = popupView.findViewById(R.id.PollutionDwValueLabel);
            TextView dwPollutionvalue = popupView.findViewById(R.id.PollutionDwValue);

            TextView dwPollutionLabelMin = popupView.findViewById(R.id.PollutionDwThreshold1Label);
            TextView dwPollutionvalueMin = popupView.findViewById(R.id.PollutionDwThreshold1);
            TextView dwPollutionLabelMax = popupView.findViewById(R.id.PollutionDwThreshold2Label);
            TextView dwPollutionvalueMax = popupView.findViewById(R.id.PollutionDwThreshold2);


            // getTechnology() must be non-null. Only "3G" and "4G" fill the views; any other value
            // leaves whatever text the layout ships with.
            if(item.getTechnology().equals("3G")) {
                // For 3G, the measured value is RSCP and the two thresholds are ECNO bounds.
                dwPollutionLabel.setText("RSCP Min\n(dBm)");
                dwPollutionvalue.setText(item.getVal());
                dwPollutionLabelMin.setText("ECNO Min\n(dB)");
                dwPollutionvalueMin.setText(item.getTh1());
                dwPollutionLabelMax.setText("ECNO Max\n(dB)");
                dwPollutionvalueMax.setText(item.getTh2());
            }else if(item.getTechnology().equals("4G")){
                // For 4G, the measured value is RSRP and the two thresholds are SNR bounds.
                dwPollutionLabel.setText("RSRP\n(dBm)");
                dwPollutionvalue.setText(item.getVal());
                dwPollutionLabelMin.setText("SNR Min\n(dB)");
                dwPollutionvalueMin.setText(item.getTh1());
                dwPollutionLabelMax.setText("SNR Max\n(dB)");
                dwPollutionvalueMax.setText(item.getTh2());
            }


            // Both dimensions wrap the inflated content, so the layout alone decides the popup
            // size.
            final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            // A non-null background is what lets outside touches and the back key dismiss a
            // PopupWindow on older Android versions.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            // The popup is focusable so it receives the back key and outside touches.
            popup.setFocusable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss(){
                    popup.dismiss();
                }
            });
            // The popup is anchored below v, shifted 200 px left and 10 px down so it stays on
            // screen near the tapped view.
            popup.showAsDropDown(v, -200, 10);
        }
    }

    //---popup for upload thresholds
    private void showUploadThresholdPopup(SpeedTestResult.ThresholdUpload item, View v){

        if(item != null){
            Log.i("TestHistoryActivity", "showThresholdPopup_speedResultUL: " + item.toString());

            View popupView;
            String ctrlNetwork = NetworkMonitor.getSimNetworkName();
            // This switch has no "WIND" case, so WIND gets the default layout here, while "3 ITA"
            // still maps to the wind layout.
            switch (ctrlNetwork) {
                case "Vodafone":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Orange/Sonatel":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_sonatel, null);
                    break;
                case "TIGO/Sentel GSM":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Expresso/Sudatel":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_expresso, null);
                    break;
                case "Movistar":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_movistar, null);
                    break;
                case "Vivacom":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vivacom, null);
                    break;
                case "Turk Telekom":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Vodafone-Telsim":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "TIM":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tim, null);
                    break;
                case "Fastweb":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_postemobile, null);
                    break;
                case "3 ITA":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Iliad":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_iliad, null);
                    break;
                case "Turkcell":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Zain":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_zain, null);
                    break;
                default:
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw, null);
            }


            TextView popupLabel = popupView.findViewById(R.id.dwThresholdsLabel);
            // The upload popup reuses the download ("dw") layouts, so the header is overwritten
            // here to read as upload.
            popupLabel.setText("Upload Speed Thresholds");

            TextView dwSystemBandwidth = popupView.findViewById(R.id.DwSystemBandwidth);

            TextView dwPollutionLabelMin = popupView.findViewById(R.id.DwThresholdValueMinLabel);
            TextView dwPollutionvalueMin = popupView.findViewById(R.id.DwThresholdValueMin);
            TextView dwPollutionLabelMax = popupView.findViewById(R.id.DwThresholdValueMaxLabel);
            TextView dwPollutionvalueMax = popupView.findViewById(R.id.DwThresholdValueMax);
            TextView dwThreshold1 = popupView.findViewById(R.id.DwThreshold1);
            TextView dwThreshold2 = popupView.findViewById(R.id.DwThreshold2);

           // The 3G branch labels the bandwidth line "System:" and the 4G branch labels it
           // "Bandwidth:"; both append " MHz", so a value of 20 shows as "Bandwidth: 20 MHz".
           if(item.getTechnology().equals("3G")) {
                dwSystemBandwidth.setText("System: " + item.getTgTypeUpload() + " MHz");
                dwPollutionLabelMin.setText("RSCP Min\n(dBm)");
                dwPollutionvalueMin.setText(item.getVal1());
                dwPollutionLabelMax.setText("RSCP Max\n(dBm)");
                dwPollutionvalueMax.setText(item.getVal2());
                dwThreshold1.setText(item.getTh1());
                dwThreshold2.setText(item.getTh2());
            }else if(item.getTechnology().equals("4G")){
               dwSystemBandwidth.setText("Bandwidth: " + item.getTgTypeUpload() + " MHz");
               dwPollutionLabelMin.setText("RSRP Min\n(dBm)");
               dwPollutionvalueMin.setText(item.getVal1());
               dwPollutionLabelMax.setText("RSRP Max\n(dBm)");
               dwPollutionvalueMax.setText(item.getVal2());
               dwThreshold1.setText(item.getTh1());
               dwThreshold2.setText(item.getTh2());
            }


            final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss(){
                    popup.dismiss();
                }
            });
            // The wider offset than the pollution popup (350 px left) fits the larger threshold
            // layout next to its anchor.
            popup.showAsDropDown(v, -350, 10);
        }
    }

    //---popup for WhatsApp call result
    private void showWhatsAppCallResultDialog(WhatsAppTestData item, String callType, int idEventData){
        //create an alert dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable is set on the builder before create(), because create() copies the
        // builder's settings into the dialog; changing the builder afterwards would not reach it.
        builder.setCancelable(true);
        final AlertDialog alert = builder.create();
        View layout = getLayoutInflater().inflate(R.layout.popup_test_result_whatsapp_call, null);

        TextView eventTxt = layout.findViewById(R.id.idEvent_textView);
        // Appending "" turns the int into a String. TextView.setText(int) would treat the number
        // as a string resource ID instead of showing it.
        eventTxt.setText(idEventData + "");

        TextView value_1 = layout.findViewById(R.id.value_1);
        TextView value_2 = layout.findViewById(R.id.value_2);
        TextView value_3 = layout.findViewById(R.id.value_3);
        TextView value_4 = layout.findViewById(R.id.value_4);
        TextView value_5 = layout.findViewById(R.id.value_5);
        TextView value_6 = layout.findViewById(R.id.value_6);
        TextView value_7 = layout.findViewById(R.id.value_7);
        TextView value_8 = layout.findViewById(R.id.value_8);
        TextView value_9 = layout.findViewById(R.id.value_9);
        TextView value_10 = layout.findViewById(R.id.value_10);

        value_1.setText(callType);
        value_2.setText(item.getDuration() + " sec");
        value_3.setText(item.getThroughputDownload() + " Mbps");
        value_4.setText(item.getDataSizeDownload() + " MB");
        value_5.setText(item.getThroughputUpload() + " Mbps");
        value_6.setText(item.getDataSizeUpload() + " MB");
        value_7.setText(item.getRtt() + " ms");

        // Only the exact text "Call" reads the voice-call data; every other callType reads the
        // video-call data. The item must therefore carry the matching sub-object, or the getter
        // chain throws.
        if(callType.equals("Call")) {
            value_8.setText(item.getWhatsAppCall().getCallSetupTime() + " sec");
            // Appending "" shows the count as text rather than passing it to the resource-ID
            // overload of setText.
            value_9.setText(item.getWhatsAppCall().getReconnectionNumber() + "");
            value_10.setText(item.getWhatsAppCall().getCallDropped());
        }else{
            value_8.setText(item.getWhatsAppVideoCall().getCallSetupTime() + " sec");
            value_9.setText(item.getWhatsAppVideoCall().getReconnectionNumber() + "");
            value_10.setText(item.getWhatsAppVideoCall().getCallDropped());
        }

        // The view, title, icon and buttons are set on the created dialog before show(), so they
        // are in place when it first appears.
        alert.setView(layout);
        alert.setTitle("WhatsApp Test Result");
        alert.setIcon(R.mipmap.logo_whatsapp);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareScreenshot();
            }
        });

        alert.show();
    }

    //---popup for WhatsApp FB-in-WA result, with network graph upload
    private void showWhatsAppFbInWaResultDialog(WhatsAppTestData item, String callType, int idEventData){
        //create an alert dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog alert = builder.create();
        View layout = getLayoutInflater().inflate(R.layout.popup_test_result_fb_in_wa, null);

        TextView eventTxt = layout.findViewById(R.id.idEvent_textView);
        eventTxt.setText(idEventData + "");

        TextView value_1 = layout.findViewById(R.id.value_1);
        TextView value_2 = layout.findViewById(R.id.value_2);
        TextView value_3 = layout.findViewById(R.id.value_3);
        TextView value_4 = layout.findViewById(R.id.value_4);
        TextView value_5 = layout.findViewById(R.id.value_5);

        value_1.setText(callType);
        value_2.setText(item.getThroughputUpload() + " Mbps");
        value_3.setText(item.getDataSizeUpload() + " MB");
        value_4.setText(item.getDuration() + " sec");
        value_5.setText(item.getRtt() + " ms");


        alert.setView(layout);
        alert.setTitle("WhatsApp Test Result");
        alert.setIcon(R.mipmap.logo_whatsapp);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareScreenshot();
            }
        });
        // The negative slot is used for a second action, so this dialog shows both Share and
        // Network Graph.
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The graph file name is the event id as plain decimal text; for example, event
                // 7 gives "7".
                String fileName = idEventData +"";
                NetworkGraphTask networkGraphTask = new NetworkGraphTask(fileName);
                // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind
                // other AsyncTasks on the default serial executor.
                networkGraphTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        alert.show();
    }

    /**
     * Task that loads the test history from the server, applying the selected
     * date range and filters, and places a marker for each test on the map.
     */
    private class ApplyFilterTask extends AsyncTask<String, String, String> {

        /**
         * ProgressDialog used to display messages while the task is being executed
         */
        ProgressDialog progressDialog;
        /**
         * The idClient read from the preferences before the request is sent
         */
        String idClient;
        String serverUrl;

        /**
         * Filled on the main thread by the marker runnables and read in onPostExecute to frame the
         * camera. It must hold at least one point before build() is called.
         */
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        /**
         * Method Called before the doInBackground method is executed.
         * It is used to initialize the necessary data for the doInBackground method
         */
        @Override
        protected void onPreExecute() {
            // Preferences are read here on the UI thread. doInBackground then uses these values
            // rather than reading them itself.
            idClient = AppUtils.getPrefString(getApplicationContext(), "idClient");
            serverUrl = AppUtils.getPrefString(getApplicationContext(), "url_server_client");

            progressDialog = new ProgressDialog(TestHistoryActivity.this);
            progressDialog.setTitle(getString(R.string.getting_test));
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            // show() can throw if the activity window is gone. The failure is only logged, and the
            // request still runs.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Method where the server call is done
         *
         * @param args no parameter is used
         * @return the response from the server in String format
         * returns the word error when an error in the connection occurs
         */
        @Override
        protected String doInBackground(String... args) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "getAllTestInfo");
            params.put("idClient", idClient);
            // A half-set range is never sent; both dates must be non-null.
            if (startDate != null && endDate != null) {
                params.put("startDate", AppUtils.formatDateWithMillis(startDate.getTime()));
                params.put("endDate", AppUtils.formatDateWithMillis(endDate.getTime()));
            }
            // Only the first request is capped. Later loads rely on the date range that the first
            // response sets.
            if (firstLoad) { // Limit tests loaded on first load
                params.put("limit", "30");
            }

                // Each filter is computed twice, once for the test and once for the value. A null
                // result leaves that key out of the request.
                if (getSelectedNetworkTypes() != null) {
                    params.put("technology", getSelectedNetworkTypes());
                }
                if (getSelectedTestTypes() != null) {
                    params.put("testNames", getSelectedTestTypes());
                }


            Map<String, String> response = null;
            try {


                // The request URL is the stored base URL with "mobile/interface.php" appended, so
                // the stored value must end with a path separator.
                response =
                        HttpUtil.postFormParams(serverUrl + "mobile/interface.php", params);
                // Markers are built only on a 200 response. Any other code returns "error <code>",
                // which onPostExecute cannot parse, so the list and map stay unchanged.
                if (response.get("codeResponse").equals("200")) {
                    // Map calls must run on the main thread, so this is posted rather than called
                    // from the background thread. map is null while the map is not ready (a
                    // filter applied before that, or no map renderer on the device).
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (map != null) map.clear();
                        }
                    });
                    ServerResponseSpeedList serverResponse =
                            new Gson().fromJson(response.get("bodyResponse"),ServerResponseSpeedList.class);

                    Log.e("TestHistoryActivity", "doInBackground: lllllllllllllllllllll "+serverResponse.getTestList().size());
                    // Each marker is posted as its own runnable. These are queued before the task
                    // result, so they run ahead of onPostExecute and fill boundsBuilder before the
                    // camera moves.
                    for (TestHistoryItem item : serverResponse.getTestList()) {
                        try {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // A failure in one item, such as a missing field or a latitude
                                    // that does not parse, skips only that marker.
                                    try {


                                        BitmapDescriptor icon;
                                        // Any result other than "COMPLETED" gets the failed icon,
                                        // whatever the technology or speed.
                                        if (item.getEventData().getResult().equals("COMPLETED")) {
                                            if (item.getExtra() != null) {

                                                // Only "2G", "3G", "4G" and "WiFi" get speed colors.
                                                // Any other value uses the plain blue marker, and a
                                                // null technology throws and skips the item.
                                                switch (item.getExtra().getCompactNetworkDataDownload().getTechnology()) {
                                                    case "2G":
                                                        if (item.getExtra().getSpeedTestData() != null && item.getExtra().getSpeedTestData().getDownloadSpeed() != null) {
                                                            // Parsed as Mbit/s. A non-numeric string throws here
                                                            // and the item gets no marker.
                                                            double speedMbits = Double.valueOf(item.getExtra().getSpeedTestData().getDownloadSpeed());

                                                            // Bands: below 10 is red, 10 to below 30 is yellow,
                                                            // and 30 to below 100 is blue. At 100 and above the
                                                            // last test always holds, so green is used. Only a
                                                            // value that parses to NaN fails every test and gets
                                                            // grey. For example, 45.2 is blue and 150 is green.
                                                            if (speedMbits < 10) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_red_512);
                                                            } else if (speedMbits >= 10 && speedMbits < 30) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_yellow_512);
                                                            } else if (speedMbits >= 30 && speedMbits < 100) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_blue_512);
                                                            } else if (speedMbits >= -100) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_green_512);
                                                            } else {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_grey_512);
                                                            }
                                                        } else {
                                                            // A test with no speed data, or no download speed,
                                                            // gets the grey icon of its technology.
                                                            icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_2g_grey_512);
                                                        }
                                                        break;
                                                    case "3G":
                                                        if (item.getExtra().getSpeedTestData() != null && item.getExtra().getSpeedTestData().getDownloadSpeed() != null) {
                                                            double speedMbits = Double.valueOf(item.getExtra().getSpeedTestData().getDownloadSpeed());

                                                            // Same bands as 2G: red below 10, yellow below 30,
                                                            // blue below 100, then green. Grey is used only for
                                                            // NaN.
                                                            if (speedMbits < 10) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_red_512);
                                                            } else if (speedMbits >= 10 && speedMbits < 30) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_yellow_512);
                                                            } else if (speedMbits >= 30 && speedMbits < 100) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_blue_512);
                                                            } else if (speedMbits >= -100) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_green_512);
                                                            } else {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_grey_512);
                                                            }
                                                        } else {
                                                            icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_3g_grey_512);
                                                        }
                                                        break;
                                                    case "4G":
                                                        if (item.getExtra().getSpeedTestData() != null && item.getExtra().getSpeedTestData().getDownloadSpeed() != null) {
                                                            double speedMbits = Double.valueOf(item.getExtra().getSpeedTestData().getDownloadSpeed());

                                                            // Same bands as 2G: red below 10, yellow below 30,
                                                            // blue below 100, then green. Grey is used only for
                                                            // NaN.
                                                            if (speedMbits < 10) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_red_512);
                                                            } else if (speedMbits >= 10 && speedMbits < 30) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_yellow_512);
                                                            } else if (speedMbits >= 30 && speedMbits < 100) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_blue_512);
                                                            } else if (speedMbits >= -100) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_green_512);
                                                            } else {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_grey_512);
                                                            }
                                                        } else {
                                                            icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_4g_grey_512);
                                                        }
                                                        break;
                                                    case "WiFi":
                                                        if (item.getExtra().getSpeedTestData() != null && item.getExtra().getSpeedTestData().getDownloadSpeed() != null) {
                                                            double speedMbits = Double.valueOf(item.getExtra().getSpeedTestData().getDownloadSpeed());

                                                            // Same bands as 2G: red below 10, yellow below 30,
                                                            // blue below 100, then green. Grey is used only for
                                                            // NaN.
                                                            if (speedMbits < 10) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_red_512);
                                                            } else if (speedMbits >= 10 && speedMbits < 30) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_yellow_512);
                                                            } else if (speedMbits >= 30 && speedMbits < 100) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_blue_512);
                                                            } else if (speedMbits >= -100) {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_green_512);
                                                            } else {
                                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_grey_512);
                                                            }
                                                        } else {
                                                            icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_wifi_grey_512);
                                                        }
                                                        break;
                                                    default:
                                                        icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_blue_512);
                                                        break;
                                                }
                                            } else {
                                                // A completed test with no extra data gets the plain
                                                // blue marker.
                                                icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_blue_512);
                                            }
                                        } else {
                                            icon = createMarkerIcon(getApplicationContext(), R.drawable.marker_failed_512);
                                        }

                                        Marker marker = map.addMarker(new MarkerOptions()
                                                .position(new LatLng(
                                                        Double.valueOf(item.getEventData().getLatitude()),
                                                        Double.valueOf(item.getEventData().getLongitude())
                                                ))
                                                .title(new Gson().toJson(item))
                                                .icon(icon));
                                        // Only points that got a marker are included in the camera
                                        // bounds.
                                        boundsBuilder.include(marker.getPosition());
                                        // The key comes from indexOf, which returns the first
                                        // equal item. Two items that compare equal map to the same
                                        // key, and the later marker replaces the earlier entry.
                                        cachedItems.put(serverResponse.getTestList().indexOf(item), marker);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }

                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }


                    // The raw body is returned and parsed again in onPostExecute to fill the list.
                    return response.get("bodyResponse");
                } else {
                    return "error " + response.get("codeResponse");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The plain "error" string covers exceptions, including a response map with no
                // "codeResponse" entry.
                return "error";
            }
        }

        /**
         * A method that is called to post updates to the progress-bar
         *
         * @param msg the message to show in the progress dialog
         */
        @Override
        protected void onProgressUpdate(String... msg) {
            // At least one message is expected. Only the first one is shown.
            String string = msg[0];
            super.onProgressUpdate(msg);
            progressDialog.setMessage(string);
        }

        /**
         * Method called after the doInBackground method executes.
         * Used to update the UI
         *
         * @param result the response from the server
         */
        @Override
        protected void onPostExecute(String result) {
            // dismiss() can throw when the dialog's window is already gone. It is caught so the UI
            // update below still runs.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("TestHistoryActivity", "onPostExecute: \n \n -----------------------------------------------: \n \n " + result);
            try {
                // An "error…" result is not JSON. It fails here and is only logged, so the
                // previous list and markers stay in place.
                ServerResponseSpeedList serverResponse = new Gson().fromJson(result, ServerResponseSpeedList.class);
                if (serverResponse.getTestList().size() > 0) {
                    emptyListView.setVisibility(View.GONE);
                    if (firstLoad) {
                        // The range runs from midnight of the last entry's day to the end of
                        // today. For example, a last entry stamped 14:05:12.300 gives a start of
                        // 00:00:00.000 that day, and the end is 23:59:59.999 today.
                        try {// Initialize startDate and endDate when data is first loaded from server
                            startDate = Calendar.getInstance();
                            // The timestamp must match "yyyy-MM-dd HH:mm:ss.SSS". If it does not,
                            // the error is logged and the dates stay null, so later requests carry
                            // no range.
                            startDate.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
                                    .parse(serverResponse.getTestList().get(serverResponse.getTestList().size() - 1).getEventData().getTimestamp()));
                            startDate.set(Calendar.HOUR_OF_DAY, 0);
                            startDate.set(Calendar.MINUTE, 0);
                            startDate.set(Calendar.SECOND, 0);
                            startDate.set(Calendar.MILLISECOND, 0);
                            endDate = Calendar.getInstance(); // Current time
                            endDate.set(Calendar.HOUR_OF_DAY, 23);
                            endDate.set(Calendar.MINUTE, 59);
                            endDate.set(Calendar.SECOND, 59);
                            endDate.set(Calendar.MILLISECOND, 999);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    emptyListView.setVisibility(View.VISIBLE);
                }

                // The adapter is replaced on every successful parse, even when the list is empty.
                historyList.setAdapter(new HistoryAdapter(serverResponse.getTestList()));
                // With no markers, build() throws. The catch below then skips the camera move and
                // leaves firstLoad true, so the next load is capped again.
                CameraUpdate cam= CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),120);
                map.animateCamera(cam);
                // This is cleared only after the list and camera succeed. A failed first load
                // keeps the 30-test cap and the date initialisation for the next attempt.
                if (firstLoad) firstLoad = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adapter over the stored history items. Each row is inflated from item_list_history and
     * reused by the list.
     */
    private class HistoryAdapter extends BaseAdapter {

        private List<TestHistoryItem> items;
        /**
         * getView inflates through this whenever no recycled view is passed, so it has to be set
         * before the first row is drawn.
         */
        private LayoutInflater inflater = null;

        public HistoryAdapter(List<TestHistoryItem> items) {
            this.items = items;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the TestHistoryItem at position i. The list is used as given, not copied.
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is the id, so ids are stable only until the adapter is replaced.
            return i;
        }

        /**
         * Binds one history row. The first switch sets the test icon for every event. The second
         * switch, which runs only for results other than "FAILED", fills up to three result slots
         * and wires the details and score buttons for that test. Everything after the GPS and
         * technology icons runs inside one try, so an exception stops binding at that point and
         * the row is returned as it stands.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Rows are recycled, so convertView can still carry the visibility, icons, texts,
            // layout weights and listeners of a different test. Every branch below has to set all
            // of these it relies on.
            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(R.layout.item_list_history, null);

            ImageView technologyImageView = (ImageView) vi.findViewById(R.id.technology_imageView);
            ImageView gpsImageView = (ImageView) vi.findViewById(R.id.gps_imageView);
            TextView dateTextView = (TextView) vi.findViewById(R.id.date_textView);
            dateTextView.setText(items.get(position).getEventData().getTimestamp());
            TextView idTextView = (TextView) vi.findViewById(R.id.idEvent_textView);
            // Concatenating with "" turns the id into text. Passing a bare int would make
            // TextView.setText treat it as a string resource id.
            idTextView.setText(""+items.get(position).getEventData().getId());
            String gpsAvailable = "N";
            // GPS counts as available only when both latitude and longitude are non-null. A value
            // of 0 still counts as present.
            if (items.get(position).getEventData().getLatitude() != null && items.get(position).getEventData().getLongitude() != null)
                gpsAvailable = "Y";
            if ("Y".equals(gpsAvailable))
                gpsImageView.setImageResource(R.mipmap.ic_gps);
            else
                gpsImageView.setImageResource(R.mipmap.ic_no_gps);
            String technology = "-";
            // Only the download network data decides the technology icon. A null extra or a null
            // technology shows the red cross.
            if (items.get(position).getExtra() != null && items.get(position).getExtra().getCompactNetworkDataDownload().getTechnology() != null) {
                technology = items.get(position).getExtra().getCompactNetworkDataDownload().getTechnology();
                // The strings must match exactly, e.g. "WiFi", not "WIFI".
                switch (technology) {
                    case "2G":
                        technologyImageView.setImageResource(R.mipmap.gsm_g);
                        break;
                    case "3G":
                        technologyImageView.setImageResource(R.mipmap.wcdma_g);
                        break;
                    case "4G":
                        technologyImageView.setImageResource(R.mipmap.lte_g);
                        break;
                    case "5G":
                        technologyImageView.setImageResource(R.mipmap.newradio_g);
                        break;
                    case "WiFi":
                        technologyImageView.setImageResource(R.mipmap.ic_wifi_green);
                        break;
                }
            } else
                technologyImageView.setImageResource(R.mipmap.ic_close_white_on_red);

            // The listener captures position, so it always refers to the item bound here, even
            // after the view is recycled and bound again with a new listener.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The coordinates are passed exactly as stored on the event.
                    animateToLocation(items.get(position).getEventData().getLatitude(), items.get(position).getEventData().getLongitude());
                    try {
                        // Markers are looked up by adapter position, so cachedItems has to be
                        // filled with the same positions as items. When there is no entry for the
                        // position, calling showInfoWindow on the null result throws, and the
                        // catch keeps the click from going further than the map animation.
                        cachedItems.get(position).showInfoWindow();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ImageButton detailsImageButton = (ImageButton) vi.findViewById(R.id.details_imageButton);
            ImageButton scoreImageButton = (ImageButton) vi.findViewById(R.id.score_imageButton);
            ImageView testIconImageView = (ImageView) vi.findViewById(R.id.testIcon_imageView);

            RelativeLayout result1RelativeLayout = (RelativeLayout) vi.findViewById(R.id.result_1_relativeLayout);
            ImageView result1IconImageView = (ImageView) vi.findViewById(R.id.result_1_icon_imageView);
            TextView result1TextView = (TextView) vi.findViewById(R.id.result_1_textView);

            RelativeLayout result2RelativeLayout = (RelativeLayout) vi.findViewById(R.id.result_2_relativeLayout);
            ImageView result2IconImageView = (ImageView) vi.findViewById(R.id.result_2_icon_imageView);
            TextView result2TextView = (TextView) vi.findViewById(R.id.result_2_textView);

            RelativeLayout result3RelativeLayout = (RelativeLayout) vi.findViewById(R.id.result_3_relativeLayout);
            ImageView result3IconImageView = (ImageView) vi.findViewById(R.id.result_3_icon_imageView);
            TextView result3TextView = (TextView) vi.findViewById(R.id.result_3_textView);

            RelativeLayout failCauseRelativeLayout = (RelativeLayout) vi.findViewById(R.id.failCause_relativeLayout);
            TextView failCausetTextView = (TextView) vi.findViewById(R.id.failCause_textView);

            TextView extraTextView = (TextView) vi.findViewById(R.id.extra_textView);
            // Reset on every bind because only SPEED_TEST and FILE_TRANSFER_TEST make this view
            // visible. A recycled row would otherwise keep showing an old protocol.
            extraTextView.setVisibility(View.GONE);

            // The weight is reset to 3 on every bind because the IDLE_TEST and CALL rows widen
            // this slot to 6. Without the reset, a recycled row would keep the wider slot for
            // other tests.
            result2RelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3));


            // These are declared once and reassigned per case. Some, like facebookTestData, are
            // assigned in several cases, so they are not effectively final. Each case therefore
            // copies its value into a final local before an anonymous listener captures it.
            SpeedTestResult speedTestData = null;
            YoutubeTestData youtubeTestData = null;
            BrowsingTestData browsingTestData = null;
            IdleTestData idleTestData = null;
            CallTestData callTestData = null;
            LatencyTestData latencyTestData = null;
            FileTransferTestData fileTransferTestData = null;
            SpotifyTestData spotifyTestData = null;
            FacebookTestData facebookTestData = null;
            InstagramTestData instagramTestData = null;
            WhatsAppTestData whatsAppTestData = null;
            // Anything thrown from here on, such as a missing data object for the event's name or
            // an unparsable number, is caught at the bottom. The rest of the row is left as it was
            // when the exception occurred, including the license check.
            try {
                // The icon is set before the result is checked, so failed events still show their
                // test's icon. Facebook, Instagram and WhatsApp names join the test prefix and the
                // action with an underscore, and the action may contain a space, e.g.
                // "FACEBOOK_TEST_Picture Upload".
                switch (items.get(position).getEventData().getName()) {
                    case "LATENCY_TEST":
                        testIconImageView.setImageResource(R.mipmap.ic_latency_test);
                        break;
                    case "FILE_TRANSFER_TEST":
                        testIconImageView.setImageResource(R.mipmap.ic_filetransfer);
                        break;
                    case "SPEED_TEST":
                        testIconImageView.setImageResource(R.mipmap.ic_speedtest);
                        break;
                    case "YOUTUBE_TEST":
                        testIconImageView.setImageResource(R.mipmap.logo_youtube);
                        break;
                    case "SPOTIFY_TEST":
                        testIconImageView.setImageResource(R.mipmap.logo_spotify);
                        break;
                    case "IDLE_TEST":
                        testIconImageView.setImageResource(R.mipmap.ic_idle);
                        break;
                    case "BROWSING_TEST":
                        testIconImageView.setImageResource(R.mipmap.ic_browsing);
                        break;
                    case "CALL":
                        testIconImageView.setImageResource(R.mipmap.ic_dialer);
                        break;
                    case "FACEBOOK_TEST_Login":
                        testIconImageView.setImageResource(R.mipmap.ic_fb_login);
                        break;
                    case "FACEBOOK_TEST_Show Profile":
                        testIconImageView.setImageResource(R.mipmap.ic_fb_profile);
                        break;
                    case "FACEBOOK_TEST_Post Status":
                        testIconImageView.setImageResource(R.mipmap.ic_fb_post);
                        break;
                    case "FACEBOOK_TEST_Picture Upload":
                        testIconImageView.setImageResource(R.mipmap.ic_fb_picture_upload);
                        break;
                    case "FACEBOOK_TEST_Picture Download":
                        testIconImageView.setImageResource(R.mipmap.ic_fb_picture_download);
                        break;
                    case "FACEBOOK_TEST_Video Upload":
                        testIconImageView.setImageResource(R.mipmap.ic_fb_video_upload);
                        break;
                    case "FACEBOOK_TEST_Video Download":
                        testIconImageView.setImageResource(R.mipmap.ic_fb_video_download);
                        break;
                    case "INSTAGRAM_TEST_Picture Upload":
                        testIconImageView.setImageResource(R.mipmap.ic_instagram_picture_upload);
                        break;
                    case "INSTAGRAM_TEST_Picture Download":
                        testIconImageView.setImageResource(R.mipmap.ic_instagram_picture_download);
                        break;
                    case "INSTAGRAM_TEST_Video Upload":
                        testIconImageView.setImageResource(R.mipmap.ic_instagram_video_upload);
                        break;
                    case "INSTAGRAM_TEST_Video Download":
                        testIconImageView.setImageResource(R.mipmap.ic_instagram_video_download);
                        break;
                    case "WHATSAPP_TEST_Send Text Message":
                        testIconImageView.setImageResource(R.mipmap.ic_whatsapp_message);
                        break;
                    case "WHATSAPP_TEST_Send Picture":
                        testIconImageView.setImageResource(R.mipmap.ic_whatsapp_picture);
                        break;
                    case "WHATSAPP_TEST_Send Video":
                        testIconImageView.setImageResource(R.mipmap.ic_whatsapp_video);
                        break;
                    case "WHATSAPP_TEST_Send Document":
                        testIconImageView.setImageResource(R.mipmap.ic_whatsapp_document);
                        break;
                    case "WHATSAPP_TEST_Call":
                        testIconImageView.setImageResource(R.mipmap.ic_whatsapp_call);
                        break;
                    case "WHATSAPP_TEST_Video Call":
                        testIconImageView.setImageResource(R.mipmap.ic_whatsapp_videocall);
                        break;
                    case "CONNECTIVITY_TEST":
                        testIconImageView.setImageResource(R.mipmap.ic_connectivity);
                        break;
                    case "CAPACITY_TEST":
                        testIconImageView.setImageResource(R.mipmap.ic_capacity);
                        break;
                }
                // Hidden by default. Each case that supports scoring turns it back on, so a case
                // that forgets to set it cannot inherit VISIBLE from a recycled row.
                scoreImageButton.setVisibility(View.GONE);
                // Any result other than "FAILED" is treated as a success and goes through the
                // per-test switch below.
                if (items.get(position).getEventData().getResult().equals("FAILED")) {
                    result1RelativeLayout.setVisibility(RelativeLayout.GONE);
                    result2RelativeLayout.setVisibility(RelativeLayout.GONE);
                    result3RelativeLayout.setVisibility(RelativeLayout.GONE);
                    // The fail-cause area takes the place of the three result slots.
                    failCauseRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                    failCausetTextView.setText(items.get(position).getEventData().getResultCause());
                    detailsImageButton.setImageResource(R.mipmap.ic_fail);
                    // An empty listener replaces whatever the recycled row had attached, so
                    // tapping details on a failed event does nothing, not open another test's
                    // popup.
                    detailsImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    scoreImageButton.setVisibility(View.GONE);
                } else {
                    failCauseRelativeLayout.setVisibility(RelativeLayout.GONE);
                    detailsImageButton.setImageResource(R.mipmap.ic_details);
                    // Dispatches on the same name strings as the icon switch above. Each case sets
                    // the icon again and then binds its own data object.
                    switch (items.get(position).getEventData().getName()) {
                        case "LATENCY_TEST":
                            testIconImageView.setImageResource(R.mipmap.ic_latency_test);

                            latencyTestData = items.get(position).getLatencyTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_latency_avg);
                            result1TextView.setText(latencyTestData.getAvgLatency() + " ms");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_latency_min);
                            result2TextView.setText(latencyTestData.getMinLatency() + " ms");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_latency_max);
                            result3TextView.setText(latencyTestData.getMaxLatency() + " ms");

                            // A final copy is needed because an anonymous listener can capture
                            // only final or effectively final locals.
                            final LatencyTestData finalLatencyTestData = latencyTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showLatencyTestPopup(finalLatencyTestData, items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.VISIBLE);
                            final LatencyTestData finalLatencyTest = latencyTestData;
                            scoreImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Thresholds are read from the "score_thresholds"
                                        // preference and parsed on every tap. A change to that
                                        // preference applies on the next tap without rebinding the
                                        // row. If reading or parsing throws, the catch below
                                        // prints it and no popup appears.
                                        ScoreThresholds scoreThresholds = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(), "score_thresholds"), ScoreThresholds.class);
                                        ScoreFields conf = scoreThresholds.getLATENCY_TEST();
                                        List<Score> scoresConfiguration = new ArrayList<>();
                                        // The band list is chosen by the connection the device has
                                        // at tap time (NetworkMonitor.isWifiConnected()), not by
                                        // the technology recorded for this event. The same stored
                                        // row can score differently on WiFi and on mobile.
                                        scoresConfiguration = NetworkMonitor.isWifiConnected() ? conf.getAvgLatency_wifi() : conf.getAvgLatency_mobile();
                                        int avgLatencyScore = 0;
                                        // Each Score is a half-open band [min, max). The first
                                        // band containing the value wins, and a value outside
                                        // every band leaves the score at 0. Example: bands
                                        // [0,50)->100 and [50,100)->80 with an average latency of
                                        // "50" give 80, because 50 is not below the first band's
                                        // max. The latency string is parsed with
                                        // Double.parseDouble, so a non-numeric value throws and
                                        // the catch skips the popup.
                                        for (Score s : scoresConfiguration)
                                            if (Double.parseDouble(finalLatencyTest.getAvgLatency()) >= s.getMin() && Double.parseDouble(finalLatencyTest.getAvgLatency()) < s.getMax()) {
                                                avgLatencyScore = s.getScore();
                                                break;
                                            }
                                        // Unused label and score pairs are passed as null and -1.
                                        // The second-to-last argument is the measured speed in the
                                        // tests that have one and -1 otherwise.
                                        AppUtils.showScorePopup(TestHistoryActivity.this, "Latency Test Result", avgLatencyScore, "Average Latency", avgLatencyScore, null, -1, null, -1, -1, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case "SPEED_TEST":
                            // Speed test results are read from getExtra(), unlike the other tests,
                            // whose data objects come straight from the history item.
                            speedTestData = items.get(position).getExtra().getSpeedTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_download_g);
                            result1TextView.setText(speedTestData.getDownloadSpeed() + " Mbps");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_upload_r);
                            result2TextView.setText(speedTestData.getUploadSpeed() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_ping_grey_reverse);
                            result3TextView.setText(speedTestData.getPing() + " ms");
                            extraTextView.setVisibility(View.VISIBLE);
                            // The protocol string is shown under the results for speed tests.
                            extraTextView.setText(speedTestData.getProtocol());

                            final SpeedTestResult finalSpeedTestData = speedTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // WiFi measurements have their own details popup
                                        if (items.get(position).getExtra().getCompactNetworkDataDownload().getTechnology().equals("WiFi"))
                                            showSpeedTestResultPopup2(items.get(position).getExtra(), items.get(position).getEventData().getId());
                                        else
                                            showSpeedTestResultPopup(items.get(position).getExtra(), items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.VISIBLE);
                            scoreImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ScoreThresholds scoreThresholds = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(), "score_thresholds"), ScoreThresholds.class);
                                        ScoreFields conf = scoreThresholds.getSPEED_TEST();
                                        List<Score> scoresDownloadSpeedConf = new ArrayList<>();
                                        List<Score> scoresUploadSpeedConf = new ArrayList<>();
                                        if (NetworkMonitor.isWifiConnected()) {
                                            scoresDownloadSpeedConf = conf.getDownloadSpeed_wifi();
                                            scoresUploadSpeedConf = conf.getUploadSpeed_wifi();
                                        } else {
                                            scoresDownloadSpeedConf = conf.getDownloadSpeed_mobile();
                                            scoresUploadSpeedConf = conf.getUploadSpeed_mobile();
                                        }
                                        int downloadSpeedScore = 0;
                                        for (Score s : scoresDownloadSpeedConf)
                                            if (Double.parseDouble(finalSpeedTestData.getDownloadSpeed()) >= s.getMin() && Double.parseDouble(finalSpeedTestData.getDownloadSpeed()) < s.getMax()) {
                                                downloadSpeedScore = s.getScore();
                                                break;
                                            }
                                        int uploadSpeedScore = 0;
                                        for (Score s : scoresUploadSpeedConf)
                                            if (Double.parseDouble(finalSpeedTestData.getUploadSpeed()) >= s.getMin() && Double.parseDouble(finalSpeedTestData.getUploadSpeed()) < s.getMax()) {
                                                uploadSpeedScore = s.getScore();
                                                break;
                                            }
                                        // Integer average of the two band scores, truncated.
                                        // Example: 85 and 70 give 155 / 2 = 77. A value that
                                        // matches no band counts as 0, so download 90 with an
                                        // unmatched upload gives 45.
                                        int speedTestScore = (downloadSpeedScore + uploadSpeedScore) / 2;
                                        // The parsed download speed goes in as the value argument.
                                        AppUtils.showScorePopup(TestHistoryActivity.this, "Speed Test Result", speedTestScore, "Download Speed", downloadSpeedScore, "Upload Speed", uploadSpeedScore, null, -1, Double.parseDouble(finalSpeedTestData.getDownloadSpeed()), false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case "YOUTUBE_TEST":
                            testIconImageView.setImageResource(R.mipmap.logo_youtube);

                            youtubeTestData = items.get(position).getYoutubeTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_download_g);
                            result1TextView.setText(youtubeTestData.getAvgBufferingSpeed() + " Mbps");

                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_buffering_2);
                            // A null list counts as zero events. Otherwise the entry count is
                            // shown.
                            if (youtubeTestData.getBufferingInfoList() != null)
                                result2TextView.setText("" + youtubeTestData.getBufferingInfoList().size());
                            else
                                result2TextView.setText("0");

                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.snowflake_grey);
                            // Same rule as buffering: the entry count, or "0" for a null list.
                            if (youtubeTestData.getFreezingInfoList() != null)
                                result3TextView.setText("" + youtubeTestData.getFreezingInfoList().size());
                            else
                                result3TextView.setText("0");

                            // With "Y", the three metrics are hidden and the fail-cause area shows
                            // "Stats for Nerds". The details and score buttons are still wired
                            // below.
                            if ("Y".equals(youtubeTestData.getIsYoutubeForNerd())) {
                                result1RelativeLayout.setVisibility(RelativeLayout.GONE);
                                result2RelativeLayout.setVisibility(RelativeLayout.GONE);
                                result3RelativeLayout.setVisibility(RelativeLayout.GONE);
                                failCauseRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                                failCausetTextView.setText("Stats for Nerds");
                            }

                            final YoutubeTestData finalYoutubeTestData = youtubeTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showYoutubeTestResult(finalYoutubeTestData, items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            scoreImageButton.setVisibility(View.VISIBLE);
                            scoreImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ScoreThresholds scoreThresholds = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(), "score_thresholds"), ScoreThresholds.class);
                                        ScoreFields conf = scoreThresholds.getYOUTUBE_TEST();

                                        List<Score> resolutionsConfiguration = new ArrayList<>();
                                        List<Score> scoresConfiguration = new ArrayList<>();
                                        scoresConfiguration = NetworkMonitor.isWifiConnected() ? conf.getAvgBufferingSpeed_wifi() : conf.getAvgBufferingSpeed_mobile();

                                        // Quality picks the freezing bands. 240p, 360p and 480p
                                        // share the 480p bands. Any other quality string leaves
                                        // resolutionsConfiguration as the empty list, so the
                                        // freezing score stays 0 and the overall score is halved.
                                        // A null quality makes the switch throw, and the catch
                                        // skips the popup.
                                        switch (finalYoutubeTestData.getQuality()) {
                                            case "240p":
                                            case "360p":
                                            case "480p":
                                                resolutionsConfiguration = conf.getFreezing_480P();
                                                break;
                                            case "720p":
                                                resolutionsConfiguration = conf.getFreezing_720P();
                                                break;
                                            case "1080p":
                                                resolutionsConfiguration = conf.getFreezing_1080P();
                                                break;
                                            case "1440p":
                                                resolutionsConfiguration = conf.getFreezing_1440P();
                                                break;
                                            case "2160p":
                                                resolutionsConfiguration = conf.getFreezing_2160P();
                                                break;
                                        }
                                        int avgBufferingSpeedScore = 0;
                                        for (Score s : scoresConfiguration)
                                            if (Double.parseDouble(finalYoutubeTestData.getAvgBufferingSpeed()) >= s.getMin() && Double.parseDouble(finalYoutubeTestData.getAvgBufferingSpeed()) < s.getMax()) {
                                                avgBufferingSpeedScore = s.getScore();
                                                break;
                                            }
                                        int freezingScore = 0;
                                        // The freezing count arrives as a string and is parsed for
                                        // every band compared. A non-numeric value throws and the
                                        // catch skips the popup.
                                        for (Score s : resolutionsConfiguration)
                                            if ((Double.parseDouble(finalYoutubeTestData.getFreezingNumber())) >= s.getMin() && Double.parseDouble(finalYoutubeTestData.getFreezingNumber()) < s.getMax()) {
                                                freezingScore = s.getScore();
                                                break;
                                            }
                                        // Example: buffering score 90 and freezing score 0
                                        // (unmatched or unknown quality) give 45.
                                        int youtubeTestScore = (avgBufferingSpeedScore + freezingScore) / 2;
                                        AppUtils.showScorePopup(TestHistoryActivity.this, "YouTube Test Result", youtubeTestScore, "Average Buffering Speed", avgBufferingSpeedScore, "Freezing", freezingScore, null, -1, Double.parseDouble(finalYoutubeTestData.getAvgBufferingSpeed()), false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            break;
                        case "BROWSING_TEST":
                            testIconImageView.setImageResource(R.mipmap.ic_browsing);

                            browsingTestData = items.get(position).getBrowsingTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_download_g);
                            result1TextView.setText(browsingTestData.getAvgDownloadSpeed() + " Mbps");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_time);
                            result2TextView.setText(browsingTestData.getAvgLoadingTime() + " sec");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_rtt);
                            result3TextView.setText(browsingTestData.getAvgRtt() + " ms");

                            final BrowsingTestData finalBrowsingTestData = browsingTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showBrowsingResult(finalBrowsingTestData, items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.VISIBLE);
                            scoreImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ScoreThresholds scoreThresholds = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(), "score_thresholds"), ScoreThresholds.class);
                                        ScoreFields conf = scoreThresholds.getBROWSING_TEST();
                                        List<Score> scoresLoadingTimeConf = new ArrayList<>();
                                        List<Score> scoresDownloadSpeedConf = new ArrayList<>();
                                        if (NetworkMonitor.isWifiConnected()) {
                                            scoresLoadingTimeConf = conf.getAvgLoadingTime_wifi();
                                            scoresDownloadSpeedConf = conf.getDownloadSpeed_wifi();
                                        } else {
                                            scoresLoadingTimeConf = conf.getAvgLoadingTime_mobile();
                                            scoresDownloadSpeedConf = conf.getDownloadSpeed_mobile();
                                        }
                                        int loadingTimeScore = 0;
                                        for (Score s : scoresLoadingTimeConf)
                                            if (Double.parseDouble(finalBrowsingTestData.getAvgLoadingTime()) >= s.getMin() && Double.parseDouble(finalBrowsingTestData.getAvgLoadingTime()) < s.getMax()) {
                                                loadingTimeScore = s.getScore();
                                                break;
                                            }
                                        int downloadSpeedScore = 0;
                                        for (Score s : scoresDownloadSpeedConf)
                                            if ((Double.parseDouble(finalBrowsingTestData.getAvgDownloadSpeed())) >= s.getMin() && Double.parseDouble(finalBrowsingTestData.getAvgDownloadSpeed()) < s.getMax()) {
                                                downloadSpeedScore = s.getScore();
                                                break;
                                            }
                                        int browsingTestScore = (loadingTimeScore + downloadSpeedScore) / 2;
                                        AppUtils.showScorePopup(TestHistoryActivity.this, "Browsing Test Result", browsingTestScore, "Average Loading Time", loadingTimeScore, "Download Speed", downloadSpeedScore, null, -1, Double.parseDouble(finalBrowsingTestData.getAvgDownloadSpeed()), false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case "IDLE_TEST":
                            testIconImageView.setImageResource(R.mipmap.ic_idle);

                            idleTestData = items.get(position).getIdleTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            // Duration is parsed as a double and shown in whole minutes above 60,
                            // whole seconds otherwise. intValue truncates, so 150 shows "2 min",
                            // exactly 60 shows "60 sec", and 59.9 shows "59 sec". A non-numeric
                            // duration throws here.
                            if (Double.valueOf(idleTestData.getDuration()) > 60) {
                                result1TextView.setText((Double.valueOf(idleTestData.getDuration()).intValue() / 60) + " min");
                            } else {
                                result1TextView.setText((Double.valueOf(idleTestData.getDuration()).intValue()) + " sec");
                            }
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_gps_blue);
                            result2TextView.setText(idleTestData.getNumSample() + " samples");
                            result2RelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 6));
                            // INVISIBLE, not GONE, so the third slot still takes its share of the
                            // row's width.
                            result3RelativeLayout.setVisibility(RelativeLayout.INVISIBLE);
                            final IdleTestData finalIdleTestData = idleTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showIdleTestResult(finalIdleTestData, items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.VISIBLE);
                            scoreImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Scoring for idle tests is delegated to IdleTestTask,
                                        // with the event id passed as a string. executeOnExecutor
                                        // with THREAD_POOL_EXECUTOR lets tasks run in parallel,
                                        // where AsyncTask's default executor would run them one
                                        // after another.
                                        new IdleTestTask("" + items.get(position).getEventData().getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case "CALL":
                            testIconImageView.setImageResource(R.mipmap.ic_dialer);

                            callTestData = items.get(position).getCallTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            // Same rule as the idle duration: above 60 shows truncated minutes,
                            // e.g. 125 gives "2 min", and 60 or less shows truncated seconds.
                            if (Double.valueOf(callTestData.getCallDuration()) > 60) {
                                result1TextView.setText((Double.valueOf(callTestData.getCallDuration()).intValue() / 60) + " min");
                            } else {
                                result1TextView.setText((Double.valueOf(callTestData.getCallDuration()).intValue()) + " sec");
                            }
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_call_end);
                            result2TextView.setText(callTestData.getStatus());
                            result2RelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 6));
                            result3RelativeLayout.setVisibility(RelativeLayout.INVISIBLE);
                            final CallTestData finalCallTestData = callTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showCallResult(finalCallTestData, items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Call tests have no score, so the button stays hidden.
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "FILE_TRANSFER_TEST":
                            testIconImageView.setImageResource(R.mipmap.ic_filetransfer);
                            fileTransferTestData = items.get(position).getFileTransferTestData();
                            // Either speed may be null, depending on the transfer type. Only
                            // non-null speeds are shown.
                            if (fileTransferTestData.getAvgDownloadSpeed() != null) {
                                result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                                result1IconImageView.setImageResource(R.mipmap.ic_download_g);
                                result1TextView.setText(fileTransferTestData.getAvgDownloadSpeed() + " Mbps");
                            } else
                                result1RelativeLayout.setVisibility(RelativeLayout.INVISIBLE);
                            if (fileTransferTestData.getAvgUploadSpeed() != null) {
                                result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                                result2IconImageView.setImageResource(R.mipmap.ic_upload_r);
                                result2TextView.setText(fileTransferTestData.getAvgUploadSpeed() + " Mbps");
                            } else
                                result2RelativeLayout.setVisibility(RelativeLayout.INVISIBLE);

                            result3RelativeLayout.setVisibility(RelativeLayout.INVISIBLE);
                            extraTextView.setVisibility(View.VISIBLE);
                            extraTextView.setText(fileTransferTestData.getProtocol());

                            final FileTransferTestData finalFileTransferTestData = fileTransferTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showFileTransferResult(finalFileTransferTestData, items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.VISIBLE);
                            scoreImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ScoreThresholds scoreThresholds = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(), "score_thresholds"), ScoreThresholds.class);
                                        ScoreFields conf = scoreThresholds.getFILE_TRANSFER_TEST();
                                        List<Score> scoresDownloadSpeedConf = new ArrayList<>();
                                        List<Score> scoresUploadSpeedConf = new ArrayList<>();
                                        if (NetworkMonitor.isWifiConnected()) {
                                            scoresDownloadSpeedConf = conf.getDownloadSpeed_wifi();
                                            scoresUploadSpeedConf = conf.getUploadSpeed_wifi();
                                        } else {
                                            scoresDownloadSpeedConf = conf.getDownloadSpeed_mobile();
                                            scoresUploadSpeedConf = conf.getUploadSpeed_mobile();
                                        }
                                        // The type decides which speeds are scored. Download-only
                                        // uses just the download bands, upload-only just the
                                        // upload bands, and the two combined types average both.
                                        String type = finalFileTransferTestData.getType(); //Concurrent Download and Upload, Upload only, Download then Upload, Download only
                                        int typeIndex = -1;
                                        // The type strings must match exactly, case and spaces
                                        // included. Any other value leaves typeIndex at -1, none
                                        // of the branches below runs, and the tap shows nothing. A
                                        // null type makes the string switch throw, and the catch
                                        // handles it.
                                        switch (type) {
                                            case "Download only":
                                                typeIndex = 0;
                                                break;
                                            case "Upload only":
                                                typeIndex = 1;
                                                break;
                                            case "Concurrent Download and Upload":
                                                typeIndex = 2;
                                                break;
                                            case "Download then Upload":
                                                typeIndex = 3;
                                                break;
                                        }
                                        // In this branch the scores start at -1, not 0 as in the
                                        // other tests. An unmatched value therefore reaches
                                        // showScorePopup as -1 for both the overall and the item
                                        // score.
                                        if (typeIndex == 0) {
                                            int downloadSpeedScore = -1;
                                            for (Score s : scoresDownloadSpeedConf)
                                                if (Double.parseDouble(finalFileTransferTestData.getAvgDownloadSpeed()) >= s.getMin() && Double.parseDouble(finalFileTransferTestData.getAvgDownloadSpeed()) < s.getMax()) {
                                                    downloadSpeedScore = s.getScore();
                                                    break;
                                                }
                                            // The download-only popup passes the parsed download
                                            // speed as the value argument.
                                            AppUtils.showScorePopup(TestHistoryActivity.this, "File Transfer Test Result", downloadSpeedScore, "Download Speed", downloadSpeedScore, null, -1, null, -1, Double.parseDouble(finalFileTransferTestData.getAvgDownloadSpeed()), false);
                                            Log.e("TestHistoryActivity", "onPostExecute: PUNTEGGIO:  DOWNOAD = " + downloadSpeedScore + " - UPLOAD = -1 - TOTALE= " + downloadSpeedScore);
                                        } else if (typeIndex == 1) {
                                            int uploadSpeedScore = -1;
                                            for (Score s : scoresUploadSpeedConf)
                                                if (Double.parseDouble(finalFileTransferTestData.getAvgUploadSpeed()) >= s.getMin() && Double.parseDouble(finalFileTransferTestData.getAvgUploadSpeed()) < s.getMax()) {
                                                    uploadSpeedScore = s.getScore();
                                                    break;
                                                }
                                            // The upload-only popup passes -1 as the value
                                            // argument. The download-only branch passes the parsed
                                            // download speed instead.
                                            AppUtils.showScorePopup(TestHistoryActivity.this, "File Transfer Test Result", uploadSpeedScore, "Upload Speed", uploadSpeedScore, null, -1, null, -1, -1, false);
                                            Log.e("TestHistoryActivity", "onPostExecute: PUNTEGGIO:  DOWNOAD = " + uploadSpeedScore + " - UPLOAD = -1 - TOTALE= " + uploadSpeedScore);
                                        } else if (typeIndex == 2 || typeIndex == 3) {
                                            int downloadSpeedScore = -1;
                                            for (Score s : scoresDownloadSpeedConf)
                                                if (Double.parseDouble(finalFileTransferTestData.getAvgDownloadSpeed()) >= s.getMin() && Double.parseDouble(finalFileTransferTestData.getAvgDownloadSpeed()) < s.getMax()) {
                                                    downloadSpeedScore = s.getScore();
                                                    break;
                                                }
                                            int uploadSpeedScore = -1;
                                            for (Score s : scoresUploadSpeedConf)
                                                if (Double.parseDouble(finalFileTransferTestData.getAvgUploadSpeed()) >= s.getMin() && Double.parseDouble(finalFileTransferTestData.getAvgUploadSpeed()) < s.getMax()) {
                                                    uploadSpeedScore = s.getScore();
                                                    break;
                                                }
                                            int filetransferTestScore = (downloadSpeedScore + uploadSpeedScore) / 2;
                                            AppUtils.showScorePopup(TestHistoryActivity.this, "File Transfer Test Result", filetransferTestScore, "Download Speed", downloadSpeedScore, "Upload Speed", uploadSpeedScore, null, -1, Double.parseDouble(finalFileTransferTestData.getAvgDownloadSpeed()), false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case "SPOTIFY_TEST":
                            testIconImageView.setImageResource(R.mipmap.logo_spotify);

                            spotifyTestData = items.get(position).getSpotifyTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_download_g);
                            result1TextView.setText(spotifyTestData.getAvgBufferingSpeed() + " Mbps");

                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_buffering_2);
                            if (spotifyTestData.getBufferingInfoList() != null)
                                result2TextView.setText("" + spotifyTestData.getBufferingInfoList().size());
                            else
                                result2TextView.setText("0");

                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.snowflake_grey);
                            if (spotifyTestData.getFreezingInfoList() != null)
                                result3TextView.setText("" + spotifyTestData.getFreezingInfoList().size());
                            else
                                result3TextView.setText("0");

                            final SpotifyTestData finalSpotifyTestData = spotifyTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showSpotifyTestResultPopup(finalSpotifyTestData, items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Spotify rows have no score button, although they show the same
                            // buffering and freezing counts as YouTube.
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "FACEBOOK_TEST_Login":
                            testIconImageView.setImageResource(R.mipmap.ic_fb_login);

                            facebookTestData = items.get(position).getFacebookTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(facebookTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_rtt);
                            result2TextView.setText(facebookTestData.getRtt() + " ms");
                            result3RelativeLayout.setVisibility(RelativeLayout.INVISIBLE);

                            final FacebookTestData finalFacebookTestData = facebookTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showFacebookResult(finalFacebookTestData, "Login", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "FACEBOOK_TEST_Show Profile":
                            testIconImageView.setImageResource(R.mipmap.ic_fb_profile);

                            facebookTestData = items.get(position).getFacebookTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(facebookTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_download_g);
                            result2TextView.setText(facebookTestData.getThroughput() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_data);
                            result3TextView.setText(facebookTestData.getDataSize() + " MB");

                            final FacebookTestData finalFacebookTestData1 = facebookTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showFacebookResult(finalFacebookTestData1, "Show Profile", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "FACEBOOK_TEST_Post Status":
                            testIconImageView.setImageResource(R.mipmap.ic_fb_post);

                            facebookTestData = items.get(position).getFacebookTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(facebookTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_upload_r);
                            result2TextView.setText(facebookTestData.getThroughput() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_data);
                            result3TextView.setText(facebookTestData.getDataSize() + " MB");

                            final FacebookTestData finalFacebookTestData2 = facebookTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The label passed here is "Update Status", not the case's
                                        // "Post Status". Anything in showFacebookResult that
                                        // depends on the label sees "Update Status".
                                        showFacebookResult(finalFacebookTestData2, "Update Status", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "FACEBOOK_TEST_Picture Upload":
                            testIconImageView.setImageResource(R.mipmap.ic_fb_picture_upload);

                            facebookTestData = items.get(position).getFacebookTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(facebookTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_upload_r);
                            result2TextView.setText(facebookTestData.getThroughput() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_data);
                            result3TextView.setText(facebookTestData.getDataSize() + " MB");

                            final FacebookTestData finalFacebookTestData3 = facebookTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showFacebookResult(finalFacebookTestData3, "Picture Upload", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "FACEBOOK_TEST_Picture Download":
                            testIconImageView.setImageResource(R.mipmap.ic_fb_picture_download);

                            facebookTestData = items.get(position).getFacebookTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(facebookTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_download_g);
                            result2TextView.setText(facebookTestData.getThroughput() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_data);
                            result3TextView.setText(facebookTestData.getDataSize() + " MB");

                            final FacebookTestData finalFacebookTestData4 = facebookTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showFacebookResult(finalFacebookTestData4, "Picture Download", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "FACEBOOK_TEST_Video Upload":
                            testIconImageView.setImageResource(R.mipmap.ic_fb_video_upload);

                            facebookTestData = items.get(position).getFacebookTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(facebookTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_upload_r);
                            result2TextView.setText(facebookTestData.getThroughput() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_data);
                            result3TextView.setText(facebookTestData.getDataSize() + " MB");

                            final FacebookTestData finalFacebookTestData5 = facebookTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showFacebookResult(finalFacebookTestData5, "Video Upload", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "FACEBOOK_TEST_Video Download":
                            testIconImageView.setImageResource(R.mipmap.ic_fb_video_download);

                            facebookTestData = items.get(position).getFacebookTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_download_g);
                            result1TextView.setText(facebookTestData.getThroughput() + " Mbps");

                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_buffering_2);
                            // The buffering and freezing lists come from getFacebookVideo(), which
                            // this case dereferences without a null check.
                            if (facebookTestData.getFacebookVideo().getBufferingInfoList() != null)
                                result2TextView.setText("" + facebookTestData.getFacebookVideo().getBufferingInfoList().size());
                            else
                                result2TextView.setText("0");

                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.snowflake_grey);
                            if (facebookTestData.getFacebookVideo().getFreezingInfoList() != null)
                                result3TextView.setText("" + facebookTestData.getFacebookVideo().getFreezingInfoList().size());
                            else
                                result3TextView.setText("0");

                            final FacebookTestData finalFacebookTestData6 = facebookTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showFacebookVideoResult(finalFacebookTestData6, items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            scoreImageButton.setVisibility(View.VISIBLE);
                            scoreImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ScoreThresholds scoreThresholds = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(), "score_thresholds"), ScoreThresholds.class);
                                        // Facebook video downloads are scored with the
                                        // YOUTUBE_TEST thresholds. Freezing is always scored with
                                        // the 720p bands, whatever quality the video had.
                                        ScoreFields conf = scoreThresholds.getYOUTUBE_TEST();
                                        List<Score> scoresBufferingSpeedConf = new ArrayList<>();
                                        List<Score> scoresFreezingConf = new ArrayList<>();
                                        scoresBufferingSpeedConf = NetworkMonitor.isWifiConnected() ? conf.getAvgBufferingSpeed_wifi() : conf.getAvgBufferingSpeed_mobile();
                                        scoresFreezingConf = conf.getFreezing_720P();
                                        int avgBufferingSpeedScore = 0;
                                        for (Score s : scoresBufferingSpeedConf)
                                            if (Double.parseDouble(finalFacebookTestData6.getFacebookVideo().getAvgBufferingSpeed()) >= s.getMin() && Double.parseDouble(finalFacebookTestData6.getFacebookVideo().getAvgBufferingSpeed()) < s.getMax()) {
                                                avgBufferingSpeedScore = s.getScore();
                                                break;
                                            }
                                        int freezingScore = 0;
                                        for (Score s : scoresFreezingConf)
                                            if ((finalFacebookTestData6.getFacebookVideo().getFreezingNumber()) >= s.getMin() && finalFacebookTestData6.getFacebookVideo().getFreezingNumber() < s.getMax()) {
                                                freezingScore = s.getScore();
                                                break;
                                            }
                                        int youtubeTestScore = (avgBufferingSpeedScore + freezingScore) / 2;
                                        AppUtils.showScorePopup(TestHistoryActivity.this, "Facebook Test Result", youtubeTestScore, "Average Buffering Speed", avgBufferingSpeedScore, "Freezing", freezingScore, null, -1, Double.parseDouble(finalFacebookTestData6.getFacebookVideo().getAvgBufferingSpeed()), false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            break;
                        case "INSTAGRAM_TEST_Picture Upload":
                            testIconImageView.setImageResource(R.mipmap.ic_instagram_picture_upload);

                            instagramTestData = items.get(position).getInstagramTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(instagramTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_upload_r);
                            result2TextView.setText(instagramTestData.getThroughput() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_data);
                            result3TextView.setText(instagramTestData.getDataSize() + " MB");

                            final InstagramTestData finalInstagramTestData = instagramTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showInstagramTestResult(finalInstagramTestData, "Picture Upload", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "INSTAGRAM_TEST_Picture Download":
                            testIconImageView.setImageResource(R.mipmap.ic_instagram_picture_download);

                            instagramTestData = items.get(position).getInstagramTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(instagramTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_download_g);
                            result2TextView.setText(instagramTestData.getThroughput() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_data);
                            result3TextView.setText(instagramTestData.getDataSize() + " MB");

                            final InstagramTestData finalInstagramTestData1 = instagramTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showInstagramTestResult(finalInstagramTestData1, "Picture Download", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "INSTAGRAM_TEST_Video Upload":
                            testIconImageView.setImageResource(R.mipmap.ic_instagram_video_upload);

                            instagramTestData = items.get(position).getInstagramTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(instagramTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_upload_r);
                            result2TextView.setText(instagramTestData.getThroughput() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_data);
                            result3TextView.setText(instagramTestData.getDataSize() + " MB");

                            final InstagramTestData finalInstagramTestData2 = instagramTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showInstagramTestResult(finalInstagramTestData2, "Video Upload", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "INSTAGRAM_TEST_Video Download":
                            testIconImageView.setImageResource(R.mipmap.ic_instagram_video_download);

                            instagramTestData = items.get(position).getInstagramTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_download_g);
                            result1TextView.setText(instagramTestData.getThroughput() + " Mbps");

                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_buffering_2);
                            // The counts come from getInstagramVideo(), read the same way as the
                            // Facebook video case.
                            if (instagramTestData.getInstagramVideo().getBufferingInfoList() != null)
                                result2TextView.setText("" + instagramTestData.getInstagramVideo().getBufferingInfoList().size());
                            else
                                result2TextView.setText("0");

                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.snowflake_grey);
                            if (instagramTestData.getInstagramVideo().getFreezingInfoList() != null)
                                result3TextView.setText("" + instagramTestData.getInstagramVideo().getFreezingInfoList().size());
                            else
                                result3TextView.setText("0");

                            final InstagramTestData finalInstagramTestData3 = instagramTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showInstagramVideoResult(finalInstagramTestData3, items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            scoreImageButton.setVisibility(View.VISIBLE);
                            scoreImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ScoreThresholds scoreThresholds = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(), "score_thresholds"), ScoreThresholds.class);
                                        // Instagram video downloads also use the YOUTUBE_TEST
                                        // thresholds and the 720p freezing bands, exactly as the
                                        // Facebook video case does.
                                        ScoreFields conf = scoreThresholds.getYOUTUBE_TEST();
                                        List<Score> scoresBufferingSpeedConf = new ArrayList<>();
                                        List<Score> scoresFreezingConf = new ArrayList<>();
                                        scoresBufferingSpeedConf = NetworkMonitor.isWifiConnected() ? conf.getAvgBufferingSpeed_wifi() : conf.getAvgBufferingSpeed_mobile();
                                        scoresFreezingConf = conf.getFreezing_720P();
                                        int avgBufferingSpeedScore = 0;
                                        for (Score s : scoresBufferingSpeedConf)
                                            if (Double.parseDouble(finalInstagramTestData3.getInstagramVideo().getAvgBufferingSpeed()) >= s.getMin() && Double.parseDouble(finalInstagramTestData3.getInstagramVideo().getAvgBufferingSpeed()) < s.getMax()) {
                                                avgBufferingSpeedScore = s.getScore();
                                                break;
                                            }
                                        int freezingScore = 0;
                                        for (Score s : scoresFreezingConf)
                                            if ((finalInstagramTestData3.getInstagramVideo().getFreezingNumber()) >= s.getMin() && finalInstagramTestData3.getInstagramVideo().getFreezingNumber() < s.getMax()) {
                                                freezingScore = s.getScore();
                                                break;
                                            }
                                        int youtubeTestScore = (avgBufferingSpeedScore + freezingScore) / 2;
                                        AppUtils.showScorePopup(TestHistoryActivity.this, "Instagram Test Result", youtubeTestScore, "Average Buffering Speed", avgBufferingSpeedScore, "Freezing", freezingScore, null, -1, Double.parseDouble(finalInstagramTestData3.getInstagramVideo().getAvgBufferingSpeed()), false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            break;
                        case "WHATSAPP_TEST_Send Text Message":
                            testIconImageView.setImageResource(R.mipmap.ic_whatsapp_message);

                            whatsAppTestData = items.get(position).getWhatsAppTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(whatsAppTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_upload_r);
                            result2TextView.setText(whatsAppTestData.getThroughputUpload() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_data);
                            result3TextView.setText(whatsAppTestData.getDataSizeUpload() + " MB");

                            final WhatsAppTestData finalWhatsAppTestData3 = whatsAppTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The label passed is "Send Message", not the case's "Send
                                        // Text Message".
                                        showWhatsAppFbInWaResultDialog(finalWhatsAppTestData3, "Send Message", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "WHATSAPP_TEST_Send Picture":
                            testIconImageView.setImageResource(R.mipmap.ic_whatsapp_picture);

                            whatsAppTestData = items.get(position).getWhatsAppTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(whatsAppTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_upload_r);
                            result2TextView.setText(whatsAppTestData.getThroughputUpload() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_data);
                            result3TextView.setText(whatsAppTestData.getDataSizeUpload() + " MB");

                            final WhatsAppTestData finalWhatsAppTestData4 = whatsAppTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showWhatsAppFbInWaResultDialog(finalWhatsAppTestData4, "Send Picture", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "WHATSAPP_TEST_Send Video":
                            testIconImageView.setImageResource(R.mipmap.ic_whatsapp_video);

                            whatsAppTestData = items.get(position).getWhatsAppTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(whatsAppTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_upload_r);
                            result2TextView.setText(whatsAppTestData.getThroughputUpload() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_data);
                            result3TextView.setText(whatsAppTestData.getDataSizeUpload() + " MB");

                            final WhatsAppTestData finalWhatsAppTestData5 = whatsAppTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showWhatsAppFbInWaResultDialog(finalWhatsAppTestData5, "Send Video", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "WHATSAPP_TEST_Send Document":
                            testIconImageView.setImageResource(R.mipmap.ic_whatsapp_document);

                            whatsAppTestData = items.get(position).getWhatsAppTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(whatsAppTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_upload_r);
                            result2TextView.setText(whatsAppTestData.getThroughputUpload() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_data);
                            result3TextView.setText(whatsAppTestData.getDataSizeUpload() + " MB");

                            final WhatsAppTestData finalWhatsAppTestData6 = whatsAppTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showWhatsAppFbInWaResultDialog(finalWhatsAppTestData6, "Send Document", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "WHATSAPP_TEST_Call":
                            testIconImageView.setImageResource(R.mipmap.ic_whatsapp_call);

                            whatsAppTestData = items.get(position).getWhatsAppTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(whatsAppTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_download_g);
                            // Call rows show download and upload throughput where the other
                            // WhatsApp rows show upload throughput and data size.
                            result2TextView.setText(whatsAppTestData.getThroughputDownload() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_upload_r);
                            result3TextView.setText(whatsAppTestData.getThroughputUpload() + " Mbps");

                            final WhatsAppTestData finalWhatsAppTestData7 = whatsAppTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Voice and video calls go to
                                        // showWhatsAppCallResultDialog. The message, picture,
                                        // video and document cases use
                                        // showWhatsAppFbInWaResultDialog.
                                        showWhatsAppCallResultDialog(finalWhatsAppTestData7, "Call", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "WHATSAPP_TEST_Video Call":
                            testIconImageView.setImageResource(R.mipmap.ic_whatsapp_videocall);

                            whatsAppTestData = items.get(position).getWhatsAppTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_time);
                            result1TextView.setText(whatsAppTestData.getDuration() + " sec");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_download_g);
                            result2TextView.setText(whatsAppTestData.getThroughputDownload() + " Mbps");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_upload_r);
                            result3TextView.setText(whatsAppTestData.getThroughputUpload() + " Mbps");

                            final WhatsAppTestData finalWhatsAppTestData8 = whatsAppTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showWhatsAppCallResultDialog(finalWhatsAppTestData8, "Video Call", items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoreImageButton.setVisibility(View.GONE);
                            break;
                        case "CONNECTIVITY_TEST":
                            testIconImageView.setImageResource(R.mipmap.ic_connectivity);

                            ConnectivityTestData connectivityTestData = items.get(position).getConnectivityTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_gps);
                            // The trailing spaces pad the value inside its slot. They are part of
                            // the text shown.
                            result1TextView.setText(connectivityTestData.getNumSample() + "   ");
                            result2RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result2IconImageView.setImageResource(R.mipmap.ic_no_internet);
                            result2TextView.setText(connectivityTestData.getNumSampleNoInternet() + "    ");
                            result3RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result3IconImageView.setImageResource(R.mipmap.ic_no_service);
                            result3TextView.setText(connectivityTestData.getNumSampleNoConnection() + "    ");

                            final ConnectivityTestData finalConnectivityTestData = connectivityTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showConnectivityResult(finalConnectivityTestData, items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            scoreImageButton.setVisibility(View.VISIBLE);
                            scoreImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Connected samples are all samples minus those with no
                                        // connection and those with no internet. Example: 120
                                        // samples, 6 without connection and 9 without internet
                                        // leave 105 connected. The next line gives 105 * 100 / 120
                                        // = 87, truncated by integer division from 87.5.
                                        int nSamplesWithConnection = finalConnectivityTestData.getNumSample() - (finalConnectivityTestData.getNumSampleNoConnection() + finalConnectivityTestData.getNumSampleNoInternet());
                                        // Integer arithmetic, so the percentage is truncated,
                                        // never rounded. If getNumSample() is 0, the division
                                        // throws ArithmeticException. The catch below prints it
                                        // and no popup is shown.
                                        int connectivityPercentage = (nSamplesWithConnection * 100) / finalConnectivityTestData.getNumSample();
                                        int breakDownWiFiPercentage = 0;
                                        int breakDownCellularPercentage = 0;
                                        // These three counts come from the history item, not from
                                        // finalConnectivityTestData. The breakdown below still
                                        // divides them by
                                        // finalConnectivityTestData.getNumSample(), so both
                                        // sources have to describe the same run for the shares to
                                        // make sense.
                                        int nSamplesWithConnectionWiFi = items.get(position).getConnectivityTotalWiFi();
                                        int nSamplesWithConnectionCellular = items.get(position).getConnectivityTotalMobile();
                                        int totalConnections = items.get(position).getConnectivityTotal();
                                        Log.e("TestHistoryActivity", "onClick: " + totalConnections + " " + nSamplesWithConnectionCellular + " " + nSamplesWithConnectionWiFi);
                                        String breakDownText = "";
                                        // The breakdown line is added only when both the WiFi and
                                        // the cellular counts are above zero. A run on a single
                                        // bearer shows just "Connected Samples" with no split.
                                        if (nSamplesWithConnectionWiFi > 0 && nSamplesWithConnectionCellular > 0) {
                                            // Both shares are taken as truncated percentages of
                                            // all samples, not of the connected ones. When they
                                            // add up to less than 100, the whole shortfall goes to
                                            // the mobile share, including samples that had no
                                            // connection at all, so the two printed numbers reach
                                            // 100. Example: 120 samples, 70 cellular, 35 WiFi
                                            // gives 7000/120 = 58 and 3500/120 = 29. The sum is
                                            // 87, so the text reads "Mobile:71% WiFi:29%". If the
                                            // sum is 100 or more, both values are printed
                                            // unchanged.
                                            breakDownCellularPercentage = (nSamplesWithConnectionCellular * 100) / finalConnectivityTestData.getNumSample();
                                            breakDownWiFiPercentage = (nSamplesWithConnectionWiFi * 100) / finalConnectivityTestData.getNumSample();
                                            int totalConnectivityPercentage = breakDownCellularPercentage + breakDownWiFiPercentage;
                                            breakDownText = "\nMobile:" + (totalConnectivityPercentage < 100 ? breakDownCellularPercentage + (100 - totalConnectivityPercentage) : breakDownCellularPercentage) + "% WiFi:" + breakDownWiFiPercentage + "%";
                                        }
                                        // The connected percentage is passed both as the overall
                                        // score and as the single item score. No threshold lookup
                                        // is involved for this test. Unused slots are null and -1,
                                        // and the value argument is -1.0.
                                        AppUtils.showScorePopup(TestHistoryActivity.this, "Connectivity Test Result", connectivityPercentage, "Connected Samples" + breakDownText, connectivityPercentage, null, -1, null, -1, -1.0, false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            break;
                        case "CAPACITY_TEST":
                            testIconImageView.setImageResource(R.mipmap.ic_capacity);

                            CapacityTestData capacityTestData = items.get(position).getCapacityTestData();

                            result1RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            result1IconImageView.setImageResource(R.mipmap.ic_gps);
                            // Capacity rows show one value, the measured throughput, in the first
                            // slot. The other two slots are invisible.
                            result1TextView.setText(capacityTestData.getThroughput() + " Mbps");
                            result2RelativeLayout.setVisibility(RelativeLayout.INVISIBLE);
                            result3RelativeLayout.setVisibility(RelativeLayout.INVISIBLE);

                            final CapacityTestData finalCapacityTestData = capacityTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showCapacityResult(finalCapacityTestData, items.get(position).getEventData().getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            scoreImageButton.setVisibility(View.VISIBLE);
                            scoreImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ScoreThresholds scoreThresholds = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(), "score_thresholds"), ScoreThresholds.class);
                                        ScoreFields conf = scoreThresholds.getCAPACITY_TEST();
                                        List<Score> scoresDownloadSpeedConf = new ArrayList<>();
                                        // As in the other tests, wifi or mobile bands follow the
                                        // device's connection at tap time.
                                        scoresDownloadSpeedConf = NetworkMonitor.isWifiConnected() ? conf.getDownloadSpeed_wifi() : conf.getDownloadSpeed_mobile();
                                        int downloadSpeedScore = 0;
                                        for (Score s : scoresDownloadSpeedConf)
                                            if (Double.parseDouble(finalCapacityTestData.getThroughput()) >= s.getMin() && Double.parseDouble(finalCapacityTestData.getThroughput()) < s.getMax()) {
                                                downloadSpeedScore = s.getScore();
                                                break;
                                            }
                                        int capacityTestScore = downloadSpeedScore;
                                        // This is the only call in this adapter that passes true
                                        // as the last argument.
                                        AppUtils.showScorePopup(TestHistoryActivity.this, "Capacity Test Result", capacityTestScore, "Average Download Speed", downloadSpeedScore, null, -1, null, -1, Double.parseDouble(finalCapacityTestData.getThroughput()), true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            break;
                    }
                }
                // the score button is only offered to one license type
                if (!"23".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {
                    // This runs after both switches, so for any other license value it overrides
                    // every case that made the score button visible.
                    scoreImageButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // The exception is only printed. The row keeps whatever was set before it, and vi
                // is still returned.
                e.printStackTrace();
            }
            return vi;
        }
    }

    /**
     * Task that requests the network usage graph of a test from the server
     * and opens NetworkUsageGraphActivity with the result.
     */
    private class NetworkGraphTask extends AsyncTask<String, String, String> {

        /**
         * ProgressDialog used to display messages while the task is being executed
         */
        ProgressDialog progressDialog;
        /**
         * The id of the test event and the server url used for the request
         */
        String idEventData, serverUrl;

        /**
         * Constructor to create the task
         *
         * @param idEventData id of the test event
         */
        public NetworkGraphTask(String idEventData) {
            this.idEventData = idEventData;
        }

        /**
         * Method Called before the doInBackground method is executed.
         * It is used to initialize the necessary data for the doInBackground method
         */
        @Override
        protected void onPreExecute() {
            // The base URL is read here on the UI thread for use by doInBackground.
            serverUrl = AppUtils.getPrefString(getApplicationContext(), "url_server_client");

            progressDialog = new ProgressDialog(TestHistoryActivity.this);
            progressDialog.setTitle(getString(R.string.getting_test));
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Method where the server call is done
         *
         * @param args no parameter is used
         * @return the response from the server in String format
         * returns the word error when an error in the connection occurs
         */
        @Override
        protected String doInBackground(String... args) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "getNetworkUsageGraphForMobile");
            params.put("idEventData", idEventData);
            Map<String, String> response = null;
            try {
                response =
                        HttpUtil.postFormParams(serverUrl + "mobile/interface.php", params);
                // Any status other than 200 returns "error <code>", which onPostExecute skips.
                if (response.get("codeResponse").equals("200")) {
                    return response.get("bodyResponse");
                } else {
                    return "error " + response.get("codeResponse");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        }

        /**
         * A method that is called to post updates to the progress-bar
         *
         * @param msg the message to show in the progress dialog
         */
        @Override
        protected void onProgressUpdate(String... msg) {
            String message = msg[0];
            super.onProgressUpdate(msg);
            progressDialog.setMessage(message);
        }

        /**
         * Method called after the doInBackground method executes.
         * Used to update the UI
         *
         * @param result the response from the server
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("TestHistoryActivity", "onPostExecute: \n \n -----------------------------------------------: \n \n " + result);
            // Any result containing "error" is skipped, including a successful body that happens
            // to contain that word.
            if (!result.contains("error")) {
                try {
                    ServerResponseNetworkGraph serverResponse = new Gson().fromJson(result, ServerResponseNetworkGraph.class);
                    // Only a "SUCCESS" response opens the graph screen. Any other response is
                    // ignored without a message.
                    if (serverResponse.getResponse().equals("SUCCESS")) {
                        // Send server response to NetworkUsageGraphActivity
                        Log.w("TestHistoryActivity", "onPostExecute: " + new Gson().toJson(serverResponse));
                        Intent intent = new Intent(getApplicationContext(), NetworkUsageGraphActivity.class);
                        // This overload requires ServerResponseNetworkGraph to be Serializable or
                        // Parcelable.
                        intent.putExtra("SERVER_RESPONSE_GRAPH", serverResponse);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Fetches idle test data for one event, then shows a popup scoring the mobile and Wi-Fi signal
     * readings against stored thresholds.
     */
    private class IdleTestTask extends AsyncTask<String,String,String> {

        ProgressDialog progressDialog;
        String idClient;
        String serverUrl;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        String eventId;


        public IdleTestTask(String eventId){
            this.eventId = eventId;
        }


        @Override
        protected String doInBackground(String... params) {

            Map<String, String> urlParameters = new HashMap<String, String>();
            urlParameters.put("action","getIdleTestInfo");
            urlParameters.put("idEventData", ""+eventId);
            try {
                Map<String, String> out = HttpUtil.postFormParams(serverUrl+"mobile/interface.php", urlParameters);
                // Only an exact "200" code returns the body; any other code, or an exception,
                // returns a string starting with "error" instead.
                if (out.get("codeResponse").equals("200")){
                    return out.get("bodyResponse");
                } else {
                    return "error "+out.get("codeResponse");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }

        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Dismissal is wrapped because show() may have failed in onPreExecute.
                progressDialog.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }

            try {
                JsonMapper jsonMapper = new JsonMapper();
                ServerResponseIdleTest serverResponseIdleTest = jsonMapper.fromJson(s, ServerResponseIdleTest.class);

                serverResponseIdleTest.getIdleTestData();
                List<NetworkData> networkDataList = serverResponseIdleTest.getNetworkDataList();
                List<WifiData> wifiDataList = serverResponseIdleTest.getWifiDataList();

                jsonMapper = new JsonMapper();

                // Thresholds come from the stored "score_thresholds" preference; any exception
                // while parsing or scoring lands in the catch below, and then no popup is shown.
                ScoreThresholds scoreThresholds = jsonMapper.fromJson(AppUtils.getPrefString(getApplicationContext(), "score_thresholds"), ScoreThresholds.class);

                ScoreFields scoreFields = scoreThresholds.getIDLE_TEST();

                List<Score> signal2G = scoreFields.getSignal2G();
                List<Score> signal3G = scoreFields.getSignal3G();
                List<Score> signal4G = scoreFields.getSignal4G();
                List<Score> signalWiFi = scoreFields.getSignalWifi();

                int totalScoreSignalMobileTech = 0;

                // Each reading takes the score of the first band with min <= value < max for its
                // technology, so a value equal to max falls into the next band. A technology other
                // than 2G, 3G or 4G, or a value in no band, scores 0 but still counts in the list
                // size used for the average.
                for (NetworkData networkData : networkDataList){
                    int scoreSignalMobileTech = 0;
                    switch (networkData.getTechnology()){
                        case "2G":
                            for (Score score : signal2G){
                                if (Double.parseDouble(networkData.getGsmRxLev()) >= score.getMin() && Double.parseDouble(networkData.getGsmRxLev()) < score.getMax()){
                                    scoreSignalMobileTech = score.getScore();
                                    break;
                                }
                            }
                            break;
                        case "3G":
                            for (Score score : signal3G){
                                if (Double.parseDouble(networkData.getWcdmaRscp()) >= score.getMin() && Double.parseDouble(networkData.getWcdmaRscp()) < score.getMax()){
                                    scoreSignalMobileTech = score.getScore();
                                    break;
                                }
                            }
                            break;
                        case "4G":
                            for (Score score : signal4G){
                                if (Double.parseDouble(networkData.getLteRsrp()) >= score.getMin() && Double.parseDouble(networkData.getLteRsrp()) < score.getMax()){
                                    scoreSignalMobileTech = score.getScore();
                                    break;
                                }
                            }
                            break;
                    }
                    totalScoreSignalMobileTech += scoreSignalMobileTech;
                }

                int totalScoreSignalWiFi = 0;
                for (WifiData wifiData : wifiDataList){
                    int scoreSignalWifi = 0;
                    for (Score score : signalWiFi){
                        if (Double.parseDouble(wifiData.getRssi()) >= score.getMin() && Double.parseDouble(wifiData.getRssi()) < score.getMax()){
                            scoreSignalWifi = score.getScore();
                            break;
                        }
                    }
                    totalScoreSignalWiFi += scoreSignalWifi;
                }

                int totalScore = -1;
                int mobileScore = -1;
                int wifiScore = -1;

                if (totalScoreSignalMobileTech > 0 ){
                    // This runs only when the sum is positive, so the list is non-empty and the
                    // division is never by zero. Integer division truncates, e.g. scores 3 and 4
                    // give 7 / 2 = 3.
                    totalScore = mobileScore = totalScoreSignalMobileTech / networkDataList.size();
                }
                if (totalScoreSignalWiFi > 0 ){
                    // When both sums are positive, this overwrites totalScore with the Wi-Fi
                    // average; the branch below then recomputes it.
                    totalScore = wifiScore = totalScoreSignalWiFi / wifiDataList.size();
                }

                if (wifiScore > 0){
                    // This is the integer mean of the two averages, e.g. mobile 3 and Wi-Fi 4 give
                    // 3.
                    totalScore = (mobileScore + wifiScore) / 2;
                    AppUtils.showScorePopup(TestHistoryActivity.this, "Idle Test Result", totalScore, "Mobile Signal", mobileScore, "Wi-Fi Signal", wifiScore, null, -1, -1.0, false);
                } else {
                    // Without a Wi-Fi score, the popup shows only the mobile average, which stays
                    // -1 when no mobile reading scored above 0.
                    AppUtils.showScorePopup(TestHistoryActivity.this, "Idle Test Result", mobileScore, "Mobile Signal", mobileScore, null, wifiScore, null, -1, -1.0, false);
                }

            } catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            String message = values[0];
            super.onProgressUpdate(values);
            progressDialog.setMessage(message);
        }

        @Override
        protected void onPreExecute() {
            // These are read on the UI thread before doInBackground runs, because doInBackground
            // builds the request URL from serverUrl.
            idClient = AppUtils.getPrefString(getApplicationContext(), "idClient");
            serverUrl = AppUtils.getPrefString(getApplicationContext(), "url_server_client");

            progressDialog = new ProgressDialog(TestHistoryActivity.this);
            progressDialog.setTitle(getString(R.string.getting_test));
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            try {
                progressDialog.show();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

}
