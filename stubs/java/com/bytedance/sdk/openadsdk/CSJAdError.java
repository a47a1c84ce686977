/*
 * Stand-in for the ad network SDK's error (com.bytedance.sdk.openadsdk).
 */
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final String mMsg;

    CSJAdError(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
