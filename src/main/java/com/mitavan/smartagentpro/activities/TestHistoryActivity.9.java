package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.BufferingInfo;
import com.mitavan.smartagentpro.models.FreezingInfo;
import com.mitavan.smartagentpro.models.YoutubeTestData;

import app.mapfragment.CameraFactory;
import app.mapfragment.MapController;
import json.JsonMapper;
import screenshot.ScreenCapture;
import markers.IconLoader;
import markers.MarkerIcon;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * History screen with a test list, a map, result popups and an END-edge drawer of network-type and
 * test-type filter checkboxes.
 */
public class TestHistoryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;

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

    private boolean firstLoad = true;
    private MapController map;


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
     * Fills the YouTube result popup from one stored test. index is shown as the event id and is
     * reused by the Network Graph button.
     */
    private void showYoutubeTestResult(YoutubeTestData imageTestData, int index) {
        View promptView = null;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TestHistoryActivity.this);
        alertDialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        promptView = getLayoutInflater().inflate(R.layout.popup_test_result_video, null);
        TextView idEvent_textView = (TextView) promptView.findViewById(R.id.idEvent_textView);
        idEvent_textView.setText(index + "");
        TextView value_avgSpeed = (TextView) promptView.findViewById(R.id.value_avgSpeed);
        TextView value_timeToStart = (TextView) promptView.findViewById(R.id.value_timeToStart);
        TextView value_avgBuffSpeed = (TextView) promptView.findViewById(R.id.value_avgBuffSpeed);
        TextView value_interBuffTime = (TextView) promptView.findViewById(R.id.value_interBuffTime);
        TextView value_buffering = (TextView) promptView.findViewById(R.id.value_buffering);
        TextView value_freezing = (TextView) promptView.findViewById(R.id.value_freezing);

        value_avgSpeed.setText(imageTestData.getAvgSpeed() + " Mbps");
        value_avgBuffSpeed.setText(imageTestData.getAvgBufferingSpeed() + " Mbps");
        value_timeToStart.setText(imageTestData.getTimeToStart() + " sec");
        value_interBuffTime.setText(imageTestData.getAvgInterBufferingTime() + " sec");
        value_buffering.setText(imageTestData.getBufferingNumber() + "");
        value_freezing.setText(imageTestData.getFreezingNumber() + "");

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
        if("Y".equals(imageTestData.getIsYoutubeForNerd())){
            nerdScrollView.setVisibility(View.VISIBLE);
            ((LinearLayout)promptView.findViewById(R.id.row1)).setVisibility(View.GONE);
            ((LinearLayout)promptView.findViewById(R.id.row2)).setVisibility(View.GONE);
            ((LinearLayout)promptView.findViewById(R.id.row3)).setVisibility(View.GONE);
        }
        // These columns are filled whenever the JSON text is non-null, whether or not the "Y" flag
        // is set. Each column holds one line per array element, so row n lines up across all eight
        // columns.
        if(imageTestData.getJsonForNerd() != null){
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
                json = new JSONArray(imageTestData.getJsonForNerd());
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
        if(imageTestData.getBufferingInfoList()!= null && imageTestData.getBufferingInfoList().size()>0) {
            List<BufferingInfo> list = imageTestData.getBufferingInfoList();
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
        if(imageTestData.getFreezingInfoList()!= null && imageTestData.getFreezingInfoList().size()>0) {
            List<FreezingInfo> list = imageTestData.getFreezingInfoList();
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
                // of waiting in the default serial queue. The event index is passed on as a
                // string.
                new NetworkGraphTask(index + "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        alertDialog.show();
    }

    /**
     * Saves a JPEG of the current screen to external storage, registers it with MediaStore and
     * offers it through a share chooser.
     */
    private void shareScreenshot() {
        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            // image path on external storage, named after the current date
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + now + ".jpg";

            View v1 = getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = ScreenCapture.capture(this);
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // Quality 100 gives the least compressed, largest JPEG. The stream is flushed and
            // closed before the MediaStore insert, so the file is complete when it is registered.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            Intent share = new Intent("android.intent.action.SEND");
            share.setType("image/jpeg");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "title");
            values.put(MediaStore.Images.Media.DATA, mPath);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The share carries this content URI, not the file path, so the receiving app reads
            // through the content resolver. If insert returns null, the intent has no usable
            // stream.
            Uri uri = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            share.putExtra(Intent.EXTRA_STREAM, uri);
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
    private MarkerIcon createMarkerIcon(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        drawable.setBounds(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return IconLoader.fromBitmap(bitmap);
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
                    .target(new LatLng(Double.valueOf(latitudeStr), Double.valueOf(longitudeStr))).e(19)
                    .a(0)
                    .d(45)
                    .build();
            map.animateCamera(
                    CameraFactory.fromCameraPosition(position),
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
        ArrayList<String> selectedTestTypes = new ArrayList<>();
        if(checkBox3g.isChecked()){selectedTestTypes.add("3G");}
        if(checkBox4g.isChecked()){selectedTestTypes.add("4G");}
        if(checkBoxWifi.isChecked()){selectedTestTypes.add("WiFi");}
        if(selectedTestTypes.size()>0) {
            String json = new JsonMapper().toJson(selectedTestTypes);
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

}
