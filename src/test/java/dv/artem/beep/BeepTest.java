/*
 * Checks the background sound path from end to end. Each test stores preferences, then either arms
 * an alarm and fires it through App or builds a start intent directly. It then runs WorkerService
 * on its own looper and reads what the Sounds recorder caught as played, or which alarms are armed
 * afterwards. Every test starts with a fresh recorder and the local clock at 12:30:00, so hour
 * windows and alarm distances are worked out against that time.
 */
package dv.artem.beep;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BeepTest {
	/**
	 * Records the media players started during one test; it is replaced in each setUp and closed
	 * in tearDown, which ends its polling thread.
	 */
	private Sounds sounds;
	private final Context context = App.context();

	@Before
	public void setUp() {
		sounds = new Sounds();
		// A fixed 12:30:00 makes the hour-window checks and the alarm distances below come out the
		// same on every run.
		App.clockAt(12, 30, 0);
	}

	@After
	public void tearDown() {
		sounds.close();
	}

	/**
	 * WorkerService reads the "key" extra to choose what to do; this file uses "test" and
	 * "repeat", and the fired alarms carry "repeat" or "alarm".
	 */
	private static Intent key(String key) {
		return new Intent(App.context(), WorkerService.class).putExtra("key", key);
	}

	/**
	 * Minutes until the alarm armed for that receiver, rounded to the nearest minute, so an alarm
	 * 1439.8 minutes ahead gives 1440; if nothing is armed, alarmFor returns null and this throws
	 * a NullPointerException.
	 */
	private static long fromNow(Class<?> receiver) {
		return Math.round((App.alarmFor(receiver).triggerAtTime - System.currentTimeMillis()) / 60000.0);
	}

	@Test
	public void hourlyBeepFiresPlaysTheBeepInsideTheHoursAndArmsTheNextRun() throws Exception {
		// PREF_RAZ "3" is expected to give three beeps, and the 9 to 23 window contains 12:30, so
		// the run is not silenced.
		App.prefs().edit().putString("PREF_RAZ", "3").putString("PREF_OT", "9").putString("PREF_DOO", "23").commit();
		ServiceUtils.setAlarm(context, 60);
		Intent started = App.fire(RepeatingAlarmService.class);
		assertEquals("repeat", started.getStringExtra("key"));
		App.run(started);
		// One run must both play and re-arm itself, which the next line checks.
		assertEquals(Collections.nCopies(3, Sounds.beep()), sounds.played);
		assertNotNull(App.alarmFor(RepeatingAlarmService.class));
	}

	@Test
	public void dailyAlarmFiresPlaysWhileOnAndArmsTheNextDay() throws Exception {
		// The alarm is stored for 12:29, one minute before the clock, so after it fires the next
		// one is expected tomorrow: 24 * 60 - 1 = 1439 minutes away.
		App.prefs().edit().putBoolean("PREF_PLAY_ALARM", true).putInt("PREF_HOUR_ALARM", 12)
				.putInt("PREF_MIN_ALARM", 29).commit();
		AlarmUtils.setAlarm(context, true);
		Intent started = App.fire(AlarmsRepeatingAlarmService.class);
		assertEquals("alarm", started.getStringExtra("key"));
		App.run(started);
		assertEquals(asList(Sounds.beep()), sounds.played);
		assertEquals(24 * 60 - 1, fromNow(AlarmsRepeatingAlarmService.class));
	}

	@Test
	public void testBeepPlaysAndVibrates() throws Exception {
		App.prefs().edit().putBoolean("PREF_VIBRA", true).commit();
		App.run(key("test"));
		assertEquals(asList(Sounds.beep()), sounds.played);
		// With PREF_VIBRA on, the test beep also vibrates for 200 ms.
		assertEquals(200, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void speakingPlaysTheVoicePacksHourAndMinute() throws Exception {
		// Installs the test voice pack so that its raw sounds can be resolved; at 12:30 speaking
		// plays "start", then "h_12", then "m_30" from that package, in that order.
		VoicePack.install(context);
		App.prefs().edit().putString("PREF_PAK", VoicePack.PACKAGE).putBoolean("PREF_SPEAK", true).commit();
		App.run(key("repeat"));
		String pack = VoicePack.PACKAGE;
		assertEquals(asList(Sounds.raw(pack, "start"), Sounds.raw(pack, "h_12"), Sounds.raw(pack, "m_30")), sounds.played);
	}

	@Test
	public void twoStartsQueuedOutsideStartEachTakeAndReleaseTheWakeLock() throws Exception {
		// Clears the static lock so the assertion below sees the one this run created; the two
		// starts get ids 1 and 2, each plays a beep, and the lock is released at the end.
		WakeLockService.wakeLock = null;
		App.run(key("test"), key("test"));
		assertEquals(asList(Sounds.beep(), Sounds.beep()), sounds.played);
		assertFalse(WakeLockService.wakeLock.isHeld());
	}

	@Test
	public void bootArmsBothAlarmsAndTheNextRunIsSilentButArmsAgain() {
		App.prefs().edit().putBoolean("PREF_PLAY_ALARM", true).commit();
		// With PREF_PLAY_ALARM on, boot arms the daily alarm and stores "boot" as 1; the next
		// repeating run plays nothing, resets it to 0 and re-arms. The opposite defaults in the
		// two getInt calls prove that each value was really stored.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		App.idle();
		assertNotNull(App.alarmFor(AlarmsRepeatingAlarmService.class));
		assertEquals(1, App.prefs().getInt("boot", 0));
		App.run(App.fire(RepeatingAlarmService.class));
		assertTrue(sounds.played.isEmpty());
		assertEquals(0, App.prefs().getInt("boot", 1));
		assertNotNull(App.alarmFor(RepeatingAlarmService.class));
	}

	@Test
	public void ownSoundFileAndPerHourFileReplaceTheBeep() {
		// An own file in PREF_PATH replaces the built-in beep; with PREF_HOURBEEP set, the file
		// for the current hour (12 at 12:30) wins over it.
		App.prefs().edit().putString("PREF_PATH", "/sdcard/own.mp3").commit();
		App.run(key("test"));
		App.prefs().edit().putBoolean("PREF_HOURBEEP", true).putString("PREF_PATH_12", "/sdcard/noon.mp3").commit();
		App.run(key("test"));
		assertEquals(asList(DataSource.toDataSource("/sdcard/own.mp3"), DataSource.toDataSource("/sdcard/noon.mp3")),
				sounds.played);
	}

	@Test
	public void nothingSoundsDuringACallOrOverMusic() {
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing and off-hook each silence a run; with the line idle, PREF_DONTPLAY together with
		// active music silences the third, so nothing is recorded from the three runs.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		App.run(key("test"));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		App.run(key("test"));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		App.prefs().edit().putBoolean("PREF_DONTPLAY", true).commit();
		shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		App.run(key("test"));
		assertTrue(sounds.played.isEmpty());
	}

	@Test
	public void nightHoursPlayAtTheNightVolume() {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// With the system volume off, PREF_VOLUME "100" is expected to play at the stream maximum;
		// a night window of 12 to 13 contains 12:30, so the second sound plays at the night volume
		// of 4. Sounds reads the volume at the moment each sound starts.
		App.prefs().edit().putBoolean("PREF_SYSTEM", false).putString("PREF_VOLUME", "100").commit();
		App.run(key("test"));
		App.prefs().edit().putString("PREF_OTV", "12").putString("PREF_DOOV", "13").putString("PREF_VOLUMEHOURV", "4").commit();
		App.run(key("test"));
		assertEquals(asList(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 4), sounds.volumes);
	}

	@Test
	public void hoursWindows() {
		WorkerService worker = new WorkerService();
		// Each row is {from, to, expected} at 12:30: 9 to 23 contains 12, 13 to 23 does not, 22 to
		// 13 wraps past midnight and contains 12, 22 to 12 does not, so the end hour is excluded,
		// and 5 to 5 counts as the whole day.
		int[][] beepHours = { { 9, 23, 1 }, { 13, 23, 0 }, { 22, 13, 1 }, { 22, 12, 0 }, { 5, 5, 1 } };
		for (int[] w : beepHours) {
			worker.ot = w[0];
			worker.doo = w[1];
			assertEquals(w[0] + "-" + w[1], w[2] == 1, worker.isTime());
		}
		// Night windows follow the same rule at 12:30, except that an equal start and end (5 to 5)
		// is expected to contain no hours at all.
		int[][] nightHours = { { 12, 13, 1 }, { 23, 13, 1 }, { 13, 12, 0 }, { 5, 5, 0 } };
		for (int[] w : nightHours) {
			worker.otv = w[0];
			worker.doov = w[1];
			assertEquals(w[0] + "-" + w[1], w[2] == 1, worker.isTimeV());
		}
	}

	@Test
	public void outsideTheHoursOrWithABadIntervalTheBeepStaysSilent() {
		// 13 to 23 excludes 12:30, so the repeat run is silent.
		App.prefs().edit().putString("PREF_OT", "13").putString("PREF_DOO", "23").commit();
		App.run(key("repeat"));
		assertTrue(sounds.played.isEmpty());
		// With an interval that is not a number, the armed alarm still fires but is expected to
		// start no service, so fire returns null.
		App.prefs().edit().putString("PREF_INTERVAL", "soon").commit();
		ServiceUtils.setAlarm(context, 60);
		assertNull(App.fire(RepeatingAlarmService.class));
	}

	@Test
	public void firstRunTime() {
		// At 10:07:30 with PREF_INTERVALP at its default, the first run lands on the next slot of
		// the interval: 15 gives 10:15:00, and 90 gives the top of the next hour, 11:00:00. With
		// PREF_INTERVALP off it is now plus 15 minutes, 10:22:30, stored as 10:22:00. An interval
		// of 0 leaves no alarm.
		App.clockAt(10, 7, 30);
		ServiceUtils.setAlarm(context, 15);
		assertEquals("10:15:00", App.prefs().getString("nextrun", ""));
		ServiceUtils.setAlarm(context, 90);
		assertEquals("11:00:00", App.prefs().getString("nextrun", ""));
		App.prefs().edit().putBoolean("PREF_INTERVALP", false).commit();
		ServiceUtils.setAlarm(context, 15);
		assertEquals("10:22:00", App.prefs().getString("nextrun", ""));
		ServiceUtils.setAlarm(context, 0);
		assertNull(App.alarmFor(RepeatingAlarmService.class));
	}

	@Test
	public void dailyAlarmTimeAlreadyPassedGoesToTomorrow() {
		// 13:00 is 30 minutes after 12:30; 12:00 has already passed, so it moves to tomorrow, 1440
		// - 30 = 1410 minutes away, and passing false cancels the alarm.
		App.prefs().edit().putInt("PREF_HOUR_ALARM", 13).putInt("PREF_MIN_ALARM", 0).commit();
		AlarmUtils.setAlarm(context, true);
		assertEquals(30, fromNow(AlarmsRepeatingAlarmService.class));
		App.prefs().edit().putInt("PREF_HOUR_ALARM", 12).commit();
		AlarmUtils.setAlarm(context, true);
		assertEquals(24 * 60 - 30, fromNow(AlarmsRepeatingAlarmService.class));
		AlarmUtils.setAlarm(context, false);
		assertNull(App.alarmFor(AlarmsRepeatingAlarmService.class));
	}
}
