package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.SpeedTestResult;
import com.mitavan.smartagentpro.models.WhatsAppTestData;
import com.mitavan.smartagentpro.services.NetworkMonitor;

/**
 * Shows threshold popups and WhatsApp test result dialogs for entries in the test history.
 */
public class TestHistoryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    CheckBox checkBox;

    //---popup for pollution download thresholds
    private void showPollutionDownloadPopup(SpeedTestResult.ThresholdPollutionDownload item, View v){

        // A null item shows nothing; no popup is created.
        if(item != null){

            Log.i("TestHistoryActivity", "showThresholdPopup_speedResultDL_pollution: " + item.toString());

            View popupView;

            String ctrlNetwork = NetworkMonitor.getSimNetworkName();
            // A switch on a String throws NullPointerException when the value is null, so
            // getSimNetworkName() must return a non-null name here. Matching is exact and
            // case-sensitive, and any name not listed falls to the default layout.
            switch(ctrlNetwork) {
                case "Vodafone":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_vodafone, null);
                    break;
                case "Orange/Sonatel":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_sonatel, null);
                    break;
                case "TIGO/Sentel GSM":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_tigo, null);
                    break;
                case "Expresso/Sudatel":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_expresso, null);
                    break;
                case "Movistar":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_movistar, null);
                    break;
                case "Vivacom":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_vivacom, null);
                    break;
                case "Turk Telekom":
                    // Turk Telekom and Turkcell share the tigo layout, and Vodafone-Telsim shares
                    // the vodafone one.
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_tigo, null);
                    break;
                case "Vodafone-Telsim":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_vodafone, null);
                    break;
                case "TIM":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_tim, null);
                    break;
                case "Fastweb":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_postemobile, null);
                    break;
                case "WIND":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_wind, null);
                    break;
                case "3 ITA":
                    // "3 ITA" shares the wind layout, and "Iliad" uses the h3g layout in this
                    // popup.
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_wind, null);
                    break;
                case "Iliad":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_h3g, null);
                    break;
                case "Turkcell":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_tigo, null);
                    break;
                case "Zain":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution_zain, null);
                    break;
                default:
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_pollution, null);
            }


            // Every layout picked above must define these IDs. If one is missing, findViewById
            // returns null and the setText calls below throw.
            TextView dwPollutionLabel = popupView.findViewById(R.id.PollutionDwValueLabel);
            TextView dwPollutionvalue = popupView.findViewById(R.id.PollutionDwValue);

            TextView dwPollutionLabelMin = popupView.findViewById(R.id.PollutionDwThreshold1Label);
            TextView dwPollutionvalueMin = popupView.findViewById(R.id.PollutionDwThreshold1);
            TextView dwPollutionLabelMax = popupView.findViewById(R.id.PollutionDwThreshold2Label);
            TextView dwPollutionvalueMax = popupView.findViewById(R.id.PollutionDwThreshold2);


            // getTechnology() must be non-null. Only "3G" and "4G" fill the views; any other value
            // leaves whatever text the layout ships with.
            if(item.getTechnology().equals("3G")) {
                // For 3G, the measured value is RSCP and the two thresholds are ECNO bounds.
                dwPollutionLabel.setText("RSCP Min\n(dBm)");
                dwPollutionvalue.setText(item.getVal());
                dwPollutionLabelMin.setText("ECNO Min\n(dB)");
                dwPollutionvalueMin.setText(item.getTh1());
                dwPollutionLabelMax.setText("ECNO Max\n(dB)");
                dwPollutionvalueMax.setText(item.getTh2());
            }else if(item.getTechnology().equals("4G")){
                // For 4G, the measured value is RSRP and the two thresholds are SNR bounds.
                dwPollutionLabel.setText("RSRP\n(dBm)");
                dwPollutionvalue.setText(item.getVal());
                dwPollutionLabelMin.setText("SNR Min\n(dB)");
                dwPollutionvalueMin.setText(item.getTh1());
                dwPollutionLabelMax.setText("SNR Max\n(dB)");
                dwPollutionvalueMax.setText(item.getTh2());
            }


            // Both dimensions wrap the inflated content, so the layout alone decides the popup
            // size.
            final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            // A non-null background is what lets outside touches and the back key dismiss a
            // PopupWindow on older Android versions.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            // The popup is focusable so it receives the back key and outside touches.
            popup.setFocusable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss(){
                    popup.dismiss();
                }
            });
            // The popup is anchored below v, shifted 200 px left and 10 px down so it stays on
            // screen near the tapped view.
            popup.showAsDropDown(v, -200, 10);
        }
    }

    //---popup for upload thresholds
    private void showUploadThresholdPopup(SpeedTestResult.ThresholdUpload item, View v){

        if(item != null){
            Log.i("TestHistoryActivity", "showThresholdPopup_speedResultUL: " + item.toString());

            View popupView;
            String ctrlNetwork = NetworkMonitor.getSimNetworkName();
            // This switch has no "WIND" case, so WIND gets the default layout here, while "3 ITA"
            // still maps to the wind layout.
            switch (ctrlNetwork) {
                case "Vodafone":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Orange/Sonatel":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_sonatel, null);
                    break;
                case "TIGO/Sentel GSM":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Expresso/Sudatel":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_expresso, null);
                    break;
                case "Movistar":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_movistar, null);
                    break;
                case "Vivacom":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vivacom, null);
                    break;
                case "Turk Telekom":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Vodafone-Telsim":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "TIM":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tim, null);
                    break;
                case "Fastweb":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_postemobile, null);
                    break;
                case "3 ITA":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Iliad":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_iliad, null);
                    break;
                case "Turkcell":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Zain":
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw_zain, null);
                    break;
                default:
                    popupView = View.inflate(getApplicationContext(), R.layout.popup_thresholds_dw, null);
            }


            TextView popupLabel = popupView.findViewById(R.id.dwThresholdsLabel);
            // The upload popup reuses the download ("dw") layouts, so the header is overwritten
            // here to read as upload.
            popupLabel.setText("Upload Speed Thresholds");

            TextView dwSystemBandwidth = popupView.findViewById(R.id.DwSystemBandwidth);

            TextView dwPollutionLabelMin = popupView.findViewById(R.id.DwThresholdValueMinLabel);
            TextView dwPollutionvalueMin = popupView.findViewById(R.id.DwThresholdValueMin);
            TextView dwPollutionLabelMax = popupView.findViewById(R.id.DwThresholdValueMaxLabel);
            TextView dwPollutionvalueMax = popupView.findViewById(R.id.DwThresholdValueMax);
            TextView dwThreshold1 = popupView.findViewById(R.id.DwThreshold1);
            TextView dwThreshold2 = popupView.findViewById(R.id.DwThreshold2);

           // The 3G branch labels the bandwidth line "System:" and the 4G branch labels it
           // "Bandwidth:"; both append " MHz", so a value of 20 shows as "Bandwidth: 20 MHz".
           if(item.getTechnology().equals("3G")) {
                dwSystemBandwidth.setText("System: " + item.getTgTypeUpload() + " MHz");
                dwPollutionLabelMin.setText("RSCP Min\n(dBm)");
                dwPollutionvalueMin.setText(item.getVal1());
                dwPollutionLabelMax.setText("RSCP Max\n(dBm)");
                dwPollutionvalueMax.setText(item.getVal2());
                dwThreshold1.setText(item.getTh1());
                dwThreshold2.setText(item.getTh2());
            }else if(item.getTechnology().equals("4G")){
               dwSystemBandwidth.setText("Bandwidth: " + item.getTgTypeUpload() + " MHz");
               dwPollutionLabelMin.setText("RSRP Min\n(dBm)");
               dwPollutionvalueMin.setText(item.getVal1());
               dwPollutionLabelMax.setText("RSRP Max\n(dBm)");
               dwPollutionvalueMax.setText(item.getVal2());
               dwThreshold1.setText(item.getTh1());
               dwThreshold2.setText(item.getTh2());
            }


            final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss(){
                    popup.dismiss();
                }
            });
            // The wider offset than the pollution popup (350 px left) fits the larger threshold
            // layout next to its anchor.
            popup.showAsDropDown(v, -350, 10);
        }
    }

    //---popup for WhatsApp call result
    private void showWhatsAppCallResultDialog(WhatsAppTestData item, String callType, int eventCount){
        //create an alert dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable is set on the builder before create(), because create() copies the
        // builder's settings into the dialog; changing the builder afterwards would not reach it.
        builder.setCancelable(true);
        final AlertDialog alert = builder.create();
        View layout = getLayoutInflater().inflate(R.layout.popup_test_result_whatsapp_call, null);

        TextView eventTxt = layout.findViewById(R.id.idEvent_textView);
        // Appending "" turns the int into a String. TextView.setText(int) would treat the number
        // as a string resource ID instead of showing it.
        eventTxt.setText(eventCount + "");

        TextView value_1 = layout.findViewById(R.id.value_1);
        TextView value_2 = layout.findViewById(R.id.value_2);
        TextView value_3 = layout.findViewById(R.id.value_3);
        TextView value_4 = layout.findViewById(R.id.value_4);
        TextView value_5 = layout.findViewById(R.id.value_5);
        TextView value_6 = layout.findViewById(R.id.value_6);
        TextView value_7 = layout.findViewById(R.id.value_7);
        TextView value_8 = layout.findViewById(R.id.value_8);
        TextView value_9 = layout.findViewById(R.id.value_9);
        TextView value_10 = layout.findViewById(R.id.value_10);

        value_1.setText(callType);
        value_2.setText(item.getDuration() + " sec");
        value_3.setText(item.getThroughputDownload() + " Mbps");
        value_4.setText(item.getDataSizeDownload() + " MB");
        value_5.setText(item.getThroughputUpload() + " Mbps");
        value_6.setText(item.getDataSizeUpload() + " MB");
        value_7.setText(item.getRtt() + " ms");

        // Only the exact text "Call" reads the voice-call data; every other callType reads the
        // video-call data. The item must therefore carry the matching sub-object, or the getter
        // chain throws.
        if(callType.equals("Call")) {
            value_8.setText(item.getWhatsAppCall().getCallSetupTime() + " sec");
            // Appending "" shows the count as text rather than passing it to the resource-ID
            // overload of setText.
            value_9.setText(item.getWhatsAppCall().getReconnectionNumber() + "");
            value_10.setText(item.getWhatsAppCall().getCallDropped());
        }else{
            value_8.setText(item.getWhatsAppVideoCall().getCallSetupTime() + " sec");
            value_9.setText(item.getWhatsAppVideoCall().getReconnectionNumber() + "");
            value_10.setText(item.getWhatsAppVideoCall().getCallDropped());
        }

        // The view, title, icon and buttons are set on the created dialog before show(), so they
        // are in place when it first appears.
        alert.setView(layout);
        alert.setTitle("WhatsApp Test Result");
        alert.setIcon(R.mipmap.logo_whatsapp);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareScreenshot();
            }
        });

        alert.show();
    }

    //---popup for WhatsApp FB-in-WA result, with network graph upload
    private void showWhatsAppFbInWaResultDialog(WhatsAppTestData item, String callType, int eventCount){
        //create an alert dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog alert = builder.create();
        View layout = getLayoutInflater().inflate(R.layout.popup_test_result_fb_in_wa, null);

        TextView eventTxt = layout.findViewById(R.id.idEvent_textView);
        eventTxt.setText(eventCount + "");

        TextView value_1 = layout.findViewById(R.id.value_1);
        TextView value_2 = layout.findViewById(R.id.value_2);
        TextView value_3 = layout.findViewById(R.id.value_3);
        TextView value_4 = layout.findViewById(R.id.value_4);
        TextView value_5 = layout.findViewById(R.id.value_5);

        value_1.setText(callType);
        value_2.setText(item.getThroughputUpload() + " Mbps");
        value_3.setText(item.getDataSizeUpload() + " MB");
        value_4.setText(item.getDuration() + " sec");
        value_5.setText(item.getRtt() + " ms");


        alert.setView(layout);
        alert.setTitle("WhatsApp Test Result");
        alert.setIcon(R.mipmap.logo_whatsapp);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareScreenshot();
            }
        });
        // The negative slot is used for a second action, so this dialog shows both Share and
        // Network Graph.
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The graph file name is the event count as plain decimal text; for example, event
                // 7 gives "7".
                String fileName = eventCount +"";
                NetworkGraphTask networkGraphTask = new NetworkGraphTask(fileName);
                // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind
                // other AsyncTasks on the default serial executor.
                networkGraphTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        alert.show();
    }
}
