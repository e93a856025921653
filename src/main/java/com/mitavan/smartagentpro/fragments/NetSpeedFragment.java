/*
 * Shows live download and upload speed, peak speed and data totals, all read from static
 * NetSpeedService getters. onCreateView binds six text views and wires two buttons. onViewCreated
 * starts a Timer whose background thread posts each 500 ms refresh through the Handler, so the
 * views are only touched on the Handler's thread. onDestroy cancels the timer to end the
 * refreshes.
 */
package com.mitavan.smartagentpro.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.services.NetSpeedService;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedFragment extends Fragment {

    private TextView dlSpeedText;
    private TextView dlMaxText;
    private TextView dlDataText;
    private TextView ulSpeedText;
    private TextView ulMaxText;
    private TextView ulDataText;
    private Button resetButton;
    private Button netUsageGraphButton;
    /**
     * TimerTask.run executes on this Timer's own background thread, not the UI thread.
     */
    final Timer timer = new Timer();
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment, normally
     * the main thread, which is where the view updates are run.
     */
    final Handler handler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedState) {
        View v = inflater.inflate(R.layout.fragment_netspeed, parent, false);
        dlSpeedText = v.findViewById(R.id.DL);
        dlMaxText = v.findViewById(R.id.DLmax);
        dlDataText= v.findViewById(R.id.DataDL);
        ulSpeedText = v.findViewById(R.id.UL);
        ulMaxText = v.findViewById(R.id.ULmax);
        ulDataText = v.findViewById(R.id.DataUL);
        resetButton = v.findViewById(R.id.resetButton);
        try {
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears both peaks and totals; the next timer tick shows the reset figures in
                    // the text views.
                    NetSpeedService.resetPeaks();
                    NetSpeedService.resetTotals();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        netUsageGraphButton = v.findViewById(R.id.netUsageGraph_button);
        netUsageGraphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the broadcast; showing the graph is left to whatever receiver listens
                // for this action.
                getActivity().sendBroadcast(new Intent("SHOW_NETWORK_GRAPH"));
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedState) {
        super.onViewCreated(v, savedState);
        TimerTask SpeedNotification = new TimerTask()
        {
            public void run() {
                // Posting is needed because views must not be changed from the Timer thread that
                // calls run.
                handler.post(new Runnable() {
                    public void run() {
                        dlSpeedText.setText(NetSpeedService.getRxSpeed());
                        dlMaxText.setText(NetSpeedService.getPeakRxSpeed());
                        dlDataText.setText(NetSpeedService.getTotalRx());
                        ulSpeedText.setText(NetSpeedService.getTxSpeed());
                        ulMaxText.setText(NetSpeedService.getPeakTxSpeed());
                        ulDataText.setText(NetSpeedService.getTotalTx());
                    }});
            }};
        // A delay of 0 gives an immediate first refresh, then one every 500 ms; Timer.schedule
        // uses fixed-delay timing, so a slow tick pushes later ones back.
        timer.schedule(SpeedNotification, 0,500);
    }

    @Override
    public void onDestroy() {
        // Stops the Timer thread so no further refreshes are posted once the fragment is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }
}
