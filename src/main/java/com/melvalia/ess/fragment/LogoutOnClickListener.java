/*
 * Logs out on click: it clears stored user data, unbinds push alias and tags, opens the login
 * screen and finishes the recorded main activity.
 */
package com.melvalia.ess.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvalia.ess.MainLoginActivity;
import com.melvalia.ess.MyApplication;
import com.melvalia.ess.push.PushUtils;
import com.melvalia.ess.util.MySharedPreferencesUtil;

/**
 * 退出登录：清除用户数据，解绑推送别名和标签，回到登录页
 */
public class LogoutOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Context context = MyApplication.getContextObject();
        MySharedPreferencesUtil.clear();
        PushUtils.unBindAlias(context);
        PushUtils.cleanTags(context);
        Intent intent = new Intent(v.getContext(), MainLoginActivity.class);
        // CLEAR_TOP finishes activities above an existing login screen in the task; the check
        // below also finishes the main screen when it is not above one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        v.getContext().startActivity(intent);
        if (FragmentMainActivity.instance != null) {
            FragmentMainActivity.instance.finish();
        }
    }
}
