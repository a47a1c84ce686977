/*
 * Shows the outcome of a feedback submission, read from the boolean "feedback_result" extra on the
 * host activity's intent. initData stores that flag, and loadDataToView, called from initView,
 * picks the matching image, texts and button style. The single button finishes the activity after
 * success and opens FeedbackActivity again after failure.
 */
package cn.welrara.baselib.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.ui.activity.FeedbackActivity;
import cn.welrara.baselib.utils.ActivityUtils;

import com.welrara.baselib.R;

public class FeedbackResultFragment extends AppBaseFragment {

    private ImageView mIvResult;

    private Button mBtnNext;
    private boolean mFeedBackResult;
    private TextView mTvResult;
    private TextView mTvDes;

    @Override
    public void initView() {
        showBackIcon();
        setTitle(R.string.feedback,false);

        mIvResult = mContentView.findViewById(R.id.iv_result);
        mBtnNext = mContentView.findViewById(R.id.btn_next);
        mTvResult = mContentView.findViewById(R.id.tv_result);
        mTvDes = mContentView.findViewById(R.id.tv_des);

        // loadDataToView reads mFeedBackResult, so the success layout appears only if initData has
        // run before this point; otherwise the field's default false gives the failure layout.
        loadDataToView();
    }

    private void loadDataToView() {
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
            mBtnNext.setBackgroundResource(R.drawable.common_btn_white_bg);
        }
    }

    @Override
    public void initData() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            // A missing extra, or a null activity, leaves the flag false, which shows the failure
            // screen with a try-again button.
            mFeedBackResult = intent.getBooleanExtra("feedback_result", false);
        }
    }

    @Override
    public void initEvent() {
        setOnclickListener(mBtnNext);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_feedback_result;
    }

    @Override
    public void clickView(View v) {
        int id = v.getId();
        if (id == R.id.btn_next) {
            if (mFeedBackResult) {
                finishActivity();
            } else {
                // The result activity is not finished here, so it stays in the back stack under
                // the new feedback screen.
                ActivityUtils.startActivity(this, FeedbackActivity.class);
            }
        } else if (v.getId() == R.id.iv_back) {
            finishActivity();
        }
    }

}
