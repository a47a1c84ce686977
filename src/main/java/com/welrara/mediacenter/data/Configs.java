/*
 * Holds the storage permission pair that screens request at runtime.
 */
package com.welrara.mediacenter.data;

import android.Manifest;

public class Configs {

    /**
     * Android 10 及以下需要动态申请的存储权限
     */
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
