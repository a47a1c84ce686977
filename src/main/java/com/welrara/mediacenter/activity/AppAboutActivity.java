/*
 * Shows the app version and opens the user agreement or privacy policy screen on tap. init builds
 * the version label from the_app_version, a colon and PackageUtils.getAppVersion, then sets the
 * title and hides the right icon. It registers both setting rows through setClickListener, so
 * their taps reach onViewClick, which picks the target activity by view id.
 */
package com.welrara.mediacenter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.welrara.baselib.utils.PackageUtils;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.base.PaintBaseActivity;
import com.welrara.mediacenter.view.PaintSettingSelectView;

import org.xutils.view.annotation.ViewInject;

public class AppAboutActivity extends PaintBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_version)
    private TextView mTvVersion;
    @ViewInject(R.id.ssv_user_agreement)
    private PaintSettingSelectView mSsvUserAgreement;
    @ViewInject(R.id.ssv_privacy_policy)
    private PaintSettingSelectView mSsvPrivacyPolicy;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_app_about;
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void init() {
        mTvVersion.setText(getString(R.string.the_app_version) + ":" + PackageUtils.getAppVersion(this));
        setTitleConfig(R.string.about);
        hideRightIcon();
        initEvent();
    }

    private void initEvent() {
        //用户协议、隐私政策
        setClickListener(mSsvUserAgreement, mSsvPrivacyPolicy);
    }

    /**
     * Ids other than the two setting rows start nothing.
     */
    @Override
    public void onViewClick(View v, int viewId) {
        //用户协议
        if (viewId == R.id.ssv_user_agreement) {
            startActivity(new Intent(this, UserAgreementActivity.class));
        } else if (viewId == R.id.ssv_privacy_policy) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        }
    }

}
