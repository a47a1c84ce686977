/*
 * Absolute folder paths, computed once when the class loads: app folders under the external
 * storage root, and the preview cache under the app's cache folder. CACHE_IMAGE_DIRECTORY calls
 * x.app(), so the class relies on MediaCenterApplication having run x.Ext.init first.
 */
package com.welrara.mediacenter.data;

import android.os.Environment;

import org.xutils.x;

/**
 * 目录常量：绝对路径，末尾不带"/"（AppUtils 用 startsWith 和 equals 与文件路径比较）
 */
public class ConstData {

    /**
     * 内部存储根目录
     */
    public static final String INTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getPath();

    /**
     * Plain concatenation onto the root: with root /storage/emulated/0 this is
     * /storage/emulated/0/Pictures/WeiXin, with no trailing slash.
     */
    public static final String WECHAT_FILE_DIR = INTERNAL_STORAGE_DIR + "/Pictures/WeiXin";

    public static final String QQ_FILE_DIR_1 = INTERNAL_STORAGE_DIR + "/Tencent/QQ_Images";

    public static final String QQ_FILE_PHOTO_DIR = INTERNAL_STORAGE_DIR + "/Pictures/QQ";

    public static final String WEIBO_FILE_DIR = INTERNAL_STORAGE_DIR + "/sina/weibo";

    public static final String TIM_FILE_DIR_1 = INTERNAL_STORAGE_DIR + "/Pictures/TIM";

    public static final String TIM_FILE_DIR_2 = INTERNAL_STORAGE_DIR + "/Tencent/TIMfile_recv";

    /**
     * 企业微信
     */
    public static final String WEIXIN_WORK_DIR = INTERNAL_STORAGE_DIR + "/Pictures/WXWork";

    /**
     * Same rule: one absolute path each, with no trailing slash.
     */
    public static final String CAMERA_DIR = INTERNAL_STORAGE_DIR + "/DCIM/Camera";

    public static final String SCREEN_SHOT_DIR_1 = INTERNAL_STORAGE_DIR + "/Pictures/Screenshots";

    public static final String SCREEN_SHOT_DIR_2 = INTERNAL_STORAGE_DIR + "/DCIM/Screenshots";

    /**
     * 生成的预览图（APK图标、视频缩略图、音频封面）的缓存目录
     */
    public static final String CACHE_IMAGE_DIRECTORY = x.app().getCacheDir().getPath() + "/preview_images";
}
