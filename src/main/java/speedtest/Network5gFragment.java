/*
 * Shows live 5G NR cell details by reading static getters of NetworkMonitor once a second and
 * copying their values into the views. onCreateView binds the views and wires the label tap.
 * onViewCreated then builds a TimerTask whose ticks post their updates through the Handler, so
 * view changes run on the thread that created the fragment. The static licensed flag and nasId are
 * shared with the 4G fragment, so a tap on either screen changes what both show. onDestroy cancels
 * the timer before calling the superclass.
 */
package speedtest;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import java.util.Timer;
import java.util.TimerTask;

public class Network5gFragment extends Fragment {

    private ImageView connectionTypeIcon;
    private TextView operatorView;
    private TextView typeView;
    private TextView mccView;
    private TextView mncView;
    private TextView tacView;
    private TextView enbView;
    private TextView cellIdView;
    private TextView pciView;
    private TextView ssRsrpView;
    private TextView ssRsrqView;
    private TextView ssSinrView;
    private TextView csiRsrpView;
    private TextView csiRsrqView;
    private TextView csiSinrView;
    private TextView cqiView;
    private TextView signalStrengthView;

    private TextView nrarfcnView;
    private TextView bandView;

    private RelativeLayout frequencyRow;
    private RelativeLayout signalRow;

    /**
     * Row shared by the gateway id and the Lan M value, chosen on each tick from the licensed flag
     * and nasId.
     */
    private RelativeLayout lanMobileRow;
    private TextView lanMobileTextView;
    private TextView lanMobileLabelView;
    // Timers
    final Timer timer = new Timer();
    /**
     * Posts to the looper of the thread that built the fragment; every tick routes its view writes
     * through it.
     */
    final Handler handler = new Handler();

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_network5g, container, false);

        connectionTypeIcon = (ImageView) view.findViewById(R.id.iconConnectionType);
        operatorView = (TextView) view.findViewById(R.id.Operator);
        typeView = (TextView) view.findViewById(R.id.Type);
        mccView = (TextView) view.findViewById(R.id.MCC);
        mncView = (TextView) view.findViewById(R.id.MNC);
        tacView = (TextView) view.findViewById(R.id.TAC);
        enbView = (TextView) view.findViewById(R.id.eNB);
        cellIdView = (TextView) view.findViewById(R.id.CELLID);
        pciView = (TextView) view.findViewById(R.id.PCI);
        ssRsrpView = (TextView) view.findViewById(R.id.SS_RSRP);
        ssRsrqView = (TextView) view.findViewById(R.id.SS_RSRQ);
        ssSinrView = (TextView) view.findViewById(R.id.SS_SINR);
        csiRsrpView = (TextView) view.findViewById(R.id.CSI_RSRP);
        csiRsrqView = (TextView) view.findViewById(R.id.CSI_RSRQ);
        csiSinrView = (TextView) view.findViewById(R.id.CSI_SINR);
        cqiView = (TextView) view.findViewById(R.id.CQI);
        signalStrengthView = (TextView) view.findViewById(R.id.SignalStrength);
        nrarfcnView = (TextView) view.findViewById(R.id.NRARFCN);
        bandView = (TextView) view.findViewById(R.id.Band);

        frequencyRow = (RelativeLayout) view.findViewById(R.id.frequencyRow_relativeLayout);
        signalRow = (RelativeLayout) view.findViewById(R.id.signalRow_relativeLayout);

        lanMobileRow = (RelativeLayout) view.findViewById(R.id.lanMobile_relativeLayout);
        lanMobileTextView = (TextView) view.findViewById(R.id.lanMobile_textView);
        // Starts visible; the first tick hides it or fills it with the gateway id or the Lan M
        // value.
        lanMobileRow.setVisibility(View.VISIBLE);

        lanMobileLabelView = (TextView) view.findViewById(R.id.LanMobileLabel);
        lanMobileLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap toggles the flag read by the next tick. fetchNasId runs on its own thread
                // so the click returns at once, and failures are only logged.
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

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //   Timer config
        TimerTask scheduledTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread; posting moves the work onto the handler's thread,
                // where views may be changed.
                handler.post(new Runnable() {
                    // Wi-Fi beats Ethernet, and the NR icon is the fallback whenever neither is
                    // connected, without checking NR itself.
                    public void run() {
                        //  update TextBox values
                        if (NetworkMonitor.isWifiConnected())
                            connectionTypeIcon.setBackgroundResource(R.mipmap.ic_wifi_green);
                        else if (NetworkMonitor.isEthernetConnected())
                            connectionTypeIcon.setBackgroundResource(R.mipmap.ic_ethernet_green);
                        else
                            connectionTypeIcon.setBackgroundResource(R.mipmap.newradio_g);
                        operatorView.setText(NetworkMonitor.getOperator());
                        typeView.setText(NetworkMonitor.getNetworkType());
                        mccView.setText(NetworkMonitor.getMcc());
                        mncView.setText(NetworkMonitor.getMnc());
                        tacView.setText(NetworkMonitor.getLac());
                        enbView.setText(NetworkMonitor.getLteEnb());
                        cellIdView.setText(NetworkMonitor.getCid());
                        // The PCI field shows only the NR PCI, unlike the 4G screen, which can
                        // show an LTE/NR pair.
                        pciView.setText(NetworkMonitor.getNrPci());
                        // CSI and SS readings are written with no null checks, so all six views
                        // are overwritten on every tick.
                        csiRsrpView.setText(NetworkMonitor.getNrCsiRsrp());
                        csiRsrqView.setText(NetworkMonitor.getNrCsiRsrq());
                        csiSinrView.setText(NetworkMonitor.getNrCsiSinr());
                        ssRsrpView.setText(NetworkMonitor.getNrSsRsrp());
                        ssRsrqView.setText(NetworkMonitor.getNrSsRsrq());
                        ssSinrView.setText(NetworkMonitor.getNrSsSinr());
                        // Signal strength and CQI come from the LTE getters, the same ones the 4G
                        // screen uses.
                        signalStrengthView.setText(NetworkMonitor.getLteSignalStrength());
                        cqiView.setText(NetworkMonitor.getLteCqi());

                        // The row is hidden only when both frequency and band are null; unlike the
                        // 4G screen, Lan M does not keep it open. The two values below are still
                        // written on every tick, even while the row is hidden.
                        if (NetworkMonitor.getCellFrequency() == null && NetworkMonitor.getBand() == null) {
                            frequencyRow.setVisibility(View.GONE);
                        } else {
                            frequencyRow.setVisibility(View.VISIBLE);
                        }
                        nrarfcnView.setText(NetworkMonitor.getCellFrequency());
                        bandView.setText(NetworkMonitor.getBand());
                        // The gateway id needs the licensed flag on and a non-null nasId.
                        // Otherwise the label returns to "Lan M: ", and the row hides if that
                        // value is null too.
                        if (NetworkMonitor.licensed && NetworkMonitor.nasId != null) {
                            lanMobileRow.setVisibility(View.VISIBLE);
                            lanMobileLabelView.setText("GTW: ");
                            lanMobileTextView.setText(NetworkMonitor.nasId);
                        } else {
                            lanMobileLabelView.setText("Lan M: ");
                            if (NetworkMonitor.getLanMobile() == null) {
                                lanMobileRow.setVisibility(View.GONE);
                            } else {
                                lanMobileRow.setVisibility(View.VISIBLE);
                                lanMobileTextView.setText(NetworkMonitor.getLanMobile());
                            }
                        }
                    }
                });
            }
        };
        // The first tick runs at once, then with a fixed delay of 1000 ms between ticks.
        timer.schedule(scheduledTask, 0, 1000);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer discards its scheduled task, so no new tick starts after this
        // point.
        timer.cancel();
        super.onDestroy();
    }

}
