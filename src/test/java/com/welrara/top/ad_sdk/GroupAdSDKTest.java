package com.welrara.top.ad_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.welrara.top.ad_sdk.listener.OnCommonListener;
import com.welrara.top.ad_sdk.listener.OnSplashAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GroupAdSDKTest {

    @Test
    public void initSucceedsAndSplashShownIntoContainerCanBeClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder events = new StringBuilder();
        GroupAdSDK sdk = GroupAdSDK.getInstance();
        sdk.setInitSDKListener(new OnCommonListener() {
            @Override
            public void onSuccess(String platName) {
                events.append("init;");
            }

            @Override
            public void onFailed(int code, String msg) {
                events.append("init failed ").append(msg).append(';');
            }
        });
        // The SDK is a process-wide singleton: when an earlier test started it, initSDK returns
        // at once and only isInitSuccess tells the result.
        sdk.initSDK(activity.getApplicationContext());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), sdk.isInitSuccess());
        events.setLength(0);

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        sdk.showSplashAd(activity, container, new OnSplashAdListener() {
            @Override
            public void onSplashAdShow() {
                events.append("show;");
            }

            @Override
            public void onSplashAdClick() {
                events.append("click;");
            }

            @Override
            public void onSplashAdClose(int reason) {
                events.append("close;");
            }

            @Override
            public void onSplashAdFailed() {
                events.append("failed;");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("show;", events.toString());
        assertEquals(1, container.getChildCount());

        ArrayList<View> skip = new ArrayList<>();
        container.findViewsWithText(skip, "Skip", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        skip.get(0).performClick();
        assertEquals("show;close;", events.toString());
        assertEquals(0, container.getChildCount());
    }
}
