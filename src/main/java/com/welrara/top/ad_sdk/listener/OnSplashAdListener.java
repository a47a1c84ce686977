/*
 * Callbacks for a splash ad being shown, clicked, closed with a reason code, or failing.
 */
package com.welrara.top.ad_sdk.listener;

public interface OnSplashAdListener {
    void onSplashAdShow();

    void onSplashAdClick();

    void onSplashAdClose(int reason);

    void onSplashAdFailed();
}
