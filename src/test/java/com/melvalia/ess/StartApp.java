/*
 * A JUnit method used only to launch the app and print its first screen to standard output. It
 * prepares the device the same way TestSupport.device does, takes the server from the ess.server
 * system property, and finds the launcher activity through the package manager's launch intent. It
 * then waits briefly for a dialog and prints the visible view tree, followed by the showing
 * dialog's tree if there is one.
 */
package com.melvalia.ess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (start.sh), not a test: launches the manifest's launcher activity under
 * Robolectric against the backend stand-in named by -Dess.server and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        devicestub.AndroidKeyStoreProvider.install();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7c0ffee01234");
        MyApplication.BASE_URL = System.getProperty("ess.server");
        // BASE_URL is joined directly with the path, so ess.server needs a trailing slash, as
        // server.url("/") gives in TestSupport.
        MyApplication.UPDATE_PATH = MyApplication.BASE_URL + "ess/android/update.json";

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent is also passed to buildActivity, so the activity starts as the
        // launcher would start it.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The wait is at most 50 rounds of 100 ms, about 5 seconds. It stops early once any dialog
        // exists, since a dialog may follow network work on another thread.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ") ==");
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        // Views that are not visible are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Only EditText hints are shown, in brackets. Disabled views are marked after their
            // text.
            String hint = view instanceof EditText && text.getHint() != null ? " [" + text.getHint() + "]" : "";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
