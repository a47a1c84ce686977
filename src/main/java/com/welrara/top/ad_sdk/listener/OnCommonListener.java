/*
 * Two-outcome callback: success with a platform name, or failure with a code and message.
 */
package com.welrara.top.ad_sdk.listener;

public interface OnCommonListener {
    void onSuccess(String platName);

    void onFailed(int code, String msg);
}
