/*
 * Covers start-up from consent to the main screen. InitActivity shows a consent dialog until the
 * user agrees, storing the answer through SharedPreferenceService. It then opens SplashAdActivity,
 * which starts the device monitor and asks the server from the Backend rule whether to show an ad.
 * It goes on to MainTypeActivity when the answer is no or the server is down, and after skip when
 * an ad is shown. The main screen's tiles ask for all-files access before opening their screens.
 */
package com.welrara.mediacenter.activity;

import static com.welrara.mediacenter.ScannedFolder.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import cn.welrara.baselib.service.SharedPreferenceService;
import com.welrara.mediacenter.Backend;
import com.welrara.mediacenter.R;
import com.welrara.mediacenter.ScannedFolder;
import com.welrara.mediacenter.bean.Device;
import com.welrara.mediacenter.bean.MainTypeInfo;
import com.welrara.mediacenter.modle.db.DeviceService;
import com.welrara.mediacenter.service.DeviceMonitorService;
import com.welrara.mediacenter.utils.AdConfigManager;
import com.welrara.top.ad_sdk.GroupAdSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 1, 2 and 4: consent, splash with or without an ad (and the ad config it caches), and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Test server whose ad answer is set per test through server.setShowAd; stop() makes it
     * unreachable.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Consumes the next start recorded on the activity, so it must follow the action that caused
     * it.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void consentIsAskedUntilAgreedAndItsLinksOpenThePages() {
        Application app = RuntimeEnvironment.getApplication();
        InitActivity first = Robolectric.buildActivity(InitActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.tv_privacy);
        // The consent text carries exactly two clickable spans: the first opens the user
        // agreement, the second the privacy policy. Their starts are recorded on the application,
        // not the activity.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        assertEquals(UserAgreementActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(text);
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Declining finishes the activity and stores no agreement, so the next launch asks again.
        dialog.findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(first.isFinishing());
        assertFalse(SharedPreferenceService.isAgreePrivacy());

        InitActivity second = Robolectric.buildActivity(InitActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        // Agreeing stores the answer and moves on to the splash.
        dialog.findViewById(R.id.tv_dialog_yes).performClick();
        assertTrue(SharedPreferenceService.isAgreePrivacy());
        assertEquals(SplashAdActivity.class.getName(), nextStarted(second));
        assertTrue(second.isFinishing());

        // Once agreed, no new dialog appears: the latest dialog is still the one from the second
        // launch. The activity goes straight to the splash.
        InitActivity third = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(SplashAdActivity.class.getName(), nextStarted(third));
    }

    @Test
    public void splashStartsTheMonitorAndGoesStraightToMainWhenNoAd() throws Exception {
        // The server answers that no ad is shown for version 18.
        backend.server.setShowAd("tencent", 18, false);
        final SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        // The monitor service is started as soon as the splash is set up, before the ad answer
        // arrives.
        assertEquals(DeviceMonitorService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The ad request is asynchronous, so this waits for the splash to finish and hand over.
        waitUntil(splash::isFinishing);
        assertEquals(MainTypeActivity.class.getName(), nextStarted(splash));
        assertEquals(View.GONE, splash.findViewById(R.id.fl_splash_ad_container).getVisibility());
        // "no ad" is not cached: the next launch asks again
        assertFalse(AdConfigManager.isAdShowCached());
    }

    @Test
    public void splashGoesOnToMainWhenTheServerIsUnreachable() throws Exception {
        // With the server stopped the request fails, and the splash must still go on to the main
        // screen.
        backend.stop();
        final SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        assertEquals(MainTypeActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void splashShowsTheAdWhenTheServerSaysSoAndSkipOpensMain() throws Exception {
        backend.server.setShowAd("tencent", 18, true);
        final SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        final FrameLayout container = splash.findViewById(R.id.fl_splash_ad_container);
        // The ad view is added asynchronously once the server says to show it.
        waitUntil(() -> container.getChildCount() > 0);
        assertFalse(splash.isFinishing());
        // "show ads" is cached for this version only
        assertTrue(AdConfigManager.isAdShowCached());
        // The cached answer is keyed by version, so version 17 stays unset.
        assertFalse(SharedPreferenceService.isAdConfigShowForVersion(17));
        ArrayList<View> skip = new ArrayList<>();
        // The skip control is found by its content description.
        container.findViewsWithText(skip, "Skip", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        skip.get(0).performClick();
        assertEquals(MainTypeActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
        // The ad container is emptied when the splash hands over.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void mainScreenShowsTypesDevicesAndBannerAndAsksForStorageFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers an external directory and stores it, in an emptied database, as the only
        // device.
        File root = ShadowEnvironment.addExternalDir("internal");
        ScannedFolder.emptyDatabase();
        new DeviceService().saveDevice(new Device(-13, root.getPath()));
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Access is ignored, so the tiles must ask before opening anything.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        // Caches "show ads" for version 18 and initialises the ad SDK. Idling lets the SDK's
        // posted start-up work run before the main screen is built.
        SharedPreferenceService.setAdConfigShowForVersion(18, true);
        GroupAdSDK.getInstance().initSDK(app);
        shadowOf(Looper.getMainLooper()).idle();

        MainTypeActivity main = Robolectric.buildActivity(MainTypeActivity.class).setup().get();
        GridLayout grid = main.findViewById(R.id.grid_type);
        assertEquals(6, grid.getChildCount());
        ListView devices = main.findViewById(R.id.list_storage);
        assertEquals(1, devices.getAdapter().getCount());
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("Internal storage: " + root.getPath(),
                ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        String space = ((TextView) row.findViewById(R.id.tv_device_des)).getText().toString();
        assertTrue(space, space.startsWith("Free ") && space.contains("Total "));
        // Idling again lets the banner be added to its container.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((FrameLayout) main.findViewById(R.id.fl_banner_ad)).getChildCount());

        // The image tile is the grid's first child.
        View imageTile = grid.getChildAt(0);
        assertEquals(1, ((MainTypeInfo) imageTile.getTag()).getType());
        imageTile.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tip.findViewById(R.id.tv_message)).getText().toString()
                .contains(main.getString(R.string.get_image_for_storage)));
        tip.findViewById(R.id.tv_dialog_yes).performClick();
        // Confirming the dialog opens the system page for all-files access, started for a result.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.getAction());
        // That page grants the access only to an app that declares it.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE));
        // The audio tile (type 2) asks too, with its own message.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((MainTypeInfo) grid.getChildAt(i).getTag()).getType() == 2) {
                grid.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()
                .contains(main.getString(R.string.get_audio_for_storage)));

        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // Indexed by tile type 1 to 6, so index 0 is unused. With access allowed, each tile opens
        // its screen directly, with no dialog.
        Class<?>[] leadsTo = {null, PhotoViewActivity.class, AudioViewActivity.class, VideoGroupActivity.class,
                ApkViewActivity.class, SettingsActivity.class, DocumentViewActivity.class};
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            tile.performClick();
            assertEquals(leadsTo[((MainTypeInfo) tile.getTag()).getType()].getName(), nextStarted(main));
        }
    }
}
