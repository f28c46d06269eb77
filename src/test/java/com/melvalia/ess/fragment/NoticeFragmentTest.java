/*
 * Checks that the four web tab fragments hosted by FragmentMainActivity load their bundled page
 * with a district parameter, and that a gotoPage "login" call through the page bridge logs the
 * user out. It also checks that PersonalFragment shows the header and opens its entries. Every
 * backend request gets a 404, so the token check neither keeps nor ends the login. main() logs in
 * with the given permissions, builds the activity and drains the main looper. tab() looks up a
 * hosted fragment by its exact class.
 */
package com.melvalia.ess.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.melvalia.ess.MainLoginActivity;
import com.melvalia.ess.R;
import com.melvalia.ess.TestSupport;
import com.melvalia.ess.location.JsBridgeLocationActivity;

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

/** The tab pages hosted by the main screen, and the older 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class NoticeFragmentTest {
    /**
     * Base of the bundled page URLs in the app assets.
     */
    private static final String DIST = "file:///android_asset/www/dist/";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        server = TestSupport.backend();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404); // token check: neither 200 nor 401
            }
        });
        // Reset so no activity from an earlier test is left in the static field.
        FragmentMainActivity.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The login is stored before the build because the pages take their district when they load.
     */
    private FragmentMainActivity main(String... permissions) throws Exception {
        TestSupport.loggedIn("00012345", "tok-1", permissions);
        FragmentMainActivity activity = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // Drains posted work so the fragments are attached and their pages loaded before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Matches the exact class rather than instanceof. loaded() accepts subclasses of
     * NoticeFragment, so a lookup of NoticeFragment must not return one of the other tabs. Throws
     * AssertionError when no fragment of that class is hosted.
     */
    private static <T extends Fragment> T tab(FragmentMainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not hosted");
    }

    private static String loaded(Class<? extends NoticeFragment> type, FragmentMainActivity activity) {
        return shadowOf(tab(activity, type).webView).getLastLoadedUrl();
    }

    @Test
    public void tabsLoadTheirPageForTheDistrict() throws Exception {
        // With no district permission every tab page gets district=A; the panzhihua tag below
        // gives P.
        FragmentMainActivity anshan = main();
        assertEquals(DIST + "noticeTab.html?district=A", loaded(NoticeFragment.class, anshan));
        assertEquals(DIST + "frontPageTab.html?district=A", loaded(FrontPageFragment.class, anshan));
        assertEquals(DIST + "queryTab.html?district=A", loaded(QueryFragment.class, anshan));
        assertEquals(DIST + "interactTab.html?district=A", loaded(InteractFragment.class, anshan));
        assertEquals(DIST + "noticeTab.html?district=P",
                loaded(NoticeFragment.class, main("ess:district:panzhihua")));
    }

    @Test
    public void gotoPageLoginOpensLoginScreen() throws Exception {
        FragmentMainActivity activity = main();
        NoticeFragment notice = tab(activity, NoticeFragment.class);
        ((BridgeWebView.JsEntry) shadowOf(notice.webView).getJavascriptInterface("WebViewJavascriptBridge"))
                .send("gotoPage", "login", "cb");
        // Runs the bridge handler's main-thread work before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The token is cleared to "", not removed.
        assertEquals("", activity.getSharedPreferences("userinfo", 0).getString("x-auth-token", null));
        assertEquals(MainLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void personalTabShowsHeaderAndOpensEntries() throws Exception {
        FragmentMainActivity activity = main();
        // PersonalFragment is not among the hosted tabs, so it is added over the content view.
        // commitNow makes its view available at once.
        PersonalFragment personal = new PersonalFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, personal).commitNow();
        ListView header = personal.getView().findViewById(R.id.personal_header);
        TextView name = header.getAdapter().getView(0, null, header).findViewById(R.id.personal_header_loginname);
        assertEquals("人力资源号：00012345", name.getText().toString());

        ListView content = personal.getView().findViewById(R.id.personal_content);
        // This user gets five entries, and position 2 opens the version page.
        assertEquals(5, content.getAdapter().getCount());
        content.performItemClick(content.getAdapter().getView(2, null, content), 2, 2);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(JsBridgeLocationActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("版本信息", page.getStringExtra("title"));
        assertEquals(DIST + "newVersion.html", page.getStringExtra("url"));
    }
}
