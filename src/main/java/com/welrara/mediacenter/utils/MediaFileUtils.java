/*
 * Turns files into FileInfo records classified by extension, and builds preview images for audio
 * and video entries. Previews are written under the image cache directory with random names and
 * their paths set on the FileInfo. Only entries that gained a preview are written back, with one
 * updateAll call per list. Video groups reuse the video path for their first member.
 */
package com.welrara.mediacenter.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.welrara.mediacenter.bean.Device;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.bean.VideoGroupInfo;
import com.welrara.mediacenter.data.ConstData;
import com.welrara.mediacenter.modle.db.FileInfoService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MediaFileUtils {
    private static final String TAG = "MediaFileUtils";

    /**
     * Extensions are compared lowercase and without the dot; none appears in two lists, so the
     * check order in getFileType changes no result.
     */
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "wmv", "flv", "rmvb", "m4v", "webm", "ts");
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "aac", "flac", "ogg", "m4a", "amr", "wma", "ape", "mid");
    private static final List<String> DOCUMENT_EXTENSIONS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt");

    /**
     * 由文件生成 FileInfo
     *
     * @return 图片、视频、音频、APK、文档之外的文件返回 null（不保存）
     */
    public static FileInfo getFileInfoFromFile(File file, Device device) {
        // Example: "Song.MP3" gives type 6 and a record; "README" has no dot and gives null.
        int type = getFileType(file.getName());
        if (type == 0) {
            return null;
        }
        return newFileInfo(file, device, type);
    }

    /**
     * 由文件或目录生成给定类型的 FileInfo，目录的大小记为 0
     */
    public static FileInfo newFileInfo(File file, Device device, int type) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setDeviceID(device.getDeviceID());
        fileInfo.setPath(file.getPath());
        fileInfo.setName(file.getName());
        fileInfo.setParentPath(file.getParent());
        // The type is taken as given, not from the extension, so callers can record a directory or
        // any file under any type; size and modify time are read from disk at call time.
        fileInfo.setType(type);
        fileInfo.setSize(file.isDirectory() ? 0 : file.length());
        fileInfo.setModifyTime(file.lastModified());
        return fileInfo;
    }

    /**
     * @return 4 视频，6 音频，8 图片，16 APK，32 文档，其他 0
     */
    private static int getFileType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return 0;
        }
        // Locale.ROOT keeps lowercasing independent of the device language; with the last dot,
        // "clip.backup.mp4" is judged by "mp4".
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (IMAGE_EXTENSIONS.contains(extension)) {
            return 8;
        } else if (VIDEO_EXTENSIONS.contains(extension)) {
            return 4;
        } else if (AUDIO_EXTENSIONS.contains(extension)) {
            return 6;
        } else if ("apk".equals(extension)) {
            return 16;
        } else if (DOCUMENT_EXTENSIONS.contains(extension)) {
            return 32;
        }
        return 0;
    }

    /**
     * 音频预览图：内嵌封面，写入缓存目录后保存到数据库
     */
    public static void updateAudioPreviewPhotoPaths(List<FileInfo> list) {
        List<FileInfo> updateList = new ArrayList<>();
        for (FileInfo fileInfo : list) {
            // Entries whose preview file still exists are skipped, so repeated calls only work on
            // new or lost previews.
            if (hasPreview(fileInfo)) {
                continue;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(fileInfo.getPath());
                byte[] picture = retriever.getEmbeddedPicture();
                // Files without embedded art give null and stay without a preview; the art bytes
                // are written unchanged under a .jpg name.
                if (picture != null) {
                    String path = newPreviewPath();
                    FileOutputStream fos = new FileOutputStream(path);
                    fos.write(picture);
                    fos.close();
                    fileInfo.setPreviewPath(path);
                    updateList.add(fileInfo);
                }
            } catch (Exception e) {
                // Errors are caught per file, so one unreadable file does not stop the rest of the
                // list.
                Log.e(TAG, "audio preview error:" + fileInfo.getPath() + " " + e.getMessage());
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (updateList.size() > 0) {
            new FileInfoService().updateAll(updateList);
        }
    }

    /**
     * 视频预览图：缩略图，写入缓存目录后保存到数据库
     */
    public static void updateVideoPreviewPhotoPaths(List<FileInfo> list) {
        List<FileInfo> updateList = new ArrayList<>();
        for (FileInfo fileInfo : list) {
            if (hasPreview(fileInfo)) {
                continue;
            }
            // A null bitmap, when no frame could be taken, leaves the entry without a preview and
            // logs nothing.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileInfo.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                continue;
            }
            try {
                String path = newPreviewPath();
                FileOutputStream fos = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                fileInfo.setPreviewPath(path);
                updateList.add(fileInfo);
            } catch (Exception e) {
                Log.e(TAG, "video preview error:" + fileInfo.getPath() + " " + e.getMessage());
            }
        }
        if (updateList.size() > 0) {
            new FileInfoService().updateAll(updateList);
        }
    }

    /**
     * 视频分组的预览图：组内第一个视频的预览图
     */
    public static void updateGroupVideoPreviewPhotoPaths(List<VideoGroupInfo> list) {
        for (VideoGroupInfo videoGroupInfo : list) {
            List<FileInfo> fileInfos = videoGroupInfo.getFileInfos();
            if (fileInfos == null || fileInfos.isEmpty()) {
                continue;
            }
            FileInfo first = fileInfos.get(0);
            // Passing only the first video reuses its existing preview or makes and saves a new
            // one. The group then copies whatever path that video ends with, possibly its old or
            // empty value, and the group itself is not saved here.
            updateVideoPreviewPhotoPaths(Collections.singletonList(first));
            videoGroupInfo.setPreviewPath(first.getPreviewPath());
        }
    }

    private static boolean hasPreview(FileInfo fileInfo) {
        // Both a non-empty path and an existing file are required, so a deleted cache file causes
        // the preview to be made again.
        return !TextUtils.isEmpty(fileInfo.getPreviewPath()) && new File(fileInfo.getPreviewPath()).exists();
    }

    private static String newPreviewPath() {
        File dir = new File(ConstData.CACHE_IMAGE_DIRECTORY);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID name keeps previews from overwriting each other; if the directory cannot
        // be made, opening the stream in the caller throws and is caught there.
        return dir.getPath() + "/" + UUID.randomUUID().toString() + ".jpg";
    }
}
