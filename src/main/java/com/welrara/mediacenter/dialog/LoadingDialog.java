/*
 * Shows a loading dialog from the dialog_progress layout, and init looks up its icon, title and
 * message views, then fills in the launcher icon and a loading message as defaults. The setters
 * swap in other resources, but they work only after init has run, because the view fields are null
 * until then.
 */
package com.welrara.mediacenter.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.base.AppBaseDialog;

public class LoadingDialog extends AppBaseDialog {

    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvMessage;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_progress;
    }

    @Override
    public void init() {
        mIvIcon = findViewById(R.id.iv_icon);
        // The title view is the one with id tv_app_name, and init gives it no default, so it keeps
        // its layout text unless setDesTitle is called.
        mTvTitle = findViewById(R.id.tv_app_name);
        mTvMessage = findViewById(R.id.tv_msg);

        setIcon(R.drawable.ic_launcher);
        setDesMessage(R.string.s_loading);
    }

    public void setIcon(int res) {
        mIvIcon.setImageResource(res);
    }

    public void setDesTitle(int res) {
        mTvTitle.setText(res);
    }

    public void setDesMessage(int res) {
        mTvMessage.setText(res);
    }
}
