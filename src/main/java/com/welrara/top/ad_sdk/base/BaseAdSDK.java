/*
 * Provides a fallback backend whose methods all do nothing, used by GroupAdSDK when the named
 * backend class cannot be loaded.
 */
package com.welrara.top.ad_sdk.base;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.welrara.top.ad_sdk.listener.OnBannerAdListener;
import com.welrara.top.ad_sdk.listener.OnCommonListener;
import com.welrara.top.ad_sdk.listener.OnFeedAdListener;
import com.welrara.top.ad_sdk.listener.OnSplashAdListener;

public class BaseAdSDK implements AdAction {
    @Override
    public void setInitSDKListener(OnCommonListener listener) {
        // Do nothing
    }

    @Override
    public void initSDK(Context context) {
        // Do nothing
    }

    @Override
    public boolean isInitSuccess() {
        // Always false, so callers checking initialization treat the app as having no working ad
        // backend.
        return false;
    }

    /**
     * The listener is never called, so code that waits for a splash callback before continuing
     * gets no signal from this fallback.
     */
    @Override
    public void showSplashAd(Activity activity, ViewGroup viewGroup, OnSplashAdListener listener) {

    }

    @Override
    public void destroySplashAd(Activity activity) {

    }

    @Override
    public void showBannerAd(Activity activity, ViewGroup viewGroup, OnBannerAdListener listener) {

    }

    @Override
    public void destroyBannerAd(Activity activity, ViewGroup viewGroup) {

    }

    @Override
    public void showFeedAd(Activity activity, ViewGroup viewGroup, OnFeedAdListener listener) {

    }

    @Override
    public void destroyFeedAd(Activity activity, ViewGroup viewGroup) {

    }
}
