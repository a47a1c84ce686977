/*
 * Static helpers that hand a media Uri to another app for viewing, match FileInfo paths and album
 * or group names against the directory constants in ConstData, build the fixed type lists for the
 * main and document screens, and check or request broad storage access. The three open methods
 * share one flow. Each builds an ACTION_VIEW intent and, when a DeviceUtils manufacturer check
 * matches, pins a bundled player class. isCanOpenActivity tests that target; if it fails, the
 * component is cleared and the intent goes to a system chooser, or a toast appears when nothing
 * resolves. checkAccessAllFilesPermission can leave for a settings page, while
 * hasStoragePermission only reports the current state.
 */
package com.welrara.mediacenter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.bean.DocumentTypeInfo;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.bean.ImageAlbumInfo;
import com.welrara.mediacenter.bean.MainTypeInfo;
import com.welrara.mediacenter.bean.VideoGroupInfo;
import com.welrara.mediacenter.data.Configs;
import com.welrara.mediacenter.data.ConstData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 调用其他应用程序的相关工具类
 */

public class AppUtils {
    /**
     * Log tag for the listing of matching activities written in the final branch of the audio and
     * image openers.
     */
    private static final String TAG = "AppUtils";

    /**
     * All members are static; the private constructor stops instances being created.
     */
    private AppUtils() {
    }

    /**
     * 打开视频播放器并播放指定路径的视频
     *
     * @param activity 当前Activity
     * @param videoUri 视频的Uri路径
     */
    public static void openVideoActivity(Activity activity, Uri videoUri) {
        // This runs before any branch, so the loading dialog is dismissed in every outcome: pinned
        // player, chooser, or toast.
        DialogUtils.closeLoadingDialog();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(videoUri, "video/*");
        // Grants the receiving app read access to the Uri, which a content Uri needs before
        // another app can open it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (DeviceUtils.isHuaweiOrHonorDevice()) {
            // 华为和荣耀手机优先打开华为视频应用
            intent.setClassName("com.huawei.himovie", "com.huawei.hwvplayer.service.player.FullscreenActivity");
            if (isCanOpenActivity(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // 如果不能打开华为视频播放器，就打开系统默认视频播放器，如果没有默认播放器，就提示用户去安装一个视频播放器
                intent.setComponent(null);
                // The check comes before startActivity because starting an intent that nothing
                // handles throws ActivityNotFoundException; the toast is shown instead.
                if (!isCanOpenActivity(activity, intent)) {
                    Toast.makeText(activity, R.string.no_install_video_player, Toast.LENGTH_SHORT).show();
                } else {
                    // The fallback goes through a system chooser titled with select_intent_tip
                    // rather than starting the implicit intent directly.
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
                }
            }
        } else if (DeviceUtils.isOppoDevice()) {
            // OPPO手机优先打开OPPO视频应用
            intent.setClassName("com.coloros.video", "com.oppo.video.mycenter.MoviePlayerActivity");
            if (isCanOpenActivity(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // 如果不能打开OPPO视频播放器，就打开系统默认视频播放器，如果没有默认播放器，就提示用户去安装一个视频播放器
                intent.setComponent(null);
                if (!isCanOpenActivity(activity, intent)) {
                    Toast.makeText(activity, R.string.no_install_video_player, Toast.LENGTH_SHORT).show();
                } else {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
                }
            }
        } else if (DeviceUtils.isVivoDevice()) {
            // vivo手机优先打开vivo视频应用
            intent.setClassName("com.android.VideoPlayer", "com.android.VideoPlayer.MovieViewPublicActivity");
            if (isCanOpenActivity(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // 如果不能打开vivo视频播放器，就打开系统默认视频播放器，如果没有默认播放器，就提示用户去安装一个视频播放器
                intent.setComponent(null);
                if (!isCanOpenActivity(activity, intent)) {
                    Toast.makeText(activity, R.string.no_install_video_player, Toast.LENGTH_SHORT).show();
                } else {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
                }
            }
        } else if (DeviceUtils.isXiaoMiOrRedMiDevice()) {
            // 小米或红米手机优先打开小米视频应用
            intent.setClassName("com.miui.video", "com.miui.video.localvideoplayer.LocalPlayerActivity");
            if (isCanOpenActivity(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // 如果不能打开小米视频播放器，就打开系统默认视频播放器，如果没有默认播放器，就提示用户去安装一个视频播放器
                intent.setComponent(null);
                if (!isCanOpenActivity(activity, intent)) {
                    Toast.makeText(activity, R.string.no_install_video_player, Toast.LENGTH_SHORT).show();
                } else {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
                }
            }
        } else {
            // Devices that match no DeviceUtils check skip the pinned attempt and test the
            // implicit intent straight away.
            if (!isCanOpenActivity(activity, intent)) {
                Toast.makeText(activity, R.string.no_install_video_player, Toast.LENGTH_SHORT).show();
            } else {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
            }
        }
    }

    /**
     * 打开音频播放器并播放指定路径的音频
     *
     * @param activity 当前Activity
     * @param audioUri 音频的Uri路径
     */
    public static void openAudioActivity(Activity activity, Uri audioUri) {
        DialogUtils.closeLoadingDialog();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(audioUri, "audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (DeviceUtils.isHuaweiOrHonorDevice()) {
            // 华为和荣耀手机优先打开华为音频应用
            intent.setClassName("com.android.mediacenter", "com.android.mediacenter.ui.player.oneshot.MediaPlaybackActivityStarter");
            if (isCanOpenActivity(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // 如果不能打开华为音频播放器，就打开系统默认音频播放器，如果没有默认播放器，就提示用户去安装一个音频播放器
                intent.setComponent(null);
                if (!isCanOpenActivity(activity, intent)) {
                    Toast.makeText(activity, R.string.no_install_audio_player, Toast.LENGTH_SHORT).show();
                } else {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
                }
            }
        } else if (DeviceUtils.isOppoDevice()) {
            // OPPO手机优先打开OPPO音频应用
            intent.setClassName("com.oppo.music", "com.oppo.music.dialog.activity.AuditionActivity");
            // In this branch, a failed first target leads to a second class name in the same
            // package before the component is cleared. That means up to three resolve checks run
            // before the chooser or the toast.
            if (isCanOpenActivity(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // 如果不能打开，就尝试OPPO音频播放器的另一个页面，再不行就打开系统默认音频播放器，如果没有默认播放器，就提示用户去安装一个音频播放器
                intent.setClassName("com.oppo.music", "com.oppo.music.AuditionActivity");
                if (isCanOpenActivity(activity, intent)) {
                    activity.startActivity(intent);
                } else {
                    // The intent is made implicit only after both pinned targets have failed to
                    // resolve to an exported activity.
                    intent.setComponent(null);
                    if (!isCanOpenActivity(activity, intent)) {
                        Toast.makeText(activity, R.string.no_install_audio_player, Toast.LENGTH_SHORT).show();
                    } else {
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
                    }
                }
            }
        } else if (DeviceUtils.isVivoDevice()) {
            // vivo手机优先打开vivo音频应用
            intent.setClassName("com.android.bbkmusic", "com.android.bbkmusic.ui.PlayActivity");
            if (isCanOpenActivity(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // 如果不能打开vivo音频播放器，就打开系统默认音频播放器，如果没有默认播放器，就提示用户去安装一个音频播放器
                intent.setComponent(null);
                if (!isCanOpenActivity(activity, intent)) {
                    Toast.makeText(activity, R.string.no_install_audio_player, Toast.LENGTH_SHORT).show();
                } else {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
                }
            }
        } else if (DeviceUtils.isXiaoMiOrRedMiDevice()) {
            // 小米或红米手机优先打开小米音频应用
            intent.setClassName("com.miui.player", "com.miui.player.phone.ui.AudioPreview");
            if (isCanOpenActivity(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // 如果不能打开小米音频播放器，就打开系统默认音频播放器，如果没有默认播放器，就提示用户去安装一个音频播放器
                intent.setComponent(null);
                if (!isCanOpenActivity(activity, intent)) {
                    Toast.makeText(activity, R.string.no_install_audio_player, Toast.LENGTH_SHORT).show();
                } else {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
                }
            }
        } else {
            // 调试用，查看可以接收该文件的应用信息
            List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Logs at info level the package and activity name of every activity that accepts the
            // implicit audio intent with the default category. The listing only logs; it does not
            // change which app opens.
            for (ResolveInfo resolveInfo : resolveInfoList) {
                String pkgName = resolveInfo.activityInfo.packageName;
                String activityName = resolveInfo.activityInfo.name;
                Log.i(TAG, "openVideoActivity->pkgName:" + pkgName);
                Log.i(TAG, "openVideoActivity->activityName:" + activityName);
            }
            // Unmatched devices reach only this check, which opens the chooser or shows the audio
            // toast.
            if (!isCanOpenActivity(activity, intent)) {
                Toast.makeText(activity, R.string.no_install_audio_player, Toast.LENGTH_SHORT).show();
            } else {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
            }
        }
    }

    /**
     * 打开照片查看器并查看指定路径的照片
     *
     * @param activity 当前Activity
     * @param imageUri 照片的Uri路径
     */
    public static void openImageActivity(Activity activity, Uri imageUri) {
        DialogUtils.closeLoadingDialog();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(imageUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (DeviceUtils.isHuaweiOrHonorDevice()) {
            // 华为和荣耀手机优先打开华为照片应用
            intent.setClassName("com.android.gallery3d", "com.huawei.gallery.app.SinglePhotoActivity");
            if (isCanOpenActivity(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // 如果不能打开照片查看器，就打开系统默认照片查看器，如果没有默认的，就提示用户去安装一个照片查看器
                intent.setComponent(null);
                if (!isCanOpenActivity(activity, intent)) {
                    Toast.makeText(activity, R.string.no_install_photo_viewer, Toast.LENGTH_SHORT).show();
                } else {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
                }
            }
        } else if (DeviceUtils.isOppoDevice()) {
            // OPPO手机优先打开OPPO照片应用
            intent.setClassName("com.coloros.gallery3d", "com.oppo.gallery3d.app.ViewGallery");
            if (isCanOpenActivity(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // 如果不能打开，就尝试OPPO照片应用的另一个页面，再不行就打开系统默认照片查看器，如果没有默认的，就提示用户去安装一个照片查看器
                intent.setClassName("com.coloros.gallery3d", "com.oppo.gallery3d.app.Gallery");
                // Second pinned target in the same package. Its result is tested just like the
                // first before the intent falls back to implicit.
                if (isCanOpenActivity(activity, intent)) {
                    activity.startActivity(intent);
                } else {
                    intent.setComponent(null);
                    if (!isCanOpenActivity(activity, intent)) {
                        Toast.makeText(activity, R.string.no_install_photo_viewer, Toast.LENGTH_SHORT).show();
                    } else {
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
                    }
                }
            }
        } else if (DeviceUtils.isVivoDevice()) {
            // vivo手机优先打开vivo照片应用
            intent.setClassName("com.vivo.gallery", "com.android.gallery3d.app.Gallery");
            if (isCanOpenActivity(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // 如果不能打开照片查看器，就打开系统默认照片查看器，如果没有默认的，就提示用户去安装一个照片查看器
                intent.setComponent(null);
                if (!isCanOpenActivity(activity, intent)) {
                    Toast.makeText(activity, R.string.no_install_photo_viewer, Toast.LENGTH_SHORT).show();
                } else {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
                }
            }
        } else if (DeviceUtils.isXiaoMiOrRedMiDevice()) {
            // 小米或红米手机优先打开小米照片应用
            intent.setClassName("com.miui.gallery", "com.miui.gallery.activity.ExternalPhotoPageActivity");
            if (isCanOpenActivity(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // 如果不能打开小米照片查看器，就打开系统默认照片查看器，如果没有默认的，就提示用户去安装一个照片查看器
                intent.setComponent(null);
                if (!isCanOpenActivity(activity, intent)) {
                    Toast.makeText(activity, R.string.no_install_photo_viewer, Toast.LENGTH_SHORT).show();
                } else {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
                }
            }
        } else {
            // 调试用，查看可以接收该文件的应用信息
            List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                String pkgName = resolveInfo.activityInfo.packageName;
                String activityName = resolveInfo.activityInfo.name;
                Log.i(TAG, "openVideoActivity->pkgName:" + pkgName);
                Log.i(TAG, "openVideoActivity->activityName:" + activityName);
            }
            if (!isCanOpenActivity(activity, intent)) {
                Toast.makeText(activity, R.string.no_install_photo_viewer, Toast.LENGTH_SHORT).show();
            } else {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_intent_tip)));
            }
        }
    }

    /**
     * 判断是否微信文件夹中的文件
     *
     * @return true则是
     */
    public static boolean isWechatFile(FileInfo fileInfo) {
        // Plain prefix test on the stored path, so any file at any depth below the directory
        // matches. A null path from getPath() would throw NullPointerException.
        return fileInfo.getPath().startsWith(ConstData.WECHAT_FILE_DIR);
    }

    /**
     * 判断是否QQ文件夹中的文件
     *
     * @return true则是
     */
    public static boolean isQQFile(FileInfo fileInfo) {
        // True when the path starts with either of two directory constants, tested left to right;
        // the second is the constant that getPhotoAlbumTitle and getVideoGroupName recognise.
        return fileInfo.getPath().startsWith(ConstData.QQ_FILE_DIR_1) || fileInfo.getPath().startsWith(ConstData.QQ_FILE_PHOTO_DIR);
    }

    /**
     * 判断是否微博文件夹中的文件
     *
     * @return true则是
     */
    public static boolean isWeiboFile(FileInfo fileInfo) {
        return fileInfo.getPath().startsWith(ConstData.WEIBO_FILE_DIR);
    }

    /**
     * 判断是否TIM文件夹中的文件
     *
     * @return true则是
     */
    public static boolean isTimFile(FileInfo fileInfo) {
        // Either of two roots is accepted; short-circuit || skips the second test once the first
        // matches.
        return fileInfo.getPath().startsWith(ConstData.TIM_FILE_DIR_1) || fileInfo.getPath().startsWith(ConstData.TIM_FILE_DIR_2);
    }

    /**
     * 判断是否微信企业版文件夹中的文件
     *
     * @param fileInfo 需要判断的文件
     * @return true则是
     */
    public static boolean isWeixinWorkFile(FileInfo fileInfo) {
        return fileInfo.getPath().startsWith(ConstData.WEIXIN_WORK_DIR);
    }

    /**
     * Maps an album directory to a fixed rank by exact equality rather than prefix, so a subfolder
     * of a listed directory gets 10. Listed folders give 1 to 8; every other path gives 10, and 9
     * is never returned. For example, a path equal to the camera constant gives 5, and either
     * screenshot constant gives 6. A null path throws, because equals is called on it.
     */
    public static int getPhotoAlbumIndex(String path) {
        if (path.equals(ConstData.INTERNAL_STORAGE_DIR)) {
            return 1;
        } else if (path.equals(ConstData.WECHAT_FILE_DIR)) {
            return 2;
        } else if (path.equals(ConstData.QQ_FILE_DIR_1) || path.equals(ConstData.QQ_FILE_PHOTO_DIR)) {
            return 3;
        } else if (path.equals(ConstData.WEIBO_FILE_DIR)) {
            return 4;
        } else if (path.equals(ConstData.CAMERA_DIR)) {
            return 5;
        } else if (path.equals(ConstData.SCREEN_SHOT_DIR_1) || path.equals(ConstData.SCREEN_SHOT_DIR_2)) {
            return 6;
        } else if (path.equals(ConstData.TIM_FILE_DIR_1) || path.equals(ConstData.TIM_FILE_DIR_2)) {
            return 7;
        } else if (path.equals(ConstData.WEIXIN_WORK_DIR)) {
            return 8;
        } else {
            return 10;
        }
    }

    /**
     * Turns an album name that holds a directory path into a label. Listed directories get
     * localized strings through x.app(); any other name falls back to its last path segment. The
     * constant is the receiver of equals, so a null name passes every check and fails only at new
     * File. For example, a name ending in /DCIM/Camera yields Camera.
     */
    public static String getPhotoAlbumTitle(ImageAlbumInfo imageAlbumInfo) {
        if (ConstData.WECHAT_FILE_DIR.equals(imageAlbumInfo.getName())) {
            return x.app().getString(R.string.wechat_photo);
        } else if (ConstData.QQ_FILE_PHOTO_DIR.equals(imageAlbumInfo.getName())) {
            return x.app().getString(R.string.qq_photo);
        } else if (ConstData.WEIBO_FILE_DIR.equals(imageAlbumInfo.getName())) {
            return x.app().getString(R.string.weibo_photo);
        } else if (ConstData.INTERNAL_STORAGE_DIR.equals(imageAlbumInfo.getName())) {
            return x.app().getString(R.string.internal_storage);
        } else if (ConstData.TIM_FILE_DIR_1.equals(imageAlbumInfo.getName())) {
            return x.app().getString(R.string.tim_photo);
        } else if (ConstData.WEIXIN_WORK_DIR.equals(imageAlbumInfo.getName())) {
            return x.app().getString(R.string.work_wechat_photo);
        } else {
            return new File(imageAlbumInfo.getName()).getName();
        }
    }

    /**
     * Applies the same mapping as getPhotoAlbumTitle to a video group's name, in the same check
     * order and with the same last-segment fallback, but with the video string resources.
     */
    public static String getVideoGroupName(VideoGroupInfo videoGroupInfo) {
        if (ConstData.WECHAT_FILE_DIR.equals(videoGroupInfo.getName())) {
            return x.app().getString(R.string.wechat_video);
        } else if (ConstData.QQ_FILE_PHOTO_DIR.equals(videoGroupInfo.getName())) {
            return x.app().getString(R.string.qq_video);
        } else if (ConstData.WEIBO_FILE_DIR.equals(videoGroupInfo.getName())) {
            return x.app().getString(R.string.weibo_video);
        } else if (ConstData.INTERNAL_STORAGE_DIR.equals(videoGroupInfo.getName())) {
            return x.app().getString(R.string.internal_storage);
        } else if (ConstData.TIM_FILE_DIR_1.equals(videoGroupInfo.getName())) {
            return x.app().getString(R.string.tim_video);
        } else if (ConstData.WEIXIN_WORK_DIR.equals(videoGroupInfo.getName())) {
            return x.app().getString(R.string.work_wechat_video);
        } else {
            return new File(videoGroupInfo.getName()).getName();
        }
    }

    /**
     * 判断指定的activity是否可以打开
     *
     * @param activity 当前activity
     * @param intent   参数（比如，if (!isCanOpenActivity(activity, intent)) {（当前atcivity不能开启）...}
     * @return 打开的activity是否存在 true:存在 、false:否存在
     */
    public static boolean isCanOpenActivity(Activity activity, Intent intent) {
        // MATCH_DEFAULT_ONLY limits matches to activities that declare the default category, which
        // startActivity requires for implicit intents.
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            return false;
        }
        // Another app's activity that is not exported cannot be started from here (startActivity
        // throws SecurityException), so a named component only counts when it is exported. An
        // intent with no component may resolve to the system's chooser when several apps match
        // and none is the default; that match is not exported but the intent can be started. A
        // null result means nothing handles this data and type with the default category.
        return intent.getComponent() == null || resolveInfo.activityInfo.exported;
    }

    /**
     * Builds a new list on each call. Id 6 is added before id 5, so for the last two entries the
     * list position and the id do not line up.
     */
    public static List<MainTypeInfo> getMainTypeInfos() {
        List<MainTypeInfo> mainTypeInfos = new ArrayList<>();
        mainTypeInfos.add(new MainTypeInfo(1, R.drawable.type_photo, R.string.type_photo));
        mainTypeInfos.add(new MainTypeInfo(2, R.drawable.type_audio, R.string.type_audio));
        mainTypeInfos.add(new MainTypeInfo(3, R.drawable.type_video, R.string.type_video));
        mainTypeInfos.add(new MainTypeInfo(4, R.drawable.type_package, R.string.type_package));
        mainTypeInfos.add(new MainTypeInfo(6, R.drawable.type_document, R.string.type_document));
        mainTypeInfos.add(new MainTypeInfo(5, R.drawable.icon_type_setting2, R.string.type_settings));
        return mainTypeInfos;
    }

    /**
     * Builds a new list on each call. Only the first entry uses the constructor with a true flag,
     * with code 0. Codes 4 and 3 are added in that order, so positions 3 and 4 hold codes 4 and 3.
     */
    public static List<DocumentTypeInfo> getDocumentTypeInfos() {
        List<DocumentTypeInfo> documentTypeInfos = new ArrayList<>();
        documentTypeInfos.add(new DocumentTypeInfo(R.string.document_all, true, 0));
        documentTypeInfos.add(new DocumentTypeInfo(R.string.document_pdf, 1));
        documentTypeInfos.add(new DocumentTypeInfo(R.string.document_doc, 2));
        documentTypeInfos.add(new DocumentTypeInfo(R.string.document_ppt, 4));
        documentTypeInfos.add(new DocumentTypeInfo(R.string.document_xls, 3));
        documentTypeInfos.add(new DocumentTypeInfo(R.string.document_txt, 5));
        return documentTypeInfos;
    }

    /**
     * 检查Android11中的所有文件访问权限
     *
     * @param activity 当前activity
     * @return 如果缺少权限，返回false
     */
    public static boolean checkAccessAllFilesPermission(final Activity activity, int requestCode) {
        // The settings page opens only on API 30 (VERSION_CODES.R) and above, and only while the
        // app is not yet an external storage manager. Below API 30 the method returns true without
        // checking runtime permissions; hasStoragePermission covers that case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            // The action string is the platform's all-files-access settings page for a single app;
            // the package: Uri opens this app's own entry.
            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            // The user's choice is known only after the activity gets onActivityResult with
            // requestCode. The false return therefore means access is not yet available.
            activity.startActivityForResult(intent, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Checks without prompting. On API 30 and above only the all-files-access state counts; below
     * it, EasyPermissions requires every permission in Configs.STORAGE_PERMISSIONS to be granted.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return EasyPermissions.hasPermissions(context, Configs.STORAGE_PERMISSIONS);
        }
    }
}
