/*
 * Holds only a log tag behind a private constructor, so no instance can be created outside it.
 */
package cn.welrara.baselib.service;

public class HuaweiStorageUtils {

    private static final String TAG = "HuaweiStorageUtils";



    private HuaweiStorageUtils() {
    }
}
