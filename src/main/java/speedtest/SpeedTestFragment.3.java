package speedtest;

import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.CompactWifiData;
import com.mitavan.smartagentpro.models.NeighbourSpeedResult;
import com.mitavan.smartagentpro.models.NeighbourWifiCompact;
import com.mitavan.smartagentpro.models.ServerResponseExtra;
import com.mitavan.smartagentpro.models.SpeedTestResult;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import java.util.List;
import json.JsonMapper;

/**
 * Fragment that presents speed test results in a dialog and in anchored popups whose layouts
 * follow the SIM operator name.
 */
public class SpeedTestFragment extends Fragment {

    private static final String TAG = SpeedTestFragment.class.getSimpleName();

    private final int fileLimit;
    private Button beginButton;
    private TextView jitterText;                            //jitter
    private String pingResult;                              //ping
    private String downloadSpeedText;                           //download

    private HttpUploadTask2 uploadTask;
    private String uploadSpeedText;                             //upload text
    private final int maxSpeedValue;

    /**
     * Builds the result dialog from the server response plus the ping, download and upload strings
     * and the jitter view this fragment already holds. Both Wi-Fi records in the response must be
     * non-null, or the first getter on them throws.
     */
    private void showSpeedTestResultPopup2(ServerResponseExtra serverResponseExtra) {
        CompactWifiData compactWifiDataDownload = serverResponseExtra.getCompactWifiDataDownload();
        CompactWifiData compactWifiDataUpload = serverResponseExtra.getCompactWifiDataUpload();
        SpeedTestResult speedTestResult = serverResponseExtra.getSpeedTestData();
        Log.d(TAG, "showSpeedTestResultPopup: SPEED TEST DATE RESULT: " + speedTestResult.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        // The dialog is created first and held as final so the OK button's listener can dismiss
        // it.
        final AlertDialog dialog = builder.create();

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.popup_wifi, null);
        TextView ping = (TextView) dialogView.findViewById(R.id.pingVodafone);
        TextView download = (TextView) dialogView.findViewById(R.id.downloadVodafone);
        TextView upload = (TextView) dialogView.findViewById(R.id.uploadVodafone);
        TextView jitter = (TextView) dialogView.findViewById(R.id.jitter_textView);
        TextView ssidDL = (TextView) dialogView.findViewById(R.id.ssidDL);
        TextView ssidUL = (TextView) dialogView.findViewById(R.id.ssidUL);
        TextView linkSpeedDL = (TextView) dialogView.findViewById(R.id.linkSpeedDL);
        TextView linkSpeedUL = (TextView) dialogView.findViewById(R.id.linkSpeedUL);
        TextView rssiDL = (TextView) dialogView.findViewById(R.id.rssiDL);
        TextView rssiUL = (TextView) dialogView.findViewById(R.id.rssiUL);
        TextView channelDL = (TextView) dialogView.findViewById(R.id.channelDL);
        TextView channelUL = (TextView) dialogView.findViewById(R.id.channelUL);
        TextView frequencyDL = (TextView) dialogView.findViewById(R.id.frequencyDL);
        TextView frequencyUL = (TextView) dialogView.findViewById(R.id.frequencyUL);
        TextView bandwidthDL = (TextView) dialogView.findViewById(R.id.bandwidthDL);
        TextView bandwidthUL = (TextView) dialogView.findViewById(R.id.bandwidthUL);
        TextView ssid = (TextView) dialogView.findViewById(R.id.neigh_wifi_ssid);
        TextView rssi = (TextView) dialogView.findViewById(R.id.neigh_wifi_rssi);
        TextView channel = (TextView) dialogView.findViewById(R.id.neigh_wifi_channel);
        TextView frequency = (TextView) dialogView.findViewById(R.id.neigh_wifi_frequency);
        TextView bandwidth = (TextView) dialogView.findViewById(R.id.neigh_wifi_bandwidth);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOK);


        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        Button buttonShare = (Button) dialogView.findViewById(R.id.buttonVodafoneSHARE);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareResult();
            }
        });

        ImageButton ibShare = (ImageButton) dialogView.findViewById(R.id.imageButtonVodafoneShare);
        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareResult();
            }
        });

        ping.setText(pingResult);


        // Only the exact text "0 Mbps" is shown as "- Mbps". A value formatted another way, such
        // as "0.0 Mbps", passes through unchanged. downloadSpeedText must be non-null here, or
        // equals() throws.
        if (downloadSpeedText.equals("0 Mbps")) {
            download.setText("- Mbps");
        } else
            download.setText(downloadSpeedText);

        upload.setText(uploadSpeedText);
        // Copies whatever the jitter view displays at this moment, not a stored result.
        jitter.setText(jitterText.getText());
        ssidDL.setText(compactWifiDataDownload.getSsid());
        ssidUL.setText(compactWifiDataUpload.getSsid());
        linkSpeedDL.setText(compactWifiDataDownload.getAvgLinkSpeed());
        linkSpeedUL.setText(compactWifiDataUpload.getAvgLinkSpeed());
        rssiDL.setText(compactWifiDataDownload.getAvgRssi());
        rssiUL.setText(compactWifiDataUpload.getAvgRssi());
        channelDL.setText(compactWifiDataDownload.getChannel());
        channelUL.setText(compactWifiDataUpload.getChannel());
        frequencyDL.setText(compactWifiDataDownload.getFrequency());
        frequencyUL.setText(compactWifiDataUpload.getFrequency());
        bandwidthDL.setText(compactWifiDataDownload.getBandwidth());
        bandwidthUL.setText(compactWifiDataUpload.getBandwidth());

        Log.e(TAG, "showSpeedTestResultPopupWifi: " + new JsonMapper().toJson(compactWifiDataDownload.getNeighboringWifiInfo()));

        // The dashes stay only when the neighbour list is null. A non-null empty list replaces
        // them with empty strings, so every column then shows nothing.
        String ssids = "-", rssis = "-", channels = "-", frequencies = "-", bandwidths = "-";
        if(compactWifiDataDownload.getNeighboringWifiInfo() != null) {
            ssids = "";
            rssis = "";
            channels = "";
            frequencies = "";
            bandwidths = "";
            for (int i = 0; i < compactWifiDataDownload.getNeighboringWifiInfo().size(); i++) {
                // The first entry starts each column and later ones get a newline prefix. Two
                // networks A and B give "A\nB", with no leading or trailing break, so all five
                // columns keep one row per network.
                if (i == 0) {
                    ssids = compactWifiDataDownload.getNeighboringWifiInfo().get(i).getSsid();
                    // The + "" turns the first value into a String. Later rows get that from the
                    // "\n" prefix.
                    rssis = compactWifiDataDownload.getNeighboringWifiInfo().get(i).getRssi() + "";
                    channels = compactWifiDataDownload.getNeighboringWifiInfo().get(i).getChannel();
                    frequencies = compactWifiDataDownload.getNeighboringWifiInfo().get(i).getFrequency() + "";
                    bandwidths = compactWifiDataDownload.getNeighboringWifiInfo().get(i).getBandwidth();
                } else {
                    ssids += "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(i).getSsid();
                    rssis += "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(i).getRssi();
                    channels += "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(i).getChannel();
                    frequencies += "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(i).getFrequency();
                    bandwidths += "\n" + compactWifiDataDownload.getNeighboringWifiInfo().get(i).getBandwidth();
                }
            }
        }
        ssid.setText(ssids);
        rssi.setText(rssis);
        channel.setText(channels);
        frequency.setText(frequencies);
        bandwidth.setText(bandwidths);

        // Must come before show(), because a window feature can't be requested once the dialog's
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Shows up to five neighbouring cells from a JSON array below target. isLTE chooses between
     * the 3G columns (PSC, RSCP, Ec/No, UARFCN) and the LTE columns (PCI, RSRP, RSRQ, EARFCN).
     */
    private void showNeighboursPopup(View target, String neighbours, boolean isLTE) {
        View popup = null;
        // Picks the layout by SIM operator name. Several names share one layout, and any unlisted
        // name gets the generic one. A String switch throws if the name is null.
        switch (NetworkMonitor.getSimNetworkName()){

            case "Vodafone":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_vodafone, null);
                break;
            case "Orange/Sonatel":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_sonatel, null);
                break;
            case "TIGO/Sentel GSM":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_tigo, null);
                break;
            case "Expresso/Sudatel":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_expresso, null);
                break;
            case "Movistar":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_movistar, null);
                break;
            case "TIM":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_tim, null);
                break;
            case "WIND":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_wind, null);
                break;
            case "Zain":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_zain, null);
                break;
            case "3 ITA":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_wind, null);
                break;
            case "Iliad":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_iliad, null);
                break;
            case "Vodafone-Telsim":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_vodafone, null);
                break;
            case "Turkcell":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_tigo, null);
                break;
            case "Fastweb":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_fastweb, null);
                break;
            case "POSTE MOBILE":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_postemobile, null);
                break;
            case "Turk Telekom":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_tigo, null);
                break;
            case "Vivacom":
                popup = View.inflate(getActivity(), R.layout.popup_neighbours_vivacom, null);
                break;
            default:
                popup = View.inflate(getActivity(), R.layout.popup_neighbours, null);
        }

        TextView labelPci = (TextView) popup.findViewById(R.id.neigh_column_label_pci_psc);
        TextView labelRsrp = (TextView) popup.findViewById(R.id.neigh_column_label_rsrp_rscp);
        TextView labelRsrq = (TextView) popup.findViewById(R.id.neigh_column_label_rsrq_ecno);
        TextView labelRssi = (TextView) popup.findViewById(R.id.neigh_column_label_rssi_frequency3g);
        TextView labelBand = (TextView) popup.findViewById(R.id.neigh_column_label_band);
        TextView pci = (TextView) popup.findViewById(R.id.neigh_column_pci_psc);
        TextView rsrp = (TextView) popup.findViewById(R.id.neigh_column_rsrp_rscp);
        TextView rsrq = (TextView) popup.findViewById(R.id.neigh_column_rsrq_ecno);
        TextView rssi = (TextView) popup.findViewById(R.id.neigh_column_rssi_frequency3g);
        TextView band = (TextView) popup.findViewById(R.id.neigh_column_band);

        // Rewrites the hyphenated average keys to their unhyphenated form before parsing. The
        // replacement runs over the whole text, so a value containing one of these strings changes
        // too. The patterns hold no regex metacharacters, so replaceAll matches them literally.
        String neighbours_ = neighbours.replaceAll("Avg-RSCP", "AvgRSCP").replaceAll("Avg-ECNO", "AvgECNO").replaceAll("Avg-RSRP", "AvgRSRP").replaceAll("Avg-RSRQ", "AvgRSRQ").replaceAll("Avg-RSSI", "AvgRSSI");
        Log.d(TAG, "showThresholdPopup_neighbours: " + neighbours_);
        // The anonymous TypeToken subclass keeps the List element type that erasure would drop, so
        // entries come back as NeighbourSpeedResult. The input must be a JSON array, because a
        // null result throws at size() below.
        List<NeighbourSpeedResult> speedTestNeighbours = new JsonMapper().fromJson(neighbours_, new TypeToken<List<NeighbourSpeedResult>>() {
        }.getType());

        if(!isLTE) {
            String psc = "", avgRscp = "", avgEcno = "", uarfccn = "", bands = "";


            // At most the first five neighbours are listed and the rest are dropped. An empty list
            // leaves every column empty.
            for (int i = 0; i < 5 && i < speedTestNeighbours.size(); i++) {
                if (i == 0) {
                    psc = speedTestNeighbours.get(i).getPSC();
                    avgRscp = speedTestNeighbours.get(i).getAvgRSCP();
                    avgEcno = speedTestNeighbours.get(i).getAvgECNO();
                    uarfccn = speedTestNeighbours.get(i).getUARFCN();
                    bands = speedTestNeighbours.get(i).getBand();
                } else {
                    psc += "\n" + speedTestNeighbours.get(i).getPSC();
                    avgRscp += "\n" + speedTestNeighbours.get(i).getAvgRSCP();
                    avgEcno += "\n" + speedTestNeighbours.get(i).getAvgECNO();
                    uarfccn += "\n" + speedTestNeighbours.get(i).getUARFCN();
                    bands += "\n" + speedTestNeighbours.get(i).getBand();
                }
            }
            // The band label is never set in either branch, so it always keeps the layout's own
            // text.
            labelPci.setText("PSC");
            labelRsrp.setText("Avg.\nRSCP");
            labelRsrq.setText("Avg.\nECNO");
            labelRssi.setText("UARFCN");

            pci.setText(psc);
            rsrp.setText(avgRscp);
            rsrq.setText(avgEcno);
            rssi.setText(uarfccn);
            band.setText(bands);
        }
        else{

            // For LTE only the frequency column label changes. The other labels keep the text from
            // the inflated layout.
            labelRssi.setText("EARFCN");

            String cid = "", avgRSRP = "", avgRSRQ = "", earfcn = "", bands = "";

            for (int i = 0; i < 5 && i < speedTestNeighbours.size(); i++) {
                if (i == 0) {
                    cid = speedTestNeighbours.get(i).getPCI();
                    avgRSRP = speedTestNeighbours.get(i).getAvgRSRP();
                    avgRSRQ = speedTestNeighbours.get(i).getAvgRSRQ();
                    earfcn = speedTestNeighbours.get(i).getEARFCN();
                    bands = speedTestNeighbours.get(i).getBand();
                } else {
                    cid += "\n" + speedTestNeighbours.get(i).getPCI();
                    avgRSRP += "\n" + speedTestNeighbours.get(i).getAvgRSRP();
                    avgRSRQ += "\n" + speedTestNeighbours.get(i).getAvgRSRQ();
                    earfcn += "\n" + speedTestNeighbours.get(i).getEARFCN();
                    bands += "\n" + speedTestNeighbours.get(i).getBand();
                }
            }

            pci.setText(cid);
            rsrp.setText(avgRSRP);
            rsrq.setText(avgRSRQ);
            rssi.setText(earfcn);
            band.setText(bands);

        }

        final PopupWindow popupWindow = new PopupWindow(popup, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is what lets outside touches and Back close the popup on older
        // platform versions. Focusable lets it receive key events.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });


        // Offsets are in pixels from the target's bottom-left corner, moving the popup 350 left
        // and 10 down.
        popupWindow.showAsDropDown(target, -350, 10);
    }

    /**
     * Shows the download thresholds for the reported technology below lllThresholdsDownload, using
     * the same operator-based layout choice as the neighbours popup.
     */
    private void showDownloadThresholdPopup(SpeedTestResult.ThresholdDownload thresholdDownload, final View lllThresholdsDownload) {

        // A null threshold shows no popup at all.
        if (thresholdDownload != null) {
            Log.i(TAG, "showThresholdPopup_speedResultDL: " + thresholdDownload.toString());
            View popup = null;
            switch (NetworkMonitor.getSimNetworkName()) {

                case "Vodafone":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Orange/Sonatel":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_sonatel, null);
                    break;
                case "TIGO/Sentel GSM":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Expresso/Sudatel":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_expresso, null);
                    break;
                case "Movistar":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_movistar, null);
                    break;
                case "TIM":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tim, null);
                    break;
                case "WIND":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Zain":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_zain, null);
                    break;
                case "3 ITA":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Iliad":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_iliad, null);
                    break;
                case "Vodafone-Telsim":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Turkcell":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Fastweb":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_postemobile, null);
                    break;
                case "Turk Telekom":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Vivacom":
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vivacom, null);
                    break;
                default:
                    popup = View.inflate(getActivity(), R.layout.popup_thresholds_dw, null);
            }
            TextView popupLabel = (TextView) popup.findViewById(R.id.dwThresholdsLabel);
            popupLabel.setText("Download Speed Thresholds");
            TextView systemThresholds = (TextView) popup.findViewById(R.id.DwSystemBandwidth);
            TextView valMinLbl = (TextView) popup.findViewById(R.id.DwThresholdValueMinLabel);
            TextView valMinVal = (TextView) popup.findViewById(R.id.DwThresholdValueMin);
            TextView valMaxLbl = (TextView) popup.findViewById(R.id.DwThresholdValueMaxLabel);
            TextView valMaxVal = (TextView) popup.findViewById(R.id.DwThresholdValueMax);
            TextView threshold1 = (TextView) popup.findViewById(R.id.DwThreshold1);
            TextView threshold2 = (TextView) popup.findViewById(R.id.DwThreshold2);

            // Only "3G" and "4G" fill the value fields. Any other technology leaves them with the
            // layout's text under the fixed heading. getTechnology() must be non-null.
            if (thresholdDownload.getTechnology().equals("3G")) {
                // The same getter feeds the "System" line for 3G and the "Bandwidth" line for 4G,
                // both shown in MHz.
                systemThresholds.setText("System: " + thresholdDownload.getTgTypeDownload() + " MHz");
                valMinLbl.setText("RSCP Min\n(dBm)");
                valMinVal.setText(thresholdDownload.getVal1());
                valMaxLbl.setText("RSCP Max\n(dBm)");
                valMaxVal.setText(thresholdDownload.getVal2());
                threshold1.setText(thresholdDownload.getTh1());
                threshold2.setText(thresholdDownload.getTh2());
            } else if (thresholdDownload.getTechnology().equals("4G")) {
                systemThresholds.setText("Bandwidth: " + thresholdDownload.getTgTypeDownload() + " MHz");
                valMinLbl.setText("SNR Min\n(dB)");
                valMinVal.setText(thresholdDownload.getVal1());
                valMaxLbl.setText("SNR Max\n(dB)");
                valMaxVal.setText(thresholdDownload.getVal2());
                threshold1.setText(thresholdDownload.getTh1());
                threshold2.setText(thresholdDownload.getTh2());
            }

            final PopupWindow popupWindow = new PopupWindow(popup, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow.dismiss();
                }
            });
            // Same anchoring as the neighbours popup, here 200 pixels left and 10 down.
            popupWindow.showAsDropDown(lllThresholdsDownload, -200, 10);
        }
    }

}
