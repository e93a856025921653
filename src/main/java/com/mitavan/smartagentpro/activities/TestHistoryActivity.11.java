package com.mitavan.smartagentpro.activities;

import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import com.mitavan.smartagentpro.models.Score;
import com.mitavan.smartagentpro.models.ScoreFields;
import com.mitavan.smartagentpro.models.ScoreThresholds;
import com.mitavan.smartagentpro.models.SpeedTestResult;
import com.mitavan.smartagentpro.models.SpotifyTestData;
import com.mitavan.smartagentpro.models.TestHistoryItem;
import com.mitavan.smartagentpro.models.WhatsAppTestData;
import com.mitavan.smartagentpro.models.YoutubeTestData;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import json.JsonMapper;
import maps.MapMarker;
import app.settings.AppUtils;

/**
 * Shows the stored test history as a list. Tapping a row moves the map to the event and opens its
 * marker's info window, and each row offers details and, for some tests and licenses, a score
 * popup. As a NavigationView.OnNavigationItemSelectedListener it also receives navigation drawer
 * selections.
 */
public class TestHistoryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Map markers keyed by list position, read by the row click listener to open the matching
     * marker's info window.
     */
    private HashMap<Integer, MapMarker> cachedItems = new HashMap<>();


    CheckBox checkBoxSpeedTest, checkBoxWhatsAppCall, checkBoxFacebookUpload;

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
                            final LatencyTestData finalLatencyTestData28 = latencyTestData;
                            detailsImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showLatencyTestPopup(finalLatencyTestData28, items.get(position).getEventData().getId());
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
                                            showWifiSpeedTestResult(items.get(position).getExtra(), items.get(position).getEventData().getId());
                                        else
                                            showSpeedTestResult(items.get(position).getExtra(), items.get(position).getEventData().getId());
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
                                        // Despite its name, this holds the band score for capacity
                                        // throughput. The overall score below is the same value.
                                        int loadingTimeScore = 0;
                                        for (Score s : scoresDownloadSpeedConf)
                                            if (Double.parseDouble(finalCapacityTestData.getThroughput()) >= s.getMin() && Double.parseDouble(finalCapacityTestData.getThroughput()) < s.getMax()) {
                                                loadingTimeScore = s.getScore();
                                                break;
                                            }
                                        int browsingTestScore = loadingTimeScore;
                                        // This is the only call in this adapter that passes true
                                        // as the last argument.
                                        AppUtils.showScorePopup(TestHistoryActivity.this, "Capacity Test Result", browsingTestScore, "Average Download Speed", loadingTimeScore, null, -1, null, -1, Double.parseDouble(finalCapacityTestData.getThroughput()), true);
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
}
