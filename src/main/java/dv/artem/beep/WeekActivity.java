/*
 * Shows a multi-choice dialog of the seven weekdays, Monday first. On Ok it writes each tick to
 * its PREF_ day key in BEEP_PREFERENCES and closes the screen. Days never saved start ticked. The
 * checked array is shared by the dialog and both listeners, and it holds all state between opening
 * and Ok, so closing the dialog without Ok writes nothing.
 */
package dv.artem.beep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.text.DateFormatSymbols;

public class WeekActivity extends Activity {

	public static final String USER_PREFERENCE = "BEEP_PREFERENCES";
	SharedPreferences prefs;
	public static final String PREF_SUNDAY = "PREF_SUNDAY";
	public static final String PREF_MONDAY = "PREF_MONDAY";
	public static final String PREF_TUESDAY = "PREF_TUESDAY";
	public static final String PREF_WEDNESDAY = "PREF_WEDNESDAY";
	public static final String PREF_THURSDAY = "PREF_THURSDAY";
	public static final String PREF_FRIDAY = "PREF_FRIDAY";
	public static final String PREF_SATURDAY = "PREF_SATURDAY";

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);
		prefs = getSharedPreferences(USER_PREFERENCE,
				Activity.MODE_PRIVATE);
		Weeks();
	}
	 

	private void Weeks() {
		// getWeekdays is indexed by the Calendar constants, Sunday=1 to Saturday=7 with index 0
		// empty, so taking 2 to 7 and then 1 gives Monday through Sunday.
		String[] weekdays = new DateFormatSymbols().getWeekdays();
		String[] values = { weekdays[2], weekdays[3], weekdays[4],
				weekdays[5], weekdays[6], weekdays[7], weekdays[1] };		
		
		
		// Each position must match the same position in values and in the Ok handler, which writes
		// checked[0] to Monday and so on through checked[6] to Sunday.
		boolean[] checked = {
				prefs.getBoolean(PREF_MONDAY, true),
				prefs.getBoolean(PREF_TUESDAY, true),
				prefs.getBoolean(PREF_WEDNESDAY, true),
				prefs.getBoolean(PREF_THURSDAY, true),
				prefs.getBoolean(PREF_FRIDAY, true),
				prefs.getBoolean(PREF_SATURDAY, true),
				prefs.getBoolean(PREF_SUNDAY, true)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.weeks);
		  builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		  {
		  public void onClick(DialogInterface dialog, int whichButton)
		  {
		  	SharedPreferences.Editor editor = prefs.edit();		    
		    editor.putBoolean(PREF_MONDAY, checked[0]);
		    editor.putBoolean(PREF_TUESDAY, checked[1]);
		    editor.putBoolean(PREF_WEDNESDAY, checked[2]);
		    editor.putBoolean(PREF_THURSDAY, checked[3]);
		    editor.putBoolean(PREF_FRIDAY, checked[4]);
		    editor.putBoolean(PREF_SATURDAY, checked[5]);
		    editor.putBoolean(PREF_SUNDAY, checked[6]);
		    editor.commit();
			finish();  
			   
		  }
		  });
		// The dialog shows the current ticks from checked, and each toggle writes back to the same
		// slot. For example, unticking the third row sets checked[2], which is Wednesday, to
		// false.
		builder.setMultiChoiceItems(values, checked,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						checked[which] = isChecked;
					}					
				});
		
		final AlertDialog alert = builder.create();
		alert.show();
	}

}
