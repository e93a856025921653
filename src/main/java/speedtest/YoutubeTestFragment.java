package speedtest;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.BufferingInfo;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.FreezingInfo;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.PositionData;
import com.mitavan.smartagentpro.models.ServerResponseBody;
import com.mitavan.smartagentpro.models.TestScriptObject;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.models.YoutubeTestData;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;

/**
 * The YouTube test page of MainActivity's pager. A test script starts it (START_YOUTUBE_TEST with
 * the test's YoutubeTestSetting): the video at the setting's url is played to its end while the
 * start time, the buffering and freezing events and the bytes received are measured; the result
 * is posted to the client server (insertYoutubeTest) and handed back to the script with
 * TEST_COMPLETED.
 */
public class YoutubeTestFragment extends Fragment {

    /**
     * The page in the pager, read by TestScriptService for the video length of the running test.
     */
    public static YoutubeTestFragment currentFragment;

    private VideoView videoView;
    private TextView statusText;
    private YoutubeTestData testData;
    private boolean testRunning = false;
    private boolean rendering = false;
    private long startMillis;
    private long startRxBytes;
    private long bufferingStartMillis;
    private long bufferingStartRxBytes;
    private long lastBufferingEndMillis;
    private double totalInterBufferingSeconds;
    private int bufferingCount;
    private int freezingCount;
    private double totalBufferingSpeed;
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtubetest, container, false);
        statusText = view.findViewById(R.id.youtubeStatus_textView);
        videoView = view.findViewById(R.id.youtube_videoView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("START_YOUTUBE_TEST");
        intentFilter.addAction("STOP_TEST");
        ContextCompat.registerReceiver(getActivity(), statusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(statusReceiver);
    }

    @Override
    public void onDestroy() {
        if (currentFragment == this) {
            currentFragment = null;
        }
        super.onDestroy();
    }

    /**
     * Length in whole seconds of the video under test, "0" until the player knows it.
     */
    public String getVideoLength() {
        if (testData == null || testData.getVideoLength() == null) {
            return "0";
        }
        return testData.getVideoLength();
    }

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "START_YOUTUBE_TEST":
                    Log.d("YoutubeTestFragment", "onReceive: START_YOUTUBE_TEST");
                    // An obsolete test is answered as failed by the check itself
                    if (intent.hasExtra("VERSION")) {
                        try {
                            if (MainActivity.isTestVersionUnsupported(getActivity(), "YOUTUBE_TEST", "YouTube", Integer.valueOf(intent.getStringExtra("VERSION")))) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    TestScriptObject.YoutubeTestSetting setting = intent.getParcelableExtra("SETTINGS");
                    if (!testRunning && setting != null) {
                        startTest(setting);
                    }
                    break;
                case "STOP_TEST":
                    Log.d("YoutubeTestFragment", "onReceive: STOP_TEST");
                    if (testRunning) {
                        testRunning = false;
                        videoView.stopPlayback();
                        statusText.setText("YouTube test stopped");
                    }
                    break;
            }
        }
    };

    private void startTest(TestScriptObject.YoutubeTestSetting setting) {
        testRunning = true;
        rendering = false;
        bufferingCount = 0;
        freezingCount = 0;
        totalBufferingSpeed = 0;
        totalInterBufferingSeconds = 0;
        testData = new YoutubeTestData();
        testData.setVideoUrl(setting.getUrl());
        testData.setQuality(setting.getQuality());
        EventManager.broadcastStatus(getActivity(), "YOUTUBE_TEST");
        statusText.setText("Loading " + setting.getUrl());

        startMillis = System.currentTimeMillis();
        startRxBytes = TrafficStats.getUidRxBytes(Process.myUid());
        lastBufferingEndMillis = startMillis;

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                testData.setVideoLength(String.valueOf(mp.getDuration() / 1000));
                testData.setResolution(mp.getVideoWidth() + "x" + mp.getVideoHeight());
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                onPlayerInfo(what);
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                endTest();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("YoutubeTestFragment", "onError: " + what + " " + extra);
                testRunning = false;
                statusText.setText("YouTube test failed: the video cannot be played");
                getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(setting.getUrl()));
        videoView.start();
    }

    /**
     * Buffering before the first frame counts as buffering; once frames are rendered, each pause
     * to buffer is also a freezing.
     */
    private void onPlayerInfo(int what) {
        long now = System.currentTimeMillis();
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                rendering = true;
                testData.setTimeToStart(decimalFormat.format((now - startMillis) / 1000.0));
                statusText.setText("Playing " + testData.getVideoUrl());
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                bufferingStartMillis = now;
                bufferingStartRxBytes = TrafficStats.getUidRxBytes(Process.myUid());
                totalInterBufferingSeconds += (now - lastBufferingEndMillis) / 1000.0;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                bufferingCount++;
                lastBufferingEndMillis = now;
                double seconds = Math.max(now - bufferingStartMillis, 1) / 1000.0;
                double megabits = (TrafficStats.getUidRxBytes(Process.myUid()) - bufferingStartRxBytes) * 8 / 1e6;
                totalBufferingSpeed += megabits / seconds;
                testData.getBufferingInfoList().add(new BufferingInfo(bufferingCount, decimalFormat.format(megabits / seconds), decimalFormat.format(seconds)));
                if (rendering) {
                    freezingCount++;
                    testData.getFreezingInfoList().add(new FreezingInfo(AppUtils.getCurrentTimeDotted(), freezingCount, decimalFormat.format(seconds)));
                }
                break;
        }
    }

    private void endTest() {
        if (!testRunning) {
            return;
        }
        testRunning = false;
        long elapsed = Math.max(System.currentTimeMillis() - startMillis, 1);
        long receivedBytes = TrafficStats.getUidRxBytes(Process.myUid()) - startRxBytes;
        testData.setTotalDataDownload(decimalFormat.format(receivedBytes / 1e6));
        testData.setAvgSpeed(decimalFormat.format(receivedBytes * 8 / 1e6 / (elapsed / 1000.0)));
        testData.setBufferingNumber(String.valueOf(bufferingCount));
        testData.setFreezingNumber(String.valueOf(freezingCount));
        testData.setAvgBufferingSpeed(decimalFormat.format(bufferingCount == 0 ? 0 : totalBufferingSpeed / bufferingCount));
        testData.setAvgInterBufferingTime(decimalFormat.format(bufferingCount == 0 ? 0 : totalInterBufferingSeconds / bufferingCount));
        testData.setNetworkActivityTime(elapsed / 1000.0);
        statusText.setText(String.format(Locale.ENGLISH, "Sending result: %s Mbps, %d buffering", testData.getAvgSpeed(), bufferingCount));
        sendResult(getActivity().getApplicationContext());
    }

    /**
     * Posts the result as insertYoutubeTest and tells the script how the test ended.
     */
    private void sendResult(final Context context) {
        final YoutubeTestData result = testData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = "Failed";
                try {
                    String timestamp = AppUtils.getCurrentTimestampMillis();
                    List<NetworkData> networkDataList = new ArrayList<>();
                    NetworkData networkData = NetworkMonitor.buildNetworkData();
                    networkData.setTag(EventManager.getStatus());
                    networkDataList.add(networkData);
                    List<WifiData> wifiDataList = new ArrayList<>();
                    WifiData wifiData = NetworkMonitor.buildWifiData();
                    if (wifiData != null) {
                        wifiData.setTag(EventManager.getStatus());
                        wifiDataList.add(wifiData);
                    }
                    EventData event = EventData.createEventDataNoID(context, "YOUTUBE_TEST", new PositionData(), timestamp, null, !wifiDataList.isEmpty());
                    Map<String, String> responseMap = HttpUtil.postTestData(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", event, result, networkDataList, wifiDataList, EventManager.generateWindowGraph(context, "YOUTUBE_TEST", timestamp), AppUtils.getPrefString(context, "idClient"));
                    if ("200".equals(responseMap.get("codeResponse")) && responseMap.get("bodyResponse") != null
                            && "SUCCESS".equals(new Gson().fromJson(responseMap.get("bodyResponse"), ServerResponseBody.class).getResponse())) {
                        status = "Completed";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Intent testCompleted = new Intent("TEST_COMPLETED").putExtra("STATUS", status);
                if (status.equals("Completed")) {
                    testCompleted.putExtra("TEST_RESULT", result);
                }
                final String shownStatus = status;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText("YouTube test " + shownStatus.toLowerCase(Locale.ENGLISH));
                        context.sendBroadcast(testCompleted);
                    }
                });
            }
        }).start();
    }
}
