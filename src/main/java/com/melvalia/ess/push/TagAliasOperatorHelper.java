/*
 * Lazily created singleton handling JPush alias and tag results forwarded from the push receiver.
 * On success it saves the new alias or tags through PushSharedPreferencesUtil; on selected error
 * codes, if the network is connected, it posts a retry to the main thread after 60 seconds through
 * PushUtils, which re-checks the stored values before sending. Results matching what is already
 * stored are ignored.
 */
package com.melvalia.ess.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.android.api.JPushMessage;

import com.melvalia.ess.util.NetWorkUtil;
import com.blankj.utilcode.util.LogUtils;

import java.util.Set;

public class TagAliasOperatorHelper {
    private static final String TAG = "JIGUANG-TagAliasHelper";

    private Context context;

    private static TagAliasOperatorHelper mInstance;

    private TagAliasOperatorHelper() {
    }

    /**
     * double check
     */
    public static TagAliasOperatorHelper getInstance() {
        // The outer check skips locking once created; the inner check stops two threads that both
        // saw null from each creating one.
        if (mInstance == null) {
            synchronized (TagAliasOperatorHelper.class) {
                if (mInstance == null) {
                    mInstance = new TagAliasOperatorHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 保存 Application 的 context
     */
    public void init(Context context) {
        if (context != null) {
            // Keeps the application context rather than an activity's; a null argument leaves the
            // previous value.
            this.context = context.getApplicationContext();
        }
    }

    /**
     * 极光alias 回调
     */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        String alias = jPushMessage.getAlias();
        LogUtils.i(TAG, "action - onAliasOperatorResult, sequence:" + sequence + ",alias:" + alias);
        // An alias equal to the stored one is neither stored nor retried; with nothing stored the
        // compared value is an empty string.
        if (PushSharedPreferencesUtil.getAlias(context).equals(alias)) {
            return;
        }
        init(context);
        int errorCode = jPushMessage.getErrorCode();
        if (errorCode == 0) {
            //操作成功
            PushSharedPreferencesUtil.setAlias(context, alias);
            LogUtils.i(TAG, "action - modify alias Success,sequence:" + sequence);
        } else {
            String logs;
            switch (errorCode) {
                // 6002 falls through to 6022, so both codes share the retry path.
                case 6002:
                    //设置失败 code=6002 60s后设置
                case 6022:
                    logs = "Failed to modify alias, errorCode:" + errorCode;
                    // Retries only when connected; offline failures are just logged and not
                    // re-sent from here.
                    boolean netWorkConnected = NetWorkUtil.isConnected(context);
                    if (netWorkConnected) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty alias is retried as unBindAlias and any other as
                                // bindAlias; both compare with the stored alias again before
                                // calling the SDK.
                                if (TextUtils.isEmpty(alias)) {
                                    PushUtils.unBindAlias(context);
                                } else {
                                    PushUtils.bindAlias(context, alias);
                                }
                            }
                        }, 1000L * 60);

                    }
                    break;
                default:
                    logs = "Failed to modify alias, errorCode:" + errorCode;
            }
            LogUtils.e(TAG, logs);
        }
    }

    /**
     * 极光tag 回调
     */
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        final Set<String> tags = jPushMessage.getTags();
        LogUtils.i(TAG, "action - onTagOperatorResult, sequence:" + sequence + ",tags:" + jPushMessage.getTags());
        // Unlike the alias path, init runs before the stored-value check, so the context is saved
        // even for results that are then ignored.
        init(context);
        if (PushSharedPreferencesUtil.getTags(context).equals(tags)) {
            return;
        }
        int errorCode = jPushMessage.getErrorCode();
        if (errorCode == 0) {
            //操作成功
            PushSharedPreferencesUtil.setTags(context, tags);
            LogUtils.i(TAG, "action - modify tag Success,sequence:" + sequence);
        } else {
            String logs = "Failed to modify tags";
            switch (errorCode) {
                case 6018:
                    //tag 超出限制
                    logs += ", tags is exceed limit need to clean";
                    break;
                case 6021:
                    //设置失败 code=6021 60s后重试
                    boolean netWorkConnected = NetWorkUtil.isConnected(context);
                    if (netWorkConnected) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // An empty set is retried as cleanTags and any other as setTags,
                                // which skips the call if the set now matches the stored one.
                                if (tags.isEmpty()) {
                                    PushUtils.cleanTags(context);
                                } else {
                                    PushUtils.setTags(context, tags);
                                }
                            }
                        }, 1000L * 60);

                    }
                    break;
            }
            // Codes other than 6018 and 6021 get the generic message with the code appended and no
            // retry.
            logs += ", errorCode:" + errorCode;
            LogUtils.e(TAG, logs);
        }
    }
}
