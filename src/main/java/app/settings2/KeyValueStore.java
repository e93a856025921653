package app.settings2;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Read-only values from the AppGallery Connect configuration, the asset agconnect-services.json.
 * A path such as "client/app_id" walks the nested JSON objects.
 */
public class KeyValueStore {

    private static KeyValueStore instance;

    private final JSONObject config;

    private KeyValueStore(Context context) {
        JSONObject parsed = new JSONObject();
        try {
            InputStream in = context.getAssets().open("agconnect-services.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            parsed = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("KeyValueStore", "agconnect-services.json not readable: " + e.getMessage());
        }
        config = parsed;
    }

    public static synchronized KeyValueStore getInstance(Context context) {
        if (instance == null) {
            instance = new KeyValueStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null when any part of the path is missing.
     */
    public String getString(String path) {
        JSONObject node = config;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
            if (node == null) {
                return null;
            }
        }
        return node.has(keys[keys.length - 1]) ? node.optString(keys[keys.length - 1]) : null;
    }
}
