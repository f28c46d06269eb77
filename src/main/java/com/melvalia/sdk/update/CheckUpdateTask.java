/*
 * Runs one update check across the AsyncTask thread split. onPreExecute and onPostExecute run on
 * the main thread, while only the HTTP read runs in doInBackground. Failures at every stage end
 * quietly: doInBackground returns null for a bad status or an exception. onPostExecute drops a
 * null result and logs malformed JSON, showing nothing in either case. The dialog and the
 * notification lead to the same ACTION_VIEW intent on the download url.
 */
package com.melvalia.sdk.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the update JSON and, for a versionCode above the installed one, shows a dialog or a
 * notification whose action opens the download url.
 */
class CheckUpdateTask extends AsyncTask<Void, Void, String> {

	private final Context mContext;
	/**
	 * This should be Constants.TYPE_NOTIFICATION or Constants.TYPE_DIALOG. Any other value still
	 * parses the answer but shows nothing.
	 */
	private final int mType;
	private final boolean mShowProgressDialog;
	private final String mUrl;
	/**
	 * This is set only when mShowProgressDialog is true, so onPostExecute checks it for null
	 * before dismissing.
	 */
	private ProgressDialog dialog;

	CheckUpdateTask(Context context, int type, boolean showProgressDialog, String url) {
		this.mContext = context;
		this.mType = type;
		this.mShowProgressDialog = showProgressDialog;
		this.mUrl = url;
	}

	@Override
	protected void onPreExecute() {
		if (mShowProgressDialog) {
			dialog = ProgressDialog.show(mContext, "", "正在检查新版本…", true);
		}
	}

	@Override
	protected String doInBackground(Void... args) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// Each timeout is 5 seconds. A slow server raises an exception, which is logged and
			// turned into null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any status other than 200 ends the check with null, and no message is shown.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int len; (len = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(Constants.TAG, "update check failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (result == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(result);
			// getInt and getString throw when versionCode or url is missing, which sends control
			// to the catch below. optString gives an empty message instead of failing.
			int versionCode = obj.getInt(Constants.APK_VERSION_CODE);
			final String url = obj.getString(Constants.APK_DOWNLOAD_URL);
			String updateMessage = obj.optString(Constants.APK_UPDATE_CONTENT);
			// Example: remote 2 against installed 1 goes on to notify. Remote 1 against installed
			// 1 returns here, as the update test in MainLoginActivityTest expects.
			if (versionCode <= AppUtils.getVersionCode(mContext)) {
				return;
			}
			if (mType == Constants.TYPE_NOTIFICATION) {
				showNotification(updateMessage, url);
			} else if (mType == Constants.TYPE_DIALOG) {
				new AlertDialog.Builder(mContext)
						.setTitle("发现新版本")
						.setMessage(updateMessage)
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						})
						.setNegativeButton("以后再说", null)
						.show();
			}
		} catch (Exception e) {
			Log.e(Constants.TAG, "bad update answer", e);
		}
	}

	private void showNotification(String content, String url) {
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel id is Constants.TAG, the same id passed to the builder below. Creating
			// an existing channel again is allowed.
			manager.createNotificationChannel(new NotificationChannel(Constants.TAG, "版本更新", NotificationManager.IMPORTANCE_DEFAULT));
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(Intent.ACTION_VIEW, Uri.parse(url)), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, Constants.TAG)
				.setSmallIcon(mContext.getApplicationInfo().icon)
				.setContentTitle("发现新版本")
				.setContentText(content)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// The notification id is always 0, so a later update notice replaces an earlier one
		// instead of stacking.
		manager.notify(0, builder.build());
	}
}
