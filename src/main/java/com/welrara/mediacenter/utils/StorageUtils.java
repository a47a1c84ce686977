/*
 * Lists the root paths of mounted removable volumes, split into SD cards and USB drives. Below
 * Android 7.0 only SD cards are found, from the app's external files directories. From 7.0 each
 * StorageVolume is filtered by primary, removable and mount state, classified by its description,
 * and its path read through the API for the running version.
 */
package com.welrara.mediacenter.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 可移动存储（SD卡、USB设备）的挂载路径
 */
public class StorageUtils {
    private static final String TAG = "StorageUtils";

    /**
     * @return 已挂载的 SD 卡根目录
     */
    public static List<String> getSdCardPaths(Context context) {
        return getRemovablePaths(context, false);
    }

    /**
     * @return 已挂载的 USB 设备根目录
     */
    public static List<String> getUSBPaths(Context context) {
        return getRemovablePaths(context, true);
    }

    private static List<String> getRemovablePaths(Context context, boolean usb) {
        List<String> paths = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // StorageVolume 的公开方法从 Android 7.0 开始；之前只能找到 SD 卡
            if (!usb) {
                File[] dirs = context.getExternalFilesDirs(null);
                // Index 0 is primary storage, so only later entries are checked; an entry can be
                // null when its volume is unavailable.
                for (int i = 1; i < dirs.length; i++) {
                    if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])) {
                        String path = dirs[i].getPath();
                        // The entry is the app's own files directory on that volume, so cutting at
                        // "/Android/data" leaves the root:
                        // "/storage/ABCD-1234/Android/data/pkg/files" gives "/storage/ABCD-1234".
                        paths.add(path.substring(0, path.indexOf("/Android/data")));
                    }
                }
            }
            return paths;
        }
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (volume.isPrimary() || !volume.isRemovable()) {
                continue;
            }
            String state = volume.getState();
            // Read-only mounts count as present.
            if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                continue;
            }
            if (isUSBVolume(context, volume) != usb) {
                continue;
            }
            String path = getVolumePath(volume);
            // A volume whose path cannot be read is left out.
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * 系统给 USB 设备的描述为 "USB drive"（中文 "U 盘"），SD 卡为 "SD card"
     */
    private static boolean isUSBVolume(Context context, StorageVolume volume) {
        String description = volume.getDescription(context);
        if (description == null) {
            return false;
        }
        // Upper-casing and removing spaces turns "USB drive" into "USBDRIVE" and "U 盘" into "U盘",
        // so both match; a null description counts as an SD card.
        description = description.toUpperCase(Locale.ROOT).replace(" ", "");
        return description.contains("USB") || description.contains("U盘");
    }

    private static String getVolumePath(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File directory = volume.getDirectory();
            return directory == null ? null : directory.getPath();
        }
        try {
            // Before Android 11 the path comes from getPath through reflection; any failure is
            // logged and gives null.
            return (String) StorageVolume.class.getMethod("getPath").invoke(volume);
        } catch (Exception e) {
            Log.e(TAG, "getVolumePath error:" + e.getMessage());
            return null;
        }
    }
}
