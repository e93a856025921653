package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.BufferingInfoSpotify;
import com.mitavan.smartagentpro.models.CompactWifiData;
import com.mitavan.smartagentpro.models.FreezingInfo;
import com.mitavan.smartagentpro.models.ServerResponseExtra;
import com.mitavan.smartagentpro.models.SpeedTestResult;
import com.mitavan.smartagentpro.models.SpotifyTestData;
import java.util.List;

public class TestHistoryActivity extends AppCompatActivity
    implements
        NavigationView.OnNavigationItemSelectedListener {

    CheckBox checkBox;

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
    private void showSpotifyTestResultPopup(SpotifyTestData spotifyVideoResult, int itemId) {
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

        value_avgSpeed.setText(spotifyVideoResult.getAvgSpeed() + " Mbps");
        value_avgBuffSpeed.setText(spotifyVideoResult.getAvgBufferingSpeed() + " Mbps");
        value_timeToStart.setText(spotifyVideoResult.getTimeToStart() + " sec");
        value_interBuffTime.setText(spotifyVideoResult.getAvgInterBufferingTime() + " sec");
        // The same string conversion keeps setText from reading the count as a resource id.
        value_buffering.setText("" + spotifyVideoResult.getBufferingNumber());
        value_freezing.setText("" + spotifyVideoResult.getFreezingNumber());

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
        if (spotifyVideoResult.getBufferingInfoList() != null && spotifyVideoResult.getBufferingInfoList().size() > 0) {
            List<BufferingInfoSpotify> bufferingInfoList = spotifyVideoResult.getBufferingInfoList();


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

        if (spotifyVideoResult.getFreezingInfoList() != null && spotifyVideoResult.getFreezingInfoList().size() > 0) {
            List<FreezingInfo> freezingInfoList = spotifyVideoResult.getFreezingInfoList();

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

}
