/*
 * Registers the package with Robolectric's shadow package manager and caches its resources, so
 * code under test can find the package and read its resources.
 */
package dv.artem.beep;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.shadows.ShadowPackageManager;

/** Installs the voice-pack stand-in (stubs/voicepack, built to target/voicepack.ap_) as a device would have it. */
final class VoicePack {
	static final String PACKAGE = "dimonvideo.beep.en";

	static void install(Context context) throws PackageManager.NameNotFoundException {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		// The APK path comes from the voicepack.apk system property, so sourceDir is null when
		// that property is unset.
		info.applicationInfo.sourceDir = System.getProperty("voicepack.apk");
		info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
		shadowOf(context.getPackageManager()).installPackage(info);
		// Must follow installPackage, because createPackageContext needs the package registered
		// first.
		ShadowPackageManager.resources.put(PACKAGE,
				context.createPackageContext(PACKAGE, 0).getResources());
	}
}
