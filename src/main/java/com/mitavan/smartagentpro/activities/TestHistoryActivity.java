package com.mitavan.smartagentpro.activities;

import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mitavan.smartagentpro.R;
import java.util.Calendar;
import java.util.HashMap;
import app.mapfragment.MapController;
import app.mapfragment.MapProvider;
import mapmarker.MapMarker;
import app.settings.AppUtils;

/**
 * Screen for browsing stored test results, with a drawer of filter checkboxes whose checked state
 * is kept in app preferences between launches.
 */
public class TestHistoryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static TextView infoTextView;
    private ListView historyList;
    /**
     * Markers keyed by an Integer. A put with a key already present replaces the earlier marker,
     * so each key holds at most one entry.
     */
    private HashMap<Integer, MapMarker> cachedItems = new HashMap<>();
    private boolean firstLoad = true;
    private MapProvider historyAdapter;
    private Calendar startDate = null;
    private Calendar endDate = null;
    private MapController map;


    // Filter Section Views
    CheckBox checkBox3g;
    CheckBox checkBox4g;
    CheckBox checkBoxWifi;
    CheckBox checkBoxSpeedTest;
    CheckBox checkBoxLatency;
    CheckBox browsingTestCheckBox;
    CheckBox checkBoxYoutube;
    CheckBox checkBoxFileTransfer;
    CheckBox checkBoxIdle;
    CheckBox checkBoxSpotify;
    CheckBox callTestCheckBox;
    CheckBox checkBoxFacebookLogin;
    CheckBox checkBoxFacebookShowProfile;
    CheckBox checkBoxFacebookUpdateStatus;
    CheckBox checkBoxFacebookUploadPicture;
    CheckBox checkBoxFacebookDownloadPicture;
    CheckBox checkBoxFacebookUploadVideo;
    CheckBox checkBoxFacebookDownloadVideo;
    CheckBox checkBoxInstagramUploadPicture;
    CheckBox checkBoxInstagramDownloadPicture;
    CheckBox checkBoxInstagramUploadVideo;
    CheckBox checkBoxInstagramDownloadVideo;
    CheckBox checkBoxWhatsAppSendMessage;
    CheckBox checkBoxWhatsAppSendPicture;
    CheckBox checkBoxWhatsAppSendVideo;
    CheckBox checkBoxWhatsAppSendDocument;
    CheckBox checkBoxWhatsAppCall;
    CheckBox checkBoxWhatsAppVideoCall;
    CheckBox checkBoxConnectivity;
    CheckBox capacityTestCheckBox;

    DrawerLayout drawerLayout;
    Button applyFilterButton;
    private RelativeLayout typeOfTestLayout;
    Button selectAllFacebookButton;
    Button selectAllInstagramButton;
    Button selectAllWhatsAppButton;


    /**
     * Looks up every filter view and attaches its listener. It only works once the activity's
     * content view has been set. Before that, findViewById returns null and the first setChecked
     * call throws a NullPointerException. Each toggle is saved the moment it happens, not when the
     * filter is applied. A choice survives even if the drawer is closed without pressing apply.
     */
    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);

        checkBox3g = findViewById(R.id.checkbox_3g);
        checkBox3g.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_3g"));
        // Every checkbox below follows the same order: restore the saved value first, then attach
        // the listener. Because of this order, restoring the state does not call putPrefBoolean
        // and write the value it just read straight back. If the listener were attached first,
        // each restore would also trigger a write.
        checkBox3g.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The key written here must match the key read two lines above, character for
                // character. If only one of the two is renamed, the box is read from one key and
                // saved to another, so the user's choice is lost on the next launch. The key
                // matches the view id name, which keeps the two easy to check against each other.
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_3g", isChecked);
            }
        });
        checkBox4g = findViewById(R.id.checkbox_4g);
        checkBox4g.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_4g"));
        checkBox4g.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_4g", isChecked);
            }
        });
        checkBoxWifi = findViewById(R.id.checkbox_wifi);
        checkBoxWifi.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_wifi"));
        checkBoxWifi.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_wifi", isChecked);
            }
        });
        checkBoxSpeedTest = findViewById(R.id.checkbox_speedTest);
        checkBoxSpeedTest.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_speedTest"));
        checkBoxSpeedTest.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_speedTest", isChecked);
            }
        });
        checkBoxLatency = findViewById(R.id.checkbox_latency);
        checkBoxLatency.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_latency"));
        checkBoxLatency.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_latency", isChecked);
            }
        });
        browsingTestCheckBox = findViewById(R.id.checkbox_browsing);
        browsingTestCheckBox.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_browsing"));
        browsingTestCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_browsing", isChecked);
            }
        });
        checkBoxYoutube = findViewById(R.id.checkbox_youtube);
        checkBoxYoutube.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_youtube"));
        checkBoxYoutube.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_youtube", isChecked);
            }
        });
        checkBoxFileTransfer = findViewById(R.id.checkbox_fileTransfer);
        checkBoxFileTransfer.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_fileTransfer"));
        checkBoxFileTransfer.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_fileTransfer", isChecked);
            }
        });
        checkBoxIdle = findViewById(R.id.checkbox_idle);
        checkBoxIdle.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_idle"));
        checkBoxIdle.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_idle", isChecked);
            }
        });
        checkBoxSpotify = findViewById(R.id.checkbox_spotify);
        checkBoxSpotify.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_spotify"));
        checkBoxSpotify.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_spotify", isChecked);
            }
        });
        callTestCheckBox = findViewById(R.id.checkbox_call);
        callTestCheckBox.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_call"));
        callTestCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_call", isChecked);
            }
        });

        // Facebook boxes. This group is the set that selectAllFacebookButton turns on, so a box
        // added here also needs a line in that handler.
        checkBoxFacebookLogin = findViewById(R.id.checkbox_facebook_login);
        checkBoxFacebookLogin.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_login"));
        checkBoxFacebookLogin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_login", isChecked);
            }
        });
        checkBoxFacebookShowProfile = findViewById(R.id.checkbox_facebook_showProfile);
        checkBoxFacebookShowProfile.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_showProfile"));
        checkBoxFacebookShowProfile.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_showProfile", isChecked);
            }
        });
        checkBoxFacebookUpdateStatus = findViewById(R.id.checkbox_facebook_updateStatus);
        checkBoxFacebookUpdateStatus.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_updateStatus"));
        checkBoxFacebookUpdateStatus.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_updateStatus", isChecked);
            }
        });
        checkBoxFacebookUploadPicture = findViewById(R.id.checkbox_facebook_ulPicture);
        checkBoxFacebookUploadPicture.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_ulPicture"));
        checkBoxFacebookUploadPicture.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_ulPicture", isChecked);
            }
        });
        checkBoxFacebookDownloadPicture = findViewById(R.id.checkbox_facebook_dlPicture);
        checkBoxFacebookDownloadPicture.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_dlPicture"));
        checkBoxFacebookDownloadPicture.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_dlPicture", isChecked);
            }
        });
        checkBoxFacebookUploadVideo = findViewById(R.id.checkbox_facebook_ulVideo);
        checkBoxFacebookUploadVideo.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_ulVideo"));
        checkBoxFacebookUploadVideo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_ulVideo", isChecked);
            }
        });
        checkBoxFacebookDownloadVideo = findViewById(R.id.checkbox_facebook_dlVideo);
        checkBoxFacebookDownloadVideo.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_facebook_dlVideo"));
        checkBoxFacebookDownloadVideo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_facebook_dlVideo", isChecked);
            }
        });


        // Instagram boxes. This group is the set that selectAllInstagramButton turns on.
        checkBoxInstagramUploadPicture = findViewById(R.id.checkbox_instagram_ulPicture);
        checkBoxInstagramUploadPicture.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_instagram_ulPicture"));
        checkBoxInstagramUploadPicture.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_instagram_ulPicture", isChecked);
            }
        });
        checkBoxInstagramDownloadPicture = findViewById(R.id.checkbox_instagram_dlPicture);
        checkBoxInstagramDownloadPicture.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_instagram_dlPicture"));
        checkBoxInstagramDownloadPicture.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_instagram_dlPicture", isChecked);
            }
        });
        checkBoxInstagramUploadVideo = findViewById(R.id.checkbox_instagram_ulVideo);
        checkBoxInstagramUploadVideo.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_instagram_ulVideo"));
        checkBoxInstagramUploadVideo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_instagram_ulVideo", isChecked);
            }
        });
        checkBoxInstagramDownloadVideo = findViewById(R.id.checkbox_instagram_dlVideo);
        checkBoxInstagramDownloadVideo.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_instagram_dlVideo"));
        checkBoxInstagramDownloadVideo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_instagram_dlVideo", isChecked);
            }
        });

        // WhatsApp boxes. This group is the set that selectAllWhatsAppButton turns on.
        checkBoxWhatsAppSendMessage = findViewById(R.id.checkbox_whatsApp_sendMessage);
        checkBoxWhatsAppSendMessage.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendMessage"));
        checkBoxWhatsAppSendMessage.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendMessage", isChecked);
            }
        });
        checkBoxWhatsAppSendPicture = findViewById(R.id.checkbox_whatsApp_sendPicture);
        checkBoxWhatsAppSendPicture.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendPicture"));
        checkBoxWhatsAppSendPicture.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendPicture", isChecked);
            }
        });
        checkBoxWhatsAppSendVideo = findViewById(R.id.checkbox_whatsApp_sendVideo);
        checkBoxWhatsAppSendVideo.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendVideo"));
        checkBoxWhatsAppSendVideo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendVideo", isChecked);
            }
        });
        checkBoxWhatsAppSendDocument = findViewById(R.id.checkbox_whatsApp_sendDocument);
        checkBoxWhatsAppSendDocument.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendDocument"));
        checkBoxWhatsAppSendDocument.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_whatsApp_sendDocument", isChecked);
            }
        });
        checkBoxWhatsAppCall = findViewById(R.id.checkbox_whatsApp_call);
        checkBoxWhatsAppCall.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_whatsApp_call"));
        checkBoxWhatsAppCall.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_whatsApp_call", isChecked);
            }
        });
        checkBoxWhatsAppVideoCall = findViewById(R.id.checkbox_whatsApp_videoCall);
        checkBoxWhatsAppVideoCall.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_whatsApp_videoCall"));
        checkBoxWhatsAppVideoCall.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_whatsApp_videoCall", isChecked);
            }
        });
        checkBoxConnectivity = findViewById(R.id.checkbox_connectivity);
        checkBoxConnectivity.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_connectivity"));
        checkBoxConnectivity.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_connectivity", isChecked);
            }
        });
        capacityTestCheckBox = findViewById(R.id.checkbox_capacity);
        capacityTestCheckBox.setChecked(AppUtils.getPrefBoolean(getApplicationContext(), "checkbox_capacity"));
        capacityTestCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.putPrefBoolean(getApplicationContext(), "checkbox_capacity", isChecked);
            }
        });

        // The three select-all buttons only ever check boxes. None of them clears a box, and no
        // button here unchecks a whole group. Each handler names its boxes one by one, so it
        // depends on the fields above already being assigned.
        selectAllFacebookButton = findViewById(R.id.button_selectAll_facebook);
        selectAllFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked(true) goes through the normal listener, so each box a select-all
                // turns on is also written to preferences. A box that is already checked does not
                // change state, so its listener does not fire and nothing is written for it.
                checkBoxFacebookLogin.setChecked(true);
                checkBoxFacebookShowProfile.setChecked(true);
                checkBoxFacebookUpdateStatus.setChecked(true);
                checkBoxFacebookUploadPicture.setChecked(true);
                checkBoxFacebookDownloadPicture.setChecked(true);
                checkBoxFacebookUploadVideo.setChecked(true);
                checkBoxFacebookDownloadVideo.setChecked(true);
            }
        });
        selectAllInstagramButton = findViewById(R.id.button_selectAll_instagram);
        selectAllInstagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxInstagramUploadPicture.setChecked(true);
                checkBoxInstagramDownloadPicture.setChecked(true);
                checkBoxInstagramUploadVideo.setChecked(true);
                checkBoxInstagramDownloadVideo.setChecked(true);
            }
        });
        selectAllWhatsAppButton = findViewById(R.id.button_selectAll_whatsApp);
        selectAllWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxWhatsAppSendMessage.setChecked(true);
                checkBoxWhatsAppSendPicture.setChecked(true);
                checkBoxWhatsAppSendVideo.setChecked(true);
                checkBoxWhatsAppSendDocument.setChecked(true);
                checkBoxWhatsAppCall.setChecked(true);
                checkBoxWhatsAppVideoCall.setChecked(true);
            }
        });

        applyFilterButton = findViewById(R.id.applyFilter_button);
        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task runs on the shared thread pool instead of the default serial executor.
                // It does not queue behind other AsyncTasks started by the app. Each tap creates a
                // new ApplyFilterTask, and a task still running from an earlier tap is not
                // cancelled. Because of that, two filter passes can overlap.
                new ApplyFilterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        // hide the test type filter for licence types 33 and 44
        if ("33".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))
                || "44".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {
            // The literal is on the left of equals, so a missing licence preference (null) just
            // fails the test instead of throwing. typeOfTestLayout is only assigned inside this
            // branch and stays null for every other licence value, so any other use of the field
            // has to allow for null. The preference is read twice, once for each comparison.
            // Nothing here makes the layout visible again, so whether it shows for other licences
            // depends on its initial visibility in the layout.
            typeOfTestLayout = (RelativeLayout) findViewById(R.id.typeOfTest_relativeLayout);
            typeOfTestLayout.setVisibility(View.GONE);
        }
    }

}
