/*
 * Sends hand-built push-service broadcasts to the app's receiver under Robolectric and checks two
 * behaviours: retrying a failed alias and tag binding a minute later, and turning an opened
 * notification's url extra into started activities. Every test starts logged in as 00012345 with a
 * district permission and no main-screen instance. send() drains the main looper so each answer is
 * handled before the asserts.
 */
package com.melvalia.ess.push;

import static cn.jpush.android.service.JPushMessageReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.melvalia.ess.TestSupport;
import com.melvalia.ess.fragment.FragmentMainActivity;
import com.melvalia.ess.location.JsBridgeLocationActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared because the detail-link test shows the main screen is started only while no
        // instance exists, and a value left by another test would change that.
        FragmentMainActivity.instance = null;
        TestSupport.device();
        TestSupport.loggedIn("00012345", "tok", "ess:district:anshan");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The push service's answer, as the stand-in sends it. */
    private void send(String event, Intent extras) {
        // Same shape as the answers JPushInterface broadcasts: the receiver action, the app's own
        // package, and the event name extra.
        app.sendBroadcast(extras.setAction(ACTION).setPackage(app.getPackageName()).putExtra(EXTRA_EVENT, event));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An alias answer under sequence 7 and a tags answer under sequence 8, each failed with the
     * given error code; d_anshan is the tag the tests expect for the anshan district permission.
     */
    private void failedAnswers(int aliasCode, int tagCode) {
        send(EVENT_ALIAS, new Intent().putExtra(EXTRA_SEQUENCE, 7).putExtra(EXTRA_ALIAS, "00012345").putExtra(EXTRA_ERROR_CODE, aliasCode));
        send(EVENT_TAGS, new Intent().putExtra(EXTRA_SEQUENCE, 8).putExtra(EXTRA_TAGS, new String[]{"d_anshan"}).putExtra(EXTRA_ERROR_CODE, tagCode));
    }

    /**
     * idleFor moves the paused main looper's clock forward and runs what falls due; the extra idle
     * runs anything those tasks posted in turn.
     */
    private void minute(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedBindRetriesAfterAMinuteWhenConnected() {
        failedAnswers(6002, 6021);
        minute(59);
        assertEquals("", PushSharedPreferencesUtil.getAlias(app));
        assertFalse(app.getSharedPreferences("jpush_server", Context.MODE_PRIVATE).contains("alias"));
        // At the 60-second mark the retry for codes 6002 and 6021 runs while connected: setAlias
        // writes the alias into the jpush_server prefs, and the app's own store then holds the
        // alias and the tag set.
        minute(1);
        assertEquals("00012345", app.getSharedPreferences("jpush_server", Context.MODE_PRIVATE).getString("alias", null));
        assertEquals("00012345", PushSharedPreferencesUtil.getAlias(app));
        assertEquals(Collections.singleton("d_anshan"), PushSharedPreferencesUtil.getTags(app));
    }

    @Test
    public void noRetryOfflineOrForOtherCodes() {
        // 6017 and 6018 arrive while online, then 6022 and 6021 while offline; none of them may
        // start a retry, not even 6021, which the test above retries when connected.
        failedAnswers(6017, 6018);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        failedAnswers(6022, 6021);
        // Two minutes is twice the retry delay, so any scheduled retry would have run by now.
        minute(120);
        assertFalse(app.getSharedPreferences("jpush_server", Context.MODE_PRIVATE).contains("alias"));
        assertEquals("", PushSharedPreferencesUtil.getAlias(app));
        assertEquals(Collections.emptySet(), PushSharedPreferencesUtil.getTags(app));
    }

    private Intent opened(String url) {
        // The url is pasted into the extras JSON unescaped, so test urls must contain no quote
        // characters.
        send(EVENT_OPENED, new Intent().putExtra(EXTRA_EXTRAS, "{\"url\":\"" + url + "\"}"));
        // Robolectric hands back and removes the most recently started activity, or null when none
        // is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Fakes a running task whose base activity is FragmentMainActivity, so the app sees itself as
     * running.
     */
    private void running() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, FragmentMainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void openedHomeLinkOpensTheTabWhileTheAppRuns() {
        // With no such task nothing starts. Once the task is running, tabIndex=3 in the link
        // arrives as the extra 2, one less.
        assertNull(opened("ansteeless://home?tabIndex=3"));
        running();
        Intent main = opened("ansteeless://home?tabIndex=3");
        assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("tabIndex", -1));
    }

    @Test
    public void openedDetailLinkOpensPagesInsideDistOnly() {
        running();
        String link = "ansteeless://detail?title=T&url=newHelp.html";
        Intent page = opened(link); // the last started: on top of the main screen
        // Without a main-screen instance two activities start: the main screen first, then the
        // page on top. The earlier one therefore comes out on the second call.
        assertEquals(FragmentMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(JsBridgeLocationActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("T", page.getStringExtra("title"));
        assertEquals("file:///android_asset/www/dist/newHelp.html", page.getStringExtra("url"));

        // With an instance present, only the page starts and nothing else is queued.
        FragmentMainActivity.instance = Robolectric.buildActivity(FragmentMainActivity.class).get();
        assertEquals(JsBridgeLocationActivity.class.getName(), opened(link).getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Links whose path would leave dist start nothing. %2F decodes to a slash, giving
        // ../a.html, and %252e decodes twice to a dot, so .. segments are caught even when
        // double-encoded.
        assertNull(opened("ansteeless://detail?title=T&url=..%2Fa.html"));
        assertNull(opened("ansteeless://detail?title=T&url=x/%252e%252e/%252e%252e/a.html"));
    }
}
