/*
 * Receives each scheduled alarm broadcast. If the stored interval is positive, it starts
 * WorkerService with key "repeat" through WakeLockService, so a wake lock is held while the beep
 * runs.
 */
package dv.artem.beep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class RepeatingAlarmService extends BroadcastReceiver {

	public static final String USER_PREFERENCE = "BEEP_PREFERENCES";
	public static final String PREF_INTERVAL = "PREF_INTERVAL";	
	SharedPreferences prefs;

	
	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
				
		int restartTime = 0;
		try {
			
			// The default is "60", as everywhere else, so a fresh install beeps hourly.
			restartTime = Integer.parseInt(prefs.getString(PREF_INTERVAL, "60"));
		} catch (Exception e) {
		}

		// Only the sign matters below: any positive interval becomes 1, while 0 or an unparsable
		// value skips the beep.
		if (restartTime > 0) restartTime = 1;

		Intent i = new Intent(context, WorkerService.class);
		i.putExtra("key", "repeat");
		if (restartTime>0) WakeLockService.start(context,i);
	}
}
