/*
 * Reports two device facts: the cached result of a one-time check, made at class load, for any of
 * four system paths, and whether the Android API level is at least 14.
 */
package com.dortenia.mediacenter.core.util;

import android.os.Build;

import java.io.File;

/**
 * 
 * 取系统信息.
 */
public class SystemInfoUtils {
	private static boolean rockchipDevice = false;

	static {
		try {
			rockchipDevice = (new File("/sys/class/rkwifi").exists()
					|| new File("/system/lib/stagefright.ver").exists()
					|| new File("/proc/rk29xxnand").exists() || new File(
					"/dev/rk29-ipp").exists());
		} catch (Exception e) {

		}
	}

	public static boolean isRockchipDevice() {
		return rockchipDevice;
	}
	
	public static boolean isAndroid4Plus() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
