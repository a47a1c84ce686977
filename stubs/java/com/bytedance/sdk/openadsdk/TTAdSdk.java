/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk), which can't be had here: only
 * the members GromoreAdSDK calls. No network: start succeeds once init was given an app id, and
 * the ads are plain placeholder views (see PlaceholderAdNative).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdSdk {
    static final int ERROR_CODE = 40000;
    private static final TTAdManager sAdManager = new TTAdManager();
    private static TTAdConfig sConfig;
    private static boolean sStarted;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    public static void start(final Callback callback) {
        final String error = sConfig == null ? "init not called"
                : TextUtils.isEmpty(sConfig.appId) ? "app id is empty" : null;
        sStarted = error == null;
        // Results come back later on the main thread, as the real SDK's do.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.success();
                } else {
                    callback.fail(ERROR_CODE, error);
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }

    static boolean isStarted() {
        return sStarted;
    }
}
