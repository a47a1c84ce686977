/*
 * Shows the outcome of a feedback submission, choosing the image, texts and button label from the
 * boolean "feedback_result" extra. On success the button closes the screen, and on failure it
 * opens a fresh feedback form. init must call loadDataToView before any click, because onClick
 * reads mFeedBackResult, which only loadDataToView sets.
 */
package com.welrara.mediacenter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welrara.baselib.utils.ActivityUtils;

import com.welrara.mediacenter.R;

public class AppFeedbackResultActivity extends AppBaseActivity implements View.OnClickListener {

    private ImageView mIvResult;
    private Button mBtnNext;
    /**
     * Set once in loadDataToView and read by onClick to choose between closing and retrying.
     */
    private boolean mFeedBackResult;
    private TextView mTvResult;
    private TextView mTvDes;

    @Override
    public void init() {
        setBackListener();
        setTitle(R.string.feedback_result);
        mIvResult = findViewById(R.id.iv_result);
        mBtnNext = findViewById(R.id.btn_next);
        mTvResult = findViewById(R.id.tv_result);
        mTvDes = findViewById(R.id.tv_des);
        mBtnNext.setOnClickListener(this);
        loadDataToView();
    }

    private void loadDataToView() {
        Intent intent = getIntent();
        // A missing extra yields false, so launching without it shows the failure view.
        mFeedBackResult = intent.getBooleanExtra("feedback_result",false);
        if (mFeedBackResult) {
            mIvResult.setImageResource(R.drawable.feedback_success);
            mTvResult.setText(R.string.feedback_success);
            mTvDes.setText(R.string.feedback_success_tip);
            mBtnNext.setText(R.string.done);
            mBtnNext.setBackgroundResource(R.drawable.common_btn_bg);
        } else {
            mIvResult.setImageResource(R.drawable.feedback_failed);
            mTvResult.setText(R.string.feedback_failed);
            mTvDes.setText(R.string.feedback_failed_tip);
            mBtnNext.setText(R.string.try_again);
            // Both branches use the same background; only the image and texts differ.
            mBtnNext.setBackgroundResource(R.drawable.common_btn_bg);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_app_feedback_result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (mFeedBackResult) {
                    finish();
                } else {
                    // This screen is not finished here, unlike the success branch.
                    ActivityUtils.startActivity(this, AppFeedbackActivity.class);
                }
                break;
        }
    }

    @Override
    public void onServiceConnected() {

    }
}
