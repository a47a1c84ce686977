/*
 * Shows the user agreement by loading a fixed web page into a WebView, with the back icon closing
 * the host activity. The WebView allows JavaScript and DOM storage, blocks file access, and
 * supports pinch zoom.
 */
package cn.welrara.baselib.ui.fragment;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.welrara.baselib.base.AppBaseFragment;

import com.welrara.baselib.R;

/**
 * description： 用户协议
 */

public class UserAgreementFragment extends AppBaseFragment {


    private static final String USER_AGREEMENT_URL = "http://www.agreement-host.example" +
            "/DyParseWebService/tyht_user_agreement.html";

    private WebView mWebViewContent;

    @Override
    public void initView() {
        showBackIcon();
        setTitle(R.string.user_agreement);
        mWebViewContent = findViewById(R.id.wv_content);
        // Making the WebView focusable and requesting focus lets it receive key and touch input
        // right away.
        mWebViewContent.setFocusable(true);
        mWebViewContent.setFocusableInTouchMode(true);
        mWebViewContent.requestFocus();
        WebSettings mWebSettings = mWebViewContent.getSettings();
        mWebSettings.setDomStorageEnabled(true);//允许开启DOM缓存
        //WebView是默认禁用Javascript的，手动开启
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowFileAccess(false);
        // Built-in zoom enables pinch gestures, and setDisplayZoomControls(false) hides the
        // on-screen zoom buttons. Wide viewport makes the page honor its viewport meta tag.
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setUseWideViewPort(true);

        mWebViewContent.loadUrl(USER_AGREEMENT_URL);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_user_agreement;
    }

    @Override
    public void clickView(View view) {
        int id = view.getId();
        // The back icon is the only click handled, and it closes the host activity.
        if (id == R.id.iv_back) {
            finishActivity();
        }
    }
}
