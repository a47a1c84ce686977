/*
 * Identifies the device maker by comparing Build fields to fixed names, ignoring case; one check
 * is passed to the base library's class of the same name.
 */
package com.welrara.mediacenter.utils;

import android.os.Build;

public class DeviceUtils {

    public static boolean isHuaweiOrHonorDevice() {
        return cn.welrara.baselib.utils.DeviceUtils.isHuaweiOrHonorDevice();
    }

    public static boolean isOppoDevice() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivoDevice() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaoMiOrRedMiDevice() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "Redmi".equalsIgnoreCase(Build.BRAND);
    }
}
