/*
 * Collects feedback text and a contact that is not validated, then posts them to the server with
 * the package name and app version. initEvent wires focus handling for both fields, a live
 * character counter on the content field and the submit click. sendFeedback validates the content,
 * checks the network and sends the request. Either outcome opens FeedbackResultActivity with a
 * boolean "feedback_result" extra, which the result screen reads; only the success path closes
 * this screen.
 */
package cn.welrara.baselib.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.bean.BaseServerResponse;
import cn.welrara.baselib.service.OnServerCallback;
import cn.welrara.baselib.ui.activity.FeedbackResultActivity;
import cn.welrara.baselib.utils.ActivityUtils;
import cn.welrara.baselib.utils.NetWorkUtils;
import cn.welrara.baselib.utils.PackageUtils;
import cn.welrara.baselib.utils.ServerUtils;
import cn.welrara.baselib.utils.ViewUtils;

import com.welrara.baselib.R;
import com.vdurmont.emoji.EmojiParser;

public class FeedbackFragment extends AppBaseFragment implements View.OnFocusChangeListener, TextWatcher {
    final String TAG = "FeedbackFragment";

    private EditText mEtContact;
    private EditText mEtContent;
    private Button mBtnSubmit;
    private ImageView mIvAdd;
    private LinearLayout mLlImgContainer;
    private TextView mTvCount;
    private String mContentHint;
    private String mContactHint;

    @Override
    public void initView() {
        showBackIcon();
        setTitle(R.string.feedback,false);

        mEtContact = mContentView.findViewById(R.id.et_contact);
        mBtnSubmit = mContentView.findViewById(R.id.btn_submit);
        mEtContent = mContentView.findViewById(R.id.et_content);
        mIvAdd = mContentView.findViewById(R.id.iv_add);
        mLlImgContainer = mContentView.findViewById(R.id.ll_img_container);
        mTvCount = mContentView.findViewById(R.id.tv_count);
        // Shows a count of 0 until the first edit; afterTextChanged then rewrites it from the
        // field's length.
        mTvCount.setText(getString(R.string.feedback_text_count) + "(0/150)");

        // The hints are captured once, before focus handling clears them. Each field gets its own
        // hint back when it loses focus.
        mContentHint = mEtContent.getHint().toString();
        mContactHint = mEtContact.getHint().toString();
    }

    @Override
    public void initEvent() {
        mEtContent.setOnFocusChangeListener(this);
        mEtContact.setOnFocusChangeListener(this);
        mEtContent.addTextChangedListener(this);
        setOnclickListener(mBtnSubmit, mIvAdd);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_feed_back;
    }

    @Override
    public void clickView(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            sendFeedback();
        } else if (v.getId() == R.id.iv_back) {
            finishActivity();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus clears the hint and turns the text black; losing focus restores the
        // field's own hint and turns the text white.
        if (hasFocus) {
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                editText.setHint("");
                editText.setTextColor(Color.BLACK);
            }
        } else {
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                // Only the two fields register this listener, so any view other than the contact
                // field gets the content hint.
                editText.setHint(v == mEtContact ? mContactHint : mContentHint);
                editText.setTextColor(Color.WHITE);
            }
        }
    }

    private void sendFeedback() {
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ViewUtils.showToast(R.string.enter_feed_content_tip);
            return;
        }
        // EmojiParser.removeAllEmojis returns the text with emoji stripped, so any difference
        // means at least one emoji was present: "thanks 👍" is rejected while "thanks" passes.
        if (!content.equals(EmojiParser.removeAllEmojis(content))) {
            ViewUtils.showToast(R.string.s_can_not_contain_emoji);
            return;
        }
        // Validation runs before the network check, so bad input shows its own toast without any
        // network tip.
        if (!NetWorkUtils.showNetWorkTip(getActivity())) {
            return;
        }
        showLoadingDialog(false);
        // The content is read and trimmed again here, which gives the same value checked above;
        // the contact is only trimmed and may be empty.
        ServerUtils.feedBack(mEtContent.getText().toString().trim(), mEtContact.getText().toString().trim(), PackageUtils.getPackageName(getActivity()), PackageUtils.getAppVersion(getActivity()), new OnServerCallback() {
            @Override
            public void onSuccess(BaseServerResponse baseServerResponse) {
                closeLoadingDialog();
                finishActivity();
                Intent intent = new Intent(getActivity(), FeedbackResultActivity.class);
                intent.putExtra("feedback_result", true);
                ActivityUtils.startActivity(FeedbackFragment.this, intent);
            }

            @Override
            public void onFailed(int code, String message) {
                closeLoadingDialog();
                Intent intent = new Intent(getActivity(), FeedbackResultActivity.class);
                intent.putExtra("feedback_result", false);
                ActivityUtils.startActivity(FeedbackFragment.this, intent);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts the raw, untrimmed length: typing "hi " shows (3/150).
        mTvCount.setText(getString(R.string.feedback_text_count)+"("+s.length() + "/150)");
    }
}
