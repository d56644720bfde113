/*
 * Shows the help screen: a layout picked by the dark-theme flag, the app's version name, a close
 * button and a WebView that loads a bundled HTML page. Its action-bar menu runs a test beep
 * through WakeLockService and opens the about, help, store search, preferences and alarm screens.
 * Settings come from the BEEP_PREFERENCES file that the other classes here also read.
 */
package dv.artem.beep;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class HelpActivity extends SherlockActivity {

	public static final String USER_PREFERENCE = "BEEP_PREFERENCES";
	SharedPreferences prefs;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuItem it;
		super.onCreateOptionsMenu(menu);
		// Item id 0 carries the speaker icon and sits in the action bar when there is room;
		// onOptionsItemSelected dispatches on these ids, so ids and switch cases must stay in
		// step.
		it = menu.add(0, 0, 0, "---");		
		it.setIcon(android.R.drawable.ic_lock_silent_mode_off);
		it.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 1, 1, getBaseContext().getString(R.string.menu_about_title));
		menu.add(0, 2, 2, getBaseContext().getString(R.string.menu_help_title));
		menu.add(0, 3, 3, getBaseContext().getString(R.string.menu_m_title));
		menu.add(0, 4, 4, getBaseContext().getString(R.string.menu_preferences_title));
		menu.add(0, 5, 5, getBaseContext().getString(R.string.alarm));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:
			// Key "test" goes to WorkerService, and WakeLockService.start takes a wake-lock count
			// before starting it, so the device stays awake until that run releases the count.
			Intent wakeIntent = new Intent (this, WorkerService.class);
			wakeIntent.putExtra("key", "test");
			WakeLockService.start(HelpActivity.this, wakeIntent);
			return true;
		case 1:
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		case 2:
			// Opens a further instance of this same screen on top of the current one.
			startActivity(new Intent(this, HelpActivity.class));
			return true;
			
			case 3:
			Intent goToMarket = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://search?q=\"dimonvideo.beep.\""));
			startActivity(goToMarket);
			return true;
		case 4:
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		case 5:
			startActivity(new Intent(this, AlarmActivity.class));
			
			return true;			
		}
		// Ids not listed above return false so the framework can handle them.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#800000")));
		prefs = getSharedPreferences(USER_PREFERENCE, MODE_PRIVATE);
		// False, which is also the value when the flag was never saved, picks the light layout
		// about; true picks blackabout. Both layouts must hold the version text, close button and
		// webview looked up below.
		boolean blackt = prefs.getBoolean("PREF_TEMA", false);	
		 if (blackt == false)
			 {setContentView(R.layout.about);} else {setContentView(R.layout.blackabout);}

		
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String versionName = packageInfo.versionName;
		TextView messageText = (TextView) findViewById(R.id.title_version);
		messageText.setText(versionName);

		Button closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		

		WebView wvBrowser = (WebView) this.findViewById(R.id.webview);
		wvBrowser.getSettings().setSupportZoom(false);
		// Transparent, so the layout background shows through the page.
		wvBrowser.setBackgroundColor(Color.TRANSPARENT);
		// The asset name comes from a string resource, so a translated resource can point each
		// locale at its own page.
		wvBrowser.loadUrl("file:///android_asset/"+getString(R.string.asset_help_name));
	}
}
