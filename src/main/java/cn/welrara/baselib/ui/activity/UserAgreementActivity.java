/*
 * Overrides createFragment of SingleFragmentActivity to return a new UserAgreementFragment each
 * time it is called.
 */
package cn.welrara.baselib.ui.activity;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.base.SingleFragmentActivity;
import cn.welrara.baselib.ui.fragment.UserAgreementFragment;

public class UserAgreementActivity extends SingleFragmentActivity {

    @Override
    public AppBaseFragment createFragment() {
        return new UserAgreementFragment();
    }
}
