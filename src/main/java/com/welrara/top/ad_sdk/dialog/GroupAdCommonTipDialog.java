/*
 * Shows a dialog with a title, a message and yes/no buttons, whose texts and button layout are set
 * through setters. The setters only store values, and onShow, registered in initEvent, copies them
 * into the views each time the dialog is shown. The setters therefore must be called before show
 * to take effect. Clicking yes or no dismisses the dialog and then calls the matching listener.
 */
package com.welrara.top.ad_sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welrara.top.ad_sdk.R;

public class GroupAdCommonTipDialog extends GroupAdBaseDialog implements DialogInterface.OnShowListener {
    private static final String TAG = "AppCommonTipDialog";
    private String mCustomMessage;
    /**
     * A value of -1 marks a resource id as unset, and the other resource-id fields use the same
     * rule.
     */
    private int mCustomMessageRes = -1;
    private TextView mTvMessage;
    private TextView mTvTitle;
    private String mCustomTitle;
    private int mCustomTitleRes = -1;
    private TextView mTvDialogYes;
    private TextView mTvDialogNo;
    private View mViewBottomSpiltLine;
    private String mYesText;
    private int mYesTextRes = -1;
    private String mNoText;
    private int mNoTextRes = -1;
    private View mLayoutDialogConfirmCancel;
    private boolean mIsGoneNoButton;
    private boolean mIsGoneConfirmCancel;
    /**
     * Passed to setAutoLinkMask on every show; it stays 0, meaning no automatic links, unless
     * setMessageLinkType is called.
     */
    private int mMessageLinkType; //消息文本的自动链接类型
    private GroupAdCommonTipDialog.OnCancelListener mCancelListener;

    private OnConfirmListener mConfirmListener;

    public GroupAdCommonTipDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.group_ad_dialog_common_tip;
    }

    @Override
    public void init() {
        // Views are looked up before listeners are attached, since setClickListener skips null
        // views and would otherwise register nothing.
        initView();
        initEvent();
    }

    private void initView() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
        mTvDialogNo = findViewById(R.id.tv_dialog_no);
        mTvDialogYes = findViewById(R.id.tv_dialog_yes);
        mTvMessage = findViewById(R.id.tv_message);
        mTvTitle = findViewById(R.id.tv_custom_title);
        mViewBottomSpiltLine = findViewById(R.id.view_bottom_spilt_line);
        mLayoutDialogConfirmCancel = findViewById(R.id.layout_dialog_confirm_cancel);
    }

    private void initEvent() {
        setOnShowListener(this);
        setClickListener(mTvDialogYes, mTvDialogNo);
    }

    @Override
    public void onViewClick(int id) {
        if (id == R.id.tv_dialog_no) {
            // Dismissing first means the dialog is already closing when the listener runs; with no
            // listener set, only the dismiss happens.
            dismiss();
            if (mCancelListener != null) {
                mCancelListener.onCancel();
            }
        } else if (id == R.id.tv_dialog_yes) {
            dismiss();
            if (mConfirmListener != null) {
                mConfirmListener.onConfirm();
            }
        }
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    public void setCustomMessage(String customMessage) {
        mCustomMessage = customMessage;
    }

    public void setCustomMessage(int customMessageRes) {
        mCustomMessageRes = customMessageRes;
    }

    public void setCustomTitle(String customTitle) {
        mCustomTitle = customTitle;
    }

    public void setCustomTitle(int customTitleRes) {
        mCustomTitleRes = customTitleRes;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // String and resource values are both applied when set, and the resource one comes second,
        // so it wins; for example a title string plus a title resource id shows the resource text.
        if (!TextUtils.isEmpty(mCustomTitle)) {
            mTvTitle.setText(mCustomTitle);
        }
        // The mask is set before the text because TextView applies it when text is set.
        mTvMessage.setAutoLinkMask(mMessageLinkType);
        if (!TextUtils.isEmpty(mCustomMessage)) {
            mTvMessage.setText(mCustomMessage);
        }
        if (mCustomTitleRes != -1) {
            mTvTitle.setText(mCustomTitleRes);
        }
        if (mCustomMessageRes != -1) {
            mTvMessage.setText(mCustomMessageRes);
        }
        // TextUtils.isEmpty treats null and empty strings alike, so either one keeps the text from
        // the layout.
        if (!TextUtils.isEmpty(mYesText)) {
            mTvDialogYes.setText(mYesText);
        }
        if (mYesTextRes != -1) {
            mTvDialogYes.setText(mYesTextRes);
        }
        if (!TextUtils.isEmpty(mNoText)) {
            mTvDialogNo.setText(mNoText);
        }
        if (mNoTextRes != -1) {
            mTvDialogNo.setText(mNoTextRes);
        }
        // Hiding the whole button row overrides goneNoButton; otherwise the no button and its
        // divider are hidden or shown together.
        if (mIsGoneConfirmCancel) {
            mLayoutDialogConfirmCancel.setVisibility(View.GONE);
        } else {
            mLayoutDialogConfirmCancel.setVisibility(View.VISIBLE);
            if (mIsGoneNoButton) {
                mTvDialogNo.setVisibility(View.GONE);
                mViewBottomSpiltLine.setVisibility(View.GONE);
            } else {
                mTvDialogNo.setVisibility(View.VISIBLE);
                mViewBottomSpiltLine.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setYesText(String yesText) {
        mYesText = yesText;
    }

    public void setYesText(int yesTextRes) {
        mYesTextRes = yesTextRes;
    }

    public void setNoText(String noText) {
        mNoText = noText;
    }

    public void setNoText(int noTextRes) {
        mNoTextRes = noTextRes;
    }

    /**
     * No setter clears this flag, so once hidden the no button stays hidden on later shows of the
     * same dialog.
     */
    public void goneNoButton() {
        mIsGoneNoButton = true;
    }

    public void goneConfirmCancelLayout() {
        mIsGoneConfirmCancel = true;
    }

    public void showConfirmCancelLayout() {
        mIsGoneConfirmCancel = false;
    }

    public void setMessageLinkType(int messageLinkType) {
        this.mMessageLinkType = messageLinkType;
    }

    public void setCancelListener(GroupAdCommonTipDialog.OnCancelListener cancelListener) {
        mCancelListener = cancelListener;
    }


    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

}
