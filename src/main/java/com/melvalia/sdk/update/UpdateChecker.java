/*
 * Starts a CheckUpdateTask against the given URL in dialog or notification mode; a null context
 * only logs an error and starts nothing.
 */
package com.melvalia.sdk.update;

import android.content.Context;
import android.util.Log;

public class UpdateChecker {

	public static void checkForDialog(Context context,String urlstr) {
		if (context != null) {
			new CheckUpdateTask(context, Constants.TYPE_DIALOG, true,urlstr).execute();
		}
		else {
			Log.e(Constants.TAG, "The arg context is null");
		}
	}

	public static void checkForNotification(Context context,String urlstr) {
		if (context != null) {
			// Unlike the dialog variant, this passes false as the third argument.
			new CheckUpdateTask(context, Constants.TYPE_NOTIFICATION, false,urlstr).execute();
		}
		else {
			Log.e(Constants.TAG, "The arg context is null");
		}
	}

}
