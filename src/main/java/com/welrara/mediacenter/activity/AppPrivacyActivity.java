/*
 * Shows the privacy policy by loading a fixed remote page into a WebView. JavaScript and DOM
 * storage are on, local file access is off, and pinch zoom works without on-screen zoom buttons.
 */
package com.welrara.mediacenter.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welrara.mediacenter.R;

import org.xutils.view.annotation.ViewInject;

public class AppPrivacyActivity extends AppBaseActivity  {

    private static final String PRIVACY_URL = "http://www.privacy-host.example:8080/DyParseWebService/tyht_user_privacy.html";

    @ViewInject(R.id.wv_content)
    private WebView mWebViewContent;

    @Override
    public void init() {
        setTitle(R.string.app_privacy);
        setBackListener();
        mWebViewContent = findViewById(R.id.wv_content);
        mWebViewContent.setFocusable(true);
        mWebViewContent.setFocusableInTouchMode(true);
        // Focus is requested so the page receives touch and key input without a prior tap.
        mWebViewContent.requestFocus();
        WebSettings settings = mWebViewContent.getSettings();
        //支持js
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // 不允许访问本地文件
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 设置可以支持缩放
        settings.setBuiltInZoomControls(true);
        // 隐藏缩放按钮
        settings.setDisplayZoomControls(false);
        // 支持缩放
        settings.setSupportZoom(true);
        // 使用宽视口
        settings.setUseWideViewPort(true);
        // Loading starts only after every setting is applied, so the first page load already uses
        // them.
        mWebViewContent.loadUrl(PRIVACY_URL);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_app_privacy;
    }

    @Override
    public void onServiceConnected() {

    }
}
