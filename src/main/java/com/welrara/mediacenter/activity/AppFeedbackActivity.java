/*
 * Collects feedback text and a contact string, rejects empty text or text containing emoji, and
 * sends both with the app's package name and version through ServerUtils.feedBack. A loading
 * dialog covers the screen during the request. Either callback closes it and opens
 * AppFeedbackResultActivity with a boolean "feedback_result" extra, which that screen reads to
 * choose its success or failure layout.
 */
package com.welrara.mediacenter.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.welrara.baselib.bean.BaseServerResponse;
import cn.welrara.baselib.service.OnServerCallback;
import cn.welrara.baselib.utils.PackageUtils;
import cn.welrara.baselib.utils.ServerUtils;
import cn.welrara.baselib.utils.ViewUtils;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.utils.DialogUtils;
import com.vdurmont.emoji.EmojiParser;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AppFeedbackActivity extends AppBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.et_contact)
    private EditText mEtContact;

    @ViewInject(R.id.et_content)
    private EditText mEtContent;

    @ViewInject(R.id.btn_submit)
    private Button mBtnSubmit;

    @Override
    public void init() {
        setTitle(R.string.feed_back);
        setBackListener();
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_app_feedback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                sendFeedback();
                break;
        }

    }

    private void sendFeedback() {
        // Trimmed first, so input made only of whitespace counts as empty and gets the tip toast.
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ViewUtils.showToast(R.string.input_feedback_content_tip);
            return;
        }

        // Emoji are found by comparing with a stripped copy: "ok😀" becomes "ok", the strings
        // differ, and submission stops with a toast.
        String removeEmojiContent = EmojiParser.removeAllEmojis(content);
        if(!content.equals(removeEmojiContent)){
            ViewUtils.showToast(R.string.can_not_input_emoj);
            return;
        }

        // Nothing is sent and no dialog appears unless showNetWorkTip returns true.
        if(showNetWorkTip()){
            DialogUtils.showLoadingDialog(this, false);
            // The contact is trimmed but never checked, so an empty contact string is still sent.
            ServerUtils.feedBack(mEtContent.getText().toString().trim(), mEtContact.getText().toString().trim(), PackageUtils.getPackageName(x.app()), PackageUtils.getAppVersion(x.app()), new OnServerCallback() {
                @Override
                public void onSuccess(BaseServerResponse response) {
                    DialogUtils.closeLoadingDialog();
                    Intent intent = new Intent(AppFeedbackActivity.this, AppFeedbackResultActivity.class);
                    intent.putExtra("feedback_result",true);
                    startActivity(intent);
                    // Finishing here removes the form, so going back from the result screen does
                    // not return to it.
                    finish();
                }

                @Override
                public void onFailed(int httpCode, String errorMsg) {
                    DialogUtils.closeLoadingDialog();
                    Intent intent = new Intent(AppFeedbackActivity.this, AppFeedbackResultActivity.class);
                    intent.putExtra("feedback_result",false);
                    // No finish here: the filled-in form stays beneath the result screen.
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onServiceConnected() {

    }
}
