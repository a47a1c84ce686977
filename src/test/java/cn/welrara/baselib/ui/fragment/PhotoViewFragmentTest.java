/*
 * Checks PhotoViewActivity's set-as-background and delete actions on files made in a temporary
 * folder. The background action depends on the static BaseGlobalValue.sMainActivityClass: while it
 * is null a click starts nothing, and once it is set the click starts that class with the photo
 * path and finishes the view. tearDown clears the static after each test, since a static field
 * would otherwise stay set for later tests in the same process.
 */
package cn.welrara.baselib.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.welrara.baselib.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.welrara.baselib.bean.UserInfo;
import cn.welrara.baselib.data.BaseGlobalValue;
import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.ui.activity.PhotoViewActivity;

/**
 * Photo view: "set as background" hands the photo to the app's main screen when the app has named it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * An empty activity used as the named main screen; only its class name is checked.
     */
    public static class MainScreen extends Activity {
    }

    @After
    public void tearDown() {
        BaseGlobalValue.sMainActivityClass = null;
    }

    @Test
    public void setAsBackgroundStartsTheMainScreenWithThePhoto() throws Exception {
        // An empty file is enough, since only its path is passed along.
        String path = tmp.newFile("work.png").getAbsolutePath();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class).putExtra("photo_path", path);
        Activity view = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();

        // no main screen named: nothing happens
        view.findViewById(R.id.tv_set_background).performClick();
        assertNull(shadowOf(view).getNextStartedActivity());

        BaseGlobalValue.sMainActivityClass = MainScreen.class;
        view.findViewById(R.id.tv_set_background).performClick();
        Intent started = shadowOf(view).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(path, started.getStringExtra("background_path"));
        // The started intent also carries opration_type set to 1; the default of 0 makes a missing
        // extra fail.
        assertEquals(1, started.getIntExtra("opration_type", 0));
        assertTrue(view.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void photoWithNoExtensionOpensAndDeletesWhileLoggedIn() throws Exception {
        // A logged-in account is saved first, so deletion is checked with login state set.
        UserInfo user = new UserInfo();
        user.setAccountId("me@example.com");
        SharedPreferenceService.saveUserInfo(user);
        SharedPreferenceService.setIsLogin(true);
        // The file name has no extension, and the view must still open the file and delete it.
        File photo = tmp.newFile("work");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .putExtra("photo_path", photo.getAbsolutePath());
        Activity view = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
        view.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo.exists());
        assertTrue(view.isFinishing());
    }
}
