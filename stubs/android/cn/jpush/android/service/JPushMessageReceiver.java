// Small stand-in for the outside JPush SDK (cn.jpush.android, not served by any registry),
// written from the app's callers.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives the push service's events as broadcasts with action {@link #ACTION} and hands each
 * to the matching callback. The event name is in {@link #EXTRA_EVENT}; the callbacks here do
 * nothing.
 */
public class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVER_EVENT";

    public static final String EXTRA_EVENT = "cn.jpush.android.EVENT";
    /** int */
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    /** String */
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    /** String[] (an ArrayList&lt;String&gt; is accepted too) */
    public static final String EXTRA_TAGS = "cn.jpush.android.TAGS";
    /** int, 0 for success */
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    /** String, JSON text: becomes NotificationMessage.notificationExtras */
    public static final String EXTRA_EXTRAS = "cn.jpush.android.EXTRAS";
    /** String */
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    /** String */
    public static final String EXTRA_CONTENT = "cn.jpush.android.CONTENT";
    /** String */
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    /** boolean */
    public static final String EXTRA_IS_ON = "cn.jpush.android.IS_ON";
    /** int */
    public static final String EXTRA_SOURCE = "cn.jpush.android.SOURCE";

    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_ALIAS = "alias";
    public static final String EVENT_TAGS = "tags";
    public static final String EVENT_ARRIVED = "arrived";
    public static final String EVENT_OPENED = "opened";
    public static final String EVENT_IN_APP_CLICK = "in_app_click";
    public static final String EVENT_SETTINGS_CHECK = "settings_check";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_EVENT) == null) {
            return;
        }
        switch (intent.getStringExtra(EXTRA_EVENT)) {
            case EVENT_REGISTER:
                onRegister(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
                break;
            case EVENT_ALIAS:
                onAliasOperatorResult(context, new JPushMessage(
                        intent.getIntExtra(EXTRA_SEQUENCE, 0), intent.getStringExtra(EXTRA_ALIAS),
                        null, intent.getIntExtra(EXTRA_ERROR_CODE, 0)));
                break;
            case EVENT_TAGS:
                onTagOperatorResult(context, new JPushMessage(
                        intent.getIntExtra(EXTRA_SEQUENCE, 0), null, readTags(intent),
                        intent.getIntExtra(EXTRA_ERROR_CODE, 0)));
                break;
            case EVENT_ARRIVED:
                onNotifyMessageArrived(context, readNotification(intent));
                break;
            case EVENT_OPENED:
                onNotifyMessageOpened(context, readNotification(intent));
                break;
            case EVENT_IN_APP_CLICK:
                onInAppMessageClick(context, readNotification(intent));
                break;
            case EVENT_SETTINGS_CHECK:
                onNotificationSettingsCheck(context, intent.getBooleanExtra(EXTRA_IS_ON, false),
                        intent.getIntExtra(EXTRA_SOURCE, 0));
                break;
            default:
                break;
        }
    }

    /** The tags in the intent, or null when it carries none. */
    private static Set<String> readTags(Intent intent) {
        String[] array = intent.getStringArrayExtra(EXTRA_TAGS);
        if (array != null) {
            return new HashSet<>(Arrays.asList(array));
        }
        List<String> list = intent.getStringArrayListExtra(EXTRA_TAGS);
        return list == null ? null : new HashSet<>(list);
    }

    private static NotificationMessage readNotification(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = intent.getStringExtra(EXTRA_TITLE);
        message.notificationContent = intent.getStringExtra(EXTRA_CONTENT);
        message.notificationExtras = intent.getStringExtra(EXTRA_EXTRAS);
        return message;
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onInAppMessageClick(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }
}
