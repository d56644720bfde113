package dv.artem.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherStartShowsStoredSettingsArmsTheBeepAndShowsTheChangelog() {
		App.prefs().edit().putString("PREF_INTERVAL", "30").putString("PREF_OT", "8")
				.putString("PREF_DOO", "22").commit();
		Intent launch = App.context().getPackageManager().getLaunchIntentForPackage("dv.artem.beep");
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertEquals("30 min.", text(main, R.id.interval));
		assertEquals("30", text(main, R.id.editinterval));
		assertEquals("8", text(main, R.id.ottext));
		assertEquals("22", text(main, R.id.dootext));
		assertNotNull(App.alarmFor(RepeatingAlarmService.class));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(1, App.prefs().getInt("Version", 0));
	}
}
