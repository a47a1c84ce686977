/*
 * Returns a new AboutFragment from the createFragment override of SingleFragmentActivity, one
 * fresh instance per call.
 */
package cn.welrara.baselib.ui.activity;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.base.SingleFragmentActivity;
import cn.welrara.baselib.ui.fragment.AboutFragment;

public class AboutActivity extends SingleFragmentActivity {

    @Override
    public AppBaseFragment createFragment() {
        return new AboutFragment();
    }
}
