/*
 * Shared constants: a log tag, three string keys for update data, and the two type codes that
 * UpdateChecker passes.
 */
package com.melvalia.sdk.update;

public interface Constants {
	public static final String TAG = "UpdateChecker";

	public static final String APK_VERSION_CODE = "versionCode";
	public static final String APK_DOWNLOAD_URL = "url";
	public static final String APK_UPDATE_CONTENT = "updateMessage";
	
	public static final int TYPE_DIALOG = 1;
	public static final int TYPE_NOTIFICATION = 2;
}
