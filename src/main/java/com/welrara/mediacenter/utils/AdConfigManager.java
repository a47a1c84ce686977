/*
 * Asks the server whether ads should be shown for the running app version and remembers a yes per
 * version code. fetchAdConfig posts the channel and version as a form. parseAndCache turns the
 * JSON reply into a boolean and stores the flag, and the callback receives that boolean.
 * isAdShowCached later reads the same per-version flag without any network call. The flag is only
 * ever written as true, so a later negative reply does not clear an earlier cached yes.
 */
package com.welrara.mediacenter.utils;

import cn.welrara.baselib.bean.AdConfigResponse;
import cn.welrara.baselib.service.HttpRequestUtils;
import cn.welrara.baselib.service.OnHttpCallback;
import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.utils.LogUtils;

import com.google.gson.Gson;
import com.welrara.mediacenter.BuildConfig;
import com.welrara.mediacenter.R;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告配置管理器：管理“是否展示广告”的请求、缓存与查询。
 * <ul>
 *   <li>以 channel=tencent 与版本号 18 请求服务端</li>
 *   <li>若返回 code 为 0 且 data.isShowAd 为 true，则缓存该版本号</li>
 *   <li>isAdShowCached 查询该版本号是否已缓存</li>
 * </ul>
 */
public class AdConfigManager {

    private static final String TAG = "AdConfigManager";

    /**
     * 广告配置请求回调。
     */
    public interface AdConfigCallback {
        /**
         * @param shouldShowAd true=应展示广告，false=不展示或请求失败
         */
        void onResult(boolean shouldShowAd);
    }

    /**
     * 本地是否已缓存「当前应用版本需要展示广告」。
     *
     * @return true 表示当前版本已缓存为展示广告
     */
    public static boolean isAdShowCached() {
        // The same version that fetchAdConfig sends and caches.
        return SharedPreferenceService.isAdConfigShowForVersion(BuildConfig.VERSION_CODE);
    }

    /**
     * 请求广告配置接口，根据 channel=tencent 与版本号判断是否展示广告。
     * 成功且 isShowAd 为 true 时写入本地缓存（本版本开启）。
     *
     * @param callback 结果回调，可为 null
     */
    public static void fetchAdConfig(final AdConfigCallback callback) {
        Map<String, String> form = new HashMap<>();
        form.put("channel", "tencent");
        form.put("packageVersion", String.valueOf(BuildConfig.VERSION_CODE));
        // No separator is added here, so the server_base_url resource is expected to end with one.
        HttpRequestUtils.postForm(x.app().getString(R.string.server_base_url) + "AppService2/GetCXWJAdConfigService", form,
                new OnHttpCallback() {
            @Override
            public void onSuccess(String responseStr) {
                // A reply that says no, or cannot be parsed, reaches the callback as false, just
                // like a network failure.
                boolean show = parseAndCache(responseStr);
                if (callback != null) {
                    callback.onResult(show);
                }
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                // Failures write nothing, so any earlier cached value for this version stays in
                // place.
                LogUtils.e(TAG, "获取广告配置失败: " + code + " " + errorMessage);
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * 解析响应并更新缓存：code 为 0 且 data.isShowAd 为 true 时按当前版本写入 SharedPreferences。
     */
    private static boolean parseAndCache(String responseStr) {
        try {
            Gson gson = new Gson();
            AdConfigResponse response = gson.fromJson(responseStr, AdConfigResponse.class);
            // Gson returns null for an empty body instead of throwing, hence this separate check.
            if (response == null) {
                LogUtils.e(TAG, "广告配置响应解析为 null");
                return false;
            }
            // All three must hold; for example code 0 with data null yields false instead of a
            // NullPointerException.
            boolean success = response.getCode() == 0
                    && response.getData() != null
                    && response.getData().isShowAd();
            if (success) {
                // 仅在本版本的 SharedPreferences 中缓存「开启广告」
                SharedPreferenceService.setAdConfigShowForVersion(BuildConfig.VERSION_CODE, true);
                LogUtils.d(TAG, "广告配置：isShowAd=true，已缓存，展示广告");
            } else {
                LogUtils.d(TAG, "广告配置：不展示广告，code=" + response.getCode() + " msg=" + response.getMsg());
            }
            return success;
        } catch (Exception e) {
            LogUtils.e(TAG, "广告配置响应解析异常: " + e.getMessage());
            return false;
        }
    }
}
