/*
 * A minimal fragment that shows fragment_test on a white background and handles no clicks or
 * setup.
 */
package cn.welrara.baselib.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.welrara.baselib.base.AppBaseFragment;

import com.welrara.baselib.R;

public class TestFragment extends AppBaseFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_test;
    }

    @Override
    public void clickView(View view) {

    }

    @Override
    public void initView() {

    }

    @Override
    public Drawable getBackgroundDrawable() {
        // Overrides the base fragment's background with plain opaque white.
        return new ColorDrawable(Color.WHITE);
    }

}
