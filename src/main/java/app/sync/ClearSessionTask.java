package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import app.settings.AppUtils;

/**
 * Run at logout: forgets the passive-module data downloaded for the client that logged out, so it
 * is not used for the next one. That is the trigger lists (triggerInfo, surveyTriggerInfo), the
 * call radius and the last firing of each trigger (lastTrigger_*). The QoE tables are cleared by
 * the caller (QoeDatabaseUtils.clearAll).
 */
public class ClearSessionTask extends AsyncTask {

    private Context context;

    public ClearSessionTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            AppUtils.putPrefString(context, "triggerInfo", null);
            AppUtils.putPrefString(context, "surveyTriggerInfo", null);
            AppUtils.putPrefString(context, "radiusCall", null);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            for (String key : preferences.getAll().keySet()) {
                if (key.startsWith("lastTrigger_"))
                    editor.remove(key);
            }
            editor.apply();
            Log.d("ClearSessionTask", "doInBackground: SESSION DATA CLEARED");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
