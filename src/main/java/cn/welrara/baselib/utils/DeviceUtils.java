/*
 * Stateless checks on display metrics, configuration and the Build manufacturer and model strings.
 * The two model checks build on the manufacturer check, so they return true only for those
 * vendors.
 */
package cn.welrara.baselib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * @return 屏幕宽度(像素)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return 屏幕宽高中较短的一边(像素), 不随横竖屏变化
     */
    public static int getMinScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1080x2340 in portrait and 2340x1080 in landscape both give 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isTablet(Context context) {
        // The masked size class counts as a tablet when it is LARGE or XLARGE; SMALL, NORMAL and
        // UNDEFINED count as phones.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isChineseLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language code is compared, so both zh-CN and zh-TW give true.
        return "zh".equals(locale.getLanguage());
    }

    public static boolean isHuaweiOrHonorDevice() {
        // Manufacturer names are compared ignoring case, and either of the two names matches.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isIdeaHubDevice() {
        // Locale.ROOT keeps the lowercasing independent of the device locale, so a Turkish locale
        // cannot change how 'I' is lowercased.
        return isHuaweiOrHonorDevice() && Build.MODEL.toLowerCase(Locale.ROOT).contains("ideahub");
    }

    /**
     * @return 华为/荣耀的Paper系列设备(手写笔墨水屏)
     */
    public static boolean isSupportHuaweiPaperPencilPen() {
        return isHuaweiOrHonorDevice() && Build.MODEL.toLowerCase(Locale.ROOT).contains("paper");
    }
}
