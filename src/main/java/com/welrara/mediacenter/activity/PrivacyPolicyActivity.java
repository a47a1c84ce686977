/*
 * Shows the privacy policy page from a fixed URL in a WebView, under a title bar with a back icon.
 * The title bar is set up with helpers that do nothing when the view is missing from the layout.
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

public class PrivacyPolicyActivity extends AppCompatActivity {
    private static final String PRIVACY_URL = "https://www.app-policy.example:10099/links/cxwj_privacy_policy_20260227.html";

    @ViewInject(R.id.wv_content)
    private WebView mWebViewContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // Injection must follow setContentView so the annotated WebView can be found. initWebView
        // relies on it being non-null.
        x.view().inject(this);
        setBackIcon(R.drawable.ic_page_black_back);
        setTitleConfig(R.string.privacy_policy, Color.parseColor("#202020"));
        initWebView();
    }

    /**
     * Gives the WebView focus and turns on JavaScript, DOM storage, file access and pinch zoom
     * without on-screen controls, then loads the policy URL.
     */
    private void initWebView() {
        mWebViewContent.setFocusable(true);
        mWebViewContent.setFocusableInTouchMode(true);
        mWebViewContent.requestFocus();

        //打开JavaScript
        WebSettings webSetting = mWebViewContent.getSettings();
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setSupportZoom(true); //支持缩放
        webSetting.setUseWideViewPort(true); //扩大比例的缩放
        mWebViewContent.loadUrl(PRIVACY_URL);
    }

    /**
     * Sets the back icon to close this activity. It returns quietly if the layout has no
     * iv_page_back.
     */
    public void setBackIcon(int resId) {
        ImageView ivBack = findViewById(R.id.iv_page_back);
        if (ivBack == null) return;
        ivBack.setImageResource(resId);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Uses black as the default title color.
     */
    public void setTitleConfig(int strId) {
        setTitleConfig(strId, Color.BLACK);
    }

    /**
     * Shows the title view, which may start hidden, and sets its text and color. It does nothing
     * without tv_page_title.
     */
    public void setTitleConfig(int strId, int color) {
        TextView tvTitle = findViewById(R.id.tv_page_title);
        if (tvTitle == null) return;
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(strId);
        tvTitle.setTextColor(color);
    }
}
