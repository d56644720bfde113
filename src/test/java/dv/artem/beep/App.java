package dv.artem.beep;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the app's preferences, its clock, its alarms and its worker service. */
final class App {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences("BEEP_PREFERENCES", Context.MODE_PRIVATE);
	}

	/** Moves the local clock (the default time zone) so that it reads hour:minute:second now. */
	static void clockAt(int hour, int minute, int second) {
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis() % day;
		long offset = ((hour * 3600 + minute * 60 + second) * 1000L - now) % day;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
	}

	/** The alarm armed for the given receiver, or null. */
	static ScheduledAlarm alarmFor(Class<?> receiver) {
		AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				return alarm;
		return null;
	}

	/** Fires the alarm armed for the receiver and returns the service start it led to. */
	static Intent fire(Class<?> receiver) {
		ScheduledAlarm alarm = alarmFor(receiver);
		assertNotNull(receiver.getSimpleName() + " armed", alarm);
		AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).fireAlarm(alarm);
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** Runs WorkerService for the starts queued in turn, as the system does, until it has handled them. */
	static void run(Intent... intents) {
		WorkerService service = Robolectric.buildService(WorkerService.class).create().get();
		for (int id = 0; id < intents.length; id++)
			service.onStartCommand(intents[id], 0, id + 1);
		Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
		shadowOf(looper).idle();
		idle();
	}

	/** Runs what is due on the main thread. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The class name of the next screen the activity started. */
	static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
