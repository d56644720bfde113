/*
 * Opens the app the way a launcher does, prints a text outline of what the first screen shows and
 * saves a picture of it. It installs the voice pack, resolves the MAIN/LAUNCHER activity in the
 * app's own package and builds it through its whole lifecycle. For a SherlockActivity it also
 * prints the action bar title and the options menu. It then walks the visible view tree, adds any
 * dialog that is showing, and draws both into a bitmap written as a PNG, which needs the native
 * graphics mode declared on the class.
 */
package dv.artem.beep;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: opens the app as the launcher does, prints what its screen shows and writes
 * target/screen.png. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Installing the voice pack first makes the screen list it the way it would on a device
		// with the pack installed.
		VoicePack.install(context);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
		// The first matching activity is used; with no match, get(0) throws.
		Class<?> launcher = Class.forName(found.get(0).activityInfo.name);
		main.setClassName(context, launcher.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity activity = Robolectric.buildActivity(launcher.asSubclass(Activity.class), main)
				.setup().get();

		System.out.println("Screen: " + launcher.getSimpleName());
		if (activity instanceof SherlockActivity) {
			SherlockActivity sherlock = (SherlockActivity) activity;
			System.out.println("Action bar: " + sherlock.getSupportActionBar().getTitle());
			// The menu is built offscreen by calling onCreateOptionsMenu on a fresh MenuBuilder,
			// so items are read without opening the action bar.
			MenuBuilder menu = new MenuBuilder(activity);
			sherlock.onCreateOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++)
				System.out.println("Menu item " + menu.getItem(i).getItemId() + ": " + menu.getItem(i).getTitle());
		}
		View decor = activity.getWindow().getDecorView();
		print(decor);
		// The latest dialog, for example a changelog shown on first start, is outlined and drawn
		// only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog on top:");
			print(dialog.getWindow().getDecorView());
		}

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			// Centres the dialog over the screen: a 480-wide screen and a 400-wide dialog shift it
			// right by (480 - 400) / 2 = 40.
			canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}

	/**
	 * Prints one line per visible leaf view, depth first in child order; a hidden group skips its
	 * whole subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// A Spinner is a ViewGroup, but it is printed as one leaf with its adapter entries instead
		// of its child views.
		if (view instanceof ViewGroup && !(view instanceof Spinner)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i));
			return;
		}
		// Views without a positive id print with no "#name" part.
		String id = view.getId() <= 0 ? "" : view.getResources().getResourceEntryName(view.getId());
		String line = view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id);
		if (view instanceof TextView)
			line += " \"" + ((TextView) view).getText() + "\"";
		// A CompoundButton is also a TextView, so a checkbox line carries both its text and its
		// mark.
		if (view instanceof CompoundButton)
			line += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			line += " selected \"" + spinner.getSelectedItem() + "\" of";
			for (int i = 0; i < spinner.getCount(); i++)
				line += " \"" + spinner.getItemAtPosition(i) + "\"";
		}
		System.out.println("  " + line);
	}
}
