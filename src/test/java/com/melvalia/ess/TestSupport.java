package com.melvalia.ess;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.melvalia.ess.util.EncryptUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up for the Robolectric tests: the device's parts, the backend and a saved login. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The device's keystore and ANDROID_ID, which a real device always has. */
    public static void device() {
        devicestub.AndroidKeyStoreProvider.install();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1e7c0ffee01234");
    }

    /** A MockWebServer as the backend, with BASE_URL and UPDATE_PATH pointed at it. */
    public static MockWebServer backend() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        MyApplication.BASE_URL = server.url("/").toString();
        MyApplication.UPDATE_PATH = MyApplication.BASE_URL + "ess/android/update.json";
        return server;
    }

    /** Saves userinfo as a successful login does. */
    public static void loggedIn(String loginName, String token, String... permissions) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("x-auth-token", EncryptUtils.aesEncrypt(token))
                .putString("loginName", loginName)
                .putString("username", "张三")
                .putString("photo", "")
                .putString("uuid", "5a1e7c0ffee01234")
                .putStringSet("permissions", new HashSet<>(Arrays.asList(permissions)))
                .commit();
    }

    /** Idles the main looper until the condition holds (work on other threads may feed it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
