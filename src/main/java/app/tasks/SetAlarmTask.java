package app.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.mitavan.smartagentpro.qoe.AlarmBroadCastReceiver;

public class SetAlarmTask extends AsyncTask {
	
	Context dbContext;
	
	public SetAlarmTask(Context dbContext){
		this.dbContext = dbContext;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// Stored once the alarms are set.
		QoeUtils.saveStringPref(dbContext,"lastSetAlarmTaskMillis", ""+ System.currentTimeMillis());
		
		
		Log.e("SetAlarmTask", "onPostExecute: ALL ALARM SETTED");
	}

	@Override
	protected Object doInBackground(Object... args) {
		// One-shot EXPORT alarms for AlarmBroadCastReceiver, request codes 1 to 196 (the ones
		// CancelAlarmsTask cancels), one every export interval of the configuration (seconds;
		// exportIntervalTV on a TV box). Setting a request code again replaces its alarm.
		AlarmManager alarmManager = (AlarmManager) dbContext.getSystemService(Context.ALARM_SERVICE);
		String key = "SMARTPHONE".equals(QoeUtils.getStringPref(dbContext, "device_type")) ? "exportInterval" : "exportIntervalTV";
		long intervalMillis = QoeUtils.getIntPref(dbContext, key) * 1000L;
		for (int i = 1; i < 197; i++) {
			Intent intent = new Intent(dbContext, AlarmBroadCastReceiver.class);
			intent.putExtra("TYPE", "EXPORT");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(dbContext, i, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + i * intervalMillis, pendingIntent);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
