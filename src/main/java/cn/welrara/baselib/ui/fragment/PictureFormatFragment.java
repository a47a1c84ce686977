/*
 * Lets the user pick PNG or JPG as the picture format, stored through SharedPreferenceService as 0
 * for PNG and 1 for JPG. initView shows the check mark for the stored value. clickView moves the
 * mark and saves the new choice at once, with no confirm step.
 */
package cn.welrara.baselib.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.service.SharedPreferenceService;

import com.welrara.baselib.R;

/**
 * 功能说明:图片格式设置
 * 描述:
 */
public class PictureFormatFragment extends AppBaseFragment {
    private LinearLayout mLlPng;
    private LinearLayout mLlJpg;
    private ImageView mImgCheckJpg;
    private ImageView mImgCheckPng;

    @Override
    public void initView() {
        showBackIcon();
        setTitle(R.string.picture_format);
        mLlPng = mContentView.findViewById(R.id.ll_png);
        mLlJpg = mContentView.findViewById(R.id.ll_jpg);
        mImgCheckJpg = mContentView.findViewById(R.id.iv_check_jpg);
        mImgCheckPng = mContentView.findViewById(R.id.iv_check_png);
        // Only 0 counts as PNG; any other stored value shows the JPG mark.
        if(SharedPreferenceService.getPictureFormat() == 0) {
            mImgCheckPng.setVisibility(View.VISIBLE);
            mImgCheckJpg.setVisibility(View.GONE);
        } else {
            mImgCheckPng.setVisibility(View.GONE);
            mImgCheckJpg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {
        setOnclickListener(mLlPng,mLlJpg);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_picture_format;
    }

    @Override
    public void clickView(View v) {
        if (v.getId() == R.id.iv_back) {
            finishActivity();
        } else if (v.getId() == R.id.ll_png) {
            // Each tap writes the preference immediately, so leaving with back keeps the last
            // choice tapped.
            mImgCheckPng.setVisibility(View.VISIBLE);
            mImgCheckJpg.setVisibility(View.GONE);
            SharedPreferenceService.setPictureFormat(0);
        } else if (v.getId() == R.id.ll_jpg) {
            mImgCheckPng.setVisibility(View.GONE);
            mImgCheckJpg.setVisibility(View.VISIBLE);
            SharedPreferenceService.setPictureFormat(1);
        }
    }
}
