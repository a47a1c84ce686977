/*
 * Shows a loading dialog with an icon, a title and a message, on the layout from getLayoutRes. The
 * constructor finds the three views, then fills the icon and message with default resources.
 * Callers can replace any of the three afterwards through the setters.
 */
package cn.welrara.baselib.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welrara.baselib.base.AppBaseDialog;

import com.welrara.baselib.R;

/**
 * 全局Loading框
 */
public class LoadingDialog extends AppBaseDialog {
    /**
     * 当前应用的的图标
     */
    private ImageView mIvIcon;

    /**
     * 底部的名称
     */
    private TextView mTvTitle;

    /**
     * 中间的提示文字
     */
    private TextView mTvMessage;

    public LoadingDialog(Context context) {
        super(context);
        // The ids must exist in the dialog's content view; a missing one leaves its field null,
        // and the matching setter then throws NullPointerException.
        mIvIcon = findViewById(R.id.iv_icon);
        mTvTitle = findViewById(R.id.tv_app_name);
        mTvMessage = findViewById(R.id.tv_msg);

        // The defaults are set only after all three lookups, because each setter writes to a field
        // filled just above.
        setIcon(R.drawable.ic_launcher);
        setDesMessage(R.string.s_loading);

        // initDialog runs last, after the views and defaults are in place; here it does nothing.
        initDialog();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_progress;
    }

    @Override
    public void initDialog() {
    }

    /**
     * 设置对话框的图标
     * @param iconRes 图标的资源Id
     */
    public void setIcon(int iconRes) {
        mIvIcon.setImageResource(iconRes);
    }

    /**
     * 设置底部代表的名字内容
     * @param titleRes 名字内容
     */
    public void setDesTitle(int titleRes) {
        mTvTitle.setText(titleRes);
    }

    /**
     * 设置中间的文字信息
     * @param messageRes 中间的文字信息
     */
    public void setDesMessage(int messageRes) {
        mTvMessage.setText(messageRes);
    }
}
