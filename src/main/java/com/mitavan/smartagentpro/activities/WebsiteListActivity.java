package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import app.scripts.WebsiteListFragment;
import app.settings.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;

import java.util.ArrayList;

/**
 * The browsing test's website list, opened from BrowsingTestFragment: the (id, host) pairs saved
 * under current_website_list are shown in WebsiteListFragment, where they are edited, re-ordered
 * and removed; new hosts are added here. BrowsingTestFragment reads the list back on resume.
 */
public class WebsiteListActivity extends AppCompatActivity {

    /**
     * The screen on show, for updateEmptyView; null when none is.
     */
    private static WebsiteListActivity current;

    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website_list);
        setTitle("Websites");
        current = this;

        emptyView = findViewById(R.id.emptyList_textView);
        findViewById(R.id.addWebsite_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.list_container, WebsiteListFragment.newInstance())
                .commit();
    }

    /**
     * The fragment's view, list and adapter exist once the activity has started: the saved list is
     * loaded then.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            ArrayList<Pair<Long, String>> saved = new Gson().fromJson(AppUtils.getPrefString(getApplicationContext(), "current_website_list"),
                    new TypeToken<ArrayList<Pair<Long, String>>>() {}.getType());
            if (saved != null) {
                WebsiteListFragment.websiteAdapter.replaceWebsites(saved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateEmptyView();
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private void showAddDialog() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        input.setHint("www.example.com");
        new AlertDialog.Builder(this)
                .setTitle("Website")
                .setIcon(R.mipmap.ic_browsing)
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addWebsite(input.getText().toString().trim());
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    /**
     * Appends the host, without its scheme as the browsing test keeps them, under an id no other
     * entry has, and saves the list.
     */
    private void addWebsite(String website) {
        website = website.replaceAll("https://", "").replaceAll("http://", "");
        if (website.isEmpty()) {
            return;
        }
        long id = 0;
        for (Pair<Long, String> item : WebsiteListFragment.websites) {
            id = Math.max(id, item.first);
        }
        WebsiteListFragment.websites.add(new Pair<>(id + 1, website));
        WebsiteListFragment.websiteAdapter.notifyDataSetChanged();
        AppUtils.putPrefString(getApplicationContext(), "current_website_list", new Gson().toJson(WebsiteListFragment.websites));
        updateEmptyView();
    }

    /**
     * Shows the empty-list text while the list has no website.
     */
    public static void updateEmptyView() {
        if (current == null) {
            return;
        }
        boolean empty = WebsiteListFragment.websites == null || WebsiteListFragment.websites.isEmpty();
        current.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
