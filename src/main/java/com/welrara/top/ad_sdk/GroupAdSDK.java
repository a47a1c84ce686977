/*
 * Routes every ad call from the app to one ad backend chosen when the class loads. A single eager
 * instance holds an AdAction picked by reflection: the class named in getTargetSDK if it can be
 * loaded and created, otherwise the do-nothing BaseAdSDK. Each public method forwards its
 * arguments to that target unchanged, so callers never link against the backend directly.
 */
package com.welrara.top.ad_sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.welrara.top.ad_sdk.base.AdAction;
import com.welrara.top.ad_sdk.base.BaseAdSDK;
import com.welrara.top.ad_sdk.listener.OnBannerAdListener;
import com.welrara.top.ad_sdk.listener.OnCommonListener;
import com.welrara.top.ad_sdk.listener.OnFeedAdListener;
import com.welrara.top.ad_sdk.listener.OnSplashAdListener;

/**
 * 所有代码入口类,隐藏实现
 */
public class GroupAdSDK implements AdAction {
    private static final String TAG = "GroupAdSDK";
    /**
     * Built when the class is first loaded, so getTargetSDK runs once per process and every
     * getInstance call returns the same object.
     */
    private static final GroupAdSDK sInstance = new GroupAdSDK();
    /**
     * Field initializers run before the constructor body, so the target is already set when the
     * constructor logs its class name.
     */
    private AdAction mTargetSDK = getTargetSDK();

    private GroupAdSDK() {
        Log.d(TAG, "目标类为:" + mTargetSDK.getClass().getName());
    }

    public static GroupAdSDK getInstance() {
        return sInstance;
    }

    @Override
    public void setInitSDKListener(OnCommonListener listener) {
        // Each forwarding method follows this guard: with no target the call is dropped, and
        // isInitSuccess returns false.
        if (mTargetSDK != null) {
            mTargetSDK.setInitSDKListener(listener);
        }
    }

    @Override
    public void initSDK(Context context) {
        if (mTargetSDK != null) {
            mTargetSDK.initSDK(context);
        }
    }

    @Override
    public boolean isInitSuccess() {
        if (mTargetSDK != null) {
            return mTargetSDK.isInitSuccess();
        }
        return false;
    }

    @Override
    public void showSplashAd(Activity activity, ViewGroup container, OnSplashAdListener listener) {
        if (mTargetSDK != null) {
            mTargetSDK.showSplashAd(activity, container, listener);
        }
    }

    @Override
    public void destroySplashAd(Activity activity) {
        if (mTargetSDK != null) {
            mTargetSDK.destroySplashAd(activity);
        }
    }

    @Override
    public void showBannerAd(Activity activity, ViewGroup container, OnBannerAdListener listener) {
        if (mTargetSDK != null) {
            mTargetSDK.showBannerAd(activity, container, listener);
        }
    }

    @Override
    public void destroyBannerAd(Activity activity, ViewGroup container) {
        if (mTargetSDK != null) {
            mTargetSDK.destroyBannerAd(activity, container);
        }
    }

    @Override
    public void showFeedAd(Activity activity, ViewGroup container, OnFeedAdListener listener) {
        if (mTargetSDK != null) {
            mTargetSDK.showFeedAd(activity, container, listener);
        }
    }

    @Override
    public void destroyFeedAd(Activity activity, ViewGroup container) {
        if (mTargetSDK != null) {
            mTargetSDK.destroyFeedAd(activity, container);
        }
    }

    /**
     * Any exception is swallowed and the empty BaseAdSDK is used instead. This covers a backend
     * class that is absent at runtime, cannot be instantiated or does not implement AdAction, so
     * ad calls then do nothing rather than crash.
     */
    private AdAction getTargetSDK() {
        try {
            return (AdAction) Class.forName("com.welrara.top.ad_gromore.GromoreAdSDK").newInstance();
        } catch (Exception ignored) {
        }
        return new BaseAdSDK();
    }
}
