// Small stand-in for the outside JsBridge SDK (com.github.lzyzsd.jsbridge, not served by any
// registry), written from the app's callers.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a two-way bridge between the page and native handlers.
 *
 * <p>The page reaches native code through one JavaScript interface object named
 * {@value #JS_INTERFACE_NAME} ({@link JsEntry}). Native code reaches the page with
 * {@code evaluateJavascript} calls to {@code WebViewJavascriptBridge._handleResponse(id, answer)}
 * and {@code WebViewJavascriptBridge._handleMessage(name, data, id)}. All handlers and callbacks
 * run on the UI thread.
 */
public class BridgeWebView extends WebView {
    public static final String JS_INTERFACE_NAME = "WebViewJavascriptBridge";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private BridgeHandler defaultHandler;
    private long nextCallbackId = 1;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addJavascriptInterface(new JsEntry(this), JS_INTERFACE_NAME);
    }

    /** Registers (or, with a null handler, removes) the native handler for {@code name}. */
    public void registerHandler(String name, BridgeHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(name);
            } else {
                handlers.put(name, handler);
            }
        }
    }

    /** Handler for page calls whose name has no registered handler; null for none. */
    public void setDefaultHandler(BridgeHandler handler) {
        synchronized (handlers) {
            defaultHandler = handler;
        }
    }

    /**
     * Calls the page's handler {@code handlerName}. The page's answer, delivered through
     * {@link JsEntry#response}, goes to {@code responseCallback} on the UI thread.
     */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        String id = null;
        if (responseCallback != null) {
            synchronized (responseCallbacks) {
                id = "native_cb_" + (nextCallbackId++);
                responseCallbacks.put(id, responseCallback);
            }
        }
        runJs("WebViewJavascriptBridge._handleMessage(" + js(handlerName) + ", " + js(data)
                + ", " + js(id) + ")");
    }

    /** A page call: the named (or default) handler runs later, posted to the UI thread. */
    void dispatchFromPage(final String handlerName, final String data, final String callbackId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BridgeHandler handler;
                synchronized (handlers) {
                    handler = handlerName == null ? null : handlers.get(handlerName);
                    if (handler == null) {
                        handler = defaultHandler;
                    }
                }
                if (handler == null) {
                    return;
                }
                handler.handler(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String answer) {
                        if (callbackId == null || callbackId.isEmpty()) {
                            return; // the page asked for no answer
                        }
                        runJs("WebViewJavascriptBridge._handleResponse(" + js(callbackId) + ", "
                                + js(answer) + ")");
                    }
                });
            }
        });
    }

    /** The page's answer to a {@link #callHandler} call: runs and forgets the kept callback. */
    void responseFromPage(final String callbackId, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallBackFunction callback;
                synchronized (responseCallbacks) {
                    callback = callbackId == null ? null : responseCallbacks.remove(callbackId);
                }
                if (callback != null) {
                    callback.onCallBack(data);
                }
            }
        });
    }

    private void runJs(final String script) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    /** Runs now when already on the UI thread, else posts there. */
    private void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** A JavaScript string literal for {@code s}, or {@code null}. */
    private static String js(String s) {
        if (s == null) {
            return "null";
        }
        // U+2028/U+2029 are line terminators in older JavaScript engines; escape them too.
        return JSONObject.quote(s).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /** The object the page sees as {@code window.WebViewJavascriptBridge}. */
    public static class JsEntry {
        private final BridgeWebView webView;

        JsEntry(BridgeWebView webView) {
            this.webView = webView;
        }

        /** The page calls native handler {@code handlerName}; the answer goes to {@code callbackId}. */
        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            webView.dispatchFromPage(handlerName, data, callbackId);
        }

        /** The page answers the native call kept under {@code callbackId}. */
        @JavascriptInterface
        public void response(String callbackId, String data) {
            webView.responseFromPage(callbackId, data);
        }
    }
}
