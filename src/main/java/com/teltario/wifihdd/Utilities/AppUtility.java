/*
 * Static helpers that read the screen size class, the device model and localized strings. Only the
 * public isTablet field holds state, and callers assign it.
 */
package com.teltario.wifihdd.Utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class AppUtility {

	/* Set from isTablet(Context) when an activity starts */
	public static boolean isTablet;

	/** The text in the language set on the app's resources. */
	public static String getString(Context c, int resId) {
		return c.getResources().getString(resId);
	}

	/** Tablet layouts apply from a large screen or a smallest width of 600dp. */
	public static boolean isTablet(Context c) {
		Configuration config = c.getResources().getConfiguration();
		// The mask keeps only the size bits of screenLayout and drops the other flags packed into
		// the same int.
		int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE || config.smallestScreenWidthDp >= 600;
	}

	/** The e-reader tablets report model names starting with "KF". */
	public static boolean isKindle() {
		return Build.MODEL != null && Build.MODEL.startsWith("KF");
	}
}
