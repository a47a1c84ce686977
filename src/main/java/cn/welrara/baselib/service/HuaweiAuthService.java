/*
 * A static holder that keeps the Application passed to init, along with a log tag and a sign flag
 * that starts false.
 */
package cn.welrara.baselib.service;

import android.app.Application;

/**
 * 华为账号服务
 */

public class HuaweiAuthService {

    private static final String TAG = "HuaweiAuthService";

    /**
     * 应用上下文
     */
    private static Application sApp;

    private static boolean sIsSign = false;

    public static void init(Application baseApp) {
        // Later calls replace the stored Application; nothing else happens on init.
        sApp = baseApp;
    }


}
