// Small stand-in for the outside JsBridge SDK (com.github.lzyzsd.jsbridge, not served by any
// registry), written from the app's callers.
package com.github.lzyzsd.jsbridge;

/** A native handler the page can call by name; it answers through {@code function}. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
