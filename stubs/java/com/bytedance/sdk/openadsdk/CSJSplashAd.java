/*
 * Part of the stand-in for the ad network SDK (com.bytedance.sdk.openadsdk): a placeholder splash
 * ad. showSplashView puts a solid coloured panel with a "Skip" control into the container; the ad
 * closes when Skip is tapped or after SHOW_TIME_MS, removing its view and reporting the close.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class CSJSplashAd {
    static final int CLOSE_TYPE_SKIP = 1;
    static final int CLOSE_TYPE_TIME_OVER = 2;
    private static final long SHOW_TIME_MS = 5000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SplashAdListener mListener;
    private View mSplashView;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(Context context) {
        mContext = context;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        mListener = listener;
    }

    public void showSplashView(ViewGroup container) {
        mSplashView = PlaceholderAdNative.makeAdView(mContext, 0xFF3F51B5, "Skip", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(CLOSE_TYPE_SKIP);
            }
        });
        mSplashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSplashAdClick(CSJSplashAd.this);
                }
            }
        });
        container.addView(mSplashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mListener != null) {
            mListener.onSplashAdShow(this);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                close(CLOSE_TYPE_TIME_OVER);
            }
        }, SHOW_TIME_MS);
    }

    private void close(int closeType) {
        if (mSplashView == null) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mSplashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mSplashView.getParent()).removeView(mSplashView);
        }
        mSplashView = null;
        if (mListener != null) {
            mListener.onSplashAdClose(this, closeType);
        }
    }
}
