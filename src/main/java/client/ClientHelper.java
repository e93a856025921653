package client;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device's display name. init reads the name the user gave the device (Settings.Global
 * device_name, API 25+); until then, or without one, getDeviceName builds it from the
 * manufacturer and model.
 */
public class ClientHelper {

    private static String userDeviceName;

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            userDeviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
    }

    /**
     * A model that already starts with the manufacturer is used alone: "samsung" and "SM-G991B"
     * give "Samsung SM-G991B", "Google" and "Google Pixel 7" give "Google Pixel 7".
     */
    public static String getDeviceName() {
        if (userDeviceName != null && !userDeviceName.isEmpty()) {
            return userDeviceName;
        }
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
