package speedtest;
import android.app.Fragment;
import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.mitavan.smartagentpro.models.SpeedTestData;
import com.mitavan.smartagentpro.models.iperftcp.IperfTcp;
import com.mitavan.smartagentpro.models.iperfudp.IperfUdp;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetSpeedService;
import app.settings.AppUtils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs an iperf download test, chains the upload test after it and also holds an HTTP multipart
 * upload runnable; the tasks share the process, direction and timer fields, so only one phase
 * should run at a time.
 */
public class SpeedTestFragment extends Fragment {


    private final static String TAG = SpeedTestFragment.class.getSimpleName();


    private ImageButton actionButton;

    private TextView downloadText;
    private TextView uploadText;
    private String statusText;

    private Double downloadMbps;
    private String downloadSpeedText;
    private String uploadSpeedText;

    private SpeedTestData speedTestData;

    private final int maxSpeedValue;


    private SpeedTestTask speedTestTask2;
    boolean stopUpload;
    private boolean[] downloadActive;
    private boolean[] threadDone;
    private HttpURLConnection[] uploadConnections;
    private final int fileLimit;

    private String direction;
    Process iperfProcess;


    private DecimalFormat speedFormat;


    private Double lastPingMin;

    long startTimeMillis;
    long downloadStartTime;
    long trafficStartBytes;
    long downloadStartBytes;


    private TimerTask txTimer;

    private TimerTask downloadMonitorTask;


    /**
     * Wraps each whitespace-separated token in single quotes so `su -c`, which takes one string
     * for a shell, sees the same arguments; a token can never contain whitespace, and an empty
     * command gives "".
     */
    private static String toShellCommand(String command) {
        StringBuilder sb = new StringBuilder();
        StringTokenizer st = new StringTokenizer(command);
        while (st.hasMoreTokens()) {
            if (sb.length() > 0)
                sb.append(' ');
            // An embedded quote becomes '\'' (close, escaped quote, reopen), e.g. it's turns into
            // 'it'\''s'.
            sb.append('\'').append(st.nextToken().replace("'", "'\\''")).append('\'');
        }
        return sb.toString();
    }


    /**
     * Upload phase: iperf runs without -R, so this device sends. It is started only from a
     * successful download's onPostExecute, and the wake lock is held from onPreExecute until
     * onPostExecute.
     */
    private class SpeedTestTask extends AsyncTask<Void, Integer, String> {
        private Context context;
        private PowerManager.WakeLock wakeLock;

        String serverHost;
        boolean useUdp;


        private SpeedTestTask(final Context context, final String serverHost, boolean useUdp) {
            this.context = context;
            this.serverHost = serverHost;
            this.useUdp = useUdp;

        }


        @Override
        protected String doInBackground(final Void... v) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            StringBuilder output = new StringBuilder();


            try {

                Timer p2TxTimer = new Timer();
                final Handler txHandler = new Handler(Looper.getMainLooper());

                txTimer = new TimerTask() {
                    @Override
                    public void run() {
                        txHandler.post(new Runnable() {
                            public void run() {
                                updateSpeedometer2();
                            }
                        });
                    }
                };

                // First refresh after 1 s, then every 300 ms; the Timer thread only posts to the
                // main looper, so updateSpeedometer2 runs on the UI thread.
                p2TxTimer.schedule(txTimer, 1000, 300);

                String protocolSpecifics;
                if (useUdp) {
                    // With band "50" this yields "-u -w65536 -l1460 -b50M"; the pref value is
                    // pasted in unchecked and must not contain spaces.
                    protocolSpecifics = "-u -w65536 -l1460 -b" + AppUtils.getPrefString(context,"iperf_speed_test_band_udp_ul") + "M"; // UDP, pacchetti da 1460 Byte, banda dalle impostazioni
                } else {
                    // With band "100" and parallel "4" this yields "-b100M -P4".
                    protocolSpecifics = "-b" + AppUtils.getPrefString(context,"iperf_speed_test_band_tcp_ul") + "M -P" + AppUtils.getPrefString(context,"iperf_speed_test_parallel_connections"); // TCP, connessioni parallele dalle impostazioni
                }


                EventManager.broadcastStatus(getActivity(), "SPEED_TEST_UPLOAD");

                direction = "UL";

                // exec(String) splits on whitespace, so serverHost and the pref values must hold
                // no spaces; -J makes iperf3 print one JSON report when it ends.
                String comando = Environment.getDataDirectory() + "/data/com.example.netprobe/files/iperf3pro " + serverHost + " " + protocolSpecifics + " -J";
                try {
                    iperfProcess = Runtime.getRuntime().exec(comando);

                } catch (Exception e) {
                    // If starting the binary directly throws, the same command is retried through
                    // su as a single quoted string.
                    iperfProcess = Runtime.getRuntime().exec(new String[]{"su","-c",toShellCommand(comando)});
                }
                // Baselines are taken only after the process has started; the upload counts
                // transmitted bytes, not received ones.
                trafficStartBytes = TrafficStats.getTotalTxBytes();
                startTimeMillis = System.currentTimeMillis();


                BufferedReader reader = new BufferedReader(new InputStreamReader(iperfProcess.getInputStream()));
                output = new StringBuilder();

                String line;
                // readLine returns null only once iperf closes its output, so this blocks for the
                // whole test and collects the full report.
                while ((line = reader.readLine()) != null) {
                    output.append(line + "\n");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // After any exception the result may be empty or partial; onPostExecute then ends in
            // its catch and cancels the test.
            return output.toString();
        }

        @Override
        protected void onPostExecute(final String result) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            // Balances the acquire in onPreExecute.
            this.wakeLock.release();

            if (iperfProcess != null)
                iperfProcess.destroy();


            resetSpeedometer();


            try {

                if (useUdp) {
                    IperfUdp iperfUdp = new Gson().fromJson(result, IperfUdp.class);


                    if (iperfUdp.getError() != null && !iperfUdp.getError().contains("OUT OF ORDER")) { // "OUT OF ORDER" errors are skipped and the measurements are still read
                        Toast.makeText(context, iperfUdp.getError(), Toast.LENGTH_LONG).show();
                    } else {
                        // lastPingMin receives the upload rate in Mbps here, e.g. 25,000,000 bit/s
                        // gives 25.0.
                        lastPingMin = (iperfUdp.getEnd().getSum().getBits_per_second() / 1E06);
                        Log.w(TAG, "onPostExecute: " + iperfUdp.getEnd().getSum().getLost_percent() + "%");
                        speedTestData.setJitter(iperfUdp.getEnd().getSum().getJitter_ms()); // jitter
                        speedTestData.setLostDatagramsPercentage(iperfUdp.getEnd().getSum().getLost_percent()); // lost packets

                    }
                    Log.e(TAG, "onPostExecute: SERVER OUTPUT = " + iperfUdp.getServer_output_text());


                } else {
                    IperfTcp iperf = new Gson().fromJson(result, IperfTcp.class);

                    if (iperf.getError() != null) {
                        Toast.makeText(context, iperf.getError(), Toast.LENGTH_LONG).show();
                    } else {
                        // TCP uses the receiver-side sum, i.e. what the server actually counted.
                        lastPingMin = (iperf.getEnd().getSum_received().getBits_per_second() / 1E06);
                    }


                }


                // String.format follows the default locale, so a decimal comma is turned into a
                // point ("12,34" to "12.34") and NaN is stored as "-1".
                speedTestData.setUploadSpeed(String.format("%.2f", lastPingMin).replaceAll(",", ".").replaceAll("NaN","-1"));
                uploadSpeedText = String.format("%s Mbps", speedFormat.format(lastPingMin));
                AppUtils.setTextOnUiThread(uploadText, speedFormat.format(lastPingMin) + " Mbps");
                resetSpeedometer();
                Toast.makeText(context, "Upload completed", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error! Please try later", Toast.LENGTH_LONG).show();
                cancelTest("TCP - Upload Error");
            }


            if (txTimer != null)
                txTimer.cancel();


            // Stored as bare numbers: the " MB" suffix is removed and NaN becomes "-1".
            speedTestData.setTotalDataDownload(NetSpeedService.getTotalDownload().replaceAll(" MB", "").replaceAll("NaN","-1"));
            speedTestData.setTotalDataUpload(NetSpeedService.getTotalUpload().replaceAll(" MB", "").replaceAll("NaN","-1"));


            // The ending status is broadcast before endTest runs.
            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_ENDING");
            endTest();


            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (iperfProcess != null)
                iperfProcess.destroy();

            if (txTimer != null)
                txTimer.cancel();

            resetSpeedometer();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off; the tag is the
            // task's class name.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();

        }
    }

    /**
     * Runs the iperf download test, then starts the upload test
     */
    private class DownloadSpeedTask extends AsyncTask<String, Integer, String> {
        private Context context;


        private PowerManager.WakeLock wakeLock;

        String serverHost;
        boolean useUdp;

        public DownloadSpeedTask(final Context context, final String serverHost, boolean useUdp) {

            this.context = context;
            this.serverHost = serverHost;
            this.useUdp = useUdp;

        }

        long startTime;
        long rxBytesBefore;

        @Override
        protected String doInBackground(final String... args) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            StringBuilder output = new StringBuilder();

            try {


                Timer p2TxTimer = new Timer();
                final Handler txHandler = new Handler(Looper.getMainLooper());

                downloadMonitorTask = new TimerTask() {
                    @Override
                    public void run() {
                        txHandler.post(new Runnable() {
                            public void run() {
                                updateSpeedometer();
                            }
                        });
                    }
                };

                // Unlike the upload timer, this one fires immediately and then every 300 ms.
                p2TxTimer.schedule(downloadMonitorTask, 0, 300);


                String protocolSpecifics;
                if (useUdp) {
                    protocolSpecifics = "-u -w65536 -l1460 -b" + AppUtils.getPrefString(context,"iperf_speed_test_band_udp_dl") + "M"; // UDP, pacchetti da 1460 Byte, banda dalle impostazioni
                } else {
                    protocolSpecifics = "-b" + AppUtils.getPrefString(context,"iperf_speed_test_band_tcp_dl") + "M -P" + AppUtils.getPrefString(context,"iperf_speed_test_parallel_connections"); // TCP, connessioni parallele dalle impostazioni
                }


                EventManager.broadcastStatus(getActivity(), "SPEED_TEST_DOWNLOAD");
                direction = "DL";

                // -R reverses iperf so the server sends and this device receives.
                String comando = Environment.getDataDirectory() + "/data/com.example.netprobe/files/iperf3pro " + serverHost + " " + protocolSpecifics + " -R -J";
                Log.e(TAG, "doInBackground: COMMAND = "+comando);
                // These task fields are taken before exec and feed the final figure in
                // onPostExecute; the outer downloadStart fields are set only after the process has
                // started.
                startTime = System.currentTimeMillis();
                rxBytesBefore = TrafficStats.getTotalRxBytes();
                Log.e(TAG, "doInBackground: IPERF COMMAND  "+ serverHost + " " + protocolSpecifics + " -R -J");
                try {
                    iperfProcess = Runtime.getRuntime().exec(comando);

                } catch (Exception e) {
                    e.printStackTrace();
                    iperfProcess = Runtime.getRuntime().exec(new String[]{"su","-c",toShellCommand(comando)});

                }
                downloadStartBytes = TrafficStats.getTotalRxBytes();
                downloadStartTime = System.currentTimeMillis();


                BufferedReader reader = new BufferedReader(new InputStreamReader(iperfProcess.getInputStream()));
                output = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line + "\n");
                }


            } catch (Exception e) {
                Log.e(TAG, "doInBackground: ERRORE 2");
                e.printStackTrace();
            }

            return output.toString();
        }

        @Override
        protected void onPostExecute(final String result) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            this.wakeLock.release();


            // The download gauge must stop before the upload phase starts its own timer.
            if(downloadMonitorTask!=null)
                downloadMonitorTask.cancel();


            if (iperfProcess != null)
                iperfProcess.destroy();


            double downloadMbps = 0;
            // Broadcast before parsing, so listeners see the gap between phases.
            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_CONNECTING");
            try {


                if (useUdp) {
                    IperfUdp iperfUdp = new Gson().fromJson(result, IperfUdp.class);


                    if (iperfUdp.getError() != null && !iperfUdp.getError().contains("OUT OF ORDER")) { // "OUT OF ORDER" errors are skipped and the measurements are still read
                        Toast.makeText(context, iperfUdp.getError(), Toast.LENGTH_LONG).show();
                        // On an error the upload phase never starts; the wake lock has already
                        // been released above.
                        cancelTest("UDP - ERROR: " + iperfUdp.getError());
                        return;
                    } else {
                        downloadMbps = iperfUdp.getEnd().getSum().getBits_per_second() / 1E06;

                        Log.e(TAG, "onPostExecute: " + iperfUdp.getEnd().getSum().getLost_percent() + "%");


                    }


                } else {
                    IperfTcp iperf = new Gson().fromJson(result, IperfTcp.class);

                    if (iperf.getError() != null) {
                        Toast.makeText(context, iperf.getError(), Toast.LENGTH_LONG).show();
                        cancelTest("TCP - ERROR: " + iperf.getError());
                        return;
                    }


                    downloadMbps = iperf.getEnd().getSum_received().getBits_per_second() / 1E06;

                }

                // The iperf figure is shown only if non-zero and is replaced below by the
                // byte-counter figure.
                if (downloadMbps != 0)
                    downloadText.setText(String.format("%s Mbps", speedFormat.format(downloadMbps)));


                Log.e(TAG, "onPostExecute: SPEED DW = "+downloadMbps);


                // The stored download speed comes from the device-wide receive counter, so it
                // covers all traffic on the device from before exec until now, report parsing
                // included.
                long rxBytesAfter = TrafficStats.getTotalRxBytes();
                long elapsedTime = System.currentTimeMillis() - startTime;

                // E.g. 12,500,000 bytes in 10,000 ms is 1250 bytes/ms, times 1000 times 8 divided
                // by 1,000,000, giving 10 Mbps.
                long bytesReceived = rxBytesAfter - rxBytesBefore;

                // bytes per millisecond, converted to megabits per second
                double speedMbps = bytesReceived / elapsedTime * 1000L * 8.0F / 1E06F;
                // This is the fragment's Double field; the local downloadMbps above shadows it.
                SpeedTestFragment.this.downloadMbps = speedMbps;
                downloadText.setText(String.format("%s Mbps", speedFormat.format(SpeedTestFragment.this.downloadMbps)));
                downloadSpeedText = String.format("%s Mbps", speedFormat.format(SpeedTestFragment.this.downloadMbps));


                speedTestData.setDownloadSpeed(String.format("%.2f", SpeedTestFragment.this.downloadMbps).replaceAll(",", ".").replaceAll("NaN","-1"));


                // The upload reuses the same server and protocol as the download.
                speedTestTask2 = new SpeedTestTask(getActivity(), serverHost, useUdp);
                speedTestTask2.execute();

                Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();


            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error! Please try later", Toast.LENGTH_LONG).show();
                cancelTest("TCP - Download Error");


            }
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            super.onProgressUpdate(values);
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (iperfProcess != null)
                iperfProcess.destroy();

            if(downloadMonitorTask!=null)
                downloadMonitorTask.cancel();

            resetSpeedometer();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }

    }

    /**
     * Streams one file as a multipart POST. connectionId is 1-based and indexes threadDone and
     * uploadConnections at connectionId - 1, so both arrays need at least that many entries.
     */
    public class FileUploadRunnable implements Runnable {

        int connectionId;

        File uploadFile;

        public FileUploadRunnable(File uploadFile, int i) {
            this.connectionId = i;
            this.uploadFile = uploadFile;
        }

        @Override
        public void run() {

            HttpURLConnection connection = null;

            final String lineEnd = "\r\n";
            final String twoHyphens = "--";
            final String boundary = "---------------------------boundary";
            String data;
            int bytesRead;
            int bufferSize = 1024;

            // Shared by all runnables: each one clears it on start, and the copy loop checks it
            // after every 1024-byte write.
            stopUpload = false;

            // Set while this runnable is working and cleared when it finishes or fails.
            threadDone[connectionId - 1] = true;
            Log.d(TAG, "run: UploadFileRunnable INIZIO UPLOAD: " + connectionId);
            try {
                Log.w(TAG, "run: UploadFileRunnable LANCIO NEL TRY UPLOAD: " + connectionId);

                String serverUrl = AppUtils.getPrefString(getActivity(), "speed_test_server_http");

                String protocol = AppUtils.getPrefString(getActivity(),"iperf_speed_test_protocol").equals("HTTPS")?"https://":"http://";

                serverUrl = protocol + serverUrl.replaceAll("http://","").replaceAll("https://","") +"/speedTest/upload.php";


                connection = (HttpURLConnection) new URL(serverUrl).openConnection();
                // Kept so the connection can be disconnected from the finally block.
                uploadConnections[connectionId - 1] = connection;
                connection.setRequestMethod("POST");


                // Closing delimiter, written after the file bytes.
                String upload_metadata = "\r\n" + twoHyphens + boundary + twoHyphens + lineEnd;
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setDoOutput(true);

                // GENERAZIONE MULTIPART

                String fileHeader;

                String metadataHeader = twoHyphens + boundary + lineEnd +
                        "Content-Disposition: form-data; name=\"metadata\"" + lineEnd +
                        lineEnd +
                        lineEnd;


                fileHeader =
                        twoHyphens + boundary + lineEnd +
                                "Content-Disposition: form-data; name=\"uploadfile\"; filename=\"" + uploadFile.getName() + "\"" + lineEnd +
                                "Content-Type: application/octet-stream" + lineEnd +
                                "Content-Transfer-Encoding: binary" + lineEnd;

                // writeBytes emits one byte per char, so String.length matches the bytes written.
                // The part length is the file size plus this trailer.
                long fileLength = uploadFile.length() + upload_metadata.length();
                String fileLengthHeader = "Content-length: " + fileLength + lineEnd;
                fileHeader = fileHeader + fileLengthHeader + lineEnd;

                data = metadataHeader + fileHeader;

                // CALCOLO DELLA LUNGHEZZA DEL CONTENUTO
                long totalBytes = data.length() + fileLength;
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                // Fixed-length mode streams without buffering the body, and the bytes written must
                // add up to exactly totalBytes. The int cast limits the body to below 2 GiB.
                connection.setFixedLengthStreamingMode((int) totalBytes);
                connection.connect();
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes(data);
                // Headers go out before any file bytes.
                outputStream.flush();
                BufferedInputStream bufInput = new BufferedInputStream(new FileInputStream(uploadFile));

                byte[] buffers = new byte[bufferSize];
                while ((bytesRead = bufInput.read(buffers)) != -1) {
                    outputStream.write(buffers, 0, bytesRead);
                    if (stopUpload) {
                        break;
                    }
                }

                outputStream.writeBytes(upload_metadata);
                bufInput.close();
                connection.disconnect();
                Log.e(TAG, "run: UploadFileRunnable FUORI DAL WHILE MALEDETTO CHIUDI UPLOAD "+ connectionId);
                // Cleared on success here and on failure in the catch below.
                threadDone[connectionId - 1] = false;


            } catch (Exception e) {
                e.printStackTrace();
                threadDone[connectionId - 1] = false;
            } finally {
                // Null when openConnection itself threw, since nothing was stored then.
                if (uploadConnections[connectionId - 1] != null)
                    uploadConnections[connectionId - 1].disconnect();
            }
        }
    }

}
