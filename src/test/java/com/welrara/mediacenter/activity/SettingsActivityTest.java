package com.welrara.mediacenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.bean.Device;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.bean.MainTypeInfo;
import com.welrara.mediacenter.modle.db.FileInfoService;
import com.welrara.mediacenter.service.DeviceMonitorService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.welrara.baselib.service.SharedPreferenceService;

/** Job 11: the settings screen as the main screen's settings tile opens it, the about and privacy screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();

    private <T extends Activity> T open(Class<T> clz) {
        return Robolectric.buildActivity(clz, new Intent(mApp, clz)).setup().get();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void hiddenFilesSwitchIsStoredAtOnceAndHonouredByTheNextScan() throws Exception {
        File root = tmp.newFolder("internal");
        assertTrue(new File(root, "a.jpg").createNewFile() && new File(root, ".b.jpg").createNewFile());
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("media_center.db").setDbVersion(1));
        db.delete(Device.class);
        db.delete(FileInfo.class);
        SharedPreferenceService.setScanHideFiles(false);

        CheckBox check = open(SettingsActivity.class).findViewById(R.id.check_select);
        assertFalse(check.isChecked());
        check.performClick();
        assertTrue(SharedPreferenceService.isScanHideFiles());
        assertTrue(((CheckBox) open(SettingsActivity.class).findViewById(R.id.check_select)).isChecked());

        final List<String> finished = new ArrayList<>();
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent.getAction());
            }
        }, new IntentFilter("com.welrara.top.mediacenter.scan_file_finished"));
        ServiceController<DeviceMonitorService> service =
                Robolectric.buildService(DeviceMonitorService.class).create().startCommand(0, 1);
        for (int i = 0; i < 1500 && finished.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> names = new ArrayList<>();
        for (FileInfo fileInfo : new FileInfoService().getAllPhotoFileInfos()) {
            names.add(fileInfo.getName());
        }
        Collections.sort(names);
        assertEquals("[.b.jpg, a.jpg]", names.toString());
        service.destroy();
    }

    @Test
    public void settingsTileOpensSettings_rowsOpenAboutAndFeedback_aboutShowsNameAndVersionAndOpensItsPages() {
        MainTypeActivity main = open(MainTypeActivity.class);
        ViewGroup grid = main.findViewById(R.id.grid_type);
        for (int i = 0; i < grid.getChildCount(); i++) {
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
        assertEquals(mApp.getString(R.string.the_app_version) + ":1.1.8",
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        ArrayList<View> names = new ArrayList<>();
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
        assertNotNull(shadowOf((WebView) privacy.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }
}
