/*
 * Chooses how ServiceUtils arms the beep alarm. On API 19 and above it sets one exact RTC_WAKEUP
 * alarm at firstTime and ignores the interval, so that alarm fires once. Below API 19 it sets a
 * repeating alarm with the given interval.
 */
package dv.artem.beep;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public class SdkSpecificScheduler {

	// ==========================
	// SDK Dispatching
	// ==========================
	public static void ScheduleRepeat(final AlarmManager alarmMgr,
			final long firstTime, final long intervalMs,
			final PendingIntent intentToFire) {
		if (isSDK19())
			Scheduler_SDK19.ScheduleRepeating(alarmMgr, firstTime, intentToFire);
		else
			Scheduler_SDK7.ScheduleRepeating(alarmMgr, firstTime, intervalMs,
					intentToFire);
	}

	public static boolean isSDK19() {
		return Build.VERSION.SDK_INT >= 19;
	}

	// ==========================
	// Scheduler_SDK7
	// ==========================
	public static class Scheduler_SDK7 {

		static void ScheduleRepeating(final AlarmManager alarmMgr,
				final long firstTime, final long intervalMs,
				final PendingIntent intentToFire) {
			// Fires first at firstTime, a wall-clock time in milliseconds, then every intervalMs,
			// and wakes the device each time because of RTC_WAKEUP.
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,
					intervalMs, intentToFire);
		}
	}

	// ==========================
	// Scheduler_SDK19
	// ==========================
	@TargetApi(Build.VERSION_CODES.KITKAT) // for setExact
	public static class Scheduler_SDK19 {

		static void ScheduleRepeating(final AlarmManager alarmMgr,
				final long firstTime, final PendingIntent intentToFire) {
			// setExact is not deferred by the alarm batching that makes setRepeating inexact from
			// API 19 on.
			alarmMgr.setExact(AlarmManager.RTC_WAKEUP, firstTime, intentToFire);
		}
	}
	
}
