/*
 * Sets up process-wide state at app start. It keeps the application context in a static field for
 * code without a Context and builds the single injection component that activities fetch through
 * getRetorfiComponent. It then fills SelectHtmls.HTMLS_MAP and starts push.
 */
package com.melvalia.ess;

import android.app.Application;
import android.content.Context;

import com.melvalia.ess.dgmoudle.DaggerRetorfiComponent;
import com.melvalia.ess.dgmoudle.RetorfiComponent;
import com.melvalia.ess.push.PushUtils;
import com.melvalia.ess.util.SelectHtmls;

/**
 * 应用入口：保存全局上下文、后台地址，创建依赖注入组件并启动推送
 */
public class MyApplication extends Application {

    /**
     * 后台根地址，以 "/" 结尾
     */
    public static String BASE_URL = "https://sso.company.example/";

    /**
     * 更新检查地址，为空时使用各处默认地址
     */
    public static String UPDATE_PATH = null;

    /**
     * Null until onCreate runs; getContextObject returns it.
     */
    private static Context context;

    /**
     * One per process, so its singletons are shared by every injected activity.
     */
    private RetorfiComponent retorfiComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Retrofit is built on first injection, so BASE_URL may still change after this point.
        retorfiComponent = DaggerRetorfiComponent.create();
        SelectHtmls.HTMLS_MAP = SelectHtmls.getHtmlMap(null);
        PushUtils.initJPush(this);
    }

    public static Context getContextObject() {
        return context;
    }

    public RetorfiComponent getRetorfiComponent() {
        return retorfiComponent;
    }
}
