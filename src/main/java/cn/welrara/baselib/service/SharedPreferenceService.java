/*
 * Static wrapper around one private SharedPreferences file, shared_configs, that stores app
 * settings. It offers typed getters and setters for strings, booleans, ints, longs and
 * Gson-serialized objects, and the named feature methods fix each key and default. init must run
 * first: it opens the file, registers a change logger and loads the saved user's account id, and
 * every other method depends on the static fields it sets. Each access passes its key through
 * getKey, which adds the app code or the current account id to a few keys so that those values are
 * kept per version or per account. Writes use apply, so they reach memory at once and disk
 * asynchronously.
 */
package cn.welrara.baselib.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.welrara.baselib.bean.UserInfo;
import cn.welrara.baselib.utils.DeviceUtils;
import cn.welrara.baselib.utils.PackageUtils;

import com.google.gson.Gson;

/**
 * 配置服务，负责程序配置项的存储和获取
 */

public class SharedPreferenceService {

    static final String TAG = "SharedPreferenceService";

    /**
     * 上下文
     */
    private static Context sContext;

    /**
     * SharedPreference
     */
    private static SharedPreferences sPreferences;

    /**
     * Logs each changed key. SharedPreferences holds registered listeners only weakly, so this
     * static field is what keeps the listener alive.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener sChangeListener
            = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.i(TAG, "onSharedPreferenceChanged->key:" + key);
        }
    };

    /**
     * Account id that getKey uses for per-account keys. It stays empty until init or saveUserInfo
     * finds a user, and until then those keys end in a bare underscore, such as is_cloud_sync_.
     */
    private static String sAccountId = "";

    private SharedPreferenceService() {

    }

    /**
     * 初始化SharedPreferenceService
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        sContext = context;
        // MODE_PRIVATE limits the file to this app.
        sPreferences = sContext.getSharedPreferences("shared_configs", Context
                .MODE_PRIVATE);
        sPreferences.registerOnSharedPreferenceChangeListener(sChangeListener);

        // This must come after sPreferences is assigned, because getUserInfo reads through it. A
        // stored user with account id 42 makes later cloud keys such as is_cloud_sync_42.
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            sAccountId = userInfo.getAccountId();
        }
    }

    public static void destroy() {
        // Only the listener is removed; the context, preferences and account id stay set.
        sPreferences.unregisterOnSharedPreferenceChangeListener(sChangeListener);
    }

    /**
     * 部分配置项按应用版本或账号区分存储
     */
    private static String getKey(String key) {
        // Example: with app code 12, is_need_show_ad is stored as is_need_show_ad_12, so a new
        // code reads the default again. With account 42, is_cloud_sync becomes is_cloud_sync_42.
        // All other keys are used as given.
        switch (key) {
            case "is_need_show_ad": {
                return key + "_" + PackageUtils.getAppCode(sContext);
            }
            case "is_cloud_sync":
            case "is_buy_cloud_sync":
            case "last_cloud_sync_time": {
                return key + "_" + sAccountId;
            }
            default:
                return key;
        }
    }

    private static void setString(String key, String value) {
        // Setters and getters both map the key through getKey, so a value is found again only
        // under the same logical key and the same account or app code.
        sPreferences.edit().putString(getKey(key), value).apply();
    }

    private static String getString(String key) {
        // A missing key reads as the empty string.
        return sPreferences.getString(getKey(key), "");
    }

    private static void setBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(getKey(key), value).apply();
    }

    private static boolean getBoolean(String key) {
        // A missing boolean reads as false unless a default is given.
        return getBoolean(key, false);
    }

    private static boolean getBoolean(String key, boolean def) {
        return sPreferences.getBoolean(getKey(key), def);
    }

    public static void setInt(String key, int value) {
        sPreferences.edit().putInt(getKey(key), value).apply();
    }

    public static int getInt(String key) {
        // A missing int reads as -1 by default, which cannot be told apart from a stored -1.
        return getInt(key, -1);
    }

    public static int getInt(String key, int defaultValue) {
        return sPreferences.getInt(getKey(key), defaultValue);
    }

    public static void setLong(String key, long value) {
        sPreferences.edit().putLong(getKey(key), value).apply();
    }

    /**
     * Returns a boxed Long, autoboxed from the primitive, and -1 when the key is missing; the long
     * getters below unbox it.
     */
    public static Long getLong(String key) {
        return getLong(key, -1);
    }

    public static Long getLong(String key, long defaultValue) {
        return sPreferences.getLong(getKey(key), defaultValue);
    }

    public static void setObject(String key, Object value) {
        // null is stored as an empty string, which getObject reads back as null.
        if (value == null) {
            sPreferences.edit().putString(getKey(key), "").apply();
        } else {
            // A new Gson is created on every call, and the value is stored as its JSON text.
            sPreferences.edit().putString(getKey(key), new Gson().toJson(value)).apply();
        }
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        String strJson = sPreferences.getString(getKey(key), "");
        if (TextUtils.isEmpty(strJson)) {
            return null;
        }

        // Gson rebuilds an instance of clazz from the stored JSON, and fromJson throws if the text
        // is not valid JSON for that class.
        return new Gson().fromJson(strJson, clazz);
    }

    /**
     * 获取是否已安装的标志
     *
     * @return true或false
     */
    public static boolean isInstalled() {
        return getBoolean("is_installed");
    }

    /**
     * 设置是否被安装的标志
     */
    public static void setInstalled(boolean installed) {
        setBoolean("is_installed", installed);
    }

    /**
     * 获取是否需要检查权限
     *
     * @return true或false
     */
    public static boolean isNeedCheckAllPermission() {
        // Defaults to true, so the permission check runs until it is switched off.
        return getBoolean("is_need_check_all_permission", true);
    }

    /**
     * 设置是否需要检查权限
     *
     * @param checkPermission true或false
     */
    public static void setNeedCheckAllPermission(boolean checkPermission) {
        setBoolean("is_need_check_all_permission", checkPermission);
    }

    /**
     * 获取是否需要显示广告
     *
     * @return true或false
     */
    public static boolean isNeedShowAd() {
        // Read under the per-app-code key, so each app version starts from false.
        return getBoolean("is_need_show_ad", false);
    }

    /**
     * 设置是否需要显示广告
     *
     * @param showAd true或false
     */
    public static void setShowAd(boolean showAd) {
        setBoolean("is_need_show_ad", showAd);
    }

    /**
     * 获取某个版本广告是否显示过
     *
     * @param versionCode 版本号
     * @return true或false
     */
    public static boolean isAdConfigShowForVersion(int versionCode) {
        // Each version has its own key, for example ad_config_show_v7 for version 7; getKey leaves
        // it unchanged.
        return getBoolean("ad_config_show_v" + versionCode, false);
    }

    /**
     * 设置某个版本广告是否显示过
     *
     * @param versionCode 版本号
     * @param isShow      true或false
     */
    public static void setAdConfigShowForVersion(int versionCode, boolean isShow) {
        setBoolean("ad_config_show_v" + versionCode, isShow);
    }

    public static UserInfo getUserInfo() {
        return getObject("user_info", UserInfo.class);
    }

    public static void saveUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            // The account id is updated before the save, so per-account keys switch to this user
            // at once. Saving null clears the stored user but keeps the previous id in memory.
            sAccountId = userInfo.getAccountId();
        }
        setObject("user_info", userInfo);
    }

    public static boolean isRememberPassword() {
        return getBoolean("is_remember_password");
    }

    public static void setRememberPassword(boolean remember) {
        setBoolean("is_remember_password", remember);
    }

    public static long getLastBackgroundTime() {
        // Returns -1 if no background time was saved.
        return getLong("last_background_time");
    }

    public static void setLastBackgroundTime(long timeStamp) {
        setLong("last_background_time", timeStamp);
    }

    public static int getDrawTextCount() {
        // These counters default to 0, not to the -1 of getInt(key).
        return getInt("draw_text_count", 0);
    }

    public static void setDrawTextCount(int count) {
        setInt("draw_text_count", count);
    }

    public static int getFillColorCount() {
        return getInt("fill_color_count", 0);
    }

    public static void setFillColorCount(int count) {
        setInt("fill_color_count", count);
    }

    public static void setUnlockQQWechat(String objectId) {
        setString("unlock_qq_wechat", objectId);
    }

    public static String getUnlockQQWechat() {
        return getString("unlock_qq_wechat");
    }

    public static boolean isAgreePrivacy() {
        return getBoolean("is_agree_privacy");
    }

    public static void setAgreePrivacy(boolean isAgree) {
        setBoolean("is_agree_privacy", isAgree);
    }

    public static boolean isForceHorizontal() {
        // When unset, the default is whether DeviceUtils reports a tablet, so tablets start in
        // forced horizontal mode.
        return getBoolean("is_force_horizontal",
                DeviceUtils.isTablet(sContext));
    }

    public static void setForceHorizontal(boolean isForce) {
        setBoolean("is_force_horizontal", isForce);
    }

    public static boolean isFullScreen() {
        return getBoolean("is_full_screen");
    }

    public static boolean isHideMainActionButton() {
        return getBoolean("is_hide_main_action_button");
    }

    public static void setHideMainActionButton(boolean isHide) {
        setBoolean("is_hide_main_action_button", isHide);
    }

    public static void setFullScreen(boolean isFullScreen) {
        setBoolean("is_full_screen", isFullScreen);
    }

    public static void setPictureFormat(int format) {
        setInt("picture_format", format);
    }

    public static int getPictureFormat() {
        // The picture format defaults to 0 when none was saved.
        return getInt("picture_format", 0);
    }

    public static void setIsLogin(boolean isLogin) {
        setBoolean("is_login", isLogin);
    }

    public static boolean isLogin() {
        return getBoolean("is_login");
    }

    public static void setLastSendVerifyCodeTime(String phoneNum, long timestamp) {
        // The phone number is appended with no separator, so each number has its own timestamp;
        // for 555 the key is last_send_verify_code_time555.
        setLong("last_send_verify_code_time" + phoneNum, timestamp);
    }

    public static long getLastSendVerifyCodeTime(String phoneNum) {
        // Returns -1 when no code was recorded for that number.
        return getLong("last_send_verify_code_time" + phoneNum);
    }

    public static String getUnlockProductId() {
        return getString("unlock_product_id");
    }

    public static void setUnlockProductId(String productId) {
        setString("unlock_product_id", productId);
    }

    public static void setAppInstallTime(long installTime) {
        setLong("install_time", installTime);
    }

    public static long getAppInstallTime() {
        return getLong("install_time");
    }

    public static boolean isUploadInstallInfo() {
        return getBoolean("is_upload_install_info");
    }

    public static void setUploadInstallInfo(boolean uploadInstallInfo) {
        setBoolean("is_upload_install_info", uploadInstallInfo);
    }

    public static boolean isShowSyncTip() {
        return getBoolean("is_show_cloud_sync_tip", false);
    }

    public static void setShowSyncTip(boolean showSyncTip) {
        setBoolean("is_show_cloud_sync_tip", showSyncTip);
    }

    public static boolean isHideVipAction() {
        return getBoolean("is_hide_vip_action", false);
    }

    public static void setHideVipAction(boolean hide) {
        setBoolean("is_hide_vip_action", hide);
    }

    public static long getLastAnonymousSignTime() {
        return SharedPreferenceService.getLong("last_anonymous_sign_time");
    }

    public static void setLastAnonymousSignTime(long time) {
        SharedPreferenceService.setLong("last_anonymous_sign_time", time);
    }

    public static boolean isShowGuidePage() {
        return getBoolean("is_show_guide_page");
    }

    public static void setShowGuidePage(boolean show) {
        setBoolean("is_show_guide_page", show);
    }

    public static boolean isUnlock() {
        return getBoolean("is_unlock_function");
    }

    public static boolean isCloseAd() {
        return getBoolean("is_close_ad");
    }

    public static void setLastCloudSyncTime(long cloudSyncTime) {
        // last_cloud_sync_time is per account through getKey, so each account reads its own time,
        // or -1 if it has none.
        setLong("last_cloud_sync_time", cloudSyncTime);
    }

    public static long getLastCloudSyncTime() {
        return getLong("last_cloud_sync_time");
    }

    public static void setScanHideFiles(boolean scan) {
        // This key is upper case, unlike the others; keys are case-sensitive, so both writer and
        // reader must use this exact spelling.
        setBoolean("IS_SCAN_HIDE_FILES", scan);
    }

    public static boolean isScanHideFiles() {
        return getBoolean("IS_SCAN_HIDE_FILES");
    }
}
