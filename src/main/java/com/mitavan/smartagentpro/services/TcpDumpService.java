/*
 * Captures TCP packets by running tcpdump as root and turns them into per-connection window-size
 * graphs. onCreate starts a reader thread that parses each output line into a TcpPacket, but
 * packets are kept only while the static capturing flag set by enableCapture is on. The capture
 * data lives in static fields, so the static graph methods can read it without a service instance.
 * generateTcpGraphData runs its steps in a fixed order: findAllSyn collects connection keys,
 * buildPacketMaps groups packets by those keys, and calculateAllWindowSizes scales each window
 * with the handshake's wscale.
 */
package com.mitavan.smartagentpro.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.settings.AppUtils;

import com.mitavan.smartagentpro.models.TcpPacket;
import com.mitavan.smartagentpro.models.WindowSizeGraph;
import com.mitavan.smartagentpro.models.WindowSizeGraphContainer;
import com.mitavan.smartagentpro.models.WindowSizeGraphXY;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TcpDumpService extends Service {

    private static final String TAG = "TcpDumpService";

    private Thread captureThread;
    private boolean running = false;
    private volatile Process tcpdumpProcess;
    /**
     * Appended to by the reader thread and read by the static graph methods; enableCapture and
     * startTcpDump each replace it with a new empty list.
     */
    public static List<TcpPacket> packets;
    /**
     * Timestamp of the first stored SYN with its decimal point removed; zero means no SYN has been
     * stored since the last reset.
     */
    private static long startTimestamp;
    private static boolean capturing;
    /**
     * synKeys gets the key of each SYN and synAckKeys of each SYN-ACK; a repeated handshake adds
     * its key again.
     */
    private static List<String> synKeys;
    private static List<String> synAckKeys;
    private static Map<String, List<TcpPacket>> clientToServerPackets;
    private static Map<String, List<TcpPacket>> serverToClientPackets;
    private static boolean finished;


    /**
     * Sets windowSize on each non-SYN packet to win × 2^wscale, for example win 502 with wscale 7
     * gives 502 × 128 = 64256. The scale comes from the first packet of each list; if it has no
     * parsable window scale, wScale stays 0 and the raw window is used.
     */
    public static void calculateAllWindowSizes() {
        for (Map.Entry<String, List<TcpPacket>> entry : clientToServerPackets.entrySet()) {
            int wScale = 0;
            try {
                wScale = Integer.valueOf(entry.getValue().get(0).getWindowScale());
            } catch (NumberFormatException e) {
                Log.e(TAG, "calculateAllWindowsSize: clientToServerMap ERROR WSCALE SYN");
                e.printStackTrace();
            }
            for (TcpPacket p : clientToServerPackets.get(entry.getKey())) {
                // A SYN's window is not scaled under TCP rules, so it gets no windowSize and later
                // yields no graph point.
                if (p.getFlag() != null && !p.getFlag().equals("[S]")) {
                    try {
                        // A missing or non-numeric win makes Integer.valueOf throw
                        // NumberFormatException; the packet is logged and keeps no windowSize.
                        p.setWindowSize(String.valueOf(Integer.valueOf(p.getWin()) * (int) Math.pow(2, wScale)));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "calculateAllWindowsSize: clientToServerMap ERROR WIN PACKET\n" + p.toString());
                        e.printStackTrace();
                    }

                }
            }
        }
        for (Map.Entry<String, List<TcpPacket>> entry : serverToClientPackets.entrySet()) {
            int wScale = 0;
            try {
                wScale = Integer.valueOf(entry.getValue().get(0).getWindowScale());
            } catch (NumberFormatException e) {
                Log.e(TAG, "calculateAllWindowsSize: serverToClientMap ERROR WSCALE SYN ACK");
                e.printStackTrace();
            }
            for (TcpPacket p : serverToClientPackets.get(entry.getKey())) {
                // Same rule on the server side, skipping the SYN-ACK.
                if (p.getFlag() != null && !p.getFlag().equals("[S.]")) {
                    try {
                        p.setWindowSize(String.valueOf(Integer.valueOf(p.getWin()) * (int) Math.pow(2, wScale)));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "calculateAllWindowsSize: serverToClientMap ERROR WIN PACKET\n" + p.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds both key lists from scratch on each call; only the exact flags [S] and [S.] count.
     */
    public static void findAllSyn() {
        synKeys = new ArrayList<>();
        synAckKeys = new ArrayList<>();
        for (TcpPacket p : packets) {
            if (p.getFlag() != null) {
                if (p.getFlag().equals("[S]"))
                    synKeys.add(p.getKey());
                else if (p.getFlag().equals("[S.]"))
                    synAckKeys.add(p.getKey());
            } else
                Log.w(TAG, "findAllSYN: FLAG NULL");

        }
        Log.e(TAG, "findAllSYN: FINISHED");
    }

    public static WindowSizeGraphContainer generateTcpGraphData() {

        // Returns null when nothing was captured, so callers must handle a missing container.
        if (packets == null || packets.isEmpty()) return null;
        List<WindowSizeGraph> download_graphs = new ArrayList<>();
        List<WindowSizeGraph> upload_graphs = new ArrayList<>();

        findAllSyn();

        buildPacketMaps();
        calculateAllWindowSizes();
        // Client-to-server connections become the upload graphs and server-to-client ones the
        // download graphs.
        for (Map.Entry<String, List<TcpPacket>> entry : clientToServerPackets.entrySet()) {
            try {
                List<WindowSizeGraphXY> graphLine = new ArrayList<>();
                for (int i = 0; i < clientToServerPackets.get(entry.getKey()).size(); i++) {
                    try {
                        // Only packets that got a windowSize become points, so the handshake
                        // packet and packets with an unreadable window are left out.
                        if (clientToServerPackets.get(entry.getKey()).get(i).getWindowSize() != null)
                            graphLine.add(new WindowSizeGraphXY(clientToServerPackets.get(entry.getKey()).get(i).getMillisFromStart(), clientToServerPackets.get(entry.getKey()).get(i).getWindowSize()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                WindowSizeGraph graph = new WindowSizeGraph(entry.getKey(), graphLine);
                upload_graphs.add(graph);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Map.Entry<String, List<TcpPacket>> entry : serverToClientPackets.entrySet()) {
            try {
                List<WindowSizeGraphXY> graphLine = new ArrayList<>();
                for (int i = 0; i < serverToClientPackets.get(entry.getKey()).size(); i++) {
                    try {
                        if (serverToClientPackets.get(entry.getKey()).get(i).getWindowSize() != null)
                            graphLine.add(new WindowSizeGraphXY(serverToClientPackets.get(entry.getKey()).get(i).getMillisFromStart(), serverToClientPackets.get(entry.getKey()).get(i).getWindowSize()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                WindowSizeGraph graph = new WindowSizeGraph(entry.getKey(), graphLine);
                download_graphs.add(graph);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both lists are ordered by point count, largest first; Collections.sort is stable, so
        // ties keep their order.
        Collections.sort(download_graphs, new Comparator<WindowSizeGraph>() {
            @Override
            public int compare(WindowSizeGraph o1, WindowSizeGraph o2) {
                Integer a = o1.getValues().size();
                Integer b = o2.getValues().size();
                return b.compareTo(a);
            }
        });

        Collections.sort(upload_graphs, new Comparator<WindowSizeGraph>() {
            @Override
            public int compare(WindowSizeGraph o1, WindowSizeGraph o2) {
                Integer a = o1.getValues().size();
                Integer b = o2.getValues().size();
                return b.compareTo(a);
            }
        });
        for (WindowSizeGraph g : download_graphs) {
            Log.i(TAG, "generateTcpGraphData: DOWNLOAD KEY = " + g.getKey() + " (" + g.getValues().size() + " packets)");
        }
        for (WindowSizeGraph g : upload_graphs) {
            Log.i(TAG, "generateTcpGraphData: UPLOAD KEY = " + g.getKey() + " (" + g.getValues().size() + " packets)");
        }
        return new WindowSizeGraphContainer(download_graphs, upload_graphs);
    }

    /**
     * Scans all packets once per key, so a list built from the same packets holds at least the
     * packet that produced its key; a duplicate key rebuilds an identical list and overwrites the
     * earlier entry.
     */
    public static void buildPacketMaps() {
        clientToServerPackets = new HashMap<>();
        for (String key : synKeys) {
            List<TcpPacket> ps = new ArrayList<>();
            for (TcpPacket p : packets) {
                if (p.getKey() != null) {
                    if (p.getKey().equals(key)) ps.add(p);
                } else Log.w(TAG, "KEY NULL");
            }
            clientToServerPackets.put(key, ps);
        }

        serverToClientPackets = new HashMap<>();
        for (String key : synAckKeys) {
            List<TcpPacket> ps = new ArrayList<>();
            for (TcpPacket p : packets) {
                if (p.getKey() != null) {
                    if (p.getKey().equals(key)) ps.add(p);
                } else Log.w(TAG, "KEY NULL");
            }
            serverToClientPackets.put(key, ps);
        }
    }

    /**
     * Starts a fresh capture: storing begins into a new list, and the next SYN becomes the zero
     * point for offsets.
     */
    public static void enableCapture() {
        capturing = true;
        packets = new ArrayList<>();
        startTimestamp = 0;
    }

    /**
     * Stops storing packets but leaves the tcpdump process and reader thread running, so capture
     * can be enabled again.
     */
    public static void disableCapture() {
        capturing = false;
        finished = false;
    }

    /**
     * Expects a line of the form timestamp, IP, source address.port, >, destination address.port:,
     * then flags and fields separated by ", ". A line that does not split this way throws inside
     * the try and yields null, as do an empty line and a SYN or SYN-ACK without a wscale option.
     */
    public TcpPacket parsePacket(String line) {
        TcpPacket p;
        try {
            if (line.length() > 0) {
                p = new TcpPacket();
                // With ten-digit seconds and a six-digit fraction, the -tt timestamp is 17
                // characters; dropping the dot gives microseconds, so two stamps 0.25 s apart
                // differ by 250000.
                p.setTimestamp(line.substring(0, 17).replaceAll("\\.", ""));
                String[] temp = line.split(" ");
                String[] src, dst;
                src = temp[2].split("\\.");
                p.setSourceAddress(src[0] + "." + src[1] + "." + src[2] + "." + src[3]);
                p.setSourcePort(src[4]);
                dst = temp[4].split("\\.");
                p.setDestinationAddress(dst[0] + "." + dst[1] + "." + dst[2] + "." + dst[3]);
                p.setDestinationPort(dst[4].replace(":", ""));
                // The key is the text after "IP " up to the first colon, "src.port > dst.port", so
                // the two directions of one connection get different keys.
                p.setKey(line.split("IP ")[1].split(":")[0]);

                // After splitting on ", ", s[1] is seq, s[2] win and s[4] length; options use bare
                // commas, so the whole option list stays in one field.
                if (line.contains("Flags [S]")) {
                    p.setFlag("[S]");
                    String[] s = line.split(", ");
                    p.setSeq(s[1].replaceAll("seq ", ""));
                    p.setWin(s[2].replaceAll("win ", ""));
                    p.setLength(s[4].replaceAll("length ", ""));
                    // The second [ opens the options; the wscale value runs up to the next comma,
                    // so "mss 1460,nop,wscale 7" gives "7".
                    String[] opt = line.split("\\[")[2].split("]");
                    if (opt[0].contains("wscale"))
                        p.setWindowScale(opt[0].split("wscale ")[1].split(",")[0].replaceAll("wscale ", ""));
                    else {
                        return null;
                    }
                } else if (line.contains("Flags [S.]")) {
                    p.setFlag("[S.]");
                    // A SYN-ACK has an extra ack field, which moves win to s[3] and length to
                    // s[5].
                    String[] s = line.split(", ");
                    p.setSeq(s[1].replaceAll("seq ", ""));
                    p.setAck(s[2].replaceAll("ack ", ""));
                    p.setWin(s[3].replaceAll("win ", ""));
                    p.setLength(s[5].replaceAll("length ", ""));
                    String[] opt = line.split("\\[")[2].split("]");
                    if (opt[0].contains("wscale"))
                        p.setWindowScale(opt[0].split("wscale ")[1].split(",")[0].replaceAll("wscale ", ""));
                    else {
                        return null;
                    }
                } else if (line.contains("Flags [.]")) {
                    p.setFlag("[.]");
                    String[] s = line.split(", ");
                    p.setLength(line.split("length ")[1]);
                    // A pure ACK with length 0 has no seq field, so ack and win sit one position
                    // earlier than on a data packet.
                    if (p.getLength().equals("0")) {
                        p.setAck(s[1].replaceAll("ack ", ""));
                        p.setWin(s[2].replaceAll("win ", ""));
                    } else {
                        p.setSeq(s[1].replaceAll("seq ", ""));
                        p.setAck(s[2].replaceAll("ack ", ""));
                        p.setWin(s[3].replaceAll("win ", ""));
                    }

                } else if (line.contains("Flags [P.]")) {
                    p.setFlag("[P.]");
                    String[] s = line.split(", ");
                    p.setLength(line.split("length ")[1]);
                    p.setSeq(s[1].replaceAll("seq ", ""));
                    p.setAck(s[2].replaceAll("ack ", ""));
                    p.setWin(s[3].replaceAll("win ", ""));
                } else if (line.contains("Flags [F.]")) {
                    p.setFlag("[F.]");
                    String[] s = line.split(", ");
                    p.setLength(line.split("length ")[1]);
                    p.setSeq(s[1].replaceAll("seq ", ""));
                    p.setAck(s[2].replaceAll("ack ", ""));
                    p.setWin(s[3].replaceAll("win ", ""));
                } else if (line.contains("Flags [FP.]")) {
                    p.setFlag("[FP.]");
                    String[] s = line.split(", ");
                    p.setLength(line.split("length ")[1]);
                    p.setSeq(s[1].replaceAll("seq ", ""));
                    p.setAck(s[2].replaceAll("ack ", ""));
                    p.setWin(s[3].replaceAll("win ", ""));
                } else if (line.contains("Flags [R]")) {
                    p.setFlag("[R]");
                    String[] s = line.split(", ");
                    p.setLength(line.split("length ")[1]);
                    p.setSeq(s[1].replaceAll("seq ", ""));
                    p.setWin(s[2].replaceAll("win ", ""));
                }
                return p;
            } else return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The reader thread runs until tcpdump's output ends or running is cleared, and stores packets
     * only while capturing is on.
     */
    public void startTcpDump() {
        Log.d(TAG, "TCP DUMP startTcpDump: ");
        packets = new ArrayList<>();
        running = true;
        startTimestamp = 0;
        captureThread = new Thread() {
            @Override
            public void run() {
                AppUtils.getFileTimestamp();
                Process process = null;
                //-nn = Prevent tcpdump from doing any kind of name resolution (including port name resolution, /etc/services; see -n).
                try {
                    // su -c runs tcpdump with root rights; -S prints absolute sequence numbers,
                    // -tt raw epoch timestamps, and the filter keeps packets with SYN, ACK, FIN,
                    // RST or URG set.
                    process = Runtime.getRuntime().exec(
                            "su -c tcpdump -i any -S -tt \"tcp[tcpflags]&(tcp-syn|tcp-ack|tcp-fin|tcp-rst|tcp-urg)!=0\" -nn"
                    );

                    Log.e("LOG_PACKET", "TCP DUMP process: " + process);
                    tcpdumpProcess = process;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    // running is checked only after readLine returns, so clearing it does not end
                    // a wait for the next line.
                    while ((line = reader.readLine()) != null && running) {
                        if (TcpDumpService.capturing) {
                            TcpPacket p = parsePacket(line);
                            if (p != null)
                                if (p.getFlag() != null) {
                                    // The first stored SYN sets the zero point; packets stored
                                    // before it keep no offset, and later ones get the timestamp
                                    // difference in microseconds.
                                    if (startTimestamp == 0 && p.getFlag().equals("[S]")) {
                                        p.setMillisFromStart("0");
                                        startTimestamp = Long.valueOf(p.getTimestamp());
                                    } else if (startTimestamp > 0) {
                                        p.setMillisFromStart(String.valueOf(Long.valueOf(p.getTimestamp()) - startTimestamp));
                                    }
                                    packets.add(p);
                                }
                        }
                    }

                } catch (IOException e) {
                    Log.e(TAG, "Error packetCaptureThread", e);
                } finally {
                    Log.w(TAG, "packetCaptureThread Thread END");
                    // The process is destroyed on every exit from the loop, including after an
                    // IOException.
                    if (process != null) {
                        process.destroy();
                    }
                }
                Log.d(TAG, "doInBackground: PACKET COUNT = " + packets.size());
            }
        };
        captureThread.start();
    }

    /**
     * Stops both reading and storing. The process is destroyed here, which also ends a blocked read.
     */
    public void stopTcpDump() {
        running = false;
        capturing = false;
        try {
            if (tcpdumpProcess != null) {
                tcpdumpProcess.destroy();
            }
            if (captureThread != null) {
                captureThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reading starts with the service, but nothing is stored until enableCapture.
        startTcpDump();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTcpDump();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }
}
