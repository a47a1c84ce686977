/*
 * Converts between dp and pixels using the screen density from the context.
 */
package cn.welrara.baselib.utils;

import android.content.Context;

/**
 * @brief dp与像素的转换
 */
public class PixeUtils {

    private PixeUtils() {
    }

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer, for example
        // 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
        return (int) (dpValue * density + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }
}
