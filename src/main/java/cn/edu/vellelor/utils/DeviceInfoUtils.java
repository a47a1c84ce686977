/*
 * Reads the display size in pixels from the context's resources, so both values follow the current
 * orientation; the class holds no state and cannot be instantiated.
 */
package cn.edu.vellelor.utils;

import android.content.Context;

/*
 * 设备信息工具类。
 */
public class DeviceInfoUtils {

	private DeviceInfoUtils() {
		super();
	}

	// 屏幕宽度，单位像素
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// 屏幕高度，单位像素
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
