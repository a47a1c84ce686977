package com.welrara.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrara.mediacenter.bean.Device;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.service.DeviceMonitorService;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Test helper (a rule): a temporary folder made the internal storage, with the database emptied;
 * scan() lets DeviceMonitorService scan it, and the service is destroyed after the test, even one
 * that fails. Also the waiting loop and the toast reader the tests share.
 */
public class ScannedFolder extends TemporaryFolder {
    public File root;
    private ServiceController<DeviceMonitorService> mService;

    @Override
    protected void before() throws Throwable {
        super.before();
        root = newFolder("internal");
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        emptyDatabase();
    }

    @Override
    protected void after() {
        if (mService != null) {
            mService.destroy();
        }
        super.after();
    }

    /** Creates the empty file (and its folders) under dir. */
    public static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        return f;
    }

    /** Makes the file one that a delete can't remove: a folder with a file in it. */
    public static void makeUndeletable(File f) throws Exception {
        assertTrue(f.delete());
        file(f, "x");
    }

    /** Starts DeviceMonitorService as the app does. */
    public DeviceMonitorService start() {
        mService = Robolectric.buildService(DeviceMonitorService.class).create().startCommand(0, 1);
        return mService.get();
    }

    /** Starts DeviceMonitorService and waits for its one scan_file_finished. */
    public void scan() throws Exception {
        final int[] finished = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished[0]++;
            }
        }, new IntentFilter("com.welrara.top.mediacenter.scan_file_finished"));
        start();
        waitUntil(() -> finished[0] > 0);
        assertEquals(1, finished[0]);
    }

    /** xUtils keeps the first Application, so the database outlives a test: tests start it empty. */
    public static void emptyDatabase() throws Exception {
        DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("media_center.db").setDbVersion(1));
        db.delete(Device.class);
        db.delete(FileInfo.class);
    }

    /** Runs the main looper until the condition holds (at most about 15 s), and asserts it. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Waits for the activity to start another one, and gives its intent. */
    public static Intent waitForStart(Activity activity) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the latest toast (ViewUtils shows it in its own view), or null when none. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    /** Installs an app that views files of the MIME type, for the app's open-with choosers. */
    public static void addViewerApp(String mimeType) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(pm).addActivityIfNotPresent(viewer).exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(mimeType);
        shadowOf(pm).addIntentFilterForActivity(viewer, filter);
    }
}
