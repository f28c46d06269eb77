/*
 * Stores an alias string and a tag set in the private push_data preferences file. In the push
 * package they are written after a successful JPush operation and read to skip requests or
 * callbacks that would change nothing.
 */
package com.melvalia.ess.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 极光推送 使用的 SP 工具类
 */
public class PushSharedPreferencesUtil {
    private static final String FILE_NAME = "push_data";
    private static final String PUSH_ALIAS = "push_alias";
    private static final String PUSH_TAGS = "push_tags";

    /**
     * 保存 alias
     */
    public static void setAlias(Context context, String alias) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PUSH_ALIAS, alias);
        // commit writes synchronously, so the next read sees the value even if it follows at once.
        editor.commit();
    }

    /**
     *  获取 alias
     */
    public static String getAlias(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        String def = "";
        return preferences.getString(PUSH_ALIAS, def);
    }

    /**
     * 保存 Tags
     */
    public static void setTags(Context context, Set<String> tags) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putStringSet(PUSH_TAGS, tags);
        editor.commit();
    }

    /**
     * 获取 Tags
     */
    public static Set<String> getTags(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // A fresh empty set per call means callers get an empty set, not null, when nothing is
        // stored.
        Set<String> defaultSet = new HashSet<>();
        return preferences.getStringSet(PUSH_TAGS, defaultSet);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
