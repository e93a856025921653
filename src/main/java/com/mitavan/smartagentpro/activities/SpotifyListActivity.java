package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import app.scripts.SpotifyListFragment;
import app.settings.AppUtils;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.spotify.SpotifySongItem;

import java.util.ArrayList;

import json.JsonMapper;

/**
 * The Spotify test's custom queue, opened from SpotifyTestFragment (request 112233): the (id, song
 * JSON) pairs saved under current_spotify_list are shown in SpotifyListFragment, where they are
 * re-ordered and removed; tracks played before (spotify_recent_tracks) are added here, which sets
 * the test's input mode to CUSTOM_QUEUE.
 */
public class SpotifyListActivity extends AppCompatActivity {

    /**
     * The screen on show, for onSpotifyListChanged; null when none is.
     */
    private static SpotifyListActivity current;

    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spotify_list);
        setTitle("Spotify Tracklist (Custom Queue)");
        current = this;

        emptyView = findViewById(R.id.emptyList_textView);
        findViewById(R.id.addTrack_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecentTracks();
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.list_container, SpotifyListFragment.newInstance())
                .commit();
        setResult(RESULT_OK);
    }

    /**
     * The fragment's view, list and adapter exist once the activity has started: the saved queue
     * is loaded then.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            ArrayList<Pair<Long, String>> saved = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(), "current_spotify_list"),
                    new TypeToken<ArrayList<Pair<Long, String>>>() {}.getType());
            if (saved != null) {
                SpotifyListFragment.adapter.replaceItems(saved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onSpotifyListChanged();
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private void showRecentTracks() {
        ArrayList<SpotifySongItem> recent = null;
        try {
            recent = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(), "spotify_recent_tracks"),
                    new TypeToken<ArrayList<SpotifySongItem>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recent == null || recent.isEmpty()) {
            Toast.makeText(this, "No recent tracks, play a track in the Spotify test first", Toast.LENGTH_LONG).show();
            return;
        }
        final ArrayList<SpotifySongItem> tracks = recent;
        String[] names = new String[tracks.size()];
        for (int i = 0; i < tracks.size(); i++) {
            names[i] = tracks.get(i).getTitle() + " - " + tracks.get(i).getArtist();
        }
        new AlertDialog.Builder(this)
                .setTitle("Recent tracks")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addTrack(tracks.get(which));
                    }
                })
                .show();
    }

    /**
     * Appends the track under an id no other entry has, saves the queue and makes it what the
     * Spotify test plays (read when the test's page resumes).
     */
    private void addTrack(SpotifySongItem track) {
        long id = 0;
        for (Pair<Long, String> item : SpotifyListFragment.items) {
            id = Math.max(id, item.first);
        }
        SpotifyListFragment.items.add(new Pair<>(id + 1, new JsonMapper().toJson(track)));
        SpotifyListFragment.adapter.notifyDataSetChanged();
        AppUtils.putPrefString(getApplicationContext(), "current_spotify_list", new JsonMapper().toJson(SpotifyListFragment.items));
        AppUtils.putPrefString(getApplicationContext(), "current_spotify_input_mode", "CUSTOM_QUEUE");
        onSpotifyListChanged();
    }

    /**
     * Called after a track is removed: shows the empty-queue text while the queue has no track.
     */
    public static void onSpotifyListChanged() {
        if (current == null) {
            return;
        }
        boolean empty = SpotifyListFragment.items == null || SpotifyListFragment.items.isEmpty();
        current.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
