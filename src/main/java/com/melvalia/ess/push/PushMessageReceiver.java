/*
 * Receives JPush SDK callbacks and turns a tapped notification or in-app message into app
 * navigation, while the other callbacks only log or pass through. Both click callbacks go to
 * handleMessage, which reads a url from the extras JSON, splits it into host-path and query
 * parameters, and opens either the main tab screen or a web page screen for a bundled asset page.
 * Alias and tag results go to the TagAliasOperatorHelper singleton, which stores successes and
 * schedules retries.
 */
package com.melvalia.ess.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.melvalia.ess.location.JsBridgeLocationActivity;
import com.melvalia.ess.fragment.FragmentMainActivity;
import com.melvalia.ess.util.SystemUtils;
import com.melvalia.ess.util.URLParseUtil;
import com.blankj.utilcode.util.LogUtils;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class PushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "PushMessageReceiver";

    /**
     * 当registerID 获取成功的时候的回调
     */
    @Override
    public void onRegister(Context context, String s) {
        super.onRegister(context, s);
        LogUtils.e(TAG,"[onRegister] " + s);
    }

    /**
     * 应用内消息点击的回调
     */
    @Override
    public void onInAppMessageClick(Context context, NotificationMessage notificationMessage) {
        handleMessage(context,notificationMessage);
    }

    /**
     * 通知到达的回调
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        LogUtils.e(TAG, "[onNotifyMessageArrived]:" + notificationMessage);
    }

    /**
     * 通知被点击打开时的处理
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        handleMessage(context,notificationMessage);
    }

    /**
     * 推送通知是否打开
     */
    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        // isOn  true 为打开
        LogUtils.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    /**
     * alias 发生变化后的回调
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // Forwarded so the helper can store a successful alias or schedule a retry for a failure.
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    /**
     * tag 发生变化后的回调
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    /**
     * 消息点击后根据 extras 中的 url 跳转页面
     */
    private void handleMessage(Context context, NotificationMessage notificationMessage){
        try{
            // Navigation happens only when SystemUtils reports the com.melvalia.ess package
            // running; otherwise the click is ignored.
            if(SystemUtils.isAppRunning(context, "com.melvalia.ess")){
                String extra  = notificationMessage.notificationExtras;
                // optString gives an empty string for a missing key, so a payload without url goes
                // on with an empty url; unparseable extras throw into the catch block.
                String url = new JSONObject(extra).optString("url");
                if(url != null){
                    String urlPath = URLParseUtil.getUrlHostAndPath(url);
                    Map<String,String> urlParams =  URLParseUtil.getUrlParams(url);
                    if(urlPath != null){
                        // Only these two custom-scheme targets are acted on; any other host and
                        // path is ignored.
                        if(urlPath.equals("ansteeless://home")){
                            if(urlParams != null && urlParams.containsKey("tabIndex")){
                                // A non-numeric value throws and is logged by the outer catch. The
                                // value is 1-based: tabIndex=2 is sent as 1, and 0 or negatives
                                // are dropped.
                                int tabIndex =  Integer.valueOf(urlParams.get("tabIndex"));

                                if(tabIndex > 0){
                                    tabIndex -= 1;
                                    Intent intent = new Intent(context, FragmentMainActivity.class);
                                    intent.putExtra("tabIndex", tabIndex);
                                    // NEW_TASK is needed because the start comes from a receiver
                                    // context rather than an activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        }else if(urlPath.equals("ansteeless://detail")){
                            if(urlParams != null){
                                String title = "";
                                String pagePath = "";
                                if(urlParams.containsKey("title")){
                                    title = urlParams.get("title");
                                }
                                if(urlParams.containsKey("url")){
                                    pagePath = urlParams.get("url");
                                    if(pagePath != null && staysInAssetDir(pagePath)){
                                        pagePath = "file:///android_asset/www/dist/" + pagePath;
                                    }else{
                                        pagePath = "";
                                    }
                                }
                                // Empty when the url parameter was missing or rejected, and then
                                // no screen starts.
                                if(pagePath.length() > 0){
                                    Intent intent = new Intent(context, JsBridgeLocationActivity.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("url", pagePath);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // With no main screen instance, both are started together so
                                    // the main screen sits beneath the detail page in the back
                                    // stack.
                                    if(FragmentMainActivity.instance == null){
                                        Intent intentMain = new Intent(context, FragmentMainActivity.class);
                                        intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivities(new Intent[]{intentMain, intent});
                                    }else{
                                        context.startActivity(intent);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }catch (Throwable t){
            // Catching Throwable means parsing, number and activity-start failures are only
            // logged.
            Log.e(TAG, t.toString());
        }
    }

    /**
     * 判断页面路径是否位于 www/dist 目录之内
     */
    private static boolean staysInAssetDir(String path){
        // Query and fragment are cut off before checking, yet the full path, query included, is
        // what gets appended.
        String p = path;
        int q = p.indexOf('?');
        if(q >= 0){
            p = p.substring(0, q);
        }
        int h = p.indexOf('#');
        if(h >= 0){
            p = p.substring(0, h);
        }
        try{
            // Decoding first exposes encoded dots: a/%2e%2e/b becomes a/../b and is rejected; a
            // malformed escape such as %zz throws and also gives false.
            p = URLDecoder.decode(p, "UTF-8");
        }catch (Exception e){
            return false;
        }
        // Backslashes count as separators too, so a\..\b splits into a, .., b and is rejected.
        for(String seg : p.replace('\\', '/').split("/")){
            if(seg.equals("..")){
                return false;
            }
        }
        return true;
    }
}
