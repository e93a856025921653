package speedtest;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import app.settings.AppUtils;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.SpeedTestData;
import com.mitavan.smartagentpro.services.EventManager;
import java.io.File;
import permissions.PermissionHelper;

/**
 * Speed-test screen with a live speedometer, location and note prompts before a run, result
 * colouring, sharing, and the iperf/HTTP settings dialog.
 */
public class SpeedTestFragment extends Fragment {

    private static final String TAG = SpeedTestFragment.class.getSimpleName();
    ImageView speedometer;
    ImageView needle;
    /**
     * Current full-scale value of the dial in Mbps. It only grows during a test.
     */
    int speedLevel;
    /**
     * Multiplier applied to the scale-up thresholds below the top one.
     */
    double referenceSpeed;
    long startTimeMillis;
    long trafficStartBytes;
    AlertDialog alertDialog;
    private ResultSubmitTask speedTestTask;
    private SpeedTestTask2 speedTestTask2;
    private SpeedTestData speedTestData;
    private String statusText;
    private String direction;
    private Thread pollThread;
    private Thread downloadThread3;
    private String eventDescription;
    private String graphJsonPath;
    private int locationIndex;
    private ImageButton graphButton;
    private AlertDialog dialog;
    private ImageButton actionButton;
    private final Runnable pingRunnable;
    private final BroadcastReceiver networkReceiver;


    private void registerSpeedTestReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SPEED_TEST_RESPONSE");
        intentFilter.addAction("SPEED_TEST_WIFI_RESPONSE");
        intentFilter.addAction("START_SPEED_TEST");
        intentFilter.addAction("STOP_TEST");
        intentFilter.addAction("SPEED_TEST_GRAPH_AVAILABLE");
        intentFilter.addAction("SHOW_TEST_DETAILS");
        // One receiver handles all six actions, so its onReceive must tell them apart by action.
        // It stays registered on the activity until unregistered there.
        getActivity().registerReceiver(networkReceiver, intentFilter);
    }

    private void updateSpeedometer2() {
        int LEVEL1 = 50;
        int LEVEL2 = 100;
        int LEVEL3 = 200;
        int LEVEL4 = 300;
        int LEVEL5 = 500;
        int LEVEL6 = 1000;
        float currentRotation;
        try {
            // This counts bytes sent by the whole device, not just this test. The baseline in
            // trafficStartBytes and startTimeMillis must be taken when the test starts.
            long bytesNow = TrafficStats.getTotalTxBytes();
            long timeNow = System.currentTimeMillis();
            long deltaBytes = bytesNow - trafficStartBytes;
            long deltaTime = timeNow - startTimeMillis;


            // Long division runs before the float conversion, so the result is whole bytes per
            // second. Example: 2,500,000 bytes in 2,000 ms gives 1,250,000 B/s, which is 10 Mbps.
            // If deltaTime is 0 this throws ArithmeticException, the catch below takes it, and the
            // needle does not move.
            float speedBps = deltaBytes * 1000L / deltaTime;
            float speedMbps = speedBps * 8 / 1000000f;


            // switch to a wider dial scale once the speed outgrows the current one
            if (speedMbps > LEVEL5) {
                speedLevel = LEVEL6;
                speedometer.setImageResource(R.mipmap.speedometer_new_1000);
            } else if (speedMbps > LEVEL4 * referenceSpeed && speedLevel < LEVEL6) {
                speedLevel = LEVEL5;
                speedometer.setImageResource(R.mipmap.speedometer_new_500);
            } else if (speedMbps > LEVEL3 * referenceSpeed && speedLevel < LEVEL4) {
                speedLevel = LEVEL4;
                speedometer.setImageResource(R.mipmap.speedometer_new_300);
            } else if (speedMbps > LEVEL2 * referenceSpeed && speedLevel < LEVEL3) {
                speedLevel = LEVEL3;
                speedometer.setImageResource(R.mipmap.speedometer_new_200);
            } else if (speedMbps > LEVEL1 * referenceSpeed && speedLevel < LEVEL2) {
                speedLevel = LEVEL2;
                speedometer.setImageResource(R.mipmap.speedometer_new_100);
            }


            // map the speed onto the needle's range of -113..113 degrees
            currentRotation = (speedMbps * 226) / speedLevel;
            currentRotation -= 113;

            if (currentRotation < -113) {
                currentRotation = -113;

            }
            if (currentRotation > 113) {
                currentRotation = 113;
            }


            // The 300 ms animation smooths the jump between successive samples.
            needle.animate()
                    .rotation(currentRotation)
                    .setDuration(300)
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void setResultText(TextView resultsTextView, String status) {
        if (status != null) {
            resultsTextView.setText(status);
            // Only these three statuses get a colour. Any other text keeps whatever colour the
            // view already had.
            if (status.equals("GREEN")) {
                resultsTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_download));
            }
            if (status.equals("YELLOW")) {
                resultsTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow_dark));
            }
            if (status.equals("RED")) {
                resultsTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_vodafone));
            }
        } else {
            resultsTextView.setText("n/a");
            resultsTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_text));
        }


    }

    private void shareFile(File file) {
        // This authority string must match the FileProvider declared in the manifest, otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri URI = FileProvider.getUriForFile(getActivity(), "com.mitavan.smartagentpro.provider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, URI);
        try {
            startActivity(Intent.createChooser(intent, "Share With"));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

    private void showNoteDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        final EditText editTextDescription = new EditText(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout lladView = new LinearLayout(getActivity());
        // Converts dp to px, rounding to the nearest pixel. Example: density 1.5 gives 20*1.5+0.5
        // = 30.5, so 30 px, and 25*1.5+0.5 = 38 px.
        int margin20Dp = (int) (20 * (getResources().getDisplayMetrics().density) + 0.5f);
        int margin25Dp = (int) (25 * (getResources().getDisplayMetrics().density) + 0.5f);

        params.setMarginStart(margin20Dp);
        params.setMarginEnd(margin25Dp);

        editTextDescription.setMaxHeight(MainActivity.screenHeight / 2);
        editTextDescription.setLayoutParams(params);

        editTextDescription.setFocusable(true);
        if (eventDescription != null) {
            editTextDescription.setText(eventDescription);
        }
        // Puts the cursor after any existing note text.
        editTextDescription.setSelection(editTextDescription.getText().length());
        editTextDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lladView.setOrientation(LinearLayout.VERTICAL);
        lladView.addView(editTextDescription);

        dialogBuilder.setView(lladView);

        dialogBuilder.setTitle("Add Note");
        dialogBuilder.setMessage("This note will be added only on current test");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setIcon(R.mipmap.ic_note_blue);

        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog buttons dismiss their dialog, so pressing "Add Note" closed the
                // location dialog. Both buttons here show it again. This dialog is not cancelable,
                // so no other exit skips that.
                SpeedTestFragment.this.dialog.show();
                // The note changes only on OK. CANCEL keeps the previous note.
                eventDescription = editTextDescription.getText().toString();
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(editTextDescription.getWindowToken(), 0);

                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SpeedTestFragment.this.dialog.show();
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(editTextDescription.getWindowToken(), 0);
                dialog.dismiss();
            }
        });


        dialogBuilder.show();
        editTextDescription.requestFocus();
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open so the note can be typed at once. Both note buttons hide it
        // again.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void showLocationDialog() {
        final CharSequence[] items = {"Indoor", "Outdoor", "Car", "Train"};
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Select location");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts a run: clears the previous graph, announces connecting, and begins with
                // download.
                actionButton.setVisibility(View.GONE);
                graphJsonPath = null;
                EventManager.broadcastStatus(getActivity(), "SPEED_TEST_CONNECTING");
                direction = "DL";
                speedTestTask = new ResultSubmitTask(getActivity(), "SPEED_TEST", null);
                // The thread-pool executor lets this task run alongside other AsyncTasks instead
                // of waiting in the default serial queue.
                speedTestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // speedTestData must already be non-null here.
                speedTestData.setLocation(statusText);
                SpeedTestFragment.this.dialog.dismiss();
                new Thread(pingRunnable).start();
            }
        });
        alertDialog.setNeutralButton("Add Note", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The location dialog closes on this click. The note dialog shows it again on
                // either of its buttons.
                showNoteDialog();
            }
        });
        alertDialog.setNegativeButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SpeedTestFragment.this.dialog.dismiss();
                // Back abandons the run and returns to the idle screen.
                showIdleUi();
            }
        });
        // Sets statusText from the remembered index before showing, so OK without tapping an item
        // still records the preselected location. Any other index leaves statusText unchanged.
        switch (locationIndex) {
            case 0:
                statusText = "Indoor";
                locationIndex = 0;
                break;
            case 1:
                statusText = "Outdoor";
                locationIndex = 1;
                break;
            case 2:
                statusText = "Car";
                locationIndex = 2;
                break;
            case 3:
                statusText = "Train";
                locationIndex = 3;
                break;
            default:
                break;
        }

        // locationIndex persists between dialogs, so the last chosen location comes up preselected
        // next time.
        alertDialog.setSingleChoiceItems(items, locationIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        statusText = "Indoor";
                        locationIndex = 0;
                        break;
                    case 1:
                        statusText = "Outdoor";
                        locationIndex = 1;
                        break;
                    case 2:
                        statusText = "Car";
                        locationIndex = 2;
                        break;
                    case 3:
                        statusText = "Train";
                        locationIndex = 3;
                        break;
                    default:
                        break;
                }
            }
        });

        dialog = alertDialog.create();
        dialog.show();

        // when run from a script, confirm the dialog automatically
        if (PermissionHelper.isScriptMode(getActivity())) {
            // This overwrites whatever the location switch chose, so script runs record this text
            // as the location.
            statusText = "Undefined (script)";
            // getButton only returns the button once the dialog has been shown, so this must stay
            // after show(). This click runs the same start sequence as a manual OK.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    private void showSettingsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setCancelable(true);
        // The dialog is created first so the listeners below can refer to it. Its cancelable flag
        // is set again to false before showing, so back does not close it.
        alertDialog = alertDialogBuilder.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popup_iperf_speed_settings, null);

        final EditText heightHttp = (EditText) dialogView.findViewById(R.id.editText_serverAddressHttp);
        final EditText speedTestServer = (EditText) dialogView.findViewById(R.id.editText_serverAddressIperf);
        final EditText ftpPort = (EditText) dialogView.findViewById(R.id.editText_port);
        final RadioButton tcp = (RadioButton) dialogView.findViewById(R.id.radioButton_tcp);
        final RadioButton udp = (RadioButton) dialogView.findViewById(R.id.radioButton_udp);
        final RadioButton http = (RadioButton) dialogView.findViewById(R.id.radioButton_http);
        final RadioButton https = (RadioButton) dialogView.findViewById(R.id.radioButton_https);
        final Button defaultSpeedTestServerHttp = (Button) dialogView.findViewById(R.id.defaultServerHttp_button);
        final Button defaultSpeedTestServer = (Button) dialogView.findViewById(R.id.defaultServer_button);
        final Button defaultFtpPort = (Button) dialogView.findViewById(R.id.defaultPort_button);
        final EditText bandUDPDL = (EditText) dialogView.findViewById(R.id.editText_band_UDP_DL);
        final Button defaultBandUDPDL = (Button) dialogView.findViewById(R.id.defaultBand_UDP_DL_button);
        final EditText bandUDPUL = (EditText) dialogView.findViewById(R.id.editText_band_UDP_UL);
        final Button defaultBandUDPUL = (Button) dialogView.findViewById(R.id.defaultBand_UDP_UL_button);
        final EditText bandTCPDL = (EditText) dialogView.findViewById(R.id.editText_band_TCP_DL);
        final Button defaultBandTCPDL = (Button) dialogView.findViewById(R.id.defaultBand_TCP_DL_button);
        final EditText bandTCPUL = (EditText) dialogView.findViewById(R.id.editText_band_TCP_UL);
        final Button defaultBandTCPUL = (Button) dialogView.findViewById(R.id.defaultBand_TCP_UL_button);
        final EditText parallelConnection = (EditText) dialogView.findViewById(R.id.editText_parallelConnection_TCP);
        final Button defaultParallelConnection = (Button) dialogView.findViewById(R.id.defaultParallelConnection_TCP_button);
        final RelativeLayout layout_http = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_http);
        final RelativeLayout layout_iperf = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_iperf);
        final RelativeLayout layout_protocol = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_protocol);
        final RelativeLayout layout_udp = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_iperf_UDP);
        final RelativeLayout layout_tcp = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_iperf_TCP);

        // A Java switch on a String throws NullPointerException if the preference is null. Any
        // other unknown value leaves every radio button unchecked and the layouts at their
        // inflated visibility.
        switch (AppUtils.getPrefString(getActivity(), "iperf_speed_test_protocol")) {
            case "TCP":
                tcp.setChecked(true);
                layout_http.setVisibility(View.GONE);
                layout_iperf.setVisibility(View.VISIBLE);
                layout_tcp.setVisibility(View.VISIBLE);
                layout_udp.setVisibility(View.GONE);
                break;
            case "UDP":
                udp.setChecked(true);
                layout_http.setVisibility(View.GONE);
                layout_iperf.setVisibility(View.VISIBLE);
                layout_tcp.setVisibility(View.GONE);
                layout_udp.setVisibility(View.VISIBLE);
                break;
            case "HTTP":
                http.setChecked(true);
                layout_http.setVisibility(View.VISIBLE);
                layout_iperf.setVisibility(View.GONE);
                layout_tcp.setVisibility(View.GONE);
                layout_udp.setVisibility(View.GONE);
                break;
            case "HTTPS":
                https.setChecked(true);
                layout_http.setVisibility(View.VISIBLE);
                layout_iperf.setVisibility(View.GONE);
                layout_tcp.setVisibility(View.GONE);
                layout_udp.setVisibility(View.GONE);
                break;
        }

        heightHttp.setText(AppUtils.getPrefString(getActivity(), "speed_test_server_http"));
        speedTestServer.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_server"));
        ftpPort.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_port"));
        bandTCPDL.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_band_tcp_dl"));
        bandTCPUL.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_band_tcp_ul"));
        bandUDPDL.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_band_udp_dl"));
        bandUDPUL.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_band_udp_ul"));
        parallelConnection.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_parallel_connections"));

        defaultSpeedTestServerHttp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default depends on the scheme. With HTTP checked it uses the HTTP default,
                // otherwise the url_server_client value.
                if (http.isChecked())
                    heightHttp.setText(AppUtils.getPrefString(getActivity(), "speed_test_server_http_default"));
                else
                    heightHttp.setText(AppUtils.getPrefString(getActivity(), "url_server_client"));
            }
        });

        defaultSpeedTestServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedTestServer.setText(AppUtils.getPrefString(getActivity(), "iperf_speed_test_server_default"));
            }
        });
        defaultFtpPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default buttons only fill the field. Nothing is stored until OK.
                String dFP = "5201";
                ftpPort.setText(dFP);
            }
        });
        defaultBandTCPDL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dBTCP = "100";
                bandTCPDL.setText(dBTCP);
            }
        });
        defaultBandTCPUL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dBTCP = "100";
                bandTCPUL.setText(dBTCP);
            }
        });
        defaultBandUDPDL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dBUDP = "100";
                bandUDPDL.setText(dBUDP);
            }
        });
        defaultBandUDPUL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dBUDP = "100";
                bandUDPUL.setText(dBUDP);
            }
        });
        defaultParallelConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dPC = "8";
                parallelConnection.setText(dPC);
            }
        });
        // Protocol listeners write the preference right away, so a protocol change stays saved
        // even if the dialog is closed with CANCEL. All other fields are stored only on OK.
        http.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppUtils.putPrefString(getActivity(), "iperf_speed_test_protocol", "HTTP");
                    layout_http.setVisibility(View.VISIBLE);
                    layout_iperf.setVisibility(View.GONE);
                    layout_tcp.setVisibility(View.GONE);
                    layout_udp.setVisibility(View.GONE);

                    // Switching to HTTP replaces an address containing this string with the HTTP
                    // default. Any other typed address is kept.
                    if (heightHttp.getText().toString().contains("speedtest.example"))
                        heightHttp.setText(AppUtils.getPrefString(getActivity(), "speed_test_server_http_default"));
                }
            }
        });
        https.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppUtils.putPrefString(getActivity(), "iperf_speed_test_protocol", "HTTPS");
                    layout_http.setVisibility(View.VISIBLE);
                    layout_iperf.setVisibility(View.GONE);
                    layout_tcp.setVisibility(View.GONE);
                    layout_udp.setVisibility(View.GONE);

                    // Switching to HTTPS replaces an address containing this IP with the
                    // url_server_client value.
                    if (heightHttp.getText().toString().contains("203.0.113.10"))
                        heightHttp.setText(AppUtils.getPrefString(getActivity(), "url_server_client"));
                }
            }
        });
        tcp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppUtils.putPrefString(getActivity(), "iperf_speed_test_protocol", "TCP");
                    layout_http.setVisibility(View.GONE);
                    layout_iperf.setVisibility(View.VISIBLE);
                    layout_tcp.setVisibility(View.VISIBLE);
                    layout_udp.setVisibility(View.GONE);
                }
            }
        });
        udp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppUtils.putPrefString(getActivity(), "iperf_speed_test_protocol", "UDP");
                    layout_http.setVisibility(View.GONE);
                    layout_iperf.setVisibility(View.VISIBLE);
                    layout_tcp.setVisibility(View.GONE);
                    layout_udp.setVisibility(View.VISIBLE);
                }
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Speed Test Settings");
        alertDialog.setIcon(R.mipmap.ic_speedtest);
        // The positive button has already dismissed the dialog. Each blank field shows a toast and
        // calls show() to reopen it with its contents. Non-blank fields are still saved, so one
        // bad field does not discard the others.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // With HTTP or HTTPS only the address is checked and stored. The iperf fields are
                // checked only for TCP and UDP.
                if (http.isChecked() || https.isChecked()) {
                    if (!AppUtils.isNullOrBlank(heightHttp.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "speed_test_server_http", heightHttp.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid address, please insert valid address", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                } else {
                    if (!AppUtils.isNullOrBlank(speedTestServer.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_server", speedTestServer.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid address, please insert valid address", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }

                    if (!AppUtils.isNullOrBlank(ftpPort.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_port", ftpPort.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid port, please insert valid port", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                    if (!AppUtils.isNullOrBlank(bandTCPDL.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_tcp_dl", bandTCPDL.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid bandwidth TCP DL, please insert valid bandwidth", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                    if (!AppUtils.isNullOrBlank(bandTCPUL.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_tcp_ul", bandTCPUL.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid bandwidth TCP UL, please insert valid bandwidth", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                    if (!AppUtils.isNullOrBlank(bandUDPDL.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_udp_dl", bandUDPDL.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid bandwidth UDP DL, please insert valid bandwidth", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                    if (!AppUtils.isNullOrBlank(bandUDPUL.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_band_udp_ul", bandUDPUL.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid bandwidth UDP UL, please insert valid bandwidth", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                    if (!AppUtils.isNullOrBlank(parallelConnection.getText().toString()))
                        AppUtils.putPrefString(getActivity(), "iperf_speed_test_parallel_connections", parallelConnection.getText().toString());
                    else {
                        Toast.makeText(getActivity(), "Invalid parallel connections, please insert valid number", Toast.LENGTH_LONG).show();
                        alertDialog.show();
                    }
                }
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }
}
