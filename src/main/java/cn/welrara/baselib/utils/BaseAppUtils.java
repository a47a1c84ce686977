/*
 * Derives per-account storage locations under external storage and reads login, account and
 * membership state from SharedPreferenceService. When a user is logged in with an account id, work
 * files live under drawphoto/<md5 of account id>. getObjPath maps a work file to a matching .obj
 * path under draw_photo_obj, mirroring that account folder. The class also holds a process-wide
 * cloud database flag, a string formatting shortcut, and little-endian conversions between int and
 * byte array.
 */
package cn.welrara.baselib.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.welrara.baselib.bean.UserInfo;
import cn.welrara.baselib.service.SharedPreferenceService;

import java.io.File;

public class BaseAppUtils {
    private static final String TAG = "CommonUtils";
    /**
     * False until setIsSupportCloudDB is called.
     */
    private static boolean sIsSupportHuaweiCloudDB = false;

    private BaseAppUtils() {
    }


    public static String updateText(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }


    public static boolean isSupportHuaweiCloudDB() {
        return sIsSupportHuaweiCloudDB;
    }

    public static void setIsSupportCloudDB(boolean isSupportCloudDB) {
        BaseAppUtils.sIsSupportHuaweiCloudDB = isSupportCloudDB;
    }


    /**
     * The argument is treated as an original file path; a path outside the work directory gets an
     * empty obj path and so returns false.
     */
    public static boolean isExistObjFile(String objId) {
        String path = getObjPath(objId);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * file/drawphoto/
     */
    public static File createPhotoSaveDir() {
        // Without a logged-in account, photos go straight into drawphoto; mkdirs runs only when
        // the folder is missing.
        File photoDir = getSaveWorkFileDir();
        String accountMd5 = getAccountMd5();
        if (!TextUtils.isEmpty(accountMd5)) {
            photoDir = new File(photoDir, accountMd5);
        }
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        return photoDir;
    }


    /**
     * Returns an empty string, never null, when logged out, when there is no account id, or when
     * the hash comes back empty.
     */
    public static String getAccountMd5() {
        if (!SharedPreferenceService.isLogin()) {
            return "";
        }
        UserInfo userInfo = SharedPreferenceService.getUserInfo();
        if (userInfo != null) {
            String accountId = userInfo.getAccountId();
            if (!TextUtils.isEmpty(accountId)) {
                String accountIdMd5 = Md5Utils.getStrMd5(accountId);
                if (!TextUtils.isEmpty(accountIdMd5)) {
                    return accountIdMd5;
                }
            }
        }
        return "";
    }

    public static String getAccountId() {
        if (!SharedPreferenceService.isLogin()) {
            return "";
        }
        UserInfo userInfo = SharedPreferenceService.getUserInfo();
        if (userInfo == null) {
            return "";
        }
        return userInfo.getAccountId();
    }


    /**
     * Little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}, and byteArrayToInt turns that
     * back into 0x01020304.
     */
    public static byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF)
        };
    }


    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        // 由低位到高位
        for (int i = 0; i < bytes.length; i++) {
            int shift = i * 8;
            // The mask stops sign extension, so byte 0xFF adds 255 rather than -1.
            value += (bytes[i] & 0xFF) << shift;
        }
        return value;
    }


    public static File getSaveWorkFileDir() {
        return new File(Environment.getExternalStorageDirectory() + "/drawphoto");
    }

    public static File getObjDirFile() {
        return new File(Environment.getExternalStorageDirectory() + "/draw_photo_obj");
    }

    public static File getDraftSaveDirFile() {
        return new File(Environment.getExternalStorageDirectory() + "/draw_photo_drafts");
    }

    /**
     * A vipOverTime of -1 means no expiry; any other value is an epoch-millisecond deadline
     * checked against the wall clock, so an expiry equal to now already counts as lapsed.
     */
    public static boolean isVIP() {
        boolean isLogin = SharedPreferenceService.isLogin();
        if (!isLogin) {
            return false;
        }
        UserInfo userInfo = SharedPreferenceService.getUserInfo();
        if (!userInfo.isVIP()) {
            return false;
        }
        long vipOverTime = userInfo.getVipOverTime();
        if (vipOverTime == -1) {
            return true;
        }
        long curRealTimeMills = System.currentTimeMillis();
        if (curRealTimeMills < vipOverTime) {
            return true;
        }
        return false;
    }


    /**
     * 通过原文件路径获取的obj文件所在路径
     */
    public static String getObjPath(String originFilePath) {
        File rootDir = getSaveWorkFileDir();
        String md5 = BaseAppUtils.getAccountMd5();
        File accountMd5Dir = null;
        File objAccountDir = null;
        File objDirFile = getObjDirFile();
        if (!TextUtils.isEmpty(md5)) {
            accountMd5Dir = new File(rootDir, md5);
            objAccountDir = new File(objDirFile, md5);
        }

        int index = -1;
        File f = new File(originFilePath);
        String name = f.getName();
        String extName = ".";
        index = name.lastIndexOf(extName);
        // A name with no dot keeps its whole name, so /sdcard/drawphoto/a becomes
        // /sdcard/draw_photo_obj/a.obj.
        String nameWithoutExt = index < 0 ? name : name.substring(0, index);
        String objName = nameWithoutExt + ".obj";

        String objPath = "";
        // The account check must come first because the account folder sits inside rootDir and
        // would also match the plain branch. For example, drawphoto/<md5>/a.png maps to
        // draw_photo_obj/<md5>/a.obj, drawphoto/b.jpg maps to draw_photo_obj/b.obj, and a path
        // elsewhere gives an empty string.
        if (accountMd5Dir != null && originFilePath.startsWith(accountMd5Dir.getAbsolutePath())) {
            objPath = new File(objAccountDir, objName).getAbsolutePath();
        } else if (originFilePath.startsWith(rootDir.getAbsolutePath())) {
            objPath = new File(objDirFile, objName).getAbsolutePath();
        }


        return objPath;
    }


}
