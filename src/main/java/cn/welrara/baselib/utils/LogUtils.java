/*
 * Thin static wrappers that pass a tag and message to android.util.Log at debug and error level.
 */
package cn.welrara.baselib.utils;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
