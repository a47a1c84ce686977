/*
 * Stand-in for the ad network SDK's mediation privacy settings
 * (com.bytedance.sdk.openadsdk.mediation.init): the defaults the app's overrides fall back to.
 */
package com.bytedance.sdk.openadsdk.mediation.init;

public abstract class MediationPrivacyConfig {
    public boolean isLimitPersonalAds() {
        return false;
    }

    public boolean isProgrammaticRecommend() {
        return true;
    }
}
