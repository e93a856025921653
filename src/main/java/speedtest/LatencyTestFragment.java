/*
 * Runs a latency test against the host typed by the user, and reports the result to a server
 * together with network and Wi-Fi samples taken during the run. The test is either a ping over
 * ICMP, TCP or HTTP, or a traceroute. Tapping the begin button sets the testing state, creates a
 * fresh LatencyTestData and starts CollectDataAndTestResultTask, whose onPreExecute launches the
 * one probe task that matches the stored preferences. The probe task appends PacketLatency rows
 * both to latencyData's list, which is what gets sent, and to packetList, which is what the screen
 * shows. The collector samples once a second until the probe clears testing through endTest, or
 * until cancelTest sets cancelled, and then posts the result. A broadcast receiver, registered
 * from onResume to onPause, lets other components start, stop or inspect a test. All settings live
 * in string preferences that the settings dialog writes and each task reads when it starts.
 */
package speedtest;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.log.EventLogger;
import app.settings.AppUtils;
import app.settings.HttpUtil;
import app.settings.SwipeableViewPager;
import permissions.PermissionHelper;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.LatencyTestData;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.PacketLatency;
import com.mitavan.smartagentpro.models.PositionData;
import com.mitavan.smartagentpro.models.Score;
import com.mitavan.smartagentpro.models.ScoreFields;
import com.mitavan.smartagentpro.models.ScoreThresholds;
import com.mitavan.smartagentpro.models.ServerResponseBody;
import com.mitavan.smartagentpro.models.TestScriptObject;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.TcpDumpService;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Fragment whose fields are shared between the main thread and several AsyncTask worker threads.
 * The testing and cancelled flags, latencyData, packetList and packetCount are read and written
 * from both sides without locking, so the order in which the click handler and the tasks'
 * onPreExecute methods set them matters.
 */
public class LatencyTestFragment extends Fragment {

    /**
     * A tap starts a test, and holding it down while a test runs cancels it; the STOP_TEST
     * broadcast reuses the hold path through performLongClick.
     */
    Button beginButton;
    ImageButton settingButton, noteButton, mtuButton;
    private ProgressBar sendProgressBar;
    TextView modeTextView, protocolTextView, minLatencyTextView, avgLatencyTextView, maxLatencyTextView,
            packetLossTextView, validHopTextView;
    AutoCompleteTextView hostEditText;
    RelativeLayout validHopLayout, packetLossLayout;
    ImageView logoImageView;
    ListView resultListView;

    /**
     * Replaced by a new instance on each begin tap before the collector starts, because the probe
     * tasks and the collector write into it and the collector sends it; the result dialog also
     * reads the latest instance.
     */
    LatencyTestData latencyData;
    /**
     * Rows shown in the result list. Worker threads append to it while the adapters read it on the
     * main thread; a new list is assigned for every test, so rows from a previous run are not
     * mixed in.
     */
    List<PacketLatency> packetList = new ArrayList<>();

    /**
     * True from showTestingState until endTest, cancelTest or resetState clears it; the
     * collector's sampling loop runs only while it stays true, and the settings, MTU and stop
     * paths check it.
     */
    boolean testing = false;
    /**
     * Set only by cancelTest and cleared when a collector or MTU task begins; the probe read loops
     * destroy their process when they see it, and the collector returns "CANCELLED" instead of
     * sending data.
     */
    private boolean cancelled = false;

    /**
     * The text passed to the last cancelTest call, such as "Manually stopped", an exception
     * message or the ping line that reported an unknown host; it is logged as the failure reason
     * of a cancelled test.
     */
    private String cancelReason;
    /**
     * User note for the current test only: the collector reads it when it builds the event data at
     * send time, and resetState clears it once the result has been handled.
     */
    private String note = null;

    /**
     * The running collector for the current test, replaced on every begin tap.
     */
    private CollectDataAndTestResultTask collectTask;

    /**
     * Built for each ping-mode test over packetList and refreshed from the ping-style tasks
     * through posted runnables.
     */
    PingResultAdapter pingAdapter;
    /**
     * Built for each traceroute-mode test over packetList and refreshed only by TracerouteTask.
     */
    TracerouteResultAdapter traceroteAdapter;

    /**
     * Kept as a field so the dialog instance built by showSettingsDialog can be configured after
     * create() and then shown.
     */
    AlertDialog settingsDialog;

    //**********    BroadcastReceiver for receiving UI calls    *************

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        // Runs on the main thread for the four actions registered in registerResultReceiver;
        // NOTE_UPDATED is in the filter but has no case below, so it falls through the switch with
        // no effect.
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {

                case "STOP_TEST":

                    Log.d("LatencyTestFragment", "onReceive: STOP_TEST");

                    // Stopping is routed through the long-click listener so that a remote stop and
                    // a user hold share the same cancelTest call; when no test is running the
                    // broadcast is ignored.
                    if (testing == true) {
                        beginButton.performLongClick();
                    }

                    break;

                case "SHOW_TEST_DETAILS":

                    Log.d("LatencyTestFragment", "onReceive: SHOW_TEST_DETAILS");

                    try {
                        // Shows the summary of the latest test; before any test has run
                        // latencyData is still null, and the exception this raises is caught and
                        // printed, so no dialog appears.
                        showResultDialog(latencyData);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;

                case "START_LATENCY_TEST":
                    Log.d("LatencyTestFragment", "onReceive: START_LATENCY_TEST");
                    // VERSION arrives as a string; if it is not a number, Integer.valueOf throws,
                    // the exception is swallowed and the test goes ahead as if no version had been
                    // given; an unsupported version returns before any setting is stored.
                    if(intent.hasExtra("VERSION")) {
                        try {
                            int version = Integer.valueOf(intent.getStringExtra("VERSION"));
                            boolean versionUnsupported = MainActivity.isTestVersionUnsupported(getActivity(), "LATENCY_TEST", "Latency", version);
                            if (versionUnsupported) {
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Each non-null field of the scripted settings overwrites its preference, and
                    // null fields keep the value already stored, so a script can change just the
                    // host or just the count.
                    TestScriptObject.LatencyTestSetting latencySetting = intent.getParcelableExtra("SETTINGS");
                    if(latencySetting!=null) {
                        if (latencySetting.getMode() != null) {
                            AppUtils.putPrefString(getActivity(), "latency_mode", latencySetting.getMode());
                        }
                        if (latencySetting.getHost() != null) {
                            AppUtils.putPrefString(getActivity(), "latency_host", latencySetting.getHost());
                            // The probe tasks read the host from this text field rather than from
                            // preferences, so the field must be updated as well for the scripted
                            // host to be used.
                            hostEditText.setText(latencySetting.getHost());
                        }
                        if (latencySetting.getProtocol() != null) {
                            AppUtils.putPrefString(getActivity(), "latency_protocol", latencySetting.getProtocol());
                        }
                        if (latencySetting.getTraceroute_protocol() != null) {
                            AppUtils.putPrefString(getActivity(), "latency_traceroute_protocol", latencySetting.getTraceroute_protocol());
                        }
                        if (latencySetting.getCount() != null) {
                            AppUtils.putPrefString(getActivity(), "latency_count", latencySetting.getCount());
                        }
                        if (latencySetting.getTtl() != null) {
                            AppUtils.putPrefString(getActivity(), "latency_ttl", latencySetting.getTtl());
                        }
                        if (latencySetting.getTimeout() != null) {
                            AppUtils.putPrefString(getActivity(), "latency_timeout", latencySetting.getTimeout());
                        }
                        if (latencySetting.getInterval() != null) {
                            AppUtils.putPrefString(getActivity(), "latency_interval", latencySetting.getInterval());
                        }
                        if (latencySetting.getPacket_size() != null) {
                            AppUtils.putPrefString(getActivity(), "latency_packet_size", latencySetting.getPacket_size());
                        }
                        if (latencySetting.getTraceroute_count() != null) {
                            AppUtils.putPrefString(getActivity(), "latency_traceroute_count", latencySetting.getTraceroute_count());
                        }
                        if (latencySetting.getTraceroute_hops() != null) {
                            AppUtils.putPrefString(getActivity(), "latency_traceroute_hops", latencySetting.getTraceroute_hops());
                        }
                    }
                    // The test starts only while a script is reported as running; performClick
                    // goes through the same guards as a user tap, so a test already in progress or
                    // a conflicting background test still blocks it.
                    if(PermissionHelper.isScriptRunning(getActivity())) {
                        beginButton.performClick();
                    }

                    break;

            }

        }
    };

    public void parsePingOutput(String result){

        try {

            // cancelTest only raises the flag; this line still falls through to the parsing below,
            // and the read loop destroys the process when it reads the next line.
            if(result.contains("unknown host")){
                cancelTest(result);
            }

            // packet2 is used only by the no-answer branch, for the extra row it adds after the
            // last outstanding probe.
            PacketLatency packet = new PacketLatency();
            PacketLatency packet2 = null;

            // A reply line must carry both icmp_seq and ttl; lines such as "From x icmp_seq=1
            // Destination Host Unreachable" have no ttl and are handled by the branches below.
            if (result.contains("icmp_seq") && result.contains("ttl")) {

                packet.setFromIp(result.split("from ")[1].split(":")[0]);

                if(result.contains("time=")){

                    // The latency is kept as whole milliseconds: "time=12.7 ms" is split at the
                    // dot and gives "12", while "time=8 ms" has no dot and gives "8".
                    if(result.split("time=")[1].split(" ")[0].contains(".")){
                        packet.setLatency(result.split("time=")[1].split("\\.")[0]);
                    }else{
                        packet.setLatency(result.split("time=")[1].split(" ")[0]);
                    }
                }

                // Each field is the token after its key up to the next space, so "icmp_seq=3
                // ttl=57" gives "3" and "57"; the size is the first word of the line, the
                // payload-plus-header byte count ping prints.
                packet.setSequence(result.split("icmp_seq=")[1].split(" ")[0]);
                packet.setTtl(result.split("ttl=")[1].split(" ")[0]);
                packet.setSize(result.split(" ")[0]);
                packet.setStatus("SUCCESS");

                packet.setFromIp(result.split("from ")[1].split(":")[0]);

                if(result.contains("time=")){

                    if(result.split("time=")[1].split(" ")[0].contains(".")){
                        packet.setLatency(result.split("time=")[1].split("\\.")[0]);
                    }else{
                        packet.setLatency(result.split("time=")[1].split(" ")[0]);
                    }
                }else if(result.contains("truncated")){
                    // With no time= value, a reply reported as truncated is flagged by appending "
                    // TRUNCATED" to the address; PingResultAdapter shows a warning icon for that
                    // text.
                    packet.setFromIp(result.split("from ")[1].split(":")[0] + " TRUNCATED" );
                    packet.setStatus("FAIL");
                }

                // Only latencyData's list is updated here; the on-screen packetList gets the same
                // object further down, once the line is known to carry icmp_seq.
                latencyData.getLatencyList().add(packet);

            } else if (result.contains("Time to live exceeded")) {
                packet.setFromIp(result.split("From ")[1].split(":")[0] + "\n" + "Time to live exceeded");
                packet.setSequence(result.split("icmp_seq=")[1].split(" ")[0]);

                latencyData.getLatencyList().add(packet);

            } else if(result.contains("no answer yet")){
                // These lines come from the -O option passed in IcmpLatencyTask, for probes still
                // unanswered when the next one goes out; each becomes a FAIL row carrying the
                // sequence number after icmp_seq=.
                packet.setFromIp("Connection Timeout");
                packet.setSequence(result.split("icmp_seq=")[1].split(" ")[0]);
                packet.setStatus("FAIL");

                latencyData.getLatencyList().add(packet);

                // When the unanswered probe is the one before last, a FAIL row is also added for
                // the last sequence: with packetCount 10, "no answer yet for icmp_seq=9" adds rows
                // 9 and 10.
                if (packet.getSequence().equals("" + (packetCount-1))) {

                    packet2 = new PacketLatency();
                    packet2.setFromIp("Connection Timeout");
                    packet2.setSequence("" + packetCount);
                    packet2.setStatus("FAIL");

                    latencyData.getLatencyList().add(packet2);
                }

            } else{
                // Any other line, including the statistics summary, keeps its whole text as the
                // row title; only those that pass the check further down reach the screen.
                packet.setFromIp(result);
            }

            // "rtt min/avg/max/mdev = 10.123/12.456/15.789/1.234 ms" is split after " = " at each
            // slash into min "10", avg "12", max "15" and mdev "1", each cut at its dot.
            if (result.contains("rtt min")) {
                if (result.split(" = ")[1].split("/")[0].contains("."))
                    latencyData.setMinLatency(result.split(" = ")[1].split("/")[0].split("\\.")[0]);
                else
                    latencyData.setMinLatency(result.split(" = ")[1].split("/")[0]);

                if (result.split(" = ")[1].split("/")[1].contains("."))
                    latencyData.setAvgLatency(result.split(" = ")[1].split("/")[1].split("\\.")[0]);
                else
                    latencyData.setAvgLatency(result.split(" = ")[1].split("/")[1]);

                if (result.split(" = ")[1].split("/")[2].contains("."))
                    latencyData.setMaxLatency(result.split(" = ")[1].split("/")[2].split("\\.")[0]);
                else
                    latencyData.setMaxLatency(result.split(" = ")[1].split("/")[2]);

                // Without a dot the fourth value still has " ms" attached, so it is cut at the
                // space instead; "3/4/5/1 ms" gives mdev "1".
                if (result.split(" = ")[1].split("/")[3].contains("."))
                    latencyData.setMdev(result.split(" = ")[1].split("/")[3].split("\\.")[0]);
                else
                    latencyData.setMdev(result.split(" = ")[1].split("/")[3].split(" ")[0]);
            }

            // "10 packets transmitted, 9 received, 10% packet loss, time 9012ms" gives transmitted
            // "10", received "9", loss "10" and total time "9012".
            if (result.contains("packets transmitted")) {

                latencyData.setPacketTransmitted(result.split(" ")[0]);
                latencyData.setPacketReceived(result.split(", ")[1].split(" ")[0]);

                // With errors the line has an extra ", +2 errors" part, which moves the loss
                // figure from the third comma-separated part to the fourth.
                if (result.contains("error")) {
                    latencyData.setPacketLossPercent(result.split(", ")[3].split("%")[0]);
                    latencyData.setTotalTime(result.split("time ")[1].split("ms")[0]);
                } else {
                    latencyData.setPacketLossPercent(result.split(", ")[2].split("%")[0]);
                    latencyData.setTotalTime(result.split("time ")[1].split("ms")[0]);
                }

                // Loss that is not a whole number, such as "12.5", fails Integer.valueOf and is
                // replaced by "0", so packetLossPercent always holds an integer string after this
                // block.
                try {
                    Integer.valueOf(latencyData.getPacketLossPercent());
                }catch (Exception e){
                    latencyData.setPacketLossPercent("0");
                    e.printStackTrace();
                }

            }

            // Reply, TTL-exceeded, no-answer and statistics lines reach the visible list; the rtt
            // line and ping's header line are parsed or dropped but never shown.
            if(result.contains("icmp_seq") || result.contains("packets transmitted")){

                Log.i("LatencyTestFragment", "parsePingOutput: " + new Gson().toJson(packet));
                packetList.add(packet);

                if(packet2!=null){
                    packetList.add(packet2);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void parseTracerouteOutput(String result, int packets){

        try {

            // The toast is shown and cancelTest raises the flag; parsing of this line still goes
            // on, and the read loop destroys the process when it reads the next line.
            if(result.contains("No address associated with hostname")){
                AppUtils.showToast(getActivity(), "No address associated with hostname");
                cancelTest(result);
            }

            // The header line ("traceroute to host (...), 30 hops max, ...") carries no hop data
            // and is skipped.
            if(result.contains("hops max")){
                return;
            }

            PacketLatency packet;
            PacketLatency packet2;

            if(packets == 1){

                packet = new PacketLatency();

                // Splitting on two spaces keeps a single-digit hop with its one leading space in
                // data[0], for example " 7", and the spaces are then stripped from the sequence.
                String[] data = result.split(" {2}");
                Log.w("LatencyTestFragment", "parseTracerouteOutput: " + new Gson().toJson(data));

                packet.setSequence(data[0].replaceAll(" ", ""));

                // A star in place of the address means the single probe got no reply, so the hop
                // is recorded as FAIL with no latency.
                if(data[1].contains("*")){
                    packet.setFromIp("No response");
                    packet.setStatus("FAIL");
                } else{
                    packet.setFromIp(data[1]);

                    packet.setLatency(data[2].split("\\.")[0]);
                    packet.setStatus("SUCCESS");
                }

                latencyData.getLatencyList().add(packet);
                packetList.add(packet);

            }else{

                // With several probes per hop, server holds the address to attach to each later
                // time on the line; it changes when a time is followed by a different responding
                // address.
                String server = null;
                packet = new PacketLatency();
                packet2 = null;

                String[] data = result.split(" {2}");
                Log.w("LatencyTestFragment", "parseTracerouteOutput: " + new Gson().toJson(data));

                packet.setSequence(data[0].replaceAll(" ", ""));

                // The address part itself holds stars when the first probes got no reply: for " 4
                // * * *" every star becomes one FAIL row, so three rows are added, and the packet
                // built above is not added.
                if(data[1].contains("*")){

                    // A star part that also contains "ms" carries one timed reply, which is added
                    // as a SUCCESS row with its whole milliseconds before the FAIL rows for the
                    // stars.
                    if(data[1].contains("ms")){

                        packet2 = new PacketLatency();
                        packet2.setSequence(data[0].replaceAll(" ", ""));
                        packet2.setFromIp("No response");
                        packet2.setLatency(data[1].split("\\.")[0]);
                        packet2.setStatus("SUCCESS");

                        packetList.add(packet2);
                        latencyData.getLatencyList().add(packet2);
                    }

                    for(int i=0; i<AppUtils.countChar(data[1], '*');i++){
                        packet2 = new PacketLatency();
                        packet2.setSequence(data[0].replaceAll(" ", ""));
                        packet2.setFromIp("No response");
                        packet2.setStatus("FAIL");
                        packetList.add(packet2);
                        latencyData.getLatencyList().add(packet2);
                    }

                    packet.setFromIp("No response");
                    packet.setStatus("FAIL");

                    Log.e("LatencyTestFragment", "parseTracerouteOutput: QUIIIIIIIIIIIIIIIIIIII");

                    // Later times on the same line are attributed to "No response" until a time
                    // part names a new address.
                    server = "No response";

                } else {
                    server = data[1];
                }

                // Each remaining part is one probe; with "5.1 ms  4.9 ms  5.3 ms" after the
                // address, three SUCCESS rows with latencies 5, 4 and 5 are added.
                for(int j=2; j<data.length; j++){

                    packet = new PacketLatency();
                    packet.setSequence(data[0].replaceAll(" ", ""));

                    // Stays "0" when the time cannot be parsed, so every SUCCESS row built in this
                    // loop has a numeric latency for TracerouteTask's summary.
                    String latency = "0";

                    if(data[j].contains("*")){

                        if(data[j].contains("ms")){
                            packet2 = new PacketLatency();
                            packet2.setSequence(data[0].replaceAll(" ", ""));
                            packet2.setFromIp(server);
                            packet2.setLatency(data[j].split("\\.")[0]);
                            packet2.setStatus("SUCCESS");

                            packetList.add(packet2);
                            latencyData.getLatencyList().add(packet2);
                        }

                        // The packet of this part is itself added as a FAIL row below, so one star
                        // fewer is looped here; a part with n stars yields n FAIL rows in total.
                        for(int i=0; i<AppUtils.countChar(data[j], '*')-1;i++){
                            packet2 = new PacketLatency();
                            packet2.setSequence(data[0].replaceAll(" ", ""));
                            packet2.setFromIp("No response");
                            packet2.setStatus("FAIL");
                            packetList.add(packet2);
                            latencyData.getLatencyList().add(packet2);
                        }

                        packet.setFromIp("No response");
                        packet.setStatus("FAIL");

                        Log.e("LatencyTestFragment", "parseTracerouteOutput: QUAAAAAAAAAAAAAAAA");

                    } else {

                        try {
                            String[] data2 = data[j].split(" ms");
                            Log.i("LatencyTestFragment", "parseTracerouteOutput: " + new Gson().toJson(data2));

                            if (!data2[0].contains("*")) {

                                Log.e("LatencyTestFragment", "parseTracerouteOutput: MS = " + data2[0].split("\\.")[0]);
                                latency = data2[0].split("\\.")[0];

                                if (data2.length > 1) {
                                    if (data2[1] != null) {
                                        Log.i("LatencyTestFragment", "parseTracerouteOutput: SERVER = " + data2[1]);
                                        server = data2[1];
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        packet.setFromIp(server);
                        packet.setLatency(latency);
                        packet.setStatus("SUCCESS");
                    }

                    // Every part from index 2 on, whether SUCCESS or FAIL, is added once to both
                    // lists.
                    latencyData.getLatencyList().add(packet);
                    packetList.add(packet);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Touches only fields, which is why it is called from worker threads as well as from the
     * long-click listener and the receiver. Clearing testing ends the collector's loop, and
     * cancelled makes the collector report "CANCELLED" instead of sending data.
     */
    private void cancelTest(String reason) {

        Log.d("LatencyTestFragment", "cancelTest: " + reason);

        cancelled = true;
        testing = false;
        cancelReason = reason;
    }

    /**
     * Puts the screen into testing mode: swiping between pages is disabled, the button turns red
     * and becomes long-clickable so a hold can stop the test, and the host field is locked.
     */
    private void showTestingState() {

        testing = true;
        SwipeableViewPager.setSwipeable(false);
        beginButton.setLongClickable(true);
        beginButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_red));
        beginButton.setText("Testing...Hold Button to stop");
        beginButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        hostEditText.setEnabled(false);
    }

    /**
     * Undoes showTestingState once the collector has handled its result, and clears the note so it
     * is attached to one test only.
     */
    private void resetState() {

        testing = false;
        SwipeableViewPager.setSwipeable(true);
        beginButton.setEnabled(true);
        beginButton.setLongClickable(false);
        beginButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background));
        beginButton.setText("Begin Latency Test");
        beginButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        hostEditText.setEnabled(true);
        note = null;
    }

    /**
     * Clears testing without raising cancelled, which lets the collector's loop end and go on to
     * send the result.
     */
    private void endTest() {

        Log.d("LatencyTestFragment", "endTest: ");

        testing = false;
    }

    /**
     * Runs the system ping binary once with all probes and parses its output line by line; the
     * summary values come from ping's own rtt and statistics lines.
     */
    private class IcmpLatencyTask extends AsyncTask {

        /**
         * Defaults used only until onPreExecute overwrites them from preferences.
         */
        int ttl = 64;
        int timeout = 1;

        String host;
        String packetSize;
        double interval = 1;

        @Override
        protected Object doInBackground(Object[] objects) {

            try {

                Runtime runtime = Runtime.getRuntime();
                // Arguments are passed as an array, so the host is handed to ping as one argument
                // and not through a shell; -O makes ping print "no answer yet" lines, which
                // parsePingOutput turns into timeout rows.
                Process process = runtime.exec(new String[]{
                        "/system/bin/ping", "-c" + packetCount, "-i" + interval, "-t" + ttl, "-s" + packetSize, "-W" + timeout, "-O", host});

                Log.e("PINGGGG", "doInBackground: COMMAND = /system/bin/ping -c" + packetCount + " -i" + interval + " -t" + ttl + " -s" +packetSize+ " -W" + timeout + " -O " + host);

                InputStreamReader unstream = new InputStreamReader(process.getInputStream());
                BufferedReader buffer = new BufferedReader(unstream);

                String line = "";

                // readLine blocks until ping prints a line and returns null when ping exits, so
                // the loop lasts as long as the ping run.
                while (((line = buffer.readLine()) != null)) {

                    // Cancellation is checked once per output line; destroying the process stops
                    // ping, and returning here skips endTest, leaving cancelled set for the
                    // collector.
                    if (cancelled) {
                        process.destroy();
                        return null;
                    }

                    Log.d("PINGGGG", line);

                    parsePingOutput(line);

                    // The adapter and the list view may only be touched on the main thread, so
                    // each parsed line posts a refresh; the adapter's overridden
                    // notifyDataSetChanged takes the row count at that moment.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                Log.e("LatencyTestFragment", "run: NOTIFY DATA SET CHANGED");
                                pingAdapter.notifyDataSetChanged();

                                // Scrolls to the newest row so the latest probe stays in view.
                                resultListView.setSelection(resultListView.getCount() - 1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Waiting for ping to exit before endTest means testing is cleared only after the
                // statistics lines have been parsed into latencyData.
                buffer.close();
                process.waitFor();

                endTest();

            } catch(Exception e){
                // A failed exec or read cancels the test with the exception message, which the
                // collector records as the failure reason.
                e.printStackTrace();
                AppUtils.showToast(getActivity(), "ERROR");
                cancelTest(e.getMessage());
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground, also after a cancel, and copies whatever
         * summary values were parsed into the text views; values that are still null leave the
         * placeholders set when the test began.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if(latencyData.getMinLatency()!=null) {
                minLatencyTextView.setText(latencyData.getMinLatency() + " ms");
            }

            if(latencyData.getAvgLatency()!=null) {
                avgLatencyTextView.setText(latencyData.getAvgLatency() + " ms");
            }

            if(latencyData.getMaxLatency()!=null) {
                maxLatencyTextView.setText(latencyData.getMaxLatency() + " ms");
            }

            if(latencyData.getPacketLossPercent()!=null) {
                packetLossTextView.setText(latencyData.getPacketLossPercent() + " %");
            }

            if(latencyData.getValidHop()!=null) {
                validHopTextView.setText(latencyData.getValidHop());
            }
        }

        /**
         * Runs on the main thread before doInBackground and reads the host and settings at that
         * moment; packetCount is a fragment field, so it is also what parsePingOutput compares
         * sequence numbers against.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            host = hostEditText.getText().toString();
            packetCount = Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_count"));
            ttl = Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_ttl"));
            packetSize = AppUtils.getPrefString(getActivity(), "latency_packet_size");
            // The timeout is stored in milliseconds and ping's -W takes whole seconds, so integer
            // division truncates: 3000 gives 3, and 1500 gives 1.
            timeout = Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_timeout")) / 1000;
            // The interval is stored in milliseconds and ping's -i takes seconds, so 200 becomes
            // 0.2 and is passed as "-i0.2".
            interval = (Double.parseDouble(AppUtils.getPrefString(getActivity(), "latency_interval")))/1000;
            Log.e("LatencyTestFragment", "onPreExecute: INTERVAL " + interval );
        }
    }

    /**
     * Measures latency by timing InetAddress.isReachable once per probe, and computes min,
     * average, max and loss itself instead of parsing tool output.
     */
    private class TcpLatencyTask extends AsyncTask{

        double interval = 1000;

        int ttl = 64;
        int timeout = 1;

        String host;

        /**
         * Runs probes 1 to packetCount, records one row per probe, and writes the summary into
         * latencyData once the loop ends.
         */
        @Override
        protected Object doInBackground(Object[] objects) {

            // The total time covers the whole loop, including the sleeps between probes.
            long timeStart = System.currentTimeMillis();

            int packets = 1;

            int i = 0;
            int total = 0;
            int failTotal = 0;
            Integer min = null;
            Integer max = null;

            try{

                int avg = 0;

                // Sequences run from 1 to packetCount inclusive, so a count of 10 yields ten rows
                // numbered 1 to 10.
                while(packets<=packetCount){

                    // The host is resolved again on every probe; a name that does not resolve
                    // throws, and the catch below cancels the test.
                    InetAddress inetAddr = InetAddress.getByName(host);

                    long packetStart = System.currentTimeMillis();

                    PacketLatency packet = new PacketLatency();
                    packet.setFromIp(host);
                    packet.setSequence("" + packets);

                    // timeout is in milliseconds for this task, unlike the ICMP task, and the
                    // measured latency is the time spent inside isReachable, including the wait
                    // for a reply.
                    if (inetAddr.isReachable( timeout)) {

                        int latency = (int) (System.currentTimeMillis() - packetStart);

                        packet.setLatency(latency + "");
                        packet.setStatus("SUCCESS");

                        if (min != null) {
                            if (latency < min)
                                min = latency;
                        } else min = latency;

                        if (max != null) {
                            if (latency > max)
                                max = latency;
                        } else max = latency;

                        // i counts successful probes only, and avg is their integer mean:
                        // latencies 10, 13 and 15 give a total of 38 and an average of 12.
                        i++;

                        total = total + latency;

                        avg = total / i;

                    } else {

                        // An unreachable probe counts toward loss but not toward min, max or the
                        // average.
                        failTotal++;

                        packet.setFromIp("Unreachable");
                        packet.setStatus("FAIL");

                        Log.e("LatencyTestFragment", "HOST UNREACHABLE");
                    }

                    latencyData.getLatencyList().add(packet);
                    packetList.add(packet);

                    // The refresh is posted with a 100 ms delay to the main thread, where the
                    // adapter takes the current row count.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                Log.e("LatencyTestFragment", "run: NOTIFY DATA SET CHANGED");
                                pingAdapter.notifyDataSetChanged();

                                resultListView.setSelection(resultListView.getCount() - 1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 100);

                    // The sleep follows each probe, so one round lasts the probe time plus the
                    // interval.
                    Thread.sleep((long) interval);

                    packets++;
                }

                // With no successful probe, min and max stay null and are stored as the string
                // "null"; the collector turns those strings back into null before sending.
                latencyData.setMinLatency("" + min);
                latencyData.setAvgLatency("" + avg);
                latencyData.setMaxLatency("" + max);

                // Loss is an integer percentage of all probes, truncated: 3 failures out of 10
                // give 30, and 1 out of 3 gives 33.
                latencyData.setPacketLossPercent(""+((failTotal * 100)/packetCount));
                latencyData.setTotalTime("" + (System.currentTimeMillis() - timeStart));

                endTest();

            } catch (Exception e){
                e.printStackTrace();
                AppUtils.showToast(getActivity(), "ERROR");
                cancelTest(e.getMessage());
            }

            return null;
        }

        /**
         * Copies the computed summary into the text views on the main thread; this task never sets
         * a valid-hop value.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if(latencyData.getMinLatency()!=null) {
                minLatencyTextView.setText(latencyData.getMinLatency() + " ms");
            }

            if(latencyData.getAvgLatency()!=null) {
                avgLatencyTextView.setText(latencyData.getAvgLatency() + " ms");
            }

            if(latencyData.getMaxLatency()!=null) {
                maxLatencyTextView.setText(latencyData.getMaxLatency() + " ms");
            }

            if(latencyData.getPacketLossPercent()!=null) {
                packetLossTextView.setText(latencyData.getPacketLossPercent() + " %");
            }

            if(latencyData.getValidHop()!=null) {
                validHopTextView.setText(latencyData.getValidHop());
            }
        }

        /**
         * Reads the settings on the main thread before the loop; the timeout stays in milliseconds
         * because isReachable takes milliseconds.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            host = hostEditText.getText().toString();
            packetCount = Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_count"));
            ttl = Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_ttl"));
            timeout = Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_timeout"));
            interval = (Double.parseDouble(AppUtils.getPrefString(getActivity(), "latency_interval")));
            Log.e("LatencyTestFragment", "onPreExecute: INTERVAL " + interval);
        }
    }

    /**
     * Times HTTP round trips to the host through HttpUtil.measureRoundTripMillis, one per probe,
     * and computes the summary itself.
     */
    private class HttpLatencyTask extends AsyncTask{

        double interval = 1000;

        int ttl = 64;
        int timeout = 1;

        String host;

        /**
         * Same loop shape as TcpLatencyTask, except for the failure test and for recording the
         * count of successful requests as the valid-hop value.
         */
        @Override
        protected Object doInBackground(Object[] objects) {

            long timeStart = System.currentTimeMillis();

            int packets = 1;

            int i = 0;
            int total = 0;
            int failTotal = 0;
            Integer min = null;
            Integer max = null;

            try{

                int avg = 0;

                while(packets<=packetCount){

                    // The returned value is used as milliseconds.
                    int ping = HttpUtil.measureRoundTripMillis(host);

                    PacketLatency packet = new PacketLatency();
                    packet.setFromIp(host);
                    packet.setSequence("" + packets);

                    // Negative values and values above 10000 count as failures: 10000 is accepted,
                    // 10001 is not.
                    if (ping < 0 || ping > 10000) {

                        packet.setFromIp("Error");
                        packet.setStatus("FAIL");

                        failTotal++;

                    } else {
                        packet.setLatency("" + ping);
                        packet.setStatus("SUCCESS");

                        if (min != null) {
                            if (ping < min)
                                min = ping;
                        } else min = ping;

                        if (max != null) {
                            if (ping > max)
                                max = ping;
                        } else max = ping;

                        total = total + ping;

                        // Dividing by i + 1 before incrementing i gives the same integer mean over
                        // successes as the TCP task: 40 then 60 gives 100 / 2 = 50.
                        avg = (total) / (i + 1);

                        i++;
                    }

                    latencyData.getLatencyList().add(packet);
                    packetList.add(packet);

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                Log.e("LatencyTestFragment", "run: NOTIFY DATA SET CHANGED");
                                pingAdapter.notifyDataSetChanged();

                                resultListView.setSelection(resultListView.getCount() - 1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 100);

                    Thread.sleep((long) interval);

                    packets++;
                }

                latencyData.setMinLatency("" + min);
                latencyData.setAvgLatency("" + avg);
                latencyData.setMaxLatency("" + max);

                // Stores the number of successful requests, which onPostExecute shows in the
                // valid-hop view.
                latencyData.setValidHop(i+"");

                // Integer percentage of failed requests among all packetCount requests.
                latencyData.setPacketLossPercent(""+((failTotal * 100)/packetCount));
                latencyData.setTotalTime("" + (System.currentTimeMillis() - timeStart));

                endTest();

            } catch (Exception e){
                e.printStackTrace();
                AppUtils.showToast(getActivity(), "ERROR");
                cancelTest(e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if(latencyData.getMinLatency()!=null) {
                minLatencyTextView.setText(latencyData.getMinLatency() + " ms");
            }

            if(latencyData.getAvgLatency()!=null) {
                avgLatencyTextView.setText(latencyData.getAvgLatency() + " ms");
            }

            if(latencyData.getMaxLatency()!=null) {
                maxLatencyTextView.setText(latencyData.getMaxLatency() + " ms");
            }

            if(latencyData.getPacketLossPercent()!=null) {
                packetLossTextView.setText(latencyData.getPacketLossPercent() + " %");
            }

            if(latencyData.getValidHop()!=null) {
                validHopTextView.setText(latencyData.getValidHop());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The prefix is added here, so the stored latency_host and the host kept in
            // latencyData stay without it.
            host = "http://" + hostEditText.getText().toString();
            packetCount = Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_count"));
            ttl = Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_ttl"));
            timeout = Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_timeout"));
            interval = (Double.parseDouble(AppUtils.getPrefString(getActivity(), "latency_interval")));
            Log.e("LatencyTestFragment", "onPreExecute: INTERVAL " + interval);
        }
    }

    /**
     * Runs a traceroute binary stored in the app's files directory and parses each line as it
     * arrives; the summary is then computed from all the rows that were collected.
     */
    private class TracerouteTask extends AsyncTask{

        String traceCommand;

        int timeout = 1;
        int hops = 64;
        String host;
        String protocol;

        /**
         * Builds the argument list, streams and parses the output, then derives min, average, max,
         * loss and the valid-hop count from latencyData's rows.
         */
        @Override
        protected Object doInBackground(Object[] objects) {

            try {

                Runtime runtime = Runtime.getRuntime();

                // This string is built only for logging; the process is started from the argument
                // list below.
                String command = traceCommand + " -w"+timeout+" -q"+packetCount+" -m"+hops+" "+host;
                Log.e("LatencyTestFragment", "doInBackground: COMMANDwwwwwwwwwwwwwwww = " + command);

                // traceCommand may contain a flag after the path, so it is split on spaces; the
                // ICMP setting gives [path, "-n", "-w3", "-q3", "-m30", host].
                List<String> commandArgs = new ArrayList<>(Arrays.asList(traceCommand.split(" ")));
                commandArgs.add("-w" + timeout);
                commandArgs.add("-q" + packetCount);
                commandArgs.add("-m" + hops);
                commandArgs.add(host);

                // Started from an argument array, with no shell, so the host is passed as a single
                // argument.
                Process process = runtime.exec(commandArgs.toArray(new String[0]));

                InputStreamReader unstream = new InputStreamReader(process.getInputStream());
                BufferedReader buffer = new BufferedReader(unstream);

                String line = "";

                while (((line = buffer.readLine()) != null)) {

                    if (cancelled) {
                        process.destroy();
                        return null;
                    }

                    Log.i("LatencyTestFragment", "doInBackground:" + line);

                    // packetCount here holds the traceroute probe count per hop read in
                    // onPreExecute, and tells the parser how many times to expect on each line.
                    parseTracerouteOutput(line, packetCount);

                    // Sleeps 200 ms after each parsed line before posting the refresh.
                    Thread.sleep(200);

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                Log.e("LatencyTestFragment", "run: NOTIFY DATA SET CHANGED");
                                traceroteAdapter.notifyDataSetChanged();

                                resultListView.setSelection(resultListView.getCount() - 1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 100);

                }

                buffer.close();
                process.waitFor();

                // The summary is computed only after traceroute exits, over every row in
                // latencyData's list, FAIL rows included.
                int validHop = 0;
                int countFails = 0;
                Integer min = null;
                Integer max = null;
                int ping = 0;
                int total = 0;

                // SUCCESS rows always hold a whole-number latency string, as produced by
                // parseTracerouteOutput, so Integer.valueOf can read them.
                for(PacketLatency pack : latencyData.getLatencyList()){

                    if(pack.getStatus().equals("SUCCESS")) {

                       int latency = Integer.valueOf(pack.getLatency());

                        if (min != null) {
                            if (latency < min)
                                min = latency;
                        } else min = latency;

                        if (max != null) {
                            if (latency > max)
                                max = latency;
                        } else max = latency;

                        validHop++;
                        total = total + latency;
                        // Running integer mean over successful probes: latencies 2, 5 and 9 give
                        // 16 / 3 = 5.
                        ping = total / validHop;
                    }else{
                        countFails++;
                    }

                }

                latencyData.setMinLatency("" + min);
                latencyData.setAvgLatency("" + ping);
                latencyData.setMaxLatency("" + max);

                // Loss is the share of FAIL rows among all rows: 2 failures out of 9 give 22.
                latencyData.setPacketLossPercent(""+((countFails * 100)/latencyData.getLatencyList().size()));

                // Counts successful probe rows, not distinct hops; with three probes per hop a
                // fully answered hop adds 3.
                latencyData.setValidHop(validHop+"");

                endTest();

            } catch (Exception e){
                e.printStackTrace();
                AppUtils.showToast(getActivity(), "ERROR");
                cancelTest(e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if(latencyData.getMinLatency()!=null) {
                minLatencyTextView.setText(latencyData.getMinLatency() + " ms");
            }

            if(latencyData.getAvgLatency()!=null) {
                avgLatencyTextView.setText(latencyData.getAvgLatency() + " ms");
            }

            if(latencyData.getMaxLatency()!=null) {
                maxLatencyTextView.setText(latencyData.getMaxLatency() + " ms");
            }

            if(latencyData.getPacketLossPercent()!=null) {
                packetLossTextView.setText(latencyData.getPacketLossPercent() + " %");
            }

            if(latencyData.getValidHop()!=null) {
                validHopTextView.setText(latencyData.getValidHop());
            }
        }

        /**
         * Reads the traceroute settings on the main thread; the per-hop probe count goes into the
         * shared packetCount field that the parser and the loss figures use.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            host = hostEditText.getText().toString();
            packetCount = Integer.valueOf(AppUtils.getPrefString(getActivity(), "latency_traceroute_count"));
            hops = Integer.valueOf(AppUtils.getPrefString(getActivity(), "latency_traceroute_hops"));
            // Stored in milliseconds, passed to -w in whole seconds: 3000 gives 3, 1000 gives 1.
            timeout = Integer.valueOf(AppUtils.getPrefString(getActivity(), "latency_timeout"))/1000;

            protocol = AppUtils.getPrefString(getActivity(), "latency_traceroute_protocol");

            // The stored traceroute protocol chooses the command: ICMP adds the -n flag to the
            // same binary. Any other value leaves traceCommand null, the split in doInBackground
            // then throws, and the catch cancels the test.
            switch (protocol){
                case "ICMP":
                    traceCommand = Environment.getDataDirectory() + "/data/com.mitavan.smartagentpro/files/traceroute -n";
                    break;
                case "UDP":
                    traceCommand = Environment.getDataDirectory() + "/data/com.mitavan.smartagentpro/files/traceroute";
                    break;
            }

        }
    }

    /**
     * Searches for the largest ICMP payload that reaches the host without fragmentation, sending
     * one ping with don't-fragment set per size tried, and shows the result in a dialog.
     */
    private class MtuDiscoveryTask extends AsyncTask{

        /**
         * Starting payload; with the 28 header bytes added in onPostExecute, a first probe that
         * passes reports 1500.
         */
        int packetSize = 1472;
        String host;

        ProgressDialog progressDialog;

        /**
         * Loops over sizes until the search settles. For a path that passes payloads up to 1400:
         * 1472, 1462 and so on down to 1402 fail; 1392 passes; it climbs one byte at a time to
         * 1401, which fails; it steps back to 1400 and stops, reporting 1428.
         */
        @Override
        protected Object doInBackground(Object[] objects) {

            try {

                Runtime runtime = Runtime.getRuntime();

                int countdown = 0;
                boolean truncated = false;

                boolean add1 = false;
                boolean reverse = false;

                // countdown becomes 1 only after the final check; every other outcome continues
                // with a new size.
                while (countdown == 0) {

                    Log.d("LatencyTestFragment", "doInBackground:  TRUNCATED = " + truncated + "; add1 = " + add1);

                    Log.i("LatencyTestFragment", "doInBackground:  MTUUUUUUUUUU = " + packetSize);

                    Log.e("PINGGGG", "doInBackground: COMMAND = /system/bin/ping -c1 -M do" + " -s" + packetSize + " " + host);

                    // -c1 sends a single probe, "-M do" forbids fragmentation and -s sets the
                    // payload size being tried.
                    Process process = runtime.exec(new String[]{"/system/bin/ping", "-c1", "-M", "do", "-s" + packetSize, host});

                    InputStreamReader unstream = new InputStreamReader(process.getInputStream());
                    BufferedReader buffer = new BufferedReader(unstream);

                    String line = "";
                    // Reset before each run, so each size is judged only on its own ping output.
                    truncated = false;

                    while (((line = buffer.readLine()) != null)) {

                        if (cancelled) {
                            process.destroy();
                            return null;
                        }

                        Log.d("PINGGGG", line);

                        // A size counts as too large when the output mentions "truncated" or
                        // "error"; any other output is treated as a pass.
                        if (line.contains("truncated")) {
                            truncated = true;
                        }

                        if(line.contains("error")){
                            truncated = true;
                        }
                    }

                    buffer.close();
                    process.waitFor();

                    // Step down by 10 while the packet does not fit, then up by 1 until it no longer fits
                    if (truncated) {

                        // Until a size first passes, add1 stays false and the search goes down in
                        // steps of 10; reverse records that at least one step down was made.
                        if (add1 == false) {
                            packetSize = packetSize - 10;
                            reverse = true;
                            continue;
                        }

                        // A failure during the climb means the previous size was the largest that
                        // passed, so the size is put back and the loop ends.
                        packetSize = packetSize - 1;

                    } else if (reverse) {
                        // After stepping down, each passing size is followed by one a byte larger;
                        // add1 switches later failures to the step-back branch above.
                        packetSize = packetSize + 1;
                        add1 = true;
                        continue;
                    }

                    // Reached after the step back in the climb, or when the very first size passes
                    // without any step down.
                    countdown = 1;
                }

            } catch(Exception e){
                e.printStackTrace();
                AppUtils.showToast(getActivity(), "ERROR");
                cancelTest(e.getMessage());
            }

            return null;
        }

        /**
         * Runs after the search ends, including after a cancel or an exception, and shows
         * packetSize plus 28 as the result.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            try {
                // Dismiss can throw if the fragment's activity has gone; the exception is printed
                // and the result dialog is still built.
                progressDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }

            AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
            build.setIcon(R.mipmap.ic_mtu);
            build.setTitle("MTU Discovery");
            // 28 = IPv4 header (20) + ICMP header (8)
            build.setMessage("Host: " + host + "\nMax MTU = " + (packetSize+28) + " bytes");
            // Not cancelable, so the result stays on screen until OK is pressed.
            build.setCancelable(false);

            // The OK listener is empty; pressing the button closes the dialog.
            build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            AlertDialog dlg = build.create();

            try{
                dlg.show();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * Reads the host and shows an indeterminate progress dialog before the search starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            host = hostEditText.getText().toString();
            // Cleared here so a cancel left over from an earlier test does not stop the search on
            // its first output line.
            cancelled = false;

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("MTU Discovery");
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);

            try{
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Drives a whole test run. onPreExecute starts the chosen probe task; doInBackground samples
     * network and Wi-Fi data every second until the probe finishes or the test is cancelled, then
     * posts everything to the server. onPostExecute turns the returned status string into a
     * TEST_COMPLETED broadcast and a failed or missed event record, then resets the screen.
     */
    private class CollectDataAndTestResultTask extends AsyncTask {

        private Context context;
        private String testType, info;
        private PositionData position;
        private String timestamp;

        private List<NetworkData> networkDataList;
        private List<WifiData> wifiDataList;

        Exception lastException;
        Map<String, String> responseMap;
        ServerResponseBody serverBody;

        /**
         * The timestamp is taken here, when the begin tap builds the task, and is used both for
         * the event data and for any failed-event record.
         */
        public CollectDataAndTestResultTask(Context context, String testType, String info) {

            this.context = context;
            this.testType = testType;
            this.timestamp = AppUtils.getCurrentTimestampMillis();
            this.info = info;
            position = new PositionData();

        }

        /**
         * Runs on the main thread during executeOnExecutor, before the begin handler continues; it
         * clears cancelled and then starts the probe task on the thread pool, so probe and
         * collector run at the same time.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            cancelled = false;

            networkDataList = new ArrayList<>();
            wifiDataList = new ArrayList<>();

            // Any mode other than "Ping" runs a traceroute. In Ping mode a protocol other than
            // HTTP, ICMP or TCP starts no probe, and the collector keeps sampling until the test
            // is cancelled.
            if(AppUtils.getPrefString(getActivity(), "latency_mode").equals("Ping")) {

                switch (AppUtils.getPrefString(getActivity(), "latency_protocol")) {
                    case "HTTP":
                        new HttpLatencyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case "ICMP":
                        new IcmpLatencyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case "TCP":
                        new TcpLatencyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                }
            } else{
                new TracerouteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            Log.d("LatencyTestFragment", "[CollectDataAndTestResultTask] - onPreExecute: " + testType + " (" + timestamp + ")");

        }

        /**
         * Returns a status string: "CANCELLED", one of the "SERVER_..." codes, or the response
         * field of the server's JSON body, which onPostExecute matches against "SUCCESS" and
         * "ERROR".
         */
        @Override
        protected Object doInBackground(Object[] objects) {

            // Samples once a second for as long as the probe runs; endTest leaves cancelled false
            // so the send path below is taken, while cancelTest makes the method return
            // "CANCELLED".
            while (testing && !cancelled) {

                Log.v("LatencyTestFragment", "[CollectDataAndTestResultTask] - doInBackground: " +
                        "add NetworkData (" + networkDataList.size() + ") & WifiData (" + wifiDataList.size() + ")");

                // Each sample is tagged with the status EventManager reports at the moment it is
                // taken.
                NetworkData networkData = NetworkMonitor.buildNetworkData();
                networkData.setTag(EventManager.getStatus());
                networkDataList.add(networkData);

                // A null Wi-Fi sample is skipped, so the Wi-Fi list can stay empty on a mobile
                // connection.
                WifiData wifiData = NetworkMonitor.buildWifiData();
                if (wifiData != null) {
                    wifiData.setTag(EventManager.getStatus());
                    wifiDataList.add(wifiData);
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Called on both the send and the cancel path, before the result is sent.
            TcpDumpService.disableCapture();

            Log.d("LatencyTestFragment", "[CollectDataAndTestResultTask] - doInBackground: STOP COLLECTING DATA");

            // A cancelled test sends nothing; onPostExecute records it as a failed event with
            // cancelReason.
            if (cancelled) {
                return "CANCELLED";
            }

            // SEND RESULT TO THE SERVER
            boolean hasWifiData = false;
            // Tells the event data whether any Wi-Fi samples are sent with it.
            if (wifiDataList != null && !wifiDataList.isEmpty()) {
                hasWifiData = true;
            }

            // The note is read here, at send time, so a note added while the test was running is
            // still included.
            EventData latencyEventData = EventData.createEventDataNoID(context, testType, position, timestamp, note, hasWifiData);

            // The TCP, HTTP and traceroute tasks store "null" strings when no probe succeeded;
            // these become real nulls before the data is sent.
            if("null".equals(latencyData.getMaxLatency())){
                latencyData.setMaxLatency(null);
            }
            if("null".equals(latencyData.getMinLatency())){
                latencyData.setMinLatency(null);
            }
            if("null".equals(latencyData.getAvgLatency())){
                latencyData.setAvgLatency(null);
            }

            try {
                Log.e("LatencyTestFragment", "[CollectDataAndTestResultTask] - doInBackground: dentro il try di invio");

                // This method runs on a worker thread, so the view changes go through the AppUtils
                // helpers that apply them on the UI thread.
                AppUtils.setVisibilityOnUiThread(noteButton, View.INVISIBLE);
                AppUtils.setVisibilityOnUiThread(sendProgressBar, View.VISIBLE);
                AppUtils.setTextOnUiThread(beginButton, "Sending Result...\nHold Button to Stop");

                // The endpoint is the stored server base URL with "mobile/interface.php" appended,
                // and the client id comes from preferences.
                responseMap = HttpUtil.postTestData(
                        AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php",
                        latencyEventData, latencyData, networkDataList, wifiDataList, null, AppUtils.getPrefString(context, "idClient"));

                // A missing code gives "SERVER_ERROR_RESPONSE_CODE_NULL", a code other than "200"
                // gives "SERVER_FAIL", and 200 with no body gives "SERVER_FAIL_EMPTY_BODY".
                if (responseMap.get("codeResponse") != null) {
                    if (responseMap.get("codeResponse").equals("200")) {

                        Log.e("LatencyTestFragment", "[CollectDataAndTestResultTask] - doInBackground: SEVER RICEVE OK 200");

                        // The body is parsed as JSON, and its response field becomes the task's
                        // result string.
                        if (responseMap.get("bodyResponse") != null) {
                            serverBody = new Gson().fromJson(responseMap.get("bodyResponse"), ServerResponseBody.class);
                            return serverBody.getResponse();
                        } else {
                            return "SERVER_FAIL_EMPTY_BODY";
                        }

                    } else {
                        return "SERVER_FAIL";
                    }
                } else {
                    return "SERVER_ERROR_RESPONSE_CODE_NULL";
                }


            } catch (Exception e) {
                // Any exception while sending or parsing ends up here; responseMap is already set
                // only when the failure came after postTestData returned.
                Log.e("LatencyTestFragment", "SendResultTask: doInBackground: EXCEPTION");
                e.printStackTrace();
                lastException = e;
                return "SERVER_ERROR";
            }

        }

        /**
         * Runs on the main thread. Each branch broadcasts TEST_COMPLETED with a STATUS of Failed
         * or Completed, and resetState runs at the end even when a branch throws, because the
         * exception is caught inside the try.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            try {

                AppUtils.setVisibilityOnUiThread(noteButton, View.VISIBLE);
                AppUtils.setVisibilityOnUiThread(sendProgressBar, View.INVISIBLE);
                // Check result
                if (o == null) {
                    // Reached when the server body parsed but its response field was null; the run
                    // is reported as failed.
                    Log.e("LatencyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: " + "RESULT = NULL" );
                    getActivity().sendBroadcast(new Intent("TEST_COMPLETED")
                            .putExtra("STATUS", "Failed"));
                    resetState();
                    return;
                }


                Log.d("LatencyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: " + "RESULT = " + o.toString());

                // The cases are the strings returned by doInBackground plus the "SUCCESS" and
                // "ERROR" values expected in the server's response field; anything else goes to
                // default.
                switch (o.toString()) {

                    // The server answered and reported an error; its cause is taken from the
                    // parsed body.
                    case "ERROR":

                        Log.e("LatencyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: STATUS FAIL - " + serverBody.getCause());

                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED")
                                .putExtra("STATUS", "Failed"));

                        serverBody.getCause();
                        break;

                    // The server answered with a code other than 200; a failed event is stored
                    // with that code and the collected samples.
                    case "SERVER_FAIL":
                        Log.e("LatencyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: SERVER_FAIL ");

                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED")
                                .putExtra("STATUS", "Failed"));

                        String serverError = (responseMap != null) ? "Server Error - Fail to receive test data (codeResponse: " + responseMap.get("codeResponse") + ")" :
                                "Server Error - Fail to receive test data";
                        EventLogger.insertFailedEvent(getActivity(), testType, timestamp, serverError, networkDataList, wifiDataList);
                        break;

                    // With no response code, the run is still reported as Completed with
                    // latencyData attached, and a missed event is stored from the map's phpFile
                    // and missedEvent entries.
                    case "SERVER_ERROR_RESPONSE_CODE_NULL":
                        Log.e("LatencyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: " + "SERVER_ERROR_RESPONSE_CODE_NULL ");

                        Intent resultIntent = new Intent("TEST_COMPLETED");
                        resultIntent.putExtra("STATUS", "Completed");
                        resultIntent.putExtra("TEST_RESULT", latencyData);

                        getActivity().sendBroadcast(resultIntent);

                        if (responseMap != null) {
                            Log.e("LatencyTestFragment","onPostExecute: [CollectDataAndTestResultTask] - INSERT MISSED EVENT " + "ID = " + EventLogger.insertMissedEvent(context, responseMap.get("phpFile"), responseMap.get("missedEvent")));
                        }

                        if (lastException != null) {
                            lastException.toString();
                        }

                        break;

                    // The post threw before a result came back; a missed event is stored only if
                    // responseMap had been set before the exception.
                    case "SERVER_ERROR":
                        Log.e("LatencyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: " + "SERVER_ERROR ");

                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED")
                                .putExtra("STATUS", "Failed"));

                        if (responseMap != null) {
                            Log.e("LatencyTestFragment","onPostExecute: " + "[CollectDataAndTestResultTask] - INSERT MISSED EVENT " + "ID = " + EventLogger.insertMissedEvent(context, responseMap.get("phpFile"), responseMap.get("missedEvent")));
                        }

                        if (lastException != null) {
                            lastException.toString();
                        }
                        break;

                    // Status 200 came back with no body; a failed event is stored with the
                    // collected samples.
                    case "SERVER_FAIL_EMPTY_BODY":
                        Log.e("LatencyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: " + "SERVER_FAIL_EMPTY_BODY");

                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED")
                                .putExtra("STATUS", "Failed"));

                        EventLogger.insertFailedEvent(getActivity(), testType, timestamp, "Server Error - Empty body response", networkDataList, wifiDataList);
                        break;

                    // The reason is whatever cancelTest was given: "Manually stopped", an
                    // exception message, or the ping line that reported an unknown host.
                    case "CANCELLED":
                        Log.e("LatencyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: " + "CANCELLATO");

                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED")
                                .putExtra("STATUS", "Failed"));

                        EventLogger.insertFailedEvent(getActivity(), testType, timestamp, cancelReason, networkDataList, wifiDataList);
                        break;

                    // Reports Completed with latencyData, saves the host so the next launch fills
                    // it in, and for one license id shows a score popup.
                    case "SUCCESS":

                        Log.i("LatencyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: " + "SUCCESS");

                        Intent resultIntent2 = new Intent("TEST_COMPLETED");
                        resultIntent2.putExtra("STATUS", "Completed");
                        resultIntent2.putExtra("TEST_RESULT", latencyData);

                        getActivity().sendBroadcast(resultIntent2);

                        AppUtils.putPrefString(getActivity(), "latency_host", hostEditText.getText().toString());

                        // The score popup appears only for license id "23" and only for manual
                        // runs, not scripted ones.
                        if ("23".equals(AppUtils.getPrefString(getActivity(), "ID_LICENSE"))) {
                            if (!PermissionHelper.isScriptRunning(getActivity())) {

                                // Thresholds come from a JSON preference, and the list used
                                // depends on whether Wi-Fi is connected.
                                ScoreThresholds scores = new Gson().fromJson(
                                        AppUtils.getPrefString(getActivity(), "score_thresholds"), ScoreThresholds.class);

                                ScoreFields latencyScores = scores.getLATENCY_TEST();
                                List<Score> scoreThreshold;
                                int finalScore = 0;

                                scoreThreshold = new ArrayList<>();

                                if (NetworkMonitor.isWifiConnected()) {
                                    scoreThreshold = latencyScores.getAvgLatency_wifi();
                                } else {
                                    scoreThreshold = latencyScores.getAvgLatency_mobile();
                                }

                                // The first range with min <= avg < max gives the score, and no
                                // match leaves 0: with [0,50)=5 and [50,100)=3, an average of "42"
                                // scores 5 and "100" scores 0.
                                for (Score score : scoreThreshold) {

                                    // A null average, left when no probe succeeded, makes
                                    // parseDouble throw; the outer catch skips the popup and
                                    // resetState still runs.
                                    if (Double.parseDouble(latencyData.getAvgLatency()) >= score.getMin() &&
                                            Double.parseDouble(latencyData.getAvgLatency()) < score.getMax()) {
                                        finalScore = score.getScore();
                                        break;
                                    }
                                }

                                AppUtils.showScorePopup(getActivity(), "Latency Test Result", finalScore,
                                        "Average Latency", finalScore, null, -1, null, -1, -1d, true);
                            }
                        }

                        break;


                    // Covers any other response value from the server; the run is reported as
                    // failed.
                    default:
                        Log.e("LatencyTestFragment", "[CollectDataAndTestResultTask] - onPostExecute: " + "ERRORE SCONOSCIUTO");
                        getActivity().sendBroadcast(new Intent("TEST_COMPLETED")
                                .putExtra("STATUS", "Failed"));
                        break;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after every branch and after any caught exception, so the button and host field
            // are always re-enabled.
            resetState();
        }

    }

    /**
     * List adapter for traceroute rows, each showing the responding address, the hop number and
     * the latency if there is one.
     */
    private class TracerouteResultAdapter extends BaseAdapter{

        private List<PacketLatency> packets;
        private LayoutInflater inflater = null;

        /**
         * Holds the same list object that the tasks append to, not a copy, so new rows appear once
         * notifyDataSetChanged updates the count.
         */
        private TracerouteResultAdapter(List<PacketLatency> packets){
            this.packets = packets;
            inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // As in PingResultAdapter: only the notified packets are shown.
        private int count;

        @Override
        public void notifyDataSetChanged() {
            count = packets.size();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Positions below the notified count always exist, because rows are only ever appended to
         * the list.
         */
        @Override
        public Object getItem(int i) {
            return packets.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled row view when one is given; the sequence field holds the hop number,
         * and FAIL rows have no latency, so their latency text is hidden.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View vi = view;

            // Inflated without a parent, so the row layout's own layout parameters are not applied
            // against the list.
            if(vi == null)
                vi = inflater.inflate(R.layout.item_latency_traceroute, null);

            ImageView image = (ImageView) vi.findViewById(R.id.image);
            TextView textTitle = (TextView) vi.findViewById(R.id.text);
            TextView hopTextView = (TextView) vi.findViewById(R.id.hop_textView);
            TextView latencyValueTextView = (TextView) vi.findViewById(R.id.latencyValue_textView);

            textTitle.setText(packets.get(i).getFromIp());

            if(packets.get(i).getLatency()!=null){
                latencyValueTextView.setVisibility(View.VISIBLE);
                latencyValueTextView.setText(packets.get(i).getLatency() + " ms");
            }else{
                latencyValueTextView.setVisibility(View.GONE);
            }

            if(packets.get(i).getSequence()!=null){
                hopTextView.setVisibility(View.VISIBLE);
                hopTextView.setText(packets.get(i).getSequence());
            }else{
                hopTextView.setVisibility(View.GONE);
            }

            return vi;
        }
    }

    /**
     * List adapter for ping, TCP and HTTP rows, showing address, sequence, TTL, size and latency,
     * and hiding each field that the row lacks.
     */
    private class PingResultAdapter extends BaseAdapter{

        private List<PacketLatency> packets;
        private LayoutInflater inflater = null;

        /**
         * Keeps a reference to packetList rather than a copy, matching how the tasks append rows
         * to it.
         */
        private PingResultAdapter(List<PacketLatency> packets){
            this.packets = packets;
            inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // The tasks add packets on their threads and notify later on the main thread; the list
        // shows only what has been notified, so a layout in between sees no unannounced change.
        private int count;

        @Override
        public void notifyDataSetChanged() {
            count = packets.size();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int i) {
            return packets.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rebinds every field on each call, because recycled views still carry the values of an
         * earlier row.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View vi = view;

            if(vi == null)
                vi = inflater.inflate(R.layout.item_latency, null);

            ImageView image = (ImageView) vi.findViewById(R.id.image);
            TextView textTitle = (TextView) vi.findViewById(R.id.text);
            TextView sequenceLabel = (TextView) vi.findViewById(R.id.sequence_label);
            TextView sequenceTextView = (TextView) vi.findViewById(R.id.sequence_textView);
            TextView sizeLabel = (TextView) vi.findViewById(R.id.size_label);
            TextView sizeTextView = (TextView) vi.findViewById(R.id.size_textView);
            TextView ttlLabel = (TextView) vi.findViewById(R.id.ttl_label);
            TextView ttlTextView = (TextView) vi.findViewById(R.id.ttl_textView);
            TextView latencyValueTextView = (TextView) vi.findViewById(R.id.latencyValue_textView);

            textTitle.setText(packets.get(i).getFromIp());

            if(packets.get(i).getFromIp()!=null){

                // The statistics line gets the result icon, and timeout or truncated rows get the
                // warning icon; the checks use the texts set by parsePingOutput.
                if(packets.get(i).getFromIp().contains("packets transmitted")){
                    image.setImageResource(R.mipmap.ic_result);
                }else if(packets.get(i).getFromIp().contains("Timeout") || packets.get(i).getFromIp().contains("TRUNCATED")){
                    image.setImageResource(R.mipmap.ic_warning);
                }else{
                    image.setImageResource(R.mipmap.ic_ping_grey_reverse);
                }

            }else{
                image.setImageResource(R.mipmap.ic_ping_grey_reverse);
            }

            // A null latency hides the value, as on FAIL rows; a null sequence, TTL or size hides
            // that label together with its value.
            if(packets.get(i).getLatency()!=null){
                latencyValueTextView.setVisibility(View.VISIBLE);
                latencyValueTextView.setText(packets.get(i).getLatency() + " ms");
            }else{
                latencyValueTextView.setVisibility(View.GONE);
            }

            if(packets.get(i).getSequence()!=null){

                sequenceLabel.setVisibility(View.VISIBLE);
                sequenceTextView.setVisibility(View.VISIBLE);
                sequenceTextView.setText(packets.get(i).getSequence());
            }else{
                sequenceLabel.setVisibility(View.GONE);
                sequenceTextView.setVisibility(View.GONE);
            }

            if(packets.get(i).getTtl()!=null){

                ttlLabel.setVisibility(View.VISIBLE);
                ttlTextView.setVisibility(View.VISIBLE);
                ttlTextView.setText(packets.get(i).getTtl());
            }else{
                ttlLabel.setVisibility(View.GONE);
                ttlTextView.setVisibility(View.GONE);
            }

            if(packets.get(i).getSize()!=null){

                sizeLabel.setVisibility(View.VISIBLE);
                sizeTextView.setVisibility(View.VISIBLE);
                sizeTextView.setText(packets.get(i).getSize() + " bytes");
            }else{
                sizeLabel.setVisibility(View.GONE);
                sizeTextView.setVisibility(View.GONE);
            }

            return vi;
        }
    }

    //****            End Private Classes            *****

    int packetCount = 10;

    /**
     * Must run before anything touches the view fields; onCreateView calls it right after
     * inflation.
     */
    private void bindViews(View view) {

        noteButton = (ImageButton) view.findViewById(R.id.note_imageButton);
        beginButton = (Button) view.findViewById(R.id.btnBegin);
        settingButton = (ImageButton) view.findViewById(R.id.setting_imageButton);
        sendProgressBar = (ProgressBar) view.findViewById(R.id.sendResult_progressBar);
        hostEditText = (AutoCompleteTextView) view.findViewById(R.id.host_autoCompleteTextView);
        modeTextView = (TextView) view.findViewById(R.id.mode_textView);
        protocolTextView = (TextView) view.findViewById(R.id.protocol_textView);
        minLatencyTextView = (TextView) view.findViewById(R.id.minLatency_textView);
        avgLatencyTextView = (TextView) view.findViewById(R.id.avgLatency_textView);
        maxLatencyTextView = (TextView) view.findViewById(R.id.maxLatency_textView);
        validHopTextView = (TextView) view.findViewById(R.id.validHop_textView);
        packetLossTextView = (TextView) view.findViewById(R.id.packetLoss_textView);
        validHopLayout = (RelativeLayout) view.findViewById(R.id.validHop_relativeLayout);
        packetLossLayout = (RelativeLayout) view.findViewById(R.id.packetLoss_relativeLayout);
        logoImageView = (ImageView) view.findViewById(R.id.latencyLogo_imageView);
        resultListView = (ListView) view.findViewById(R.id.latency_listView);
        mtuButton = (ImageButton) view.findViewById(R.id.mtu_imageButton);

    }

    /**
     * Registered in onResume and removed in onPause, so start, stop and detail requests sent while
     * the fragment is paused are not received.
     */
    private void registerResultReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("START_LATENCY_TEST");
        filter.addAction("NOTE_UPDATED");
        filter.addAction("STOP_TEST");
        filter.addAction("SHOW_TEST_DETAILS");
        // RECEIVER_NOT_EXPORTED stops other apps from delivering these actions to this receiver.
        ContextCompat.registerReceiver(getActivity(), resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Shows an editor for the note attached to the current test; OK stores the text in note and
     * CANCEL leaves the previous note unchanged.
     */
    private void showNoteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout container = new LinearLayout(getActivity());

        // Converts dp margins to pixels with rounding: at a density of 2.0, 20 dp becomes 40 px
        // and 25 dp becomes 50 px.
        float scale = getResources().getDisplayMetrics().density;
        int paddingStart = (int) (20 * scale + 0.5f);
        int paddingEnd = (int) (25 * scale + 0.5f);

        lp.setMarginStart(paddingStart);
        lp.setMarginEnd(paddingEnd);

        // Caps the editor at half the screen height that MainActivity records.
        input.setMaxHeight(MainActivity.screenHeight / 2);

        input.setLayoutParams(lp);
        input.setFocusable(true);

        // Pre-fills the note already entered for this test, and the cursor is then moved to its
        // end.
        if (note != null) {
            input.setText(note);
        }

        input.setSelection(input.getText().length());
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(input);

        builder.setView(container);

        builder.setTitle("Add Note");
        builder.setMessage("This note will be added only on current test");
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_note_blue);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The text is stored in note, which the collector reads when it sends and
                // resetState clears afterwards.
                note = input.getText().toString();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                dialog.dismiss();
            }
        });

        // The keyboard is forced open after the dialog is shown and the input has focus; both
        // buttons hide it again.
        builder.show();
        input.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * Shows the summary of a finished test; the event id rows are hidden.
     */
    private void showResultDialog(LatencyTestData data) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();

        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_test_result_latency, null);

        TextView eventId_label = (TextView) view.findViewById(R.id.idEvent_textView);
        TextView eventId_value = (TextView) view.findViewById(R.id.label_idevent);

        eventId_label.setVisibility(View.GONE);
        eventId_value.setVisibility(View.GONE);

        TextView modeValue = (TextView) view.findViewById(R.id.value_1);
        TextView protocolValue = (TextView) view.findViewById(R.id.value_2);
        TextView hostValue = (TextView) view.findViewById(R.id.value_3);
        TextView avgLatencyValue = (TextView) view.findViewById(R.id.value_4);
        TextView minLatencyValue = (TextView) view.findViewById(R.id.value_5);
        TextView maxLatencyValue = (TextView) view.findViewById(R.id.value_6);
        TextView packetLossValue = (TextView) view.findViewById(R.id.value_7);
        TextView totalTimeValue = (TextView) view.findViewById(R.id.value_8);
        TextView transmittedValue = (TextView) view.findViewById(R.id.value_9);
        TextView receivedValue = (TextView) view.findViewById(R.id.value_10);

        modeValue.setText(data.getMode());
        protocolValue.setText(data.getProtocol());
        hostValue.setText(data.getHost());
        avgLatencyValue.setText(data.getAvgLatency() + " ms");
        minLatencyValue.setText(data.getMinLatency() + " ms");
        maxLatencyValue.setText(data.getMaxLatency() + " ms");
        packetLossValue.setText(data.getPacketLossPercent() + " %");
        totalTimeValue.setText(data.getTotalTime() + " ms");
        // Transmitted and received counts are set only by parsePingOutput's statistics branch.
        transmittedValue.setText(data.getPacketTransmitted());
        receivedValue.setText(data.getPacketReceived());

        dialog.setView(view);
        dialog.setTitle("Latency Test Result");
        dialog.setIcon(R.mipmap.ic_latency_test);
        dialog.show();

    }

    /**
     * Builds the settings dialog from the stored preferences. Each control writes its preference
     * as soon as it changes, so OK only closes the dialog and there is no way to discard changes.
     */
    private void showSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        // The dialog is created before its content view exists, so setView, title and buttons are
        // applied to the instance afterwards.
        settingsDialog = builder.create();

        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_latency_settings, null);

        RelativeLayout pingOptions = (RelativeLayout) view.findViewById(R.id.relativeLayout_pingOptions);
        RelativeLayout tracerouteOptions = (RelativeLayout) view.findViewById(R.id.relativeLayout_tracerouteOptions);

        RelativeLayout timeout0 = (RelativeLayout) view.findViewById(R.id.relativeLayout_timeout);
        RelativeLayout interval0 = (RelativeLayout) view.findViewById(R.id.relativeLayout_interval);
        RelativeLayout packetSize0 = (RelativeLayout) view.findViewById(R.id.relativeLayout_packetSize);
        RelativeLayout ttl0 = (RelativeLayout) view.findViewById(R.id.ttl_relativeLayout);

        RadioButton pingMode = (RadioButton) view.findViewById(R.id.pingMode_radioButton);
        RadioButton tracerouteMode = (RadioButton) view.findViewById(R.id.tracerouteMode_radioButton);

        RadioButton icmp = (RadioButton) view.findViewById(R.id.icmp_radioButton);
        RadioButton tcp = (RadioButton) view.findViewById(R.id.tcp_radioButton);
        RadioButton http = (RadioButton) view.findViewById(R.id.http_radioButton);
        RadioButton tracerouteIcmp = (RadioButton) view.findViewById(R.id.traceroute_icmp_radioButton);
        RadioButton tracerouteUdp = (RadioButton) view.findViewById(R.id.traceroute_udp_radioButton);

        // Shows the rows that match the stored mode and protocol; TCP hides interval and packet
        // size, and HTTP hides all four option rows.
        String mode = AppUtils.getPrefString(getActivity(), "latency_mode");

        switch (mode){
            case "Ping":
                pingMode.setChecked(true);
                pingOptions.setVisibility(RelativeLayout.VISIBLE);
                tracerouteOptions.setVisibility(RelativeLayout.GONE);

                switch (AppUtils.getPrefString(getActivity(), "latency_protocol")){
                    case "ICMP":
                        icmp.setChecked(true);
                        timeout0.setVisibility(RelativeLayout.VISIBLE);
                        interval0.setVisibility(RelativeLayout.VISIBLE);
                        packetSize0.setVisibility(RelativeLayout.VISIBLE);
                        ttl0.setVisibility(RelativeLayout.VISIBLE);
                        break;
                    case "TCP":
                        tcp.setChecked(true);
                        timeout0.setVisibility(RelativeLayout.VISIBLE);
                        interval0.setVisibility(RelativeLayout.GONE);
                        packetSize0.setVisibility(RelativeLayout.GONE);
                        // INVISIBLE keeps the TTL row's space in the layout, while GONE removes
                        // it.
                        ttl0.setVisibility(RelativeLayout.INVISIBLE);
                        break;
                    case "HTTP":
                        http.setChecked(true);
                        timeout0.setVisibility(RelativeLayout.GONE);
                        interval0.setVisibility(RelativeLayout.GONE);
                        packetSize0.setVisibility(RelativeLayout.GONE);
                        ttl0.setVisibility(RelativeLayout.GONE);
                        break;
                }

                break;
            case "Traceroute":
                tracerouteMode.setChecked(true);
                pingOptions.setVisibility(RelativeLayout.GONE);
                tracerouteOptions.setVisibility(RelativeLayout.VISIBLE);

                switch (AppUtils.getPrefString(getActivity(), "latency_traceroute_protocol")){
                    case "UDP":
                        tracerouteUdp.setChecked(true);
                        timeout0.setVisibility(RelativeLayout.VISIBLE);
                        interval0.setVisibility(RelativeLayout.GONE);
                        packetSize0.setVisibility(RelativeLayout.GONE);
                        break;
                    case "ICMP":
                        tracerouteIcmp.setChecked(true);
                        timeout0.setVisibility(RelativeLayout.VISIBLE);
                        interval0.setVisibility(RelativeLayout.GONE);
                        packetSize0.setVisibility(RelativeLayout.GONE);
                        break;
                }

                break;
        }

        // A mode change also updates the main screen's labels and switches its summary row between
        // packet loss and valid hops.
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_mode);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // The checked button's label is stored as the mode, so the labels must be exactly
                // "Ping" and "Traceroute" for the switches here and elsewhere to match.
                String mode = ((RadioButton) view.findViewById(i)).getText().toString();
                AppUtils.putPrefString(getActivity(), "latency_mode", mode);

                if(mode.equals("Ping")){
                    protocolTextView.setText(AppUtils.getPrefString(getActivity(), "latency_protocol"));
                }else{
                    protocolTextView.setText(AppUtils.getPrefString(getActivity(), "latency_traceroute_protocol"));
                }

                modeTextView.setText(mode);

                switch (mode) {

                    case "Ping":
                        pingOptions.setVisibility(RelativeLayout.VISIBLE);
                        tracerouteOptions.setVisibility(RelativeLayout.GONE);

                        switch (AppUtils.getPrefString(getActivity(), "latency_protocol")) {
                            case "TCP":
                                tcp.setChecked(true);
                                timeout0.setVisibility(RelativeLayout.VISIBLE);
                                interval0.setVisibility(RelativeLayout.GONE);
                                packetSize0.setVisibility(RelativeLayout.GONE);
                                ttl0.setVisibility(RelativeLayout.INVISIBLE);
                                break;
                            case "HTTP":
                                http.setChecked(true);
                                timeout0.setVisibility(RelativeLayout.GONE);
                                interval0.setVisibility(RelativeLayout.GONE);
                                packetSize0.setVisibility(RelativeLayout.GONE);
                                ttl0.setVisibility(RelativeLayout.GONE);
                                break;
                            case "ICMP":
                                icmp.setChecked(true);
                                timeout0.setVisibility(RelativeLayout.VISIBLE);
                                interval0.setVisibility(RelativeLayout.VISIBLE);
                                packetSize0.setVisibility(RelativeLayout.VISIBLE);
                                ttl0.setVisibility(RelativeLayout.VISIBLE);
                                break;
                        }

                        packetLossLayout.setVisibility(RelativeLayout.VISIBLE);
                        validHopLayout.setVisibility(RelativeLayout.GONE);

                        break;

                    case "Traceroute":
                        pingOptions.setVisibility(RelativeLayout.GONE);
                        tracerouteOptions.setVisibility(RelativeLayout.VISIBLE);

                        switch (AppUtils.getPrefString(getActivity(), "latency_traceroute_protocol")) {
                            case "ICMP":
                                tracerouteIcmp.setChecked(true);
                                timeout0.setVisibility(RelativeLayout.VISIBLE);
                                interval0.setVisibility(RelativeLayout.GONE);
                                packetSize0.setVisibility(RelativeLayout.GONE);
                                break;
                            case "UDP":
                                tracerouteUdp.setChecked(true);
                                timeout0.setVisibility(RelativeLayout.VISIBLE);
                                interval0.setVisibility(RelativeLayout.GONE);
                                packetSize0.setVisibility(RelativeLayout.GONE);
                                break;
                        }

                        packetLossLayout.setVisibility(RelativeLayout.GONE);
                        validHopLayout.setVisibility(RelativeLayout.VISIBLE);

                        break;
                }
            }
        });

        // Stores the label of the checked ping protocol button, which must read "ICMP", "TCP" or
        // "HTTP" to match CollectDataAndTestResultTask.
        RadioGroup protocolRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_protocol);
        protocolRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                RadioButton radioButton = (RadioButton) view.findViewById(i);

                AppUtils.putPrefString(getActivity(), "latency_protocol", radioButton.getText().toString());
                protocolTextView.setText(AppUtils.getPrefString(getActivity(), "latency_protocol"));

                switch (radioButton.getText().toString()){

                    case "TCP":
                        tcp.setChecked(true);
                        timeout0.setVisibility(RelativeLayout.VISIBLE);
                        interval0.setVisibility(RelativeLayout.GONE);
                        packetSize0.setVisibility(RelativeLayout.GONE);
                        ttl0.setVisibility(RelativeLayout.INVISIBLE);
                        break;
                    case "HTTP":
                        http.setChecked(true);
                        timeout0.setVisibility(RelativeLayout.GONE);
                        interval0.setVisibility(RelativeLayout.GONE);
                        packetSize0.setVisibility(RelativeLayout.GONE);
                        ttl0.setVisibility(RelativeLayout.GONE);
                        break;
                    case "ICMP":
                        icmp.setChecked(true);
                        timeout0.setVisibility(RelativeLayout.VISIBLE);
                        interval0.setVisibility(RelativeLayout.VISIBLE);
                        packetSize0.setVisibility(RelativeLayout.VISIBLE);
                        ttl0.setVisibility(RelativeLayout.VISIBLE);

                        break;
                }

            }
        });

        // Stores the label of the checked traceroute protocol button, which must read "ICMP" or
        // "UDP" to match TracerouteTask.
        RadioGroup tracerouteProtocolRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_traceroute_protocol);
        tracerouteProtocolRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                RadioButton radioButton = (RadioButton) view.findViewById(i);

                AppUtils.putPrefString(getActivity(), "latency_traceroute_protocol", radioButton.getText().toString());
                protocolTextView.setText(AppUtils.getPrefString(getActivity(), "latency_traceroute_protocol"));

                switch (radioButton.getText().toString()){

                    case "UDP":
                        tracerouteUdp.setChecked(true);
                        timeout0.setVisibility(RelativeLayout.VISIBLE);
                        interval0.setVisibility(RelativeLayout.GONE);
                        packetSize0.setVisibility(RelativeLayout.GONE);
                        break;
                    case "ICMP":
                        tracerouteIcmp.setChecked(true);
                        timeout0.setVisibility(RelativeLayout.VISIBLE);
                        interval0.setVisibility(RelativeLayout.GONE);
                        packetSize0.setVisibility(RelativeLayout.GONE);
                        break;
                }

            }
        });

        // The pickers limit the ping count to 3–100, the TTL to 1–64, the traceroute probes per
        // hop to 1–10 and the hop limit to 1–64, and they save each change at once.
        final NumberPicker count = (NumberPicker) view.findViewById(R.id.count_numberPicker);
        final NumberPicker ttl = (NumberPicker) view.findViewById(R.id.ttl_numberPicker);

        count.setMinValue(3);
        count.setMaxValue(100);
        count.setValue(Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_count")));
        count.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int newVal) {
                AppUtils.putPrefString(getActivity(), "latency_count", String.valueOf(newVal));
            }
        });

        ttl.setMinValue(1);
        ttl.setMaxValue(64);
        ttl.setValue(Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_ttl")));
        ttl.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int newVal) {
                AppUtils.putPrefString(getActivity(), "latency_ttl", String.valueOf(newVal));
            }
        });

        final NumberPicker countTraceroute = (NumberPicker) view.findViewById(R.id.traceroute_count_numberPicker);
        final NumberPicker ttlTraceroute = (NumberPicker) view.findViewById(R.id.traceroute_hops_numberPicker);

        countTraceroute.setMinValue(1);
        countTraceroute.setMaxValue(10);
        countTraceroute.setValue(Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_traceroute_count")));
        countTraceroute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int newVal) {
                AppUtils.putPrefString(getActivity(), "latency_traceroute_count", String.valueOf(newVal));
            }
        });

        ttlTraceroute.setMinValue(1);
        ttlTraceroute.setMaxValue(64);
        ttlTraceroute.setValue(Integer.parseInt(AppUtils.getPrefString(getActivity(), "latency_traceroute_hops")));
        ttlTraceroute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int newVal) {
                AppUtils.putPrefString(getActivity(), "latency_traceroute_hops", String.valueOf(newVal));
            }
        });

        // Free-text fields are checked on every edit; only values in range are saved, so typing
        // "3000" shows a toast for "3", "30" and "300" before the last value is stored.
        final EditText timeout = (EditText) view.findViewById(R.id.portTimeout_editText);
        final EditText interval = (EditText) view.findViewById(R.id.interval_editText);
        final EditText packetSize = (EditText) view.findViewById(R.id.packetSize_editText);

        timeout.setText(AppUtils.getPrefString(getActivity(), "latency_timeout"));
        interval.setText(AppUtils.getPrefString(getActivity(), "latency_interval"));
        packetSize.setText(AppUtils.getPrefString(getActivity(), "latency_packet_size"));

        timeout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.e("LatencyTestFragment", "afterTextChanged: " + s.length());

                // The timeout is kept in milliseconds between 1000 and 10000, and an empty field
                // is rejected like an out-of-range value; the ICMP and traceroute tasks later
                // divide it down to whole seconds.
                if(s.length()>0 && Integer.valueOf(s.toString())>=1000 && Integer.valueOf(s.toString())<=10000) {
                    AppUtils.putPrefString(getActivity(), "latency_timeout", s.toString());
                } else{
                    Toast.makeText(getActivity(), "Please insert a value between 1000 and 10000", Toast.LENGTH_SHORT).show();
                }

            }
        });

        interval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.e("LatencyTestFragment", "afterTextChanged: " + s.length());

                // The interval is kept in milliseconds between 200 and 10000; the ICMP task turns
                // it into fractional seconds for ping's -i.
                if(s.length()>0 && Integer.valueOf(s.toString())>=200 && Integer.valueOf(s.toString())<=10000) {
                    AppUtils.putPrefString(getActivity(), "latency_interval", s.toString());
                } else{
                    Toast.makeText(getActivity(), "Please insert a value between 200 and 10000", Toast.LENGTH_SHORT).show();
                }

            }
        });

        packetSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.e("LatencyTestFragment", "afterTextChanged: " + s.length());

                // 65507 is the largest payload that fits in an IPv4 packet once the 20-byte IP
                // header and the 8-byte ICMP or UDP header are counted.
                if(s.length()>0 && Integer.valueOf(s.toString())>=1 && Integer.valueOf(s.toString())<=65507) {
                    AppUtils.putPrefString(getActivity(), "latency_packet_size", s.toString());
                } else{
                    Toast.makeText(getActivity(), "Please insert a value between 1 and 65507", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button timeout_button = (Button) view.findViewById(R.id.portTimeout_default_button);
        Button interval_button = (Button) view.findViewById(R.id.interval_default_button);
        Button packetSize_button = (Button) view.findViewById(R.id.packetSize_default_button);

        // The default buttons only set the text, which fires the watchers above, and the watchers
        // save the values 3000, 1000 and 56.
        timeout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeout.setText("3000");
            }
        });

        interval_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interval.setText("1000");
            }
        });

        packetSize_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                packetSize.setText("56");
            }
        });

        settingsDialog.setView(view);
        // Overrides the builder's cancelable setting, so only the OK button closes the dialog.
        settingsDialog.setCancelable(false);
        settingsDialog.setTitle("Latency Settings");
        settingsDialog.setIcon(R.mipmap.ic_latency_test);

        // The empty listener still closes the dialog; nothing needs saving at that point.
        settingsDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        settingsDialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fills the main screen from preferences, where any mode other than "Ping" is shown as
     * traceroute, and wires the buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_latency, container, false);

        bindViews(view);

        modeTextView.setText(AppUtils.getPrefString(getActivity(), "latency_mode"));

        if(AppUtils.getPrefString(getActivity(), "latency_mode").equals("Ping")) {
            protocolTextView.setText(AppUtils.getPrefString(getActivity(), "latency_protocol"));
            packetLossLayout.setVisibility(RelativeLayout.VISIBLE);
            validHopLayout.setVisibility(RelativeLayout.GONE);
        } else{
            protocolTextView.setText(AppUtils.getPrefString(getActivity(), "latency_traceroute_protocol"));
            packetLossLayout.setVisibility(RelativeLayout.GONE);
            validHopLayout.setVisibility(RelativeLayout.VISIBLE);
        }
        hostEditText.setText(AppUtils.getPrefString(getActivity(), "latency_host"));

        // Starts a test only when no cyclic speed test or background test is running; a tap during
        // a test does nothing.
        beginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(!PermissionHelper.isCyclicSpeedTestRunning(getActivity())) {

                    if(!PermissionHelper.isBackgroundTestRunning(getActivity())) {

                        if (!testing) {

                            // testing must be true before the collector's doInBackground checks
                            // it, or the collector would skip sampling and send at once.
                            showTestingState();

                            NetSpeedService.resetPeaks();
                            NetSpeedService.resetTotals();

                            minLatencyTextView.setText("- ms");
                            avgLatencyTextView.setText("- ms");
                            maxLatencyTextView.setText("- ms");
                            packetLossTextView.setText("0 %");
                            validHopTextView.setText("-");

                            // latencyData is replaced before the collector starts, because the
                            // probe task launched from the collector's onPreExecute writes into it
                            // right away.
                            latencyData = new LatencyTestData();
                            latencyData.setHost(hostEditText.getText().toString());

                            EventManager.broadcastStatus(getActivity(), "LATENCY_TEST");

                            // executeOnExecutor runs the collector's onPreExecute at once on this
                            // thread, which clears cancelled and starts the probe task before the
                            // lines below run.
                            collectTask = new CollectDataAndTestResultTask(getActivity(), "LATENCY_TEST", null);
                            collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            // Each test gets a new row list and a new adapter over it, so rows
                            // from earlier runs are not shown.
                            packetList = new ArrayList<>();
                            resultListView.setVisibility(ListView.VISIBLE);
                            logoImageView.setVisibility(View.GONE);

                            latencyData.setMode(AppUtils.getPrefString(getActivity(), "latency_mode"));

                            // The mode decides which adapter is used, and this matches the probe
                            // task the collector chose from the same preference.
                            if (AppUtils.getPrefString(getActivity(), "latency_mode").equals("Ping")) {
                                latencyData.setProtocol(AppUtils.getPrefString(getActivity(), "latency_protocol"));
                                pingAdapter = new PingResultAdapter(packetList);

                                try {
                                    resultListView.setAdapter(pingAdapter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                latencyData.setProtocol(AppUtils.getPrefString(getActivity(), "latency_traceroute_protocol"));
                                traceroteAdapter = new TracerouteResultAdapter(packetList);

                                try {
                                    resultListView.setAdapter(traceroteAdapter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    } else{
                        Toast.makeText(getActivity(), R.string.error_background_test_running, Toast.LENGTH_LONG).show();
                    }
                } else{
                    Toast.makeText(getActivity(), R.string.error_cyclic_speed_test_running, Toast.LENGTH_LONG).show();
                }

            }
        });

        // Holding the button only raises the cancel flags; the probe stops at its next check and
        // the collector reports a cancelled test with the reason "Manually stopped".
        beginButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                cancelTest("Manually stopped");

                return true;
            }
        });

        // Settings cannot be opened during a test.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!testing) {
                    showSettingsDialog();
                } else {
                    Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();
                }
            }
        });

        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNoteDialog();
            }
        });

        // MTU discovery is refused during a test; the discovery task also clears cancelled when it
        // starts.
        mtuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!testing) {
                    new MtuDiscoveryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(getActivity(), "Please wait the end of test", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Paired with onResume, so the receiver is registered exactly while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(resultReceiver);
    }

    /**
     * Registers the receiver again on every resume, after onPause removed it.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerResultReceiver();
    }

}
