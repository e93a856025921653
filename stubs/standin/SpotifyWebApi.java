/*
 * Stands in for the Spotify Web API (https://api.spotify.com): /v1/tracks/{id}, read by the Spotify
 * page's TrackInfoTask and by the Spotify app remote stand-in (stubs/com/spotify) for the track a
 * uri names, and /v1/playlists/{id}, read by PlaylistInfoTask and by that stand-in for a playlist's
 * tracks, and /v1/me, read by MainActivity after the Spotify login for the account's product. It
 * answers from the catalogue a test gives it with hold(json): track and playlist objects in the Web
 * API's shape, each answered at /v1/{type}s/{id}, and the user object, also answered at /v1/me. The
 * access token is not checked. Any other id answers 404 with the Web API's error body.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpotifyWebApi implements StandIns.Server {

    private final Map<String, JsonObject> held = new HashMap<>();

    @Override
    public boolean serves(String host, String path) {
        return host.equals("api.spotify.com");
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        StandIns.drain(exchange.getRequestBody());
        JsonObject found;
        synchronized (this) {
            found = held.get(path);
        }
        if (found != null) {
            StandIns.sendJson(exchange, found);
            return;
        }
        JsonObject error = new JsonObject();
        error.addProperty("status", 404);
        error.addProperty("message", "Non existing id");
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        StandIns.send(exchange, 404, "application/json", answer.toString());
    }

    /** Adds a track, playlist or user object, with its "type" and "id", e.g. hold("{\"type\":\"track\",\"id\":...}"). */
    public synchronized void hold(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        held.put("/v1/" + object.get("type").getAsString() + "s/" + object.get("id").getAsString(), object);
        if (object.get("type").getAsString().equals("user")) {
            held.put("/v1/me", object);
        }
    }
}
