/*
 * Callbacks for a banner ad being shown, failing to show or load, clicked, and dismissed.
 */
package com.welrara.top.ad_sdk.listener;

public interface OnBannerAdListener {
    void onShow();

    void onShowFailed(int errorCode, String errorMsg);

    void onAdLoadFailed(int code, String errorMsg);

    void onClick();

    void onDismiss();
}
