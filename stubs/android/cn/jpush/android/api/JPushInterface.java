// Small stand-in for the outside JPush SDK (cn.jpush.android, not served by any registry),
// written from the app's callers.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Entry points of the push SDK. This stand-in also plays the push server: it keeps this device's
 * registration id, alias and tags in its own preferences file {@value #PREFS}, and answers each
 * call the way the real service does, with a broadcast (action {@link JPushMessageReceiver#ACTION},
 * limited to the app's package) that the app's {@link JPushMessageReceiver} receives. Every
 * operation succeeds (error code 0).
 */
public final class JPushInterface {
    static final String PREFS = "jpush_server";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";
    private static final String TAG = "JPush";

    private static boolean debugMode;
    private static Context appContext;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Remembers the app context and reports this device's registration id ("register" event). */
    public static void init(Context context) {
        Context ctx = appContext(context);
        appContext = ctx;
        SharedPreferences prefs = prefs(ctx);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        deliver(ctx, event(JPushMessageReceiver.EVENT_REGISTER)
                .putExtra(JPushMessageReceiver.EXTRA_REGISTRATION_ID, id));
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Context ctx = appContext(context);
        prefs(ctx).edit().putString(KEY_ALIAS, alias).commit();
        deliverAlias(ctx, sequence, alias);
    }

    /** Removes the alias; the answer carries the empty alias "". */
    public static void deleteAlias(Context context, int sequence) {
        Context ctx = appContext(context);
        prefs(ctx).edit().remove(KEY_ALIAS).commit();
        deliverAlias(ctx, sequence, "");
    }

    /** Replaces the tags with {@code tags}; the answer carries them. */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        Context ctx = appContext(context);
        Set<String> copy = tags == null ? new HashSet<String>() : new HashSet<>(tags);
        prefs(ctx).edit().putStringSet(KEY_TAGS, copy).commit();
        deliverTags(ctx, sequence, copy);
    }

    /** Removes all tags; the answer carries an empty set. */
    public static void cleanTags(Context context, int sequence) {
        Context ctx = appContext(context);
        prefs(ctx).edit().remove(KEY_TAGS).commit();
        deliverTags(ctx, sequence, new HashSet<String>());
    }

    private static void deliverAlias(Context ctx, int sequence, String alias) {
        deliver(ctx, event(JPushMessageReceiver.EVENT_ALIAS)
                .putExtra(JPushMessageReceiver.EXTRA_SEQUENCE, sequence)
                .putExtra(JPushMessageReceiver.EXTRA_ALIAS, alias)
                .putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, 0));
    }

    private static void deliverTags(Context ctx, int sequence, Set<String> tags) {
        deliver(ctx, event(JPushMessageReceiver.EVENT_TAGS)
                .putExtra(JPushMessageReceiver.EXTRA_SEQUENCE, sequence)
                .putExtra(JPushMessageReceiver.EXTRA_TAGS, tags.toArray(new String[0]))
                .putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, 0));
    }

    private static Intent event(String name) {
        return new Intent(JPushMessageReceiver.ACTION)
                .putExtra(JPushMessageReceiver.EXTRA_EVENT, name);
    }

    private static void deliver(Context ctx, Intent intent) {
        intent.setPackage(ctx.getPackageName());
        if (debugMode) {
            Log.d(TAG, "deliver " + intent + " " + intent.getExtras());
        }
        ctx.sendBroadcast(intent);
    }

    /** The application context of {@code context}, else the one from init. */
    private static Context appContext(Context context) {
        if (context == null) {
            if (appContext == null) {
                throw new IllegalStateException("JPushInterface.init was not called");
            }
            return appContext;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
