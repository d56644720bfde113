/*
 * Receives the daily alarm broadcast and, only when the play flag in the shared preferences is on,
 * hands WorkerService an intent keyed "alarm" through WakeLockService.start.
 */
package dv.artem.beep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmsRepeatingAlarmService extends BroadcastReceiver {

    SharedPreferences prefs;
	public static final String USER_PREFERENCE = "BEEP_PREFERENCES";
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	prefs=context.getSharedPreferences( USER_PREFERENCE, Context.MODE_PRIVATE);
     
        boolean PlayChecked = false;
		// Any failure while reading the flag leaves it false, so nothing is started.
		try {
			PlayChecked = prefs.getBoolean("PREF_PLAY_ALARM", false);
		} catch (Exception e) {
			
		}
		
		Intent i = new Intent(context, WorkerService.class);
        i.putExtra("key", "alarm");
        
        if(PlayChecked){
        	WakeLockService.start(context, i);
        }
        
        
    }
}
