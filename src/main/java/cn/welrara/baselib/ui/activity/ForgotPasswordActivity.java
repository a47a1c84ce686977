/*
 * Overrides createFragment of SingleFragmentActivity to return a new ForgotPasswordFragment each
 * time it is called.
 */
package cn.welrara.baselib.ui.activity;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.base.SingleFragmentActivity;
import cn.welrara.baselib.ui.fragment.ForgotPasswordFragment;

public class ForgotPasswordActivity extends SingleFragmentActivity {

    @Override
    public AppBaseFragment createFragment() {
        return new ForgotPasswordFragment();
    }
}
