package com.mitavan.smartagentpro.activities;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.NeighbourSpeedResult;
import com.mitavan.smartagentpro.models.SpeedTestResult;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import java.lang.reflect.Type;
import java.util.List;

import json.JsonMapper;

public class TestHistoryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Shows a popup anchored to viewAnchor with up to five neighbour cells. if4GTech selects LTE
     * columns (PCI, RSRP, RSRQ, EARFCN). Otherwise it shows UMTS columns (PSC, RSCP, ECNO,
     * UARFCN). The layout is chosen by SIM network name.
     */
    private void showNeighboursPopup(View viewAnchor, String allNeighbourCellsResults, boolean if4GTech) {

        View popUpView;

        // A switch on a String throws NullPointerException when the value is null, so
        // getSimNetworkName() must not return null here. Matching is exact and case-sensitive, and
        // any name not listed falls through to the generic popup_neighbours layout.
        switch (NetworkMonitor.getSimNetworkName()){
            case("Vodafone"):
                popUpView= View.inflate(getApplicationContext(), R.layout.popup_neighbours_vodafone, null);
                break;
            case("Vodafone-Telsim"):
                popUpView= View.inflate(getApplicationContext(), R.layout.popup_neighbours_vodafone, null);
                break;
            case ("Orange/Sonatel"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_sonatel, null);
                break;
            case ("Expresso/Sudatel"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_expresso, null);
                break;
            case ("TIGO/Sentel GSM"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_tigo, null);
                break;
            case ("Turkcell"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_tigo, null);
                break;
            case ("Vivacom"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_vivacom, null);
                break;
            case ("Turk Telekom"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_tigo, null);
                break;
            case ("Movistar"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_movistar, null);
                break;
            case ("Zain"):
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_zain, null);
                break;
            case "WIND":
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_wind, null);
                break;
            case "3 ITA":
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_wind, null);
                break;
            case "TIM":
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_tim, null);
                break;
            case "POSTE MOBILE":
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_postemobile, null);
                break;
            case "Fastweb":
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_fastweb, null);
                break;
            case "Iliad":
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours_iliad, null);
                break;
            default:
                popUpView = View.inflate(getApplicationContext(), R.layout.popup_neighbours, null);
                break;
        }

        // Every layout chosen above must define all ten of these ids. A missing id makes
        // findViewById return null, and the later setText call then throws.
        TextView neighLabelPCI = (TextView) popUpView.findViewById(R.id.neigh_column_label_pci_psc);
        TextView neighLabelRSRP = (TextView) popUpView.findViewById(R.id.neigh_column_label_rsrp_rscp);
        TextView neighLabelRSRQ = (TextView) popUpView.findViewById(R.id.neigh_column_label_rsrq_ecno);
        TextView neighLabelFreq = (TextView) popUpView.findViewById(R.id.neigh_column_label_rssi_frequency3g);
        TextView neighLabelBand = (TextView) popUpView.findViewById(R.id.neigh_column_label_band);

        TextView neighValuePCI = (TextView) popUpView.findViewById(R.id.neigh_column_pci_psc);
        TextView neighValueRSRP = (TextView) popUpView.findViewById(R.id.neigh_column_rsrp_rscp);
        TextView neighValueRSRQ = (TextView) popUpView.findViewById(R.id.neigh_column_rsrq_ecno);
        TextView neighValueFreq = (TextView) popUpView.findViewById(R.id.neigh_column_rssi_frequency3g);
        TextView neighValueBand = (TextView) popUpView.findViewById(R.id.neigh_column_band);

        // strip the hyphen from the averaged field names so they match the model's fields
        String gsonStringNeigh = allNeighbourCellsResults;
        // replaceAll takes a regular expression, but these patterns contain no metacharacters and
        // do not overlap, so their order does not matter. allNeighbourCellsResults must be
        // non-null, because this call dereferences it.
        gsonStringNeigh = gsonStringNeigh.replaceAll("Avg-RSCP", "AvgRSCP").replaceAll("Avg-ECNO", "AvgECNO").replaceAll("Avg-RSRP", "AvgRSRP").replaceAll("Avg-RSRQ", "AvgRSRQ").replaceAll("Avg-RSSI", "AvgRSSI");

        Log.d("TestHistoryActivity", "showThresholdPopup_neighbours: " + gsonStringNeigh);
        JsonMapper gson = new JsonMapper();

        Type typeBackhaul = new TypeToken<List<NeighbourSpeedResult>>() {}.getType();
        // The loops below call size() on the result, so the parsed list must not be null.
        List<NeighbourSpeedResult> allneighCellResult = (List<NeighbourSpeedResult>) gson.fromJson(gsonStringNeigh, typeBackhaul);

        if (!if4GTech) {   // if UMTS
            String multiPSC = "";
            String multiAvgRSCP = "";
            String multiAvgECNO = "";
            String multiUARFCN = "";
            String multiBAND = "";

            // Caps the UMTS table at five rows. The first row is assigned without a leading
            // newline, so row i of every column lines up with row i of the others.
            for (int i = 0; i < 5 && i < allneighCellResult.size(); i++) {
                if (i == 0) {
                    multiPSC = allneighCellResult.get(i).getPSC();
                    multiAvgRSCP = allneighCellResult.get(i).getAvgRSCP();
                    multiAvgECNO = allneighCellResult.get(i).getAvgECNO();
                    multiUARFCN = allneighCellResult.get(i).getUARFCN();
                    multiBAND = allneighCellResult.get(i).getBand();

                } else {
                    multiPSC += "\n" + allneighCellResult.get(i).getPSC();
                    multiAvgRSCP += "\n" + allneighCellResult.get(i).getAvgRSCP();
                    multiAvgECNO += "\n" + allneighCellResult.get(i).getAvgECNO();
                    multiUARFCN += "\n" + allneighCellResult.get(i).getUARFCN();
                    multiBAND += "\n" + allneighCellResult.get(i).getBand();
                }
            }

            // The UMTS branch relabels four columns because the same views serve both
            // technologies. The band label is never set and keeps the layout's text.
            neighLabelPCI.setText("PSC");
            neighLabelRSRP.setText("Avg.\nRSCP");
            neighLabelRSRQ.setText("Avg.\nECNO");
            neighLabelFreq.setText("UARFCN");

            neighValuePCI.setText(multiPSC);
            neighValueRSRP.setText(multiAvgRSCP);
            neighValueRSRQ.setText(multiAvgECNO);
            neighValueFreq.setText(multiUARFCN);
            neighValueBand.setText(multiBAND);

        } else { // if 4G LTE
            // Only the frequency label is overwritten in the LTE branch. The PCI, RSRP, RSRQ and
            // band labels keep whatever text the inflated layout defines.
            neighLabelFreq.setText("EARFCN");

            String multiPCI = "";
            String multiAvgRSRP = "";
            String multiAvgRSRQ = "";
            String multiEARFCN = "";
            String multiBAND = "";
            // At most five neighbours are shown, one per line, in list order. For example, three
            // cells with PCI 12, 87 and 301 give "12\n87\n301". An empty list leaves every value
            // column as "".
            for (int i = 0; i < 5 && i < allneighCellResult.size(); i++) {
                if (i == 0) {
                    multiPCI = allneighCellResult.get(i).getPCI();
                    multiAvgRSRP = allneighCellResult.get(i).getAvgRSRP();
                    multiAvgRSRQ = allneighCellResult.get(i).getAvgRSRQ();
                    multiEARFCN = allneighCellResult.get(i).getEARFCN();
                    multiBAND = allneighCellResult.get(i).getBand();
                } else {
                    multiPCI += "\n" + allneighCellResult.get(i).getPCI();
                    multiAvgRSRP += "\n" + allneighCellResult.get(i).getAvgRSRP();
                    multiAvgRSRQ += "\n" + allneighCellResult.get(i).getAvgRSRQ();
                    multiEARFCN += "\n" + allneighCellResult.get(i).getEARFCN();
                    multiBAND += "\n" + allneighCellResult.get(i).getBand();
                }
            }

            neighValuePCI.setText(multiPCI);
            neighValueRSRP.setText(multiAvgRSRP);
            neighValueRSRQ.setText(multiAvgRSRQ);
            neighValueFreq.setText(multiEARFCN);
            neighValueBand.setText(multiBAND);
        }
        final PopupWindow popUpWindow = new PopupWindow(
                (View) popUpView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT
        );

        // The background drawable, together with outside-touchable and focusable, lets a tap
        // outside the popup or the back key close it.
        popUpWindow.setBackgroundDrawable(new BitmapDrawable());
        popUpWindow.setOutsideTouchable(true);
        popUpWindow.setFocusable(true);
        popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popUpWindow.dismiss();
            }
        });
        // The offsets are raw pixels: 350 to the left of the anchor's left edge and 10 below its
        // bottom. The visual shift therefore varies with screen density.
        popUpWindow.showAsDropDown(viewAnchor, -350, 10);
    }

    /**
     * Shows the download-speed thresholds for one result. A null thresholdDL shows nothing and
     * returns silently.
     */
    private void showDownloadThresholdPopup(SpeedTestResult.ThresholdDownload thresholdDL, View viewAnchor) {
        if (thresholdDL!= null) {
            Log.i("TestHistoryActivity", "showThresholdPopup_speedResultDL: " + thresholdDL.toString());

            View popUpView;
            TextView dwThreshold1, dwThreshold2, dwThresholdValueMin, dwThresholdValueMax;
            TextView dwThresholdValueMinLabel, dwThresholdValueMaxLabel, dwSystemBandwidth;

            // This switch has no "WIND" case, unlike the carrier-aggregation popup below, so
            // "WIND" gets the default popup_thresholds_dw layout here. "3 ITA" still maps to the
            // wind layout.
            switch (NetworkMonitor.getSimNetworkName()) {
                case ("Vodafone"):
                    popUpView= View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case ("Vodafone-Telsim"):
                    popUpView= View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case ("Orange/Sonatel"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_sonatel, null);
                    break;
                case ("Expresso/Sudatel"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_expresso, null);
                    break;
                case ("TIGO/Sentel GSM"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case ("Turkcell"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case ("Vivacom"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vivacom, null);
                    break;
                case ("Turk Telekom"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case ("Movistar"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_movistar, null);
                    break;
                case ("TIM"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tim, null);
                    break;
                case "Iliad":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_iliad, null);
                    break;
                case "Fastweb":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_postemobile, null);
                    break;
                case "3 ITA":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Zain":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_zain, null);
                    break;
                default:
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw, null);
                    break;
            }

            TextView ThresholdsLabel = (TextView) popUpView.findViewById(R.id.dwThresholdsLabel);
            ThresholdsLabel.setText("Download Speed Thresholds");
            dwSystemBandwidth = (TextView) popUpView.findViewById(R.id.DwSystemBandwidth);
            dwThresholdValueMinLabel = (TextView) popUpView.findViewById(R.id.DwThresholdValueMinLabel);
            dwThresholdValueMin = (TextView) popUpView.findViewById(R.id.DwThresholdValueMin);
            dwThresholdValueMaxLabel = (TextView) popUpView.findViewById(R.id.DwThresholdValueMaxLabel);
            dwThresholdValueMax = (TextView) popUpView.findViewById(R.id.DwThresholdValueMax);
            dwThreshold1 = (TextView) popUpView.findViewById(R.id.DwThreshold1);
            dwThreshold2 = (TextView) popUpView.findViewById(R.id.DwThreshold2);

            // getTechnology() is dereferenced, so it must be non-null. Any value other than "3G"
            // or "4G" leaves every field except the title with the layout's own text.
            if(thresholdDL.getTechnology().equals("3G")) {
                // For 3G the value columns are RSCP bounds in dBm and the header reads "System".
                // For 4G they are SNR bounds in dB and the header reads "Bandwidth". The same
                // getters fill both.
                dwSystemBandwidth.setText("System: " + thresholdDL.getTgTypeDownload() + " MHz");
                dwThresholdValueMinLabel.setText("RSCP Min\n(dBm)");
                dwThresholdValueMin.setText(thresholdDL.getVal1());
                dwThresholdValueMaxLabel.setText("RSCP Max\n(dBm)");
                dwThresholdValueMax.setText(thresholdDL.getVal2());
                dwThreshold1.setText(thresholdDL.getTh1());
                dwThreshold2.setText(thresholdDL.getTh2());
            }
            else if(thresholdDL.getTechnology().equals("4G")) {
                dwSystemBandwidth.setText("Bandwidth: " + thresholdDL.getTgTypeDownload() + " MHz");
                dwThresholdValueMinLabel.setText("SNR Min\n(dB)");
                dwThresholdValueMin.setText(thresholdDL.getVal1());
                dwThresholdValueMaxLabel.setText("SNR Max\n(dB)");
                dwThresholdValueMax.setText(thresholdDL.getVal2());
                dwThreshold1.setText(thresholdDL.getTh1());
                dwThreshold2.setText(thresholdDL.getTh2());
            }

            final PopupWindow popUpWindow = new PopupWindow(
                    (View) popUpView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
            );

            popUpWindow.setBackgroundDrawable(new BitmapDrawable());
            popUpWindow.setOutsideTouchable(true);
            popUpWindow.setFocusable(true);
            popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popUpWindow.dismiss();
                }
            });
            // The offset is 200 px left and 10 px down from the anchor, a smaller shift than the
            // neighbours popup uses.
            popUpWindow.showAsDropDown(viewAnchor, -200, 10);
        }
    }

    /**
     * Shows the download thresholds for carrier aggregation in the same threshold layouts. Only 4G
     * data is filled in. A null thresholdDL shows nothing.
     */
    private void showCarrierAggregationThresholdPopup(SpeedTestResult.ThresholdDownload thresholdDL, View viewAnchor) {
        if (thresholdDL!= null) {
            Log.i("TestHistoryActivity", "showThresholdPopup_speedResultDL_carrierAggregation: " + thresholdDL.toString());

            View popUpView;
            TextView dwThreshold1, dwThreshold2, dwThresholdValueMin, dwThresholdValueMax;
            TextView dwThresholdValueMinLabel, dwThresholdValueMaxLabel, dwSystemBandwidth;

            switch (NetworkMonitor.getSimNetworkName()) {
                case ("Vodafone"):
                    popUpView= View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case ("Vodafone-Telsim"):
                    popUpView= View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case ("Orange/Sonatel"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_sonatel, null);
                    break;
                case ("Expresso/Sudatel"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_expresso, null);
                    break;
                case ("TIGO/Sentel GSM"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case ("Turkcell"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case ("Vivacom"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vivacom, null);
                    break;
                case ("Turk Telekom"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case ("Movistar"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_movistar, null);
                    break;
                case ("TIM"):
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tim, null);
                    break;
                case "Iliad":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_iliad, null);
                    break;
                case "Fastweb":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_postemobile, null);
                    break;
                case "WIND":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "3 ITA":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Zain":
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_zain, null);
                    break;
                default:
                    popUpView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw, null);
                    break;
            }

            // Unlike the plain download popup, this method leaves dwThresholdsLabel untouched, so
            // the title is whatever the inflated layout defines.
            dwSystemBandwidth = (TextView) popUpView.findViewById(R.id.DwSystemBandwidth);
            dwThresholdValueMinLabel = (TextView) popUpView.findViewById(R.id.DwThresholdValueMinLabel);
            dwThresholdValueMin = (TextView) popUpView.findViewById(R.id.DwThresholdValueMin);
            dwThresholdValueMaxLabel = (TextView) popUpView.findViewById(R.id.DwThresholdValueMaxLabel);
            dwThresholdValueMax = (TextView) popUpView.findViewById(R.id.DwThresholdValueMax);
            dwThreshold1 = (TextView) popUpView.findViewById(R.id.DwThreshold1);
            dwThreshold2 = (TextView) popUpView.findViewById(R.id.DwThreshold2);

            // Any technology other than "4G", including "3G", leaves every field with the layout's
            // own text. getTechnology() must be non-null here as well.
            if(thresholdDL.getTechnology().equals("4G")) {
                dwSystemBandwidth.setText("Bandwidth: " + thresholdDL.getTgTypeDownload() + " MHz");
                dwThresholdValueMinLabel.setText("SNR Min\n(dB)");
                dwThresholdValueMin.setText(thresholdDL.getVal1());
                dwThresholdValueMaxLabel.setText("SNR Max\n(dB)");
                dwThresholdValueMax.setText(thresholdDL.getVal2());
                dwThreshold1.setText(thresholdDL.getTh1());
                dwThreshold2.setText(thresholdDL.getTh2());
            }


            final PopupWindow popUpWindow = new PopupWindow(
                    (View) popUpView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
            );

            popUpWindow.setBackgroundDrawable(new BitmapDrawable());
            popUpWindow.setOutsideTouchable(true);
            popUpWindow.setFocusable(true);
            popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popUpWindow.dismiss();
                }
            });
            popUpWindow.showAsDropDown(viewAnchor, -200, 10);
        }
    }


}
