/*
 * Draws a scrolling line chart of download and upload speed, with one pair of series for each
 * connection type: 3G, 4G, 5G NSA and WiFi. onCreateView configures the chart with an empty
 * LineData and starts a 500 ms timer that posts to the Handler; each tick updates two text labels
 * and calls updateGraph. updateGraph adds one point to all eight series on each tick whose
 * connection type matches a case. The active type's pair gets the measured rate and the rest get
 * -1, so every series keeps the same length and x positions. The reset button broadcasts
 * RESET_GRAPH to this fragment's own receiver, registered only between onResume and onPause, which
 * swaps in empty data so the next tick rebuilds the series.
 */
package com.mitavan.smartagentpro.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedGraphFragment extends Fragment {
    private LineChart chart;
    /**
     * These hold the chart's series. updateGraph re-reads them by label on every tick, so after a
     * reset they point at newly created series.
     */
    ILineDataSet dl3gSeries, ul3gSeries;
    ILineDataSet dl4gSeries, ul4gSeries;
    ILineDataSet dl5gSeries, ul5gSeries;
    ILineDataSet dlWifiSeries, ulWifiSeries;
    Button closeButton;
    Button resetButton;
    final Timer timer = new Timer();
    final Handler handler = new Handler();
    private TextView dlGraphText;
    private TextView ulGraphText;
    /**
     * Handles RESET_GRAPH. Once setData installs an empty LineData the chart holds no series, so
     * the next updateGraph finds none by label and creates all eight afresh, each padded with 60
     * points.
     */
    private final BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ("RESET_GRAPH"): {  // it's actually reverting the chart to it's default state
                    chart.getData().removeDataSet(ul3gSeries);
                    chart.getData().removeDataSet(dl3gSeries);
                    chart.getData().removeDataSet(ul4gSeries);
                    chart.getData().removeDataSet(dl4gSeries);
                    chart.getData().removeDataSet(ul5gSeries);
                    chart.getData().removeDataSet(dl5gSeries);

                    LineData defaultData = new LineData();
                    defaultData.setValueTextColor(Color.WHITE);
                    chart.setData(defaultData);
                    break;
                }
            }
        }
    };
    /**
     * Runs on the Handler's thread once per tick. It returns without change if the chart has no
     * data; onCreateView and the reset receiver both install an empty LineData, so this check
     * normally passes.
     */
    private void updateGraph() {
      LineData data = chart.getData();

       if (data != null) {

           // Lookups are exact and case-sensitive. Each label here must equal the one passed to
           // createSeries below, or a new series would be added on every tick.
           ul3gSeries = data.getDataSetByLabel("3G UL", false);
           dl3gSeries = data.getDataSetByLabel("3G DL", false);
           ul4gSeries = data.getDataSetByLabel("4G UL", false);
           dl4gSeries = data.getDataSetByLabel("4G DL", false);
           ul5gSeries = data.getDataSetByLabel("5G UL", false);
           dl5gSeries = data.getDataSetByLabel("5G DL", false);
           ulWifiSeries = data.getDataSetByLabel("WiFi UL", false);
           dlWifiSeries = data.getDataSetByLabel("WiFi DL", false);

           // A missing series, on the first tick or after a reset, is created with its own colour
           // and appended to the chart data.
           if (dl3gSeries == null) {
               dl3gSeries = createSeries("3G DL", Color.YELLOW);
               data.addDataSet(dl3gSeries);
           }

           if (ul3gSeries == null) {
               ul3gSeries = createSeries("3G UL", Color.MAGENTA);
               data.addDataSet(ul3gSeries);
           }

           if (dl4gSeries == null) {
               dl4gSeries = createSeries("4G DL", Color.GREEN);
               data.addDataSet(dl4gSeries);
           }

           if (ul4gSeries == null) {
               ul4gSeries = createSeries("4G UL", Color.RED);
               data.addDataSet(ul4gSeries);
           }

           if (dl5gSeries == null) {
               dl5gSeries = createSeries("5G DL", Color.CYAN);
               data.addDataSet(dl5gSeries);
           }

           if (ul5gSeries == null) {
               ul5gSeries = createSeries("5G UL", Color.parseColor("#FFA500"));
               data.addDataSet(ul5gSeries);
           }

           if (dlWifiSeries == null) {
               dlWifiSeries = createSeries("WiFi DL", Color.WHITE);
               data.addDataSet(dlWifiSeries);
           }

           if (ulWifiSeries == null) {
               ulWifiSeries = createSeries("WiFi UL", Color.DKGRAY);
               data.addDataSet(ulWifiSeries);
           }

           // Any connection type other than these four strings matches no case, so that tick adds
           // no points and the x positions do not advance.
           switch (NetworkMonitor.getConnectionType())
            {
                case "3G":
                    // The x value is the current entry count, so x equals the point's index, and
                    // the first real point after the 60 padding points lands at x = 60. The rate
                    // is divided by 1,000,000, so 2,500,000 becomes 2.5 on the axis.
                    dl3gSeries.addEntry(
                            new Entry(dl3gSeries.getEntryCount(), NetSpeedService.getRxSpeedBps() / 1000000f));
                    ul3gSeries.addEntry(
                            new Entry(ul3gSeries.getEntryCount(), NetSpeedService.getTxSpeedBps() / 1000000f));

                    // The inactive series get -1, below the left axis minimum of 0. This keeps all
                    // eight series at the same entry count, so their x indices stay aligned.
                    dl5gSeries.addEntry(new Entry(dl5gSeries.getEntryCount(), -1));
                    ul5gSeries.addEntry(new Entry(ul5gSeries.getEntryCount(), -1));
                    dl4gSeries.addEntry(new Entry(dl4gSeries.getEntryCount(), -1));
                    ul4gSeries.addEntry(new Entry(ul4gSeries.getEntryCount(), -1));
                    dlWifiSeries.addEntry(new Entry(dlWifiSeries.getEntryCount(), -1));
                    ulWifiSeries.addEntry(new Entry(ulWifiSeries.getEntryCount(), -1));
                    break;

                case "4G":
                    dl4gSeries.addEntry(
                            new Entry(dl4gSeries.getEntryCount(), NetSpeedService.getRxSpeedBps() / 1000000f));
                    ul4gSeries.addEntry(
                            new Entry(ul4gSeries.getEntryCount(), NetSpeedService.getTxSpeedBps() / 1000000f));

                    dl5gSeries.addEntry(new Entry(dl5gSeries.getEntryCount(), -1));
                    ul5gSeries.addEntry(new Entry(ul5gSeries.getEntryCount(), -1));
                    dl3gSeries.addEntry(new Entry(dl3gSeries.getEntryCount(), -1));
                    ul3gSeries.addEntry(new Entry(ul3gSeries.getEntryCount(), -1));
                    dlWifiSeries.addEntry(new Entry(dlWifiSeries.getEntryCount(), -1));
                    ulWifiSeries.addEntry(new Entry(ulWifiSeries.getEntryCount(), -1));
                    break;

                // Only this exact "5G NSA" string feeds the 5G pair; any other 5G label falls
                // through every case.
                case "5G NSA":
                    dl5gSeries.addEntry(
                            new Entry(dl5gSeries.getEntryCount(), NetSpeedService.getRxSpeedBps() / 1000000f));
                    ul5gSeries.addEntry(
                            new Entry(ul5gSeries.getEntryCount(), NetSpeedService.getTxSpeedBps() / 1000000f));

                    dl3gSeries.addEntry(new Entry(dl3gSeries.getEntryCount(), -1));
                    ul3gSeries.addEntry(new Entry(ul3gSeries.getEntryCount(), -1));
                    dl4gSeries.addEntry(new Entry(dl4gSeries.getEntryCount(), -1));
                    ul4gSeries.addEntry(new Entry(ul4gSeries.getEntryCount(), -1));
                    dlWifiSeries.addEntry(new Entry(dlWifiSeries.getEntryCount(), -1));
                    ulWifiSeries.addEntry(new Entry(ulWifiSeries.getEntryCount(), -1));
                    break;

                case "WiFi":
                    dlWifiSeries.addEntry(
                            new Entry(dlWifiSeries.getEntryCount(), NetSpeedService.getRxSpeedBps() / 1000000f));
                    ulWifiSeries.addEntry(
                            new Entry(ulWifiSeries.getEntryCount(), NetSpeedService.getTxSpeedBps() / 1000000f));

                    dl4gSeries.addEntry(new Entry(dl4gSeries.getEntryCount(), -1));
                    ul4gSeries.addEntry(new Entry(ul4gSeries.getEntryCount(), -1));
                    dl5gSeries.addEntry(new Entry(dl5gSeries.getEntryCount(), -1));
                    ul5gSeries.addEntry(new Entry(ul5gSeries.getEntryCount(), -1));
                    dl3gSeries.addEntry(new Entry(dl3gSeries.getEntryCount(), -1));
                    ul3gSeries.addEntry(new Entry(ul3gSeries.getEntryCount(), -1));
                    break;
            }

                // The LineData must recompute its bounds before the chart recalculates its axes
                // and legend; otherwise the new points fall outside the old ranges.
                data.notifyDataChanged();
                chart.notifyDataSetChanged();
                // A 60-unit window shows the last 60 ticks, about 30 seconds at 500 ms. It is
                // re-applied after every data change.
                chart.setVisibleXRangeMaximum(60);
                // This scrolls to the newest point on every tick, so a user drag is undone within
                // 500 ms.
                chart.moveViewToX(data.getXMax());
        }
    }

    /**
     * The new series uses the left axis, a 1 px line, no circles, value labels or fill, and cubic
     * smoothing of 0.2. It is pre-filled with 60 points at -10, below the axis minimum, so the
     * visible window starts full width and real data scrolls in from the right.
     */
    private LineDataSet createSeries(String label, int color) {

        LineDataSet series = new LineDataSet(null, label);
        series.setAxisDependency(YAxis.AxisDependency.LEFT);
        series.setLineWidth(1f);
        series.setColor(color);
        series.setDrawCircles(false);
        series.setDrawValues(false);
        series.setDrawFilled(false);
        series.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        series.setCubicIntensity(0.2f);
        for (int index = 0; index < 60; index++) {
            // Because getEntryCount is used for x, the padding points take x = 0 to 59.
            series.addEntry(new Entry(series.getEntryCount(), -10));
        }
        return series;
    }

    /**
     * Listens only for RESET_GRAPH. It is called from onResume and paired with the unregister in
     * onPause, so one registration is active at a time.
     */
    private void registerResetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("RESET_GRAPH");
        getActivity().registerReceiver(resetReceiver, filter);
    }

    /**
     * Formats left-axis labels with at most one decimal and no trailing zero: with "####.#", 2.46
     * gives "2.5" and 3.0 gives "3".
     */
    public class DecimalValueFormatter implements IAxisValueFormatter {
        private DecimalFormat decimalFormat;
        public DecimalValueFormatter() {
            decimalFormat = new DecimalFormat("####.#");
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return decimalFormat.format(value);
        }
    }

    /**
     * Builds the view, configures the chart and starts the refresh timer here rather than in
     * onViewCreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup parent, Bundle savedState) {

        View v = inflater.inflate(R.layout.fragment_netspeed_graph, parent, false);
        closeButton = v.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the broadcast; hiding the graph is left to whatever receiver listens
                // for this action.
                getActivity().sendBroadcast(new Intent("HIDE_NETWORK_GRAPH"));
            }
        });

        resetButton = v.findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset goes out as a broadcast, so it reaches resetReceiver only while the
                // fragment is resumed, as well as any other receiver of this action.
                getActivity().sendBroadcast(new Intent("RESET_GRAPH"));
            }
        });

        dlGraphText = v.findViewById(R.id.DL_graph);
        ulGraphText = v.findViewById(R.id.UL_graph);
        chart = v.findViewById(R.id.chart1);
        Description description = chart.getDescription();
        description.setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        // Dragging stays on but scaling is off, so the user can pan back through history at a
        // fixed zoom.
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.smartagent_blue_dark));
        // This empty LineData lets updateGraph's null check pass on the first tick; the series
        // themselves are created lazily there.
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);
        chart.setData(data);

        Legend l = chart.getLegend();
        l.setEnabled(true);
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);
        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setAvoidFirstLastClipping(true);
        // The x axis is hidden, so the text colour and clipping settings above have no visible
        // effect while it stays disabled.
        xAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(false);
        // A minimum of 0 keeps the -1 markers and -10 padding values below the visible part of the
        // axis.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setValueFormatter(new DecimalValueFormatter());
        // A granularity of 0.1 keeps label steps at or above one decimal place, which is as much
        // as DecimalValueFormatter shows.
        leftAxis.setGranularity(0.1f);
        leftAxis.setGranularityEnabled(true);

        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.setDrawBorders(false);

        // Each tick refreshes the two speed labels and then adds one point to every series through
        // updateGraph, all on the Handler's thread.
        TimerTask SpeedNotification = new TimerTask()
        {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        dlGraphText.setText(NetSpeedService.getRxSpeed());
                        ulGraphText.setText(NetSpeedService.getTxSpeed());
                        updateGraph();
                    }});
            }};
        timer.schedule(SpeedNotification, 0,500);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, RESET_GRAPH broadcasts are not received, so a reset sent then does not
        // clear the chart.
        getActivity().unregisterReceiver(resetReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerResetReceiver();
    }
}
