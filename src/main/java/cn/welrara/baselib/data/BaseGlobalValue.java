package cn.welrara.baselib.data;

import android.app.Activity;

/**
 * @brief 基础库全局状态
 */
public class BaseGlobalValue {
    /**
     * 是否横屏显示
     */
    public static boolean sIsHorizontal;
    /**
     * 是否全屏显示
     */
    public static boolean sIsFullScreen;
    /**
     * 应用主界面, 由使用基础库的应用设置
     */
    public static Class<? extends Activity> sMainActivityClass;
}
