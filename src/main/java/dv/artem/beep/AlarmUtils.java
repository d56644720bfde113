/*
 * Schedules or cancels one daily broadcast to AlarmsRepeatingAlarmService under request code 1, so
 * each call replaces the previous one. When enabled, it reads the stored hour and minute and finds
 * the next time that clock time occurs. It passes that time to SdkSpecificScheduler with a one-day
 * interval and shows it in a toast.
 */
package dv.artem.beep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A simple wrapper around our alarm 
 tool.
 */
public class AlarmUtils {
	
   private static final String USER_PREFERENCE = "BEEP_PREFERENCES";
   static SharedPreferences prefs;
  /**
   * Sets the alarm
   *
   * @param context the context used to reach the alarm service and preferences.
   * @param enabled whether the daily alarm is scheduled or cancelled.
   */
   
  public static void setAlarm(Context context, boolean enabled) {
	  
	  
	  AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	  Intent intent = new Intent(context, AlarmsRepeatingAlarmService.class);
	  // Cancelling first clears the alarm from any earlier call, because a PendingIntent with the
	  // same request code and intent matches it.
	  PendingIntent pi = PendingIntent.getBroadcast(context, 1, intent, 0);
	  alarmManager.cancel(pi);
	  
	  AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	  Intent i = new Intent(context, AlarmsRepeatingAlarmService.class);
	  PendingIntent pii = PendingIntent.getBroadcast(context, 1, i, 0);
	  
	  // Reassigns the shared static field on every call from the given context.
	  prefs=context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);

	  if (enabled) { 
		  Calendar calendar = Calendar.getInstance();
		  calendar.setTimeInMillis(System.currentTimeMillis());   
		  int hour = prefs.getInt("PREF_HOUR_ALARM", 10);
		  int minute = prefs.getInt("PREF_MIN_ALARM", 0);
		  calendar.set(Calendar.HOUR_OF_DAY, hour);
		  calendar.set(Calendar.MINUTE, minute);
		  calendar.set(Calendar.SECOND, 0);
		
		  // if alarm time has already passed, increment day by 1
		  if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
		  	// Example: at 11:30 with 10:00 stored, today's 10:00 has passed, so the first trigger
		  	// is tomorrow at 10:00; seconds are zeroed so it fires at the start of that minute.
		  	calendar.add(Calendar.DAY_OF_MONTH, 1);
		  }

	   SdkSpecificScheduler.ScheduleRepeat(am,
		     calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pi);
	   // HH:mm shows the first trigger in 24-hour form, for example "10:00".
	   SimpleDateFormat df = new SimpleDateFormat("HH:mm");		     	        		        	         	   
	   String startt = df.format(calendar.getTime());
	   String textbeep = context.getString(R.string.alarm);
	   Toast.makeText(context, textbeep+": "+startt, Toast.LENGTH_SHORT).show();	     	        		        	         	   
	     
	  } else {
	  am.cancel(pii);
	  } 

  }
}
