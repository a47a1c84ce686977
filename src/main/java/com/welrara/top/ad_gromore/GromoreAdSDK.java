/*
 * Adapts the TTAdSdk mediation ad library to the app's AdAction interface, covering SDK start-up
 * and splash, banner and feed ads. initSDK configures the library with an app id read from the
 * gromore_ad_config object of the appconfig.json asset. It reports the asynchronous start result
 * to the listener given through setInitSDKListener. Each show method loads an ad through a
 * TTAdNative loader, keeps it in a field, attaches interaction and dislike callbacks, puts the ad
 * view into the caller's container and forwards events to the caller's listener. The ad ids are
 * read lazily from the same asset and cached, and each destroy method clears its container and
 * releases the held ad.
 */
package com.welrara.top.ad_gromore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.welrara.baselib.utils.AppUtils;
import cn.welrara.baselib.utils.DeviceUtils;
import cn.welrara.baselib.utils.LogUtils;
import cn.welrara.baselib.utils.PixeUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.welrara.top.ad_sdk.base.AdAction;
import com.welrara.top.ad_sdk.listener.OnBannerAdListener;
import com.welrara.top.ad_sdk.listener.OnCommonListener;
import com.welrara.top.ad_sdk.listener.OnFeedAdListener;
import com.welrara.top.ad_sdk.listener.OnSplashAdListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.List;

import org.xutils.x;

/**
 * 穿山甲广告SDK
 */
public class GromoreAdSDK implements AdAction {

    private static final String TAG = "GromoreAdSDK";

    /**
     * Cached ids from the gromore_ad_config section; each getter reads the asset only while its
     * field is null or empty, so a failed read leaves the field null and the asset is read again
     * on the next call.
     */
    private String mAppId;
    private String mSplashAdId;
    private String mBannerAdId;
    private String mFeedAdId;

    /**
     * isInitSuccess is written only by the start callback, so it stays false until success arrives
     * and returns to false on fail; isInitSDK only guards against a second init.
     */
    private boolean isInitSuccess = false;
    private boolean isInitSDK = false;
    /**
     * Read when the start callback fires, not when initSDK runs, so it must be set before the
     * result arrives; with null the result is recorded only in isInitSuccess.
     */
    private OnCommonListener mInitSDKListener;

    @Override
    public void setInitSDKListener(OnCommonListener onCommonListener) {
        this.mInitSDKListener = onCommonListener;
    }

    @Override
    public void initSDK(Context context) {
        // A repeated call returns here even if the earlier start failed, so a failed start is
        // never retried through this method.
        if (isInitSDK) {
            return;
        }

        // Mediation is enabled, the app name comes from AppUtils, and the custom controller only
        // delegates to the library defaults.
        TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        .appId(getAppId())
                        .directDownloadNetworkType()
                        .allowShowNotify(true)
                        //开启聚合功能
                        .useMediation(true)
                        .appName(AppUtils.getAppName(context))
                        .customController(getTTCustomController())
                        .build());

        // The outcome comes back through this callback rather than as a return value, so callers
        // learn it from mInitSDKListener or by polling isInitSuccess.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                isInitSuccess = true;
                if (null != mInitSDKListener) {
                    // Success passes an empty message string to the listener.
                    mInitSDKListener.onSuccess("");
                }
            }

            @Override
            public void fail(int code, String msg) {
                isInitSuccess = false;
                if (null != mInitSDKListener) {
                    mInitSDKListener.onFailed(code, msg);
                }
            }
        });
        // Set as soon as start has been requested, so it is true even while the start result is
        // still pending.
        isInitSDK = true;
    }

    @Override
    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    @Override
    public void showSplashAd(final Activity activity, final ViewGroup adContainer,
                             final OnSplashAdListener listener) {
        // A new loader is created for each splash request, bound to the given activity, unlike the
        // banner path, which reuses one loader.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Sizes are read at call time, so a container that has not been laid out yet reports 0x0,
        // and that is the size the slot then requests.
        Log.d(TAG, "广告容器的宽高为:" + adContainer.getWidth() + "x" + adContainer.getHeight());

        // The image size is given in container pixels while the express size is passed through
        // PixeUtils.px2dp; the trailing 3500 is handed to loadSplashAd as its timeout argument.
        ttAdNative.loadSplashAd(
                new AdSlot.Builder()
                        .setCodeId(getSplashAdId())
                        .setImageAcceptedSize(adContainer.getWidth(), adContainer.getHeight())
                        .setExpressViewAcceptedSize(PixeUtils.px2dp(activity, adContainer.getWidth()),
                                PixeUtils.px2dp(activity, adContainer.getHeight()))
                        .build(), new TTAdNative.CSJSplashAdListener() {
                    // A successful load shows nothing by itself; the view is attached only in
                    // onSplashRenderSuccess.
                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd ad) {

                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError error) {
                        // Load failures reach the caller as onSplashAdFailed with no code or
                        // message; the error text is only logged.
                        LogUtils.e(TAG, "开屏广告加载失败: " + (error != null ? error.getMsg() : "unknown"));
                        if (null != listener) {
                            listener.onSplashAdFailed();
                        }
                    }

                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd ad) {
                        // A success callback without an ad is treated the same as a failure, so
                        // the caller still gets exactly one failure signal.
                        if (ad == null) {
                            LogUtils.e(TAG, "开屏广告渲染成功但 ad 为空");
                            if (null != listener) {
                                listener.onSplashAdFailed();
                            }
                            return;
                        }
                        // The rendered ad is kept so destroySplashAd can drop the reference later.
                        mCSJSplashAd = ad;
                        // Attached before showSplashView is called, so show, click and close
                        // events from this ad are forwarded to the caller's listener.
                        mCSJSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                            @Override
                            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                                LogUtils.d(TAG, "开屏广告展示");
                                if (null != listener) {
                                    listener.onSplashAdShow();
                                }
                            }

                            @Override
                            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                                LogUtils.d(TAG, "开屏广告被点击");
                                if (null != listener) {
                                    listener.onSplashAdClick();
                                }
                            }

                            @Override
                            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                                LogUtils.d(TAG, "开屏广告关闭, closeType=" + closeType);
                                if (null != listener) {
                                    // The library's close type is passed through unchanged.
                                    listener.onSplashAdClose(closeType);
                                }
                            }
                        });
                        //显示SplashView
                        if (null != adContainer) {
                            // Clearing the container first leaves the splash view as its only
                            // child.
                            adContainer.removeAllViews();
                            ad.showSplashView(adContainer);
                        }
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError error) {
                        // Render failures are reported the same way as load failures, through
                        // onSplashAdFailed.
                        LogUtils.e(TAG, "开屏广告渲染失败: " + (error != null ? error.getMsg() : "unknown"));
                        if (null != listener) {
                            listener.onSplashAdFailed();
                        }
                    }
                }, 3500);
    }

    @Override
    public void destroySplashAd(Activity activity) {
        // Clears only the reference stored by the last successful render.
        mCSJSplashAd = null;
    }

    @Override
    public void showBannerAd(final Activity activity, final ViewGroup adContainer,
                             final OnBannerAdListener listener) {
        // The loader is created from the first activity passed in and then reused by every later
        // banner request.
        if (mNativeAdLoader == null) {
            mNativeAdLoader = TTAdSdk.getAdManager().createAdNative(activity);
        }

        // The slot is built once and reused: the express size is the smallest screen width in dp
        // with a height of width*5/32, the 320x50 ratio. For example, 360 dp gives 1800/32 = 56 dp
        // with integer division. The image size is 320x50 dp converted to pixels.
        if (mAdSlot == null) {
            int minWidth = PixeUtils.px2dp(x.app(), DeviceUtils.getMinScreenWidth(x.app()));
            int expectedHeight = minWidth * 5 / 32;
            mAdSlot =
                    new AdSlot.Builder()
                            //banner 广告位id
                            .setCodeId(getBannerAdId())
                            .setImageAcceptedSize(PixeUtils.dip2px(activity, 320.0F),
                                    PixeUtils.dip2px(activity, 50.0F))
                            .setExpressViewAcceptedSize(minWidth, expectedHeight)
                            .build();
        }

        // A previously loaded banner is destroyed before the new load, so at most one banner is
        // held; exceptions from destroy are ignored.
        if (null != mBannerAd) {
            try {
                mBannerAd.destroy();
            } catch (Throwable ignore) {
            }
            mBannerAd = null;
        }

        mNativeAdLoader.loadBannerExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                // The library's code and message go to the caller unchanged.
                LogUtils.e(TAG, "gromore banner广告加载失败:");
                if (null != listener) {
                    listener.onAdLoadFailed(code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is reported as a load failure with code -1 and "no ad
                // filled".
                if (null == ads || ads.size() <= 0) {
                    if (null != listener) {
                        listener.onAdLoadFailed(-1, "no ad filled");
                    }
                    return;
                }
                // Only the first ad is kept; showBannerAdInternal moves the view work onto the
                // main thread if this callback runs on another thread.
                mBannerAd = ads.get(0);
                showBannerAdInternal(activity, adContainer, listener);
            }
        });
    }

    @Override
    public void destroyBannerAd(Activity activity, ViewGroup adContainer) {
        // Accepts a null container; after the field is cleared, realShowBannerAd would report the
        // banner as not loaded.
        if (null != adContainer) {
            adContainer.removeAllViews();
        }
        if (null != mBannerAd) {
            try {
                mBannerAd.destroy();
            } catch (Throwable ignore) {
            }
            mBannerAd = null;
        }
    }

    /**
     * Shared loader for banners only; feed requests create their own loader on each call.
     */
    private TTAdNative mNativeAdLoader;


    /**
     * The previous feed view is removed, and its ad destroyed, before the new load starts.
     */
    @Override
    public void showFeedAd(final Activity activity, final ViewGroup adContainer,
                           final OnFeedAdListener listener) {
        // The previous feed view is removed, and its ad destroyed, before the new load starts.
        destroyFeedAd(activity, adContainer);
        // Unlike the banner, a fresh loader is created on every feed request.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The slot is built once and reused for later feed requests; it asks for a single ad with
        // an express size of 350 by 0.
        if (null == mFeedAdSlot) {
            PixeUtils.px2dp(activity, adContainer.getWidth());
            mFeedAdSlot = new AdSlot.Builder()
                    .setCodeId(getFeedAdId())
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(350.0F, 0.0F)
                    .build();
        }

        ttAdNative.loadNativeExpressAd(
                mFeedAdSlot,
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // A null or empty list is reported as a load failure with code -1 and "no
                        // ad filled".
                        if (null == ads || ads.size() <= 0) {
                            if (null != listener) {
                                listener.onAdLoadFailed(-1, "no ad filled");
                            }
                            return;
                        }
                        LogUtils.d(TAG, "gromore feed广告加载成功:");
                        // The first ad is stored for realShowFeedAd; nothing reaches the container
                        // until rendering succeeds.
                        mFeedAd = ads.get(0);
                        showFeedAdInternal(activity, adContainer, listener);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The library's code and message go to the caller unchanged.
                        LogUtils.e(TAG, "gromore feed广告加载失败:");
                        if (null != listener) {
                            listener.onAdLoadFailed(code, message);
                        }
                    }
                });
    }

    @Override
    public void destroyFeedAd(Activity activity, ViewGroup adContainer) {
        // Also called at the start of showFeedAd, so the container is already empty while a new
        // feed ad is loading.
        if (null != adContainer) {
            adContainer.removeAllViews();
        }
        if (null != mFeedAd) {
            try {
                mFeedAd.destroy();
            } catch (Throwable ignore) {
            }
            mFeedAd = null;
        }
    }

    /**
     * Returns the cached id, or else reads the whole appconfig.json asset, parses it with Gson and
     * takes gromore_ad_config.app_id. A missing asset, bad JSON or missing key is swallowed, so
     * null is returned when nothing was cached, and that value goes into the library config.
     */
    private String getAppId() {
        if (!TextUtils.isEmpty(mAppId)) {
            return mAppId;
        }
        Application application = AppUtils.getApp();
        try (InputStream inputStream = application.getAssets().open("appconfig.json")) {
            int size = inputStream.available();

            byte[] buffer = new byte[size];
            inputStream.read(buffer);

            String jsonString = new String(buffer, "UTF-8");

            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            JsonObject adConfigObject = jsonObject.get("gromore_ad_config").getAsJsonObject();
            mAppId = adConfigObject.get("app_id").getAsString();
        } catch (Exception ignore) {
        }
        return mAppId;
    }

    /**
     * Same lookup as getAppId, reading the banner_ad_id key; the result becomes the banner slot's
     * code id.
     */
    private String getBannerAdId() {
        if (!TextUtils.isEmpty(mBannerAdId)) {
            return mBannerAdId;
        }
        Application application = AppUtils.getApp();
        try (InputStream inputStream = application.getAssets().open("appconfig.json")) {
            int size = inputStream.available();

            byte[] buffer = new byte[size];
            inputStream.read(buffer);

            String jsonString = new String(buffer, "UTF-8");

            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            JsonObject adConfigObject = jsonObject.get("gromore_ad_config").getAsJsonObject();
            mBannerAdId = adConfigObject.get("banner_ad_id").getAsString();
        } catch (Exception ignore) {
        }
        return mBannerAdId;
    }

    /**
     * Same lookup as getAppId, reading the feed_ad_id key; the result becomes the feed slot's code
     * id.
     */
    private String getFeedAdId() {
        if (!TextUtils.isEmpty(mFeedAdId)) {
            return mFeedAdId;
        }
        Application application = AppUtils.getApp();
        try (InputStream inputStream = application.getAssets().open("appconfig.json")) {
            int size = inputStream.available();

            byte[] buffer = new byte[size];
            inputStream.read(buffer);

            String jsonString = new String(buffer, "UTF-8");

            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            JsonObject adConfigObject = jsonObject.get("gromore_ad_config").getAsJsonObject();
            mFeedAdId = adConfigObject.get("feed_ad_id").getAsString();
        } catch (Exception ignore) {
        }
        return mFeedAdId;
    }

    /**
     * Same lookup as getAppId, reading the splash_ad_id key; it is read again on every splash
     * request while empty.
     */
    private String getSplashAdId() {
        if (!TextUtils.isEmpty(mSplashAdId)) {
            return mSplashAdId;
        }
        Application application = AppUtils.getApp();
        try (InputStream inputStream = application.getAssets().open("appconfig.json")) {
            int size = inputStream.available();

            byte[] buffer = new byte[size];
            inputStream.read(buffer);

            String jsonString = new String(buffer, "UTF-8");

            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            JsonObject adConfigObject = jsonObject.get("gromore_ad_config").getAsJsonObject();
            mSplashAdId = adConfigObject.get("splash_ad_id").getAsString();
        } catch (Exception ignore) {
        }
        return mSplashAdId;
    }

    /**
     * Loaded ads stay here between their load callbacks and the show or destroy calls; each new
     * banner or feed request replaces the previous ad.
     */
    private CSJSplashAd mCSJSplashAd;
    private TTNativeExpressAd mBannerAd;

    /**
     * Built on the first banner request and never rebuilt, so later size changes are not picked
     * up.
     */
    private AdSlot mAdSlot;

    private AdSlot mFeedAdSlot;
    private TTNativeExpressAd mFeedAd;

    /**
     * Every override returns the superclass value, so device-id access and the mediation privacy
     * settings stay at the library defaults.
     */
    private static TTCustomController getTTCustomController() {
        return new TTCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }
        };
    }

    /**
     * 在UI线程中显示Banner广告
     */
    private void showBannerAdInternal(final Activity activity, final ViewGroup adContainer, final OnBannerAdListener adListener) {
        // Compares the current looper with the main looper so view changes run on the UI thread,
        // directly when already there and otherwise posted through the activity.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            //当前是主线程
            realShowBannerAd(activity, adContainer, adListener);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    realShowBannerAd(activity, adContainer, adListener);
                }
            });
        }
    }

    private void realShowBannerAd(final Activity activity, final ViewGroup adContainer, final OnBannerAdListener adListener) {
        // Reached when the banner was destroyed or replaced in between; this is reported as a show
        // failure with code -1.
        if (null == mBannerAd) {
            if (adListener != null) {
                adListener.onShowFailed(-1, "no load bannner ad");
            }
            return;
        }

        //设置广告互动监听回调
        mBannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (adListener != null) {
                    adListener.onClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (adListener != null) {
                    adListener.onShow();
                }
            }

            // Render failures are reported as show failures with the library's code and message.
            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (adListener != null) {
                    adListener.onShowFailed(code, msg);
                }
            }

            // The banner view is added below without waiting for this callback.
            @Override
            public void onRenderSuccess(View view, float width, float height) {

            }
        });

        //设置不喜欢广告 Dislike 监听回调
        mBannerAd.setDislikeCallback(activity,
                new TTAdDislike.DislikeInteractionCallback() {
                    // Choosing a dislike reason empties the container and reports onDismiss; the
                    // ad stays in mBannerAd until destroyBannerAd or the next banner request.
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                        }
                        if (adListener != null) {
                            adListener.onDismiss();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onShow() {
                    }
                });

        // The express view is added at once, after clearing the container so it holds only this
        // banner; nothing is added if either the view or the container is null.
        View expressView = mBannerAd.getExpressAdView();
        if (expressView != null && adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(expressView);
        }
    }

    /**
     * 在UI线程中显示Feed广告
     */
    private void showFeedAdInternal(final Activity activity, final ViewGroup adContainer, final OnFeedAdListener adListener) {
        // Same main-thread check as showBannerAdInternal, so the feed listeners and render call
        // start on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            //当前是主线程
            realShowFeedAd(activity, adContainer, adListener);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    realShowFeedAd(activity, adContainer, adListener);
                }
            });
        }
    }

    private void realShowFeedAd(final Activity activity, final ViewGroup adContainer, final OnFeedAdListener adListener) {
        // Reached when destroyFeedAd ran between load and show; this is reported as a show failure
        // with code -1.
        if (null == mFeedAd) {
            if (adListener != null) {
                adListener.onShowFailed(-1, "no load feed ad");
            }
            return;
        }
        //设置广告互动监听回调
        mFeedAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtils.d(TAG, "gromore feed广告被点击:");
                if (adListener != null) {
                    adListener.onClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtils.d(TAG, "gromore feed广告展示:");
                if (adListener != null) {
                    adListener.onShow();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // Render failures are reported as show failures with the library's code and
                // message.
                LogUtils.e(TAG, "gromore feed广告展示失败:");
                if (adListener != null) {
                    adListener.onShowFailed(code, msg);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                LogUtils.d(TAG, "gromore feed广告渲染成功:");
                // Unlike the banner, the feed view is attached only after rendering succeeds; the
                // rendered view is preferred, and getExpressAdView is used when it is null.
                adContainer.removeAllViews();
                if (null != view) {
                    adContainer.addView(view);
                } else {
                    adContainer.addView(mFeedAd.getExpressAdView());
                }
            }
        });

        //dislike设置
        mFeedAd.setDislikeCallback(activity,
                new TTAdDislike.DislikeInteractionCallback() {

                    // Choosing a dislike reason empties the container and reports onDismiss; the
                    // ad stays in mFeedAd until destroyFeedAd runs.
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        LogUtils.d(TAG, "gromore feed onSelected");
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                        }
                        if (adListener != null) {
                            adListener.onDismiss();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onShow() {
                    }
                });

        // Starts rendering after both callbacks are attached; the result arrives in
        // onRenderSuccess or onRenderFail above, which attach the view or report the failure.
        mFeedAd.render();
    }
}
