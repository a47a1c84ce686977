/*
 * Stand-in for the ad network SDK's ad request (com.bytedance.sdk.openadsdk): the code id and the
 * sizes the placeholder ads are drawn at.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;
    int imageWidth;
    int imageHeight;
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
            mSlot.imageWidth = width;
            mSlot.imageHeight = height;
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
