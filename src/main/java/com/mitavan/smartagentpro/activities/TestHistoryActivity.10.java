package com.mitavan.smartagentpro.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.navigation.NavigationView;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.Score;
import com.mitavan.smartagentpro.models.ScoreFields;
import com.mitavan.smartagentpro.models.ScoreThresholds;
import com.mitavan.smartagentpro.models.ServerResponseIdleTest;
import com.mitavan.smartagentpro.models.TestHistoryItem;
import com.mitavan.smartagentpro.models.WifiData;
import json.JsonMapper;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestHistoryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    CheckBox checkBoxOther;
    CheckBox checkBoxWhatsAppCall;
    CheckBox checkBoxSpeedTest;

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

    private class HistoryAdapter extends BaseAdapter
    {

        private LayoutInflater inflater = null;

        private List<TestHistoryItem> items;

        public HistoryAdapter(List<TestHistoryItem> items)
        {
            this.items = items;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

    }

}
