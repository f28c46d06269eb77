/*
 * Tests PinganActivity and SimpleScannerActivity. The first test starts its own mock backend that
 * answers /hr/pingan/sign with a JSON pinganUrl and shuts it down in finally. The activity must
 * send that request with the user's token header, load the returned URL and show the title from
 * its intent. The second test feeds the scanner a decoded result and checks that it finishes with
 * RESULT_OK and the text and format as extras.
 */
package com.melvalia.ess.pingan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melvalia.ess.R;
import com.melvalia.ess.TestSupport;
import com.melvalia.ess.scanner.SimpleScannerActivity;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The salary-finance page and the QR scanner, the two screens the page screen opens. */
@RunWith(RobolectricTestRunner.class)
public class PinganActivityTest {

    @Test
    public void loadsTheSignedUrl() throws Exception {
        TestSupport.loggedIn("00012345", "tok-1");
        // There is no setUp here, so the server is local and the finally block closes it even when
        // an assertion fails.
        MockWebServer server = TestSupport.backend();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/hr/pingan/sign")
                        ? new MockResponse().setBody("{\"pinganUrl\":\"https://pingan.example/s?sign=ab\"}")
                        : new MockResponse().setResponseCode(404);
            }
        });
        try {
            PinganActivity activity = Robolectric.buildActivity(PinganActivity.class,
                    new Intent().putExtra("title", "工资理财")).setup().get();
            // The page loads only after the sign response is handled, so the test waits until some
            // URL has been loaded.
            TestSupport.idleUntil(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
            assertEquals("https://pingan.example/s?sign=ab", shadowOf(activity.webView).getLastLoadedUrl());
            // takeRequest returns the recorded sign request, which must carry the logged-in token
            // in x-auth-token.
            assertEquals("tok-1", server.takeRequest().getHeader("x-auth-token"));
            TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.myactionbar_title2);
            assertEquals("工资理财", title.getText().toString());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void scannerReturnsTextAndFormat() {
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();
        // The result is built with no raw bytes or result points; only the text and format are
        // supplied.
        scanner.handleResult(new Result("hello", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("hello", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
        // The format extra is the enum constant's name.
        assertEquals("QR_CODE", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
    }
}
