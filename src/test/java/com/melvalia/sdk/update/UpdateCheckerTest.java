/*
 * Serves one update answer from the MockWebServer that TestSupport.backend returns. It checks that
 * UpdateChecker.checkForNotification posts exactly one notification whose text is the answer's
 * updateMessage and whose tap opens the answer's url with ACTION_VIEW.
 */
package com.melvalia.sdk.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.melvalia.ess.MyApplication;
import com.melvalia.ess.TestSupport;
import com.melvalia.ess.util.MySharedPreferencesUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void newerVersionPostsANotificationOpeningTheUrl() throws Exception {
        MockWebServer server = TestSupport.backend();
        // The test treats versionCode 2 as newer than the installed build; url and updateMessage
        // are the two fields the notification is checked against.
        server.enqueue(new MockResponse().setBody(
                "{\"versionCode\":2,\"url\":\"http://dl.example/ess.apk\",\"updateMessage\":\"修复问题\"}"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService("notification"));
            UpdateChecker.checkForNotification(app, MyApplication.UPDATE_PATH);
            // The notification appears only after the call returns, so the test idles until
            // exactly one exists instead of asserting at once.
            TestSupport.idleUntil(() -> manager.size() == 1);
            Notification notification = manager.getAllNotifications().get(0);
            assertEquals("修复问题", shadowOf(notification).getContentText());
            // getSavedIntent gives the Intent the PendingIntent was built from, so its action and
            // data can be compared directly.
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("http://dl.example/ess.apk", open.getDataString());
            assertEquals(MyApplication.UPDATE_PATH, MySharedPreferencesUtil.getUpdateUrl()); // none saved
        } finally {
            // Shut down in finally so the server stops even when an assert fails.
            server.shutdown();
        }
    }
}
