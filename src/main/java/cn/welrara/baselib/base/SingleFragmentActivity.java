/*
 * Activity base that hosts one AppBaseFragment created by the subclass and placed in the content
 * area in onCreate. It hands the back key to whichever fragment occupies that area.
 */
package cn.welrara.baselib.base;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;

/**
 * 单一Fragment控制类
 */
public abstract class SingleFragmentActivity extends AppBaseActivity {

    private AppBaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = createFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace puts the fragment directly in android.R.id.content, so its layout fills the
        // activity's content area.
        fragmentManager.beginTransaction().replace(android.R.id.content, mFragment).commit();
    }

    public abstract AppBaseFragment createFragment();

    /**
     * 监听手机上返回键的点击
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键时交给当前Fragment处理
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 去获取这个fragment
            AppBaseFragment fragment = (AppBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            // When a fragment is found, its onBackPressed handles the key and the event is
            // consumed; the cast assumes the container only holds an AppBaseFragment. Without a
            // fragment, the default key handling runs.
            if (fragment != null) {
                fragment.onBackPressed();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }


    public AppBaseFragment getFragment() {
        return mFragment;
    }
}
