/*
 * Stand-in for the ad network SDK's dislike callback (com.bytedance.sdk.openadsdk). The
 * placeholder ads report their close control as a selection.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
