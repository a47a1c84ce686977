package cn.welrara.baselib.data;

import android.Manifest;

/**
 * @brief 基础库配置
 */
public class BaseConfigs {
    /**
     * 应用需要申请的全部权限
     */
    public static final String[] REQUEST_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
