package speedtest;
import android.app.Fragment;
import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import app.settings.AppUtils;
import com.mitavan.smartagentpro.models.SpeedInfo;
import com.mitavan.smartagentpro.models.SpeedTestData;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.NetSpeedService;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a download phase and then an upload phase. Both are measured from the device-wide
 * TrafficStats counters, so traffic from other apps during a phase is counted too.
 */
public class SpeedTestFragment extends Fragment {

    private static final String TAG = SpeedTestFragment.class.getSimpleName();

    //******************************* GRAPHIC *********************************
    private TextView downloadText;
    private TextView uploadText;
    private String uploadSpeedText;
    private String downloadSpeedText;

    //******************************* DATA *********************************
    private Double lastPingMin;
    private Double downloadMbps;
    private DecimalFormat speedFormat;
    boolean downloadFinished;

    //******************************* UTILS *********************************
    private boolean testRunning;
    private final int fileLimit;
    private String infoText;

    //******************************* DOWNLOAD *********************************
    private boolean[] downloadActive;
    private HttpURLConnection[] downloadConnections;

    //******************************* UPLOAD *********************************
    private Thread uploadThread1;
    private Thread uploadThread3;
    private Thread uploadThread4;
    private Thread pollThread;
    boolean stopUpload;

    private SpeedTestTask2 uploadTask;
    private ImageButton actionButton;

    //******************************* INFO SEUPLOAD *********************************
    long startTimeMillis;
    long trafficStartBytes;
    private TimerTask txTimer;
    private String direction;

    //******************************* INFO SEDOWNLOAD *********************************
    private Thread downloadThread1;
    private Thread downloadThread2;
    private Thread downloadThread3;
    private Thread downloadThread4;
    private Thread downloadThread5;
    private Thread downloadThread6;
    private Thread downloadThread7;
    private Thread downloadThread8;

    long downloadStartTime;
    long downloadStartBytes;
    private TimerTask downloadMonitorTask;
    private int downloadDurationSeconds;

    int timeoutMillis;

    private SpeedTestData speedTestData;



    /**
     * Upload phase. onPreExecute writes a random-filled cache file and starts four upload threads.
     * doInBackground measures the transmitted bytes until stopUpload is set or the task is
     * cancelled.
     */
    private class SpeedTestTask2 extends AsyncTask<Void, Integer, String> {
        private Context context;
        private PowerManager.WakeLock wakeLock;
        File cacheFile;
        int fileLength;

        public SpeedTestTask2(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            if (!cacheFile.isFile()) {
                Log.e("uploadFile", "Source File not exist :");
            } else {
                try {
                    Timer timer = new Timer();
                    Handler handler = new Handler(Looper.getMainLooper());
                    txTimer = new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateSpeedometer2();
                                }
                            });
                        }
                    };
                    // The first refresh comes after 1000 ms, then one every 300 ms. It is posted
                    // to the main looper because updateSpeedometer2 runs on the UI thread.
                    timer.schedule(txTimer, 1000, 300);

                    EventManager.broadcastStatus(getActivity(), "SPEED_TEST_UPLOAD");
                    direction = "UL";

                    // These fields are the fragment-level baseline. beforeTime and beforeBytes
                    // below are a separate local baseline used for the final figure.
                    trafficStartBytes = TrafficStats.getTotalTxBytes();
                    startTimeMillis = System.currentTimeMillis();


                    long beforeTime = System.currentTimeMillis();
                    long beforeBytes = TrafficStats.getTotalTxBytes();

                    // Stop the uploads after 10 seconds
                    Timer timerStopUpload = new Timer();
                    Handler handlerStopUpload = new Handler(Looper.getMainLooper());
                    TimerTask stopUploadTask = new TimerTask() {
                        @Override
                        public void run() {
                            handlerStopUpload.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopUploads();
                                    Log.e(TAG, "FERMA UPLOAD DOPO 10 SECONDI stopUpload= "+stopUpload);
                                }
                            });
                        }
                    };
                    // One-shot timer that fires after 10000 ms. stopUploads is posted to the main
                    // thread.
                    timerStopUpload.schedule(stopUploadTask, 10000);

                    while(!stopUpload && !isCancelled()){
                        //NULLA
                    }

                    long afterTime = System.currentTimeMillis();
                    long afterBytes = TrafficStats.getTotalTxBytes();
                    // timeDiff is in milliseconds. bytesSent is the device-wide transmit delta
                    // over the same window.
                    float timeDiff = (afterTime - beforeTime);
                    long bytesSent = (afterBytes - beforeBytes);
                    SpeedInfo speedInfo = SpeedInfo.calculate(timeDiff, bytesSent);

                    lastPingMin = speedInfo.megabits;
                    speedTestData.setTotalDataUpload(NetSpeedService.getTotalUploadText().replaceAll(" MB", "").replaceAll("NaN", "-1"));
                    // String.format("%.2f") follows the default locale and can print a comma
                    // decimal separator, so commas are normalised to dots. "NaN" is stored as
                    // "-1".
                    speedTestData.setUploadSpeed(String.format("%.2f",lastPingMin).replaceAll(",", ".").replaceAll("NaN", "-1"));

                    uploadSpeedText = String.format("%s Mbps", speedFormat.format(lastPingMin));

                    if(txTimer != null) {
                        txTimer.cancel();
                    }

                    // Wait until all uploads are closed and the traffic has dropped, up to the timeout
                    int count = 0;
                    while (!isUploadIdle() && count < timeoutMillis && !isCancelled()) {
                        try {
                            Thread.sleep(100);
                            count += 100;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(TAG, "doInBackground: TUTTI GLI UPLOAD CHIUSI");
                    // Leaves the loop once the rate reported by NetSpeedService is at or below
                    // 200000, or when the shared timeout runs out.
                    while (NetSpeedService.getUploadRate()>200000 && count < timeoutMillis && !isCancelled()) {
                        try {
                            Thread.sleep(100);
                            count += 100;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(TAG, "doInBackground: HA SMESSO DI CARICARE");


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returned on every path. onPostExecute takes the success branch only on this exact
            // text.
            return "Http Status Code: 200";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                wakeLock.acquire();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                String fileName = "/speed_test_upload_temp.bin";
                // Size in bytes of the upload source file.
                int desiredFileSize = 37499999;

                // Create the file, then fill it with random data
                createFileWithSize(context.getCacheDir() + "", fileName, desiredFileSize);
                cacheFile = new File(context.getCacheDir() + fileName);
                // Read the length before the FileOutputStream below opens the file. Opening it
                // truncates the file to zero bytes.
                fileLength = (int) cacheFile.length();

                Log.e(TAG, "doInBackground: START FILL FILE ");
                long currentTimeMillis = System.currentTimeMillis();

                try {
                    int maxBufferSize = 1024;
                    DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(cacheFile));
                    int bytesWritten = 0;
                    Random random = new Random();
                    // Fills in 1024-byte chunks plus one final shorter chunk. For 37499999 bytes
                    // that is 36621 full chunks and a last chunk of 95 bytes. Filling stops early
                    // if testRunning becomes false, which leaves the file shorter.
                    while (bytesWritten < fileLength && testRunning) {
                        int bytesToWrite = Math.min(fileLength - bytesWritten, maxBufferSize);
                        byte[] buffer = new byte[bytesToWrite];
                        random.nextBytes(buffer);
                        outputStream.write(buffer);
                        bytesWritten += bytesToWrite;
                    }
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.e(TAG, "doInBackground: END FILL FILE in "+((System.currentTimeMillis() - currentTimeMillis)/1000)+" sec");

                // Four concurrent uploads of the same file, with indices 1 to 4. pollThread is
                // started the same way as the other three.
                uploadThread1 = new Thread(new FileUploadRunnable(cacheFile, 1));
                uploadThread1.setPriority(Thread.MAX_PRIORITY);
                uploadThread1.start();

                pollThread = new Thread(new FileUploadRunnable(cacheFile, 2));
                pollThread.setPriority(Thread.MAX_PRIORITY);
                pollThread.start();

                uploadThread3 = new Thread(new FileUploadRunnable(cacheFile, 3));
                uploadThread3.setPriority(Thread.MAX_PRIORITY);
                uploadThread3.start();

                uploadThread4 = new Thread(new FileUploadRunnable(cacheFile, 4));
                uploadThread4.setPriority(Thread.MAX_PRIORITY);
                uploadThread4.start();

            } catch (Exception e) {
                e.printStackTrace();
                // When the task is started from DownloadTask.onPostExecute, uploadTask refers to
                // this same instance.
                uploadTask.cancel(true);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                wakeLock.release();
            }catch (Exception e){
                e.printStackTrace();
            }
            resetSpeedometer();
            try {
                cacheFile.delete();
            }catch (Exception e){
                e.printStackTrace();
            }
            if (result.equals("Http Status Code: 200")) {
                Toast.makeText(context, "Upload completed", Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(getActivity(), "ERROR: "+result, Toast.LENGTH_LONG).show();
                cancelTest("HTTP - Error Upload");
            }
            if (txTimer != null) {
                txTimer.cancel();
            }
            // Shows the same lastPingMin value that was stored in speedTestData during
            // doInBackground.
            AppUtils.setTextOnUiThread(uploadText, String.format("%s Mbps", speedFormat.format(lastPingMin)));
            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_ENDING");
            endTest();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(txTimer != null) {
                txTimer.cancel();
            }
            stopUploads();
            resetSpeedometer();
            try {
                cacheFile.delete();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads one URL into the shared cache file until the stream ends or downloadFinished is
     * set. Index is 1-based and maps to slot index - 1 in downloadActive and downloadConnections.
     */
    public class DownloadFileRunnable implements Runnable {
        String fileUrl;
        int index;

        public DownloadFileRunnable(String fileUrl, int index) {
            this.fileUrl = fileUrl;
            this.index = index;
        }

        @Override
        public void run() {
            // Every runnable clears the shared flag when it starts. DownloadTask.doInBackground
            // waits for this flag to become true.
            downloadFinished = false;
            downloadActive[index - 1] = true;
            Log.d(TAG, "run: DownloadFileRunnable INIZIO DOWNLOAD: " + fileUrl);
            try {
                Log.w(TAG, "run: DownloadFileRunnable LANCIO NEL TRY DOWNLOAD: " + fileUrl);
                URL url = new URL(fileUrl);
                downloadConnections[index - 1] = (HttpURLConnection) url.openConnection();
                downloadConnections[index - 1].setDefaultUseCaches(false);
                downloadConnections[index - 1].setUseCaches(false);
                downloadConnections[index - 1].connect();
                File cacheDir = getActivity().getCacheDir();
                // All runnables write to this same file name. Only the received byte count
                // matters, and DownloadTask deletes the file when it finishes or is cancelled.
                File file = new File(cacheDir, "speed_test_download_temp.bin");
                FileOutputStream outputStream = new FileOutputStream(file);
                InputStream inputStream = downloadConnections[index - 1].getInputStream();
                byte[] buffer = new byte[1024];
                // Read until the stream ends or the download phase is stopped
                int read;
                // read returns -1 at end of stream. The stop flag is checked only after a chunk
                // arrives, so a thread blocked in read ends after its next chunk.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                    if (downloadFinished) {
                        break;
                    }
                }
                outputStream.close();
                Log.e(TAG, "run: DownloadFileRunnable FUORI DAL WHILE MALEDETTO CHIUDI: " + url.toString());
                downloadConnections[index - 1].disconnect();
                downloadActive[index - 1] = false;
            } catch (Exception e) {
                e.printStackTrace();
                downloadActive[index - 1] = false;
            } finally {
                try {
                    if (downloadConnections[index - 1] != null) {
                        downloadConnections[index - 1].disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Download phase. Starts eight parallel downloads, measures received bytes until
     * downloadFinished is set, then starts the upload phase if the result is nonzero.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private PowerManager.WakeLock wakeLock;
        long startBytes;
        long startTime;
        File downloadFile;
        private Context context;

        DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                Timer timer = new Timer();
                Handler handler = new Handler(Looper.getMainLooper());
                startTime = System.currentTimeMillis();
                startBytes = TrafficStats.getTotalRxBytes();
                downloadMonitorTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateDownloadSpeedometer();
                            }
                        });
                    }
                };
                // Unlike the upload timer, refreshes start at once and repeat every 300 ms.
                timer.schedule(downloadMonitorTask, 0, 300);
                EventManager.broadcastStatus(getActivity(), "SPEED_TEST_DOWNLOAD");
                direction = "DL";

                // Stop the downloads after the configured duration
                Timer timerStopDownload = new Timer();
                Handler handlerStopDownload = new Handler(Looper.getMainLooper());
                timerStopDownload.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handlerStopDownload.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "run: DISCONNETTI ORA DOPO 10 SEC");
                                stopDownloads();
                            }
                        });
                    }
                }, downloadDurationSeconds * 1000);

                // Polls every 100 ms until downloadFinished becomes true or the task is cancelled.
                while (!downloadFinished && !isCancelled()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                float bytesPerSecond = (TrafficStats.getTotalRxBytes() - startBytes) / (System.currentTimeMillis() - startTime) * 1000L;
                // Bytes per second to megabits per second. For example, 1250000 B/s * 8 / 1E06 =
                // 10 Mbps.
                downloadMbps = bytesPerSecond * 8.0 / 1E06;
                speedTestData.setTotalDataDownload(NetSpeedService.getTotalDownloadText().replaceAll(" MB", "").replaceAll("NaN", "-1"));

                // Wait until all downloads are closed and the traffic has dropped, up to the timeout
                int count = 0;
                // Same shared 100 ms step budget as the upload phase. The two waits together stop
                // after timeoutMillis.
                while (!isDownloadIdle() && count < timeoutMillis && !isCancelled()) {
                    try {
                        Log.w(TAG, "doInBackground: CHECK ALL DOWNLOAD  count = " + count);
                        Thread.sleep(100);
                        count += 100;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.e(TAG, "doInBackground: TUTTI I DOWNLOAD CHIUSI");
                while (NetSpeedService.getDownloadRate() > 200000 && count < timeoutMillis && !isCancelled()) {
                    try {
                        Log.w(TAG, "doInBackground: CHECK 0 BYTES  count = " + count);
                        Thread.sleep(100);
                        count += 100;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the waits gave up on the timeout rather than on idle connections
                // and a low rate.
                if (count >= timeoutMillis) {
                    Log.e(TAG, "doInBackground: MALEETTTTTOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");
                }
                Log.e(TAG, "doInBackground: HA SMESSO DI SCARICARE");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            wakeLock.release();
            if (downloadMonitorTask != null) {
                downloadMonitorTask.cancel();
            }
            EventManager.broadcastStatus(getActivity(), "SPEED_TEST_CONNECTING");
            try {
                downloadFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same formatted text is shown now and kept in downloadSpeedText.
            downloadText.setText(String.format("%s Mbps", speedFormat.format(downloadMbps)));
            downloadSpeedText = String.format("%s Mbps", speedFormat.format(downloadMbps));
            resetSpeedometer();
            // NaN compares unequal to 0.0, so it takes this branch and is stored as "-1". Exactly
            // 0.0 ends the test without starting the upload.
            if (downloadMbps.doubleValue() != 0.0) {
                speedTestData.setDownloadSpeed(String.format("%.2f", downloadMbps).replaceAll(",", ".")
                        .replaceAll("NaN", "-1"));
                Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();
                uploadTask = new SpeedTestTask2(getActivity());
                // THREAD_POOL_EXECUTOR keeps the upload from queueing behind other AsyncTasks on
                // the default serial executor.
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else if (downloadMbps.doubleValue() == 0.0) {
                Toast.makeText(context, "Download error", Toast.LENGTH_LONG).show();
                cancelTest("Download error");
            } else {
                Toast.makeText(context, "Download failed, please check connection", Toast.LENGTH_LONG).show();
                testRunning = false;
                cancelTest("No Connection during download phase");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (downloadMonitorTask != null) {
                downloadMonitorTask.cancel();
            }
            stopDownloads();
            resetSpeedometer();
            try {
                downloadFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            // Must match the name used in DownloadFileRunnable, so that onPostExecute and
            // onCancelled delete the file the threads wrote.
            downloadFile = new File(context.getCacheDir() + "/speed_test_download_temp.bin");
            // Fragment-level baseline, separate from startBytes and startTime, which
            // doInBackground takes later.
            downloadStartBytes = TrafficStats.getTotalRxBytes();
            downloadStartTime = System.currentTimeMillis();
            String server = AppUtils.getPrefString(getActivity(), "speed_test_server_http");
            String protocol = "http://";
            String host = server.replaceAll("http://", "").replaceAll("https://", "");
            if (AppUtils.getPrefString(getActivity(), "iperf_speed_test_protocol").equals("HTTPS")) {
                protocol = "https://";
            }
            // Eight parallel streams. Each URL suffix _1 to _8 matches the runnable index, and so
            // the array slot used.
            downloadThread1 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_1", 1));
            downloadThread1.setPriority(Thread.MAX_PRIORITY);
            downloadThread1.start();
            downloadThread2 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_2", 2));
            downloadThread2.setPriority(Thread.MAX_PRIORITY);
            downloadThread2.start();
            downloadThread3 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_3", 3));
            downloadThread3.setPriority(Thread.MAX_PRIORITY);
            downloadThread3.start();
            downloadThread4 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_4", 4));
            downloadThread4.setPriority(Thread.MAX_PRIORITY);
            downloadThread4.start();
            downloadThread5 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_5", 5));
            downloadThread5.setPriority(Thread.MAX_PRIORITY);
            downloadThread5.start();
            downloadThread6 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_6", 6));
            downloadThread6.setPriority(Thread.MAX_PRIORITY);
            downloadThread6.start();
            downloadThread7 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_7", 7));
            downloadThread7.setPriority(Thread.MAX_PRIORITY);
            downloadThread7.start();
            downloadThread8 = new Thread(new DownloadFileRunnable(protocol + host + "/speedTest/download/file300Mbitx10_8", 8));
            downloadThread8.setPriority(Thread.MAX_PRIORITY);
            downloadThread8.start();
        }
    }
}
