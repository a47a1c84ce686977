/*
 * Shows the privacy policy as a web page inside a WebView, loaded from a fixed address in
 * initView. The settings are applied before loadUrl, so the first load already runs with
 * JavaScript, DOM storage and zoom enabled. The only click handled is the back icon, which
 * finishes the activity.
 */
package cn.welrara.baselib.ui.fragment;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.welrara.baselib.base.AppBaseFragment;

import com.welrara.baselib.R;

/**
 * 功能说明:隐私政策
 * 描述:
 */
public class PrivacyFragment extends AppBaseFragment {
    private static final String PRIVACY_URL = "http://www.privacy-policy.example/DyParseWebService/tyht_privacy_policy.html";
    private WebView mWebViewContent;

    @Override
    public void initView() {
        showBackIcon();
        setTitle(R.string.privacy_policy);
        mWebViewContent = findViewById(R.id.wv_content);
        //设置WebView属性，能够执行Javascript脚本
        mWebViewContent.setFocusable(true);
        mWebViewContent.setFocusableInTouchMode(true);
        // Requesting focus lets the page take touch and key input, such as typing in text fields,
        // without an extra tap first.
        mWebViewContent.requestFocus();

        WebSettings settings = mWebViewContent.getSettings();
        settings.setDomStorageEnabled(true);//保存数据
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        //设置是否显示ZoomControl
        settings.setBuiltInZoomControls(true);
        // Together with the line above, this allows pinch-zoom while keeping the on-screen zoom
        // buttons hidden.
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);//支持缩放
        settings.setUseWideViewPort(true); //将图片调整到适合WebView的大小
        //加载需要显示的网页
        mWebViewContent.loadUrl(PRIVACY_URL);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_privacy;
    }

    @Override
    public void clickView(View v) {
        if (v.getId() == R.id.iv_back) {
            finishActivity();
        }
    }
}
