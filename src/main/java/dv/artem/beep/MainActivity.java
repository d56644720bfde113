/*
 * Main settings screen. It reads values from a private SharedPreferences file, fills the
 * checkboxes, the interval field and the voice spinner, and writes each change back before calling
 * ServiceUtils.setAlarm with the current restart time. The spinner lists only voice add-on
 * packages that are installed, and stores both the package name and the list position of the
 * user's choice. Two broadcast receivers exist only between onStart and onStop, and toggle the
 * controls while a WorkerService run is active. Read-only labels show the interval, repeat count,
 * hour window and daily alarm time.
 */
package dv.artem.beep;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Options menu items 0–5 open other screens or trigger a run; the action-bar colour and the theme
 * are applied in onCreate.
 */
public class MainActivity extends SherlockActivity {

	/**
	 * Action strings that onStart filters on; an intent with either action reaches the matching
	 * receiver below.
	 */
	public static final String INTENT_SERVICE_START = "dv.artem.beep.SERVICE_START";
	public static final String INTENT_SERVICE_DONE = "dv.artem.beep.SERVICE_DONE";

	/**
	 * Name of the preferences file opened with MODE_PRIVATE in onCreate; every key below and every
	 * literal key in this class is stored there.
	 */
	public static final String USER_PREFERENCE = "BEEP_PREFERENCES";

	// Preference keys
	public static final String PREF_DO = "PREF_DOO";
	public static final String PREF_OT = "PREF_OT";
	public static final String PREF_SYSTEM = "PREF_SYSTEM";
	public static final String PREF_BEZZV = "PREF_BEZZV";
	public static final String PREF_VIBRA = "PREF_VIBRA";
	/**
	 * Stored as a string and parsed into the repeat count shown in titleR, clamped to 1..12.
	 */
	public static final String PREF_RAZ = "PREF_RAZ";
	/**
	 * Stored as a string in minutes; after parsing it is capped at 60, and text that does not
	 * parse gives 0.
	 */
	public static final String PREF_INTERVAL = "PREF_INTERVAL";
	public static final String PREF_PLAY = "PREF_PLAY";
	public static final String PREF_YOU_SOUND = "PREF_YOU_SOUND";
	public static final String PREF_VTIME = "PREF_VTIME";
	public static final String PREF_VOLUME = "PREF_VOLUME";

	boolean speak, issound;
	/**
	 * Start and end hours of the active window, defaulting to 9 and 23, capped at 24, and possibly
	 * replaced by per-weekday values.
	 */
	int ot, doo;
	ArrayList<SpinnerData> mLangItems;
	/**
	 * Minutes passed to every ServiceUtils.setAlarm call; the Enter key in the interval field
	 * updates it in place.
	 */
	int restartTime;
	public TextView urlid;
	CheckBox BoxS, BoxP;
	boolean SChecked;
	boolean PlayChecked;
	public TextView alarm;
	Spinner lspinner;
	SharedPreferences prefs;
	int iCurrentSelection;
	/**
	 * interval is copied from restartTime once in onCreate and only feeds the labels, so later
	 * edits in the field do not change it.
	 */
	int interval, intervalMain;
	ImageView titleIm;
	public TextView titleDo;
	public TextView titleOt;
	public TextView textView1;
	public TextView titleS;
	public TextView titleR;
	public TextView titleInter;
	public TextView titleI;
	public TextView status;
	/**
	 * ishide comes from PREF_HIDE and is read again in onServiceDone to decide which controls come
	 * back.
	 */
	boolean isplay, ishide, blackt;
	boolean HChecked;
	boolean playstart, playstartend;
	boolean otdo, otdoday;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		final MenuItem menu0 = menu.add(0, 0, 0, "---");
		menu0.setIcon(android.R.drawable.ic_lock_silent_mode_off);
		menu0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 1, 1, getBaseContext().getString(R.string.menu_about_title));
		menu.add(0, 2, 2, getBaseContext().getString(R.string.menu_help_title));
		menu.add(0, 3, 3, getBaseContext().getString(R.string.menu_m_title));
		menu.add(0, 4, 4, getBaseContext().getString(R.string.menu_preferences_title));
		menu.add(0, 5, 5, getBaseContext().getString(R.string.alarm));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// Starts an immediate run through WakeLockService with the same "key"="test" extra used by
		// the autostart in onCreate.
		case 0:
			Intent intent1 = new Intent(MainActivity.this, WorkerService.class);
            intent1.putExtra("key", "test");
            WakeLockService.start(this, intent1);
			break;
		case 1:
			Intent A = new Intent(this, AboutActivity.class);
			startActivity(A);
			break;
		case 2:
			Intent H = new Intent(this, HelpActivity.class);
			startActivity(H);
			break;
		case 3:
			// Opens a store search for the app's voice packages through an ACTION_VIEW intent.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("market://search?q=\"dimonvideo.beep.\""));
			startActivity(goToMarket);
			break;
		case 4:
			Intent P = new Intent(this, PreferencesActivity.class);
			startActivity(P);
			break;
		case 5:
			Intent A1 = new Intent(this, AlarmActivity.class);
			startActivity(A1);
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Shows the busy image and hides every input, including the voice spinner, while a run is in
	 * progress.
	 */
	BroadcastReceiver onServiceStart = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Views are looked up again on each broadcast; BoxS, BoxP and lspinner must already be
			// set by onCreate.
			ImageView titleIm = (ImageView) findViewById(R.id.beepbeep);
			titleIm.setVisibility(View.VISIBLE);
			final EditText editinterval = (EditText) findViewById(R.id.editinterval);
			BoxS.setVisibility(View.GONE);
			editinterval.setVisibility(View.GONE);
			BoxP.setVisibility(View.GONE);
			lspinner.setVisibility(View.GONE);
			titleInter = (TextView) findViewById(R.id.textinterval1);
			titleInter.setVisibility(View.GONE);
		}
	};

	/**
	 * Hides the busy image and always restores the spinner; the other inputs return only outside
	 * hide mode.
	 */
	BroadcastReceiver onServiceDone = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ImageView titleIm = (ImageView) findViewById(R.id.beepbeep);
			titleIm.setVisibility(View.GONE);
			// In hide mode the controls stay hidden when the service finishes, matching the state
			// set up in onCreate, which keeps only the voice spinner visible.
			lspinner.setVisibility(View.VISIBLE);
			if (!ishide) {
				BoxP.setVisibility(View.VISIBLE);
				final EditText editinterval = (EditText) findViewById(R.id.editinterval);
				BoxS.setVisibility(View.VISIBLE);
				editinterval.setVisibility(View.VISIBLE);
				titleInter = (TextView) findViewById(R.id.textinterval1);
				titleInter.setVisibility(View.VISIBLE);
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme runs before setContentView, because a theme set after the layout is inflated
		// does not affect it.
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#800000")));

		prefs = getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
		// PREF_TEMA picks between two layouts, and both must contain every view id looked up
		// below.
		blackt = prefs.getBoolean("PREF_TEMA", false);

		if (blackt == false)
			setContentView(R.layout.main);
		else
			setContentView(R.layout.blackmain);

		// -------------автозапуск-----------------------------------------------------
		playstart = prefs.getBoolean("PREF_SPEAKFIRST", false);
		// With PREF_SPEAKFIRST set, opening the screen starts a run immediately, just like menu
		// item 0.
		playstartend = prefs.getBoolean("PREF_SPEAKFIRSTEND", false);
		if (playstart == true) {
			Intent intent = new Intent(this, WorkerService.class);
			intent.putExtra("key", "test");
			WakeLockService.start(this, intent);

			// Asks whether to keep the screen open: Yes only closes the dialog, No finishes the
			// activity.
			if (playstartend == true) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder
						.setMessage(
								getBaseContext().getString(R.string.atext))
						.setCancelable(false)
						.setPositiveButton(
								getBaseContext().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								})
						.setNegativeButton(
								getBaseContext().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {

										MainActivity.this.finish();
									}
								});
				final AlertDialog alert = builder.create();
				alert.show();
				// After 5000 ms the runnable checks isShowing. If the user already answered it
				// does nothing; otherwise it dismisses the dialog and closes the activity, so
				// silence counts as No.
				final Handler handler = new Handler();
				final Runnable runnable = new Runnable() {
					public void run() {
						if (alert.isShowing()) {
							alert.dismiss();
							MainActivity.this.finish();
						}
					}
				};
				handler.postDelayed(runnable, 5000);
			}
		}
		// --------------------------------------------------------------

		ImageView titleIm = (ImageView) findViewById(R.id.beepbeep);
		// The busy image starts hidden; onServiceStart makes it visible.
		titleIm.setVisibility(View.GONE);

		textView1 = (TextView) findViewById(R.id.textView1);
		// Tapping this text opens the same preferences screen as menu item 4.
		textView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent P = new Intent(MainActivity.this,
						PreferencesActivity.class);
				startActivity(P);
			}
		});

		try {
			// Example: a stored "90" parses to 90 and is capped to 60 below; "abc" throws and
			// gives 0, which is passed to setAlarm unchanged.
			restartTime = Integer.parseInt(prefs.getString(PREF_INTERVAL, "60"));
		} catch (Exception e) {
			restartTime = 0;
		}

		if (restartTime > 60)
			restartTime = 60;
		// The alarm is set again on every creation, using the capped value.
		ServiceUtils.setAlarm(getBaseContext(), restartTime);
		interval = restartTime;

		urlid = (TextView) findViewById(R.id.url);
		urlid.setText(Html
				.fromHtml("<a href='http://beep-app.example/android/334296'>(c) beep-app.example</a>"));
		// LinkMovementMethod makes the anchor in the HTML text clickable.
		urlid.setMovementMethod(LinkMovementMethod.getInstance());

		// PREF_PLAY defaults to true, so the box starts checked on first launch.
		PlayChecked = prefs.getBoolean(PREF_PLAY, true);
		BoxP = (CheckBox) findViewById(R.id.checkBoxPlay);
		BoxP.setChecked(this.PlayChecked);
		BoxP.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// commit writes synchronously, so the new value is on disk before setAlarm runs;
				// the same pattern is used in each listener below.
				final Editor edit = prefs.edit();
				edit.putBoolean(PREF_PLAY, BoxP.isChecked()); // value to store
				edit.commit();
				ServiceUtils.setAlarm(getBaseContext(), restartTime);
			}
		});

		lspinner = (Spinner) findViewById(R.id.LSpinner);
		// mLangItems and the adapter are filled in the same order, so a spinner position indexes
		// straight into mLangItems.
		mLangItems = new ArrayList<SpinnerData>();
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, android.R.id.text1);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Entry 0 is a placeholder with an empty package, so choosing it stores "" as PREF_PAK.
		mLangItems.add(new SpinnerData(getString(R.string.installv), ""));

		// Each voice is added only if its package is installed, so the list length and the
		// positions depend on what is on the device.
		boolean isRuAppInstalled = isAppInstalled("dimonvideo.beep.ru");
		if (isRuAppInstalled)
			mLangItems
					.add(new SpinnerData("Русский голос", "dimonvideo.beep.ru"));

		boolean isRunAppInstalled = isAppInstalled("dimonvideo.beep.run");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Наталья",
					"dimonvideo.beep.run"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.ruir");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Ирина",
					"dimonvideo.beep.ruir"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.rua");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Алена",
					"dimonvideo.beep.rua"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.ruo");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Ольга",
					"dimonvideo.beep.ruo"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.rum");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Марина",
					"dimonvideo.beep.rum"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.runik");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Ника",
					"dimonvideo.beep.runik"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.ruv");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Вера",
					"dimonvideo.beep.ruv"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.ruk");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Катя",
					"dimonvideo.beep.ruk"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.rut");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Татьяна",
					"dimonvideo.beep.rut"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.rumy");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - мужской",
					"dimonvideo.beep.rumy"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.rums");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Сергей",
					"dimonvideo.beep.rums"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.rumnik");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Николай",
					"dimonvideo.beep.rumnik"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.rumvlad");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Владимир",
					"dimonvideo.beep.rumvlad"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.rumr");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Равшан",
					"dimonvideo.beep.rumr"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.kz");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Казахский", "dimonvideo.beep.kz"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.kiz");
		if (isRunAppInstalled)
			mLangItems
					.add(new SpinnerData("Киргизский", "dimonvideo.beep.kiz"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.rurob");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Робот",
					"dimonvideo.beep.rurob"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.rujul");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Русский - Юля",
					"dimonvideo.beep.rujul"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.ua");
		if (isRunAppInstalled)
			mLangItems
					.add(new SpinnerData("Украинский", "dimonvideo.beep.ua"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.ua2");
		if (isRunAppInstalled)
			mLangItems
					.add(new SpinnerData("Украинский-2", "dimonvideo.beep.ua2"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.by");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Белорусский",
					"dimonvideo.beep.by"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.en");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("English", "dimonvideo.beep.en"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.es");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Español", "dimonvideo.beep.es"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.fr");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Français", "dimonvideo.beep.fr"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.de");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Deutsch", "dimonvideo.beep.de"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.it");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Italiano", "dimonvideo.beep.it"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.ph");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Pilipino language",
					"dimonvideo.beep.ph"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.lat");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Латышский язык",
					"dimonvideo.beep.lat"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.ruhw");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Hebrew - Alexander",
					"dimonvideo.beep.ruhw"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.magyar");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Magyar - female",
					"dimonvideo.beep.magyar"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.enbr");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("British female",
					"dimonvideo.beep.enbr"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.tt");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Татарча - Шомырт",
					"dimonvideo.beep.tt"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.tt2");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Татарча", "dimonvideo.beep.tt2"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.enbrasil");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Brasil female",
					"dimonvideo.beep.enbrasil"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.cz");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Cesky", "dimonvideo.beep.cz"));

		isRunAppInstalled = isAppInstalled("dimonvideo.beep.enpl");
		if (isRunAppInstalled)
			mLangItems.add(new SpinnerData("Polish", "dimonvideo.beep.enpl"));

		// Only the titles go into the adapter; the package names stay in mLangItems for the
		// selection listener.
		for (int i = 0; i < mLangItems.size(); i++) {
			spinnerAdapter.add(mLangItems.get(i).getTitle());
		}

		lspinner.setAdapter(spinnerAdapter);

		// A saved position past the end falls back to 0; for example, saved 5 with only 3 entries
		// selects the placeholder.
		int iCurrentSelection = prefs.getInt("PREF_POS", 0);
		if (iCurrentSelection > mLangItems.size() - 1)
			iCurrentSelection = 0;
		lspinner.setSelection(iCurrentSelection);
		// The listener is attached after setSelection, and each pick stores both the package and
		// its index.
		lspinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			// called when a new value is selected
			public void onItemSelected(AdapterView<?> parent, // The
																// AdapterView
																// where the
																// click
																// happened
					View view, // The view within the AdapterView that was
								// clicked
					int pos, // The position of the view in the adapter
					long id) // The row id of the item that is selected
			{
				// The language of the selected item
				SpinnerData Sdata = mLangItems.get(pos);
				// The selected voice's package name goes to PREF_PAK, where other code can look it
				// up.
				String pckage = Sdata.getPackage();
				final Editor edit = prefs.edit();
				edit.putString("PREF_PAK", pckage);
				edit.putInt("PREF_POS", pos);
				edit.commit();
				ServiceUtils.setAlarm(getBaseContext(), restartTime);
			}

			// called when the selected item is no longer selected.
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// PREF_SPEAK defaults to false; it is read again later to force the repeat label to 1.
		SChecked = prefs.getBoolean("PREF_SPEAK", false);
		BoxS = (CheckBox) findViewById(R.id.checkBoxS);
		BoxS.setChecked(this.SChecked);
		BoxS.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				final Editor edit = prefs.edit();
				edit.putBoolean("PREF_SPEAK", BoxS.isChecked()); // value to store
				edit.commit();
				ServiceUtils.setAlarm(getBaseContext(), restartTime);
			}
		});

		final EditText editinterval = (EditText) findViewById(R.id.editinterval);
		// Keeps the soft keyboard closed when the screen opens, even though the interval field is
		// editable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Shows the capped value, so a stored "90" appears as 60.
		editinterval.setText(Integer.toString(interval),
				TextView.BufferType.EDITABLE);
		editinterval.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only an Enter key-down is consumed; every other key returns false so the
				// EditText still handles normal typing.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

					String inter = editinterval.getText().toString().trim();
					final Editor edit = prefs.edit();
					// The raw trimmed text is saved, not the capped number; for example, "75" is
					// stored as "75" while restartTime becomes 60.
					edit.putString("PREF_INTERVAL", inter);
					edit.commit();

					restartTime = 0;
					try {
						restartTime = Integer.parseInt(inter);
					} catch (Exception e) {
						restartTime = 0;
					}

					if (restartTime > 60)
						restartTime = 60;
					// The alarm is set again with the new minutes, but the interval label keeps
					// its old value until the screen is created again.
					ServiceUtils.setAlarm(getBaseContext(), restartTime);
					return true;
				}

				return false;
			}
		});

		// Hide mode removes the interval field, both checkboxes and the interval title, leaving
		// the spinner visible.
		ishide = prefs.getBoolean("PREF_HIDE", false);
		if (ishide == true) {
			editinterval.setVisibility(View.GONE);
			BoxP.setVisibility(View.GONE);
			BoxS.setVisibility(View.GONE);
			lspinner.setVisibility(View.VISIBLE);
			titleInter = (TextView) findViewById(R.id.textinterval1);
			titleInter.setVisibility(View.GONE);
		}

		// ---------Текущая ВЕРСИЯ---------
		PackageInfo pInfo = null;// получаем версию приложения
		try {
			// Looks up this app's own package to get its versionCode.
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		int versionCode = pInfo.versionCode;

		// show the changelog once per new version
		int lastVersion = prefs.getInt("Version", 0);
		if (lastVersion < versionCode) {
			final Editor edit1 = prefs.edit();
			edit1.putInt("Version", versionCode);
			edit1.commit();
			displayChangeLog();
		}
		// ---------Текущая ВЕРСИЯ---------

		try {
			// Unparseable text falls back to the same 9 and 23 used as defaults.
			ot = Integer.parseInt(prefs.getString("PREF_OT", "9"));
		} catch (NumberFormatException e) {
			ot = 9;
		}
		try {
			doo = Integer.parseInt(prefs.getString("PREF_DOO", "23"));
		} catch (NumberFormatException e) {
			doo = 23;
		}
		// Repeat count from PREF_RAZ, default "1", clamped further down.
		int v = Integer.parseInt(prefs.getString(PREF_RAZ, "1"));
		speak = prefs.getBoolean("PREF_SPEAK", false);
		issound = prefs.getBoolean(PREF_YOU_SOUND, true);

		otdo = prefs.getBoolean("PREF_OTDO", false);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so keys such as PREF_OT_2 hold
		// Monday's hours.
		final int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		otdoday = prefs.getBoolean("PREF_OTDO_" + day, false);
		// The per-day window applies only when both the global flag and that day's flag are on; a
		// missing per-day key falls back to the general value.
		if (otdo && otdoday) {
			try {
				ot = Integer.parseInt(prefs.getString("PREF_OT_" + day,
						String.valueOf(ot)));
			} catch (NumberFormatException e) {
				ot = 9;
			}
			try {
				doo = Integer.parseInt(prefs.getString("PREF_DOO_" + day,
						String.valueOf(doo)));
			} catch (NumberFormatException e) {
				doo = 23;
			}
		}

		// Values above 12 become 12 and 0 becomes 1; hours above 24 become 24.
		if (v > 12)
			v = 12;
		if (v == 0)
			v = 1;
		if (doo > 24)
			doo = 24;
		if (ot > 24)
			ot = 24;

		// With speaking enabled the label always shows 1, whatever PREF_RAZ holds.
		if (speak == true)
			v = 1;

		titleI = (TextView) findViewById(R.id.interval);
		titleI.setText(String.valueOf(interval) + " min.");
		titleR = (TextView) findViewById(R.id.raztext);
		titleR.setText(String.valueOf(v));
		titleOt = (TextView) findViewById(R.id.ottext);
		titleOt.setText(String.valueOf(ot));
		titleDo = (TextView) findViewById(R.id.dootext);
		titleDo.setText(String.valueOf(doo));
		int hour = 0, minut = 0;
		String hourr = "--", minutt = "--";
		// Without the daily alarm the label reads "--:--".
		final boolean playAlarm = prefs.getBoolean("PREF_PLAY_ALARM", false);
		if (playAlarm == true) {
			// Stored alarm defaults to 10:00; single digits get a leading zero, so hour 7 and
			// minute 5 show as "07:05".
			hour = prefs.getInt("PREF_HOUR_ALARM", 10);
			minut = prefs.getInt("PREF_MIN_ALARM", 0);
			if (minut < 10)
				minutt = "0" + minut;
			else
				minutt = minut + "";

			if (hour < 10)
				hourr = "0" + hour;
			else
				hourr = hour + "";
		}
		alarm = (TextView) findViewById(R.id.alarm);
		alarm.setText(hourr + ":" + minutt);
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(onServiceStart,
				new IntentFilter(INTENT_SERVICE_START));
		registerReceiver(onServiceDone, new IntentFilter(INTENT_SERVICE_DONE));
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			unregisterReceiver(onServiceStart);
		} catch (IllegalArgumentException e) {
		}

		try {
			unregisterReceiver(onServiceDone);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Returns true only when getPackageInfo finds the package; NameNotFoundException means it is
	 * absent.
	 */
	private boolean isAppInstalled(String uri) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Inflates the changelog layout into a dialog; the OK button's listener is empty, so pressing
	 * it only closes the dialog.
	 */
	private void displayChangeLog() {

		final View changeLogView = LayoutInflater.from(this).inflate(
				R.layout.changelog_view, null);

		new AlertDialog.Builder(this).setTitle("beep-app.example").setIcon(
				android.R.drawable.ic_menu_info_details).setView(
				changeLogView).setNegativeButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog,
							final int whichButton) {

					}
				}).show();
	}
}
