/*
 * Covers the secondary screens: About and Help pages, AlarmActivity with its time picker,
 * checkboxes and spinners, the weekday dialog of AlarmWeekActivity, and the home-screen Widget.
 * Each test checks results through stored preferences, armed alarms, started intents and toasts
 * rather than screen internals.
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
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void aboutAndHelpShowTheVersionAndTheirPageAndClose() throws Exception {
		Class<?>[] screens = { AboutActivity.class, HelpActivity.class };
		String[] pages = { "about.html", "help.html" };
		// Pass 0 opens About in the light theme, and pass 1 opens Help in the dark one.
		for (int i = 0; i < 2; i++) {
			App.prefs().edit().putBoolean("PREF_TEMA", i == 1).commit();
			Activity page = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			assertEquals("1.0", ((TextView) page.findViewById(R.id.title_version)).getText().toString());
			String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			assertEquals("file:///android_asset/" + pages[i], url);
			// Opening the asset proves that the page file exists, since open throws otherwise.
			page.getAssets().open(pages[i]).close();
			View root = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(i == 1, ((ColorDrawable) root.getBackground()).getColor() == Color.BLACK);
			page.findViewById(R.id.closeButton).performClick();
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void alarmScreenSetsTheTimeArmsAndSavesItsChoices() {
		// The alarm is switched on, so confirming a time must arm it; with no time stored, the
		// button shows 10:00.
		App.prefs().edit().putBoolean("PREF_PLAY_ALARM", true).commit();
		AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		Button time = (Button) screen.findViewById(R.id.Button01);
		assertEquals("10:00", time.getText().toString());
		time.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(10, shadowOf(picker).getHourOfDay());
		// Confirming 7:05 stores the hour and minute, arms the alarm, shows a toast, finishes the
		// screen and starts it again.
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(7, App.prefs().getInt("PREF_HOUR_ALARM", 0));
		assertEquals(5, App.prefs().getInt("PREF_MIN_ALARM", 0));
		assertNotNull(App.alarmFor(AlarmsRepeatingAlarmService.class));
		assertEquals("Alarm: 07:05", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertEquals(AlarmActivity.class.getName(), App.started(screen));

		// A new instance shows the saved time; the play checkbox cancels the alarm when turned off
		// and re-arms it when turned on again.
		screen = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		assertEquals("07:05", ((Button) screen.findViewById(R.id.Button01)).getText().toString());
		screen.findViewById(R.id.checkBoxPlay).performClick();
		assertNull(App.alarmFor(AlarmsRepeatingAlarmService.class));
		screen.findViewById(R.id.checkBoxPlay).performClick();
		assertNotNull(App.alarmFor(AlarmsRepeatingAlarmService.class));
		screen.findViewById(R.id.checkBoxS).performClick();
		assertFalse(App.prefs().getBoolean("PREF_SPEAK_A", true));
		((Spinner) screen.findViewById(R.id.spinner11)).setSelection(5);
		((Spinner) screen.findViewById(R.id.spinner12)).setSelection(9);
		// Selection listeners run on the main looper; position 9 of spinner12 is expected to store
		// PREF_VOL_A as "100".
		App.idle();
		assertEquals("100", App.prefs().getString("PREF_VOL_A", ""));

		screen = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		App.idle();
		// The reopened screen restores both spinner positions, and position 5 is stored as
		// PREF_RAZ_ALARM 5.
		assertEquals(5, ((Spinner) screen.findViewById(R.id.spinner11)).getSelectedItemPosition());
		assertEquals(5, App.prefs().getInt("PREF_RAZ_ALARM", 0));
		assertEquals(9, ((Spinner) screen.findViewById(R.id.spinner12)).getSelectedItemPosition());
		screen.findViewById(R.id.week).performClick();
		assertEquals(AlarmWeekActivity.class.getName(), App.started(screen));
		screen.findViewById(R.id.buttonplay).performClick();
		assertEquals("testalarm", shadowOf(screen).getNextStartedService().getStringExtra("key"));
		// Back from the alarm screen starts MainActivity.
		screen.onBackPressed();
		assertEquals(MainActivity.class.getName(), App.started(screen));
	}

	@Test
	public void alarmWeekdaysSaveOnOk() {
		Activity week = Robolectric.buildActivity(AlarmWeekActivity.class).setup().get();
		// The weekday dialog opens on create; clicking item 0 turns Monday from its default of on
		// to off, while Sunday stays on.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertFalse(App.prefs().getBoolean("PREF_MONDAY_ALARM", true));
		assertTrue(App.prefs().getBoolean("PREF_SUNDAY_ALARM", false));
		assertTrue(week.isFinishing());
	}

	@Test
	public void widgetShowsAndTogglesThePlayState() {
		AppWidgetManager manager = AppWidgetManager.getInstance(App.context());
		// Two widgets are clicked in turn; on passes 0 and 2 both show ON and off passes show OFF.
		// The alarm is armed only on pass 2, after turning back on, so creating the widgets arms
		// nothing and turning off cancels.
		int[] ids = shadowOf(manager).createWidgets(Widget.class, R.layout.widget, 2);
		for (int i = 0; i < 4; i++) {
			boolean on = i % 2 == 0;
			for (int id : ids)
				assertEquals(on ? "ON" : "OFF",
						((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.text)).getText().toString());
			assertEquals(on, App.prefs().getBoolean("PREF_PLAY", true));
			assertEquals(i == 2, App.alarmFor(RepeatingAlarmService.class) != null);
			shadowOf(manager).getViewFor(ids[i % 2]).findViewById(R.id.ImageB).performClick();
			App.idle();
		}
	}
}
