/*
 * Robolectric tests for ChangepsdActivity, the screen that requests a verification code and sets a
 * new password. Each test gets a fresh MockWebServer from TestSupport.backend and then builds the
 * activity. click queues exactly one answer, presses a button and reads back the request it
 * caused, so every press that reaches the server needs its own queued answer. message reads the
 * latest showing AlertDialog, and confirm waits for a given message and presses its positive
 * button.
 */
package com.melvalia.ess.changepsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.melvalia.ess.MainLoginActivity;
import com.melvalia.ess.R;
import com.melvalia.ess.TestSupport;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangepsdActivityTest {
    private MockWebServer server;
    private ChangepsdActivity a;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend();
        // backend() runs first, so BASE_URL already points at this server when the activity is
        // created.
        a = Robolectric.buildActivity(ChangepsdActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the button with this answer queued; returns the request's path and form fields. */
    private HttpUrl click(int button, int code, String answer) throws Exception {
        // Queued answers are served in order, one per request.
        server.enqueue(new MockResponse().setResponseCode(code).setBody(answer));
        a.findViewById(button).performClick();
        RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        // The path and the decoded body are combined into one URL. Tests can then check
        // encodedPath and read form fields with queryParameter.
        return HttpUrl.get("http://form" + r.getPath() + "?" + r.getBody().readUtf8());
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // This returns null when no AlertDialog is showing, so a missing dialog fails as a plain
        // mismatch.
        return d instanceof AlertDialog && d.isShowing()
                ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** Waits for the dialog with this message and closes it with its button. */
    private static void confirm(String message) throws Exception {
        TestSupport.idleUntil(() -> message.equals(message()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the dismissal and any follow-up, such as finishing, run
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codeAndChangeRequestsShowAnswersAndSuccessReturnsToLogin() throws Exception {
        type(R.id.changepsd_username, "00001234");
        HttpUrl form = click(R.id.changepsd_send, 200, "{\"success\":true,\"message\":\"验证码已发送\"}");
        assertEquals("/auth/forgot/sendVerifyCode", form.encodedPath());
        assertEquals("00001234", form.queryParameter("username"));
        confirm("验证码已发送");
        // Sending a code leaves the screen open.
        assertFalse(a.isFinishing());

        type(R.id.changepsd_verifycode, "123456");
        type(R.id.changepsd_password, "new1");
        click(R.id.changepsd_submit, 200, "{\"success\":false,\"message\":\"验证码错误\"}");
        confirm("验证码错误");
        // A failed change keeps the screen open for another try. The next submit reuses the same
        // fields.
        assertFalse(a.isFinishing());
        form = click(R.id.changepsd_submit, 200, "{\"success\":true,\"message\":\"密码修改成功\"}");
        assertEquals("/auth/forgot/change", form.encodedPath());
        assertEquals("00001234", form.queryParameter("username"));
        assertEquals("123456", form.queryParameter("verifyCode"));
        assertEquals("new1", form.queryParameter("password"));
        confirm("密码修改成功");
        // Only a successful change closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothingAndExpiredLoginGoesBackToLogin() throws Exception {
        a.findViewById(R.id.changepsd_send).performClick();
        // Messages are read at once without idling, so these empty-field checks show their dialogs
        // synchronously.
        assertEquals("输入用户名", message());
        type(R.id.changepsd_username, "00001234");
        a.findViewById(R.id.changepsd_submit).performClick();
        assertEquals("请输入短信验证码！", message());
        type(R.id.changepsd_verifycode, "123456");
        a.findViewById(R.id.changepsd_submit).performClick();
        assertEquals("请输入新密码", message());
        // None of the three rejected presses reached the server.
        assertEquals(0, server.getRequestCount());

        type(R.id.changepsd_password, "new1");
        // A 401 answer shows the expired-login toast and starts MainLoginActivity.
        click(R.id.changepsd_submit, 401, "{\"success\":false,\"message\":\"未登录\"}");
        TestSupport.idleUntil(() -> "登录信息过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainLoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
