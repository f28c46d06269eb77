/*
 * Tests JsBridgeLocationActivity, the screen that shows a web page and answers its bridge calls.
 * It covers the title and back button, the base URL and token, system info, navigation, payment,
 * download, scan results and location. setUp serves only /files/a.doc, logs in with tok-1 and
 * opens the activity on a bundled page. call() sends a message through the bridge's JavaScript
 * interface as the page does, drains the main looper and reads the answer from the last evaluated
 * script; next() takes the next started activity.
 */
package com.melvalia.ess.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.melvalia.ess.MainLoginActivity;
import com.melvalia.ess.MyApplication;
import com.melvalia.ess.R;
import com.melvalia.ess.TestSupport;
import com.melvalia.ess.fragment.FragmentMainActivity;
import com.melvalia.ess.pingan.PinganActivity;
import com.melvalia.ess.scanner.SimpleScannerActivity;
import com.melvalia.ess.util.AMapLocationListenrImpl;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeLocationActivityTest {
    private static final String DIST = "file:///android_asset/www/dist/";
    private MockWebServer server;
    private JsBridgeLocationActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        server = TestSupport.backend();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only a.doc has a body, so any other path, such as gone.doc, gets the 404 used
                // for the failure case.
                return request.getPath().equals("/files/a.doc")
                        ? new MockResponse().setBody("DOC") : new MockResponse().setResponseCode(404);
            }
        });
        TestSupport.loggedIn("00012345", "tok-1");
        // Reset so no activity from an earlier test is left in the static field.
        FragmentMainActivity.instance = null;
        Intent intent = new Intent().putExtra("title", "标题").putExtra("url", DIST + "a.html");
        activity = Robolectric.buildActivity(JsBridgeLocationActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Calls a handler as the page does; returns its answer, or null when it gave none. */
    private String call(String handler, String data) throws Exception {
        ((BridgeWebView.JsEntry) shadowOf(activity.webView).getJavascriptInterface("WebViewJavascriptBridge"))
                .send(handler, data, handler);
        // The handler's reply is run as posted main-thread work, so the looper is drained before
        // the script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // The handler name also serves as the callback id, so the reply script starts with this
        // prefix.
        String head = "WebViewJavascriptBridge._handleResponse(\"" + handler + "\", ";
        // The rest of the script, minus its final ")", is a JSON string literal. Wrapping it in
        // brackets lets JSONArray parse it, and getString(0) unescapes it:
        // _handleResponse("getLocation", "a,b") gives a,b.
        return js != null && js.startsWith(head)
                ? new JSONArray("[" + js.substring(head.length(), js.length() - 1) + "]").getString(0) : null;
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTitleLoadsUrlAndBackFinishes() {
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals("标题", ((TextView) bar.findViewById(R.id.myactionbar_title2)).getText().toString());
        assertEquals(DIST + "a.html", shadowOf(activity.webView).getLastLoadedUrl());
        // Universal access from file URLs stays off for the bundled page.
        assertFalse(activity.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        bar.findViewById(R.id.left_imbt).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answersBaseUrlTokenAndSysInfo() throws Exception {
        String base = MyApplication.BASE_URL;
        // The answer is the base URL without its last character, a comma, then the token.
        assertEquals(base.substring(0, base.length() - 1) + ",tok-1", call("getBaseUrlAndToken", ""));
        assertEquals("1;1.0", call("getSysInfo", "version"));
        assertEquals("00012345", call("getSysInfo", "loginName"));
        assertEquals("5a1e7c0ffee01234", call("getSysInfo", "uuid"));
        JSONObject info = new JSONObject(call("getSysInfo", "deviceInfo"));
        assertEquals("04", info.getString("ipType"));
        assertTrue(info.has("deviceType") && info.has("lbs") && info.has("simCardCount"));

        // A page from another address, as openPage opens it, gets the base URL but no token.
        Intent remote = new Intent().putExtra("title", "外部").putExtra("url", "http://e.example/");
        // The field is replaced, so later call() invocations target this remote page.
        activity = Robolectric.buildActivity(JsBridgeLocationActivity.class, remote).setup().get();
        // The token part after the comma is empty for this page.
        assertEquals(base.substring(0, base.length() - 1) + ",", call("getBaseUrlAndToken", ""));
    }

    @Test
    public void gotoPageLoginClearsTokenAndTelDials() throws Exception {
        // "login" clears the token to "" and opens the login screen.
        call("gotoPage", "login");
        assertEquals("", activity.getSharedPreferences("userinfo", 0).getString("x-auth-token", null));
        assertEquals(MainLoginActivity.class.getName(), next().getComponent().getClassName());
        // A tel: value opens the dialer with ACTION_DIAL and the same URI.
        call("gotoPage", "tel:0412123");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0412123", dial.getDataString());
    }

    @Test
    public void opensLocalPagesPinganBrowserAndPageScreen() throws Exception {
        // openLocalPage takes "title;file", resolves the file against DIST and answers "ok".
        assertEquals("ok", call("openLocalPage", "T;page.html"));
        Intent local = next();
        assertEquals(JsBridgeLocationActivity.class.getName(), local.getComponent().getClassName());
        assertEquals(DIST + "page.html", local.getStringExtra("url"));
        assertEquals("T", local.getStringExtra("title"));

        // Here the title picks the target: "工资理财" opens PinganActivity, "外部url" hands the URL to
        // ACTION_VIEW, and the bundled page below opens another page screen.
        call("openPage", "工资理财;http://p.example/");
        assertEquals(PinganActivity.class.getName(), next().getComponent().getClassName());
        call("openPage", "外部url;http://e.example/");
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://e.example/", view.getDataString());
        call("openPage", "P;" + DIST + "p.html");
        Intent page = next();
        assertEquals(JsBridgeLocationActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(DIST + "p.html", page.getStringExtra("url"));
    }

    @Test
    public void wxAppPayWithoutWeChatToastsFailure() throws Exception {
        // The handler answers with its success text even when the payment app is not present; the
        // failure is reported only by a toast.
        assertEquals("调用成功", call("wxAppPay", "{\"partnerId\":\"1\",\"prepayId\":\"wx2\","
                + "\"nonceStr\":\"n\",\"timeStamp\":\"160\",\"sign\":\"S\"}"));
        assertEquals("打开微信支付失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsAndOpensFileOrToastsFailure() throws Exception {
        // The data is "url,local path". The file is saved under external storage and opened
        // through the fileprovider URI, with the MIME type taken from the .doc extension.
        call("downloadAndOpen", server.url("/files/a.doc") + ",/a.doc");
        // The download runs asynchronously, so the test waits for the started viewer.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.melvalia.ess.fileprovider/external/a.doc", open.getDataString());
        assertEquals("application/msword", open.getType());
        File file = new File(Environment.getExternalStorageDirectory(), "a.doc");
        assertEquals("DOC", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        // The server answers 404 for this path, which must end in the failure toast.
        call("downloadAndOpen", server.url("/files/gone.doc") + ",/gone.doc");
        TestSupport.idleUntil(() -> "文件下载失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scanResultReachesThePage() throws Exception {
        // openTwoDim starts the scanner for a result. The returned SCAN_RESULT is delivered to the
        // page as a _handleMessage call to functionInJsGetTwoDim.
        call("openTwoDim", "");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SimpleScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "hello").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript()
                .startsWith("WebViewJavascriptBridge._handleMessage(\"functionInJsGetTwoDim\", \"hello\""));
    }

    @Test
    public void getLocationAnswersTheLastGoodFix() throws Exception {
        // A good fix is fed in first, then one with error code 12. getLocation must still answer
        // "address,longitude,latitude" from the fix with error code 0, here 鞍山,123.0,41.1.
        AMapLocationListenrImpl listener = new AMapLocationListenrImpl(activity);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(41.1);
        fix.setLongitude(123.0);
        fix.setAddress("鞍山");
        fix.setErrorCode(0);
        listener.onLocationChanged(fix);
        AMapLocation failed = new AMapLocation("gps");
        failed.setErrorCode(12);
        listener.onLocationChanged(failed);
        assertEquals("鞍山,123.0,41.1", call("getLocation", ""));
    }
}
