/*
 * Overrides createFragment of SingleFragmentActivity to return a new RegisterFragment each time it
 * is called.
 */
package cn.welrara.baselib.ui.activity;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.base.SingleFragmentActivity;
import cn.welrara.baselib.ui.fragment.RegisterFragment;

public class RegisterActivity extends SingleFragmentActivity {

    @Override
    public AppBaseFragment createFragment() {
        return new RegisterFragment();
    }
}
