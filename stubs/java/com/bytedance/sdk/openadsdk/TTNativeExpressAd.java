/*
 * Part of the stand-in for the ad network SDK (com.bytedance.sdk.openadsdk): a placeholder banner
 * or feed ad. Its view is a solid coloured panel sized from the slot's dp size (height 0 = wrap)
 * with a "Close" control that reports a dislike selection; it reports a show when first attached
 * and a click when tapped. render() reports success with that view.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    private final Context mContext;
    private final float mWidthDp;
    private final float mHeightDp;
    private ExpressAdInteractionListener mInteractionListener;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;
    private View mAdView;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        mContext = context;
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mInteractionListener = listener;
    }

    /**
     * This stub ignores the activity, unlike the real SDK, which shows its dislike dialog in it.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        mDislikeCallback = callback;
    }

    public View getExpressAdView() {
        if (mAdView != null) {
            return mAdView;
        }
        final View adView = PlaceholderAdNative.makeAdView(mContext, 0xFF00897B, "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDislikeCallback != null) {
                    mDislikeCallback.onSelected(0, "Close", false);
                }
            }
        });
        float density = mContext.getResources().getDisplayMetrics().density;
        adView.setLayoutParams(new ViewGroup.LayoutParams(
                mWidthDp > 0 ? (int) (mWidthDp * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                mHeightDp > 0 ? (int) (mHeightDp * density) : ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInteractionListener != null) {
                    mInteractionListener.onAdClicked(v, 0);
                }
            }
        });
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (mInteractionListener != null) {
                    mInteractionListener.onAdShow(v, 0);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        mAdView = adView;
        return adView;
    }

    public void render() {
        View adView = getExpressAdView();
        if (mInteractionListener != null) {
            mInteractionListener.onRenderSuccess(adView, mWidthDp, mHeightDp);
        }
    }

    public void destroy() {
        if (mAdView != null && mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        mAdView = null;
        mInteractionListener = null;
        mDislikeCallback = null;
    }
}
