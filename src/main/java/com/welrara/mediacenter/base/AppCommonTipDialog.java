/*
 * A tip dialog with a title, a message, yes/no buttons and an optional pair of watch-video and
 * buy-VIP buttons. The setters only store texts, resource ids and flags in fields. Nothing reaches
 * the views until onShow, which init registers as the dialog's own show listener and which applies
 * the stored values on every show. So settings must be made before show(), and changes made while
 * the dialog is open appear only at the next show. Each of the four buttons dismisses the dialog
 * first and then calls its listener, if one is set.
 */
package com.welrara.mediacenter.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welrara.mediacenter.R;

import org.xutils.view.annotation.ViewInject;

public class AppCommonTipDialog extends AppBaseDialog implements DialogInterface.OnShowListener {

    private static final String TAG = "AppCommonTipDialog";

    /**
     * 标题控件
     */
    @ViewInject(R.id.tv_custom_title)
    private TextView mTvTitle;
    /**
     * 消息内容控件
     */
    @ViewInject(R.id.tv_message)
    private TextView mTvMessage;
    /**
     * 确认控件
     */
    @ViewInject(R.id.tv_dialog_yes)
    private TextView mTvDialogYes;
    /**
     * 取消控件
     */
    @ViewInject(R.id.tv_dialog_no)
    private TextView mTvDialogNo;
    /**
     * 底部确认取消布局
     */
    @ViewInject(R.id.layout_dialog_confirm_cancel)
    private View mLayoutDialogConfirmCancel;
    /**
     * 确认取消按钮之间的分割线
     */
    @ViewInject(R.id.view_bottom_spilt_line)
    private View mViewBottomSpiltLine;
    /**
     * 确认监听器
     */
    private OnConfirmListener mConfirmListener;
    /**
     * 取消监听器
     */
    private OnCancelListener mCancelListener;
    /**
     * 看视频、购买会员监听器
     */
    private OnLookVideoOrBuyVIPListener mLookVideoOrBuyVIPListener;
    /**
     * 自定义display message
     */
    private String mCustomMessage;
    /**
     * 自定义display title
     */
    private String mCustomTitle;
    /**
     * 自定义display message 资源，优先级比 mCustomMessage 高
     */
    private int mCustomMessageRes = -1;
    /**
     * 自定义display title 资源，优先级比 mCustomTitle 高
     */
    private int mCustomTitleRes = -1;
    /**
     * 自定义yes text
     */
    private String mYesText;
    /**
     * 自定义yes text
     */
    private int mYesTextRes = -1;
    /**
     * 自定义no text
     */
    private String mNoText;
    /**
     * 自定义no text
     */
    private int mNoTextRes = -1;
    /**
     * 只显示一个确定按钮
     */
    private boolean mIsGoneNoButton;
    /**
     * 隐藏确认取消按钮
     */
    private boolean mIsGoneConfirmCancel;
    /**
     * 显示看视频、购买按钮
     */
    private boolean mIsShowLookVideoAndVIPButton;
    /**
     * 消息链接类型 :
     * <li> {@link android.text.util.Linkify#WEB_URLS} 网页链接匹配,http会自动增加，www也可以识别 </li>
     * <li> {@link android.text.util.Linkify#EMAIL_ADDRESSES} 邮箱地址匹配 </li>
     * <li> {@link android.text.util.Linkify#PHONE_NUMBERS} 电话号码匹配,长度最少为7 </li>
     * <li> {@link android.text.util.Linkify#MAP_ADDRESSES} 地址匹配,地址最少为3 </li>
     * <li> {@link android.text.util.Linkify#ALL} 所有都匹配 </li>
     */
    private int mMessageLinkType;
    /**
     * 左边看视频按钮
     */
    @ViewInject(R.id.btn_look_video)
    private Button mBtnLookVideo;
    /**
     * 左边看视频文字
     */
    private String mLookVideoText;
    /**
     * 右边购买VIP
     */
    @ViewInject(R.id.btn_buy_vip)
    private Button mBtnBuyVIP;

    @Override
    public int getLayoutRes() {
        // The layout must provide every view named by the @ViewInject fields, because onShow calls
        // them directly.
        return R.layout.dialog_app_common_tip;
    }

    public AppCommonTipDialog(Context context) {
        super(context);
    }

    @Override
    public void init() {
        initView();
        // Called from AppBaseDialog.onCreate after injection, so the fields used here are already
        // filled.
        initEvent();
    }

    private void initView() {
        // 透明化背景
        Window window = getWindow();
        if (window != null) {
            // The decor background is cleared so that the layout's own background is what shows.
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void initEvent() {
        setOnShowListener(this);
        // Hidden buttons are registered too; setClickListener skips any view that is null.
        setClickListener(mTvDialogYes, mTvDialogNo, mBtnLookVideo, mBtnBuyVIP);
    }

    @Override
    public void onViewClick(int id) {
        if (id == R.id.tv_dialog_no) {
            // Every branch dismisses before its callback, and the dialog is dismissed even when no
            // listener is set.
            dismiss();
            if (mCancelListener != null) {
                mCancelListener.onCancel();
            }
        } else if (id == R.id.tv_dialog_yes) {
            dismiss();
            if (mConfirmListener != null) {
                mConfirmListener.onConfirm();
            }
        } else if (id == R.id.btn_look_video) {
            dismiss();
            if (mLookVideoOrBuyVIPListener != null) {
                mLookVideoOrBuyVIPListener.onLookVideo();
            }
        } else if (id == R.id.btn_buy_vip) {
            dismiss();
            if (mLookVideoOrBuyVIPListener != null) {
                mLookVideoOrBuyVIPListener.onBuyVIP();
            }
        }
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    /**
     * 设置看视频、购买VIP监听器
     * @param listener 看视频、购买VIP监听器
     */
    public void setOnLookVideoOrBuyVIPListener(OnLookVideoOrBuyVIPListener listener) {
        this.mLookVideoOrBuyVIPListener = listener;
    }

    public void setCustomMessage(String customMessage){
        mCustomMessage = customMessage;
    }

    public void setCustomMessage(int customMessage){
        // -1 marks "no resource". Any other value wins over the string form, because onShow
        // applies resource ids after strings.
        mCustomMessageRes = customMessage;
    }

    public void setCustomTitle(String customMessage){
        mCustomTitle = customMessage;
    }

    public void setCustomTitle(int customMessage){
        // Same rule as the message: a resource id other than -1 replaces any string title.
        mCustomTitleRes = customMessage;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Null or empty strings are skipped, which leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mCustomTitle)){
            mTvTitle.setText(mCustomTitle);
        }
        // 链接 (the mask applies only to text set after it)
        mTvMessage.setAutoLinkMask(mMessageLinkType);
        if(!TextUtils.isEmpty(mCustomMessage)){
            mTvMessage.setText(mCustomMessage);
        }
        // Resource ids are applied after the strings, so when both are set the resource text is
        // shown. For example, setCustomTitle("A") plus setCustomTitle(R.string.x) shows
        // R.string.x.
        if (mCustomTitleRes != -1) {
            mTvTitle.setText(mCustomTitleRes);
        }
        if (mCustomMessageRes != -1) {
            mTvMessage.setText(mCustomMessageRes);
        }
        if (!TextUtils.isEmpty(mYesText)) {
            mTvDialogYes.setText(mYesText);
        }
        // The button texts follow the same order: a resource id set here overrides the string set
        // just above.
        if (mYesTextRes != -1) {
            mTvDialogYes.setText(mYesTextRes);
        }
        if (!TextUtils.isEmpty(mNoText)) {
            mTvDialogNo.setText(mNoText);
        }
        if (mNoTextRes != -1) {
            mTvDialogNo.setText(mNoTextRes);
        }
        // Hiding the whole confirm/cancel bar takes precedence; the no-button flag is only
        // consulted when the bar is visible.
        if (mIsGoneConfirmCancel) {
            mLayoutDialogConfirmCancel.setVisibility(View.GONE);
        } else {
            mLayoutDialogConfirmCancel.setVisibility(View.VISIBLE);
            if (mIsGoneNoButton) {
                // With the no button gone, its divider is hidden too, so the yes button stands
                // alone.
                mTvDialogNo.setVisibility(View.GONE);
                mViewBottomSpiltLine.setVisibility(View.GONE);
            } else {
                mTvDialogNo.setVisibility(View.VISIBLE);
                mViewBottomSpiltLine.setVisibility(View.VISIBLE);
            }
        }

        // 视频、购买
        if (mIsShowLookVideoAndVIPButton) {
            // Both buttons always show or hide together, because one flag drives both.
            mBtnLookVideo.setVisibility(View.VISIBLE);
            mBtnBuyVIP.setVisibility(View.VISIBLE);
        } else {
            mBtnLookVideo.setVisibility(View.GONE);
            mBtnBuyVIP.setVisibility(View.GONE);
        }

        // 看视频按钮文字
        if (!TextUtils.isEmpty(mLookVideoText)) {
            // Only the watch-video text can be customized; the buy-VIP text comes from the layout.
            mBtnLookVideo.setText(mLookVideoText);
        }
    }

    public void setYesText(String yesText) {
        mYesText = yesText;
    }

    public void setYesText(int yesText) {
        mYesTextRes = yesText;
    }

    public void setNoText(String noText) {
        mNoText = noText;
    }

    public void setNoText(int noText) {
        mNoTextRes = noText;
    }

    public void goneNoButton() {
        // No setter in this class clears this flag, so once it is set the no button stays hidden
        // on later shows of this instance.
        this.mIsGoneNoButton = true;
    }

    public void goneConfirmCancelLayout() {
        // Reversed by showConfirmCancelLayout; the flag is read at the next show.
        this.mIsGoneConfirmCancel = true;
    }

    public void showConfirmCancelLayout() {
        this.mIsGoneConfirmCancel = false;
    }

    /**
     * 底部显示 看视频 、购买
     */
    public void showLookVideoAndVIPButton() {
        this.mIsShowLookVideoAndVIPButton = true;
    }

    public void hideLookVideoAndVIPButton() {
        this.mIsShowLookVideoAndVIPButton = false;
    }

    public void setMessageLinkType(int mMessageLinkType) {
        // The default 0 sets an empty auto-link mask, so the message shows no links. Linkify flags
        // are bits and can be combined, for example WEB_URLS | EMAIL_ADDRESSES.
        this.mMessageLinkType = mMessageLinkType;
    }

    public void setLookVideoText(String lookVideoText) {
        this.mLookVideoText = lookVideoText;
    }

    public void setCancelListener(OnCancelListener mCancelListener) {
        this.mCancelListener = mCancelListener;
    }

    // 确认接口
    public interface OnConfirmListener {
        public void onConfirm();
    }

    // 取消接口
    public interface OnCancelListener {
        public void onCancel();
    }

    /**
     * 看视频、购买VIP监听器
     */
    public interface OnLookVideoOrBuyVIPListener {
        void onLookVideo();

        void onBuyVIP();
    }
}
