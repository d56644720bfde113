/*
 * Home-screen widget that shows ON or OFF from PREF_PLAY and toggles that flag when its image is
 * tapped. A tap sends the ActionReceiverWidget broadcast back to this class. onReceive flips the
 * flag, then either cancels the RepeatingAlarmService alarm or rebuilds it through ServiceUtils.
 * It then redraws every instance of the widget through onUpdate.
 */
package dv.artem.beep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

public class Widget extends AppWidgetProvider {

	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";

	public static final String USER_PREFERENCE = "BEEP_PREFERENCES";
	public static final String PREF_INTERVAL = "PREF_INTERVAL";
	public static final String PREF_INTERVALP = "PREF_INTERVALP";
	public static final String PREF_PLAY = "PREF_PLAY";
	boolean playChecked;
	SharedPreferences prefs;	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		Intent active = new Intent(context, Widget.class);
		active.setAction(ACTION_WIDGET_RECEIVER);
		active.putExtra("msg", "Hello Beep");
		// Request code 0 with the same action and component each time, so repeated updates reuse
		// one PendingIntent for the tap.
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
				0, active, 0);

		 prefs = context.getSharedPreferences(USER_PREFERENCE,
				Context.MODE_PRIVATE);
		 // A PREF_PLAY that was never saved counts as on in both methods, so a new widget shows
		 // ON.
		 playChecked = prefs.getBoolean(PREF_PLAY, true);
		 if (playChecked == true) {
				remoteViews.setTextViewText(R.id.text, "ON");
			} else {
				remoteViews.setTextViewText(R.id.text, "OFF");	
			}
		remoteViews.setOnClickPendingIntent(R.id.ImageB, actionPendingIntent);

		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		String action = intent.getAction();
		if (ACTION_WIDGET_RECEIVER.equals(action)) {

			try {
				intent.getStringExtra("msg");
			} catch (NullPointerException e) {
			}
				
			 prefs = context.getSharedPreferences(USER_PREFERENCE,
						Context.MODE_PRIVATE);
			// читаем отредактированные пользователем настройки			
			playChecked = prefs.getBoolean(PREF_PLAY, true);
			// Switching off saves false, then cancels with an intent that matches the one
			// ServiceUtils arms: same component, request code 0. That removes the pending beep
			// alarm.
			if (playChecked == true) {
				SharedPreferences.Editor editor = prefs.edit();	
				editor.putBoolean(PREF_PLAY, false);
				editor.commit();				
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent1 = new Intent(context,
						RepeatingAlarmService.class);
				PendingIntent pi = PendingIntent
						.getBroadcast(context, 0, intent1, 0);
				alarmManager.cancel(pi);
				remoteViews.setTextViewText(R.id.text, "OFF");
			} else {
				
				SharedPreferences.Editor editor = prefs.edit();	
								editor.putBoolean(PREF_PLAY, true);
				editor.commit();
				// Switching on re-reads the interval. A value that is not a number leaves 0, and
				// then setAlarm cancels instead of arming.
				int	restartTime = 0;
				try {
					restartTime = Integer.parseInt(prefs.getString(
							PREF_INTERVAL, "60"));
				} catch (Exception e) {
				}
				ServiceUtils.setAlarm(context, restartTime);			
			}


		}
		// Every broadcast, not only taps, reaches this point: the widget ids are looked up and
		// onUpdate redraws them all from the saved flag.
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisAppWidget = new ComponentName(
				context.getPackageName(), Widget.class.getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

		onUpdate(context, appWidgetManager, appWidgetIds);
		// The superclass still dispatches the standard widget broadcasts such as update, so for
		// those onUpdate can run a second time.
		super.onReceive(context, intent);

	}
}
