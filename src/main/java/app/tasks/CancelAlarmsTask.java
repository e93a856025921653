/*
 * Cancels, on a background thread, any alarm registered with a PendingIntent for
 * AlarmBroadCastReceiver under request codes 1 through 196, logging when the sweep starts and when
 * it ends.
 */
package app.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.mitavan.smartagentpro.qoe.AlarmBroadCastReceiver;

public class CancelAlarmsTask extends AsyncTask {
    /**
     * Used both to reach the AlarmManager and to rebuild the PendingIntents that are to be
     * cancelled.
     */
    Context context;

    public CancelAlarmsTask(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... objects) {
        Log.e("SetAlarmTask", "doInBackground: START CANCEL ALARM");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The loop runs i from 1 to 196 inclusive. AlarmManager.cancel only matches an alarm whose
        // PendingIntent has the same request code and an equal Intent, so each pass rebuilds
        // exactly that pair.
        for(int i = 1; i < 197; i++) {
            try {
                Intent intent = new Intent(context, AlarmBroadCastReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                alarmManager.cancel(pendingIntent);
            }catch(Exception e){
                // A failure for one request code is printed and the loop moves on to the next
                // code.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Runs on the main thread after all 196 cancel attempts have returned.
        Log.e("SetAlarmTask", "onPostExecute: ALL ALARM CANCELLED");
    }


}
