/*
 * Reads this app's own package name and version data from PackageManager. Both version getters go
 * through one private lookup that turns a failed lookup into a fallback value.
 */
package cn.welrara.baselib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    private PackageUtils() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * @return versionName, or "" when the package info can't be read
     */
    public static String getAppVersion(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    /**
     * @return versionCode, or -1 when the package info can't be read
     */
    public static int getAppCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // versionCode is the int field, which holds only the low 32 bits of a long version code.
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }

    /**
     * Flag 0 asks for the basic PackageInfo. NameNotFoundException becomes null, which the getters
     * map to "" and -1.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
