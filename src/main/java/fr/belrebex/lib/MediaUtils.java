/*
 * Reads the app's own package info for its version, and measures the window's visible frame. Both
 * version getters query the package manager with no flags for this context's package name, and
 * throw if that lookup fails.
 */
package fr.belrebex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;

/**
 * Helpers on the package and the screen.
 */
public class MediaUtils {

	/** Version code of the application, from its manifest. */
	public static int getVersionCode(Context aContext) throws PackageManager.NameNotFoundException {
		return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
	}

	/** Version name of the application, from its manifest. */
	public static String getVersionName(Context aContext) throws PackageManager.NameNotFoundException {
		return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionName;
	}

	/** Fills aRect with the visible frame of the activity's window. */
	public static void getWindowRect(Activity anActivity, Rect aRect) {
		// The visible frame leaves out the areas covered by system decorations, such as the status
		// bar.
		anActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(aRect);
	}
}
