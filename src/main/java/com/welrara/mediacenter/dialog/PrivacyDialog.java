/*
 * Shows a consent dialog with agree and disagree buttons above a message in which the user
 * agreement and privacy policy names become blue, underlined links that open their activities. The
 * xUtils @ViewInject annotations bind the views. init first styles the message text, then
 * registers both buttons. A click on either button reaches onViewClick, which calls the optional
 * listener and then dismisses the dialog.
 */
package com.welrara.mediacenter.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.welrara.baselib.utils.ActivityUtils;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.activity.PrivacyPolicyActivity;
import com.welrara.mediacenter.activity.UserAgreementActivity;
import com.welrara.mediacenter.base.AppBaseDialog;

import org.xutils.view.annotation.ViewInject;

public class PrivacyDialog extends AppBaseDialog {

    @ViewInject(R.id.tv_dialog_no)
    private TextView mTextNo;

    @ViewInject(R.id.tv_dialog_yes)
    private TextView mTextYes;

    @ViewInject(R.id.tv_privacy)
    private TextView mTvPrivacy;
    /**
     * Kept so that strings can be loaded and activities started later from link clicks.
     */
    private Context mContext;

    private OnConfirmCancelListener mListener;

    public PrivacyDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void init() {
        initView();
        initEvent();
    }

    private void initView() {
        makeBackgroundTransparent();
        mTextYes.setText(R.string.agree);
        mTextNo.setText(R.string.no_agree);

        String userAgreement = mContext.getString(R.string.user_agreement);
        final String privacyPolicy = mContext.getString(R.string.privacy_policy);

        String text = mContext.getString(R.string.privacy_agreement);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        try {
            // indexOf returns -1 when the name is missing from the full text, and setSpan then
            // throws, so the catch below skips all link styling. When the name is found, for
            // example at index 10 with length 14, the span covers characters 10 through 23.
            int startUserAgreement = text.indexOf(userAgreement);
            int endUserAgreement = startUserAgreement + userAgreement.length();
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ActivityUtils.startActivity(mContext, UserAgreementActivity.class);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(true);
                }
            }, startUserAgreement, endUserAgreement, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Only the first occurrence of the policy name becomes a link.
            int startPrivacy = text.indexOf(privacyPolicy);
            int endPrivacy = startPrivacy + privacyPolicy.length();
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ActivityUtils.startActivity(mContext, PrivacyPolicyActivity.class);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(true);
                }
            }, startPrivacy, endPrivacy, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            mTvPrivacy.setText(spannableStringBuilder);
            // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan
            // onClick handlers.
            mTvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            // After a failure the view keeps its layout text with no links, and the dialog still
            // opens.
            e.printStackTrace();
        }

    }

    private void initEvent() {
        // Both buttons go to the base class, and their clicks are handled by id in onViewClick.
        setClickListener(mTextNo, mTextYes);
    }

    public void setListener(OnConfirmCancelListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewClick(int viewId) {
        // The listener is optional, and the dialog is dismissed after the callback whether or not
        // a listener is set.
        if (viewId == R.id.tv_dialog_no) {
            if (mListener != null) {
                mListener.onNo();
            }
            this.dismiss();
        } else if (viewId == R.id.tv_dialog_yes) {
            if (mListener != null) {
                mListener.onYes();
            }
            this.dismiss();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_privacy;
    }

    /**
     * Receives the user's choice, and exactly one of the two methods is called per button press.
     */
    public interface OnConfirmCancelListener {
        void onYes();
        void onNo();
    }
}
