package speedtest;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.GraphActivity;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.Sample;
import com.mitavan.smartagentpro.models.SpeedTestResult;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Speed test screen: starts and stops a test from one button, opens settings and the graph screen
 * only while no test is running, and shows carrier-specific threshold popups. Layout fields are
 * null until bindViews runs inside onCreateView.
 */
public class SpeedTestFragment extends Fragment {

    private static final String TAG = SpeedTestFragment.class.getSimpleName();

    private final BroadcastReceiver networkReceiver;
    private final int maxSpeedValue;
    private boolean testRunning;
    private boolean dialogShown;
    private SpeedTestTask2 speedTestTask2;
    private String graphJsonPath;
    private List<Sample> samples;
    // Speedtest Fragment
    private Button beginButton;
    private ImageButton graphButton;
    private ImageButton actionButton;
    private TextView downloadText;
    private TextView uploadText;
    private TextView pingText;
    private TextView jitterText;
    private ProgressBar progressBar;

    private DecimalFormat speedFormat;
    ImageView needle;
    ImageView speedometer;

    /**
     * Shows download thresholds under anchorView. Does nothing when ThresholdDownload is null.
     */
    private void showDownloadThresholdPopup2(final SpeedTestResult.ThresholdDownload ThresholdDownload, View anchorView) {
        if (ThresholdDownload != null) {
            Log.i(TAG, "showThresholdPopup_speedResultDL_carrierAggregation: " + ThresholdDownload.toString());

            View v;
            String networkCarrier = NetworkMonitor.getSimNetworkName();
            // A switch on a String throws NullPointerException when the carrier name is null.
            // Names must match exactly, including case and punctuation. Any other name gets the
            // generic layout.
            switch (networkCarrier) {
                case "Vodafone":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Orange/Sonatel":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_sonatel, null);
                    break;
                case "TIGO/Sentel GSM":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Expresso/Sudatel":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_expresso, null);
                    break;
                case "Movistar":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_movistar, null);
                    break;
                case "TIM":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tim, null);
                    break;
                case "WIND":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Zain":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_zain, null);
                    break;
                // "3 ITA" has no layout of its own here and shares the WIND layout.
                case "3 ITA":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Iliad":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_iliad, null);
                    break;
                case "Vodafone-Telsim":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                // Turkcell, and Turk Telekom further down, share the TIGO layout.
                case "Turkcell":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Fastweb":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_postemobile, null);
                    break;
                case "Turk Telekom":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Vivacom":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vivacom, null);
                    break;
                default:
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw, null);
                    break;
            }


            // Every layout in the switch above must define these ids; a missing one leaves a null
            // view and the setText calls below fail.
            TextView systemTextView = (TextView) v.findViewById(R.id.DwSystemBandwidth);
            TextView thresholdValueMinLabel = (TextView) v.findViewById(R.id.DwThresholdValueMinLabel);
            TextView thresholdValueMin = (TextView) v.findViewById(R.id.DwThresholdValueMin);
            TextView thresholdValueMaxLabel = (TextView) v.findViewById(R.id.DwThresholdValueMaxLabel);
            TextView thresholdValueMax = (TextView) v.findViewById(R.id.DwThresholdValueMax);
            TextView threshold1 = (TextView) v.findViewById(R.id.DwThreshold1);
            TextView threshold2 = (TextView) v.findViewById(R.id.DwThreshold2);


            // Only "4G" fills the fields. Any other technology shows whatever text the layout
            // already holds. getTechnology() must not return null.
            if (ThresholdDownload.getTechnology().equals("4G")) {
                systemTextView.setText("Bandwidth: " + ThresholdDownload.getTgTypeDownload() + " MHz");
                thresholdValueMinLabel.setText("SNR Min\n(dB)");
                thresholdValueMin.setText(ThresholdDownload.getVal1());
                thresholdValueMaxLabel.setText("SNR Max\n(dB)");
                thresholdValueMax.setText(ThresholdDownload.getVal2());
                threshold1.setText(ThresholdDownload.getTh1());
                threshold2.setText(ThresholdDownload.getTh2());
            }

            // WRAP_CONTENT sizes the popup to the inflated layout rather than to the screen.
            final PopupWindow popUp = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Closes the popup window when touch outside.
            popUp.setBackgroundDrawable(new BitmapDrawable());
            popUp.setOutsideTouchable(true);
            // A focusable popup takes key input, so the back key closes it before it reaches the
            // activity.
            popUp.setFocusable(true);
            popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    popUp.dismiss();
                }
            });
            // Shifts the popup 200 px left and 10 px below the anchor's bottom-left corner.
            popUp.showAsDropDown(anchorView, -200, 10);
        }
    }

    /**
     * Shows the pollution popup for 3G or 4G under anchorView. Does nothing when pollutionDownload
     * is null.
     */
    private void showPollutionDownloadPopup(SpeedTestResult.ThresholdPollutionDownload pollutionDownload, View anchorView) {
        if (pollutionDownload != null) {

            Log.i(TAG, "showThresholdPopup_speedResultDL_pollution: " + pollutionDownload.toString());
            View v = null;

            String networkCarrier = NetworkMonitor.getSimNetworkName();
            // Same carrier matching as the download popup, but with the pollution layouts. A null
            // carrier name throws.
            switch (networkCarrier) {
                case "Vodafone":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_vodafone, null);
                    break;
                case "Orange/Sonatel":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_sonatel, null);
                    break;
                case "TIGO/Sentel GSM":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_tigo, null);
                    break;
                case "Expresso/Sudatel":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_expresso, null);
                    break;
                case "Movistar":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_movistar, null);
                    break;
                case "TIM":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_tim, null);
                    break;
                case "WIND":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_wind, null);
                    break;
                case "Zain":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_zain, null);
                    break;
                case "3 ITA":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_wind, null);
                    break;
                // Iliad maps to the h3g pollution layout here, while the download popup has an
                // iliad layout.
                case "Iliad":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_h3g, null);
                    break;
                case "Vodafone-Telsim":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_vodafone, null);
                    break;
                case "Turkcell":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_tigo, null);
                    break;
                case "Fastweb":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_postemobile, null);
                    break;
                case "Turk Telekom":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_tigo, null);
                    break;
                case "Vivacom":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution_vivacom, null);
                    break;
                default:
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_pollution, null);
                    break;

            }
            // These ids must exist in every pollution layout listed above.
            TextView systemTextView = (TextView) v.findViewById(R.id.PollutionDwValueLabel);
            TextView value = (TextView) v.findViewById(R.id.PollutionDwValue);
            TextView threshold1 = (TextView) v.findViewById(R.id.PollutionDwThreshold1Label);
            TextView Th1 = (TextView) v.findViewById(R.id.PollutionDwThreshold1);
            TextView threshold2 = (TextView) v.findViewById(R.id.PollutionDwThreshold2Label);
            TextView Th2 = (TextView) v.findViewById(R.id.PollutionDwThreshold2);

            // 3G shows RSCP and ECNO labels and 4G shows RSRP and SNR. Any other technology leaves
            // the layout's own text.
            if (pollutionDownload.getTechnology().equals("3G")) {
                systemTextView.setText("RSCP Min\n(dBm)");
                value.setText(pollutionDownload.getVal());
                threshold1.setText("ECNO Min\n(dB)");
                Th1.setText(pollutionDownload.getTh1());
                threshold2.setText("ECNO Max\n(dB)");
                Th2.setText(pollutionDownload.getTh2());
            }else if (pollutionDownload.getTechnology().equals("4G")) {
                systemTextView.setText("RSRP\n(dBm)");
                value.setText(pollutionDownload.getVal());
                threshold1.setText("SNR Min\n(dB)");
                Th1.setText(pollutionDownload.getTh1());
                threshold2.setText("SNR Max\n(dB)");
                Th2.setText(pollutionDownload.getTh2());
            }

            final PopupWindow popUp = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Closes the popup window when touch outside.
            popUp.setBackgroundDrawable(new BitmapDrawable());
            popUp.setOutsideTouchable(true);
            popUp.setFocusable(true);
            popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    popUp.dismiss();
                }
            });

            popUp.showAsDropDown(anchorView, -200, 10);
        }
    }

    /**
     * Shows upload thresholds. It inflates the download layouts and retitles them, so the upload
     * popup keeps the same ids and carrier mapping as the download popup.
     */
    private void showUploadThresholdPopup(final SpeedTestResult.ThresholdUpload ThresholdUl, View anchorView) {
        if (ThresholdUl != null) {
            Log.i(TAG, "showThresholdPopup_speedResultUL: " + ThresholdUl.toString());
            View v;

            String networkCarrier = NetworkMonitor.getSimNetworkName();
            switch (networkCarrier) {
                case "Vodafone":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Orange/Sonatel":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_sonatel, null);
                    break;
                case "TIGO/Sentel GSM":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Expresso/Sudatel":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_expresso, null);
                    break;
                case "Movistar":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_movistar, null);
                    break;
                case "TIM":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tim, null);
                    break;
                case "WIND":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Zain":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_zain, null);
                    break;
                case "3 ITA":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_wind, null);
                    break;
                case "Iliad":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_iliad, null);
                    break;
                case "Vodafone-Telsim":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vodafone, null);
                    break;
                case "Turkcell":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Fastweb":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_fastweb, null);
                    break;
                case "POSTE MOBILE":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_postemobile, null);
                    break;
                case "Turk Telekom":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_tigo, null);
                    break;
                case "Vivacom":
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw_vivacom, null);
                    break;
                default:
                    v = View.inflate(getActivity(), R.layout.popup_thresholds_dw, null);
                    break;
            }

            // Overrides the download heading of the shared layout; the other labels are set per
            // technology below.
            TextView dwThresholdsLabel = (TextView) v.findViewById(R.id.dwThresholdsLabel);
            dwThresholdsLabel.setText("Upload Speed Thresholds");
            TextView systemTextView = (TextView) v.findViewById(R.id.DwSystemBandwidth);
            TextView thresholdValueMinLabel = (TextView) v.findViewById(R.id.DwThresholdValueMinLabel);
            TextView thresholdValueMin = (TextView) v.findViewById(R.id.DwThresholdValueMin);
            TextView thresholdValueMaxLabel = (TextView) v.findViewById(R.id.DwThresholdValueMaxLabel);
            TextView thresholdValueMax = (TextView) v.findViewById(R.id.DwThresholdValueMax);
            TextView threshold1 = (TextView) v.findViewById(R.id.DwThreshold1);
            TextView threshold2 = (TextView) v.findViewById(R.id.DwThreshold2);


            // 3G writes RSCP labels and 4G writes RSRP labels. Any other technology keeps the
            // layout's download text apart from the heading.
            if (ThresholdUl.getTechnology().equals("3G")) {
                systemTextView.setText("System: " + ThresholdUl.getTgTypeUpload() + " MHz");
                thresholdValueMinLabel.setText("RSCP Min\n(dBm)");
                thresholdValueMin.setText(ThresholdUl.getVal1());
                thresholdValueMaxLabel.setText("RSCP Max\n(dBm)");
                thresholdValueMax.setText(ThresholdUl.getVal2());
                threshold1.setText(ThresholdUl.getTh1());
                threshold2.setText(ThresholdUl.getTh2());

            } else if (ThresholdUl.getTechnology().equals("4G")) {
                systemTextView.setText("Bandwidth: " + ThresholdUl.getTgTypeUpload() + " MHz");
                thresholdValueMinLabel.setText("RSRP Min\n(dBm)");
                thresholdValueMin.setText(ThresholdUl.getVal1());
                thresholdValueMaxLabel.setText("RSRP Max\n(dBm)");
                thresholdValueMax.setText(ThresholdUl.getVal2());
                threshold1.setText(ThresholdUl.getTh1());
                threshold2.setText(ThresholdUl.getTh2());
            }

            final PopupWindow popUp = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Closes the popup window when touch outside.
            popUp.setBackgroundDrawable(new BitmapDrawable());
            popUp.setOutsideTouchable(true);
            popUp.setFocusable(true);
            popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    popUp.dismiss();
                }
            });
            // Uses a larger left shift (350 px) than the other two popups.
            popUp.showAsDropDown(anchorView, -350, 10);
        }
    }

    /**
     * view must come from fragment_speedtest. This must run before any listener is attached, since
     * the button fields are null until then.
     */
    public void bindViews(View view) {
        downloadText = (TextView) view.findViewById(R.id.txtDownload);
        uploadText = (TextView) view.findViewById(R.id.txtUpload);
        pingText = (TextView) view.findViewById(R.id.txtPing);
        jitterText = (TextView) view.findViewById(R.id.txtJitter);

        needle = (ImageView) view.findViewById(R.id.needle);
        speedometer = (ImageView) view.findViewById(R.id.speedometer_background);

        actionButton = (ImageButton) view.findViewById(R.id.setting_imageButton);
        graphButton = (ImageButton) view.findViewById(R.id.graph_imageButton);
        beginButton = (Button) view.findViewById(R.id.btnBegin);
        progressBar = (ProgressBar) view.findViewById(R.id.sendResult_progressBar);
    }

    /**
     * Creates or resizes directory/fileName to exactly size bytes. "rwd" makes content writes go
     * to the device synchronously. With setLength, bytes past the old end of the file have
     * unspecified content.
     */
    public boolean createFileWithSize(String directory, String fileName, long size) {
        File file = new File(directory, fileName);
        RandomAccessFile raf = null;
        // An IOException from opening or resizing is only printed. The file is still closed and
        // the method can still return true.
        try {
            raf = new RandomAccessFile(file, "rwd");
            raf.setLength(size);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // Unexpected failures are only passed on when the file cannot be closed afterwards
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw t;
                }
            }
            return true;
        }
        // false is returned only when close throws. Every other outcome returns true or rethrows.
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "##.##" keeps at most two decimals and drops zero digits: 3.14159 gives "3.14", 5.0
        // gives "5" and 0.5 gives ".5". The integer part is never cut, so 123.4 gives "123.4".
        speedFormat = new DecimalFormat("##.##");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every new view, so a recreated view may show the dialog again.
        dialogShown = false;
        View view = inflater.inflate(R.layout.fragment_speedtest, container, false);

        bindViews(view);

        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting needs both an idle test and the SPEED_TEST feature. Otherwise the tap
                // is ignored without feedback.
                if (!testRunning && MainActivity.canStartTest(getActivity(), "SPEED_TEST")) {
                    // The UI switches to testing and the gauge and results are cleared before the
                    // location dialog opens, so no old values stay visible while it is shown.
                    showTestingUi();
                    resetSpeedometer();
                    resetResults();
                    showLocationDialog();
                }
            }
        });
        // Returning true consumes the long press, so the short-click handler does not also run and
        // start a new test.
        beginButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                abortTest("Manually Stopped");
                return true;
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings cannot be changed while a test runs.
                if (!testRunning) {
                    showSettingsDialog();
                } else{
                    Toast.makeText(getActivity(),"Please wait the end of test",Toast.LENGTH_SHORT).show();
                }
            }
        });
        graphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (testRunning) {
                    Toast.makeText(getActivity(),"Please wait the end of test",Toast.LENGTH_SHORT).show();
                    return;
                }
                // graphJsonPath stays null until a result has set it. Until then the button only
                // shows a toast.
                if (graphJsonPath != null) {
                    Intent i = new Intent(getActivity(), GraphActivity.class);
                    // This extra key must match the one GraphActivity reads.
                    i.putExtra("EXTRA_WINDOWS_SIZE_GRAPH_JSON_PATH", graphJsonPath);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), "No graph available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same receiver must be registered again before every pause. Unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(networkReceiver);
    }
}
