/*
 * Part of the stand-in for the ad network SDK (com.bytedance.sdk.openadsdk): loads placeholder
 * ads with no network. A request fails when the SDK was not started or the slot has no code id;
 * otherwise an ad is there at once. Results come back on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class PlaceholderAdNative implements TTAdNative {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    PlaceholderAdNative(Context context) {
        mContext = context;
    }

    private static String checkRequest(AdSlot adSlot) {
        if (!TTAdSdk.isStarted()) {
            return "sdk not started";
        }
        if (TextUtils.isEmpty(adSlot.codeId)) {
            return "code id is empty";
        }
        return null;
    }

    @Override
    public void loadSplashAd(final AdSlot adSlot, final CSJSplashAdListener listener, int timeout) {
        final String error = checkRequest(adSlot);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onSplashLoadFail(new CSJAdError(error));
                    return;
                }
                CSJSplashAd ad = new CSJSplashAd(mContext);
                listener.onSplashLoadSuccess(ad);
                listener.onSplashRenderSuccess(ad);
            }
        });
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAds(adSlot, listener);
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAds(adSlot, listener);
    }

    private void loadExpressAds(final AdSlot adSlot, final NativeExpressAdListener listener) {
        final String error = checkRequest(adSlot);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(TTAdSdk.ERROR_CODE, error);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < adSlot.adCount; i++) {
                    ads.add(new TTNativeExpressAd(mContext, adSlot.expressWidthDp, adSlot.expressHeightDp));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    /**
     * A solid coloured panel with a word in the middle and a close/skip control in its top corner.
     */
    static FrameLayout makeAdView(Context context, int color, String closeWord, View.OnClickListener onClose) {
        FrameLayout adView = new FrameLayout(context);
        adView.setBackgroundColor(color);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView word = new TextView(context);
        word.setText("Ad");
        word.setTextColor(Color.WHITE);
        word.setTextSize(24);
        word.setPadding(padding, padding, padding, padding);
        adView.addView(word, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText(closeWord);
        close.setContentDescription(closeWord);
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x80000000);
        close.setPadding(padding, padding / 2, padding, padding / 2);
        close.setOnClickListener(onClose);
        adView.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return adView;
    }
}
