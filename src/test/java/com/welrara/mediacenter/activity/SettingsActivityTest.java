/*
 * Checks the settings screen reached from the main screen's settings tile. Its hidden-files
 * checkbox is stored through SharedPreferenceService on the click itself, is read back by a newly
 * opened screen, and governs which files the next scan records. The rows open the about and
 * feedback screens. The about screen shows the app name and version and opens the agreement and
 * privacy pages. The privacy screen loads a page into its WebView.
 */
package com.welrara.mediacenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;


import com.welrara.mediacenter.R;
import com.welrara.mediacenter.ScannedFolder;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.bean.MainTypeInfo;
import com.welrara.mediacenter.modle.db.FileInfoService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.welrara.baselib.service.SharedPreferenceService;

/** The settings screen as the main screen's settings tile opens it, the about and privacy screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Provides the folder root and the scan used by the hidden-files test.
     */
    @Rule
    public ScannedFolder folder = new ScannedFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity with an explicit intent to itself and runs it through setup.
     */
    private <T extends Activity> T open(Class<T> clz) {
        return Robolectric.buildActivity(clz, new Intent(mApp, clz)).setup().get();
    }

    /**
     * Pops the next recorded start, so each call consumes one intent and must follow the click
     * that caused it.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void hiddenFilesSwitchIsStoredAtOnceAndHonouredByTheNextScan() throws Exception {
        // One ordinary file and one whose name starts with a dot.
        ScannedFolder.file(folder.root, "a.jpg");
        ScannedFolder.file(folder.root, ".b.jpg");
        // Starts from the off state so the click below turns the switch on.
        SharedPreferenceService.setScanHideFiles(false);

        CheckBox check = open(SettingsActivity.class).findViewById(R.id.check_select);
        assertFalse(check.isChecked());
        check.performClick();
        assertTrue(SharedPreferenceService.isScanHideFiles());
        // A new instance reads the stored value, showing the change was saved at once rather than
        // on leaving the screen.
        assertTrue(((CheckBox) open(SettingsActivity.class).findViewById(R.id.check_select)).isChecked());

        folder.scan();
        List<String> names = new ArrayList<>();
        for (FileInfo fileInfo : new FileInfoService().getAllPhotoFileInfos()) {
            names.add(fileInfo.getName());
        }
        // Sorted because scan order is not what is under test.
        Collections.sort(names);
        // Both files are recorded, including the dot-prefixed one, because the switch is on.
        assertEquals("[.b.jpg, a.jpg]", names.toString());
    }

    @Test
    public void settingsTileOpensSettings_rowsOpenAboutAndFeedback_aboutShowsNameAndVersionAndOpensItsPages() {
        MainTypeActivity main = open(MainTypeActivity.class);
        ViewGroup grid = main.findViewById(R.id.grid_type);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Type 5 is the settings tile.
            if (((MainTypeInfo) grid.getChildAt(i).getTag()).getType() == 5) {
                grid.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.layout_about).performClick();
        assertEquals(AppAboutActivity.class.getName(), started(settings));
        settings.findViewById(R.id.layout_feedback).performClick();
        assertEquals(AppFeedbackActivity.class.getName(), started(settings));

        AppAboutActivity about = open(AppAboutActivity.class);
        // The version label is the localized label, a colon, then the version name.
        assertEquals(mApp.getString(R.string.the_app_version) + ":1.1.8",
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        ArrayList<View> names = new ArrayList<>();
        // Searches the whole window for the app name rather than one view id.
        about.getWindow().getDecorView().findViewsWithText(names, mApp.getString(R.string.app_name),
                View.FIND_VIEWS_WITH_TEXT);
        assertFalse(names.isEmpty());
        about.findViewById(R.id.ssv_user_agreement).performClick();
        assertEquals(UserAgreementActivity.class.getName(), started(about));
        about.findViewById(R.id.ssv_privacy_policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), started(about));

        AppPrivacyActivity privacy = open(AppPrivacyActivity.class);
        assertEquals(mApp.getString(R.string.app_privacy),
                ((TextView) privacy.findViewById(R.id.tv_page_title)).getText().toString());
        // Robolectric's WebView shadow records the last URL loaded; this only checks that a page
        // was loaded.
        assertNotNull(shadowOf((WebView) privacy.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }
}
