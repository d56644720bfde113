/*
 * The activity is the app's only screen and switches between a list of stored alarms and an editor
 * for one alarm in the same window. onCreate applies the theme, moves legacy preference keys into
 * stored alarms once, seeds a default alarm on first launch and wires up the list. The field alarm
 * selects the mode: null shows the list, non-null shows the editor. openEditor inflates the editor
 * into scrollView when it is empty, and showAlarmList empties it again and resets alarm. Clicks,
 * check changes and menu picks are handed to helper runnables 100 ms later, and a rate-prompt
 * counter in preferences advances each time the activity is destroyed.
 */
package dv.artem.beep;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dv.artem.beep.alarm.Alarm;
import dv.artem.beep.alarm.AlarmScheduler;
import dv.artem.beep.alarm.AlarmStore;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Main is the click and checked-change listener for every editor row and toggle. Its
 * package-private fields are read and written by the helper classes that receive a Main reference,
 * such as the adapter, receiver, action mode callback and runnables.
 */
public class Main extends ActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Joined summaries put this after every item, and the last copy is then cut off by taking a
	 * substring shorter by separator.length().
	 */
	private final String			separator			= ", ";
	/**
	 * Set to this in onCreate.
	 */
	ActionBarActivity				activity;
	private Resources				resources;
	private SharedPreferences		prefs;
	/**
	 * A single editor is shared by the rate-state setters. Each put is followed by commit, so the
	 * write is finished before the call returns.
	 */
	SharedPreferences.Editor		prefsEditor;
	/**
	 * Read once from App in onCreate. It selects the theme, the status bar color, the stroke
	 * visibility and every color below.
	 */
	private boolean					darkTheme			= false;
	/**
	 * The colors are resolved in onCreate from a dark or light resource pair. The editor uses
	 * colorText for values and colorAccent for titles and checkbox labels.
	 */
	int								colorText;
	int								colorAccent;
	int								colorHeader;
	int								colorDivider;
	private int						colorBackground;
	ListView						listView;
	AlarmListAdapter				adapter;
	private BroadcastReceiver		receiver;
	/**
	 * Non-null only while a multi-selection is running. closeActionMode finishes the mode, and the
	 * callback clears this field through clearActionMode.
	 */
	ActionMode						actionMode;
	ActionMode.Callback				actionModeCallback	= new ActionModeCallback(this);
	/**
	 * Holds Alarm objects returned by AlarmStore.get, not list indexes. toggleSelection tests
	 * membership with contains and remove.
	 */
	ArrayList						selectedAlarms		= new ArrayList();
	ScrollView						scrollView;

	/**
	 * Null means the list is showing. Otherwise this is the alarm being edited, built fresh by
	 * openEditor; an id of -1 marks a new alarm that is not yet stored.
	 */
	Alarm							alarm;
	int								selectedIndex		= -1;
	/**
	 * onPause dismisses this dialog and sets the field back to null.
	 */
	AlertDialog						dialog;
	ActionBar						actionBar;
	CheckBox						checkEnabled, checkVibrate, checkSilent, checkFade, checkSnooze;
	TextToSpeech					tts;
	ArrayList						tempAlarms;
	ArrayList						savedAlarms;
	int								pendingCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before anything else runs, because the preference lookup below and the later
		// system-service calls go through App.context.
		App.context = getApplicationContext();
		darkTheme = App.isDarkTheme();
		// The theme must be set before setContentView so the inflated layout uses the chosen
		// style.
		setTheme(darkTheme ? R.style.Theme_BeepDark : R.style.Theme_BeepLight);
		setContentView(R.layout.main);
		
		View actionBarStroke = findViewById(R.id.stroke);
		actionBarStroke.setVisibility(darkTheme ? View.GONE : View.VISIBLE );
		
		// setStatusBarColor exists only from Lollipop on. The window also needs
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS before it will paint the status bar itself.
		if (darkTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.darkStatusBar));
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(App.context);
		prefsEditor = prefs.edit();
		activity = this;

		resources = getResources();
		colorAccent = resources.getColor(darkTheme ? R.color.darkAccent : R.color.lightAccent);
		colorText = resources.getColor(darkTheme ? R.color.darkText : R.color.lightText);
		colorHeader = resources
				.getColor(darkTheme ? R.color.darkHeader : R.color.lightHeader);
		colorDivider = resources.getColor(darkTheme ? R.color.darkDivider
				: R.color.lightDivider);
		colorBackground = resources.getColor(darkTheme ? R.color.darkBackground
				: R.color.lightBackground);

		actionBar = getSupportActionBar();
		actionBar.setElevation(0);

		// Convert if old version
		if (prefs.getBoolean("OLD_VERSION", true)) {
			if (prefs.getInt("START0", -1) != -1
					|| prefs.getString("ALARM_START", "").length() != 0) {
				// Legacy start/stop alarm
				Alarm a = new Alarm();
				// A value of -1 means the legacy key was never set. DELAY0 falls back to 60, and
				// every other field keeps the new Alarm's default.
				a.startHour = prefs.getInt("START0", -1);
				a.stopHour = prefs.getInt("STOP0", -1);
				a.delay = prefs.getInt("DELAY0", 60);
				// The interval alarm is stored and scheduled only when both its start and its stop
				// hour exist.
				if (a.startHour != -1 && a.stopHour != -1) {
					AlarmStore.save(a);
					AlarmScheduler.schedule(a);
				}

				// Legacy single-time alarm
				Alarm b = new Alarm();
				b.enabled = true;
				b.startHour = b.startMinute = -1;
				// Legacy "H:M" text such as "7:30" splits into two parts, giving startHour 7 and
				// startMinute 30. Any other number of parts, or a part that fails to parse, leaves
				// -1, and the alarm is skipped.
				String[] ss = prefs.getString("ALARM_START", "").split(":");
				if (ss.length == 2) {
					try {
						b.startHour = Integer.parseInt(ss[0]);
					} catch (Throwable t) {}
					try {
						b.startMinute = Integer.parseInt(ss[1]);
					} catch (Throwable t) {}
				}
				if (b.startHour != -1 && b.startMinute != -1) {
					AlarmStore.save(b);
					AlarmScheduler.schedule(b);
				}

				// Prevent repeat
				prefs.edit().clear().commit();
			}
		}
		// After a migration, clear() has wiped every key, including RATE_APP2 and MAIN_EVERY. So
		// this write stops the migration from running again, and the first-launch block below runs
		// next.
		prefs.edit().putBoolean("OLD_VERSION", false).commit();

		// A MAIN_EVERY of 0 means first launch, or preferences cleared by the migration. The block
		// records the time, reschedules all stored alarms and creates one default alarm if the
		// store is empty.
		if (prefs.getLong("MAIN_EVERY", 0) == 0) {
			prefsEditor.putLong("MAIN_EVERY", System.currentTimeMillis()).commit();
			AlarmScheduler.scheduleAll();
			if (AlarmStore.count() == 0) {
				Alarm a = new Alarm();
				AlarmStore.save(a);
				AlarmScheduler.schedule(a);
			}
		}

		// State 8 is reached only through the counter in onDestroy. A saved rating above 3 makes
		// getRateState return 9, so the prompt is not shown in that case.
		if (getRateState() == 8)
			new RateDialog(this, R.string.rate_app).build().show();

		// Correct background
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		scrollView.setBackgroundColor(colorBackground);

		// Prepare for editor
		weekdayNames = DateFormatSymbols.getInstance().getShortWeekdays();
		// The locale's default pattern decides the clock style. A pattern like "M/d/yy h:mm a"
		// contains 'h' and selects "h:mm a", while "dd.MM.yy HH:mm" has only 'H' and selects
		// "HH:mm".
		use12Hour = new SimpleDateFormat().toLocalizedPattern().contains("h");
		timeFormat = new SimpleDateFormat(use12Hour ? "h:mm a" : "HH:mm");
		// One Calendar is reused by bindFields for every time it formats. Only the hour and minute
		// are set, so the date part stays at the moment of creation.
		calendar = Calendar.getInstance();
		// This is a scratch builder that bindFields reuses for each joined summary, not only for
		// the days.
		daysBuilder = new StringBuilder(0);
		daysString = new String();

		// Prepare for list
		listView = (ListView) findViewById(R.id.list_view);
		adapter = new AlarmListAdapter(this);
		// The receiver is created once here. It is registered in onResume and unregistered in
		// onPause, so it hears broadcasts only while the activity is in the foreground.
		receiver = new UpdateReceiver(this);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(colorBackground);
		listView.setDivider(new ColorDrawable(colorDivider));
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		// The activity starts in list mode. alarm is still null here, so showAlarmList skips the
		// menu refresh.
		showAlarmList();

		new Handler().postDelayed(new RefreshRunnable(this), 100);
	}

	@Override
	public void onDestroy() {
		// The rate counter works like this. State 0 becomes 1. States 1 to 6 go up by one per
		// destroy, unless the app was updated more than 432000000 ms (5 × 86400000) ago, in which
		// case they jump to 7 and then become 8. States 8 and 9 stay as they are.
		int r = getRateState();
		if (r > 0 && r < 7) {
			// Five days after the last update
			try {
				// If the package lookup fails, the exception is swallowed and the counter just
				// advances by one.
				if (System.currentTimeMillis()
						- App.context.getPackageManager().getPackageInfo(App.context.getPackageName(), 0).lastUpdateTime
						> 432000000L)
					r = 7;
			} catch (Throwable t) {}
		}
		if (r < 8)
			setRateState(r + 1);
		
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu is rebuilt so its check states, such as notifications and battery optimization,
		// show settings that may have changed while the activity was away.
		invalidateOptionsMenu();
		adapter.notifyDataSetChanged();
		// This must stay paired with the unregister call in onPause. Unregistering a receiver that
		// was never registered throws.
		registerReceiver(receiver, new IntentFilter("dimonvideo.beep."));
	}

	@Override
	public void onPause() {
		// Any open dialog is dismissed on pause, so it is not left attached to a window that is
		// going away.
		unregisterReceiver(receiver);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back first ends a running selection mode, then leaves the editor, and only after both
		// finishes the activity.
		if (!closeActionMode() && !handleBack())
			super.onBackPressed();
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent e) {
		// A long press of back is treated as a normal back and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyLongPress(keyCode, e);
	}

	/**
	 * The action mode callback calls this when its mode ends, so that toggleSelection starts a new
	 * mode on the next selection.
	 */
	static void clearActionMode(Main main) {
		main.actionMode = null;
	}

	/**
	 * The state runs 0 for untouched, 1 to 8 for the counter and 9 for done. A stored rating above
	 * 3.0 reports 9 whatever the counter holds.
	 */
	private int getRateState() {
		if (prefs.getFloat("MAIN_APP2", 0) > 3.0F)
			return 9;
		return prefs.getInt("RATE_APP2", 0);
	}

	static void markRated(Main main) {
		main.setRateState(9);
	}

	private void setRateState(int state) {
		prefsEditor.putInt("RATE_APP2", state).commit();
	}

	/**
	 * The rating is stored as a float. Any value above 3.0 makes getRateState report 9.
	 */
	static void saveRating(Main main, float rating) {
		main.prefsEditor.putFloat("MAIN_APP2", rating).commit();
	}

	/**
	 * The keyboard is hidden using scrollView's window token while the view is still attached.
	 * Removing the editor views leaves scrollView with no children, so the next openEditor
	 * inflates and binds a fresh copy.
	 */
	final void showAlarmList() {
		InputMethodManager inputMethodManager = (InputMethodManager) App.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);

		scrollView.setVisibility(View.GONE);
		scrollView.removeAllViews();
		listView.setVisibility(View.VISIBLE);

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeAsUpIndicator(null);
		actionBar.setTitle(R.string.alarms);
		// The menu and the list are refreshed only when leaving the editor, because the menu
		// content depends on whether alarm is null.
		if (alarm != null) {
			alarm = null;
			invalidateOptionsMenu();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// R.string.action_add is the default item for a new alarm, whose id is -1.
		int id = R.string.action_add;

		// Item ids reuse resource ids, so the runnable started by onOptionsItemSelected can
		// dispatch on them. The submenu headers use id 0, which onOptionsItemSelected passes to
		// the superclass.
		if (alarm == null) {

			// New alarm
			menu.add(0, R.drawable.ic_add, 0, R.string.action_add)
					.setIcon(R.drawable.ic_add)
					.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// Main menu
			SubMenu subMenu = menu.addSubMenu(0, 0, 0, null);
			subMenu.setIcon(R.drawable.ic_settings);
			subMenu.getItem().setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// Each check state mirrors an App setting. Notifications shows as checked when they
			// are not switched off.
			subMenu.add(0, R.string.notifications, 0,
					App.getText(R.string.notifications) + "   ").setCheckable(true)
					.setChecked(!App.isNotificationsOff());
			subMenu.add(0, R.string.fullscreen, 0,
					App.getText(R.string.fullscreen) + "   ").setCheckable(true)
					.setChecked(App.isFullScreen());
			subMenu.add(0, R.string.dark_theme, 0,
					App.getText(R.string.dark_theme) + "   ").setCheckable(true)
					.setChecked(App.isDarkTheme());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				subMenu.add(0, R.string.wake_lock, 0,
						App.getText(R.string.wake_lock) + "   ").setCheckable(true)
						.setChecked(App.isWakeLockEnabled());
			}
			// isIgnoringBatteryOptimizations needs API 23. The item is checked while the
			// optimization still applies, and any failure in this block simply leaves the item
			// out.
			if (Build.VERSION.SDK_INT >= 23) {
				try {
					PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
					boolean ignoringBatteryOptimizations = powerManager
							.isIgnoringBatteryOptimizations(getPackageName());
					subMenu.add(0, R.string.battery_optimization, 0, App
							.getText(R.string.battery_optimization) + "   ")
							.setCheckable(true)
							.setChecked(!ignoringBatteryOptimizations);

				} catch (Throwable x) {}
			}

			// Help menu
			SubMenu helpSubMenu = menu.addSubMenu(0, 0, 0, null);
			helpSubMenu.setIcon(R.drawable.ic_help);
			helpSubMenu.getItem().setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
			helpSubMenu
					.add(0, R.string.battery_optimization_detail, 0, R.string.battery_optimization_detail);
			helpSubMenu.add(0, R.string.rate_app, 0, R.string.rate_app);
			helpSubMenu.add(0, R.string.about, 0, R.string.about);

		} else {

			// Edit alarm
			if (alarm.id != -1)
				id = alarm.active ? R.string.action_cancel : R.string.action_schedule;
			// An existing alarm offers Cancel when it is active and Schedule when it is not. A new
			// alarm keeps the Add label.
			menu.add(0, id, 0, id).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, R.string.action_discard, 0, "  " + App.getText(R.string.action_discard)
					+ "  ").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Resource ids are positive, so every item added with one is run 100 ms later by
		// MenuActionRunnable. Submenu headers (id 0) fall through to the superclass.
		if (item.getItemId() > 0) {
			new Handler().postDelayed(new MenuActionRunnable(this, item), 100);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * An index of -1 opens a new alarm with default values. Any other index fills a fresh Alarm
	 * from the stored alarm's snapshot, so the editor never works on the stored instance itself.
	 */
	static void openEditor(Main main, int index) {
		main.alarm = new Alarm();
		if (index != -1)
			main.alarm.restore(AlarmStore.get(index).snapshot());

		// Build the editor views only once
		if (main.scrollView.getChildCount() == 0) {
			// The layout is inflated without a parent and added to scrollView only after all
			// lookups and wiring are done.
			View view = main.getLayoutInflater().inflate(2130903074, null);
			// Each SettingRow wraps one top-level section container. updateToggles later switches
			// some of these sections active or inactive.
			main.rowLabel = new SettingRow((LinearLayout) view.findViewById(2131165288));
			main.rowStart = new SettingRow((LinearLayout) view.findViewById(2131165298));
			main.rowSoundDetails = new SettingRow((LinearLayout) view.findViewById(2131165302));
			main.rowRepeatDetails = new SettingRow((LinearLayout) view.findViewById(2131165309));
			main.rowDelay = new SettingRow((LinearLayout) view.findViewById(2131165337));
			main.rowStop = new SettingRow((LinearLayout) view.findViewById(2131165338));
			main.rowDaysDetails = new SettingRow((LinearLayout) view.findViewById(2131165348));
			main.rowDuration = new SettingRow((LinearLayout) view.findViewById(2131165316));
			main.rowCount = new SettingRow((LinearLayout) view.findViewById(2131165317));
			main.rowTimeDetails = new SettingRow((LinearLayout) view.findViewById(2131165330));
			main.rowWeekly = new SettingRow((LinearLayout) view.findViewById(2131165355));
			main.rowVolume = new SettingRow((RelativeLayout) view.findViewById(2131165378));
			main.rowFadeDetails = new SettingRow((LinearLayout) view.findViewById(2131165382));
			main.rowTone = new SettingRow((LinearLayout) view.findViewById(2131165368));

			main.checkEnabled = (CheckBox) view.findViewById(2131165295);
			main.checkVibrate = (CheckBox) view.findViewById(2131165334);
			main.checkSilent = (CheckBox) view.findViewById(2131165313);
			main.checkFade = (CheckBox) view.findViewById(2131165352);
			main.checkSnooze = (CheckBox) view.findViewById(2131165379);
			// Start inverted; updateToggles() sets the real states afterwards
			main.checkEnabled.setChecked(!main.alarm.enabled);
			main.checkVibrate.setChecked(!main.alarm.vibrate);
			main.checkSilent.setChecked(!main.alarm.silent);
			main.checkFade.setChecked(!main.alarm.fade);
			main.checkSnooze.setChecked(!main.alarm.snooze);
			// The listeners are attached only after the inverted values are set. The later
			// updateToggles call then changes every box and fires onCheckedChanged once for each
			// of them.
			main.checkEnabled.setOnCheckedChangeListener(main);
			main.checkVibrate.setOnCheckedChangeListener(main);
			main.checkSilent.setOnCheckedChangeListener(main);
			main.checkFade.setOnCheckedChangeListener(main);
			main.checkSnooze.setOnCheckedChangeListener(main);
			((TextView) view.findViewById(2131165297)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165336)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165315)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165354)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165381)).setTextColor(main.colorAccent);

			// The layout around each checkbox is clickable too. Taps on it reach onClick, which
			// receives the layout as its view.
			main.toggleEnabled = (LinearLayout) view.findViewById(2131165296);
			main.toggleVibrate = (LinearLayout) view.findViewById(2131165335);
			main.toggleSilent = (LinearLayout) view.findViewById(2131165314);
			main.toggleFade = (LinearLayout) view.findViewById(2131165353);
			main.toggleSnooze = (LinearLayout) view.findViewById(2131165380);
			main.toggleEnabled.setOnClickListener(main);
			main.toggleVibrate.setOnClickListener(main);
			main.toggleSilent.setOnClickListener(main);
			main.toggleFade.setOnClickListener(main);
			main.toggleSnooze.setOnClickListener(main);

			// LabelWatcher receives every text change made in the label field.
			main.labelEdit = (EditText) view.findViewById(2131165389);
			main.labelEdit.setTextColor(main.colorAccent);
			main.labelEdit.addTextChangedListener(new LabelWatcher(main));

			// bindFields fills these value views, and all of them use the theme's text color.
			main.startTimeText = (TextView) view.findViewById(2131165287);
			main.stopTimeText = (TextView) view.findViewById(2131165291);
			main.delayText = (TextView) view.findViewById(2131165294);
			main.daysText = (TextView) view.findViewById(2131165284);
			main.soundText = (TextView) view.findViewById(2131165301);
			main.durationText = (TextView) view.findViewById(2131165305);
			main.repeatCountText = (TextView) view.findViewById(2131165308);
			main.intervalText = (TextView) view.findViewById(2131165312);
			main.oneShotText = (TextView) view.findViewById(2131165341);
			main.vibrateLengthText = (TextView) view.findViewById(2131165344);
			main.vibrateCountText = (TextView) view.findViewById(2131165347);
			main.vibratePauseText = (TextView) view.findViewById(2131165351);
			main.silentOptionText = (TextView) view.findViewById(2131165320);
			main.messageText = (TextView) view.findViewById(2131165323);
			main.anyNoteText = (TextView) view.findViewById(2131165326);
			main.silentCountText = (TextView) view.findViewById(2131165329);
			main.silentPauseText = (TextView) view.findViewById(2131165333);
			main.noteText = (TextView) view.findViewById(2131165358);
			main.optionsText = (TextView) view.findViewById(2131165364);
			main.fadeOptionText = (TextView) view.findViewById(2131165361);
			main.fadeLengthText = (TextView) view.findViewById(2131165367);
			main.flagsText = (TextView) view.findViewById(2131165371);
			main.volumeStreamText = (TextView) view.findViewById(2131165374);
			main.volumePercentText = (TextView) view.findViewById(2131165377);
			main.fadeStartText = (TextView) view.findViewById(2131165385);
			main.fadeEndText = (TextView) view.findViewById(2131165388);
			main.startTimeText.setTextColor(main.colorText);
			main.stopTimeText.setTextColor(main.colorText);
			main.delayText.setTextColor(main.colorText);
			main.daysText.setTextColor(main.colorText);
			main.soundText.setTextColor(main.colorText);
			main.durationText.setTextColor(main.colorText);
			main.repeatCountText.setTextColor(main.colorText);
			main.intervalText.setTextColor(main.colorText);
			main.oneShotText.setTextColor(main.colorText);
			main.vibrateLengthText.setTextColor(main.colorText);
			main.vibrateCountText.setTextColor(main.colorText);
			main.vibratePauseText.setTextColor(main.colorText);
			main.silentOptionText.setTextColor(main.colorText);
			main.messageText.setTextColor(main.colorText);
			main.anyNoteText.setTextColor(main.colorText);
			main.silentCountText.setTextColor(main.colorText);
			main.silentPauseText.setTextColor(main.colorText);
			main.noteText.setTextColor(main.colorText);
			main.optionsText.setTextColor(main.colorText);
			main.fadeOptionText.setTextColor(main.colorText);
			main.fadeLengthText.setTextColor(main.colorText);
			main.flagsText.setTextColor(main.colorText);
			main.volumeStreamText.setTextColor(main.colorText);
			main.volumePercentText.setTextColor(main.colorText);
			main.fadeStartText.setTextColor(main.colorText);
			main.fadeEndText.setTextColor(main.colorText);

			((TextView) view.findViewById(2131165286)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165290)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165293)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165283)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165300)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165304)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165307)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165311)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165340)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165343)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165346)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165350)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165319)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165322)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165325)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165328)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165332)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165357)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165363)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165360)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165366)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165370)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165373)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165376)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165384)).setTextColor(main.colorAccent);
			((TextView) view.findViewById(2131165387)).setTextColor(main.colorAccent);

			// Every detail row sends taps to onClick. ClickRunnable then receives the row view, so
			// the dispatch depends on these view objects.
			main.startTimeRow = (LinearLayout) view.findViewById(2131165285);
			main.stopTimeRow = (LinearLayout) view.findViewById(2131165289);
			main.delayRow = (LinearLayout) view.findViewById(2131165292);
			main.daysRow = (LinearLayout) view.findViewById(2131165282);
			main.soundRow = (LinearLayout) view.findViewById(2131165299);
			main.durationRow = (LinearLayout) view.findViewById(2131165303);
			main.repeatCountRow = (LinearLayout) view.findViewById(2131165306);
			main.intervalRow = (LinearLayout) view.findViewById(2131165310);
			main.oneShotRow = (LinearLayout) view.findViewById(2131165339);
			main.vibrateLengthRow = (LinearLayout) view.findViewById(2131165342);
			main.vibrateCountRow = (LinearLayout) view.findViewById(2131165345);
			main.vibratePauseRow = (LinearLayout) view.findViewById(2131165349);
			main.silentOptionRow = (LinearLayout) view.findViewById(2131165318);
			main.messageRow = (LinearLayout) view.findViewById(2131165321);
			main.anyNoteRow = (LinearLayout) view.findViewById(2131165324);
			main.silentCountRow = (LinearLayout) view.findViewById(2131165327);
			main.silentPauseRow = (LinearLayout) view.findViewById(2131165331);
			main.noteRow = (LinearLayout) view.findViewById(2131165356);
			main.optionsRow = (LinearLayout) view.findViewById(2131165362);
			main.fadeOptionRow = (LinearLayout) view.findViewById(2131165359);
			main.fadeLengthRow = (LinearLayout) view.findViewById(2131165365);
			main.flagsRow = (LinearLayout) view.findViewById(2131165369);
			main.volumeStreamRow = (LinearLayout) view.findViewById(2131165372);
			main.volumePercentRow = (LinearLayout) view.findViewById(2131165375);
			main.fadeStartRow = (LinearLayout) view.findViewById(2131165383);
			main.fadeEndRow = (LinearLayout) view.findViewById(2131165386);
			main.startTimeRow.setOnClickListener(main);
			main.stopTimeRow.setOnClickListener(main);
			main.delayRow.setOnClickListener(main);
			main.daysRow.setOnClickListener(main);
			main.soundRow.setOnClickListener(main);
			main.durationRow.setOnClickListener(main);
			main.repeatCountRow.setOnClickListener(main);
			main.intervalRow.setOnClickListener(main);
			main.oneShotRow.setOnClickListener(main);
			main.vibrateLengthRow.setOnClickListener(main);
			main.vibrateCountRow.setOnClickListener(main);
			main.vibratePauseRow.setOnClickListener(main);
			main.silentOptionRow.setOnClickListener(main);
			main.messageRow.setOnClickListener(main);
			main.anyNoteRow.setOnClickListener(main);
			main.silentCountRow.setOnClickListener(main);
			main.silentPauseRow.setOnClickListener(main);
			main.noteRow.setOnClickListener(main);
			main.fadeOptionRow.setOnClickListener(main);
			main.optionsRow.setOnClickListener(main);
			main.fadeLengthRow.setOnClickListener(main);
			main.flagsRow.setOnClickListener(main);
			main.volumeStreamRow.setOnClickListener(main);
			main.volumePercentRow.setOnClickListener(main);
			main.fadeStartRow.setOnClickListener(main);
			main.fadeEndRow.setOnClickListener(main);

			// The view is attached before the next three calls. After SettingRow.refreshAll,
			// updateToggles sets the checkboxes and section states, and bindFields writes every
			// value text.
			main.scrollView.addView(view);
			SettingRow.refreshAll();
			main.updateToggles();
			main.bindFields();
			// The editor is scrolled 20 ms later, which is before the show runnable at 200 ms.
			new Handler().postDelayed(new EditorScrollRunnable(main), 20);
		}
		// The show runnable is posted on every open, whether the views were just built or reused.
		new Handler().postDelayed(new ShowEditorRunnable(main), 200);
	}

	/**
	 * This opens a mail composer addressed to the app's string resource, with the subject built
	 * from the alarms title, the app version and "Feedback". If no app can handle it, the failure
	 * is swallowed.
	 */
	static void sendFeedback(Main main) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.fromParts("mailto", App.getText(R.string.email), null));
		intent.putExtra(Intent.EXTRA_SUBJECT,
				App.getText(R.string.alarms) + " " + App.getVersion() + " Feedback");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			main.startActivity(intent);
		} catch (Throwable t) {}
	}

	/**
	 * This toggles membership and redraws the list. For example, tapping index 2 with nothing
	 * selected adds that alarm and starts the mode. Tapping it again removes it, empties the list
	 * and finishes the mode.
	 */
	static void toggleSelection(Main main, int index) {
		Alarm item = AlarmStore.get(index);
		if (!main.selectedAlarms.isEmpty() && main.selectedAlarms.contains(item))
			main.selectedAlarms.remove(item);
		else
			main.selectedAlarms.add(item);
		main.adapter.notifyDataSetChanged();
		if (main.selectedAlarms.isEmpty())
			main.closeActionMode();
		else if (main.actionMode == null)
			main.actionMode = main.startSupportActionMode(main.actionModeCallback);
	}

	/**
	 * Returns true only if a mode existed. The field itself is cleared by the callback through
	 * clearActionMode, not here.
	 */
	final boolean closeActionMode() {
		if (actionMode != null) {
			actionMode.finish();
			return true;
		}
		return false;
	}

	/**
	 * In the editor, an active alarm asks first through a RateDialog showing the
	 * back_to_alarm_list text, while an inactive alarm returns to the list at once. In list mode
	 * this returns false.
	 */
	final boolean handleBack() {
		if (alarm != null) {
			if (alarm.active)
				new RateDialog(this, R.string.back_to_alarm_list).build().show();
			else
				showAlarmList();
			return true;
		}
		return false;
	}

	/**
	 * alarm and the editor views must already exist, so this is called only after openEditor has
	 * built them. For example, rowRepeatDetails is active only when the alarm is enabled and
	 * repeatCount is at least 2.
	 */
	final void updateToggles() {
		checkEnabled.setChecked(alarm.enabled);
		checkVibrate.setChecked(alarm.vibrate);
		checkSilent.setChecked(alarm.silent);
		checkFade.setChecked(alarm.fade);
		checkSnooze.setChecked(alarm.snooze);

		rowSoundDetails.setActive(alarm.enabled && alarm.playMusic);
		rowRepeatDetails.setActive(alarm.enabled && alarm.repeatCount > 1);
		rowDaysDetails.setActive(alarm.fade || alarm.silent || alarm.vibrateContinuous || alarm.vibrateCount > 1);
		rowTimeDetails.setActive(alarm.fade || alarm.silentContinuous || alarm.silentCount > 1);
		rowVolume.setActive(!alarm.ignoreVolume);
		// The fade section needs both snooze and volume control. ignoreVolume turns it off
		// together with the volume row.
		rowFadeDetails.setActive(alarm.snooze && !alarm.ignoreVolume);
	}

	/**
	 * alarm and the editor views must already exist. This writes text only and leaves the checkbox
	 * states to updateToggles.
	 */
	final void bindFields() {
		int i;
		boolean b;

		labelEdit.setText(alarm.label);
		labelEdit.clearFocus();

		// Start, stop and fade times all go through the shared calendar and timeFormat. For
		// example, hour 7 and minute 5 show as "7:05 AM" or "07:05".
		calendar.set(Calendar.HOUR_OF_DAY, alarm.startHour);
		calendar.set(Calendar.MINUTE, alarm.startMinute);
		startTimeText.setText(timeFormat.format(calendar.getTime()));

		calendar.set(Calendar.HOUR_OF_DAY, alarm.stopHour);
		calendar.set(Calendar.MINUTE, alarm.stopMinute);
		stopTimeText.setText(timeFormat.format(calendar.getTime()));

		delayText.setText(alarm.delay + " " + App.getText(R.string.minutes));

		// The days are joined from Monday to Sunday and the trailing separator is cut. Monday and
		// Friday give "Mon, Fri", and no days gives an empty string.
		daysBuilder.setLength(0);
		if (alarm.monday) {
			daysBuilder.append(weekdayNames[Calendar.MONDAY]);
			daysBuilder.append(separator);
		}
		if (alarm.tuesday) {
			daysBuilder.append(weekdayNames[Calendar.TUESDAY]);
			daysBuilder.append(separator);
		}
		if (alarm.wednesday) {
			daysBuilder.append(weekdayNames[Calendar.WEDNESDAY]);
			daysBuilder.append(separator);
		}
		if (alarm.thursday) {
			daysBuilder.append(weekdayNames[Calendar.THURSDAY]);
			daysBuilder.append(separator);
		}
		if (alarm.friday) {
			daysBuilder.append(weekdayNames[Calendar.FRIDAY]);
			daysBuilder.append(separator);
		}
		if (alarm.saturday) {
			daysBuilder.append(weekdayNames[Calendar.SATURDAY]);
			daysBuilder.append(separator);
		}
		if (alarm.sunday) {
			daysBuilder.append(weekdayNames[Calendar.SUNDAY]);
			daysBuilder.append(separator);
		}
		daysString = daysBuilder.toString();
		daysText.setText(daysString.length() == 0 ? "" : daysString.substring(0, daysString
				.length()
				- separator.length()));

		// b stays true only when neither sound nor music is selected, and then the value_none text
		// is shown.
		b = true;
		daysBuilder.setLength(0);
		if (alarm.playSound) {
			daysBuilder.append(App.getText(R.string.play_sound));
			daysBuilder.append(separator);
			b = false;
		}
		if (alarm.playMusic) {
			daysBuilder.append(App.getText(R.string.play_music));
			daysBuilder.append(separator);
			b = false;
		}
		daysString = daysBuilder.toString();
		soundText.setText(b ? App.getText(R.string.value_none) : daysString.substring(0,
				daysString.length() - separator.length()));

		durationText.setText(alarm.duration + " " + App.getText(R.string.minutes));
		repeatCountText.setText(alarm.repeatCount + " " + App.getText(R.string.times));
		intervalText.setText(alarm.interval + " " + App.getText(R.string.seconds));

		oneShotText.setText(App.getText(alarm.oneShot ? R.string.title_yes : R.string.title_no));

		vibrateLengthText.setText(alarm.vibrateLength + " " + App.getText(R.string.day_since_last));

		// Continuous vibration shows the word continuous in place of the count.
		vibrateCountText.setText(alarm.vibrateContinuous ? App.getText(R.string.continuous).toLowerCase()
				: alarm.vibrateCount + " " + App.getText(R.string.times));

		vibratePauseText.setText(alarm.vibratePause + " " + App.getText(R.string.day_since_last));
		silentOptionText.setText(App.getText(alarm.silentOption ? R.string.title_yes : R.string.title_no));

		messageText.setText(alarm.message);

		// Any single non-empty note shows value_set. Each note is expected to be non-null, because
		// length() is called on it.
		String[] notes = new String[] { alarm.note1, alarm.note2, alarm.note3, alarm.note4,
				alarm.note5, alarm.note6, alarm.note7, alarm.note8, alarm.note9,
				alarm.note10, alarm.note11, alarm.note12, alarm.note13, alarm.note14,
				alarm.note15, alarm.note16, alarm.note17, alarm.note18, alarm.note19,
				alarm.note20, alarm.note21, alarm.note22, alarm.note23, alarm.note24 };

		boolean anyNotes = false;
		for (String s : notes) {
			if (s.length() != 0) {
				anyNotes = true;
				break;
			}
		}

		anyNoteText.setText(App.getText(anyNotes ? R.string.value_set : R.string.value_none));

		silentCountText.setText(alarm.silentContinuous ? App.getText(R.string.continuous).toLowerCase()
				: alarm.silentCount + " " + App.getText(R.string.times));

		silentPauseText.setText(alarm.silentPause + " " + App.getText(R.string.day_since_last));
		noteText.setText(alarm.note.length() != 0 ? alarm.note : App.getText(R.string.value_none));

		fadeOptionText.setText(App.getText(alarm.fadeOption ? R.string.question_mark
				: R.string.exclamation_mark));

		daysBuilder.setLength(0);
		if (alarm.firstSecond) {
			daysBuilder.append(App.getText(R.string.first_second));
			daysBuilder.append(separator);
		}
		if (alarm.firstThird) {
			daysBuilder.append(App.getText(R.string.first_third));
			daysBuilder.append(separator);
		}
		if (alarm.thirdSecond) {
			daysBuilder.append(App.getText(R.string.third_second));
			daysBuilder.append(separator);
		}
		if (alarm.intFirst) {
			daysBuilder.append(App.getText(R.string.int_first));
			daysBuilder.append(separator);
		}
		if (alarm.intSecond) {
			daysBuilder.append(App.getText(R.string.int_second));
			daysBuilder.append(separator);
		}
		if (alarm.intThird) {
			daysBuilder.append(App.getText(R.string.int_third));
			daysBuilder.append(separator);
		}
		daysString = daysBuilder.toString();
		optionsText
				.setText(daysString.length() == 0 ? "" : daysString.substring(0, daysString
						.length()
						- separator.length()));

		fadeLengthText.setText(alarm.fadeLength + " " + App.getText(R.string.day_since_last));

		// The cut uses separator.length(), which is 2, the same as the length of "\r\n". So it
		// removes the trailing line break, and changing either string changes what gets cut.
		daysBuilder.setLength(0);
		if (alarm.minus5Percent) {
			daysBuilder.append(App.getText(R.string.minus5_percent));
			daysBuilder.append("\r\n");
		}
		if (alarm.min5Percent) {
			daysBuilder.append(App.getText(R.string.min5_percent));
			daysBuilder.append("\r\n");
		}
		daysString = daysBuilder.toString();
		flagsText.setText(daysString.length() == 0 ? App.getText(R.string.value_none)
				: daysString.substring(0, daysString.length() - separator.length()));

		// Any stream other than alarm, music or notification keeps the media_stream label.
		i = R.string.media_stream;
		if (alarm.stream == AudioManager.STREAM_ALARM)
			i = R.string.alarm_stream;
		else if (alarm.stream == AudioManager.STREAM_MUSIC)
			i = R.string.music_stream;
		else if (alarm.stream == AudioManager.STREAM_NOTIFICATION)
			i = R.string.ring_stream;
		volumeStreamText.setText(App.getText(i));
		// The percent uses integer division. Volume 5 on a maximum of 7 gives 500 / 7 = 71, shown
		// as "71%". A maximum of 0, or ignoreVolume, shows the default-volume text and avoids
		// dividing by zero.
		i = ((AudioManager) App.context.getSystemService(Context.AUDIO_SERVICE))
				.getStreamMaxVolume(alarm.stream);
		volumePercentText.setText(alarm.ignoreVolume || i == 0 ? App.getText(
				R.string.default_volume).toLowerCase() : ((alarm.volume * 100) / i) + "%");
		calendar.set(Calendar.HOUR_OF_DAY, alarm.fadeStartHour);
		calendar.set(Calendar.MINUTE, alarm.fadeStartMinute);
		fadeStartText.setText(timeFormat.format(calendar.getTime()));

		calendar.set(Calendar.HOUR_OF_DAY, alarm.fadeEndHour);
		calendar.set(Calendar.MINUTE, alarm.fadeEndMinute);
		fadeEndText.setText(timeFormat.format(calendar.getTime()));
	}

	// Strings
	String[] weekdayNames;
	/**
	 * Set once in onCreate from the locale's pattern; it picks the format held in timeFormat.
	 */
	boolean use12Hour;
	SimpleDateFormat timeFormat;
	Calendar calendar;
	/**
	 * Scratch space shared by every joined summary in bindFields. Each use resets it with
	 * setLength(0) first.
	 */
	StringBuilder daysBuilder;
	/**
	 * Holds the most recent joined summary before its trailing separator is cut.
	 */
	String daysString;

	// Top-level sections
	SettingRow rowLabel, rowStart, rowDelay, rowDaysDetails, rowSoundDetails, rowRepeatDetails, rowTimeDetails, rowStop, rowDuration, rowCount, rowWeekly, rowVolume, rowFadeDetails, rowTone;

	// Top-level toggles
	LinearLayout toggleEnabled, toggleVibrate, toggleSilent, toggleFade, toggleSnooze;

	// Detailed sections
	LinearLayout startTimeRow, stopTimeRow, delayRow, daysRow, soundRow, durationRow,
			repeatCountRow, intervalRow, oneShotRow, vibrateLengthRow, vibrateCountRow,
			vibratePauseRow, silentOptionRow, messageRow, anyNoteRow, silentCountRow,
			silentPauseRow, noteRow, fadeOptionRow, optionsRow, fadeLengthRow, flagsRow,
			volumeStreamRow, volumePercentRow, fadeStartRow, fadeEndRow;

	// Data fields
	EditText labelEdit;
	TextView startTimeText, stopTimeText, delayText, daysText, soundText, durationText,
			repeatCountText, intervalText, oneShotText, vibrateLengthText, vibrateCountText,
			vibratePauseText, silentOptionText, messageText, anyNoteText, silentCountText,
			silentPauseText, noteText, fadeOptionText, optionsText, fadeLengthText, flagsText,
			volumeStreamText, volumePercentText, fadeStartText, fadeEndText;

	/**
	 * Every editor row and toggle shares this handler. The work runs 100 ms later through the
	 * view's own post, and ClickRunnable gets both the activity and the clicked view.
	 */
	@Override
	public void onClick(View v) {
		v.postDelayed(new ClickRunnable(this, v), 100);
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Check changes are deferred the same way, passing the new state along with the checkbox
		// that changed.
		v.postDelayed(new CheckedRunnable(this, v, isChecked), 100);
	}
}
