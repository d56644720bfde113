/*
 * Re-arms the app's schedules when it gets a broadcast: it reads the beep interval and the alarm
 * flag from BEEP_PREFERENCES, passes them to AlarmUtils and ServiceUtils, and saves boot=1.
 */
package dv.artem.beep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class OnBootReceiver extends BroadcastReceiver {

	public static final String USER_PREFERENCE = "BEEP_PREFERENCES";
	public static final String PREF_INTERVAL = "PREF_INTERVAL";	
	SharedPreferences prefs;

	public void onReceive(Context context, Intent intent) {

		prefs = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);			

		int restartTime = 0;
		try {
			// A value that is not a number leaves restartTime at 0, which ServiceUtils.setAlarm
			// treats as a cancel.
			restartTime = Integer.parseInt(prefs.getString(PREF_INTERVAL, "60"));
		} catch (Exception e) {
		}

		
		boolean PlayChecked;
		try {
			PlayChecked = prefs.getBoolean("PREF_PLAY_ALARM", false);
		} catch (Exception e) {
			PlayChecked = false;
		}

		AlarmUtils.setAlarm(context, PlayChecked);
		ServiceUtils.setAlarm(context, restartTime);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("boot", 1);
		editor.commit();

	}
}
