/*
 * Lets the user set up one daily alarm: its time, whether it plays, whether it speaks, how many
 * repeats and a volume level. Each setting is saved to the shared preferences file as soon as it
 * changes. Every change then calls AlarmUtils.setAlarm with the play checkbox state, which
 * reschedules or cancels the daily broadcast, so the stored values and the schedule stay in step.
 * Picking a time goes through a time dialog and then restarts the activity, so the button text is
 * rebuilt from the new stored time. Other buttons open the weekday picker and send a test playback
 * to WorkerService.
 */
package dv.artem.beep;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class AlarmActivity extends SherlockActivity {
	
	SharedPreferences prefs;
	boolean blackt;
	boolean isplay;
	boolean issound;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	static final int TIME_DIALOG_ID = 0;
    private Button alarmTimeButton;
    /**
     * Label and stored-value pairs for the volume spinner; their order must match the adapter
     * entries, because the selected position indexes this list.
     */
    ArrayList<SpinnerData> mVolumeItems;
    public TextView urlid;
    public TextView status;
    public TextView titleDo;
    public TextView titleOt;
    public TextView titleInter;
    public TextView titleS;
    public TextView titleI;
    public TextView titleR;
    CheckBox BoxP;
    CheckBox BoxS;
    boolean HChecked;
    boolean PlayChecked;
    boolean SChecked;
    Spinner repeatSpinner;
    Spinner volumeSpinner;
    boolean speak;
    int interval;
    boolean ishide;
    public static final String INTENT_SERVICE_DONE = "dv.artem.beep.SERVICE_DONE";
	public static final String INTENT_SERVICE_START = "dv.artem.beep.SERVICE_START";
    
    public static final String PREF_DO = "PREF_DOO";
	public static final String PREF_OT = "PREF_OT";
	public static final String PREF_INTERVAL = "PREF_INTERVAL";
	public static final String PREF_SYSTEM = "PREF_SYSTEM";
	public static final String PREF_YOU_SOUND = "PREF_YOU_SOUND";
	public static final String PREF_PLAY = "PREF_PLAY";
	public static final String PREF_VOLUME = "PREF_VOLUME";
	public static final String PREF_VTIME = "PREF_VTIME";
	public static final String PREF_RAZ = "PREF_RAZ";	
	public static final String PREF_VIBRA = "PREF_VIBRA";
	public static final String PREF_BEZZV = "PREF_BEZZV";
	public static final String USER_PREFERENCE = "BEEP_PREFERENCES";
  
  
  /**
   * Same menu as the other screens; ids 0 to 5 must match the cases in onOptionsItemSelected.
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
        	case 0:
        		Intent startt = new Intent(this, WorkerService.class);
	            startt.putExtra("key", "test");
	            WakeLockService.start(this, startt);
        		return true;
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
      	        // Starts another instance of this screen on top of itself.
      	        startActivity(new Intent(this, AlarmActivity.class));
      	        return true;
      		
      	}    
   
      	return false;
  }
   
  
 /**
  * Back always goes to MainActivity and closes this screen, instead of returning to whatever was
  * beneath it on the stack.
  */
 @Override
 public void onBackPressed() {
     startActivity(new Intent(this, MainActivity.class));
     finish();
 }    


  // the callback received when the user "sets" the time in the dialog
  private TimePickerDialog.OnTimeSetListener mTimeSetListener =
      new TimePickerDialog.OnTimeSetListener() {
      	
  	// Saves the picked 24-hour time and reschedules with it, keeping the current play setting. It
  	// then restarts the screen so the button shows the new time; commit is synchronous, so the new
  	// instance reads the values just written.
  	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
  		
    	      SharedPreferences.Editor editor = prefs.edit();
    	      editor.putInt("PREF_HOUR_ALARM", hourOfDay);
    	      editor.putInt("PREF_MIN_ALARM", minute);
    		  editor.commit();

    	      AlarmUtils.setAlarm(getBaseContext(), BoxP.isChecked());
    	      
    	      reload();
                
  	}
  };

  /* Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    setTheme(R.style.Theme_Sherlock);
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#800000")));
    prefs=this.getSharedPreferences( USER_PREFERENCE, Context.MODE_PRIVATE);
    blackt = prefs.getBoolean("PREF_TEMA", false);
    if (blackt==false) {
    setContentView(R.layout.mainalarm);} else {
    setContentView(R.layout.blackmainalarm);	
    }
    alarmTimeButton = (Button) findViewById(R.id.Button01);
    alarmTimeButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	showDialog(TIME_DIALOG_ID);
           
        }
    });
    
    // Defaults to 10:00 when no time is stored, the same defaults AlarmUtils and onCreateDialog
    // use.
    int hour = prefs.getInt("PREF_HOUR_ALARM", 10);
    int minute = prefs.getInt("PREF_MIN_ALARM", 0);
    String minutes=null;
    // Pads each part to two digits: hour 7 and minute 5 give "07:05".
    if(minute<10) minutes="0"+minute; else minutes=""+minute;
   	String hours=null;
   	if(hour<10) hours="0"+hour; else hours=""+hour;
   	alarmTimeButton.setText(""+hours+":"+minutes); 
	urlid=(TextView)findViewById(R.id.url);
	// Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes it respond to
	// taps.
	urlid.setText(Html.fromHtml("<a href='http://beepsite.example/android/334296'>(c) BeepSite.example</a>"));
	urlid.setMovementMethod(LinkMovementMethod.getInstance());
	
	PlayChecked = prefs.getBoolean("PREF_PLAY_ALARM", false);
    BoxP = (CheckBox)this.findViewById(R.id.checkBoxPlay);
    BoxP.setChecked(PlayChecked);
    // Toggling play stores the flag and then schedules or cancels the alarm from it; the alarm
    // receiver checks the same flag when it fires.
    BoxP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
       	 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       		  
       		  SharedPreferences.Editor editor = prefs.edit();
       	      editor.putBoolean("PREF_PLAY_ALARM", BoxP.isChecked());
       	      editor.commit();
 		  
            AlarmUtils.setAlarm(getBaseContext(), BoxP.isChecked());
       	 }
       	   });
    
    // Defaults to true when no value is stored.
    SChecked = prefs.getBoolean("PREF_SPEAK_A", true);
    BoxS = (CheckBox)this.findViewById(R.id.checkBoxS);
    BoxS.setChecked(SChecked);
    BoxS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
       	 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       		  
       		  SharedPreferences.Editor editor = prefs.edit();
       	      editor.putBoolean("PREF_SPEAK_A", BoxS.isChecked());
       	      editor.commit();
 		  
            // Rescheduling passes the play box, not the speak box, so this only refreshes the
            // existing schedule with the new stored setting.
            AlarmUtils.setAlarm(getBaseContext(), BoxP.isChecked());
       	 }
       	   });
    

    repeatSpinner = (Spinner) findViewById(R.id.spinner11);
    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_item,
            new String[] { "1", "2", "3","4","5","6" }
    ); 
    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    
    repeatSpinner.setAdapter(adapter1); 
    
    // The stored value is a spinner position (0 to 5), not a count; anything above 5 is shown as
    // position 5, which is "6".
    int raz = prefs.getInt("PREF_RAZ_ALARM", 1);
    // With no stored value, the default 1 selects the entry "2".
    if (raz>5) { raz=5;} 
    repeatSpinner.setSelection(raz);
    // A Spinner reports its initial selection to this listener once it is laid out, so opening the
    // screen also stores the position and calls setAlarm.
    repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {              
      		
      		SharedPreferences.Editor editor = prefs.edit();
    	    // Stores the position (0 to 5), not the shown count.
    	    editor.putInt("PREF_RAZ_ALARM", pos);
    	    editor.commit();
      		
      		AlarmUtils.setAlarm(getBaseContext(), BoxP.isChecked());
      		
      	}

            public void onNothingSelected(AdapterView<?> parent) {
            }
    });
    
    
    
    volumeSpinner = (Spinner) findViewById(R.id.spinner12);
    mVolumeItems = new ArrayList<SpinnerData>();
    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
              this,
              android.R.layout.simple_spinner_item,
              android.R.id.text1);
    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  
	// i is declared outside the loop because its final value, the item count, bounds the restored
	// position below.
	int i = 0;
    
		// Titles "1" to "10" are what the spinner shows; the second string is the value saved as
		// PREF_VOL_A.
		mVolumeItems.add(new SpinnerData("1","4"));
		mVolumeItems.add(new SpinnerData("2","6"));
		mVolumeItems.add(new SpinnerData("3","8"));
		mVolumeItems.add(new SpinnerData("4","10"));
		mVolumeItems.add(new SpinnerData("5","11"));
		mVolumeItems.add(new SpinnerData("6","12"));
		mVolumeItems.add(new SpinnerData("7","13"));
		mVolumeItems.add(new SpinnerData("8","14"));
		mVolumeItems.add(new SpinnerData("9","15"));
		mVolumeItems.add(new SpinnerData("10","100"));
		
	
    for (i=0; i < mVolumeItems.size(); i++) {
      SpinnerData data = mVolumeItems.get(i);
      spinnerAdapter.add(data.getTitle());
    }
    
    volumeSpinner.setAdapter(spinnerAdapter);
    
    int posItem = prefs.getInt("PREF_POS_A", 5);
    // After the loop i is 10, so any stored position above 9 falls back to 0; with nothing stored,
    // the default 5 selects "6".
    if (posItem>i-1) { posItem = 0; }
   
    volumeSpinner.setSelection(posItem);
    volumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {              
      		// pos indexes mVolumeItems, which is valid only while the adapter is filled from that
      		// list in the same order.
      		SpinnerData Sdata = mVolumeItems.get(pos);
      		String volume = Sdata.getPackage();
      		
      		// Saves both the item's value string and its position; the position is what this
      		// screen reads back to restore the selection.
      		SharedPreferences.Editor editor = prefs.edit();
    	    editor.putString("PREF_VOL_A", volume);
    	    editor.putInt("PREF_POS_A", pos);
    	    editor.commit();
      		
      		AlarmUtils.setAlarm(getBaseContext(), BoxP.isChecked());
      		
      	}

            public void onNothingSelected(AdapterView<?> parent) {
            }
    });
    
    speak=prefs.getBoolean("PREF_SPEAK_A", false);
    
    
    
    final Button wk = (Button) findViewById(R.id.week);
	wk.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	    	
	    	// Opens the weekday dialog; that activity stores the chosen days itself.
	    	Intent testw = new Intent(AlarmActivity.this, AlarmWeekActivity.class);
	    	startActivity(testw);
	    	
	    }
	});  
    
    final Button test = (Button) findViewById(R.id.buttonplay);
	test.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	    	
	    	// Sends WorkerService an intent keyed "testalarm" through WakeLockService.start, the
	    	// same path the alarm receiver uses with the key "alarm".
	    	Intent i = new Intent(AlarmActivity.this, WorkerService.class);
	        i.putExtra("key", "testalarm");
	        
	        WakeLockService.start(AlarmActivity.this, i);
	    	
	    }
	});  
    
    
  }

  /**
   * Builds the time picker for TIME_DIALOG_ID in 24-hour mode, preset from the stored time with
   * the same 10:00 default; any other id yields null. showDialog reuses a dialog within one
   * activity instance, but reload creates a new instance after each pick, so the preset is read
   * fresh.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
      switch (id) {
      case TIME_DIALOG_ID:

          // get the saved alarm time
          int hour = prefs.getInt("PREF_HOUR_ALARM", 10);
          int minute = prefs.getInt("PREF_MIN_ALARM", 0);
          
          // create a new TimePickerDialog with values you want to display
          return new TimePickerDialog(this, mTimeSetListener, hour, minute, true);
      }
      return null;
  }

 /**
  * Restarts this screen with its own launching intent so that onCreate rereads the preferences.
  * overridePendingTransition(0, 0) and FLAG_ACTIVITY_NO_ANIMATION suppress the closing and opening
  * animations, so the swap is not visible.
  */
 public void reload()
 {
 Intent mIntent = getIntent();
     overridePendingTransition(0, 0);
     mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); //без анимации

     finish();

 overridePendingTransition(0, 0);
     startActivity(mIntent);
 }
}
