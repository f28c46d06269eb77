// Small stand-in for the outside JsBridge SDK (com.github.lzyzsd.jsbridge, not served by any
// registry), written from the app's callers.
package com.github.lzyzsd.jsbridge;

/** Handler for names nobody registered: answers the page with an empty string. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
