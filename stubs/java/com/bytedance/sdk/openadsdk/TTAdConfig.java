/*
 * Stand-in for the ad network SDK's init settings (com.bytedance.sdk.openadsdk): keeps what
 * GromoreAdSDK sets; only the app id is checked (by TTAdSdk.start).
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId;
    String appName;
    int[] directDownloadNetworkType;
    boolean allowShowNotify;
    boolean useMediation;
    TTCustomController customController;

    public static class Builder {
        private final TTAdConfig mConfig = new TTAdConfig();

        public Builder appId(String appId) {
            mConfig.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            mConfig.appName = appName;
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            mConfig.directDownloadNetworkType = networkTypes;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            mConfig.allowShowNotify = allow;
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            mConfig.useMediation = useMediation;
            return this;
        }

        public Builder customController(TTCustomController controller) {
            mConfig.customController = controller;
            return this;
        }

        public TTAdConfig build() {
            return mConfig;
        }
    }
}
