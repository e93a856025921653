package speedtest;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import app.log.EventLogger;
import app.settings.AppUtils;
import app.settings.HttpUtil;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.NetworkUsageData;
import com.mitavan.smartagentpro.models.PositionData;
import com.mitavan.smartagentpro.models.Score;
import com.mitavan.smartagentpro.models.ScoreFields;
import com.mitavan.smartagentpro.models.ScoreThresholds;
import com.mitavan.smartagentpro.models.ServerResponseBody;
import com.mitavan.smartagentpro.models.SpeedTestData;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.models.WindowSizeGraphContainer;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.TcpDumpService;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import json.JsonMapper;
import permissions.PermissionHelper;

public class SpeedTestFragment extends Fragment {

    private static final String TAG = SpeedTestFragment.class.getSimpleName();

    private TextView pingText;
    private TextView downloadText;
    private TextView uploadText;
    private TextView jitterText;

    private Button beginButton;
    private boolean testRunning;
    private boolean cancelRequested;
    private String eventDescription;
    private String cancelReason;
    private String statusText;

    private ProgressBar progressBar;

    private HttpURLConnection[] downloadConnections;
    private HttpURLConnection[] uploadConnections;

    private boolean[] downloadActive;
    private boolean[] threadDone;

    ServerResponseBody serverResponse;

    private SpeedTestData speedTestData;

    private String direction;

    ImageView needle;

    int downloadBufferSize;

    boolean downloadFinished;
    boolean stopUpload;

    private String pingResult;

    @Override
    public void onResume() {
        super.onResume();

        // Reset the text values in case of multiple
        // tests have been performed.
        pingText.setText("- ms");
        downloadText.setText("- Mbps");
        uploadText.setText("- Mbps");
        jitterText.setText("- ms");

        registerSpeedTestReceiver();

        // Imposta il punto di rotazione dell'ago
        needle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Width and height are 0 until the view is laid out, so the pivot is set from the
                // layout callback. For example, a 100 x 140 px needle pivots at (50, 100).
                needle.setPivotX(needle.getWidth() / 2);
                needle.setPivotY(needle.getHeight() * 0.714285714285714f);
            }
        });

    }

    private boolean dialogShown;

    private final int protocolUdp;
    private final int fileLimit;

    public void stopDownloads() {
        // The flag is set before any disconnect, so it is already true if a disconnect throws and
        // the remaining slots are skipped by the catch.
        downloadFinished = true;
        // This reads fixed slots 0 to 7, so the array must hold at least eight entries. Null slots
        // are skipped.
        try {
            if (downloadConnections[0] != null) {
                downloadConnections[0].disconnect();
            }
            if (downloadConnections[1] != null) {
                downloadConnections[1].disconnect();
            }
            if (downloadConnections[2] != null) {
                downloadConnections[2].disconnect();
            }
            if (downloadConnections[3] != null) {
                downloadConnections[3].disconnect();
            }
            if (downloadConnections[4] != null) {
                downloadConnections[4].disconnect();
            }
            if (downloadConnections[5] != null) {
                downloadConnections[5].disconnect();
            }
            if (downloadConnections[6] != null) {
                downloadConnections[6].disconnect();
            }
            if (downloadConnections[7] != null) {
                downloadConnections[7].disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public void stopUploads() {
        // This reads slots 0 to 3 with no catch. A shorter or null array throws to the caller
        // after stopUpload has already been set.
        stopUpload = true;
        if (uploadConnections[0] != null) {
            uploadConnections[0].disconnect();
        }
        if (uploadConnections[1] != null) {
            uploadConnections[1].disconnect();
        }
        if (uploadConnections[2] != null) {
            uploadConnections[2].disconnect();
        }
        if (uploadConnections[3] != null) {
            uploadConnections[3].disconnect();
        }
    }




    /* Ritorna vero quando i thread di download sono terminati. */
    public boolean isDownloadIdle() {
        // This is true only when all eight flags are false. The array must hold at least eight
        // entries.
        return !downloadActive[0] && !downloadActive[1] && !downloadActive[2] && !downloadActive[3] && !downloadActive[4] && !downloadActive[5] && !downloadActive[6] && !downloadActive[7];
    }

    /* Ritorna vero quando i thread di upload sono terminati. */
    public boolean isUploadIdle() {
        return !threadDone[0] && !threadDone[1] && !threadDone[2] && !threadDone[3];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private TimerTask txTimer;

    private TcpUploadTask speedTestTask2;


    /**
     * This task samples network, wifi and speed data while testRunning holds, then posts them with
     * the test result. The server outcome becomes a status string that onPostExecute handles.
     */
    private class ResultSubmitTask extends AsyncTask<Void, Void, String> {

        private Context context;

        private String label;
        // Time of test, shared with EventData
        private String deviceId;
        private String supportReason;
        private PositionData position;

        private List<NetworkData> networkDataList;
        private List<WifiData> wifiDataList;
        private List<NetworkUsageData> speedSamples;

        Exception lastException;
        Map<String, String> serverResponseMap;

        // -----------------------------------------------------------------------------------------
        // Constructor and life-cycle
        // -----------------------------------------------------------------------------------------
        public ResultSubmitTask(Context context, String label, String supportReason) {
            this.context = context;
            this.label = label;
            this.deviceId = AppUtils.getCurrentTimestampMillis();
            this.supportReason = supportReason;
            this.position = new PositionData();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag is cleared at the start so a cancel from an earlier run does not end this
            // collection loop at once.
            cancelRequested = false;
            // New lists are made on every run so samples from a previous test are never submitted
            // again.
            networkDataList = new ArrayList<>();
            wifiDataList = new ArrayList<>();
            speedSamples = new ArrayList<>();

            // Capture starts only when the preference is set, but doInBackground always calls
            // disableCapture.
            if ( AppUtils.getPrefBoolean(context, "tcp_window_enabled") ) {
                TcpDumpService.enableCapture();
            }
            Log.d(TAG, "[CollectDataAndTestResultTask] - onPreExecute: " + label + " (" + deviceId + ")");
            // Clear graph view at every test beginning
            getActivity().sendBroadcast(new Intent("RESET_GRAPH"));
        }

        @Override
        protected String doInBackground(Void... params) {
            final int INTERVAL_SHORT = 500;
            String serverReturnValue = null;

            // Start collecting data
            // Stop when the test ends or is cancelled
            while (testRunning && !cancelRequested) {
                Log.v(TAG, "[CollectDataAndTestResultTask] - doInBackground: add NetworkData (" + networkDataList.size() + ") & WifiData (" + wifiDataList.size() + ")");
                NetworkData networkData = NetworkMonitor.buildNetworkData();
                networkData.setTag(EventManager.getStatus());
                networkDataList.add(networkData);
                WifiData wifiData = NetworkMonitor.buildWifiData();
                // buildWifiData may return null. In that case no wifi entry is added, so the wifi
                // list can end up shorter than the network list.
                if (wifiData != null) {
                    wifiData.setTag(EventManager.getStatus());
                    wifiDataList.add(wifiData);
                }
                for (int a = 0; a < 2; a++) {
                    try {
                                // Rates are divided by 1,000,000, so 25,000,000 becomes 25.0. Two
                                // samples are taken per outer pass, 500 ms apart.
                                NetworkUsageData speedSampleTx = new NetworkUsageData(
                                        NetSpeedService.getDownloadRate() / 1000000.0d,
                                        NetSpeedService.getUploadRate() / 1000000.0d,
                                        NetworkMonitor.getConnectionType(),
                                        direction);
                            speedSamples.add(speedSampleTx);

                        Thread.sleep(INTERVAL_SHORT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            // Disable tcpdump capture
            TcpDumpService.disableCapture();
            Log.d(TAG, "[CollectDataAndTestResultTask] - doInBackground: STOP COLLECTING DATA");

            // A cancelled run skips the post entirely. onPostExecute then logs a failed event
            // using statusText.
            if (cancelRequested) {
                return "CANCELLED";
            }

            // The list is never null here. The flag only tells EventData whether any wifi sample
            // was taken.
            boolean makeWifiData = wifiDataList != null && !wifiDataList.isEmpty();
            EventData eventData = EventData.createEventDataNoID(context, label, position, deviceId, eventDescription, makeWifiData);
            WindowSizeGraphContainer container = null;
            // A failure to build the window graph does not stop the submission. The container
            // stays null and is posted as null.
            try {
                //Genera la serie dei dati dell tcp sequence number
                container = EventManager.generateWindowGraph(context, label, deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                Log.e(TAG, "[CollectDataAndTestResultTask] - doInBackground: dentro il try di invio");

                AppUtils.setVisibilityOnUiThread(progressBar, View.VISIBLE);
                AppUtils.setTextOnUiThread(beginButton, "Sending Result...\nHold Button to stop");

                // The stored base URL is joined directly to the path, so it must end with a slash.
                final String urlServer = AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php";

                serverResponseMap = HttpUtil.postTestDataWithUsage(urlServer, eventData, speedTestData,
                        networkDataList, wifiDataList, container, AppUtils.getPrefString(context, "idClient"),
                        speedSamples);



                // Outcome mapping: no codeResponse gives SERVER_ERROR_RESPONSE_CODE_NULL, and a
                // code other than "200" gives SERVER_FAIL. A 200 with no body gives
                // SERVER_FAIL_EMPTY_BODY. A 200 with a body returns whatever the body's response
                // field holds, which may itself be null. A null map throws here and ends as
                // SERVER_ERROR.
                if (serverResponseMap.get("codeResponse") != null ) {
                    if ( serverResponseMap.get("codeResponse").equals("200") ) {
                        Log.e(TAG, "[CollectDataAndTestResultTask] - doInBackground: SEVER RICEVE OK 200");
                        String bodyResponse = serverResponseMap.get("bodyResponse");
                        if (bodyResponse != null) {
                            serverResponse = new JsonMapper().fromJson(bodyResponse, ServerResponseBody.class);
                            serverReturnValue = serverResponse.getResponse();
                        } else {
                            serverReturnValue = "SERVER_FAIL_EMPTY_BODY";
                        }
                    } else {
                        serverReturnValue = "SERVER_FAIL";
                    }
                } else {
                    serverReturnValue = "SERVER_ERROR_RESPONSE_CODE_NULL";
                }

            } catch (Exception e) {
                // Handle any exceptions that occur during the post.
                Log.e(TAG, "SendResultTask: doInBackground: EXCEPTION");
                e.printStackTrace();
                // serverResponseMap may still be null here if HttpUtil threw before returning.
                lastException = e;
                serverReturnValue = "SERVER_ERROR";
            }

            return serverReturnValue;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            try {
                // A null status comes from a 200 response whose body has no response value. Only
                // the idle UI is restored; no TEST_COMPLETED broadcast is sent.
                if (status == null) {
                    Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = NULL");
                    showIdleUi();
                    return;
                }

                progressBar.setVisibility(View.INVISIBLE);

                Log.d(TAG, "[CollectDataAndTestResultTask] - onPostExecute: RESULT = " + status.toString());
                // Any status not listed here falls to default and is broadcast as Failed.
                switch ((String) status) {
                    case "SUCCESS":
                        Log.i(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SUCCESS");

                        // In caso di score da mostrare
                        if (serverResponse.getExtra() != null && serverResponse.getExtra().getResponse() != null) {

                                String idLicense = AppUtils.getPrefString(getActivity(), "ID_LICENSE");

                                int notificaTwo = 301;

                                int notificaThree = 302;

                                // For any licence other than "23", a popup depends on the server's
                                // extra code. For "23", the score is computed locally from the
                                // measured speeds.
                                if (!"23".equals(idLicense)) {

                                    // Mostra il popup solo se il dialog non è già stato mostrato
                                    if (serverResponse.getExtra().getResponse().equals(String.valueOf(notificaTwo))
                                            && !PermissionHelper.isDialogSuppressed(getActivity())
                                            && !PermissionHelper.isDialogPending(getActivity())
                                            && !dialogShown){
                                        dialogShown = false;
                                        try {
                                            showSpeedTestResultPopup(serverResponse.getExtra());

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (serverResponse.getExtra().getResponse().equals(String.valueOf(notificaThree))
                                            && !PermissionHelper.isDialogSuppressed(getActivity())
                                            && !PermissionHelper.isDialogPending(getActivity())
                                            && !dialogShown){
                                        dialogShown = false;
                                        try {
                                            showSpeedTestResultPopup2(serverResponse.getExtra());

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {


                                    // Mostra il popup solo se il dialog non è già stato mostrato
                                    if (!PermissionHelper.isDialogSuppressed(getActivity())
                                        && !PermissionHelper.isDialogPending(getActivity())
                                        && !dialogShown) {
                                    dialogShown = false;
                                    // Score to be shown
                                    ScoreFields score = new JsonMapper().fromJson(AppUtils.getPrefString(getActivity(), "score_thresholds"), ScoreThresholds.class).getSPEED_TEST();

                                    int scoreDownload = 0;
                                    int scoreUpload = 0;
                                    List<Score> downloadScores = new ArrayList<>();
                                    List<Score> uploadScores = new ArrayList<>();

                                    // Wifi mode: choose wifi score threshold lists
                                    if (NetworkMonitor.isWifiConnected()) {
                                        downloadScores = score.getDownloadSpeed_wifi();
                                        uploadScores = score.getUploadSpeed_wifi();

                                        // Mobile mode: choose mobile score threshold lists
                                    } else {
                                        downloadScores = score.getDownloadSpeed_mobile();
                                        uploadScores = score.getUploadSpeed_mobile();
                                    }

                                    // Find current download score
                                    for (Score scoreDownl : downloadScores) {
                                        if (Double.parseDouble(speedTestData.getDownloadSpeed()) >= scoreDownl.getMin() && Double.parseDouble(speedTestData.getDownloadSpeed()) < scoreDownl.getMax()) {
                                            scoreDownload = scoreDownl.getScore();
                                            break;
                                        }
                                    }

                                    // Find current upload score
                                    for (Score scoreUpl : uploadScores) {
                                        if (Double.parseDouble(speedTestData.getUploadSpeed()) >= scoreUpl.getMin() && Double.parseDouble(speedTestData.getUploadSpeed()) < scoreUpl.getMax()) {
                                            scoreUpload = scoreUpl.getScore();

                                            break;
                                        }
                                    }

                                    // Integer division truncates, so scores of 7 and 8 average to
                                    // 7.
                                    int scoreAVG = (scoreDownload + scoreUpload) / 2;

                                    AppUtils.showScorePopup(getActivity(), "Speed Test Result", scoreAVG,
                                            "Download Speed", scoreDownload, "Upload Speed", scoreUpload, null, -1,
                                            Double.parseDouble(speedTestData.getDownloadSpeed()), true);



                                }
                            }
                        }

                        // This is sent for every SUCCESS, whether or not a popup was shown.
                        Intent intent = new Intent("TEST_COMPLETED");
                        intent.putExtra("STATUS", "Completed");
                        intent.putExtra("TEST_RESULT",speedTestData);
                        context.sendBroadcast(intent); // Notifica il completamento del test
                        break;

                    case "SERVER_FAIL":
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL ");
                        // RISULTATO TEST NON INVIATO CORRETTAMENTE AL SERVER
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        String errorEvents = "Server Error - Fail to receive test data";
                        if (serverResponseMap != null) {
                            errorEvents += " (codeResponse: " + serverResponseMap.get("codeResponse") + ")";
                        }

                        // Log event FAILED
                        EventLogger.insertFailedEvent(getActivity(), label, deviceId, errorEvents, networkDataList, wifiDataList);
                        break;

                    // ---------------------------------------------------------------------------------
                    // DATA NOT RECEIVED (SERVER DOES NOT ANSWER)
                    // ---------------------------------------------------------------------------------
                    case "SERVER_ERROR_RESPONSE_CODE_NULL":
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR_RESPONSE_CODE_NULL ");
                        // Unlike the other failure cases, this one reports "Completed" and
                        // attaches the result. The unsent data is then stored as a missed event.
                        Intent intent1 = new Intent("TEST_COMPLETED");
                        intent1.putExtra("STATUS", "Completed");
                        intent1.putExtra("TEST_RESULT",speedTestData);
                        getActivity().sendBroadcast(intent1);
                        // RISULTATO TEST NON INVIATO CORRETTAMENTE AL SERVER

                        // --------------------------------------------------------------
                        // Log missed data
                        // --------------------------------------------------------------
                        if (serverResponseMap != null) {
                            long idx = EventLogger.insertMissedEvent(context, serverResponseMap.get("phpFile"), serverResponseMap.get("missedEvent"));
                            Log.e(TAG, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + idx);
                        }
                        if (lastException != null) {
                            lastException.toString();
                        }
                        break;


                    case "SERVER_FAIL_EMPTY_BODY":
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL_EMPTY_BODY");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        EventLogger.insertFailedEvent(getActivity(), label, deviceId, "Server Error - Empty body response", networkDataList, wifiDataList);
                        break;

                    case "CANCELLED":
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: CANCELLATO");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        // Log cancel event
                        EventLogger.insertFailedEvent(getActivity(), label, deviceId, statusText, networkDataList, wifiDataList);
                        break;

                    case "ERROR":
                        // ERROR can only come from a parsed body, so serverResponse is set here.
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: STATUS FAIL - " + serverResponse.getCause());
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        // Log error event
                        String errorMessage = "ERROR: " + serverResponse.getCause();
                        EventLogger.insertFailedEvent(getActivity(), label, deviceId, errorMessage, networkDataList, wifiDataList);
                        break;

                    // ---------------------------------------------------------------------------------
                    // EXCEPTION ERROR
                    // ---------------------------------------------------------------------------------
                    case "SERVER_ERROR":
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: SERVER_ERROR ");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        // --------------------------------------------------------------
                        // Log missed data
                        // --------------------------------------------------------------
                        if (serverResponseMap != null) {
                            long idx = EventLogger.insertMissedEvent(context, serverResponseMap.get("phpFile"), serverResponseMap.get("missedEvent"));
                            Log.e(TAG, "onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT ID = " + idx);
                        }
                        if (lastException != null) {
                            lastException.toString();
                        }
                        break;

                    default:
                        Log.e(TAG, "[CollectDataAndTestResultTask] - onPostExecute: ERRORE SCONOSCIUTO");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED").putExtra("STATUS", "Failed"));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs for every status, including after a caught exception.
            showIdleUi();
        }
    }

}
