/*
 * Drives DeviceMonitorService end to end under Robolectric against files created under the
 * ScannedFolder rule's root, and checks what it records through DeviceService and FileInfoService.
 * A local broadcast receiver registered in setUp logs every device-up, device-down and
 * scan-finished action into mActions. The tests block on counts of those actions through waitFor
 * before they assert anything. The first test scans the root, then rescans it twice through the
 * refresh-all broadcast while toggling the hidden-files setting; the second adds and then unmounts
 * a removable volume; the third runs FileMutiDeleteTask directly.
 */
package com.welrara.mediacenter.service;

import static com.welrara.mediacenter.ScannedFolder.file;
import static com.welrara.mediacenter.ScannedFolder.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrara.mediacenter.ScannedFolder;
import com.welrara.mediacenter.bean.Device;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.modle.db.DeviceService;
import com.welrara.mediacenter.modle.db.FileInfoService;
import com.welrara.mediacenter.modle.task.FileMutiDeleteTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.welrara.baselib.service.SharedPreferenceService;

/**
 * DeviceMonitorService finds storage, records it, scans it into FileInfoService.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMonitorServiceTest {
    /**
     * The receiver in setUp counts only these three actions, so every wait below depends on them
     * matching what the service broadcasts locally.
     */
    private static final String UP = "com.welrara.top.mediacenter.deviceup";
    private static final String DOWN = "com.welrara.top.mediacenter.devicedown";
    private static final String FINISHED = "com.welrara.top.mediacenter.scan_file_finished";

    @Rule
    public ScannedFolder folder = new ScannedFolder();

    /**
     * Every received action, in arrival order; waitFor counts occurrences and the first test also
     * compares positions.
     */
    private final List<String> mActions = new ArrayList<>();
    private Application mApp;

    /**
     * The receiver is registered before any test starts the service, so the first device-up
     * broadcast cannot be missed.
     */
    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(UP);
        filter.addAction(DOWN);
        filter.addAction(FINISHED);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mActions.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * Emptying the database after each test keeps devices recorded by one test out of the next
     * test's device counts.
     */
    @After
    public void tearDown() throws Exception {
        ScannedFolder.emptyDatabase();
    }

    @Test
    public void scansStorageByTypeHonoursHiddenSettingAndRescansToWhatIsOnDisk() throws Exception {
        // One file per media type, a hidden file and one with an unknown extension; notes.xyz
        // turns up in none of the lists checked below.
        for (String name : new String[]{"DCIM/a.jpg", "Movies/b.mp4", "Music/c.mp3", "Documents/d.pdf",
                "e.apk", "DCIM/.hidden.jpg", "notes.xyz"}) {
            file(folder.root, name);
        }
        // Hidden files are off for the first scan, so DCIM/.hidden.jpg is left out of the first
        // photo list.
        SharedPreferenceService.setScanHideFiles(false);
        DeviceMonitorService service = folder.start();
        // The root is the only device, so exactly one scan-finished broadcast is awaited.
        waitFor(FINISHED, 1);

        List<Device> devices = new DeviceService().getAllLocalDevices();
        assertEquals(1, devices.size());
        // The root's device type is expected as -13, while the removable drive in the next test is
        // expected as -11.
        assertEquals(-13, devices.get(0).getDeviceType());
        assertEquals(folder.root.getPath(), devices.get(0).getLocalMountPath());
        // The device-up broadcast must come before the first scan-finished one; indexOf gives -1
        // when the action is absent, and the >= 0 check rejects that.
        assertTrue(mActions.indexOf(UP) >= 0 && mActions.indexOf(UP) < mActions.indexOf(FINISHED));
        assertNotNull(service.getDeviceScanInfo(devices.get(0).getDeviceID()));
        FileInfoService fileInfoService = new FileInfoService();
        assertEquals(Arrays.asList("a.jpg"), names(fileInfoService.getAllPhotoFileInfos()));
        assertEquals(Arrays.asList("b.mp4"), names(fileInfoService.getAllVideoFileInfos()));
        assertEquals(Arrays.asList("c.mp3"), names(fileInfoService.getAllAudioFileInfos()));
        assertEquals(Arrays.asList("d.pdf"), names(fileInfoService.getAllPDFFileInfos()));
        // The PDF is listed both as a PDF and among documents.
        assertEquals(Arrays.asList("d.pdf"), names(fileInfoService.getAllDocumentInfos()));
        // The APK is looked up through getLocalFileInfos by the numeric type 16.
        assertEquals(Arrays.asList("e.apk"), names(fileInfoService.getLocalFileInfos(16)));

        // With the setting on, the refresh-all broadcast starts a second scan of the same device
        // that now takes in .hidden.jpg, which names sorts before a.jpg.
        SharedPreferenceService.setScanHideFiles(true);
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(
                new Intent("com.welrara.top.mediacenter.refresh_all_devices"));
        waitFor(FINISHED, 2);
        assertEquals(Arrays.asList(".hidden.jpg", "a.jpg"), names(fileInfoService.getAllPhotoFileInfos()));
        assertEquals(Arrays.asList("b.mp4"), names(fileInfoService.getAllVideoFileInfos()));
        assertEquals(Arrays.asList("e.apk"), names(fileInfoService.getLocalFileInfos(16)));

        // A rescan drops what it no longer finds: a file deleted from disk, a hidden file once the setting is off.
        assertTrue(new File(folder.root, "Documents/d.pdf").delete());
        SharedPreferenceService.setScanHideFiles(false);
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(
                new Intent("com.welrara.top.mediacenter.refresh_all_devices"));
        waitFor(FINISHED, 3);
        assertEquals(Arrays.asList("a.jpg"), names(fileInfoService.getAllPhotoFileInfos()));
        assertTrue(fileInfoService.getAllDocumentInfos().isEmpty());
        assertEquals(Arrays.asList("b.mp4"), names(fileInfoService.getAllVideoFileInfos()));
        // Three scans but one device-up: a refresh rescans a device without announcing it again.
        assertEquals(1, Collections.frequency(mActions, UP));
    }

    @Test
    public void removedUsbDriveGoesDownWithItsFiles() throws Exception {
        File usb = folder.newFolder("usb");
        file(usb, "song.mp3");
        StorageManager storageManager = (StorageManager) mApp.getSystemService(Context.STORAGE_SERVICE);
        // Adds a mounted, removable, non-primary volume rooted at the usb folder to Robolectric's
        // StorageManager, so the service finds two devices when it starts.
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("public:8,1", usb, "USB drive",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
        DeviceMonitorService service = folder.start();
        // One scan-finished broadcast per device: the root and the drive.
        waitFor(FINISHED, 2);
        assertEquals(2, new DeviceService().getAllLocalDevices().size());
        // The drive is expected at index 1, with type -11.
        assertEquals(-11, new DeviceService().getAllLocalDevices().get(1).getDeviceType());
        assertEquals(Arrays.asList("song.mp3"), names(new FileInfoService().getAllAudioFileInfos()));

        // The volume list is cleared first, so the drive is already gone from StorageManager when
        // the unmount broadcast arrives.
        shadowOf(storageManager).resetStorageVolumeList();
        // The unmount goes out as a system broadcast on the application, carrying the drive's file
        // URI, not through LocalBroadcastManager.
        mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(usb)));
        waitFor(DOWN, 1);
        // Once the drive is down, its scan info, looked up by its path, is gone; the next checks
        // expect its device record and its files removed while the root stays.
        assertNull(service.getDeviceScanInfo(usb.getPath()));
        List<Device> devices = new DeviceService().getAllLocalDevices();
        assertEquals(1, devices.size());
        assertEquals(-13, devices.get(0).getDeviceType());
        assertTrue(new FileInfoService().getAllAudioFileInfos().isEmpty());
    }

    /**
     * The error code is expected as 0 when every path is deleted, 4 when every path fails and 8
     * when only some fail.
     */
    @Test
    public void deleteTaskReportsAllFailedOrPart() throws Exception {
        File a = file(folder.root, "a.jpg");
        File b = file(folder.root, "b.jpg");
        // A folder that still holds a file cannot be deleted.
        File full = file(folder.root, "full/x.jpg").getParentFile();
        assertEquals(0, delete(a, b));
        assertFalse(a.exists() || b.exists());
        // full still holds x.jpg, so its only delete fails.
        assertEquals(4, delete(full));
        // c.jpg is deleted but full is not, which gives the partial-failure code.
        assertEquals(8, delete(file(folder.root, "c.jpg"), full));
        assertTrue(full.exists());
    }

    /**
     * Wraps each file in a FileInfo that carries only its path, runs FileMutiDeleteTask with a
     * no-op progress callback and a null second argument, and blocks until onFinished reports.
     */
    private int delete(File... files) throws Exception {
        List<FileInfo> fileInfos = new ArrayList<>();
        for (File f : files) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setPath(f.getPath());
            fileInfos.add(fileInfo);
        }
        // -1 marks "no result yet"; the one-element array lets the anonymous callback write the
        // result.
        final int[] result = {-1};
        new FileMutiDeleteTask(new FileMutiDeleteTask.Callback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinished(int errCode) {
                result[0] = errCode;
            }
        }, null, fileInfos).execute();
        waitUntil(() -> result[0] != -1);
        return result[0];
    }

    /**
     * Waits until at least count broadcasts of the action have arrived, then asserts exactly
     * count, so a duplicate that has already arrived fails the test; for example,
     * waitFor(FINISHED, 2) fails if three are logged by then.
     */
    private void waitFor(String action, int count) throws Exception {
        waitUntil(() -> Collections.frequency(mActions, action) >= count);
        assertEquals(count, Collections.frequency(mActions, action));
    }

    /**
     * Names are sorted so the checks ignore query order; for example, ".hidden.jpg" sorts before
     * "a.jpg" because '.' comes before 'a'.
     */
    private static List<String> names(List<FileInfo> fileInfos) {
        List<String> names = new ArrayList<>();
        for (FileInfo fileInfo : fileInfos) {
            names.add(fileInfo.getName());
        }
        Collections.sort(names);
        return names;
    }
}
