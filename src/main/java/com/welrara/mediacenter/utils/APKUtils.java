/*
 * Reads the launcher icon out of an APK file on disk, saves it as a PNG preview image, and can
 * hand an APK to the system installer. getApkIcon points the archive's ApplicationInfo at the file
 * so the package manager can load its icon. updateAPKPreviewPhotoPaths calls it for each FileInfo
 * without an existing preview file, writes each bitmap under the image cache directory, then saves
 * the changed records in one FileInfoService batch. installAPK stands apart and only needs a
 * Context that can start activities.
 */
package com.welrara.mediacenter.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.data.ConstData;
import com.welrara.mediacenter.modle.db.FileInfoService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class APKUtils {
    private static final String TAG = "APKUtils";

    /**
     * 提取一个apk的图标
     *
     * @param context
     * @param archiveFilePath apk的路径
     * @return 返回的图标
     */
    public static Drawable getApkIcon(Context context, String archiveFilePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // loadIcon resolves resources through these paths, so for an archive that is not
            // installed they must name the archive file itself.
            appInfo.sourceDir = archiveFilePath;
            appInfo.publicSourceDir = archiveFilePath;
            // An out-of-memory error while decoding the icon is logged and falls through to return
            // null, the same result as an unreadable archive.
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    /**
     * 更新apk的图标
     *
     * @param context
     * @param list
     */
    public static void updateAPKPreviewPhotoPaths(Context context, List<FileInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        List<FileInfo> fileInfoList = new ArrayList<>(list.size());
        for (FileInfo fileInfo : list) {
            // Entries whose recorded preview file still exists are skipped, so repeated calls only
            // regenerate missing previews; an empty or stale path gets a new icon.
            if (!TextUtils.isEmpty(fileInfo.getPreviewPath())) {
                File previewFile = new File(fileInfo.getPreviewPath());
                if (previewFile.exists()) {
                    continue;
                }
            }
            Drawable drawable = getApkIcon(context, fileInfo.getPath());
            // Only bitmap-backed icons can be written out; null fails this check too, so such
            // entries keep no preview.
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                File dir = new File(ConstData.CACHE_IMAGE_DIRECTORY);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // A random UUID name avoids collisions, so regenerating a preview writes a new
                // file instead of overwriting the old one.
                String path = dir.getPath() + "/" + UUID.randomUUID().toString() + ".png";
                // The stream is closed even when writing or flushing throws.
                try (FileOutputStream fos = new FileOutputStream(new File(path))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    // The path is set and the entry queued only after the PNG is written, so a
                    // failed write leaves the record unchanged.
                    fileInfo.setPreviewPath(path);
                    fileInfoList.add(fileInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // The database is touched once, and only when at least one preview was created.
        if (fileInfoList.size() > 0) {
            FileInfoService fileInfoService = new FileInfoService();
            fileInfoService.updateAll(fileInfoList);
        }
    }

    public static void installAPK(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N on, file URIs may not be shared with other apps, so a content URI comes
        // from the FileProvider whose authority is the package name plus ".fileprovider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(new File(path));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        // The read grant lets the installer open the content URI; NEW_TASK allows starting it from
        // a non-activity Context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
