/*
 * Reads the app's own versionCode and versionName from PackageManager. If the package cannot be
 * found, they fall back to 0 and an empty string.
 */
package com.melvalia.sdk.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

	/**
	 * The installed versionCode, or 0 if the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			// CheckUpdateTask compares this with the server's versionCode. A fallback of 0
			// therefore makes any positive remote version count as newer.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
