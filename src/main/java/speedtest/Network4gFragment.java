/*
 * Shows live LTE cell details, plus 5G non-standalone fields, by reading static getters of
 * NetworkMonitor once a second and writing the values into the views. onCreateView looks up every
 * view and wires the label tap. onViewCreated then wires the cell-info button and starts the
 * timer, so the views must already be bound before the first tick. Each tick runs on the Timer's
 * own thread but posts its work through the Handler, so all view changes happen on the thread that
 * built the fragment. onDestroy cancels both the timer and the task.
 */
package speedtest;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import permissions.PermissionHelper;
import app.settings.AppUtils;
import app.sync.CellInfoTask;

import java.util.Timer;
import java.util.TimerTask;

public class Network4gFragment extends Fragment {

    /**
     * Its background, not its image source, is swapped on each tick to show Wi-Fi, NR, carrier
     * aggregation or plain LTE.
     */
    private ImageView connectionTypeIcon;
    private TextView operatorView;
    private TextView typeView;
    private TextView mccView;
    private TextView mncView;
    private TextView tacView;
    private TextView enbView;
    private TextView cellIdView;
    private TextView pciView;
    /**
     * Relabelled on each tick to say whether pciView holds one LTE PCI or an LTE/NR pair.
     */
    private TextView pciLabelView;
    private TextView rsrpView;
    private TextView rsrqView;
    private TextView snrView;
    private TextView cqiView;
    private TextView signalStrengthView;
    private TextView earfcnView;
    /**
     * Hidden together with earfcnView whenever no cell frequency is known.
     */
    private TextView earfcnLabelView;
    private TextView bandView;
    private TextView bandLabelView;
    private TextView eciView;
    /**
     * Row shared by two values: the gateway id when the licensed flag is on and nasId is set,
     * otherwise the Lan M value. It is hidden when neither applies.
     */
    private RelativeLayout lanMobileRow;
    private TextView lanMobileTextView;
    private TextView lanMobileLabelView;

    private RelativeLayout frequencyRow;
    private RelativeLayout signalRow;

    /**
     * Shown only while NetworkMonitor reports a non-null APN.
     */
    private RelativeLayout apnRow;
    private TextView apnView;

    /**
     * Shown only while NetworkMonitor reports a non-null site name.
     */
    private RelativeLayout nameSiteRow;
    private TextView nameSiteView;

    /**
     * Shown only while NR is connected, and then filled with the SS readings.
     */
    private RelativeLayout signalRow5GRow;
    private TextView ssRsrpView;
    private TextView ssRsrqView;
    private TextView ssSnrView;
    private Button cellInfoButton;


    // Timers
    final Timer timer = new Timer();
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper. Timer ticks
     * hand their view updates to it because views may only be touched on that thread.
     */
    final Handler handler = new Handler();

    /**
     * Kept as a field so onDestroy can cancel it. It stays null until onViewCreated runs.
     */
    TimerTask scheduledTask;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_network4g, container, false);

        connectionTypeIcon = (ImageView) view.findViewById(R.id.iconConnectionType);
        operatorView = (TextView) view.findViewById(R.id.Operator);
        typeView = (TextView) view.findViewById(R.id.Type);
        mccView = (TextView) view.findViewById(R.id.MCC);
        mncView = (TextView) view.findViewById(R.id.MNC);
        tacView = (TextView) view.findViewById(R.id.TAC);
        enbView = (TextView) view.findViewById(R.id.eNB);
        cellIdView = (TextView) view.findViewById(R.id.CELLID);
        pciView = (TextView) view.findViewById(R.id.PCI);
        pciLabelView = (TextView) view.findViewById(R.id.PCILabel);
        rsrpView = (TextView) view.findViewById(R.id.RSRP);
        rsrqView = (TextView) view.findViewById(R.id.RSRQ);
        snrView = (TextView) view.findViewById(R.id.SNR);
        cqiView = (TextView) view.findViewById(R.id.CQI);
        signalStrengthView = (TextView) view.findViewById(R.id.SignalStrength);
        earfcnView = (TextView) view.findViewById(R.id.EARFCN);
        bandView = (TextView) view.findViewById(R.id.Band);
        earfcnLabelView = (TextView) view.findViewById(R.id.EARFCNLabel);
        bandLabelView = (TextView) view.findViewById(R.id.BandLabel);
        eciView = (TextView) view.findViewById(R.id.ECI);

        frequencyRow = (RelativeLayout) view.findViewById(R.id.frequencyRow_relativeLayout);
        signalRow = (RelativeLayout) view.findViewById(R.id.signalRow_relativeLayout);

        lanMobileRow = (RelativeLayout) view.findViewById(R.id.lanMobile_relativeLayout);
        lanMobileTextView = (TextView) view.findViewById(R.id.lanMobile_textView);
        // Starts visible; the first tick then hides it or fills it from the licensed flag, nasId
        // and the Lan M value.
        lanMobileRow.setVisibility(View.VISIBLE);

        lanMobileLabelView = (TextView) view.findViewById(R.id.LanMobileLabel);
        lanMobileLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label flips the flag that each tick reads to choose between the
                // gateway id and the Lan M value. fetchNasId runs on a new thread so the click
                // returns at once, and its exceptions are only logged.
                NetworkMonitor.licensed = !NetworkMonitor.licensed;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            NetworkMonitor.fetchNasId();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });


        apnRow = (RelativeLayout) view.findViewById(R.id.apn_relativeLayout);
        apnView = (TextView) view.findViewById(R.id.APN);
        cellInfoButton = (Button) view.findViewById(R.id.cellInfo_button);
        // The cell-info button is hidden only when the stored ID_LICENSE preference equals "39".
        // Comparing from the literal side means a missing (null) preference simply leaves the
        // button visible.
        if ("39".equals(AppUtils.getPrefString(getActivity(), "ID_LICENSE"))) {
            cellInfoButton.setVisibility(View.GONE);
        }

        lanMobileRow = (RelativeLayout) view.findViewById(R.id.lanMobile_relativeLayout);
        lanMobileTextView = (TextView) view.findViewById(R.id.lanMobile_textView);
        lanMobileRow.setVisibility(View.VISIBLE);

        nameSiteRow = (RelativeLayout) view.findViewById(R.id.nameSiteRow_relativeLayout);
        nameSiteView = (TextView) view.findViewById(R.id.nameSite);

        signalRow5GRow = (RelativeLayout) view.findViewById(R.id.signalRow5G_relativeLayout);
        ssRsrpView = (TextView) view.findViewById(R.id.ssRSRP);
        ssRsrqView = (TextView) view.findViewById(R.id.ssRSRQ);
        ssSnrView = (TextView) view.findViewById(R.id.ssSNR);

        return view;
    }

    @Override
    public void onDestroy() {
        // The cancels are wrapped in a try because scheduledTask is null if onViewCreated never
        // ran. The timer is cancelled first, so it stops even in that case, and the exception is
        // only logged.
        super.onDestroy();
        try {
            timer.cancel();
            scheduledTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Permissions are only requested, not awaited. CellInfoTask is started straight away on
        // every click whatever the user answers, and any error from the checks is logged without
        // stopping it.
        cellInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!PermissionHelper.hasLocationPermission(getActivity())) {
                        PermissionHelper.requestLocationPermission(getActivity());
                    }
                    if (!PermissionHelper.hasPhoneStatePermission(getActivity())) {
                        PermissionHelper.requestPhoneStatePermission(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new CellInfoTask(getActivity(), "4G").execute();
            }
        });
        //   Timer config
        scheduledTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask itself runs on the Timer's background thread; posting to handler
                // moves all view work onto the UI thread.
                handler.post(new Runnable() {
                    // The icon checks run in priority order: Wi-Fi beats NR, NR beats carrier
                    // aggregation, and plain LTE is the fallback. For example, if NR and carrier
                    // aggregation are both true, the NR icon is shown.
                    public void run() {
                        //  update TextBox values
                        if (NetworkMonitor.isWifiConnected())
                            connectionTypeIcon.setBackgroundResource(R.mipmap.ic_wifi_green);
                        else if (NetworkMonitor.isNrConnected())
                            connectionTypeIcon.setBackgroundResource(R.mipmap.newradio_g);
                        else if (NetworkMonitor.isCarrierAggregation())
                            connectionTypeIcon.setBackgroundResource(R.mipmap.lte_plus_g);
                        else
                            connectionTypeIcon.setBackgroundResource(R.mipmap.lte_g);
                        operatorView.setText(NetworkMonitor.getOperator());
                        // While NR is attached, the type reads "NR NSA" instead of the monitor's
                        // own network type string.
                        if (NetworkMonitor.isNrConnected())
                            typeView.setText("NR NSA");
                        else
                            typeView.setText(NetworkMonitor.getNetworkType());
                        mccView.setText(NetworkMonitor.getMcc());
                        mncView.setText(NetworkMonitor.getMnc());
                        tacView.setText(NetworkMonitor.getLac());
                        enbView.setText(NetworkMonitor.getLteEnb());
                        cellIdView.setText(NetworkMonitor.getCid());
                        // Both PCIs are shown only when NR is connected and an NR PCI exists. For
                        // example, LTE PCI 123 and NR PCI 456 give "123/456" under "PCI [4G/5G]:
                        // "; otherwise only the LTE PCI is shown, under "PCI:".
                        if (NetworkMonitor.getNrPci() != null && NetworkMonitor.isNrConnected()) {
                            pciView.setText(NetworkMonitor.getLtePci() + "/" + NetworkMonitor.getNrPci());
                            pciLabelView.setText("PCI [4G/5G]: ");
                        } else {
                            pciView.setText(NetworkMonitor.getLtePci());
                            pciLabelView.setText("PCI:");
                        }
                        rsrpView.setText(NetworkMonitor.getLteRsrp());
                        rsrqView.setText(NetworkMonitor.getLteRsrq());
                        snrView.setText(NetworkMonitor.getLteSnr());
                        signalStrengthView.setText(NetworkMonitor.getLteSignalStrength());
                        cqiView.setText(NetworkMonitor.getLteCqi());

                        // The whole frequency row is hidden only when frequency, band and Lan M
                        // are all null. Below it, frequency and band each show or hide their own
                        // label and value, so the row can be visible with only some of its cells.
                        if (NetworkMonitor.getCellFrequency() == null &&
                                NetworkMonitor.getBand() == null &&
                                NetworkMonitor.getLanMobile() == null) {
                            frequencyRow.setVisibility(View.GONE);
                        } else {
                            frequencyRow.setVisibility(View.VISIBLE);
                        }
                        // Text is set only when a value exists, so a hidden value keeps its last
                        // text until a new one arrives.
                        if (NetworkMonitor.getCellFrequency() == null) {
                            earfcnLabelView.setVisibility(View.GONE);
                            earfcnView.setVisibility(View.GONE);
                        } else {
                            earfcnLabelView.setVisibility(View.VISIBLE);
                            earfcnView.setVisibility(View.VISIBLE);
                            earfcnView.setText(NetworkMonitor.getCellFrequency());
                        }
                        if (NetworkMonitor.getBand() == null) {
                            bandLabelView.setVisibility(View.GONE);
                            bandView.setVisibility(View.GONE);
                        } else {
                            bandLabelView.setVisibility(View.VISIBLE);
                            bandView.setVisibility(View.VISIBLE);
                            bandView.setText(NetworkMonitor.getBand());
                        }


                        // The gateway id needs both the licensed flag and a non-null nasId. While
                        // nasId is still null, the Lan M branch is used even with the flag on.
                        if (NetworkMonitor.licensed && NetworkMonitor.nasId != null) {
                            lanMobileRow.setVisibility(View.VISIBLE);
                            lanMobileLabelView.setText("GTW: ");
                            lanMobileTextView.setText(NetworkMonitor.nasId);
                        } else {
                            // The label is reset to "Lan M: " on each such tick, so turning the
                            // flag off switches the row back from "GTW: " on the next tick.
                            lanMobileLabelView.setText("Lan M: ");
                            if (NetworkMonitor.getLanMobile() == null) {
                                lanMobileRow.setVisibility(View.GONE);
                            } else {
                                lanMobileRow.setVisibility(View.VISIBLE);
                                lanMobileTextView.setText(NetworkMonitor.getLanMobile());
                            }
                        }

                        // Unlike the optional rows around it, the ECI view is written on every
                        // tick with no null check.
                        eciView.setText(NetworkMonitor.getLongCid());
                        if (NetworkMonitor.getApn() != null) {
                            apnRow.setVisibility(View.VISIBLE);
                            apnView.setText(NetworkMonitor.getApn());
                        } else {
                            apnRow.setVisibility(View.GONE);
                        }
                        if (NetworkMonitor.getSiteName() != null) {
                            nameSiteRow.setVisibility(View.VISIBLE);
                            nameSiteView.setText(NetworkMonitor.getSiteName());
                        } else {
                            nameSiteRow.setVisibility(View.GONE);
                        }
                        // The 5G signal row follows the NR connection state, not whether the NR
                        // readings are present.
                        if (NetworkMonitor.isNrConnected()) {
                            signalRow5GRow.setVisibility(View.VISIBLE);
                            ssRsrpView.setText(NetworkMonitor.getNrSsRsrp());
                            ssRsrqView.setText(NetworkMonitor.getNrSsRsrq());
                            ssSnrView.setText((NetworkMonitor.getNrSsSinr()));
                        } else {
                            signalRow5GRow.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        // The first tick runs at once, then one every 1000 ms. Timer.schedule uses fixed delay, so
        // a slow tick pushes the later ones back.
        timer.schedule(scheduledTask, 0, 1000);
    }

}
