package com.welrara.mediacenter.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrara.mediacenter.bean.Device;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.service.DeviceMonitorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.util.concurrent.Callable;

/** Test helper: makes the given folder the internal storage and lets DeviceMonitorService scan it. */
class ScannedFolder {
    static ServiceController<DeviceMonitorService> scan(File root) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // xUtils keeps the first Application, so the database outlives a test: start empty.
        DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("media_center.db").setDbVersion(1));
        db.delete(Device.class);
        db.delete(FileInfo.class);
        final boolean[] finished = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished[0] = true;
            }
        }, new IntentFilter("com.welrara.top.mediacenter.scan_file_finished"));
        ServiceController<DeviceMonitorService> service =
                Robolectric.buildService(DeviceMonitorService.class).create().startCommand(0, 1);
        waitUntil(() -> finished[0]);
        return service;
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
