/*
 * Stand-in for the ad network SDK's ad request (com.bytedance.sdk.openadsdk): the code id, the
 * express size the placeholder ads are drawn at, and the ad count; the image size is not used.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;
    float expressWidthDp;
    float expressHeightDp;
    int adCount = 1;

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            mSlot.expressWidthDp = widthDp;
            mSlot.expressHeightDp = heightDp;
            return this;
        }

        public Builder setAdCount(int adCount) {
            mSlot.adCount = adCount;
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
