/*
 * Overrides createFragment of SingleFragmentActivity to return a new FeedbackFragment each time it
 * is called.
 */
package cn.welrara.baselib.ui.activity;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.base.SingleFragmentActivity;
import cn.welrara.baselib.ui.fragment.FeedbackFragment;

public class FeedbackActivity extends SingleFragmentActivity {

    @Override
    public AppBaseFragment createFragment() {
        return new FeedbackFragment();
    }
}
