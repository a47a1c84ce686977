/*
 * Walks the app's screens one after another and prints each of them, with a BackendServer on port
 * 10099 for the whole run. It starts from the manifest's launch intent and builds each activity
 * from the intent that led to it. After each screen it follows the next activity that screen
 * started, and it stops when none was started. The server is stopped in a finally block even if a
 * step throws.
 */
package com.welrara.mediacenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host would, with the backend replacement running: the manifest's launcher
 * activity, then each activity the app starts; prints each screen (its activity and the texts of its
 * visible views, and of a dialog it shows). Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start(10099);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (intent != null) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                // Waits for up to 40 rounds of 25 ms, about one second, for a start to be queued,
                // idling the looper each round so posted work is handled; it stops early once one
                // is queued.
                for (int i = 0; i < 40 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                    Thread.sleep(25);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                System.out.println("== " + activity.getClass().getName());
                print(activity.getWindow().getDecorView());
                // getLatestDialog can return a dialog from an earlier screen, so a dialog is
                // printed only while it is still showing.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("-- dialog");
                    print(dialog.getWindow().getDecorView());
                }
                // getNextStartedActivity removes the queued intent, so each start is followed
                // once; null ends the loop.
                intent = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk that skips hidden views together with their children and prints every
     * non-empty text.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
