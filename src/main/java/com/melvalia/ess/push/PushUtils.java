/*
 * Static wrappers around JPushInterface that start the SDK and send alias and tag changes only
 * when they differ from what PushSharedPreferencesUtil last stored. Each request carries a new
 * number from the shared sequence counter, which the SDK returns in the result that
 * TagAliasOperatorHelper logs; stored values change only when that helper sees success.
 */
package com.melvalia.ess.push;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

/**
 * 极光推送提供的 API 的工具类
 */

public final class PushUtils {
    /**
     * Incremented after each use, so the first request sends 1, the next 2, and so on.
     */
    private static int sequence = 1;
    private PushUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 初始化极光推送SDK
     *
     * @param application Application
     */
    public static void initJPush(Application application) {
        // 设置是否打印调试日志  true 打印调试日志 false 不打印调试日志
        JPushInterface.setDebugMode(false);
        JPushInterface.init(application);
    }

    /**
     * 绑定极光推送 alias
     *
     * @param alias alias
     */
    public static void bindAlias(Context context, String alias) {
        // A null or empty alias is never sent; removal goes through unBindAlias.
        if (TextUtils.isEmpty(alias) || PushSharedPreferencesUtil.getAlias(context).equals(alias)) {
            return;
        }
        JPushInterface.setAlias(context, sequence++, alias);
    }

    /**
     * 解绑极光推送 alias
     *
     * @param context Context
     */
    public static void unBindAlias(Context context) {
        if (TextUtils.isEmpty(PushSharedPreferencesUtil.getAlias(context))) {
            return;
        }
        JPushInterface.deleteAlias(context, sequence++);
    }

    /**
     * 增加绑定极光推送 tags
     *
     * @param context Context
     */
    public static void setTags(Context context, Set<String> tags) {
        // tags must not be null, since isEmpty is called on it directly; an empty set is ignored,
        // so clearing goes through cleanTags.
        if (tags.isEmpty() || tags.equals(PushSharedPreferencesUtil.getTags(context))) {
            return;
        }
        JPushInterface.setTags(context, sequence++, tags);
    }

    /**
     * 清空极光推送 tags
     *
     * @param context Context
     */
    public static void cleanTags(Context context) {
        if (PushSharedPreferencesUtil.getTags(context).isEmpty()) {
            return;
        }
        JPushInterface.cleanTags(context, sequence++);
    }
}
