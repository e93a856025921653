package com.mitavan.smartagentpro.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.BrowsingTestData;
import com.mitavan.smartagentpro.models.CallTestData;
import com.mitavan.smartagentpro.models.CapacityTestData;
import com.mitavan.smartagentpro.models.ConnectivityTestData;
import com.mitavan.smartagentpro.models.FacebookTestData;
import com.mitavan.smartagentpro.models.FileTransferTestData;
import com.mitavan.smartagentpro.models.IdleTestData;
import com.mitavan.smartagentpro.models.InstagramTestData;
import com.mitavan.smartagentpro.models.LatencyTestData;
import com.mitavan.smartagentpro.models.SpeedTestResult;
import com.mitavan.smartagentpro.models.SpotifyTestData;
import com.mitavan.smartagentpro.models.TestHistoryItem;
import com.mitavan.smartagentpro.models.WhatsAppTestData;
import com.mitavan.smartagentpro.models.YoutubeTestData;
import com.mitavan.smartagentpro.services.PositionService;

import json.JsonMapper;
import app.mapfragment.CameraFactory;
import app.mapfragment.MapController;
import app.mapfragment.MapProvider;
import app.mapfragment.MapReadyCallback;
import mapmodel.MapMarker;

/**
 * This activity shows past test results as map markers. Each marker's snippet holds one
 * TestHistoryItem as JSON. Tapping a marker opens its info window with up to three result values,
 * and a click on a marker opens the detailed popup for that test type.
 */
public class TestHistoryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * This holds the map fragment instance added to map_frameLayout.
     */
    private MapProvider historyAdapter;
    /**
     * This is null until the map's ready callback runs.
     */
    private MapController map;
    CheckBox checkBox;

    /**
     * This builds the map fragment and sets up everything that needs the controller: the info
     * window layout, marker clicks, the initial camera and the task that loads history. All of
     * that happens in the ready callback, once a location permission is confirmed.
     */
    private void initMap()
    {
        // A new map fragment instance is created for each initMap call, and it is kept in
        // historyAdapter.
        historyAdapter = MapProvider.newInstance();
        historyAdapter.getMapAsync(new MapReadyCallback()
        {
            @Override
            public void onMapReady(MapController controller)
            {
                // The controller is kept in a field for use outside this callback. It is assigned
                // before the permission check, so it is set even when the rest of setup is
                // skipped.
                map = controller;

                controller.setMapType(1);
                controller.getSettings().setEnabled(false);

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

                controller.setInfoWindowAdapter(new MapController.InfoWindowAdapter()
                {
                    @Override
                    public View getInfoContents(MapMarker marker)
                    {
                        // The marker snippet carries the whole TestHistoryItem as JSON and is the
                        // only data source for this window. The click listener below parses the
                        // same snippet again on its own, so both places must agree on the shape
                        // that ApplyFilterTask writes into markers.
                        TestHistoryItem item = new JsonMapper().fromJson(marker.getSnippet(), TestHistoryItem.class);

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
                    public View getInfoWindow(MapMarker marker)
                    {
                        return null;
                    }
                });

                controller.setMarkerClickListener(new MapController.MarkerClickListener()
                {
                    @Override
                    public void onMarkerClick(MapMarker marker)
                    {
                        // The snippet is parsed again here, independently of the info window. This
                        // parse and the FAILED check below sit outside any try, so a null event
                        // data or result string escapes the listener.
                        TestHistoryItem item = new JsonMapper().fromJson(marker.getSnippet(), TestHistoryItem.class);

                        // Failed tests open no result popup. Their info window shows only the fail
                        // cause.
                        if (item.getEventData().getResult().equals("FAILED"))
                        {
                            return;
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
                            .e(16.0F)
                            .a(0.0F)
                            .d(45.0F)
                            .build();

                    // The move is animated over 2000 ms with no completion callback.
                    controller.animateCamera(CameraFactory.newCameraPosition(cameraPosition), 2000, null);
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
        getFragmentManager().beginTransaction().replace(R.id.map_frameLayout, historyAdapter).commit();
    }
}
