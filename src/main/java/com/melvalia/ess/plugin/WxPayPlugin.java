/*
 * Sends a WeChat Pay request from a Cordova call: `execute` keeps the caller's callback, then
 * builds a `PayReq` from the JavaScript arguments on a pool thread and passes it to the WeChat
 * SDK. Errors go back through that callback, and `onActivityResult` later answers the most
 * recently stored callback with the returned "spot" extra.
 */
package com.melvalia.ess.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WxPayPlugin extends CordovaPlugin {

	private Context activity;
	/**
	 * Overwritten on every `execute` call, so `onActivityResult` answers only the latest caller.
	 */
	private CallbackContext callbackContext;

	@Override
	public boolean execute(final String action, final JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		activity = this.cordova.getActivity();
		if ("wxAppPay".equals(action)) { // 微信支付

			// `execute` returns before the request is sent; a successful send leaves the callback
			// open here.
			this.cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						IWXAPI msgApi = WXAPIFactory.createWXAPI(activity,
								"YOUR_WECHAT_APP_ID", true);
						msgApi.registerApp("YOUR_WECHAT_APP_ID");
						PayReq req = new PayReq();
						// Each getString throws JSONException if fewer than seven args arrive; the
						// catch below logs it and answers the callback with the error.
						Log.d("wepay", "arg0" + args.getString(0));
						Log.d("wepay", "arg1" + args.getString(1));
						Log.d("wepay", "arg2" + args.getString(2));
						Log.d("wepay", "arg3" + args.getString(3));
						Log.d("wepay", "arg4" + args.getString(4));
						Log.d("wepay", "arg5" + args.getString(5));
						Log.d("wepay", "arg6" + args.getString(6));
						req.appId = "YOUR_WECHAT_APP_ID";
						// Only indices 1 to 4 and 6 fill the request, while indices 0 and 5 are
						// just logged and `appId` and `packageValue` are fixed values.
						req.partnerId = args.getString(1).trim();
						req.prepayId = args.getString(2).trim();
						req.nonceStr = args.getString(3).trim();
						req.timeStamp = args.getString(4).trim();
						req.packageValue = "Sign=WXPay";
						req.sign = args.getString(6).trim();

						boolean sendReq = msgApi.sendReq(req);
						// A failed send shows a toast, posted to the UI thread because this code
						// runs on a pool thread, and leaves the callback unanswered.
						if (!sendReq) {
							cordova.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, "打开微信支付失败!",Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							Log.d("wepay", "true");
						}
	                }catch (Exception e) {
	                 	Log.d("wepay-ex", "" + e.getMessage());
	                 	callbackContext.error("" + e.getMessage());
	                 	
	                }
				}
			});	
		}
		// True for every action, so unknown actions are never reported as invalid.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes leave the stored callback pending.
		if (resultCode == Activity.RESULT_OK) {
			String spot = data.getStringExtra("spot");
			this.callbackContext.success(spot);
		}

	}

}
