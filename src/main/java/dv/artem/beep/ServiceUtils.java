/*
 * Works out when the next beep should fire, saves that time as HH:mm:ss under nextrun in
 * BEEP_PREFERENCES, and arms RepeatingAlarmService through SdkSpecificScheduler; an interval of 0
 * or less only cancels. Both PendingIntents use request code 0 and the same explicit intent, so
 * they match, and the cancel first removes any earlier alarm.
 */
package dv.artem.beep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ServiceUtils {

	private static final String USER_PREFERENCE = "BEEP_PREFERENCES";
	static SharedPreferences prefs;
	private static final String PREF_INTERVALP = "PREF_INTERVALP";

	
	public static void setAlarm(Context context, int interval) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, RepeatingAlarmService.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(pi);
	// The interval is in minutes and is capped at 60, so one cycle never spans more than an hour.
	if (interval >= 60) { interval = 60; };	
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, RepeatingAlarmService.class);
		PendingIntent pii = PendingIntent.getBroadcast(context, 0, i, 0);
		int start = 0;		
		boolean aligned;
		
		prefs = context.getSharedPreferences(USER_PREFERENCE,
				Context.MODE_PRIVATE);	
		// Alignment counts as on when the flag was never saved.
		aligned = prefs.getBoolean(PREF_INTERVALP, true);	
		
		if (interval > 0) {
			int sec, min, startm, nextRunInHour;			
				sec = Calendar.getInstance().get(Calendar.SECOND);
				start = 60-sec;	
				min = Calendar.getInstance().get(Calendar.MINUTE);
				startm = 60-min;
				// Unaligned: the run falls on a whole minute, interval minutes after the current
				// minute began. At 10:07:20 with interval 15 this gives start = 40 + 14*60 = 880
				// s, so the run is at 10:22:00.
				if (aligned == false) startm = interval;				

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			start = start+(startm-1)*60;			
			// Aligned: the run is the next multiple of interval past the hour. At 10:07:20 with
			// interval 15, 900 - 440 = 460 s gives 10:15:00. With interval 25 at minute 55, 4500
			// is clamped to 3600, so the run is at the next full hour.
			if (aligned == true) {
				int currSecsOfHour = sec + min * 60;
				nextRunInHour = ((min / interval) + 1) * interval * 60;
				if (nextRunInHour > 3600)
					nextRunInHour = 3600;
				start = nextRunInHour - currSecsOfHour;			
				
			}
			calendar.add(Calendar.SECOND, start);	
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			String startt = df.format(calendar.getTime());		
			SharedPreferences.Editor editor = prefs.edit();		    		    
		    editor.putString("nextrun", startt);
		    editor.commit();
			SdkSpecificScheduler.ScheduleRepeat(am, calendar.getTimeInMillis(),
					interval * 60 * 1000, pii);
		} else {
			am.cancel(pii);
		}


	}
}
