/*
 * Shows the about screen: it picks a light or dark layout from the stored theme flag, fills the
 * version label from the package's version name, and loads a bundled HTML asset into a transparent
 * WebView. The action bar menu is the same set of navigation items the other screens build, and a
 * choice is dispatched by the numeric ids given when the menu is built.
 */
package dv.artem.beep;

import android.content.Context;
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

public class AboutActivity extends SherlockActivity {
	
	/**
	 * Name of the shared preferences file; the other classes here use the same name, so they all
	 * read and write one store.
	 */
	public static final String USER_PREFERENCE = "BEEP_PREFERENCES";
	
    SharedPreferences prefs;
    
    /**
     * Ids 0 to 5 added here are the cases matched in onOptionsItemSelected, so adding or
     * renumbering an item means changing both places. Item 0 is the only one forced into the
     * action bar as an icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    MenuItem menu0 = menu.add(0, 0, 0, "---");{
	    	menu0.setIcon(android.R.drawable.ic_lock_silent_mode_off);
            menu0.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_ALWAYS);
	    }
      	menu.add(0, 1, 1, getBaseContext().getString(R.string.menu_about_title));
      	menu.add(0, 2, 2, getBaseContext().getString(R.string.menu_help_title));
      	menu.add(0, 3, 3, getBaseContext().getString(R.string.menu_m_title));
      	menu.add(0, 4, 4, getBaseContext().getString(R.string.menu_preferences_title));
      	menu.add(0, 5, 5, getBaseContext().getString(R.string.alarm));
      	return true;
    }
  
    public boolean onOptionsItemSelected(MenuItem item) {
      	switch (item.getItemId()) {
        	// Item 0 sends WorkerService an intent with key "test" through WakeLockService.start
        	// rather than starting the service directly.
        	case 0:
        		Intent startt = new Intent(this, WorkerService.class);
	            startt.putExtra("key", "test");
	            WakeLockService.start(this, startt);
        		return true;
        	// Opens a fresh copy of this same screen on top of the current one.
        	case 1:
      	        startActivity(new Intent(this, AboutActivity.class));
      	        return true;
      		case 2:
      	        startActivity(new Intent(this, HelpActivity.class));
      	        return true;
        	case 3:
        		Intent goToMarket = new Intent(Intent.ACTION_VIEW) 
    		    .setData(Uri.parse("market://search?q=\"example.beep.\""));
        		startActivity(goToMarket);
        		return true;
        	case 4:
      	        startActivity(new Intent(this, PreferencesActivity.class));
      	        return true;
        	case 5:
      	        startActivity(new Intent(this, AlarmActivity.class));
      	        return true;
      		
      	}    
   
      	// Unknown ids return false so the framework can handle them.
      	return false;
  }

  /* Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // picks it up.
        setTheme(R.style.Theme_Sherlock);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#800000")));
        prefs=this.getSharedPreferences( USER_PREFERENCE, Context.MODE_PRIVATE);  
        // PREF_TEMA true selects the dark layout; a missing key means the light one.
        boolean blackt = prefs.getBoolean("PREF_TEMA", false);
        if (blackt==false) {
        setContentView(R.layout.about);} else {
        setContentView(R.layout.blackabout);	
        }
        PackageInfo packageInfo = null;
        try { packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
        String versionName = packageInfo.versionName;
        TextView messageText = (TextView)findViewById(R.id.title_version); 
        messageText.setText(versionName); 
        
        // The close button only finishes, which returns to the previous screen on the stack.
        final Button closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
        
        WebView wvBrowser=
        		(WebView)findViewById(R.id.webview);
        		wvBrowser.getSettings().setSupportZoom(false);
        		// Transparent, so the page shows over the layout background.
        		wvBrowser.setBackgroundColor(Color.TRANSPARENT);
        		// The asset name comes from a string resource, so each locale can point at its own
        		// page.
        		wvBrowser.
        		loadUrl("file:///android_asset/"+getString(R.string.asset_about_name));
		  
  }
  
}
