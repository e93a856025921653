package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class SetAlarmTask extends AsyncTask {
	
	Context dbContext;
	
	public SetAlarmTask(Context dbContext){
		this.dbContext = dbContext;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// doInBackground does no work, so this timestamp is stored as soon as the task has run.
		QoeUtils.saveStringPref(dbContext,"lastSetAlarmTaskMillis", ""+ System.currentTimeMillis());
		
		
		Log.e("SetAlarmTask", "onPostExecute: ALL ALARM SETTED");
	}

	@Override
	protected Object doInBackground(Object... args) {
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
