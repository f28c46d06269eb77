/*
 * Drives FragmentMainActivity under Robolectric. It covers tab selection from an extra, clicks,
 * pager changes and new intents, the drawer rows and which of them the district tags show, the
 * fingerprint switch, logout, the token check on resume and the started music service. setUp
 * resets the static instance, sets up the device and a logged-in user with one district tag, and
 * grants permissions. It then routes every request to a dispatcher that counts hits per path and
 * answers /auth/home with the current homeCode. Tests read hits and change homeCode to steer the
 * token check.
 */
package com.melvalia.ess.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.melvalia.ess.MainLoginActivity;
import com.melvalia.ess.R;
import com.melvalia.ess.TestSupport;
import com.melvalia.ess.keepalive.PlayerMusicService;
import com.melvalia.ess.location.JsBridgeLocationActivity;
import com.melvalia.ess.push.PushUtils;
import com.melvalia.ess.util.MySharedPreferencesUtil;
import com.melvalia.ess.util.SelectHtmls;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainActivityTest {
    /**
     * These four tables run in parallel by tab position 0 to 3: the image ids, the text ids, and
     * the drawable expected when the tab is selected (ON) or not (OFF). assertTab depends on all
     * four keeping the same order.
     */
    private static final int[] IMGS = {R.id.id_tab_fontpage_img, R.id.id_tab_weixin_img, R.id.id_tab_frd_img, R.id.id_tab_interact_img};
    private static final int[] TEXTS = {R.id.id_tab_fontpage_text, R.id.id_tab_weixin_text, R.id.id_tab_frd_text, R.id.id_tab_interact_text};
    private static final int[] ON = {R.drawable.bottom_homepage1, R.drawable.bottom_notice1, R.drawable.bottom_query1, R.drawable.bottom_interact1};
    private static final int[] OFF = {R.drawable.bottom_homepage0, R.drawable.bottom_notice0, R.drawable.bottom_query0, R.drawable.bottom_interact0};

    private Application app;
    private MockWebServer server;
    /**
     * This is volatile because the dispatcher reads it on the server thread while the test thread
     * changes it. The default of 404 is neither 200 nor 401.
     */
    private volatile int homeCode = 404;
    /**
     * Counts are written from the server thread, and the ConcurrentHashMap with AtomicInteger
     * keeps overlapping requests from losing increments.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resets the static field so no activity from an earlier test is left in it.
        FragmentMainActivity.instance = null;
        TestSupport.device();
        // The single anshan tag is the case in which the drawer lists the knowledge-base row.
        TestSupport.loggedIn("00012345", "tok", "ess:district:anshan");
        // Permissions are granted up front; tokenCheckOnResume later denies CAMERA to cover a
        // denied permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        server = TestSupport.backend();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request is counted before the answer is chosen, so /auth/home calls are
                // counted too.
                hits.computeIfAbsent(request.getPath(), k -> new AtomicInteger()).incrementAndGet();
                if (request.getPath().equals("/auth/home")) {
                    return new MockResponse().setResponseCode(homeCode);
                }
                // update.json and every other path get versionCode 0; tokenCheckOnResume counts
                // how often update.json is requested.
                return new MockResponse().setBody("{\"versionCode\":0,\"url\":\"http://x/a.apk\"}");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Returns 0 for a path that was never requested, because the map only gets an entry on the
     * first hit.
     */
    private int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    private FragmentMainActivity start(Intent intent) {
        return Robolectric.buildActivity(FragmentMainActivity.class, intent).setup().get();
    }

    /**
     * For the given tab, the selected one must show its ON drawable and #90EE90 text, the other
     * three their OFF drawable and #cccccc, and the pager must sit on that index. For example, tab
     * 2 expects bottom_query1 and green only at index 2.
     */
    private static void assertTab(FragmentMainActivity a, int tab) {
        for (int i = 0; i < 4; i++) {
            ImageButton img = a.findViewById(IMGS[i]);
            assertEquals("tab " + i, i == tab ? ON[i] : OFF[i], shadowOf(img.getDrawable()).getCreatedFromResId());
            assertEquals("tab " + i, Color.parseColor(i == tab ? "#90EE90" : "#cccccc"),
                    ((TextView) a.findViewById(TEXTS[i])).getCurrentTextColor());
        }
        assertEquals(tab, ((ViewPager) a.findViewById(R.id.id_viewpager)).getCurrentItem());
    }

    @Test
    public void tabsFollowExtraClickSwipeAndNewIntent() {
        Intent intent = new Intent(app, FragmentMainActivity.class).putExtra("tabIndex", 2);
        // The controller is kept so new intents can be delivered to the running activity later.
        ActivityController<FragmentMainActivity> c = Robolectric.buildActivity(FragmentMainActivity.class, intent).setup();
        FragmentMainActivity a = c.get();
        assertTab(a, 2);
        a.findViewById(R.id.id_tab_interact).performClick();
        assertTab(a, 3);
        a.findViewById(R.id.id_tab_frontpage).performClick();
        assertTab(a, 0);
        ((ViewPager) a.findViewById(R.id.id_viewpager)).setCurrentItem(1);
        // Moving the pager directly, as a swipe does, must update the bottom bar too.
        assertTab(a, 1);
        // A new intent with tabIndex 3 switches the running activity to that tab.
        c.newIntent(new Intent(app, FragmentMainActivity.class).putExtra("tabIndex", 3));
        assertTab(a, 3);
        // A new intent without tabIndex leaves tab 3 selected.
        c.newIntent(new Intent(app, FragmentMainActivity.class));
        assertTab(a, 3);
    }

    /**
     * Builds the row view from the adapter and performs an item click on it. It then asserts that
     * the next started activity is JsBridgeLocationActivity and returns that intent so the caller
     * can check its extras.
     */
    private Intent clickRow(FragmentMainActivity a, int list, int position) {
        ListView lv = a.findViewById(list);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // getNextStartedActivity removes the intent it returns, so callers first clear the
        // activities started during launch.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(JsBridgeLocationActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Joins each personal_content row's title, with a comma after each one; four rows give
     * "a,b,c,d,".
     */
    private static String titles(FragmentMainActivity a) {
        ListView lv = a.findViewById(R.id.personal_content);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            s.append(((Map<?, ?>) lv.getAdapter().getItem(i)).get("title")).append(',');
        }
        return s.toString();
    }

    @Test
    public void drawerRowsOpenTheirPagesAndKnowledgeBaseOnlyForAnshan() throws Exception {
        FragmentMainActivity a = start(new Intent(app, FragmentMainActivity.class));
        // Drops the activities started during launch so clickRow sees only the click's intent.
        shadowOf(app).clearNextStartedActivities();
        ListView lv = a.findViewById(R.id.personal_header_drawer);
        View row0 = lv.getAdapter().getView(0, null, lv);
        assertEquals("张三", ((TextView) row0.findViewById(R.id.personal_header_name)).getText().toString());
        // The header row shows the logged-in user's login name after its label prefix.
        assertEquals("人力资源号：00012345", ((TextView) row0.findViewById(R.id.personal_header_loginname)).getText().toString());
        Intent header = clickRow(a, R.id.personal_header_drawer, 0);
        assertEquals("基本信息", header.getStringExtra("title"));
        assertEquals(SelectHtmls.HTMLS_MAP.get("rzxx"), header.getStringExtra("url"));
        // With only the anshan tag there are five rows, including the knowledge-base index, so
        // position 4 below is the last row.
        assertEquals("修改个人信息,知识库索引,版本信息,密码修改,帮助信息,", titles(a));
        Intent row = clickRow(a, R.id.personal_content, 4);
        assertEquals("帮助信息", row.getStringExtra("title"));
        assertEquals(SelectHtmls.HTMLS_MAP.get("bzxx"), row.getStringExtra("url"));

        // With a second district tag the knowledge-base row is gone, and the same holds with no
        // tags at all. In these three cases it shows only for the anshan tag alone.
        TestSupport.loggedIn("00012345", "tok", "ess:district:anshan", "ess:district:panzhihua");
        assertEquals("修改个人信息,版本信息,密码修改,帮助信息,", titles(start(new Intent(app, FragmentMainActivity.class))));
        TestSupport.loggedIn("00012345", "tok");
        assertEquals("修改个人信息,版本信息,密码修改,帮助信息,", titles(start(new Intent(app, FragmentMainActivity.class))));
    }

    @Test
    public void fingerprintSwitchKeepsTheUsersFlag() {
        // The flag is kept in the tempData preferences under the login name; "1" makes the switch
        // start checked.
        app.getSharedPreferences("tempData", Context.MODE_PRIVATE).edit().putString("00012345", "1").commit();
        Switch s = start(new Intent(app, FragmentMainActivity.class)).findViewById(R.id.fingerSwitch);
        assertTrue(s.isChecked());
        // Each click flips the stored flag, from "1" to "0" and back.
        s.performClick();
        assertEquals("0", app.getSharedPreferences("tempData", Context.MODE_PRIVATE).getString("00012345", null));
        s.performClick();
        assertEquals("1", app.getSharedPreferences("tempData", Context.MODE_PRIVATE).getString("00012345", null));
    }

    @Test
    public void logoutClearsLoginAndPushAndOpensLogin() throws Exception {
        // The login binds the alias and the district tags; the answers are kept in push_data.
        PushUtils.bindAlias(app, "00012345");
        // The tags come from the user's district permissions; ess:district:anshan becomes
        // d_anshan, as asserted below.
        PushUtils.setTags(app, MySharedPreferencesUtil.getUserPushTags());
        // The bind answers arrive asynchronously, so the test waits until both keys are in
        // push_data.
        TestSupport.idleUntil(() -> push().contains("push_alias") && push().contains("push_tags"));
        assertEquals("00012345", push().getString("push_alias", null));
        assertEquals(Collections.singleton("d_anshan"), push().getStringSet("push_tags", null));

        FragmentMainActivity a = start(new Intent(app, FragmentMainActivity.class));
        shadowOf(app).clearNextStartedActivities();
        a.findViewById(R.id.buttonLogout).performClick();
        // Runs the main-thread work posted by the logout click before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Logout leaves the token as an empty string rather than removing the key, so getString
        // returns "" and not the null default.
        assertEquals("", app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("x-auth-token", null));
        assertEquals("", push().getString("push_alias", null));
        assertTrue(push().getStringSet("push_tags", null).isEmpty());
        assertFalse(app.getSharedPreferences("jpush_server", Context.MODE_PRIVATE).contains("alias"));
        assertEquals(MainLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // A second activity checks that the logout item in the options menu also opens the login
        // screen.
        FragmentMainActivity b = start(new Intent(app, FragmentMainActivity.class));
        shadowOf(app).clearNextStartedActivities();
        shadowOf(b).clickMenuItem(R.id.action_logout);
        assertEquals(MainLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Holds the alias and tags that PushUtils records.
     */
    private android.content.SharedPreferences push() {
        return app.getSharedPreferences("push_data", Context.MODE_PRIVATE);
    }

    /** TestSupport.idleUntil, with more time for a loaded machine. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries idleUntil at most four times (i from 0 to 3) and rethrows the fourth
        // AssertionError; any other exception ends the loop at once.
        for (int i = 0; ; i++) {
            try {
                TestSupport.idleUntil(condition);
                return;
            } catch (AssertionError e) {
                if (i == 3) {
                    throw e;
                }
            }
        }
    }

    @Test
    public void tokenCheckOnResume() throws Exception {
        // With 200 the token is valid, so the activity stays open.
        homeCode = 200;
        ActivityController<FragmentMainActivity> c = Robolectric.buildActivity(FragmentMainActivity.class).setup();
        // Launch makes exactly one update check, and the wait ends once it has arrived.
        await(() -> hits("/ess/android/update.json") == 1);
        c.pause().resume();
        // The launch resume and this second resume each check the token, which makes two hits on
        // /auth/home.
        await(() -> hits("/auth/home") == 2);
        // About half a second of real time with the main looper drained, so a late repeat of the
        // update request would have arrived before the count below.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, hits("/ess/android/update.json"));

        // With 401 the token has expired, so the next resume must finish the activity and open the
        // login screen.
        homeCode = 401;
        shadowOf(app).clearNextStartedActivities();
        c.pause().resume();
        await(() -> c.get().isFinishing());
        assertEquals(MainLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A denied permission does not keep the expired login on the main screen.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // homeCode is still 401, and with CAMERA denied the new activity must still finish.
        FragmentMainActivity d = start(new Intent(app, FragmentMainActivity.class));
        await(d::isFinishing);
    }

    @Test
    public void musicServiceRunsInForeground() {
        start(new Intent(app, FragmentMainActivity.class));
        // Launching the activity starts PlayerMusicService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayerMusicService.class.getName(), started.getComponent().getClassName());
        // Runs the service through onCreate and onStartCommand with the captured intent (flags 0,
        // startId 1). The test then checks that it posted a foreground notification and did not
        // leave the foreground.
        ServiceController<PlayerMusicService> c = Robolectric.buildService(PlayerMusicService.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(c.get()).getLastForegroundNotification());
        assertFalse(shadowOf(c.get()).isForegroundStopped());
    }
}
