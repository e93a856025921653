/*
 * Stand-in for the Spotify App Remote SDK's SpotifyAppRemote (com.spotify.android:app-remote),
 * which no registry this build reaches serves. The SDK talks to the installed Spotify app
 * (package com.spotify.music). connect answers on the main thread, as the SDK does: when the app
 * is not installed (the case on this machine) it fails through the listener's onFailure with
 * CouldNotFindSpotifyApp; otherwise it hands out a connected SpotifyAppRemote through onConnected.
 * Its PlayerApi is the player the Spotify app keeps, played here by the stand-in itself: the track
 * a uri names (name, artist, length) is read from the Spotify Web API (api.spotify.com), as the
 * app reads its catalogue, and its position runs with the clock while it plays; no sound is
 * fetched.
 */
package com.spotify.android.appremote.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.spotify.android.appremote.api.error.CouldNotFindSpotifyApp;
import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.Artist;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SpotifyAppRemote {

    private static final String SPOTIFY_PACKAGE = "com.spotify.music";

    private final PlayerApi playerApi;

    private SpotifyAppRemote(PlayerApi playerApi) {
        this.playerApi = playerApi;
    }

    public static boolean isSpotifyInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SPOTIFY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void connect(Context context, ConnectionParams params, final Connector.ConnectionListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!isSpotifyInstalled(context)) {
            main.post(() -> listener.onFailure(new CouldNotFindSpotifyApp()));
            return;
        }
        SpotifyAppRemote remote = new SpotifyAppRemote(new Player());
        main.post(() -> listener.onConnected(remote));
    }

    public PlayerApi getPlayerApi() {
        return playerApi;
    }

    private boolean connected = true;

    /** A handed-out remote stays connected until it is disconnected (the app never drops it). */
    public boolean isConnected() {
        return connected;
    }

    public static void disconnect(SpotifyAppRemote remote) {
        remote.connected = false;
    }

    /**
     * The Spotify app's player: the playing track, the tracks to play after it, whether it is
     * paused and its position. Commands run in the order sent, on one thread (the app's end of the
     * connection). A uri that cannot be looked up is not played. At a track's end the next one
     * starts; after the last the player pauses at its start.
     */
    private static final class Player implements PlayerApi {

        private final ScheduledExecutorService app = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "Spotify app");
            thread.setDaemon(true);
            return thread;
        });
        private final List<Track> next = new ArrayList<>();
        private final List<Subscription<PlayerState>> subscriptions = new ArrayList<>();
        private Track track;
        private boolean paused = true;
        private long position;
        private long positionTime;
        private ScheduledFuture<?> trackEnd;

        @Override
        public void play(String uri) {
            app.execute(() -> {
                List<Track> tracks = lookUp(uri);
                if (!tracks.isEmpty()) {
                    next.clear();
                    next.addAll(tracks.subList(1, tracks.size()));
                    start(tracks.get(0));
                }
            });
        }

        @Override
        public void queue(String uri) {
            app.execute(() -> next.addAll(lookUp(uri)));
        }

        @Override
        public void pause() {
            app.execute(() -> {
                position = position();
                paused = true;
                changed();
            });
        }

        @Override
        public void skipNext() {
            app.execute(this::ended);
        }

        @Override
        public void seekTo(long positionMs) {
            app.execute(() -> {
                if (track != null) {
                    position = Math.min(Math.max(positionMs, 0), track.duration);
                    positionTime = System.currentTimeMillis();
                    changed();
                }
            });
        }

        @Override
        public CallResult<PlayerState> getPlayerState() {
            CallResult<PlayerState> result = new CallResult<>();
            app.execute(() -> result.deliverResult(state()));
            return result;
        }

        @Override
        public Subscription<PlayerState> subscribeToPlayerState() {
            Subscription<PlayerState> subscription = new Subscription<>();
            app.execute(() -> {
                subscriptions.add(subscription);
                subscription.deliverEvent(state());
            });
            return subscription;
        }

        private void start(Track started) {
            track = started;
            position = 0;
            positionTime = System.currentTimeMillis();
            paused = false;
            changed();
        }

        private void ended() {
            if (!next.isEmpty()) {
                start(next.remove(0));
            } else if (track != null) {
                position = 0;
                paused = true;
                changed();
            }
        }

        private long position() {
            if (paused || track == null) {
                return position;
            }
            return Math.min(track.duration, position + System.currentTimeMillis() - positionTime);
        }

        private PlayerState state() {
            return new PlayerState(track, paused, position());
        }

        /** Tells the subscribers and sets the end of the playing track. */
        private void changed() {
            if (trackEnd != null) {
                trackEnd.cancel(false);
            }
            if (!paused) {
                trackEnd = app.schedule(this::ended, track.duration - position(), TimeUnit.MILLISECONDS);
            }
            PlayerState state = state();
            for (Subscription<PlayerState> subscription : subscriptions) {
                subscription.deliverEvent(state);
            }
        }

        /** The tracks a spotify:track: or spotify:playlist: uri names, from the Web API; none if it fails. */
        private static List<Track> lookUp(String uri) {
            List<Track> tracks = new ArrayList<>();
            String[] parts = uri.split(":");
            try {
                if (parts.length == 3 && parts[1].equals("track")) {
                    tracks.add(track(webApi("tracks/" + parts[2])));
                } else if (parts.length == 3 && parts[1].equals("playlist")) {
                    JSONArray items = webApi("playlists/" + parts[2]).getJSONObject("tracks").getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        tracks.add(track(items.getJSONObject(i).getJSONObject("track")));
                    }
                }
            } catch (Exception e) {
                tracks.clear();
            }
            return tracks;
        }

        private static Track track(JSONObject json) throws Exception {
            JSONObject artist = json.getJSONArray("artists").getJSONObject(0);
            return new Track(new Artist(artist.getString("name"), artist.optString("uri")),
                    json.getLong("duration_ms"), json.getString("name"), json.getString("uri"));
        }

        private static JSONObject webApi(String path) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://api.spotify.com/v1/" + path).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        }
    }
}
