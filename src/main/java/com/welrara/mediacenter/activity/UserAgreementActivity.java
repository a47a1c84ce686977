/*
 * User agreement page that loads a fixed remote HTML document into a WebView. It extends
 * AppCompatActivity directly, so it carries its own back-button and title helpers that work on
 * views in its layout. onCreate sets the layout, injects the annotated fields, sets up the header
 * and then configures and loads the WebView.
 */
package com.welrara.mediacenter.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrara.mediacenter.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户协议页面，使用 WebView 渲染远程 HTML 协议内容。
 */
public class UserAgreementActivity extends AppCompatActivity {

    private static final String USER_AGREEMENT_URL = "http://www.media-app.example/DyParseWebService/cxwj_user_agreement.html";

    @ViewInject(R.id.wv_content)
    private WebView mWebViewContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // Runs after setContentView so the injected WebView field can be found in the inflated
        // layout.
        x.view().inject(this);

        setBackIcon(R.drawable.ic_page_black_back);
        setTitleConfig(R.string.user_agreement, Color.parseColor("#202020"));

        initWebView();
    }

    private void initWebView() {
        // Gives the WebView focus so the page can receive touch and key input without being tapped
        // first.
        mWebViewContent.setFocusable(true);
        mWebViewContent.setFocusableInTouchMode(true);
        mWebViewContent.requestFocus();

        WebSettings webSettings = mWebViewContent.getSettings();
        // DOM storage and JavaScript are enabled for the page's scripts, while local file access
        // is turned off.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        // Pinch zoom is allowed but the on-screen zoom buttons are hidden; the wide viewport lets
        // the page's viewport settings control its width.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);

        mWebViewContent.loadUrl(USER_AGREEMENT_URL);
    }

    public void setBackIcon(int iconResId) {
        ImageView ivBack = findViewById(R.id.iv_page_back);
        // If the layout has no back view, the method does nothing.
        if (ivBack == null) return;
        ivBack.setImageResource(iconResId);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Uses black as the default title colour.
     */
    public void setTitleConfig(int titleResId) {
        setTitleConfig(titleResId, Color.BLACK);
    }

    public void setTitleConfig(int titleResId, int titleTextColor) {
        TextView tvTitle = findViewById(R.id.tv_page_title);
        // The title is made visible before its text and colour are set; nothing happens if the
        // layout has no title view.
        if (tvTitle == null) return;
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(titleResId);
        tvTitle.setTextColor(titleTextColor);
    }
}
