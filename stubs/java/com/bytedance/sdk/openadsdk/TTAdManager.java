/*
 * Stand-in for the ad network SDK's ad manager (com.bytedance.sdk.openadsdk): hands out the
 * placeholder ad loader. No network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new PlaceholderAdNative(context);
    }
}
