/*
 * Shows a tip after permissions are refused, with a cancel button that closes it and a settings
 * button that opens this app's details page in system settings. The constructor keeps the context
 * and finds the three text views. initDialog makes the dialog cancelable, including by a touch
 * outside, and registers both buttons so their clicks reach onClick. Callers fill the tip text
 * through setRefusedPermissions with the refused list.
 */
package cn.welrara.baselib.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import cn.welrara.baselib.base.AppBaseDialog;
import cn.welrara.baselib.utils.ActivityUtils;
import cn.welrara.baselib.utils.AppUtils;

import com.welrara.baselib.R;

import java.util.List;

/**
 * 权限被拒绝后提示弹出框
 */

public class PermissionRefuseTipDialog extends AppBaseDialog{
    /**
     * 底部的文字提示
     */
    private TextView mTvTip;

    /**
     * 取消的按钮
     */
    private TextView mTvCancel;

    /**
     * 设置按钮
     */
    private TextView mTvSetting;

    /**
     * 要传递过来消息的上下文
     */
    private Context mContext;

    public PermissionRefuseTipDialog(Context context) {
        super(context);
        // The context is kept for the package name, for starting the settings activity and for
        // reading strings.
        this.mContext = context;
        mTvTip = findViewById(R.id.tv_tip);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvSetting = findViewById(R.id.tv_setting);
    }

    @Override
    public void initDialog() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Both buttons share one handler; onClick tells them apart by view id.
        setOnClickListener(mTvCancel, mTvSetting);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_permission_refuse;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_setting) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when mContext is not an
            // activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A package: URI built from this app's own package name points the details screen at
            // this app.
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
            ActivityUtils.startActivity(mContext, intent);
            // The dialog closes right after the settings screen is launched, so it is gone when
            // the user comes back.
            dismiss();
        }
    }

    /**
     * 设置被拒绝的权限列表
     *
     * @param permission 权限列表
     */
    public void setRefusedPermissions(List<String> permission) {
        // AppUtils turns the permission list into one description, which fills the placeholder in
        // the permission_refused_tip format string.
        String des = AppUtils.getPermissionDes(mContext, permission);
        String tip = mContext.getString(R.string.permission_refused_tip, des);
        mTvTip.setText(tip);
    }
}
