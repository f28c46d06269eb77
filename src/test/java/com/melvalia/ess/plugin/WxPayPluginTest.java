/*
 * Runs WxPayPlugin's "wxAppPay" action through Cordova under Robolectric and judges the outcome
 * only by the latest toast: a three-argument call shows none, a seven-argument call shows the
 * failure text.
 */
package com.melvalia.ess.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WxPayPluginTest {

    private static void pay(String... args) throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        ExecutorService pool = Executors.newSingleThreadExecutor();
        WxPayPlugin plugin = new WxPayPlugin();
        // privateInitialize binds the plugin to the host activity and the single-thread pool; the
        // two nulls leave its web view and preferences unset.
        plugin.privateInitialize("WxPay", new CordovaInterfaceImpl(host, pool), null, null);
        plugin.execute("wxAppPay", new JSONArray(Arrays.asList(args)), new CallbackContext("cb", null));
        // Waiting for the pool and then idling the main looper lets any work run on the pool, and
        // anything posted back to the UI thread such as a toast, finish before the asserts.
        pool.shutdown();
        pool.awaitTermination(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sevenArgsGoToWeChatAndFailWithoutIt() throws Exception {
        pay("WECHAT_APP_ID", "1900000109", "wx2017");
        // The short call must leave no toast at all, so the toast checked next can only come from
        // the seven-argument call.
        assertNull(ShadowToast.getTextOfLatestToast());
        pay("WECHAT_APP_ID", "1900000109", "wx2017", "nonce", "1600000000", "Sign=WXPay", "SIGN");
        assertEquals("打开微信支付失败!", ShadowToast.getTextOfLatestToast());
    }
}
