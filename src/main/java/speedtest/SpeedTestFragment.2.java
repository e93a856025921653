package speedtest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.AddCellActivity;
import com.mitavan.smartagentpro.models.CompactNetworkDataTest;
import com.mitavan.smartagentpro.models.ServerResponseExtra;
import com.mitavan.smartagentpro.models.SpeedTestResult;
import com.mitavan.smartagentpro.services.NetworkMonitor;

public class SpeedTestFragment extends Fragment {
    private static final String TAG = SpeedTestFragment.class.getSimpleName();

    private TextView jitterTextView;
    private String downloadSpeedText;
    private String uploadSpeedText;
    private String pingResult;
    private final int accentColor;
    private final int fileLimit;

    private HttpUploadTask2 uploadTask;

    /**
     * Builds and shows the result dialog for one finished test. The download result, upload result
     * and speed-test data must all be non-null, because each is dereferenced without a check.
     * downloadSpeedText, uploadSpeedText and jitterTextView must be set before this runs.
     */
    private void showSpeedTestResultPopup(final ServerResponseExtra response) {
        final CompactNetworkDataTest downloadResult = response.getCompactNetworkDataDownload();
        final CompactNetworkDataTest uploadResult = response.getCompactNetworkDataUpload();
        final SpeedTestResult speedTestResult = response.getSpeedTestData();

        // speedTestResult must be non-null here, since toString is called without a check.
        Log.d(TAG, "showSpeedTestResultPopup: SPEED TEST DATE RESULT: " + speedTestResult.toString());

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        // The dialog is created before its view exists so the OK listener can close over it. The
        // view is attached at setView just before show.
        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View popupView;

        // Switching on a String throws NullPointerException if the name is null. Matching is exact
        // and case-sensitive, so any other spelling falls to the default layout.
        String mNetworkName = NetworkMonitor.getSimNetworkName();

        // Pick the popup layout matching the current operator
        switch (mNetworkName) {
            case "WIND":
            case "WINDTRE":
            case "3 ITA":
                popupView = inflater.inflate(R.layout.popup_speed_result_wind, null);
                break;
            case "Orange/Sonatel":
                popupView = inflater.inflate(R.layout.popup_speed_result_sonatel, null);
                break;
            case "TIGO/Sentel GSM":
                popupView = inflater.inflate(R.layout.popup_speed_result_tigo, null);
                break;
            case "Expresso/Sudatel":
                popupView = inflater.inflate(R.layout.popup_speed_result_expresso, null);
                break;
            case "Zain":
                popupView = inflater.inflate(R.layout.popup_speed_result_zain, null);
                break;
            case "Movistar":
                popupView = inflater.inflate(R.layout.popup_speed_result_movistar, null);
                break;
            case "Turk Telekom":
                popupView = inflater.inflate(R.layout.popup_speed_result_turktelekom, null);
                break;
            case "Turkcell":
                popupView = inflater.inflate(R.layout.popup_speed_result_turkcell, null);
                break;
            case "Vodafone":
            case "Vodafone-Telsim":
                popupView = inflater.inflate(R.layout.popup_speed_result_vodafone, null);
                break;
            case "Vivacom":
                popupView = inflater.inflate(R.layout.popup_speed_result_vivacom, null);
                break;
            case "Iliad":
                popupView = inflater.inflate(R.layout.popup_speed_result_iliad, null);
                break;
            case "TIM":
                popupView = inflater.inflate(R.layout.popup_speed_result_tim, null);
                break;
            case "Fastweb":
                popupView = inflater.inflate(R.layout.popup_speed_result_fastweb, null);
                break;
            case "POSTE MOBILE":
                popupView = inflater.inflate(R.layout.popup_speed_result_postemobile, null);
                break;
            default:
                popupView = inflater.inflate(R.layout.popup_speed_result, null);
                break;
        }


        // Every layout in the switch must define these same ids, including the Vodafone-named
        // ones. A missing id gives null here and then a NullPointerException at the first use.
        final TextView pingTextResult = popupView.findViewById(R.id.pingVodafone);
        final TextView downloadTextResult = popupView.findViewById(R.id.downloadVodafone);
        final TextView uploadTextResult = popupView.findViewById(R.id.uploadVodafone);
        final TextView jitterTextResult = popupView.findViewById(R.id.jitter_textView);

        TableLayout tableLayoutResult = popupView.findViewById(R.id.tableResult);
        final TextView textViewDL = popupView.findViewById(R.id.technologyDL);
        final TextView textViewUL = popupView.findViewById(R.id.technologyUL);
        final TextView textViewResultDL = popupView.findViewById(R.id.speedResultDL);
        final TextView textViewResultUL = popupView.findViewById(R.id.speedResultUL);
        final TextView pollutionDW = popupView.findViewById(R.id.pollutionDL);
        final TextView pollutionUP = popupView.findViewById(R.id.pollutionUL);
        final TableRow rowCarrierAggregation = popupView.findViewById(R.id.rowCarrierAggregation);
        final TextView carrierAggregationDownload = popupView.findViewById(R.id.carrierAggregationDL);
        final TextView carrierAggregationUpload = popupView.findViewById(R.id.carrierAggregationUL);
        final TextView sitenameDL = popupView.findViewById(R.id.nameSiteDL);
        final TextView sitenameUL = popupView.findViewById(R.id.nameSiteUL);
        final TextView noteDwTxt = popupView.findViewById(R.id.noteDw);
        final TextView noteUpTxt = popupView.findViewById(R.id.noteUp);
        final TextView distanceDL = popupView.findViewById(R.id.distanceDL);
        final TextView distanceUL = popupView.findViewById(R.id.distanceUL);
        final TextView cellDownload = popupView.findViewById(R.id.cellNumberDL);
        final TextView cellUpload = popupView.findViewById(R.id.cellNumberUL);

        final TableRow rowRSRPsnr = popupView.findViewById(R.id.rowRSRPsnr);
        final TableRow rowRSCP = popupView.findViewById(R.id.rowRSCP);
        final TextView rsrpsnrDL = popupView.findViewById(R.id.RSRPsnrDL);
        final TextView rsrpsnrUL = popupView.findViewById(R.id.RSRPsnrUL);
        final TextView rscpDL = popupView.findViewById(R.id.RSCPvodaDL);
        final TextView rscpUL = popupView.findViewById(R.id.RSCPvodaUL);

        Button shareButton = popupView.findViewById(R.id.buttonVodafoneSHARE);
        Button okButton = popupView.findViewById(R.id.buttonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The text button and the image button both trigger the same share action.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        });

        ImageButton shareImageButton = popupView.findViewById(R.id.imageButtonVodafoneShare);
        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        });


        pingTextResult.setText(pingResult);
        // Only the exact text "0 Mbps" is shown as "- Mbps". "0.0 Mbps" or any other zero form
        // passes through unchanged. The upload text gets no such replacement.
        if (downloadSpeedText.equals("0 Mbps")) {
            downloadTextResult.setText("- Mbps");
        } else {
            downloadTextResult.setText(downloadSpeedText);
        }
        uploadTextResult.setText(uploadSpeedText);
        // This copies whatever the jitter view shows at the moment the popup opens.
        jitterTextResult.setText(jitterTextView.getText());

        // The four branches cover every pairing, and LTE-A counts as LTE. When download has a net
        // type, upload's net type is dereferenced too, so it must be non-null. In mixed pairings
        // both rows stay, and the side that does not apply is filled with a single space.
        if (downloadResult.getNetType() != null) {
            if ((downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A"))
                    && (uploadResult.getNetType().equals("LTE") || uploadResult.getNetType().equals("LTE-A"))) {
                tableLayoutResult.removeView(rowRSCP);
                rsrpsnrDL.setText(downloadResult.getAvgLteRsrp() + "  /  " + downloadResult.getAvgLteSnr());
                rsrpsnrUL.setText(uploadResult.getAvgLteRsrp() + "  /  " + uploadResult.getAvgLteSnr());
            } else if ((downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A"))
                    && !(uploadResult.getNetType().equals("LTE") || uploadResult.getNetType().equals("LTE-A"))) {
                rsrpsnrDL.setText(downloadResult.getAvgLteRsrp() + "  /  " + downloadResult.getAvgLteSnr());
                rsrpsnrUL.setText(" ");
                rscpDL.setText(" ");
                rscpUL.setText(uploadResult.getAvgWcdmaRscp() + "  /  " + uploadResult.getAvgWcdmaEcno());
            } else if (!(downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A"))
                    && (uploadResult.getNetType().equals("LTE") || uploadResult.getNetType().equals("LTE-A"))) {
                rsrpsnrDL.setText(" ");
                rsrpsnrUL.setText(uploadResult.getAvgLteRsrp() + "  /  " + uploadResult.getAvgLteSnr());
                rscpDL.setText(downloadResult.getAvgWcdmaRscp() + "  /  " + downloadResult.getAvgWcdmaEcno());
                rscpUL.setText(" ");
            } else if (!(downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A"))
                    && !(uploadResult.getNetType().equals("LTE") || uploadResult.getNetType().equals("LTE-A"))) {
                tableLayoutResult.removeView(rowRSRPsnr);
                rscpDL.setText(downloadResult.getAvgWcdmaRscp() + "  /  " + downloadResult.getAvgWcdmaEcno());
                rscpUL.setText(uploadResult.getAvgWcdmaRscp() + "  /  " + uploadResult.getAvgWcdmaEcno());
            }
        }

        // The carrier aggregation row stays only when a CA download result exists and download is
        // LTE or LTE-A. A non-LTE download removes it again below. A second removeView finds no
        // child and does nothing.
        boolean showCarrierAggregation = speedTestResult.getResultCaDownload() != null;
        if (!showCarrierAggregation)
            tableLayoutResult.removeView(rowCarrierAggregation);

        setResultText(textViewResultDL, speedTestResult.getResultDownload());
        setResultText(textViewResultUL, speedTestResult.getResultUpload());

        if (downloadResult.getNetType() != null) {
            // "plus" has no regex metacharacters, and "+" is literal in a replacement string. So
            // "HSPAplus" becomes "HSPA+".
            textViewDL.setText(downloadResult.getTechnology() + " (" + downloadResult.getNetType().replaceAll("plus", "+") + ")");
        }
        // Colour is set even when net type is null. Black means the technology stayed the same
        // during the test, and grey means it changed.
        if (!downloadResult.isTechnologyChanged()) {
            textViewDL.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        } else {
            textViewDL.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_text));
        }

        if (uploadResult.getNetType() != null) {
            textViewUL.setText(uploadResult.getTechnology() + " (" + uploadResult.getNetType().replaceAll("plus", "+") + ")");
        }
        if (!uploadResult.isTechnologyChanged()) {
            textViewUL.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        } else {
            textViewUL.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_text));
        }

        // Without a threshold the result text stays, but tapping it does nothing.
        if (speedTestResult.getSelectedThDownload() != null) {
            textViewResultDL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: DOWNLOAD");
                    showDownloadThresholdPopup(speedTestResult.getSelectedThDownload(), textViewResultDL);
                }
            });
        }

        // The listener is attached only while the row may still be shown. A later removal for
        // non-LTE leaves it on a detached view.
        if (speedTestResult.getSelectedThCaDownload() != null && showCarrierAggregation) {
            carrierAggregationDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDownloadThresholdPopup2(speedTestResult.getSelectedThCaDownload(), carrierAggregationDownload);
                }
            });
        }

        if (speedTestResult.getSelectedThUpload() != null) {
            textViewResultUL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: UPLOAD");
                    showUploadThresholdPopup(speedTestResult.getSelectedThUpload(), textViewResultUL);
                }
            });
        }

        if (downloadResult.getNetType() != null) {
            if (downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A")) {
                // Pollution uses the 4G or 3G result according to download's net type. When net
                // type is null, the field is left as the layout defines it.
                setResultText(pollutionDW, speedTestResult.getResultPoll4GDownload());
                if (showCarrierAggregation) {
                    setResultText(carrierAggregationDownload, speedTestResult.getResultCaDownload());
                }
            } else {
                setResultText(pollutionDW, speedTestResult.getResultPoll3GDownload());
                tableLayoutResult.removeView(rowCarrierAggregation);
            }
        }

        // The pollution listener depends only on a threshold being present, not on which result
        // filled the field.
        if (speedTestResult.getSelectedThPoll() != null) {
            pollutionDW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: POLLUTION");
                    showPollutionDownloadPopup(speedTestResult.getSelectedThPoll(), pollutionDW);
                }
            });
        }

        // The neighbours button starts hidden. It is shown only when download has a net type and
        // its neighbour info is neither null nor the literal "[]". Only the download side's
        // neighbours are used.
        pollutionUP.setVisibility(View.GONE);
        if (downloadResult.getNetType() != null) {
            if (downloadResult.getNeighboringCellInfo() != null) {
                if (!downloadResult.getNeighboringCellInfo().equals("[]")) {
                    pollutionUP.setVisibility(View.VISIBLE);
                    pollutionUP.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNeighboursPopup(
                                    pollutionUP,
                                    downloadResult.getNeighboringCellInfo().replaceAll("\\\\", ""),
                                    downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A")
                            );
                        }
                    });
                }
            }
        }

        if (downloadResult.getNameSite() != null) {
            // All backslashes are stripped here too. For example, Site\_A becomes Site_A.
            sitenameDL.setText(downloadResult.getNameSite().replaceAll("\\\\", ""));
        } else {
            sitenameDL.setText("n/a");
        }
        if (uploadResult.getNameSite() != null) {
            sitenameUL.setText(uploadResult.getNameSite().replaceAll("\\\\", ""));
        } else {
            sitenameUL.setText("n/a");
        }


        // A null cell id shows "n/a"; an empty string is shown as is.
        if (downloadResult.getIdCell() != null) {
            cellDownload.setText(downloadResult.getIdCell());
        } else {
            cellDownload.setText("n/a");
        }
        if (uploadResult.getIdCell() != null) {
            cellUpload.setText(uploadResult.getIdCell());
        } else {
            cellUpload.setText("n/a");
        }


        // Only the missing case is greyed. A present distance keeps the layout's colour and gets "
        // m" appended, so 250 shows as "250 m".
        if (downloadResult.getSiteDistance() == null) {
            distanceDL.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_text));
            distanceDL.setText("n/a");
        } else {
            distanceDL.setText(downloadResult.getSiteDistance() + " m");
        }

        if (uploadResult.getSiteDistance() == null) {
            distanceUL.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_text));
            distanceUL.setText("n/a");
        } else {
            distanceUL.setText(uploadResult.getSiteDistance() + " m");
        }

        // "Nothing to report" marks an empty note, and a null or empty log leaves it in place.
        // Messages are prefixed and joined by newlines, so A and B give "- A\n- B".
        String noteDw = "Nothing to report";
        if (downloadResult.getErrorLog() != null && !downloadResult.getErrorLog().isEmpty()) {
            for (int i = 0; i < downloadResult.getErrorLog().size(); i++) {
                if (noteDw.equals("Nothing to report")) {
                    noteDw = "- " + downloadResult.getErrorLog().get(i).getMessage();
                } else {
                    noteDw = noteDw + "\n- " + downloadResult.getErrorLog().get(i).getMessage();
                }
            }
        }
        String noteUp = "Nothing to report";
        if (uploadResult.getErrorLog() != null && !uploadResult.getErrorLog().isEmpty()) {
            for (int i = 0; i < uploadResult.getErrorLog().size(); i++) {
                if (noteUp.equals("Nothing to report")) {
                    noteUp = "- " + uploadResult.getErrorLog().get(i).getMessage();
                } else {
                    noteUp = noteUp + "\n- " + uploadResult.getErrorLog().get(i).getMessage();
                }
            }
        }

        // The match is a case-sensitive substring test on the joined notes. A single message
        // containing "CELL" turns the whole note into a tap target for AddCellActivity. The
        // listener reads netType when tapped, so it must be non-null then. For LTE it sends lteEnb
        // and cid; otherwise it sends lac, cid and psc.
        if (noteDw.contains("CELL")) {
            noteDw = noteDw + "\nTap HERE to add cell";
            noteDwTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), AddCellActivity.class);
                    if (downloadResult.getNetType().equals("LTE") || downloadResult.getNetType().equals("LTE-A")) {
                        intent.putExtra("TYPE", "4G");
                        intent.putExtra("lteEnb", downloadResult.getLteEnb());
                        intent.putExtra("cid", downloadResult.getCid());
                    } else {
                        intent.putExtra("TYPE", "3G");
                        intent.putExtra("lac", downloadResult.getLacTac());
                        intent.putExtra("cid", downloadResult.getCid());
                        intent.putExtra("psc", downloadResult.getWcdmaPsc());
                    }
                    startActivity(intent);
                }
            });
        }
        if (noteUp.contains("CELL")) {
            noteUp = noteUp + "\nTap HERE to add cell";
            noteUpTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), AddCellActivity.class);
                    if (uploadResult.getNetType().equals("LTE") || uploadResult.getNetType().equals("LTE-A")) {
                        intent.putExtra("TYPE", "4G");
                        intent.putExtra("lteEnb", uploadResult.getLteEnb());
                        intent.putExtra("cid", uploadResult.getCid());
                    } else {
                        intent.putExtra("TYPE", "3G");
                        intent.putExtra("lac", uploadResult.getLacTac());
                        intent.putExtra("cid", uploadResult.getCid());
                        intent.putExtra("psc", uploadResult.getWcdmaPsc());
                    }
                    startActivity(intent);
                }
            });
        }
        // This must stay after the CELL blocks. Those blocks add the tap hint and listener, and
        // this check then skips server errors entirely once a CELL note exists. A server error
        // containing "CELL" that is appended here gets no tap listener, because that check has
        // already run.
        if (!noteDw.contains("CELL") && speedTestResult.getErrorDownload() != null && !speedTestResult.getErrorDownload().isEmpty()) {
            for (int i = 0; i < speedTestResult.getErrorDownload().size(); i++) {
                if (noteDw.equals("Nothing to report")) {
                    noteDw = "- " + speedTestResult.getErrorDownload().get(i).getMessage();
                } else {
                    noteDw = noteDw + "\n- " + speedTestResult.getErrorDownload().get(i).getMessage();
                }
            }
        }
        if (!noteUp.contains("CELL") && speedTestResult.getErrorUpload() != null && !speedTestResult.getErrorUpload().isEmpty()) {
            for (int i = 0; i < speedTestResult.getErrorUpload().size(); i++) {
                if (noteUp.equals("Nothing to report")) {
                    noteUp = "- " + speedTestResult.getErrorUpload().get(i).getMessage();
                } else {
                    noteUp = noteUp + "\n- " + speedTestResult.getErrorUpload().get(i).getMessage();
                }
            }
        }
        noteDwTxt.setText(noteDw);
        noteUpTxt.setText(noteUp);

        // The no-title feature has to be requested before show() installs the content, or the
        // window rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setView after create() still takes effect, because the view is installed when the dialog
        // is shown.
        dialog.setView(popupView);
        dialog.show();
    }
}
