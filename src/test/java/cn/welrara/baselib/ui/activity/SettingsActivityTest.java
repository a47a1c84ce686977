/*
 * Drives the library's settings screens under Robolectric and checks what each click starts or
 * stores. Each test builds activities through start, which runs the full lifecycle and drains the
 * main looper so that posted work has run before any assertion. Clicks on rows are read back from
 * the shadow's queue of started intents. Switch and format choices are read back from
 * SharedPreferenceService and then checked again on a newly started screen, so later assertions
 * rely on the values that earlier clicks stored.
 */
package cn.welrara.baselib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.welrara.baselib.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.view.SettingSelectView;

/** The library's settings screen, its rows and switches, and the picture format screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Creates, starts and resumes the activity, then idles the main looper so that work posted
     * during setup has finished before the caller inspects views.
     */
    private static <T extends Activity> T start(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks the view and returns the class name of the next queued started intent. That intent is
     * consumed, so each call checks one start; a click that starts nothing leaves started null and
     * fails on getComponent.
     */
    private static String clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started.getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(FeedbackActivity.class.getName(), clickAndGetStarted(settings, R.id.ssv_feedback));
        assertEquals(AboutActivity.class.getName(), clickAndGetStarted(settings, R.id.ssv_about));
        assertEquals(PictureFormatActivity.class.getName(), clickAndGetStarted(settings, R.id.ssv_picture_format));

        // The evaluation row starts a chooser rather than a market screen, so the market intent is
        // taken from the chooser's EXTRA_INTENT and compared by its data, which is built from this
        // app's package name.
        settings.findViewById(R.id.ssv_software_evaluation).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=" + settings.getPackageName(), market.getDataString());
        assertEquals(settings.getString(R.string.select_app_market), chooser.getStringExtra(Intent.EXTRA_TITLE));

        AboutActivity about = start(AboutActivity.class);
        // The version label is the localized prefix, a colon, then the version string 1.1.8.
        assertEquals(about.getString(R.string.app_version) + ":1.1.8", text(about, R.id.tv_version));
        assertEquals(UserAgreementActivity.class.getName(), clickAndGetStarted(about, R.id.ssv_user_agreement));
        assertEquals(PrivacyActivity.class.getName(), clickAndGetStarted(about, R.id.ssv_privacy_policy));

        // the pages show their titles and load their addresses
        for (Class<? extends Activity> page : Arrays.asList(UserAgreementActivity.class, PrivacyActivity.class)) {
            Activity activity = start(page);
            // The expected title depends on which page class was started; only the scheme of the
            // loaded address is checked, not the address itself.
            assertEquals(activity.getString(page == PrivacyActivity.class ? R.string.privacy_policy : R.string.user_agreement),
                    text(activity, R.id.tv_title));
            assertTrue(shadowOf((WebView) activity.findViewById(R.id.wv_content)).getLastLoadedUrl().startsWith("http"));
        }
    }

    @Test
    public void switchesAreStored() {
        SettingsActivity settings = start(SettingsActivity.class);
        SwitchCompat horizontal = switchOf(settings, R.id.ssv_force_horizontal);
        // The prior value is read first because the store may hold either state, and the click
        // must flip whichever it was.
        boolean wasHorizontal = SharedPreferenceService.isForceHorizontal();
        horizontal.performClick();
        assertEquals(!wasHorizontal, SharedPreferenceService.isForceHorizontal());

        switchOf(settings, R.id.ssv_full_canvas).performClick();
        assertTrue(SharedPreferenceService.isFullScreen());

        // the hide-button switch stores only a change the user makes (a pressed switch)
        SwitchCompat hide = switchOf(settings, R.id.ssv_hide_main_op_button);
        // A programmatic setChecked, with the switch not pressed, must leave the stored value
        // false.
        hide.setChecked(true);
        assertFalse(SharedPreferenceService.isHideMainActionButton());
        hide.setChecked(false);
        // Unchecking first, then pressing before the click, makes the click turn the switch on as
        // a user change, and that change is stored.
        hide.setPressed(true);
        hide.performClick();
        assertTrue(SharedPreferenceService.isHideMainActionButton());

        // a new screen shows what was stored
        SettingsActivity again = start(SettingsActivity.class);
        // A new screen sets its switches from the stored values, so they match the states left by
        // the clicks above.
        assertEquals(!wasHorizontal, switchOf(again, R.id.ssv_force_horizontal).isChecked());
        assertTrue(switchOf(again, R.id.ssv_full_canvas).isChecked());
    }

    @Test
    public void pictureFormatChoiceIsStored() {
        // With nothing stored yet in this test, PNG is shown as the checked format.
        PictureFormatActivity format = start(PictureFormatActivity.class);
        assertEquals(View.VISIBLE, format.findViewById(R.id.iv_check_png).getVisibility());
        format.findViewById(R.id.ll_jpg).performClick();
        // Choosing JPG stores 1 and hides the PNG mark; choosing PNG at the end stores 0.
        assertEquals(1, SharedPreferenceService.getPictureFormat());
        assertEquals(View.GONE, format.findViewById(R.id.iv_check_png).getVisibility());

        SettingsActivity settings = start(SettingsActivity.class);
        SettingSelectView row = settings.findViewById(R.id.ssv_picture_format);
        // The settings row shows the stored format as its value text.
        assertEquals("JPG", ((TextView) row.findViewById(R.id.tv_setting_value)).getText().toString());

        PictureFormatActivity again = start(PictureFormatActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_check_jpg).getVisibility());
        again.findViewById(R.id.ll_png).performClick();
        assertEquals(0, SharedPreferenceService.getPictureFormat());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each row holds its switch under the shared id switch_setting, so the row is found first to
     * pick the right switch.
     */
    private static SwitchCompat switchOf(Activity activity, int rowId) {
        return activity.findViewById(rowId).findViewById(R.id.switch_setting);
    }
}
