package com.mitavan.smartagentpro.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.ServerResponseNetworkGraph;
import com.mitavan.smartagentpro.models.ServerResponseSpeedList;
import com.mitavan.smartagentpro.models.TestHistoryItem;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;

/**
 * Shows a date-filtered test history: a list of timestamps plus one map marker per test, colored
 * by network technology and download speed.
 */
public class TestHistoryActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private GoogleMap map;
    private ListView historyList;
    CheckBox checkBoxSpeedTest,checkBoxOther;
    public static TextView emptyListView;

    /**
     * Map markers keyed by the item's position in the last loaded test list.
     */
    private HashMap<Integer, Marker> cachedItems = new HashMap<>();
    /**
     * True until a load succeeds. While true, the request is capped at 30 tests and the date range
     * is taken from the response.
     */
    private boolean firstLoad = true;
    /**
     * Both stay null until set together. The date range is sent only when neither is null.
     */
    private Calendar startDate = null, endDate = null;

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


            Map<String, String> bodyResponse = null;
            try {


                // The request URL is the stored base URL with "mobile/interface.php" appended, so
                // the stored value must end with a path separator.
                bodyResponse =
                        HttpUtil.postFormParams(serverUrl + "mobile/interface.php", params);
                // Markers are built only on a 200 response. Any other code returns "error <code>",
                // which onPostExecute cannot parse, so the list and map stay unchanged.
                if (bodyResponse.get("codeResponse").equals("200")) {
                    // Map calls must run on the main thread, so this is posted rather than called
                    // from the background thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            map.g();
                        }
                    });
                    ServerResponseSpeedList serverResponse =
                            new Gson().fromJson(bodyResponse.get("bodyResponse"),ServerResponseSpeedList.class);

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
                                                .R0(new Gson().toJson(item))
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
                    return bodyResponse.get("bodyResponse");
                } else {
                    return "error " + bodyResponse.get("codeResponse");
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
                map.j(cam);
                // This is cleared only after the list and camera succeed. A failed first load
                // keeps the 30-test cap and the date initialisation for the next attempt.
                if (firstLoad) firstLoad = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Inner class representing an Adapter that will be used by a ListView
     * in order to display the test history items.
     *
     */

    private class HistoryAdapter extends BaseAdapter {
        private List<TestHistoryItem> items;

        public HistoryAdapter(List<TestHistoryItem> items) {
            this.items = items;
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

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view is assumed to be a TextView, which holds because this adapter
            // creates no other type.
            if (view == null) {
                view = new TextView(TestHistoryActivity.this);
            }
            ((TextView) view).setText(items.get(i).getEventData().getTimestamp());
            return view;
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
            Map<String, String> bodyResponse = null;
            try {
                bodyResponse =
                        HttpUtil.postFormParams(serverUrl + "mobile/interface.php", params);
                // Any status other than 200 returns "error <code>", which onPostExecute skips.
                if (bodyResponse.get("codeResponse").equals("200")) {
                    return bodyResponse.get("bodyResponse");
                } else {
                    return "error " + bodyResponse.get("codeResponse");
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

}
