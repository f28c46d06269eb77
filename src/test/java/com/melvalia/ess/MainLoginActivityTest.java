/*
 * Robolectric tests that drive MainLoginActivity end to end against a MockWebServer backend. setUp
 * installs the device stubs, points the app at a fresh server and answers each request from the
 * answers map by exact path. Each test fills answers before starting the activity. Network work
 * runs off the main thread, so checks go through TestSupport.idleUntil or awaitDialog, which idle
 * the main looper until a condition holds. nextLogin reads recorded requests in arrival order, so
 * each call returns the next login form sent after the previous one.
 */
package com.melvalia.ess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.melvalia.ess.changepsd.ChangepsdActivity;
import com.melvalia.ess.faq.FaqMainActivity;
import com.melvalia.ess.fragment.FragmentMainActivity;
import com.melvalia.ess.push.PushSharedPreferencesUtil;
import com.melvalia.ess.util.EncryptUtils;
import com.melvalia.ess.util.fingerpoint.EncryptWithKeyStore;
import com.melvalia.sdk.update.IsFingerEnable;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class MainLoginActivityTest {
    private static final String LOGIN = "/auth/mobile-login";
    private final Application app = RuntimeEnvironment.getApplication();
    /** The backend's answers by path; anything else is a 404. */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        // Both permissions are granted before any activity starts, so start-up proceeds as on a
        // device where they were already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        server = TestSupport.backend();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getPath includes any query string, so a path only matches an entry put with
                // exactly that text.
                MockResponse answer = answers.get(request.getPath());
                // Paths with no entry, such as the update file in most tests, get 404.
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setBody(body);
    }

    private static MainLoginActivity start() {
        // setup() takes the activity through create, start, resume and visible before the test
        // touches its views.
        return Robolectric.buildActivity(MainLoginActivity.class).setup().get();
    }

    private static void type(MainLoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The form of the next login request the backend got. */
    private HttpUrl nextLogin() throws Exception {
        // Each wait is at most 5 seconds per request. Non-login requests, such as the update
        // check, are skipped. If nothing arrives in time, the loop ends and the test fails below.
        for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().equals(LOGIN)) {
                // The form body is URL-encoded like a query string. Prefixing a dummy host lets
                // HttpUrl decode the fields by name.
                return HttpUrl.get("http://form/?" + r.getBody().readUtf8());
            }
        }
        throw new AssertionError("no login request");
    }

    /** Waits for the latest dialog to be an AlertDialog showing this message (a prefix of it). */
    private static void awaitDialog(String message) throws Exception {
        TestSupport.idleUntil(() -> {
            // getLatestDialog may be null before any dialog appears. The instanceof test is then
            // false, and polling continues.
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && ((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith(message);
        });
    }

    /** A fingerprint reader with one enrolled finger. */
    private ShadowFingerprintManager fingerprintHardware() {
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        // One enrolled finger plus detected hardware makes both checks in isBiometricPromptEnable
        // pass.
        fm.setDefaultFingerprints(1);
        return fm;
    }

    /**
     * One district permission and one other permission. The push assertions show that only the
     * district one becomes a tag.
     */
    private static final String SUCCESS = "{\"success\":true,\"status\":\"200\",\"username\":\"张三\",\"photo\":\"p.png\","
            + "\"permissions\":[\"ess:district:anshan\",\"ess:x\"]}";

    @Test
    public void passwordLoginSavesUserAndOpensMainScreen() throws Exception {
        answers.put(LOGIN, json(200, SUCCESS).setHeader("x-auth-token", "tok-1"));
        MainLoginActivity a = start();
        type(a, R.id.username, "1234");
        // The login button stays disabled until both name and password are filled.
        assertFalse(a.findViewById(R.id.button).isEnabled());
        type(a, R.id.password, "pw1");
        assertTrue(a.findViewById(R.id.button).isEnabled());
        a.findViewById(R.id.button).performClick();
        HttpUrl form = nextLogin();
        // A four-digit name is padded with leading zeros to eight digits: "1234" is sent as
        // "00001234".
        assertEquals("00001234", form.queryParameter("username"));
        assertEquals("pw1", form.queryParameter("password"));
        // Without an SMS step, verifyCode is still sent, as an empty field.
        assertEquals("", form.queryParameter("verifyCode"));
        // Saving and leaving happen after the answer arrives on another thread, so the test waits
        // for finish before reading preferences.
        TestSupport.idleUntil(a::isFinishing);

        SharedPreferences u = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The token is stored encrypted with EncryptUtils. The password is stored encrypted with
        // EncryptWithKeyStore under the padded login name as alias.
        assertEquals("tok-1", EncryptUtils.aesDecrypt(u.getString("x-auth-token", "")));
        assertEquals("00001234", u.getString("loginName", null));
        assertEquals("张三", u.getString("username", null));
        assertEquals("p.png", u.getString("photo", null));
        assertEquals(new HashSet<>(Arrays.asList("ess:district:anshan", "ess:x")), u.getStringSet("permissions", null));
        // uuid equals the ANDROID_ID set by TestSupport.device.
        assertEquals("5a1e7c0ffee01234", u.getString("uuid", null));
        assertEquals("pw1", EncryptWithKeyStore.getInstance().decryptString(u.getString("psd", ""), "00001234"));
        assertEquals(FragmentMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The push alias is set asynchronously, hence the wait. "ess:district:anshan" becomes the
        // tag "d_anshan", and "ess:x" adds none.
        TestSupport.idleUntil(() -> "00001234".equals(PushSharedPreferencesUtil.getAlias(app)));
        assertEquals(Collections.singleton("d_anshan"), PushSharedPreferencesUtil.getTags(app));
    }

    @Test
    public void refusedLoginAndNoNetworkShowTheirMessages() throws Exception {
        answers.put(LOGIN, json(401, "{\"success\":false,\"status\":\"401\",\"message\":\"用户名或密码错误\"}"));
        MainLoginActivity a = start();
        type(a, R.id.username, "zh01");
        type(a, R.id.password, "bad");
        a.findViewById(R.id.button).performClick();
        assertEquals("zh01", nextLogin().queryParameter("username")); // a name with letters is not padded
        awaitDialog("用户名或密码错误");
        // After a refusal, the button is enabled again so the user can retry.
        assertTrue(a.findViewById(R.id.button).isEnabled());

        // With the server down, the next click cannot connect. It shows the network-failure dialog
        // and leaves the activity open.
        server.shutdown();
        a.findViewById(R.id.button).performClick();
        awaitDialog("登录失败，网络异常");
        assertFalse(a.isFinishing());
    }

    @Test
    public void smsStepAsksForSixDigitsAndResendsWithEmptyCode() throws Exception {
        // A 200 answer with success false and a masked mobile number starts the SMS-code step.
        answers.put(LOGIN, json(200, "{\"success\":false,\"status\":\"200\",\"mobile\":\"138****5678\"}"));
        MainLoginActivity a = start();
        type(a, R.id.username, "00001234");
        type(a, R.id.password, "pw1");
        a.findViewById(R.id.button).performClick();
        nextLogin();
        View resend = a.findViewById(R.id.button_reqVeri);
        // The resend button becomes unclickable while its countdown runs.
        TestSupport.idleUntil(() -> !resend.isClickable());
        assertEquals(View.VISIBLE, a.findViewById(R.id.Lin4).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.Lin5).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.editTextPh)).getText().toString().contains("138****5678"));

        a.findViewById(R.id.button).performClick();
        awaitDialog("请输入短信验证码！");
        type(a, R.id.verifycode, "12345");
        a.findViewById(R.id.button).performClick();
        awaitDialog("验证码错误！");

        type(a, R.id.verifycode, "123456");
        a.findViewById(R.id.button).performClick();
        // nextLogin returns the first login request after the earlier one. Getting "123456" here
        // shows that the empty and five-digit attempts sent no request.
        assertEquals("123456", nextLogin().queryParameter("verifyCode"));
        // Advancing the looper 121 seconds lets the resend countdown finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(resend.isClickable());
        resend.performClick();
        // Resending is another login request, with an empty verifyCode.
        assertEquals("", nextLogin().queryParameter("verifyCode"));
        TestSupport.idleUntil(() -> !resend.isClickable());
    }

    @Test
    public void fingerprintLogsInWithSavedNameAndPassword() throws Exception {
        answers.put(LOGIN, json(200, SUCCESS).setHeader("x-auth-token", "tok-2"));
        TestSupport.loggedIn("00001234", "old");
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("psd", EncryptWithKeyStore.getInstance().encryptString("pw1", "00001234")).commit();
        IsFingerEnable.enable("00001234", app);
        ShadowFingerprintManager fm = fingerprintHardware();
        MainLoginActivity a = start();
        // A successful fingerprint match alone triggers the login with the saved name and the
        // decrypted password.
        fm.authenticationSucceeds();
        HttpUrl form = nextLogin();
        assertEquals("00001234", form.queryParameter("username"));
        assertEquals("pw1", form.queryParameter("password"));
        TestSupport.idleUntil(a::isFinishing);
        assertEquals(FragmentMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fingerprintFlagDecidesThePromptAtStart() throws Exception {
        TestSupport.loggedIn("00001234", "tok");
        // Hardware is set before any start, so only the per-user flag changes between the three
        // starts below.
        fingerprintHardware();
        IsFingerEnable.enable("00001234", app);
        start();
        awaitDialog("请验证指纹");
        // Clearing the dialog list means the loop below only sees dialogs from the disabled and
        // cleared starts.
        ShadowDialog.reset();
        IsFingerEnable.disable("00001234", app);
        start();
        IsFingerEnable.enable("00001234", app);
        // The flag is enabled and then cleared, so any prompt would show that clear does not
        // remove it.
        IsFingerEnable.clear(app);
        start();
        // Idling lets any start-up dialog appear before the dialogs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof AlertDialog);
        }
    }

    @Test
    public void updateDialogOnlyForNewerVersion() throws Exception {
        // The test expects versionCode 1 to show nothing and 2 to show the dialog. The installed
        // versionCode must therefore be at least 1 and below 2.
        answers.put("/ess/android/update.json", json(200, "{\"versionCode\":1,\"url\":\"http://u/ess.apk\",\"updateMessage\":\"新\"}"));
        start();
        // The test waits until exactly one request, the update file, has been served and the
        // latest start-up dialog has closed.
        TestSupport.idleUntil(() -> server.getRequestCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof AlertDialog);
        }

        answers.put("/ess/android/update.json", json(200, "{\"versionCode\":2,\"url\":\"http://u/ess.apk\",\"updateMessage\":\"发现新版本\"}"));
        start();
        awaitDialog("发现新版本");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click handler, which starts the ACTION_VIEW activity for the download
        // url.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://u/ess.apk", view.getDataString());
    }

    @Test
    public void linksOpenForgotPasswordFaqAndDialer() throws Exception {
        MainLoginActivity a = start();
        a.findViewById(R.id.textViewForgetPsd).performClick();
        assertEquals(ChangepsdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.textViewFaq).performClick();
        assertEquals(FaqMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // This link first asks for confirmation in a dialog showing the number. Only the positive
        // button starts ACTION_DIAL with a tel: uri.
        a.findViewById(R.id.textView3).performClick();
        awaitDialog("0412-1234567");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0412-1234567", dial.getDataString());
    }

    @Test
    public void keyboardHidesHeaderAndNameIsPrefilledAndPadded() throws Exception {
        TestSupport.loggedIn("00001234", "tok");
        MainLoginActivity a = start();
        EditText name = a.findViewById(R.id.username);
        assertEquals("00001234", name.getText().toString());
        // Padding happens when the name field loses focus: "42" becomes "00000042".
        name.setText("42");
        name.requestFocus();
        a.findViewById(R.id.password).requestFocus();
        assertEquals("00000042", name.getText().toString());

        // The keyboard takes the lower half of the display's visible frame.
        int[] rows = {R.id.Line1, R.id.bottom_Logo, R.id.bottom_contact};
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        ViewTreeObserver observer = a.getWindow().getDecorView().getViewTreeObserver();
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        // Halving the display height and dispatching a global layout counts as the keyboard
        // opening. Restoring the height counts as it closing.
        display.setHeight(height / 2);
        observer.dispatchOnGlobalLayout();
        for (int id : rows) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        display.setHeight(height);
        observer.dispatchOnGlobalLayout();
        for (int id : rows) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
    }
}
