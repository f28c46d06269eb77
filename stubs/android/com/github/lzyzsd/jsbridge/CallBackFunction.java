// Small stand-in for the outside JsBridge SDK (com.github.lzyzsd.jsbridge, not served by any
// registry), written from the app's callers.
package com.github.lzyzsd.jsbridge;

/** Receives one answer: a native handler's answer for the page, or the page's answer. */
public interface CallBackFunction {
    void onCallBack(String data);
}
