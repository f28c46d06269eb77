/*
 * Checks that FaqMainActivity fetches its questions from the mock backend on start and fills the
 * faq_list adapter, and that a failed fetch shows a toast. setUp starts a fresh MockWebServer
 * through TestSupport.backend and tearDown shuts it down. Each test queues exactly one canned
 * response, which the activity's request takes.
 */
package com.melvalia.ess.faq;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvalia.ess.R;
import com.melvalia.ess.TestSupport;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaqMainActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void listsTheQuestionsItGot() throws Exception {
        // Two entries are queued so the wait below can tell the list is filled once the adapter
        // count reaches 2.
        server.enqueue(new MockResponse().setBody("[{\"question\":\"Q1\",\"answer\":\"A1\"},{\"question\":\"Q2\",\"answer\":\"A2\"}]"));
        FaqMainActivity a = Robolectric.buildActivity(FaqMainActivity.class).setup().get();
        ListAdapter list = ((ListView) a.findViewById(R.id.faq_list)).getAdapter();
        // The adapter is filled only after the response is handled, so the test waits on its count
        // instead of asserting at once.
        TestSupport.idleUntil(() -> list.getCount() == 2);
        // With a timeout, takeRequest returns null if no request arrived, and the getPath call
        // then throws and fails the test.
        assertEquals("/ess/faq/faq.json", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // Each item is a map keyed by "question" and "answer"; reading index 1 also checks that
        // the order of the JSON array is kept.
        assertEquals("Q2", ((Map<?, ?>) list.getItem(1)).get("question"));
        assertEquals("A2", ((Map<?, ?>) list.getItem(1)).get("answer"));
    }

    @Test
    public void failedRequestShowsToast() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        Robolectric.buildActivity(FaqMainActivity.class).setup();
        // The only queued answer is a 404, and the test passes once the latest toast carries the
        // failure text.
        TestSupport.idleUntil(() -> "获取常见问题失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
