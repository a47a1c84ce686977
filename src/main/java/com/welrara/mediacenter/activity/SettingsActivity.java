/*
 * Settings screen with two rows that open the About and Feedback pages, and a checkbox that reads
 * and writes the stored hide-files scan option through SharedPreferenceService. The base class
 * gets the layout from getLayoutRes and then calls init, which expects the injected views to be
 * set already.
 */
package com.welrara.mediacenter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cn.welrara.baselib.service.SharedPreferenceService;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.base.PaintBaseActivity;

import org.xutils.view.annotation.ViewInject;

public class SettingsActivity extends PaintBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "SettingsActivity";

    @ViewInject(R.id.layout_about)
    private RelativeLayout mLayoutAbout;
    @ViewInject(R.id.layout_feedback)
    private RelativeLayout mLayoutFeedback;
    @ViewInject(R.id.check_select)
    private CheckBox mCheckSelect;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_settings;
    }

    @Override
    public void init() {
        mLayoutAbout.setOnClickListener(this);
        mLayoutFeedback.setOnClickListener(this);

        // The stored value is applied before the listener is attached, so setting the initial
        // state does not call onCheckedChanged and write the same value back.
        mCheckSelect.setChecked(SharedPreferenceService.isScanHideFiles());
        mCheckSelect.setOnCheckedChangeListener(this);

        setTitleConfig(R.string.type_settings);
        hideRightIcon();
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onScanFinished() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewClick(View v, int viewId) {
        // 关于我们
        if (viewId == R.id.layout_about) {
            startActivity(new Intent(SettingsActivity.this, AppAboutActivity.class));
        }
        // 意见反馈
        else if (viewId == R.id.layout_feedback) {
            startActivity(new Intent(SettingsActivity.this, AppFeedbackActivity.class));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle is saved at once, with no confirm step.
        SharedPreferenceService.setScanHideFiles(isChecked);
    }
}
