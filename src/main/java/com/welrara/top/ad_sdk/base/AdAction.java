/*
 * Declares the ad operations a backend must provide: setting up the SDK, querying its state, and
 * showing and tearing down splash, banner and feed ads. GroupAdSDK forwards to an implementation
 * of it, and BaseAdSDK implements it with empty bodies.
 */
package com.welrara.top.ad_sdk.base;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.welrara.top.ad_sdk.listener.OnBannerAdListener;
import com.welrara.top.ad_sdk.listener.OnCommonListener;
import com.welrara.top.ad_sdk.listener.OnFeedAdListener;
import com.welrara.top.ad_sdk.listener.OnSplashAdListener;

public interface AdAction {
    void setInitSDKListener(OnCommonListener listener);

    /**
     * 初始化SDK
     *
     * @param context 上下文
     */
    void initSDK(Context context);

    /**
     * 是否初始化成功
     *
     * @return true 初始化成功
     */
    boolean isInitSuccess();

    /**
     * Show and destroy calls come in pairs per ad type, and the banner and feed destroy calls also
     * take a container.
     */
    void showSplashAd(Activity activity, ViewGroup viewGroup, OnSplashAdListener listener);

    void destroySplashAd(Activity activity);

    void showBannerAd(Activity activity, ViewGroup viewGroup, OnBannerAdListener listener);

    void destroyBannerAd(Activity activity, ViewGroup viewGroup);

    void showFeedAd(Activity activity, ViewGroup viewGroup, OnFeedAdListener listener);

    void destroyFeedAd(Activity activity, ViewGroup viewGroup);
}
