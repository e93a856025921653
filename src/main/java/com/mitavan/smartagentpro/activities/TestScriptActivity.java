package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import app.scripts.TestScriptListFragment;
import app.settings.AppUtils;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.SavedScript;
import com.mitavan.smartagentpro.services.TestScriptService;

import java.util.ArrayList;
import java.util.Map;

import json.JsonMapper;
import permissions.PermissionHelper;

/**
 * The test script screen: a saved script (the scripts the server sent, kept under
 * saved_script_list) is loaded into TestScriptListFragment, where its tests can be re-ordered and
 * removed, and is then run by TestScriptService on MainActivity's test pages.
 */
public class TestScriptActivity extends AppCompatActivity {

    private static final String TAG = "TestScriptActivity";

    /**
     * The screen on show, for the statics the list adapter calls; null when none is.
     */
    private static TestScriptActivity current;

    private TextView emptyView;
    private Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_script);
        current = this;

        emptyView = findViewById(R.id.emptyList_textView);
        startButton = findViewById(R.id.startScript_button);
        findViewById(R.id.loadScript_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSavedScripts();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScript();
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.list_container, TestScriptListFragment.newInstance())
                .commit();
    }

    /**
     * The fragment's view, list and adapter exist once the activity has started: the newest saved
     * script is loaded then.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ArrayList<SavedScript> savedScripts = getSavedScripts();
        if (!savedScripts.isEmpty()) {
            loadScript(savedScripts.get(0));
        }
        onTestScriptChanged();
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Saved scripts, newest first, as MyHmsMessageService keeps them; an empty list when none is
     * saved.
     */
    private ArrayList<SavedScript> getSavedScripts() {
        ArrayList<SavedScript> savedScripts = null;
        try {
            savedScripts = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(), "saved_script_list"),
                    new TypeToken<ArrayList<SavedScript>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedScripts == null ? new ArrayList<SavedScript>() : savedScripts;
    }

    private void showSavedScripts() {
        final ArrayList<SavedScript> savedScripts = getSavedScripts();
        if (savedScripts.isEmpty()) {
            Toast.makeText(this, "No saved scripts", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] titles = new String[savedScripts.size()];
        for (int i = 0; i < savedScripts.size(); i++) {
            titles[i] = savedScripts.get(i).getTitle();
        }
        new AlertDialog.Builder(this)
                .setTitle("Saved scripts")
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadScript(savedScripts.get(which));
                        onTestScriptChanged();
                    }
                })
                .show();
    }

    /**
     * The saved script is the same list of (id, test JSON) pairs that TestScriptService takes as
     * listJson.
     */
    private void loadScript(SavedScript savedScript) {
        try {
            ArrayList<Pair<Long, String>> entries = new JsonMapper().fromJson(savedScript.getScriptJson(),
                    new TypeToken<ArrayList<Pair<Long, String>>>() {}.getType());
            if (entries != null) {
                TestScriptListFragment.adapter.replaceItems(entries);
                setTitle(savedScript.getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the script on the list as it is now, once, and goes back to MainActivity, whose pages
     * run the tests.
     */
    private void startScript() {
        if (TestScriptListFragment.items == null || TestScriptListFragment.items.isEmpty()) {
            Toast.makeText(this, "The script has no tests", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PermissionHelper.isScriptRunning(getApplicationContext())) {
            Toast.makeText(this, "A script is already running", Toast.LENGTH_SHORT).show();
            return;
        }
        // The script's panel is a window drawn over other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "Please allow Smart Agent to draw over other apps to run scripts", Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        String listJson = new JsonMapper().toJson(TestScriptListFragment.items);
        Log.d(TAG, "startScript: " + listJson);
        Intent scriptIntent = new Intent(getApplicationContext(), TestScriptService.class);
        scriptIntent.putExtra("listJson", listJson);
        scriptIntent.putExtra("repeat", false);
        scriptIntent.putExtra("closeAtEnd", false);
        startService(scriptIntent);
        finish();
    }

    /**
     * True when a test's saved settings are older than the version the server lists for its test
     * type (pref script_versions_list, test code to version). title is the test's name in the
     * script, such as "Speed Test"; a test type or version the list does not give is not obsolete.
     */
    public static boolean isTestVersionObsolete(Context context, String title, Integer version) {
        String code;
        switch (title) {
            case "Speed Test":
                code = "SPEED_TEST";
                break;
            case "Latency":
                code = "LATENCY_TEST";
                break;
            case "Browsing":
                code = "BROWSING_TEST";
                break;
            case "Idle":
                code = "IDLE_TEST";
                break;
            case "Capacity":
                code = "CAPACITY_TEST";
                break;
            case "Call":
                code = "CALL";
                break;
            case "Spotify":
                code = "SPOTIFY_TEST";
                break;
            case "YouTube":
                code = "YOUTUBE_TEST";
                break;
            case "File Transfer":
                code = "FILE_TRANSFER_TEST";
                break;
            case "Facebook":
                code = "FACEBOOK_TEST";
                break;
            case "WhatsApp":
                code = "WHATSAPP_TEST";
                break;
            case "Connectivity":
                code = "CONNECTIVITY_TEST";
                break;
            default:
                return false;
        }
        Map<String, Integer> versions = null;
        try {
            versions = new JsonMapper().fromJson(AppUtils.getPrefString(context, "script_versions_list"),
                    new TypeToken<Map<String, Integer>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versions != null && versions.get(code) != null && version != null && version < versions.get(code);
    }

    /**
     * Called after a test is removed from the list: the empty text and the start button follow
     * what is left.
     */
    public static void onTestScriptChanged() {
        if (current == null) {
            return;
        }
        boolean empty = TestScriptListFragment.items == null || TestScriptListFragment.items.isEmpty();
        current.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        current.startButton.setEnabled(!empty);
    }
}
