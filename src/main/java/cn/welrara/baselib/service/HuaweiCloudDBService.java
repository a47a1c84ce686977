/*
 * A class with only a log tag and a private constructor, so no instance can be created outside it.
 */
package cn.welrara.baselib.service;

public class HuaweiCloudDBService {
    private static final String TAG = "HuaweiCloudDBService";

    private HuaweiCloudDBService() {
    }
}
