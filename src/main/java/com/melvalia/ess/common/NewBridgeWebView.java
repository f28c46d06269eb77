package com.melvalia.ess.common;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;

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
}
