/*
 * Startup screen that decides whether to show a splash ad before opening MainTypeActivity.
 * onCreate starts DeviceMonitorService, then checkAdConfigThenInit either uses a cached "show"
 * result or races the config request against a 3-second timeout. The show path initialises
 * GroupAdSDK if needed and then calls showSplashAdView. Every path ends in goToMain, which starts
 * the main screen at most once. onDestroy clears pending handler work and releases the splash ad.
 */
package com.welrara.mediacenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.welrara.baselib.utils.LogUtils;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.service.DeviceMonitorService;
import com.welrara.mediacenter.utils.AdConfigManager;
import com.welrara.top.ad_sdk.GroupAdSDK;
import com.welrara.top.ad_sdk.listener.OnCommonListener;
import com.welrara.top.ad_sdk.listener.OnSplashAdListener;

/**
 * 开屏广告 Activity。
 * <p>
 * 启动后先判断是否需要展示广告：
 * - 广告配置命中缓存 → 直接初始化广告 SDK 并展示开屏广告
 * - 接口超时、失败或 isShowAd=false → 直接进入主界面
 * - isShowAd=true → 初始化广告 SDK 并展示开屏广告
 * - 广告展示完成/失败/关闭 → 进入主界面（{@link MainTypeActivity}）
 */
public class SplashAdActivity extends AppCompatActivity {
    private static final String TAG = "SplashAdActivity";

    /** 广告配置请求超时时间（毫秒） */
    private static final long AD_CONFIG_TIMEOUT_MS = 3000;

    private FrameLayout mSplashAdContainer;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by whichever finishes first, the timeout or the config callback, so the other one does
     * nothing. If the config arrives at 1.2 s, the timeout is removed; if it arrives at 3.5 s, it
     * is ignored.
     */
    private boolean mAdConfigHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mSplashAdContainer = findViewById(R.id.fl_splash_ad_container);

        // 启动设备监控服务
        startService(new Intent(this, DeviceMonitorService.class));

        // 拉取广告配置，根据 isShowAd 决定是否展示广告
        checkAdConfigThenInit();
    }

    /**
     * 拉取广告配置接口，根据 isShowAd 决定是否初始化广告 SDK 并展示广告。
     */
    private void checkAdConfigThenInit() {
        // 配置命中缓存时直接展示广告
        if (AdConfigManager.isAdShowCached()) {
            LogUtils.d(TAG, "广告配置命中缓存，直接展示广告");
            // A cached hit skips both the network request and the timeout, so leaving this screen
            // depends only on the SDK callbacks.
            initAdSDKAndShowSplash();
            return;
        }

        // 3 秒超时兜底：超时直接进入主界面
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main-thread handler runs this check, so a late config callback cannot also
                // navigate.
                if (!mAdConfigHandled) {
                    mAdConfigHandled = true;
                    LogUtils.e(TAG, "获取广告配置超时，直接进入主界面");
                    goToMain();
                }
            }
        }, AD_CONFIG_TIMEOUT_MS);

        AdConfigManager.fetchAdConfig(new AdConfigManager.AdConfigCallback() {
            @Override
            public void onResult(boolean isShowAd) {
                if (mAdConfigHandled) return;
                mAdConfigHandled = true;
                // Cancels the pending timeout so it cannot call goToMain a second time.
                mHandler.removeCallbacksAndMessages(null);

                if (isShowAd) {
                    LogUtils.d(TAG, "广告配置：isShowAd=true，初始化并展示广告");
                    initAdSDKAndShowSplash();
                } else {
                    LogUtils.d(TAG, "广告配置：isShowAd=false 或请求失败，跳过广告");
                    goToMain();
                }
            }
        });
    }

    /**
     * 初始化广告 SDK 并展示开屏广告。
     * <p>
     * 1. 若 SDK 已初始化成功，直接展示开屏广告
     * 2. 否则设置初始化监听器，并调用 initSDK() 触发 SDK 初始化
     * 3. 初始化成功后 onSuccess 回调中调用 showSplashAdView() 展示开屏广告
     */
    private void initAdSDKAndShowSplash() {
        final GroupAdSDK groupAdSDK = GroupAdSDK.getInstance();
        if (groupAdSDK.isInitSuccess()) {
            showSplashAdView();
        } else {
            // ★ 先设置初始化监听器，再调用 initSDK()
            groupAdSDK.setInitSDKListener(new OnCommonListener() {
                @Override
                public void onSuccess(String platName) {
                    Log.d(TAG, "广告SDK初始化成功");
                    // ★ 关键：初始化成功后才调用 showSplashAdView() 展示广告
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSplashAdView();
                        }
                    });
                }

                @Override
                public void onFailed(int code, String msg) {
                    LogUtils.e(TAG, "广告 SDK 初始化失败: " + code + ", " + msg);
                    // If the SDK fails to initialise, the ad is skipped and the app still
                    // continues to the main screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            goToMain();
                        }
                    });
                }
            });
            // ★ 调用 initSDK() 触发真正的 SDK 初始化
            groupAdSDK.initSDK(getApplicationContext());
        }
    }

    /**
     * 展示开屏广告。
     * <p>
     * 容器先设置为 VISIBLE，再在其 post 回调中调用 showSplashAd()。
     */
    private void showSplashAdView() {
        // Initialisation or config can finish after the user has left, so no ad is shown on an
        // activity that is closing.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        mSplashAdContainer.setVisibility(View.VISIBLE);
        // Posting puts the show call after the visibility change has been handled, so the SDK gets
        // a container that is already visible.
        mSplashAdContainer.post(new Runnable() {
            @Override
            public void run() {
                GroupAdSDK.getInstance().showSplashAd(
                        SplashAdActivity.this,
                        mSplashAdContainer,
                        new OnSplashAdListener() {
                            @Override
                            public void onSplashAdShow() {
                                LogUtils.d(TAG, "开屏广告展示");
                            }

                            @Override
                            public void onSplashAdClick() {
                                LogUtils.d(TAG, "开屏广告被点击");
                            }

                            @Override
                            public void onSplashAdClose(int reason) {
                                // Closing and load failure both continue to the main screen, while
                                // show and click events are only logged.
                                LogUtils.d(TAG, "开屏广告关闭, closeType=" + reason);
                                goToMain();
                            }

                            @Override
                            public void onSplashAdFailed() {
                                LogUtils.e(TAG, "开屏广告加载失败，直接进入主界面");
                                goToMain();
                            }
                        }
                );
            }
        });
    }

    /**
     * 进入主界面。
     */
    private void goToMain() {
        // After the first call, finish() makes isFinishing true, so a second call (for example a
        // close after a failure) starts nothing.
        if (!isFinishing() && !isDestroyed()) {
            startActivity(new Intent(this, MainTypeActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a timeout that may still be pending so it does not run after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        GroupAdSDK.getInstance().destroySplashAd(this);
    }
}
