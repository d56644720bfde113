/*
 * Drives MainActivity, and the menu every screen shares, through their lifecycle. Stored settings
 * must show in the fields, and edits must be saved to preferences and re-arm the repeating beep
 * through ServiceUtils. Menu items must start the test beep service or other screens, and the
 * service's start and done broadcasts must switch the controls. start() runs a full create, start
 * and resume each time, so a new instance reads whatever preferences are stored at that moment.
 */
package dv.artem.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void launcherStartShowsStoredSettingsArmsTheBeepAndShowsTheChangelog() {
		// Stored before the activity is built, so onCreate finds them.
		App.prefs().edit().putString("PREF_INTERVAL", "30").putString("PREF_OT", "8")
				.putString("PREF_DOO", "22").commit();
		// Uses the package manager's launch intent, the same one a launcher sends.
		Intent launch = App.context().getPackageManager().getLaunchIntentForPackage("dv.artem.beep");
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertEquals("30 min.", text(main, R.id.interval));
		assertEquals("30", text(main, R.id.editinterval));
		assertEquals("8", text(main, R.id.ottext));
		assertEquals("22", text(main, R.id.dootext));
		assertNotNull(App.alarmFor(RepeatingAlarmService.class));
		// On first start the changelog dialog shows and Version 1 is stored.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(1, App.prefs().getInt("Version", 0));
	}

	@Test
	public void mainScreenRepeatsAlarmTimeChangelogOnceAndDarkTheme() {
		// The screen is expected to show 12 for a stored PREF_RAZ of 20, and 1 once PREF_SPEAK is
		// on; an enabled alarm shows zero-padded as "07:05", and a disabled one as "--:--".
		App.prefs().edit().putString("PREF_RAZ", "20").putBoolean("PREF_PLAY_ALARM", true)
				.putInt("PREF_HOUR_ALARM", 7).putInt("PREF_MIN_ALARM", 5).commit();
		MainActivity main = start();
		assertEquals("12", text(main, R.id.raztext));
		assertEquals("07:05", text(main, R.id.alarm));

		App.prefs().edit().putBoolean("PREF_SPEAK", true).putBoolean("PREF_PLAY_ALARM", false)
				.putBoolean("PREF_TEMA", true).commit();
		main = start();
		assertEquals("1", text(main, R.id.raztext));
		assertEquals("--:--", text(main, R.id.alarm));
		// One dialog over both starts: the changelog appears only on the first, because Version
		// was stored then.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		View root = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// PREF_TEMA on turns the root view's background black.
		assertEquals(Color.BLACK, ((ColorDrawable) root.getBackground()).getColor());
	}

	@Test
	public void intervalFieldSavesOnEnterAndReArmsTheBeep() {
		// At 10:07:30, Enter saves the field and re-arms: 45 gives 10:45:00 and 90 gives 11:00:00;
		// a value that is not a number leaves no alarm.
		App.clockAt(10, 7, 30);
		MainActivity main = start();
		EditText field = (EditText) main.findViewById(R.id.editinterval);
		String[][] cases = { { "45", "10:45:00" }, { "90", "11:00:00" } };
		for (String[] c : cases) {
			field.setText(c[0]);
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			assertEquals(c[0], App.prefs().getString("PREF_INTERVAL", ""));
			assertEquals(c[1], App.prefs().getString("nextrun", ""));
		}
		field.setText("often");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertNull(App.alarmFor(RepeatingAlarmService.class));
	}

	@Test
	public void playAndSpeakBoxesSaveAndReArm() {
		MainActivity main = start();
		int[] boxes = { R.id.checkBoxPlay, R.id.checkBoxS };
		for (int box : boxes) {
			// Disarms before each click, so the assertion proves that the click itself re-armed
			// the beep.
			ServiceUtils.setAlarm(main, 0);
			main.findViewById(box).performClick();
			assertNotNull(App.alarmFor(RepeatingAlarmService.class));
		}
		// The defaults are the opposite of the expected values, so these checks prove that the
		// clicks stored PREF_PLAY off and PREF_SPEAK on.
		assertFalse(App.prefs().getBoolean("PREF_PLAY", true));
		assertTrue(App.prefs().getBoolean("PREF_SPEAK", false));
	}

	@Test
	public void voiceSpinnerListsInstalledPacksAndSavesTheChoice() throws Exception {
		// A stored position of 5 with only one entry in the list is expected to fall back to
		// position 0.
		App.prefs().edit().putInt("PREF_POS", 5).commit();
		Spinner voices = (Spinner) start().findViewById(R.id.LSpinner);
		assertEquals(1, voices.getCount());
		assertEquals(0, voices.getSelectedItemPosition());

		// After installing, the pack appears at position 1 as "English"; the selection listener
		// runs on the main looper, so idle comes before the stored package and position are
		// checked.
		VoicePack.install(App.context());
		voices = (Spinner) start().findViewById(R.id.LSpinner);
		assertEquals("English", voices.getItemAtPosition(1));
		voices.setSelection(1);
		App.idle();
		assertEquals(VoicePack.PACKAGE, App.prefs().getString("PREF_PAK", ""));
		assertEquals(1, App.prefs().getInt("PREF_POS", 0));
	}

	@Test
	public void menuOnEveryScreenLeadsToTheTestBeepAndEachScreen() {
		// Menu positions 0 to 5 are the same on each screen: test beep service, About, Help, a
		// market link, Preferences and Alarm.
		Class<?>[] screens = { MainActivity.class, AboutActivity.class, HelpActivity.class, AlarmActivity.class };
		for (Class<?> screen : screens) {
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			shadowOf(activity).clickMenuItem(0);
			assertEquals("test", shadowOf(activity).getNextStartedService().getStringExtra("key"));
			shadowOf(activity).clickMenuItem(1);
			assertEquals(AboutActivity.class.getName(), App.started(activity));
			shadowOf(activity).clickMenuItem(2);
			assertEquals(HelpActivity.class.getName(), App.started(activity));
			shadowOf(activity).clickMenuItem(3);
			Intent market = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market", market.getData().getScheme());
			shadowOf(activity).clickMenuItem(4);
			assertEquals(PreferencesActivity.class.getName(), App.started(activity));
			shadowOf(activity).clickMenuItem(5);
			assertEquals(AlarmActivity.class.getName(), App.started(activity));
		}
		MainActivity main = start();
		// The textView1 label on the main screen also opens the settings.
		main.findViewById(R.id.textView1).performClick();
		assertEquals(PreferencesActivity.class.getName(), App.started(main));
	}

	@Test
	public void autostartBeepsAndAsksWhetherToStay() {
		// Version 1 skips the changelog; PREF_SPEAKFIRST starts the test beep on launch without
		// asking.
		App.prefs().edit().putInt("Version", 1).putBoolean("PREF_SPEAKFIRST", true).commit();
		MainActivity main = start();
		assertEquals("test", shadowOf(main).getNextStartedService().getStringExtra("key"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		App.prefs().edit().putBoolean("PREF_SPEAKFIRSTEND", true).commit();
		// With PREF_SPEAKFIRSTEND set, a prompt appears: positive keeps the activity, negative
		// finishes it, and 0 stands for no answer, after which five seconds also finish it.
		int[] answers = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0 };
		for (int answer : answers) {
			main = start();
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			if (answer != 0)
				prompt.getButton(answer).performClick();
			// Moves the main looper's clock on by five seconds, running the delayed tasks that
			// fall due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals(answer != DialogInterface.BUTTON_POSITIVE, main.isFinishing());
		}
	}

	@Test
	public void whileTheServiceRunsOnlyTheBeepImageShows() {
		// The controls that hide while the service runs.
		int[] controls = { R.id.editinterval, R.id.checkBoxPlay, R.id.checkBoxS, R.id.textinterval1 };
		MainActivity main = start();
		// The start broadcast hides the controls and shows the beepbeep image; the done broadcast
		// reverses this. With PREF_HIDE on, the controls stay hidden after done.
		App.context().sendBroadcast(new Intent(MainActivity.INTENT_SERVICE_START));
		App.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.beepbeep).getVisibility());
		for (int id : controls)
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		App.context().sendBroadcast(new Intent(MainActivity.INTENT_SERVICE_DONE));
		App.idle();
		assertEquals(View.GONE, main.findViewById(R.id.beepbeep).getVisibility());
		for (int id : controls)
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());

		App.prefs().edit().putBoolean("PREF_HIDE", true).commit();
		main = start();
		App.context().sendBroadcast(new Intent(MainActivity.INTENT_SERVICE_DONE));
		App.idle();
		for (int id : controls)
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
	}
}
