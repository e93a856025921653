package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.material.navigation.NavigationView;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.CompactNetworkDataTest;
import com.mitavan.smartagentpro.models.LatencyTestData;
import com.mitavan.smartagentpro.models.ServerResponseExtra;
import com.mitavan.smartagentpro.models.SpeedTestResult;
import com.mitavan.smartagentpro.services.NetworkMonitor;

/**
 * Activity that shows stored test results in popups, one for latency tests and one for speed
 * tests.
 */
public class TestHistoryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "TestHistoryActivity";

    CheckBox checkBox;

    /**
     * Shows one latency test in a cancellable dialog with a Share button that captures a
     * screenshot.
     */
    private void showLatencyTestPopup(LatencyTestData latencyTestData, int avgLatency) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(TestHistoryActivity.this);
        dialog.setCancelable(true);
        AlertDialog alertDialog = dialog.create();
        LayoutInflater inflater = getLayoutInflater();
        View popup = inflater.inflate(R.layout.popup_test_result_latency, null);

        TextView id = popup.findViewById(R.id.idEvent_textView);
        // Concatenating with "" turns the int into text. Passing the int directly would make
        // setText treat it as a string resource id.
        id.setText(avgLatency + "");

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
        total_time.setText(latencyTestData.getTotalTime() + " sec");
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
}
