/*
 * A bridge WebView that can tell whether its current page belongs to the app.
 */
package com.melvalia.ess.common;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.melvalia.ess.MyApplication;

/**
 * 页面使用的桥接 WebView
 */
public class NewBridgeWebView extends BridgeWebView {
    public NewBridgeWebView(Context context) {
        super(context);
    }

    public NewBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 当前页面是否为本应用的页面（本地页面或服务端地址下的页面），只有这些页面可取令牌
     */
    public boolean isOwnPage() {
        // The URL is null before any page loads, which gives false; BASE_URL is read on each call,
        // so later changes apply at once.
        String url = getUrl();
        return url != null && (url.startsWith("file:///android_asset/www/dist/") || url.startsWith(MyApplication.BASE_URL));
    }
}
