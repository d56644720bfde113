/*
 * Shows a multi-choice dialog of the seven weekdays, Monday first, each pre-checked from its
 * stored flag, which defaults to on. Ticking a day only changes an in-memory array. Pressing Ok
 * writes all seven flags in one commit and closes the activity.
 */
package dv.artem.beep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.text.DateFormatSymbols;

public class AlarmWeekActivity extends Activity {
	
	SharedPreferences prefs;
	public static final String USER_PREFERENCE = "BEEP_PREFERENCES";
	/**
	 * One boolean key per weekday; the array positions in Weeks follow this Monday-to-Sunday
	 * order.
	 */
	public static final String PREF_MONDAY="PREF_MONDAY_ALARM";
    public static final String PREF_TUESDAY="PREF_TUESDAY_ALARM";
	public static final String PREF_WEDNESDAY="PREF_WEDNESDAY_ALARM";
	public static final String PREF_THURSDAY="PREF_THURSDAY_ALARM";
	public static final String PREF_FRIDAY="PREF_FRIDAY_ALARM";
	public static final String PREF_SATURDAY="PREF_SATURDAY_ALARM";
	public static final String PREF_SUNDAY="PREF_SUNDAY_ALARM";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		prefs=this.getSharedPreferences( USER_PREFERENCE, Context.MODE_PRIVATE);
		Weeks();

	}
	
	private void Weeks(){
	    // getWeekdays returns eight entries indexed by the Calendar day constants, from 1 for
	    // Sunday to 7 for Saturday, with index 0 unused. The next line reorders the names so
	    // Sunday comes last, in the locale's language.
	    String[] items=new DateFormatSymbols().getWeekdays();
	    final String[] value = new String[] { items[2], items[3], items[4], items[5], items[6], items[7], items[1]};
	    // Shared by the dialog listener and the Ok button; position n here must match position n
	    // in value and the key written from checked[n].
	    final boolean[] checked = new boolean[]{
	    		prefs.getBoolean(PREF_MONDAY, true), 
	    		prefs.getBoolean(PREF_TUESDAY, true),
	    		prefs.getBoolean(PREF_WEDNESDAY, true),
	    		prefs.getBoolean(PREF_THURSDAY, true),
	    		prefs.getBoolean(PREF_FRIDAY, true), 
	    		prefs.getBoolean(PREF_SATURDAY, true), 
	    		prefs.getBoolean(PREF_SUNDAY, true)
	    };
	    // исходное построение диалога
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.weeks);
	    // Ok is the only button and saves the whole array, so days the user never touched are
	    // written back unchanged.
	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) {
		    	  SharedPreferences.Editor editor = prefs.edit();
			      
			      editor.putBoolean(PREF_MONDAY, checked[0]);
			      editor.putBoolean(PREF_TUESDAY, checked[1]);
			      editor.putBoolean(PREF_WEDNESDAY, checked[2]);
			      editor.putBoolean(PREF_THURSDAY, checked[3]);
			      editor.putBoolean(PREF_FRIDAY, checked[4]);
			      editor.putBoolean(PREF_SATURDAY, checked[5]);
			      editor.putBoolean(PREF_SUNDAY, checked[6]);
			      
			      editor.commit();
		    	  
		    	  AlarmWeekActivity.this.finish();
		      }
		    });
	    builder.setMultiChoiceItems(value, checked,
	        new DialogInterface.OnMultiChoiceClickListener(){
	          public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	        	  
	        	  // Only updates the array; nothing is stored until Ok is pressed.
	        	  checked[which] = isChecked;
	
	          }
	        });
	    AlertDialog alert = builder.create();
	    alert.show();
	  }

}
