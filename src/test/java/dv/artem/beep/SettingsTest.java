/*
 * Checks the settings screen and the beep's weekday dialog. On the settings screen it counts the
 * keyed entries, edits preferences through their objects and expects each edit to re-arm the beep,
 * and follows the week button and back navigation. For the weekday dialog it checks the
 * Monday-first order, saving on OK, and that unchecking today silences a repeat run.
 */
package dv.artem.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Counts keyed leaf preferences, recursing into groups; a group itself is never counted, even
	 * when it has a key.
	 */
	private static int keyed(PreferenceGroup group) {
		int n = 0;
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			n += p instanceof PreferenceGroup ? keyed((PreferenceGroup) p) : p.getKey() != null ? 1 : 0;
		}
		return n;
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsShowEveryEntryReArmTheBeepAndLeadOn() {
		App.clockAt(10, 7, 30);
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// 92 keyed entries are expected on the whole screen.
		assertEquals(92, keyed(settings.getPreferenceScreen()));

		((EditTextPreference) settings.findPreference("PREF_INTERVAL")).setText("15");
		// Setting the text through the preference re-arms at 10:07:30: 15 gives 10:15:00,
		// unchecking PREF_INTERVALP gives now plus 15 minutes, 10:22:00, and "often" leaves no
		// alarm.
		assertEquals("10:15:00", App.prefs().getString("nextrun", ""));
		((CheckBoxPreference) settings.findPreference("PREF_INTERVALP")).setChecked(false);
		assertEquals("10:22:00", App.prefs().getString("nextrun", ""));
		((EditTextPreference) settings.findPreference("PREF_INTERVAL")).setText("often");
		assertNull(App.alarmFor(RepeatingAlarmService.class));

		settings.findViewById(R.id.week).performClick();
		assertEquals(WeekActivity.class.getName(), App.started(settings));
		// Back starts MainActivity and finishes the settings screen.
		settings.onBackPressed();
		assertEquals(MainActivity.class.getName(), App.started(settings));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void weekdaysListMondayFirstSaveOnOkAndSilenceTheBeepThatDay() {
		App.clockAt(12, 30, 0);
		// Only Tuesday is stored off, so position 1 is unchecked and the other days are on by
		// default.
		App.prefs().edit().putBoolean("PREF_TUESDAY", false).commit();
		WeekActivity week = Robolectric.buildActivity(WeekActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		// Gives the dialog's list a fixed size and layout before its rows are read and clicked.
		list.measure(480, 2000);
		list.layout(0, 0, 480, 2000);
		assertEquals("Monday", list.getItemAtPosition(0));
		assertEquals("Sunday", list.getItemAtPosition(6));
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(1));

		// Calendar numbers Sunday 1 to Saturday 7; (d + 5) % 7 maps Monday, 2, to 0 and Sunday, 1,
		// to 6, matching the Monday-first list.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		shadowOf(dialog).clickOnItem(today);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertTrue(week.isFinishing());
		assertFalse(App.prefs().getBoolean(new String[] { "PREF_MONDAY", "PREF_TUESDAY", "PREF_WEDNESDAY",
				"PREF_THURSDAY", "PREF_FRIDAY", "PREF_SATURDAY", "PREF_SUNDAY" }[today], true));
		// With today unchecked, a repeat run at 12:30 is silent, although the default hours would
		// allow it.
		try (Sounds sounds = new Sounds()) {
			App.run(new Intent(App.context(), WorkerService.class).putExtra("key", "repeat"));
			assertTrue(sounds.played.isEmpty());
		}
	}
}
