/*
 * Shows the about screen. initView sets the title and back icon, fills the version line from the
 * package info and looks up the setting rows. clickView then opens the user agreement or privacy
 * screen, or closes the host activity. A click on the icon opens a screen that is loaded by class
 * name.
 */
package cn.welrara.baselib.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.ui.activity.PrivacyActivity;
import cn.welrara.baselib.ui.activity.UserAgreementActivity;
import cn.welrara.baselib.utils.ActivityUtils;
import cn.welrara.baselib.utils.PackageUtils;
import cn.welrara.baselib.view.SettingSelectView;

import com.welrara.baselib.R;

public class AboutFragment extends AppBaseFragment {
    private static final String TAG = "AboutFragment";
    private TextView mTvVersion;
    private SettingSelectView mSsvUserAgreement;
    private SettingSelectView mSsvPrivacyPolicy;
    private ImageView mIvIcon;

    @Override
    public void initView() {
        showBackIcon();
        setTitle(R.string.setting_about);
        mTvVersion = mContentView.findViewById(R.id.tv_version);
        // The label and the version are joined by a colon with no spaces, so the text is the
        // app_version string, then a colon, then whatever PackageUtils.getAppVersion returns for
        // the host activity.
        mTvVersion.setText(getString(R.string.app_version)+":"+ PackageUtils.getAppVersion(getActivity()));
        mSsvUserAgreement = mContentView.findViewById(R.id.ssv_user_agreement);
        mSsvPrivacyPolicy = mContentView.findViewById(R.id.ssv_privacy_policy);

        mIvIcon = mContentView.findViewById(R.id.iv_icon);
    }

    @Override
    public void initEvent() {
        setOnclickListener( mSsvUserAgreement, mSsvPrivacyPolicy);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_about;
    }

    @Override
    public void clickView(View v) {
        if (v.getId() == R.id.iv_back) {
            finishActivity();
        } else if (v.getId() == R.id.ssv_user_agreement) {
            ActivityUtils.startActivity(this, UserAgreementActivity.class);
        } else if (v.getId() == R.id.ssv_privacy_policy) {
            ActivityUtils.startActivity(this, PrivacyActivity.class);
        } else if (v.getId() == R.id.iv_icon) {
            try {
                // Test screen is looked up by name since it lives outside this library
                ActivityUtils.startActivity(this, (Class) Class.forName("cn.fjnu.edu.ui.activity.TestDrawActivity"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
