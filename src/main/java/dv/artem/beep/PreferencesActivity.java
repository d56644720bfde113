/*
 * Edits the BEEP_PREFERENCES file through a PreferenceActivity and reschedules the beep whenever
 * the interval or the alignment setting changes. onCreate points the PreferenceManager at that
 * file before inflating the XML, registers this activity as a change listener and wires a button
 * to the weekday picker. onDestroy unregisters the listener.
 */
package dv.artem.beep;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;

public class PreferencesActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String PREF_INTERVALP = "PREF_INTERVALP";
	public static final String PREF_INTERVAL = "PREF_INTERVAL";
	public static final String USER_PREFERENCE = "BEEP_PREFERENCES";

	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// This has to run before addPreferencesFromResource; otherwise the edits would land in the
		// default file instead of the one the receivers and ServiceUtils read.
		getPreferenceManager().setSharedPreferencesName(USER_PREFERENCE);
		setContentView(R.layout.pref_butt);
		// надуваем наши настройки
		addPreferencesFromResource(R.xml.preference);

		// читаем отредактированные пользователем настройки
		
		SharedPreferences sp = getSharedPreferences(USER_PREFERENCE,
				MODE_PRIVATE);
		// устанавливаем callback для обработки отметок пользователя
		sp.registerOnSharedPreferenceChangeListener(this);
		Button wk = (Button) findViewById(R.id.week);
		wk.setOnClickListener(new Button.OnClickListener() { 

			public void onClick(View v) {
				startActivity(new Intent(PreferencesActivity.this,WeekActivity.class));
				
										
			}
		});
	}

	/**
	 * The listener was registered on this same named file, so it is removed here and the destroyed
	 * activity gets no more callbacks.
	 */
	public void onDestroy() {
		prefs = getSharedPreferences(USER_PREFERENCE, MODE_PRIVATE);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Back starts MainActivity and finishes this screen, instead of returning to whatever screen
	 * lay below.
	 */
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Stays 0 if the stored interval is not a number, and setAlarm then cancels the beep
		// instead of arming it.
		int restartTime = 0;
		if (key.equals(PREF_INTERVAL)) {
			// читаем отредактированные пользователем настройки
			SharedPreferences sp = getSharedPreferences(USER_PREFERENCE,
					MODE_PRIVATE);

			// настраиваем сервис с новым интервалом
			try {
				restartTime = Integer.parseInt(sp.getString(PREF_INTERVAL, "60"));
			} catch (Exception e) {
			}
			ServiceUtils.setAlarm(getBaseContext(), restartTime);
		}
		// The alignment flag changes how ServiceUtils computes the first run, so the alarm is
		// rebuilt with the current interval, which is read from PREF_INTERVAL and not
		// PREF_INTERVALP.
		if (key.equals(PREF_INTERVALP)) {
			// читаем отредактированные пользователем настройки
			SharedPreferences sp = getSharedPreferences(USER_PREFERENCE,
					MODE_PRIVATE);

			// настраиваем сервис с новым интервалом
			try {
				restartTime = Integer.parseInt(sp.getString(PREF_INTERVAL, "60"));
			} catch (Exception e) {
			}
			ServiceUtils.setAlarm(getBaseContext(), restartTime);
		}	
		
	}

}
