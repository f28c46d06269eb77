package com.melvalia.ess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.melvalia.ess.fragment.FragmentMainActivity;
import com.melvalia.ess.location.JsBridgeLocationActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        devicestub.AndroidKeyStoreProvider.install();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        MainLoginActivity a = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.findViewById(R.id.button));
        FragmentMainActivity m = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        JsBridgeLocationActivity j = Robolectric.buildActivity(JsBridgeLocationActivity.class, new android.content.Intent().putExtra("title","t").putExtra("url","file:///x")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
